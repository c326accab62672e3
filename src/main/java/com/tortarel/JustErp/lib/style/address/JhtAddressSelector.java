/*
 * Builds a vertical view with a bar of four tabs above a list, and leads the user through
 * province, city, county and street lists served by a DefaultAddressProvider. A tap in the list
 * goes to onPick. onPick records the choice and clears the choices below it, asks the provider for
 * the next level through a receiver that stores the list in a field, and then either shows that
 * level or reports the address once the next list is empty or a street is picked. showLevel fills
 * the list from the current level's field, and updateTabs redraws the tabs from the chosen models.
 * The constructor loads provinces and then preselects from an AddressModel.
 */
package com.tortarel.JustErp.lib.style.address;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.style.address.model.AddressModel;
import com.tortarel.JustErp.lib.style.address.model.CityModel;
import com.tortarel.JustErp.lib.style.address.model.CountryModel;
import com.tortarel.JustErp.lib.style.address.model.ProvinceModel;
import com.tortarel.JustErp.lib.style.address.model.StreeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Province → city → district (→ street) picker over a JhtAddressProvider (DefaultAddressProvider,
 * the bundled address data). A row of tabs shows the levels chosen so far; tapping a tab goes back
 * to that level. When the chosen level has no children, the listener gets all levels (missing ones
 * null). An AddressModel with receiver_state/city/district names preselects that address.
 */
public class JhtAddressSelector {

    /**
     * The levels serve both as indices into mTabs and as values of mLevel.
     */
    private static final int LEVEL_PROVINCE = 0;
    private static final int LEVEL_CITY = 1;
    private static final int LEVEL_COUNTY = 2;
    private static final int LEVEL_STREET = 3;

    private final Context mContext;
    private final JhtAddressProvider mProvider;
    private final LinearLayout mView;
    private final TextView[] mTabs = new TextView[4];
    private final ListView mListView;
    private final ArrayAdapter<String> mAdapter;
    private OnAddressSelectedListener mListener;

    /**
     * The level whose list is shown; onPick reads it to know which list the tapped position
     * indexes.
     */
    private int mLevel = LEVEL_PROVINCE;
    private List<ProvinceModel> mProvinces = new ArrayList<>();
    private List<CityModel> mCities = new ArrayList<>();
    private List<CountryModel> mCounties = new ArrayList<>();
    private List<StreeModel> mStreets = new ArrayList<>();
    private ProvinceModel mProvince;
    private CityModel mCity;
    private CountryModel mCounty;
    private StreeModel mStreet;

