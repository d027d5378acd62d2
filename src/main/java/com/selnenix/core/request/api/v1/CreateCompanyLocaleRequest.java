/*
 * Request wrapper holding one CompanyLocale, set through its only setter method.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.model.CompanyLocale;

public class CreateCompanyLocaleRequest {

	private CompanyLocale companyLocale;

	public void setCompanyLocale(CompanyLocale companyLocale) {
		this.companyLocale = companyLocale;
	}
}
