/*
 * Remote client for store cuisine types. Single records are fetched, written and deleted by id,
 * and a branch's cuisine types can be read either as a plain list or as a DataTables page. All
 * HTTP work goes through the RestTemplate passed to setRestTemplate.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.StoreCuisineType;
import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.response.json.DataTablesResponse;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.web.client.RestTemplate;

public class StoreCuisineTypeService {
	
	private RestTemplate restTemplate;
	
	public StoreCuisineTypeService(){
		super();
	}

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}
	
	public StoreCuisineType findById(Integer id){
		String restURL = "http://rest.orderhub.example/rest/store-cuisinetype/" + id;
		return restTemplate.getForObject(restURL, StoreCuisineType.class);
	}
	
	public StoreCuisineType insert(StoreCuisineType storeCuisineType){
		String restURL = "http://rest.orderhub.example/rest/store-cuisinetype";
		return restTemplate.postForObject(restURL, storeCuisineType, StoreCuisineType.class);
	}

	
	public StoreCuisineType update(StoreCuisineType storeCuisineType){
		String restURL = "http://rest.orderhub.example/rest/store-cuisinetype/update";
		return restTemplate.postForObject(restURL, storeCuisineType, StoreCuisineType.class);
	}

	/**
	 * Deletion is a GET, and the Boolean reply is the result.
	 */
	public boolean delete(Integer id){
		String restURL = "http://rest.orderhub.example/rest/store-cuisinetype/delete/" + id;
		return restTemplate.getForObject(restURL, Boolean.class);
	}
	
	/**
	 * The GET reply is read as an array and wrapped by Arrays.asList, giving a fixed-size list
	 * backed by that array. Adding or removing elements throws UnsupportedOperationException.
	 */
	public Collection<StoreCuisineType> findAllCuisineTypesByBranchId(Integer branchId){
		String restURL = "http://rest.orderhub.example/rest/store-cuisinetype/branch/" + branchId;
		return Arrays.asList(restTemplate.getForObject(restURL, StoreCuisineType[].class));
	}
	
	/**
	 * Paged counterpart of findAllCuisineTypesByBranchId, which POSTs the DataTablesRequest as the
	 * body to a separate endpoint with the branch id as a path segment.
	 */
	public DataTablesResponse<StoreCuisineType> findStoreCuisineTypesByBranchId(Integer branchId,  DataTablesRequest dataTablesRequest){
		String restURL = "http://rest.orderhub.example/rest/store-cuisinetype/storecuisinetypes/branch/" + branchId;
		return restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class);
	}
	
}
