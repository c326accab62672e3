/*
 * Serializable record of one H5 page request, holding its url, title and request time. The
 * two-argument constructor stamps the time itself, while the no-arg constructor leaves it null. It
 * has two integer ids: H5RequestLogId, and id, which fastjson maps to the JSON key "sqLiteId".
 */
package com.tortarel.JustErp.lib.logic.model.log;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class H5RequestModel extends BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;
    private String title;
    private int H5RequestLogId;
    private String requestTime;
    private int id;

    public H5RequestModel() {
        super();
    }

    public H5RequestModel(String url, String title) {
        super();
        this.url = url;
        this.title = title;
        // Stores the current epoch time in milliseconds as a decimal string, not as a number, so
        // later comparisons are textual unless callers parse it.
        this.requestTime = System.currentTimeMillis() + "";
    }

    public String getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    @JSONField(name = "sqLiteId")
    public int getId() {
        return id;
    }

    @JSONField(name = "sqLiteId")
    public void setId(int id) {
        this.id = id;
    }

    public int getH5RequestLogId() {
        return H5RequestLogId;
    }

    /**
     * The parameter differs from the field only by case, so this assignment needs no "this." to
     * reach the field.
     */
    public void setH5RequestLogId(int h5RequestLogId) {
        H5RequestLogId = h5RequestLogId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
