/*
 * Subclass of the full order record that redeclares many of its field names and retypes some of
 * them: o_id and wms_co_id become String, and items becomes a list of AllOrderSkuInfo. It adds
 * image info whose entries build their URL from a domain and a key. The redeclared fields hide the
 * inherited ones rather than replacing them.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.bean;

import com.tortarel.JustErp.common.util.StringUtil;

import java.util.List;

public class AllOrderInfoChildBean extends AllOrderInfoBean {


    public String buyer_message;
    public String buyer_id;
    public String shop_name;
    public String o_id;
    public String status_text;
    public String receiver_address;
    public String node;
    public List<AllOrderSkuInfo> items;
    public double pay_amount;
    public String receiver_name_en;
    public String receiver_phone_en;
    public String receiver_mobile_en;
    public String shop_buyer_id_en;
    public String so_id;
    public String order_date;
    public String remark;
    public String receiver_city;
    public String logistics_company;
    public String wms_co_id;
    public String l_id;
    public String type = "";
    public ImageInfo image_info;
    public String drp_co_id_to = "";//受托公司ID
    public String drp_co_id_from = "";//分销商ID

    public static class ImageInfo {
        public boolean can_add_img;
        public List<Image> images;

        public static class Image {
            public Image() {

            }

            public Image(String domain, String key) {
                this.domain = domain;
                this.key = key;
            }

            public String domain;
            public String key;

            public String getUrl() {
                // Domain and key are joined with no separator, so domain img/ and key a.jpg give
                // img/a.jpg; when StringUtil.isEmpty reports the domain empty, only the key is
                // used.
                return (StringUtil.isEmpty(domain) ? "" : domain) + key;
            }
        }
    }
}
