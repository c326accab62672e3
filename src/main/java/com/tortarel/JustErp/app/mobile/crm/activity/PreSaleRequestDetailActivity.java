/*
 * Shows one pre-sale request, fetched by the id passed in the launching Intent, in a read-only
 * form built on the inherited fields, and drives its workflow actions from that screen. onCreate
 * locks the inherited views, reads the id, and loadData fetches the detail, fills every field,
 * maps the server status code to a label and shows or hides the edit button. The menu button opens
 * a handle pop-up whose action buttons start greyed until a permission check returns; the status
 * label read when the pop-up opened then decides which buttons become live. Submit, void, approve
 * and reject each post to the same service path, and on success they reload the detail, which
 * after the first load also sets an OK result for the caller.
 */
package com.tortarel.JustErp.app.mobile.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.crm.manager.PreSaleManager;
import com.tortarel.JustErp.app.mobile.crm.model.BasePostParameter;
import com.tortarel.JustErp.app.mobile.crm.model.CheckPowerResultModel;
import com.tortarel.JustErp.app.mobile.crm.model.CommonCheckModel;
import com.tortarel.JustErp.app.mobile.crm.model.PreSaleDetailModel;
import com.tortarel.JustErp.app.mobile.crm.model.RollbackResultModel;
import com.tortarel.JustErp.app.mobile.crm.model.requestModel.CheckPowerRequestModel;
import com.tortarel.JustErp.app.mobile.crm.model.requestModel.ConfirmRequestModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.TimeSelector;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.MPopWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：售前申请详情
 */
public class PreSaleRequestDetailActivity extends PreSaleRequestBaseActivity {
    /**
     * Opens the edit screen with the current model; loadData and the permission callback reset its
     * visibility from the status.
     */
    private ImageView editBtn;//编辑
    /**
     * Root of the approve pop-up, kept so the reuse branch of showConfirmWindow can find its text
     * views again.
     */
    private View popView;
    public ImageView menuBtn;//处理

    /**
     * Request id read from the "id" extra in onCreate; sent raw for the detail load, JSON-encoded
     * for submit, void and reject, and as ps_id for approve.
     */
    private String pc_id = "";
    /**
     * Snapshot of the status label text taken when the handle pop-up opens; the permission
     * callback compares it with the Chinese labels, not the server codes.
     */
    private String statu = "";
    /**
     * Pre-seller id sent on approve; set from the detail by string concatenation, or from the
     * chooser result for request 102.
     */
    private String preSeller_id = "";
    private String preSeller_name = "";
    /**
     * Written only by the approve pop-up's date picker; loadData never resets it, so the last
     * picked date survives reloads and prefills the pop-up.
     */
    private String preSeller_time = "";

    /**
     * Assigned only when the approve pop-up is first built; onActivityResult writes to it for
     * request 102, which only that pop-up starts.
     */
    TextView pre_saler;

    /**
     * Replaced on each successful load; handed to the edit screen and read by resultBack.
     */
    private PreSaleDetailModel mPreSaleDetailModel = new PreSaleDetailModel();
    /**
     * Each pop-up is built on its first show and reused afterwards, so listeners and typed text
     * persist between openings.
     */
    protected MPopWindow handlePopuWindow;//处理弹框
    protected MPopWindow rejectWindow;//驳回原因
    protected MPopWindow confirmWindow;//售前审核
    /**
     * Day-precision picker used inside the approve pop-up; the minute-precision one below is used
     * only by showTimeSelector.
     */
    protected TimeSelector timeSelectorDialog;
    protected TimeSelector timeSelector;//时间选择


