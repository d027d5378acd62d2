/*
 * Holds a company Locale, a post code and a separate searchFor string. All three are plain
 * references that stay null until set.
 */
package com.selnenix.core.dto;

import java.util.Locale;

public class IsPostCodeValidDTO {

	private Locale companyLocale;
	private String postCode;
	private String searchFor;

	public void setCompanyLocale(Locale companyLocale) {
		this.companyLocale = companyLocale;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public void setSearchFor(String searchFor) {
		this.searchFor = searchFor;
	}
}
