package com.tortarel.JustErp.app.wms.erp.photosearch.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A SKU as the photo screens show it: read from GetSkuList rows (fastjson, snake_case keys) and
 * passed between screens as a Parcelable. oss_img is the SKU's first photo in the image library,
 * similarity the score a photo search gave it, photoStatus the photo label it was listed under.
 */
public class SkuItemBean implements Parcelable {
    public String sku_id;
    public String i_id;
    public String name;
    public String properties_value;
    public String pic;
    public String pic_big;
    public String bin;
    public String oss_img;
    public String similarity;
    public String photoStatus;
    /** Stock and frozen stock of the SKU, as GetSkuList returns them (read by the item-number search). */
    public String sku_qty;
    public String freeze_qty;

    public SkuItemBean() {
    }

    protected SkuItemBean(Parcel in) {
        sku_id = in.readString();
        i_id = in.readString();
        name = in.readString();
        properties_value = in.readString();
        pic = in.readString();
        pic_big = in.readString();
        bin = in.readString();
        oss_img = in.readString();
        similarity = in.readString();
        photoStatus = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sku_id);
        dest.writeString(i_id);
        dest.writeString(name);
        dest.writeString(properties_value);
        dest.writeString(pic);
        dest.writeString(pic_big);
        dest.writeString(bin);
        dest.writeString(oss_img);
        dest.writeString(similarity);
        dest.writeString(photoStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SkuItemBean> CREATOR = new Creator<SkuItemBean>() {
        @Override
        public SkuItemBean createFromParcel(Parcel in) {
            return new SkuItemBean(in);
        }

        @Override
        public SkuItemBean[] newArray(int size) {
            return new SkuItemBean[size];
        }
    };
}
