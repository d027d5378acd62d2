/*
 * Manages company records on the REST backend. Lookups go by id or by website id, and the full set
 * is available as a plain list or as a paged table response. Every method performs exactly one
 * RestTemplate call and returns its decoded body.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.Company;
import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.response.json.DataTablesResponse;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.web.client.RestTemplate;

public class CompanyService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public Company findById(Integer id) {
		// This lookup alone uses the api/v1/companies path instead of the rest/company path that
		// the other methods use.
		String restURL = "http://rest.backend.example/api/v1/companies/" + id;
		return restTemplate.getForObject(restURL, Company.class);
	}

	public Company findCompanyByWebsiteId(Integer websiteId) {
		String restURL = "http://rest.backend.example/rest/company/website/" + websiteId;
		return restTemplate.getForObject(restURL, Company.class);
	}

	public Company insert(Company company) {
		String restURL = "http://rest.backend.example/rest/company";
		return restTemplate.postForObject(restURL, company, Company.class);
	}

	public Company update(Company company) {
		String restURL = "http://rest.backend.example/rest/company/update";
		return restTemplate.postForObject(restURL, company, Company.class);
	}

	public boolean delete(Integer id) {
		String restURL = "http://rest.backend.example/rest/company/delete/" + id;
		return restTemplate.getForObject(restURL, Boolean.class);
	}

	public Collection<Company> findAll() {
		// This path is the same one that insert posts to, so only the HTTP method, GET here and
		// POST there, separates listing from creating.
		String restURL = "http://rest.backend.example/rest/company";
		// Arrays.asList yields a fixed-size list over the decoded array and throws
		// NullPointerException if the body is absent.
		return Arrays.asList(restTemplate.getForObject(restURL, Company[].class));
	}

	public DataTablesResponse<Company> findAll(DataTablesRequest dataTablesRequest) {
		String restURL = "http://rest.backend.example/rest/company/find-all";
		// The raw class token leaves the Company element type unchecked.
		return restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class);
	}

}
