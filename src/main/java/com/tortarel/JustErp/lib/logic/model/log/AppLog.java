/*
 * Maps one row of the AppLog table through xUtils annotations: an integer id key, an integer type
 * and the record text in data.
 */
package com.tortarel.JustErp.lib.logic.model.log;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A stored log record (LogDb): its AsyncLogUtil.LogType and the record as JSON.
 */
@Table(name = "AppLog")
public class AppLog {

    /**
     * Row key in column id; StartModel carries this same value as its id and serializes it under
     * sqLiteId.
     */
    @Id(column = "id")
    private int id;
    @Column(column = "type")
    private int type;
    @Column(column = "data")
    private String data;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
