/*
 * Carries a branch id and Boolean menu active and archive flags, together with a DataTablesRequest
 * held by reference. Changes the caller makes to that request after setting it are visible through
 * this object.
 */
package com.selnenix.core.dto;

import com.selnenix.core.request.DataTablesRequest;

public class FindMenusByBranchIdWithLimitDTO {

	private Integer branchId;
	private DataTablesRequest dataTablesRequest;
	private Boolean menuActive;
	private Boolean menuArchive;

	public void setBranchId(Integer branchId) {
		this.branchId = branchId;
	}

	public void setDataTablesRequest(DataTablesRequest dataTablesRequest) {
		this.dataTablesRequest = dataTablesRequest;
	}

	public void setMenuActive(Boolean menuActive) {
		this.menuActive = menuActive;
	}

	public void setMenuArchive(Boolean menuArchive) {
		this.menuArchive = menuArchive;
	}
}
