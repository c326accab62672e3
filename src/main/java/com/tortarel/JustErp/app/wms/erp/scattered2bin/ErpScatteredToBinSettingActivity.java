/*
 * Settings screen that keeps four choices in fields: a source type, a warehouse type, an operation
 * type and a free-pick flag. onCreate inflates the layout, initView binds the rows, and initValue
 * reads the JSON saved under "scattered_config" and marks the matching rows. Every row click goes
 * from onClick to itemClick. itemClick clears the marks of that row's group with hideAll, marks
 * the chosen row, updates the field, and has updateSetting write all four fields back as one JSON
 * string. Choosing the "bin.1.add" warehouse type cuts the source rows down to SKU only and forces
 * the SKU source.
 */
package com.tortarel.JustErp.app.wms.erp.scattered2bin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

/**
 * 散货上架设置
 */
public class ErpScatteredToBinSettingActivity extends ErpBaseActivity implements View.OnClickListener {

    /**
     * Row pair for isAllowFreePick: layoutByTip clears the flag and layoutByFree sets it, and
     * ivByTip/ivByFree are their marks, with one of the two visible after initValue.
     */
    private LinearLayout   layoutByTip, layoutByFree;
    private LinearLayout   layout_by_bin,layout_by_sku;
    private ImageView      iv_by_bin, iv_by_sku;

    /**
     * Warehouse-type rows. Each has a check image as its mark, and hideAll("bin") clears all five
     * marks together.
     */
    private LinearLayout   defaultItem, returnItem;
    private LinearLayout   pickItem;
    /**
     * Source rows. Their marks are cleared together by hideAll("from").
     */
    private LinearLayout   expressItem, skuItem, orderItem, inCount_item;
    private LinearLayout   inItem;
    private View           mNormalAddItem, mNormalAddCheck;
    private ImageView      defaultCheck, returnCheck, inCheck, pickCheck;
    private ImageView      expressCheck, skuCheck, orderCheck, inCountCheck;
    private ImageView      ivByTip, ivByFree;
    /**
     * Operation-type panel (by bin or by SKU). It is shown only while the source is "sku", and
     * layoutOperationType2 takes its place for every other source.
     */
    private LinearLayout   layout_operation_type;

    private LinearLayout   llPurchaseId;//采购上架
    private ImageView      ivPurchaseId;//采购上架

    private LinearLayout layoutOperationType2;

