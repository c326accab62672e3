/*
 * Serializable bean for a JSON object keyed true, false, null and !null, which are not legal Java
 * names; fastjson's JSONField maps each key to an underscored field.
 */
package com.tortarel.JustErp.app.mobileNew.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class JsonTypeBean implements Serializable {


    @JSONField(name="true")
    private String _true;
    @JSONField(name="false")
    private String _false;
    /**
     * The null and !null keys map to booleans, unlike the string values for true and false.
     */
    @JSONField(name="null")
    private boolean _nullTrue;
    @JSONField(name="!null")
    private boolean _nullFalse;

    public String get_true() {
        return _true;
    }

    public void set_true(String _true) {
        this._true = _true;
    }

    public String get_false() {
        return _false;
    }

    public void set_false(String _false) {
        this._false = _false;
    }
}
