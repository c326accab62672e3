/*
 * Loads the province, city and county tree from the china_city_data.json asset and serves lookups
 * from it. The parsed list sits in a static field shared through the eager singleton.
 * getProvinceList fills it on first use, while the city lookups only read it, so they return empty
 * lists until a province load has happened. clear empties that shared list so the next
 * getProvinceList reads the asset again.
 */
package com.tortarel.JustErp.lib.style.address.controller;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import com.tortarel.JustErp.lib.style.address.Lists;
import com.tortarel.JustErp.lib.style.address.model.CityModel;
import com.tortarel.JustErp.lib.style.address.model.CountryModel;
import com.tortarel.JustErp.lib.style.address.model.ProvinceModel;
import com.tortarel.JustErp.lib.style.address.model.StreeModel;
import com.tortarel.JustErp.lib.style.address.utils.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 获取省市县数据
 */
public class AddressController {
    private static AddressController instance = new AddressController();
    /**
     * Cache of parsed provinces; a null or empty cache means the next getProvinceList reads the
     * asset again.
     */
    private static ArrayList<ProvinceModel> mDistinctList;

    public static AddressController getInstance() {
        return instance;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        // Fills the cache so that later lookups reading mDistinctList directly find data.
        getProvinceList(context);
    }

    /**
     * 获取所有省
     *
     * @return ，每个省都包含着一个城市数据集合
     */
    public synchronized ArrayList<ProvinceModel> getProvinceList(Context context) {
        // Synchronized so that concurrent first calls do not both parse the asset. An empty parse
        // result is not treated as cached, so it is retried on every call.
        if (mDistinctList != null && mDistinctList.size() > 0) {
            return mDistinctList;
        }
        return loadLocalAddressData(context);
    }

    /**
     * Reads and parses the asset on every call and replaces the cache. On any failure the error is
     * only logged, and the previous cache value, possibly null, is returned.
     */
    public ArrayList<ProvinceModel> loadLocalAddressData(Context context) {
        InputStream inputStream = null;
        try {
            AssetManager assetManager = context.getAssets();
            inputStream = assetManager.open("china_city_data.json");
            String wholeFileToString = inputStream2String(inputStream);
            mDistinctList = JsonUtil.parseJson2List(wholeFileToString, ProvinceModel.class);
        } catch (Exception e) {
            Log.d("AddressController", "------->" + e.getMessage());
        } finally {
            if (!isNull(inputStream)) {
                // Close failures are ignored so that a result already stored is still returned.
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return mDistinctList;
    }

    /**
     * Copies the stream one byte at a time until read returns -1, then decodes the bytes with the
     * platform default charset, so the asset must be in that encoding to read correctly.
     */
    public String inputStream2String(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int i = -1;
        while ((i = inputStream.read()) != -1) {
            bos.write(i);
        }
        return bos.toString();
    }

    public boolean isNull(Object obj) {
        if (obj == null || obj == "" || obj.equals("")) {
            return true;
        }
        return false;
    }

    /**
     * @param proviniceId 根据省份id获取城市集合
     */
    public ArrayList<CityModel> getCityListByID(String proviniceId) {
        // Uses an exact, null-safe match on id, and only the first matching province contributes;
        // an unloaded cache gives an empty list.
        ArrayList<CityModel> cityModels = new ArrayList<>();
        if (Lists.notEmpty(mDistinctList)) {
            for (ProvinceModel item : mDistinctList) {
                if (item != null && TextUtils.equals(proviniceId, item.id)) {
                    cityModels.addAll(item.cityList);
                    break;
                }
            }
        }
        return cityModels;
    }

    /**
     * Works like getCityListByID but matches the exact province name, unlike the substring match
     * in provideProvince.
     */
    public ArrayList<CityModel> getCityListByName(String proviniceName) {
        ArrayList<CityModel> cityModels = new ArrayList<>();
        if (Lists.notEmpty(mDistinctList)) {
            for (ProvinceModel item : mDistinctList) {
                if (item != null && TextUtils.equals(proviniceName, item.name)) {
                    cityModels.addAll(item.cityList);
                    break;
                }
            }
        }
        return cityModels;
    }

    /**
     * County entries are stored in the city's cityList field, and a fresh list is returned either
     * way.
     */
    public ArrayList<CountryModel> getCoutryList(CityModel cityModel) {
        ArrayList<CountryModel> countryModels = new ArrayList<>();
        if (cityModel != null && Lists.notEmpty(cityModel.cityList)) {
            countryModels.addAll(cityModel.cityList);
        }
        return countryModels;
    }

    public ArrayList<StreeModel> getStreeList() {
        ArrayList<StreeModel> streeModels = new ArrayList<>();
        return streeModels;
    }

    /**
     * 获取三个个文字
     */
    public String getTextLengthThree(String mText) {
        // Keeps the first three characters and appends an ellipsis, so "abcdef" becomes "abc...",
        // while "abc", an empty string or null come back unchanged.
        if (!TextUtils.isEmpty(mText) && mText.length() > 3)
            mText = mText.substring(0, 3) + "...";
        return mText;
    }

    /**
     * The shared list is cleared in place first, so lists that callers got from getProvinceList
     * also become empty. The reference is then dropped so the asset is loaded again.
     */
    public void clear() {
        if (mDistinctList != null) {
            mDistinctList.clear();
        }
        mDistinctList = null;
    }

    /**
     * True only when the field exists and its text is non-empty; whitespace counts as content.
     */
    public boolean isEditTextHaveCOntent(EditText editText) {
        if (editText == null || editText.getText() == null || TextUtils.isEmpty(editText.getText().toString())) {
            return false;
        }
        return true;
    }
}
