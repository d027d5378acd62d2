/*
 * Read-only bean for a promo code discount rule, keyed by promo code and payment type, with a
 * discount amount, a subtotal figure and an integer charge mode.
 */
package com.selnenix.core.rule;

import java.math.BigDecimal;

public class PromoCodeDiscountRule {

	private int chargeMode;
	private BigDecimal discount;
	private String paymentType;
	private String promoCode;
	private BigDecimal subTotal;

	public int getChargeMode() {
		return chargeMode;
	}

	public BigDecimal getDiscount() {
		return discount;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public String getPromoCode() {
		return promoCode;
	}

	public BigDecimal getSubTotal() {
		return subTotal;
	}
}
