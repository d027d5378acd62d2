/*
 * Triggers server-side phone checks by PUTting the number to dial as the request body. Neither
 * call returns a value.
 */
package com.selnenix.core.service;

import org.springframework.web.client.RestTemplate;

public class PhoneNotifyService {
	
	private RestTemplate restTemplate;
	
	public PhoneNotifyService(){
		super();
	}

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}
	
	/**
	 * A PUT yields no reply body, so success means only that no RestClientException was thrown.
	 */
	public void notifyPhoneMailBox(String phoneToDial) throws Exception{
		String restURL = "http://rest.orderhub.example/rest/phone-notify/notify-mailbox-check";
		restTemplate.put(restURL, phoneToDial);
	}
	
	public void notifyPhoneFaxMachine(String phoneToDial) throws Exception{
		String restURL = "http://rest.orderhub.example/rest/phone-notify/notify-fax-check";
		restTemplate.put(restURL, phoneToDial);
	}
	
}
