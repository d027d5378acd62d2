/*
 * Read-only bean pairing a menu id with its collection of categories.
 */
package com.selnenix.core.model;

import java.util.Collection;

public class Menu {

	private Collection<Category> categories;
	private Integer id;

	public Collection<Category> getCategories() {
		return categories;
	}

	public Integer getId() {
		return id;
	}
}
