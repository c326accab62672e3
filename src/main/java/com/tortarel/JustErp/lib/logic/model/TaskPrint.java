package com.tortarel.JustErp.lib.logic.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One print job for a network printer (ServicesPrint): the printer address and either one
 * printCode or, when printCode is empty, the commands in dataList sent one after another.
 */
public class TaskPrint {

	public String ip = "";
	public int port;
	public String printCode;
	/** Copies to print. */
	public int fillQty = 1;
	public List<String> dataList = new ArrayList<String>();
}
