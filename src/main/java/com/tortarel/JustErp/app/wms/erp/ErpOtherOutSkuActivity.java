/*
 * Runs a screen that takes stock out of a warehouse by scanning item codes, collecting a batch and
 * then submitting it in one request. A code entered in the code box is checked for repeats and
 * then looked up on the server by one of three paths, chosen by warehouse settings. Each path
 * fills ActiveSkuInfo and the stock limit mMax, and setQty moves that pending item into
 * NowScanInfo while allSubmitData keeps a total per item. confirm groups the list into per-item
 * counts and posts it; success, a reset or a warehouse change starts a fresh session.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.ErpOtherOutSkuScanInfo;
import com.tortarel.JustErp.app.wms.model.UnlockModel;
import com.tortarel.JustErp.lib.logic.config.ContansConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.utils.AlertHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
按商品出库
 */

public class ErpOtherOutSkuActivity extends ErpBaseActivity {
    /**
     * Warning threshold for a typed count, read from the AUTO_MAX_NUMBER setting. Counts at or
     * above it need a confirm dialog. It is separate from mMax, which is the stock limit.
     */
    private int max;
    private View selectBtn;
    private View outTypeBtn;
    private View outUserBtn;
    private View qtyLayout;
    private TextView titleTxt;
    private TextView warehouseTxt;
    private TextView warehouseValue;
    private TextView outTypeTxt;
    private TextView outTypeValue;
    private TextView outUserTxt;
    private TextView outUserValue;
    private TextView totalInfoTxt;
    /**
     * 已出数量/可出数量
     */
    private TextView binQtyTxt;
    /**
     * 未锁定数量
     */
    private TextView unLockQtyTxt;
    private Button submitBtn;
    private Button resetBtn;
    private EditText skuEdit;
    private EditText numEdit;
    //语音输入
    private ImageView btn_speech;
    /**
     * Holds the remark sent with the submission. Voice input writes its result here.
     */
    private EditText backup_edit;
    private IatUtil mIatUtil;
    /**
     * Shows "X n" while a typed count is read as sub packs. The count handler parses n back out of
     * this label to scale the count.
     */
    private TextView subPackQtyText;
    /**
     * Last chosen labels. confirm reads the value text views, not these fields.
     */
    private String outType;
    private String outUser;

    /**
     * Current session: the accepted items, the running total, the warehouse id and the serial
     * flag. The flag is treated as undecided at -1, then becomes 1 for serial codes or 0 for plain
     * codes.
     */
    private ErpOtherOutSkuScanInfo NowScanInfo = null;
    /**
     * Item returned by the last lookup and waiting for a count. setQty adds it to the session and
     * clears it, so null means no item is pending.
     */
    private SkuInfo ActiveSkuInfo = null;
    /**
     * Every code entered this session, added before its lookup runs. verifyEnable checks it so a
     * serial code cannot be scanned twice.
     */
    private Set<Object> mSkuSNList = new HashSet<>();
    /**
     * Running quantity per SkuId for this session. It is compared with mMax so that repeated scans
     * of one item cannot exceed its stock.
     */
    private Map<String, Integer> allSubmitData = new HashMap<String, Integer>();
    /**
     * 99999 is a sentinel meaning the limit is unknown. setBinQtyTxt prints 未知 for it, and each
     * pack lookup resets to it before reading a real limit.
     */
    private int mMax = 99999;//当前商品最大可出数量

