/*
 * Handles CRUD and a paged listing for order discount rules, each as a single call to a remote
 * REST service through the injected RestTemplate: GET for lookup and delete, POST for insert,
 * update and the listing.
 */
package com.selnenix.core.service;

import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.response.json.DataTablesResponse;
import com.selnenix.core.rule.OrderDiscountRule;

import org.springframework.web.client.RestTemplate;

public class OrderDiscountService {

	private RestTemplate restTemplate;
	
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}
	
	public OrderDiscountRule findById(Integer id) {
		String restURL = "http://rest.orderplatform.example/rest/orderdiscount/" + id;
		return this.restTemplate.getForObject(restURL, OrderDiscountRule.class);
	}

	public OrderDiscountRule insert(OrderDiscountRule orderDiscountRule) {
		String restURL = "http://rest.orderplatform.example/rest/orderdiscount";
		return this.restTemplate.postForObject(restURL, orderDiscountRule, OrderDiscountRule.class);
	}

	public OrderDiscountRule update(OrderDiscountRule orderDiscountRule) {
		String restURL = "http://rest.orderplatform.example/rest/orderdiscount/update";
		return this.restTemplate.postForObject(restURL, orderDiscountRule, OrderDiscountRule.class);
	}

	/**
	 * Delete is a GET with the id in the path; the server's Boolean reply is returned unboxed.
	 */
	public boolean delete(Integer id) {
		String restURL = "http://rest.orderplatform.example/rest/orderdiscount/delete/" + id;
		return this.restTemplate.getForObject(restURL, Boolean.class);
	}
	
	public DataTablesResponse<OrderDiscountRule> findOrderDiscountRulesByBranchIdAndOrderType(Integer branchId, String orderType,
			DataTablesRequest dataTablesRequest)
	{
		// branchId and orderType become path segments and the DataTablesRequest goes as the POST
		// body; the reply is read as the raw DataTablesResponse type.
		String restURL = "http://rest.orderplatform.example/rest/orderdiscount/branch/" + branchId + "/ordertype/" + orderType;
		return this.restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class);
	}
}
