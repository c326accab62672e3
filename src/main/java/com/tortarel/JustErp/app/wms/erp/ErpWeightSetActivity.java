/*
 * Runs the express weighing screen. It reads a live weight from a Bluetooth scale and sends one
 * weighing record per scanned waybill to the weigh.aspx server methods. On create, initValue
 * restores stored switches and loads four things asynchronously: the packer list, the allowed
 * weighing types, and the two channel tolerance rules. Separately, startScan lists bonded and
 * discovered devices so the user can pick one. After connect, a background reader thread parses
 * each chunk of scale text into currentWeight and posts action 3 to dealHandle, which copies the
 * value into weightEdit. Pressing Enter in the waybill or package-material field validates the
 * form, builds a JSON payload and calls commit or commit2. When the server answers with error code
 * -2, the payload is resubmitted through a confirmation popup.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.delivery.manager.DeliveryManager;
import com.tortarel.JustErp.app.wms.delivery.model.WarehouseUserModel;
import com.tortarel.JustErp.app.wms.model.WeightModel;
import com.tortarel.JustErp.lib.logic.config.ContansConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.lib.utils.DelayedTrigger;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.Tools;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity keeps its state in fields shared between the UI thread and one reader thread. The
 * reader thread writes currentWeight and socket. The UI thread reads currentWeight when it submits
 * a weighing. Several lists are kept index-aligned with spinners, so a spinner position can be
 * used directly as a list index.
 */
public class ErpWeightSetActivity extends ErpBaseActivity {
    private TextView msgTxt;
    private Spinner mSpinner;
    private Spinner typeSpinner;
    private Spinner deviceTypeSpinner;
    private Spinner bth_packer_spinner;
    private Button searchBtn;
    private Button connectBtn;
    private Button reSelectBtn;
    private Button abloutBtn;
    private Button testBtn;
    private RelativeLayout layout_setting;
    private View bthLayout;
    private View infoLayout;
    private TextView tv_setting;
    private SlideSwitch checkSlide;
    private RelativeLayout layout_weight_check, layout_express_weight_check;
    private LinearLayout layout_packer;
    private RelativeLayout layout_package;
    /**
     * Set by checkBlueTooth from the BluetoothManager, then replaced in searchBluetooth by
     * BluetoothAdapter.getDefaultAdapter. The delayed task in searchBluetooth and
     * initBlueToothListView both use it to cancel discovery.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Created on the reader thread in connect. It is closed by reSelectBtn and by onDestroy.
     * Closing it ends the reader loop, because that loop runs only while isConnected is true.
     */
    private BluetoothSocket socket = null;
    private BluetoothReceiver receiver;
    /**
     * Index-aligned with dataList: bonded devices come first, then devices reported by
     * BluetoothReceiver. The connect button reads the mSpinner position into this list. A new list
     * is created on every search.
     */
    private List<BluetoothDevice> deviceList;
    /**
     * Labels shown in mSpinner, one per deviceList entry, in the form "name address". An empty
     * list makes the connect button show a toast and stop.
     */
    private List<String> dataList = new ArrayList<>();
    private List<String> typeArr;
    /**
     * Server ids for the weighing types. Entry i belongs to typeArr entry i and to typeSpinner
     * position i. Until getRange fills it, the list is empty, so any submission stops with the
     * "select weighing type" toast.
     */
    private List<String> typeArrId = new ArrayList<>();
    private Handler mHandler = new Handler();
    private EditText weightEdit;
    private EditText expressEdit;
    private EditText bth_package_edit;
    private EditText testEdit;
    private EditText downFloatEdit, upFloatEdit;
    private EditText bth_set_weight_down_edit, bth_set_weight_up_edit;
    private TextView titleTxt;//标题
    private TextView resultTxg;
    private boolean isWeightCheck;//校验
    private boolean isExpressWeightCheck;//物流校验
    private boolean isInternationalLic;//国内外运单
    private boolean isChannelWeightVerify;//渠道重量校验
    protected View v;
    protected MPopWindow mMPopWindow;
    protected View mView;
    protected MPopWindow mMPopWindowView;
    private ArrayAdapter<String> arr_adapter;
    /**
     * The latest scale reading in kilograms. The reader thread writes it, and submission writes it
     * again from weightEdit. dealHandle action 3 shows it in weightEdit. It starts at 13 and is
     * used as the sent weight only when weightEdit is empty at submit time.
     */
    private float currentWeight = 13;
    private ArrayAdapter<String> packerAdapter;
    private ArrayAdapter<String> typeAdapter;
    private List<String> packerType;
    /**
     * Warehouse users from loadPersonList. Position i matches bth_packer_spinner position i, which
     * lets the submit path read the packer's name and uid by the selected position.
     */
    private List<WarehouseUserModel> mWarehouseUserModels = new ArrayList<>();
    private String userName = "";
    private String uid = "";
    private JSONArray weightArr;
    /**
     * Raw server text from GetWeightTypeArea, cleaned into a comma-separated list of type names by
     * getRange.
     */
    private String weightArrList = "";
    /**
     * Refilled by filterUserName with every user whose name contains the selected packer name.
     */
    private List<WarehouseUserModel> modelList = new ArrayList<>();
    private DelayedTrigger trigger;
    private WarehouseUserModel userModel;
    private boolean isPackage;
    private boolean isPacker;
    /**
     * Count of weighings shown in tvPackageNum. commit increases it on a normal success and when
     * the response body is empty. commit2 never changes it.
     */
    private int packageNum = 0;
    private TextView tv_express_name;
    private TextView tvPackageNum;

    /**
     * Inflates the layout before anything else. initComponse has to bind the views before
     * initValue writes to them and starts requests whose callbacks use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_weight_setting);
        initComponse();
        initValue();
    }

    /**
     * Restores settings and starts loading. Server calls run asynchronously, so their callbacks
     * may fill the spinners and tolerance fields in any order after this method returns.
     */
    private void initValue() {
        titleTxt.setText("快递称重");
        // Only schedules a device search; the search itself runs two seconds later on the main
        // thread.
        startScan();
        String startCheckWeight = mSp.getJustSetting("WEIGHT_IS_START_CHECK");
        // Boolean.parseBoolean gives false for null or any text other than "true", so a missing
        // setting turns the check off here. The isWeightCheck setting read a few lines below then
        // overwrites isWeightCheck again, so that later value is the one the submit path uses.
        setCheckFloat(Boolean.parseBoolean(startCheckWeight));
        if (StringUtil.isEmpty(startCheckWeight)) {
            setCheckFloat(false);
            checkSlide.setState(false);
        } else {
            setCheckFloat(Boolean.parseBoolean(startCheckWeight));
            checkSlide.setState(Boolean.parseBoolean(startCheckWeight));
        }
        loadPersonList();
        // Each switch is true only when its stored text is "true" in any letter case. The same
        // five flags can be replaced later by onActivityResult.
        isPackage = mSp.getJustSetting("isPackage").equalsIgnoreCase("true");
        isPacker = mSp.getJustSetting("isPacker").equalsIgnoreCase("true");
        isExpressWeightCheck = mSp.getJustSetting("isExpressWeightCheck").equalsIgnoreCase("true");
        isWeightCheck = mSp.getJustSetting("isWeightCheck").equalsIgnoreCase("true");
        isInternationalLic = mSp.getJustSetting("isInternationalLic").equalsIgnoreCase("true");
        // The channel weight check counts as on only when the stored switch is set and
        // _WMSSetting.IsCb is also true.
        isChannelWeightVerify = mSp.getJustSetting("isChannelWeightVerify").equalsIgnoreCase("true") && _WMSSetting.IsCb;
        // The default packer is the logged-in user. loadPersonList was started before this, so its
        // callback preselects this name if the list arrives after these assignments.
        trigger = new DelayedTrigger();
        userModel = new WarehouseUserModel();
        userModel.name = mSp.getUserName();
        userModel.uid = mSp.getUserID();
        userName = userModel.name;
        uid = userModel.uid;
        // When the trigger fires, it copies the packer spinner's current selection into uid and
        // userName and refreshes modelList. The submit path does the same on its own, without
        // waiting for this callback.
        trigger.setDelayedTriggerListener(new DelayedTrigger.DelayedTriggerListener() {
            @Override
            public void delayedTriggerCallBack() {
                int position = bth_packer_spinner.getSelectedItemPosition();
                String packer = mWarehouseUserModels.get(position).name;
                uid = mWarehouseUserModels.get(position).uid;
                filterUserName(packer);
                userName = packer;
            }
        });
        // These three requests are independent. getRange fills typeSpinner. The two rule loaders
        // fill the channel and logistics tolerance fields, which the submit path needs whenever
        // the matching check is on.
        getRange();
        getLoadWeightRule();
        getLoadLcWeightRule();
        showSettingInfo();
    }

