/*
 * Serves address picker data from AddressController's cached asset list. Each level reaches its
 * AddressReceiver as a fresh ArrayList copy, so adding or removing items in a received list leaves
 * the cache's list unchanged. provideProvinces and provideProvince load the cache through
 * getProvinceList. The city lookup only reads the cache and sends an empty list until a province
 * call has loaded it.
 */
package com.tortarel.JustErp.lib.style.address;

import android.content.Context;

import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.style.address.controller.AddressController;
import com.tortarel.JustErp.lib.style.address.model.CityModel;
import com.tortarel.JustErp.lib.style.address.model.CountryModel;
import com.tortarel.JustErp.lib.style.address.model.ProvinceModel;
import com.tortarel.JustErp.lib.style.address.model.StreeModel;

import java.util.ArrayList;
import java.util.List;

public class DefaultAddressProvider implements JhtAddressProvider {

    private Context mContext;

    public DefaultAddressProvider(Context context) {
        this.mContext = context;
    }

    @Override
    public void provideProvinces(final AddressReceiver<ProvinceModel> addressReceiver) {
        ArrayList<ProvinceModel> local = AddressController.getInstance().getProvinceList(mContext);

        // When Lists.notEmpty rejects the loaded list, the receiver is not called at all, so
        // callers get no empty-list callback.
        if (!Lists.notEmpty(local)) return;
        List<ProvinceModel> addressList = new ArrayList<>(local);
        addressReceiver.send(addressList);
    }

    @Override
    public ProvinceModel provideProvince(String province) {
        List<ProvinceModel> all = AddressController.getInstance().getProvinceList(mContext);
        if (!Lists.notEmpty(all)) return null;
        ProvinceModel provinceModel = null;
        // The first province whose name contains the query wins, so a query "AB" matches a stored
        // name "ABC". The match's position is written into index on the cached model itself, so
        // every later reader of the cache sees it.
        for (int i = 0; i < all.size(); i++) {
            ProvinceModel model = all.get(i);
            if (model != null && !StringUtil.isEmpty(model.name) && !StringUtil.isEmpty(province) && model.name.contains(province)) {
                provinceModel = all.get(i);
                provinceModel.index = i;
                break;
            }
        }

        return provinceModel;
    }

    @Override
    public void provideCitiesWith(String province, final AddressReceiver<CityModel> addressReceiver) {
        // The value is compared with ProvinceModel.id by exact match; an unknown id or an unloaded
        // cache sends an empty list.
        ArrayList<CityModel> local = AddressController.getInstance().getCityListByID(province);
        List<CityModel> cityModels = new ArrayList<>(local);
        addressReceiver.send(cityModels);
    }

    @Override
    public void provideCountiesWith(CityModel city, final AddressReceiver<CountryModel> addressReceiver) {
        // Counties are taken from the city's own cityList, so a null city or one with no entries
        // sends an empty list.
        ArrayList<CountryModel> local = AddressController.getInstance().getCoutryList(city);
        List<CountryModel> coutryModels = new ArrayList<>(local);
        addressReceiver.send(coutryModels);
    }

    @Override
    public void provideStreetsWith(String countyId, final AddressReceiver<StreeModel> addressReceiver) {
        ArrayList<StreeModel> streeModels = AddressController.getInstance().getStreeList();
        List<StreeModel> models = new ArrayList<>(streeModels);
        addressReceiver.send(models);
    }
}
