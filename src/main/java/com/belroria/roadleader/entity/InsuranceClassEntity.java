/*
 * Each object is either a selectable type, made with an id and a name, or a title row, made with
 * isTitle and a title. fromJson rebuilds the picked types from saved text, with checked set and
 * money filled in.
 */
package com.belroria.roadleader.entity;

import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An insurance type to pick, or a section title between them; a picked one carries its amount.
 */
public class InsuranceClassEntity {
    private String id;
    private String name;
    private float money;
    /**
     * Starts false under both constructors; only fromJson and setChecked change it.
     */
    private boolean checked;
    /**
     * Only the title constructor sets this, leaving id and name null on title rows; the
     * id-and-name constructor leaves it false.
     */
    private boolean isTitle;
    private String title;

    public InsuranceClassEntity(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public InsuranceClassEntity(boolean isTitle, String title) {
        this.isTitle = isTitle;
        this.title = title;
    }

    public boolean isTitle() {
        return isTitle;
    }

    /**
     * Reads the picked types as the collection info sends them back: an array of typeno, typename
     * and je. Returns null when the text is no array.
     */
    public static ArrayList<InsuranceClassEntity> fromJson(String json) {
        try {
            // Text that is not an array throws JSONException, which ends in the null return below;
            // an empty array gives an empty list.
            JSONArray array = new JSONArray(json);
            ArrayList<InsuranceClassEntity> entities = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                // optString gives an empty string for a missing typeno or typename.
                InsuranceClassEntity entity = new InsuranceClassEntity(object.optString("typeno"), object.optString("typename"));
                // je may be a number or numeric text, e.g. "12.5" becomes 12.5f; a missing or
                // non-numeric je gives 0.
                entity.money = (float) object.optDouble("je", 0);
                // Every entry read back counts as picked, so it shows as checked.
                entity.checked = true;
                entities.add(entity);
            }
            return entities;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getTitle() {
        return title;
    }
}
