/*
 * Remote client for a branch's services. Besides lookups and writes, it asks the server to compute
 * timing values from a collection of services. Each method builds an endpoint, makes one call on
 * the injected RestTemplate and returns the deserialized body, so the template must be set first.
 */
package com.selnenix.core.service;

import com.selnenix.core.dto.GetOrderIntervalDTO;
import com.selnenix.core.model.Service;
import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.response.json.DataTablesResponse;

import java.util.Collection;

import org.springframework.web.client.RestTemplate;

public class ServiceService{

	private RestTemplate restTemplate;
	
	public ServiceService(){
		super();
	}

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}
	
	public Service findById(Integer id){
		String restURL = "http://rest.orderhub.example/rest/service/" + id;
		return restTemplate.getForObject(restURL, Service.class);
	}
	
	/**
	 * Branch id and order type are both path segments, and the reply maps to a single Service for
	 * that pair.
	 */
	public Service findByBranchIdAndOrderType(Integer branchId, String orderType){
		String restURL = "http://rest.orderhub.example/rest/service/branch/" + branchId + "/ordertype/" + orderType;
		return restTemplate.getForObject(restURL, Service.class);
	}

	public Service insert(Service service){
		String restURL = "http://rest.orderhub.example/rest/service";
		return restTemplate.postForObject(restURL, service, Service.class);
	}

	public Service update(Service service){
		String restURL = "http://rest.orderhub.example/rest/service/update";
		return restTemplate.postForObject(restURL, service, Service.class);
	}

	/**
	 * Deletion is a GET, and its Boolean reply is the result.
	 */
	public boolean delete(Integer id){
		String restURL = "http://rest.orderhub.example/rest/service/delete/" + id;
		return restTemplate.getForObject(restURL, Boolean.class);
	}
	
	/**
	 * The DataTablesRequest is the POST body and the branch id is the last path segment.
	 */
	public DataTablesResponse<Service> findServicesByBranchId(Integer branchId, DataTablesRequest dataTablesRequest){
		String restURL = "http://rest.orderhub.example/rest/service/branch/" + branchId;
		return restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class);
	}
	
	/**
	 * The whole collection is POSTed and the server's Integer answer is unboxed.
	 * getMaxCollectionTime does the same against its own endpoint.
	 */
	public int getMaxDeliveryTime(Collection<Service> services) throws Exception{
		String restURL = "http://rest.orderhub.example/rest/service/get-max-deliverytime";
		return restTemplate.postForObject(restURL, services, Integer.class);
	}
	
	public int getMaxCollectionTime(Collection<Service> services) throws Exception{
		String restURL = "http://rest.orderhub.example/rest/service/get-max-collectiontime";
		return restTemplate.postForObject(restURL, services, Integer.class);
	}
	
	/**
	 * A POST carries only one body, so order type and services are bundled into one DTO. The
	 * server returns the interval as an Integer.
	 */
	public int getOrderInterval(String orderType, Collection<Service> services){
		String restURL = "http://rest.orderhub.example/rest/service/get-orderinterval";
		GetOrderIntervalDTO getOrderIntervalDTO = new GetOrderIntervalDTO();
		getOrderIntervalDTO.setOrderType(orderType);
		getOrderIntervalDTO.setServices(services);
		return restTemplate.postForObject(restURL, getOrderIntervalDTO, Integer.class);
	}
}