    /**
     * Buttons of the handle pop-up; they stay null until showHandleWindow first runs, which is why
     * the permission check that touches them is started only from there.
     */
    Button btnTjsh;
    Button btnSh;
    Button btnShbh;
    Button btnZf;
    Button btnCancel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity must be started with extras holding "id", because getExtras() is
        // dereferenced directly.
        super.onCreate(savedInstanceState);
        initDetaiView();
        pc_id = getIntent().getExtras().getString("id");
        loadData();
    }

    /**
     * Hides the required-field stars, turns off editing and hides the seven selector arrows, so
     * the shared input form reads as display only.
     */
    private void initDetaiView() {
        for (View view : starViews) {
            view.setVisibility(View.GONE);
        }
        setAllEditFocusAble(false);
        findViewById(R.id.arrow0).setVisibility(View.INVISIBLE);
        findViewById(R.id.arrow1).setVisibility(View.INVISIBLE);
        findViewById(R.id.arrow2).setVisibility(View.INVISIBLE);
        findViewById(R.id.arrow3).setVisibility(View.INVISIBLE);
        findViewById(R.id.arrow4).setVisibility(View.INVISIBLE);
        findViewById(R.id.arrow5).setVisibility(View.INVISIBLE);
        findViewById(R.id.arrow6).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initView() {
        super.initView();
        initTitleLayout("售前申请详情");
        editBtn = (ImageView) findViewById(R.id.top_right_btn1);
        editBtn.setVisibility(View.VISIBLE);
        editBtn.setImageResource(R.drawable.icon_edit);

        menuBtn = (ImageView) findViewById(R.id.top_home_btn);
        menuBtn.setImageResource(R.drawable.wholesale_more);
        menuBtn.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        editBtn.setOnClickListener(this);

        // Converts 2 dp to pixels and truncates the result; a density of 3.0 gives 6 px on each
        // side, and 1.5 gives 3 px.
        int padding = (int) (2 * getResources().getDisplayMetrics().density);
        editBtn.setPadding(padding, padding, padding, padding);

        menuBtn.setOnClickListener(this);

        ivBack.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v == menuBtn) {
            showHandleWindow();
        } else if (v == editBtn) {//编辑
            Intent intent = new Intent(this, AddPreSaleRequestActivity.class);
            intent.putExtra("isEdit", true);
            intent.putExtra("PreSaleDetailModel", mPreSaleDetailModel);
            startActivityForResult(intent, 10);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        }else if(v==ivBack){
            finish();
        }
        super.onClick(v);
    }


    /**
     * Routes by the button's visible text rather than its id, so renaming a label in the layout
     * silently disconnects that action; the checks are independent ifs, and at most one label
     * matches.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String text = ((TextView) v).getText().toString();
            if (text.equals("审核驳回")) {
                showRejectWindow();
            }
            if (text.equals("提交审核")) {
                submit();
            }
            if (text.equals("作废")) {
                cancel();
            }
            if (text.equals("审核")) {
                showConfirmWindow();
            }
            if (text.equals("取消")) {
                handlePopuWindow.dismiss();
            }
        }
    };

    protected void showHandleWindow() {
        // Inflates the pop-up and wires all five buttons to the shared text-based listener only
        // once.
        if (handlePopuWindow == null) {
            View view = getLayoutInflater().inflate(R.layout.popu_handle_presale_request, null);
            handlePopuWindow = new MPopWindow(view, this);
            btnTjsh = (Button) view.findViewById(R.id.btn_tjsh);
            btnTjsh.setOnClickListener(listener);
            btnSh = (Button) view.findViewById(R.id.btn_sh);
            btnSh.setOnClickListener(listener);
            btnShbh = (Button) view.findViewById(R.id.btn_shbh);
            btnShbh.setOnClickListener(listener);
            btnZf = (Button) view.findViewById(R.id.btn_zf);
            btnZf.setOnClickListener(listener);
            btnCancel = (Button) view.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(listener);
        }
        handlePopuWindow.showPop();
        // Read after showing, from the label loadData set; a server status outside the five known
        // codes leaves the earlier label in place.
        statu = tvStatu.getText().toString();
        // The pop-up is reused, so all four action buttons are greyed and made unclickable on
        // every opening before the permission check re-enables the ones the status allows; the
        // cancel button is left alone.
        btnTjsh.setClickable(false);
        btnSh.setClickable(false);
        btnShbh.setClickable(false);
        btnZf.setClickable(false);
        btnTjsh.setTextColor(getResources().getColor(R.color.gray_text));
        btnSh.setTextColor(getResources().getColor(R.color.gray_text));
        btnShbh.setTextColor(getResources().getColor(R.color.gray_text));
        btnZf.setTextColor(getResources().getColor(R.color.gray_text));

        // The network reply arrives after the pop-up is already visible, so the buttons stay inert
        // until it comes back, and stay inert for good if the call fails.
        checkPreSalesPower();


    }

    /**
     * 审核驳回弹框
     */
    protected void showRejectWindow() {
        // Closes the handle pop-up first so only the reason dialog is on screen; on first use the
        // reason field is built with a 50-character cap and a commit that refuses empty text.
        handlePopuWindow.dismiss();
        if (rejectWindow == null) {
            View view = getLayoutInflater().inflate(R.layout.popu_rollback, null);
            rejectWindow = new MPopWindow(view, this);
            final EditText codeEdit = (EditText) view.findViewById(R.id.ed_code);
            InputFilter[] filters = {new InputFilter.LengthFilter(50)};
            codeEdit.setFilters(filters);
            codeEdit.setHint("请输入驳回原因，不超过50个字");
            view.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The typed reason is kept between openings, because the dialog is built only
                    // once.
                    String content = codeEdit.getText().toString();
                    if (StringUtil.isEmpty(content)) {
                        showToast("驳回原因不可为空");
                        return;
                    }
                    rollback(content);
                }
            });
            view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rejectWindow.dismiss();
                }
            });
            view.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rejectWindow.dismiss();
                }
            });
        }

        rejectWindow.showPop();
    }

    /**
     * 售前审核弹框
     */
    protected void showConfirmWindow() {
        // Closes the handle pop-up, then builds the approve dialog once, or on later calls just
        // refreshes its two fields from the stored pre-seller name and date.
        handlePopuWindow.dismiss();
        if (confirmWindow == null) {
            popView = getLayoutInflater().inflate(R.layout.popu_confirm_mobile, null);
            confirmWindow = new MPopWindow(popView, this);
            getWindow().getAttributes().dimAmount = 1f;
            pre_saler = (TextView) popView.findViewById(R.id.tv_pre_seller);
            final TextView date_presale_actual = (TextView) popView.findViewById(R.id.tv_date_presale_actual);
            RelativeLayout layout_date_presale_actual = (RelativeLayout) popView.findViewById(R.id.layout_date_presale_actual);
            RelativeLayout layout_pre_seller = (RelativeLayout) popView.findViewById(R.id.layout_pre_seller);

            // Prefills from the values loadData or the chooser stored; an empty value leaves the
            // layout's default text.
            if (!StringUtil.isEmpty(preSeller_name)) {
                pre_saler.setText(preSeller_name);
            }
            if (!StringUtil.isEmpty(preSeller_time)) {
                date_presale_actual.setText(preSeller_time);
            }
            /**
             * layout_pre_seller 售前人员
             */
            layout_pre_seller.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 102 must match the case in onActivityResult that writes the
                    // chosen pre-seller back.
                    enterListActivity(102);
                }
            });
            layout_date_presale_actual.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker is created once; its handler writes both the label and
                    // preSeller_time so a later reopen keeps the date, and the current label text
                    // is passed in as the initial value.
                    if (timeSelectorDialog == null) {
                        timeSelectorDialog = new TimeSelector(PreSaleRequestDetailActivity.this, new TimeSelector.ResultHandler() {
                            @Override
                            public void handle(String time) {
                                date_presale_actual.setText(time);
                                preSeller_time = time;
                            }
                        }, "");
                        timeSelectorDialog.setMode(TimeSelector.MODE.YMD);
                    }
                    timeSelectorDialog.setTitle("请选择实际售前时间");
                    timeSelectorDialog.show(date_presale_actual.getText().toString());
                }
            });
            popView.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If both fields are empty, one combined error is shown; otherwise, whichever
                    // field is missing is reported on its own.
                    String preSellerStr = pre_saler.getText().toString();
                    String preSellerTime = date_presale_actual.getText().toString();
                    if (StringUtil.isEmpty(preSellerStr) && StringUtil.isEmpty(preSellerTime)) {
                        DialogJst.showError(mBaseActivity, "请填写售前人员和实际售前时间", 1);
                        return;
                    }
                    if (StringUtil.isEmpty(preSellerStr)) {
                        DialogJst.showError(mBaseActivity, "请填写售前人员", 1);
                        return;
                    }
                    if (StringUtil.isEmpty(preSellerTime)) {
                        DialogJst.showError(mBaseActivity, "请填写实际售前时间", 1);
                        return;
                    }
                    // Sends preSeller_id rather than the displayed name, so the name and id must
                    // always be updated together, as loadData and onActivityResult do.
                    confirm(preSeller_id, preSellerTime);
                }
            });
            popView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmWindow.dismiss();
                }
            });
            popView.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmWindow.dismiss();
                }
            });
        } else {
            // These locals shadow the field; they are looked up again so the reused dialog shows
            // the latest stored name and date, and only non-empty values overwrite the text
            // already there.
            TextView pre_saler = (TextView) popView.findViewById(R.id.tv_pre_seller);
            TextView date_presale_actual = (TextView) popView.findViewById(R.id.tv_date_presale_actual);
            if (!StringUtil.isEmpty(preSeller_name)) {
                pre_saler.setText(preSeller_name);
            }
            if (!StringUtil.isEmpty(preSeller_time)) {
                date_presale_actual.setText(preSeller_time);
            }
        }
        confirmWindow.showPop();

    }

    /**
     * 获取数据
     */
    private void loadData() {
        // The parameter supplies its list through getParamList, so the list is built from pc_id
        // each time it is asked for.
        BasePostParameter parameter = new BasePostParameter() {
            @Override
            public List getParamsList() {
                return getParamList();
            }
        };
        parameter.afterUrl = "/mobile/service/crm/presale.aspx";
        parameter.method = "GetPresalesDetail";
        PreSaleManager.loadDetailData(this, parameter, new RequestCallBack<PreSaleDetailModel>() {
            @Override
            public void onSuccess(PreSaleDetailModel preSaleDetailModel, String msg) {
                // The whole screen is refilled from the new model on every load, including the
                // reloads after each action.
                mPreSaleDetailModel = preSaleDetailModel;
                // The hints are cleared before filling, so fields the server leaves empty show
                // blank instead of input prompts.
                changeHint();
                //需求日期
                tvDatePresale.setText(mPreSaleDetailModel.getRequest_time());
                //状态
                String status = mPreSaleDetailModel.getStatus();
                // Switching on a String requires a non-null status; each known code sets both the
                // label and the edit button's visibility.
                switch (status) {
                    case "Creating":
                        tvStatu.setText("草拟");
                        editBtn.setVisibility(View.VISIBLE);
                        break;
                    case "WaitConfirm":
                        tvStatu.setText("待审核");
                        // Editing is hidden for waiting, effective and void records. Draft and
                        // change records show the button again.
                        editBtn.setVisibility(View.INVISIBLE);
                        break;
                    case "Confirmed":
                        tvStatu.setText("生效");
                        editBtn.setVisibility(View.INVISIBLE);
                        break;
                    case "Modifing":
                        tvStatu.setText("变更");
                        editBtn.setVisibility(View.VISIBLE);
                        break;
                    case "Delete":
                        tvStatu.setText("作废");
                        editBtn.setVisibility(View.INVISIBLE);
                        break;
                }
                //客商名称
                tvClientName.setText(mPreSaleDetailModel.getCus_name());
                //客户地区
                if (StringUtil.isEmpty(mPreSaleDetailModel.getState()) || StringUtil.isEmpty(mPreSaleDetailModel.getCity()) || StringUtil.isEmpty(mPreSaleDetailModel.getDistrict())) {
                    tvAddress.setText("");
                } else {
                    tvAddress.setText(mPreSaleDetailModel.getState() + " " + mPreSaleDetailModel.getCity() + " " + mPreSaleDetailModel.getDistrict());
                }
                //客户类目
                tvCategory.setText(mPreSaleDetailModel.getC_name());
                //实施区域
                tvImplementArea.setText(mPreSaleDetailModel.getImplement_area_name());
                //客户现有业务
                edNowBusiness.setText(mPreSaleDetailModel.getCus_business());
                //仓库数目和明细
                edWarehouseMass.setText(mPreSaleDetailModel.getCus_whinfor());
                //日订单量
                edOrderCountPerday.setText(mPreSaleDetailModel.getDayqty());
                //销售人员
                tvSeller.setText(mPreSaleDetailModel.getSaler_name());
                //售前人员
                tvPreSeller.setText(mPreSaleDetailModel.getPresaler_name());
                // Stores the pre-seller name and id as defaults for the approve dialog.
                preSeller_name = mPreSaleDetailModel.getPresaler_name();
                preSeller_id = mPreSaleDetailModel.getPresaler_id() + "";
                //实际售前时间
                tvDatePresaleActual.setText(mPreSaleDetailModel.getComfirm_time());
                //客户系统使用情况
                editAboutSystemUse.setText(mPreSaleDetailModel.getCus_situation());
                //换系统的原因
                edChangeSystemReason.setText(mPreSaleDetailModel.getReason());
                //备注
                edRemark.setText(mPreSaleDetailModel.getRemark());
                // Skipped on the first load; after that, it reports the refreshed values to the
                // caller.
                resultBack();
            }

            @Override
            public void onFailure(int code, String msg) {
                showToast(msg);
            }
        });
    }

    /*
 自定义提示词修改
  */
    private void changeHint() {
        // A single space replaces each prompt inherited from the entry form, so empty read-only
        // fields look blank.
        tvDatePresale.setHint(" ");
        tvStatu.setHint(" ");
        tvClientName.setHint(" ");
        tvAddress.setHint(" ");
        tvCategory.setHint(" ");
        tvImplementArea.setHint(" ");
        edNowBusiness.setHint(" ");
        edWarehouseMass.setHint(" ");
        edOrderCountPerday.setHint(" ");
        tvSeller.setHint(" ");
        tvPreSeller.setHint(" ");
        tvDatePresaleActual.setHint(" ");
        editAboutSystemUse.setHint(" ");
        edChangeSystemReason.setHint(" ");
        edRemark.setHint(" ");
    }

    /**
     * True only until the first successful load, so opening the screen alone sets no result.
     */
    boolean isFirstLoad = true;//首次加载标识

    /**
     * After a reload, it puts the status code, request date, area, seller name and confirm time
     * into an OK result for the screen that started this one.
     */
    private void resultBack() {
        if (isFirstLoad) {
            isFirstLoad = false;
            return;
        }
        String statu = mPreSaleDetailModel.getStatus();
        String seller_name = mPreSaleDetailModel.getSaler_name();
        String preDate = mPreSaleDetailModel.getRequest_time();
        String implement_area_name = mPreSaleDetailModel.getImplement_area_name();
        String comfirm_time = mPreSaleDetailModel.getComfirm_time();

        Intent intent = new Intent();
        intent.putExtra("statu", statu);
        intent.putExtra("preDate", preDate);
        intent.putExtra("implement_area_name", implement_area_name);
        intent.putExtra("saler_name", seller_name);
        intent.putExtra("comfirm_time", comfirm_time);
        this.setResult(Activity.RESULT_OK, intent);
    }

    /**
     * A one-element list holding the raw id, which the detail call sends as its only parameter.
     */
    List getParamList() {
        String id = pc_id;
        List paramList = new ArrayList();
        paramList.add(id);
        return paramList;
    }


    /**
     * 售前权限校验
     */
    private void checkPreSalesPower() {
        // Asks the server in one JSON-serialized request about the four permissions behind submit,
        // void, approve and reject.
        CheckPowerRequestModel requestModel = new CheckPowerRequestModel();
        requestModel.powers = new ArrayList<String>();
        requestModel.powers.add("PreSaleApplySubmit");
        requestModel.powers.add("PreSaleApplyCancel");
        requestModel.powers.add("PreSaleApplyConfirm");
        requestModel.powers.add("PreSaleApplyRollback");
        List paramList = new ArrayList();
        paramList.add(JSON.toJSON(requestModel).toString());
        JustRequestUtil.post(PreSaleRequestDetailActivity.this, "/mobile/service/crm/presale.aspx", "CheckPreSalesPower", paramList, new RequestCallBack<List<CheckPowerResultModel>>() {
            @Override
            public void onSuccess(List<CheckPowerResultModel> checkPowerResultModels, String msg) {
                // Each returned permission shows or hides its button; names other than these four
                // are ignored, and a permission missing from the reply keeps the button's previous
                // visibility.
                for (int i = 0; i < checkPowerResultModels.size(); i++) {
                    String power = checkPowerResultModels.get(i).getPower();
                    switch (power) {
                        case "PreSaleApplySubmit"://提交审核
                            if (checkPowerResultModels.get(i).isCheckResult()) {
                                btnTjsh.setVisibility(View.VISIBLE);
                            } else {
                                btnTjsh.setVisibility(View.GONE);
                            }
                            break;
                        case "PreSaleApplyCancel"://作废
                            if (checkPowerResultModels.get(i).isCheckResult()) {
                                btnZf.setVisibility(View.VISIBLE);
                            } else {
                                btnZf.setVisibility(View.GONE);
                            }
                            break;
                        case "PreSaleApplyConfirm"://审核
                            if (checkPowerResultModels.get(i).isCheckResult()) {
                                btnSh.setVisibility(View.VISIBLE);
                            } else {
                                btnSh.setVisibility(View.GONE);
                            }
                            break;
                        case "PreSaleApplyRollback"://驳回
                            if (checkPowerResultModels.get(i).isCheckResult()) {
                                btnShbh.setVisibility(View.VISIBLE);
                            } else {
                                btnShbh.setVisibility(View.GONE);
                            }
                            break;
                    }

                }

                // Clickability then follows the status snapshot: draft and change enable submit
                // and void, waiting enables approve and reject, and effective and void enable
                // nothing. A button can therefore be visible yet greyed out.
                if (statu.equals("草拟")) {
                    btnTjsh.setClickable(true);
                    btnZf.setClickable(true);
                    btnTjsh.setTextColor(getResources().getColor(R.color.blue_text));
                    btnZf.setTextColor(getResources().getColor(R.color.blue_text));

                } else if (statu.equals("待审核")) {
                    btnSh.setClickable(true);
                    btnShbh.setClickable(true);
                    btnSh.setTextColor(getResources().getColor(R.color.blue_text));
                    btnShbh.setTextColor(getResources().getColor(R.color.blue_text));

                    editBtn.setVisibility(View.INVISIBLE);

                } else if (statu.equals("变更")) {
                    btnTjsh.setClickable(true);
                    btnZf.setClickable(true);
                    btnTjsh.setTextColor(getResources().getColor(R.color.blue_text));
                    btnZf.setTextColor(getResources().getColor(R.color.blue_text));

                } else if (statu.equals("生效")) {
                    editBtn.setVisibility(View.INVISIBLE);

                } else if (statu.equals("作废")) {
                    editBtn.setVisibility(View.INVISIBLE);

                }

            }

            @Override
            public void onFailure(int code, String msg) {
                showToast(msg);
            }
        });

    }

    /**
     * Posts the JSON-encoded id to ToConfirm.
     */
    private void submit() {
        List paramList = new ArrayList();
        paramList.add(JSON.toJSON(pc_id).toString());
        JustRequestUtil.post(PreSaleRequestDetailActivity.this, "/mobile/service/crm/presale.aspx", "ToConfirm", paramList, new RequestCallBack<RollbackResultModel>() {
            @Override
            public void onSuccess(RollbackResultModel rollbackResultModel, String msg) {
                // The success dialog appears only when the returned status text matches exactly,
                // but the dismiss and reload below run on any success reply.
                if (!StringUtil.isEmpty(rollbackResultModel.status) && rollbackResultModel.status.equals("提交成功")) {
                    DialogJst.showError(mBaseActivity, "提交成功", 0);
                }
                // The reply may arrive while the activity is closing; returning here stops it from
                // touching the pop-up or starting another load.
                if (isFinishing()) {
                    return;
                }
                handlePopuWindow.dismiss();
                loadData();

            }

            @Override
            public void onFailure(int code, String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * Builds the approve request from the request id, the chosen pre-seller id and the date text,
     * then posts it to SavePreSales.
     */
    private void confirm(String pre_saler, String time) {
        ConfirmRequestModel requestModel = new ConfirmRequestModel();
        requestModel.ps_id = pc_id;
        requestModel.presaler_id = pre_saler;
        requestModel.comfirm_time = time;
        List paramList = new ArrayList();
        paramList.add(JSON.toJSON(requestModel).toString());
        JustRequestUtil.post(PreSaleRequestDetailActivity.this, "/mobile/service/crm/presale.aspx", "SavePreSales", paramList, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result, String msg) {
                // The server answers with the string "true" on success; the null check keeps a
                // missing body from throwing before the dismiss and reload.
                if (result != null && result.equals("true")) {
                    DialogJst.showError(mBaseActivity, "审核成功", 0);
                }
                if (isFinishing()) {
                    return;
                }
                confirmWindow.dismiss();
                loadData();
            }

            @Override
            public void onFailure(int code, String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * Voids the request by posting the JSON-encoded id to Delete, then reloads so the status label
     * and edit button update.
     */
    private void cancel() {
        List paramList = new ArrayList();
        paramList.add(JSON.toJSON(pc_id).toString());
        JustRequestUtil.post(PreSaleRequestDetailActivity.this, "/mobile/service/crm/presale.aspx", "Delete", paramList, new RequestCallBack<RollbackResultModel>() {
            @Override
            public void onSuccess(RollbackResultModel rollbackResultModel, String msg) {
                if (!StringUtil.isEmpty(rollbackResultModel.status) && rollbackResultModel.status.equals("作废成功")) {
                    DialogJst.showError(mBaseActivity, "作废成功", 0);
                }
                if (isFinishing()) {
                    return;
                }
                handlePopuWindow.dismiss();
                loadData();

            }

            @Override
            public void onFailure(int code, String msg) {
                showToast(msg);
            }
        });
    }


    /**
     * Sends two JSON-encoded parameters in order, the id and then the reason text, to BackConfirm.
     */
    private void rollback(String content) {
        List paramList = new ArrayList();
        paramList.add(JSON.toJSON(pc_id).toString());
        paramList.add(JSON.toJSON(content).toString());
        JustRequestUtil.post(PreSaleRequestDetailActivity.this, "/mobile/service/crm/presale.aspx", "BackConfirm", paramList, new RequestCallBack<RollbackResultModel>() {
            @Override
            public void onSuccess(RollbackResultModel rollbackResultModel, String msg) {
                if (!StringUtil.isEmpty(rollbackResultModel.status) && rollbackResultModel.status.equals("驳回成功")) {
                    DialogJst.showError(mBaseActivity, "驳回成功", 0);
                }
                if (isFinishing()) {
                    return;
                }
                // The reject dialog, not the handle pop-up, is dismissed here, because the handle
                // pop-up was already closed when the dialog opened.
                rejectWindow.dismiss();
                loadData();

            }

            @Override
            public void onFailure(int code, String msg) {
                showToast(msg);
            }
        });
    }


    /*
进入列表选择页
 */
    protected void enterListActivity(int index) {
        // The index both tells the list screen which list to show and serves as the request code,
        // so the result is routed back by the same number.
        Intent intent = new Intent(this, CommonListActivity.class);
        intent.putExtra("index", index);
        startActivityForResult(intent, index);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);

    }

    /**
     * Picks the field that showTimeSelector writes to: 0 for the request date, any other value for
     * the actual date. Nothing in this class changes it.
     */
    protected int timeIndex = 0;

    /**
     * Minute-precision picker created once; its initial value always comes from the actual-date
     * label, whatever timeIndex is.
     */
    protected void showTimeSelector() {
        if (timeSelector == null) {
            timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
                @Override
                public void handle(String time) {
                    if (timeIndex == 0) {
                        tvDatePresale.setText(time);
                    } else {
                        tvDatePresaleActual.setText(time);
                    }

                }
            }, "");
            timeSelector.setMode(TimeSelector.MODE.YMDHM);

        }
        timeSelector.setTitle("请选择实际售前时间");
        timeSelector.show(tvDatePresaleActual.getText().toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 102, the first entry of checkModels supplies the new pre-seller id and name,
        // so the list must be non-empty; the approve dialog is then reopened so it shows the
        // choice.
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<CommonCheckModel> checkModels = (ArrayList<CommonCheckModel>) data.getSerializableExtra("checkModels");
            switch (requestCode) {
                case 102://售前人员
                    preSeller_id = checkModels.get(0).id + "";
                    preSeller_name = checkModels.get(0).value;
                    pre_saler.setText(checkModels.get(0).value);
                    showConfirmWindow();
                    break;

            }
        }
        // A result code of 10 from a returning screen triggers a fresh load of the detail.
        if (resultCode == 10) {

            loadData();
        }
    }

}
