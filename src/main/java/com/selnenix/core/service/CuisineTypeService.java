/*
 * Fetches cuisine types from the REST backend, either as a full list or as a map from each type
 * name to a counter of branches.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.CuisineType;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.springframework.web.client.RestTemplate;

public class CuisineTypeService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public Collection<CuisineType> findAll() {
		String restURL = "http://rest.backend.example/rest/cuisinetype";
		// The list is fixed-size, and a null response body throws NullPointerException.
		return Arrays.asList(restTemplate.getForObject(restURL, CuisineType[].class));
	}

	public Map<String, Integer> findCuisineTypeNameWithTotalBranchesCounter() {
		String restURL = "http://rest.backend.example/rest/cuisinetype/find-cuisinetypename-with-branchescounter";
		// Passing the raw Map.class keeps no key or value types, so the String-to-Integer typing
		// is unchecked and only meets a runtime error when an entry is read as the wrong type.
		return restTemplate.getForObject(restURL, Map.class);
	}

}
