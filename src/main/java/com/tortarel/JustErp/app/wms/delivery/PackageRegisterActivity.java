/*
 * Drives a warehouse screen that records packing, or picking and inspection supplements, by
 * scanning one kind of number chosen through the intent: express tracking number, internal order
 * number, picking batch number, processing order number or product code. A scan in the main field
 * is routed by that kind either to a pre-check (batch or product lookup) or directly to
 * toRegisterPackage. toRegisterPackage fills a PackRegRequestModel and calls the matching
 * DeliveryManager endpoint. Every successful registration ends in packageCallBack, which announces
 * the result, updates the counters and calls resetPage to prepare the next scan. Operator choice,
 * package-material entry (single or multi), range-end entry and the bin lock are held in fields,
 * and most are saved in JustSP. When cameras are configured, the ids from each registration are
 * buffered and reported as a timed video record on the next registration, when the timer expires,
 * or on finish.
 */
package com.tortarel.JustErp.app.wms.delivery;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.app.wms.delivery.adapter.WarehousePersonListAdapter;
import com.tortarel.JustErp.app.wms.delivery.manager.DeliveryManager;
import com.tortarel.JustErp.app.wms.delivery.model.MultiPackageBean;
import com.tortarel.JustErp.app.wms.delivery.model.PackRegRequestModel;
import com.tortarel.JustErp.app.wms.delivery.model.PackageCheckWaveIdResultModel;
import com.tortarel.JustErp.app.wms.delivery.model.PackageDataResultModel;
import com.tortarel.JustErp.app.wms.delivery.model.PackageReqBean;
import com.tortarel.JustErp.app.wms.delivery.model.PackageResultModel;
import com.tortarel.JustErp.app.wms.delivery.model.WarehouseUserModel;
import com.tortarel.JustErp.app.wms.model.IpcVideoBean;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.activity.CameraListActivity;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.LoadAsIdResBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.DelayedTrigger;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.nightwhistler.htmlspanner.HtmlSpanner;
import net.nightwhistler.htmlspanner.handlers.TableHandler;

/**
 * Implements View.OnClickListener only for the scan icons, the multi-package tips icon and the
 * camera icon; every other view gets its own listener in initEvent.
 */
public class PackageRegisterActivity extends ErpBaseActivity implements View.OnClickListener {
    private SwitchCompat mUnLimitExpSwitch;
    private View mUnLimitExpLayout;
    private EditText editUserName;
    private ScanEditText edit_package, edit_expressNumber, edit_expressNumber_end;
    private ImageView imageExpanded;
    private RelativeLayout layoutUserName, rl_expressNumber_end, ll_switch_exp_end;
    private ImageView clearExpressNumber;
    private ImageView clear_expressNumber_end;
    private ImageView clear_package;
    private LinearLayout layoutExpressBottom;
    private TextView tvExpNumType;
    private TextView tvPackageNum;
    private TextView tvLastExpressNumber;
    private RecyclerView mRecyclerPerson;
    private WarehousePersonListAdapter adapter;
    private TextView mTvPackage;
    private SwitchCompat switch_package_register, switch_exp_end;
    private View mScanBtn, mEndScanBtn;
    private RelativeLayout layout_package_add, layout_package;
    private LinearLayout mLayoutPackageInfo;
    private RelativeLayout mLayoutQty;
    private ScanEditText mEtQty;
    private TextView binListTxt;

    /**
     * Request code for CameraListActivity; any return carrying it refreshes the camera icon
     * whatever the result, so it must stay distinct from the scanner codes 6 and 7.
     */
    private static final int REQUEST_CAMERA_CODE = 1005;
    /**
     * Handled in onActivityResult: an OK result under this code reopens the camera list under
     * REQUEST_CAMERA_CODE.
     */
    private static final int REQUEST_CAMERA_PREVIEW = 1006;
    private ImageView mTvCamera;

    private String userName;
    /**
     * Count of distinct numbers registered on this screen; expNumMap keeps a number scanned again
     * from being counted twice.
     */
    private int packNum = 0;
    private List<WarehouseUserModel> mWarehouseUserModels = new ArrayList<>();
    private WarehouseUserModel userModel;
    private DelayedTrigger trigger;
    /**
     * Kind of number the main field accepts, taken from the intent extra "number". Hint text, scan
     * routing, request building and the recommendation query all compare against these literal
     * strings, so a new kind needs every one of those branches updated.
     */
    private String innerOrder = "快递单号";
    private String innerOrderHint = "快递单号";
    /**
     * Screen mode and title from the intent extra "type"; toRegisterPackage maps 打包登记, 验货补入 and
     * 拣货补入 to actionType 1, 3 and 2.
     */
    private String type = "打包登记";
    /**
     * getIntentData overwrites this with the intent value (0 when absent), and each registration
     * overwrites it again from type, so checks that run before the first registration see the
     * intent value.
     */
    private int actionType = 1;
    /**
     * Quantity for the current product-code registration: it comes from the quantity field or is
     * forced to 1, is sent as skuNum, and is reset to 0 once the request returns.
     */
    private int mQty = 0;
    /**
     * Running sum of mQty over successful product registrations; product mode shows it in place of
     * packNum.
     */
    private int mQtyTotal = 0;
    /**
     * Used as a set of numbers already counted; each value equals its key.
     */
    private HashMap<String, String> expNumMap = new HashMap<>();

    private boolean isCanAdm = false;
    /**
     * Area taken from an ADM- batch code and sent with batch registration; resetPage and a failed
     * batch check both clear it.
     */
    private String area = "";
    /**
     * Refreshed by every product lookup and sent with the next product registration.
     */
    private boolean isCombine = false;
    /**
     * Serial value from the product lookup; when present it is sent and forces a quantity of 1.
     */
    private String skuSn = "";
    private ImageView mIvLock;
    /**
     * When true, the package field keeps its value between registrations, and a filled package
     * field no longer pauses the flow for input. The value is saved under key_package_lock.
     */
    private boolean isLockBin = false;

    /**
     * 打包多包
     */
    private List<MultiPackageBean> mPackageMulti = new ArrayList<>();
    private RelativeLayout mRlPackageMulti;
    private SwitchCompat mScPackageMulti;
    private boolean isPackageMulti;
    private ImageView mIvPackageMultiTips;
    private LinearLayout mLlMultiPackageInfo;
    private TextView mTvMultiPackageInfo;
    /**
     * Last recommendation text from QueryInoutPackage. It becomes the package field hint and is
     * copied to the recommendation row after a successful registration.
     */
    private String mPackageData;
    private LinearLayout mLlRecommendPackage;
    private TextView mTvRecommendPackage;

