/*
 * Plain holder for a detail response: an int ts, an int type and a list of RbLog entries, each
 * entry carrying two ints plus sender and gainer strings. Values are only stored and returned;
 * rblogs stays null until it is set, so check it before iterating.
 */
package com.belroria.roadleader.bean;

import com.belroria.roadleader.entity.inter.BaseEntity;

import java.util.List;

public class RedBagsDetailEntity extends BaseEntity {

	private int ts;
	private List<RbLog> rblogs;

	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getTs() {
		return ts;
	}

	public void setTs(int ts) {
		this.ts = ts;
	}

	public List<RbLog> getRblogs() {
		return rblogs;
	}

	public void setRblogs(List<RbLog> rblogs) {
		this.rblogs = rblogs;
	}

	public static class RbLog {

		private int c;

		private int t_key;

		private String sender;

		private String gainer;

		public int getC() {
			return c;
		}

		public void setC(int c) {
			this.c = c;
		}

		public int getT_key() {
			return t_key;
		}

		public void setT_key(int t_key) {
			this.t_key = t_key;
		}

		public String getSender() {
			return sender;
		}

		public void setSender(String sender) {
			this.sender = sender;
		}

		public String getGainer() {
			return gainer;
		}

		public void setGainer(String gainer) {
			this.gainer = gainer;
		}

	}

}
