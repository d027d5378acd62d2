/*
 * Sends email requests to a remote REST service: each public method packs its arguments into one
 * request DTO and issues an HTTP PUT to a fixed email-sender endpoint. No response body is read,
 * so the methods return nothing and report failure only through exceptions thrown by the
 * RestTemplate. The template is the only shared state and must be supplied through setRestTemplate
 * before any send method is called.
 */
package com.selnenix.core.service;

import com.selnenix.core.dto.SendOrderToBluePlusDTO;
import com.selnenix.core.dto.SendOrderToClientDTO;
import com.selnenix.core.dto.SendOrderToCustomerDTO;
import com.selnenix.core.dto.SendPasswordDTO;
import com.selnenix.core.dto.SendRegisterDetailsToCustomerDTO;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.model.ShoppingCart;

import java.util.Locale;

import org.springframework.web.client.RestTemplate;

public class EmailSenderService {

	/**
	 * Shared client for every call; it stays null until the setter runs, so a send made before
	 * that fails when the field is dereferenced.
	 */
	private RestTemplate restTemplate;
	
	public void setRestTemplate(RestTemplate restTemplate) {
	    this.restTemplate = restTemplate;
	}
	
	/**
	 * Builds a SendPasswordDTO from the customer, company, branch and locale and PUTs it, leaving
	 * the composing and delivery of the message to the remote endpoint.
	 */
	public void sendPassword(Customer customer, Company company, Branch branch, Locale locale) {
		String restURL = "http://rest.orderplatform.example/rest/email-sender/send-password";
		SendPasswordDTO sendPasswordDTO = new SendPasswordDTO();
		sendPasswordDTO.setCompany(company);
		sendPasswordDTO.setBranch(branch);
		sendPasswordDTO.setCustomer(customer);
		sendPasswordDTO.setLocale(locale);
		// put discards any response body; with the template's default error handler, an error
		// status from the server surfaces as a RestClientException.
		this.restTemplate.put(restURL, sendPasswordDTO);
	}
	
	/**
	 * Same shape as sendPassword, but it targets the registration-details endpoint with its own
	 * DTO type.
	 */
	public void sendRegisterDetailsToCustomer(Customer customer, Company company, Branch branch, Locale locale) {
		String restURL = "http://rest.orderplatform.example/rest/email-sender/send-registrationdetails";
		SendRegisterDetailsToCustomerDTO sendRegisterDetailsToCustomerDTO = new SendRegisterDetailsToCustomerDTO();
		sendRegisterDetailsToCustomerDTO.setCompany(company);
		sendRegisterDetailsToCustomerDTO.setBranch(branch);
		sendRegisterDetailsToCustomerDTO.setCustomer(customer);
		sendRegisterDetailsToCustomerDTO.setLocale(locale);
		this.restTemplate.put(restURL, sendRegisterDetailsToCustomerDTO);
	}
	
	/**
	 * Carries two locales, the customer's and the company's, in separate DTO fields, while the
	 * other order methods each send a single locale.
	 */
	public void sendOrderToCustomer(ShoppingCart shoppingCart, Company company, Branch branch, 
			Customer customer, CustomerOrder customerOrder, Locale customerLocale, Locale companyLocale) {
		String restURL = "http://rest.orderplatform.example/rest/email-sender/send-order-to-customer";
		
		SendOrderToCustomerDTO sendOrderToCustomerDTO = new SendOrderToCustomerDTO();
		sendOrderToCustomerDTO.setShoppingCart(shoppingCart);
		sendOrderToCustomerDTO.setCompany(company);
		sendOrderToCustomerDTO.setBranch(branch);
		sendOrderToCustomerDTO.setCustomer(customer);
		sendOrderToCustomerDTO.setCustomerOrder(customerOrder);
		sendOrderToCustomerDTO.setCustomerLocale(customerLocale);
		sendOrderToCustomerDTO.setCompanyLocale(companyLocale);

		this.restTemplate.put(restURL, sendOrderToCustomerDTO);
	}
	
	/**
	 * Adds the payment method and a lastOrderDate string to the order data; the date is passed
	 * through as given, with no parsing or format check here.
	 */
	public void sendOrderToBluePlus(ShoppingCart shoppingCart, Company company, Branch branch, 
			Customer customer, CustomerOrder customerOrder, PaymentMethod paymentMethod, 
			String lastOrderDate, Locale locale) {
		String restURL = "http://rest.orderplatform.example/rest/email-sender/send-order-to-blueplus";
		
		SendOrderToBluePlusDTO sendOrderToBluePlusDTO = new SendOrderToBluePlusDTO();
		sendOrderToBluePlusDTO.setShoppingCart(shoppingCart);
		sendOrderToBluePlusDTO.setCompany(company);
		sendOrderToBluePlusDTO.setBranch(branch);
		sendOrderToBluePlusDTO.setCustomer(customer);
		sendOrderToBluePlusDTO.setCustomerOrder(customerOrder);
		sendOrderToBluePlusDTO.setPaymentMethod(paymentMethod);
		sendOrderToBluePlusDTO.setLastOrderDate(lastOrderDate);
		sendOrderToBluePlusDTO.setLocale(locale);

		this.restTemplate.put(restURL, sendOrderToBluePlusDTO);
	}
	
	/**
	 * Takes the same arguments as sendOrderToBluePlus except that its only locale is the
	 * company's, which goes into the DTO's single locale field; the endpoint and DTO type differ.
	 */
	public void sendOrderToClient(ShoppingCart shoppingCart, Company company, Branch branch, 
			Customer customer, CustomerOrder customerOrder, PaymentMethod paymentMethod, 
			String lastOrderDate, Locale companyLocale) {
		String restURL = "http://rest.orderplatform.example/rest/email-sender/send-order-to-client";
		
		SendOrderToClientDTO sendOrderToClientDTO = new SendOrderToClientDTO();
		sendOrderToClientDTO.setShoppingCart(shoppingCart);
		sendOrderToClientDTO.setCompany(company);
		sendOrderToClientDTO.setBranch(branch);
		sendOrderToClientDTO.setCustomer(customer);
		sendOrderToClientDTO.setCustomerOrder(customerOrder);
		sendOrderToClientDTO.setPaymentMethod(paymentMethod);
		sendOrderToClientDTO.setLastOrderDate(lastOrderDate);
		sendOrderToClientDTO.setLocale(companyLocale);

		this.restTemplate.put(restURL, sendOrderToClientDTO);
	}
	
}
