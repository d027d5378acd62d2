/*
 * Asks the server to create a new transaction by POSTing the time zone string, and returns the
 * server's String reply unchanged. The RestTemplate must be set first.
 */
package com.selnenix.core.service;

import org.springframework.web.client.RestTemplate;

public class TransIDService {
	
	private RestTemplate restTemplate;
	
	public TransIDService(){
		super();
	}

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}
	
	public String insertNewTransaction(String timeZone){
		String restURL = "http://rest.orderhub.example/rest/transid/new";
		return restTemplate.postForObject(restURL, timeZone, String.class);
	}
	
}
