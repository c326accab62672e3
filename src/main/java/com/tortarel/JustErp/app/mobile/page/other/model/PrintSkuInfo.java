/*
 * Carries a SKU record across Android components as a Parcelable. writeToParcel writes eight
 * strings and then the selection flag in a fixed order. CREATOR calls the Parcel constructor,
 * which reads them back in that same order.
 */
package com.tortarel.JustErp.app.mobile.page.other.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PrintSkuInfo implements Parcelable {
    public String skuId = "";
    public String sku_id = "";
    public String name = "";
    public String spec = "";
    /**
     * The quantity is kept as text and defaults to "0", not to a number.
     */
    public String qty = "0";
    public String supplier_i_id = "";
    public String supplier_name = "";
    public String i_id = "";
    public boolean isSelected = false;

    public PrintSkuInfo() {
    }

    @Override
    public String toString() {
        // Shows only the id and the quantity: skuId "A1" with qty "3" gives "{A1,3}".
        return "{" + skuId + "," + qty + "}";
    }

    /**
     * The reads must mirror writeToParcel field for field; a field added or moved in one method
     * must change in the other at the same position.
     */
    protected PrintSkuInfo(Parcel in) {
        skuId = in.readString();
        sku_id = in.readString();
        name = in.readString();
        spec = in.readString();
        qty = in.readString();
        supplier_i_id = in.readString();
        supplier_name = in.readString();
        i_id = in.readString();
        // The flag travels as one byte, 1 for true and 0 for false, so any non-zero byte reads
        // back as true.
        isSelected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(skuId);
        dest.writeString(sku_id);
        dest.writeString(name);
        dest.writeString(spec);
        dest.writeString(qty);
        dest.writeString(supplier_i_id);
        dest.writeString(supplier_name);
        dest.writeString(i_id);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    /**
     * Parcel uses this required static field to rebuild single objects and arrays.
     */
    public static final Creator<PrintSkuInfo> CREATOR = new Creator<PrintSkuInfo>() {
        @Override
        public PrintSkuInfo createFromParcel(Parcel in) {
            return new PrintSkuInfo(in);
        }

        @Override
        public PrintSkuInfo[] newArray(int size) {
            return new PrintSkuInfo[size];
        }
    };
}
