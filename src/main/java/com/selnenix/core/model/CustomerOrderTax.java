/*
 * One tax line: a label, a rule string, a rate, a tax amount, an order type and a charge mode,
 * tied back to its order by customer order id.
 */
package com.selnenix.core.model;

import java.math.BigDecimal;

public class CustomerOrderTax {

	/**
	 * A primitive int, so an unset charge mode reads as 0. This class gives no meaning to its
	 * values.
	 */
	private int chargeMode;
	private Integer customerOrderId;
	private String orderType;
	/**
	 * Rate and amount are independent BigDecimals. Nothing here computes the amount from the rate,
	 * and either may be null until set.
	 */
	private BigDecimal rate;
	private String taxLabel;
	private String taxRule;
	private BigDecimal taxAmount;

	public int getChargeMode() {
		return chargeMode;
	}

	public void setChargeMode(int chargeMode) {
		this.chargeMode = chargeMode;
	}

	public void setCustomerOrderId(Integer customerOrderId) {
		this.customerOrderId = customerOrderId;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public BigDecimal getRate() {
		return rate;
	}

	public void setRate(BigDecimal rate) {
		this.rate = rate;
	}

	public String getTaxLabel() {
		return taxLabel;
	}

	public void setTaxLabel(String taxLabel) {
		this.taxLabel = taxLabel;
	}

	public void setTaxRule(String taxRule) {
		this.taxRule = taxRule;
	}

	public BigDecimal getTaxAmount() {
		return taxAmount;
	}

	public void setTaxAmount(BigDecimal taxAmount) {
		this.taxAmount = taxAmount;
	}
}
