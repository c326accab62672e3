/*
 * Cell data for the bin table: a bin code, its display text, and fields for quantity, tag, batch
 * id and a chainable frozen quantity. toString prints the item as {bin:desc}.
 */
package com.tortarel.JustErp.lib.style.bintable;

import android.text.TextUtils;

public class BinItem {
    public String bin;
    /**
     * 支持html
     */
    public String desc;
    public String qty;
    public String tag;
    public String batchId;
    public int freezeQty;
    public BinItem(String bin, String desc) {
        this.bin = bin;
        this.desc = desc;
    }

    public BinItem setFreezeQty(int freezeQty) {
        this.freezeQty = freezeQty;
        return this;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Items are equal when both bin and desc match, and the other fields are ignored;
        // TextUtils.equals treats two nulls as equal. BinTableView relies on this to skip
        // duplicates when appending.
        if (obj instanceof BinItem) {
            BinItem otherBin=(BinItem)obj;
            return TextUtils.equals(otherBin.bin,this.bin)&&TextUtils.equals(otherBin.desc,this.desc);
        }
        return false;
    }

    @Override
    public String toString() {
        return "{"+this.bin+":"+this.desc+"}";
    }
}
