/*
 * Empty response class with no fields, constructors or methods declared.
 */
package com.selnenix.core.response;

public class OrdersBarChartResponse {

}
