/*
 * Mutable bean for one chosen option within an order item: the option, the option and group it was
 * picked under, a quantity and a subtotal.
 */
package com.selnenix.core.model;

import java.math.BigDecimal;

public class OrderItemOption {

	private BigDecimal purchaseSubTotal;
	private Option option;
	private Option parentOption;
	private OptionGroup parentOptionGroup;
	private int quantity;

	public void setPurchaseSubTotal(BigDecimal purchaseSubTotal) {
		this.purchaseSubTotal = purchaseSubTotal;
	}

	public Option getOption() {
		return option;
	}

	public void setOption(Option option) {
		this.option = option;
	}

	public Option getParentOption() {
		return parentOption;
	}

	public void setParentOption(Option parentOption) {
		this.parentOption = parentOption;
	}

	public void setParentOptionGroup(OptionGroup parentOptionGroup) {
		this.parentOptionGroup = parentOptionGroup;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	/** The dialogs tick and untick options with fresh entries: one entry per option chosen. */
	@Override
	public boolean equals(Object other) {
		// Reference test: two entries wrapping the same Option instance are equal whatever their
		// quantity or parents.
		return other instanceof OrderItemOption && ((OrderItemOption) other).option == option;
	}

	@Override
	public int hashCode() {
		// Identity hash matches the reference test in equals; a null option hashes to 0.
		return System.identityHashCode(option);
	}
}
