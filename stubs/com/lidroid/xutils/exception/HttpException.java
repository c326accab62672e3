// Stand-in for xUtils 2 (com.lidroid.xutils, not served): only the members this app calls.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(Throwable throwable) {
        super(throwable);
    }

    /** An HTTP error status with its reason phrase; only the phrase is kept, as nothing reads the status. */
    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
    }
}
