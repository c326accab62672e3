package com.braletro.app.lib.statics;

/**
 * The signed-in user that StaticsManager attaches to every event: user id and name, company id and
 * name, plus optional extra data.
 */
public class LoginInfoSimple {
    public String uid;
    public String uname;
    public String ucoid;
    public String uconame;
    public Object ext;

    public LoginInfoSimple(String uid, String uname, String ucoid, String uconame, Object ext) {
        this.uid = uid;
        this.uname = uname;
        this.ucoid = ucoid;
        this.uconame = uconame;
        this.ext = ext;
    }
}
