/*
 * Runs batch-mode express shipping. A scanned tracking number in sendEdit starts the flow. When
 * IsGetWaveSendCheckSku is on, the order's SKUs are loaded and each non-gift line must be scanned
 * before sending; when PackageView is in package-input mode, packaging materials are collected
 * before sending. doSendSubmit posts Send3_V2 and shows the shipped total, the wave groups and a
 * sorted list of abnormal orders. State shared across these steps: mCheckList holds the lines to
 * verify, mAdapterList the lines already verified, userModel the packer and mResult the last send
 * response that morePickData reads. The normal order is searchPost, then loadLidInfo, then
 * doSkuEnter repeatedly, then optional package input, then doSendSubmit.
 */
package com.tortarel.JustErp.app.wms.erp.fahuo.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.PackageView;
import com.tortarel.JustErp.app.wms.delivery.adapter.WarehousePersonListAdapter;
import com.tortarel.JustErp.app.wms.delivery.manager.DeliveryManager;
import com.tortarel.JustErp.app.wms.delivery.model.WarehouseUserModel;
import com.tortarel.JustErp.app.wms.erp.fahuo.adapter.ErpSendAnpiciAdapter;
import com.tortarel.JustErp.app.wms.erp.fahuo.model.LidSkuInfoBean;
import com.tortarel.JustErp.app.wms.erp.fahuo.ui.view.GroupOrderView;
import com.tortarel.JustErp.app.wms.model.ErpSendInoutResult;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.WaveSound;
import com.tortarel.JustErp.lib.logic.util.skuloader.SkuImageLoader;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter;
import com.tortarel.JustErp.lib.style.RecyclerViewHolder;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.JustErp.lib.utils.DelayedTrigger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ErpSendsAnpiciActivity extends ErpBaseActivity implements View.OnClickListener {

    private EditText mEtSkuId;
    private ImageView mIvSkuIdScan;
    private RecyclerView mRvCheckedSku;
    private RelativeLayout mRlSkuId;
    private EditText mOperatorName;
    private RecyclerView mRecyclerPerson;
    private View mInoutLayout;
    private View mOperatorExpandBtn;
    private View mOperatorLayout;
    private EditText sendEdit;
    private RecyclerView mRecyclerView;
    private ErpSendAnpiciAdapter mAdapter;
    private List<ErpSendInoutResult.ErrorInoutListBean> mData;
    private ImageView mScan;
    private ImageView mIvError;
    private LinearLayout mOrderStructContainer;
    private TextView tvTotalQty;
    private TextView tvCheckSkuQty;
    private TextView tvGift;
    /**
     * Sum of qty over the non-gift lines of the current tracking number; it is the denominator of
     * the checked-quantity text and is reset by loadLidInfo.
     */
    private int mAllQty;
    private WarehousePersonListAdapter mOperateorAdapter;
    /**
     * Full operator list that filterUserName searches; the adapter only ever receives filtered
     * copies or this list itself.
     */
    private final List<WarehouseUserModel> mWarehouseUserModels =
            new ArrayList<>();
    private BaseRecyclerAdapter mSkuAdapter;
    /**
     * Created only in initOperator, so it exists only when packer recording is enabled; debounces
     * operator-name filtering.
     */
    private DelayedTrigger trigger;
    /**
     * Last operator text that was filtered; used to skip repeat filtering and restored into the
     * field when it is clicked again.
     */
    private String userName;
    /**
     * Packer sent with each send request when packer recording is on; defaults to the logged-in
     * user.
     */
    private WarehouseUserModel userModel;
    /**
     * Last successfully parsed send response; morePickData takes wave_id from it.
     */
    private ErpSendInoutResult mResult;
    private int mWaveId = 0;
    private View mOrderStructRootView;
    private PackageView mPackageView;
    /**
     * Start time of the current send request, used to report elapsed milliseconds to analytics.
     */
    private long mSendStart = 0;
    /**
     * Non-gift lines of the current tracking number; each line's localIsCheck flag records whether
     * it has been scanned.
     */
    private final List<LidSkuInfoBean> mCheckList = new ArrayList<>();
    /**
     * Lines verified so far, newest first; backing list of mSkuAdapter.
     */
    private final List<LidSkuInfoBean> mAdapterList = new ArrayList<>();
    /**
     * Read once when the activity is constructed; chooses between the scan-every-SKU flow and
     * sending straight after the tracking number.
     */
    private boolean isCheckSku = WmsConfig.getInstance().getConfig().IsGetWaveSendCheckSku;

    /**
     * initView must run first because initData uses the views it looks up, such as mRecyclerView,
     * mScan and mRvCheckedSku.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_sends_anpici);
        initView();
        initData();
    }

    private void initView() {
        mOperatorExpandBtn = findViewById(R.id.image_expanded);
        mOperatorLayout = findViewById(R.id.layout_userName);
        mOperatorName = findViewById(R.id.edit_userName);
        mRecyclerPerson = findViewById(R.id.recycler_person);
        mRecyclerPerson.setLayoutManager(new LinearLayoutManager(this));

        mOperatorExpandBtn.setOnClickListener(this);
        mScan = findViewById(R.id.skulist_scan);
        tvTotalQty = findViewById(R.id.tv_total_qty);
        tvCheckSkuQty = findViewById(R.id.tv_check_sku_qty);
        tvGift = findViewById(R.id.tv_gift);
        sendEdit = findViewById(R.id.send_express_order_edit);
        mInoutLayout = findViewById(R.id.error_inout_layout);
        mRecyclerView = findViewById(R.id.error_order_rv);
        mRecyclerView.setNestedScrollingEnabled(false);
        mIvError = findViewById(R.id.iv_error);
        mPackageView = findViewById(R.id.package_view);

        // The error icon asks the server for abnormal picked SKUs of the wave returned by the last
        // send.
        mIvError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morePickData();
            }
        });

        mRlSkuId = findViewById(R.id.rl_sku_id);
        mEtSkuId = findViewById(R.id.et_sku_id);
        mIvSkuIdScan = findViewById(R.id.iv_sku_id_scan);
        mRvCheckedSku = findViewById(R.id.rv_checked_sku);
        mIvSkuIdScan.setOnClickListener(this);

        sendEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Enter or Done on the tracking field starts a lookup; returning true consumes every
        // editor action, including ones isKeyEnter rejects.
        sendEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int keycode, KeyEvent event) {
                if (isKeyEnter(keycode, event)) {
                    searchPost();
                }
                return true;
            }
        });

        // Enter on the SKU field verifies one line, or confirms when the field is empty.
        mEtSkuId.setOnEditorActionListener((v, actionId, event) -> {
            if (isKeyEnter(actionId, event)) {
                doSkuEnter();
            }
            return true;
        });

        addEditChangTextListener(sendEdit);
        addEditChangTextListener(mEtSkuId);

        // When package input completes, the send goes out from here, so the package branches
        // elsewhere only start input and never submit directly.
        mPackageView.setListener(new PackageView.OnPackageViewListener() {
            @Override
            public void onPackageFinish() {
                doSendSubmit();
            }

            @Override
            public void onShowInfo(StringBuilder sbInfo) {

            }
        });
        setFocus(sendEdit, true);
        // Package input starts off; searchPost and doSkuEnter call init(true) when the flow
        // reaches the packaging step.
        mPackageView.init(false);
        mPackageView.setShowInfo(true);
    }

    private void initData() {
        setPageTitle("快递发货（按批次）");
        mAdapter = new ErpSendAnpiciAdapter(getApplicationContext());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mRecyclerView.setAdapter(mAdapter);
        // Row binding for verified lines: image, SKU id, red quantity, style text and name.
        mSkuAdapter = new BaseRecyclerAdapter<LidSkuInfoBean>(this, R.layout.layout_erp_sends_sku_item) {

            @Override
            public void bindData(RecyclerViewHolder holder, int position, LidSkuInfoBean item) {
                SkuImageLoader.gotoShowImgActUrl(ErpSendsAnpiciActivity.this, SkuImageLoader.getImageUrl(item.pic), (ImageView) holder.getView(R.id.sku_item_img), false);
                holder.setText(R.id.menu_item_sku, item.sku_id);
                SpannableString ss = new SpannableString(" x " + item.qty);
                // Start index 3 skips the three-character " x " prefix, so only the number is red;
                // for qty 12 the text is " x 12" and the span covers "12".
                ss.setSpan(new ForegroundColorSpan(Color.RED), 3, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置颜色
                holder.setText(R.id.menu_item_num, ss);

                // nullToEmpty keeps a missing i_id or properties_value from showing as "null",
                // e.g. " / red".
                holder.setText(R.id.menu_item_info, StringUtil.nullToEmpty(item.i_id) + " / " + StringUtil.nullToEmpty(item.properties_value));
                holder.setText(R.id.tv_sku_name, item.name);
            }
        };
        mSkuAdapter.clearAndAddList(mAdapterList);
        mRvCheckedSku.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mRvCheckedSku.setAdapter(mSkuAdapter);

        mOrderStructRootView = findViewById(R.id.order_struct_root);
        mOrderStructContainer = findViewById(R.id.sku_list_container);
        mScan.setVisibility(View.VISIBLE);
        mScan.setOnClickListener(this);
        // With packer recording on, the operator picker is set up; otherwise it is hidden and
        // doSendSubmit sends no packer fields.
        if (WmsConfig.getInstance().getConfig().CheckOutSendRecordPacker) {
            mOperatorLayout.setVisibility(View.VISIBLE);
            mOperateorAdapter = new WarehousePersonListAdapter(this);
            mRecyclerPerson.setAdapter(mOperateorAdapter);
            mOperateorAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The bounds check ignores clicks whose position no longer exists in the
                    // adapter data.
                    if (position >= 0 && position < adapter.getData().size()) {
                        userModel = (WarehouseUserModel) adapter.getData().get(position);
                        mOperatorName.setText(userModel.name);
                        foldPersonList();

                        //设置不可获取焦点
                        mOperatorName.setFocusable(false);
                    }
                }
            });
            // initOperator must come before initEvent, because initOperator creates trigger and
            // initEvent registers a listener on it.
            initOperator();
            initEvent();
        } else {
            mOperatorLayout.setVisibility(View.GONE);
        }

        // Counters and the gift line start from zero; when isCheckSku is off, the SKU input,
        // checked counter and gift line stay hidden.
        tvTotalQty.setText(getResources().getString(R.string.send_total_qty, 0));
        tvCheckSkuQty.setText(getResources().getString(R.string.has_check_total_qty, 0, 0));
        tvGift.setText("赠品：（无）");
        mRlSkuId.setVisibility(isCheckSku ? View.VISIBLE : View.GONE);
        tvCheckSkuQty.setVisibility(isCheckSku ? View.VISIBLE : View.GONE);
        tvGift.setVisibility(isCheckSku ? View.VISIBLE : View.GONE);
    }

    /**
     * Wires the operator name field: a click re-enables editing, focus opens the person list, and
     * every text change restarts the debounce, whose callback filters the list.
     */
    private void initEvent() {
        mOperatorName.setSelectAllOnFocus(true);
        mOperatorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing a person makes the field unfocusable, so a click must restore
                // focusability and put back userName before filtering can start again.
                if (!mOperatorName.hasFocus()) {
                    mOperatorName.setText(userName);
                    mOperatorName.setFocusable(true);
                    mOperatorName.setFocusableInTouchMode(true);
                    mOperatorName.requestFocus();
                }
            }
        });

        mOperatorName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    expandPersonList();
                }
            }
        });

        mOperatorName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                trigger.trigger();
            }
        });

        trigger.setDelayedTriggerListener(new DelayedTrigger.DelayedTriggerListener() {
            @Override
            public void delayedTriggerCallBack() {
                // The local userName shadows the field, so the field is reached through the
                // explicit outer-class qualifier.
                String userName = StringUtil.obtinText(mOperatorName);
                // Unchanged text skips filtering, so the adapter list is not rebuilt for nothing.
                if (userName.equals(ErpSendsAnpiciActivity.this.userName)) {
                    return;
                }
                filterUserName(userName);
                ErpSendsAnpiciActivity.this.userName = userName;
            }
        });
    }

    /**
     * Both scan buttons start the scanner only when their own field has focus; they share request
     * code 7, and onActivityResult decides the target field by focus.
     */
    @Override
    public void onClick(View v) {
        if (v == mOperatorExpandBtn) {
            if (mRecyclerPerson.getVisibility() == View.VISIBLE) {
                foldPersonList();
            } else {
                expandPersonList();
            }
        } else if (v == mIvSkuIdScan) {
            if (mEtSkuId.isFocused()) {
                RouterUtil.gotoZxing(mBaseActivity, 7);
            }
        } else if (v == mScan) {
            if (sendEdit.isFocused()) {
                RouterUtil.gotoZxing(mBaseActivity, 7);
            }
        }
    }

    /**
     * Case-sensitive substring match over the full list; an empty query matches every name,
     * because String.contains("") is true, so clearing the field shows everyone.
     */
    private void filterUserName(String userName) {
        List<WarehouseUserModel> sourceDataList = new ArrayList<>();
        for (WarehouseUserModel model : mWarehouseUserModels) {
            if (model.name.contains(userName)) {
                sourceDataList.add(model);
            }
        }
        mOperateorAdapter.setDataList(sourceDataList);
    }

    private void expandPersonList() {
        mRecyclerPerson.setVisibility(View.VISIBLE);
    }

    private void foldPersonList() {
        mRecyclerPerson.setVisibility(View.GONE);
    }

    /**
     * Sets up the debounce and the default packer, then fills the picker according to the stored
     * u_r value.
     */
    private void initOperator() {
        trigger = new DelayedTrigger(10L);

        // userModel is set here only if no person was chosen yet, using the logged-in name and id
        // from mSp.
        if (userModel == null) {
            userModel = new WarehouseUserModel();
            userModel.name = mSp.getUserName();
            userModel.uid = mSp.getUserID();
        }

        userName = userModel.name;

        // Parses the stored "ReturnValue" JSON and reads u_r. The test is a substring check, so
        // any u_r text containing "27" or "12" loads the server list; any other value limits the
        // list to the current user alone.
        JSONObject object = JSONObject.parseObject(JustSP.get().getString("ReturnValue"));
        String u_r = object.getString("u_r");
        if (u_r.contains("27") || u_r.contains("12")) {
            loadPersonList();
        } else {
            mWarehouseUserModels.clear();
            WarehouseUserModel model = new WarehouseUserModel();
            model.name = userModel.name;
            model.uid = userModel.uid;
            mWarehouseUserModels.add(model);
            mOperateorAdapter.setDataList(mWarehouseUserModels);
        }
        mOperatorName.setText(userModel.name);
    }

    /**
     * Fetches warehouse users; a null or empty result leaves the current list unchanged, and a
     * failure shows the error text.
     */
    private void loadPersonList() {
        DeliveryManager.getWarehouseUsers(this, new RequestCallBack<List<WarehouseUserModel>>() {
            @Override
            public void onSuccess(List<WarehouseUserModel> warehouseUserModels, String message) {
                if (warehouseUserModels != null && !warehouseUserModels.isEmpty()) {
                    mWarehouseUserModels.clear();
                    mWarehouseUserModels.addAll(warehouseUserModels);
                    // The adapter gets the server list while a copy is kept in
                    // mWarehouseUserModels for later filtering.
                    mOperateorAdapter.setDataList(warehouseUserModels);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorInfo) {
                DialogJst.showError(mBaseActivity, errorInfo, 3);
            }
        });
    }

    private void searchPost() {
        // Trims and removes every ASCII space, e.g. " SF 123 " becomes "SF123"; other whitespace
        // stays.
        String orderId = sendEdit.getText().toString().trim().replaceAll(" ", "");
        hideInputSoft(sendEdit);
        if (StringUtil.isEmpty(orderId)) {
            showToast("快递单号不能为空！");
            return;
        }

        // Clears gift, counters, the verified list, the error list and the wave groups left over
        // from the previous tracking number before starting a new one.
        tvGift.setText("赠品：（无）");
        tvCheckSkuQty.setText(getResources().getString(R.string.has_check_total_qty, 0, 0));
        tvTotalQty.setText(getResources().getString(R.string.send_total_qty, 0));
        hideSkuRv();
        mInoutLayout.setVisibility(View.GONE);
        mOrderStructRootView.setVisibility(View.GONE);
        if (isCheckSku) {
            loadLidInfo(orderId);
        } else {
            // Without SKU verification, package mode only opens package input (sending happens in
            // onPackageFinish); otherwise the send goes out at once.
            if (mPackageView.isInputPackage()) {
                setFocus(sendEdit, false);
                mPackageView.init(true);
            } else {
                doSendSubmit();
            }
        }
    }

    /**
     * Replaces the checklist with the lines of this tracking number by posting GetSkusByLid with
     * {"Lid": Lid} and parsing the reply as an array of LidSkuInfoBean.
     */
    private void loadLidInfo(String Lid) {
        mCheckList.clear();
        mAllQty = 0;

        List<Object> paramList = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Lid", Lid);
        paramList.add(jsonObject.toJSONString());
        String url = "/app/wms/send/send.aspx";
        JustRequestUtil.post(this, url + "#isAllowReturnValue=true", "GetSkusByLid", paramList, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object obj, String s) {
                List<LidSkuInfoBean> list = JSON.parseArray(obj == null ? null : obj.toString(), LidSkuInfoBean.class);
                // A null or empty reply clears the tracking field so the next scan starts fresh.
                if (CommonUtil.isEmptyList(list)) {
                    DialogJst.showError(ErpSendsAnpiciActivity.this, "未加载到当前订单商品信息，请检查快递单号是否正确", 3);
                    sendEdit.setText("");
                    return;
                }
                StringBuilder gift = new StringBuilder();
                // Gift lines are never scanned; they only build the gift text, e.g. gifts A qty 1
                // and B qty 2 give "赠品：A*1,B*2". Every other line adds its qty to mAllQty and
                // joins mCheckList, so lines of 2 and 3 make the counter show 0 of 5.
                for (LidSkuInfoBean item : list) {
                    if (item.is_gift) {
                        if (StringUtil.isEmpty(gift.toString())) {
                            gift.append("赠品：");
                        } else {
                            gift.append(",");
                        }
                        gift.append(item.sku_id);
                        gift.append("*");
                        gift.append(item.qty);
                    } else {
                        mAllQty += item.qty;
                        mCheckList.add(item);
                    }
                }
                tvGift.setText(StringUtil.isEmpty(gift.toString()) ? "赠品：（无）" : gift);
                tvCheckSkuQty.setText(getResources().getString(R.string.has_check_total_qty, 0, mAllQty));
                // Focus moves to the SKU field so the next scan verifies a line.
                setFocus(mEtSkuId);
            }

            @Override
            public void onFailure(int errorCode, String errorInfo) {
                // On failure the tracking field is cleared but mCheckList stays empty from the
                // reset above.
                sendEdit.setText("");
                DialogJst.showError(ErpSendsAnpiciActivity.this, errorInfo, 3);
            }
        });
    }


    /**
     * Verifies one scanned code against mCheckList; an empty entry is a confirm that proceeds only
     * when everything is verified.
     */
    private void doSkuEnter() {
        String skuId = Utility.formatSkuId(mEtSkuId);
        if (StringUtil.isEmpty(skuId)) {
            mEtSkuId.setText("");
            // isAllChecked is also true for an empty checklist, e.g. an order with only gifts, so
            // an empty Enter then proceeds to packaging or sending.
            if (isAllChecked()) {
                if (mPackageView.isInputPackage()) {
                    setFocus(sendEdit, false);
                    mPackageView.init(true);
                } else {
                    doSendSubmit();
                }
            } else {
                DialogJst.showError(this, "商品编码不能为空！", 1);
            }
            return;
        }

        // A line matches by sku_id, sku_code or any other_skuids entry, ignoring case. The loop
        // does not break, so the last unchecked match wins; with two unchecked lines of the same
        // SKU, the first scan marks the later line and the next scan the earlier one.
        LidSkuInfoBean map = null;
        for (LidSkuInfoBean item : mCheckList) {
            if (StringUtil.equalsIgnoreCase(item.sku_id, skuId)
                    || StringUtil.equalsIgnoreCase(item.sku_code, skuId)
                    || !CommonUtil.isEmptyList(item.other_skuids) && item.other_skuids.stream().anyMatch(t -> StringUtil.equalsIgnoreCase(t, skuId))) {
                if (!item.localIsCheck) {
                    map = item;
                }
            }

        }
        mEtSkuId.setText("");
        // null here means no unchecked line matched, either because the code is absent or because
        // every matching line is already verified.
        if (map == null) {
            DialogJst.showError(this, "该出库单不包含" + skuId + "该商品！", 2);
            return;
        }

        if (map.localIsCheck) {
            DialogJst.showError(this, "该商品已验", 1);
            return;
        }

        map.localIsCheck = true;
        // Newest verified line goes to the top, and the list is pushed to the adapter again.
        mAdapterList.add(0, map);
        mSkuAdapter.clearAndAddList(mAdapterList);
        mRvCheckedSku.setVisibility(View.VISIBLE);
        mInoutLayout.setVisibility(View.GONE);

        // Recomputes the verified quantity from scratch, e.g. lines of 2 and 3 with only the first
        // checked give 2 of 5; isChecked ends true only if every line is checked.
        int qty = 0;
        boolean isChecked = true;
        for (LidSkuInfoBean item : mCheckList) {
            if (item.localIsCheck) {
                qty += item.qty;
            }
            isChecked = isChecked & item.localIsCheck;
        }
        tvCheckSkuQty.setText(getResources().getString(R.string.has_check_total_qty, qty, mAllQty));
        // The last verification continues exactly as searchPost does without verification: package
        // input first if enabled, else send.
        if (isChecked) {
            // 验证完毕
            if (mPackageView.isInputPackage()) {
                setFocus(sendEdit, false);
                mPackageView.init(true);
            } else {
                doSendSubmit();
            }
        }
    }

    /**
     * Returns true for a null or empty checklist, otherwise ANDs every line's localIsCheck.
     */
    private boolean isAllChecked() {
        if (CommonUtil.isEmptyList(mCheckList)) {
            return true;
        }

        boolean result = true;
        for (LidSkuInfoBean item : mCheckList) {
            result &= item.localIsCheck;
        }
        return result;
    }

    /**
     * Reads the tracking number again from sendEdit, with spaces removed but not trimmed, and
     * posts Send3_V2 with Lid and the fixed Type "WAVE".
     */
    private void doSendSubmit() {
        final String orderId = sendEdit.getText().toString().replaceAll(" ", "");
        mSendStart = System.currentTimeMillis();
        final String type = "WAVE";
        List<Object> paramList = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("Lid", orderId);
        object.put("Type", type);
        // Packer name and uid are added only under the same config that set up the picker, so
        // userModel has been set by initOperator here.
        if (WmsConfig.getInstance().getConfig().CheckOutSendRecordPacker) {
            object.put("PackerName", userModel.name);
            object.put("Packer", userModel.uid);
        }

        // In package mode an empty material list cancels the send and restarts package input;
        // otherwise the materials go as a JSON string nested inside the request JSON.
        if (mPackageView.isInputPackage()) {
            if (mPackageView.getPackageMaterial().isEmpty()) {
                showToast("请先扫描包装材料");
                mPackageView.init(true);
                return;
            }
            object.put("IsMultiPakcage", true);
            object.put("Package", JSON.toJSONString(mPackageView.getPackageMaterial()));
        }

        paramList.add(object.toJSONString());
        JustRequestUtil.post(mBaseActivity, "/app/wms/send/send.aspx" + "#isAllowReturnValue=true", "Send3_V2", paramList,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(Object obj, String msg) {
                        try {
                            stopLoading();
                            String result = obj.toString();
                            // An empty result is a message-only reply: one specific message plays
                            // a sound, any other shows a dialog, and the field is cleared.
                            if (result.length() == 0) {
                                if (msg.equalsIgnoreCase("追加单号")) {
                                    WaveSound.getInstance().playString(mBaseContext, R.raw.zjdh);
                                } else {
                                    DialogJst.showError(mBaseActivity, msg, 4);
                                }
                                setFocusAndSetText(sendEdit, "");
                                return;
                            }

                            String json = obj.toString();
                            // The reply is parsed as ErpSendInoutResult; a null parse shows an
                            // error and returns without resetting the package view.
                            mResult = JSONObject.parseObject(json, ErpSendInoutResult.class);
                            if (mResult == null) {
                                DialogJst.showError(mBaseActivity, "数据异常，请稍候重试", 4);
                                return;
                            }

                            tvTotalQty.setText(getResources().getString(R.string.send_total_qty, mResult.sendCount));

                            // Old wave groups are removed even when the new reply has none, so
                            // stale groups never stay on screen.
                            if (mOrderStructContainer != null) {//渲染sku结构
                                mOrderStructContainer.removeAllViews();
                            }

                            if (mResult.wave_info != null && !mResult.wave_info.isEmpty()) {
                                mOrderStructRootView.setVisibility(View.VISIBLE);
                                renderOrderStruct(mResult.wave_info);
                            } else {
                                mOrderStructRootView.setVisibility(View.GONE);
                            }

                            // Abnormal orders are sorted by sortByBinId, shown with the error icon
                            // and announced by sound; with none, a non-zero code shows
                            // errorMessage and a zero code counts as success.
                            mData = mResult.errorInoutList;
                            if (mData != null && !mData.isEmpty()) {
                                mData = sortByBinId(mData);
                                mAdapter.refreshData(mData);

                                mIvError.setVisibility(View.VISIBLE);//存在异常时，显示异常图标
                                mInoutLayout.setVisibility(View.VISIBLE);
                                WaveSound.getInstance().playString(mBaseContext, R.raw.fhyc);//如果有异常的信息，可以播放声音文件提示
                            } else {
                                if (mResult.code != 0) {
                                    DialogJst.showError(mBaseActivity, mResult.errorMessage, 3);
                                } else {
                                    ToastUtil.getInstance().showToast("操作成功");
                                    playEnd();
                                }
                                mIvError.setVisibility(View.GONE);//不存在异常时，隐藏异常图标
                            }
                            // Resets package input, clears the tracking field for the next scan
                            // and reports elapsed milliseconds since mSendStart.
                            mPackageView.init(false);
                            setFocusAndSetText(sendEdit, "");
                            UMengEvent.sendByWave(Math.abs(System.currentTimeMillis() - mSendStart));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (obj.toString().equalsIgnoreCase("追加单号")) {
                                WaveSound.getInstance().playString(mBaseContext, R.raw.zjdh);
                            } else {
                                DialogJst.showError(mBaseActivity, obj.toString(), 4);
                            }
                        } catch (Exception e) {
                            DialogJst.showError(mBaseActivity, e, 4);
                        }
                        // Runs after normal completion or a caught exception; the early returns
                        // inside the try skip it, leaving the verified list on screen.
                        hideSkuRv();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorInfo) {
                        mInoutLayout.setVisibility(View.GONE);
                        if (errorInfo.equalsIgnoreCase("操作发货失败,系统已经发货")) {
                            WaveSound.getInstance().playString(mBaseContext, R.raw.yjfh);
                        } else {
                            DialogJst.showError(mBaseActivity, errorInfo, 3);
                        }
                        stopLoading();
                        // In package mode the tracking number stays in the field so the same order
                        // can be sent again; otherwise the field is cleared.
                        if (mPackageView.isInputPackage()) {
                            mPackageView.init(false);
                            setFocus(sendEdit, true);
                        } else {
                            setFocusAndSetText(sendEdit, "");
                        }
                    }
                });
    }

    /**
     * Adds one GroupOrderView per group with a 10-pixel Space between groups and none after the
     * last, so 3 groups yield 5 children.
     */
    private void renderOrderStruct(List<ErpSendInoutResult.OrderStruct> struct) {
        if (struct == null || struct.isEmpty()) {
            return;
        }
        if (mOrderStructContainer == null) {
            return;
        }
        mOrderStructContainer.removeAllViews();
        for (int i = 0; i < struct.size(); i++) {
            GroupOrderView child = new GroupOrderView(getApplicationContext());
            child.setData(struct.get(i));
            mOrderStructContainer.addView(child);
            if (i < struct.size() - 1) {
                Space space = new Space(this);
                space.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
                mOrderStructContainer.addView(space);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 7 matches the scanner launched from onClick; the scan goes to whichever field
        // currently has focus.
        if (7 == requestCode && resultCode == RESULT_OK) {

            if (data == null) {
                return;
            }
            String text = data.getStringExtra("text");
            if (sendEdit.isFocused()) {
                sendEdit.setText(text);
                searchPost();
            } else {
                mEtSkuId.setText(text);
                // Feeds the scan through the SKU field's editor-action listener, so it takes the
                // same isKeyEnter check and doSkuEnter path as typed input.
                mEtSkuId.onEditorAction(KeyEvent.KEYCODE_ENTER);
            }
        }
    }

    /**
     * Posts MorePickData with the last send's wave_id; an empty JSON object means no abnormal
     * picked SKUs, otherwise each key and its value become one "key * value" HTML line.
     */
    public void morePickData() {
        List<Object> paramList = new ArrayList<>();
        JSONObject jobj = new JSONObject();
        jobj.put("waveId", mResult.wave_id);
        paramList.add(jobj.toJSONString());
        JustRequestUtil.post(this, "/app/wms/wave/pickwave.aspx", "MorePickData", paramList, new RequestCallBack() {
            @Override
            public void onSuccess(Object Obj, String msg) {
                if (Obj != null) {
                    StringBuilder sb = new StringBuilder();
                    JSONObject jsonObj = JSONObject.parseObject(Obj.toString());
                    if (jsonObj.isEmpty()) {
                        DialogJst.showError(mBaseActivity, "未存在已拣货出库单异常商品", 3);
                        setFocusAndSetText(sendEdit, "");
                        return;
                    }
                    sb.append("已拣货出库单异常商品").append("<br /><br />");

                    StringBuilder sb1 = new StringBuilder();
                    for (String key : jsonObj.keySet()) {
                        sb1.append(key).append("&nbsp;&nbsp;*&nbsp;&nbsp;").append(jsonObj.getString(key)).append("<br />");
                    }
                    sb.append(sb1);
                    // Html.fromHtml turns the &nbsp; and <br /> markup into spacing and line
                    // breaks in the dialog.
                    DialogJst.showError(mBaseActivity, Html.fromHtml(sb.toString()), 3);
                }
                setFocusAndSetText(sendEdit, "");
            }

            @Override
            public void onFailure(int errorCode, String errorInfo) {
                setFocusAndSetText(sendEdit, "");
                DialogJst.showError(mBaseActivity, errorInfo, 1);
            }
        });
    }

    /**
     * Empties the verified list shown to the user; flags in mCheckList are left as they are.
     */
    private void hideSkuRv() {
        mAdapterList.clear();
        mSkuAdapter.clearAndAddList(mAdapterList);
        mRvCheckedSku.setVisibility(View.GONE);
    }

    /**
     * 给库位排序
     * 出库单未打印或 print_no 为 -1 的单独取出来放到队列后面，其余按库位升序排列
     * */
    private List<ErpSendInoutResult.ErrorInoutListBean> sortByBinId(List<ErpSendInoutResult.ErrorInoutListBean> data) {
        List<ErpSendInoutResult.ErrorInoutListBean> beans = new ArrayList<>();
        List<ErpSendInoutResult.ErrorInoutListBean> message = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            if (StringUtil.isNotEmpty(data.get(i).error_message) && data.get(i).error_message.contains("出库单未打印") ||
                    StringUtil.isNotEmpty(data.get(i).print_no) && "-1".equalsIgnoreCase(data.get(i).print_no)) {
                data.get(i).bin_id = "";
                message.add(data.get(i));
            } else {
                if (StringUtil.isNotEmpty(data.get(i).print_no) && !"0".equalsIgnoreCase(data.get(i).print_no)) {
                    data.get(i).bin_id = data.get(i).print_no;
                }
                beans.add(data.get(i));
            }
        }

        if (!beans.isEmpty()) {
            beans = sortDataByBinId(beans);
        }
        data.clear();
        data.addAll(beans);
        data.addAll(message);
        return data;
    }

    /**
     * Sorts a copy by bin_id using String.compareTo, so keys sort as text: "10" comes before "9".
     * Collections.sort is stable, so equal keys keep their input order.
     */
    private List<ErpSendInoutResult.ErrorInoutListBean> sortDataByBinId(List<ErpSendInoutResult.ErrorInoutListBean> array) {
        List<ErpSendInoutResult.ErrorInoutListBean> temporary = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            temporary.add(array.get(i));
        }

        Collections.sort(temporary, new Comparator<ErpSendInoutResult.ErrorInoutListBean>() {
            @Override
            public int compare(ErpSendInoutResult.ErrorInoutListBean o1, ErpSendInoutResult.ErrorInoutListBean o2) {
                return o1.bin_id.compareTo(o2.bin_id);
            }
        });
        List<ErpSendInoutResult.ErrorInoutListBean> array1 = new ArrayList<>();
        array1.addAll(temporary);
        return array1;
    }

    /**
     * True when either stored package-input flag is set in JustSP.
     */
    private boolean isInputPackage() {
        return JustSP.get().getBoolean("INPUT_PACKAGE_SKUID")
                || JustSP.get().getBoolean("INPUT_PACKAGE_SKUID_MULTI");
    }
}
