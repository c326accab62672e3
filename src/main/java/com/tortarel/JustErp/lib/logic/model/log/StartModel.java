package com.tortarel.JustErp.lib.logic.model.log;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * One app start (login) record; id is the row id of its AppLog entry, which the upload reports
 * back for deletion.
 */
public class StartModel extends BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String login_time;
    private String device_uuid;

    @JSONField(name = "sqLiteId")
    public int getId() {
        return id;
    }

    @JSONField(name = "sqLiteId")
    public void setId(int id) {
        this.id = id;
    }

    public String getLogin_time() {
        return login_time;
    }

    public void setLogin_time(String login_time) {
        this.login_time = login_time;
    }

    public String getDevice_uuid() {
        return device_uuid;
    }

    public void setDevice_uuid(String device_uuid) {
        this.device_uuid = device_uuid;
    }

    /**
     * Two records of the same AppLog row are the same record.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StartModel)) return false;
        return id == ((StartModel) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
