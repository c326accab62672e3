/*
 * Declares a class whose one field holds an event type.
 */
package com.tortarel.JustErp.app.mobileNew.model;

public class EventHandler {

    //事件类型

    String type;


}
