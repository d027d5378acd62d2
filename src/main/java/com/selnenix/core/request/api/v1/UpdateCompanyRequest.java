/*
 * Request wrapper holding one Company, set through its only setter.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.model.Company;

public class UpdateCompanyRequest {

	private Company company;

	public void setCompany(Company company) {
		this.company = company;
	}
}
