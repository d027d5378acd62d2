/*
 * Looks up cities through the remote REST API, filtered by company, by country or by both. Each
 * lookup returns a fixed-size list built from the JSON array in the response, and the RestTemplate
 * must be set first.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.City;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.web.client.RestTemplate;

public class CityService {
	private RestTemplate restTemplate;
	
	public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }
	
	public Collection<City> getCitiesFromCompany(int companyID) {
		String restURL = "http://rest.api-host.example/api/v1" + "/cities?companyID=" + companyID;
		
		return Arrays.asList(this.restTemplate.getForObject(restURL, City[].class));
	}
	
	public Collection<City> getCitiesFromCountry(int countryID) {
		String restURL = "http://rest.api-host.example/api/v1" + "/cities?countryID=" + countryID;
		
		return Arrays.asList(this.restTemplate.getForObject(restURL, City[].class));
	}
	
	public Collection<City> getCitiesFromCountryAndCompany(int countryID, int companyID) {
		// Both filters go into one query, e.g. country 3 and company 9 give
		// /cities?countryID=3&companyID=9.
		String restURL = "http://rest.api-host.example/api/v1" + "/cities?countryID=" + countryID + "&companyID=" + companyID;
		
		return Arrays.asList(this.restTemplate.getForObject(restURL, City[].class));
	}
}
