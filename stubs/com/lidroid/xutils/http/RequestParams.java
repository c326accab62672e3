// Stand-in for xUtils 2 (com.lidroid.xutils, not served): only the members this app calls.
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

/** Form fields sent as the request body (application/x-www-form-urlencoded, UTF-8). */
public class RequestParams {
    private final List<String[]> bodyParams = new ArrayList<>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    /** Name/value pairs in the order added. */
    public List<String[]> getBodyParams() {
        return bodyParams;
    }
}
