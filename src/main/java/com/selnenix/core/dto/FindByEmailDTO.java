/*
 * Carries a company id and an email string, stored as given without trimming or case changes.
 */
package com.selnenix.core.dto;

public class FindByEmailDTO {

	private Integer companyId;
	private String email;

	public void setCompanyId(Integer companyId) {
		this.companyId = companyId;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
