/*
 * Request wrapper holding one Customer, set through its only setter.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.model.Customer;

public class UpdateCustomerRequest {

	private Customer customer;

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
}
