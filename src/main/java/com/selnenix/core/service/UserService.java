/*
 * Remote client for users and roles. It covers CRUD by id, a DataTables listing, a role list and
 * two account checks, each as one call on the injected RestTemplate. setRestTemplate must run
 * before any other method.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.Role;
import com.selnenix.core.model.User;
import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.response.json.DataTablesResponse;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.web.client.RestTemplate;

public class UserService{
		
	private RestTemplate restTemplate;
	
	public UserService(){
		super();
	}

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}
	
	public User findById(Integer id){
		String restURL = "http://rest.orderhub.example/rest/user/" + id;
		return restTemplate.getForObject(restURL, User.class);
	}
	
	public User insert(User user){
		String restURL = "http://rest.orderhub.example/rest/user";
		return restTemplate.postForObject(restURL, user, User.class);
	}

	
	public User update(User user){
		String restURL = "http://rest.orderhub.example/rest/user/update";
		return restTemplate.postForObject(restURL, user, User.class);
	}

	/**
	 * Deletion is a GET, and the Boolean reply is unboxed into the result.
	 */
	public boolean delete(Integer id){
		String restURL = "http://rest.orderhub.example/rest/user/delete/" + id;
		return restTemplate.getForObject(restURL, Boolean.class);
	}
	
	public DataTablesResponse<User> findAll(DataTablesRequest dataTablesRequest){
		String restURL = "http://rest.orderhub.example/rest/user/find-all";
		return restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class);
	}
	
	/**
	 * The role array from the server is wrapped by Arrays.asList, so the returned collection is
	 * fixed-size.
	 */
	public Collection<Role> findAllRoles(){
		String restURL = "http://rest.orderhub.example/rest/user/find-all-roles";
		return Arrays.asList(restTemplate.getForObject(restURL, Role[].class));
	}
	
	/**
	 * The given User is POSTed and the server's User reply is returned as is. This method performs
	 * no check of its own.
	 */
	public User authenticateUser(User user){
		String restURL = "http://rest.orderhub.example/rest/user/authenticate-user";
		return restTemplate.postForObject(restURL, user, User.class);
	}
	
	/**
	 * The username is sent as the raw POST body, and the server's Boolean answer is unboxed.
	 */
	public boolean checkUsernameExists(String username){
		String restURL = "http://rest.orderhub.example/rest/user/check-username-exists";
		return restTemplate.postForObject(restURL, username, Boolean.class);
	}
	
}
