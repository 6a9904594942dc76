/*
 * Serializable holder for three values, a double v, a string ct and a string guid, each read and
 * written through plain accessors.
 */
package com.belroria.roadleader.bean;

import java.io.Serializable;

public class CoinsBean implements Serializable {
	private double v;
	private String ct;
	private String guid;

	public double getV() {
		return v;
	}

	public void setV(double v) {
		this.v = v;
	}

	public String getCt() {
		return ct;
	}

	public void setCt(String ct) {
		this.ct = ct;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}
}
