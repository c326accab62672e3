/*
 * Selectable option with an id, display text and a checked flag that starts false.
 */
package com.tortarel.JustErp.app.mobile.crm.model;

import java.io.Serializable;

public class CommonCheckModel implements Serializable {

    public int id;  //唯一标识
    public String value;  //显示文本
    public boolean isChecked = false;   //是否选中
}
