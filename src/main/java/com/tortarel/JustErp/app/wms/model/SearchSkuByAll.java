/*
 * Passes a SKU search result between Android components as a Parcelable of six strings.
 * writeToParcel and the Parcel constructor must handle the fields in the same order. Moving one
 * field in only one of them would make each value land in the wrong field when read back.
 */
package com.tortarel.JustErp.app.wms.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchSkuByAll implements Parcelable {
    public String name = "";
    public String pic = "";
    public String coid = "";
    public String coidName = "";
    public String skuId = "";
    public String propertiesValue = "";

    public SearchSkuByAll() {
    }

    /**
     * Overwrites the empty-string defaults with what was read, so a null written to the parcel
     * comes back as null.
     */
    protected SearchSkuByAll(Parcel in) {
        name = in.readString();
        pic = in.readString();
        coid = in.readString();
        coidName = in.readString();
        skuId = in.readString();
        propertiesValue = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(pic);
        dest.writeString(coid);
        dest.writeString(coidName);
        dest.writeString(skuId);
        dest.writeString(propertiesValue);
    }

    /**
     * Returns 0 because the object holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this CREATOR to rebuild objects and arrays from a parcel.
     */
    public static final Creator<SearchSkuByAll> CREATOR = new Creator<SearchSkuByAll>() {
        @Override
        public SearchSkuByAll createFromParcel(Parcel in) {
            return new SearchSkuByAll(in);
        }

        @Override
        public SearchSkuByAll[] newArray(int size) {
            return new SearchSkuByAll[size];
        }
    };
}
