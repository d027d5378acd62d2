/*
 * Wraps the remote payment-method rule endpoints, so all rule logic runs on the server. Each
 * public method packs its arguments into a request body, POSTs it with the shared RestTemplate and
 * returns the server's answer unchanged. setRestTemplate must be called before any other method,
 * or the first call fails with a NullPointerException.
 */
package com.selnenix.core.service;

import com.selnenix.core.dto.ChargeSurchargeDTO;
import com.selnenix.core.dto.CheckMinimumAmountDTO;
import com.selnenix.core.dto.GetPaymentMethodsByOrderTypeDTO;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.PaymentMethod;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;

import org.springframework.web.client.RestTemplate;

public class PaymentMethodRuleService {
	
	private RestTemplate restTemplate;
	
	public PaymentMethodRuleService(){
		super();
	}

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}
	
	/**
	 * Asks the server whether value meets the payment method's minimum and unboxes the Boolean
	 * reply. An error status from the server surfaces as a RestClientException.
	 */
	public boolean checkMinimumAmount(BigDecimal value, PaymentMethod paymentMethod){
		CheckMinimumAmountDTO checkMinimumAmountDTO = new CheckMinimumAmountDTO();
		checkMinimumAmountDTO.setValue(value);
		checkMinimumAmountDTO.setPaymentMethod(paymentMethod);
		String restURL = "http://rest.orderhub.example/rest/paymentmethod-rule/check-min-amount";
		return restTemplate.postForObject(restURL, checkMinimumAmountDTO, Boolean.class);
		
	}
	
	/**
	 * Returns the order deserialized from the server's reply after the surcharge is applied. It is
	 * a new object, so the customerOrder passed in is not changed by this call.
	 */
	public CustomerOrder chargeSurcharge(CustomerOrder customerOrder, PaymentMethod paymentMethod){
		ChargeSurchargeDTO chargeSurchargeDTO = new ChargeSurchargeDTO();
		chargeSurchargeDTO.setCustomerOrder(customerOrder);
		chargeSurchargeDTO.setPaymentMethod(paymentMethod);
		String restURL = "http://rest.orderhub.example/rest/paymentmethod-rule/charge-surcharge";
		return restTemplate.postForObject(restURL, chargeSurchargeDTO, CustomerOrder.class);
	}
	
	public Collection<PaymentMethod> getPaymentMethodsByOrderType(Collection<PaymentMethod> paymentMethods, String orderType){
		String restURL = "http://rest.orderhub.example/rest/paymentmethod-rule/get-paymentmethods-by-ordertype";
		
		GetPaymentMethodsByOrderTypeDTO getPaymentMethodsByOrderTypeDTO = new GetPaymentMethodsByOrderTypeDTO();
		getPaymentMethodsByOrderTypeDTO.setPaymentMethods(paymentMethods);
		getPaymentMethodsByOrderTypeDTO.setOrderType(orderType);
		
		// The reply is read as an array and wrapped by Arrays.asList, so callers get a fixed-size
		// list. Calling add or remove on it throws UnsupportedOperationException, while set is
		// allowed.
		return Arrays.asList(restTemplate.postForObject(restURL, getPaymentMethodsByOrderTypeDTO, PaymentMethod[].class));
	}
	
	/**
	 * Sends the bare collection as the body and returns the server's subset as a fixed-size list,
	 * as getPaymentMethodsByOrderType does.
	 */
	public Collection<PaymentMethod> getCollectionPaymentMethods(Collection<PaymentMethod> paymentMethods){
		String restURL = "http://rest.orderhub.example/rest/paymentmethod-rule/get-collection-paymentmethods";
		return Arrays.asList(restTemplate.postForObject(restURL, paymentMethods, PaymentMethod[].class));
	}
	
	/**
	 * Same exchange as getCollectionPaymentMethods, sent to the delivery endpoint.
	 */
	public Collection<PaymentMethod> getDeliveryPaymentMethods(Collection<PaymentMethod> paymentMethods){
		String restURL = "http://rest.orderhub.example/rest/paymentmethod-rule/get-delivery-paymentmethods";
		return Arrays.asList(restTemplate.postForObject(restURL, paymentMethods, PaymentMethod[].class));
	}
}
