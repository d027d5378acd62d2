/*
 * Read-only bean for one delivery zone: where it applies (city and area, or a zip code held whole
 * and in two parts) and its money rules (delivery fee, minimum order, free-delivery threshold and
 * the charge below that threshold).
 */
package com.selnenix.core.model;

import java.math.BigDecimal;

public class DeliveryZone {

	private String area;
	private String city;
	/**
	 * Money fields are BigDecimal, so amounts keep their exact decimal scale.
	 */
	private BigDecimal deliveryFee;
	private String firstPartZipCode;
	private BigDecimal lessThanFreeDeliveryCharge;
	private BigDecimal minimumDelivery;
	private BigDecimal minimumFreeDelivery;
	private String secondPartZipCode;
	private String zipCode;

	public String getArea() {
		return area;
	}

	public String getCity() {
		return city;
	}

	public BigDecimal getDeliveryFee() {
		return deliveryFee;
	}

	public String getFirstPartZipCode() {
		return firstPartZipCode;
	}

	public BigDecimal getLessThanFreeDeliveryCharge() {
		return lessThanFreeDeliveryCharge;
	}

	public BigDecimal getMinimumDelivery() {
		return minimumDelivery;
	}

	public BigDecimal getMinimumFreeDelivery() {
		return minimumFreeDelivery;
	}

	public String getSecondPartZipCode() {
		return secondPartZipCode;
	}

	public String getZipCode() {
		return zipCode;
	}
}
