/*
 * Serializable value/text pair with public fields. The no-argument constructor leaves both fields
 * null; the two-argument constructor sets both.
 */
package com.tortarel.JustErp.app.stalls.refactor.model;

import java.io.Serializable;

/**
 * 分销商（拿货/批发开单时选择的客户）：value 为分销商 id，text 为名称；散客也用此模型表示
 */
public class DrpModel implements Serializable {
    public String value;
    public String text;

    public DrpModel() {
    }

    public DrpModel(String value, String text) {
        this.value = value;
        this.text = text;
    }
}
