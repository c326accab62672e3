package com.tortarel.JustErp.lib.logic.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A message of the message list: parsed from GetMsg ("msg" array) and kept in the Msg table,
 * one row per gid. type is "system", "purchase" or "user"; url, when set, opens a web page.
 */
@Table(name = "Msg")
public class Msg {

	@Id(column = "id")
	private int id;
	@Column(column = "gid")
	private String gid;
	@Column(column = "title")
	private String title;
	@Column(column = "body")
	private String body;
	@Column(column = "type")
	private String type = "";
	@Column(column = "url")
	private String url;
	@Column(column = "time")
	private String time;
	@Column(column = "read")
	private boolean read;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean getRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
