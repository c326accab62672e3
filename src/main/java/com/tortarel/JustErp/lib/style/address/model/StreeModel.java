/*
 * Serializable leaf entry holding an index and an id and name that default to empty strings, with
 * no child list.
 */
package com.tortarel.JustErp.lib.style.address.model;

import java.io.Serializable;

public class StreeModel implements Serializable{
	private static final long serialVersionUID = 1L;
	public int index;
	public String id = "";
	public String name = "";
}
