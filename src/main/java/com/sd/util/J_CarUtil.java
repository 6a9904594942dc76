/*
 * Loads a list of car groups, each holding brands, from the bundled JSON asset cars/car and caches
 * it in a process-wide singleton. init must receive a Context before getJCars can return data;
 * until then the empty cached list comes back. Once parsing has added an entry, later calls return
 * that same list instance.
 */
package com.sd.util;

import android.content.Context;

import com.sd.bean.J_Car;
import com.sd.bean.J_CarBrand;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class J_CarUtil {
	static J_CarUtil util=new J_CarUtil();
	Context mContext;
	ArrayList<J_Car> mJCars=new ArrayList<>();
	private J_CarUtil(){

	}
	public void init(Context context){
		mContext=context;
	}
	
	public static J_CarUtil get(){
		if(util==null){
			util=new J_CarUtil();
		}
		return util;
	}
	
	public ArrayList<J_Car> getJCars(){
		return parse();
	}
	
	/**
	 * The cache is returned as soon as it holds any entry, so parsing runs only once, and groups
	 * added before a parse error stay cached. Each array element needs a name under c and a car
	 * array whose items carry aid, car_name and car_img.
	 */
	ArrayList<J_Car> parse(){
		if(mContext==null){
			return mJCars;
		}
		if(mJCars.size()!=0) return mJCars;
		
		mJCars.clear();
		try {
			JSONArray array=initJsonData(mContext);

			for (int i = 0; i < array.length(); i++) {
				JSONObject obj=array.getJSONObject(i);
				J_Car car=new J_Car();
				car.setName(obj.getString("c"));
				JSONArray jarray=obj.getJSONArray("car");

				for(int j=0;j<jarray.length();j++){
					J_CarBrand brand=new J_CarBrand();
					JSONObject jobj=jarray.getJSONObject(j);
					brand.setId(jobj.getString("aid"));
					brand.setCar_name(jobj.getString("car_name"));
					brand.setCar_img(jobj.getString("car_img"));
					
					car.getJCarBrands().add(brand);
				}
				
				mJCars.add(car);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mJCars;
	}
	
	/**
	 * Reads the whole asset into memory chunk by chunk, decoding each chunk as UTF-8, and parses
	 * the text as a top-level JSON array.
	 */
	private JSONArray initJsonData(Context context) throws IOException, JSONException {
        StringBuffer sb = new StringBuffer();
        InputStream is = context.getAssets().open("cars/car");
        byte[] data = new byte[is.available()];
        while (true) {
            int len = is.read(data);
            if (len == -1)
                break;
            sb.append(new String(data, 0, len, "UTF-8"));
        }
        is.close();
        return new JSONArray(sb.toString());
    }
}
