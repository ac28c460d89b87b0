/*
 * Parses a comma-separated province_list string into a list of names, and a university_list object
 * into University lists keyed by that object's own keys.
 */
package com.jalvovik.weimi.result;

import com.jalvovik.weimi.bean.University;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProvinceAndUniversityResult implements Serializable{
	public ArrayList<String> province = new ArrayList<String>();
	public HashMap<String, ArrayList<University>> university = new HashMap<String, ArrayList<University>>();
	public static ProvinceAndUniversityResult init(JSONObject obj) {
		String provinceStr = obj.optString("province_list");
		JSONObject universityObj = obj.optJSONObject("university_list");
		ProvinceAndUniversityResult result = new ProvinceAndUniversityResult();
		// optString yields an empty string for a missing key, so the length check then leaves
		// province empty.
		if(provinceStr != null && provinceStr.length() > 0) {
			// Only one trailing comma is stripped before splitting: "A,B," becomes "A,B" and gives
			// two entries, while "A,,B" keeps an empty middle entry.
			if(provinceStr.endsWith(",")) {
				provinceStr = provinceStr.substring(0, provinceStr.length() - 1);
			}
			String[] provinces = provinceStr.split(",");
			int len = provinces.length;
			for(int i = 0; i < len; i++) {
				result.province.add(provinces[i]);
			}
		}
		
		if(universityObj != null) {
			// Each key of university_list gets a list, empty when its value is not an array; the
			// key is also passed to University.init for every element under it.
			Iterator<String> iter = universityObj.keys();
			while(iter.hasNext()) {
				String key = iter.next();
				JSONArray universityArr = universityObj.optJSONArray(key);
				ArrayList<University> universitys = new ArrayList<University>();
				if(universityArr != null) {
					int len = universityArr.length();
					for(int i = 0; i < len; i++) {
						universitys.add(University.init(universityArr.optJSONObject(i), key));
					}
				}
				result.university.put(key, universitys);
			}
		}
		return result;
	}
}
