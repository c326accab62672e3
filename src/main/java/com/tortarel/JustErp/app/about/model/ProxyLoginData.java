/*
 * Proxy login result: verification id, risk flag, message and a link.
 */
package com.tortarel.JustErp.app.about.model;

public class ProxyLoginData {
    public String mobile;
    public String loginVerId;
    public boolean hasRisk;
    public String msg;
    public String href;
}
