/*
 * Holds call-blocking data as plain fields with getters and setters: countries, regions, black and
 * white lists, unknown and spam call entries, and the enabled, filtered and loaded flags. The
 * shared instance comes from CallBlockageService, and create builds a fresh one. loadCountries
 * decodes a Base64 string resource into JSON, builds Country objects with formatted dial codes,
 * and marks those whose names match the country names saved in preferences.
 */
package com.eltaria.blocker.pro.theme;

import android.content.Context;
import android.util.Base64;

import com.eltaria.blocker.pro.CallBlockageService;
import com.eltaria.blocker.pro.R;
import com.eltaria.blocker.pro.model.CallEntry;
import com.eltaria.blocker.pro.model.Country;
import com.eltaria.blocker.pro.model.MessageItem;
import com.eltaria.blocker.pro.preferences.AppPreferences;
import com.eltaria.blocker.pro.preferences.AppUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountryList {
	
	private ArrayList<Country> countries;
	private ArrayList<MessageItem> regions; 
	private ArrayList<CallEntry> blacklist;
	private ArrayList<CallEntry> whitelist;
	private boolean enabled;
	private boolean filtered;
	private ArrayList<CallEntry> unknownCalls;
	private ArrayList<CallEntry> spamCalls;
	private boolean loaded;
	
	public ArrayList<CallEntry> getSpamCalls() {
		return spamCalls;
	}

	public void setSpamCalls(ArrayList<CallEntry> spamCalls) {
		this.spamCalls = spamCalls;
	}

	public ArrayList<CallEntry> getUnknownCalls() {
		return unknownCalls;
	}

	public void setUnknownCalls(ArrayList<CallEntry> unknownCalls) {
		this.unknownCalls = unknownCalls;
	}

	public ArrayList<CallEntry> getWhitelist() {
		return whitelist;
	}

	public void setWhitelist(ArrayList<CallEntry> whitelist) {
		this.whitelist = whitelist;
	}

	public ArrayList<CallEntry> getBlacklist() {
		return blacklist;
	}

	public void setBlacklist(ArrayList<CallEntry> blacklist) {
		this.blacklist = blacklist;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isFiltered() {
		return filtered;
	}

	public void setFiltered(boolean filtered) {
		this.filtered = filtered;
	}
	

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	/**
	 * Only delegates to CallBlockageService and never constructs an instance. create is the only
	 * way to build one, because the constructor is private.
	 */
	public static CountryList getInstance(){
		return CallBlockageService.getBlockedNumberStore();
	}
	
	public static CountryList create(){
		return new CountryList();
	}
	
	private CountryList(){
		
	}

	public ArrayList<MessageItem> getRegions() {
		return regions;
	}

	public void setRegions(ArrayList<MessageItem> regions) {
		this.regions = regions;
	}
	
	/**
	 * Assigns the parse result to countries unconditionally, so a parse failure leaves countries
	 * null.
	 */
	public ArrayList<Country> loadCountries(Context context){
		countries = parseCountries(context);
		return countries;
	}
	
	public void setCountries(ArrayList<Country> countries) {
		this.countries = countries;
	}

	
	/**
	 * Any exception, whether in the resource, decoding or JSON, is printed and makes the method
	 * return null, so callers must handle null. An empty JSON array gives an empty list.
	 */
	private ArrayList<Country> parseCountries(Context context){
		
		try{
			
			ArrayList<String> selectedNames = AppUtils.parseList(AppPreferences.getCountryName(context));
			ArrayList<Country> countryList = new  ArrayList<Country>();
			String json =  readCountryJson(context);
			JSONArray array = new JSONArray(json);
			
			for(int i = 0; i < array.length(); i++){
				
				JSONObject item = array.getJSONObject(i);
				String name = item.getString("name");
				String dialCode = item.getString("dial_code");
				Country country = new Country();
				country.setName(name);
				dialCode = AppUtils.formatDialCode(dialCode);
				country.setDialCode(dialCode);
				// With no saved names, no country is marked selected. The match ignores case, so a
				// saved "france" selects "France".
				if(selectedNames != null && selectedNames.size() > 0){
					
					int selectedCount = selectedNames.size();
					// Stops at the first matching saved name; a country is selected at most once.
					for(int x = 0; x < selectedCount; x++){
						String selectedName = selectedNames.get(x);
						if(country.getName().equalsIgnoreCase(selectedName)){
							country.setSelected(true);
							break;
						}
					}
				}
				countryList.add(country);
			}
			
			// Stores the list here only when it is non-empty. loadCountries then assigns the
			// returned list anyway.
			if(countryList != null && countryList.size() > 0){
				setCountries(countryList);
			}
			
			return countryList;
			
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * The resource holds Base64 text whose bytes are decoded as UTF-8. The result must be a JSON
	 * array of objects, each with "name" and "dial_code".
	 */
	private static String readCountryJson(Context context) throws UnsupportedEncodingException{
		 byte[] data = Base64.decode(context.getResources().getString(R.string.countries_code), Base64.DEFAULT);
	     String json = new String(data, "UTF-8");
	     return json;
	}

	

}
