/*
 * Contract between the game and a billing backend; the selected argument is a zero-based charge
 * point index.
 */
package com.calvotor.mobile.purchase;

import java.util.Hashtable;

/**
 * 收费的借口,该接口是调用收费的入口
 */
public interface PaymentProvider {
	int init(Hashtable[] chargeTable); // 初始化,返回计费点数

	String getPrompt(int selected);

	void reset();

	String getSuccessMessage(int selected);

	void pay();

	String getWaitMessage();
}
