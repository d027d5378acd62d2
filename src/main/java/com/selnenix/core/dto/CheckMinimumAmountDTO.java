/*
 * Holds a PaymentMethod and a BigDecimal amount. The amount is stored exactly as passed, with no
 * rounding or scale change.
 */
package com.selnenix.core.dto;

import com.selnenix.core.model.PaymentMethod;

import java.math.BigDecimal;

public class CheckMinimumAmountDTO {

	private PaymentMethod paymentMethod;
	private BigDecimal value;

	public void setPaymentMethod(PaymentMethod paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public void setValue(BigDecimal value) {
		this.value = value;
	}
}
