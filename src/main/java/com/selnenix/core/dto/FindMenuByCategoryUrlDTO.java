/*
 * Carries a category URL string alongside Boolean menu active and archive flags, each null until
 * its setter is called.
 */
package com.selnenix.core.dto;

public class FindMenuByCategoryUrlDTO {

	private String categoryUrl;
	private Boolean menuActive;
	private Boolean menuArchive;

	public void setCategoryUrl(String categoryUrl) {
		this.categoryUrl = categoryUrl;
	}

	public void setMenuActive(Boolean menuActive) {
		this.menuActive = menuActive;
	}

	public void setMenuArchive(Boolean menuArchive) {
		this.menuArchive = menuArchive;
	}
}
