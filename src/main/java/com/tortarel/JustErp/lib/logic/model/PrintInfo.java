package com.tortarel.JustErp.lib.logic.model;

/**
 * A configured network printer (PrintUtil): PrintType is the name it is looked up by (an express
 * company id, "PACK", ...), Text its display name, ServiseKey the server's id of the setting.
 */
public class PrintInfo {

	public String PrintType;
	public String Text;
	public String Ip;
	public int Port;
	public int ServiseKey;
}
