/*
 * Wraps a remote customer-order REST API: each query or update method builds an endpoint path from
 * its arguments, sends one request through the shared RestTemplate and returns the response body
 * converted to the requested type. Lookups by id, last-order queries, existence checks and chart
 * data use GET with values in the path. Creation, updates, DataTables paging, subtotals and the
 * HTML renderings POST a body. Printing status and order sending use PUT and return nothing. The
 * RestTemplate must be injected through the setter before any call, and array replies are wrapped
 * with Arrays.asList.
 */
package com.selnenix.core.service;

import com.selnenix.core.dto.GetOrderDetailsHtmlDTO;
import com.selnenix.core.dto.GetOrderItemDetailsHtmlDTO;
import com.selnenix.core.dto.GetShoppingCartMenuHtmlDTO;
import com.selnenix.core.dto.SendOrderDTO;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.model.ShoppingCart;
import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.response.OrdersBarChartResponse;
import com.selnenix.core.response.json.DataTablesResponse;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;

import org.springframework.web.client.RestTemplate;

public class CustomerOrderService {

    /**
     * Shared client for every request; it stays null until setRestTemplate runs, so any call made
     * earlier throws NullPointerException.
     */
    private RestTemplate restTemplate;

    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    /**
     * The id is joined to the path as text, so a null id becomes the segment "null" rather than
     * failing here.
     */
    public CustomerOrder findById(Integer id) {
        String restURL = "http://rest.ordering.example/rest/customer-order/" + id;
        return restTemplate.getForObject(restURL, CustomerOrder.class);
    }


    public CustomerOrder findByTransId(String transID) {
        String restURL = "http://rest.ordering.example/rest/customer-order/transid/" + transID;
        return restTemplate.getForObject(restURL, CustomerOrder.class);
    }

    /**
     * The reply body is converted into a separate CustomerOrder instance and the argument is not
     * changed, so callers should keep the returned object.
     */
    public CustomerOrder createCustomerOrder(CustomerOrder customerOrder) throws Exception {
        String restURL = "http://rest.ordering.example/rest/customer-order";

        return restTemplate.postForObject(restURL, customerOrder, CustomerOrder.class);
    }

    /**
     * Sends the whole order to a dedicated update endpoint; the endpoint, not this class, decides
     * which of its fields are written.
     */
    public CustomerOrder updateCustomerOrderOrderDateAndStatus(CustomerOrder customerOrder) {
        String restURL = "http://rest.ordering.example/rest/customer-order/update-orderdate-status";
        return restTemplate.postForObject(restURL, customerOrder, CustomerOrder.class);
    }

    public CustomerOrder updateCustomerOrderPaymentGatewayReference(CustomerOrder customerOrder) {
        String restURL = "http://rest.ordering.example/rest/customer-order/update-paymentgatewayreference";
        return restTemplate.postForObject(restURL, customerOrder, CustomerOrder.class);
    }

