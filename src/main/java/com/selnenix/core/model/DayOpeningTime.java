/*
 * Holds one day's collection of opening time slots and its order type, with getters only.
 */
package com.selnenix.core.model;

import java.util.Collection;

public class DayOpeningTime {

	private Collection<DayTimeSlot> dayTimeSlots;
	private String orderType;

	public Collection<DayTimeSlot> getDayTimeSlots() {
		return dayTimeSlots;
	}

	public String getOrderType() {
		return orderType;
	}
}
