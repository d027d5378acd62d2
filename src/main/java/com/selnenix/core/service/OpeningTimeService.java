package com.selnenix.core.service;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.DayOpeningTime;
import com.selnenix.core.model.DayTimeSlot;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Decides from the branch's own opening times, in its time zone, whether it takes orders now.
 * dayOpeningTimes holds 14 days: DELIVERY Sunday to Saturday, then COLLECTION Sunday to Saturday.
 * A slot ending at 24:00 goes on until the end of the next day's slot starting at 0:00.
 */
public class OpeningTimeService {

	private static final int MINUTES_PER_DAY = 24 * 60;

	public boolean isBranchOpen(Branch branch, int minsBeforeClose, String orderType) {
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone(branch.getTimeZone()));
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		// DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so day is 0 for Sunday and 6 for Saturday.
		int day = now.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int first = "COLLECTION".equalsIgnoreCase(orderType) ? 7 : 0;
		// This is a positional lookup: the collection's iteration order must match the 14-day
		// layout, or the wrong day is read.
		Object[] days = branch.getDayOpeningTimes().toArray();
		DayOpeningTime today = (DayOpeningTime) days[first + day];
		// Saturday wraps round to Sunday of the same week, because (6 + 1) % 7 = 0.
		DayOpeningTime tomorrow = (DayOpeningTime) days[first + (day + 1) % 7];
		for (DayTimeSlot slot : today.getDayTimeSlots()) {
			int start = slot.getStartHour() * 60 + slot.getStartMinute();
			int close = slot.getClosingHour() * 60 + slot.getClosingMinute();
			if (close == MINUTES_PER_DAY) {
				for (DayTimeSlot next : tomorrow.getDayTimeSlots()) {
					if (next.getStartHour() == 0 && next.getStartMinute() == 0) {
						// Example: a slot from 18:00 to 24:00 followed by one from 0:00 to 2:00
						// gives close = 1440 + 120 = 1560.
						close += next.getClosingHour() * 60 + next.getClosingMinute();
					}
				}
			}
			// start is inclusive, and closing less minsBeforeClose is exclusive. For 9:00 to 17:00
			// with 15, minutes 540 to 1004 count as open.
			if (minute >= start && minute < close - minsBeforeClose) {
				return true;
			}
		}
		return false;
	}
}
