/*
 * Runs a weighing screen: a reading from a connected Bluetooth device fills the weight field, the
 * user scans a waybill number (and optionally a packaging code), and the screen posts one JSON
 * request per package to the weighing endpoint. onCreate binds the views with initComponse, then
 * initValue reconnects a saved device or starts a scan, and loads the packer list, the weigh types
 * and two tolerance rules from the server. mEditEnterListener moves focus weight → waybill →
 * packaging, then builds the request from the fields and JustSP switches and sends it through
 * commit or commit2. Their Handler callbacks parse a WeightModel, speak and toast the result, and
 * raise packageNum; a -2 result opens a confirm pop-up that resends the same JSON. The switches
 * are reread by showSettingInfo when the settings screen started with request code 100 returns.
 */
package com.tortarel.JustErp.app.wms.erp.weight;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.delivery.manager.DeliveryManager;
import com.tortarel.JustErp.app.wms.delivery.model.WarehouseUserModel;
import com.tortarel.JustErp.app.wms.erp.zubao.ui.ErpWeightBaseActivity;
import com.tortarel.JustErp.app.wms.model.WeightModel;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.ContansConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.utils.DelayedTrigger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One onClick handles the reset, search, connect, reselect, about, test and merchant-change views
 * by comparing the clicked view with each field in turn, so a view only reacts if it was
 * registered with this listener in initComponse. layout_setting has its own anonymous listener.
 */
public class ErpWeightSetActivity extends ErpWeightBaseActivity implements View.OnClickListener {
    private TextView titleTxt;
    private TextView resultTxg;
    private TextView msgTxt;

    /**
     * 蓝牙设备单选
     */
    private Spinner mSpinner;
    private Spinner deviceTypeSpinner;
    /**
     * 标记类型
     */
    private Spinner typeSpinner;
    /**
     * 打包员名称列表
     */
    private List<String> packerType;
    /**
     * 包装人
     */
    private Spinner bth_packer_spinner;

    /**
     * 搜索蓝牙
     */
    private Button searchBtn;
    /**
     * 连接蓝牙
     */
    private Button connectBtn;
    /**
     * 重新选择
     */
    private Button reSelectBtn;
    private Button abloutBtn;
    /**
     * 测试按钮
     */
    private Button testBtn;

    /**
     * 设置
     */
    private RelativeLayout layout_setting;
    /**
     * 蓝牙连接
     */
    private View bthLayout;
    /**
     * 当前信息
     */
    private View infoLayout;


    /**
     * 当前设置
     */
    private TextView tv_setting;
    /**
     * 重量校验
     */
    private RelativeLayout layout_weight_check;
    /**
     * 快递校验设置
     */
    private RelativeLayout layout_express_weight_check;
    /**
     * 包装材料登记
     */
    private RelativeLayout layout_package;
    /**
     * 录入打包员
     */
    private LinearLayout layout_packer;

    /**
     * 重量
     */
    private EditText weightEdit;
    /**
     * 快递单号
     */
    private EditText expressEdit;
    /**
     * 包装材料
     */
    private EditText bth_package_edit;
    /**
     * 测试框
     */
    private EditText testEdit;
    /**
     * Rebuilt over mDataList every time updateDeviceList runs and then set on mSpinner. The
     * connect branch of onClick uses the spinner's selected position as an index into mDeviceList,
     * so the two lists need to stay in the same order.
     */
    private ArrayAdapter<String> arr_adapter;
    //阀值
    private EditText mEtDownFloat;
    /**
     * The text of both fields is saved to JustSP on every edit by the watchers in initComponse,
     * and again at submit time. getLoadWeightRule prefills them. They are sent as less_weight and
     * more_weight only while isWeightCheck_weight is on.
     */
    private EditText mEtUpFloat;
    //快递称重阀值
    private EditText mEtSetDownFloat;
    /**
     * Same pattern as the pair above, for the express tolerance. getLoadLcWeightRule prefills
     * these fields, and they are sent as less_lc_weight and more_lc_weight only while
     * isExpressWeightCheck_weight is on.
     */
    private EditText mEtSetUpFloat;
    /**
     * Shows logistics_company of the first record returned after a weigh whose result has data.
     */
    private TextView tv_express_name;
    /**
     * Shows packageNum as "包裹数：n". The response handlers rewrite it each time they change the
     * count.
     */
    private TextView tvPackageNum;
    /**
     * initValue makes this visible only when mOwners is non-empty and IsTPWMergeDelivery is set; a
     * click calls showOwnerByThird.
     */
    private ImageView mIvChangeMerchant;
    /**
     * A click calls reset(false): the waybill text stays but is fully selected, so the next scan
     * replaces it.
     */
    private View mResetBtn;
    /**
     * Unit label under the weight field, taken from the config's getWeightName.
     */
    private TextView mWeightKgTV;
    /**
     * 重量类型
     */
    private TextView mTvWeightCheckKg;
    /**
     * Unit suffix for the express tolerance fields: the configured weight name in brackets when
     * isExpressWeightCheck_weight_by_weight is on, otherwise "(%)". showSettingInfo sets it.
     */
    private TextView mTvSetWeightCheckKg;
    /**
     * When true, initValue gives weightEdit focus, overriding the focus on expressEdit that
     * initComponse set just before.
     */
    public boolean isDirectTest = false;
    //标记type
    private List<String> typeArrId = new ArrayList<String>();
    /**
     * Adapter over packerType, whose names are in the same order as mWarehouseUserModels, so a
     * spinner position is also an index into that list.
     */
    private ArrayAdapter<String> packerAdapter;
    /**
     * Adapter over the type names that getRange kept. It is parallel to typeArrId.
     */
    private ArrayAdapter<String> typeAdapter;

    /**
     * initComponse must run before initValue: initValue and the requests it starts write into the
     * view fields, and those fields are still null until findViewById has been called.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_weight_setting);

        initComponse();
        initValue();
    }

    /**
     * 初始化事件
     */
    private void initValue() {
        titleTxt.setText("快递称重");
        // initComponse already focused expressEdit; this moves focus to the weight field for
        // direct testing.
        if (isDirectTest) setFocus(weightEdit, true);
        // Either reconnects the device saved under bluetooth_weight_name or shows the device panel
        // and scans. Nothing happens if checkBlueTooth fails.
        autoConnectBlueTooth();

        // The callback picks the spinner entry whose name equals userName. userName is set a few
        // lines below from the logged-in user, so a response that arrives after that preselects
        // the current user.
        loadPersonList();

        // When the trigger fires, the listener reads the packer spinner's position and indexes
        // mWarehouseUserModels with it directly. This needs the list to be loaded and an item
        // selected; a position of -1 or an empty list would throw.
        trigger = new DelayedTrigger();
        // The defaults for userName and uid come from the signed-in account, so a request built
        // before the packer list loads still has a name to fall back on.
        userModel = new WarehouseUserModel();
        userModel.name = mSp.getUserName();
        userModel.uid = mSp.getUserID();
        userName = userModel.name;
        uid = userModel.uid;

        trigger.setDelayedTriggerListener(new DelayedTrigger.DelayedTriggerListener() {
            @Override
            public void delayedTriggerCallBack() {
                int count = bth_packer_spinner.getSelectedItemPosition();
                String userName = mWarehouseUserModels.get(count).name;
                uid = mWarehouseUserModels.get(count).uid;
                filterUserName(userName);
                ErpWeightSetActivity.this.userName = userName;
            }
        });
        // Three independent requests: weigh types for typeSpinner, then the packaging and express
        // tolerance rules. Their responses can come back in any order, and each touches only its
        // own views.
        getRange();
        getLoadWeightRule();
        getLoadLcWeightRule();

        // Applies the stored switches to the section visibility and the summary line before the
        // user opens the settings screen.
        showSettingInfo();


        initMerchantByThird();
        // mOwners is read straight after initMerchantByThird, so the icon reflects the owner list
        // as it stands at this moment.
        mIvChangeMerchant.setVisibility(!mOwners.isEmpty() ? (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery ? View.VISIBLE : View.GONE) : View.GONE);
    }


