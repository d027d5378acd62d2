/*
 * Looks up the Website for a server name by POSTing the name as the request body and mapping the
 * reply to Website. The RestTemplate must be set first.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.Website;

import org.springframework.web.client.RestTemplate;

public class WebsiteService {
	
	private RestTemplate restTemplate;
	
	public WebsiteService(){
		super();
	}

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}
	
	public Website getWebsite(String serverName){
		String restURL = "http://rest.orderhub.example/rest/website/servername";
		return restTemplate.postForObject(restURL, serverName, Website.class);
	}
	
}
