/*
 * Drives the scan screen for one replenishment pick. The caller passes the expected SKU in the
 * "detail" extra and the pick bin in "bin", and the user scans a pack, then a SKU, then a
 * quantity. Each Enter moves the flow on: checkPackId and loadPackInfo fill mSkuList with the
 * pack's items, loadSkuInfo resolves the scanned code and checks it against mSourceSkuId and that
 * list, and inputQty checks the amount before commitData posts the pick. mSkuList, mSkuInfo and
 * isChooseSkuCode are shared by these asynchronous callbacks, and resets or failed pack checks
 * replace mSkuList with an empty list. A successful submit closes the screen and posts a refresh
 * event over EventBus.
 */
package com.tortarel.JustErp.app.wms.erp.buhuov2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.buhuov2.model.AddStockRefreshEvent;
import com.tortarel.JustErp.app.wms.erp.buhuov2.model.AddStockSkuBean;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.PackSearchModel;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.wms.SkuLocationModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.QtyUtil;
import com.tortarel.JustErp.lib.logic.util.SoundUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.small.RouterUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 补货拣货 扫描界面
 */
public class AddStockOffActivity extends ErpBaseActivity implements View.OnClickListener {

    private EditText mBinEdit;
    private EditText mPackEdit;
    private EditText mSkuEdit;
    private EditText mQtyEdit;
    private ImageView mSkuImg;
    private TextView mResetBtn;
    private View mBtnPandian;
    /**
     * Items of the last accepted pack. An empty list means no pack is loaded, and then loadSkuInfo
     * and inputQty skip their in-pack checks, so a SKU can be picked without any pack.
     */
    private List<PackSearchModel.PackItemsBean> mSkuList = new ArrayList<>();
    /**
     * The SKU this pick must take, copied from the "detail" extra. Every scan in checkPackId,
     * loadPackInfo and loadSkuInfo is compared to it, ignoring case.
     */
    private String mSourceSkuId;
    /**
     * Set only after a SKU comes back from the code picker, so that the next loadSkuInfo accepts
     * it without opening the picker again. It is cleared once used or when a lookup fails.
     */
    private boolean isChooseSkuCode;
    /**
     * Holds the "detail" extra. commitData sends its bin as the pick bin, or an empty string when
     * it is null.
     */
    private AddStockSkuBean mDetail = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addstock_off_v2_layout);
        // initView must run first, because initData writes into the fields it looks up.
        initView();
        initData();
    }

    private void initData() {
        // The "detail" extra is required: mDetail.skuId is read straight away, so a missing extra
        // stops the screen here.
        mDetail = (AddStockSkuBean) getIntent().getSerializableExtra("detail");
        String bin = getIntent().getStringExtra("bin");
        mSourceSkuId = mDetail.skuId;
        mBinEdit.setText(bin);
        setFocusAndSetTextNoDelay(mPackEdit, "");
    }

    private void initView() {
        this.setTitle("补货拣货");
        mBinEdit = findViewById(R.id.bin_edit);
        mPackEdit = findViewById(R.id.pack_edit);
        mSkuEdit = findViewById(R.id.goods_no_edit);
        mQtyEdit = findViewById(R.id.qty_edit);
        mSkuImg = findViewById(R.id.sku_img);

        mResetBtn = findViewById(R.id.reset_button);
        mResetBtn.setOnClickListener(this);

        mBtnPandian = findViewById(R.id.btn_pandian);
        mBtnPandian.setOnClickListener(this);

        // The pandian button is shown only when the user has the "kuncundanpinpandian" menu code
        // and either IsTPWMergeDelivery is off or the "owner_co_id" value differs from AllCoId.
        if (this.isExistMenuCode("kuncundanpinpandian") &&
                    (!WmsConfig.getInstance().getConfig().IsTPWMergeDelivery ||
                             !TextUtils.equals(AppConfig.getMapVal("owner_co_id"), WmsConfig.getInstance().getConfig().AllCoId))) {
            mBtnPandian.setVisibility(View.VISIBLE);
        } else {
            mBtnPandian.setVisibility(View.GONE);
        }

        // Every field gets the base class's text-change listener before the Enter handlers below
        // are added.
        this.addEditChangTextListener(mBinEdit);
        this.addEditChangTextListener(mPackEdit);
        this.addEditChangTextListener(mSkuEdit);
        this.addEditChangTextListener(mQtyEdit);

        mPackEdit.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                if (AddStockOffActivity.this.isKeyEnterNew(actionId, event)) {
                    String text = v.getText().toString()
                                          .trim();
                    // A scan in the pack field is first tried as a SKU code, and only then as a
                    // pack.
                    checkPackId(text);
                }
                return true;
            }
        });
        mSkuEdit.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                if (AddStockOffActivity.this.isKeyEnterNew(actionId, event)) {
                    String text = v.getText().toString()
                                          .trim();
                    String packId = mPackEdit.getText().toString().trim();

                    // Entering the same non-empty text as the pack field submits the pack with
                    // quantity 0. commitData then sends an empty skuId, because the pack and SKU
                    // text match.
                    if (!TextUtils.isEmpty(text) && TextUtils.equals(packId, text)) {
                        commitData(0);
                    } else {
                        // The code is resolved first. loadSkuInfo then checks that it belongs to
                        // the expected SKU.
                        loadSkuInfo(text, Utility.formatSkuId(mSkuEdit));
                    }
                }
                return true;
            }
        });
        mQtyEdit.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                if (AddStockOffActivity.this.isKeyEnterNew(actionId, event)) {
                    String text = mQtyEdit.getText().toString().trim();
                    // Only values that pass StringUtil.isQty and are not zero reach inputQty.
                    // Anything else, such as "0", clears the field and stays on it.
                    if (StringUtil.isQty(text) && Integer.valueOf(text) != 0) {
                        inputQty(text);
                    } else {
                        showToast("请输入正确的数量！");
                        mQtyEdit.setText("");
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Reset clears pack, SKU, quantity and the pack's items, and puts focus back on the pack
        // field to restart the flow.
        if (v == mResetBtn) {
            setFocusAndSetTextNoDelay(mPackEdit, "");
            mSkuEdit.setText("");
            mQtyEdit.setText("");
            mSkuList = new ArrayList<>();
        }else if (v == mBtnPandian){
            Bundle b = new Bundle();
            // The pandian screen gets the expected SKU, the fixed "buhuo" origin and a location
            // model with the bin name and an empty quantity. Its result, request 99, is not acted
            // on in onActivityResult.
            b.putString("skuId",mSourceSkuId);
            b.putString("from", "buhuo");
            SkuLocationModel skuLocationModel = new SkuLocationModel();
            skuLocationModel.name = getIntent().getStringExtra("bin");
            skuLocationModel.qty = "";
            b.putSerializable("model",skuLocationModel);
            RouterUtil.startActivityForResult(this, "/wms/inventBinSku",b,99);
        }
    }

    /**
     * 补货拣货
     */
    private void inputQty(final String ms) {
        // QtyUtil.checkQty decides whether the amount may go on. On success, the amount is checked
        // against the loaded pack before being submitted.
        QtyUtil.checkQty(this, Integer.valueOf(ms), new QtyUtil.OnQtyCheckListener() {
            @Override
            public void onSuccess() {
                int qty = StringUtil.toInt(ms);
                // With no pack loaded, this check is skipped and the quantity goes straight to
                // commitData.
                if (mSkuList != null && !mSkuList.isEmpty()) {
                    PackSearchModel.PackItemsBean po = null;
                    for (PackSearchModel.PackItemsBean bean : mSkuList) {
                        // mSkuInfo is the SKU that loadSkuInfo accepted last. The match ignores
                        // case, and only the first matching item is used.
                        if (StringUtil.equalsIgnoreCase(bean.sku_id, mSkuInfo.SkuId)) {
                            po = bean;
                            break;
                        }
                    }
                    if (po == null) {
                        DialogJst.showError(AddStockOffActivity.this, "箱中不存在[" + mSkuInfo.SkuId + "]",2);
                        AddStockOffActivity.this.setFocusAndSetTextNoDelay(mSkuEdit, "");
                        return;
                    } else if (qty > po.qty.intValue()) {
                        DialogJst.showError(AddStockOffActivity.this, "箱内数量不足" + qty,2);
                        AddStockOffActivity.this.setFocusAndSetTextNoDelay(mQtyEdit, "");
                        return;
                    }
                }
                commitData(qty);
            }

            @Override
            public void onFail() {
                mQtyEdit.setText("");
            }
        });
    }


    /**
     * 校验箱号
     * @param packNo 箱号
     */
    private void checkPackId(final String packNo) {
        // The pack number is passed as both the code and the SKU id, to see if the scan is really
        // a SKU.
        CommonRequest.getSkuInfo(this, Scan.OffShelve, packNo, packNo, new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo ajaxInfo) {
                if (ajaxInfo.IsSuccess) {
                    mSkuInfo = (SkuInfo) ajaxInfo.Obj;
                    if (mSkuInfo != null) {
                        // A scan counts as a direct SKU scan only when it resolves to the expected
                        // SKU. Any other result, including a failed lookup or an empty Obj, falls
                        // through to loadPackInfo.
                        if (StringUtil.equalsIgnoreCase(mSourceSkuId, mSkuInfo.SkuId)) {
                            // A direct SKU scan in the pack field is moved into the SKU field with
                            // the pack field and an earlier pack's items cleared, and its editor
                            // action is fired so the SKU listener runs as if Enter had been pressed.
                            mPackEdit.setText("");
                            mSkuList = new ArrayList<>();
                            AddStockOffActivity.this.setFocusAndSetTextNoDelay(mSkuEdit, packNo);
                            // This only works because the SKU field's listener is already set up
                            // and accepts this action code as Enter. It sends the scan through
                            // loadSkuInfo with no pack loaded.
                            mSkuEdit.onEditorAction(66);
                            return;
                        }
                        loadPackInfo(packNo);
                        return;
                    }
                    loadPackInfo(packNo);
                } else {
                    loadPackInfo(packNo);
                }
            }
        });
    }

    /**
     * 获取箱信息
     */
    private void loadPackInfo(final String packId1) {
        // The scan is normalized by formatPackId, and this normalized id is what appears in the
        // error messages below.
        String packId = formatPackId(packId1);
        CommonRequest.getPackInfo(packId,this,
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        try {
                            AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;

                            // The checks run in order: no response, empty raw response, failed
                            // call, then the parsed content. Each early exit shows an error and
                            // clears the pack field.
                            if (ajaxInfo == null) {
                                DialogJst.showError(AddStockOffActivity.this, "箱号异常，请重新扫码");
                                return true;
                            }

                            if (StringUtil.isEmpty(ajaxInfo.SrcReturnValue)) {
                               DialogJst.showError(AddStockOffActivity.this, TextUtils.isEmpty(ajaxInfo.ErrorMsg) ? "箱号异常，请重新扫码" : ajaxInfo.ErrorMsg);
                                AddStockOffActivity.this.setFocusAndSetTextNoDelay(mPackEdit, "");
                                return true;
                            }

                            if (!ajaxInfo.IsSuccess) {
                                DialogJst.showError(AddStockOffActivity.this, TextUtils.isEmpty(ajaxInfo.ErrorMsg) ? "箱号异常，请重新扫码" : ajaxInfo.ErrorMsg);
                                AddStockOffActivity.this.setFocusAndSetTextNoDelay(mPackEdit, "");
                                return true;
                            }

                            PackSearchModel pickOrderModel = JSON.parseObject(ajaxInfo.SrcReturnValue, PackSearchModel.class);
                            if (pickOrderModel != null) {

                                // 箱是否在拣货库位的
                                if (!StringUtil.equalsIgnoreCase(pickOrderModel.bin, mBinEdit.getText().toString().trim())) {
                                    mSkuList = new ArrayList<>();
                                    DialogJst.showError(AddStockOffActivity.this, "箱" + packId + "不在" + mBinEdit.getText().toString().trim() + "上",2);
                                    AddStockOffActivity.this.setFocusAndSetTextNoDelay(mPackEdit, "");
                                    return true;
                                }
                                // The pack's items replace mSkuList before they are checked, so a
                                // failing check below must reset the list itself.
                                mSkuList = pickOrderModel.pack_items;

                                if (mSkuList == null || mSkuList.isEmpty()) {
                                    DialogJst.showError(AddStockOffActivity.this, TextUtils.isEmpty(ajaxInfo.ErrorMsg) ? "箱为空" : ajaxInfo.ErrorMsg,2);
                                    AddStockOffActivity.this.setFocusAndSetText(mPackEdit, "");
                                    return true;
                                }

                                boolean isHasSku = false;
                                for (PackSearchModel.PackItemsBean packItemsBean : mSkuList) {
                                    String skuId = packItemsBean.sku_id;
                                    if (StringUtil.equalsIgnoreCase(skuId, mSourceSkuId)) {
                                        isHasSku = true;
                                        break;
                                    }
                                }

                                // The pack is kept only if it holds the expected SKU. Otherwise
                                // mSkuList is emptied again and focus goes back to the pack field.
                                if(isHasSku){
                                    AddStockOffActivity.this.setFocusAndSetText(mSkuEdit,"");
                                }else{
                                    mSkuList = new ArrayList<>();
                                    DialogJst.showError(AddStockOffActivity.this, "箱中没有商品[" + mSourceSkuId + "]");
                                    AddStockOffActivity.this.setFocusAndSetText(mPackEdit,"");
                                }
                            } else {
                                DialogJst.showError(AddStockOffActivity.this, TextUtils.isEmpty(ajaxInfo.ErrorMsg) ? "箱为空" : ajaxInfo.ErrorMsg,2);
                                AddStockOffActivity.this.setFocusAndSetText(mPackEdit, "");
                            }
                        } catch (Exception ex) {
                            // Any error from parsing or the UI calls is shown, and the pack field
                            // is cleared so the user can rescan.
                            DialogJst.showError(mBaseActivity, ex, 1);
                            setFocusAndSetTextNoDelay(mPackEdit, "");
                        }
                        return true;
                    }
                }));
    }


    /**
     * 校验商品
     */
    private void loadSkuInfo(final String skuNo, String skuId) {
        CommonRequest.getSkuInfo(this, Scan.OffShelve, skuNo, skuId, new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo ajaxInfo) {
                if (ajaxInfo.IsSuccess) {
                    SkuInfo skuInfo = (SkuInfo) ajaxInfo.Obj;
                    // A code linked to several SKU codes needs the user to choose one. With zero
                    // or one, or after a choice from the picker, the resolved SkuId is written
                    // into the field, and commitData sends that value.
                    JSONArray skuCodeItems = skuInfo.skuCodeItems;
                    if (skuCodeItems == null || skuInfo.skuCodeItems.size() <= 1 || isChooseSkuCode) {
                        mSkuEdit.setText(skuInfo.SkuId);
                        isChooseSkuCode = false;
                    }
                    else {
                        // The picker reads its list from JustSP temp data, not from the Intent.
                        // Its choice comes back through onActivityResult as request 105, and the
                        // field is cleared while the picker is open.
                        Intent intent = new Intent();
                        intent.setClass(AddStockOffActivity.this,ErpSkuListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("skuCodeItems", "1");
                        intent.putExtras(bundle);
                        JustSP.get().saveTempData(skuInfo.skuCodeItems.toJSONString());
                        startActivityForResult(intent, 105);
                        AddStockOffActivity.this.setFocusAndSetTextNoDelay(mSkuEdit, "");
                        return;
                    }
                    mSkuInfo = skuInfo;
                    // Once resolved, the SKU must equal the expected SKU, ignoring case. mSkuInfo
                    // has already been set, so inputQty uses it only after this check passes.
                    if(!StringUtil.equalsIgnoreCase(mSourceSkuId, mSkuInfo.SkuId)){
                        DialogJst.showError(AddStockOffActivity.this, "不是正确的商品，正确的商品是[" + mSourceSkuId + "]",2);
                        AddStockOffActivity.this.setFocusAndSetTextNoDelay(mSkuEdit, "");
                        return;
                    }else{
                        // With a pack loaded, the SKU must also be one of its items before focus
                        // moves to quantity. If it is not, the error is shown and focus stays on
                        // the SKU field.
                        if (mSkuList != null && !mSkuList.isEmpty()) {
                            boolean has = false;
                            for (PackSearchModel.PackItemsBean bean : mSkuList) {
                                if (StringUtil.equalsIgnoreCase(bean.sku_id, mSkuInfo.SkuId)) {
                                    has = true;
                                    break;
                                }
                            }
                            if (has) {
                                AddStockOffActivity.this.setFocusAndSetTextNoDelay(mQtyEdit, "");
                            } else {
                                DialogJst.showError(AddStockOffActivity.this, "箱中不存在[" + mSkuInfo.SkuId + "]",2);
                            }
                        } else {
                            AddStockOffActivity.this.setFocusAndSetTextNoDelay(mQtyEdit, "");
                        }
                    }
                } else {
                    // The failed lookup clears the picker flag, so a later scan of a multi-code
                    // item opens the picker again.
                    isChooseSkuCode = false;
                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg,3);
                    AddStockOffActivity.this.setFocusAndSetText(mSkuEdit, "");
                }
            }
        });
    }


    private void commitData(int qty){
        // The request sends a single condition: the pick object serialized to a JSON string.
        List<Object> conditions = new ArrayList<Object>();
        JSONObject o = new JSONObject();
        String packId = mPackEdit.getText().toString().trim();
        String skuId = mSkuEdit.getText().toString().trim();

        o.put("bin",mBinEdit.getText().toString().trim());
        o.put("pickBin",mDetail == null ? "" : mDetail.bin);
        // The pack bin is the same bin field value as "bin", because loadPackInfo only accepts
        // packs lying on that bin.
        o.put("packBin",mBinEdit.getText().toString().trim());
        o.put("packId", packId);
        // Example: pack "P1" with SKU "P1" sends skuId "" and qty 0, a whole-pack pick. Pack ""
        // with SKU "A1" sends skuId "A1", a pick without a pack.
        o.put("skuId",TextUtils.equals(packId,skuId) ? "" : skuId);
        o.put("qty",qty);


        conditions.add(o.toJSONString());

        JustRequestUtil.post(this, "/app/wms/wave/pickwave.aspx", "PickByAddWaveList", conditions, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String responseString) {
                try {
                    // Only a literal "true" response counts as success. Any other value shows an
                    // error and leaves the screen as it is.
                    if (TextUtils.equals(o.toString(), "true")) {
                        SoundUtil.getInstance().playEnd();
                        AddStockOffActivity.this.finish();
                        // The refresh event is posted after finish() is called, so listeners
                        // elsewhere can reload the replenishment list. The field resets that
                        // follow only affect a closing screen.
                        EventBus.getDefault().post(new AddStockRefreshEvent());
                        mQtyEdit.setText("");
                        AddStockOffActivity.this.setFocusAndSetText(mPackEdit, "");
                    } else {
                        DialogJst.showError(AddStockOffActivity.this, "提交失败", 3);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    DialogJst.showError(AddStockOffActivity.this, "提交失败", 3);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // A transport or server failure only shows the message, so all fields stay filled
                // and the submit can be retried.
                DialogJst.showError(AddStockOffActivity.this,msg,3);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results come back with no data and are ignored.
        if (data == null) {
            return;
        }
        if (requestCode == 105) {
            String skuid = data.getStringExtra("skuid");
            if (!StringUtil.isEmpty(skuid)) {
                mSkuEdit.setText(skuid);
                // The flag is set before the lookup, so the chosen SKU is accepted even though it
                // has several codes.
                isChooseSkuCode = true;
                loadSkuInfo(skuid, skuid);
            }
        }
    }

}
