/*
 * Serializable list entry pairing an id with display text and a hasNext flag.
 */
package com.tortarel.JustErp.app.stalls.refactor.model;

import java.io.Serializable;

public class ItemModel implements Serializable {
    public String id;
    public String text;
    public boolean hasNext;
}
