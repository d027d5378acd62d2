/*
 * Mutable bean for one cart line: a product, its quantity, the chosen options, free-text
 * instructions and a purchase subtotal. The subtotal, forWho and orderItemId fields have setters
 * but no getters in this class.
 */
package com.selnenix.core.model;

import java.math.BigDecimal;
import java.util.Collection;

public class OrderItem {

	/**
	 * Set from outside; nothing in this class derives it from the quantity or the options.
	 */
	private BigDecimal purchaseSubTotal;
	private String instructions;
	/**
	 * Entries use OrderItemOption equality, which compares the wrapped Option by reference.
	 */
	private Collection<OrderItemOption> orderItemOptions;
	private Product product;
	private int quantity;
	private String forWho;
	private String orderItemId;

	public void setPurchaseSubTotal(BigDecimal purchaseSubTotal) {
		this.purchaseSubTotal = purchaseSubTotal;
	}

	public String getInstructions() {
		return instructions;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	public Collection<OrderItemOption> getOrderItemOptions() {
		return orderItemOptions;
	}

	public void setOrderItemOptions(Collection<OrderItemOption> orderItemOptions) {
		this.orderItemOptions = orderItemOptions;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setForWho(String forWho) {
		this.forWho = forWho;
	}

	public void setOrderItemId(String orderItemId) {
		this.orderItemId = orderItemId;
	}
}
