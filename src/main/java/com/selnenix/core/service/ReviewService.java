/*
 * Remote client for reviews. Each method turns one operation into an HTTP call on the injected
 * RestTemplate, with ids as path segments and entities or DataTables requests as JSON bodies.
 * setRestTemplate must be called before use.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.Review;
import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.response.json.DataTablesResponse;

import org.springframework.web.client.RestTemplate;

public class ReviewService {
	
	private RestTemplate restTemplate;
	
	public ReviewService(){
		super();
	}

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}
	
	public Review findById(Integer id){
		String restURL = "http://rest.orderhub.example/rest/reviews/" + id;
		return restTemplate.getForObject(restURL, Review.class);
	}
	
	public Review insert(Review review){
		String restURL = "http://rest.orderhub.example/rest/reviews";
		return restTemplate.postForObject(restURL, review, Review.class);
	}

	
	/**
	 * Unlike insert, update PUTs the review and returns nothing. The caller keeps its own copy and
	 * learns of a failure only through a RestClientException.
	 */
	public void update(Review review){
		String restURL = "http://rest.orderhub.example/rest/reviews/update";
		restTemplate.put(restURL, review);
	}

	/**
	 * Deletion is a GET, and its Boolean reply is unboxed into the result.
	 */
	public boolean delete(Integer id){
		String restURL = "http://rest.orderhub.example/rest/reviews/delete/" + id;
		return restTemplate.getForObject(restURL, Boolean.class);
	}
	
	public DataTablesResponse<Review> findReviewsByBranchId(Integer branchId, DataTablesRequest dataTablesRequest){
		String restURL = "http://rest.orderhub.example/rest/reviews/find-all/branch/" + branchId;
		return restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class);
	}
	
}
