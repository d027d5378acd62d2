/*
 * Defines the endpoint URLs of version 1 of the REST service, each made by appending a plural
 * resource path to APIV1_WS_URL_NEW. Some names here also appear in RestURLConstants with
 * different values, so a class implementing both interfaces must qualify them by interface name.
 */
package com.selnenix.core.util;

public interface APIURL_V1 {

	public static final String APIV1_WS_URL_NEW = "http://rest.platform.example/api/v1";
	/**
	 * Alias of the versioned base, so code that uses the REST_ names reaches the same root.
	 */
	public static final String REST_WS_URL = APIV1_WS_URL_NEW;

	public static final String APIV1_CITY_WS_URL_NEW = APIV1_WS_URL_NEW+"/cities";
	public static final String APIV1_AREA_WS_URL_NEW = APIV1_WS_URL_NEW+"/areas";
	public static final String APIV1_BRANCH_WS_URL_NEW = APIV1_WS_URL_NEW+"/branches";
	/**
	 * Same value as the branch constant above; both names give one URL.
	 */
	public static final String REST_BRANCH_WS_URL = APIV1_BRANCH_WS_URL_NEW;
	public static final String REST_APP_WS_URL= APIV1_WS_URL_NEW + "/apps";
	public static final String REST_COMPANY_WS_URL = APIV1_WS_URL_NEW + "/companies";
	public static final String REST_CUSTOMERORDER_WS_URL = APIV1_WS_URL_NEW +"/customerorders";
	public static final String REST_CUSTOMER_WS_URL = APIV1_WS_URL_NEW +"/customers";
	public static final String REST_DAYOPENINGTIME_WS_URL = APIV1_WS_URL_NEW +"/dayopeningtimes";
	public static final String REST_MENU_WS_URL = APIV1_WS_URL_NEW + "/menus";
	public static final String REST_CATAGORY_WS_URL = APIV1_WS_URL_NEW + "/categories";
	public static final String REST_PRODUCT_WS_URL = APIV1_WS_URL_NEW + "/products";



}
