/*
 * Computes promo-code discounts in two ways. One overload hands branch and order to a remote rule
 * endpoint and returns the updated order. The other evaluates the branch's PromoCodeDiscountRule
 * list locally and returns the discount as a double. The local version scans rules in collection
 * order, and the first rule that fires decides the result; if none fires, it returns 0.0.
 */
package com.selnenix.core.service;

import com.selnenix.core.dto.CalculatePromoCodeDiscountsDTO;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.rule.PromoCodeDiscountRule;

import java.math.BigDecimal;

import org.springframework.web.client.RestTemplate;

public class PromoCodeDiscountRuleService {
	
	private RestTemplate restTemplate;
	
	public PromoCodeDiscountRuleService(){
		super();
	}

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}
	
	/**
	 * Remote variant, told apart from the local overload only by its parameter order (branch
	 * first).
	 */
	public CustomerOrder calculatePromoCodeDiscounts(Branch branch, CustomerOrder customerOrder){
		CalculatePromoCodeDiscountsDTO calculatePromoCodeDiscountsDTO = new CalculatePromoCodeDiscountsDTO();
		calculatePromoCodeDiscountsDTO.setBranch(branch);
		calculatePromoCodeDiscountsDTO.setCustomerOrder(customerOrder);
		String restURL = "http://rest.orderhub.example/rest/promocodediscount-rule/calculate-promocode-discount";
		return restTemplate.postForObject(restURL, calculatePromoCodeDiscountsDTO, CustomerOrder.class);
	}
	
	/**
	 * Returns either a fixed discount or a rate times the order amount, with comparisons and
	 * arithmetic done in double rather than BigDecimal.
	 */
	public double calculatePromoCodeDiscounts(CustomerOrder customerOrder, Branch branch) {
		if (branch.getPromoCodeDiscountRules() == null)
			return 0.0;

		if (branch.getPromoCodeDiscountRules().size() > 0) {
			String paymentType = customerOrder.getPaymentType();
			BigDecimal amount = customerOrder.getAmount();
			for (PromoCodeDiscountRule rule : branch.getPromoCodeDiscountRules()) {
				String dcPaymentType = rule.getPaymentType();
				BigDecimal dcSubTotal = rule.getSubTotal();
				int dcChargeMode = rule.getChargeMode();
				BigDecimal dcDiscount = rule.getDiscount();
				String dcPromoCode = rule.getPromoCode();

				// A rule with any of these four fields null is skipped instead of failing.
				if (dcPaymentType == null || dcSubTotal == null || dcDiscount == null || dcPromoCode == null)
					continue;
				// The payment type must match exactly, case included, so an order with a null
				// payment type matches no rule. Charge modes other than 1 and 2 are ignored.
				if (dcPaymentType.equals(paymentType)) {
					// Mode 1: the discount value itself once the subtotal is reached
					if (dcChargeMode == 1) {
						// Example: with amount 25.00, subtotal 20.00 and discount 3.00, the result
						// is 3.0. This mode does not check the promo code.
						if (amount.doubleValue() >= dcSubTotal.doubleValue())
							return dcDiscount.doubleValue();

					// Mode 2: discount as a rate of the amount, only when the promo code matches
					} else if (dcChargeMode == 2) {
						if (amount.doubleValue() >= dcSubTotal.doubleValue() && customerOrder.getPromoCode() != null) {
							// Whitespace is stripped from the order's own promo code in place, so
							// the caller's order is changed even when this rule's code does not
							// match.
							customerOrder.setPromoCode(customerOrder.getPromoCode().replaceAll("\\s", ""));
							dcPromoCode = dcPromoCode.replaceAll("\\s", "");
							if (customerOrder.getPromoCode().toUpperCase().equals(dcPromoCode.toUpperCase())) {
								// Example: amount 40.00 with discount 0.10 gives 4.0, so here
								// discount acts as a fraction of the amount.
								return (amount.doubleValue() * dcDiscount.doubleValue());
							}
						}
					}
				}
			}
			return 0.0;
		} else
			return 0.0;
	}
}
