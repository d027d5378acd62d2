/*
 * Mutable customer record: contact details, password and salt strings, promotion flags, branch and
 * company ids, customer type, IP address, registration date and a collection of Address objects.
 * Getters and setters return and store values as given, so the addresses collection is shared with
 * the caller. No method derives one field from another.
 */
package com.selnenix.core.model;

import java.util.Collection;

public class Customer {

	/**
	 * Primitive booleans, so both start false and cannot be null.
	 */
	private boolean promotionSms;
	private boolean promotionEmail;
	private Integer branchId;
	/**
	 * The registration date is a String, and no parsing or format check happens here.
	 */
	private String registrationDate;
	private Collection<Address> addresses;
	private String email;
	private String firstName;
	private Integer id;
	private String lastName;
	/**
	 * Password and salt are plain strings, stored and returned exactly as given.
	 */
	private String password;
	private String phone;
	private Integer companyId;
	private String customerType;
	private String ipAddress;
	private String salt;

	public void setPromotionSms(boolean promotionSms) {
		this.promotionSms = promotionSms;
	}

	public void setPromotionEmail(boolean promotionEmail) {
		this.promotionEmail = promotionEmail;
	}

	public Integer getBranchId() {
		return branchId;
	}

	public void setBranchId(Integer branchId) {
		this.branchId = branchId;
	}

	public void setRegistrationDate(String registrationDate) {
		this.registrationDate = registrationDate;
	}

	public Collection<Address> getAddresses() {
		return addresses;
	}

	public void setAddresses(Collection<Address> addresses) {
		this.addresses = addresses;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public Integer getId() {
		return id;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setCompanyId(Integer companyId) {
		this.companyId = companyId;
	}

	public void setCustomerType(String customerType) {
		this.customerType = customerType;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getSalt() {
		return salt;
	}

	public void setSalt(String salt) {
		this.salt = salt;
	}
}
