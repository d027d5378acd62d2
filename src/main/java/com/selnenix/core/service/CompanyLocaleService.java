/*
 * Creates and removes the locale entries linked to a company on the REST backend through the
 * shared RestTemplate. Removal works on all of a company's entries at once, by company id.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.CompanyLocale;

import org.springframework.web.client.RestTemplate;

public class CompanyLocaleService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public CompanyLocale insert(CompanyLocale companyLocale) {
		String restURL = "http://rest.backend.example/rest/companylocale";
		return restTemplate.postForObject(restURL, companyLocale, CompanyLocale.class);
	}

	public boolean deleteCompanyLocaleByCompanyId(Integer companyId) {
		String restURL = "http://rest.backend.example/rest/companylocale/delete/company/" + companyId;
		// The reply is unboxed from Boolean, so a body-less response throws NullPointerException.
		return restTemplate.getForObject(restURL, Boolean.class);
	}

}
