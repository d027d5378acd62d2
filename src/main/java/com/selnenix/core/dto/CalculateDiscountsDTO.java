/*
 * Mutable holder pairing a Branch with a CustomerOrder. Each setter stores the given reference,
 * and an unset field stays null.
 */
package com.selnenix.core.dto;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.CustomerOrder;

public class CalculateDiscountsDTO {

	private Branch branch;
	private CustomerOrder customerOrder;

	public void setBranch(Branch branch) {
		this.branch = branch;
	}

	public void setCustomerOrder(CustomerOrder customerOrder) {
		this.customerOrder = customerOrder;
	}
}