    /**
     * 标识当前是否选择skucode
     */
    private boolean isChooseSkuCode = false;
    /**
     * Out-type and user option lists. They stay null until the server replies, and until then the
     * pickers open with no menuJson.
     */
    private JSONArray config;
    private JSONArray users;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_other_out_sku);
        setUpIat();
        initComponse();
        initValue();
    }

    private void initValue() {
        // An empty setting falls back to 999999; any other value is parsed as an integer.
        max = TextUtils.isEmpty(mSp.getJustSetting("AUTO_MAX_NUMBER")) ? 999999 : Integer.valueOf(mSp.getJustSetting("AUTO_MAX_NUMBER"));
        titleTxt.setText("按商品出库");
        warehouseTxt.setText("当前：主仓");
        // Hide the count box in by-each mode, where each scan adds a count by itself.
        qtyLayout.setVisibility(isByEach ? View.GONE : View.VISIBLE);
        // Both loads are asynchronous, so the out-type and user pickers only get their menus once
        // the replies arrive.
        loadOutTypeConfig();
        loadUsersConfig();
    }

    /**
     * Binds the views and listeners, then starts the first session. It must run before initValue,
     * which writes into these views.
     */
    private void initComponse() {
        selectBtn = findViewById(R.id.otherout_sku_select_btn);
        outTypeBtn = findViewById(R.id.out_type_select_btn);
        outUserBtn = findViewById(R.id.out_user_select_btn);
        qtyLayout = findViewById(R.id.otherout_sku_num_layout);
        titleTxt = (TextView) findViewById(R.id.top_title);
        warehouseTxt = (TextView) findViewById(R.id.otherout_warehouse_txt);
        warehouseValue = (TextView) findViewById(R.id.otherout_warehouse_value);
        outTypeTxt = (TextView) findViewById(R.id.out_type_txt);
        outTypeValue = (TextView) findViewById(R.id.out_type_value);
        outUserTxt = (TextView) findViewById(R.id.out_user_txt);
        outUserValue = (TextView) findViewById(R.id.out_user_value);
        totalInfoTxt = (TextView) findViewById(R.id.otherout_sku_info_txt);
        submitBtn = (Button) findViewById(R.id.otherout_submit_btn);
        resetBtn = (Button) findViewById(R.id.reset_btn);
        skuEdit = (EditText) findViewById(R.id.otherout_sku_no_edit);
        numEdit = (EditText) findViewById(R.id.otherout_sku_num_edit);
        binQtyTxt = (TextView) findViewById(R.id.bin_qty_edit);
        subPackQtyText = (TextView) findViewById(R.id.txt_SubPackQty);

        backup_edit = (EditText) findViewById(R.id.backup_edit);
        btn_speech = (ImageView) findViewById(R.id.btn_speech);
        unLockQtyTxt = (TextView) findViewById(R.id.otherout_sku_share_txt);
        // One shared click listener dispatches on which view was tapped.
        selectBtn.setOnClickListener(btnClick);
        outTypeBtn.setOnClickListener(btnClick);
        outUserBtn.setOnClickListener(btnClick);
        submitBtn.setOnClickListener(btnClick);
        resetBtn.setOnClickListener(btnClick);
        btn_speech.setOnClickListener(btnClick);
        addEditChangTextListener(skuEdit);
        addEditChangNumTextListener(numEdit);
        // Pressing enter in the code box starts the scan flow.
        skuEdit.setOnEditorActionListener(mEditActionListener);
        // Toggling by-each mode shows or hides the count box to match the mode that switchByeach
        // reports.
        zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchByeach()) {
                    qtyLayout.setVisibility(View.GONE);
                } else {
                    qtyLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Runs when a count is entered in the count box. Non-integer text is refused. Counts at or
        // above max ask for confirmation first, and declining clears the box.
        setNumEditView(numEdit, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                final String value = numEdit.getText().toString();
                if (StringUtil.isEmpty(value) || !StringUtil.isInteger(value)) {
                    showToast(R.string.err_number);
                } else if (Integer.valueOf(value) >= max) {
                    DialogJst.sendConfrimMessage(mBaseActivity, "数量超过预设值，是否确认输入准确？", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            int qty = StringUtil.toInt(value);
                            // With batch sub packs on and a sub pack label showing, the typed
                            // count means packs. For example, 3 typed with "X 12" shown becomes 36
                            // units.
                            if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length() > 0) {
                                qty = qty * Integer.parseInt(subPackQtyText.getText().toString().replace("X ", ""));
                            }
                            setQty(qty);
                        }
                    }, new Handler() {
                        public void handleMessage(Message msg) {
                            numEdit.setText("");
                        }
                    });
                } else {
                    // Same pack scaling as the confirmed branch, applied without a dialog for
                    // counts below max.
                    int qty = StringUtil.toInt(value);
                    if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length() > 0) {
                        qty = qty * Integer.parseInt(subPackQtyText.getText().toString().replace("X ", ""));
                    }
                    setQty(qty);
                }
            }
        });
        // Default warehouse id is 1, so reLoadScanInfo can stamp the first session with it.
        warehouseValue.setText("1");
        reLoadScanInfo();
    }

    private void setUpIat() {
        // Speech results replace the remark text; recognition errors are ignored.
        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String result) {
                backup_edit.setText(result);
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * Only the code box id is handled; any other view falls to default and does nothing.
     */
    TextView.OnEditorActionListener mEditActionListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // Only an enter key or editor action proceeds. The listener returns true either way,
            // so the event is always consumed.
            if (isKeyEnter(actionId, event)) {
                String skuCode = Utility.formatSkuEx(skuEdit);
                switch (view.getId()) {
                    case R.id.otherout_sku_no_edit://商品编码scanCode
                        // In a serial-code session, a code already entered is refused and the
                        // input is reset.
                        if (!verifyEnable(skuCode)) {
                            showToast("该唯一码[" + skuCode + "]已扫描!");
                            skuEdit.setText("");
                            setFocus(skuEdit);
                            subPackQtyText.setText("");
                            subPackQtyText.setVisibility(View.GONE);
                        } else {
                            // The code is recorded before the lookup, so it counts as seen even if
                            // the lookup later fails.
                            mSkuSNList.add(skuCode);
                            // Lookup path by settings: OneToMoreSkuPick resolves the code to an
                            // item first, possibly through a picker. PackActivated uses the
                            // default pack lookup. Otherwise a plain inventory lookup is made.
                            if (_WMSSetting.OneToMoreSkuPick) {
                                loadSkuInfo(skuCode);
                            } else if (_WMSSetting.PackActivated) {
                                setSku(skuCode);
                            } else {
                                setSkuUnPackActivated(skuCode);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            return true;
        }
    };
    View.OnClickListener btnClick = new View.OnClickListener() {
        public void onClick(View v) {
            // Each picker opens ErpResultListActivity with a title and a JSON menu. Request codes
            // 100, 101 and 102 route the choice back in onActivityResult.
            if (v == selectBtn) {
                Intent toIntent = new Intent();
                Bundle bl = new Bundle();
                bl.putString("title", "选择仓库");
                bl.putString("menuJson", ContansConfig.getWareHousesArr().toJSONString());
                toIntent.setClass(ErpOtherOutSkuActivity.this, ErpResultListActivity.class);
                toIntent.putExtras(bl);
                startActivityForResult(toIntent, 100);
            } else if (v == outTypeBtn) {
                Intent toIntent = new Intent();
                Bundle bl = new Bundle();
                bl.putString("title", "选择出库类型");
                if (config != null)
                    bl.putString("menuJson", config.toJSONString());
                toIntent.setClass(ErpOtherOutSkuActivity.this, ErpResultListActivity.class);
                toIntent.putExtras(bl);
                startActivityForResult(toIntent, 101);
            } else if (v == outUserBtn) {
                Intent toIntent = new Intent();
                Bundle bl = new Bundle();
                bl.putString("title", "选择出入库人员");
                if (users != null)
                    bl.putString("menuJson", users.toJSONString());
                toIntent.setClass(ErpOtherOutSkuActivity.this, ErpResultListActivity.class);
                toIntent.putExtras(bl);
                startActivityForResult(toIntent, 102);
            } else if (v == submitBtn) {
                // An empty session only resets the input. Otherwise confirm runs once the user
                // agrees.
                if (NowScanInfo.SkuInfoList.size() == 0) {
                    showToast("尚未添加商品!");
                    skuEdit.setText("");
                    setFocus(skuEdit);
                    subPackQtyText.setText("");
                    subPackQtyText.setVisibility(View.GONE);
                } else {
                    DialogJst.sendConfrimMessage(mBaseActivity, "确认出库？", new Handler() {
                        public void handleMessage(Message msg) {
                            confirm();
                        }
                    });
                }
            } else if (v == resetBtn) {
                // Reset asks first and then discards the whole session through reLoadScanInfo.
                DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler() {
                    public void handleMessage(Message msg) {
                        reLoadScanInfo();
                    }
                });
            } else if (v == btn_speech) {
                // Without microphone permission, a tip dialog explains the need. The runtime
                // request is only made on Android 6.0 and later, where runtime permissions exist.
                if (ContextCompat.checkSelfPermission(ErpOtherOutSkuActivity.this, Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    AlertHelper.showTipDialog(ErpOtherOutSkuActivity.this, "请打开应用录音权限，使用语音输入", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                                        1246);
                            }
                            AlertHelper.dismissTipDialog();
                        }
                    });
                } else {
                    mIatUtil.ofSpeechRecord();
                }

            }
        }
    };

    /**
     * Starts an empty session for the warehouse id in warehouseValue. It clears the pending item,
     * inputs, per-item totals, labels and seen codes, and puts mMax back to its unknown sentinel.
     */
    private void reLoadScanInfo() {
        NowScanInfo = new ErpOtherOutSkuScanInfo();
        String whId = warehouseValue.getText().toString();
        NowScanInfo.wh_id = StringUtil.toInt(whId);
        ActiveSkuInfo = null;
        skuEdit.setText("");
        numEdit.setText("");
        cleanSkuInfo();
        totalInfoTxt.setText("");
        backup_edit.setText("");
        mMax = 99999;
        allSubmitData.clear();
        // 0/0 is the blank form of the submitted/limit label.
        binQtyTxt.setText("0/0");
        setFocus(skuEdit);
        subPackQtyText.setText("");
        unLockQtyTxt.setText("");
        subPackQtyText.setVisibility(View.GONE);
        mSkuSNList.clear();
    }

    /**
     * Looks up an item in its default pack for the current warehouse, sending the code and then
     * the warehouse id. On success it builds the pending SkuInfo, enforces the serial/plain rule,
     * sets mMax from fromPackQty and refreshes the labels. It then either adds a count at once or
     * waits for a typed one.
     */
    private void setSku(final String skuId) {
        try {
            String whId = warehouseValue.getText().toString();
            calcScanSkuId(skuId);

            List<Object> list = new ArrayList<Object>();
            list.add(skuId);
            list.add(whId);
            CommonRequest.getCommonRequest(
                    "/app/wms/OtherInOut/OtherOutCount.aspx",
                    "LoadSkuInfoInDefaultPack", list, this, new Handler() {
                        public void handleMessage(Message msg) {
                            try {
                                Bundle bl = msg.getData();
                                // A failed lookup clears the input and shows the server message,
                                // and NowScanInfo is left unchanged.
                                if (!bl.getBoolean("IsSuccess")) {
                                    skuEdit.setText("");
                                    setFocus(skuEdit);
                                    subPackQtyText.setText("");
                                    subPackQtyText.setVisibility(View.GONE);
                                    String msgStr = bl.getString("errorMsg");
                                    DialogJst.showError(mBaseActivity, msgStr, 3);
                                    return;
                                }
                                JSONObject jobj = JSONObject
                                        .parseObject(bl
                                                .getString("returnValue"));
                                SkuInfo si = new SkuInfo();
                                si.SkuId = jobj.getString("sku_id");
                                si.NumSkuId = jobj.getString("num_sku_id");
                                si.srcScanTxt = skuId;
                                si.ScanSkuId = skuId;
                                si.PropertiesValue = jobj
                                        .getString("properties_value");
                                si.IsSkuSN = CommonRequest.isSkuSN(
                                        skuId, si.NumSkuId);
                                /**
                                 * 子包数量
                                 */
                                si.SubPackQty = StringUtil.getIntValue(jobj, "sub_pack_qty", 0);

                                int skuIsSkuSN = si.IsSkuSN ? 1 : 0;
                                // The first looked-up item fixes the session's mode. Later items
                                // of the other kind are refused, for example a plain code after a
                                // serial one.
                                if (NowScanInfo.is_sku_sn == -1) {
                                    NowScanInfo.is_sku_sn = skuIsSkuSN;
                                } else {
                                    if (NowScanInfo.is_sku_sn != skuIsSkuSN) {
                                        showToast("唯一码和非唯一码不能混合扫，请确认!");
                                        skuEdit.setText("");
                                        setFocus(skuEdit);
                                        subPackQtyText.setText("");
                                        subPackQtyText.setVisibility(View.GONE);
                                        return;
                                    }

                                }
                                // Quantity of this item already in the session, shown in the
                                // submitted/limit label.
                                int submitData = 0;
                                if (allSubmitData.containsKey(si.SkuId))
                                    submitData = allSubmitData.get(si.SkuId);
                                // Reset to unknown first, so a limit from an earlier item never
                                // carries over when fromPackQty is absent or not numeric.
                                mMax = 99999;
                                if (jobj.containsKey("fromPackQty")) {
                                    String fromPackQty = jobj.getString("fromPackQty");
                                    if (StringUtil.isNumeric(fromPackQty)) {
                                        mMax = StringUtil.str2int(fromPackQty);
                                    }
                                }
                                // Fills the unlocked quantity label asynchronously; its result
                                // plays no part in the limit check.
                                getUnlockQty(skuId);
                                setBinQtyTxt(submitData);
                                ActiveSkuInfo = si;
                                showSkuInfo(jobj);
                                // In serial or by-each mode no count is typed. Each scan adds 1,
                                // or one sub pack's worth when ProducedBatchSkuPack is on and the
                                // SKU has a sub pack size and is not a serial code.
                                if (si.IsSkuSN || isByEach) {
                                    int qty = 1;
                                    if (!si.IsSkuSN && WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && si.SubPackQty > 0) {
                                        qty = si.SubPackQty;
                                    }
                                    setQty(qty);
                                } else {
                                    // A positive scanQty on the item is used directly. Otherwise
                                    // focus moves to the count box and the user types a count.
                                    if (si.scanQty > 0) {
                                        setQty(si.scanQty);
                                    } else {
                                        setFocus(numEdit);
                                        numEdit.setText("");
                                        // With sub packs on, the code box shows the SkuId and the
                                        // X n label appears, so the typed count is read as packs.
                                        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && si.SubPackQty > 0) {
                                            skuEdit.setText(si.SkuId);
                                            subPackQtyText.setVisibility(View.VISIBLE);
                                            subPackQtyText.setText("X " + si.SubPackQty);
                                        } else {
                                            subPackQtyText.setVisibility(View.GONE);
                                            subPackQtyText.setText("");
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                DialogJst.showError(mBaseActivity, e, 3);
                            }
                        }
                    });
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 3);
        }
    }

    /**
     * Looks up current inventory for the code when packs are off, sending the warehouse id before
     * the code, the reverse of setSku. Items from this path are always plain codes with no sub
     * pack, and the reply's qty becomes mMax.
     */
    private void setSkuUnPackActivated(final String skuId) {
        String whId = warehouseValue.getText().toString();
        List<Object> list = new ArrayList<Object>();
        list.add(whId);
        list.add(skuId);
        WMSHttpUtil.postObject(
                "/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true",
                "GetInventory", list, this, new Handler() {
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                            // A null reply is dropped without any message.
                            if (ajaxInfo != null) {
                                if (!ajaxInfo.IsSuccess) {
                                    skuEdit.setText("");
                                    setFocus(skuEdit);
                                    subPackQtyText.setText("");
                                    subPackQtyText.setVisibility(View.GONE);
                                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                                    return;
                                }
                                JSONObject jobj = (JSONObject) ajaxInfo.Obj;
                                SkuInfo si = new SkuInfo();
                                si.SkuId = jobj.getString("sku_id");
                                si.NumSkuId = null;
                                si.srcScanTxt = skuId;
                                si.ScanSkuId = skuId;
                                si.PropertiesValue = jobj.getString("properties_value");
                                // Because IsSkuSN is fixed false here, the mode check only refuses
                                // this item when the session already holds serial codes.
                                si.IsSkuSN = false;
                                si.SubPackQty = 0;
                                int skuIsSkuSN = si.IsSkuSN ? 1 : 0;
                                if (NowScanInfo.is_sku_sn == -1) {
                                    NowScanInfo.is_sku_sn = skuIsSkuSN;
                                } else {
                                    if (NowScanInfo.is_sku_sn != skuIsSkuSN) {
                                        showToast("唯一码和非唯一码不能混合扫，请确认!");
                                        skuEdit.setText("");
                                        setFocus(skuEdit);
                                        subPackQtyText.setText("");
                                        subPackQtyText.setVisibility(View.GONE);
                                        return;
                                    }
                                }
                                int submitData = 0;
                                if (allSubmitData.containsKey(si.SkuId))
                                    submitData = allSubmitData.get(si.SkuId);
                                // The stock limit is parsed straight from the reply's qty. For
                                // example, qty 8 allows at most 8 units of this SkuId across the
                                // whole session.
                                mMax = StringUtil.str2int(jobj.getString("qty"));
                                getUnlockQty(skuId);
                                setBinQtyTxt(submitData);
                                ActiveSkuInfo = si;
                                showSkuInfo(jobj);
                                // SubPackQty is forced to 0 on this path, so the sub pack branches
                                // below never apply and by-each adds exactly 1.
                                if (si.IsSkuSN || isByEach) {
                                    int qty = 1;
                                    if (!si.IsSkuSN && WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && si.SubPackQty > 0) {
                                        qty = si.SubPackQty;
                                    }
                                    setQty(qty);
                                } else {
                                    if (si.scanQty > 0) {
                                        setQty(si.scanQty);
                                    } else {
                                        setFocus(numEdit);
                                        numEdit.setText("");
                                        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && si.SubPackQty > 0) {
                                            skuEdit.setText(si.SkuId);
                                            subPackQtyText.setVisibility(View.VISIBLE);
                                            subPackQtyText.setText("X " + si.SubPackQty);
                                        } else {
                                            subPackQtyText.setVisibility(View.GONE);
                                            subPackQtyText.setText("");
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            DialogJst.showError(mBaseActivity, e, 4);
                        }
                    }

                });
    }

    /**
     * Returns false only for a repeat in a serial-code session: either the code was entered
     * before, or it is already an accepted item's ScanSkuId. Plain or undecided sessions accept
     * any code, so plain items can be scanned many times.
     */
    private boolean verifyEnable(String skuCode) {
        if (NowScanInfo.is_sku_sn != 1) return true;
        if (mSkuSNList.contains(skuCode)) {
            return false;
        }
        for (int i = 0; i < NowScanInfo.SkuInfoList.size(); i++) {
            if (TextUtils.equals(NowScanInfo.SkuInfoList.get(i).ScanSkuId, skuCode)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds qty of the pending item to the session. It checks the range 1..MaxInputCount, requires
     * serial items to be 1, requires a pending item, and keeps the item's running total within
     * mMax. For example, with 3 already taken, mMax 5 and qty 3, the total would be 6, so the
     * count is refused and nothing changes.
     */
    private void setQty(int qty) {
        if (qty > 0 && qty <= StringUtil.MaxInputCount) {
            if (NowScanInfo.is_sku_sn == 1 && qty != 1) {
                showToast("唯一码数量必须是1");
                numEdit.setText("1");
                setFocus(numEdit);
                return;
            }
            if (ActiveSkuInfo == null) {
                showToast("尚未获取商品!");
                skuEdit.setText("");
                setFocus(skuEdit);
                subPackQtyText.setText("");
                subPackQtyText.setVisibility(View.GONE);
                return;
            }
            int submitData = 0;
            // The running total, not qty alone, is what gets checked against mMax and stored.
            if (allSubmitData.containsKey(ActiveSkuInfo.SkuId)) {
                submitData = allSubmitData.get(ActiveSkuInfo.SkuId) + qty;
                if (submitData > mMax) {
                    showToast("仓库中指定商品（" + ActiveSkuInfo.SkuId + "）数量不够!");
                    numEdit.setText("");
                    return;
                }
                allSubmitData.put(ActiveSkuInfo.SkuId, submitData);
            } else {
                if (qty > mMax) {
                    showToast("仓库中指定商品（" + ActiveSkuInfo.SkuId + "）数量不够!");
                    numEdit.setText("");
                    return;
                }
                allSubmitData.put(ActiveSkuInfo.SkuId, qty);
                submitData = qty;
            }
            // Qty is this entry's own count. Repeated scans of one item become separate list
            // entries, which confirm merges later.
            ActiveSkuInfo.Qty = qty;
            NowScanInfo.SumQty += qty;
            NowScanInfo.SkuInfoList.add(ActiveSkuInfo);
            setBinQtyTxt(submitData);
            // Clearing the pending item means a second count without a new scan hits the 尚未获取商品
            // branch.
            ActiveSkuInfo = null;
            skuEdit.setText("");
            numEdit.setText("");
            setFocus(skuEdit);
            totalInfoTxt.setText(String
                    .valueOf(NowScanInfo.SumQty));
            subPackQtyText.setText("");
            subPackQtyText.setVisibility(View.GONE);
        } else {
            showToast(R.string.err_number_out);
            numEdit.setText("");
            setFocus(numEdit);
        }
    }

    /**
     * Builds and posts the out-stock request. Plain sessions merge entries by SkuId ignoring case,
     * keeping the first spelling as the key: entries ab×2 and AB×3 become ab→5. Serial sessions
     * map each scanned code to its SkuId in skusn_arg and count one per code in item_arg.
     */
    private void confirm() {
        int length = NowScanInfo.SkuInfoList.size();
        if (length == 0) {
            showToast("暂无填写数据");
            return;
        }
        Map<Object, Object> skusnArg = new HashMap<>();
        Map<String, Integer> itemArg = new HashMap<String, Integer>();
        for (int i = 0; i < length; i++) {
            SkuInfo sa = NowScanInfo.SkuInfoList.get(i);
            if (NowScanInfo.is_sku_sn != 1) {
                String skuId = sa.SkuId.toLowerCase();
                boolean isContain = false;
                Iterator<String> iterator = itemArg.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (skuId.equalsIgnoreCase(key)) {
                        itemArg.put(key, (Integer) itemArg.get(key) + sa.Qty);
                        isContain = true;
                        break;
                    }
                }
                if (!isContain) {
                    itemArg.put(sa.SkuId, sa.Qty);
                }
            } else {
                // Each serial entry counts as exactly one, whatever its Qty holds, and these keys
                // are not merged by case.
                skusnArg.put(sa.ScanSkuId, sa.SkuId);
                int qty = itemArg.get(sa.SkuId) == null ? 0 : (Integer) itemArg.get(sa.SkuId);
                itemArg.put(sa.SkuId, qty + 1);
            }

        }
        JSONObject jobj = new JSONObject();
        // item_arg and skusn_arg go in as JSON strings inside the outer object, and the whole
        // object is sent as one string argument.
        jobj.put("pack_ids", null);
        jobj.put("wh_id", NowScanInfo.wh_id);
        jobj.put("item_arg", JSONObject.toJSONString(itemArg));
        jobj.put("skusn_arg", JSONObject.toJSONString(skusnArg));
        jobj.put("remark", backup_edit.getText().toString());
        // Out type and user are sent as the chosen display text, read from the value views.
        jobj.put("out_type", outTypeValue.getText().toString());
        jobj.put("out_user", outUserValue.getText().toString());
        List<Object> list = new ArrayList<Object>();
        list.add(jobj.toJSONString());
        JustRequestUtil.post(this, "/app/wms/OtherInOut/OtherOutCount.aspx", "NewOtherOutJSON", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object response, String msg) {
                String str = response.toString();
                // A reply starting with e:, in either case, is an error message. Anything else
                // counts as success: a new session starts and then 出库成功 is shown.
                if (str.toLowerCase().indexOf("e:") == 0) {
                    DialogJst.showError(mBaseActivity, str, 3);
                } else {
                    reLoadScanInfo();
                    DialogJst.showError(mBaseActivity, "出库成功！", 0);
                }
            }

            @Override
            public void onFailure(int statusCode, String err) {
                DialogJst.showError(mBaseActivity, err, 3);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != data) {
            switch (requestCode) {
                case 100://仓库选择
                    JSONObject jobj = JSONObject.parseObject(data.getStringExtra("value"));
                    int whId = StringUtil.toInt(jobj.getString("wh_id"));
                    int currWhId = StringUtil.toInt(warehouseValue.getText().toString());
                    // Choosing the same warehouse again keeps the session; a different one resets
                    // it. warehouseValue is set first because reLoadScanInfo reads it for the new
                    // session's wh_id.
                    if (whId != currWhId) {
                        whId = StringUtil.toInt(jobj.getString("wh_id"));
                        String value = jobj.getString("text");//回掉的中文描述
                        warehouseTxt.setText("当前：" + value);
                        warehouseValue.setText(String.valueOf(whId));
                        reLoadScanInfo();
                    }
                    break;
                case 101://出库类型
                    JSONObject jobj1 = JSONObject.parseObject(data.getStringExtra("value"));
                    outType = jobj1.getString("text");//回掉的中文描述
                    outTypeTxt.setText("当前：" + outType);
                    // The value view holds the same text, and confirm reads it from there.
                    outTypeValue.setText(outType);
                    break;
                case 102://人员
                    JSONObject jobj2 = JSONObject.parseObject(data.getStringExtra("value"));
                    outUser = jobj2.getString("text");//回掉的中文描述
                    outUserTxt.setText("当前：" + outUser);
                    outUserValue.setText(outUser);
                    break;
                // Result of the sub item picker. The chosen SkuId goes straight to the pack or
                // inventory lookup, skipping loadSkuInfo, so the picker does not open again.
                case 105:
                    String skuId = data.getStringExtra("skuid");
                    if (!StringUtil.isEmpty(skuId)) {
                        isChooseSkuCode = false;
                        skuEdit.setText(skuId);
                        if (_WMSSetting.PackActivated) {
                            setSku(skuId);
                        } else {
                            setSkuUnPackActivated(skuId);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 获取商品未锁定数量
     *
     * @param skuId
     */
    private void getUnlockQty(String skuId) {
        List<Object> list = new ArrayList<Object>();
        list.add(skuId);
        JustRequestUtil.post(this, "/app/wms/Combine.aspx", "GetUnLockQty", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object response, String msg) {
                try {
                    JSONArray jsonArray = JSONArray.parseArray(response.toString());
                    if (null != jsonArray && jsonArray.size() > 0) {
                        UnlockModel unlockModel = JSON.parseObject(jsonArray.get(0).toString(), UnlockModel.class);
                        if (null != unlockModel) {
                            unLockQtyTxt.setText(String.valueOf(unlockModel.getUnlock_qty()));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
            }

        });
    }

    //加载出库类型
    private void loadOutTypeConfig() {
        // Stores the out types for the picker, giving each entry its position as index and a blank
        // value. A failed request leaves config null.
        List<Object> list = new ArrayList<>();
        JustRequestUtil.post(this, "/app/wms/otherOut/SetOutTypeAndUser.aspx", "LoadConfig", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object response, String msg) {
                config = JSONArray.parseArray(response.toString());
                for (int i = 0; i < config.size(); i++) {
                    config.getJSONObject(i).put("index", i);
                    config.getJSONObject(i).put("value", "");
                }

            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
            }

        });
    }

    //加载用户
    private void loadUsersConfig() {
        // Stores the user names for the picker, giving each entry its position as index. A failed
        // request leaves users null.
        List<Object> list = new ArrayList<>();
        JustRequestUtil.post(this, "/app/wms/otherOut/SetOutTypeAndUser.aspx", "LoadCreatorNames", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object response, String msg) {
                users = JSONArray.parseArray(response.toString());
                for (int i = 0; i < users.size(); i++) {
                    users.getJSONObject(i).put("index", i);
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
            }

        });
    }

    @Override
    protected void onDestroy() {
        // Drops view references and swaps in an empty content view before the base class tears the
        // activity down.
        selectBtn = null;
        titleTxt = null;
        warehouseTxt = null;
        warehouseValue = null;
        totalInfoTxt = null;
        submitBtn = null;
        skuEdit = null;
        numEdit = null;
        setContentView(new View(getBaseContext()));
        super.onDestroy();
    }

    /**
     * Formats the submitted/limit label. For example, 4 with mMax 10 shows 4/10, and 4 with mMax
     * at the 99999 sentinel shows 4/未知.
     */
    private void setBinQtyTxt(int submitData) {
        String upDownTxt = submitData + "/";
        if (mMax == 99999) {
            upDownTxt = upDownTxt + "未知";
        } else {
            upDownTxt = upDownTxt + mMax;
        }
        binQtyTxt.setText(upDownTxt);
    }

    @Override
    public String getEachTag() {
        return "OUT_COUNT_EACH";
    }

    /**
     * Resolves a scanned code to an item. If skuCodeItems has more than one entry and
     * isChooseSkuCode is false, ErpSkuListActivity opens under request code 105 and the input is
     * cleared. Otherwise the resolved SkuId replaces the input text, is kept in mSkuInfo and goes
     * to the same lookup routing as a direct scan.
     */
    private void loadSkuInfo(final String skuCode) {
        CommonRequest.getSkuInfo(skuCode, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                if (ajaxInfo.IsSuccess) {
                    SkuInfo skuInfo = (SkuInfo) ajaxInfo.Obj;
                    if (skuInfo.skuCodeItems != null && skuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {//当前输入的skucode包含子单品，提供用户选择一个
                        Intent intent = new Intent();
                        intent.setClass(ErpOtherOutSkuActivity.this, ErpSkuListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("skuCodeItems", skuInfo.skuCodeItems.toJSONString());
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 105);
                        setFocusAndSetText(skuEdit, "");
                    } else {
                        skuEdit.setText(skuInfo.SkuId);
                        isChooseSkuCode = false;
                        mSkuInfo = skuInfo;
                        if (_WMSSetting.PackActivated) {
                            setSku(skuInfo.SkuId);
                        } else {
                            setSkuUnPackActivated(skuInfo.SkuId);
                        }
                    }
                } else {
                    // A failed resolve shows the error and clears the input.
                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                    skuEdit.setText("");
                    return;
                }
            }
        });
    }
}
