/*
 * Collects the endpoint URLs of the unversioned REST service as compile-time string constants,
 * each formed by appending a path segment to REST_WS_URL. Because these are constant expressions,
 * classes that use them get the strings inlined when compiled, so a change to the base here takes
 * effect only once those classes are recompiled as well. Several names repeat ones in APIURL_V1
 * with different values, so a class implementing both interfaces must qualify each by interface
 * name.
 */
package com.selnenix.core.util;

public interface RestURLConstants {

	/**
	 * Every URL below hangs off this root, so it has no trailing slash and each suffix starts with
	 * one.
	 */
	public static final String REST_WS_URL = "http://rest.platform.example/rest";
	public static final String REST_APP_WS_URL = REST_WS_URL + "/app";
	public static final String REST_APP_MAILCHIMP_WS_URL = REST_WS_URL + "/mailchimp";
	public static final String REST_APP_GOOGLECLOUDPRINT_WS_URL = REST_WS_URL + "/googlecloudprint";
	public static final String REST_USER_WS_URL = REST_WS_URL + "/user";
	public static final String REST_TABLERESERVATION = REST_WS_URL + "/table-reservation";
	public static final String REST_ADDRESS_WS_URL = REST_WS_URL + "/address";

	/**
	 * Blocking rule endpoints, one per kind of blocked value, plus a general rule path.
	 */
	public static final String REST_BLOCKEDCUSTOMERIDRULE_WS_URL = REST_WS_URL + "/blocked-customer-id-rule";
	public static final String REST_BLOCKEDIPADDRESSRULE_WS_URL = REST_WS_URL + "/blocked-ip-address-rule";
	public static final String REST_BLOCKEDPHONESRULE_WS_URL = REST_WS_URL + "/blocked-phone-rule";
	public static final String REST_BLOCKEDRULE_WS_URL = REST_WS_URL + "/blocked-rule";
	public static final String REST_BRANCHTEMPLATE_WS_URL = REST_WS_URL + "/branchtemplate";

	/**
	 * A category and its SEO data are separate resources with their own paths.
	 */
	public static final String REST_CATEGORY_WS_URL = REST_WS_URL+ "/category";
	public static final String REST_CATEGORYSEO_WS_URL = REST_WS_URL+ "/categoryseo";

	public static final String REST_BRANCH_WS_URL = REST_WS_URL+ "/branch";
	public static final String REST_CITYPAY_WS_URL = REST_WS_URL +"/citypay";

	public static final String REST_COMPANY_WS_URL = REST_WS_URL+ "/company";
	public static final String REST_COMPANYTEMPLATE_WS_URL = REST_WS_URL+ "/companytemplate";
	public static final String REST_COMPANYLOCALE_WS_URL = REST_WS_URL+ "/companylocale";
	public static final String REST_CUISINETYPE_WS_URL = REST_WS_URL+ "/cuisinetype";
	public static final String REST_CUSTOMERORDERADDRESS_WS_URL  = REST_WS_URL+ "/customerorderaddress";
	/**
	 * Path segments mix styles: some use hyphens, as here, and others run the words together, so
	 * copy each constant exactly rather than deriving it from its name.
	 */
	public static final String REST_CUSTOMER_ORDER_WS_URL = REST_WS_URL+"/customer-order";
	public static final String REST_CUSTOMER_WS_URL = REST_WS_URL+ "/customer";
	public static final String REST_DAY_OPENING_TIME_WS_URL = REST_WS_URL+ "/dayopeningtime";
	public static final String REST_DELIVERY_POSTCODE_WS_URL = REST_WS_URL+ "/delivery-postcode";

	public static final String REST_EMAILMANAGER_WS_URL = REST_WS_URL + "/email-manager";
	public static final String REST_EMAILSENDER_WS_URL = REST_WS_URL + "/email-sender";

	public static final String REST_FEEDBACK_WS_URL = REST_WS_URL+ "/feedback";
	public static final String REST_FAX_WS_URL= REST_WS_URL+"/fax";

	public static final String REST_JUDOPAY_WS_URL = REST_WS_URL+ "/judopay";

	public static final String REST_MENU_WS_URL = REST_WS_URL+ "/menu";
	public static final String REST_OPENINGTIME_WS_URL = REST_WS_URL+ "/openingtime";

	public static final String REST_OPTIONGROUP_WS_URL = REST_WS_URL+ "/optiongroup";

	public static final String REST_PHONENOTIFY_WS_URL = REST_WS_URL+ "/phone-notify";
	public static final String REST_POSTCODEANYWHERE_WS_URL = REST_WS_URL+ "/postcodeanywhere";
	public static final String REST_PRODUCT_WS_URL = REST_WS_URL+ "/product";

	/**
	 * Unlike the others, this path is plural, so it cannot be built from the singular resource
	 * name.
	 */
	public static final String REST_REVIEW_WS_URL = REST_WS_URL+ "/reviews";
	public static final String REST_SERVICE_WS_URL = REST_WS_URL+ "/service";

	public static final String REST_TRANSID_WS_URL = REST_WS_URL+ "/transid";

	public static final String REST_WEBSITE_WS_URL = REST_WS_URL+ "/website";
	public static final String REST_TWILIO_WS_URL = REST_WS_URL + "/twilio";

	public static final String REST_STORE_CUISINETYPE_WS_URL = REST_WS_URL + "/store-cuisinetype";

	public static final String REST_PAYPOINT_WS_URL = REST_WS_URL+ "/paypoint";
	/**
	 * Rule endpoints pair with base endpoints through a -rule suffix, as orderdiscount-rule does
	 * with orderdiscount and paymentmethod-rule with paymentmethod; the promo code rule has no
	 * base counterpart in this interface.
	 */
	public static final String REST_ORDERDISCOUNTRULE_WS_URL = REST_WS_URL+ "/orderdiscount-rule";
	public static final String REST_ORDER_DISCOUNT_WS_URL = REST_WS_URL + "/orderdiscount";
	public static final String REST_PROMOCODEDISCOUNTRULE_WS_URL = REST_WS_URL+ "/promocodediscount-rule";
	public static final String REST_PAYMENTMETHODRULE_WS_URL = REST_WS_URL+ "/paymentmethod-rule";
	public static final String REST_PAYMENT_METHOD_WS_URL = REST_WS_URL + "/paymentmethod";

}
