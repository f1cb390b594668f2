package billing.sms.purchasesdk;

import java.util.HashMap;

/**
 * Purchase接口类
 * 
 *
 */
public interface PurchaseListener {

	/**
	 * 初始化结果返回函数
	 * 
	 * @param status 返回初始化状态码
	 */
	public abstract void onInitResult(int status);

	/**
	 * 交易结果返回函数
	 * 
	 * @param status 交易状态码
	 */
	public abstract void onBillingResult(int status, HashMap extras);

}
