/*
 * Wraps a remote customer REST API: each method builds an endpoint path, sends one request through
 * the injected RestTemplate and returns the converted body. Id lookups and subscription lists use
 * GET. Creation, updates, email lookup, DataTables paging and filtering POST a body.
 * setRestTemplate must run before any other call.
 */
package com.selnenix.core.service;

import com.selnenix.core.dto.FindByEmailDTO;
import com.selnenix.core.model.Customer;
import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.request.FilterCustomersDataTablesRequest;
import com.selnenix.core.response.json.DataTablesResponse;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.web.client.RestTemplate;

public class CustomerService {

    /**
     * Stays null until setRestTemplate is called; every request method dereferences it.
     */
    private RestTemplate restTemplate;

    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    public Customer findById(Integer id) {
        String restURL = "http://rest.ordering.example/rest/customer/" + id;
        return restTemplate.getForObject(restURL, Customer.class);
    }

    /**
     * The email and company id travel in a DTO body rather than the path, so the email never
     * appears in the URL and the lookup is scoped by the company id sent with it.
     */
    public Customer findByEmail(String email, Integer companyId) {
        String restURL = "http://rest.ordering.example/rest/customer/email-company";
        FindByEmailDTO findByEmailDTO = new FindByEmailDTO();
        findByEmailDTO.setEmail(email);
        findByEmailDTO.setCompanyId(companyId);
        return restTemplate.postForObject(restURL, findByEmailDTO, Customer.class);
    }

    /**
     * Posts to the plain create endpoint, while the method below posts the same Customer to the
     * encrypted-password endpoint; this class reads and changes no password field itself.
     */
    public Customer create(Customer customer) {
        String restURL = "http://rest.ordering.example/rest/customer";
        return restTemplate.postForObject(restURL, customer, Customer.class);
    }

    public Customer createWithEncryptedPassword(Customer customer) {
        String restURL = "http://rest.ordering.example/rest/customer/encrypted-password";
        return restTemplate.postForObject(restURL, customer, Customer.class);
    }

    public Customer update(Customer customer) {
        String restURL = "http://rest.ordering.example/rest/customer/update";
        return restTemplate.postForObject(restURL, customer, Customer.class);
    }

    /**
     * This method and the encrypted variant below send the whole Customer; only the endpoint
     * differs.
     */
    public Customer updateCustomerPassword(Customer customer) {
        String restURL = "http://rest.ordering.example/rest/customer/update-password";
        return restTemplate.postForObject(restURL, customer, Customer.class);
    }

    public Customer updateCustomerEnryptedPassword(Customer customer) {
        String restURL = "http://rest.ordering.example/rest/customer/update-encrypted-password";
        return restTemplate.postForObject(restURL, customer, Customer.class);
    }

    public DataTablesResponse<Customer> findAll(DataTablesRequest dataTablesRequest) {
        String restURL = "http://rest.ordering.example/rest/customer/find-all";
        return restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class);
    }

    public List<Customer> findAllEmailSubscribedCustomerByBranchId(Integer branchId) {
        String restURL = "http://rest.ordering.example/rest/customer/get-email-subscribed/branch/" + branchId;
        // An empty reply makes Arrays.asList throw NullPointerException; otherwise the returned
        // list is fixed-size and cannot be added to or removed from.
        return Arrays.asList(restTemplate.getForObject(restURL, Customer[].class));
    }

    public List<Customer> findAllEmailUnSubscribedCustomerByBranchId(Integer branchId) {
        String restURL = "http://rest.ordering.example/rest/customer/get-email-unsubscribed/branch/" + branchId;
        return Arrays.asList(restTemplate.getForObject(restURL, Customer[].class));
    }

    public DataTablesResponse<Customer> findCustomersByCompanyId(Integer companyId, DataTablesRequest dataTablesRequest) {
        String restURL = "http://rest.ordering.example/rest/customer/company/" + companyId;
        return restTemplate.postForObject(restURL, dataTablesRequest, DataTablesResponse.class);
    }

    /**
     * Wraps the paging request and the filter map in one body, while the branch id goes in the
     * path; the map is serialized when the request is sent.
     */
    public DataTablesResponse<Customer> filterCustomers(Integer branchId, DataTablesRequest dataTablesRequest, Map<String, String> filterMap) {
        String restURL = "http://rest.ordering.example/rest/customer/filter/branch/" + branchId;
        FilterCustomersDataTablesRequest filterCustomersDataTablesRequest = new FilterCustomersDataTablesRequest();
        filterCustomersDataTablesRequest.setDataTablesRequest(dataTablesRequest);
        filterCustomersDataTablesRequest.setFilterMap(filterMap);
        return restTemplate.postForObject(restURL, filterCustomersDataTablesRequest, DataTablesResponse.class);
    }


}
