/*
 * Carries a category URL plus active and archive flags. The flags are Boolean objects, so an unset
 * flag is null, not false.
 */
package com.selnenix.core.dto;

public class FindCategoryByCategoryUrlDTO {

	private Boolean active;
	private Boolean archive;
	private String categoryUrl;

	public void setActive(Boolean active) {
		this.active = active;
	}

	public void setArchive(Boolean archive) {
		this.archive = archive;
	}

	public void setCategoryUrl(String categoryUrl) {
		this.categoryUrl = categoryUrl;
	}
}
