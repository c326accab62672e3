/*
 * A serializable record of one packed order, holding order and shop ids, logistics and channel
 * codes, weight, upload state and an error message. equals compares fields one by one and uses
 * TextUtils.equals for strings, so two null strings count as equal. PackStaticsInfoBean uses this
 * equals to skip duplicate sub-packs.
 */
package com.tortarel.JustErp.app.wms.erp.zubao.model;

import android.text.TextUtils;

import java.io.Serializable;

public class ExpPackBean implements Serializable {
	public String sorting_code = "";
	public String sorting_name = "";// 分拣码右方显示的大字
	public boolean isupload = false;// 是否已上传成功
	public int o_id = 0;
	public int shop_id = 0;// 店铺id
	public String so_id = "";// 店铺单号（显示）
	public String l_id = "";// erp物流单号
	public String chosen_channel="";//系统设置，指定的物流渠道
	public String shop_type = "";// 店铺类型
	public String shop_site = "";// 店铺站点

	public double weight = 0;// 重量

	public String lc_code = "";
	public String wh_code = "";
	public int wms_co_id = 0;
	public int co_id = 0;

	public int pack_num = 0;
	public int channel_id = 0;
	public int match_channel_id = 0;
	public String lp_no = "";

	public String error_msg = "";

	public boolean is_sto = false;
	public String receiver_country = "";

	public String receiver_country_name = "";
	public boolean is_play_recipientcountry = false;

	public int packNo = 0;//打包返回的打包码序号

	@Override
	public boolean equals(Object o){
		if (this == o) return true;
		if (!(o instanceof ExpPackBean)) return false;
		ExpPackBean bean = (ExpPackBean) o;
		if (!TextUtils.equals(this.sorting_code,bean.sorting_code)) return false;
		if(!TextUtils.equals(this.sorting_name,bean.sorting_name)) return false;
		// Upload state is part of equality, so the same order before and after a successful upload
		// compares unequal.
		if (this.isupload != bean.isupload) return false;
		if(this.o_id != bean.o_id) return false;
		if(this.shop_id != bean.shop_id) return false;
		if(!TextUtils.equals(this.so_id,bean.so_id)) return false;
		if(!TextUtils.equals(this.l_id,bean.l_id)) return false;
		if(!TextUtils.equals(this.chosen_channel,bean.chosen_channel)) return false;
		if(!TextUtils.equals(this.shop_type,bean.shop_type)) return false;
		if(!TextUtils.equals(this.shop_site,bean.shop_site)) return false;
		// Weights are compared exactly, so 1.5 and 1.5000001 make two beans unequal.
		if(this.weight != bean.weight) return false;
		if(!TextUtils.equals(this.lc_code,bean.lc_code)) return false;
		if(!TextUtils.equals(this.wh_code,bean.wh_code)) return false;
		if(this.wms_co_id != bean.wms_co_id) return false;
		if(this.co_id != bean.co_id) return false;
		if(this.pack_num != bean.pack_num) return false;
		if(this.channel_id != bean.channel_id) return false;
		if(this.match_channel_id != bean.match_channel_id) return false;
		if(!TextUtils.equals(this.lp_no,bean.lp_no)) return false;
		if(!TextUtils.equals(this.error_msg,bean.error_msg)) return false;
		if(this.is_sto != bean.is_sto) return false;

		// receiver_country, receiver_country_name, is_play_recipientcountry and packNo are not
		// compared. Beans that differ only in those fields are equal.
		return true;
	}
}
