/*
 * Loads and changes the search-metadata record attached to a category on the REST backend. Records
 * are read and deleted by category id, not by their own id, while inserts and updates post the
 * whole object.
 */
package com.selnenix.core.service;

import com.selnenix.core.seo.CategorySeo;

import org.springframework.web.client.RestTemplate;

public class CategorySeoService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * The category id is appended to the path, so category 12 yields a path ending in category/12.
	 */
	public CategorySeo findByCategoryId(Integer categoryId) {
		String restURL = "http://rest.backend.example/rest/categoryseo/category/" + categoryId;
		return restTemplate.getForObject(restURL, CategorySeo.class);
	}

	public CategorySeo insert(CategorySeo categorySeo) {
		String restURL = "http://rest.backend.example/rest/categoryseo";
		return restTemplate.postForObject(restURL, categorySeo, CategorySeo.class);
	}

	public CategorySeo update(CategorySeo categorySeo) {
		String restURL = "http://rest.backend.example/rest/categoryseo/update";
		return restTemplate.postForObject(restURL, categorySeo, CategorySeo.class);
	}

	public boolean deleteByCategoryId(Integer categoryId) {
		String restURL = "http://rest.backend.example/rest/categoryseo/delete/category/" + categoryId;
		// Deletion goes by category id through a GET request. The Boolean reply is unboxed, so a
		// missing body throws NullPointerException.
		return restTemplate.getForObject(restURL, Boolean.class);
	}

}
