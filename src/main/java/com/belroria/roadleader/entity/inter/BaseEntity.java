/*
 * Abstract Serializable base that gives each subclass public id, identity, updateDate and
 * createDate columns, with constants naming the id and createDate columns.
 */
package com.belroria.roadleader.entity.inter;

import java.io.Serializable;

public abstract class BaseEntity implements Serializable {
	public final static String ID = "id";
	@Column
	public int id;
	@Column
	public long identity;
	@Column
	public long updateDate;
	public final static String CREATE_DATE = "createDate";
	@Column
	public long createDate;
}
