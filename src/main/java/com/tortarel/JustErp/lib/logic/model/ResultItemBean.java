/*
 * Serializable holder pairing a list position and display text with an id and an arbitrary payload
 * object.
 */
package com.tortarel.JustErp.lib.logic.model;

import java.io.Serializable;

public class ResultItemBean implements Serializable {
    public int index;
    public String text;
    public String id;
    public Object obj;
}
