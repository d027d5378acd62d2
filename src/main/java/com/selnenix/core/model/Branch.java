/*
 * Describes a branch: address and location strings, phone, notification flags, opening times,
 * delivery zones, cuisine types, services, taxes, payment methods, discount rules and a payment
 * gateway object. Every field has a getter, and this class declares no setter for any of them. The
 * collection getters return the stored collection itself, so a caller that modifies it changes the
 * branch's state.
 */
package com.selnenix.core.model;

import com.selnenix.core.paymentgateway.Spreedly;
import com.selnenix.core.rule.OrderDiscountRule;
import com.selnenix.core.rule.PromoCodeDiscountRule;

import java.util.Collection;

public class Branch {

	private String addressLine1;
	private String addressLine2;
	private String city;
	private String country;
	/**
	 * These are primitive flags, each false until populated. Their getters use a get prefix rather
	 * than is.
	 */
	private boolean clientPhoneNotify;
	private boolean clientSendFax;
	private boolean clientSendSms;
	private Collection<CuisineType> cuisineTypes;
	private Collection<DayOpeningTime> dayOpeningTimes;
	private Collection<DeliveryZone> deliveryZones;
	/**
	 * A primitive boolean like the client flags, so it also starts false.
	 */
	private boolean encryptPassword;
	private Integer id;
	/**
	 * Latitude and longitude are held as strings, so any numeric use must parse them first.
	 */
	private String latitude;
	private String longitude;
	private String locationWebLogoUrl;
	private String name;
	private String orderConfirmationSetting;
	/**
	 * Discount rules come from the rule package. The branch only stores them and applies none
	 * itself.
	 */
	private Collection<OrderDiscountRule> orderDiscountRules;
	private Collection<PaymentMethod> paymentMethods;
	private String phone;
	private String postCode;
	private Collection<PromoCodeDiscountRule> promoCodeDiscountRules;
	private Collection<Service> services;
	private Spreedly spreedly;
	private Collection<Tax> taxes;
	/**
	 * The time zone is a free-form string, and nothing here checks it against known zone ids.
	 */
	private String timeZone;

	public String getAddressLine1() {
		return addressLine1;
	}

	public String getAddressLine2() {
		return addressLine2;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public boolean getClientPhoneNotify() {
		return clientPhoneNotify;
	}

	public boolean getClientSendFax() {
		return clientSendFax;
	}

	public boolean getClientSendSms() {
		return clientSendSms;
	}

	public Collection<CuisineType> getCuisineTypes() {
		return cuisineTypes;
	}

	public Collection<DayOpeningTime> getDayOpeningTimes() {
		return dayOpeningTimes;
	}

	public Collection<DeliveryZone> getDeliveryZones() {
		return deliveryZones;
	}

	public boolean getEncryptPassword() {
		return encryptPassword;
	}

	public Integer getId() {
		return id;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLocationWebLogoUrl() {
		return locationWebLogoUrl;
	}

	public String getName() {
		return name;
	}

	public String getOrderConfirmationSetting() {
		return orderConfirmationSetting;
	}

	public Collection<OrderDiscountRule> getOrderDiscountRules() {
		return orderDiscountRules;
	}

	public Collection<PaymentMethod> getPaymentMethods() {
		return paymentMethods;
	}

	public String getPhone() {
		return phone;
	}

	public String getPostCode() {
		return postCode;
	}

	public Collection<PromoCodeDiscountRule> getPromoCodeDiscountRules() {
		return promoCodeDiscountRules;
	}

	public Collection<Service> getServices() {
		return services;
	}

	public Spreedly getSpreedly() {
		return spreedly;
	}

	public Collection<Tax> getTaxes() {
		return taxes;
	}

	public String getTimeZone() {
		return timeZone;
	}
}
