/*
 * Holds the warehouse handheld app's settings as public fields, each tagged with
 * WMSSettingAnnotation metadata, plus a few methods that turn those values into decisions. The
 * three overIn checks compare OverInSetting against fixed strings. Several feature checks ignore
 * the fields: each one reads the JSON string stored under baseconfig_switch through JustSP, parses
 * it with fastjson into WmsConfigEntity, and tests a single key for "true", returning false when
 * the string is empty or any step fails. getWaveShowBean, getProducedBatchVisiableSetting and the
 * SKU-info display list fill in default objects lazily and store them back into their fields.
 * Nested static beans describe wave-list display modes, owners, shops, and barcode substring and
 * split rules.
 */
package com.tortarel.JustErp.lib.logic.model.base;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.base.annotation.WMSSettingAnnotation;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Instances are flat bags of public, mutable fields that callers read and assign directly. Nothing
 * in this class checks that fields agree with each other; the methods below only compare field
 * values or consult the stored switch string.
 */
@SuppressWarnings("unused")
public class WMSSettingModel {

    /**
     * OverInSetting is compared against these three values. Any other value, including null, makes
     * all three overIn checks return false.
     */
    public static final String OVERIN_ALLOW = "allow";
    public static final String OVERIN_ALERT = "alert";
    public static final String OVERIN_REFURSE = "not_allow";

    /**
     * A free-form string, not an enum. Only exact, case-sensitive matches of the three constants
     * above are recognised, so for example "Allow" makes overInIsAllow return false.
     */
    @WMSSettingAnnotation(description = "\u91c7\u8d2d\u5165\u5e93\u8d85\u5165\u5904\u7406")
    public String OverInSetting;

    /**
     * TextUtils.equals treats two nulls as equal, but the constant is never null. A null
     * OverInSetting therefore gives false here rather than throwing.
     */
    public boolean overInIsAllow() {
        return TextUtils.equals(OVERIN_ALLOW, OverInSetting);
    }

    public boolean overInIsAlert() {
        return TextUtils.equals(OVERIN_ALERT, OverInSetting);
    }

    /**
     * At most one of the three overIn checks can be true at a time, because each compares the same
     * field against a different constant.
     */
    public boolean overInIsRefuse() {
        return TextUtils.equals(OVERIN_REFURSE, OverInSetting);
    }

    /**
     * Answers from the IsEnableWmsAddwaveUpgrade field as currently assigned. It does not consult
     * the stored baseconfig_switch string, even though that field's annotation carries a
     * remoteKey.
     */
    public boolean isNewAdd() {
        return IsEnableWmsAddwaveUpgrade;
    }


