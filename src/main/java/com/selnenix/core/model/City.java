/*
 * A city name with its Integer id, both read-only here.
 */
package com.selnenix.core.model;

public class City {

	private String city;
	private Integer id;

	public String getCity() {
		return city;
	}

	public Integer getId() {
		return id;
	}
}
