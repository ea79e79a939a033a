/*
 * Loads a list of places from a JSON asset and serves lookups over it. Each place has an id, a
 * name, an iso code and a parent. loadCities fills two static collections together, a list in file
 * order and a map by id. Either getter reloads both when the collection it reads is null or empty.
 * While loading, each entry gets its parent's name copied in, so getCityDisplayName can show
 * "parent child" without a second lookup. Instances order by ascending id.
 */
package com.galmeto.kkcommon.struct;

import com.galmeto.kkcommon.KKCommonApplication;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class City implements Comparable<City>, Serializable{
	private static final long serialVersionUID = 1L;
	private static HashMap<Integer, City> cityById;
    private static ArrayList<City> cities;

    public int id;
    public String name;
    public String tag;
    public int parentId;
    public String parentName;
    public String iso;
    /**
     * Name of the flag drawable, "flag_" and the lowercase iso, as the country lists show it.
     */
    public String icon;

    /**
     * Returns the shared list itself, not a copy, so a caller that changes it changes it for every
     * later caller.
     */
    public static List<City> getCities(){
        if(cities == null || cities.isEmpty()){
            loadCities();
        }
        return cities;
    }

    public static City getCityById(int id){
        if(cityById == null || cityById.isEmpty()){
            loadCities();
        }
        
        // The sign of id is dropped, so -7 and 7 find the same entry.
        return cityById.get(Math.abs(id));
    }
    
    /**
     * 获取城市 code
     * @param cityId 城市id
     */
    public static String getCityIso(int cityId){
        City city = getCityById(cityId);
        if(city != null){
        	return city.iso;
        }
    	return "";
    }

    /**
     * With city true, or for a top-level entry, only the name is returned. Otherwise it returns
     * the parent name, a space and the name. An unknown id gives an empty string.
     */
    public static String getCityDisplayName(int cityId, boolean city){
        City c = getCityById(cityId);
        if(c != null){
            if(c.isTopLevel()){
                return c.name;
            }
            return city ? c.name : c.parentName + " " + c.name;
        }
        return "";
    }

    private static void loadCities(){
    	// Both collections are cleared and dropped first, so a reload starts from nothing.
    	if(cityById != null){
			cityById.clear();
			cityById = null;
		}
		
		if(cities != null){
			cities.clear();
			cities = null;
		}
		
        InputStream is;
        byte[] buffer;
        StringBuilder stringJson = new StringBuilder();

        try {
            is = KKCommonApplication.g().getResources().getAssets().open("kktv/city_new.dat");
            int buf_len = is.available();
            buffer = new byte[buf_len];
            is.read(buffer);
            is.close();
            stringJson.append(new String(buffer,"UTF-8"));
        }catch (Exception e){
            e.printStackTrace();
        }

        JSONArray cityArray;
        try {
            cityArray = NBSJSONArrayInstrumentation.init(stringJson.toString());
            City cityItem;
            JSONObject item;
            int length = cityArray.length();

            cityById = new HashMap<Integer, City>();
            cities = new ArrayList<City>();

            for (int i = 0; i < length; i++) {
                item = (JSONObject) cityArray.get(i);
                cityItem = new City();

                cityItem.id = item.getInt("id");
                cityItem.name = item.getString("name");
                cityItem.iso = item.getString("iso");
                cityItem.icon = "flag_" + cityItem.iso.toLowerCase(Locale.US);
                cityItem.parentId = item.getInt("parent_id");
                // The parent is looked up among entries already put in the map, so a parent must
                // come before its children in the file. A top-level entry uses its own name as
                // parentName.
                if(cityItem.parentId != 0){
                    cityItem.parentName = cityById.get(cityItem.parentId).name;
                }else{
                    cityItem.parentName = cityItem.name;
                }
                if(item.has("tag")){
                    cityItem.tag = item.getString("tag");
                }

                cityById.put(cityItem.id, cityItem);
                cities.add(cityItem);
            }
        }catch (JSONException e){
            // The exception is printed and not rethrown, and entries added before it stay in both
            // collections.
            e.printStackTrace();
        }
    }

    private boolean isTopLevel(){
        return this.parentId == 0;
    }

    @Override
    public int compareTo(City city) {
        if(city.id > this.id)
            return -1;

        return 1;
    }
}
