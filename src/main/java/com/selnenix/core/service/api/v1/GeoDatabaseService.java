/*
 * Read-only lookups of geographic reference data on the remote REST API: countries, cities, areas
 * and two kinds of postcodes. Each kind has a fetch by numeric ID that maps one JSON object. Each
 * also has a search that appends the caller's query map to the collection URL and maps a JSON
 * array into a fixed-size list. All calls go through the RestTemplate set by setRestTemplate,
 * which must run first.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.Area;
import com.selnenix.core.model.City;
import com.selnenix.core.model.Country;
import com.selnenix.core.model.ZipCode;
import com.selnenix.core.model.ZipCode2;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class GeoDatabaseService {
	/**
	 * Null until setRestTemplate is called, so any lookup made before then throws
	 * NullPointerException.
	 */
	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public Country findCountryByID(Integer countryID) {
		String restURL = "http://rest.api-host.example/api/v1" + "/countries/" + countryID;
		return this.restTemplate.getForObject(restURL, Country.class);
	}

	public Collection<Country> findCountries(MultiValueMap<String, String> params) {
		String restURL = "http://rest.api-host.example/api/v1" + "/countries";
		// queryParams adds one pair per value, so a map holding name=["X"] and limit=["5"] sends
		// name=X and limit=5 as query pairs; an empty map sends the bare collection URL.
		UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(restURL).queryParams(params).build();

		// toUri() turns the built components into a java.net.URI, so RestTemplate sends it without
		// template expansion.
		return Arrays.asList(this.restTemplate.getForObject(uriComponents.toUri(), Country[].class));
	}

	public City findCityByID(Integer cityID) {
		String restURL = "http://rest.api-host.example/api/v1" + "/cities/" + cityID;
		return this.restTemplate.getForObject(restURL, City.class);
	}

	public Collection<City> findCities(MultiValueMap<String, String> params) {
		String restURL = "http://rest.api-host.example/api/v1" + "/cities";
		UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(restURL).queryParams(params).build();

		return Arrays.asList(this.restTemplate.getForObject(uriComponents.toUri(), City[].class));
	}

	public Area findAreaByID(Integer areaID) {
		String restURL = "http://rest.api-host.example/api/v1" + "/areas/" + areaID;
		return this.restTemplate.getForObject(restURL, Area.class);
	}

	public Collection<Area> findAreas(MultiValueMap<String, String> params) {
		String restURL = "http://rest.api-host.example/api/v1" + "/areas";
		UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(restURL).queryParams(params).build();

		return Arrays.asList(this.restTemplate.getForObject(uriComponents.toUri(), Area[].class));
	}
	
	public ZipCode findZipCodeByID(Integer zipcodeID) {
		String restURL = "http://rest.api-host.example/api/v1" + "/zipcodes/" + zipcodeID;
		return this.restTemplate.getForObject(restURL, ZipCode.class);
	}

	public Collection<ZipCode> findZipCodes(MultiValueMap<String, String> params) {
		String restURL = "http://rest.api-host.example/api/v1" + "/zipcodes";
		UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(restURL).queryParams(params).build();

		return Arrays.asList(this.restTemplate.getForObject(uriComponents.toUri(), ZipCode[].class));
	}
	
	public ZipCode2 findZipCode2ByID(Integer zipcode2ID) {
		String restURL = "http://rest.api-host.example/api/v1" + "/zipcodes2/" + zipcode2ID;
		return this.restTemplate.getForObject(restURL, ZipCode2.class);
	}

	/**
	 * Unlike the other searches, the body is read as an array of plain strings, not ZipCode2
	 * objects, so callers get only string values.
	 */
	public List<String> findZipCodes2(MultiValueMap<String, String> params) {
		String restURL = "http://rest.api-host.example/api/v1" + "/zipcodes2";
		UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(restURL).queryParams(params).build();

		return Arrays.asList(this.restTemplate.getForObject(uriComponents.toUri(), String[].class));
	}
}
