/*
 * Same shape as AddressField but a separate type: a field name, a value and a label. All three are
 * strings stored exactly as given.
 */
package com.selnenix.core.model;

public class CustomerOrderAddressField {

	private String fieldValue;
	private String fieldName;
	private String label;

	public String getFieldValue() {
		return fieldValue;
	}

	public void setFieldValue(String fieldValue) {
		this.fieldValue = fieldValue;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
