/*
 * Declares no fields or methods, so instances carry no request data.
 */
package com.selnenix.core.request;

public class DataTablesRequest {

}
