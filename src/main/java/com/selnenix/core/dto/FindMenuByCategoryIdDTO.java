/*
 * Holds a category id with Boolean menu active and archive flags. None of the setters checks its
 * argument, so null is accepted.
 */
package com.selnenix.core.dto;

public class FindMenuByCategoryIdDTO {

	private Integer categoryId;
	private Boolean menuActive;
	private Boolean menuArchive;

	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}

	public void setMenuActive(Boolean menuActive) {
		this.menuActive = menuActive;
	}

	public void setMenuArchive(Boolean menuArchive) {
		this.menuArchive = menuArchive;
	}
}
