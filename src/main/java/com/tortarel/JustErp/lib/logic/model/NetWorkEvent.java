package com.tortarel.JustErp.lib.logic.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One finished (or failed, code -1) HTTP call, posted on the EventBus for the debug float window
 * when AppConfig.SHOW_DEBUG is on. The window keeps the last ones and the debug screen lists them.
 */
public class NetWorkEvent {

	public String protocolVersion;
	public int code;
	public String xHost;
	public String url;
	public String method;
	public String query;
	public String args;
	public String response;
	/** When the request was sent, as "yyyy-MM-dd HH:mm:ss.SSS". */
	public String startTime;
	/** Milliseconds from sending to the answer. */
	public long costTime;
	/** Display state of the debug list: the response shown in full, and its measured line count. */
	public boolean expand;
	public int lineCount;

	public NetWorkEvent() {
	}

	public NetWorkEvent(String protocolVersion, int code, String xHost, String url, String method, String query,
						String args, String response, long start, long costTime) {
		this.protocolVersion = protocolVersion;
		this.code = code;
		this.xHost = xHost;
		this.url = url;
		this.method = method;
		this.query = query;
		this.args = args;
		this.response = response;
		this.startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date(start));
		this.costTime = costTime;
	}

	/** The text the copy button puts on the clipboard. */
	public String getCopyDesc() {
		return toString();
	}

	@Override
	public String toString() {
		return "Start: " + startTime
				+ "\nCode: " + code
				+ "\nProtocol: " + protocolVersion
				+ "\nxHost: " + xHost
				+ "\nCost: " + costTime + "ms"
				+ "\nUrl: " + url
				+ "\nQuery: " + query
				+ "\nMethod: " + method
				+ "\nArgs: " + args
				+ "\nResponse: " + response;
	}
}
