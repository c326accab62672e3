/*
 * Result callback for a call that either succeeds with a value or fails with a code.
 */
package com.tortarel.JustErp.lib.style.address;

public interface JHTAPICallback<T> {
    void onSuccess(T result, String message);
    void onFailed(int code, String message);
}
