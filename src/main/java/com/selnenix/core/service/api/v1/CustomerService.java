/*
 * Reads, lists, creates and updates customers on the remote REST API through an injected
 * RestTemplate, which setRestTemplate must provide first. Creates and updates wrap the Customer in
 * a request object. The update sends a PUT to the customer's own path and returns the response
 * body.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.Customer;
import com.selnenix.core.request.api.v1.CreateCustomerRequest;
import com.selnenix.core.request.api.v1.UpdateCustomerRequest;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class CustomerService {
	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public Customer findCustomerByID(Integer customerID) {
		String restURL = "http://rest.api-host.example/api/v1" + "/customers/" + customerID;
		return this.restTemplate.getForObject(restURL, Customer.class);
	}

	public Collection<Customer> findCustomers(Integer offset, Integer limit, String email, Integer companyID) {
		// Each filter is concatenated in, and a null argument becomes the text "null", e.g. a null
		// email gives &email=null. The key is spelled companyId here, while the other services
		// send companyID.
		String restURL = "http://rest.api-host.example/api/v1" + "/customers?" + "offset=" + offset + "&limit=" + limit + "&email="
				+ email + "&companyId=" + companyID;

		return Arrays.asList(this.restTemplate.getForObject(restURL, Customer[].class));
	}

	public Customer createCustomer(Customer customer) {
		String restURL = "http://rest.api-host.example/api/v1" + "/customers";
		CreateCustomerRequest createCustomerRequest = new CreateCustomerRequest();
		createCustomerRequest.setCustomer(customer);

		return this.restTemplate.postForObject(restURL, createCustomerRequest, Customer.class);
	}

	public Customer updateCustomer(Customer customer) {
		// customer must be non-null with its ID set, since the path is /customers/{id}.
		String restURL = "http://rest.api-host.example/api/v1" + "/customers/" + customer.getId();
		UpdateCustomerRequest updateCustomerRequest = new UpdateCustomerRequest();
		updateCustomerRequest.setCustomer(customer);
		HttpEntity<UpdateCustomerRequest> httpEntity = new HttpEntity<UpdateCustomerRequest>(updateCustomerRequest);
		ResponseEntity<Customer> response = this.restTemplate.exchange(restURL, HttpMethod.PUT, httpEntity,
				Customer.class);

		// Null when the PUT response has no body.
		return response.getBody();
	}

}
