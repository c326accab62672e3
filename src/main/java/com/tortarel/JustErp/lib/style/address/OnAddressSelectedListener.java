/*
 * Receives the address the user has picked, with one model for each level from province down to
 * street.
 */
package com.tortarel.JustErp.lib.style.address;

import com.tortarel.JustErp.lib.style.address.model.CityModel;
import com.tortarel.JustErp.lib.style.address.model.CountryModel;
import com.tortarel.JustErp.lib.style.address.model.ProvinceModel;
import com.tortarel.JustErp.lib.style.address.model.StreeModel;

public interface OnAddressSelectedListener {
    void onAddressSelected(ProvinceModel province, CityModel city, CountryModel country, StreeModel street);
}
