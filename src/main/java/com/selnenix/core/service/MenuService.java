/*
 * Gives access to menu data held by a remote REST service: it looks up menus, categories, option
 * groups and options, and inserts, updates and deletes menus, each with one HTTP call to a fixed
 * URL. Most lookups wrap their filters in a per-query DTO and POST it, and the JSON body comes
 * back mapped onto the model class; a few calls use GET with the id in the path or query string.
 * The active and archive flags are passed through unchanged, so filtering happens on the server.
 * The RestTemplate set through setRestTemplate is the only state and must be in place before any
 * call.
 */
package com.selnenix.core.service;

import com.selnenix.core.dto.FindCategoryByCategoryUrlDTO;
import com.selnenix.core.dto.FindCategoryByIdDTO;
import com.selnenix.core.dto.FindMenuByBranchIdDTO;
import com.selnenix.core.dto.FindMenuByCategoryIdDTO;
import com.selnenix.core.dto.FindMenuByCategoryUrlDTO;
import com.selnenix.core.dto.FindMenuByIdDTO;
import com.selnenix.core.dto.FindMenuIdNamesByBranchIdDTO;
import com.selnenix.core.dto.FindMenusByBranchIdDTO;
import com.selnenix.core.dto.FindMenusByBranchIdWithLimitDTO;
import com.selnenix.core.dto.FindOptionByIdDTO;
import com.selnenix.core.dto.FindOptionGroupByIdDTO;
import com.selnenix.core.dto.FindParentOptionByOptionGroupIdDTO;
import com.selnenix.core.model.Category;
import com.selnenix.core.model.Menu;
import com.selnenix.core.model.Option;
import com.selnenix.core.model.OptionGroup;
import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.response.json.DataTablesResponse;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

public class MenuService {

	/**
	 * Shared by all methods; it stays unset until the setter is called.
	 */
	private RestTemplate restTemplate;
	
	public void setRestTemplate(RestTemplate restTemplate) {
	    this.restTemplate = restTemplate;
	}
	
	/**
	 * Lookups are sent as POST with a JSON body even though they only read data; a Boolean flag
	 * left null goes into the DTO as null, and the server decides how to treat it.
	 */
	public Menu findMenuById(Integer id, Boolean active, Boolean archive) {
		String restURL = "http://rest.orderplatform.example/rest/menu/find-by-id";
		FindMenuByIdDTO findMenuByIdDTO = new FindMenuByIdDTO();
		findMenuByIdDTO.setId(id);
		findMenuByIdDTO.setActive(active);
		findMenuByIdDTO.setArchive(archive);
		return this.restTemplate.postForObject(restURL, findMenuByIdDTO, Menu.class);
	}

	/**
	 * Returns a single Menu for the branch; the overload below that takes only branchId returns a
	 * collection from a different endpoint.
	 */
	public Menu findMenuByBranchId(Integer branchId, Boolean menuActive, Boolean menuArchive) {
		String restURL = "http://rest.orderplatform.example/rest/menu/find-menu-by-branchid";
		FindMenuByBranchIdDTO findMenuByBranchIdDTO = new FindMenuByBranchIdDTO();
		findMenuByBranchIdDTO.setBranchId(branchId);
		findMenuByBranchIdDTO.setMenuActive(menuActive);
		findMenuByBranchIdDTO.setMenuArchive(menuArchive);
		return this.restTemplate.postForObject(restURL, findMenuByBranchIdDTO, Menu.class);
	}

	/**
	 * Unlike the other methods, this one uses the api/v1 menus resource with GET and fixes its
	 * filters in the query string: archive=0, active=1, and the optionoptiongroups field excluded.
	 * The Menu[] array is wrapped by Arrays.asList, so the result has a fixed size and add or
	 * remove throws UnsupportedOperationException.
	 */
	public Collection<Menu> findMenuByBranchId(Integer branchId) {
		String restURL = "http://rest.orderplatform.example/api/v1/menus?branchID=" + branchId +  "&excludeFields=optionoptiongroups&archive=0&active=1";
		return Arrays.asList(this.restTemplate.getForObject(restURL, Menu[].class));
	}

