/*
 * Read-only bean for an order-level discount rule, keyed by order type and payment type, with a
 * discount amount, a subtotal figure and an integer charge mode.
 */
package com.selnenix.core.rule;

import java.math.BigDecimal;

public class OrderDiscountRule {

	private int chargeMode;
	private BigDecimal discount;
	private String orderType;
	private String paymentType;
	private BigDecimal subTotal;

	public int getChargeMode() {
		return chargeMode;
	}

	public BigDecimal getDiscount() {
		return discount;
	}

	public String getOrderType() {
		return orderType;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public BigDecimal getSubTotal() {
		return subTotal;
	}
}
