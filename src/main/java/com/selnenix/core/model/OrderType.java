/*
 * Declares the order types; ALL is the only value.
 */
package com.selnenix.core.model;

public enum OrderType {
	ALL
}
