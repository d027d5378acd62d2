/*
 * Holds just a company id, exposed through one getter.
 */
package com.selnenix.core.model;

public class CompanyLocale {

	private Integer companyId;

	public Integer getCompanyId() {
		return companyId;
	}
}
