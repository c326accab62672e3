/*
 * Serializable holder that pairs a key with a list of named actions, each flagged as enabled or
 * not.
 */
package com.tortarel.JustErp.lib.logic.model;

import java.io.Serializable;
import java.util.List;

/**
 * 操作列表日志返回
 */
public class ActionRoleData implements Serializable {
    public static class Action implements Serializable{
        public String name;
        public boolean enable;
    }

    public String key;
    public List<Action> setting;
}
