/*
 * Remote client for products. Each method maps one operation onto a server endpoint and returns
 * the body the injected RestTemplate deserializes. Lookups and counts use GET with ids in the
 * path, while writes and DataTables listings use POST with the entity or request as the body.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.Product;
import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.response.json.DataTablesResponse;

import org.springframework.web.client.RestTemplate;

public class ProductService {
	
	private RestTemplate restTemplate;
	
	public ProductService(){
		super();
	}

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}
	
	public Product findById(Integer id){
		String restURL = "http://rest.orderhub.example/rest/product/" + id;
		return restTemplate.getForObject(restURL, Product.class);
	}
	
	/**
	 * Unlike findById, this calls a different API path and always adds the fixed query parameters
	 * active=1 and archive=0 to the lookup.
	 */
	public Product findProductByProductId(Integer productId){
		String restURL = "http://rest.orderhub.example/api/v1/products/" + productId + "?active=1&archive=0";
		return restTemplate.getForObject(restURL, Product.class);
	}

	public Product insert(Product product){
		String restURL = "http://rest.orderhub.example/rest/product";
		return restTemplate.postForObject(restURL, product, Product.class);
	}
	
	public Product update(Product product){
		String restURL = "http://rest.orderhub.example/rest/product/update";
		return restTemplate.postForObject(restURL, product, Product.class);
	}
	
	/**
	 * Deletion is a GET on the delete path, and the server's Boolean reply is the result.
	 */
	public boolean delete(Integer id){
		String restURL = "http://rest.orderhub.example/rest/product/delete/" + id;
		return restTemplate.getForObject(restURL, Boolean.class);
	}
	
	/**
	 * The three find-all methods differ only in the path segment (branch, menu or category) and
	 * the id appended to it. In each, the DataTablesRequest body carries the table request state.
	 */
	public DataTablesResponse<Product> findProductsByBranchId(Integer branchId, DataTablesRequest dataTablesRequest){
		String restURL = "http://rest.orderhub.example/rest/product/find-all/branch/" + branchId;
		return restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class);
	}
	
	public DataTablesResponse<Product> findProductsByMenuId(Integer menuId, DataTablesRequest dataTablesRequest){
		String restURL = "http://rest.orderhub.example/rest/product/find-all/menu/" + menuId;
		return restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class);
	}
	
	public DataTablesResponse<Product> findProductsByCategoryId(Integer categoryId, DataTablesRequest dataTablesRequest){
		String restURL = "http://rest.orderhub.example/rest/product/find-all/category/" + categoryId;
		return restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class);
	}
	
	/**
	 * Returns the boxed Long exactly as received, so the result is null if the reply has no body.
	 */
	public Long countTotalProductsByBranchId(Integer branchId){
		String restURL = "http://rest.orderhub.example/rest/product/count-products/branch/" + branchId;
		return restTemplate.getForObject(restURL, Long.class);
	}
	
}
