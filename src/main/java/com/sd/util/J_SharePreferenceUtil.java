/*
 * Writes every value as Java serialization in Base64 into the single "j_preferences" file. Reads
 * reverse the two steps, and getBoolean turns every failure into the default.
 */
package com.sd.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The app's own preference store. Every value is kept as its Java serialization in Base64, so a
 * String, a Boolean or a whole bean (J_Usr) goes through the same set/get, and each get returns a
 * fresh copy. init must run before the first use.
 */
public class J_SharePreferenceUtil {
    static J_SharePreferenceUtil util = new J_SharePreferenceUtil();
    /**
     * Null until init runs, so set, get and remove throw before it.
     */
    SharedPreferences mPreferences;

    private J_SharePreferenceUtil() {

    }

    public static J_SharePreferenceUtil get() {
        return util;
    }

    public void init(Context context) {
        mPreferences = context.getSharedPreferences("j_preferences", Context.MODE_PRIVATE);
    }

    public void set(String name, Object value) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The value must be Serializable, otherwise writeObject throws NotSerializableException
        // and nothing is stored.
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(value);
        out.close();
        // commit writes synchronously before returning, so a get straight after sees the new
        // value.
        mPreferences.edit().putString(name, J_Base64.encode(bytes.toByteArray())).commit();
    }

    /**
     * Returns defValue when nothing is stored under name.
     */
    public Object get(String name, Object defValue) throws IOException, ClassNotFoundException {
        // Only a missing key gives the default; a stored value that does not parse makes this
        // method throw.
        String value = mPreferences.getString(name, null);
        if (value == null) {
            return defValue;
        }
        // A class changed incompatibly since the value was written makes readObject fail with an
        // exception.
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(J_Base64.decode(value)));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }

    public boolean getBoolean(String name, boolean defValue) {
        try {
            Object value = get(name, defValue);
            // A stored value that is not a Boolean, as well as any read failure, gives defValue.
            return value instanceof Boolean ? (Boolean) value : defValue;
        } catch (Exception e) {
            e.printStackTrace();
            return defValue;
        }
    }

    public void remove(String name) {
        mPreferences.edit().remove(name).commit();
    }
}
