/*
 * One named entry of an address: a field name, its value and a label. All three are strings stored
 * exactly as given, with no trimming or checks.
 */
package com.selnenix.core.model;

public class AddressField {

	private String fieldName;
	private String fieldValue;
	private String label;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldValue() {
		return fieldValue;
	}

	public void setFieldValue(String fieldValue) {
		this.fieldValue = fieldValue;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
