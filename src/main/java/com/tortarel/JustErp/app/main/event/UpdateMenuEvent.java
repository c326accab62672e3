/*
 * Event object that carries a menu string and has no behavior.
 */
package com.tortarel.JustErp.app.main.event;

/**
 * 菜单更新 Event
 */
public class UpdateMenuEvent {
    public String menu;

}
