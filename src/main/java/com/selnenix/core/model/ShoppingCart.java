/*
 * Holds the cart's order items; the setter replaces the whole collection reference.
 */
package com.selnenix.core.model;

import java.util.Collection;

public class ShoppingCart {

	private Collection<OrderItem> items;

	public Collection<OrderItem> getItems() {
		return items;
	}

	public void setItems(Collection<OrderItem> items) {
		this.items = items;
	}
}
