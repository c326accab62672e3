/*
 * Result of the CheckBindLoginId lookup: company id and name, creation time and login phone.
 */
package com.tortarel.JustErp.app.stalls;

public class DrpMsgModel {
    public String created;
    public int co_id;
    public String co_name;
    public String login_id;
}
