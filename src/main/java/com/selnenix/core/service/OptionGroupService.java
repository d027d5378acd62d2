/*
 * Reads, creates and updates option groups through a remote REST service: findById GETs by id in
 * the path, insert POSTs to the collection URL and update POSTs to its update sub-path, each
 * returning the OptionGroup the server sends back. The RestTemplate must be set before any call.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.OptionGroup;

import org.springframework.web.client.RestTemplate;

public class OptionGroupService {

	private RestTemplate restTemplate;
	
	public void setRestTemplate(RestTemplate restTemplate) {
	    this.restTemplate = restTemplate;
	}
	
	public OptionGroup findById(Integer id) {
		String restURL = "http://rest.orderplatform.example/rest/optiongroup/" + id;
		return this.restTemplate.getForObject(restURL, OptionGroup.class);
	}
	
	public OptionGroup insert(OptionGroup optionGroup) {
		String restURL = "http://rest.orderplatform.example/rest/optiongroup";
		return this.restTemplate.postForObject(restURL, optionGroup, OptionGroup.class);
	}
	
	public OptionGroup update(OptionGroup optionGroup) {
		String restURL = "http://rest.orderplatform.example/rest/optiongroup/update";
		return this.restTemplate.postForObject(restURL, optionGroup, OptionGroup.class);
	}
}
