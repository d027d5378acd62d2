/*
 * Holds an order type string and a collection of Service objects. The collection reference is
 * stored as given, not copied.
 */
package com.selnenix.core.dto;

import com.selnenix.core.model.Service;

import java.util.Collection;

public class GetOrderIntervalDTO {

	private String orderType;
	private Collection<Service> services;

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public void setServices(Collection<Service> services) {
		this.services = services;
	}
}