    /**
     * Each call reads the string stored under baseconfig_switch through JustSP and parses it
     * again. Nothing is cached, so a change to the stored string takes effect on the very next
     * call, and every call pays for a full JSON parse.
     */
    @WMSSettingAnnotation(description = "\u62e3\u8d27\u662f\u5426\u5f3a\u5236\u7ed1\u5b9a\u62e3\u8d27\u8f66-\u57fa\u7840\u8bbe\u7f6e", remoteKey = "pda.pick.pickcar")
    public boolean isPickBindPickCar() {
        try {
            // An empty stored value short-circuits to false without attempting a parse.
            String baseconfigSwitch = JustSP.get().getString("baseconfig_switch");
            if (StringUtil.isEmpty(baseconfigSwitch)) {
                return false;
            } else {
                WmsConfigEntity entity = JSONObject.parseObject(baseconfigSwitch, WmsConfigEntity.class);
                // Compares the value's toString with "true", so both a JSON boolean true and the
                // string "true" pass, while "TRUE", 1 or "1" give false. If the key is absent and
                // get yields null, calling toString throws, and the catch below turns that into
                // false.
                return "true".equals(entity.get("pda.pick.pickcar").toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * 是否使用新的读取商品信息服务
     */
    @WMSSettingAnnotation(description = "\u5317\u9e25/PDA\u4f7f\u7528\u65b0\u7684\u626b\u7801\u8bfb\u53d6\u5546\u54c1\u4fe1\u606f\u670d\u52a1", remoteKey = "load.sku.new.pda.service")
    public boolean isLoadSkuSnExtra() {
        try {
            String baseconfigSwitch = JustSP.get().getString("baseconfig_switch");
            if (StringUtil.isEmpty(baseconfigSwitch)) {
                return false;
            } else {
                WmsConfigEntity entity = JSONObject.parseObject(baseconfigSwitch, WmsConfigEntity.class);
                return "true".equals(entity.get("load.sku.new.pda.service").toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * 批次拣货完成的情况，如果存在未拣货完成的商品，排除手动跳过的商品明细
     */
    @WMSSettingAnnotation(description = "\u6279\u6b21\u62e3\u8d27\u5b8c\u6210\u7684\u60c5\u51b5\uff0c\u5982\u679c\u5b58\u5728\u672a\u62e3\u8d27\u5b8c\u6210\u7684\u5546\u54c1\uff0c\u6392\u9664\u624b\u52a8\u8df3\u8fc7\u7684\u5546\u54c1\u660e\u7ec6", remoteKey = "wms.pick.systemskip.sku")
    public boolean isPickSkipOpt() {
        try {
            String baseconfigSwitch = JustSP.get().getString("baseconfig_switch");
            if (StringUtil.isEmpty(baseconfigSwitch)) {
                return false;
            } else {
                WmsConfigEntity entity = JSONObject.parseObject(baseconfigSwitch, WmsConfigEntity.class);
                return "true".equals(entity.get("wms.pick.systemskip.sku").toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * 获取视频监控的超时时长，目前固定为 3
     */
    @WMSSettingAnnotation(description = "\u6279\u6b21\u62e3\u8d27\u5b8c\u6210\u7684\u60c5\u51b5\uff0c\u5982\u679c\u5b58\u5728\u672a\u62e3\u8d27\u5b8c\u6210\u7684\u5546\u54c1\uff0c\u6392\u9664\u624b\u52a8\u8df3\u8fc7\u7684\u5546\u54c1\u660e\u7ec6", remoteKey = "wms.videoMonitor.timeout")
    public long getVideoTime() {
        try {
            String baseconfigSwitch = JustSP.get().getString("baseconfig_switch");
            if (StringUtil.isEmpty(baseconfigSwitch)) {
                return 3L;
            } else {
                WmsConfigEntity entity = JSONObject.parseObject(baseconfigSwitch, WmsConfigEntity.class);
            }
            return 3L;
        } catch (Throwable e) {
            e.printStackTrace();
            return 3L;
        }
    }


    /**
     * 一单多货验货不允许扫描唯一码验货
     */
    @WMSSettingAnnotation(description = "\u4e00\u5355\u591a\u8d27\u9a8c\u8d27\u4e0d\u5141\u8bb8\u626b\u63cf\u552f\u4e00\u7801\u9a8c\u8d27-\u7edf\u4e00\u529f\u80fd", remoteKey = "checkout.xinventory.intercept.r")
    public boolean isCheckOutSkuSn() {
        try {
            String baseconfigSwitch = JustSP.get().getString("baseconfig_switch");
            if (StringUtil.isEmpty(baseconfigSwitch)) {
                return false;
            } else {
                WmsConfigEntity entity = JSONObject.parseObject(baseconfigSwitch, WmsConfigEntity.class);
                return "true".equals(entity.get("checkout.xinventory.intercept.r").toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    //o2o小时达订单拣货
    @WMSSettingAnnotation(description = "o2o\u5c0f\u65f6\u8fbe\u8ba2\u5355\u5f00\u5173/(\u7edf\u4e00\u529f\u80fd\u5f00\u5173)", remoteKey = "order.o2o.app.pick")
    public boolean isO2Opick() {
        try {
            String baseconfigSwitch = JustSP.get().getString("baseconfig_switch");
            if (StringUtil.isEmpty(baseconfigSwitch)) {
                return false;
            } else {
                WmsConfigEntity entity = JSONObject.parseObject(baseconfigSwitch, WmsConfigEntity.class);
                return "true".equals(entity.get("order.o2o.app.pick").toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    private WmsConfigEntity wmsConfig;


    /**
     * All four conditions must hold. For example, OpenWmsMobileBin true, PackActivated true,
     * SkuSnActivated false and EnableProducedBatch false gives true. Turning on either
     * SkuSnActivated or EnableProducedBatch makes it false whatever the other two are.
     */
    public boolean isDynamicBinSupport() {
        return this.OpenWmsMobileBin && this.PackActivated && !this.SkuSnActivated && !EnableProducedBatch;
    }

    /**
     * Can be null until getWaveShowBean runs. Code that reads this field directly must handle
     * null; the getter does not.
     */
    @WMSSettingAnnotation(description = "\u62e3\u8d27\u6279\u6b21\u663e\u793a\u8bbe\u7f6e")
    public PDAWaveListShowSettingBean PDAWaveListShowSetting;

    /**
     * Lazily installs an empty bean in the field, so later calls and direct field reads see the
     * same instance. A fresh bean has a null show_type, so every mode check on it returns false.
     */
    public PDAWaveListShowSettingBean getWaveShowBean() {
        if (PDAWaveListShowSetting == null) {
            PDAWaveListShowSetting = new PDAWaveListShowSettingBean();
        }
        return PDAWaveListShowSetting;
    }

    /**
     * Same lazy pattern as getWaveShowBean. The new bean is stored back into the field, with both
     * of its flags false.
     */
    public ProducedBatchVisiableSettingBean getProducedBatchVisiableSetting() {
        if (ProducedBatchVisiableSetting == null) {
            ProducedBatchVisiableSetting = new ProducedBatchVisiableSettingBean();
        }
        return ProducedBatchVisiableSetting;
    }

    /**
     * Boxed Integer, so it stays null when unset. Unboxing it into an int without a null check
     * would throw a NullPointerException.
     */
    @WMSSettingAnnotation(description = "\u552f\u4e00\u7801\u957f\u5ea6")
    public Integer NumSkuSNLength;//唯一码长度


    @WMSSettingAnnotation(description = "\u8865\u8d27\u5224\u65ad\u751f\u4ea7\u6279\u6b21")
    public boolean AddPickWaveCheckProduce = false;//补货判断生产批次
    @WMSSettingAnnotation(description = "\u751f\u4ea7\u6279\u6b21\u53f7\u65e5\u671f\u63d0\u53d6\u6b63\u5219\u8868\u8fbe\u5f0f")
    public String BatchPattern; //生产批次


    /**
     * 重量单位
     */
    @WMSSettingAnnotation(description = "\u91cd\u91cf\u5355\u4f4dkg/g")
    public String WeightNameConvert = "kg";

    @WMSSettingAnnotation(description = "\u662f\u5426\u5f00\u542f\u5584\u7ba1\u552f\u4e00\u7801")
    public boolean IsSNConvertSGBarCode = false;

    /**
     * Defaults to true, unlike most switches in this class, which start false. It keeps that value
     * unless something assigns the field.
     */
    @WMSSettingAnnotation(description = "\u65b0\u589e\u65e0\u91c7\u8d2d\u5165\u5e93")
    public boolean AddInWithoutPurchase = true;      //新增无采购入库

    /**
     * The field starts as "kg" but can be overwritten. An empty value still yields "kg", while any
     * non-empty value, such as "g", is returned as is without being validated against a known set
     * of units.
     */
    public String getWeightName() {
        if (StringUtil.isEmpty(this.WeightNameConvert)) {
            return "kg";
        } else {
            return this.WeightNameConvert;
        }
    }

    //商品库存到仓位
    @WMSSettingAnnotation(description = "\u5f00\u542f\u5546\u54c1\u5e93\u5bb9\u5230\u4ed3\u4f4d")
    public boolean IsEnableSkuBinCapacitys;
    //非精确库存拣货忽略库存
    @WMSSettingAnnotation(description = "\u975e\u7cbe\u786e\u5e93\u5b58\u62e3\u8d27\u5ffd\u7565\u5e93\u5b58")
    public boolean IsPickingIgnoreInventory;
    //下架、移货数量不能超过库位未预占数
    @WMSSettingAnnotation(description = "\u4e0b\u67b6\u3001\u79fb\u8d27\u6570\u91cf\u4e0d\u80fd\u8d85\u8fc7\u5e93\u4f4d\u672a\u9884\u5360\u6570")
    public boolean IsCheckBinPreReduceStock;


    @WMSSettingAnnotation(description = "\u4e00\u8d27\u4e00\u4f4d")
    public boolean SkuOnlyOneBin;

    /**
     * One of the four inputs to isDynamicBinSupport, which requires it to be true.
     */
    @WMSSettingAnnotation(description = "\u7cbe\u786e\u5e93\u5b58")
    public boolean PackActivated;
    @WMSSettingAnnotation(description = "\u9010\u4ef6\u626b\u63cf\u8bbe\u7f6e\u83dc\u5355\u662f\u5426\u5c55\u793a")
    public boolean HasByEachMenu;
    /**
     * An integer level rather than a flag. The detail text documents the values 0 through 3, and
     * an unset field reads 0, the first of them.
     */
    @WMSSettingAnnotation(description = "\u552f\u4e00\u7801\u72b6\u6001\u7ba1\u63a7", detail = "0:\u4e0d\u7ba1\u63a7\uff08\u552f\u4e00\u7801\u5f00\u5173\u5173\u95ed\uff09\n" +
            "1:\u5f31 \uff08\u53ea\u6709\u62e3\u8d27\u52fe\u9009\u9010\u4ef6\u626b\u63cf\u548c\u9a8c\u8d27\u65f6\u5224\u65ad\u552f\u4e00\u7801\u64cd\u4f5c\u72b6\u6001\uff0c\u5176\u4ed6\u8282\u70b9\u626b\u63cf\u552f\u4e00\u7801\u8f6c\u5316\u4e3a\u5546\u54c1\u7f16\u7801\u5904\u7406\uff09\n" +
            "2:\u4e2d \uff08\u626b\u63cf\u552f\u4e00\u7801\u65f6\u5224\u65ad\u8ddf\u8e2a\u4fe1\u606f\u4e2d\u552f\u4e00\u7801\u7684\u64cd\u4f5c\u72b6\u6001\uff09\n" +
            "3:\u5f3a \uff08\u626b\u63cf\u552f\u4e00\u7801\u65f6\u5224\u65ad\u8ddf\u8e2a\u4fe1\u606f\u552f\u4e00\u7801\u7684\u64cd\u4f5c\u72b6\u6001\u548c\u4ed3\u4f4d\uff08\u8981\u6c42 \u4ed3\u5185\u64cd\u4f5c\u3001\u62e3\u8d27\u64ad\u79cd\u3001\u9a8c\u8d27\u51fa\u5e93 \u5f3a\u5236\u626b\u63cf\u552f\u4e00\u7801\u5f00\u542f\uff0c\u624d\u53ef\u4ee5\u5f00\u542f\u6b64\u5f00\u5173\uff09\uff09")
    public int GetSkuSnControlStatus;
    @WMSSettingAnnotation(description = "\u7ec4\u56e2\u9a8c\u8d27\u652f\u6301\u70b9\u51fb\u5546\u54c1\u4fe1\u606f\u76f4\u63a5\u9a8c\u8d27")
    public boolean GroupCheckoutBySku;
    @WMSSettingAnnotation(description = "\u5141\u8bb8\u5355\u636e\u9644\u4ef6\u4e0a\u4f20", remoteKey = "wms.inout.attachment.open")
    public boolean IsOpenInoutAttachment;
    /**
     * This is the value isNewAdd returns.
     */
    @WMSSettingAnnotation(description = "\u65b0\u7248\u8865\u8d27(\u5e93\u5bb9\u7ef4\u62a4\uff0c\u8865\u8d27\u4e0a\u67b6)", remoteKey = "wms.addwave.upgrade")
    public boolean IsEnableWmsAddwaveUpgrade;
    @WMSSettingAnnotation(description = "\u662f\u5426\u5f00\u542f\u751f\u4ea7\u6279\u6b21\u4ed3\u4f4d\u8d27\u7269\u540c\u5546\u54c1\u5141\u8bb8\u6446\u653e\u591a\u4e2a\u6279\u6b21")
    public boolean IsAllowMultipleBatchByBin;

    /**
     * 是否开启组合装拣货
     */
    @WMSSettingAnnotation(description = "\u662f\u5426\u5f00\u542f\u7ec4\u5408\u88c5\u62e3\u8d27")
    public boolean OpenPickCombineSku;

    /**
     * Nests further instances of this same model, so one parsed settings object can carry a list
     * of complete setting sets. Each nested instance has its own lazily filled defaults.
     */
    @WMSSettingAnnotation(description = "\u9009\u62e9\u6240\u6709\u5546\u5bb6\u8fd4\u56de\u7684\u6240\u6709\u5546\u5bb6\u5f00\u5173\u914d\u7f6e\u4fe1\u606f")
    public List<WMSSettingModel> TPW;

    @WMSSettingAnnotation(description = "\u5176\u4ed6\u51fa\u5165\u5e93\u5355\u636e\u7c7b\u578b\u5f3a\u5236\u7ef4\u62a4")
    public boolean OtherInoutTypeMust = false;

    @WMSSettingAnnotation(description = "\u521d\u59cb\u5316\u4e0a\u67b6\u751f\u6210\u76d8\u70b9\u5355")
    public boolean IsInitShelveGenerateInventoryCount;

    /**
     * 是否开启暂存位
     */
    @WMSSettingAnnotation(description = "\u5f00\u542f\u8fdb\u8d27\u4ed3\u4e3a\u8fdb\u8d27\u6682\u5b58\u4f4d")
    public boolean Warehouse3Enabled = false;

    @WMSSettingAnnotation(description = "\u542f\u7528\u5305\u6750\u63a8\u8350", remoteKey = "ai.expressPacking")
    public boolean IsAIExpressPacking;

    /**
     * 是否分仓
     */
    @WMSSettingAnnotation(description = "\u662f\u5426\u662f\u5206\u4ed3")
    public boolean IsWmsFC;

    /**
     * Carries no WMSSettingAnnotation, so it has no description or remoteKey attached.
     */
    public boolean MultipleWarehouseOrWMS;


    /**
     * A list of rule beans, each with its own sort and enabled values. This class neither sorts
     * nor filters the list, so callers see entries in stored order.
     */
    @WMSSettingAnnotation(description = "\u5546\u54c1\u7f16\u7801\u622a\u53d6\u53c2\u6570")
    public List<SkuSubstringSettingBean> SkuSubstringSetting;
    @WMSSettingAnnotation(description = "\u7f3a\u5c11\u5e93\u5b58\uff0c\u5e76\u76d8\u7a7a\u5f53\u524d\u4ed3\u4f4d\u8be5\u5546\u54c1")
    public boolean PickLoss;

    /**
     * 上架校验判定仓位去掉
     */
    @WMSSettingAnnotation(description = "\u4e0a\u67b6\u6821\u9a8c\u5224\u5b9a\u4ed3\u4f4d\u53bb\u6389(0)")
    public boolean IsOnlyShowBindBin;
    /**
     * 是否开启sku*数量开关
     */
    @WMSSettingAnnotation(description = "sku*\u6570\u91cf\u5f00\u5173")
    public boolean SkuContrainAsterisk = false;

    /**
     * CoId is held as text while CompanyId below is a primitive int that reads 0 when unset. The
     * two are independent fields, and nothing here keeps them in step.
     */
    @WMSSettingAnnotation(description = "\u516c\u53f8\u53f7")
    public String CoId;
    @WMSSettingAnnotation(description = "\u516c\u53f8\u540d\u79f0")
    public String CoName;
    /**
     * 所有商家 公司号
     */
    @WMSSettingAnnotation(description = "\u6240\u6709\u5546\u5bb6\u516c\u53f8\u53f7")
    public String AllCoId = "2147483647";
    @WMSSettingAnnotation(description = "\u516c\u53f8\u7f16\u53f7")
    public int CompanyId;


    /**
     * 移动仓位开关
     */
    @WMSSettingAnnotation(description = "\u79fb\u52a8\u4ed3\u4f4d\u5f00\u5173")
    public boolean OpenWmsMobileBin = false;

    /**
     * 分仓隐藏成本价 true 为隐藏
     */
    @WMSSettingAnnotation(description = "\u5206\u4ed3\u9690\u85cf\u6210\u672c\u4ef7 true\u4e3a\u9690\u85cf")
    public boolean WmsCostPriceShow;
    /**
     * 是否显示库容、拣货及暂存库存/缺货数
     */
    @WMSSettingAnnotation(description = "\u662f\u5426\u663e\u793a\u5e93\u5bb9\u3001\u62e3\u8d27\u53ca\u6682\u5b58\u5e93\u5b58/\u7f3a\u8d27\u6570")
    public boolean IsOpenIntelliJAdd = false;

    @WMSSettingAnnotation(description = "\u662f\u5426\u5f00\u542f\u6807\u51c6\u88c5\u7bb1\u6570\u8f6c\u6362\uff08\u7edf\u4e00\u65b0\u529f\u80fd\uff09")
    public boolean PackPickFirst;
    /**
     * 一仓多货
     */
    @WMSSettingAnnotation(description = "\u4e00\u4ed3\u591a\u8d27")
    public boolean BinMultipleSku = false;

    @WMSSettingAnnotation(description = "\u4e00\u4ed3\u591a\u8d27")
    public boolean BinMultipleSku1 = false;
    /**
     * BinMultipleSku2 through BinMultipleSku4 have no WMSSettingAnnotation and start false.
     */
    public boolean BinMultipleSku2 = false;
    public boolean BinMultipleSku3 = false;
    public boolean BinMultipleSku4 = false;
    @WMSSettingAnnotation(description = "\u8865\u8d27\u4efb\u52a1\u663e\u793a\u4e0a\u67b6\u8def\u5f84")
    public boolean BuildonShelveTask = false;//补货任务显示上架路径
    @WMSSettingAnnotation(description = "\u9010\u4ef6\u9ed8\u8ba4\u5f00")
    public boolean ByEach;
    /**
     * No WMSSettingAnnotation is attached; it is a plain primitive that reads false when unset.
     */
    public boolean SingeWavePick;

    @WMSSettingAnnotation(description = "\u5165\u5e93\u662f\u5426\u81ea\u52a8\u5339\u914d\u91c7\u8d2d\u5355")
    public boolean PurchaseinAutoin;

    @WMSSettingAnnotation(description = "\u8fb9\u62e3\u8fb9\u64ad")
    public boolean PickSeed;

    /**
     * 档口分店铺库存，用来显示档口调拨模块
     */
    @WMSSettingAnnotation(description = "\u6863\u53e3\u5206\u5e97\u94fa\u5e93\u5b58\uff0c\u7528\u6765\u663e\u793a\u6863\u53e3\u8c03\u62e8\u6a21\u5757")
    public boolean ShopStock;
    /**
     * Owners and Partners below share the OwnersBean type, so each entry carries a CoId, a CoName
     * and a Remark1.
     */
    @WMSSettingAnnotation(description = "\u5546\u5bb6\u4fe1\u606f")
    public List<OwnersBean> Owners; //商家信息
    @WMSSettingAnnotation(description = "\u5206\u4ed3\u4fe1\u606f")
    public List<OwnersBean> Partners; //分仓信息
    @WMSSettingAnnotation(description = "\u8fb9\u62e3\u8fb9\u64ad\u9a8c\u8d27\u5f00\u5173")
    public boolean PickSeedCheck;

    /**
     * 生产批次管理开关
     */
    @WMSSettingAnnotation(description = "\u751f\u4ea7\u6279\u6b21\u7ba1\u7406\u5f00\u5173")
    public boolean EnableProducedBatch;
    /**
     * 拣货区生产批次开关
     */
    @WMSSettingAnnotation(description = "\u62e3\u8d27\u533a\u751f\u4ea7\u6279\u6b21\u5f00\u5173")
    public boolean EnableProducedBatchByBin;

    /**
     * 拣货类型
     */
    @WMSSettingAnnotation(description = "\u62e3\u8d27\u7c7b\u578b")
    public int PickType;
    @WMSSettingAnnotation(description = "\u5f00\u542f\u5206\u6bb5\u62e3\u8d27")
    public boolean PickSplit;//是否开启分段拣货

    @WMSSettingAnnotation(description = "\u5141\u8bb8\u6df7\u88c5")
    public boolean AllowMixed;//是否允许混装

    @WMSSettingAnnotation(description = "\u53d1\u8d27+\u4e00\u5355\u4e00\u8d27\u3001\u4e00\u5355\u591a\u8d27\u9a8c\u8d27\u65f6\u5546\u54c1\u6839\u636esku\u6c47\u603b (\u767e\u5b9d\u7bb1\uff09")
    public boolean GetCheckout2GroupSkuSetting; //验货时商品是否根据sku汇总 (百宝箱）

    @WMSSettingAnnotation(description = "\u6240\u6709\u5546\u5bb6\u6a21\u5f0f\u4e0b\u9a8c\u8d27\uff0c\u76f8\u540c\u5546\u54c1\u81ea\u52a8\u9009\u62e9\u5546\u5bb6")
    public boolean IsAutoMultipleOwner; //所有商家模式下验货，相同商品自动选择商家

    /**
     * 出仓明细限制1000条或50供应商
     */
    @WMSSettingAnnotation(description = "\u51fa\u4ed3\u660e\u7ec6\u9650\u52361000\u6761\u621650\u4f9b\u5e94\u5546", remoteKey = "inoutitem.not.limit.count")
    public boolean IsInoutItemLimitCount;


    @WMSSettingAnnotation(description = "\u68c0\u6d4b\u6279\u6b21\u751f\u4ea7\u65e5\u671f\u4e0d\u8fdf\u4e8e\u4eca\u5929\u7684\u5f00\u5173", remoteKey = "wms.batch.produceddate.lessthantoday")
    public boolean IsBatchProducedDateLessThanToday;

    @WMSSettingAnnotation(description = "\u5217\u8868\u62e3\u5141\u8bb8\u65e0\u5e8f\u62e3\u8d27", remoteKey = "wms.ListPick.NoneSort")
    public boolean IsListPickNoneSort;

    /**
     * 上架校验判定仓位是否开启
     */
    @WMSSettingAnnotation(description = "\u4e0a\u67b6\u6821\u9a8c\u5224\u5b9a\u4ed3\u4f4d")
    public boolean IsCheckBindBin;

    //扫码领批次开关
    @WMSSettingAnnotation(description = "\u626b\u7801\u9886\u6279\u6b21\u5f00\u5173")
    public boolean WaveScanLoad;
    /**
     * Unannotated flag that starts false.
     */
    public boolean ExpressSetterKey;
    /**
     * 商品编码特殊规则截取
     */
    @WMSSettingAnnotation(description = "\u5546\u54c1\u7f16\u7801\u7279\u6b8a\u89c4\u5219\u622a\u53d6")
    public String WMSCheckCutSkuIdByInputCode;

    /**
     * 按箱上架、移货的整箱或整仓位操作功能是否关闭
     */
    @WMSSettingAnnotation(description = "\u6309\u7bb1\u4e0a\u67b6\u3001\u79fb\u8d27\u7684\u6574\u7bb1\u6216\u6574\u4ed3\u4f4d\u64cd\u4f5c\u529f\u80fd\u662f\u5426\u5173\u95ed")
    public boolean WmsClosePackToBin = false;


    /**
     * An integer mode rather than a flag. The detail text documents the values 0 through 4, and an
     * unset field reads 0.
     */
    @WMSSettingAnnotation(description = "\u62e3\u8d27\u6307\u5f15\u83dc\u5355\u663e\u793a\u3001\u662f\u5426\u5141\u8bb8\u8df3\u8fc7\u3001\u626b\u5546\u54c1\u3001\u8f93\u6570\u91cf", detail = "0:\u4e0d\u663e\u793a\u62e3\u8d27\u6307\u5f15\u83dc\u5355;\n" +
            "1:\u663e\u793a\u62e3\u8d27\u6307\u5f15\u83dc\u5355\uff0c\u5141\u8bb8\u8df3\u8fc7;\n" +
            "2:\u663e\u793a\u62e3\u8d27\u6307\u5f15\u83dc\u5355\uff0c\u4e0d\u5141\u8bb8\u8df3\u8fc7\uff0c\u5fc5\u987b\u626b\u63cf\u5546\u54c1;\n" +
            "3:\u663e\u793a\u62e3\u8d27\u6307\u5f15\u83dc\u5355\uff0c\u4e0d\u5141\u8bb8\u8df3\u8fc7\uff0c\u5fc5\u987b\u626b\u63cf\u5546\u54c1\u5e76\u8f93\u5165\u6570\u91cf;\n" +
            "4:\u663e\u793a\u62e3\u8d27\u6307\u5f15\u83dc\u5355\uff0c\u5141\u8bb8\u8df3\u8fc7\uff0c\u652f\u6301\u626b\u63cf\u5546\u54c1\u548c\u8f93\u5165\u6570\u91cf")
    public int PickGuide; //拣货指引菜单

    @WMSSettingAnnotation(description = "\u81ea\u52a8\u586b\u5145\u63a7\u5236\u6743\u9650")
    public boolean WmsDefaultPickSku; //自动填充

    /**
     * 商品条码扫描启用新流程(支持唯一码状态识别)
     */
    @WMSSettingAnnotation(description = "\u5546\u54c1\u6761\u7801\u626b\u63cf\u542f\u7528\u65b0\u6d41\u7a0b(\u652f\u6301\u552f\u4e00\u7801\u72b6\u6001\u8bc6\u522b)")
    public boolean isUseLoadSkuNewPDAService;

    @WMSSettingAnnotation(description = "\u73b0\u573a\u53d6\u8d27\u662f\u5426\u6253\u5370\u5355\u636e")
    public boolean OtherDoorPrint; //现场取货是否打印单据

    @WMSSettingAnnotation(description = "\u662f\u5426\u5f00\u542f\u6761\u7801\u622a\u53d6\u65b0\u529f\u80fd \u5f00\u542f\u540e\u6761\u7801\u4ece\u540e\u5f80\u524d\u622a\u53d6\uff08\u7edf\u4e00\u65b0\u529f\u80fd\uff09")
    public boolean WmsSkuCut; //是否开启新版本的条码截取 开启后条码从后往前截取

    @WMSSettingAnnotation(description = "\u7bb1\u552f\u4e00\u7801\u6d41\u7a0b\u57fa\u7840\u8bbe\u7f6e")
    public boolean PackSkuSnActivated;   //箱唯一码流程基础设置

    @WMSSettingAnnotation(description = "\u4e00\u5355\u591a\u8d27\u8fb9\u62e3\u8fb9\u64ad\uff0c\u62e3\u8d27\u5b8c\u6210\u81ea\u52a8\u51fa\u5e93")
    public boolean PickAutoOutSetting;//边拣边播 拣货完成自动出库


    @WMSSettingAnnotation(description = "\u5b58\u8d27\u533a\u7b80\u5316\u6d41\u7a0b \u7b80\u5316\u6d41\u7a0b\uff0c\u5f00\u542f\u540e\u6ca1\u6709\u7bb1\u7684\u6982\u5ff5")
    public boolean WmsSimplifyPack;//配置来控制是否简化箱流程。
    /**
     * May be null until getProducedBatchVisiableSetting fills it. Read it through that getter to
     * avoid null checks.
     */
    @WMSSettingAnnotation(description = "\u751f\u4ea7\u6279\u6b21\u4fe1\u606f\u5f55\u5165\u8bbe\u7f6e")
    public ProducedBatchVisiableSettingBean ProducedBatchVisiableSetting;
    @WMSSettingAnnotation(description = "\u8fb9\u62e3\u8fb9\u64ad\u64ad\u79cd\u67dc\u4e5d\u5bab\u683c\u663e\u793a\u8fd8\u662f\u5217\u8868\u663e\u793a")
    public String PickSeedShowType; //边拣边播播种柜九宫格显示还是列表显示

    @WMSSettingAnnotation(description = "\u5de5\u4f5c\u91cf\u8865\u5165\u81ea\u5b9a\u4e49\u540d\u79f0")
    public String WorkLoadAppendSetting;

    @WMSSettingAnnotation(description = "\u5f00\u542f\u52a0\u5de5\u5355")
    public boolean IsOpenMo;  //开启加工单

    @WMSSettingAnnotation(description = "\u662f\u5426\u652f\u6301\u552f\u4e00\u7801\u548c\u5546\u54c1\u7f16\u7801\u6df7\u5408\u626b")
    public boolean IsHybridScanSkuIdAndSn;

    /**
     * 打印订单
     */
    @WMSSettingAnnotation(description = "\u6253\u5370\u8ba2\u5355")
    public boolean PrintOrder;
    @WMSSettingAnnotation(description = "\u8ba2\u5355\u7801\u662f\u5426\u5f00\u542f")
    public boolean OrderCode;

    /**
     * 一单多货验货重构，使用老验货
     */
    @WMSSettingAnnotation(description = "\u4e00\u5355\u591a\u8d27\u9a8c\u8d27\u91cd\u6784\uff0c\u4f7f\u7528\u8001\u9a8c\u8d27", remoteKey = "wms.pda.is.old.checkout.multi")
    public boolean IsOldCheckoutMulti;
    @WMSSettingAnnotation(description = "\u8fb9\u62e3\u8fb9\u64ad\u4e0d\u8df3\u8f6c")
    public boolean WmsPickSeedShowBin; //边拣边播不跳转

    /**
     * tcp播种机IP和端口配置
     */
    @WMSSettingAnnotation(description = "TCP\u64ad\u79cd\u673aIP\u548c\u7aef\u53e3\u914d\u7f6e")
    public String WmsSeedSendIpAndPort;
    @WMSSettingAnnotation(description = "TCP\u6570\u636e\u4f20\u8f93\u683c\u5f0f")
    public boolean WmsSeedSendJson;

    /**
     * 快销档口拿货统一新功能
     */
    @WMSSettingAnnotation(description = "\u5feb\u9500\u6863\u53e3\u62ff\u8d27\u7edf\u4e00\u65b0\u529f\u80fd")
    public boolean P2dStallPick;


    @WMSSettingAnnotation(description = "\u662f\u5426\u5141\u8bb8\u63a5\u53e3\u8fd4\u56de")
    public boolean isAllowReturnValue;


    /**
     * Held as a string, unlike most switches here, so callers compare text rather than testing a
     * boolean.
     */
    @WMSSettingAnnotation(description = "\u662f\u5426\u9a8c\u8bc1\u5feb\u9012\u5355")
    public String CheckLidType;

    /**
     * A list of PosShopsBean entries, null until assigned. Nothing here supplies an empty default.
     */
    @WMSSettingAnnotation(description = "\u5927\u8ba2\u5355\u81ea\u52a8\u51fa\u5e93\u5f00\u5173\u662f\u5426\u6253\u5f00")
    public List<PosShopsBean> PosShops;

    @WMSSettingAnnotation(description = "\u662f\u5426\u52a0\u8f7d\u9500\u9000\u5728\u9014\u6570\u5f00\u5173", remoteKey = "wms.isloadsalerefundqty")
    public boolean IsLoadSaleRefundQty; //是否加载销退在途数开关

    /**
     * Holds SkuInfoShow constant strings. A null or empty list is replaced with four defaults the
     * first time isShowSku runs on this instance.
     */
    @WMSSettingAnnotation(description = "\u5546\u54c1\u4fe1\u606f\u663e\u793a\u914d\u7f6e")
    public List<String> PDACustomSkuInfoSettings;

    /**
     * Matching uses String equals, so it is exact and case-sensitive. With no configuration,
     * isShowSku("name") is true and isShowSku("sku_code") is false, because SKU_CODE is not one of
     * the four defaults.
     */
    public boolean isShowSku(String name) {
        return getPDACustomSkuInfoSettings().contains(name);
    }

    // 未配置时默认显示商品编码、名称、款式编码和颜色规格
    private List<String> getPDACustomSkuInfoSettings() {
        // A null list becomes a new ArrayList stored in the field, so the defaults added below
        // stay on this instance.
        if (PDACustomSkuInfoSettings == null) {
            PDACustomSkuInfoSettings = new ArrayList<>();
        }
        // The defaults are added into the stored list itself rather than a copy. After the first
        // call the field holds these four entries, and later direct reads of
        // PDACustomSkuInfoSettings see them.
        if (PDACustomSkuInfoSettings.isEmpty()) {
            PDACustomSkuInfoSettings.add(SkuInfoShow.SKU_ID);
            PDACustomSkuInfoSettings.add(SkuInfoShow.NAME);
            PDACustomSkuInfoSettings.add(SkuInfoShow.I_ID);
            PDACustomSkuInfoSettings.add(SkuInfoShow.PROPERTIES_VALUE);
        }
        return PDACustomSkuInfoSettings;
    }

    @WMSSettingAnnotation(description = "PDA\u8bf7\u6c42\u6307\u5b9ahttp1.1", remoteKey = "wms.pda.http1")
    public boolean IsWMSPdaHttp1;

    @WMSSettingAnnotation(description = "\u79bb\u7ebf\u4e0a\u67b6 \u5173\u8054\u4e86\u7cbe\u786e\u5e93\u5b58\u548c\u751f\u4ea7\u6279\u6b21")
    public boolean IsOpenSkuShelveOffLine;
    @WMSSettingAnnotation(description = "\u62e3\u8d27-\u5f00\u7bb1\u62e3\u8d27\u5f3a\u5236\u626b\u63cf\u5546\u54c1")
    public boolean IsUnpackingPickScanCommodity;

    /**
     * Null until assigned. Nothing in this class creates a default map.
     */
    @WMSSettingAnnotation(description = "\u7269\u6d41\u516c\u53f8")
    public HashMap<String, String> LogisticsCompanys;

    @WMSSettingAnnotation(description = "\u662f\u5426\u652f\u6301 \u4e00\u5355\u591a\u8d27\u9a8c\u6570\u91cf \u9a8c\u8d27")
    public boolean CanOnlyCheckQty;

    /**
     * 一单多货验货只扫快递单
     */
    @WMSSettingAnnotation(description = "\u4e00\u5355\u591a\u8d27\u9a8c\u8d27\u53ea\u626b\u5feb\u9012\u5355 \u5bf9\u5e94\u540e\u53f0\u4f01\u4e1a\u589e\u5f3a\u7ba1\u7406\u91cc\u7684\u76f8\u5e94\u5f00\u5173")
    public boolean CheckOnlyLid;

    /**
     * 一单多货验货支持输入数量
     */
    @WMSSettingAnnotation(description = "PDA\u4e00\u5355\u591a\u8d27\u9a8c\u8d27\u652f\u6301\u8f93\u5165\u6570\u91cf\uff08\u57fa\u7840\u8bbe\u7f6e PDA\u76f8\u5173\u8bbe\u5b9a\uff09")
    public boolean CheckQty;

    @WMSSettingAnnotation(description = "\u4e00\u5355\u591a\u8d27\u662f\u5426\u626b\u63cf\u5feb\u9012\u5355\u53f7")
    public boolean ScanLid;

    @WMSSettingAnnotation(description = "\u6309\u7bb1\u9a8c\u8d27")
    public boolean WmsCheckoutByPack;   //是否按箱验货，默认值为false


    /**
     * A true value here makes isDynamicBinSupport return false.
     */
    @WMSSettingAnnotation(description = "\u662f\u5426\u5f00\u542f\u552f\u4e00\u7801")
    public boolean SkuSnActivated;


    @WMSSettingAnnotation(description = "\u91c7\u8d2d\u5355\u4f18\u5316", remoteKey = "scm.purchase.allinoptimization")
    public boolean Purchasev2; //是否开启采购单优化

    @WMSSettingAnnotation(description = "\u62e3\u8d27\u662f\u5426\u5fc5\u987b\u626b\u63cf\u552f\u4e00\u7801")
    public boolean PickMustScanSN;   //拣货是否必须扫描唯一码

    @WMSSettingAnnotation(description = "\u9a8c\u8d27\u626b\u63cf\u5546\u54c1\u8d60\u54c1")
    public boolean GifeCheckout;

    @WMSSettingAnnotation(description = "\u8865\u8d27\u4e0a\u67b6-\u81ea\u52a8\u5339\u914d\u6682\u5b58\u4f4d\u751f\u4ea7\u6279\u6b21")
    public boolean ShelveMatchDefaultPackPB;

    /**
     * 一单一货验货固定跳转老页面
     */
    @WMSSettingAnnotation(description = "\u4e00\u5355\u4e00\u8d27\u9a8c\u8d27\u56fa\u5b9a\u8df3\u8f6c\u8001\u9875\u9762")
    public boolean localDirectOldCheckoutSingle;

    /**
     * 一单多货验货是否显示强制验货完成按钮
     */
    @WMSSettingAnnotation(description = "\u4e00\u5355\u591a\u8d27\u9a8c\u8d27\u662f\u5426\u663e\u793a\u5f3a\u5236\u9a8c\u8d27\u5b8c\u6210\u6309\u94ae")
    public boolean IsEnableXCheckout;

    @WMSSettingAnnotation(description = "\u62e3\u8d27\u662f\u5426\u652f\u6301\u5217\u8868\u62e3\u8d27")
    public boolean IsOpenPickList;

    /**
     * 离线拣货大开关
     */
    @WMSSettingAnnotation(description = "\u79bb\u7ebf\u62e3\u8d27\u5927\u5f00\u5173")
    public boolean IsOpenPickWaveOffline;

    @WMSSettingAnnotation(description = "PDA\u62e3\u8d27\u626b\u63cf\u4ed3\u4f4d\uff08\u57fa\u7840\u8bbe\u7f6e\uff09")
    public boolean IsOpenPickScanBin; //拣货是否扫描仓位

    /**
     * 是否开启盲拣批次
     */
    @WMSSettingAnnotation(description = "\u662f\u5426\u5f00\u542f\u76f2\u62e3\u6279\u6b21")
    public boolean IsOpenBlindPickWave;

    @WMSSettingAnnotation(description = "\u91c7\u8d2d\u5165\u5e93\u5141\u8bb8\u5f55\u5165\u975e\u91c7\u8d2d\u5355\u5546\u54c1")
    public boolean PurchaseInAllowOutSku;

    @WMSSettingAnnotation(description = "\u9001\u4ed3\u552e\u540e\u626b\u63cf\u652f\u6301\u552f\u54c1\u4f1a\u76f4\u9000", remoteKey = "as.vip.direct_refund")
    public boolean VipDirectRefund;

    /**
     * The overIn checks read OverInSetting, not this field. It starts as an empty string, whereas
     * OverInSetting starts null.
     */
    @WMSSettingAnnotation(description = "\u91c7\u8d2d\u5165\u5e93\u8d85\u5165\u5904\u7406")
    @Deprecated
    public String PurchaseInOverInbSetting = "";

    @WMSSettingAnnotation(description = "\u4f9b\u5e94\u5546\u4ee3\u7801\u622a\u53d6 \u4f9b\u5e94\u5546\u7f16\u7801+\u5546\u54c1\u7f16\u7801")
    public boolean PrefixCode = false;

    /****PDA 日志****/
    @WMSSettingAnnotation(description = "\u65e5\u5fd7\u914d\u7f6e")
    public boolean PdaUploadDelayLog = false;
    /**
     * Held as the text "100" rather than a number, so callers must convert it before doing
     * arithmetic.
     */
    @WMSSettingAnnotation(description = "\u65e5\u5fd7\u914d\u7f6e")
    public String PdaUploadDelayLogCount = "100";
    /****PDA 日志****/


    /***盘点任务显示sku***/
    @WMSSettingAnnotation(description = "\u76d8\u70b9\u4efb\u52a1\u662f\u5426\u663e\u793a\u5e93\u5b58", detail = "1:PDA\u76d8\u70b9\u4e0d\u663e\u793a\u5546\u54c1\u548c\u6570\u91cf\n2:PDA\u76d8\u70b9\u663e\u793a\u7cfb\u7edf\u5e93\u5b58\u6570\u91cf\n3:PDA\u76d8\u70b9\u663e\u793a\u5546\u54c1\u7f16\u7801\u4e0d\u663e\u793a\u6570\u91cf")
    public int TaskShowSkuType = 0;
    /***END***/

    /***图像识别开关***/
    @WMSSettingAnnotation(description = "\u56fe\u50cf\u8bc6\u522b\u5165\u53e3\u5f00\u5173")
    public boolean AppImageRecognition = false;

    /**
     * 是否三方仓储（统一新功能）
     */
    @WMSSettingAnnotation(description = "\u662f\u5426\u7b2c\u4e09\u65b9\u4ed3\u50a8\uff08\u7edf\u4e00\u65b0\u529f\u80fd\uff09")
    public boolean IsTPWMergeDelivery = false;

    @WMSSettingAnnotation(description = "\u4e00\u4e2a\u56fd\u6807\u7801\u5bf9\u5e94\u591a\u4e2a\u5546\u54c1\u7f16\u7801\u65f6\uff0c\u5f3a\u5236\u5f39\u6846\u9009\u62e9")
    public boolean IsMultipleSkuCodeForceShow;

    /**
     * 验货环节69码一对多弹窗选择-开关单独控制
     */
    @WMSSettingAnnotation(description = "\u9a8c\u8d27\u73af\u828269\u7801\u4e00\u5bf9\u591a\u5f39\u7a97\u9009\u62e9-\u5f00\u5173\u5355\u72ec\u63a7\u5236")
    public boolean checkoutonetomoreskupick = false;

    /**
     * 快销自动匹配订单(快销页面是否显示批次号)
     */
    @WMSSettingAnnotation(description = "\u5feb\u9500\u81ea\u52a8\u5339\u914d\u8ba2\u5355(\u5feb\u9500\u9875\u9762\u662f\u5426\u663e\u793a\u6279\u6b21\u53f7)")
    public boolean P2dSeedAutoMatchOrder = false;

    /**
     * 拿货项目-代拿身份开关
     */
    @WMSSettingAnnotation(description = "\u62ff\u8d27\u9879\u76ee-\u4ee3\u62ff\u8eab\u4efd\u5f00\u5173", remoteKey = "p2d.stall.agent.pick")
    public boolean P2dAgentPick;

    /**
     * 是否展示倒叙拣货按钮
     */
    @WMSSettingAnnotation(description = "\u662f\u5426\u5c55\u793a\u5012\u53d9\u62e3\u8d27\u6309\u94ae")
    public boolean IsShowWMSPickDesc = false;

    /**
     * 入库点数匹配缺货订单
     */
    @WMSSettingAnnotation(description = "\u5165\u5e93\u70b9\u6570\u5339\u914d\u7f3a\u8d27\u8ba2\u5355")
    public boolean IsPurchaseInAutoMatchOutOrder = false;

    /**
     * 边拣边播新流程开关
     */
    @WMSSettingAnnotation(description = "\u8fb9\u62e3\u8fb9\u64ad\u65b0\u6d41\u7a0b\u5f00\u5173")
    public boolean WmsPickNew;

    @WMSSettingAnnotation(description = "\u4e00\u952e\u52a0\u8f7d\u672a\u5165\u5e93\u6570\u91cf")
    public boolean AddNotInItems;
    @WMSSettingAnnotation(description = "\u73b0\u573a\u8c03\u62e8\u5f00\u5173")
    public boolean AllocateSyncConfirm;
    @WMSSettingAnnotation(description = "\u9a8c\u8d27\u81ea\u52a8\u9009\u62e9\u5305\u6750")
    public boolean AutoChoosePackingMaterial;
    @WMSSettingAnnotation(description = "\u5927\u8ba2\u5355\u81ea\u52a8\u51fa\u5e93\u5f00\u5173\u662f\u5426\u6253\u5f00")
    public boolean BigOrderAutoOut;
    @WMSSettingAnnotation(description = "\u7ec4\u56e2\u9a8c\u8d27\u914d\u7f6e")
    public CheckoutGroupSettingBean CheckoutGroupSetting;
    @WMSSettingAnnotation(description = "\u5e8f\u5217\u53f7\u5f00\u5173")
    public boolean GetSeriesNumberSku;
    @WMSSettingAnnotation(description = "\u662f\u5426\u6df7\u5408\u5f00\u7bb1\u62e3\u8d27")
    public boolean HybridOpenPackPick;
    @WMSSettingAnnotation(description = "\u662f\u5426\u8fc7\u6ee4\u552f\u4e00\u7801\u524d\u7f00\u4e3a0")
    public boolean IgnoreTrimStartSkuSn;
    @WMSSettingAnnotation(description = "\u8de8\u4ed3\u8c03\u62e8\u5165\u9ed8\u8ba4\u4ee5\u70b9\u6570\u6570\u91cf\u5165\u5e93\uff08\u5546\u5bb6\u7ea7\u522b\uff09")
    public boolean IsAllocateInConfirmByRqty;
    @WMSSettingAnnotation(description = "\u662f\u5426\u5f00\u542f\u5929\u673a")
    public boolean IsAppAI;
    @WMSSettingAnnotation(description = "\u662f\u5426\u805a\u8d27\u901a")
    public boolean IsAppJHT;
    @WMSSettingAnnotation(description = "\u662f\u5426\u9ad8\u9636\u7248")
    public boolean IsAppPro;
    @WMSSettingAnnotation(description = "\u662f\u5426\u5f00\u542fpda\u5355\u70b9\u767b\u5f55")
    public boolean IsAppSingle;
    @WMSSettingAnnotation(description = "\u662f\u5426\u8de8\u5883\u5546\u5bb6")
    public boolean IsCb;
    @WMSSettingAnnotation(description = "\u62e3\u8d27\u7981\u6b62\u626b\u63cf\u56fd\u6807\u7801")
    public boolean IsDisabledSkuCodeSearch;
    @WMSSettingAnnotation(description = "\u662f\u5426\u9ad8\u9636\u7248\u751f\u4ea7\u6279\u6b21\u5173\u95ed\uff08\u57fa\u7840\u8bbe\u7f6e\uff09")
    public boolean IsForcedClosureBatch;
    @WMSSettingAnnotation(description = "\u5feb\u9012\u53d1\u8d27\u6309\u6279\u6b21\u662f\u5426\u9a8c\u5546\u54c1")
    public boolean IsGetWaveSendCheckSku;
    @WMSSettingAnnotation(description = "\u662f\u5426\u663e\u793a\u5546\u54c1\u9500\u91cf")
    public boolean IsIntelligenceWave;
    @WMSSettingAnnotation(description = "\u5e93\u5b58\u662f\u5426\u5f00\u542f\u5c0f\u6570", remoteKey = "")
    public boolean IsInventoryQtyUseDecimal;
    @WMSSettingAnnotation(description = "\u5224\u65ad\u5546\u54c1\u662f\u5426\u62e3\u8d27\uff0c\u662f\u5426\u9a8c\u8d27\uff08\u57fa\u7840\u8bbe\u7f6e\uff09")
    public boolean IsNeedCheckItemLabels;
    @WMSSettingAnnotation(description = "PDA\u4e0a\u67b6\u4e0d\u5141\u8bb8\u8f93\u5165\u751f\u4ea7\u6279\u6b21\u4fe1\u606f")
    public boolean IsOpenDisableInputProduceBatch;
    @WMSSettingAnnotation(description = "\u62e3\u8d27\u652f\u6301\u5207\u6362\u4ed3\u4f4d")
    public boolean IsOpenPdaChangeBin;
    @WMSSettingAnnotation(description = "\u8fb9\u62e3\u8fb9\u64ad\u4e0d\u8df3\u8f6c\u6700\u540e\u4e00\u4e2a\u5546\u54c1\u652f\u6301\u767b\u8bb0\u7f3a\u8d27")
    public boolean IsOpenPickLastSkuAdjustPickQty;
    @WMSSettingAnnotation(description = "\u79bb\u7ebf\u64ad\u79cd\u7684\u5f00\u5173", remoteKey = "wms.seed.offline")
    public boolean IsOpenWmsSeedOffline;
    @WMSSettingAnnotation(description = "\u662f\u5426\u65b0\u64ad\u79cd\u9875", remoteKey = "wms.seed.webapi")
    public boolean IsOpenWmsSeedWebApiNew;
    @WMSSettingAnnotation(description = "\u4e00\u5355\u591a\u8d27\u9a8c\u8d27\u652f\u6301\u5546\u54c1\u4fe1\u606f\u70b9\u51fb\u76f4\u63a5\u9a8c\u8d27", remoteKey = "pda.clickgood.checkout")
    public boolean IsPdaClickGoodCheckout;
    @WMSSettingAnnotation(description = "\u9690\u85cf\u540c\u4ed3\u4f4d")
    public boolean IsPdaHideSameBins;
    @WMSSettingAnnotation(description = "\u64ad\u79cd\u6743\u9650\u663e\u793a")
    public boolean IsShowSeedBtn;
    @WMSSettingAnnotation(description = "\u8fdb\u4ed3\u63d0\u4ea4\u4e0d\u652f\u6301\u53d6\u6d88\u63d0\u4ea4", remoteKey = "wms.pda.inout.optimize")
    public boolean IsTimeOutOptize;
    @WMSSettingAnnotation(description = "\u62e3\u8d27\u5f52\u8fd8\u662f\u5426\u8d70\u4e0a\u67b6\u63a5\u53e3", remoteKey = "wms.use.skupickreturn")
    public boolean IsUseSkuPickReturn;
    @WMSSettingAnnotation(description = "\u662f\u5426\u5f00\u542f\u6279\u6b21\u5e93\u5b58\u9884\u5360\uff08\u7edf\u4e00\u65b0\u529f\u80fd\uff09")
    public boolean IsWavePreReduceStock;
    /**
     * LayerCount, MaxPackIdLength and MixHeight are primitive ints that read 0 until assigned.
     */
    @WMSSettingAnnotation(description = "\u64ad\u79cd\u67dc\u6bcf\u5c42\u51e0\u683c")
    public int LayerCount;
    @WMSSettingAnnotation(description = "\u6700\u5927\u7bb1\u53f7\u957f\u5ea6")
    public int MaxPackIdLength;
    @WMSSettingAnnotation(description = "\u64ad\u79cd\u67dc\u6700\u5c0f\u9ad8\u5ea6")
    public int MixHeight;
    /**
     * Shares its remoteKey with the isO2Opick method, but that method reads the stored switch
     * string and never this field.
     */
    @WMSSettingAnnotation(description = "o2o\u5c0f\u65f6\u8fbe\u8ba2\u5355\u62e3\u8d27", remoteKey = "order.o2o.app.pick")
    public boolean O2OPick;
    @WMSSettingAnnotation(description = "\u4e00\u4e2a69\u7801\u4f1a\u5bf9\u5e94\u591a\u4e2asku")
    public boolean OneToMoreSkuPick;
    @WMSSettingAnnotation(description = "\u4f9b\u91c7\u534f\u540c\u662f\u5426\u5f00\u542f")
    public boolean OpenSPCooperation;
    @WMSSettingAnnotation(description = "\u5feb\u9500")
    public boolean P2DEnable;
    @WMSSettingAnnotation(description = "\u6781\u901f\u7248\u5feb\u9500")
    public boolean P2DSpeedFunction;
    @WMSSettingAnnotation(description = "\u63a8\u8350\u4ed3\u4f4d\u53cc\u51fb\u81ea\u52a8\u586b\u5145")
    public boolean PDAAutoFillBin;
    @WMSSettingAnnotation(description = "WMS\u624b\u6301\u62e3\u8d27\u754c\u9762\u9690\u85cf\u81ea\u52a8\u586b\u5145\u62e3\u8d27\u6570\u529f\u80fd")
    public boolean PDAConcealPickWaveSetting;
    @WMSSettingAnnotation(description = "WMS\u91c7\u8d2d\u8fdb\u4ed3\u754c\u9762\u9690\u85cf\u81ea\u52a8\u586b\u5145\u8fdb\u4ed3\u6570\u91cf\u529f\u80fd")
    public boolean PDAConcealPurchaseInSetting;
    @WMSSettingAnnotation(description = "PDA\u7aef\u4e00\u5355\u591a\u8d27\u64ad\u79cd\u5b8c\u6210\u540e\u53d1\u9001\u6307\u4ee4\uff0c\u652f\u6301\u56de\u4f20\u591a\u4e2a\u64ad\u79cd\u67dc\u4fe1\u606f")
    public boolean PDASendCodeAfterSeed;
    @WMSSettingAnnotation(description = "\u8fdb\u4ed3\u8ba2\u5355\u5f3a\u5ba1\u5141\u8bb8\u8bbe\u7f6e\u5feb\u9012\u516c\u53f8")
    public boolean PdaAllowSetExpress;
    @WMSSettingAnnotation(description = "\u662f\u5426\u5f00\u542f\u6682\u5b58\u4f4d\u751f\u4ea7\u6279\u6b21")
    public boolean ProducedBatchByDefaultPack;
    @WMSSettingAnnotation(description = "\u62e3\u8d27\u533a\u751f\u4ea7\u6279\u6b21\u7ba1\u63a7\u89c4\u5219")
    public int ProducedBatchWarehouseRules;
    @WMSSettingAnnotation(description = "\u8fdb\u4ed3\u662f\u5426\u5fc5\u987b\u626b\u63cf\u552f\u4e00\u7801")
    public boolean PurchaseInMustScanSN;
    @WMSSettingAnnotation(description = "\u64ad\u79cd\u5fc5\u987b\u8f93\u5165\u6570\u91cf")
    public boolean SeedQty;
    @WMSSettingAnnotation(description = "\u9a8c\u8d27\u662f\u5426\u663e\u793a\u62e3\u8d27\u5458")
    public boolean ShowDisplayPicker;
    /**
     * Primitive int, so an unset value reads 0.
     */
    @WMSSettingAnnotation(description = "\u8bf7\u6c42\u5ef6\u8fdf\u65f6\u95f4")
    public int WMS_POST_DELAY_TIME;
    @WMSSettingAnnotation(description = "\u53d1\u8d27\u540e\u9a8c\u8d27")
    public boolean WmsCheckoutAfterSend;
    @WMSSettingAnnotation(description = "\u662f\u5426\u5f00\u542f\u6539\u7801\u529f\u80fd (\u7edf\u4e00\u65b0\u529f\u80fd\uff09")
    public boolean WmsPickChangeSku;
    /**
     * Starts at 7 rather than 0, and keeps that value unless something assigns the field.
     */
    @WMSSettingAnnotation(description = "\u53d1\u8d27\u88c5\u7bb1\u8d85\u65f6\u65f6\u95f4\u5929\u6570")
    public int GetInoutOvertimeDays = 7;
    @WMSSettingAnnotation(description = "\u663e\u793aPDA\u65b9\u4fbf\u6027\u5f00\u5173 \u4e0a\u67b6\u81ea\u52a8\u9ed8\u8ba4\u4ed3\u4f4d\u914d\u7f6e")
    public boolean IsPDADisplayShelveDefaultBin = false;
    @WMSSettingAnnotation(description = "\u662f\u5426\u663e\u793a\u7ed3\u675f\u6279\u6b21\u6309\u94ae")
    public boolean NotAllowFinishWave = false;
    @WMSSettingAnnotation(description = "\u552f\u4e00\u7801\u7b80\u5316\u6d41\u7a0b")
    public boolean IsSkuSnSimple = false;
    @WMSSettingAnnotation(description = "\u662f\u5426\u6253\u5f00\u51bb\u7ed3\u529f\u80fd")
    public boolean IsOpenWmsPackFreeze = false;

    /**
     * 静态字段
     */
    public interface SkuInfoShow {
        /**
         * Interface fields are implicitly public static final. Four of these six strings are the
         * defaults that getPDACustomSkuInfoSettings inserts; SKU_CODE and LABELS are not among
         * them.
         */
        String SKU_ID = "sku_id";
        String NAME = "name";
        String I_ID = "i_id";
        String PROPERTIES_VALUE = "properties_value";
        String SKU_CODE = "sku_code";
        String LABELS = "labels";
    }

    /**
     * Unannotated count that reads 0 until assigned.
     */
    public int ScanReceiveWaveCount;

    /**
     * 售后模块是否支持退至次品仓
     */
    @WMSSettingAnnotation(description = "\u552e\u540e\u6a21\u5757\u662f\u5426\u652f\u6301\u9000\u81f3\u6b21\u54c1\u4ed3")
    public boolean afterSaleSupportDefective = false;

    @WMSSettingAnnotation(description = "\u662f\u5426\u5f00\u542f\u81ea\u7531\u5339\u914d\u8ba2\u5355\uff0c\u4e00\u5355\u4e00\u8d27\u6279\u6b21\u7ed1\u5b9a\u8ba2\u5355")
    public boolean SingleWaveBindOrder;//是否开启自由匹配订单，一单一货批次绑定订单

    /**
     * 发货是否添加操作员
     */
    @WMSSettingAnnotation(description = "\u53d1\u8d27\u662f\u5426\u6dfb\u52a0\u64cd\u4f5c\u5458")
    public boolean CheckOutSendRecordPacker = false;

    /**
     * The detail text documents two modes, 0 and 1, both mentioning isChangeBin passed as true.
     * The field starts at 0.
     */
    @WMSSettingAnnotation(description = "\u62e3\u8d27\u8df3\u8fc7\u4ed3\u4f4d\u65b9\u5f0f", detail = "0: \u6a21\u5f0f1 -- \u4efb\u610f\u5546\u54c1\u8df3\u8fc7 isChangeBin \u4f20 true \n1: \u6a21\u5f0f2 -- \u4ed3\u4f4d\u4e0a\u5e94\u62e3\u5546\u54c1\u90fd\u8df3\u8fc7 isChangeBin \u4f20 true")
    public int ChangeBinType = 0;

    @WMSSettingAnnotation(description = "\u4ed3\u5185\u64cd\u4f5c\u5f3a\u5236\u626b\u63cf\u552f\u4e00\u7801")
    public boolean IsForceScanSkuSnByPack;

    @WMSSettingAnnotation(description = "\u9a8c\u8d27\u64cd\u4f5c\u5f3a\u5236\u626b\u63cf\u552f\u4e00\u7801")
    public boolean IsForceScanSkuSnByCheckOut;

    @WMSSettingAnnotation(description = "\u5546\u54c1\u9009\u62e9\u6309\u94ae\u662f\u5426\u9650\u5236\u9690\u85cf")
    public boolean IsPDANotAllowSelectSku = false;

    @WMSSettingAnnotation(description = "\u6253\u5370\u8ba2\u5355\u53f7\u66ff\u4ee3\u5feb\u9012\u5355\u53f7")
    public boolean PrintOrderReplaceExpress = false;

    @WMSSettingAnnotation(description = "\u8fdb\u4ed3\u81ea\u52a8\u5339\u914d\u91c7\u8d2d\u5355")
    public boolean PurchaseAutoIn = false;
    @WMSSettingAnnotation(description = "\u8fdb\u4ed3\u91c7\u8d2d\u5165\u5e93")
    public boolean PurchaseIntoWarehouse = false;

    @WMSSettingAnnotation(description = "\u552e\u540e\u9000\u8d27\u5230\u6b21\u54c1\u4ed3\u65f6\u53ef\u81ea\u52a8\u5165\u5e93\u5230\u8fd0\u8425\u4e91\u4ed3")
    public boolean IsLockDefectiveCreatedChildLwh;
    @WMSSettingAnnotation(description = "\u4e00\u5355\u591a\u8d27\u9a8c\u8d27\u53ef\u4ee5\u626b\u63cf\u7bb1\u53f7\u9a8c\u8d27", remoteKey = "")
    public boolean IsMultiplePack;
    @WMSSettingAnnotation(description = "\u6253\u5305\u767b\u8bb0\u5141\u8bb8\u5f55\u5165\u591a\u5305\u6750")
    public boolean AllowMultiPackage;
    @WMSSettingAnnotation(description = "\u8d28\u68c0\u5f55\u5165\u662f\u5426\u663e\u793a\u5165\u5e93\u5355\u9009\u62e9")
    public boolean WMSInCountQCVersion;

    @WMSSettingAnnotation(description = "\u7bb1\u89c4\u7ba1\u7406")
    public boolean ProducedBatchSkuPack;

    @WMSSettingAnnotation(description = "\u662f\u5426\u5f00\u542f\u65b0\u7248\u4ed3\u4f4d\u63a8\u8350")
    public boolean IsOpenRecommendBinNewRule;

    @WMSSettingAnnotation(description = "AGV\u8bbe\u7f6e")
    public boolean AGVIntegrate; // AGV 设置

    /**
     * Both flags start false. That is also the state getProducedBatchVisiableSetting hands out
     * when it creates this bean lazily.
     */
    public static class ProducedBatchVisiableSettingBean {
        /**
         * 生产日期是否显示
         */
        public boolean DateUnabled;
        /**
         * 生产批次号是否显示
         */
        public boolean BatchIdUnabled;
    }

    /**
     * show_type selects one of four modes, named by the constants below. Because it holds a single
     * string, at most one of isAllMode, isPartMode, isRandomAllMode and isRandomPartMode is true
     * at a time.
     */
    public static class PDAWaveListShowSettingBean {
        public static final String SHOW_ALL = "set1";
        public static final String SHOW_PART = "setPartWave";
        public static final String SHOW_RANDOM_ALL = "set2";
        public static final String SHOW_RANDOM_PART = "set3";
        /*** 展示波次处理 set1=展示全部波次,setPartWave=展示部分波次,set2=随机展示全部波次,set3=随机展示部分波次 ****/
        public String show_type;
        /*** 默认展示波次数量 ****/
        public String wave_count;
        /*** 默认展示波次说明 ****/
        public String content;
        /*** 是否隐藏波次数量 ****/
        public boolean hide_wave_qty;

        /**
         * wave_count is text, so the conversion to int is left to StringUtil.toInt.
         */
        public int getWaveCount() {
            return StringUtil.toInt(wave_count);
        }

        //随机展示
        public boolean isRandomMode() {
            // True for set2 or set3, the two random variants. For show_type "set1" or
            // "setPartWave" it is false.
            return isRandomPartMode() || isRandomAllMode();
        }

        //展示全部波次
        public boolean isAllMode() {
            // Putting the constant on the left means a null show_type yields false instead of
            // throwing. The other three mode checks follow the same pattern.
            return SHOW_ALL.equals(show_type);
        }

        //部分
        public boolean isPartMode() {
            return SHOW_PART.equals(show_type);
        }

        //随机展示全部波次
        public boolean isRandomAllMode() {
            return SHOW_RANDOM_ALL.equals(show_type);
        }

        //随机展示部分波次
        public boolean isRandomPartMode() {
            return SHOW_RANDOM_PART.equals(show_type);
        }
    }

    /**
     * Plain holder shared by the Owners and Partners lists. Every field is a string and may be
     * null.
     */
    public static class OwnersBean {
        public String CoId;
        public String CoName;
        public String Remark1;
    }

    /**
     * shop_id is a primitive int that reads 0 when absent, while shop_name can be null.
     */
    public static class PosShopsBean {
        public int shop_id;
        public String shop_name;
    }

    /**
     * Every field is boxed, so any of them can be null. Unboxing enabled or a position field
     * without a check would throw a NullPointerException.
     */
    public static class SkuSubstringSettingBean {
        public Integer sort;
        public String sku_first;
        public Integer start_position;
        public Integer sku_len;
        public Integer sub_len;
        public Boolean enabled;
    }

    /**
     * split_direction is compared against SPLIT_LEFT or SPLIT_RIGHT, and rule_type against the
     * four RULE constants. These are plain strings, so nothing prevents other values.
     */
    public static class SkuSplitSettingBean {
        public static final String SPLIT_LEFT = "left";
        public static final String SPLIT_RIGHT = "right";
        public static final String RULE_CHAR = "char";
        public static final String RULE_REGEX = "regex";
        public static final String RULE_FIRSTCHHAR = "firstChar";
        public static final String RULE_REGEXGROUP = "regexGroup";

        /*** 拆分方向 left=向左截取 right=向右截取 ****/
        public String split_direction;
        /*** 拆分规则 ****/
        public String split_rule;
        /*** 拆分规则类型 char / regex / firstChar / regexGroup ****/
        public String rule_type;
        /*** 拆分起始位置 ****/
        public int start_position;
        /*** 拆分长度 ****/
        public int sub_len;
        /*** 识别标记 ****/
        public String recognition_tag;
        /*** 拆分关键字是否保留 ****/
        public boolean is_reserve_keywords;
        /*** 输入条码长度 ****/
        public int sku_len;
        /*** 排序 ****/
        public int sort;
        /*** 备注说明 ****/
        public String remarks;
        /*** 是否启用 ****/
        public boolean enable;

        /**
         * Serialises the bean with fastjson, so logging an instance prints its public fields as a
         * JSON object instead of the default class-and-hash text.
         */
        @Override
        public String toString() {
            return JSON.toJSONString(this);
        }
    }

    /**
     * Unlike the wave-list and produced-batch beans, this one has no lazy getter, so the
     * CheckoutGroupSetting field can be null when read.
     */
    public static class CheckoutGroupSettingBean {
        public boolean isGroupPickSeed;
    }
}
