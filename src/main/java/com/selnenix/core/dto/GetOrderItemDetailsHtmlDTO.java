/*
 * Has the same fields as GetOrderDetailsHtmlDTO: company and customer Locales plus a customer
 * order id. Each is null until its setter is called, and no setter checks its value.
 */
package com.selnenix.core.dto;

import java.util.Locale;

public class GetOrderItemDetailsHtmlDTO {

	private Locale companyLocale;
	private Locale customerLocale;
	private Integer customerOrderId;

	public void setCompanyLocale(Locale companyLocale) {
		this.companyLocale = companyLocale;
	}

	public void setCustomerLocale(Locale customerLocale) {
		this.customerLocale = customerLocale;
	}

	public void setCustomerOrderId(Integer customerOrderId) {
		this.customerOrderId = customerOrderId;
	}
}
