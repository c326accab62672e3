/*
 * Camera connection details: address, port, name, login credentials and channel.
 */
package com.tortarel.JustErp.lib.logic.model;

public class CameraInfo {

	public String ip;
	public String port;
	public String name;
	public String login;
	public String password;
	public String chanel;
}
