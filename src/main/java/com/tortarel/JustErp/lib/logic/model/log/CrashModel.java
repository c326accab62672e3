/*
 * Serializable crash record that holds a device id, crash time, message, detail and cookie as
 * strings, plus an int id. A no-arg constructor leaves every field unset, and the four-argument
 * one fills all but the cookie and id. Accessors read and write the fields directly. Through
 * fastjson, the id is exchanged under the JSON key "sqLiteId" rather than "id".
 */
package com.tortarel.JustErp.lib.logic.model.log;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class CrashModel extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String cookie;
    private String device_id;
    private String crash_time;
    private String crash_message;
    private String crash_detail;

    public CrashModel() {
        super();
    }

    public CrashModel(String device_id, String crash_time, String crash_message, String crash_detail) {
        super();
        this.device_id = device_id;
        this.crash_time = crash_time;
        this.crash_message = crash_message;
        this.crash_detail = crash_detail;
    }


    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    /**
     * Overrides the superclass accessor so that it reads and writes this class's own device_id
     * field, the same one the four-argument constructor sets.
     */
    @Override
    public String getDevice_id() {
        return device_id;
    }

    @Override
    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getCrash_time() {
        return crash_time;
    }

    public void setCrash_time(String crash_time) {
        this.crash_time = crash_time;
    }

    public String getCrash_message() {
        return crash_message;
    }

    public void setCrash_message(String crash_message) {
        this.crash_message = crash_message;
    }

    public String getCrash_detail() {
        return crash_detail;
    }

    public void setCrash_detail(String crash_detail) {
        this.crash_detail = crash_detail;
    }

    /**
     * The annotation on both getter and setter makes fastjson write and read this value as
     * "sqLiteId". An id left unset serializes as 0.
     */
    @JSONField(name = "sqLiteId")
    public int getId() {
        return id;
    }

    @JSONField(name = "sqLiteId")
    public void setId(int id) {
        this.id = id;
    }
}