	public Menu findMenuByCategoryId(Integer categoryId, Boolean menuActive, Boolean menuArchive) {
		String restURL = "http://rest.orderplatform.example/rest/menu/find-menu-by-categoryid";
		FindMenuByCategoryIdDTO findMenuByCategoryIdDTO = new FindMenuByCategoryIdDTO();
		findMenuByCategoryIdDTO.setCategoryId(categoryId);
		findMenuByCategoryIdDTO.setMenuActive(menuActive);
		findMenuByCategoryIdDTO.setMenuArchive(menuArchive);
		return this.restTemplate.postForObject(restURL, findMenuByCategoryIdDTO, Menu.class);
	}
	
	/**
	 * Same as findMenuByCategoryId, but keyed by the category's URL string instead of its numeric
	 * id.
	 */
	public Menu findMenuByCategoryUrl(String categoryUrl, Boolean menuActive, Boolean menuArchive) {
		String restURL = "http://rest.orderplatform.example/rest/menu/find-menu-by-categoryurl";
		FindMenuByCategoryUrlDTO findMenuByCategoryUrlDTO = new FindMenuByCategoryUrlDTO();
		findMenuByCategoryUrlDTO.setCategoryUrl(categoryUrl);
		findMenuByCategoryUrlDTO.setMenuActive(menuActive);
		findMenuByCategoryUrlDTO.setMenuArchive(menuArchive);
		return this.restTemplate.postForObject(restURL, findMenuByCategoryUrlDTO, Menu.class);
	}
	
	/**
	 * Insert POSTs to the collection URL and update POSTs to an update sub-path; both return
	 * whatever Menu the server sends back in the body.
	 */
	public Menu insert(Menu menu) {
		String restURL = "http://rest.orderplatform.example/rest/menu";
		return this.restTemplate.postForObject(restURL, menu, Menu.class);
	}
	
	public Menu update(Menu menu) {
		String restURL = "http://rest.orderplatform.example/rest/menu/update";
		return this.restTemplate.postForObject(restURL, menu, Menu.class);
	}
	
	/**
	 * Deletion goes through GET with the id in the path; the boolean result is the server's reply,
	 * unboxed from Boolean.
	 */
	public boolean delete(Integer id) {
		String restURL = "http://rest.orderplatform.example/rest/menu/delete/" + id;
		return this.restTemplate.getForObject(restURL, Boolean.class);
	}
	
	/**
	 * The category, option group and option lookups share this endpoint prefix and follow the same
	 * pattern as the menu lookups: an id or url plus active and archive filters.
	 */
	public Category findCategoryByCategoryUrl(String categoryUrl, Boolean active, Boolean archive) {
		String restURL = "http://rest.orderplatform.example/rest/menu/find-category-by-categoryurl";
		FindCategoryByCategoryUrlDTO findCategoryByCategoryUrlDTO = new FindCategoryByCategoryUrlDTO();
		findCategoryByCategoryUrlDTO.setCategoryUrl(categoryUrl);
		findCategoryByCategoryUrlDTO.setActive(active);
		findCategoryByCategoryUrlDTO.setArchive(archive);
		return this.restTemplate.postForObject(restURL, findCategoryByCategoryUrlDTO, Category.class);
	}
	
	public Category findCategoryById(Integer id, Boolean active, Boolean archive) {
		String restURL = "http://rest.orderplatform.example/rest/menu/find-category-by-id";
		FindCategoryByIdDTO findCategoryByIdDTO = new FindCategoryByIdDTO();
		findCategoryByIdDTO.setId(id);
		findCategoryByIdDTO.setActive(active);
		findCategoryByIdDTO.setArchive(archive);
		return this.restTemplate.postForObject(restURL, findCategoryByIdDTO, Category.class);
	}
	
	public OptionGroup findOptionGroupById(Integer id, Boolean active, Boolean archive) {
		String restURL = "http://rest.orderplatform.example/rest/menu/find-optiongroup-by-id";
		FindOptionGroupByIdDTO findOptionGroupByIdDTO = new FindOptionGroupByIdDTO();
		findOptionGroupByIdDTO.setId(id);
		findOptionGroupByIdDTO.setActive(active);
		findOptionGroupByIdDTO.setArchive(archive);
		return this.restTemplate.postForObject(restURL, findOptionGroupByIdDTO, OptionGroup.class);
	}
	
