/*
 * Reads and writes branch records on the REST backend. Each method builds a URL, issues one call
 * through the shared RestTemplate and hands back the decoded body. Lookups come by id, by company,
 * by a company and URL-path pair, as the default branch, or as a paged table result.
 */
package com.selnenix.core.service;

import com.selnenix.core.dto.FindBranchByUrlPathAndCompanyIdDTO;
import com.selnenix.core.model.Branch;
import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.response.json.DataTablesResponse;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.web.client.RestTemplate;

public class BranchService {

	/**
	 * This must be set through setRestTemplate before any method is called, or each call fails
	 * with NullPointerException.
	 */
	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public Branch findById(Integer id) {
		String restURL = "http://rest.backend.example/rest/branch/" + id;
		return restTemplate.getForObject(restURL, Branch.class);
	}

	public Branch findDefaultBranch() {
		String restURL = "http://rest.backend.example/rest/branch/default";
		// No argument is sent, so the backend alone decides which branch counts as the default.
		return restTemplate.getForObject(restURL, Branch.class);
	}

	public Branch findBranchByUrlPathAndCompanyId(Integer companyId, String urlPath) {
		String restURL = "http://rest.backend.example/rest/branch/urlpath";
		// The company id and URL path travel together in a POST body instead of the URL, so the
		// path string needs no URL encoding here.
		FindBranchByUrlPathAndCompanyIdDTO findBranchByUrlPathAndCompanyIdDTO = new FindBranchByUrlPathAndCompanyIdDTO();
		findBranchByUrlPathAndCompanyIdDTO.setCompanyId(companyId);
		findBranchByUrlPathAndCompanyIdDTO.setUrlPath(urlPath);
		return restTemplate.postForObject(restURL, findBranchByUrlPathAndCompanyIdDTO, Branch.class);
	}

	public Branch findFirstBranchByCompanyId(Integer companyId) {
		String restURL = "http://rest.backend.example/rest/branch/find-first-branch/" + companyId;
		return restTemplate.getForObject(restURL, Branch.class);
	}

	public Branch insert(Branch branch) {
		String restURL = "http://rest.backend.example/rest/branch";
		return restTemplate.postForObject(restURL, branch, Branch.class);
	}

	public Branch update(Branch branch) {
		String restURL = "http://rest.backend.example/rest/branch/update";
		return restTemplate.postForObject(restURL, branch, Branch.class);
	}

	public boolean delete(Integer id) {
		String restURL = "http://rest.backend.example/rest/branch/delete/" + id;
		// The Boolean result is unboxed to a primitive, and an empty body throws
		// NullPointerException.
		return restTemplate.getForObject(restURL, Boolean.class);
	}

	public DataTablesResponse<Branch> findAll(DataTablesRequest dataTablesRequest) {
		String restURL = "http://rest.backend.example/rest/branch/find-all";
		// The request object is posted as the body, and the reply is decoded with a raw class
		// token, so the Branch element type is not checked.
		return restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class);
	}

	public Collection<Branch> findBranchesByCompanyId(Integer companyId) {
		String restURL = "http://rest.backend.example/rest/branch/company/" + companyId;
		// Arrays.asList wraps the decoded array in a fixed-size list, so callers cannot add or
		// remove elements. A null body, for example when no content is returned, throws
		// NullPointerException.
		return Arrays.asList(restTemplate.getForObject(restURL, Branch[].class));
	}

}
