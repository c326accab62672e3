// Stand-in for xUtils 2 (com.lidroid.xutils, not served): only the members this app calls.
package com.lidroid.xutils.http;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.util.ArrayList;
import java.util.List;

public final class ResponseInfo<T> {
    public final T result;
    public final int statusCode;
    private final List<Header> headers;

    /** headerPairs: name/value pairs as received. */
    public ResponseInfo(T result, int statusCode, List<String[]> headerPairs) {
        this.result = result;
        this.statusCode = statusCode;
        this.headers = new ArrayList<>();
        for (String[] pair : headerPairs) {
            headers.add(new BasicHeader(pair[0], pair[1]));
        }
    }

    /** Every header with this name (case-insensitive), in order. */
    public Header[] getHeaders(String name) {
        List<Header> found = new ArrayList<>();
        for (Header header : headers) {
            if (header.getName().equalsIgnoreCase(name)) {
                found.add(header);
            }
        }
        return found.toArray(new Header[0]);
    }
}
