/*
 * Pairs an order type string with a collection of PaymentMethod objects. The setter keeps the
 * caller's own collection, so later edits to it show here.
 */
package com.selnenix.core.dto;

import com.selnenix.core.model.PaymentMethod;

import java.util.Collection;

public class GetPaymentMethodsByOrderTypeDTO {

	private String orderType;
	private Collection<PaymentMethod> paymentMethods;

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public void setPaymentMethods(Collection<PaymentMethod> paymentMethods) {
		this.paymentMethods = paymentMethods;
	}
}
