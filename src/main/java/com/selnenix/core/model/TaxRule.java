/*
 * Lists the bases that a tax rate can be applied on.
 */
package com.selnenix.core.model;

public enum TaxRule {
	APPLY_ON_FOOD, APPLY_ON_SUBTOTAL, APPLY_ON_FOOD_AND_DELIVERY_FEE, APPLY_ON_FOOD_AND_CARD_FEE
}
