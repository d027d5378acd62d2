/*
 * An address attached to an order, held as a collection of CustomerOrderAddressField entries plus
 * an Integer id. The setter keeps the caller's own collection rather than copying it, and the
 * getter returns that same collection.
 */
package com.selnenix.core.model;

import java.util.Collection;

public class CustomerOrderAddress {

	private Integer id;
	private Collection<CustomerOrderAddressField> customerOrderAddressFields;

	public void setId(Integer id) {
		this.id = id;
	}

	public Collection<CustomerOrderAddressField> getCustomerOrderAddressFields() {
		return customerOrderAddressFields;
	}

	public void setCustomerOrderAddressFields(Collection<CustomerOrderAddressField> customerOrderAddressFields) {
		this.customerOrderAddressFields = customerOrderAddressFields;
	}
}
