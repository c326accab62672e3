/*
 * Drives a form screen that either creates a pre-sale request or edits an existing one, using
 * input views and helpers inherited from PreSaleRequestBaseActivity. initView picks the mode from
 * the "isEdit" extra. Edit mode fills the form and the submission ids from a serialized
 * PreSaleDetailModel, while create mode fills client, address and seller from plain extras and
 * keeps ps_id at "0". The status label decides which inputs stay editable, and a watcher
 * re-applies that rule whenever the label changes. Picker screens hand ids back through
 * onActivityResult into fields that doCommit validates, copies into a PreSaleRequestParamModel and
 * posts as one JSON string.
 */
package com.tortarel.JustErp.app.mobile.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.crm.manager.ClientDetailInfoController;
import com.tortarel.JustErp.app.mobile.crm.manager.PreSaleManager;
import com.tortarel.JustErp.app.mobile.crm.model.BasePostParameter;
import com.tortarel.JustErp.app.mobile.crm.model.ClientDetailModel;
import com.tortarel.JustErp.app.mobile.crm.model.CommonCheckModel;
import com.tortarel.JustErp.app.mobile.crm.model.PreSaleDetailModel;
import com.tortarel.JustErp.app.mobile.crm.model.PreSaleRequestParamModel;
import com.tortarel.JustErp.app.mobile.crm.view.ClientDetailViewHolder;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.TimeSelector;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 新增/编辑售前申请
 */
public class AddPreSaleRequestActivity extends PreSaleRequestBaseActivity implements View.OnClickListener {
    /**
     * Both values are copied onto the post parameter in doCommit, as afterUrl and method.
     */
    private String REQUEST_URL = "/mobile/service/crm/presale.aspx";
    private String REQUEST_METHOD = "SavePreSales";

    private PreSaleRequestParamModel mPreSaleRequestParamModel;
    private PreSaleDetailModel mPreSaleDetailModel;
    /**
     * "0" marks a new request: it is submitted as ps_id, and on success it decides whether a
     * result code is set before the screen closes.
     */
    private String ps_id = "0";
    private String buyer_id = "";// 客户关联
    public ClientDetailInfoController clientDetailInfoController;
    private String seller_id = "";// 销售顾问关联
    private String seller = "";
    private String preSeller_id = "";// 销售前顾问关联
    private String implement_area_id = "";// 实施片区关联
    /**
     * Fallback province, city and district, taken from the loaded record or the intent; doCommit
     * overwrites each one that the address selector returns as non-null.
     */
    private String state = "";
    private String city = "";
    private String district = "";

