/*
 * Remote CRUD client for payment methods. Each method builds an endpoint address, appending ids
 * and the order type as path segments, and lets the injected RestTemplate handle the HTTP exchange
 * and JSON mapping. setRestTemplate has to run before any call.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.response.json.DataTablesResponse;

import org.springframework.web.client.RestTemplate;

public class PaymentMethodService{
	
	
	private RestTemplate restTemplate;
	
	public PaymentMethodService(){
		super();
	}
	
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public PaymentMethod findById(Integer id){
		String restURL = "http://rest.orderhub.example/rest/paymentmethod/" + id;
		return restTemplate.getForObject(restURL, PaymentMethod.class);
	}
	
	public PaymentMethod insert(PaymentMethod paymentMethod){
		String restURL = "http://rest.orderhub.example/rest/paymentmethod";
		return restTemplate.postForObject(restURL, paymentMethod, PaymentMethod.class);
	}

	
	public PaymentMethod update(PaymentMethod paymentMethod){
		String restURL = "http://rest.orderhub.example/rest/paymentmethod/update";
		return restTemplate.postForObject(restURL, paymentMethod, PaymentMethod.class);
	}

	/**
	 * Deletion is requested with a GET, and the server's Boolean reply is unboxed into the result.
	 */
	public boolean delete(Integer id){
		String restURL = "http://rest.orderhub.example/rest/paymentmethod/delete/" + id;
		return restTemplate.getForObject(restURL, Boolean.class);
	}
	
	/**
	 * The DataTables request travels as the POST body, while branch id and order type are path
	 * segments. The reply is bound through the raw DataTablesResponse class.
	 */
	public DataTablesResponse<PaymentMethod> findPaymentMedhodsByBranchIdAndOrderType(Integer branchId, String orderType, DataTablesRequest dataTablesRequest){
		String restURL = "http://rest.orderhub.example/rest/paymentmethod/branch/" + branchId + "/ordertype/" + orderType;
		return restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class);
	}
	
}