    /**
     * Start of the open video segment in milliseconds. 0 means no segment is open, and then finish
     * closes the screen directly.
     */
    private long mCameraStartTime = 0;
    /**
     * These five lists are parallel: packageCallBack fills them together per result row and video
     * reads them by the same index, so they must always grow and clear together.
     */
    private List<Long> mLastOIdList = new ArrayList<>();
    private List<Long> mLastIoIdList = new ArrayList<>();
    private List<Long> mLastCoIdList = new ArrayList<>();
    private List<Long> mLastOwnerCoIdList = new ArrayList<>();
    private List<Long> mLastWmsCoIdList = new ArrayList<>();
    private CountDownTimer countDownTimer;
    /**
     * getVideoTime is treated as minutes, so 5 gives 5 * 60 * 1000 = 300000 ms. As a static final,
     * it is read once when the class loads, and later config changes don't reach it.
     */
    private static final long COUNT_TIME = WmsConfig.getInstance().getConfig().getVideoTime() * 60L * 1000L;
    private static final long ONE_SECOND = 1000L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_register_layout);
        // The order of these calls matters. getIntentData sets innerOrder, type and userModel,
        // which initView reads, and initView sets the layout_package_add visibility that initEvent
        // checks.
        getIntentData();
        initView();
        initEvent();
        /**
         * 有27或者12权限可以查看人员列表，没有权限时列表中只有登录人
         */
        JSONObject jsonObject = JSONObject.parseObject(mSp.getString("ReturnValue"));
        // u_r from the stored ReturnValue JSON is matched by substring, so any permission string
        // containing either digit pair passes.
        String permission = StringUtil.getString(jsonObject, "u_r");
        if (StringUtil.isNotEmpty(permission) && (permission.contains("27") || permission.contains("12"))) {
            loadPersonList();
        } else {
            // In this branch the list holds only a copy of the logged-in user, so list picks and
            // uid scans can only select that user.
            mWarehouseUserModels.clear();
            WarehouseUserModel personModel = new WarehouseUserModel();
            personModel.name = userModel.name;
            personModel.uid = userModel.uid;
            mWarehouseUserModels.add(personModel);
            adapter.setDataList(mWarehouseUserModels);
        }
        showCameraStatus();
        // The camera check runs only in packing mode and only when at least one camera is
        // configured.
        if (!JustSP.get().getCameraConfig().isEmpty() && type.equals("打包登记")) {
            checkCamera(this);
        }
    }

    @Override
    public String getEachTag() {
        return "PACKAGE_REGISTER";
    }

    /**
     * Missing or empty extras keep the defaults 快递单号 and 打包登记. The operator defaults to the
     * logged-in user read from mSp.
     */
    private void getIntentData() {

        if (!StringUtil.isEmpty(getIntent().getStringExtra("number"))) {
            innerOrder = getIntent().getStringExtra("number");
        }
        if (!StringUtil.isEmpty(getIntent().getStringExtra("type"))) {
            type = getIntent().getStringExtra("type");
        }
        actionType = getIntent().getIntExtra("actionType", 0);
        // The trigger is created here, before initEvent attaches its listener and the name watcher
        // that fires it.
        trigger = new DelayedTrigger();
        userModel = new WarehouseUserModel();
        userModel.name = mSp.getUserName();
        userModel.uid = mSp.getUserID();
        userName = userModel.name;
    }

    private void initView() {
        mUnLimitExpLayout = findViewById(R.id.layout_limit_exp);
        mUnLimitExpSwitch = findViewById(R.id.switch_limit_exp);
        layoutUserName = findViewById(R.id.layout_userName);
        editUserName = findViewById(R.id.edit_userName);
        edit_package = findViewById(R.id.edit_package);
        edit_expressNumber = findViewById(R.id.edit_expressNumber);
        clearExpressNumber = findViewById(R.id.clear_expressNumber);
        clear_expressNumber_end = findViewById(R.id.clear_expressNumber_end);
        clear_package = findViewById(R.id.clear_package);
        layoutExpressBottom = findViewById(R.id.layout_expressBottom);
        tvPackageNum = findViewById(R.id.tv_packageNum);
        tvLastExpressNumber = findViewById(R.id.tv_lastExpressNumber);
        mRecyclerPerson = findViewById(R.id.recycler_person);
        layout_package_add = findViewById(R.id.layout_package_add);
        mTvPackage = findViewById(R.id.tv_package_name);
        imageExpanded = findViewById(R.id.image_expanded);
        mTvCamera = findViewById(R.id.top_right_camera);
        adapter = new WarehousePersonListAdapter(this);
        switch_package_register = findViewById(R.id.switch_package_register);
        mRecyclerPerson.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerPerson.setAdapter(adapter);
        mLayoutPackageInfo = findViewById(R.id.layout_packageInfo);
        layout_package = findViewById(R.id.layout_package);

        mLayoutQty = findViewById(R.id.layout_qty);
        mEtQty = findViewById(R.id.et_package_qty);
        mIvLock = findViewById(R.id.iv_lock);
        mScanBtn = findViewById(R.id.icon_scan);
        mEndScanBtn = findViewById(R.id.icon_scan_end);
        mLlRecommendPackage = findViewById(R.id.ll_recommend_package);
        mTvRecommendPackage = findViewById(R.id.tv_recommend_package);

        mIvPackageMultiTips = findViewById(R.id.iv_package_multi_tips);
        mLlMultiPackageInfo = findViewById(R.id.ll_input_multi_package);
        mTvMultiPackageInfo = findViewById(R.id.tv_multi_package);

        mTvCamera.setOnClickListener(this);
        mScanBtn.setOnClickListener(this);
        mEndScanBtn.setOnClickListener(this);
        mIvPackageMultiTips.setOnClickListener(this);
        editUserName.setText(userName);
        // Focuses the number field with empty text so the first scan lands there.
        setFocusAndSetText(edit_expressNumber, "");
        tvExpNumType = findViewById(R.id.tv_expNumType);
        switch_exp_end = findViewById(R.id.switch_exp_end);
        rl_expressNumber_end = findViewById(R.id.rl_expressNumber_end);
        ll_switch_exp_end = findViewById(R.id.ll_switch_exp_end);
        edit_expressNumber_end = findViewById(R.id.edit_expressNumber_end);
        binListTxt = findViewById(R.id.on_shelves_bin_list_txt);
        // In product mode the label reads 商品编码 and zhuTxt is shown. Clicking zhuTxt toggles
        // per-item scanning through switchByeach and hides the quantity row while per-item
        // scanning is on.
        tvExpNumType.setText(innerOrder.equals("商品") ? "商品编码" : innerOrder);
        zhuTxt.setVisibility(innerOrder.equals("商品") ? View.VISIBLE : View.GONE);
        /**
         * 判断打包登陆单号类型
         */
        if (innerOrder.equals("拣货批次号")) {
            innerOrderHint = "拣货批次号或快递单号";
        } else if (innerOrder.equals("商品")) {
            innerOrderHint = "商品编码";
        } else {
            innerOrderHint = innerOrder;
        }

        // Range entry and the unlimited-express switch appear only for tracking numbers; initEvent
        // hides the unlimited switch again unless range entry is saved as on.
        if (innerOrder.equals("快递单号")) {
            ll_switch_exp_end.setVisibility(View.VISIBLE);
            mUnLimitExpLayout.setVisibility(View.VISIBLE);
        }
        // The recommendation row appears only when the config enables it, the screen is in packing
        // mode, and the number is a tracking or internal order number.
        if (isShowPackageRecommend()) {
            mLlRecommendPackage.setVisibility(View.VISIBLE);
        }
        edit_expressNumber.setHint(innerOrderHint);
        setTitle(type);
        // Package material entry appears only in packing mode, where the top-right camera icon is
        // hidden.
        if (type.equals("打包登记")) {
            layout_package_add.setVisibility(View.VISIBLE);
            mTvCamera.setVisibility(View.GONE);
        } else {
            layout_package_add.setVisibility(View.GONE);
        }
        mTvPackage.setText(innerOrder.equals("商品") ? "补入数量：" : "打包数量：");
        /**
         * 按商品补入且非逐件扫描时显示数量输入框
         */
        mLayoutQty.setVisibility(innerOrder.equals("商品") && isByEach == false ? View.VISIBLE : View.GONE);


        zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchByeach()) {
                    mLayoutQty.setVisibility(View.GONE);
                } else {
                    mLayoutQty.setVisibility(View.VISIBLE);
                }
            }
        });


        // Restores the saved bin lock; the selected state and icon always follow the flag.
        isLockBin = JustSP.get().getBoolean("key_package_lock");
        mIvLock.setImageResource(isLockBin ? R.drawable.ic_lock : R.drawable.ic_unlock);
        mIvLock.setSelected(isLockBin);
        mIvLock.setOnClickListener(view -> {
            isLockBin = !isLockBin;
            mIvLock.setImageResource(isLockBin ? R.drawable.ic_lock : R.drawable.ic_unlock);
            mIvLock.setSelected(isLockBin);
            JustSP.get().putBoolean("key_package_lock", isLockBin);
            // Toggling the lock resets the page and discards current input; the package field is
            // cleared only when the lock has just been turned off.
            resetPage();
        });

        /**
         * 打包多包
         */
        mRlPackageMulti = findViewById(R.id.rl_package_multi);
        mScPackageMulti = findViewById(R.id.sc_package_multi);
    }

    /**
     * Shows the red icon when any camera is configured and the white icon when none is.
     */
    private void showCameraStatus() {
        if (JustSP.get().getCameraConfig().isEmpty()) {
            mTvCamera.setImageDrawable(getResources().getDrawable(R.drawable.icon_camera_white));
        } else {
            mTvCamera.setImageDrawable(getResources().getDrawable(R.drawable.icon_camera_red));
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mScanBtn) {
            // 6 and 7 are the request codes that onActivityResult uses to send the scanned text to
            // the start field or the end field.
            RouterUtil.gotoZxing(this, 6);
        } else if (view == mEndScanBtn) {
            RouterUtil.gotoZxing(this, 7);
        } else if (view == mIvPackageMultiTips) {
            // Shows the explanation of multi-package entry in a confirm dialog.
            DialogJst.sendConfrimMessage(this, getString(R.string.package_register_multi_tips));
        } else if (view == mTvCamera) {
            Intent intent = new Intent();
            intent.setClass(this, CameraListActivity.class);
            // The camera list's result comes back under REQUEST_CAMERA_CODE and refreshes the
            // icon.
            startActivityForResultAni(intent, REQUEST_CAMERA_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Puts the scanned text into the start field and then triggers that field's editor action
        // with the text in place; a null intent is ignored.
        if (resultCode == RESULT_OK && requestCode == 6) {
            if (data != null) {
                String text = data.getStringExtra("text");
                edit_expressNumber.setText(text);
                edit_expressNumber.onEditorAction(66);
            }
        } else if (resultCode == RESULT_OK && requestCode == 7) {
            if (data != null) {
                String text = data.getStringExtra("text");
                edit_expressNumber_end.setText(text);
                edit_expressNumber_end.onEditorAction(66);
            }
        } else if (requestCode == REQUEST_CAMERA_CODE) {
            showCameraStatus();
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CAMERA_PREVIEW) {
            Intent intent = new Intent();
            intent.setClass(this, CameraListActivity.class);
            startActivityForResultAni(intent, REQUEST_CAMERA_CODE);
        }
    }

    private void initEvent() {
        editUserName.setSelectAllOnFocus(true);
        editUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refocuses only when the field is not already focused, so a click doesn't reset
                // the text mid-edit. Gaining focus opens the person list through the focus
                // listener below.
                if (!editUserName.hasFocus()) {
                    setFocusAndSetText(editUserName, userName);
                }
            }
        });

        editUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While the list is open, the express area below is hidden; foldPersonList
                // restores it.
                if (hasFocus) {
                    expansionPersonList();
                }
            }
        });

        editUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits only notify the trigger; filtering happens in its delayed callback below.
                trigger.trigger();
            }
        });

        trigger.setDelayedTriggerListener(new DelayedTrigger.DelayedTriggerListener() {
            @Override
            public void delayedTriggerCallBack() {
                String inputUser = StringUtil.obtinText(editUserName);
                // Skipping when the text equals userName avoids refiltering after a pick from the
                // list, where setText fires the watcher with the chosen name. An emptied field
                // still passes, and because contains("") is true, it restores the full list.
                if (inputUser.equals(userName)) {
                    return;
                }
                filterUserName(inputUser);
                // Remembered so the same text is not filtered twice.
                userName = inputUser;
            }
        });

        edit_expressNumber.setOnScanHandleCallBack(new ScanEditText.OnScanHandleCallBack() {
            @Override
            public void callBack() {
                String text = StringUtil.obtinText(edit_expressNumber);
                // Empty scans stop here with a toast and send nothing.
                if (StringUtil.isEmpty(text)) {
                    showToast("输入不能为空");
                    return;
                }
                // A scanned user id switches the operator and consumes the scan, so an operator
                // code can be scanned into the number field without registering anything.
                if (findUid(text)) {
                    return;
                }
                if (innerOrder.equals("商品")) {
                    toCheckAndGetSkuId(text);
                } else if (innerOrder.equals("拣货批次号")) {
                    //拣货补入且为adm-波次号格式时，取出波次号和区域
                    if (actionType == 2 && (text.startsWith("Adm-") || text.startsWith("ADM-") || text.startsWith("adm-"))) {
                        // For example, ADM-123-A splits into waveId 123 and area A. Without a
                        // third part, area keeps its current value.
                        String[] strs = text.split("-");
                        String waveId = strs[1];
                        if (strs.length > 2) {
                            area = strs[2];
                        }
                        toCheckWaveId(waveId);
                    } else {
                        // Other batch input, including a tracking number, goes to the same check
                        // unchanged.
                        toCheckWaveId(text);
                    }
                } else {
                    // When range entry is visible, the start number only moves focus to the end
                    // field, and registration is triggered from there.
                    if (rl_expressNumber_end.getVisibility() == View.VISIBLE) {
                        setFocus(edit_expressNumber_end);
                    } else {
                        // 查询推荐包材
                        if (isShowPackageRecommend()) {
                            // The recommendation query runs in the background and does not hold up
                            // the steps below.
                            doQueryInoutPackage(text);
                        }
                        // Packing mode pauses for material input when the package row is shown and
                        // the field is either unlocked or empty. With the lock on and a value
                        // kept, it registers at once. The package field's callback later submits
                        // using the text still in this field.
                        if (actionType == 1 && layout_package.getVisibility() == View.VISIBLE
                                && (!isLockBin || StringUtil.isEmpty(edit_package.getText().toString()))) {
                            setFocus(edit_package);
                            return;
                        }
                        toRegisterPackage(text, "");
                    }
                }
            }
        });

        mEtQty.setOnScanHandleCallBack(new ScanEditText.OnScanHandleCallBack() {
            @Override
            public void callBack() {
                try {
                    String num = StringUtil.obtinText(mEtQty);
                    // The condition groups as (leading minus and the rest passes isIntOrPoint) or
                    // (the whole passes isIntOrPoint). Integer.parseInt accepts only plain
                    // integers, so "-3" gives -3 and any other accepted text throws into the
                    // catch, which shows the same toast.
                    if (num.startsWith("-") && StringUtil.isIntOrPoint(num.substring(1)) || StringUtil.isIntOrPoint(num)) {
                        mQty = Integer.parseInt(num);
                        // Registers the product code currently in the number field; the product
                        // lookup may already have replaced it with the resolved id.
                        toRegisterPackage(StringUtil.obtinText(edit_expressNumber), "");
                    } else {
                        showToast("请输入正确的数量");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("请输入正确的数量");
                }
            }
        });

        edit_expressNumber_end.setOnScanHandleCallBack(new ScanEditText.OnScanHandleCallBack() {
            @Override
            public void callBack() {
                String endExpNum = StringUtil.obtinText(edit_expressNumber_end);
                if (StringUtil.isEmpty(endExpNum)) {
                    showToast("输入不能为空");
                    return;
                }
                // The same material gate as a single-number scan, applied after the end number is
                // entered.
                if (actionType == 1 && layout_package.getVisibility() == View.VISIBLE
                        && (!isLockBin || StringUtil.isEmpty(edit_package.getText().toString()))) {
                    setFocus(edit_package);
                    return;
                }
                // Sends the start and end numbers; toRegisterPackage cleans both before sending.
                toRegisterPackage(StringUtil.obtinText(edit_expressNumber), endExpNum);
            }
        });

        edit_package.setOnScanHandleCallBack(new ScanEditText.OnScanHandleCallBack() {
            @Override
            public void callBack() {
                String packageId = StringUtil.obtinText(edit_package);
                if (StringUtil.isEmpty(packageId)) {
                    showToast("输入不能为空");
                    return;
                }
                if (isPackageMulti) {
                    // In multi mode, the literal _Enter_ (in any case) submits the collected
                    // materials. Any other scan adds one unit of that material, matching ids
                    // case-insensitively, so scanning A, B, a gives A*2，B*1.
                    if ("_Enter_".equalsIgnoreCase(packageId)) {
                        if (mPackageMulti.isEmpty()) {
                            showToast("请录入包材信息");
                            return;
                        }
                        /**
                         * 调用原来登记打包的接口
                         */
                        String text = StringUtil.obtinText(edit_expressNumber);
                        String endExpNum = StringUtil.obtinText(edit_expressNumber_end);
                        // Submits using whatever is in both number fields at this moment.
                        toRegisterPackage(text, endExpNum);

                    } else {
                        MultiPackageBean packageBean = null;
                        for (MultiPackageBean item : mPackageMulti) {
                            if (StringUtil.equalsIgnoreCase(item.PackageId, packageId)) {
                                packageBean = item;
                                break;
                            }
                        }
                        if (packageBean == null) {
                            packageBean = new MultiPackageBean();
                            packageBean.PackageId = packageId;
                            mPackageMulti.add(packageBean);
                        }
                        packageBean.Qty += 1;
                        // Clears the field for the next material scan; nothing is sent until
                        // _Enter_ is scanned.
                        setFocusAndSetText(edit_package, null);
                        showMultiPackageInfo();
                        playEnd();
                    }
                    return;
                }
                /**
                 * 调用原来登记打包的接口
                 */
                String text = StringUtil.obtinText(edit_expressNumber);
                String endExpNum = StringUtil.obtinText(edit_expressNumber_end);
                // Single-material mode: the package field's text goes as packageSkuId, read inside
                // toRegisterPackage.
                toRegisterPackage(text, endExpNum);
            }
        });

        edit_expressNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refocuses the field without changing its text.
                setFocusAndSetText(edit_expressNumber, StringUtil.obtinText(edit_expressNumber));
            }
        });

        edit_package.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFocusAndSetText(edit_package, StringUtil.obtinText(edit_package));
            }
        });

        clearExpressNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_expressNumber.getText().clear();
            }
        });

        clear_expressNumber_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_expressNumber_end.getText().clear();
            }
        });

        clear_package.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_package.getText().clear();
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The bounds check ignores clicks on a stale position, for example one from before
                // the list was refiltered.
                if (adapter.getData().size() > 0 && position >= 0 && position < adapter.getData().size()) {
                    userModel = (WarehouseUserModel) adapter.getData().get(position);
                    userName = userModel.name;
                    editUserName.setText(userModel.name);
                    // foldPersonList also refocuses the number field with empty text.
                    foldPersonList();
                }
            }
        });
        // Whether package material entry is on, saved under key_pack_wrapper.
        boolean flagBoolean = JustSP.get().getBoolean("key_pack_wrapper", false);
        switch_package_register.setChecked(flagBoolean);
        // Applied only in packing mode; in other modes this code leaves the visibility alone.
        if (layout_package_add.getVisibility() == View.VISIBLE) {
            layout_package.setVisibility(flagBoolean ? View.VISIBLE : View.GONE);
            /**
             * 打包多包，仅在开启包材登记且允许多包时显示
             */
            mRlPackageMulti.setVisibility(flagBoolean && WmsConfig.getInstance().getConfig().AllowMultiPackage
                    ? View.VISIBLE : View.GONE);
        }
        switch_package_register.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                JustSP.get().putBoolean("key_pack_wrapper", isChecked);
                layout_package.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                /**
                 * 打包多包，仅在开启包材登记且允许多包时显示
                 */
                mRlPackageMulti.setVisibility(isChecked && WmsConfig.getInstance().getConfig().AllowMultiPackage
                        ? View.VISIBLE : View.GONE);

                // Turning material entry off also unchecks multi mode, whose listener then clears
                // the collected materials and saves false.
                if (!isChecked) {
                    edit_package.getText().clear();
                    mScPackageMulti.setChecked(false);
                }
            }
        });
        /**
         * 打包多包
         */
        boolean isMultiPackage = WmsConfig.getInstance().getConfig().AllowMultiPackage && flagBoolean
                && JustSP.get().getBoolean("key_pack_wrapper_multi");
        isPackageMulti = isMultiPackage;
        // Multi mode starts on only when the config allows it, material entry is on, and it was
        // saved as on. Checking the switch before its listener is attached means startup doesn't
        // clear or re-save anything.
        mScPackageMulti.setChecked(isMultiPackage);
        mScPackageMulti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                JustSP.get().putBoolean("key_pack_wrapper_multi", isChecked);
                // Switching either way discards the materials collected so far.
                isPackageMulti = isChecked;
                mPackageMulti.clear();
                showMultiPackageInfo();
            }
        });

        /**
         * 开启或者隐藏快递单开关
         */
        if (ll_switch_exp_end.getVisibility() == View.VISIBLE) {
            // Runs only in tracking-number mode, the only mode where initView shows
            // ll_switch_exp_end. The label, end field and unlimited switch follow the saved
            // key_batch_typein.
            switch_exp_end.setChecked(JustSP.get().getBoolean("key_batch_typein", false));
            if (JustSP.get().getBoolean("key_batch_typein", false)) {
                tvExpNumType.setText("快递单号(起)");
                rl_expressNumber_end.setVisibility(View.VISIBLE);
                mUnLimitExpLayout.setVisibility(View.VISIBLE);
            } else {
                tvExpNumType.setText("快递单号");
                rl_expressNumber_end.setVisibility(View.GONE);
                mUnLimitExpLayout.setVisibility(View.GONE);
            }
            switch_exp_end.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        tvExpNumType.setText("快递单号(起)");
                        rl_expressNumber_end.setVisibility(View.VISIBLE);
                        mUnLimitExpLayout.setVisibility(View.VISIBLE);
                        JustSP.get().putBoolean("key_batch_typein", true);
                    } else {
                        tvExpNumType.setText("快递单号");
                        rl_expressNumber_end.setVisibility(View.GONE);
                        mUnLimitExpLayout.setVisibility(View.GONE);
                        JustSP.get().putBoolean("key_batch_typein", false);
                    }
                }
            });
            // key_unlimit_exp is read again at every tracking-number registration, so a change
            // applies to the next scan.
            mUnLimitExpSwitch.setChecked(JustSP.get().getBoolean("key_unlimit_exp", false));
            mUnLimitExpSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    JustSP.get().putBoolean("key_unlimit_exp", isChecked);
                }
            });
        }
    }

    /**
     * Compares the text exactly with each loaded user's uid. On a match, the operator changes and
     * the number field is cleared and focused.
     */
    private boolean findUid(String text) {
        if (mWarehouseUserModels != null) {
            for (WarehouseUserModel model : mWarehouseUserModels) {
                if (model.uid.equals(text)) {
                    userModel = model;
                    userName = model.name;
                    editUserName.setText(userName);
                    setFocusAndSetText(edit_expressNumber, "");
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Case-sensitive substring match on names over the full loaded list, not over the currently
     * shown subset, so the filter can both narrow and widen.
     */
    private void filterUserName(String inputUser) {
        List<WarehouseUserModel> newDataList = new ArrayList<>();
        for (WarehouseUserModel model : mWarehouseUserModels) {
            if (model.name.contains(inputUser)) {
                newDataList.add(model);
            }
        }
        adapter.setDataList(newDataList);
    }

    private void loadPersonList() {
        DeliveryManager.getWarehouseUsers(this, new RequestCallBack<List<WarehouseUserModel>>() {
            @Override
            public void onSuccess(List<WarehouseUserModel> warehouseUserModels, String msg) {
                mWarehouseUserModels.clear();
                mWarehouseUserModels.addAll(warehouseUserModels);
                // The adapter gets the response list itself, while mWarehouseUserModels holds its
                // own list of the same entries for filtering and uid lookup.
                adapter.setDataList(warehouseUserModels);
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failed load leaves the previous list unchanged.
                DialogJst.showError(mBaseActivity, msg, 3);
            }
        });
    }

    private void toRegisterPackage(String text, String endExpNum) {
        // Non-batch paths always pass false for cross-border.
        toRegisterPackage(text, endExpNum, false);
    }

    private void toRegisterPackage(String text, String endExpNum, boolean isCrossBorder) {
        PackRegRequestModel model = new PackRegRequestModel();
        // Overrides actionType from type before every request; any other type keeps the current
        // value.
        switch (type) {
            case "打包登记":
                actionType = 1;
                break;
            case "验货补入":
                actionType = 3;
                break;
            case "拣货补入":
                actionType = 2;
                break;
            default:
                break;
        }
        model.ActionType = actionType;
        model.packer = userModel.uid;
        model.packerName = userModel.name;
        // In multi mode the single package id is left out. The collected list goes as JSON in
        // multiPackage, but only for the batch, tracking and internal order kinds.
        if (!isPackageMulti) {
            model.packageSkuId = StringUtil.obtinText(edit_package);
        }
        if (!StringUtil.isEmpty(skuSn)) {
            model.skuSn = skuSn;
        }
        // If innerOrder matches none of these kinds, nothing is sent and the page stays as it is.
        switch (innerOrder) {
            case "商品":
                model.skuId = text;
                model.skuNum = mQty;
                model.isCombine = isCombine;
                toRegisterPackageBySku(model);
                break;
            case "加工单号":
                model.poId = text;
                toRegisterPackageByPoId(model);
                break;
            case "拣货批次号":
                model.waveId = text;
                // area is set only from an ADM- code, so a plain batch scan sends no area.
                if (!StringUtil.isEmpty(area)) {
                    model.area = area;
                }
                model.isCrossBorder = isCrossBorder;
                if (isPackageMulti) {
                    model.multiPackage = JSON.toJSONString(mPackageMulti);
                }
                toRegisterPackageByWaveId(model);
                break;
            case "快递单号":
                // Both ends are passed through replaceAllExceptMathLetter. The end is empty when
                // range entry is off.
                model.lid = StringUtil.replaceAllExceptMathLetter(text);
                model.lastLid = StringUtil.replaceAllExceptMathLetter(endExpNum);
                model.unlimitedExpress = JustSP.get().getBoolean("key_unlimit_exp", false);
                if (isPackageMulti) {
                    model.multiPackage = JSON.toJSONString(mPackageMulti);
                }
                toRegisterPackageByLid(model);
                break;
            case "内部订单号":
                // The number is trimmed before the check, so " 123 " is sent as the long 123. Text
                // that fails the check clears the field and sends nothing.
                if (!StringUtil.isNumericIgnoreLength(text.trim())) {
                    showToast("请输入正确的内部订单号");
                    setFocusAndSetText(edit_expressNumber, "");
                    return;
                }
                model.oid = StringUtil.str2Long(text.trim());
                if (isPackageMulti) {
                    model.multiPackage = JSON.toJSONString(mPackageMulti);
                }
                toRegisterPackageByOId(model);
                break;
            default:
                break;
        }
    }

    private void toRegisterPackageByLid(PackRegRequestModel model) {
        DeliveryManager.toPackageRegisterByLid(this, model, new RequestCallBack<PackageResultModel>() {
            @Override
            public void onSuccess(PackageResultModel model, String msg) {
                // A successful transport does not mean the registration succeeded; model.Success
                // decides.
                if (model.Success) {
                    packageCallBack(model);
                } else {
                    // The error text is Message followed by each OtherData line, each prefixed
                    // with \n\r.
                    String message = model.Message;
                    if (model.OtherData != null && model.OtherData.size() > 0) {
                        for (String item : model.OtherData) {
                            message += "\n\r" + item;
                        }
                    }
                    // Confirming the dialog refocuses the number field. The lines below clear the
                    // page at once: both numbers, the package unless locked, the hint and the
                    // multi list.
                    DialogJst.showError(mBaseActivity, message, 3, new DialogJst.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            setFocusAndSetText(edit_expressNumber, "");
                        }
                    }, true);
                    if (!isLockBin) {
                        edit_package.getText().clear();
                    }
                    edit_expressNumber.getText().clear();
                    edit_expressNumber_end.getText().clear();
                    setFocus(edit_expressNumber);
                    edit_package.setHint(null);
                    mPackageMulti.clear();
                    showMultiPackageInfo();
                }
            }

            @Override
            public void onFailure(int status, String msg) {
                // A transport failure gets the same dialog and the same clearing as a server-side
                // rejection.
                DialogJst.showError(mBaseActivity, msg, 3, new DialogJst.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        setFocusAndSetText(edit_expressNumber, "");
                    }
                }, true);
                if (!isLockBin) {
                    edit_package.getText().clear();
                }
                edit_expressNumber.getText().clear();
                edit_expressNumber_end.getText().clear();
                setFocus(edit_expressNumber);
                edit_package.setHint(null);
                mPackageMulti.clear();
                showMultiPackageInfo();
            }
        });
    }

    /**
     * Handled like the tracking-number version, except the end field is not cleared; range entry
     * exists only for tracking numbers.
     */
    private void toRegisterPackageByOId(PackRegRequestModel model) {
        DeliveryManager.toPackageRegisterByOId(this, model, new RequestCallBack<PackageResultModel>() {
            @Override
            public void onSuccess(PackageResultModel model, String msg) {
                if (model.Success) {
                    packageCallBack(model);
                } else {
                    String message = model.Message;
                    if (model.OtherData != null && model.OtherData.size() > 0) {
                        for (String item : model.OtherData) {
                            message += "\n\r" + item;
                        }
                    }
                    DialogJst.showError(mBaseActivity, message, 3, new DialogJst.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            setFocusAndSetText(edit_expressNumber, "");
                        }
                    }, true);
                    edit_expressNumber.getText().clear();
                    if (!isLockBin) {
                        edit_package.getText().clear();
                    }
                    setFocus(edit_expressNumber);
                    edit_package.setHint(null);
                    mPackageMulti.clear();
                    showMultiPackageInfo();
                }
            }

            @Override
            public void onFailure(int status, String msg) {
                DialogJst.showError(mBaseActivity, msg, 3, new DialogJst.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        setFocusAndSetText(edit_expressNumber, "");
                    }
                }, true);

                edit_expressNumber.getText().clear();
                if (!isLockBin) {
                    edit_package.getText().clear();
                }
                setFocus(edit_expressNumber);
                edit_package.setHint(null);
                mPackageMulti.clear();
                showMultiPackageInfo();
            }
        });
    }

    /**
     * Neither path clears the package hint, and a transport failure gets a toast rather than a
     * dialog.
     */
    private void toRegisterPackageByWaveId(PackRegRequestModel model) {
        DeliveryManager.toPackageRegisterByWaveId(this, model, new RequestCallBack<PackageResultModel>() {
            @Override
            public void onSuccess(PackageResultModel model, String msg) {
                if (model.Success) {
                    packageCallBack(model);
                } else {
                    String message = model.Message;
                    if (model.OtherData != null && model.OtherData.size() > 0) {
                        for (String item : model.OtherData) {
                            message += "\n\r" + item;
                        }
                    }
                    DialogJst.showError(mBaseActivity, message, 3, new DialogJst.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            setFocusAndSetText(edit_expressNumber, "");
                        }
                    }, true);
                    edit_expressNumber.getText().clear();
                    if (!isLockBin) {
                        edit_package.getText().clear();
                    }
                    setFocus(edit_expressNumber);
                    mPackageMulti.clear();
                    showMultiPackageInfo();
                }
            }

            @Override
            public void onFailure(int status, String msg) {
                edit_expressNumber.getText().clear();
                if (!isLockBin) {
                    edit_package.getText().clear();
                }
                setFocus(edit_expressNumber);
                showToast(msg);
                mPackageMulti.clear();
                showMultiPackageInfo();
            }
        });
    }

    /**
     * Processing-order registration sends no multi materials, so neither path touches the multi
     * list or the hint.
     */
    private void toRegisterPackageByPoId(PackRegRequestModel model) {
        DeliveryManager.toPackageRegisterByPoId(this, model, new RequestCallBack<PackageResultModel>() {
            @Override
            public void onSuccess(PackageResultModel model, String msg) {
                if (model.Success) {
                    packageCallBack(model);
                } else {
                    String message = model.Message;
                    if (model.OtherData != null && model.OtherData.size() > 0) {
                        for (String item : model.OtherData) {
                            message += "\n\r" + item;
                        }
                    }
                    DialogJst.showError(mBaseActivity, message, 3, new DialogJst.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            setFocusAndSetText(edit_expressNumber, "");
                        }
                    }, true);

                    edit_expressNumber.getText().clear();
                    if (!isLockBin) {
                        edit_package.getText().clear();
                    }
                    setFocus(edit_expressNumber);
                }
            }

            @Override
            public void onFailure(int status, String msg) {
                edit_expressNumber.getText().clear();
                if (!isLockBin) {
                    edit_package.getText().clear();
                }
                setFocus(edit_expressNumber);
                showToast(msg);
            }
        });
    }

    private void toRegisterPackageBySku(PackRegRequestModel model) {
        DeliveryManager.toRegisterPackageBySku(this, model, new RequestCallBack<PackageResultModel>() {
            @Override
            public void onSuccess(PackageResultModel resultModel, String message) {
                if (resultModel.Success) {
                    // mQty is reset only after packageCallBack has added it to mQtyTotal;
                    // resetting it first would add 0.
                    packageCallBack(resultModel);
                    mQty = 0;
                    mEtQty.setText("");
                } else {
                    String message1 = resultModel.Message;
                    if (resultModel.OtherData != null && resultModel.OtherData.size() > 0) {
                        for (String item : resultModel.OtherData) {
                            message1 += "\n\r" + item;
                        }
                    }
                    DialogJst.showError(mBaseActivity, message1, 3, new DialogJst.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            setFocusAndSetText(edit_expressNumber, "");
                        }
                    }, true);
                    edit_expressNumber.getText().clear();
                    if (!isLockBin) {
                        edit_package.getText().clear();
                    }
                    // A rejected product registration also drops the entered quantity, so the next
                    // product starts from an empty quantity field.
                    mQty = 0;
                    mEtQty.setText("");
                    setFocus(edit_expressNumber);
                }
            }

            @Override
            public void onFailure(int status, String msg) {
                edit_expressNumber.getText().clear();
                mQty = 0;
                mEtQty.setText("");
                if (!isLockBin) {
                    edit_package.getText().clear();
                }
                setFocus(edit_expressNumber);
                showToast(msg);

            }
        });
    }

    private void toCheckWaveId(String waveId) {
        DeliveryManager.toCheckWaveId(this, waveId, new RequestCallBack<PackageCheckWaveIdResultModel>() {
            @Override
            public void onSuccess(PackageCheckWaveIdResultModel res, String message) {
                // getData 0 means the batch or tracking number was not found; any other value is
                // the batch id to register.
                if (res != null && res.getData() == 0) {
                    DialogJst.showError(mBaseActivity, "拣货批次号或快递单号不存在", 3, new DialogJst.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            setFocusAndSetText(edit_expressNumber, "");
                        }
                    }, true);
                    edit_expressNumber.getText().clear();
                    setFocus(edit_expressNumber);
                } else {
                    // The same material gate as a direct scan. It shows the resolved id, waits for
                    // the package scan, and that callback then registers with the raw text still
                    // in the number field.
                    if (actionType == 1 && layout_package.getVisibility() == View.VISIBLE
                            && (!isLockBin || StringUtil.isEmpty(edit_package.getText().toString()))) {
                        DialogJst.showError(mBaseActivity, String.valueOf(res.getData()), 2, new DialogJst.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                setFocusAndSetText(edit_package, "");
                            }
                        }, true);
                        setFocus(edit_package);
                        return;
                    }
                    // Cross-border results register with the scanned or ADM-parsed wave id and the
                    // flag. All others register with the resolved id.
                    if (res.isCrossBorder()) {
                        toRegisterPackage(waveId, "", res.isCrossBorder());
                        return;
                    }
                    toRegisterPackage(String.valueOf(res.getData()), "");
                }
            }

            @Override
            public void onFailure(int status, String msg) {
                // Clearing area keeps an ADM- area from carrying over to the next scan.
                area = "";
                edit_expressNumber.getText().clear();
                setFocus(edit_expressNumber);
                showToast(msg);
            }
        });
    }

    private void toCheckAndGetSkuId(final String skuId) {
        DeliveryManager.toCheckAndGetSkuId(this, skuId, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject, String message) {
                String id = skuId;
                // Reset on each lookup so an earlier serial is never sent with another product.
                skuSn = "";
                if (jsonObject != null && jsonObject.containsKey("data")) {
                    if (jsonObject.containsKey("isSkuCode") && StringUtil.getBooleanValue(jsonObject, "isSkuCode", false)) {
                        // In the isSkuCode branch only the field changes: id stays as the scanned
                        // text, so the direct registration below uses the scanned code, while the
                        // quantity path reads the field's new value.
                        edit_expressNumber.setText(StringUtil.getString(jsonObject.getJSONArray("data").getJSONObject(0), "sku_id"));
                    } else {
                        id = jsonObject.getString("data");
                        edit_expressNumber.setText(id);
                    }
                }
                if (jsonObject != null && jsonObject.containsKey("skuSn")) {
                    skuSn = jsonObject.getString("skuSn");
                }
                if (jsonObject != null && jsonObject.containsKey("isCombine")) {
                    isCombine = jsonObject.getBoolean("isCombine");
                } else {
                    isCombine = false;
                }
                // Per-item scanning or a serial value registers one unit at once. Otherwise focus
                // moves to the quantity field, whose callback registers.
                if (isByEach || !StringUtil.isEmpty(skuSn)) {
                    mEtQty.setText("1");
                    mQty = 1;
                    toRegisterPackage(id, "");
                } else {
                    setFocus(mEtQty);
                }
            }

            @Override
            public void onFailure(int status, String msg) {
                edit_expressNumber.getText().clear();
                setFocus(edit_expressNumber);
                showToast(msg);

            }
        });
    }

    private void packageCallBack(PackageResultModel model) {
        // Read before resetPage clears the field. It is the value counted when the response
        // carries no rows.
        String text = StringUtil.obtinText(edit_expressNumber);
        String message = "";
        if (model.OtherData != null && model.OtherData.size() > 0) {
            for (String item : model.OtherData) {
                message += "\n\r" + item;
            }
        }
        // content is the spoken form of message, produced by changeNumber; the two are extended in
        // parallel below.
        String content = changeNumber(message);

        if (model.Data != null && model.Data.size() > 0) {
            showTable(model.Data);
        }

        // RePackage flags an earlier registration. With Auth it is reported as overwritten.
        // Without Auth the method speaks, shows the dialog and returns before counting, camera
        // handling and resetPage, leaving the inputs in place.
        if (model.RePackage) {
            if (!model.Auth) {
                message += "\n\r订单重复登记";
                content += "\n\r订单重复登记";
                speak(content);
                DialogJst.showError(mBaseActivity, message, 7, true);
                return;
            }
            if (StringUtil.isNotEmpty(message)) {
                message += "\n\r登记记录已覆盖";
            } else {
                message = "登记记录已覆盖";
            }
            content += "\n\r登记记录已覆盖";
            // Messages mentioning 发货后退货退款 must be confirmed in a dialog instead of shown as a
            // passing toast.
            if (message.contains("发货后退货退款")) {
                speak(content);
                DialogJst.showError(mBaseActivity, message, 7, new DialogJst.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        setFocusAndSetText(edit_expressNumber, "");
                    }
                }, true);
            } else {
                speak(content);
                showToast(message);
                setFocusAndSetText(edit_expressNumber, "");
            }

        } else {
            //登记打包成功后默认获取焦点，直接重新扫描
            if (message.length() > 0) {
                // Any extra line gets a confirm dialog, which refocuses the number field on
                // confirm.
                if (message.contains("发货后退货退款")) {
                    speak(content);
                    DialogJst.showError(mBaseActivity, message, 7, new DialogJst.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            setFocusAndSetText(edit_expressNumber, "");
                        }
                    }, true);
                } else {
                    speak(content);
                    DialogJst.showError(mBaseActivity, message, 6, new DialogJst.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            setFocusAndSetText(edit_expressNumber, "");
                        }
                    }, true);
                }
            } else {
                // No extra lines gives a plain success toast.
                showToast("补入成功");
            }
        }
        // With cameras configured, the previous segment is uploaded with the ids still in the
        // lists. A new segment then starts now, and the lists are emptied for this result's rows.
        // On the first registration mCameraStartTime is 0, so nothing is uploaded.
        if (!JustSP.get().getCameraConfig().isEmpty()) {
            video(false);
            mCameraStartTime = System.currentTimeMillis();
            mLastIoIdList.clear();
            mLastOIdList.clear();
            mLastCoIdList.clear();
            mLastWmsCoIdList.clear();
            mLastOwnerCoIdList.clear();
        }
        String lids = "";
        // With no rows, the scanned text is counted once. With rows, PackInouts takes precedence
        // over Data; each row's lid is counted once and its ids are buffered. For example, rows L1
        // and L2, where L1 was seen before, add 1 to packNum and leave text as L2.
        if (model.Data == null && model.PackInouts == null) {
            if (expNumMap.get(text) == null) {
                packNum++;
            }
            expNumMap.put(text, text);
        } else {
            List<PackageDataResultModel> dataList = new ArrayList<>();
            if (model.PackInouts != null) {
                dataList.addAll(model.PackInouts);
            } else if (model.Data != null) {
                dataList.addAll(model.Data);
            }
            for (PackageDataResultModel packageDataResultModel : dataList) {

                text = packageDataResultModel.lid;
                if (expNumMap.get(text) == null) {
                    packNum++;
                }
                lids += packageDataResultModel.lid + "\n";
                if (!JustSP.get().getCameraConfig().isEmpty()) {
                    mLastOIdList.add(Long.valueOf(packageDataResultModel.oid));
                    mLastIoIdList.add(Long.valueOf(packageDataResultModel.IoId));
                    mLastCoIdList.add(Long.valueOf(packageDataResultModel.CoId));
                    mLastWmsCoIdList.add(Long.valueOf(packageDataResultModel.WmsCoId));
                    mLastOwnerCoIdList.add(Long.valueOf(packageDataResultModel.OwnerCoId));
                }
                expNumMap.put(text, text);
            }
            // The watermark lists one lid per line. The timer closes the segment if no further
            // registration arrives within COUNT_TIME.
            if (!JustSP.get().getCameraConfig().isEmpty()) {
                waterMark(lids);
                startTimer();
            }
        }

        // Product mode shows summed quantities instead: 3 units and then 2 units shows 5.
        if (innerOrder.equalsIgnoreCase("商品")) {
            mQtyTotal += mQty;
            tvPackageNum.setText(String.valueOf(mQtyTotal));
        } else {
            tvPackageNum.setText(String.valueOf(packNum));
        }
        // Shows the scanned value, or the last row's lid when rows came back.
        tvLastExpressNumber.setText(text);

        if (isShowPackageRecommend()) {
            // The recommendation row gets the most recent query result, which may come from an
            // earlier scan if this scan's query has not returned yet.
            mTvRecommendPackage.setText(mPackageData);
        }
        resetPage();
    }

    /**
     * Returns the page to the scan-ready state. Operator, counters, skuSn, isCombine and the
     * recommendation row are left untouched.
     */
    private void resetPage() {
        edit_expressNumber.getText().clear();
        edit_expressNumber_end.getText().clear();
        if (!isLockBin) {
            edit_package.getText().clear();
        }
        area = "";
        setFocus(edit_expressNumber);
        edit_package.setHint(null);
        mPackageMulti.clear();
        showMultiPackageInfo();
    }


    /**
     * Builds an HTML table with one row per entry, showing 快递单号:[lid] followed by the remark, and
     * renders it with HtmlSpanner into the bin list text.
     */
    private void showTable(List<PackageDataResultModel> Data) {
        StringBuffer table = new StringBuffer();
        table.append("<table>");
        for (int i = 0; i < Data.size(); i++) {
            table.append("<tr>");
            table.append("<td>快递单号:[" + Data.get(i).lid + "]" + Data.get(i).remark + "</td>");
            table.append("</tr>");
        }
        table.append("</table>");
        HtmlSpanner spanner = new HtmlSpanner();
        TableHandler handler = new TableHandler();
        // Width is 90% of screenWidth, truncated, so 1080 gives 972.
        handler.setTableWidth((int) ((double) screenWidth * 0.9));
        handler.setTextSize(25f);
        spanner.registerHandler("table", handler);
        binListTxt.setText(spanner.fromHtml(table.toString()));
        //支持滚动
        binListTxt.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer stops a pending onFinish from uploading after the screen is gone.
        stopTimer();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // While a segment is open, closing is deferred. video(true) uploads, and on success or
        // failure its callback zeroes mCameraStartTime and calls finish again, which then closes.
        if (mCameraStartTime > 0) {
            video(true);
        } else {
            super.finish();
        }
    }

    private void expansionPersonList() {
        mRecyclerPerson.setVisibility(View.VISIBLE);
        layoutExpressBottom.setVisibility(View.GONE);
    }

    private void foldPersonList() {
        setFocusAndSetText(edit_expressNumber, "");
        mRecyclerPerson.setVisibility(View.GONE);
        layoutExpressBottom.setVisibility(View.VISIBLE);
    }

    private void doQueryInoutPackage(String number) {
        // A local value that shadows the type field: 1 for tracking numbers, 2 for internal order
        // numbers, and any other kind returns without a request.
        int type = -1;
        if ("快递单号".equals(innerOrder)) {
            type = 1;
        } else if ("内部订单号".equals(innerOrder)) {
            type = 2;
        }
        if (type < 0) {
            return;
        }
        JustRequestUtil.postWebapi(this, "/webapi/WmsApi/WorkLog/QueryInoutPackage", new BaseReqBean(new PackageReqBean(number, type)),
                new DataListener<String>() {
                    @Override
                    public void onSuccess(int eventId, BaseResponse<String> response) {
                        // The hint is set only while the package row is visible, but mPackageData
                        // is stored either way. Failures are ignored and leave the last
                        // recommendation in place.
                        if (response.isSuccess()) {
                            mPackageData = response.data;
                            if (layout_package.getVisibility() == View.VISIBLE) {
                                edit_package.setHint(response.data);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int eventId, BaseResponse<String> failureBean) {

                    }
                });
    }

    private boolean isShowPackageRecommend() {
        // Used both to show the row and to decide whether to query and to copy the recommendation
        // after a success.
        return WmsConfig.getInstance().getConfig().IsAIExpressPacking && "打包登记".equals(type)
                && ("快递单号".equals(innerOrder) || "内部订单号".equals(innerOrder));
    }

    /**
     * Joins entries as id*qty with a full-width comma, for example A*2，B*1. An empty list hides
     * the row.
     */
    private void showMultiPackageInfo() {
        StringBuilder content = new StringBuilder();
        for (int index = 0; index < mPackageMulti.size(); index++) {
            if (index != 0) {
                content.append("，");
            }
            MultiPackageBean packageBean = mPackageMulti.get(index);
            content.append(packageBean.PackageId);
            content.append("*");
            content.append(packageBean.Qty);
        }
        if (StringUtil.isEmpty(content)) {
            mTvMultiPackageInfo.setText(null);
            mLlMultiPackageInfo.setVisibility(View.GONE);
        } else {
            mTvMultiPackageInfo.setText(content);
            mLlMultiPackageInfo.setVisibility(View.VISIBLE);
        }
    }

    private void video(boolean isFinish) {
        // No open segment means there is nothing to report.
        if (mCameraStartTime <= 0) {
            return;
        }
        // Cancels the running timer so it cannot upload the same segment a second time.
        stopTimer();
        IpcVideoBean bean = new IpcVideoBean();
        // One item per buffered row, reading the five lists at the same index.
        for (int i = 0; i < mLastOIdList.size(); i++) {
            IpcVideoBean.ItemsBean target = new IpcVideoBean.ItemsBean();
            target.type = "出库单";
            target.bizId = mLastIoIdList.get(i);
            target.oId = mLastOIdList.get(i);
            target.operation = "打包登记";
            target.coId = mLastCoIdList.get(i);
            target.wmsCoId = mLastWmsCoIdList.get(i);
            target.ownerCoId = mLastOwnerCoIdList.get(i);
            bean.bizInfoList.add(target);
        }
        IpcVideoBean.IpcVideoAddInfoBean addInfo = new IpcVideoBean.IpcVideoAddInfoBean();
        List<LoadAsIdResBean> cList = new ArrayList<>();
        // Every configured camera's dId is attached to the record.
        cList.addAll(JustSP.get().getCameraConfig());
        for (int i = 0; i < cList.size(); i++) {
            addInfo.dIds.add(cList.get(i).dId);
        }
        // Whole seconds plus one: 12500 ms gives 12 + 1 = 13.
        addInfo.spentTimeStamp = Math.abs(System.currentTimeMillis() - mCameraStartTime) / ONE_SECOND + 1;
        bean.ipcVideoAddInfo = addInfo;
        doIpcVideo(bean, isFinish);
    }

    private void doIpcVideo(IpcVideoBean ipcVideoBean, boolean isFinish) {
        JustRequestUtil.postWebapi(this, "/webapi/aftersaleapi/ipcVideo/BatchAddWithBizInfo",
                new BaseReqBean(ipcVideoBean), new DataListener<String>() {
                    @Override
                    public void onSuccess(int eventId, BaseResponse<String> response) {
                        // Only the finish path closes the screen, and it does so on success and
                        // failure alike so the user is never stuck. Other uploads ignore the
                        // outcome.
                        if (isFinish) {
                            mCameraStartTime = 0;
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(int eventId, BaseResponse<String> failureBean) {
                        if (isFinish) {
                            mCameraStartTime = 0;
                            finish();
                        }
                    }
                });
    }

    private void startTimer() {
        // A new timer per registration; the previous one has already been cancelled by video
        // inside packageCallBack.
        countDownTimer = new CountDownTimer(COUNT_TIME, ONE_SECOND) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                video(false);
                // Zeroing after the upload makes finish close directly, and the next
                // registration's video call returns without uploading again.
                mCameraStartTime = 0;
            }
        }.start();
    }

    private void stopTimer() {
        // Safe to call before any timer exists.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

}
