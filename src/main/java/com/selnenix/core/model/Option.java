/*
 * Read-only bean for one selectable option: id, name, price and owning group id. Only the price
 * has a setter, and an option may carry its own nested option groups.
 */
package com.selnenix.core.model;

import java.util.Collection;

public class Option {

	private Integer id;
	private Integer optionGroupId;
	private Double price;
	private String name;
	private Collection<OptionGroup> optionGroups;

	public Integer getId() {
		return id;
	}

	public Integer getOptionGroupId() {
		return optionGroupId;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public String getName() {
		return name;
	}

	public Collection<OptionGroup> getOptionGroups() {
		return optionGroups;
	}
}
