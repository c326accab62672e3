package com.tortarel.common_http.util.tools;

import com.google.gson.Gson;

/**
 * The shared Gson of the network layer.
 */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    public static Gson getInstance() {
        return GSON;
    }
}
