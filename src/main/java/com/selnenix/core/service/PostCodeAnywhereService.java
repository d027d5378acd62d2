/*
 * Delegates postcode checks to a remote service. Each method wraps the company locale and the
 * postcode in a DTO, POSTs it, and unboxes the Boolean answer. The RestTemplate has to be set
 * first.
 */
package com.selnenix.core.service;

import com.selnenix.core.dto.IsFullPostCodeDTO;
import com.selnenix.core.dto.IsPostCodeValidDTO;

import java.util.Locale;

import org.springframework.web.client.RestTemplate;

public class PostCodeAnywhereService {
	
	private RestTemplate restTemplate;
	
	public PostCodeAnywhereService(){
		super();
	}

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}
	
	/**
	 * The locale is sent with the postcode in one DTO, and the server makes the decision. This
	 * method only returns the server's verdict on whether the postcode is full.
	 */
	public boolean isFullPostCode(Locale companyLocale, String postCode){
		String restURL = "http://rest.orderhub.example/rest/postcodeanywhere/is-full-postcode";
		IsFullPostCodeDTO isFullPostCodeDTO = new IsFullPostCodeDTO();
		isFullPostCodeDTO.setCompanyLocale(companyLocale);
		isFullPostCodeDTO.setPostCode(postCode);
		
		return restTemplate.postForObject(restURL, isFullPostCodeDTO, Boolean.class);
		
	}

	/**
	 * Works like isFullPostCode, with searchFor added to the DTO and passed to the server
	 * unchanged.
	 */
	public boolean isPostCodeValid(Locale companyLocale, String postCode, String searchFor){
		String restURL = "http://rest.orderhub.example/rest/postcodeanywhere/is-postcode-valid";
		IsPostCodeValidDTO isPostCodeValidDTO = new IsPostCodeValidDTO();
		isPostCodeValidDTO.setCompanyLocale(companyLocale);
		isPostCodeValidDTO.setPostCode(postCode);
		isPostCodeValidDTO.setSearchFor(searchFor);
		
		return restTemplate.postForObject(restURL, isPostCodeValidDTO, Boolean.class);
		
	}
	
}
