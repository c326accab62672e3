/*
 * Serializable province node holding an index, id and name, plus a list of CityModel entries
 * beneath it.
 */
package com.tortarel.JustErp.lib.style.address.model;

import java.io.Serializable;
import java.util.List;

public class ProvinceModel implements Serializable{
	private static final long serialVersionUID = 1L;
	public int index;
	public String id = "";
	public String name = "";
	public List<CityModel> cityList;

}
