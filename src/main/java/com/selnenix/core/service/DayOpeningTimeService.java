/*
 * Wraps remote opening-time endpoints. Single and batch slot inserts and updates POST a
 * DayTimeSlot or a collection of them. Opening-time lookup and insert POST a DayOpeningTime, and
 * slot deletion uses GET with the id in the path. Array replies become fixed-size lists, and the
 * RestTemplate must be set first.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.DayOpeningTime;
import com.selnenix.core.model.DayTimeSlot;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.web.client.RestTemplate;

public class DayOpeningTimeService {

    /**
     * Null until setRestTemplate is called, so every method depends on that call coming first.
     */
    private RestTemplate restTemplate;

    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    public DayTimeSlot insertDayTimeSlot(DayTimeSlot dayTimeSlot) {
        String restURL = "http://rest.ordering.example/rest/dayopeningtime/insert-daytimeslot";
        return restTemplate.postForObject(restURL, dayTimeSlot, DayTimeSlot.class);
    }

    /**
     * Sends one DayOpeningTime but converts the reply into an array, so the server can return
     * several opening times; the list wraps that array.
     */
    public Collection<DayOpeningTime> insertDayOpeningTimesByBranchIdAndOrderType(DayOpeningTime dayOpeningTime) {
        String restURL = "http://rest.ordering.example/rest/dayopeningtime/insert-dayopeningtimes-by-branchid-and-ordertype";
        return Arrays.asList(restTemplate.postForObject(restURL, dayOpeningTime, DayOpeningTime[].class));
    }

    public Collection<DayTimeSlot> insertDayTimeSlots(Collection<DayTimeSlot> dayTimeSlots) {
        String restURL = "http://rest.ordering.example/rest/dayopeningtime/insert-daytimeslots";
        // The whole collection is serialized as one request body, so the batch goes in a single
        // call and an empty reply makes Arrays.asList throw NullPointerException.
        return Arrays.asList(restTemplate.postForObject(restURL, dayTimeSlots, DayTimeSlot[].class));
    }

    public DayTimeSlot updateDayTimeSlot(DayTimeSlot dayTimeSlot) {
        String restURL = "http://rest.ordering.example/rest/dayopeningtime/update-daytimeslot";
        return restTemplate.postForObject(restURL, dayTimeSlot, DayTimeSlot.class);
    }

    public Collection<DayTimeSlot> updateDayTimeSlots(Collection<DayTimeSlot> dayTimeSlots) {
        String restURL = "http://rest.ordering.example/rest/dayopeningtime/update-daytimeslots";
        return Arrays.asList(restTemplate.postForObject(restURL, dayTimeSlots, DayTimeSlot[].class));
    }

    public boolean deleteDayTimeSlot(Integer dayTimeSlotId) {
        String restURL = "http://rest.ordering.example/rest/dayopeningtime/delete-timeslot/" + dayTimeSlotId;
        // Deletion is a GET carrying the slot id in the path, and a null reply body throws
        // NullPointerException on unboxing.
        return restTemplate.getForObject(restURL, Boolean.class).booleanValue();
    }

    public Collection<DayOpeningTime> findDayOpeningTimesByBranchIdAndOrderType(DayOpeningTime dayOpeningTime) {
        String restURL = "http://rest.ordering.example/rest/dayopeningtime/find-dayopeningtimes-by-branchid-and-ordertype";
        // Posts the same body type as the insert method above to a find endpoint and returns the
        // matching opening times.
        return Arrays.asList(restTemplate.postForObject(restURL, dayOpeningTime, DayOpeningTime[].class));
    }


}
