/*
 * Serializable value and text pair, both defaulting to empty strings, with a selection flag that
 * starts false.
 */
package com.tortarel.JustErp.lib.style.address.model;

import java.io.Serializable;

public class LogisticsCompanyModel implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public String value="";
	public String text="";
	public boolean isSelect;

}
