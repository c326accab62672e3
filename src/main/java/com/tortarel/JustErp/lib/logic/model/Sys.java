package com.tortarel.JustErp.lib.logic.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * One key/value row of the Sys table (SysConfigDb), e.g. msgUpTime, the time of the newest message.
 */
@Table(name = "Sys")
public class Sys {

	@Id(column = "id")
	private int id;
	@Column(column = "key")
	private String key;
	@Column(column = "val")
	private String val;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}
}
