/*
 * Declares a class with package-private host and method string fields.
 */
package com.tortarel.JustErp.app.mobileNew.model;

public class PostEventData {

    String host;
    String method;
}
