/*
 * Generic response type with parameter T and no members declared.
 */
package com.selnenix.core.response.json;

public class DataTablesResponse<T> {

}
