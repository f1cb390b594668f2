/*
 * Holds one charge point that SmsPayment.init parses from one charge table row. index is its slot
 * in chargePoints and id is that slot plus one as text, so row 1 gives index 0 and id "1".
 */
package com.calvotor.mobile.purchase;

/**
 * 计费点信息
 */
final class ChargePoint {

	private int index; // 内部数组序号，从0开始
	private String id; // 计费点ID，从一开始
	private String chargeType; // 计费表的收费类型
	String prompt; // 收费提示文字
	int price; // 收费价格
	private boolean repeatable; // 重复收费点,可重复购买的购买点
	String consumeCode; // 消费代码
	String msgThanks = null; // 计费成功后显示的感谢信息
	
	/**
	 * index 内部数据从0开始
	 */
	public ChargePoint(int index, String id, String type, String prompt,
			int price, boolean repeat, String consumeCode) {
		super();
		this.index = index;
		this.id = id;
		this.chargeType = type;
		this.prompt = prompt;
		this.price = price;
		this.repeatable = repeat;
		this.consumeCode = consumeCode;
	}
}
