/*
 * Pairs a company Locale with a post code string that is stored as given, without trimming or
 * upper-casing.
 */
package com.selnenix.core.dto;

import java.util.Locale;

public class IsFullPostCodeDTO {

	private Locale companyLocale;
	private String postCode;

	public void setCompanyLocale(Locale companyLocale) {
		this.companyLocale = companyLocale;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}
}
