/*
 * Shows, edits or creates one CRM client record in an Android screen, with the behaviour picked by
 * an operationMode integer that the static open helpers put into the launching intent. onCreate
 * reads the extras and builds a view holder around a shared ClientDetailInfoController. It wires
 * the listeners, then loads the record and afterwards the picker options in modes 0 and 1, or only
 * the options in mode 2, and right after that asks the server for pre-sale permissions. Edits to
 * the name, phone and contact fields trigger delayed duplicate checks whose results are kept in
 * fields and consulted by checkInput before saving. The top-right button opens a mode-specific
 * popup; a successful save, release or pick-up sets RESULT_OK and finishes.
 */
package com.tortarel.JustErp.app.mobile.crm.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.qqtheme.framework.picker.SinglePicker;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.crm.manager.ClientDataApiManager;
import com.tortarel.JustErp.app.mobile.crm.manager.ClientDetailInfoController;
import com.tortarel.JustErp.app.mobile.crm.model.CheckPowerResultModel;
import com.tortarel.JustErp.app.mobile.crm.model.CheckResultModel;
import com.tortarel.JustErp.app.mobile.crm.model.ClientDetailModel;
import com.tortarel.JustErp.app.mobile.crm.model.ClientDetailResultModel;
import com.tortarel.JustErp.app.mobile.crm.model.ProductCategoryModel;
import com.tortarel.JustErp.app.mobile.crm.model.requestModel.CheckPowerRequestModel;
import com.tortarel.JustErp.app.mobile.crm.util.DelayTextChangeListener;
import com.tortarel.JustErp.app.mobile.crm.view.ClientDetailViewHolder;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.crm.CrmPowerModel;
import com.tortarel.JustErp.lib.logic.model.crm.CrmPowerModelItem;
import com.tortarel.JustErp.lib.logic.model.crm.LoseClientTypeModel;
import com.tortarel.JustErp.lib.logic.model.crm.manager.WorkManager;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.MPopWindow;

import java.util.ArrayList;
import java.util.List;

public class ClientDetailManagerActivity extends MobileBaseActivity implements View.OnClickListener {
    /**
     * Request code passed to startActivityForResult by both open and open_owner, so a launching
     * activity can match this screen's result in its own onActivityResult.
     */
    public static final int REQUEST_CODE = 14;
    /**
     * Popup shared by showHandleWindow and showMineClientHandleWindow; whichever of them runs
     * first inflates its layout here, and later calls just show the cached window.
     */
    private MPopWindow handleWindow;
    private ClientDetailViewHolder viewHolder;
    /**
     * Read from the intent in initIntentData, defaulting to 0; it decides which data initData
     * loads, which popup the top-right button opens, whether duplicate checks run, and which
     * buyer_id saveClientDetailInfo sends.
     */
    public int operationMode;//1:我的客户 2:新增  0:仅负责人查看
    /**
     * Record id from the intent; openAddDetail passes "0", and it is also what loadData,
     * getAllOptionsList, pickUpClient and the release payload send.
     */
    private String clientId;
    public ClientDetailInfoController clientDetailInfoController;
    /**
     * Set only when the screen is opened through openMineDetailOwner, otherwise null; both owner
     * fields are forwarded as the saler name and id of a new pre-sale request.
     */
    private String owner;
    private String owner_id;