    public JhtAddressSelector(Context context, AddressModel addressModel) {
        mContext = context;
        mProvider = new DefaultAddressProvider(context);

        mView = new LinearLayout(context);
        mView.setOrientation(LinearLayout.VERTICAL);
        mView.setBackgroundColor(Color.WHITE);

        LinearLayout tabBar = new LinearLayout(context);
        tabBar.setOrientation(LinearLayout.HORIZONTAL);
        // 12 dp converted to pixels for this screen, used as padding on all four sides of each
        // tab.
        int pad = dp(12);
        for (int i = 0; i < mTabs.length; i++) {
            // Copied into a final local so each listener keeps its own tab index.
            final int level = i;
            TextView tab = new TextView(context);
            tab.setPadding(pad, pad, pad, pad);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLevel(level);
                }
            });
            tabBar.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mTabs[i] = tab;
        }
        mView.addView(tabBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mListView = new ListView(context);
        mAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPick(position);
            }
        });
        // Zero height with weight 1 lets the list take the height left below the tab bar.
        mView.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        mProvider.provideProvinces(new JhtAddressProvider.AddressReceiver<ProvinceModel>() {
            @Override
            public void send(List<ProvinceModel> data) {
                mProvinces = data;
            }
        });
        // Called after provideProvinces, so the province list that preselect may show is whatever
        // the receiver stored by then.
        preselect(addressModel);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mContext.getResources().getDisplayMetrics());
    }

    public View getView() {
        return mView;
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Walks down the AddressModel's names for as long as they match: first a province from
     * provideProvince, then a city and a county found by findByName in the lists those selections
     * loaded. The deepest match decides the list shown. No province shows provinces; a province
     * with no matching city shows cities; a matched city shows counties whether or not the county
     * matched. A matched county only sets mCounty, so its tab shows the name, but its streets are
     * not loaded.
     */
    private void preselect(AddressModel model) {
        if (model != null && !TextUtils.isEmpty(model.receiver_state)) {
            ProvinceModel province = mProvider.provideProvince(model.receiver_state);
            if (province != null) {
                selectProvince(province);
                // Reads mCities as the receiver in selectProvince left it; if that list has not
                // been filled by now, no city is found.
                CityModel city = findByName(mCities, model.receiver_city);
                if (city != null) {
                    selectCity(city);
                    CountryModel county = findByName(mCounties, model.receiver_district);
                    if (county != null) {
                        mCounty = county;
                        showLevel(LEVEL_COUNTY);
                        return;
                    }
                    showLevel(LEVEL_COUNTY);
                    return;
                }
                showLevel(LEVEL_CITY);
                return;
            }
        }
        showLevel(LEVEL_PROVINCE);
    }

    /**
     * Returns the first item, in list order, whose name equals name or where either string
     * contains the other. For example, an item named AB matches the name ABC, and so does an item
     * named ABCD. An empty name or a null list gives null, and items with empty names are skipped.
     */
    private <T> T findByName(List<T> list, String name) {
        if (TextUtils.isEmpty(name) || list == null) {
            return null;
        }
        for (T item : list) {
            String itemName = nameOf(item);
            if (!TextUtils.isEmpty(itemName) && (itemName.equals(name) || itemName.contains(name) || name.contains(itemName))) {
                return item;
            }
        }
        return null;
    }

    /**
     * Any other type falls back to String.valueOf, so showLevel can list any item.
     */
    private static String nameOf(Object item) {
        if (item instanceof ProvinceModel) return ((ProvinceModel) item).name;
        if (item instanceof CityModel) return ((CityModel) item).name;
        if (item instanceof CountryModel) return ((CountryModel) item).name;
        if (item instanceof StreeModel) return ((StreeModel) item).name;
        return String.valueOf(item);
    }

    /**
     * Clears every choice and list below the province so nothing from a former province remains;
     * the new cities arrive through the receiver.
     */
    private void selectProvince(ProvinceModel province) {
        mProvince = province;
        mCity = null;
        mCounty = null;
        mStreet = null;
        mCounties = new ArrayList<>();
        mStreets = new ArrayList<>();
        mProvider.provideCitiesWith(province.id, new JhtAddressProvider.AddressReceiver<CityModel>() {
            @Override
            public void send(List<CityModel> data) {
                mCities = data;
            }
        });
    }

    private void selectCity(CityModel city) {
        mCity = city;
        mCounty = null;
        mStreet = null;
        mStreets = new ArrayList<>();
        mProvider.provideCountiesWith(city, new JhtAddressProvider.AddressReceiver<CountryModel>() {
            @Override
            public void send(List<CountryModel> data) {
                mCounties = data;
            }
        });
    }

    /**
     * After each select step the next list is checked at once. When it is empty, the address is
     * reported at this level and the lower levels reach the listener as null; for example, a
     * province with no cities reports province, null, null, null.
     */
    private void onPick(int position) {
        switch (mLevel) {
            case LEVEL_PROVINCE:
                selectProvince(mProvinces.get(position));
                if (Lists.notEmpty(mCities)) {
                    showLevel(LEVEL_CITY);
                } else {
                    finish(null);
                }
                break;
            case LEVEL_CITY:
                selectCity(mCities.get(position));
                if (Lists.notEmpty(mCounties)) {
                    showLevel(LEVEL_COUNTY);
                } else {
                    finish(null);
                }
                break;
            case LEVEL_COUNTY:
                mCounty = mCounties.get(position);
                mStreet = null;
                // Streets are loaded here because the county level has no select helper; the check
                // below reads whatever mStreets holds once this call returns.
                mProvider.provideStreetsWith(mCounty.id, new JhtAddressProvider.AddressReceiver<StreeModel>() {
                    @Override
                    public void send(List<StreeModel> data) {
                        mStreets = data;
                    }
                });
                if (Lists.notEmpty(mStreets)) {
                    showLevel(LEVEL_STREET);
                } else {
                    finish(null);
                }
                break;
            // Street level: the tapped street ends the selection.
            default:
                finish(mStreets.get(position));
                break;
        }
    }

    /**
     * Stores the street so the last tab shows it, redraws the tabs, and passes all four levels to
     * the listener if one is set.
     */
    private void finish(StreeModel street) {
        mStreet = street;
        updateTabs();
        if (mListener != null) {
            mListener.onAddressSelected(mProvince, mCity, mCounty, street);
        }
    }

    /**
     * Refuses a level whose parent is not chosen (&& binds tighter than ||), so a tab cannot open
     * the county list before a city exists; the current level then stays as it was.
     */
    private void showLevel(int level) {
        if (level == LEVEL_CITY && mProvince == null || level == LEVEL_COUNTY && mCity == null
                || level == LEVEL_STREET && mCounty == null) {
            return;
        }
        mLevel = level;
        List<?> items = level == LEVEL_PROVINCE ? mProvinces : level == LEVEL_CITY ? mCities
                : level == LEVEL_COUNTY ? mCounties : mStreets;
        List<String> names = new ArrayList<>();
        // A null list from the provider is shown as an empty list.
        if (items != null) {
            for (Object item : items) {
                names.add(nameOf(item));
            }
        }
        mAdapter.clear();
        mAdapter.addAll(names);
        mAdapter.notifyDataSetChanged();
        updateTabs();
    }

    /**
     * Each tab shows the chosen name, or the prompt string when its level is the next to pick; a
     * null text hides the tab. With only a province chosen, the texts are the province name, the
     * prompt, null and null, so two tabs show. The street tab shows the prompt only while the
     * street level is open. The tab of the current level gets the highlight colour, and the others
     * are dark grey.
     */
    private void updateTabs() {
        String[] texts = {
                mProvince == null ? "请选择" : mProvince.name,
                mCity == null ? (mProvince == null ? null : "请选择") : mCity.name,
                mCounty == null ? (mCity == null ? null : "请选择") : mCounty.name,
                mStreet != null ? mStreet.name : mLevel == LEVEL_STREET ? "请选择" : null};
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setText(texts[i]);
            mTabs[i].setVisibility(texts[i] == null ? View.GONE : View.VISIBLE);
            mTabs[i].setTextColor(i == mLevel ? Color.parseColor("#FF5000") : Color.DKGRAY);
        }
    }
}
