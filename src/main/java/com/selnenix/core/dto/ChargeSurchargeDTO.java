/*
 * Pairs a CustomerOrder with a PaymentMethod. Both fields start null, and each setter replaces its
 * field outright without checking the value.
 */
package com.selnenix.core.dto;

import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.PaymentMethod;

public class ChargeSurchargeDTO {

	private CustomerOrder customerOrder;
	private PaymentMethod paymentMethod;

	public void setCustomerOrder(CustomerOrder customerOrder) {
		this.customerOrder = customerOrder;
	}

	public void setPaymentMethod(PaymentMethod paymentMethod) {
		this.paymentMethod = paymentMethod;
	}
}
