/*
 * Holds the identity fields shared by the log records ApiRequestModel, StartModel and
 * TrackingModel, which extend it and add their own fields. Every value except pda is a string, and
 * the setters store whatever they are given without checks.
 */
package com.tortarel.JustErp.lib.logic.model.log;

import java.io.Serializable;

/**
 * Who and what device a log record comes from: company, user, device and app version. os_type "0"
 * stands for Android; pda tells a handheld (PDA mode) from a phone.
 */
public class BaseModel implements Serializable {

    /**
     * Fixed serial version for this class; each subclass declares its own as well.
     */
    private static final long serialVersionUID = 1L;

    private String co_id;
    private String co_name;
    private String u_id;
    private String u_name;
    private String device_id;
    private String device_name;
    /**
     * Kept as text, so any check for Android compares the string "0", not a number.
     */
    private String os_type;
    private String os_version;
    /**
     * Version code is stored as text, so ordering versions numerically means parsing it first.
     */
    private String version_code;
    private String version_name;
    /**
     * Primitive boolean, so a record reads as phone (false) until setPda(true) is called.
     */
    private boolean pda;

    public String getCo_id() {
        return co_id;
    }

    public void setCo_id(String co_id) {
        this.co_id = co_id;
    }

    public String getCo_name() {
        return co_name;
    }

    public void setCo_name(String co_name) {
        this.co_name = co_name;
    }

    public String getU_id() {
        return u_id;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public String getU_name() {
        return u_name;
    }

    public void setU_name(String u_name) {
        this.u_name = u_name;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getOs_type() {
        return os_type;
    }

    public void setOs_type(String os_type) {
        this.os_type = os_type;
    }

    public String getOs_version() {
        return os_version;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public String getVersion_code() {
        return version_code;
    }

    public void setVersion_code(String version_code) {
        this.version_code = version_code;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public boolean isPda() {
        return pda;
    }

    public void setPda(boolean pda) {
        this.pda = pda;
    }
}