    /**
     * Each of these three stays null until its check returns or, for the name, is reset to null
     * when the text matches the loaded value; checkInput blocks saving only when a result exists
     * and pass is false.
     */
    private CheckResultModel checkClientNameResult;//客户名称，校验结果
    private CheckResultModel checkPhoneResult;//电话，校验结果
    private CheckResultModel checkLinkManResult;//联系人，校验结果
    /**
     * Updated by the checkPreSalesPower reply but read only when the "mine" popup is first built,
     * so the pre-sale button keeps the state it had at that moment.
     */
    private Boolean isAddPre = false;//前售权限，用于新增前售申请
    private Button btnAdd;
    /**
     * Cached permission model loaded in initData; the popups use it to show or hide the pick-up
     * and release buttons, and when it is null they leave those buttons at their layout
     * visibility.
     */
    private CrmPowerModel crmPowerModel;
    private MPopWindow mLoseClientPopWindow;
    /**
     * Created on the first release attempt with the reason list fetched then, and reused
     * afterwards.
     */
    public SinglePicker<LoseClientTypeModel> loseTypePicker;
    /**
     * Snapshot of the form taken by checkInput; saveClientDetailInfo sends exactly this object, so
     * it must follow a successful checkInput.
     */
    private ClientDetailModel saveClientDetailModel;
    /**
     * Server copy of the record from loadData; it stays null in mode 2 or until loading succeeds,
     * and is used to skip duplicate checks for unchanged values and to fill the popup intents.
     */
    private ClientDetailModel mClientDetailModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initIntentData has to run before initView and initEvent because it creates the view
        // holder and controller that both of them use.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_details_layout);
        initIntentData();
        initView();
        initEvent();

