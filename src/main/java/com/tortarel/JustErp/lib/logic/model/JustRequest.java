/*
 * Database row logging one HTTP request: URL, method, posted body, response text, timings,
 * outcome, and the user, device and version context. It is mapped to the just_request table by
 * xUtils annotations. Every field is private with a getter and setter, and each column name
 * matches its field name.
 */
package com.tortarel.JustErp.lib.logic.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "just_request")
public class JustRequest {

	/**
	 * Primary key column; setId lets a caller assign it directly.
	 */
	@Id(column = "id")
	private int id;
	@Column(column = "requesturl")
	private String requesturl;
	@Column(column = "requestmethod")
	private String requestmethod;
	@Column(column = "postdata")
	private String postdata;
	/**
	 * Holds the full response text as a string, next to the posted body in postdata.
	 */
	@Column(column = "responsestr")
	private String responsestr;
	/**
	 * posttime, gettime and serruntime are stored as longs; this class does not set how they are
	 * measured.
	 */
	@Column(column = "posttime")
	private long posttime;
	@Column(column = "gettime")
	private long gettime;
	@Column(column = "serruntime")
	private long serruntime;
	/**
	 * Stored as an int rather than a boolean, so the meaning of each value is fixed by the code
	 * that writes it.
	 */
	@Column(column = "isSuccess")
	private int isSuccess;
	/**
	 * userid, username, devicename, androidversion and appversion record who sent the request and
	 * from which device and app build.
	 */
	@Column(column = "userid")
	private String userid;
	@Column(column = "username")
	private String username;
	@Column(column = "devicename")
	private String devicename;
	@Column(column = "androidversion")
	private String androidversion;
	@Column(column = "appversion")
	private String appversion;

	public int getId() {
		return id;
	}

	public String getResponsestr() {
		return responsestr;
	}

	public void setResponsestr(String responsestr) {
		this.responsestr = responsestr;
	}

	public String getAndroidversion() {
		return androidversion;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getDevicename() {
		return devicename;
	}

	public void setDevicename(String devicename) {
		this.devicename = devicename;
	}

	public void setAndroidversion(String androidversion) {
		this.androidversion = androidversion;
	}

	public String getAppversion() {
		return appversion;
	}

	public void setAppversion(String appversion) {
		this.appversion = appversion;
	}

	public String getRequesturl() {
		return requesturl;
	}

	public void setRequesturl(String requesturl) {
		this.requesturl = requesturl;
	}

	public String getRequestmethod() {
		return requestmethod;
	}

	public void setRequestmethod(String requestmethod) {
		this.requestmethod = requestmethod;
	}

	public String getPostdata() {
		return postdata;
	}

	public void setPostdata(String postdata) {
		this.postdata = postdata;
	}

	public long getPosttime() {
		return posttime;
	}

	public void setPosttime(long posttime) {
		this.posttime = posttime;
	}

	public long getGettime() {
		return gettime;
	}

	public void setGettime(long gettime) {
		this.gettime = gettime;
	}

	public long getSerruntime() {
		return serruntime;
	}

	public void setSerruntime(long serruntime) {
		this.serruntime = serruntime;
	}

	public int getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(int isSuccess) {
		this.isSuccess = isSuccess;
	}

}
