/*
 * Serializable bean for one offline remark choice: its label text, whether it is the current
 * choice, and the empty flag. OfflineRemarkActivity draws the label and the mark from it and
 * returns the label unless empty is set.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.bean;

import java.io.Serializable;

/**
 * 线下备注（便签）选项：文字、是否选中；isEmpty 为 true 的一项表示“清空已设便签”
 */
public class OfflineRemarkBean implements Serializable {
    private String label;
    private boolean selected;
    private boolean empty;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }
}
