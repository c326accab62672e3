/*
 * Extends the HTTP callback contract with a success hook taking the parsed CallResponse and the
 * raw response.
 */
package com.tortarel.JustErp.lib.logic.storage.internet;

import com.tortarel.JustErp.lib.logic.model.CallResponse;

import org.apache.http.HttpResponse;

public interface JsonHrhander extends HttpResponseHandleInterface {
	public void onSuccess(CallResponse resp, HttpResponse response);
}
