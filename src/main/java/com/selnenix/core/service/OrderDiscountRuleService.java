/*
 * Works out order discounts in two ways: one overload sends the branch and order to a remote
 * endpoint and gets an order back, while the other computes a discount amount locally from the
 * branch's discount rules. The overloads differ only in parameter order, so swapping the arguments
 * selects the other behaviour.
 */
package com.selnenix.core.service;

import com.selnenix.core.dto.CalculateDiscountsDTO;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.rule.OrderDiscountRule;

import java.math.BigDecimal;

import org.springframework.web.client.RestTemplate;

public class OrderDiscountRuleService {

	private RestTemplate restTemplate;
	
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}
	
	public CustomerOrder calculateDiscounts(Branch branch, CustomerOrder customerOrder) {
		CalculateDiscountsDTO calculateDiscountsDTO = new CalculateDiscountsDTO();
		calculateDiscountsDTO.setBranch(branch);
		calculateDiscountsDTO.setCustomerOrder(customerOrder);
		
		String restURL = "http://rest.orderplatform.example/rest/orderdiscount-rule/calculate-discounts";
		return this.restTemplate.postForObject(restURL, calculateDiscountsDTO, CustomerOrder.class);
	}
	
	/**
	 * Scans the rules in list order and returns on the first match, meaning the same order type
	 * and an amount at least the rule's subTotal; rules with a null type, subTotal or discount are
	 * skipped, and 0 comes back when nothing matches or the branch has no rules.
	 */
	public double calculateDiscounts(CustomerOrder customerOrder, Branch branch) {
		if (branch.getOrderDiscountRules() == null || branch.getOrderDiscountRules().size() <= 0) {
			return 0d;
		}
		
		//Order parameters
		String orderType = customerOrder.getOrderType();
		BigDecimal amount = customerOrder.getAmount();
		
		//Check order discount
		for (OrderDiscountRule rule : branch.getOrderDiscountRules()) {
			//Discount parameters
			String dcOrderType = rule.getOrderType();
			BigDecimal dcSubTotal = rule.getSubTotal();
			// A charge mode other than 1 or 2 never matches, and when a rule's type matches but
			// its subTotal is not reached, the loop goes on to the later rules.
			int dcChargeMode = rule.getChargeMode();
			BigDecimal dcDiscount = rule.getDiscount();
			if (dcOrderType == null || dcSubTotal == null || dcDiscount == null) {
				continue;
			}
			
			//Check Order Type
			if(!dcOrderType.equals(orderType)) {
				continue;
			}
			
			//Check Charge Mode
			if(dcChargeMode == 1) { //Fixed Amount e.g. 10
				// Example: for an amount of 25.00 and a mode 1 rule with subTotal 20 and discount
				// 3, the method returns 3.0. All comparisons and results are done in double.
				if(amount.doubleValue() >= dcSubTotal.doubleValue())
					return dcDiscount.doubleValue();
			}
			else if(dcChargeMode == 2) { //Multiplier e.g 1.1
				// Example: for an amount of 25.00 and a mode 2 rule with subTotal 20 and discount
				// 0.1, the method returns 25 × 0.1 = 2.5.
				if(amount.doubleValue() >= dcSubTotal.doubleValue())
					return amount.doubleValue() * dcDiscount.doubleValue();
			}
		}
		
		return 0d;
	}
	
}
