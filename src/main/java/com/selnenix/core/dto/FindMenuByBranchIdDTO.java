/*
 * Holds a branch id and two Boolean menu flags. Because all three are wrapper types, a caller can
 * leave any of them null.
 */
package com.selnenix.core.dto;

public class FindMenuByBranchIdDTO {

	private Integer branchId;
	private Boolean menuActive;
	private Boolean menuArchive;

	public void setBranchId(Integer branchId) {
		this.branchId = branchId;
	}

	public void setMenuActive(Boolean menuActive) {
		this.menuActive = menuActive;
	}

	public void setMenuArchive(Boolean menuArchive) {
		this.menuArchive = menuArchive;
	}
}
