/*
 * Holds fixed settings for one storefront build: locale and country, support contacts and legal
 * page links, numeric company and country ids, menu filter flags, the delivery zone type and the
 * app name.
 */
package com.selnenix.evnelia.util;

import java.util.Locale;

public class Constants {

	public static final Locale LOCALE = new Locale("en", "GB");
	public static final String COUNTRY_CODE = "gb";
	public static final String EMAIL_SUPPORT = "info@takeaway-site.example";
	public static final String CALL_SUPPORT = "02000000000";
	public static final String TERMS_AND_CONDITIONS = "http://www.takeaway-site.example/termsandconditions";
	public static final String PRIVACY_POLICY = "http://www.takeaway-site.example/privacypolicy";

	public static final int COMPANY_ID = 86;
	public static final int COUNTRY_ID = 1;
	public static final Boolean MENU_ACTIVE = true;
	public static final Boolean MENU_ARCHIVE = false;
	public static final String DELIVERY_ZONE_TYPE = "ZIPCODE2";
	/**
	 * Adapters compare this string against one specific name to decide whether to override fonts,
	 * so changing it can change their styling.
	 */
	public static final String APP_NAME = "GOLDEN LANTERN";

	public static final String COMPANY_TYPE = "RESTAURANT";
}
