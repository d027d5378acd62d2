/*
 * Read-only holder of three strings for this payment gateway: an environment key, an access secret
 * and a gateway token.
 */
package com.selnenix.core.paymentgateway;

public class Spreedly {

	private String accessSecret;
	private String environmentKey;
	private String paymentGatewayToken;

	public String getAccessSecret() {
		return accessSecret;
	}

	public String getEnvironmentKey() {
		return environmentKey;
	}

	public String getPaymentGatewayToken() {
		return paymentGatewayToken;
	}
}
