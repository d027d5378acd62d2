/*
 * Gives the rest of the program access to address records kept by a remote REST backend. Each
 * method builds a URL on one fixed host, sends a single request through the injected RestTemplate
 * and returns the decoded body. Lookups and deletes use GET, while inserts, updates and the
 * customer-scoped table query use POST.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.Address;
import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.response.json.DataTablesResponse;

import org.springframework.web.client.RestTemplate;

public class AddressService {

	/**
	 * This is null until setRestTemplate is called, and every method below dereferences it, so the
	 * setter must run before the first request.
	 */
	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public Address findById(Integer id) {
		// The id is concatenated into the path, so id 7 becomes the last segment 7 and a null id
		// becomes the text null.
		String restURL = "http://rest.backend.example/rest/address/" + id;
		return restTemplate.getForObject(restURL, Address.class);
	}

	public DataTablesResponse<Address> findAllByCustomerId(Integer customerId, DataTablesRequest dataTablesRequest) {
		String restURL = "http://rest.backend.example/rest/address/customer/" + customerId;
		// The raw DataTablesResponse class token carries no element type, so the Address parameter
		// is an unchecked assumption that is not enforced at runtime.
		return restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class);
	}

	public Address insert(Address address) {
		String restURL = "http://rest.backend.example/rest/address";
		return restTemplate.postForObject(restURL, address, Address.class);
	}

	public Address update(Address address) {
		String restURL = "http://rest.backend.example/rest/address/update";
		return restTemplate.postForObject(restURL, address, Address.class);
	}

	public boolean delete(Integer id) {
		String restURL = "http://rest.backend.example/rest/address/delete/" + id;
		// The Boolean body is unboxed to boolean, so a response with no body makes this line throw
		// NullPointerException.
		return restTemplate.getForObject(restURL, Boolean.class);
	}

}