    /**
     * 组件初始化
     */
    private void initComponse() {
        titleTxt = (TextView) findViewById(R.id.top_title);

        mSpinner = (Spinner) findViewById(R.id.bth_weight_list_spinner);
        typeSpinner = (Spinner) findViewById(R.id.bth_weight_type_spinner);
        bth_packer_spinner = (Spinner) findViewById(R.id.bth_packer_spinner);
        searchBtn = (Button) findViewById(R.id.bth_weight_search_btn);
        connectBtn = (Button) findViewById(R.id.bth_weight_connect_btn);
        reSelectBtn = (Button) findViewById(R.id.bth_weight_reselect_btn);
        abloutBtn = (Button) findViewById(R.id.bth_about_article_btn);
        testBtn = (Button) findViewById(R.id.bth_weight_test_btn);

        layout_setting = (RelativeLayout) findViewById(R.id.layout_setting);
        bthLayout = findViewById(R.id.bth_weight_bluth_layout);
        infoLayout = findViewById(R.id.bth_weight_info_layout);

        tv_setting = (TextView) findViewById(R.id.tv_setting);
        layout_weight_check = (RelativeLayout) findViewById(R.id.layout_weight_check);
        layout_express_weight_check = (RelativeLayout) findViewById(R.id.layout_express_weight_check);
        layout_package = (RelativeLayout) findViewById(R.id.layout_package);
        layout_packer = (LinearLayout) findViewById(R.id.layout_packer);


        weightEdit = (EditText) findViewById(R.id.bth_weight_kg_edit);
        expressEdit = (EditText) findViewById(R.id.bth_weight_express_edit);
        testEdit = (EditText) findViewById(R.id.blueth_test_result_text);
        bth_package_edit = (EditText) findViewById(R.id.bth_package_edit);
        //重量设置
        this.mEtDownFloat = (EditText) findViewById(R.id.bth_weight_down_edit);
        this.mEtUpFloat = (EditText) findViewById(R.id.bth_weight_up_edit);
        //快递称重设置阀值
        this.mEtSetDownFloat = (EditText) findViewById(R.id.bth_set_weight_down_edit);
        this.mEtSetUpFloat = (EditText) findViewById(R.id.bth_set_weight_up_edit);

        this.tv_express_name = (TextView) findViewById(R.id.tv_express_name);
        this.tvPackageNum = (TextView) findViewById(R.id.tvPackageNum);
        this.mIvChangeMerchant = (ImageView) findViewById(R.id.wms_change_btn);
        this.mTvWeightCheckKg = (TextView) findViewById(R.id.tv_weight_check_kg);
        this.mTvSetWeightCheckKg = (TextView) findViewById(R.id.tv_set_weight_check_kg);
        this.mResetBtn = findViewById(R.id.reset_btn);
        this.mResetBtn.setOnClickListener(this);
        // packageNum is a field initialised to 0, and field initialisers run before onCreate, so
        // the label starts at "包裹数：0".
        this.tvPackageNum.setVisibility(View.VISIBLE);
        this.tvPackageNum.setText("包裹数：" + this.packageNum);

        //扫描监听
        addEditChangTextListener(expressEdit);
        addEditChangTextListener(weightEdit);
        addEditChangTextListener(bth_package_edit);
        // The waybill field starts with focus because a scan is normally the first input.
        this.setFocus(expressEdit, true);
        searchBtn.setOnClickListener(this);
        connectBtn.setOnClickListener(this);
        reSelectBtn.setOnClickListener(this);
        abloutBtn.setOnClickListener(this);
        testBtn.setOnClickListener(this);
        mIvChangeMerchant.setOnClickListener(this);
        // Opens the settings screen with request code 100. onActivityResult matches that code and
        // reruns showSettingInfo.
        layout_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(ErpWeightSetActivity.this, ErpWeightSetSettingActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);

            }
        });

        //重量手动监听
        weightEdit.setOnEditorActionListener(mEditEnterListener);
        //快递单号手动监听
        expressEdit.setOnEditorActionListener(mEditEnterListener);
        // All three edits share one listener, which tells them apart by view id.
        bth_package_edit.setOnEditorActionListener(mEditEnterListener);
        this.mWeightKgTV = (TextView) findViewById(R.id.weight_kg);
        // The same weight name is used as the unit in the tolerance suffixes set by
        // showSettingInfo.
        this.mWeightKgTV.setText(WmsConfig.getInstance().getConfig().getWeightName());
        // These watchers persist each edit immediately. getLoadWeightRule and getLoadLcWeightRule
        // read the same keys as a fallback when the server rule is not enabled, so the last typed
        // values survive a restart.
        mEtDownFloat.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also runs when getLoadWeightRule calls setText, so a tolerance that comes from
                // the server replaces the stored one.
                JustSP.get().putString("isWeightCheck_weight_down", s.toString());
            }
        });
        mEtUpFloat.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Key read back by getLoadWeightRule for the upper field when the server rule does
                // not apply.
                JustSP.get().putString("isWeightCheck_weight_up", s.toString());
            }
        });
        mEtSetDownFloat.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Key read back by getLoadLcWeightRule for the lower express field. It is also
                // rewritten at submit time.
                JustSP.get().putString("isExpressWeightCheck_weight_by_weight_down", s.toString());

            }
        });
        mEtSetUpFloat.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Key read back by getLoadLcWeightRule for the upper express field when the server
                // rule does not apply.
                JustSP.get().putString("isExpressWeightCheck_weight_by_weight_up", s.toString());
            }
        });
    }

    /**
     * Editor-action handler shared by the weight, waybill and packaging fields. Weight moves focus
     * to the waybill. The waybill either moves focus to packaging (when packaging registration is
     * on) or validates and sends through commit. Packaging validates and sends through commit2.
     */
    TextView.OnEditorActionListener mEditEnterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int keycode, KeyEvent event) {
            // Returns true for every action, including ones that are not Enter, so the action is
            // always consumed.
            if (!isKeyEnter(keycode, event)) return true;
            // Strips spaces at the ends and inside the text. For example, " SF 12 3 " becomes
            // "SF123", and that value is sent as lId or packageSkuId.
            String expressStr = v.getText().toString().trim().replaceAll(" ", "");
            // The weight field only checks that it is not empty and then hands focus to the
            // waybill; the number is parsed later, at submit.
            if (v.getId() == weightEdit.getId()) {
                if (StringUtil.isEmpty(expressStr)) {
                    showToast("请先填写重量");
                    return true;
                }
                setFocus(weightEdit, false);
                setFocus(expressEdit);
                return true;
            } else if (v.getId() == expressEdit.getId()) {
                // Hides the keyboard first, so that a scan triggered from the waybill field does
                // not leave it on screen under the toasts and dialogs that follow.
                hideInputSoft(expressEdit);
                if (StringUtil.isEmpty(expressStr)) {
                    showToast("请扫描快递单号");
                    return true;
                } else {
                    // Reads the raw weight text. An empty value means the device never filled the
                    // field, which is why the message points at device adaptation rather than user
                    // input.
                    String weight = weightEdit.getText().toString();
                    if (StringUtil.isEmpty(weight)) {
                        showToast("当前重量为空，可能原因是因为您的称没有做适配，请联系技术支持！");
                        return true;
                    }
                    // Zero is rejected too, not only negative values. For example, "0" and "-0.15"
                    // both stop here with an error dialog.
                    if (StringUtil.toFloat(weight) <= 0) {
                        DialogJst.showError(mBaseActivity, "请检查蓝牙称，当前称值为负数，请校验后重新称重！", 3);
                        return true;
                    }
                    //重量校验
                    float down = 0f, up = 0f;
                    // An empty upper tolerance is allowed only while weight checking is off, and
                    // up then stays 0. A non-empty value is also written back to its preference
                    // key.
                    String upStr = mEtUpFloat.getText().toString().trim();
                    if (!StringUtil.isEmpty(upStr)) {
                        up = StringUtil.toFloat(upStr);
                        JustSP.get().putString("isWeightCheck_weight_up", upStr);
                    } else {
                        if (JustSP.get().getBoolean("isWeightCheck_weight", false)) {
                            showToast("开启效验后上浮不能为空！");
                            return true;
                        }
                    }
                    // Same rule for the lower tolerance: it may be empty only while
                    // isWeightCheck_weight is false.
                    String downStr = mEtDownFloat.getText().toString().trim();
                    if (!StringUtil.isEmpty(downStr)) {
                        down = StringUtil.toFloat(downStr);
                        JustSP.get().putString("isWeightCheck_weight_down", downStr);
                    } else {
                        if (JustSP.get().getBoolean("isWeightCheck_weight", false)) {
                            showToast("开启效验后下浮不能为空！");
                            return true;
                        }
                    }

                    // The express tolerances follow the same empty-field rule, but gated by
                    // isExpressWeightCheck_weight.
                    float setDown = 0f, setUp = 0f;
                    String upSetStr = mEtSetUpFloat.getText().toString().trim();
                    if (!StringUtil.isEmpty(upSetStr)) {
                        setUp = StringUtil.toFloat(upSetStr);
                        JustSP.get().putString("isExpressWeightCheck_weight_by_weight_up", upSetStr);
                    } else {
                        if (JustSP.get().getBoolean("isExpressWeightCheck_weight", false)) {
                            showToast("开启效验后上浮不能为空！");
                            return true;
                        }
                    }
                    String downSetStr = mEtSetDownFloat.getText().toString().trim();
                    if (!StringUtil.isEmpty(downSetStr)) {
                        setDown = StringUtil.toFloat(downSetStr);
                        JustSP.get().putString("isExpressWeightCheck_weight_by_weight_down", downSetStr);

                    } else {
                        if (JustSP.get().getBoolean("isExpressWeightCheck_weight", false)) {
                            showToast("开启效验后下浮不能为空！");
                            return true;
                        }
                    }
                    // With packaging registration on, Enter in the waybill field only moves focus
                    // to the packaging field, and the request is sent from that field's branch.
                    // The tolerance checks above still run first, so a missing value is reported
                    // at the waybill step.
                    if (JustSP.get().getBoolean("isPackage_weight", false)) {
                        setFocus(expressEdit, false);
                        setFocus(bth_package_edit);
                        return true;
                    }
                    // mCurrentWeight is what the response handler later speaks, for example
                    // "1.25千克". The empty-weight guard above means it is always set here.
                    weight = weightEdit.getText().toString().trim();
                    if (!StringUtil.isEmpty(weight)) {
                        mCurrentWeight = StringUtil.toFloat(weight);
                    }
                    // userNamePosition holds the typeSpinner position. packerPosition is the
                    // position in the packer spinner.
                    int userNamePosition = typeSpinner.getSelectedItemPosition();
                    int packerPosition = bth_packer_spinner.getSelectedItemPosition();
                    String userName = "";
                    // Bounds guard: a list that has not loaded yet, or the -1 "no selection"
                    // position, leaves userName and uid empty instead of throwing.
                    if (mWarehouseUserModels.size() > packerPosition && packerPosition > -1)
                        userName = mWarehouseUserModels.get(packerPosition).name;
                    uid = mWarehouseUserModels.size() > packerPosition && packerPosition > -1 ? mWarehouseUserModels.get(packerPosition).uid : "";
                    // Refills modelList with every user whose name contains userName; an empty
                    // name matches all of them.
                    filterUserName(userName);
                    ErpWeightSetActivity.this.userName = userName;
                    // Falls back to type "5" when nothing valid is selected or typeArrId is still
                    // empty. A valid id is remembered in type_weight, which getRange uses to
                    // reselect it.
                    String type = "5";
                    if (userNamePosition >= 0 && userNamePosition < typeArrId.size()) {
                        type = typeArrId.get(userNamePosition);
                        JustSP.get().putString("type_weight", type);
                    }
                    // Request body for WeightByTypePdaV2. The same object is later handed to the
                    // confirm pop-up, which adds flags and resends it.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("lId", expressStr);
                    jsonObject.put("type", type);
                    // The weight goes out as a BigDecimal built from the float, with the
                    // tolerances below converted the same way.
                    jsonObject.put("weight", DecimalUtil.toBigDecimal(mCurrentWeight));
                    // The packer is sent only when packer entry is switched on; otherwise both
                    // keys go out as empty strings, not left out.
                    if (JustSP.get().getBoolean("isPacker_weight", false)) {
                        jsonObject.put("packer", uid);
                        jsonObject.put("packerName", userName);
                    } else {
                        jsonObject.put("packer", "");
                        jsonObject.put("packerName", "");
                    }
                    // This is the direct waybill path, so no packaging code is sent; the packaging
                    // branch puts the scanned code here.
                    jsonObject.put("packageSkuId", "");
                    // Both flags start false on a first submit. The confirm pop-ups set
                    // confirmWeightVerify to true before resending.
                    jsonObject.put("unAlert", false);
                    jsonObject.put("confirmWeightVerify", false);
                    // The tolerances are added only when verification is on, so with it off the
                    // keys less_weight and more_weight are absent.
                    jsonObject.put("verify_weight", JustSP.get().getBoolean("isWeightCheck_weight", false));
                    if (JustSP.get().getBoolean("isWeightCheck_weight", false)) {
                        jsonObject.put("less_weight", DecimalUtil.toBigDecimal(down));
                        jsonObject.put("more_weight", DecimalUtil.toBigDecimal(up));
                    }
                    // "kg" means the tolerances are absolute weights, "%" means percentages. For
                    // example, up 0.2 with kg allows 0.2 over, and up 5 with % allows 5 percent
                    // over.
                    jsonObject.put("verify_type", JustSP.get().getBoolean("isWeightCheck_weight_by_weight", false) ? "kg" : "%");
                    jsonObject.put("isInternationalLic", JustSP.get().getBoolean("isInternationalLic_weight", false));
                    jsonObject.put("verify_lc_weight", JustSP.get().getBoolean("isExpressWeightCheck_weight", false));
                    if (JustSP.get().getBoolean("isExpressWeightCheck_weight", false)) {
                        jsonObject.put("less_lc_weight", DecimalUtil.toBigDecimal(setDown));
                        jsonObject.put("more_lc_weight", DecimalUtil.toBigDecimal(setUp));
                    }
                    jsonObject.put("verify_lc_type", JustSP.get().getBoolean("isExpressWeightCheck_weight_by_weight", false) ? "kg" : "%");
                    // Channel verification is sent as true only when both the stored switch and
                    // _WMSSetting.IsCb are true; showSettingInfo uses the same condition.
                    jsonObject.put("isChannelWeightVerify", JustSP.get().getBoolean("isChannelWeightVerify_weight", false) && _WMSSetting.IsCb);
                    jsonObject.put("batch", JustSP.get().getBoolean("isBatchWeight_weight", false));
                    commit(jsonObject, expressStr);
                }
            } else if (v.getId() == bth_package_edit.getId()) {
                hideInputSoft(bth_package_edit);
                if (StringUtil.isEmpty(expressStr)) {
                    showToast("请填写包装材料");
                    return true;
                } else {
                    // Same empty and non-positive weight checks as the waybill branch, so that a
                    // reading that changed meanwhile is caught.
                    String weight = weightEdit.getText().toString();
                    if (StringUtil.isEmpty(weight)) {
                        showToast("当前重量为空，可能原因是因为您的称没有做适配，请联系技术支持！");
                        return true;
                    }
                    if (StringUtil.toFloat(weight) <= 0) {
                        DialogJst.showError(mBaseActivity, "请检查蓝牙称，当前称值为负数，请校验后重新称重！", 3);
                        return true;
                    }

                    //重量校验
                    float down = 0f, up = 0f;
                    // Same tolerance validation and persistence as in the waybill branch.
                    String upStr = mEtUpFloat.getText().toString().trim();
                    if (!StringUtil.isEmpty(upStr)) {
                        up = StringUtil.toFloat(upStr);
                        JustSP.get().putString("isWeightCheck_weight_up", upStr);
                    } else {
                        if (JustSP.get().getBoolean("isWeightCheck_weight", false)) {
                            showToast("开启效验后上浮不能为空！");
                            return true;
                        }
                    }
                    String downStr = mEtDownFloat.getText().toString().trim();
                    if (!StringUtil.isEmpty(downStr)) {
                        down = StringUtil.toFloat(downStr);
                        JustSP.get().putString("isWeightCheck_weight_down", downStr);
                    } else {
                        if (JustSP.get().getBoolean("isWeightCheck_weight", false)) {
                            showToast("开启效验后下浮不能为空！");
                            return true;
                        }
                    }
                    // Express tolerance checks, gated by isExpressWeightCheck_weight as before.
                    float setDown = 0f, setUp = 0f;
                    String upSetStr = mEtSetUpFloat.getText().toString().trim();
                    if (!StringUtil.isEmpty(upSetStr)) {
                        setUp = StringUtil.toFloat(upSetStr);
                        JustSP.get().putString("isExpressWeightCheck_weight_by_weight_up", upSetStr);
                    } else {
                        if (JustSP.get().getBoolean("isExpressWeightCheck_weight", false)) {
                            showToast("开启效验后上浮不能为空！");
                            return true;
                        }
                    }
                    String downSetStr = mEtSetDownFloat.getText().toString().trim();
                    if (!StringUtil.isEmpty(downSetStr)) {
                        setDown = StringUtil.toFloat(downSetStr);
                        JustSP.get().putString("isExpressWeightCheck_weight_by_weight_down", downSetStr);

                    } else {
                        if (JustSP.get().getBoolean("isExpressWeightCheck_weight", false)) {
                            showToast("开启效验后下浮不能为空！");
                            return true;
                        }
                    }
                    weight = weightEdit.getText().toString().trim();
                    if (!StringUtil.isEmpty(weight)) {
                        mCurrentWeight = StringUtil.toFloat(weight);
                    }
                    // The packer and type are resolved exactly as in the waybill branch.
                    int userNamePosition = typeSpinner.getSelectedItemPosition();
                    int packerPosition = bth_packer_spinner.getSelectedItemPosition();
                    String userName = "";
                    if (mWarehouseUserModels.size() > packerPosition && packerPosition > -1)
                        userName = mWarehouseUserModels.get(packerPosition).name;
                    uid = mWarehouseUserModels.size() > packerPosition && packerPosition > -1 ? mWarehouseUserModels.get(packerPosition).uid : "";
                    filterUserName(userName);
                    ErpWeightSetActivity.this.userName = userName;
                    String type = "5";
                    if (userNamePosition >= 0 && userNamePosition < typeArrId.size()) {
                        type = typeArrId.get(userNamePosition);
                        JustSP.get().putString("type_weight", type);
                    }
                    JSONObject jsonObject = new JSONObject();
                    // In this branch expressStr is the packaging code, so the waybill is taken
                    // from expressEdit's raw text, which has not been stripped of spaces here.
                    jsonObject.put("lId", expressEdit.getText().toString());
                    jsonObject.put("type", type);
                    jsonObject.put("weight", DecimalUtil.toBigDecimal(mCurrentWeight));
                    if (JustSP.get().getBoolean("isPacker_weight", false)) {
                        jsonObject.put("packer", uid);
                        jsonObject.put("packerName", userName);
                    } else {
                        jsonObject.put("packer", "");
                        jsonObject.put("packerName", "");
                    }
                    // The scanned packaging code, after the same space stripping as in the waybill
                    // example above.
                    jsonObject.put("packageSkuId", expressStr);
                    jsonObject.put("unAlert", false);
                    jsonObject.put("confirmWeightVerify", false);
                    jsonObject.put("verify_weight", JustSP.get().getBoolean("isWeightCheck_weight", false));
                    if (JustSP.get().getBoolean("isWeightCheck_weight", false)) {
                        jsonObject.put("less_weight", DecimalUtil.toBigDecimal(down));
                        jsonObject.put("more_weight", DecimalUtil.toBigDecimal(up));
                    }
                    jsonObject.put("verify_type", JustSP.get().getBoolean("isWeightCheck_weight_by_weight", false) ? "kg" : "%");
                    jsonObject.put("isInternationalLic", JustSP.get().getBoolean("isInternationalLic_weight", false));
                    jsonObject.put("verify_lc_weight", JustSP.get().getBoolean("isExpressWeightCheck_weight", false));
                    if (JustSP.get().getBoolean("isExpressWeightCheck_weight", false)) {
                        jsonObject.put("less_lc_weight", DecimalUtil.toBigDecimal(setDown));
                        jsonObject.put("more_lc_weight", DecimalUtil.toBigDecimal(setUp));
                    }
                    jsonObject.put("verify_lc_type", JustSP.get().getBoolean("isExpressWeightCheck_weight_by_weight", false) ? "kg" : "%");
                    jsonObject.put("isChannelWeightVerify", JustSP.get().getBoolean("isChannelWeightVerify_weight", false) && _WMSSetting.IsCb);
                    jsonObject.put("batch", JustSP.get().getBoolean("isBatchWeight_weight", false));
                    // Uses commit2, whose handling differs from commit in how it clears the
                    // waybill field, which pop-up it opens and how it counts packages.
                    commit2(jsonObject, expressStr);
                }
            }

            // Actions from any other view fall through here and are consumed as well.
            return true;
        }
    };

    /**
     * 校验开关
     *
     * @param onOff ture 开启 false 关闭
     */
    private void setCheckFloat(boolean onOff) {
        // Stores the flag as the text "true" or "false" rather than as a boolean.
        this.mSp.putString("WEIGHT_IS_START_CHECK", String.valueOf(onOff));
    }

    /**
     * Always clears the packaging field. true clears the waybill at once, which is the failure
     * path of the requests; false keeps the waybill, selects all of it and focuses it, which is
     * the reset button.
     */
    private void reset(boolean isSelected) {
        this.bth_package_edit.setText("");
        if (isSelected) {
            setFocusAndSetTextNoDelay(this.expressEdit, "");
        } else {
            expressEdit.selectAll();
            setFocus(expressEdit);
        }

    }

    /**
     * Sends one weigh request and handles the reply. A transport failure shows the error and
     * clears the field. A reply body is parsed as WeightModel: -2 asks for confirmation, -1 shows
     * an error, -3 is reported without counting, and data is counted per record. An empty body
     * counts one package.
     */
    private void commit(final JSONObject jsonObject, final String expressNo) {
        List<Object> param = new ArrayList<>();
        param.add(jsonObject.toJSONString());
        // The request goes to the weigh.aspx page with method WeightByTypePdaV2 and the JSON text
        // as its only parameter. The Handler is created without a Looper, so its callback runs on
        // the thread that called commit.
        post("/app/wms/weigh/weigh.aspx", "WeightByTypePdaV2", param, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                final AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                try {
                    // Transport-level failure: the whole waybill is selected, the error text with
                    // its '#' characters removed is toasted and spoken, and then reset(true)
                    // empties the field.
                    if (!ajaxInfo.IsSuccess) {
                        // The length check keeps setSelection(0, len) off an empty number; len is
                        // taken from the stripped expressNo, not from the field's current text.
                        int len = expressNo.length();
                        if (len > 0) {
                            try {
                                expressEdit.setSelection(0, len);
                                showToast(ajaxInfo.ErrorMsg.replaceAll("#", ""));
                                speak(ajaxInfo.ErrorMsg.replaceAll("#", ""));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        reset(true);
                        return false;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    DialogJst.showError(mBaseActivity, ex, 3);
                    return false;
                }
                try {
                    // commit clears the waybill field as soon as the transport has succeeded,
                    // before the body is parsed; commit2 clears it only in the outcome branches.
                    setFocusAndSetText(expressEdit, "");
                    boolean needSound = true;
                    // needSound stays true only for an empty body, which leads to the generic
                    // completion at the end. A body hands all feedback to the model's result.
                    if (!StringUtil.isEmpty(ajaxInfo.SrcReturnValue)) {
                        // 有返回内容时由返回结果决定提示
                        needSound = false;
                        try {
                            System.out.println("----" + ajaxInfo.SrcReturnValue);
                            // The raw body is printed to standard output before parsing. A parse
                            // failure is caught further down and only printed.
                            WeightModel model = JSON.parseObject(ajaxInfo.SrcReturnValue, WeightModel.class);
                            if (!model.isSuccess()) {
                                try {
                                    // -2 asks the user to confirm and resend. -1 shows the message
                                    // and resets the inputs. Any other code with isSuccess false
                                    // gets no further feedback.
                                    if (model.getErrorCode() == -2) {
                                        playAir();
                                        // A warning sound first, then a pop-up whose confirm
                                        // button resends this same JSON through commit with
                                        // confirmWeightVerify set.
                                        showConfirmWindow(model.getMessage(), jsonObject, expressNo);
                                    } else if (model.getErrorCode() == -1) {
                                        DialogJst.showError(mBaseActivity, model.getMessage(), 3);
                                        bth_package_edit.setText("");
                                        setFocusAndSetText(expressEdit, "");
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            if (model.isSuccess()) {
                                try {
                                    // A successful -3 reply is reported (company, weight, message,
                                    // and a spoken warning when the message mentions a repeat
                                    // weigh) but packageNum is not increased.
                                    if (model.getErrorCode() == -3) {
                                        if (model.getData().size() > 0) {
                                            String express = model.getData().get(0).getLogistics_company();
                                            tv_express_name.setText(express);
                                            if (mSp.getBoolean("weight_sound_switch", true)) {
                                                String soundMsg = "";
                                                // Each part is switched separately; with both on,
                                                // for example, the text spoken is "1.25千克" followed
                                                // by the company name, with no separator.
                                                if (mSp.getBoolean("weight_sound_weight", true)) {
                                                    soundMsg += (mCurrentWeight + "千克");
                                                }
                                                if (mSp.getBoolean("weight_sound_express", true)) {
                                                    soundMsg += express;
                                                }
                                                speak(soundMsg);
                                            }
                                        }
                                        showToast(model.getMessage());
                                        if (StringUtil.isNotEmpty(model.getMessage()) && model.getMessage().contains("重复称重")) {
                                            speak("重复称重");
                                        }
                                        bth_package_edit.setText("");
                                        setFocusAndSetText(expressEdit, "");
                                    } else {
                                        // No records: the weigh is treated as complete, one
                                        // package is counted, and the handler returns early.
                                        if (model.getData().size() <= 0) {
                                            if (mSp.getBoolean("weight_sound_switch", true) && mSp.getBoolean("search_sound_properties", true)) {
                                                speak("称重完成！");
                                            }
                                            showToastNoSound("称重完成！");
                                            bth_package_edit.setText("");
                                            setFocusAndSetText(expressEdit, "");
                                            ErpWeightSetActivity.this.packageNum++;
                                            ErpWeightSetActivity.this.tvPackageNum.setText("包裹数：" + ErpWeightSetActivity.this.packageNum);
                                            return false;
                                        }
                                        // Collects the records that did not count: status void or
                                        // cancelled, marked as reweighed, or after equal to 1.
                                        // Only the fields the summary needs are copied.
                                        List<WeightModel.DataBean> listOk = new ArrayList<WeightModel.DataBean>();
                                        for (int i = 0; i < model.getData().size(); i++) {
                                            WeightModel.DataBean dataBean = model.getData().get(i);
                                            if ("作废".equalsIgnoreCase(dataBean.getStatus())
                                                    || "取消".equalsIgnoreCase(dataBean.getStatus())
                                                    || dataBean.isReWeigh()
                                                    || dataBean.getAfter() == 1) {
                                                WeightModel.DataBean dataBeanTemp = new WeightModel.DataBean();
                                                dataBeanTemp.setIo_id(dataBean.getIo_id());
                                                dataBeanTemp.setL_id(dataBean.getL_id());
                                                dataBeanTemp.setStatus(dataBean.getStatus());
                                                dataBeanTemp.setAfter(dataBean.getAfter());
                                                dataBeanTemp.setReWeigh(dataBean.isReWeigh());
                                                listOk.add(dataBeanTemp);
                                            }
                                        }
                                        // Always true here, because an empty list returned
                                        // earlier; the company is taken from the first record.
                                        if (model.getData().size() > 0) {
                                            String express = model.getData().get(0).getLogistics_company();
                                            tv_express_name.setText(express);
                                            if (mSp.getBoolean("weight_sound_switch", true)) {
                                                String soundMsg = "";
                                                if (mSp.getBoolean("weight_sound_weight", true)) {
                                                    soundMsg += (mCurrentWeight + "千克");
                                                }
                                                if (mSp.getBoolean("weight_sound_express", true)) {
                                                    soundMsg += express;
                                                }
                                                // Only in this branch is the completion phrase
                                                // appended to the spoken weight and company.
                                                if (mSp.getBoolean("search_sound_properties", true)) {
                                                    soundMsg += ",称重完成！";
                                                }
                                                speak(soundMsg);
                                            }
                                            // If any records failed, a dialog lists them and only
                                            // the successful ones are counted; otherwise one
                                            // package is counted.
                                            if (!listOk.isEmpty()) {
                                                StringBuilder stringBuilder = new StringBuilder();
                                                stringBuilder.append("批量称重成功！");
                                                // Heading with the totals. For example, 5 records of
                                                // which 2 failed reads "共称重5单，成功称重3单".
                                                stringBuilder.append("共称重").append(model.getData().size()).append("单，").append("成功称重").append(model.getData().size() - listOk.size()).append("单").append("<br />");
                                                for (int i = 0; i < listOk.size(); i++) {
                                                    WeightModel.DataBean dateBean = listOk.get(i);
                                                    // Each failed record gets one reason, checked in
                                                    // this order: void, cancelled, reweighed, refunded
                                                    // (after == 1). A void record that was also
                                                    // reweighed shows only "出库单作废".
                                                    if ("作废".equalsIgnoreCase(dateBean.getStatus())) {
                                                        stringBuilder.append(dateBean.getIo_id()).append("　　").append(dateBean.getL_id()).append("　　").append("出库单作废").append("<br />");
                                                    } else if ("取消".equalsIgnoreCase(dateBean.getStatus())) {
                                                        stringBuilder.append(dateBean.getIo_id()).append("　　").append(dateBean.getL_id()).append("　　").append("出库单取消").append("<br />");
                                                    } else if (dateBean.isReWeigh()) {
                                                        stringBuilder.append(dateBean.getIo_id()).append("　　").append(dateBean.getL_id()).append("　　").append("重复称重").append("<br />");
                                                    } else if (dateBean.getAfter() == 1) {
                                                        stringBuilder.append(dateBean.getIo_id()).append("　　").append(dateBean.getL_id()).append("　　").append("有退款").append("<br />");
                                                    }
                                                }
                                                // Html.fromHtml turns each "<br />" into a line
                                                // break, giving one failed record per line in the
                                                // dialog.
                                                DialogJst.showError(mBaseActivity, Html.fromHtml(stringBuilder.toString()), 3);
                                                bth_package_edit.setText("");
                                                setFocusAndSetText(expressEdit, "");
                                                // Adds the successful count only. For example, 5
                                                // records with 2 failed add 3.
                                                ErpWeightSetActivity.this.packageNum += (model.getData().size() - listOk.size());
                                                ErpWeightSetActivity.this.tvPackageNum.setText("包裹数：" + ErpWeightSetActivity.this.packageNum);
                                                return false;
                                            } else {
                                                // Every record succeeded: the count goes up by one,
                                                // however many records the batch returned.
                                                showToastNoSound("称重完成！");
                                                bth_package_edit.setText("");
                                                setFocusAndSetText(expressEdit, "");
                                                ErpWeightSetActivity.this.packageNum++;
                                                ErpWeightSetActivity.this.tvPackageNum.setText("包裹数：" + ErpWeightSetActivity.this.packageNum);
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Empty body: the generic completion sound and message, the inputs are reset,
                    // and one package is counted.
                    if (needSound) {
                        if (mSp.getBoolean("weight_sound_switch", true) && mSp.getBoolean("search_sound_properties", true)) {
                            speak("称重完成！");
                        }
                        playEnd(msgTxt, "称重完成");
                        bth_package_edit.setText("");
                        setFocusAndSetText(expressEdit, "");
                        ErpWeightSetActivity.this.packageNum++;
                        ErpWeightSetActivity.this.tvPackageNum.setText("包裹数：" + ErpWeightSetActivity.this.packageNum);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return false;
            }
        }));
    }

    /**
     * Same request and reply handling as commit, with three differences: the waybill is not
     * cleared before parsing, a -2 reply opens showConfirmWindowView, which resends through
     * commit2, and an empty body resets the inputs without raising packageNum.
     */
    private void commit2(final JSONObject jsonObject, final String expressNo) {
        List<Object> param = new ArrayList<>();
        param.add(jsonObject.toJSONString());
        post("/app/wms/weigh/weigh.aspx", "WeightByTypePdaV2", param, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                final AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                try {
                    // Transport-failure handling matches commit: select, toast and speak the
                    // error, then reset(true).
                    if (!ajaxInfo.IsSuccess) {
                        int len = expressNo.length();
                        if (len > 0) {
                            try {
                                expressEdit.setSelection(0, len);
                                showToast(ajaxInfo.ErrorMsg.replaceAll("#", ""));
                                speak(ajaxInfo.ErrorMsg.replaceAll("#", ""));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        reset(true);
                        return false;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    DialogJst.showError(mBaseActivity, ex, 3);
                    return false;
                }
                try {
                    // Unlike commit, nothing is cleared here yet, so the waybill stays visible
                    // until one of the outcome branches clears it.
                    boolean needSound = true;
                    if (!StringUtil.isEmpty(ajaxInfo.SrcReturnValue)) {
                        // 有返回内容时由返回结果决定提示
                        needSound = false;
                        try {
                            System.out.println("----" + ajaxInfo.SrcReturnValue);
                            WeightModel model = JSON.parseObject(ajaxInfo.SrcReturnValue, WeightModel.class);
                            if (!model.isSuccess()) {
                                try {
                                    if (model.getErrorCode() == -2) {
                                        playAir();
                                        // Separate pop-up instance from commit's, so that
                                        // confirming resends through commit2 and keeps the
                                        // packaging code in the same JSON.
                                        showConfirmWindowView(model.getMessage(), jsonObject, expressNo);
                                    } else if (model.getErrorCode() == -1) {
                                        DialogJst.showError(mBaseActivity, model.getMessage(), 3);
                                        bth_package_edit.setText("");
                                        setFocusAndSetText(expressEdit, "");
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            if (model.isSuccess()) {
                                try {
                                    // -3 is handled as in commit: reported, not counted.
                                    if (model.getErrorCode() == -3) {
                                        if (model.getData().size() > 0) {
                                            String express = model.getData().get(0).getLogistics_company();
                                            tv_express_name.setText(express);
                                            if (mSp.getBoolean("weight_sound_switch", true)) {
                                                String soundMsg = "";
                                                if (mSp.getBoolean("weight_sound_weight", true)) {
                                                    soundMsg += (mCurrentWeight + "千克");
                                                }
                                                if (mSp.getBoolean("weight_sound_express", true)) {
                                                    soundMsg += express;
                                                }
                                                speak(soundMsg);
                                            }
                                        }
                                        showToast(model.getMessage());
                                        if (StringUtil.isNotEmpty(model.getMessage()) && model.getMessage().contains("重复称重")) {
                                            speak("重复称重");
                                        }
                                        bth_package_edit.setText("");
                                        setFocusAndSetText(expressEdit, "");
                                    } else {
                                        if (model.getData().size() <= 0) {
                                            if (mSp.getBoolean("weight_sound_switch", true) && mSp.getBoolean("search_sound_properties", true)) {
                                                speak("称重完成！");
                                            }
                                            showToastNoSound("称重完成！");
                                            bth_package_edit.setText("");
                                            setFocusAndSetText(expressEdit, "");
                                            ErpWeightSetActivity.this.packageNum++;
                                            ErpWeightSetActivity.this.tvPackageNum.setText("包裹数：" + ErpWeightSetActivity.this.packageNum);
                                            return false;
                                        }
                                        // Same failed-record filter as in commit.
                                        List<WeightModel.DataBean> listOk = new ArrayList<WeightModel.DataBean>();
                                        for (int i = 0; i < model.getData().size(); i++) {
                                            WeightModel.DataBean dataBean = model.getData().get(i);
                                            if ("作废".equalsIgnoreCase(dataBean.getStatus())
                                                    || "取消".equalsIgnoreCase(dataBean.getStatus())
                                                    || dataBean.isReWeigh()
                                                    || dataBean.getAfter() == 1) {
                                                WeightModel.DataBean dataBeanTemp = new WeightModel.DataBean();
                                                dataBeanTemp.setIo_id(dataBean.getIo_id());
                                                dataBeanTemp.setL_id(dataBean.getL_id());
                                                dataBeanTemp.setStatus(dataBean.getStatus());
                                                dataBeanTemp.setAfter(dataBean.getAfter());
                                                dataBeanTemp.setReWeigh(dataBean.isReWeigh());
                                                listOk.add(dataBeanTemp);
                                            }
                                        }
                                        if (model.getData().size() > 0) {
                                            String express = model.getData().get(0).getLogistics_company();
                                            tv_express_name.setText(express);
                                            if (mSp.getBoolean("weight_sound_switch", true)) {
                                                String soundMsg = "";
                                                if (mSp.getBoolean("weight_sound_weight", true)) {
                                                    soundMsg += (mCurrentWeight + "千克");
                                                }
                                                if (mSp.getBoolean("weight_sound_express", true)) {
                                                    soundMsg += express;
                                                }
                                                if (mSp.getBoolean("search_sound_properties", true)) {
                                                    soundMsg += ",称重完成！";
                                                }
                                                speak(soundMsg);
                                            }
                                            if (!listOk.isEmpty()) {
                                                StringBuilder stringBuilder = new StringBuilder();
                                                stringBuilder.append("批量称重成功！");
                                                stringBuilder.append("共称重").append(model.getData().size()).append("单，").append("成功称重").append(model.getData().size() - listOk.size()).append("单").append("<br />");
                                                for (int i = 0; i < listOk.size(); i++) {
                                                    WeightModel.DataBean dateBean = listOk.get(i);
                                                    if ("作废".equalsIgnoreCase(dateBean.getStatus())) {
                                                        stringBuilder.append(dateBean.getIo_id()).append("　　").append(dateBean.getL_id()).append("　　").append("出库单作废").append("<br />");
                                                    } else if ("取消".equalsIgnoreCase(dateBean.getStatus())) {
                                                        stringBuilder.append(dateBean.getIo_id()).append("　　").append(dateBean.getL_id()).append("　　").append("出库单取消").append("<br />");
                                                    } else if (dateBean.isReWeigh()) {
                                                        stringBuilder.append(dateBean.getIo_id()).append("　　").append(dateBean.getL_id()).append("　　").append("重复称重").append("<br />");
                                                    } else if (dateBean.getAfter() == 1) {
                                                        stringBuilder.append(dateBean.getIo_id()).append("　　").append(dateBean.getL_id()).append("　　").append("有退款").append("<br />");
                                                    }
                                                }
                                                DialogJst.showError(mBaseActivity, Html.fromHtml(stringBuilder.toString()), 3);
                                                bth_package_edit.setText("");
                                                setFocusAndSetText(expressEdit, "");
                                                // Counts only the successful records, as in commit.
                                                ErpWeightSetActivity.this.packageNum += (model.getData().size() - listOk.size());
                                                ErpWeightSetActivity.this.tvPackageNum.setText("包裹数：" + ErpWeightSetActivity.this.packageNum);
                                                return false;
                                            } else {
                                                showToastNoSound("称重完成！");
                                                bth_package_edit.setText("");
                                                setFocusAndSetText(expressEdit, "");
                                                ErpWeightSetActivity.this.packageNum++;
                                                ErpWeightSetActivity.this.tvPackageNum.setText("包裹数：" + ErpWeightSetActivity.this.packageNum);
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // The empty-body path here resets the fields and speaks, but leaves packageNum
                    // and its label unchanged.
                    if (needSound) {
                        if (mSp.getBoolean("weight_sound_switch", true) && mSp.getBoolean("search_sound_properties", true)) {
                            speak("称重完成！");
                        }
                        playEnd(msgTxt, "称重完成");
                        bth_package_edit.setText("");
                        setFocusAndSetText(expressEdit, "");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return false;
            }
        }));
    }

    @Override
    public void onClick(View view) {
        if (view == mResetBtn) {
            reset(false);
        } else if (view == searchBtn) {
            searchBluetooth();
        } else if (view == connectBtn) {
            // The check is on mDataList (the names shown), while the device itself is taken from
            // mDeviceList below.
            if (mDataList == null || mDataList.size() < 1) {
                showToast("尚未搜找到蓝牙设备！");
                return;
            }
            startLoading();
            // Clamps the spinner position into range. With 3 devices, a position of 4 becomes 2,
            // and -1 (no selection) becomes 0.
            int pos = mSpinner.getSelectedItemPosition();
            if (pos >= 0) {
                pos = pos >= mDeviceList.size() ? mDeviceList.size() - 1 : pos;
            } else {
                pos = 0;
            }
            BluetoothDevice device = mDeviceList.get(pos);
            connect(device);
            // Saved as name + "-:-" + address. autoConnectBlueTooth later passes this string to
            // autoConnectDevice to reconnect.
            JustSP.get().putString("bluetooth_weight_name", device.getName() + "-:-" + device.getAddress());
        } else if (view == reSelectBtn) {
            // Drops the current connection, shows the device panel and scans again.
            closeSocket();
            bthLayout.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.GONE);
            startScan();
        } else if (view == abloutBtn) {
        } else if (view == testBtn) {
            // Shows the field that onWeightSourceDataUpdated fills with the raw device data.
            testEdit.setVisibility(View.VISIBLE);
        } else if (view == this.mIvChangeMerchant) {
            showOwnerByThird();
        }
    }

    /**
     * While the device panel is shown, the first back press only switches to the info panel; a
     * later press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (bthLayout.getVisibility() == View.VISIBLE) {
            bthLayout.setVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so the settings summary is rebuilt even when the settings
        // screen was cancelled.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                showSettingInfo();
                break;


        }
    }


    /**
     * 更新设置信息
     */
    private void showSettingInfo() {
        // Shows or hides each optional section and builds the summary line. Each enabled switch
        // appends ",name", and the leading comma is dropped. For example, weight check and batch
        // on give "当前:重量校验,批量称重"; with nothing on, only "当前:" is shown.
        StringBuffer sbInit = new StringBuffer();
        sbInit.append("当前:");
        StringBuffer sb = new StringBuffer();

        if (JustSP.get().getBoolean("isWeightCheck_weight", false)) {
            sb.append(",重量校验");
            this.layout_weight_check.setVisibility(View.VISIBLE);
            // The unit suffix follows the by-weight switch: the configured weight name in
            // brackets, or "(%)".
            this.mTvWeightCheckKg.setText(JustSP.get().getBoolean("isWeightCheck_weight_by_weight", false) ? "(" + WmsConfig.getInstance().getConfig().getWeightName() + ")" : "(%)");
        } else {
            this.layout_weight_check.setVisibility(View.GONE);
        }
        if (JustSP.get().getBoolean("isExpressWeightCheck_weight", false)) {
            sb.append(",快递重量校验");
            this.layout_express_weight_check.setVisibility(View.VISIBLE);
            this.mTvSetWeightCheckKg.setText(JustSP.get().getBoolean("isExpressWeightCheck_weight_by_weight", false) ? "(" + WmsConfig.getInstance().getConfig().getWeightName() + ")" : "(%)");
        } else {
            this.layout_express_weight_check.setVisibility(View.GONE);
        }
        if (JustSP.get().getBoolean("isPacker_weight", false)) {
            this.layout_packer.setVisibility(View.VISIBLE);
            sb.append(",录入打包员");
        } else {
            this.layout_packer.setVisibility(View.GONE);
        }
        if (JustSP.get().getBoolean("isPackage_weight", false)) {
            sb.append(",包装材料登记");
            this.layout_package.setVisibility(View.VISIBLE);
        } else {
            this.layout_package.setVisibility(View.GONE);
        }
        if (JustSP.get().getBoolean("isInternationalLic_weight", false)) {
            sb.append(",自动识别国内/外运货单");
        }
        // Listed only under the same two conditions that the request uses for
        // isChannelWeightVerify.
        if (JustSP.get().getBoolean("isChannelWeightVerify_weight", false) && this._WMSSetting.IsCb) {
            sb.append(",开启渠道重量校验");
        }
        if (JustSP.get().getBoolean("isBatchWeight_weight", false)) {
            sb.append(",批量称重");
        }
        String str = sb.toString();
        if (StringUtil.isEmpty(str)) {
            tv_setting.setText(sbInit);
        } else {
            // substring(1) removes the leading comma of the first appended entry.
            sbInit.append(str.substring(1));
            tv_setting.setText(sbInit);
        }
        tv_setting.setText(sbInit);
    }

    /**
     * The current packer's name and id. The request builder and the trigger listener update them
     * from the spinner; they start from the signed-in user.
     */
    private String userName = "";
    private String uid = "";
    /**
     * Raw weigh-type response text, which getRange keeps after stripping brackets and quotes.
     */
    private String weightArrList = "";
    private WarehouseUserModel userModel;
    private DelayedTrigger trigger;
    /**
     * Packers as loaded by loadPersonList. The positions in the packer spinner index this list.
     */
    private List<WarehouseUserModel> mWarehouseUserModels = new ArrayList<WarehouseUserModel>();
    /**
     * Filled by filterUserName with each loaded user whose name contains the given text.
     */
    private List<WarehouseUserModel> modelList = new ArrayList<WarehouseUserModel>();
    /**
     * Count of weighed packages for this screen only; it is kept in memory and is not saved.
     */
    private int packageNum = 0;

    /**
     * 过滤数据
     */
    private void filterUserName(String filterStr) {
        // 清空数据
        modelList.clear();
        // 遍历
        for (WarehouseUserModel model : mWarehouseUserModels) {
            // 如果包含数据
            if (model.name.contains(filterStr)) {
                // 添加到模糊列表里面
                modelList.add(model);
            }
        }
    }

    /**
     * Fetches the warehouse users, rebuilds the packer spinner in the same order, and selects the
     * user whose name equals userName. If no name matches, the first entry is selected. Failure
     * shows the message in a dialog and leaves the old list in place.
     */
    private void loadPersonList() {
        DeliveryManager.getWarehouseUsers(this, new RequestCallBack<List<WarehouseUserModel>>() {
            @Override
            public void onSuccess(List<WarehouseUserModel> warehouseUserModels, String message) {
                try {
                    // Clears before refilling, so a repeated load replaces the list instead of
                    // appending to it.
                    mWarehouseUserModels.clear();
                    mWarehouseUserModels.addAll(warehouseUserModels);
                    packerType = new ArrayList<>();
                    int select = 0;
                    for (int i = 0; i < mWarehouseUserModels.size(); i++) {
                        packerType.add(mWarehouseUserModels.get(i).name);
                        // If names repeat, the last match wins. For example, two entries named the
                        // same as userName at 2 and 5 select 5.
                        if (mWarehouseUserModels.get(i).name.equals(userName)) {
                            select = i;
                        }
                    }
                    packerAdapter = new ArrayAdapter<String>(ErpWeightSetActivity.this, android.R.layout.simple_spinner_item, packerType);
                    packerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    bth_packer_spinner.setAdapter(packerAdapter);
                    bth_packer_spinner.setSelection(select);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                DialogJst.showError(mBaseActivity, message, 3);
            }
        });
    }

    /**
     * Loads the package weight rule. The server values are used only when Enabled is true and
     * LessWeight is below zero or MoreWeight is above zero; otherwise the stored text, or an empty
     * field, is used. For example, Enabled true, LessWeight -0.5 and MoreWeight 0.3 fill "-0.5"
     * and "0.3".
     */
    private void getLoadWeightRule() {
        List<Object> param = new ArrayList<>();
        post("/app/wms/weigh/weigh.aspx", "LoadWeightRule", param, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                final AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                try {
                    // If the request fails, nothing is changed and the fields keep whatever they
                    // held.
                    if (ajaxInfo.IsSuccess) {
                        JSONObject val = JSONObject.parseObject(ajaxInfo.SrcReturnValue);
                        // The getString null check runs first, so getDouble is never called on a
                        // missing key.
                        if (val.getString("LessWeight") != null && val.getDouble("LessWeight") < 0 && val.containsKey("Enabled") && val.getBoolean("Enabled")) {
                            mEtDownFloat.setText(val.getString("LessWeight"));
                        } else {
                            if (StringUtil.isNotEmpty(JustSP.get().getString("isWeightCheck_weight_down"))) {
                                mEtDownFloat.setText(JustSP.get().getString("isWeightCheck_weight_down"));
                            } else {
                                mEtDownFloat.setText("");
                            }
                        }
                        // The upper value must be strictly positive; 0 or a negative MoreWeight
                        // falls back to the stored value.
                        if (val.getString("MoreWeight") != null && val.getDouble("MoreWeight") > 0 && val.containsKey("Enabled") && val.getBoolean("Enabled")) {
                            mEtUpFloat.setText(val.getString("MoreWeight"));
                        } else {
                            if (StringUtil.isNotEmpty(JustSP.get().getString("isWeightCheck_weight_up"))) {
                                mEtUpFloat.setText(JustSP.get().getString("isWeightCheck_weight_up"));
                            } else {
                                mEtUpFloat.setText("");
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    DialogJst.showError(mBaseActivity, ex, 3);
                }
                return false;
            }
        }));
    }

    /**
     * Same rule as getLoadWeightRule, applied to the express tolerance fields and their own
     * preference keys.
     */
    private void getLoadLcWeightRule() {
        List<Object> param = new ArrayList<>();
        post("/app/wms/weigh/weigh.aspx", "LoadLcWeightRule", param, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                final AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                try {
                    if (ajaxInfo.IsSuccess) {
                        JSONObject val = JSONObject.parseObject(ajaxInfo.SrcReturnValue);
                        // A negative LessWeight from an enabled rule is shown as it is, sign
                        // included.
                        if (val.getString("LessWeight") != null && val.getDouble("LessWeight") < 0 && val.containsKey("Enabled") && val.getBoolean("Enabled")) {
                            mEtSetDownFloat.setText(val.getString("LessWeight"));
                        } else {
                            if (StringUtil.isNotEmpty(JustSP.get().getString("isExpressWeightCheck_weight_by_weight_down"))) {
                                mEtSetDownFloat.setText(JustSP.get().getString("isExpressWeightCheck_weight_by_weight_down"));
                            } else {
                                mEtSetDownFloat.setText("");
                            }
                        }
                        if (val.getString("MoreWeight") != null && val.getDouble("MoreWeight") > 0 && val.containsKey("Enabled") && val.getBoolean("Enabled")) {
                            mEtSetUpFloat.setText(val.getString("MoreWeight"));
                        } else {
                            if (StringUtil.isNotEmpty(JustSP.get().getString("isExpressWeightCheck_weight_by_weight_up"))) {
                                mEtSetUpFloat.setText(JustSP.get().getString("isExpressWeightCheck_weight_by_weight_up"));
                            } else {
                                mEtSetUpFloat.setText("");
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    DialogJst.showError(mBaseActivity, ex, 3);
                }
                return false;
            }
        }));
    }

    /**
     * 获取称重类型
     */
    private void getRange() {
        List<Object> param = new ArrayList<>();
        // The reply is a list of type names. Brackets and quotes are stripped and the rest is
        // split on commas, so ["A","B"] becomes A and B. The configured types whose text appears
        // in that list are kept in configuration order, with their ids in typeArrId.
        post("/app/wms/weigh/weigh.aspx", "GetWeightTypeArea", param, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                final AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                try {
                    if (!ajaxInfo.IsSuccess) {
                        DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                        return false;
                    } else {
                        weightArrList = ajaxInfo.SrcReturnValue;
                        // Removes every '[', ']' and '"' character, wherever it appears in the
                        // reply.
                        Pattern p = Pattern.compile("[\\[\\]\"]");
                        Matcher m = p.matcher(weightArrList);
                        weightArrList = m.replaceAll("");
                        weightArrList = weightArrList.trim();
                        List<String> mWeightList = Arrays.asList(weightArrList.split(","));
                        JSONArray source = ContansConfig.getCheckWeightTypeArr();
                        List<String> typeList = new ArrayList<String>();
                        // A new list rather than a cleared one; typeList and this list are filled
                        // in lockstep, so their positions match.
                        typeArrId = new ArrayList<String>();
                        for (int i = 0; i < source.size(); i++) {
                            JSONObject value = source.getJSONObject(i);
                            if (mWeightList != null && mWeightList.size() > 0) {
                                // A name that appears twice in the reply adds its configured entry
                                // twice.
                                for (String str : mWeightList) {
                                    if (str.equals(value.getString("text"))) {
                                        typeList.add(value.getString("text"));
                                        typeArrId.add(value.getString("id"));
                                    }
                                }
                            }
                        }
                        typeAdapter = new ArrayAdapter<String>(ErpWeightSetActivity.this, android.R.layout.simple_spinner_item, typeList);
                        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        typeSpinner.setAdapter(typeAdapter);
                        // Reselects the stored type id if it is still offered, otherwise the
                        // spinner keeps its default first entry.
                        if (StringUtil.isNotEmpty(JustSP.get().getString("type_weight"))) {
                            if (!typeArrId.isEmpty() && typeArrId.contains(JustSP.get().getString("type_weight")) && typeArrId.indexOf(JustSP.get().getString("type_weight")) < typeArrId.size()) {
                                typeSpinner.setSelection(typeArrId.indexOf(JustSP.get().getString("type_weight")));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogJst.showError(mBaseActivity, e, 3);
                }
                return false;
            }
        }));
    }

    /**
     * Separate pop-up and view pairs for the commit path and the commit2 path, so each
     * confirmation resends through its own method.
     */
    protected MPopWindow mMPopWindow;
    protected View mViewPop;
    protected MPopWindow mMPopWindowView;
    protected View mView;

    /**
     * Confirm pop-up for a -2 reply on the packaging path. Confirm sets ignoreOrderCancel when the
     * message mentions a return or refund after shipping, sets confirmWeightVerify, and resends
     * the same object through commit2. Cancel and the close icon only dismiss it.
     */
    protected void showConfirmWindowView(final String message, final JSONObject jsonObject, final String expressNo) {
        mView = getLayoutInflater().inflate(R.layout.popu_confirm_weight, null);
        mMPopWindowView = new MPopWindow(mView, this);
        TextView mContent = (TextView) mView.findViewById(R.id.text_content);
        mContent.setText(message);
        mView.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The object is the one from the first request, so these flags stay set on any
                // later resend of it.
                jsonObject.put("ignoreOrderCancel", message.contains("发货后退货退款") ? true : false);
                jsonObject.put("confirmWeightVerify", true);
                commit2(jsonObject, expressNo);
                mMPopWindowView.dismiss();
            }
        });
        mView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMPopWindowView.dismiss();
            }
        });
        mView.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMPopWindowView.dismiss();
            }
        });
        mMPopWindowView.showPop(mView, Gravity.CENTER, 0, 0);
    }

    /**
     * Counterpart of showConfirmWindowView for the direct waybill path: confirming resends the
     * same object through commit.
     */
    protected void showConfirmWindow(final String message, final JSONObject jsonObject, final String expressNo) {
        mViewPop = getLayoutInflater().inflate(R.layout.popu_confirm_weight, null);
        mMPopWindow = new MPopWindow(mViewPop, this);
        TextView mContent = (TextView) mViewPop.findViewById(R.id.text_content);
        mContent.setText(message);
        mViewPop.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true only when the message contains the phrase about a return or refund after
                // shipping; otherwise false is sent explicitly.
                jsonObject.put("ignoreOrderCancel", message.contains("发货后退货退款") ? true : false);
                jsonObject.put("confirmWeightVerify", true);
                commit(jsonObject, expressNo);
                mMPopWindow.dismiss();
            }
        });
        mViewPop.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMPopWindow.dismiss();
            }
        });
        mViewPop.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMPopWindow.dismiss();
            }
        });
        mMPopWindow.showPop(mViewPop, Gravity.CENTER, 0, 0);
    }

    /**
     * Does nothing if checkBlueTooth fails. With no saved device, it shows the device panel and
     * scans; with one, it shows the info panel and reconnects using the saved "name-:-address"
     * string.
     */
    private void autoConnectBlueTooth() {
        if (!checkBlueTooth()) return;
        String btName = JustSP.get().getString("bluetooth_weight_name", "");
        if (StringUtil.isEmpty(btName)) {
            infoLayout.setVisibility(View.GONE);
            bthLayout.setVisibility(View.VISIBLE);
            startScan();
        } else {
            infoLayout.setVisibility(View.VISIBLE);
            bthLayout.setVisibility(View.GONE);
            ToastUtil.getInstance().showToast("正在连接蓝牙设备...");
            autoConnectDevice(btName);
        }
    }

    /**
     * Override that rebuilds the device spinner from mDataList. A new adapter is built each time,
     * so the selection goes back to the first entry.
     */
    @Override
    protected void updateDeviceList() {
        arr_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mDataList);
        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if (mSpinner != null && arr_adapter != null) mSpinner.setAdapter(arr_adapter);
    }

    /**
     * The info panel with the weight fields replaces the device panel once connected.
     */
    @Override
    protected void onConnectSuccess() {
        bthLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A failed connection brings back the device panel, so the user can pick or search again.
     */
    @Override
    protected void onConnectFail() {
        bthLayout.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.GONE);
    }

    /**
     * The reading arrives as text and is what the Enter handler later validates and parses.
     */
    @Override
    protected void onWeightUpdated(String weight) {
        weightEdit.setText(weight);
    }

    /**
     * Raw device data goes to the test field, which the test button makes visible.
     */
    @Override
    protected void onWeightSourceDataUpdated(String sourceData) {
        testEdit.setText(sourceData);
    }
}
