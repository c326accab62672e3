/*
 * Request body for changing a password: current login, current password and the new one entered
 * twice.
 */
package com.tortarel.JustErp.app.about.model;

public class ChangePwdReqBean {
    public String user_coid;

    public String login_id;

    public String password;

    public String new_password1;

    public String new_password2;
}
