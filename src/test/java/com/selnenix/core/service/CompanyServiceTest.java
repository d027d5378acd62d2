package com.selnenix.core.service;

import static org.junit.Assert.assertEquals;

import backend.Backend;

import com.selnenix.core.model.Company;

import org.junit.Test;
import org.springframework.web.client.RestTemplate;

public class CompanyServiceTest {

	@Test
	public void findByIdReachesTheBackendStandInThroughTheProxySetting() throws Exception {
		Backend.running().reset();
		CompanyService companyService = new CompanyService();
		companyService.setRestTemplate(new RestTemplate());

		Company company = companyService.findById(86);

		assertEquals("ZIPCODE2", company.getDeliveryZoneType());
		assertEquals("addressLine1", company.getAddressFieldRules().iterator().next().getFieldName());
	}
}
