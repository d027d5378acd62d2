/*
 * Mutable bean for one opening slot of a day: a start time and a closing time, each split into
 * hour and minute, plus the id of the day opening time it belongs to.
 */
package com.selnenix.core.model;

public class DayTimeSlot {

	/**
	 * The setters store values as given, with no range check and no check that closing comes after
	 * start.
	 */
	private int closingHour;
	private int closingMinute;
	private Integer dayOpeningTimeId;
	private int startHour;
	private int startMinute;

	public int getClosingHour() {
		return closingHour;
	}

	public void setClosingHour(int closingHour) {
		this.closingHour = closingHour;
	}

	public int getClosingMinute() {
		return closingMinute;
	}

	public void setClosingMinute(int closingMinute) {
		this.closingMinute = closingMinute;
	}

	public Integer getDayOpeningTimeId() {
		return dayOpeningTimeId;
	}

	public void setDayOpeningTimeId(Integer dayOpeningTimeId) {
		this.dayOpeningTimeId = dayOpeningTimeId;
	}

	public int getStartHour() {
		return startHour;
	}

	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}

	public int getStartMinute() {
		return startMinute;
	}

	public void setStartMinute(int startMinute) {
		this.startMinute = startMinute;
	}
}
