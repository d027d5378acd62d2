/*
 * Mutable order record covering several kinds of data. It holds the ordering customer's id and the
 * order's own copies of first name, last name and phone, plus the branch id and the items. It also
 * keeps a delivery address with its own fields and the money figures: subtotal, delivery charge,
 * order discount, promo code discount, surcharge, taxes and a final amount. Every money figure is
 * a separately stored BigDecimal, and no method here derives amount from the parts, so any
 * relation between them holds only if callers maintain it. Collection getters return the stored
 * collections themselves, so changes through them alter this order.
 */
package com.selnenix.core.model;

import java.math.BigDecimal;
import java.util.Collection;

public class CustomerOrder {

	private Integer branchId;
	/**
	 * Name and phone are the order's own strings, separate from any Customer object. Editing a
	 * Customer later does not change them.
	 */
	private String customerFirstName;
	private Integer customerId;
	private String customerLastName;
	private String customerPhone;
	/**
	 * Date and time are separate strings with no parsing, so their format is whatever the caller
	 * stores.
	 */
	private String orderDate;
	private Collection<OrderItem> orderItems;
	/**
	 * These BigDecimal fields start null, and add throws NullPointerException when given a null
	 * argument. A caller summing them must therefore handle any value that was never set.
	 */
	private BigDecimal subTotal;
	private BigDecimal amount;
	private CustomerOrderAddress customerOrderAddress;
	/**
	 * Per-order tax lines, each carrying its own rate and amount.
	 */
	private Collection<CustomerOrderTax> customerOrderTaxes;
	private BigDecimal deliveryCharge;
	private Integer id;
	private String orderConfirmationStatus;
	private String orderConfirmationStatusMessage;
	private BigDecimal orderDiscount;
	private String orderStatus;
	private String orderTime;
	private String orderType;
	private String paymentType;
	/**
	 * The promo code text and its discount are separate fields, so clearing one does not reset the
	 * other.
	 */
	private String promoCode;
	private BigDecimal promoCodeDiscount;
	private String specialInstructions;
	private BigDecimal surCharge;
	private String transId;
	/**
	 * A primitive boolean, so it defaults to false.
	 */
	private boolean firstCustomerOrder;
	private String customerType;
	private String ipAddress;
	private String paymentGateway;
	/**
	 * Three notification flags, each primitive, so they default to false and are never null.
	 */
	private boolean phoneNotify;
	private boolean sendFax;
	private boolean sendSms;
	private String sitePreference;

	public Integer getBranchId() {
		return branchId;
	}

	public void setBranchId(Integer branchId) {
		this.branchId = branchId;
	}

	public String getCustomerFirstName() {
		return customerFirstName;
	}

	public void setCustomerFirstName(String customerFirstName) {
		this.customerFirstName = customerFirstName;
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public String getCustomerLastName() {
		return customerLastName;
	}

	public void setCustomerLastName(String customerLastName) {
		this.customerLastName = customerLastName;
	}

	public String getCustomerPhone() {
		return customerPhone;
	}

	public void setCustomerPhone(String customerPhone) {
		this.customerPhone = customerPhone;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public Collection<OrderItem> getOrderItems() {
		return orderItems;
	}

	public void setOrderItems(Collection<OrderItem> orderItems) {
		this.orderItems = orderItems;
	}

	public BigDecimal getSubTotal() {
		return subTotal;
	}

	public void setSubTotal(BigDecimal subTotal) {
		this.subTotal = subTotal;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	/**
	 * Stores the given total as is. Setting subTotal or any charge afterwards does not update it.
	 */
	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public CustomerOrderAddress getCustomerOrderAddress() {
		return customerOrderAddress;
	}

	public void setCustomerOrderAddress(CustomerOrderAddress customerOrderAddress) {
		this.customerOrderAddress = customerOrderAddress;
	}

	public Collection<CustomerOrderTax> getCustomerOrderTaxes() {
		return customerOrderTaxes;
	}

	public void setCustomerOrderTaxes(Collection<CustomerOrderTax> customerOrderTaxes) {
		this.customerOrderTaxes = customerOrderTaxes;
	}

	public BigDecimal getDeliveryCharge() {
		return deliveryCharge;
	}

	public void setDeliveryCharge(BigDecimal deliveryCharge) {
		this.deliveryCharge = deliveryCharge;
	}

	public Integer getId() {
		return id;
	}

	public String getOrderConfirmationStatus() {
		return orderConfirmationStatus;
	}

	public void setOrderConfirmationStatus(String orderConfirmationStatus) {
		this.orderConfirmationStatus = orderConfirmationStatus;
	}

	public String getOrderConfirmationStatusMessage() {
		return orderConfirmationStatusMessage;
	}

	public BigDecimal getOrderDiscount() {
		return orderDiscount;
	}

	public void setOrderDiscount(BigDecimal orderDiscount) {
		this.orderDiscount = orderDiscount;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public String getPromoCode() {
		return promoCode;
	}

	public void setPromoCode(String promoCode) {
		this.promoCode = promoCode;
	}

	public BigDecimal getPromoCodeDiscount() {
		return promoCodeDiscount;
	}

	public void setPromoCodeDiscount(BigDecimal promoCodeDiscount) {
		this.promoCodeDiscount = promoCodeDiscount;
	}

	public String getSpecialInstructions() {
		return specialInstructions;
	}

	public void setSpecialInstructions(String specialInstructions) {
		this.specialInstructions = specialInstructions;
	}

	public BigDecimal getSurCharge() {
		return surCharge;
	}

	public void setSurCharge(BigDecimal surCharge) {
		this.surCharge = surCharge;
	}

	public String getTransId() {
		return transId;
	}

	public void setTransId(String transId) {
		this.transId = transId;
	}

	/**
	 * Uses the is prefix, whereas Branch flags use get. JavaBeans tooling derives the property
	 * name firstCustomerOrder from either form.
	 */
	public boolean isFirstCustomerOrder() {
		return firstCustomerOrder;
	}

	public void setFirstCustomerOrder(boolean firstCustomerOrder) {
		this.firstCustomerOrder = firstCustomerOrder;
	}

	public void setCustomerType(String customerType) {
		this.customerType = customerType;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public void setPaymentGateway(String paymentGateway) {
		this.paymentGateway = paymentGateway;
	}

	public void setPhoneNotify(boolean phoneNotify) {
		this.phoneNotify = phoneNotify;
	}

	public void setSendFax(boolean sendFax) {
		this.sendFax = sendFax;
	}

	public void setSendSms(boolean sendSms) {
		this.sendSms = sendSms;
	}

	public void setSitePreference(String sitePreference) {
		this.sitePreference = sitePreference;
	}
}
