/*
 * A named category holding a collection of Product objects, exposed only through getters.
 */
package com.selnenix.core.model;

import java.util.Collection;

public class Category {

	private String name;
	private Collection<Product> products;

	public String getName() {
		return name;
	}

	public Collection<Product> getProducts() {
		return products;
	}
}
