/*
 * Aggregates packed orders under one operator and sorting code. addSubPack keeps packnum and the
 * total weight in step with the orders list.
 */
package com.tortarel.JustErp.app.wms.erp.zubao.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PackStaticsInfoBean implements Serializable {
	public String operator="";//操作人
	public String operatorName="";
	public int did=0;
	public String sorting_code="";
	public String sorting_name="";
	public int wms_co_id = 0;
	public int shop_id = 0;
	public String shop_type = "";// 店铺类型
	public String shop_site = "";// 店铺站点
	public String lc_code = "";
	public String wh_code = "";
	public String chosen_channel="";//系统设置，指定的物流渠道
	/**
	 * Set only by addSubPack to the size of orders. pack_num is not touched here.
	 */
	public int packnum=0;
	public int pack_num = 0;
	public boolean isupload = false;// 是否已上传成功
	public int channel_id = 0;
	public int match_channel_id = 0;
	public double weight = 0;// 重量

	public void addSubPack(ExpPackBean subPack){
		// orders is public and may have been set to null, so it is recreated before use.
		if(orders==null)orders = new ArrayList< ExpPackBean >();
		// Duplicates by ExpPackBean.equals are ignored. Adding beans of 1.2 and 0.8 to a weight of
		// 0 gives packnum 2 and weight 2.0, and adding either bean again changes neither.
		if(!orders.contains(subPack)) {
			orders.add(subPack);
			packnum = orders.size();
			weight += subPack.weight;
		}
	}

	public ArrayList<ExpPackBean> orders = new ArrayList< ExpPackBean >();
}