    /**
     * Binds every view and wires the listeners. All three input fields share mEditEnterListener,
     * which tells them apart by view id.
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
        checkSlide = (SlideSwitch) findViewById(R.id.bth_weight_info_check_slide);
        layout_weight_check = (RelativeLayout) findViewById(R.id.layout_weight_check);
        layout_express_weight_check = (RelativeLayout) findViewById(R.id.layout_express_weight_check);
        layout_package = (RelativeLayout) findViewById(R.id.layout_package);
        layout_packer = (LinearLayout) findViewById(R.id.layout_packer);
        weightEdit = (EditText) findViewById(R.id.bth_weight_kg_edit);
        expressEdit = (EditText) findViewById(R.id.bth_weight_express_edit);
        testEdit = (EditText) findViewById(R.id.blueth_test_result_text);
        bth_package_edit = (EditText) findViewById(R.id.bth_package_edit);
        downFloatEdit = (EditText) findViewById(R.id.bth_weight_down_edit);
        upFloatEdit = (EditText) findViewById(R.id.bth_weight_up_edit);
        bth_set_weight_down_edit = (EditText) findViewById(R.id.bth_set_weight_down_edit);
        bth_set_weight_up_edit = (EditText) findViewById(R.id.bth_set_weight_up_edit);
        tv_express_name = (TextView) findViewById(R.id.tv_express_name);
        tvPackageNum = (TextView) findViewById(R.id.tvPackageNum);
        // Shows the counter at 0 from the start; commit updates the same label after each counted
        // weighing.
        tvPackageNum.setVisibility(View.VISIBLE);
        tvPackageNum.setText("包裹数：" + packageNum);

        addEditChangTextListener(expressEdit);
        addEditChangTextListener(weightEdit);
        addEditChangTextListener(bth_package_edit);
        // The waybill field takes focus first, so a barcode scan goes straight into it.
        setFocus(expressEdit, true);
        searchBtn.setOnClickListener(btnClick);
        connectBtn.setOnClickListener(btnClick);
        reSelectBtn.setOnClickListener(btnClick);
        abloutBtn.setOnClickListener(btnClick);
        testBtn.setOnClickListener(btnClick);
        // Opens the settings screen with request code 100. onActivityResult only reads the
        // returned switches for that code.
        layout_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                Bundle data = new Bundle();
                intent.setClass(ErpWeightSetActivity.this, ErpWeightSetSettingActivity.class);
                intent.putExtras(data);
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        weightEdit.setOnEditorActionListener(mEditEnterListener);
        expressEdit.setOnEditorActionListener(mEditEnterListener);
        bth_package_edit.setOnEditorActionListener(mEditEnterListener);
        // Toggling the switch changes isWeightCheck right away and saves the value under
        // WEIGHT_IS_START_CHECK.
        checkSlide.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                setCheckFloat(true);
            }

            @Override
            public void close() {
                setCheckFloat(false);
            }
        });
    }

    /**
     * 提交
     */
    private void commit(JSONObject params, String lid) {
        // Sends the payload as a single JSON string to WeightByTypePdaV2. The handler runs when
        // the response arrives. lid is the waybill number, used to select the text of the waybill
        // field if the request fails.
        List<Object> contents = new ArrayList<>();
        contents.add(params.toJSONString());
        post("/app/wms/weigh/weigh.aspx", "WeightByTypePdaV2", contents, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // A transport-level failure, IsSuccess false, only selects the first lid.length()
                // characters of the waybill field so the next scan replaces them. No message is
                // shown and the counter does not change. For lid "SF123", characters 0 to 5 are
                // selected.
                AjaxInfo wd = (AjaxInfo) msg.obj;
                if (wd.SrcReturnValue != null) {
                    Log.e("rvData:", wd.SrcReturnValue);
                }
                try {
                    if (!wd.IsSuccess) {
                        int index = lid.length();
                        //选中输入框内容
                        if (index > 0) {
                            try {
                                expressEdit.setSelection(0, index);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogJst.showError(mBaseActivity, e, 3);
                    return;
                }
                try {
                    // The waybill field is cleared before the reply body is examined, so every
                    // branch below starts with an empty field ready for the next scan.
                    setFocusAndSetText(expressEdit, "");
                    boolean isSuccess = false;
                    if (!StringUtil.isEmpty(wd.SrcReturnValue)) {
                        try {
                            System.out.println("----" + wd.SrcReturnValue);
                            // isSuccess is set before parsing. If parsing or a later step throws,
                            // the catch only logs, and the fallback block below does not run.
                            isSuccess = true;
                            WeightModel weightModel = JSON.parseObject(wd.SrcReturnValue, WeightModel.class);
                            // Among rejected results, -2 means the weight needs confirmation: the
                            // same params object is offered again through showConfirmWindow. -1
                            // shows the server message and resets both inputs. Other rejection
                            // codes get no handling here.
                            if (!weightModel.isSuccess()) {
                                if (weightModel.getErrorCode() == -2) {
                                    playAir();
                                    showConfirmWindow(weightModel.getMessage(), params, lid);
                                } else if (weightModel.getErrorCode() == -1) {
                                    DialogJst.showError(mBaseActivity, weightModel.getMessage(), 3);
                                    bth_package_edit.setText("");
                                    setFocusAndSetText(expressEdit, "");
                                }
                            }
                            if (weightModel.isSuccess()) {
                                // An accepted result with code -3 announces the first data row's
                                // logistics company and shows the server message, but does not
                                // count the parcel. Any other accepted code counts it.
                                if (weightModel.getErrorCode() == -3) {
                                    if (weightModel.getData().size() > 0) {
                                        String logistics_company = weightModel.getData().get(0).getLogistics_company();
                                        tv_express_name.setText(logistics_company);
                                        speak(logistics_company);
                                    }
                                    showToast(weightModel.getMessage());
                                    bth_package_edit.setText("");
                                    setFocusAndSetText(expressEdit, "");
                                }else {
                                    if (weightModel.getData().size() > 0) {
                                        String logistics_company = weightModel.getData().get(0).getLogistics_company();
                                        tv_express_name.setText(logistics_company);
                                        speak(logistics_company);
                                    }
                                    showToastNoSound("称重完成！");
                                    bth_package_edit.setText("");
                                    setFocusAndSetText(expressEdit, "");
                                    // The pre-increment means the label shows the new count: after
                                    // two earlier weighings it reads 3.
                                    tvPackageNum.setText("包裹数：" + ++packageNum);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached when the reply body is empty. It is treated as a finished weighing:
                    // the completion sound plays and the parcel is counted.
                    if (!isSuccess) {
                        playEnd(msgTxt, "称重完成");
                        bth_package_edit.setText("");
                        setFocusAndSetText(expressEdit, "");
                        tvPackageNum.setText("包裹数：" + ++packageNum);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Used for submissions made from the package-material field. It shares the endpoint and reply
     * codes with commit, with three differences: the waybill field is not cleared before parsing,
     * packageNum is never changed, and a -2 reply is confirmed through showConfirmWindowView,
     * which resubmits through this same method.
     */
    private void commit2(JSONObject params, String lid) {
        List<Object> contents = new ArrayList<>();
        contents.add(params.toJSONString());
        post("/app/wms/weigh/weigh.aspx", "WeightByTypePdaV2", contents, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                AjaxInfo wd = (AjaxInfo) msg.obj;
                // As in commit, a transport failure only selects lid.length() characters of the
                // waybill field and returns. Here lid is the waybill text read when Enter was
                // pressed in the package field.
                try {
                    if (!wd.IsSuccess) {
                        int index = lid.length();
                        //选中输入框内容
                        if (index > 0) {
                            try {
                                expressEdit.setSelection(0, index);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogJst.showError(mBaseActivity, e, 3);
                    return;
                }
                try {
                    boolean isSuccess = false;
                    if (!StringUtil.isEmpty(wd.SrcReturnValue)) {
                        try {
                            System.out.println("----" + wd.SrcReturnValue);
                            isSuccess = true;
                            WeightModel weightModel = JSON.parseObject(wd.SrcReturnValue, WeightModel.class);
                            // Code -2 plays the alert and opens the second popup. Code -1 shows
                            // the message and clears both the package and waybill fields.
                            if (!weightModel.isSuccess()) {
                                if (weightModel.getErrorCode() == -2) {
                                    playAir();
                                    showConfirmWindowView(weightModel.getMessage(), params, lid);
                                } else if (weightModel.getErrorCode() == -1) {
                                    DialogJst.showError(mBaseActivity, weightModel.getMessage(), 3);
                                    bth_package_edit.setText("");
                                    setFocusAndSetText(expressEdit, "");
                                }
                            }
                            // Both accepted branches announce the first data row's logistics
                            // company when one is present and reset the inputs. Neither of them
                            // counts the parcel.
                            if (weightModel.isSuccess()) {
                                if (weightModel.getErrorCode() == -3) {
                                    if (weightModel.getData().size() > 0) {
                                        String logistics_company = weightModel.getData().get(0).getLogistics_company();
                                        tv_express_name.setText(logistics_company);
                                        speak(logistics_company);
                                    }
                                    showToast(weightModel.getMessage());
                                    bth_package_edit.setText("");
                                    setFocusAndSetText(expressEdit, "");
                                }else {
                                    if (weightModel.getData().size() > 0) {
                                        String logistics_company = weightModel.getData().get(0).getLogistics_company();
                                        tv_express_name.setText(logistics_company);
                                        speak(logistics_company);
                                    }
                                    showToastNoSound("称重完成！");
                                    bth_package_edit.setText("");
                                    setFocusAndSetText(expressEdit, "");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // An empty reply body still plays the completion feedback and resets the
                    // inputs, but leaves the counter unchanged.
                    if (!isSuccess) {
                        playEnd(msgTxt, "称重完成");
                        bth_package_edit.setText("");
                        setFocusAndSetText(expressEdit, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Besides being called by the slide switch, this runs twice in initValue. Each call rewrites
     * WEIGHT_IS_START_CHECK, so the stored value always matches the last state applied.
     */
    private void setCheckFloat(boolean isCheck) {
        isWeightCheck = isCheck;
        mSp.addJustSetting("WEIGHT_IS_START_CHECK", String.valueOf(isCheck));
    }

    /**
     * Closing the socket first lets the reader thread fall out of its isConnected loop.
     * Unregistering the receiver stops device-found broadcasts from reaching lists that belong to
     * a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
        }
        titleTxt = null;
        msgTxt = null;
        mSpinner = null;
        searchBtn = null;
        connectBtn = null;
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Replaces the content with an empty View before the superclass teardown runs.
        setContentView(new View(getBaseContext()));
        super.onDestroy();
    }

    /**
     * Handles the result of the settings screen opened with request code 100. Each missing extra
     * defaults to false. If the screen returns no Intent, the current flags are kept, but the
     * summary is still redrawn.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (data != null) {
                isWeightCheck = data.getBooleanExtra("isWeightCheck", false);
                isExpressWeightCheck = data.getBooleanExtra("isExpressWeightCheck", false);
                isPacker = data.getBooleanExtra("isPacker", false);
                isPackage = data.getBooleanExtra("isPackage", false);
                isInternationalLic = data.getBooleanExtra("isInternationalLic", false);
                // This value is used as sent. Unlike initValue, it is not combined with
                // _WMSSetting.IsCb, so the payload can carry true even when that setting is off.
                // showSettingInfo applies IsCb only to the summary text.
                isChannelWeightVerify = data.getBooleanExtra("isChannelWeightVerify", false);
            }
            showSettingInfo();
        }
    }

    /**
     * Shows or hides the optional input rows to match the current flags and writes a summary of
     * the enabled features into tv_setting.
     */
    private void showSettingInfo() {
        StringBuffer sb = new StringBuffer();
        sb.append("当前:");
        //拼接
        StringBuffer tempSb = new StringBuffer();
        // Each enabled feature adds its label with a leading comma. For example, the weight check
        // plus packer entry produce ",重量校验,录入打包员".
        if (isWeightCheck) {
            tempSb.append(",重量校验");
            layout_weight_check.setVisibility(View.VISIBLE);
        } else {
            layout_weight_check.setVisibility(View.GONE);
        }
        if (isExpressWeightCheck) {
            tempSb.append(",快递重量校验");
            layout_express_weight_check.setVisibility(View.VISIBLE);
        } else {
            layout_express_weight_check.setVisibility(View.GONE);
        }
        if (isPacker) {
            tempSb.append(",录入打包员");
            layout_packer.setVisibility(View.VISIBLE);
        } else {
            layout_packer.setVisibility(View.GONE);
        }
        if (isPackage) {
            tempSb.append(",包装材料登记");
            layout_package.setVisibility(View.VISIBLE);
        } else {
            layout_package.setVisibility(View.GONE);
        }
        if (isInternationalLic) {
            tempSb.append(",自动识别国内/外运货单");
        }
        if (isChannelWeightVerify && _WMSSetting.IsCb) {
            tempSb.append(",开启渠道重量校验");
        }
        // substring(1) removes the single leading comma, so the example becomes "当前:重量校验,录入打包员".
        // With nothing enabled, only the prefix is shown.
        String str = tempSb.toString();
        if (StringUtil.isEmpty(str)) {
            tv_setting.setText(sb);
        } else {
            sb.append(str.substring(1));
            tv_setting.setText(sb);
        }
        tv_setting.setText(sb);
    }

    /**
     * Uses a substring match, so an empty str adds every user, and "Li" also matches any longer
     * name that contains it.
     */
    private void filterUserName(String str) {
        modelList.clear();
        for (WarehouseUserModel model : mWarehouseUserModels) {
            if (model.name.contains(str)) {
                modelList.add(model);
            }
        }
    }

    /**
     * Fills the packer spinner from the warehouse user list. Adapter position i is user i.
     */
    private void loadPersonList() {
        DeliveryManager.getWarehouseUsers(this, new RequestCallBack<List<WarehouseUserModel>>() {
            @Override
            public void onSuccess(List<WarehouseUserModel> data, String msg) {
                try {
                    mWarehouseUserModels.clear();
                    mWarehouseUserModels.addAll(data);
                    packerType = new ArrayList<>();
                    // sel stays 0 unless a user's name equals userName exactly. If several names
                    // match, the last one wins. With users [A, B, A] and userName A, position 2 is
                    // selected.
                    int sel = 0;
                    for (int i = 0; i < mWarehouseUserModels.size(); i++) {
                        packerType.add(mWarehouseUserModels.get(i).name);
                        if (mWarehouseUserModels.get(i).name.equals(userName)) {
                            sel = i;
                        }
                    }
                    packerAdapter = new ArrayAdapter<String>(ErpWeightSetActivity.this, android.R.layout.simple_spinner_item, packerType);
                    packerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    bth_packer_spinner.setAdapter(packerAdapter);
                    bth_packer_spinner.setSelection(sel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                DialogJst.showError(mBaseActivity, msg, 3);
            }
        });
    }

    //获取渠道重量
    private void getLoadWeightRule() {
        // Loads the channel tolerance rule. Only a negative LessWeight and a positive MoreWeight
        // are shown, and only when Enabled is true. Every other case leaves the field empty, which
        // blocks submission while the weight check is on.
        List<Object> contents = new ArrayList<>();
        post("/app/wms/weigh/weigh.aspx", "LoadWeightRule", contents, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                AjaxInfo wd = (AjaxInfo) msg.obj;
                try {
                    if (wd.IsSuccess) {
                        Log.e("----1", wd.SrcReturnValue);
                        JSONObject jsb = JSONObject.parseObject(wd.SrcReturnValue);
                        // Example: LessWeight -0.2, MoreWeight 0.3 and Enabled true fill the down
                        // field with "-0.2" and the up field with "0.3". The payload then sends
                        // less_weight -0.2 and more_weight 0.3.
                        if (jsb.getString("LessWeight") != null && jsb.getDouble("LessWeight") < 0 && jsb.containsKey("Enabled") && jsb.getBoolean("Enabled")) {//渠道下浮绝对重量
                            downFloatEdit.setText(jsb.getString("LessWeight"));
                        } else {
                            downFloatEdit.setText("");
                        }
                        if (jsb.getString("MoreWeight") != null && jsb.getDouble("MoreWeight") > 0 && jsb.containsKey("Enabled") && jsb.getBoolean("Enabled")) {//渠道上浮绝对重量
                            upFloatEdit.setText(jsb.getString("MoreWeight"));
                        } else {
                            upFloatEdit.setText("");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogJst.showError(mBaseActivity, e, 3);
                }
            }
        });
    }

    //获取物流渠道重量
    private void getLoadLcWeightRule() {
        // Loads the logistics tolerance rule into the logistics fields, with the same sign and
        // Enabled rules as the channel rule. These values are read with getInteger, not getDouble.
        List<Object> contents = new ArrayList<>();
        post("/app/wms/weigh/weigh.aspx", "LoadLcWeightRule", contents, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                AjaxInfo wd = (AjaxInfo) msg.obj;
                try {
                    if (wd.IsSuccess) {
                        Log.e("----2", wd.SrcReturnValue);
                        JSONObject jsb = JSONObject.parseObject(wd.SrcReturnValue);
                        if (jsb.getString("LessWeight") != null && jsb.getInteger("LessWeight") < 0 && jsb.containsKey("Enabled") && jsb.getBoolean("Enabled")) {//渠道下浮绝对重量
                            bth_set_weight_down_edit.setText(jsb.getString("LessWeight"));
                        } else {
                            bth_set_weight_down_edit.setText("");
                        }
                        if (jsb.getString("MoreWeight") != null && jsb.getInteger("MoreWeight") > 0 && jsb.containsKey("Enabled") && jsb.getBoolean("Enabled")) {//渠道上浮绝对重量
                            bth_set_weight_up_edit.setText(jsb.getString("MoreWeight"));
                        } else {
                            bth_set_weight_up_edit.setText("");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogJst.showError(mBaseActivity, e, 3);
                }
            }
        });
    }

    /**
     * Loads the weighing type names the server allows and keeps only those also defined in
     * ContansConfig.getCheckWeightTypeArr, with each name's id stored alongside.
     */
    private void getRange() {
        List<Object> contents = new ArrayList<>();
        post("/app/wms/weigh/weigh.aspx", "GetWeightTypeArea", contents, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                AjaxInfo wd = (AjaxInfo) msg.obj;
                try {
                    if (!wd.IsSuccess) {
                        DialogJst.showError(mBaseActivity, wd.ErrorMsg, 3);
                    } else {
                        Log.e("----", wd.SrcReturnValue);
                        weightArrList = wd.SrcReturnValue;
                        // Strips brackets and double quotes from the reply, so a JSON array reply
                        // such as ["A","B"] becomes A,B before it is split on commas.
                        String regEx = "[\\[\\]\"]";
                        Pattern p = Pattern.compile(regEx);
                        Matcher m = p.matcher(weightArrList);
                        weightArrList = m.replaceAll("").trim();
                        List<String> idArr = Arrays.asList(weightArrList.split(","));
                        weightArr = ContansConfig.getCheckWeightTypeArr();
                        typeArr = new ArrayList<>();
                        typeArrId = new ArrayList<>();
                        // The result follows the order of the local type table, not the server's
                        // order. A name the server lists twice is added twice. Names missing from
                        // the local table are dropped.
                        for (int i = 0; i < weightArr.size(); i++) {
                            JSONObject jsb = weightArr.getJSONObject(i);
                            if (idArr != null && idArr.size() > 0) {
                                for (String s : idArr) {
                                    if (s.equals(jsb.getString("text"))) {
                                        typeArr.add(jsb.getString("text"));
                                        typeArrId.add(jsb.getString("id"));
                                    }
                                }
                            }
                        }
                        Log.e("----", typeArrId.toString());
                        typeAdapter = new ArrayAdapter<String>(ErpWeightSetActivity.this, android.R.layout.simple_spinner_item, typeArr);
                        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        typeSpinner.setAdapter(typeAdapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogJst.showError(mBaseActivity, e, 3);
                }
            }
        });
    }

    /**
     * Handles Enter or the IME action from all three inputs. It always returns true, which
     * consumes the key whether or not anything was submitted.
     */
    TextView.OnEditorActionListener mEditEnterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (isKeyEnter(actionId, event)) {
                //重量
                String kg = "";
                //物流编号
                String lid = "";
                String packageId = "";
                //物流重量
                String weight = "";
                JSONObject jsb;
                // Enter in the weight field only checks that it has text and moves focus to the
                // waybill field. Nothing is sent.
                if (v.getId() == weightEdit.getId()) {//当前正在扫描重量
                    kg = v.getText().toString().trim();
                    if (StringUtil.isEmpty(kg)) {
                        showToast("请先填写重量");
                        return true;
                    }
                    //切换焦点
                    setFocus(weightEdit, false);
                    setFocus(expressEdit);
                } else if (v.getId() == expressEdit.getId()) {
                    //扫描完后关闭软键盘
                    hideInputSoft(expressEdit);
                    // A waybill submission needs a waybill number, a positive scale weight, and a
                    // weighing type. The tolerance fields must be filled when their check is on.
                    // Each failed check shows a message and returns early.
                    lid = v.getText().toString().trim();
                    if (StringUtil.isEmpty(lid)) {
                        showToast("请扫描快递单号");
                        return true;
                    }
                    weight = weightEdit.getText().toString();
                    if (StringUtil.isEmpty(weight)) {
                        showToast("当前重量为空，可能原因是因为您的称没有做适配，请联系技术支持！");
                        return true;
                    }
                    // Rejects zero as well as negative readings, using StringUtil.toFloat on the
                    // untrimmed weight text.
                    if (StringUtil.toFloat(weight) <= 0) {
                        DialogJst.showError(mBaseActivity, "请检查蓝牙称，当前称值为负数，请校验后重新称重！", 3);
                        return true;
                    }

                    // The field names are swapped: uDown is the up value and uUp is the down
                    // value. Each blank field counts as 0 unless its check is on, in which case
                    // submission stops.
                    float upFloat = 0;
                    String uDown = upFloatEdit.getText().toString().trim();//渠道上浮绝对重量
                    if (!StringUtil.isEmpty(uDown)) {
                        upFloat = StringUtil.toFloat(uDown);
                    } else {
                        if (ErpWeightSetActivity.this.isWeightCheck) {
                            showToast("开启效验后上浮不能为空！");
                            return true;
                        }
                    }
                    float downFloat = 0;
                    String uUp = downFloatEdit.getText().toString().trim();//渠道下浮绝对重量
                    if (!StringUtil.isEmpty(uUp)) {
                        downFloat = StringUtil.toFloat(uUp);
                    } else {
                        if (ErpWeightSetActivity.this.isWeightCheck) {
                            showToast("开启效验后下浮不能为空！");
                            return true;
                        }
                    }
                    float lc_upFloat = 0;
                    String lc_uDown = bth_set_weight_up_edit.getText().toString().trim();//物流上浮绝对重量
                    if (!StringUtil.isEmpty(lc_uDown)) {
                        lc_upFloat = StringUtil.toFloat(lc_uDown);
                    } else {
                        if (ErpWeightSetActivity.this.isExpressWeightCheck) {
                            showToast("开启效验后上浮不能为空！");
                            return true;
                        }
                    }
                    float lc_downFloat = 0;
                    String lc_uUp = bth_set_weight_down_edit.getText().toString().trim();//物流下浮绝对重量
                    if (!StringUtil.isEmpty(lc_uUp)) {
                        lc_downFloat = StringUtil.toFloat(lc_uUp);
                    } else {
                        if (ErpWeightSetActivity.this.isExpressWeightCheck) {
                            showToast("开启效验后下浮不能为空！");
                            return true;
                        }
                    }
                    // With package-material registration on, the waybill scan only moves focus to
                    // the package field. That field's Enter handler later submits through commit2,
                    // reading the waybill still in expressEdit.
                    if (isPackage) {
                        setFocus(expressEdit, false);
                        setFocus(bth_package_edit);
                        return true;
                    }
                    String sKg = weightEdit.getText().toString().trim();
                    // weightEdit was already checked to be non-empty, so the sent weight comes
                    // from the field, and currentWeight is updated to match it.
                    float sendWeight = currentWeight;
                    if (!StringUtil.isEmpty(sKg)) {
                        sendWeight = StringUtil.toFloat(sKg);
                        currentWeight = sendWeight;
                    }
                    // A position outside typeArrId, which includes -1 for no selection and any
                    // position while types are still loading, stops the submission.
                    int pos = typeSpinner.getSelectedItemPosition();
                    if (pos < 0 || pos >= typeArrId.size()) {
                        showToast("请选择称重类型");
                        return true;
                    }
                    int pos2 = bth_packer_spinner.getSelectedItemPosition();
                    String packer = "";
                    // If the packer list has not loaded or nothing is selected, the packer name
                    // and uid become empty strings. They are sent only when isPacker is on.
                    if (mWarehouseUserModels.size() > pos2 && pos2 > -1) {
                        packer = mWarehouseUserModels.get(pos2).name;
                    }
                    uid = mWarehouseUserModels.size() > pos2 && pos2 > -1 ? mWarehouseUserModels.get(pos2).uid : "";
                    filterUserName(packer);
                    userName = packer;
                    // The payload starts with both confirmation flags false. showConfirmWindow
                    // changes the same object to true and sends it again. less_weight and
                    // more_weight are the channel tolerances, and the lc fields are the logistics
                    // ones.
                    jsb = new JSONObject();
                    jsb.put("lId", lid);
                    jsb.put("type", typeArrId.get(pos));
                    jsb.put("weight", sendWeight);
                    if (isPacker) {
                        jsb.put("packer", uid);
                        jsb.put("packerName", userName);
                    } else {
                        jsb.put("packer", "");
                        jsb.put("packerName", "");
                    }
                    jsb.put("packageSkuId", "");
                    jsb.put("unAlert", false);
                    jsb.put("confirmWeightVerify", false);
                    jsb.put("batch", false);
                    jsb.put("verify_weight", ErpWeightSetActivity.this.isWeightCheck);
                    jsb.put("less_weight", downFloat);
                    jsb.put("more_weight", upFloat);
                    jsb.put("verify_type", "kg");
                    jsb.put("isInternationalLic", isInternationalLic);
                    jsb.put("verify_lc_weight", ErpWeightSetActivity.this.isExpressWeightCheck);
                    jsb.put("less_lc_weight", lc_downFloat);
                    jsb.put("more_lc_weight", lc_upFloat);
                    jsb.put("verify_lc_type", "kg");
                    jsb.put("isChannelWeightVerify", isChannelWeightVerify);
                    commit(jsb, lid);
                } else if (v.getId() == bth_package_edit.getId()) {
                    hideInputSoft(bth_package_edit);
                    // The package-material path repeats the waybill checks. The waybill number is
                    // taken from expressEdit, which is not trimmed and is not checked for
                    // emptiness here.
                    packageId = v.getText().toString().trim();
                    if (StringUtil.isEmpty(packageId)) {
                        showToast("请填写包装材料");
                        return true;
                    }
                    lid = expressEdit.getText().toString();
                    weight = weightEdit.getText().toString();
                    if (StringUtil.isEmpty(weight)) {
                        showToast("当前重量为空，可能原因是因为您的称没有做适配，请联系技术支持！");
                        return true;
                    }
                    if (StringUtil.toFloat(weight) <= 0) {
                        DialogJst.showError(mBaseActivity, "请检查蓝牙称，当前称值为负数，请校验后重新称重！", 3);
                        return true;
                    }
                    // Same tolerance parsing and early returns as the waybill path. Blank fields
                    // count as 0 unless the matching check is on.
                    float upFloat = 0;
                    String uDown = upFloatEdit.getText().toString().trim();//渠道上浮绝对重量
                    if (!StringUtil.isEmpty(uDown)) {
                        upFloat = StringUtil.toFloat(uDown);
                    } else {
                        if (ErpWeightSetActivity.this.isWeightCheck) {
                            showToast("开启效验后上浮不能为空！");
                            return true;
                        }
                    }
                    float downFloat = 0;
                    String uUp = downFloatEdit.getText().toString().trim();//渠道下浮绝对重量
                    if (!StringUtil.isEmpty(uUp)) {
                        downFloat = StringUtil.toFloat(uUp);
                    } else {
                        if (ErpWeightSetActivity.this.isWeightCheck) {
                            showToast("开启效验后下浮不能为空！");
                            return true;
                        }
                    }
                    float lc_upFloat = 0;
                    String lc_uDown = bth_set_weight_up_edit.getText().toString().trim();//物流上浮绝对重量
                    if (!StringUtil.isEmpty(lc_uDown)) {
                        lc_upFloat = StringUtil.toFloat(lc_uDown);
                    } else {
                        if (ErpWeightSetActivity.this.isExpressWeightCheck) {
                            showToast("开启效验后上浮不能为空！");
                            return true;
                        }
                    }
                    float lc_downFloat = 0;
                    String lc_uUp = bth_set_weight_down_edit.getText().toString().trim();//物流下浮绝对重量
                    if (!StringUtil.isEmpty(lc_uUp)) {
                        lc_downFloat = StringUtil.toFloat(lc_uUp);
                    } else {
                        if (ErpWeightSetActivity.this.isExpressWeightCheck) {
                            showToast("开启效验后下浮不能为空！");
                            return true;
                        }
                    }
                    String sKg = weightEdit.getText().toString().trim();
                    float sendWeight = currentWeight;
                    if (!StringUtil.isEmpty(sKg)) {
                        sendWeight = StringUtil.toFloat(sKg);
                        currentWeight = sendWeight;
                    }
                    int pos = typeSpinner.getSelectedItemPosition();
                    if (pos < 0 || pos >= typeArrId.size()) {
                        showToast("请选择称重类型");
                        return true;
                    }
                    int pos2 = bth_packer_spinner.getSelectedItemPosition();
                    String packer = "";
                    if (mWarehouseUserModels.size() > pos2 && pos2 > -1) {
                        packer = mWarehouseUserModels.get(pos2).name;

                    }
                    uid = mWarehouseUserModels.size() > pos2 && pos2 > -1 ? mWarehouseUserModels.get(pos2).uid : "";
                    filterUserName(packer);
                    userName = packer;
                    jsb = new JSONObject();
                    jsb.put("lId", expressEdit.getText().toString());
                    jsb.put("type", typeArrId.get(pos));
                    jsb.put("weight", sendWeight);
                    if (isPacker) {
                        jsb.put("packer", uid);
                        jsb.put("packerName", userName);
                    } else {
                        jsb.put("packer", "");
                        jsb.put("packerName", "");
                    }
                    jsb.put("packageSkuId", packageId);
                    jsb.put("unAlert", false);
                    jsb.put("confirmWeightVerify", false);
                    jsb.put("batch", false);
                    jsb.put("verify_weight", ErpWeightSetActivity.this.isWeightCheck);
                    jsb.put("less_weight", downFloat);
                    jsb.put("more_weight", upFloat);
                    jsb.put("verify_type", "kg");
                    jsb.put("isInternationalLic", isInternationalLic);
                    jsb.put("verify_lc_weight", ErpWeightSetActivity.this.isExpressWeightCheck);
                    jsb.put("less_lc_weight", lc_downFloat);
                    jsb.put("more_lc_weight", lc_upFloat);
                    jsb.put("verify_lc_type", "kg");
                    jsb.put("isChannelWeightVerify", isChannelWeightVerify);
                    // The express number is passed as lid. A transport failure in commit2 selects
                    // that many characters of the express field.
                    commit2(jsb, lid);
                }
            }
            return true;
        }
    };

    //点击按钮监听
    View.OnClickListener btnClick = new View.OnClickListener() {
        // Dispatches clicks by comparing the view with each button. abloutBtn has an empty branch,
        // so clicking it does nothing.
        @Override
        public void onClick(View v) {
            if (v == searchBtn) {
                searchBluetooth();
            } else if (v == connectBtn) {
                // The connect button needs a completed search. dataList is created empty by each
                // search and filled when devices are found.
                if (dataList == null || dataList.size() < 1) {
                    showToast("尚未搜找到蓝牙设备！");
                    return;
                }
                startLoading();
                // Clamps the spinner position into deviceList: -1 becomes 0, and with 3 devices a
                // position of 5 becomes 2.
                int pos = mSpinner.getSelectedItemPosition();
                if (pos < 0)
                    pos = 0;
                else if (pos >= deviceList.size()) {
                    pos = deviceList.size() - 1;
                }
                BluetoothDevice bluetoothDevice = deviceList.get(pos);
                connect(bluetoothDevice);
            } else if (v == reSelectBtn) {
                // Closing a connected socket ends the reader thread, and the screen returns to the
                // device picker.
                if (socket != null && socket.isConnected()) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        DialogJst.showError(mBaseActivity, e, 4);
                    }
                }
                bthLayout.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.GONE);
            } else if (v == abloutBtn) {

            } else if (v == testBtn) {
                testEdit.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Shows raw scale text in testEdit. The reader thread posts here only while testEdit is
     * visible, which happens after testBtn is clicked.
     */
    Handler dealTestHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String msgStr = (String) msg.obj;
            testEdit.setText(msgStr);
        }
    };

    /**
     * Receives the reader thread's messages on the main thread. arg1 is 1 for connected, which
     * shows the weighing form, 2 for a failed connection, which shows the picker again, and 3 for
     * a new weight, which copies currentWeight into weightEdit.
     */
    Handler dealHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int action = msg.arg1;
            if (action == 1) {
                stopLoading();
                showToast("连接成功");
                bthLayout.setVisibility(View.GONE);
                infoLayout.setVisibility(View.VISIBLE);
            } else if (action == 2) {
                stopLoading();
                showToast("蓝牙因信号问题连接失败，请多尝试几次连接！");
                bthLayout.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.GONE);
            } else if (action == 3) {
                weightEdit.setText(String.valueOf(currentWeight));
            }
        }
    };

    /**
     * Delays the first search by 2000 ms after the toast so the screen can settle first;
     * searchBluetooth then runs on the main thread.
     */
    private void startScan() {
        showToastNoSound("2秒后自动查找蓝牙设备！");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                searchBluetooth();
            }
        }, 2 * 1000);
    }

    /**
     * Lists bonded devices right away, then collects discovered ones for 8 seconds before the
     * spinner is filled. A failed capability check stops the search before the loading indicator
     * appears.
     */
    private void searchBluetooth() {
        if (!checkBlueTooth()) {
            return;
        }
        startLoading();
        deviceList = new ArrayList<BluetoothDevice>();
        dataList = new ArrayList<String>();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothAdapter.startDiscovery();
        // Labels here use getName directly. A bonded device with no name is therefore labelled
        // "null address", unlike the receiver, which turns a null name into an empty one.
        Set<BluetoothDevice> sets = bluetoothAdapter.getBondedDevices();
        for (BluetoothDevice device : sets) {
            dataList.add(device.getName() + " " + device.getAddress());
            deviceList.add(device);
        }
        IntentFilter intent = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // Any receiver from an earlier search is unregistered before a new one is registered, so
        // only one stays active.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        receiver = new BluetoothReceiver();
        registerReceiver(receiver, intent);
        // After 8000 ms discovery is cancelled and the collected labels are bound to mSpinner.
        // Devices found later are not shown until the next search.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bluetoothAdapter.cancelDiscovery();
                initBlueToothListView();
            }
        }, 8000);
    }

    /**
     * Opens an RFCOMM socket on a worker thread, because connect and the read loop both block.
     * Results go back to the UI through dealHandle.
     */
    private void connect(final BluetoothDevice bluetoothDevice) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String name = bluetoothDevice.getName();
                    name = StringUtil.isEmpty(name) ? "" : name;
                    name = name + " " + bluetoothDevice.getAddress();
                    DebugLog.e(name + "  即将通讯连接！");
                    // The socket is created from the service record UUID given here and is stored
                    // in the shared field, so the UI thread can close it later.
                    socket = bluetoothDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                    Message msg = new Message();
                    // On a failed connect, action 2 is posted and the socket is closed, then the
                    // thread ends. If the close also fails, action 2 is posted a second time.
                    try {
                        socket.connect();
                        msg.arg1 = 1;
                        dealHandle.sendMessage(msg);
                        Log.d("robin", "Connected!");
                    } catch (IOException e) {
                        e.printStackTrace();
                        try {
                            msg.arg1 = 2;
                            dealHandle.sendMessage(msg);
                            Log.d("robin", "failed to connect");
                            socket.close();
                        } catch (IOException e1) {
                            msg.arg1 = 2;
                            dealHandle.sendMessage(msg);
                        }
                        return;
                    }

                    if (socket.isConnected()) {
                        DebugLog.e("已连接");
                        byte bytes[];
                        while (socket.isConnected()) {
                            try {
                                // Each pass reads only the bytes available at that moment. A
                                // reading split across two passes is parsed as two separate
                                // strings.
                                InputStream inputStream = socket.getInputStream();
                                int length = inputStream.available();
                                bytes = new byte[length];
                                inputStream.read(bytes, 0, length);
                                String value = new String(bytes);
                                if (testEdit.getVisibility() == View.VISIBLE) {
                                    Message testMsg = new Message();
                                    testMsg.obj = value;
                                    dealTestHandle.sendMessage(testMsg);
                                }
                                // A device whose name begins with the six-character prefix tested
                                // here uses the '=' and '+' formats first. Other devices go on to
                                // the general formats below.
                                boolean isDefaultDim = !StringUtil.isEmpty(name) && name.substring(0, 6).equals("YaoHua") ? true : false;
                                if (isDefaultDim && !StringUtil.isEmpty(value)) {
                                    Log.e("value:+", value);
                                    // For these devices, the text between the first '=' and the
                                    // next '=' is read with leading zeros removed. For example,
                                    // "=001.250=" becomes "1.250".
                                    if (value.contains("=")) {
                                        String transValue = value.substring(value.indexOf("=") + 1, value.length());
                                        if (transValue.contains("="))
                                            transValue = transValue.substring(0, transValue.indexOf("="));
                                        String validValue = transValue.replaceFirst("^0*", "");
                                        currentWeight = StringUtil.toFloat(validValue);
                                        Message msg2 = new Message();
                                        msg2.arg1 = 3;
                                        dealHandle.sendMessage(msg2);
                                        continue;
                                    } else if (value.contains("+") && value.toLowerCase().indexOf("kg") > 0) {
                                        String[] kgArr = Tools.filterUnNumber(value.toLowerCase()).split(" ");
                                        if (kgArr.length > 1) {
                                            float f = StringUtil.toFloat(kgArr[1]);
                                            currentWeight = f;
                                            Message msg2 = new Message();
                                            msg2.arg1 = 3;
                                            dealHandle.sendMessage(msg2);
                                            continue;
                                        }
                                    }
                                }

                                // Format "wn…kg": "wn1.250kg\r\n" has wn at 0 and kg at 7. kg must
                                // not be the last character, so substring(2, 7) gives "1.250".
                                int startIndex = value.indexOf("wn");
                                int endIndex = value.indexOf("kg");
                                if (startIndex >= 0 && endIndex >= 4 && endIndex < value.length() - 1 && startIndex < endIndex) {
                                    String kg = value.substring(startIndex + 2, endIndex);
                                    float f = StringUtil.toFloat(kg);
                                    currentWeight = f;
                                    Message msg2 = new Message();
                                    msg2.arg1 = 3;
                                    dealHandle.sendMessage(msg2);
                                    continue;
                                }

                                // Every '+' becomes "xp", so a "+…kg" reading can use the same
                                // index test. "+ 2.50kg\r\n" becomes "xp 2.50kg\r\n", and the
                                // trimmed substring(2, 7) is "2.50".
                                String strTr = value.replaceAll("\\+", "xp");

                                boolean isResult7 = strTr.indexOf("xp") >= 0 ? true : false;
                                int startIndex7 = strTr.indexOf("xp");
                                int endIndex7 = strTr.indexOf("kg");
                                if (isResult7 & (startIndex7 >= 0) && endIndex7 >= 4 && endIndex7 < strTr.length() - 1 && startIndex7 < endIndex7) {
                                    String kg = strTr.substring(startIndex7 + 2, endIndex7).trim();
                                    float f = StringUtil.toFloat(kg);
                                    currentWeight = f;
                                    Message msg2 = new Message();
                                    msg2.arg1 = 3;
                                    dealHandle.sendMessage(msg2);
                                    continue;
                                }

                                // matches needs the whole chunk to be CRLF, text, "kg", CRLF.
                                // "\r\n3.20kg\r\n" gives group(1) "3.20".
                                if (value.matches("\r\n.*kg\r\n")) {
                                    Pattern p = Pattern.compile("\r\n(.*)kg\r\n");
                                    Matcher m = p.matcher(value);//初始化验证器
                                    String kgValue = "";
                                    if (m.matches()) {
                                        kgValue = m.group(1);
                                    }
                                    float f = StringUtil.toFloat(kgValue);
                                    currentWeight = f;
                                    Message msg2 = new Message();
                                    msg2.arg1 = 3;
                                    dealHandle.sendMessage(msg2);
                                    continue;
                                }

                                //ST,NT,1.750kg
                                strTr = value.replaceAll("\\s+", "");

                                // After all whitespace is removed, a reading needs an "ST,NT" or
                                // "US,NT" header. compValueSub is used only to tell whether a
                                // header was found.
                                String compValueSub = strTr.indexOf("ST,NT") >= 0 || strTr.indexOf("US,NT") >= 0 ? "ST,NT" : "";
                                boolean isResult = compValueSub.isEmpty() ? false : true;
                                int startIndex2 = strTr.indexOf("ST,NT,+");
                                int compValueLength = 7;
                                // When "ST,NT,+" is not found, the search is repeated without the
                                // '+', and the offset becomes 6.
                                if (startIndex2 < 0) {
                                    startIndex2 = strTr.indexOf("ST,NT,");
                                    compValueLength = 6;
                                    if (strTr.indexOf("US,NT,") >= 0) {
                                        startIndex2 = strTr.indexOf("US,NT,");
                                        compValueLength = 6;
                                    }
                                }
                                // With "+", "ST,NT,+1.750kg" has k at 12, so substring(7, 12) is
                                // "1.750". Without it, the offset is 6 and substring(6, 11) gives
                                // the same digits.
                                int endIndex2 = strTr.indexOf("kg");
                                if (isResult & startIndex2 >= 0 && endIndex2 >= 4 && endIndex2 < strTr.length() - 1 && startIndex2 < endIndex2) {
                                    String kg = strTr.substring(startIndex2 + compValueLength, endIndex2).trim();
                                    float f = StringUtil.toFloat(kg);
                                    currentWeight = f;
                                    Message msg2 = new Message();
                                    msg2.arg1 = 3;
                                    dealHandle.sendMessage(msg2);
                                    continue;
                                }

                                // For devices outside the name prefix, the text between the first
                                // two '=' signs is reversed before conversion. For example,
                                // "05.2100" becomes "0012.50".
                                if (!isDefaultDim && !StringUtil.isEmpty(value) && value.contains("=")) {
                                    Log.e("value:+", value);
                                    String transValue = value.substring(value.indexOf("=") + 1, value.length());
                                    if (transValue.contains("=")) {
                                        transValue = transValue.substring(0, transValue.indexOf("="));
                                    }
                                    // 称重值按倒序发送，先反转
                                    StringBuffer strTmep = new StringBuffer(transValue);
                                    strTmep = strTmep.reverse();
                                    String sa2 = strTmep.toString();
                                    float f = StringUtil.toFloat(sa2);
                                    currentWeight = f;
                                    Message msg2 = new Message();
                                    msg2.arg1 = 3;
                                    dealHandle.sendMessage(msg2);
                                    continue;
                                }
                                // The '+' fallback needs the '+' after position 0 and six more
                                // characters after it. With "kg" present, it reuses the second
                                // filtered token.
                                int startIndex1 = value.indexOf("+");
                                int endIndex1 = startIndex1 + 7;
                                boolean isKgHave = value.toLowerCase().indexOf("kg") > 0 ? true : false;
                                if (startIndex1 > 0 && endIndex1 <= value.length()) {
                                    if (value.contains("+") && value.toLowerCase().indexOf("kg") > 0) {
                                        String[] kgArr = Tools.filterUnNumber(value.toLowerCase()).split(" ");
                                        if (kgArr.length > 1) {
                                            float f = StringUtil.toFloat(kgArr[1]);
                                            currentWeight = f;
                                            Message msg2 = new Message();
                                            msg2.arg1 = 3;
                                            dealHandle.sendMessage(msg2);
                                            continue;
                                        }
                                    } else {
                                        // Without "kg", the six characters after '+' are read as
                                        // hundredths. "S+000125\r\n" gives "000125", and 125 / 100
                                        // = 1.25.
                                        String kg = value.substring(startIndex1 + 1, endIndex1);
                                        float f = StringUtil.toFloat(kg);
                                        currentWeight = f;
                                        currentWeight = currentWeight / 100;
                                        Message msg2 = new Message();
                                        msg2.arg1 = 3;
                                        dealHandle.sendMessage(msg2);
                                        continue;
                                    }
                                } else {
                                    // Last fallback: the second filtered token, read as grams when
                                    // the text has no "kg". A token of 1250 becomes 1.25.
                                    try {
                                        String[] kgArr = Tools.filterUnNumber(value.toLowerCase()).split(" ");
                                        if (kgArr.length > 1) {
                                            float f = StringUtil.toFloat(kgArr[1]);
                                            if (!isKgHave) {
                                                f = f / 1000;
                                            }
                                            currentWeight = f;
                                            Message msg2 = new Message();
                                            msg2.arg1 = 3;
                                            dealHandle.sendMessage(msg2);
                                            continue;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Reached only when no format matched. The 100 ms pause keeps the
                                // loop from spinning on empty or unknown chunks.
                                Thread.sleep(100);
                            } catch (IOException e) {
                                e.printStackTrace();
                                break;
                            }
                        }
                    } else {
                        DebugLog.e("连接失败");
                        msg.arg1 = 2;
                        dealHandle.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.arg1 = 2;
                    dealHandle.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Registered only during a search. It adds each discovered device to the same lists that the
     * spinner is later built from.
     */
    private class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A found device not yet listed is appended together with its label. Labels are
                // name plus address, with a null name treated as empty.
                if (!deviceList.contains(device)) {
                    deviceList.add(device);
                    String name = device.getName();
                    name = StringUtil.isEmpty(name) ? "" : name;
                    name = name + " " + device.getAddress();
                    dataList.add(name);
                }
            }
        }
    }

    /**
     * Needs the BLE system feature, a BluetoothManager and an adapter. On each failure it shows a
     * message and clicks the back button, leaving the screen.
     */
    private boolean checkBlueTooth() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            showToast("当前设备不支持BLE协议");
            if (backBtn != null) {
                backBtn.callOnClick();
            }
            return false;
        }
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            showToast("蓝牙服务无法开启！");
            backBtn.callOnClick();
            return false;
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            showToast("手机不支持蓝牙！");
            backBtn.callOnClick();
            return false;
        }
        return true;
    }

    /**
     * Binds the current device labels to mSpinner. An empty list gives an empty spinner, and the
     * connect button then refuses to connect.
     */
    private void initBlueToothListView() {
        stopLoading();
        bluetoothAdapter.cancelDiscovery();
        arr_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dataList);
        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if (mSpinner != null && arr_adapter != null) {
            mSpinner.setAdapter(arr_adapter);
        }
        stopLoading();
    }


    //显示重量校验确认框
    protected void showConfirmWindow(String content, JSONObject jsb, String lid) {
        // Both branches inflate a fresh layout and build a new popup, so each call replaces the
        // previous window object and its captured params and lid.
        if (mMPopWindow == null) {
            v = getLayoutInflater().inflate(R.layout.popu_confirm_weight, null);
            mMPopWindow = new MPopWindow(v, this);
            final TextView txtContent = (TextView) v.findViewById(R.id.text_content);
            txtContent.setText(content);

            View btnCommit = v.findViewById(R.id.btn_commit);
            btnCommit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming always sets confirmWeightVerify to true. ignoreOrderCancel is
                    // true only when the server message contains the phrase "发货后退货退款". The same
                    // params object, already changed, is then sent again through commit.
                    if (content.contains("发货后退货退款")) {
                        jsb.put("ignoreOrderCancel", true);
                        jsb.put("confirmWeightVerify", true);
                    } else {
                        jsb.put("ignoreOrderCancel", false);
                        jsb.put("confirmWeightVerify", true);
                    }
                    commit(jsb, lid);
                    mMPopWindow.dismiss();
                }
            });
            View btnCancel = v.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMPopWindow.dismiss();
                }
            });
            View ivCancel = v.findViewById(R.id.iv_cancel);
            ivCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMPopWindow.dismiss();
                }
            });
        } else {
            v = getLayoutInflater().inflate(R.layout.popu_confirm_weight, null);
            mMPopWindow = new MPopWindow(v, this);
            final TextView txtContent = (TextView) v.findViewById(R.id.text_content);
            txtContent.setText(content);

            View btnCommit = v.findViewById(R.id.btn_commit);
            btnCommit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (content.contains("发货后退货退款")) {
                        jsb.put("ignoreOrderCancel", true);
                        jsb.put("confirmWeightVerify", true);
                    } else {
                        jsb.put("ignoreOrderCancel", false);
                        jsb.put("confirmWeightVerify", true);
                    }
                    commit(jsb, lid);
                    mMPopWindow.dismiss();
                }
            });
            View btnCancel = v.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMPopWindow.dismiss();
                }
            });
            View ivCancel = v.findViewById(R.id.iv_cancel);
            ivCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMPopWindow.dismiss();
                }
            });
        }
        // The popup is shown every time. Cancel and the close icon only dismiss it, and no request
        // is sent.
        mMPopWindow.showPop(v, Gravity.CENTER, 0, 0);
    }

    /**
     * A separate popup and view for commit2's -2 replies, so the two confirmation flows do not
     * share window fields. On confirm, the payload goes back through commit2.
     */
    protected void showConfirmWindowView(String content, JSONObject jsb, String lid) {
        if (mMPopWindowView == null) {
            mView = getLayoutInflater().inflate(R.layout.popu_confirm_weight, null);
            mMPopWindowView = new MPopWindow(mView, this);
            final TextView txtContent = (TextView) mView.findViewById(R.id.text_content);
            txtContent.setText(content);

            View btnCommit = mView.findViewById(R.id.btn_commit);
            btnCommit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (content.contains("发货后退货退款")) {
                        jsb.put("ignoreOrderCancel", true);
                        jsb.put("confirmWeightVerify", true);
                    } else {
                        jsb.put("ignoreOrderCancel", false);
                        jsb.put("confirmWeightVerify", true);
                    }
                    // Resubmitting through commit2 keeps the package-material behaviour: the
                    // waybill field is not cleared first, and the parcel count is not changed.
                    commit2(jsb, lid);
                    mMPopWindowView.dismiss();
                }
            });
            View btnCancel = mView.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMPopWindowView.dismiss();
                }
            });
            View ivCancel = mView.findViewById(R.id.iv_cancel);
            ivCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMPopWindowView.dismiss();
                }
            });
        } else {
            mView = getLayoutInflater().inflate(R.layout.popu_confirm_weight, null);
            mMPopWindowView = new MPopWindow(mView, this);
            final TextView txtContent = (TextView) mView.findViewById(R.id.text_content);
            txtContent.setText(content);

            View btnCommit = mView.findViewById(R.id.btn_commit);
            btnCommit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (content.contains("发货后退货退款")) {
                        jsb.put("ignoreOrderCancel", true);
                        jsb.put("confirmWeightVerify", true);
                    } else {
                        jsb.put("ignoreOrderCancel", false);
                        jsb.put("confirmWeightVerify", true);
                    }
                    commit2(jsb, lid);
                    mMPopWindowView.dismiss();
                }
            });
            View btnCancel = mView.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMPopWindowView.dismiss();
                }
            });
            View ivCancel = mView.findViewById(R.id.iv_cancel);
            ivCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMPopWindowView.dismiss();
                }
            });
        }
        mMPopWindowView.showPop(mView, Gravity.CENTER, 0, 0);
    }
}
