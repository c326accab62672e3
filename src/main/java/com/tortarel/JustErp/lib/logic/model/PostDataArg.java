package com.tortarel.JustErp.lib.logic.model;

/**
 * A request argument that is sent as its own form field (key=value) instead of inside "Args".
 */
public class PostDataArg {

	private String key;
	private String value;

	public PostDataArg(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return key + "=" + value;
	}
}