    /**
     * The DataTables paging and sorting request travels as the POST body, and the reply is
     * converted through the raw DataTablesResponse class.
     */
    public DataTablesResponse<CustomerOrder> findAll(DataTablesRequest dataTablesRequest) {
        String restURL = "http://rest.ordering.example/rest/customer-order/find-all";
        return restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class);
    }

    public String findLastOrderDateByIdAndCustomerId(CustomerOrder customerOrder) {
        // Both ids are read from the passed order, so it must be non-null; for example, order id
        // 12 with customer id 5 gives a path ending in /customerorder/12/customer/5.
        String restURL = "http://rest.ordering.example/rest/customer-order/get-last-orderdate/customerorder/"+customerOrder.getId()+"/customer/"+customerOrder.getCustomerId();
        return restTemplate.getForObject(restURL, String.class);
    }

    public Collection<CustomerOrder> findAllNotPrintedAndProcessedOrdersByBranchId(Integer branchId) {
        String restURL = "http://rest.ordering.example/rest/customer-order/get-all-processed-and-notprinted-orders/branch/"+branchId;
        // If the reply has no body, getForObject returns null and Arrays.asList throws
        // NullPointerException; otherwise the list is fixed-size and backed by the array, so add
        // or remove throws UnsupportedOperationException.
        return Arrays.asList(restTemplate.getForObject(restURL, CustomerOrder[].class));
    }

    /**
     * The chart type string goes into the path unchanged. This variant and the two below differ
     * only in scope: no suffix here, /company/{id} or /store/{id} below.
     */
    public Collection<OrdersBarChartResponse> findOrdersBarChartDataByAllCompanies(String chartType) {
        String restURL = "http://rest.ordering.example/rest/customer-order/find-orders-barchart-data/chart-type/"+chartType;
        return Arrays.asList(restTemplate.getForObject(restURL, OrdersBarChartResponse[].class));
    }

    public Collection<OrdersBarChartResponse> findOrdersBarChartDataByCompanyId(String chartType, Integer companyId) {
        String restURL = "http://rest.ordering.example/rest/customer-order/find-orders-barchart-data/chart-type/"+chartType+"/company/"+companyId;
        return Arrays.asList(restTemplate.getForObject(restURL, OrdersBarChartResponse[].class));
    }

    public Collection<OrdersBarChartResponse> findOrdersBarChartDataByStoreId(String chartType, Integer storeId) {
        String restURL = "http://rest.ordering.example/rest/customer-order/find-orders-barchart-data/chart-type/"+chartType+"/store/"+storeId;
        return Arrays.asList(restTemplate.getForObject(restURL, OrdersBarChartResponse[].class));
    }


    public DataTablesResponse<CustomerOrder> findCustomerOrdersByBranchId(Integer branchId, DataTablesRequest dataTablesRequest) {
        String restURL = "http://rest.ordering.example/rest/customer-order/branch/" + branchId;
        return restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class);
    }

    public DataTablesResponse<CustomerOrder> findCustomerOrdersByCompanyId(Integer companyId, DataTablesRequest dataTablesRequest) {
        String restURL = "http://rest.ordering.example/rest/customer-order/company/" + companyId;
        return restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class);
    }

    public DataTablesResponse<CustomerOrder> findCustomerOrdersByCustomerId(Integer customerId, DataTablesRequest dataTablesRequest) {
        String restURL = "http://rest.ordering.example/rest/customer-order/customer/"+customerId;
        return restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class);
    }

    public Collection<CustomerOrder> findCustomerOrdersByCustomerIdGetRequest(Integer customerId, Integer offset, Integer limit) {
        // Only PROCESSED orders are requested, with paging in the query string; for example,
        // customer 7, offset 20 and limit 10 give a path ending in
        // /customer/7?orderStatus=PROCESSED&offset=20&limit=10, and a null offset is sent as
        // "null".
        String restURL = "http://rest.ordering.example/rest/customer-order/customer/"+customerId+"?orderStatus=PROCESSED"
                +"&offset="+offset+"&limit="+limit;
        return Arrays.asList(restTemplate.getForObject(restURL, CustomerOrder[].class));
    }

    /**
     * Sends the whole Customer as the body and converts the reply to BigDecimal, so the amount
     * keeps its exact decimal value.
     */
    public BigDecimal getSubTotalByCustomerIdAndBranchId(Customer customer) {
        String restURL = "http://rest.ordering.example/rest/customer-order/subtotal";
        return restTemplate.postForObject(restURL, customer, BigDecimal.class);
    }

    /**
     * The date comes back as an unparsed String, the same type that sendOrder later takes as
     * lastOrderDate.
     */
    public String getLastOrderDateByCustomerIdAndBranchId(Integer customerId, Integer branchId) {
        String restURL = "http://rest.ordering.example/rest/customer-order/get-last-orderdate/customer/"+customerId+"/branch/"+branchId;
        return restTemplate.getForObject(restURL, String.class);
    }

    /**
     * The Integer wrapper is returned as received, so an empty reply reaches the caller as null.
     */
    public Integer getLastOrderIdByBranchId(Integer branchId) {
        String restURL = "http://rest.ordering.example/rest/customer-order/get-last-orderid/branch/"+branchId;
        return restTemplate.getForObject(restURL, Integer.class);
    }

    public Integer getLastOrderIdByCompanyId(Integer companyId) {
        String restURL = "http://rest.ordering.example/rest/customer-order/get-last-orderid/company/"+companyId;
        return restTemplate.getForObject(restURL, Integer.class);
    }

    /**
     * Uses the bare get-last-orderid path with no branch or company segment.
     */
    public Integer getLastOrderIdByAllCompanies() {
        String restURL = "http://rest.ordering.example/rest/customer-order/get-last-orderid";
        return restTemplate.getForObject(restURL, Integer.class);
    }

    /**
     * The order id travels twice, once in the path and once inside the DTO, together with both
     * locales.
     */
    public String getShoppingCartMenuHtmlByCustomerOrderId(Integer customerOrderId, Locale customerLocale, Locale companyLocale) {
        String restURL = "http://rest.ordering.example/rest/customer-order/get-shoppingcartmenu-html/customer-order/"+customerOrderId;
        GetShoppingCartMenuHtmlDTO getShoppingCartMenuHtmlDTO = new GetShoppingCartMenuHtmlDTO();
        getShoppingCartMenuHtmlDTO.setCustomerOrderId(customerOrderId);
        getShoppingCartMenuHtmlDTO.setCustomerLocale(customerLocale);
        getShoppingCartMenuHtmlDTO.setCompanyLocale(companyLocale);
        return restTemplate.postForObject(restURL, getShoppingCartMenuHtmlDTO, String.class);
    }


    /**
     * Follows the same DTO pattern as the shopping-cart rendering and differs only in the endpoint
     * and DTO type.
     */
    public String getOrderDetailsHtmlByCustomerOrderId(Integer customerOrderId, Locale customerLocale, Locale companyLocale) {
        String restURL = "http://rest.ordering.example/rest/customer-order/get-orderdetails-html/customer-order/"+customerOrderId;
        GetOrderDetailsHtmlDTO getOrderDetailsHtmlDTO= new GetOrderDetailsHtmlDTO();
        getOrderDetailsHtmlDTO.setCustomerOrderId(customerOrderId);
        getOrderDetailsHtmlDTO.setCustomerLocale(customerLocale);
        getOrderDetailsHtmlDTO.setCompanyLocale(companyLocale);
        return restTemplate.postForObject(restURL, getOrderDetailsHtmlDTO, String.class);
    }

    public String getOrderItemDetailsHtmlByCustomerOrderId(Integer customerOrderId, Locale customerLocale, Locale companyLocale) {
        String restURL = "http://rest.ordering.example/rest/customer-order/get-orderitemdetails-html/customer-order/"+customerOrderId;
        GetOrderItemDetailsHtmlDTO getOrderItemDetailsHtmlDTO= new GetOrderItemDetailsHtmlDTO();
        getOrderItemDetailsHtmlDTO.setCustomerOrderId(customerOrderId);
        getOrderItemDetailsHtmlDTO.setCustomerLocale(customerLocale);
        getOrderItemDetailsHtmlDTO.setCompanyLocale(companyLocale);
        return restTemplate.postForObject(restURL, getOrderItemDetailsHtmlDTO, String.class);
    }

    public boolean transIDExists(String transId) {
        String restURL = "http://rest.ordering.example/rest/customer-order/transid-exists/"+transId;
        // The Boolean reply is unboxed with booleanValue, so an empty body throws
        // NullPointerException instead of yielding false.
        return restTemplate.getForObject(restURL, Boolean.class).booleanValue();
    }

    public boolean hasPlacedCustomerOrder(Integer customerId) {
        String restURL = "http://rest.ordering.example/rest/customer-order/has-placed-order/"+customerId;
        return restTemplate.getForObject(restURL, Boolean.class).booleanValue();
    }

    /**
     * put returns nothing, so success is known only because no exception is thrown.
     */
    public void updatePrintingStatusPrintedById(CustomerOrder customerOrder) {
        String restURL = "http://rest.ordering.example/rest/customer-order/update-printingstatus-printed";
        restTemplate.put(restURL, customerOrder);
    }

    /**
     * Packs all nine arguments into one SendOrderDTO, so a single PUT carries the cart, company,
     * branch, customer, order, payment method, last order date and both locales; the reply body is
     * ignored.
     */
    public void sendOrder(ShoppingCart shoppingCart, Company company, Branch branch, Customer customer, CustomerOrder customerOrder,
                          PaymentMethod paymentMethod,String lastOrderDate, Locale companyLocale, Locale customerLocale) throws Exception {
        String restURL = "http://rest.ordering.example/rest/customer-order/send-order";
        SendOrderDTO sendOrderDTO = new SendOrderDTO();
        sendOrderDTO.setShoppingCart(shoppingCart);
        sendOrderDTO.setCompany(company);
        sendOrderDTO.setBranch(branch);
        sendOrderDTO.setCustomer(customer);
        sendOrderDTO.setCustomerOrder(customerOrder);
        sendOrderDTO.setPaymentMethod(paymentMethod);
        sendOrderDTO.setLastOrderDate(lastOrderDate);
        sendOrderDTO.setCompanyLocale(companyLocale);
        sendOrderDTO.setCustomerLocale(customerLocale);

        restTemplate.put(restURL, sendOrderDTO);
    }
}
