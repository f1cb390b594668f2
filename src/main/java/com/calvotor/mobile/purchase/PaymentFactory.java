/*
 * Each createProvider call replaces the stored provider with a new SmsPayment and returns it.
 */
package com.calvotor.mobile.purchase;

/**
 * 初始化收费,工厂模式
 */
public final class PaymentFactory {
	private static PaymentProvider provider;

	public static PaymentProvider createProvider() {
		provider = new SmsPayment();
		return provider;
	}
}
