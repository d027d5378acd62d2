/*
 * Holds optioGroupId plus Boolean parent option active and archive flags. Each flag stays null
 * until it is set.
 */
package com.selnenix.core.dto;

public class FindParentOptionByOptionGroupIdDTO {

	/**
	 * Callers fill this field through setOptioGroupId, spelled exactly as it appears here.
	 */
	private Integer optioGroupId;
	private Boolean parentOptionActive;
	private Boolean parentOptionArchive;

	public void setOptioGroupId(Integer optioGroupId) {
		this.optioGroupId = optioGroupId;
	}

	public void setParentOptionActive(Boolean parentOptionActive) {
		this.parentOptionActive = parentOptionActive;
	}

	public void setParentOptionArchive(Boolean parentOptionArchive) {
		this.parentOptionArchive = parentOptionArchive;
	}
}
