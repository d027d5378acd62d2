package com.selnenix.core.dto;

/**
 * Same three boxed fields as FindOptionByIdDTO, each null until its setter runs.
 */
public class FindOptionGroupByIdDTO {

	private Boolean active;
	private Boolean archive;
	private Integer id;

	public void setActive(Boolean active) {
		this.active = active;
	}

	public void setArchive(Boolean archive) {
		this.archive = archive;
	}

	public void setId(Integer id) {
		this.id = id;
	}
}
