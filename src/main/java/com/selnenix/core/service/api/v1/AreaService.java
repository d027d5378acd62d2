/*
 * Fetches the areas of one city from the remote REST API as a fixed-size list, through a
 * RestTemplate that setRestTemplate must supply before the lookup is called.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.Area;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.web.client.RestTemplate;

public class AreaService {
	private RestTemplate restTemplate;
	
	public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }
	
	public Collection<Area> getAreasFromCity(int cityId) {
		String restURL = "http://rest.api-host.example/api/v1" + "/areas?cityID="+cityId;
		
		return Arrays.asList(this.restTemplate.getForObject(restURL, Area[].class));
	}
	
}
