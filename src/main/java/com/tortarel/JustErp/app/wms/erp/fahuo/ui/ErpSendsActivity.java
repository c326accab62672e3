/*
 * Drives a screen that posts one tracking number at a time to the server's PdaSend_V2 method and
 * shows the outcome. A number reaches searchPost from the edit box's enter action, from the
 * scanner result (request code 7), or from the package view's finish callback. When the WmsConfig
 * flag CheckOutSendRecordPacker is on, an operator picker is built first, and the chosen userModel
 * goes with every request, so initOperator has to run before any post. Success bumps per-carrier
 * counters, fills optional secondary-carrier rows and may speak the carrier name, while failure or
 * an empty result clears the box for the next number.
 */
package com.tortarel.JustErp.app.wms.erp.fahuo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.WaveSound;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.DelayedTrigger;

import java.util.ArrayList;
import java.util.List;

/**
 * 快递发货
 */
public class ErpSendsActivity extends ErpBaseActivity implements View.OnClickListener {
    private ImageView mScan;
    private TextView titleTxt;
    private TextView generSendText;
    private TextView jdSendText;
    private TextView msgTxt;
    private TextView cb_lc_id_text;
    private TextView cb_lc_name_text;
    private EditText sendEdit;
    private LinearLayout ll_cb_lc_name;
    private LinearLayout ll_cb_lc_id;
    private PackageView mPackageView;
    /**
     * Time the enter key was pressed for the current send, in milliseconds; zero means nothing is
     * being timed, and it is reset to zero once the elapsed time is reported.
     */
    private long mSendStart = 0;
    private ImageView mIvSetting;
    /**
     * Read from the preference key in initValue and read again whenever the settings screen
     * returns, so a changed setting takes effect without restarting.
     */
    private boolean isSpeakLcName;

    // 操作人（快递员）
    private View mOperatorExpandBtn;
    private EditText mOperatorName;
    private View mOperatorLayout;
    private RecyclerView mRecyclerPerson;

    /**
     * Created only in initOperator, which runs only when the packer flag is on; initEvent uses it,
     * so initOperator has to come first.
     */
    private DelayedTrigger trigger;   // 人员搜索触发


    private WarehousePersonListAdapter mOperateorAdapter;

    /**
     * Full operator list that filterUserName searches; the adapter only ever shows this list or a
     * filtered copy of it.
     */
    private List<WarehouseUserModel> mWarehouseUserModels = new ArrayList<>();

    /**
     * Last operator text that was filtered on; the trigger callback compares against it to skip
     * repeating the same filter.
     */
    private String userName;  // 账号名称
    /**
     * Operator sent as Packer/PackerName with each send; it starts as the logged-in account and is
     * replaced when a list row is tapped.
     */
    private WarehouseUserModel userModel;  // 账号信息

