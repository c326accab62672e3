package com.tortarel.JustErp.lib.logic.model;

/**
 * 售后问题分类
 */
public class AftersaleQuestion {
    public String type;
    public String desc;
}
