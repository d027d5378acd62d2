/*
 * Read-only bean for a menu product: ids of its menu and category, its name, description, base
 * price and photo URL, and the option groups offered with it.
 */
package com.selnenix.core.model;

import java.util.Collection;

public class Product {

	private Integer menuId;
	private Integer categoryId;
	private String description;
	private Integer id;
	private String name;
	private Collection<OptionGroup> optionGroups;
	/**
	 * A nullable Double; unboxing a missing price throws NullPointerException.
	 */
	private Double price;
	private String productPhotoUrl;

	public Integer getMenuId() {
		return menuId;
	}

	public Integer getCategoryId() {
		return categoryId;
	}

	public String getDescription() {
		return description;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Collection<OptionGroup> getOptionGroups() {
		return optionGroups;
	}

	public Double getPrice() {
		return price;
	}

	public String getProductPhotoUrl() {
		return productPhotoUrl;
	}
}
