/*
 * Carries a company id and a URL path. Both are reference types, so either may be null.
 */
package com.selnenix.core.dto;

public class FindBranchByUrlPathAndCompanyIdDTO {

	private Integer companyId;
	private String urlPath;

	public void setCompanyId(Integer companyId) {
		this.companyId = companyId;
	}

	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}
}
