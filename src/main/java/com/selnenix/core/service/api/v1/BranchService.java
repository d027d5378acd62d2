/*
 * Wraps the remote API's branch endpoints, and the delivery zones and customers nested under a
 * branch, as Java calls over one injected RestTemplate. Reads turn a JSON array into a fixed-size
 * list. Creates and updates wrap the model in a request object and send it by POST or PUT, and
 * deletes send DELETE and return nothing. Searches either pass a caller's query map through
 * UriComponentsBuilder or fill URI template variables. setRestTemplate must run before any other
 * method, since every call goes through that field.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.DeliveryZone;
import com.selnenix.core.request.api.v1.CreateBranchRequest;
import com.selnenix.core.request.api.v1.CreateDeliveryZoneRequest;
import com.selnenix.core.request.api.v1.UpdateBranchRequest;
import com.selnenix.core.request.api.v1.UpdateDeliveryZoneRequest;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONObject;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class BranchService {
	/**
	 * Null until setRestTemplate is called; every request method dereferences it, so calling one
	 * first throws NullPointerException.
	 */
	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public Branch findBranchByID(Integer branchID) {
		String restURL = "http://rest.api-host.example/api/v1" + "/branches/" + branchID;
		return this.restTemplate.getForObject(restURL, Branch.class);
	}

	public Collection<Branch> findBranches(MultiValueMap<String, String> params) {
		String restURL = "http://rest.api-host.example/api/v1" + "/branches";
		// queryParams copies each key with all its values, so a key holding ["a","b"] becomes
		// key=a&key=b; an empty map leaves the bare /branches URL.
		UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(restURL).queryParams(params).build();

		return Arrays.asList(this.restTemplate.getForObject(uriComponents.toUri(), Branch[].class));
	}

	/**
	 * Builds the query the same way as findBranches, but sends it to the /branches/search path.
	 */
	public Collection<Branch> searchBranches(MultiValueMap<String, String> params) {
		String restURL = "http://rest.api-host.example/api/v1" + "/branches/search";
		UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(restURL).queryParams(params).build();

		return Arrays.asList(this.restTemplate.getForObject(uriComponents.toUri(), Branch[].class));
	}

	public Branch createBranch(Branch branch) {
		String restURL = "http://rest.api-host.example/api/v1" + "/branches";
		// The branch travels inside a CreateBranchRequest wrapper, not as the bare model, and the
		// created Branch is read back from the response body.
		CreateBranchRequest createBranchRequest = new CreateBranchRequest();
		createBranchRequest.setBranch(branch);
		return this.restTemplate.postForObject(restURL, createBranchRequest, Branch.class);
	}

	public void deleteBranchByID(Integer branchID) {
		String restURL = "http://rest.api-host.example/api/v1" + "/branches/" + branchID;
		this.restTemplate.delete(restURL);
	}

	public Branch updateBranch(Branch branch) {
		// branch must be non-null, since its ID is read to build the path; a null ID is
		// concatenated as the text "null".
		String restURL = "http://rest.api-host.example/api/v1" + "/branches/" + branch.getId();
		UpdateBranchRequest updateBranchRequest = new UpdateBranchRequest();
		updateBranchRequest.setBranch(branch);
		HttpEntity<UpdateBranchRequest> httpEntity = new HttpEntity<UpdateBranchRequest>(updateBranchRequest);
		ResponseEntity<Branch> response = restTemplate.exchange(restURL, HttpMethod.PUT, httpEntity, Branch.class);

		// getBody() is null when the server answers the PUT without a body.
		return response.getBody();
	}

	public Collection<Customer> findEmailSubscribedCustomerByBranchId(Integer branchID, Boolean emailpromotion) {
		// The flag is appended as text, e.g. branch 7 with true gives
		// /branches/7/customers?emailpromotion=true.
		String restURL = "http://rest.api-host.example/api/v1" + "/branches/" + branchID + "/customers?emailpromotion=" + emailpromotion;
		return Arrays.asList(this.restTemplate.getForObject(restURL, Customer[].class));
	}

	public DeliveryZone findDeliveryZoneByID(Integer branchID, Integer deliveryZoneID) {
		String restURL = "http://rest.api-host.example/api/v1" + "/branches/" + branchID + "/deliveryzones/" + deliveryZoneID;
		return this.restTemplate.getForObject(restURL, DeliveryZone.class);
	}

	public Collection<DeliveryZone> findDeliveryZoneByBranchID(Integer branchID) {
		String restURL = "http://rest.api-host.example/api/v1" + "/branches/" + branchID + "/deliveryzones";
		return Arrays.asList(this.restTemplate.getForObject(restURL, DeliveryZone[].class));
	}

	public DeliveryZone createDeliveryZone(Integer branchID, DeliveryZone deliveryZone) {
		String restURL = "http://rest.api-host.example/api/v1" + "/branches/" + branchID + "/deliveryzones";
		CreateDeliveryZoneRequest createDeliveryZoneRequest = new CreateDeliveryZoneRequest();
		createDeliveryZoneRequest.setDeliveryZone(deliveryZone);

		return this.restTemplate.postForObject(restURL, createDeliveryZoneRequest, DeliveryZone.class);
	}

	public DeliveryZone updateDeliveryZone(Integer branchID, DeliveryZone deliveryZone) {
		// The path ends at the deliveryzones collection with no zone ID, unlike
		// findDeliveryZoneByID and deleteDeliveryZoneByID.
		String restURL = "http://rest.api-host.example/api/v1" + "/branches/" + branchID + "/deliveryzones";
		UpdateDeliveryZoneRequest updateDeliveryZoneRequest = new UpdateDeliveryZoneRequest();
		updateDeliveryZoneRequest.setDeliveryZone(deliveryZone);
		HttpEntity<UpdateDeliveryZoneRequest> httpEntity = new HttpEntity<UpdateDeliveryZoneRequest>(
				updateDeliveryZoneRequest);
		ResponseEntity<DeliveryZone> response = restTemplate.exchange(restURL, HttpMethod.PUT, httpEntity,
				DeliveryZone.class);

		return response.getBody();
	}

	public void deleteDeliveryZoneByID(Integer branchID, Integer deliveryZoneID) {
		String restURL = "http://rest.api-host.example/api/v1" + "/branches/" + branchID + "/deliveryzones/" + deliveryZoneID;
		this.restTemplate.delete(restURL);
	}
	
	// Query parameters depend on the delivery zone type (CITYAREA, ZIPCODE2 or ZIPCODE)
	public Collection<Branch> getBranchesWithDeliveryZoneType(String type, String zipcode, String zipcode2
			, String city, String area, int companyId) {
		String restURL = "";
		
		// type must be non-null because equals is called on it, and the match is case-sensitive.
		if (type.equals("CITYAREA")) {
			// city and area are URI template variables, so RestTemplate encodes them as values
			restURL = "http://rest.api-host.example/api/v1" + "/branches?city={city}&area={area}&type=CITYAREA&companyID="+companyId;
		
		} else if (type.equals("ZIPCODE2")) {
			// zipcode2 goes in as plain text, e.g. 1234 with company 2 gives
			// ?zipcode2=1234&type=ZIPCODE2&companyID=2.
			restURL = "http://rest.api-host.example/api/v1" + "/branches?zipcode2="+zipcode2+"&type=ZIPCODE2&companyID="+companyId;
		
		} else if (type.equals("ZIPCODE")) {
			restURL = "http://rest.api-host.example/api/v1" + "/branches?zipcode="+zipcode+"&type=ZIPCODE&companyID="+companyId;
		}

		// the postcode URLs have no variables, and values beyond a template's variables are not used
		return Arrays.asList(this.restTemplate.getForObject(restURL, Branch[].class, city, area));
	}

	public Collection<Branch> getBranchesWithCuisines(Integer companyId, String cuisines, String city, String area) {
		// companyId is concatenated, while city, area and cuisinetype are template variables
		// filled in order from the trailing arguments, so the order city, area, cuisines must
		// match the placeholders.
		String restURL = "http://rest.api-host.example/api/v1" + "/branches?city={city}&area={area}"
				+"&type=CITYAREA&companyID="+companyId+"&cuisinetype={cuisinetype}" ;
		// Prints the unexpanded template, since the variables are filled only inside getForObject.
		System.out.println("LINK: "+ restURL);
		return Arrays.asList(this.restTemplate.getForObject(restURL, Branch[].class, city, area, cuisines));
	}

	public Collection<Branch> getBranchesWithName(Integer companyId, String name) {
		// Only name is a template variable here; companyId is joined into the string directly.
		String restURL = "http://rest.api-host.example/api/v1" + "/branches?companyID="+companyId+"&name={name}" ;
		return Arrays.asList(this.restTemplate.getForObject(restURL, Branch[].class, name));
	}

	public ResponseEntity<JSONObject> processPaymentMethodTokenPOST(String url, HttpEntity<JSONObject> httpRequest) {
		// Posts to the caller's full URL, not the fixed API base, and returns the whole
		// ResponseEntity so the caller sees status and headers as well as the JSON body.
		return this.restTemplate.postForEntity(url, httpRequest, JSONObject.class);
	}
}
