/*
 * Serializable holder for two lists of Action entries, each pairing an action code with a display
 * name.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：订单编辑的action信息
 */
public class OrderActionBean implements Serializable {
    public ArrayList<Action> enableEditList;
    public List<Action> actionList;

    public static class Action implements Serializable {
        public String actionCode;
        public String name;
    }
}
