/*
 * Bundles nine values in one mutable object: branch, company, customer, customer order, shopping
 * cart, payment method, company and customer Locales, and a last order date. Each setter stores
 * one reference as given. Nothing ties the fields to one another, so a caller must set every field
 * it later relies on.
 */
package com.selnenix.core.dto;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.model.ShoppingCart;

import java.util.Locale;

public class SendOrderDTO {

	private Branch branch;
	private Company company;
	/**
	 * SendOrderToClientDTO and SendOrderToBluePlusDTO each have a single locale; here the company
	 * locale and the customer locale are kept apart.
	 */
	private Locale companyLocale;
	private Customer customer;
	private Locale customerLocale;
	private CustomerOrder customerOrder;
	/**
	 * Kept as a String, so no date parsing or format check happens here. Its format is whatever
	 * the caller supplies.
	 */
	private String lastOrderDate;
	private PaymentMethod paymentMethod;
	private ShoppingCart shoppingCart;

	public void setBranch(Branch branch) {
		this.branch = branch;
	}

	public void setCompany(Company company) {
		this.company = company;
	}

	public void setCompanyLocale(Locale companyLocale) {
		this.companyLocale = companyLocale;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setCustomerLocale(Locale customerLocale) {
		this.customerLocale = customerLocale;
	}

	public void setCustomerOrder(CustomerOrder customerOrder) {
		this.customerOrder = customerOrder;
	}

	public void setLastOrderDate(String lastOrderDate) {
		this.lastOrderDate = lastOrderDate;
	}

	public void setPaymentMethod(PaymentMethod paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public void setShoppingCart(ShoppingCart shoppingCart) {
		this.shoppingCart = shoppingCart;
	}
}
