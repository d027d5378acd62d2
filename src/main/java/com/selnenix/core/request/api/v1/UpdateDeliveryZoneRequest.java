/*
 * Request wrapper holding one DeliveryZone, set through its only setter method.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.model.DeliveryZone;

public class UpdateDeliveryZoneRequest {

	private DeliveryZone deliveryZone;

	public void setDeliveryZone(DeliveryZone deliveryZone) {
		this.deliveryZone = deliveryZone;
	}
}
