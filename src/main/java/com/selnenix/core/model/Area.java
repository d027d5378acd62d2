/*
 * Wraps a single area string, readable through its getter only.
 */
package com.selnenix.core.model;

public class Area {

	private String area;

	public String getArea() {
		return area;
	}
}
