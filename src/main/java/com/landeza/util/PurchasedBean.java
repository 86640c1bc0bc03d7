package com.landeza.util;

/**
 * One paydata row: amount in hundredths, and the role level at the time of the payment.
 */
public class PurchasedBean {

	private String orderno;
	private String amount;
	private String level;

	public PurchasedBean(String orderno, String amount, String level) {
		this.orderno = orderno;
		this.amount = amount;
		this.level = level;
	}

	public String getAmount() {
		return amount;
	}

	public String getLevel() {
		return level;
	}

	@Override
	public String toString() {
		return "orderno=" + orderno + ", amount=" + amount + ", level=" + level;
	}
}
