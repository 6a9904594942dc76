/*
 * Keeps up to five recently used phone numbers as a JSON list under the key "phoneNumJson" in
 * application storage, and offers them as suggestions in an AutoCompleteTextView.
 */
package com.sd.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.J_CustomeApplication;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class J_LoginUtil {
    /**
     * A sixth distinct number evicts the oldest at index 0.
     */
    private static final int FINAL_PHONE_NUM_MAX_NOTE = 5;
    private J_LoginUtil() {

    }
    /**
     * A missing or empty stored value gives a fresh empty list; otherwise the JSON is parsed with
     * Gson.
     */
    private static List<String> getPhoneNumList() {
        String json = (String) J_CustomeApplication.get().get("phoneNumJson", "");
        List<String> list;
        if (TextUtils.isEmpty(json))
            list = new ArrayList<>();
        else 
            list = new Gson().fromJson(json, List.class);
        return list;
    }
    
    public static void bindPhoneNumAutoCompleteView(Context context, AutoCompleteTextView mNameTv) {
        List<String> list = getPhoneNumList();
        mNameTv.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list));
        // AutoCompleteTextView treats a threshold of 0 or less as 1, so suggestions appear after
        // the first character.
        mNameTv.setThreshold(0);
    }

    /**
     * An exact duplicate returns without reordering the list. For example, saving "f" to
     * [a,b,c,d,e] stores [b,c,d,e,f].
     */
    public static void savePhoneNum(String userName) {
        List<String> list = getPhoneNumList();
        for (String phone : list) {
            if (phone.equals(userName))
                return;
        }
        list.add(userName);
        if (list.size() > FINAL_PHONE_NUM_MAX_NOTE)
            list.remove(0);
        J_CustomeApplication.get().set("phoneNumJson", new Gson().toJson(list));
    }
}