        initData();
        checkPreSalesPower();
    }

    private void initData() {
        // Loaded before any request is made so the popups can read it whenever the user opens
        // them.
        crmPowerModel = CrmPowerModel.getCacheCrmPowerModel();
        // Record modes load the client first; loadData calls getAllOptionsList itself on success,
        // so returning here keeps the options from being requested twice.
        if (operationMode == 0 || operationMode == 1){
            loadData();//重新get
            return;
        }
        getAllOptionsList();
    }

    private void initIntentData() {
        operationMode = getIntent().getIntExtra("operationMode", 0);
        clientId = getIntent().getStringExtra("clientId");
        owner = getIntent().getStringExtra("owner");
        owner_id = getIntent().getStringExtra("owner_id");
        // The controller is handed to the view holder, and getAllOptionsList later fills it before
        // initPicker reads it back, so both must share this instance.
        clientDetailInfoController = new ClientDetailInfoController();
        viewHolder = new ClientDetailViewHolder(this,clientDetailInfoController);
    }

    private void initView() {
        viewHolder.initView();
        // Switches the fields between read-only and editable according to the mode.
        viewHolder.switchEditView(operationMode);
    }
    /**
     * 仅负责人查看时的弹窗，只显示客户互动和捡取客户
     */
    private void showHandleWindow() {
        // Listeners and button visibility are set up only on the first build; later calls reuse
        // the window as configured.
        if (handleWindow == null) {
            View contentView = getLayoutInflater().inflate(R.layout.popu_client_handle, null);
            handleWindow = new MPopWindow(contentView, this);
            contentView.findViewById(R.id.btn_interviewRecord).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InterviewRecordListActivity.open(mBaseContext,mClientDetailModel);
                    handleWindow.dismiss();
                }
            });
            contentView.findViewById(R.id.btn_pickClient).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickUpClient();
                    handleWindow.dismiss();
                }
            });
            // Pick-up shows only when the power item exists and is Enabled; for example a missing
            // item or Enabled false gives GONE.
            if (crmPowerModel != null){
                CrmPowerModelItem pubCustomerGetPower = crmPowerModel.getPubCustomerGetPower();
                int show = pubCustomerGetPower == null ? View.GONE : pubCustomerGetPower.Enabled ? View.VISIBLE : View.GONE;
                contentView.findViewById(R.id.btn_pickClient).setVisibility(show);
            }

            contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleWindow.dismiss();
                }
            });
        }
        handleWindow.showPop();
    }

    /**
     * 负责人自己看到的弹窗（我的），显示客户互动、释放客户和新增前售申请
     */
    private void showMineClientHandleWindow() {
        // Same lazy build as the owner-view popup; this variant adds release and pre-sale request
        // actions.
        if (handleWindow == null) {
            View contentView = getLayoutInflater().inflate(R.layout.popu_mine_client_handle, null);
            handleWindow = new MPopWindow(contentView, this);
            contentView.findViewById(R.id.btn_interviewRecord).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InterviewRecordListActivity.open(mBaseContext,mClientDetailModel);
                    handleWindow.dismiss();
                }
            });
            contentView.findViewById(R.id.btn_loseClient).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoseTypeItem();
                    handleWindow.dismiss();
                }
            });
            // The release button follows the customer-lose power the same way: a null item or
            // Enabled false hides it.
            if (crmPowerModel != null){
                CrmPowerModelItem customerLosePower = crmPowerModel.getCustomerLosePower();
                int show = customerLosePower == null ? View.GONE : customerLosePower.Enabled ? View.VISIBLE : View.GONE;
                contentView.findViewById(R.id.btn_loseClient).setVisibility(show);
            }
            btnAdd = (Button) contentView.findViewById(R.id.btn_add_request_before_sale);

            // With the permission the button is blue and opens the request form; without it the
            // button is grey, not clickable and gets no listener.
            if(isAddPre){
                btnAdd.setClickable(true);
                btnAdd.setTextColor(getResources().getColor(R.color.blue_text));
                btnAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ClientDetailManagerActivity.this,AddPreSaleRequestActivity.class);
                        intent.putExtra("buyer_id",mClientDetailModel.buyer_id);
                        intent.putExtra("clientName",mClientDetailModel.cus_buyer_id);
                        // State, city and district are joined with no separator, for example "A",
                        // "B" and "C" give "ABC", while the parts are also passed one by one.
                        intent.putExtra("address",mClientDetailModel.state + mClientDetailModel.city + mClientDetailModel.district);
                        intent.putExtra("state",mClientDetailModel.state);
                        intent.putExtra("city",mClientDetailModel.city);
                        intent.putExtra("district",mClientDetailModel.district);
                        intent.putExtra("saler_name",owner);
                        intent.putExtra("saler_id",owner_id);
                        startActivity(intent);
                        handleWindow.dismiss();
                    }
                });
            }else {
                btnAdd.setClickable(false);
                btnAdd.setTextColor(getResources().getColor(R.color.gray_text));
            }

            contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleWindow.dismiss();
                }
            });
        }
        handleWindow.showPop();
    }

    private void showLoseTypeItem() {
        // Fetches the release reasons through WorkManager's cached list; success opens the picker
        // and failure only shows the server message.
        WorkManager.getCacheLoseClientTypeList(this, new RequestCallBack<List<LoseClientTypeModel>>() {
            @Override
            public void onSuccess(List<LoseClientTypeModel> items, String message) {
                showLosePicker(items);
            }

            @Override
            public void onFailure(int code, String message) {
                showToast(message);
            }
        });
    }

    private void showLosePicker(List<LoseClientTypeModel> items) {
        // The item list is bound only at creation, so lists fetched on later releases do not
        // replace the first one.
        if (loseTypePicker == null) {
            loseTypePicker = new SinglePicker<>(this, items);
            loseTypePicker.setCanceledOnTouchOutside(false);
            // A zero divider ratio and disabled cycling give a plain list that does not wrap from
            // last to first.
            loseTypePicker.setDividerRatio(0);
            loseTypePicker.setCycleDisable(true);
            loseTypePicker.setOnItemPickListener(new SinglePicker.OnItemPickListener<LoseClientTypeModel>() {
                @Override
                public void onItemPicked(int index, LoseClientTypeModel loseClientTypeModel) {
                    // The payload uses the intent's clientId and sends the chosen ReasonId as text
                    // in remark, for example ReasonId 3 becomes "3".
                    LostObject object = new LostObject();
                    object.buyer_id = clientId;
                    object.remark = loseClientTypeModel.ReasonId + "";
                    postLostClientData(object);
                }
            });
        }
        loseTypePicker.show();
    }

    private void initEvent() {
        viewHolder.top_right_btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 2 (new client) has no action popup, so the button does nothing there.
                switch (operationMode) {
                    case 0:
                        showHandleWindow();
                        break;
                    case 1:
                        showMineClientHandleWindow();
                        break;
                    case 2:
                        break;
                    default:
                        break;
                }
            }
        });
        viewHolder.layoutAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the address row reveals the region selector kept inside the view holder.
                viewHolder.selectAddressView.setVisibility(View.VISIBLE);
            }
        });
        viewHolder.layoutPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The three field listeners fire only after typing settles, and all of them return early
        // in mode 0, where the fields are view-only.
        viewHolder.editClientName.addTextChangedListener(new DelayTextChangeListener() {
            @Override
            public void onDelayAfterTextChanged(String delayText) {
                if (operationMode == 0) return;
                checkClientName();
            }
        });
        viewHolder.editPhoneNum.addTextChangedListener(new DelayTextChangeListener() {
            @Override
            public void onDelayAfterTextChanged(String delayText) {
                if (operationMode == 0) return;
                checkPhone();
            }
        });
        viewHolder.editLinkmanName.addTextChangedListener(new DelayTextChangeListener() {
            @Override
            public void onDelayAfterTextChanged(String delayText) {
                if (operationMode == 0) return;
                checkLinkMan();
            }
        });
    }

    /**
     * 从 仅负责人可查看 进入
     *
     * @param context
     * @param buyer_id
     */
    public static void openOwnerLook(Context context, String buyer_id) {
        // Owner-only view, mode 0: read-only fields, with interview and pick-up actions.
        open(context, buyer_id, 0);
    }

    /**
     * 从 我的 列表进入
     *
     * @param context
     * @param buyer_id
     */
    public static void openMineDetail(Context context, String buyer_id) {
        // Mine mode 1 without owner extras, so a pre-sale request started from here carries null
        // saler fields.
        open(context, buyer_id, 1);
    }

    /**
     * 从 我的 列表进入
     *
     * @param context
     * @param buyer_id
     */
    public static void openMineDetailOwner(Context context, String buyer_id, String owner, String owner_id) {
        open_owner(context, buyer_id, owner, owner_id, 1);
    }

    /**
     * 从 新建 入口进入
     *
     * @param context
     */
    public static void openAddDetail(Context context) {
        // Add mode 2 with "0" as the placeholder client id; saveClientDetailInfo also forces "0"
        // in this mode.
        open(context, "0", 2);
    }

    /**
     * The context is cast to Activity to start for a result, so a non-Activity context throws
     * ClassCastException.
     */
    private static void open(Context context, String buyer_id, int mode) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("clientId", buyer_id);
        bundle.putInt("operationMode", mode);
        intent.putExtras(bundle);
        intent.setClass(context, ClientDetailManagerActivity.class);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Same as open, plus the owner name and id that later prefill the pre-sale request.
     */
    private static void open_owner(Context context, String buyer_id, String owner, String owner_id, int mode) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("clientId", buyer_id);
        bundle.putString("owner", owner);
        bundle.putString("owner_id", owner_id);
        bundle.putInt("operationMode", mode);
        intent.putExtras(bundle);
        intent.setClass(context, ClientDetailManagerActivity.class);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Submit first validates the form and sends the snapshot only if every check passed.
            case R.id.btn_submit:
                if (checkInput()) {
                    saveClientDetailInfo();
                }
                break;
            default:
        }
    }

    /**
     * 检测数据是否符合规范
     *
     * @return 是否符合规范
     */
    private boolean checkInput() {
        // Reads the current field values into a fresh model that stays in the field for
        // saveClientDetailInfo.
        saveClientDetailModel = viewHolder.viewDataToModel();
        // Required fields are checked in a fixed order and only the first empty one is reported;
        // city stands in for the whole delivery address.
        if (StringUtil.isEmpty(saveClientDetailModel.cus_buyer_id)) {
            showToast("客户不可为空");
            return false;
        }
        if (StringUtil.isEmpty(saveClientDetailModel.cuslevel)) {
            showToast("用户等级不可为空");
            return false;
        }
        if (StringUtil.isEmpty(saveClientDetailModel.product_category)) {
            showToast("主营类目不可为空");
            return false;
        }
        if (StringUtil.isEmpty(saveClientDetailModel.city)) {
            showToast("收货地址不可为空");
            return false;
        }
        if (StringUtil.isEmpty(saveClientDetailModel.address)) {
            showToast("详细地址不可为空");
            return false;
        }
        if (StringUtil.isEmpty(saveClientDetailModel.contacter)) {
            showToast("联系人不可为空");
            return false;
        }
        if (StringUtil.isEmpty(saveClientDetailModel.phone)) {
            showToast("电话号码不可为空");
            return false;
        }
        if (StringUtil.isEmpty(saveClientDetailModel.duties)) {
            showToast("职务不可为空");
            return false;
        }
        //校验是否为新的客户。数据为非空且为新的，才执拦截，允许数据为空或原有数据
        if (checkClientNameResult != null && !checkClientNameResult.pass) {
            viewHolder.editClientName.requestFocus();
            showToast("客户已存在");
            return false;
        }
        if (checkPhoneResult != null && !checkPhoneResult.pass) {
            viewHolder.editPhoneNum.requestFocus();
            showToast("电话号已存在");
            return false;
        }
        if (checkLinkManResult != null && !checkLinkManResult.pass) {
            viewHolder.editLinkmanName.requestFocus();
            showToast("联系人名已存在");
            return false;
        }
        // Sex is checked last, after the duplicate checks.
        if (StringUtil.isEmpty(saveClientDetailModel.sex)){
            showToast("请填选择性别");
            return false;
        }
        return true;
    }

    RequestCallBack checkInputLegalCallBack = new RequestCallBack<CheckResultModel>() {
        @Override
        public void onSuccess(CheckResultModel checkResultModel, String message) {

        }

        @Override
        public void onFailure(int code, String message) {

        }
    };

    /**
     * Asks for two powers in one call, sent as a single JSON string in a one-element argument list
     * as the other requests here do.
     */
    private void checkPreSalesPower() {
        CheckPowerRequestModel requestModel = new CheckPowerRequestModel();
        requestModel.powers = new ArrayList<>();
        requestModel.powers.add("PreSaleApplyAdd");//前售新增权限
        requestModel.powers.add("PreSaleApplyViewLog");//前售查看日志权限
        List<Object> list = new ArrayList<>();
        list.add(JSON.toJSON(requestModel).toString());
        JustRequestUtil.post(this, "/mobile/service/crm/presale.aspx", "CheckPreSalesPower", list,
                new RequestCallBack<List<CheckPowerResultModel>>() {
                    @Override
                    public void onSuccess(List<CheckPowerResultModel> model, String message) {
                        // Only the PreSaleApplyAdd entry is read; if it appears more than once the
                        // last one decides isAddPre.
                        for (int i = 0;i < model.size();i++){
                            switch (model.get(i).getPower()){
                                case "PreSaleApplyAdd":
                                    if (model.get(i).isCheckResult()){
                                        isAddPre = true;
                                    }else {
                                        isAddPre = false;
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }

                    }

                    @Override
                    public void onFailure(int code, String message) {
                        showToast(message);
                    }

                });
    }

    /**
     * An empty phone skips the check and keeps any earlier result; checkInput still rejects the
     * empty value.
     */
    private void checkPhone() {
        String phoneNum = viewHolder.editPhoneNum.getText().toString();
        if (StringUtil.isEmpty(phoneNum))
            return;
        // In mine mode an unchanged phone is not rechecked; with no loaded model the comparison is
        // against null, which is never equal, so the check runs.
        if (operationMode == 1 && phoneNum.equals(mClientDetailModel == null ? null : mClientDetailModel.phone))//从“我的”入口进入并且输入的数据未修改
            return;
        CheckObject object = new CheckObject();
        object.phone = phoneNum;
        List<Object> list = new ArrayList<>();
        list.add(JSON.toJSON(object).toString());
        ClientDataApiManager.checkPhone(this, list, new RequestCallBack<CheckResultModel>() {
            @Override
            public void onSuccess(CheckResultModel checkResultModel, String message) {
                checkPhoneResult = checkResultModel;
                // The warning label follows the latest reply: hidden when pass, shown otherwise.
                viewHolder.tvIllegalPhoneNum.setVisibility(checkResultModel.pass ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }

    private void checkLinkMan() {
        String linkMan = viewHolder.editLinkmanName.getText().toString();
        if (StringUtil.isEmpty(linkMan))
            return;
        // Contact names follow the phone rule: unchanged values in mine mode skip the request and
        // keep any earlier result.
        if (operationMode == 1 && mClientDetailModel != null && linkMan.equals(mClientDetailModel.contacter))//从“我的”入口进入并且输入的数据未修改
            return;
        CheckObject object = new CheckObject();
        object.contacter = linkMan;
        List<Object> list = new ArrayList<>();
        list.add(JSON.toJSON(object).toString());
        ClientDataApiManager.checkLinkMan(this, list, new RequestCallBack<CheckResultModel>() {
            @Override
            public void onSuccess(CheckResultModel checkResultModel, String message) {
                checkLinkManResult = checkResultModel;
                viewHolder.tvIllegalLinkmanName.setVisibility(checkResultModel.pass ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }

    private void checkClientName() {
        String clientName = viewHolder.editClientName.getText().toString();
        if (StringUtil.isEmpty(clientName))
            return;
        // With no loaded model the name is compared with "", which cannot match because empty
        // input already returned, so the check runs.
        if (operationMode == 1 && clientName.equals(mClientDetailModel == null ? "" : mClientDetailModel.cus_buyer_id)) {//在“我的”入口时该判断符合条件
            // Typing the original name back in mine mode clears the stored result and the warning,
            // so an earlier duplicate hit no longer blocks saving.
            checkClientNameResult = null;
            viewHolder.tvIllegalClientName.setVisibility(View.GONE);
            return;
        }
        CheckObject object = new CheckObject();
        object.cus_name = clientName;
        List<Object> list = new ArrayList<>();
        list.add(JSON.toJSON(object).toString());
        ClientDataApiManager.checkClientName(this, list, new RequestCallBack<CheckResultModel>() {
            @Override
            public void onSuccess(CheckResultModel checkResultModel, String message) {
                checkClientNameResult = checkResultModel;
                viewHolder.tvIllegalClientName.setVisibility(checkResultModel.pass ? View.GONE : View.VISIBLE);
                // The reply is also passed on to checkInputLegalCallBack.
                checkInputLegalCallBack.onSuccess(checkResultModel, message);
            }

            @Override
            public void onFailure(int code, String message) {
                checkInputLegalCallBack.onFailure(code, message);
            }
        });
    }


    /**
     * 释放客户
     *
     * @param object
     */
    private void postLostClientData(LostObject object) {
        List<Object> list = new ArrayList<>();
        list.add(JSON.toJSON(object).toString());
        // On success the caller gets RESULT_OK and this screen closes; on failure the screen stays
        // open with the server message.
        ClientDataApiManager.loseClient(this, list, new RequestCallBack() {
            @Override
            public void onSuccess(Object ob, String message) {
                showToast("释放成功!");
                setResult(RESULT_OK);
                ClientDetailManagerActivity.this.finish();
            }

            @Override
            public void onFailure(int code, String message) {
                showToast(message);
            }
        });
    }

    private void saveClientDetailInfo() {
        SaveObject saveObject = new SaveObject();
        // New clients are saved under id "0"; otherwise the id from the intent identifies the
        // record to update.
        saveObject.buyer_id = operationMode == 2 ? "0" : clientId;
        // isOwner is sent as true for every save from this screen.
        saveObject.isOwner = true;
        saveObject.customer = saveClientDetailModel;
        List<Object> list = new ArrayList<>();
        list.add(JSON.toJSON(saveObject).toString());
        ClientDataApiManager.saveClientDetail(this, list, new RequestCallBack() {
            @Override
            public void onSuccess(Object object, String message) {
                // Mode 0 gets no toast but still returns RESULT_OK and finishes.
                switch (operationMode) {
                    case 2:
                        showToast("添加成功");
                        break;
                    case 1:
                        showToast("修改成功");
                        break;
                    default:
                        break;
                }
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int code, String message) {
                showToast(message);
            }
        });
    }

    /**
     * The payload classes below are turned into JSON by fastjson from their public fields, so
     * renaming a field changes the key the server receives.
     */
    public static class LostObject {
        public String buyer_id;
        public String remark;//丢弃原因需要加入
    }

    public static class SaveObject {
        public String buyer_id;
        public boolean isOwner;
        public ClientDetailModel customer;
    }

    /**
     * Each duplicate check fills only its own field, so the other two are null in that request.
     */
    public static class CheckObject {
        public String cus_name;
        public String contacter;
        public String phone;
    }

    public static class BaseObject {
        public String buyer_id;
    }

    public void loadData() {
        BaseObject baseObject = new BaseObject();
        baseObject.buyer_id = clientId;
        List<Object> list = new ArrayList<>();
        list.add(JSON.toJSON(baseObject).toString());
        // On success the record is stored, bound to the views and then the options are fetched;
        // both failures lead to showRetryDialog.
        ClientDataApiManager.loadClientDetailData(this, list, new RequestCallBack<ClientDetailResultModel>() {
            @Override
            public void onSuccess(ClientDetailResultModel clientDetailResultModel, String message) {
                mClientDetailModel = clientDetailResultModel.customer;
                viewHolder.initViewData(mClientDetailModel);
                getAllOptionsList();
            }

            @Override
            public void onFailure(int code, String message) {
                showRetryDialog(message);
            }
        });
    }

    public void getAllOptionsList() {
        // The controller fills its option lists itself, and the pickers are initialised from it
        // only after that succeeds.
        clientDetailInfoController.getAllOptionsList(this, clientId, new RequestCallBack() {
            @Override
            public void onSuccess(Object object, String message) {
                viewHolder.initPicker(clientDetailInfoController);
            }

            @Override
            public void onFailure(int code, String message) {
                showRetryDialog(message);
            }
        });
    }

    /**
     * Retry restarts at loadData in modes 0 and 1, whichever request failed, which on success goes
     * on to getAllOptionsList again. Mode 2 retries getAllOptionsList directly.
     */
    public void showRetryDialog(String message) {
        new AlertDialog.Builder(this).setTitle("提示").setMessage(message)
                .setNegativeButton("重新加载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (operationMode == 2) {
                            getAllOptionsList();
                        } else {
                            loadData();
                        }
                    }
                })
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishing here does not call setResult, so the caller receives the
                        // default canceled result.
                        finish();
                    }
                })
                .create().show();
    }

    public void pickUpClient() {
        ClientDataApiManager.pickUpClient(this, clientId, new RequestCallBack() {
            @Override
            public void onSuccess(Object object, String message) {
                showToast("捡取成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int code, String message) {
                showToast(message);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; for request code 4660 the data carries a
        // serializable list under "list".
        if (resultCode == RESULT_OK) {
            if (requestCode == 4660) {
                ArrayList<ProductCategoryModel> list = (ArrayList<ProductCategoryModel>)data.getSerializableExtra("list");
                // The contents are replaced in place, so the controller keeps the same list
                // instance that other code may hold.
                clientDetailInfoController.productCategoryModelList.clear();
                clientDetailInfoController.productCategoryModelList.addAll(list);
                extractSelectedMainProduct();
                return;
            }
        }
    }

    /**
     * 把选中的主营类目名称用逗号连接后显示
     */
    private void extractSelectedMainProduct() {
        // For example, selected categories A (id 1) and C (id 3) give "A,C" and "1,3"; the id
        // string is built alongside, but only the names are shown here.
        String product_category_text = "";
        String product_category = "";
        boolean isFrist = true;
        for (ProductCategoryModel item : clientDetailInfoController.productCategoryModelList) {
            if (item.selected) {
                product_category_text = product_category_text + (isFrist ? "" : ",") + item.CategoryName;
                product_category = product_category + (isFrist ? "" : ",") + item.CategoryId;
                isFrist = false;
            }
        }
        viewHolder.tvMainProduct.setText(product_category_text);
    }
}
