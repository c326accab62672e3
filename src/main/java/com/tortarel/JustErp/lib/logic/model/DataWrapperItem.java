/*
 * Serializable pairing of an integer type tag with an untyped payload.
 */
package com.tortarel.JustErp.lib.logic.model;

import java.io.Serializable;

public class DataWrapperItem implements Serializable{

    public int type;
    public Object data;

    public DataWrapperItem(int type,Object data){
        this.type = type;
        this.data = data;
    }
}
