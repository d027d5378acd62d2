/*
 * Covers category reads and writes on the REST backend, each method making one RestTemplate call
 * on a fixed host. Category lists can be fetched whole, as paged table data, as id-to-name maps or
 * as a count, scoped by branch or by menu.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.Category;
import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.response.json.DataTablesResponse;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

public class CategoryService {
	/**
	 * This stays null until the setter runs, and every request below depends on it.
	 */
	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public Category findById(Integer id) {
		String restURL = "http://rest.backend.example/rest/category/" + id;
		return restTemplate.getForObject(restURL, Category.class);
	}

	public Category findByIdIgnoreStatus(Integer id) {
		// This is the same lookup as findById but on the ignore-status path, leaving status
		// filtering to the backend.
		String restURL = "http://rest.backend.example/rest/category/ignore-status/" + id;
		return restTemplate.getForObject(restURL, Category.class);
	}

	public Category insert(Category category) {
		String restURL = "http://rest.backend.example/rest/category";
		return restTemplate.postForObject(restURL, category, Category.class);
	}

	public Category update(Category category) {
		String restURL = "http://rest.backend.example/rest/category/update";
		return restTemplate.postForObject(restURL, category, Category.class);
	}

	public boolean delete(Integer id) {
		String restURL = "http://rest.backend.example/rest/category/delete/" + id;
		return restTemplate.getForObject(restURL, Boolean.class);
	}

	/**
	 * This overload returns every category of the branch through GET. The overload below posts a
	 * table request to a different path to get one page, so the two overloads are not
	 * interchangeable.
	 */
	public Collection<Category> findCategoriesByBranchId(Integer branchId) {
		String restURL = "http://rest.backend.example/rest/category/find-categories-by-branch-id/branch/" 
				+ branchId;
		// The resulting list is fixed-size and backed by the decoded array. A null body makes
		// Arrays.asList throw NullPointerException.
		return Arrays.asList(restTemplate.getForObject(restURL, Category[].class));
	}

	public DataTablesResponse<Category> findCategoriesByBranchId(Integer branchId, DataTablesRequest dataTablesRequest) {
		String restURL = "http://rest.backend.example/rest/category/categories/branch/" + branchId;
		// Decoding with the raw DataTablesResponse class means the Category element type is
		// assumed, not verified.
		return restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class);
	}

	public DataTablesResponse<Category> findCategoriesByMenuId(Integer menuId, DataTablesRequest dataTablesRequest) {
		String restURL = "http://rest.backend.example/rest/category/categories/menu/" + menuId;
		return restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class);
	}

	public Map<Integer,String> findCategoryIdNamesByBranchId(Integer branchId) {
		String restURL = "http://rest.backend.example/rest/category/get-category-id-names/branch/" + branchId;
		// The anonymous ParameterizedTypeReference subclass keeps the full Map<Integer, String>
		// type, so the converter can decode keys and values to those types. The null request
		// entity means no body or extra headers are sent.
		return restTemplate.exchange(restURL, HttpMethod.GET, null, new ParameterizedTypeReference<Map<Integer, String>>() {}).getBody();
	}

	public Map<Integer,String> findCategoryIdNamesByMenuId(Integer menuId) {
		String restURL = "http://rest.backend.example/rest/category/get-category-id-names/menu/" + menuId;
		// This matches the branch variant above, but the map is scoped by menu id.
		return restTemplate.exchange(restURL, HttpMethod.GET, null, new ParameterizedTypeReference<Map<Integer, String>>() {}).getBody();
	}

	public Long countTotalCategoriesByBranchId(Integer branchId) {
		String restURL = "http://rest.backend.example/rest/category/count-categories/branch/" + branchId;
		// The count stays a boxed Long, so an empty body comes back as null instead of failing
		// here.
		return restTemplate.getForObject(restURL, Long.class);
	}

}
