/*
 * Plain serializable holder of name, mobile, address and state, city and district strings, all
 * null until set.
 */
package com.tortarel.JustErp.lib.style.address.model;

import java.io.Serializable;

public class IntellectAddressModel implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String name;
	public String mobile;
	public String address;
	public String state;
	public String city;
	public String district;
	
}
