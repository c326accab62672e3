/*
 * Database row recording traffic under a key string, split into wifi and mobile values, mapped to
 * the Flow table through xUtils annotations.
 */
package com.tortarel.JustErp.lib.logic.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 流量记录
 */
@Table(name = "Flow")
public class Flow {

	/**
	 * id has no getter or setter in this class.
	 */
	@Id(column = "id")
	private int id;
	/**
	 * The field flowDate is stored in the column named key.
	 */
	@Column(column = "key")
	private String flowDate="";
	@Column(column = "wifival")
	private int wifival=0;
	@Column(column = "g4g3val")
	private int g4g3val=0;

	public String getFlowDate() {
		return flowDate;
	}

	public void setFlowDate(String flowDate) {
		this.flowDate = flowDate;
	}

	public int getWifival() {
		return wifival;
	}

	public void setWifival(int wifival) {
		this.wifival = wifival;
	}

	public int getG4g3val() {
		return g4g3val;
	}

	public void setG4g3val(int _4g3gval) {
		g4g3val = _4g3gval;
	}

}