	public Option findOptionById(Integer id, Boolean active, Boolean archive) {
		String restURL = "http://rest.orderplatform.example/rest/menu/find-option-by-id";
		FindOptionByIdDTO findOptionByIdDTO = new FindOptionByIdDTO();
		findOptionByIdDTO.setId(id);
		findOptionByIdDTO.setActive(active);
		findOptionByIdDTO.setArchive(archive);
		return this.restTemplate.postForObject(restURL, findOptionByIdDTO, Option.class);
	}
	
	/**
	 * The filter flags passed here apply to the parent option that is returned, not to the option
	 * group named by the id.
	 */
	public Option findParentOptionByOptionGroupId(Integer optionGroupId, Boolean parentOptionActive, Boolean parentOptionArchive) {
		String restURL = "http://rest.orderplatform.example/rest/menu/find-parentoption-by-optiongroupid";
		FindParentOptionByOptionGroupIdDTO findParentOptionByOptionGroupIdDTO = new FindParentOptionByOptionGroupIdDTO();
		findParentOptionByOptionGroupIdDTO.setOptioGroupId(optionGroupId);
		findParentOptionByOptionGroupIdDTO.setParentOptionActive(parentOptionActive);
		findParentOptionByOptionGroupIdDTO.setParentOptionArchive(parentOptionArchive);
		
		return this.restTemplate.postForObject(restURL, findParentOptionByOptionGroupIdDTO, Option.class);
	}
	
	/**
	 * POST version of the branch menu list, with filters chosen by the caller where the GET
	 * overload fixes them; the result is again a fixed-size list over the returned array.
	 */
	public Collection<Menu> findMenusByBranchId(Integer branchId, Boolean menuActive, Boolean menuArchive) {
		String restURL = "http://rest.orderplatform.example/rest/menu/find-menus-by-branchid";
		FindMenusByBranchIdDTO findMenusByBranchIdDTO = new FindMenusByBranchIdDTO();
		findMenusByBranchIdDTO.setBranchId(branchId);
		findMenusByBranchIdDTO.setMenuActive(menuActive);
		findMenusByBranchIdDTO.setMenuArchive(menuArchive);
		return Arrays.asList(this.restTemplate.postForObject(restURL, findMenusByBranchIdDTO, Menu[].class));
	}
	
	/**
	 * Wraps the caller's DataTablesRequest together with the branch filters in one DTO and returns
	 * the DataTablesResponse that the server builds from them.
	 */
	public DataTablesResponse<Menu> findMenusByBranchIdWithLimit(Integer branchId, Boolean menuActive, Boolean menuArchive, 
			DataTablesRequest dataTablesRequest)
	{
		String restURL = "http://rest.orderplatform.example/rest/menu/find-menus-by-branchid-with-limit";
		FindMenusByBranchIdWithLimitDTO findMenusByBranchIdWithLimitDTO = new FindMenusByBranchIdWithLimitDTO();
		findMenusByBranchIdWithLimitDTO.setBranchId(branchId);
		findMenusByBranchIdWithLimitDTO.setMenuActive(menuActive);
		findMenusByBranchIdWithLimitDTO.setMenuArchive(menuArchive);
		findMenusByBranchIdWithLimitDTO.setDataTablesRequest(dataTablesRequest);
		return this.restTemplate.postForObject(restURL, findMenusByBranchIdWithLimitDTO, DataTablesResponse.class);
	}
	
	/**
	 * Returns menu ids mapped to names for the branch; exchange with a ParameterizedTypeReference
	 * is used because postForObject takes only a Class, which cannot carry the Map's Integer and
	 * String type arguments.
	 */
	public Map<Integer, String> findMenuIdNamesByBranchId(Integer branchId, Boolean menuActive, Boolean menuArchive) {
		String restURL = "http://rest.orderplatform.example/rest/menu/find-menuidnames-by-branchid";
		FindMenuIdNamesByBranchIdDTO findMenuIdNamesByBranchIdDTO = new FindMenuIdNamesByBranchIdDTO();
		findMenuIdNamesByBranchIdDTO.setBranchId(branchId);
		findMenuIdNamesByBranchIdDTO.setMenuActive(menuActive);
		findMenuIdNamesByBranchIdDTO.setMenuArchive(menuArchive);
		return this.restTemplate.exchange(restURL, HttpMethod.POST, new HttpEntity<FindMenuIdNamesByBranchIdDTO>(findMenuIdNamesByBranchIdDTO),
				new ParameterizedTypeReference<Map<Integer, String>>() {}).getBody();
	}
}
