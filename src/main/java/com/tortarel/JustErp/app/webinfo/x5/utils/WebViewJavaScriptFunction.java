/*
 * Declares one callback, onJsFunctionCalled, which receives a string tag.
 */
package com.tortarel.JustErp.app.webinfo.x5.utils;

public interface WebViewJavaScriptFunction {

    void onJsFunctionCalled(String tag);

}
