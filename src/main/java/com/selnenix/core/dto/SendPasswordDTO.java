/*
 * Groups a branch, company, customer and a single Locale. Each setter stores the reference it is
 * given, so later changes to those objects are visible here.
 */
package com.selnenix.core.dto;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Customer;

import java.util.Locale;

public class SendPasswordDTO {

	private Branch branch;
	private Company company;
	private Customer customer;
	private Locale locale;

	public void setBranch(Branch branch) {
		this.branch = branch;
	}

	public void setCompany(Company company) {
		this.company = company;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}
}
