/*
 * A cuisine entry with an int id, a name and an int number. The primitive ints read as zero until
 * set.
 */
package com.selnenix.core.model;

public class CuisineType {

	private int id;
	private String name;
	private int number;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}
}
