/*
 * Reads and writes company template records on the REST backend through the shared RestTemplate. A
 * template can be found by its own id, or by a company id together with a template name. Updates
 * and deletes go to their own sub-paths.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.CompanyTemplate;

import org.springframework.web.client.RestTemplate;

public class CompanyTemplateService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public CompanyTemplate findById(Integer id) {
		String restURL = "http://rest.backend.example/rest/companytemplate/" + id;
		return restTemplate.getForObject(restURL, CompanyTemplate.class);
	}

	/**
	 * The company id goes in the path while the template name is the entire POST body. For
	 * example, company 3 with the name home posts the text home to a path ending in company/3.
	 */
	public CompanyTemplate findCompanyTemplateByCompanyIdAndName(Integer companyId, String templateName) {
		String restURL = "http://rest.backend.example/rest/companytemplate/company/" + companyId;
		return restTemplate.postForObject(restURL, templateName, CompanyTemplate.class);
	}

	public CompanyTemplate insert(CompanyTemplate companyTemplate) {
		String restURL = "http://rest.backend.example/rest/companytemplate";
		return restTemplate.postForObject(restURL, companyTemplate, CompanyTemplate.class);
	}

	public CompanyTemplate update(CompanyTemplate companyTemplate) {
		String restURL = "http://rest.backend.example/rest/companytemplate/update";
		return restTemplate.postForObject(restURL, companyTemplate, CompanyTemplate.class);
	}

	public boolean delete(Integer id) {
		String restURL = "http://rest.backend.example/rest/companytemplate/delete/" + id;
		// A missing Boolean body throws NullPointerException when it is unboxed to the primitive
		// return type.
		return restTemplate.getForObject(restURL, Boolean.class);
	}

}
