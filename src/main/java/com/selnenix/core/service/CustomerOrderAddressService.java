/*
 * Reads and stores the address tied to a customer order on the REST backend. Each method makes one
 * call through the shared RestTemplate, which must be set first.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.CustomerOrderAddress;

import org.springframework.web.client.RestTemplate;

public class CustomerOrderAddressService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * The lookup goes by the order's id, not the address's, so it returns the single address the
	 * backend links to that order.
	 */
	public CustomerOrderAddress findByCustomerOrderId(Integer customerOrderId) {
		String restURL = "http://rest.backend.example/rest/customerorderaddress/customerorder/" + customerOrderId;
		return restTemplate.getForObject(restURL, CustomerOrderAddress.class);
	}

	public CustomerOrderAddress insert(CustomerOrderAddress customerOrderAddress) {
		String restURL = "http://rest.backend.example/rest/customerorderaddress";
		// The whole address object is posted as the body, and the decoded reply is returned.
		return restTemplate.postForObject(restURL, customerOrderAddress, CustomerOrderAddress.class);
	}

}