    private ClientDetailViewHolder viewHolder;
    /**
     * Replaced on every commit with what viewDataToModel reads from the address selector.
     */
    private ClientDetailModel saveClientDetailModel = new ClientDetailModel();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        // Defaults to false, so an intent without the extra opens create mode.
        boolean isEdit = getIntent().getBooleanExtra("isEdit", false);
        if (isEdit) {//编辑状态
            initTitleLayout("编辑售前申请");
            // Edit mode expects this extra to be present; the numeric id is turned into text by
            // appending it to "".
            mPreSaleDetailModel = (PreSaleDetailModel) getIntent().getSerializableExtra("PreSaleDetailModel");
            ps_id = mPreSaleDetailModel.getPs_id() + "";
            // 售前时间
            tvDatePresale.setText(mPreSaleDetailModel.getRequest_time());
            // 状态
            String status = mPreSaleDetailModel.getStatus();
            // Maps server status codes to the labels shown and matched by changeEditStatus. An
            // unlisted code leaves tvStatu unchanged, and a null status makes the string switch
            // throw a NullPointerException.
            switch (status) {
                case "Creating"://草拟
                    tvStatu.setText("草拟");
                    break;
                case "Confirmed"://生效
                    tvStatu.setText("生效");
                    break;
                case "WaitConfirm"://待审核
                    tvStatu.setText("待审核");
                    break;
                case "Modifing"://变更
                    tvStatu.setText("变更");
                    break;
                case "Delete"://作废
                    tvStatu.setText("作废");
                    break;
            }
            // 客户名称
            tvClientName.setText(mPreSaleDetailModel.getCus_name());
            // 省市区
            tvAddress.setText(mPreSaleDetailModel.getState() + " " + mPreSaleDetailModel.getCity() + " " + mPreSaleDetailModel.getDistrict());
            // 主营类目
            tvCategory.setText(mPreSaleDetailModel.getC_name());
            // 实施片区
            tvImplementArea.setText(mPreSaleDetailModel.getImplement_area_name());
            // 现有业务
            edNowBusiness.setText(mPreSaleDetailModel.getCus_business());
            // 仓库体量
            edWarehouseMass.setText(mPreSaleDetailModel.getCus_whinfor());
            // 日均订单量
            edOrderCountPerday.setText(mPreSaleDetailModel.getDayqty());
            // 销售顾问
            tvSeller.setText(mPreSaleDetailModel.getSaler_name());
            // 销售前顾问
            tvPreSeller.setText(mPreSaleDetailModel.getPresaler_name());
            // 实际售前时间
            tvDatePresaleActual.setText(mPreSaleDetailModel.getComfirm_time());
            // 原系统使用情况
            editAboutSystemUse.setText(mPreSaleDetailModel.getCus_situation());
            // 更换系统原因
            edChangeSystemReason.setText(mPreSaleDetailModel.getReason());
            // 备注
            edRemark.setText(mPreSaleDetailModel.getRemark());

            //一些提交时用到的数据
            state = mPreSaleDetailModel.getState();
            city = mPreSaleDetailModel.getCity();
            district = mPreSaleDetailModel.getDistrict();
            // Ids are kept as strings by appending to "", e.g. 15 becomes "15". doCommit submits
            // these ids, while the text views only show names.
            seller_id = mPreSaleDetailModel.getSaler_id() + "";
            preSeller_id = mPreSaleDetailModel.getPresaler_id() + "";
            implement_area_id = mPreSaleDetailModel.getImplement_area_id() + "";
            buyer_id = mPreSaleDetailModel.getBuyer_id() + "";
            // The status text was set before the watcher below is registered, so the editing rules
            // for the loaded status must be applied by this explicit call.
            changeEditStatus(tvStatu.getText().toString());
        } else {//新增状态
            initTitleLayout("新增售前申请");
            ps_id = "0";
            Intent intent = getIntent();
            String clientName = intent.getStringExtra("clientName");
            String address = intent.getStringExtra("address");
            state = intent.getStringExtra("state");
            city = intent.getStringExtra("city");
            district = intent.getStringExtra("district");
            // Ids arrive as string extras; a missing extra leaves the field null, and doCommit
            // submits it unchanged.
            buyer_id = intent.getStringExtra("buyer_id");
            seller = intent.getStringExtra("saler_name");
            seller_id = intent.getStringExtra("saler_id");
            tvClientName.setText(clientName);
            tvAddress.setText(address);
            edNowBusiness.clearFocus();
            tvSeller.setText(seller);
            // A one-space hint blanks out the placeholder of the actual pre-sale time field.
            tvDatePresaleActual.setHint(" ");
        }

