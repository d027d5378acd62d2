/*
 * Represents an address as a collection of AddressField name/value entries, tied to a customer id
 * and carrying archive and default flags. The collection setter and getter share the caller's
 * collection rather than copying it.
 */
package com.selnenix.core.model;

import java.util.Collection;

public class Address {

	private Integer customerId;
	private Collection<AddressField> addressFields;
	private Integer id;
	/**
	 * These are primitive booleans, so both flags start false and can never be null, unlike the
	 * Integer ids.
	 */
	private boolean archive;
	private boolean isDefault;

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public Collection<AddressField> getAddressFields() {
		return addressFields;
	}

	public void setAddressFields(Collection<AddressField> addressFields) {
		this.addressFields = addressFields;
	}

	public Integer getId() {
		return id;
	}

	public void setArchive(boolean archive) {
		this.archive = archive;
	}

	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}
