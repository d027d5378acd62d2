/*
 * Checks that a password hashed with the customer's salt validates through SecurityUtil, and that
 * a different password does not.
 */
package com.selnenix.core.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnenix.core.model.Customer;

import org.junit.Test;

public class SecurityUtilTest {

	@Test
	public void validatesPasswordAgainstSaltedHash() throws Exception {
		Customer customer = new Customer();
		customer.setSalt("c2FsdC1ieXRlcw==");
		customer.setPassword(SecurityUtil.hashPassword("secret1", customer.getSalt()));
		assertTrue(SecurityUtil.validatePassword(customer, "secret1"));
		// Only the case differs here, so the check is case-sensitive.
		assertFalse(SecurityUtil.validatePassword(customer, "Secret1"));
	}
}
