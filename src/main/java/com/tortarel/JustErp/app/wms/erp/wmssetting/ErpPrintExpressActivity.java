/*
 * Looks up express-label print commands for a scanned key and sends them to network printers. The
 * user picks a key type from a popup (internal order number, product unique code, express number
 * or picking batch number). Pressing enter runs searchPost, which first requires a non-empty key
 * and at least one printer in the PrinterSetting config. keyTypeIndex ties the popup, the input
 * type and doTypeSelect together, and decides the type code sent to the server. Each returned
 * entry carries a print command and a logistics id, and each entry that has a matching printer
 * becomes a TaskPrint handed to ServicesPrint with that printer's ip and port.
 */
package com.tortarel.JustErp.app.wms.erp.wmssetting;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.PrintExpressRequestModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.contans.ContansCommon;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesPrint;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Also acts as the checked-change listener of the key type radio group, which is attached in
 * showKeyTypeSelectWindow.
 */
public class ErpPrintExpressActivity extends ErpBaseActivity implements
        RadioGroup.OnCheckedChangeListener {

    private LinearLayout mLayout;//搜索类型选择按钮
    private TextView titleTxt;
    private MPopWindow keyTypeSelectWindow;//搜索界面选择窗口

    private TextView keyTypeText;
    private TextView searchInfoText;
    private TextView msgTxt;//错误提示
    private EditText searchEdit;//搜索输入框
    /**
     * Index of the chosen key type, 0 to 3, in the order of keyTypeNameArray; doTypeSelect maps it
     * to the server type code and the popup preselects the radio button at this position.
     */
    private int keyTypeIndex = 0;


    // key类型List
    private String[] keyTypeNameArray = {"内部订单号",
            "商品唯一码", "快递单号", "拣货批次号"};
    private View popuView = null;//弹出窗口对应的view
    int yOff = 0;//搜索菜单的Y轴偏移,避免出现状态栏的问题
    /**
     * Server type code (SoId, SkuSn, LId or WaveId), set by doTypeSelect just before each request
     * and compared again in the response callback.
     */
    private String type;
    /**
     * Holds the most recently dispatched print task; each printed entry replaces it.
     */
    private TaskPrint taskPrint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_print_express);
        initComponse();
        initValue();
        // Paired with unRegisterPrintBroadcast in onDestroy.
        registerPrintBroadcast();
    }

    /**
     * 初始化界面元素
     */
    private void initComponse() {

        titleTxt = findViewById(R.id.top_title);

        searchInfoText = findViewById(R.id.search_result_text);
        msgTxt = findViewById(R.id.search_error_result_text);
        searchEdit = findViewById(R.id.ed_search);
        keyTypeText = findViewById(R.id.tv_keytype);
        mLayout = findViewById(R.id.layout_keytype_select);


        mLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showKeyTypeSelectWindow();
            }

        });

        // Sets the Done action so that the keyboard's action key reports an editor action to the
        // listener below.
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int keycode, KeyEvent event) {
                // isKeyEnter filters the action, but the listener returns true in every case, so
                // the event is consumed even when no search runs.
                if (isKeyEnter(keycode, event))
                    searchPost();
                return true;
            }
        });
        addEditChangTextListener(searchEdit);
    }


    /**
     * 初始化界面数据
     */

    private void initValue() {
        titleTxt.setText("打印快递单");
        // Placeholder summary shown until a search succeeds; a successful search replaces it with
        // the returned fields.
        searchInfoText.setText("订单号\t\t0\r\n运单号\t\t0\r\n验货时间\t0\r\n订单明细\t#");
        keyTypeText.setText(keyTypeNameArray[0]);
    }

    /**
     * 获取查询信息
     */
    private void searchPost() {
        // Removes every space character, so a key entered as "A 12" is sent as "A12"; other
        // whitespace is kept.
        final String searchKey = searchEdit.getText().toString().replaceAll(" ", "");
        hideInputSoft(searchEdit);//隐藏键盘


        if (StringUtil.isEmpty(searchKey)) {
            showToast("查询信息不能为空！");
            return;
        }

        searchEdit.clearFocus();

        // Builds a map from each configured express id to its printer id, e.g. a PrinterSetting of
        // {"A":{"id":5,...}} yields {"A":5}; this map is sent as PrinterSet.
        JSONObject printerSetObj = new JSONObject();
        String config = AppConfig.getMapVal("PrinterSetting");
        if (!StringUtil.isEmpty(config)) {
            JSONObject printerObj = JSONObject.parseObject(config);
            Set<String> printerSet = printerObj.keySet();
            for (String key : printerSet) {
                printerSetObj.put(key, printerObj.getJSONObject(key)
                        .getInteger("id"));
            }
        }

        // With no printer configured the search stops before any request is made, playing a sound
        // and opening the printer setup prompt.
        if (printerSetObj.size() < 1) {
            playAir();
            showSetPrint();

            return;
        }


        // type is refreshed here because the callback compares it; the index itself changes only
        // in onCheckedChanged.
        doTypeSelect(keyTypeIndex);

        List<Object> arr = new ArrayList<Object>();
        PrintExpressRequestModel prm = new PrintExpressRequestModel();
        prm.Type = type;
        prm.ScanText = searchKey;
        prm.lc_id = "";
        prm.PrinterSet = printerSetObj.toString();

        // Module name is the fixed prefix plus the label of the chosen key type, e.g. index 3
        // gives WaveId and the batch label is appended.
        prm.MoudleName = "PDA 打印快递单,";
        if (type.equalsIgnoreCase("SoId")) {

            prm.MoudleName = prm.MoudleName + "内部订单号";

        } else if (type.equalsIgnoreCase("SkuSn")) {
            prm.MoudleName = prm.MoudleName + "商品唯一码";

        } else if (type.equalsIgnoreCase("LId")) {
            prm.MoudleName = prm.MoudleName + "快递单号";

        } else if (type.equalsIgnoreCase("WaveId")) {

            prm.MoudleName = prm.MoudleName + "拣货批次号";
        }
        // The whole model is serialized to one JSON string and sent as the only element of the
        // argument list.
        arr.add(JSON.toJSON(prm).toString());
        startLoading();
        JustRequestUtil.post(ErpPrintExpressActivity.this, "/app/wms/print/ExpressPrint.aspx", "GetExpressPrintCmdByType", arr, new RequestCallBack() {

            @Override
            public void onSuccess(Object obj, String msg) {
                try {
                    String info = "";
                    // Clears the previous error, empties the input and refocuses it so the next
                    // key can be entered at once.
                    msgTxt.setText("");
                    searchEdit.setText("");
                    setFocus(searchEdit);
                    JSONArray jsons = JSONArray.parseArray(obj.toString());
                    JSONObject json = new JSONObject();
                    if (jsons != null) {
                        // An empty array means there is nothing to print; only the red message is
                        // shown and no sound plays.
                        if (jsons.size() == 0) {
                            msgTxt.setTextColor(Color.RED);
                            msgTxt.setText("当前批次不存在打印数据");
                        } else {
                            // Batch lookups print every returned entry; the other key types
                            // display and print a single entry.
                            if (type.equals("WaveId") && jsons.size() > 0) {
                                StringBuffer sbInfo = new StringBuffer();
                                // For batches only the batch number is displayed, not per-entry
                                // details.
                                sbInfo.append("    " + "批次号:" + searchKey + "\r\n");

                                info = sbInfo.toString();
                                if (StringUtil.isEmpty(info)) {
                                    info = "";
                                }

                                searchInfoText.setText(info);
                                if (jsons != null && jsons.size() > 0) {
                                    for (int i = 0; i < jsons.size(); i++) {
                                        JSONObject jsonObject = jsons.getJSONObject(i);
                                        if (jsonObject != null) {
                                            String printTxt = jsonObject.getString("cmd");
                                            String jacName = jsonObject.getString("lc_id");
                                            // The raw lc_id is converted to the express id that
                                            // keys the PrinterSetting config.
                                            jacName = ContansCommon.getExpressId(jacName);
                                            JSONArray ars = new JSONArray();
                                            ars.add(jacName);
                                            // checkLcSetting receives a one-element array with
                                            // that id before the printer lookup.
                                            checkLcSetting(ars);
                                            // PrinterSetting is re-read for every entry; an entry
                                            // whose express id has no configured printer is
                                            // skipped without any message.
                                            String config = AppConfig.getMapVal("PrinterSetting");
                                            if (!StringUtil.isEmpty(config)) {
                                                JSONObject printerObj = JSONObject.parseObject(config);
                                                if (printerObj.containsKey(jacName)) {
                                                    JSONObject ipConfig = printerObj.getJSONObject(jacName);
                                                    taskPrint = new TaskPrint();
                                                    taskPrint.ip = ipConfig.getString("ip");
                                                    taskPrint.printCode = printTxt;
                                                    taskPrint.port = ipConfig.getIntValue("port");
                                                    // Each printed entry gets its own TaskPrint carrying
                                                    // that printer's ip and port and the entry's cmd as
                                                    // print code.
                                                    ServicesPrint.startPrint(mBaseContext, taskPrint);
                                                }
                                            }
                                        }
                                    }

                                    // One completion sound after all entries are dispatched,
                                    // whether or not any printer matched.
                                    playEnd();
                                }
                            } else {
                                // After this loop json is the last element, so only the last entry
                                // is displayed and printed.
                                for (int i = 0; i < jsons.size(); i++) {
                                    json = jsons.getJSONObject(i);
                                }

                                StringBuffer sbInfo = new StringBuffer();
                                sbInfo.append("    " + "订单号:"
                                        + json.getString("so_id") + "\r\n");

                                sbInfo.append("    " + "运单号:"
                                        + json.getString("l_id") + "\r\n");

                                sbInfo.append("    " + "验货时间:"
                                        + json.getString("io_date") + "\r\n");

                                // Line breaks inside the sku text are removed so the detail stays
                                // on one line of the summary.
                                String sku = json.getString("sku");
                                if (!StringUtil.isEmpty(sku)) {
                                    sku = sku.replaceAll("\r\n", "");
                                }

                                sbInfo.append("    " + "订单明细:"
                                        + sku + "\r\n");

                                info = sbInfo.toString();
                                if (StringUtil.isEmpty(info)) {
                                    info = "";
                                }
                                searchInfoText.setText(info);


                                if (json != null) {

                                    String printTxt = json.getString("cmd");
                                    String jacName = json.getString("lc_id");
                                    jacName = ContansCommon.getExpressId(jacName);
                                    JSONArray ars = new JSONArray();
                                    ars.add(jacName);

                                    checkLcSetting(ars);
                                    String config = AppConfig.getMapVal("PrinterSetting");
                                    if (!StringUtil.isEmpty(config)) {
                                        JSONObject printerObj = JSONObject.parseObject(config);
                                        if (printerObj.containsKey(jacName)) {
                                            JSONObject ipConfig = printerObj.getJSONObject(jacName);
                                            taskPrint = new TaskPrint();
                                            taskPrint.ip = ipConfig.getString("ip");
                                            taskPrint.printCode = printTxt;
                                            taskPrint.port = ipConfig.getIntValue("port");
                                            ServicesPrint.startPrint(mBaseContext, taskPrint);
                                        }
                                    }
                                }

                                playEnd();
                            }
                        }
                    }
                } catch (Resources.NotFoundException e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                // On failure the key is echoed in red with the server message, the summary is
                // reset, and the input is cleared and refocused before the error dialog opens.
                msgTxt.setTextColor(Color.RED);
                msgTxt.setText(searchKey + "发货失败：" + error_msg);
                searchInfoText.setText("查询信息");
                searchEdit.setText("");
                setFocus(searchEdit);
                DialogJst.showError(mBaseActivity, error_msg, 3, searchEdit);
            }
        });
    }

    /**
     * 搜索条件选择弹窗
     */
    private void showKeyTypeSelectWindow() {
        // The popup, its radio group and yOff are built once on first use and then reused; yOff
        // adds the bottoms of the two header layouts to the status bar height so the window opens
        // below them.
        if (keyTypeSelectWindow == null) {
            popuView = getLayoutInflater().inflate(R.layout.popu_order_style_search_wms, null);
            keyTypeSelectWindow = new MPopWindow(popuView, this, true);
            yOff = findViewById(R.id.layout_erp_print_express).getBottom() + findViewById(R.id.layout_top).getBottom() + DisplayUtil.getStatusBarHeight(this);
            group = (RadioGroup) popuView.findViewById(R.id.group);
            group.setOnCheckedChangeListener(this);
            // Preselects the button at keyTypeIndex, which relies on the group's child order
            // matching keyTypeNameArray.
            RadioButton rb = (RadioButton) group.getChildAt(keyTypeIndex);
            rb.setChecked(true);
        }
        keyTypeSelectWindow.showPop(keyTypeText, Gravity.TOP | Gravity.LEFT, 0, yOff, 0);

    }

    RadioGroup group;
    private static int checkedId;

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Looks up the checked button in the popup view and uses its label for the display, the
        // input type and the new index.
        RadioButton rb = (RadioButton) popuView.findViewById(checkedId);
        keyTypeText.setText(rb.getText().toString());
        keyTypeSelectWindow.dismiss();
        setSearchEditInputType(rb.getText().toString());
        // Each label must equal one of keyTypeNameArray's entries exactly; a match clears the
        // input and sets keyTypeIndex, and a label matching none leaves the index unchanged.
        if (rb.getText().toString().equals("内部订单号")) {
            searchEdit.setText("");
            keyTypeIndex = 0;
        }

        if (rb.getText().toString().equals("商品唯一码")) {
            searchEdit.setText("");
            keyTypeIndex = 1;
        }

        if (rb.getText().toString().equals("快递单号")) {
            searchEdit.setText("");
            keyTypeIndex = 2;
        }

        if (rb.getText().toString().equals("拣货批次号")) {
            searchEdit.setText("");
            keyTypeIndex = 3;
        }
    }


    /**
     * 设置搜索框输数据类型
     *
     * @param text 搜索框文字
     */
    private void setSearchEditInputType(String text) {
        // Only the internal order number key gets a numeric keyboard; all other key types accept
        // text.
        if (text.equals("内部订单号"))
            searchEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        else
            searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    /**
     * Maps index 0 to 3 to SoId, SkuSn, LId and WaveId; any other value leaves type as it was.
     */
    private void doTypeSelect(int i) {
        switch (i) {
            case 0:
                type = "SoId";
                break;
            case 1:
                type = "SkuSn";
                break;
            case 2:
                type = "LId";
                break;
            case 3:
                type = "WaveId";
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base teardown, matching the registration in onCreate.
        unRegisterPrintBroadcast();
        super.onDestroy();
    }
}
