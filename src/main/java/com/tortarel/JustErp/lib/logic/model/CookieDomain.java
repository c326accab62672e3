package com.tortarel.JustErp.lib.logic.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * One Set-Cookie header of the login reply, kept in the CookieDomain table so that CookieUtil can
 * rebuild the cookie store from it.
 */
@Table(name = "CookieDomain")
public class CookieDomain {

	@Id(column = "id")
	private int id;
	/** The whole header value, e.g. "u_id=1; domain=...; path=/". */
	@Column(column = "value")
	private String value;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
