/*
 * Client for the remote API's company endpoints. It covers paged listing of companies and of one
 * company's branches, fetch, create, update and delete of a company, and listing, creating and
 * bulk-deleting its locales. Creates and updates wrap the Company or CompanyLocale in a request
 * object, and reads map JSON arrays into fixed-size lists. Every method uses the RestTemplate
 * supplied through setRestTemplate.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.CompanyLocale;
import com.selnenix.core.request.api.v1.CreateCompanyLocaleRequest;
import com.selnenix.core.request.api.v1.CreateCompanyRequest;
import com.selnenix.core.request.api.v1.UpdateCompanyRequest;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class CompanyService {
	/**
	 * Null until setRestTemplate runs; each method below calls through it.
	 */
	private RestTemplate restTemplate;
	
	public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }
	
	public Collection<Branch> findBranchesByCompanyID(Integer companyID, Integer offset, Integer limit) {
        // offset and limit are sent as given, e.g. company 5 with offset 20 and limit 10 asks for
        // /companies/5/branches?offset=20&limit=10; a null Integer appears as the text "null".
        String restURL = "http://rest.api-host.example/api/v1" + "/companies/" + companyID + "/branches?offset=" + offset + "&limit=" + limit;
        return Arrays.asList(this.restTemplate.getForObject(restURL, Branch[].class));
    }
	
	public Company findCompanyByID(Integer companyID) {
		String restURL = "http://rest.api-host.example/api/v1" + "/companies/" + companyID;
		return this.restTemplate.getForObject(restURL, Company.class);
	}
	
	public Company createCompany(Company company, Integer countryID) {
		String restURL = "http://rest.api-host.example/api/v1" + "/companies";
		CreateCompanyRequest createCompanyRequest = new CreateCompanyRequest();
		createCompanyRequest.setCompany(company);
		// Only the company goes into the request body, and the returned Company is mapped from the
		// response body.
		return this.restTemplate.postForObject(restURL, createCompanyRequest, Company.class);
	}
	
	public Company updateCompany(Company company, Integer countryID) {
		// The PUT goes to the /companies collection; no company ID is added to the path.
		String restURL = "http://rest.api-host.example/api/v1" + "/companies";
		UpdateCompanyRequest updateCompanyRequest = new UpdateCompanyRequest();
		updateCompanyRequest.setCompany(company);
		HttpEntity<UpdateCompanyRequest> httpEntity = new HttpEntity<UpdateCompanyRequest>(updateCompanyRequest);
		ResponseEntity<Company> response = restTemplate.exchange(restURL, HttpMethod.PUT, httpEntity, Company.class);
		
		return response.getBody();
	}
	
	public void deleteCompanyByID(Integer companyID) {
		String restURL = "http://rest.api-host.example/api/v1" + "/companies/"+companyID;
		this.restTemplate.delete(restURL);
	}
	
	public Collection<Company> findComapnies(Integer offset, Integer limit){
		String restURL = "http://rest.api-host.example/api/v1" + "/companies?offset=" + offset + "&limit=" + limit;
		return Arrays.asList(this.restTemplate.getForObject(restURL, Company[].class));
	}
	
	public Collection<CompanyLocale> findCompanyLocale(Integer companyId, Boolean isdefault){
		// The Boolean is appended as the default query value, e.g. company 4 and true give
		// /companies/4/companylocales?default=true.
		String restURL = "http://rest.api-host.example/api/v1" + "/companies/"+companyId+"/companylocales?default="+isdefault;
		return Arrays.asList(this.restTemplate.getForObject(restURL, CompanyLocale[].class));
		
	}
	
	public CompanyLocale createCompanyLocale(CompanyLocale companyLocale){
		// The company in the path comes from the locale itself, so companyLocale must be non-null
		// and carry its company ID.
		String restURL = "http://rest.api-host.example/api/v1" + "/companies/"+companyLocale.getCompanyId()+"/companylocales";
		CreateCompanyLocaleRequest createCompanyLocaleRequest = new CreateCompanyLocaleRequest();
		createCompanyLocaleRequest.setCompanyLocale(companyLocale);
		return this.restTemplate.postForObject(restURL, createCompanyLocaleRequest, CompanyLocale.class);
	}
	
	public void deleteCompanyLocalesByCompanyId(Integer companyId){
		String restURL = "http://rest.api-host.example/api/v1" + "/companies/"+companyId+"/companylocales";
		// The DELETE addresses the whole companylocales collection of the company, not a single
		// locale.
		this.restTemplate.delete(restURL);
	}
}
