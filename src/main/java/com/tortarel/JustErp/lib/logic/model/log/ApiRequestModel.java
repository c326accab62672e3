/*
 * Carries one logged API call on top of the BaseModel identity fields. The full constructor maps
 * its camel-case arguments onto snake_case fields. The getters and setters keep that underscore
 * form, so bean property names derived from them keep it too.
 */
package com.tortarel.JustErp.lib.logic.model.log;

import java.io.Serializable;

/**
 * One logged API call: url, HTTP method and the called method (url_method), request and response
 * bodies, client start/end times and the server's own start, end and processing times.
 */
public class ApiRequestModel extends BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Leaves every string null and success false; the caller or a deserializer fills the record
     * through the setters.
     */
    public ApiRequestModel() {
        super();
    }

    /**
     * urlMethod is the called method, method the HTTP method; requestStartTime, requestEndTime
     * and milliseconds are the times the server reports.
     */
    public ApiRequestModel(String xHost, String url, String urlMethod, String method, String requestData,
                           String responeData, Boolean result, String startTime, String endTime,
                           String requestStartTime, String requestEndTime, String milliseconds) {
        // Fills only this class's fields; the inherited company, user and device fields stay null
        // until they are set separately.
        super();
        this.x_host = xHost;
        this.url = url;
        this.url_method = urlMethod;
        this.method = method;
        this.request_data = requestData;
        // The responeData argument is stored in response_data.
        this.response_data = responeData;
        // A null result counts as failure, because unboxing null directly would throw: null gives
        // false, FALSE gives false, TRUE gives true.
        this.success = result != null && result;
        this.start_time = startTime;
        this.end_time = endTime;
        // The three server values are stored as the strings given; nothing here parses or compares
        // them.
        this.server_start = requestStartTime;
        this.server_end = requestEndTime;
        this.server_process = milliseconds;
    }

    private String x_host;
    private String url;
    private String method;
    private String url_method;
    private String request_data;
    private String response_data;
    /**
     * Primitive boolean, so a record built with the no-argument constructor reads as failed until
     * setSuccess(true) is called.
     */
    private boolean success;
    private String start_time;
    private String end_time;
    private String server_start;
    private String server_end;
    /**
     * Server processing time is kept as text and never converted to a number.
     */
    private String server_process;

    public String getX_host() {
        return x_host;
    }

    public void setX_host(String x_host) {
        this.x_host = x_host;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getUrl_method() {
        return url_method;
    }

    public void setUrl_method(String url_method) {
        this.url_method = url_method;
    }

    public String getRequest_data() {
        return request_data;
    }

    public void setRequest_data(String request_data) {
        this.request_data = request_data;
    }

    public String getResponse_data() {
        return response_data;
    }

    public void setResponse_data(String response_data) {
        this.response_data = response_data;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getServer_start() {
        return server_start;
    }

    public void setServer_start(String server_start) {
        this.server_start = server_start;
    }

    public String getServer_end() {
        return server_end;
    }

    public void setServer_end(String server_end) {
        this.server_end = server_end;
    }

    public String getServer_process() {
        return server_process;
    }

    public void setServer_process(String server_process) {
        this.server_process = server_process;
    }
}
