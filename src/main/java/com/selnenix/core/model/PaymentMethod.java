/*
 * Read-only bean for a payment method's terms per order type and payment type: a charge, an
 * integer chargeMode that the charge goes with, and minimum and free amounts in BigDecimal.
 */
package com.selnenix.core.model;

import java.math.BigDecimal;

public class PaymentMethod {

	private BigDecimal charge;
	private int chargeMode;
	private BigDecimal freeAmount;
	private BigDecimal minimumAmount;
	private String orderType;
	private String paymentType;

	public BigDecimal getCharge() {
		return charge;
	}

	public int getChargeMode() {
		return chargeMode;
	}

	public BigDecimal getFreeAmount() {
		return freeAmount;
	}

	public BigDecimal getMinimumAmount() {
		return minimumAmount;
	}

	public String getOrderType() {
		return orderType;
	}

	public String getPaymentType() {
		return paymentType;
	}
}
