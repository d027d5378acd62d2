/*
 * Read-only bean for one service per order type: whether it is active, its order time and its
 * minutes before close.
 */
package com.selnenix.core.model;

public class Service {

	private int minsBeforeClose;
	private int orderTime;
	private String orderType;
	private boolean active;

	public int getMinsBeforeClose() {
		return minsBeforeClose;
	}

	public int getOrderTime() {
		return orderTime;
	}

	public String getOrderType() {
		return orderType;
	}

	public boolean isActive() {
		return active;
	}
}
