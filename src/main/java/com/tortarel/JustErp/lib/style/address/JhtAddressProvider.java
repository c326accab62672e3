/*
 * Contract for address picker data, level by level: provinces, then the cities of a province, the
 * counties of a city and the streets of a county. Four of the five levels arrive through
 * AddressReceiver.send, while provideProvince returns its match directly.
 */
package com.tortarel.JustErp.lib.style.address;

import com.tortarel.JustErp.lib.style.address.model.CityModel;
import com.tortarel.JustErp.lib.style.address.model.CountryModel;
import com.tortarel.JustErp.lib.style.address.model.ProvinceModel;
import com.tortarel.JustErp.lib.style.address.model.StreeModel;

import java.util.List;

/**
 * 地址选择器，地址数据
 */
public interface JhtAddressProvider {

    void provideProvinces(AddressReceiver<ProvinceModel> addressReceiver);

    ProvinceModel provideProvince(String province);

    void provideCitiesWith(String province, AddressReceiver<CityModel> addressReceiver);

    void provideCountiesWith(CityModel city, AddressReceiver<CountryModel> addressReceiver);

    void provideStreetsWith(String countyId, AddressReceiver<StreeModel> addressReceiver);

    /**
     * Callback that carries one level's list.
     */
    interface AddressReceiver<T> {
        void send(List<T> data);
    }
}
