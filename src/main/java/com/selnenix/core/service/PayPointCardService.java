/*
 * Forwards PayPoint card steps to a remote REST service: card validation, 3-D Secure authorisation
 * and an authorisation check, each done by POSTing the given request object. These calls use
 * https, while the other services here use plain http.
 */
package com.selnenix.core.service;

import com.selnenix.core.paymentgateway.request.PayPointIsAuthorisedRequest;
import com.selnenix.core.paymentgateway.request.PayPointThreeDSecureAuthorisationRequest;
import com.selnenix.core.paymentgateway.request.PayPointValidateCardRequest;

import org.springframework.web.client.RestTemplate;

public class PayPointCardService {

	private RestTemplate restTemplate;
	
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}
	
	/**
	 * Returns the response body as a raw String with no parsing, so the caller must interpret it.
	 */
	public String validateCard(PayPointValidateCardRequest payPointValidateCardRequest) {
		String restURL = "https://rest.orderplatform.example/rest/paypoint/validatecard";
		return this.restTemplate.postForObject(restURL, payPointValidateCardRequest, String.class);
	}
	
	public String threeDSecureAuthorisationRequest(PayPointThreeDSecureAuthorisationRequest payPointThreeDSecureAuthorisationRequest) {
		String restURL = "https://rest.orderplatform.example/rest/paypoint/threedsecureauthorisation";
		return this.restTemplate.postForObject(restURL, payPointThreeDSecureAuthorisationRequest, String.class);
	}
	
	/**
	 * Only this call maps the reply to Boolean, which is then unboxed into the boolean result.
	 */
	public boolean isAuthorised(PayPointIsAuthorisedRequest payPointIsAuthorisedRequest) {
		String restURL = "https://rest.orderplatform.example/rest/paypoint/isauthorised";
		return this.restTemplate.postForObject(restURL, payPointIsAuthorisedRequest, Boolean.class);
	}
	
}
