/*
 * Request bean with setters only, pairing a DataTables request with a map from filter name to
 * filter value.
 */
package com.selnenix.core.request;

import java.util.Map;

public class FilterCustomersDataTablesRequest {

	private DataTablesRequest dataTablesRequest;
	private Map<String, String> filterMap;

	public void setDataTablesRequest(DataTablesRequest dataTablesRequest) {
		this.dataTablesRequest = dataTablesRequest;
	}

	public void setFilterMap(Map<String, String> filterMap) {
		this.filterMap = filterMap;
	}
}
