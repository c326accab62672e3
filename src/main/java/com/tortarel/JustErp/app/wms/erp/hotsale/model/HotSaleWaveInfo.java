package com.tortarel.JustErp.app.wms.erp.hotsale.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Fields start as empty strings, zero counts and an empty list, so an instance with nothing
 * assigned reads no nulls.
 */
public class HotSaleWaveInfo implements Serializable {
    public String WaveId = "";// 波次标识

    public String FilterName = "";// 该波次的预售名称：自定义

    public String FilterId = "";// 对应的预售方案的id
    public int WaveRemarkType = 0;// 波次备注颜色：0:默认颜色 1:红色 2:橙色 3:蓝色
    public String WaveType = "";// 默认 销售，分配，分货查询模式
    public String WaveTypeDisPlay = "";// 波次类型描述：自定义 例：销售波次 ，分配波次，预留波次
    public String WaveKey = "";// 该波次的分货查询的编码：自定义 例：销售波次：XSBC，分配波次：FPBC

    public String Skus = "";// 波次里所有商品 sku编码列表
    public ArrayList<SkuInfos> SkuInfos = new ArrayList<>();// 波次商品明细

    public int OrderNub = 0;// 该波次的订单单数
    public int ReservedNub = 0;// 该波次的预留单数
    public int ForecastNub = 0;// 该波次的预约单数
}
