/*
 * Stand-in switch for the payment services that are not rebuilt (Alipay, Tenpay, UnionPay).
 * The stand-ins answer UNPAID; only a test's own call to setPaid(true) makes them answer paid.
 */
package com.talletia.pay;

public final class PayStandIn {
	private static boolean paid = false;

	private PayStandIn() {
	}

	public static void setPaid(boolean value) {
		paid = value;
	}

	public static boolean isPaid() {
		return paid;
	}
}
