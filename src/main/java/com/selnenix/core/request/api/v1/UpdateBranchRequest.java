/*
 * Request wrapper holding one Branch, set through its only setter.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.model.Branch;

public class UpdateBranchRequest {

	private Branch branch;

	public void setBranch(Branch branch) {
		this.branch = branch;
	}
}