        // Shown by default; changeEditStatus hides it again for the confirmed and void labels.
        btnSave.setVisibility(View.VISIBLE);
        // Only afterTextChanged acts, so every later change of the status label re-applies the
        // editing rules.
        tvStatu.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable text) {
                //状态文本变化后，编辑状态也发生变化
                changeEditStatus(text.toString());
            }
        });


        // doCommit fills and posts this one instance on each save attempt.
        mPreSaleRequestParamModel = new PreSaleRequestParamModel();
    }

    /**
     * First resets both required-field stars, shows Save and disables every picker through
     * setAllBtnClickAble(false), then each status label re-enables what it allows. A label outside
     * the five listed keeps pickers disabled while Save stays visible.
     */
    private void changeEditStatus(String contractState) {
        View star1 = findViewById(R.id.star_preseller);
        View star2 = findViewById(R.id.star_date);
        star1.setVisibility(View.GONE);
        star2.setVisibility(View.GONE);
        btnSave.setVisibility(View.VISIBLE);
        setAllBtnClickAble(false);

        // Draft: all inputs and pickers are usable except the actual pre-sale time, which is
        // disabled and loses its arrow.
        if (contractState.equals("草拟")) {//草拟
            //实际售前时间设置不可点击
            layoutDatePresaleActual.setEnabled(false);
            tvDatePresaleActual.setHint(" ");
            findViewById(R.id.arrow6).setVisibility(View.INVISIBLE);
            setAllEditFocusAble(true);
            setAllBtnClickAble(true);
        } else if (contractState.equals("待审核")) {//待审核
            setAllEditFocusAble(true);
            setAllBtnClickAble(true);
            layoutDatePresaleActual.setEnabled(true);
            findViewById(R.id.arrow6).setVisibility(View.VISIBLE);
            star1.setVisibility(View.VISIBLE);
            star2.setVisibility(View.VISIBLE);
        } else if (contractState.equals("变更")) {//变更
            setAllEditFocusAble(true);
            //实际售前时间设置不可点击
            layoutDatePresaleActual.setEnabled(false);
            findViewById(R.id.arrow6).setVisibility(View.INVISIBLE);
            tvDatePresaleActual.setHint(" ");
        } else if (contractState.equals("生效")) {//生效
            setAllEditFocusAble(false);
            btnSave.setVisibility(View.GONE);
        } else if (contractState.equals("作废")) {//作废
            setAllEditFocusAble(false);
            btnSave.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        layoutDataPresale.setOnClickListener(this);
        layoutAddress.setOnClickListener(this);
        layoutCategory.setOnClickListener(this);
        layoutImplement.setOnClickListener(this);
        layoutSeller.setOnClickListener(this);
        layoutPreSeller.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // timeIndex tells the shared time selector which field receives the picked value: 0 for
        // the requested time, 1 for the actual time.
        if (v == layoutDataPresale) {//日期选择
            timeIndex = 0;
            showTimeSelector();
        } else if (v == layoutDatePresaleActual) {//实际售前日期选择
            timeIndex = 1;
            showTimeSelector();
        } else if (v == layoutCategory) {//主营类目
            // The codes 99 to 102 do two jobs: they tell CommonListActivity what to list, and
            // onActivityResult uses them to tell which picker has returned.
            enterListActivity(99);
        } else if (v == layoutImplement) {//实施片区
            enterListActivity(100);
        } else if (v == layoutSeller) {//销售顾问
            enterListActivity(101);
        } else if (v == layoutPreSeller) {//销售前顾问
            enterListActivity(102);
        } else if (v == btnSave) {
            doCommit();
        } else if (v == layoutAddress) {//省市区选择
            selectAddressView.setVisibility(View.VISIBLE);
        }

    }

    protected void enterListActivity(int index) {
        Intent intent = new Intent(this, CommonListActivity.class);
        intent.putExtra("index", index);
        // The same number goes into the "index" extra and the request code.
        startActivityForResult(intent, index);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers are ignored; an OK result is expected to carry a non-null
        // "checkModels" list.
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<CommonCheckModel> checkModels = (ArrayList<CommonCheckModel>) data.getSerializableExtra("checkModels");
            String res = "";
            switch (requestCode) {
                case 99://主营类目
                    // Category is the one multi-select case: checked values are joined with commas
                    // and the trailing comma is cut, e.g. "A" and "B" give "A,B," and then "A,B".
                    // The list must hold at least one entry, and no category id is kept, only the
                    // text.
                    for (CommonCheckModel checkModel : checkModels) {
                        res += checkModel.value + ",";
                    }
                    tvCategory.setText(res.substring(0, res.length() - 1));
                    break;
                case 100://实施片区
                    // Single-select pickers use the first entry only and store its id as text for
                    // the submission.
                    tvImplementArea.setText(checkModels.get(0).value);
                    implement_area_id = checkModels.get(0).id + "";
                    break;
                case 101://销售顾问
                    tvSeller.setText(checkModels.get(0).value);
                    seller_id = checkModels.get(0).id + "";
                    break;
                case 102://销售前顾问
                    tvPreSeller.setText(checkModels.get(0).value);
                    preSeller_id = checkModels.get(0).id + "";
                    break;
            }
        }
    }

    protected void doCommit() {
        //地址选择控件里有省市区时优先使用
        saveClientDetailModel = viewDataToModel();
        if (saveClientDetailModel.state != null) state = saveClientDetailModel.state;
        if (saveClientDetailModel.city != null) city = saveClientDetailModel.city;
        if (saveClientDetailModel.district != null) district = saveClientDetailModel.district;

        String time = tvDatePresale.getText().toString();
        String category = tvCategory.getText().toString();
        String implementArea = tvImplementArea.getText().toString();
        String nowBusiness = edNowBusiness.getText().toString();
        String warehouseMass = edWarehouseMass.getText().toString();
        String orderCountPerday = edOrderCountPerday.getText().toString();
        String saller = tvSeller.getText().toString();
        String aboutSystemUse = editAboutSystemUse.getText().toString();
        String changeSystemReason = edChangeSystemReason.getText().toString();
        // Checks run in this order, and the first failure shows a toast and stops the save. The
        // pre-sales consultant, actual time and remark are not checked.
        if (StringUtil.isEmpty(time)) {
            showToast("请选择售前时间");
            return;
        }
        // Rejects a requested time lying more than seven whole days in the past.
        if (!checkTime(time)) {
            showToast("售前申请时间一周之前不能申请");
            return;
        }
        if (StringUtil.isEmpty(category)) {
            showToast("请选择主营类目");
            return;
        }
        if (StringUtil.isEmpty(implementArea)) {
            showToast("请选择实施片区");
            return;
        }
        if (StringUtil.isEmpty(nowBusiness)) {
            showToast("请输入现有业务");
            return;
        }
        if (StringUtil.isEmpty(warehouseMass)) {
            showToast("请输入仓库体量");
            return;
        }
        if (StringUtil.isEmpty(orderCountPerday)) {
            showToast("请输入日均单量");
            return;
        }
        if (StringUtil.isEmpty(saller)) {
            showToast("请选择销售人员");
            return;
        }
        if (StringUtil.isEmpty(aboutSystemUse)) {
            showToast("请输入原系统使用情况");
            return;
        }
        if (StringUtil.isEmpty(changeSystemReason)) {
            showToast("请输入更换系统原因");
            return;
        }
        // Ids come from the fields set in initView or onActivityResult, not from the text views.
        mPreSaleRequestParamModel.ps_id = ps_id;
        mPreSaleRequestParamModel.request_time = time;
        mPreSaleRequestParamModel.cus_name = tvClientName.getText().toString();
        mPreSaleRequestParamModel.cus_address = tvAddress.getText().toString();
        mPreSaleRequestParamModel.c_name = category;
        mPreSaleRequestParamModel.dayqty = orderCountPerday;
        mPreSaleRequestParamModel.cus_business = nowBusiness;
        mPreSaleRequestParamModel.cus_whinfor = warehouseMass;
        mPreSaleRequestParamModel.cus_situation = aboutSystemUse;
        mPreSaleRequestParamModel.reason = changeSystemReason;
        mPreSaleRequestParamModel.saler_id = seller_id;
        mPreSaleRequestParamModel.presaler_id = preSeller_id;
        mPreSaleRequestParamModel.remark = edRemark.getText().toString();
        mPreSaleRequestParamModel.implement_area_id = implement_area_id;
        mPreSaleRequestParamModel.state = state;
        mPreSaleRequestParamModel.city = city;
        mPreSaleRequestParamModel.district = district;
        mPreSaleRequestParamModel.buyer_id = buyer_id;

        // The parameter's body is a one-element list holding the whole model serialized to JSON by
        // fastjson.
        BasePostParameter parameter = new BasePostParameter() {
            @Override
            public List getParamsList() {
                String s = JSONObject.toJSON(mPreSaleRequestParamModel).toString();
                List list = new ArrayList();
                list.add(s);
                return list;
            }
        };
        parameter.afterUrl = REQUEST_URL;
        parameter.method = REQUEST_METHOD;
        PreSaleManager.addPreSale(this, parameter, new RequestCallBack<String>() {
            @Override
            public void onFailure(int errorId, String error) {
                showToast(error);
            }

            @Override
            public void onSuccess(String json, String msg) {
                showToast("保存成功");
                // A new request just closes; an edit sets result code 10 first so the caller can
                // tell that a record was changed.
                if (ps_id.equals("0")) finish();
                else {
                    setResult(10);
                    finish();
                }
            }
        });
    }

    /**
     * Parses the text as yyyy-MM-dd HH:mm and counts whole elapsed days by integer division. For
     * example, 8 days and 2 hours ago gives 8 and fails, 7 days and 23 hours gives 7 and passes,
     * and future times give negative counts and pass. A parse failure shows a toast but still
     * returns true, so doCommit goes on.
     */
    private boolean checkTime(String time) {//售前时间不能早于一周前
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date date = format.parse(time);
            long l = System.currentTimeMillis() - (date.getTime());
            long l1 = l / (1000 * 60 * 60 * 24);
            if (l1 > 7) return false;
        } catch (Exception e) {
            showToast("时间选择有误");
        }
        return true;
    }

    /**
     * Builds a minimal model carrying only the requested time and the client name.
     */
    protected PreSaleRequestParamModel getParamsModel() {
        PreSaleRequestParamModel paramModel = new PreSaleRequestParamModel();
        paramModel.request_time = tvDatePresale.getText().toString();
        paramModel.cus_name = tvClientName.getText().toString();
        return paramModel;
    }

    protected TimeSelector timeSelector;

    /**
     * The selector is created once, and its handler reads timeIndex when a time is picked, so the
     * same instance serves both date fields.
     */
    protected void showTimeSelector() {
        if (timeSelector == null) {
            timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
                @Override
                public void handle(String time) {
                    if (timeIndex == 0) tvDatePresale.setText(time);
                    else tvDatePresaleActual.setText(time);
                }
            }, "");
            timeSelector.setMode(TimeSelector.MODE.YMDHM);
        }
        if (timeIndex == 0) {
            timeSelector.setTitle("请选择售前时间");
            // The field's current text is passed as the starting value.
            timeSelector.show(tvDatePresale.getText().toString());
        } else {
            timeSelector.setTitle("请选择实际售前时间");
            timeSelector.show(tvDatePresaleActual.getText().toString());
        }
    }

    protected int timeIndex = 0;
}