    /**
     * Request code for the settings screen, handled in onActivityResult.
     */
    private static final int REQ_SETTING = 1001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_sends);
        // Views must be looked up before initValue, which sets listeners and visibility on them.
        this.initComponse();
        this.initValue();
    }

    /**
     * 组件初始化
     */
    private void initComponse() {
        // 操作人员
        mOperatorExpandBtn = findViewById(R.id.image_expanded);
        mOperatorLayout = findViewById(R.id.layout_userName);
        mOperatorName = (EditText) findViewById(R.id.edit_userName);
        mRecyclerPerson = (RecyclerView) findViewById(R.id.recycler_person);
        mRecyclerPerson.setLayoutManager(new LinearLayoutManager(this));
        mOperatorExpandBtn.setOnClickListener(this);

        this.mScan = (ImageView) this.findViewById(R.id.skulist_scan);
        this.titleTxt = (TextView) this.findViewById(R.id.top_title);
        this.generSendText = (TextView) this.findViewById(R.id.send_gener_num_txt);
        this.jdSendText = (TextView) this.findViewById(R.id.send_jd_num_txt);
        this.msgTxt = (TextView) this.findViewById(R.id.send_result_text);
        this.sendEdit = (EditText) this.findViewById(R.id.send_express_order_edit);

        this.ll_cb_lc_name =  this.findViewById(R.id.ll_cb_lc_name);
        this.ll_cb_lc_id =  this.findViewById(R.id.ll_cb_lc_id);
        this.cb_lc_id_text= findViewById(R.id.cb_lc_id_text);
        this.cb_lc_name_text= findViewById(R.id.cb_lc_name_text);

        // 包装器
        this.mPackageView = this.findViewById(R.id.package_view);

        mIvSetting = findViewById(R.id.top_right_setting);
        mIvSetting.setVisibility(View.VISIBLE);
        mIvSetting.setOnClickListener(this);

        this.sendEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        this.sendEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // isKeyEnter comes from the base activity; returning true always consumes the action,
            // so the keyboard's own Done handling never runs.
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                if (isKeyEnter(keyCode, event)) {
                    mSendStart = System.currentTimeMillis();
                    // In package-input mode the number stays in the box while focus moves to the
                    // package view; its onPackageFinish callback sends it later through
                    // searchPost.
                    if (mPackageView.isInputPackage()) {
                        setFocus(sendEdit, false);
                        mPackageView.init(true);
                    } else {
                        searchPost();
                    }
                }
                return true;
            }
        });
        try {
            mScan.setVisibility(View.VISIBLE);
            this.mScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Request code 7 is the case that onActivityResult reads the scanned text
                    // from.
                    RouterUtil.gotoZxing(mBaseActivity, 7);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initValue() {
        // Sets up the operator picker when the flag is on, wires the package view to searchPost,
        // and puts focus in the tracking box.
        this.titleTxt.setText("快递发货（按单）");

        // 读取是否播报快递公司名称
        isSpeakLcName = JustSP.get().getBoolean("sends_quantity_speak_lc_name");

        if(WmsConfig.getInstance().getConfig().CheckOutSendRecordPacker){
            mOperatorLayout.setVisibility(View.VISIBLE);
            mOperateorAdapter = new WarehousePersonListAdapter(this);
            mRecyclerPerson.setAdapter(mOperateorAdapter);
            mOperateorAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Guards against a stale position after the adapter's data was swapped by
                    // filtering.
                    if (position >= 0 && position < adapter.getData().size()) {
                        userModel = (WarehouseUserModel) adapter.getData().get(position);
                        mOperatorName.setText(userModel.name);
                        // 设置成功后直接收缩列表
                        foldPersonList();
                        // With the field no longer focusable it cannot regain focus, so the focus
                        // listener will not reopen the list by itself.
                        mOperatorName.setFocusable(false);
                    }
                }
            });

            // initOperator creates trigger, which initEvent then attaches its listener to, so this
            // order is required.
            initOperator();
            initEvent();
        }else{
            mOperatorLayout.setVisibility(View.GONE);
        }

        mPackageView.setListener(new PackageView.OnPackageViewListener() {
            @Override
            public void onPackageFinish() {
                searchPost();
            }

            @Override
            public void onShowInfo(StringBuilder stringBuilder) {

            }
        });

        setFocus(sendEdit, true);
        // Starts the package view outside input mode; it is switched into input mode only from the
        // enter handler or after a missing-material check.
        mPackageView.init(false);
        mPackageView.setShowInfo(true);
    }

    private void searchPost() {
        String msg = null;
        // Trims and then removes all inner spaces, so " JD 12 34 " becomes "JD1234"; an empty
        // result shows a toast and returns focus without a request.
        final String searchKey = this.sendEdit.getText().toString().trim().replaceAll(" ", "");
        hideInputSoft(sendEdit);
        if (StringUtil.isEmpty(searchKey)) {
            msg = "快递单号不能为空！";
            this.showToast(msg);
            setFocus(sendEdit, true);
        } else {
            List<Object> paramsList = new ArrayList<>();
            JSONObject params = new JSONObject();

            params.put("Lid", searchKey);
            if(WmsConfig.getInstance().getConfig().CheckOutSendRecordPacker){
                // userModel is filled by initOperator when this flag is on, so it is set here.
                params.put("PackerName",userModel.name);
                params.put("Packer",userModel.uid);
            }
            if(mPackageView.isInputPackage()){
                // When the package view is in input mode, no request is sent until at least one
                // packaging material has been scanned; the view is reopened for scanning instead.
                if (mPackageView.getPackageMaterial().isEmpty()) {
                    msg = "请先扫描包装材料";
                    this.showToast(msg);
                    mPackageView.init(true);
                    return;
                }else{
                    params.put("IsMultiPakcage", true);
                    // The material list is serialized to a JSON string and nested as a string
                    // value inside the outer JSON.
                    params.put("Package", JSON.toJSONString(mPackageView.getPackageMaterial()));
                }
            }
            // The method receives a single argument: the whole parameter object as one JSON
            // string.
            paramsList.add(params.toJSONString());

            String url = "/app/wms/send/send.aspx#isAllowReturnValue=true";
            JustRequestUtil.post(mBaseActivity, url, "PdaSend_V2", paramsList, new RequestCallBack<Object>() {
                @Override
                public void onSuccess(Object object, String msg) {
                    JSONObject resultObject = null;
                    try {
                        stopLoading();

                        // An empty result body means the server replied with only a message; one
                        // specific message plays a sound clip, and any other is shown as an error
                        // dialog.
                        if (object.toString().length() == 0) {
                            if (msg.equalsIgnoreCase("追加单号")) {
                                WaveSound.getInstance().playString(mBaseContext, R.raw.zjdh);
                            } else
                                DialogJst.showError(mBaseActivity, msg, 4);
                            sendEdit.getText().clear();
                            // After a message-only reply in package mode, the package view is
                            // reset and focus returns to the tracking box for the next number.
                            if(mPackageView.isInputPackage()){
                                mPackageView.init(false);
                                setFocus(sendEdit, true);
                            }
                        } else {
                            resultObject = JSONObject.parseObject(object.toString());
                            //显示总条数
                            if (resultObject.getString("lc_id").toUpperCase().equals("JD")) {
                                // The counter text is parsed and incremented, so a shown "4"
                                // becomes "5".
                                int count = StringUtil.toInt(jdSendText.getText().toString()) + 1;
                                jdSendText.setText(String.valueOf(count));
                            } else {
                                int count = StringUtil.toInt(generSendText.getText().toString()) + 1;
                                generSendText.setText(String.valueOf(count));
                            }

                            // Each secondary-carrier row is shown only when its key is in the
                            // reply, and it is hidden otherwise so values from an earlier send do
                            // not linger.
                            if(resultObject.containsKey("cb_lc_id")){
                                ll_cb_lc_id.setVisibility(View.VISIBLE);
                                cb_lc_id_text.setText(resultObject.getString("cb_lc_id"));
                            }else{
                                ll_cb_lc_id.setVisibility(View.GONE);
                            }
                            if(resultObject.containsKey("cb_lc_name")){
                                ll_cb_lc_name.setVisibility(View.VISIBLE);
                                cb_lc_name_text.setText(resultObject.getString("cb_lc_name"));
                            }else{
                                ll_cb_lc_name.setVisibility(View.GONE);
                            }

                            //播放声音
                            final String lcName = StringUtil.getString(resultObject,"lc_name");

                            if(isSpeakLcName && StringUtil.isNotEmpty(lcName)){
                                // The carrier name is spoken 500 ms later, after playEnd below has
                                // already run, and only when the setting is on and the name is not
                                // empty.
                                sendEdit.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        speak(lcName);
                                    }
                                },500);
                            }
                            // 发货状态
                            playEnd(msgTxt, searchKey + "发货成功!");
                            sendEdit.getText().clear();

                            if (mSendStart > 0) {
                                // Elapsed time from the enter key to success, e.g. pressed at
                                // 10000 and finished at 11200 gives 1200; sends started by a scan
                                // or package finish without enter have mSendStart at 0 and are not
                                // reported.
                                long timeUse = Math.abs(System.currentTimeMillis() - mSendStart);
                                UMengEvent.sendByOrder(timeUse);
                                mSendStart = 0;
                            }

                            // Resets the package view to non-input mode and refocuses an empty
                            // box, ready for the next number.
                            mPackageView.init(false);
                            setFocusAndSetText(sendEdit, "");
                        }
                    } catch (JSONException e) {
                        if (object.toString().equalsIgnoreCase("追加单号")) {
                            WaveSound.getInstance().playString(mBaseContext, R.raw.zjdh);
                        } else
                            DialogJst.showError(mBaseActivity, object.toString(), 4);
                    } catch (Exception e) {
                        DialogJst.showError(mBaseActivity, e, 4);
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    // One specific failure message plays a sound clip instead of a dialog; every
                    // failure then clears the box and, in package mode, resets the package view.
                    if (msg.equalsIgnoreCase("操作发货失败,系统已经发货")) {
                        WaveSound.getInstance().playString(mBaseContext, R.raw.yjfh);
                    } else
                        DialogJst.showError(mBaseActivity, msg, 3);
                    stopLoading();
                    sendEdit.getText().clear();

                    if(mPackageView.isInputPackage()){
                        mPackageView.init(false);
                        setFocus(sendEdit, true);
                    }
                }
            });
        }
    }

    /**
     * Wires the operator field: selecting all text on focus, opening the list on focus, and
     * filtering it after edits through trigger.
     */
    private void initEvent() {
        // 快递员输入框全选
        mOperatorName.setSelectAllOnFocus(true);

        // 处理账号框选中功能
        mOperatorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the unfocused field gives it focus and reloads the last searched text,
                // so the focus listener then opens the list.
                if (!mOperatorName.hasFocus()) {
                    setFocusAndSetText(mOperatorName, userName);
                }
            }
        });


        // 获得焦点时展开人员列表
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
                // Every edit fires trigger, and filtering happens later in its callback rather
                // than on each keystroke here.
                trigger.trigger();
            }
        });


        trigger.setDelayedTriggerListener(new DelayedTrigger.DelayedTriggerListener() {
            @Override
            public void delayedTriggerCallBack() {
                // If the text equals userName, filtering is skipped; for example, the setText in
                // initOperator writes the account name, which already equals userName, so nothing
                // is filtered then.
                String searchPersonName = StringUtil.obtinText(mOperatorName);
                // 和之前的相同则直接返回
                if (searchPersonName.equals(userName)) {
                    return;
                }

                filterUserName(searchPersonName);
                // userName is updated only after filtering, so the next callback compares against
                // the text that was just used.
                userName = searchPersonName;
            }
        });
    }


    @Override
    public void onClick(View v) {
    	// The expand button toggles the list based on its current visibility.
    	if(v == mOperatorExpandBtn){
            if (mRecyclerPerson.getVisibility() == View.VISIBLE) {
                foldPersonList();
            } else {
                expandPersonList();
            }
    	} else if (v == mIvSetting) {
            // The result comes back as REQ_SETTING, where the speak setting is read again.
            RouterUtil.startActivityForResult(this, "/wms/sends/quantitySetting", REQ_SETTING);
        }
    }

    private void filterUserName(String searchPersonName) {
        // Case-sensitive substring match on name; an empty search string matches every model,
        // because String.contains("") is true, so clearing the field shows the full list.
        List<WarehouseUserModel> filterModels = new ArrayList<>();
        for (WarehouseUserModel model : mWarehouseUserModels) {
            if (model.name.contains(searchPersonName)) {
                filterModels.add(model);
            }
        }

        // 刷新人员列表
        mOperateorAdapter.setDataList(filterModels);
    }

    /**
     * 展开人员列表
     */
    private void expandPersonList() {
        mRecyclerPerson.setVisibility(View.VISIBLE);
    }
    /**
     * 收起人员列表
     */
    private void foldPersonList() {
        mRecyclerPerson.setVisibility(View.GONE);
    }


    /**
     * 操作人员初始化
     */
    private void  initOperator() {
        // Builds trigger, then a default operator, then a list source that depends on the
        // account's rights.
        trigger = new DelayedTrigger(10L);
        // 账号名称
        if (userModel == null) {
            // userModel is null only before any selection, so a default built from the stored
            // login name and id is used.
            userModel = new WarehouseUserModel();
            userModel.name = mSp.getUserName();
            userModel.uid = mSp.getUserID();
        }

        userName = userModel.name;

        // 账号权限包含27或12时才加载人员列表，否则只列出当前账号
        String user_right = (JSONObject.parseObject(JustSP.get().getString("ReturnValue"))).getString("u_r");
        if (user_right.contains("27") || user_right.contains("12")) {
            // The full list arrives asynchronously; until then mWarehouseUserModels stays as it
            // was.
            loadPersonList();
        } else {
            // Without those rights, the picker holds a single copy of the current account, so only
            // that account can be chosen.
            mWarehouseUserModels.clear();
            WarehouseUserModel model = new WarehouseUserModel();
            model.name = userModel.name;
            model.uid = userModel.uid;
            mWarehouseUserModels.add(model);
            mOperateorAdapter.setDataList(mWarehouseUserModels);
        }
        // Setting this text fires the watcher, but the callback returns early because the text
        // equals userName.
        mOperatorName.setText(userModel.name);

    }

    /**
     * 列表查询
     */
    private void loadPersonList() {
        DeliveryManager.getWarehouseUsers(this, new RequestCallBack<List<WarehouseUserModel>>() {
            @Override
            public void onSuccess(List<WarehouseUserModel> data, String msg) {
                // A null or empty reply leaves the existing list and adapter data unchanged.
                if (data != null && !data.isEmpty()) {
                    mWarehouseUserModels.clear();
                    mWarehouseUserModels.addAll(data);
                    mOperateorAdapter.setDataList(data);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(mBaseActivity, msg, 3);
            }
        });
    }

    /**
     * 返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_SETTING:
                isSpeakLcName = JustSP.get().getBoolean("sends_quantity_speak_lc_name");

                break;
            case 7:
                // Scanned text replaces the box contents and is sent at once; mSendStart is not
                // set on this path, so the send is not timed.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        String text = data.getStringExtra("text");
                        sendEdit.setText(text);

                        searchPost();
                    }
                }
                break;
        }
    }
}
