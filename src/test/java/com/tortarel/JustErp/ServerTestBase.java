package com.tortarel.JustErp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import org.junit.After;
import org.junit.Before;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import erpserver.ErpStubServer;

/** The stand-in server of a test: started on a free port before each test and stopped after it. */
abstract class ServerTestBase {

    ErpStubServer server;

    @Before
    public void startServer() {
        server = ErpStubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** POSTs BODY to PATH of the stand-in server, as form fields to an .aspx page and as JSON to any other path; returns its answer. */
    static JSONObject post(ErpStubServer server, String path, String body) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", path.endsWith(".aspx") ? "application/x-www-form-urlencoded" : "application/json");
            try (OutputStream out = http.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = http.getInputStream()) {
                return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The form field of an aspx call, as the app's form RPC sends it: __CALLBACKPARAM={"Method":METHOD,"Args":ARGS}. */
    static String callback(String method, Object... args) {
        return "__CALLBACKPARAM=" + URLEncoder.encode(new JSONObject().fluentPut("Method", method).fluentPut("Args", args).toJSONString(), StandardCharsets.UTF_8);
    }

    /**
     * An aspx form call to the stand-in server as the app's form RPC sends it, as the logged-in user (u__); returns its
     * ReturnValue, and throws an AssertionError with the page, the method and the server's Message when the call fails.
     */
    static Object aspx(ErpStubServer server, String page, String method, Object... args) {
        JSONObject answer = post(server, page, callback(method, args) + "&u__=" + URLEncoder.encode(JustSP.get().getString("ReturnValue"), StandardCharsets.UTF_8));
        if (!answer.getBooleanValue("IsSuccess")) {
            throw new AssertionError(page + " " + method + ": " + answer.getString("Message"));
        }
        return answer.get("ReturnValue");
    }
}
