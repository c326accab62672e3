/*
 * Serializable, mutable record of a receiver's contact and address fields, with lc_id, lc_name,
 * key, drp_co_id, an index and a default flag. receiver_address, key and drp_co_id start as empty
 * strings; the other fields start as null, false or zero.
 */
package com.tortarel.JustErp.lib.style.address.model;

import java.io.Serializable;

public class AddressModel implements Serializable{
	private static final long serialVersionUID = 1L;
	public int index;
	public String lc_id;
	public String lc_name;
	public String receiver_mobile;
	public String receiver_name;
	public boolean is_default;
	public String receiver_state;
	public String receiver_city;
	public String receiver_district;
	public String receiver_address="";
	public String key="";
	public String drp_co_id="";
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Builds the copy by assigning each field to a new instance rather than calling
		// super.clone. The strings are immutable, so sharing them keeps the copy independent of
		// the original.
		AddressModel clone= new AddressModel();
		try {
			clone.index=this.index;
			clone.lc_id=this.lc_id;
			clone.lc_name=this.lc_name;
			clone.receiver_mobile=this.receiver_mobile;
			clone.receiver_name=this.receiver_name;
			clone.is_default=this.is_default;
			clone.receiver_state=this.receiver_state;
			clone.receiver_city=this.receiver_city;
			clone.receiver_district=this.receiver_district;
			clone.receiver_address=this.receiver_address;
			clone.key=this.key;
			clone.drp_co_id=this.drp_co_id;
		} catch (Throwable throwable) {
		}
		return clone;
	}
}
