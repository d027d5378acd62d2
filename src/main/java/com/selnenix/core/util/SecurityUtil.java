/*
 * Hashes and checks customer passwords with salted, iterated SHA-256, keeping both the salt and
 * the result as Base64 text.
 */
package com.selnenix.core.util;

import com.selnenix.core.model.Customer;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Base64;

public class SecurityUtil {

	private static final int ITERATIONS = 1000;

	public static boolean validatePassword(Customer customer, String password) throws NoSuchAlgorithmException, IOException {
		String hash = hashPassword(password, customer.getSalt());
		// The stored password must be Base64 text produced by hashPassword with this customer's
		// salt; isEqual compares the two as full byte arrays.
		return MessageDigest.isEqual(hash.getBytes("UTF-8"), customer.getPassword().getBytes("UTF-8"));
	}

	/** SHA-256 over the Base64-decoded salt then the password, rehashed ITERATIONS times; Base64 text. */
	public static String hashPassword(String password, String salt) throws NoSuchAlgorithmException, IOException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		// Salt bytes go into the digest before the password, so the same password under another
		// salt gives a different hash.
		digest.update(Base64.decodeBase64(salt.getBytes("UTF-8")));
		byte[] hash = digest.digest(password.getBytes("UTF-8"));
		// The loop starts at 1 because the digest above is round one, so there are exactly
		// ITERATIONS digests in all.
		for (int i = 1; i < ITERATIONS; i++) {
			hash = digest.digest(hash);
		}
		return new String(Base64.encodeBase64(hash), "UTF-8");
	}
}
