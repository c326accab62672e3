/*
 * Holds login response values as public mutable fields, with no logic.
 */
package com.tortarel.JustErp.app.main.login.model;

public class LoginData {
    public String href;//跳转链接
    public String loginVerId;
    public String msg;
    public String mobile;
    public boolean hasRisk;
}
