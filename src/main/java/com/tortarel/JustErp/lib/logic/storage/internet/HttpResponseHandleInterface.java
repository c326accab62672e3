/*
 * Callback contract for HTTP requests: completion and failure hooks, plus one shared static
 * Handler.
 */
package com.tortarel.JustErp.lib.logic.storage.internet;

import android.os.Handler;

public interface HttpResponseHandleInterface
{

	public Handler _mHandler = new Handler();

	/**
	 * 关闭窗口的回调
	 */
	public void onFinish();

	public void onFailure(String errCode, String msg);
}
