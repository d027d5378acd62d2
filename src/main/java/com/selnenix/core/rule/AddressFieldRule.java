/*
 * Holds a single address field name, which can be read but not set here.
 */
package com.selnenix.core.rule;

public class AddressFieldRule {

	private String fieldName;

	public String getFieldName() {
		return fieldName;
	}
}
