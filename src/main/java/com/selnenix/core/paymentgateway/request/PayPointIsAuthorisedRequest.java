package com.selnenix.core.paymentgateway.request;

/**
 * Empty request class that declares no fields or methods at all.
 */
public class PayPointIsAuthorisedRequest {

}
