/*
 * Copies four strings from a JSONObject by key. optString returns an empty string for a missing
 * key instead of throwing.
 */
package com.belroria.roadleader.entity;

import org.json.JSONObject;

public class PicEntity {
	public String t;
	public String tu;
	public String u;
	public String gps;
	public PicEntity(JSONObject json) {
		this.t = json.optString("t");
		this.tu = json.optString("tu");
		this.u = json.optString("u");
		this.gps = json.optString("gps");
	}
}