    /**
     * These strings are matched against fixed literals in switch statements. An unknown stored
     * whType, for example, falls to the default branch and marks the default row, but the field
     * keeps the unknown value and the next save writes it back unchanged.
     */
    private String         fromType      = "sku";           //sku,express,order,inCount,purchase
    private String         whType        = "default";       //default,in,return,pick,bin.1.add
    private String         operationType = "bin";           //sku,bin
    private boolean isAllowFreePick = false;    //是否允许自由上架

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initView, because findViewById needs the inflated layout.
        // initView must run before initValue, because initValue sets visibility on the bound
        // fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_scattered_to_bin_setting);
        initView();
        initValue();
    }

    private void initView(){
        layoutByTip = (LinearLayout) findViewById(R.id.layout_by_tip);
        layoutByFree = (LinearLayout) findViewById(R.id.layout_by_free);
        layoutByTip.setOnClickListener(this);
        layoutByFree.setOnClickListener(this);
        ivByTip = (ImageView) findViewById(R.id.iv_by_tip);
        ivByFree = (ImageView) findViewById(R.id.iv_by_free);
        layoutOperationType2 = (LinearLayout)findViewById(R.id.layout_operation_type_2);
        defaultItem = (LinearLayout) findViewById(R.id.default_item);
        defaultItem.setOnClickListener(this);
        defaultCheck = (ImageView) findViewById(R.id.default_check);

        returnItem = (LinearLayout) findViewById(R.id.return_item);
        returnItem.setOnClickListener(this);
        returnCheck = (ImageView) findViewById(R.id.return_check);

        inItem = (LinearLayout) findViewById(R.id.in_item);
        inItem.setOnClickListener(this);
        inCheck = (ImageView) findViewById(R.id.in_check);

        pickItem = (LinearLayout) findViewById(R.id.pick_item);
        pickItem.setOnClickListener(this);
        pickCheck = (ImageView) findViewById(R.id.pick_check);
        pickCheck.setOnClickListener(this);

        mNormalAddItem = findViewById(R.id.normal_add_item);
        mNormalAddItem.setOnClickListener(this);
        mNormalAddCheck = findViewById(R.id.normal_add_check);

        skuItem = (LinearLayout) findViewById(R.id.sku_item);
        skuItem.setOnClickListener(this);
        skuCheck = (ImageView) findViewById(R.id.sku_check);

        expressItem = (LinearLayout) findViewById(R.id.express_item);
        expressItem.setOnClickListener(this);
        expressCheck = (ImageView) findViewById(R.id.express_check);

        orderItem = (LinearLayout) findViewById(R.id.order_item);
        orderItem.setOnClickListener(this);
        orderCheck = (ImageView) findViewById(R.id.order_check);

        inCount_item=(LinearLayout) findViewById(R.id.inCount_item);
        inCount_item.setOnClickListener(this);
        inCountCheck=(ImageView)findViewById(R.id.inCount_check);
        inCountCheck.setOnClickListener(this);

        layout_operation_type = (LinearLayout) findViewById(R.id.layout_operation_type);
        layout_by_bin = (LinearLayout) findViewById(R.id.layout_by_bin);
        layout_by_bin.setOnClickListener(this);
        layout_by_sku = (LinearLayout) findViewById(R.id.layout_by_sku);
        layout_by_sku.setOnClickListener(this);

        iv_by_bin = (ImageView) findViewById(R.id.iv_by_bin);
        iv_by_sku = (ImageView) findViewById(R.id.iv_by_sku);

        llPurchaseId = (LinearLayout) findViewById(R.id.ll_purchase_id);
        ivPurchaseId = (ImageView) findViewById(R.id.iv_purchase_id);
        llPurchaseId.setOnClickListener(this);
    }


    @Override
    public void initErpComponse() {
        backBtn = (ImageView) findViewById(R.id.top_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result intent carries no extras. Each choice was already persisted by
                // updateSetting at the moment it was clicked.
                Intent intent = new Intent();

                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every row registered in initView shares this listener, so itemClick tells them apart by
        // comparing the view reference.
        this.itemClick(v);
    }

    private void initValue(){
        super.setTitle("散货上架设置");
        // When a value is stored, fromType and whType are taken from it as read. operationType and
        // isAllowFreePick are taken only when present and non-empty, so older JSON without them
        // keeps the field defaults "bin" and false.
        String s = mSp.getString("scattered_config");
        if (!StringUtil.isEmpty(s)){
            JSONObject jsonObject = JSON.parseObject(s);
            fromType = jsonObject.getString("fromType");
            whType = jsonObject.getString("whType");
            if(!StringUtil.isEmpty(jsonObject.getString("operationType"))){
                operationType = jsonObject.getString("operationType");
            }
            if (!StringUtil.isEmpty(jsonObject.getString("isAllowFreePick"))){
                isAllowFreePick = jsonObject.getBoolean("isAllowFreePick");
            }
        }
        // Example: stored {"fromType":"order","whType":"pick"} marks the order row, hides the
        // by-bin/by-SKU panel and shows layoutOperationType2. operationType then stays "bin", so
        // the by-bin mark appears, and the pick row is marked below.
        switch (fromType){
            case "express":
                expressCheck.setVisibility(View.VISIBLE);
                layout_operation_type.setVisibility(View.GONE);
                layoutOperationType2.setVisibility(View.VISIBLE);
                break;
            case "order":
                orderCheck.setVisibility(View.VISIBLE);
                layout_operation_type.setVisibility(View.GONE);
                layoutOperationType2.setVisibility(View.VISIBLE);
                break;
            case "inCount":
                inCountCheck.setVisibility(View.VISIBLE);
                layout_operation_type.setVisibility(View.GONE);
                layoutOperationType2.setVisibility(View.VISIBLE);
                break;
            case "purchase":
                ivPurchaseId.setVisibility(View.VISIBLE);
                layout_operation_type.setVisibility(View.GONE);
                layoutOperationType2.setVisibility(View.VISIBLE);
                break;
            case "sku":
            default:
                skuCheck.setVisibility(View.VISIBLE);
                layout_operation_type.setVisibility(View.VISIBLE);
                layoutOperationType2.setVisibility(View.GONE);
                break;
        }
        switch (operationType){
            case "sku":
                iv_by_sku.setVisibility(View.VISIBLE);
                break;
            case "bin":
            default:
                iv_by_bin.setVisibility(View.VISIBLE);
                break;
        }
        // The flag decides which of the two marks is visible. false (the default) shows the tip
        // mark.
        ivByTip.setVisibility(isAllowFreePick ? View.GONE : View.VISIBLE);
        ivByFree.setVisibility(isAllowFreePick ? View.VISIBLE : View.GONE);
        switch (whType){
            case "return":
                returnCheck.setVisibility(View.VISIBLE);
                break;
            case "in":
                inCheck.setVisibility(View.VISIBLE);
                break;
            case "pick":
                pickCheck.setVisibility(View.VISIBLE);
                break;
            case "bin.1.add":
                mNormalAddCheck.setVisibility(View.VISIBLE);
                break;
            case "default":
            default:
                defaultCheck.setVisibility(View.VISIBLE);
                break;
        }
        // This runs after whType is loaded, so a saved "bin.1.add" hides the non-SKU source rows
        // as soon as the screen opens.
        refreshWhTypeView();
    }


    private void updateSetting() {
        // A fresh object holding all four fields replaces the whole stored string each time. So
        // every click saves the complete current state, not only the field that changed.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("fromType", fromType);
        jsonObject.put("whType", whType);
        jsonObject.put("operationType", operationType);
        jsonObject.put("isAllowFreePick",isAllowFreePick);
        String s = jsonObject.toJSONString();
        JustSP.get().putString("scattered_config",s);
    }

    private void refreshWhTypeView() {
        // Only "bin.1.add" restricts the sources to SKU. Every other warehouse type shows all five
        // source rows again, so switching away from "bin.1.add" restores them.
        switch (whType) {
            case "bin.1.add":
                skuItem.setVisibility(View.VISIBLE);
                expressItem.setVisibility(View.GONE);
                orderItem.setVisibility(View.GONE);
                inCount_item.setVisibility(View.GONE);
                llPurchaseId.setVisibility(View.GONE);
                break;
            default:
                skuItem.setVisibility(View.VISIBLE);
                expressItem.setVisibility(View.VISIBLE);
                orderItem.setVisibility(View.VISIBLE);
                inCount_item.setVisibility(View.VISIBLE);
                llPurchaseId.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void itemClick(View view) {
        // Each branch hides its group's marks before showing one, so each group keeps a single
        // mark. updateSetting comes last so the saved JSON holds the new field value.
        if (view == defaultItem) {
            hideAll("bin");
            defaultCheck.setVisibility(View.VISIBLE);
            whType = "default";
            refreshWhTypeView();
            updateSetting();
        } else if (view == returnItem) {
            hideAll("bin");
            returnCheck.setVisibility(View.VISIBLE);
            whType = "return";
            refreshWhTypeView();
            updateSetting();
        } else if (view == inItem) {
            hideAll("bin");
            inCheck.setVisibility(View.VISIBLE);
            whType = "in";
            refreshWhTypeView();
            updateSetting();
        } else if (view == pickItem) {
            hideAll("bin");
            pickCheck.setVisibility(View.VISIBLE);
            whType = "pick";
            refreshWhTypeView();
            updateSetting();
        } else if (view == mNormalAddItem) {
            hideAll("bin");
            mNormalAddCheck.setVisibility(View.VISIBLE);
            whType = "bin.1.add";
            refreshWhTypeView();
            // performClick runs synchronously through onClick into the skuItem branch below. That
            // branch sets fromType to "sku", shows the operation-type panel and saves. whType is
            // assigned first, so that save already holds "bin.1.add". The following updateSetting
            // writes the same state again.
            skuItem.performClick();
            updateSetting();
        } else if (view == skuItem) {
            // The SKU source is the only one that shows the by-bin/by-SKU panel. The four branches
            // below hide that panel and show layoutOperationType2 instead, matching the layout
            // that initValue gives for a loaded fromType.
            hideAll("from");
            skuCheck.setVisibility(View.VISIBLE);
            fromType = "sku";
            layout_operation_type.setVisibility(View.VISIBLE);
            layoutOperationType2.setVisibility(View.GONE);
            updateSetting();
        } else if (view == expressItem) {
            hideAll("from");
            layout_operation_type.setVisibility(View.GONE);
            layoutOperationType2.setVisibility(View.VISIBLE);
            expressCheck.setVisibility(View.VISIBLE);
            fromType = "express";
            updateSetting();
        } else if (view == orderItem) {
            hideAll("from");
            layout_operation_type.setVisibility(View.GONE);
            layoutOperationType2.setVisibility(View.VISIBLE);
            orderCheck.setVisibility(View.VISIBLE);
            fromType = "order";
            updateSetting();
        }  else if (view == inCount_item) {
            hideAll("from");
            layout_operation_type.setVisibility(View.GONE);
            layoutOperationType2.setVisibility(View.VISIBLE);
            inCountCheck.setVisibility(View.VISIBLE);
            fromType = "inCount";
            updateSetting();
        } else if (view == llPurchaseId) {
            hideAll("from");
            layout_operation_type.setVisibility(View.GONE);
            layoutOperationType2.setVisibility(View.VISIBLE);
            ivPurchaseId.setVisibility(View.VISIBLE);
            fromType = "purchase";
            updateSetting();
        } else if (view == layout_by_bin) {
            // The operation-type and free-pick pairs do not use hideAll. Each branch sets both of
            // its two marks directly, one visible and one gone.
            iv_by_bin.setVisibility(View.VISIBLE);
            iv_by_sku.setVisibility(View.GONE);
            operationType = "bin";
            updateSetting();
        } else if (view == layout_by_sku) {
            iv_by_sku.setVisibility(View.VISIBLE);
            iv_by_bin.setVisibility(View.GONE);
            operationType = "sku";
            updateSetting();
        }else if(view == layoutByFree){
            ivByFree.setVisibility(View.VISIBLE);
            ivByTip.setVisibility(View.GONE);
            isAllowFreePick = true;
            updateSetting();
        }else if (view == layoutByTip){
            ivByFree.setVisibility(View.GONE);
            ivByTip.setVisibility(View.VISIBLE);
            isAllowFreePick = false;
            updateSetting();
        }
    }


    private void hideAll(String type) {
        // The "from" group marks are set to vi, while the "bin" group uses View.GONE. Changing vi
        // changes only how the source marks are hidden. A type string other than the two cases
        // does nothing.
        int vi = 4;
        switch (type) {
            case "bin":
                defaultCheck.setVisibility(View.GONE);
                inCheck.setVisibility(View.GONE);
                returnCheck.setVisibility(View.GONE);
                pickCheck.setVisibility(View.GONE);
                mNormalAddCheck.setVisibility(View.GONE);
                break;
            case "from":
                skuCheck.setVisibility(vi);
                expressCheck.setVisibility(vi);
                orderCheck.setVisibility(vi);
                inCountCheck.setVisibility(vi);
                ivPurchaseId.setVisibility(vi);
                break;
            default:
                break;
        }
    }
}
