/*
 * Enumerates three delivery zone kinds: CITYAREA, ZIPCODE and ZIPCODE2.
 */
package com.selnenix.core.model;

public enum DeliveryZoneType {
	CITYAREA, ZIPCODE, ZIPCODE2
}
