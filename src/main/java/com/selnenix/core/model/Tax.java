/*
 * Read-only bean for one tax: its label, BigDecimal rate, order type, integer charge mode and a
 * rule string naming what the rate applies to.
 */
package com.selnenix.core.model;

import java.math.BigDecimal;

public class Tax {

	private int chargeMode;
	private String orderType;
	private BigDecimal rate;
	private String taxLabel;
	private String taxRule;

	public int getChargeMode() {
		return chargeMode;
	}

	public String getOrderType() {
		return orderType;
	}

	public BigDecimal getRate() {
		return rate;
	}

	public String getTaxLabel() {
		return taxLabel;
	}

	public String getTaxRule() {
		return taxRule;
	}
}
