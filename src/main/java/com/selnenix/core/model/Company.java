/*
 * Holds a company's address field rules and its delivery zone type string, both exposed through
 * getters only.
 */
package com.selnenix.core.model;

import com.selnenix.core.rule.AddressFieldRule;

import java.util.Collection;

public class Company {

	private Collection<AddressFieldRule> addressFieldRules;
	private String deliveryZoneType;

	public Collection<AddressFieldRule> getAddressFieldRules() {
		return addressFieldRules;
	}

	public String getDeliveryZoneType() {
		return deliveryZoneType;
	}
}
