/*
 * Serializable leaf entry holding an index and an id and name that default to empty strings.
 */
package com.tortarel.JustErp.lib.style.address.model;

import java.io.Serializable;

public class CountryModel implements Serializable{
	private static final long serialVersionUID = 1L;
	public int index;
	public String id = "";
	public String name = "";
}
