/*
 * Tests OpeningTimeService.isBranchOpen on Branch objects built from JSON, placing each branch in
 * a time zone chosen so that its local hour is known when the test runs.
 */
package com.selnenix.core.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.selnenix.core.model.Branch;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class OpeningTimeServiceTest {

	private final OpeningTimeService service = new OpeningTimeService();

	@Test
	public void opensWithinTodaysSlotsUntilMinsBeforeClose() {
		String zone = zoneAt(12);
		// DAY_OF_WEEK minus SUNDAY gives 0 for Sunday through 6 for Saturday, which indexes the
		// first seven (DELIVERY) days.
		int today = Calendar.getInstance(TimeZone.getTimeZone(zone)).get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		assertTrue(service.isBranchOpen(branch(zone, today, slot(11, 14)), 0, "DELIVERY"));
		// The slot sits only on a DELIVERY day, so the COLLECTION days at indexes 7 to 13 are
		// empty.
		assertFalse(service.isBranchOpen(branch(zone, today, slot(11, 14)), 0, "COLLECTION"));
		assertFalse(service.isBranchOpen(branch(zone, today, slot(13, 15)), 0, "DELIVERY"));
		// With 90 minutes before close, a slot ending at 13:00 is expected to be closed at 12:mm.
		assertFalse(service.isBranchOpen(branch(zone, today, slot(11, 13)), 90, "DELIVERY"));
	}

	@Test
	public void slotEndingAtMidnightRunsOnIntoNextDay() {
		// At 23:mm with 90 minutes before close, the branch is expected open because the 0–2 slot
		// follows on from 24:00.
		assertTrue(service.isBranchOpen(branch(zoneAt(23), -1, slot(18, 24) + "," + slot(0, 2)), 90, "DELIVERY"));
	}

	/** A zone in which the local time now is hour:mm. */
	private static String zoneAt(int hour) {
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Example: hour 12 at UTC hour 20 gives (-8 + 35) % 24 - 11 = -8, so "GMT-08:00". Offsets
		// always fall between -11 and +12.
		return String.format("GMT%+03d:00", ((hour - utcHour) % 24 + 35) % 24 - 11);
	}

	private static String slot(int startHour, int closingHour) {
		return "{\"startHour\":" + startHour + ",\"startMinute\":0,\"closingHour\":" + closingHour + ",\"closingMinute\":0}";
	}

	/** 14 days (DELIVERY then COLLECTION, Sunday first); the slots go on day index `day`, or on every day when -1. */
	private static Branch branch(String zone, int day, String slots) {
		StringBuilder days = new StringBuilder();
		for (int i = 0; i < 14; i++) {
			days.append(i == 0 ? "" : ",").append("{\"dayTimeSlots\":[").append(day < 0 || i == day ? slots : "").append("]}");
		}
		return new Gson().fromJson("{\"timeZone\":\"" + zone + "\",\"dayOpeningTimes\":[" + days + "]}", Branch.class);
	}
}
