/*
 * Lets an operator choose what kind of key to search by, enter or scan that key, and ask the
 * server for express-label print commands, which are then sent to network printers. onCreate wires
 * the views and sets defaults. searchPost builds the request from the saved PrinterSetting and
 * posts it; its callback shows a summary and starts one print task per returned row that has a
 * configured printer. The popup selection writes keyTypeIndex, and doTypeSelect turns that index
 * into the type code just before each request, so the two share that state.
 */
package com.tortarel.JustErp.app.wms.erp;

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
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.contans.ContansCommon;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesPrint;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.utils.DisplayUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 打印快递单
 */
public class ErpPrintExpressActivity extends ErpBaseActivity implements RadioGroup.OnCheckedChangeListener {

    private EditText searchEdit;
    private TextView keyTypeText;
    private TextView titleTxt, searchInfoText, msgTxt;
    private LinearLayout mLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_print_express);
        // initComponse must run before initValue, because initValue writes into the TextViews that
        // initComponse looks up.
        initComponse();
        initValue();
        registerPrintBroadcast();
    }

    private void initComponse() {
        titleTxt = (TextView) findViewById(R.id.top_title);
        searchInfoText = (TextView) findViewById(R.id.search_result_text);
        msgTxt = (TextView) findViewById(R.id.search_error_result_text);
        searchEdit = (EditText) findViewById(R.id.ed_search);
        keyTypeText = (TextView) findViewById(R.id.tv_keytype);
        mLayout = (LinearLayout) findViewById(R.id.layout_keytype_select);
        mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyTypeSelectWindow();
            }
        });
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // The search runs only for an Enter or Done action, but returning true consumes
                // every editor action, including ones that do nothing.
                if (isKeyEnter(actionId, event)) {
                    searchPost();
                }
                return true;
            }
        });
        addEditChangTextListener(searchEdit);
    }
    /**
     * The label order must match the indexes set in onCheckedChanged and the cases in
     * doTypeSelect: 0 SoId, 1 SkuSn, 2 LId, 3 WaveId.
     */
    private String[] keyTypeNameArray = {"内部订单号", "商品唯一码", "快递单号", "拣货批次号"};
    private int keyTypeIndex = 0;

    private void initValue() {
        titleTxt.setText("打印快递单");
        searchInfoText.setText("订单号\t\t0\r\n运单号\t\t0\r\n验货时间\t0\r\n订单明细\t#");
        keyTypeText.setText(keyTypeNameArray[keyTypeIndex]);
    }

    private void searchPost() {
        // Only space characters are removed, so "12 34" becomes "1234" while tabs and line breaks
        // stay.
        final String searchKey = searchEdit.getText().toString().replaceAll(" ", "");
        hideInputSoft(searchEdit);
        if (StringUtil.isEmpty(searchKey)) {
            showToast("查询信息不能为空！");
            return;
        }
        searchEdit.clearFocus();
        JSONObject ps = new JSONObject();
        // PrinterSetting is a JSON object keyed by carrier id, each value holding id, ip and port;
        // for example {"A":{"id":3,...}} yields ps {"A":3}, which is sent to the server as
        // PrinterSet.
        String printerSetting = AppConfig.getMapVal("PrinterSetting");
        if (!StringUtil.isEmpty(printerSetting)) {
            JSONObject ppSetting = JSONObject.parseObject(printerSetting);
            for (String key : ppSetting.keySet()) {
                JSONObject singlePrint = ppSetting.getJSONObject(key);
                ps.put(key, singlePrint.getInteger("id"));
            }
        }
        // With no printer configured nothing is posted; the user gets a sound and the
        // printer-setup prompt instead.
        if (ps.size() < 1) {
            playAir();
            showSetPrint();
            return;
        }
        // type must be set from the current index here, because both the request and the success
        // callback read it.
        doTypeSelect(keyTypeIndex);
        List<Object> newList = new ArrayList<Object>();
        PrintExpressRequestModel model = new PrintExpressRequestModel();
        model.Type = type;
        model.ScanText = searchKey;
        // The request leaves lc_id blank; each returned row supplies its own lc_id, which picks
        // the printer.
        model.lc_id = "";
        model.PrinterSet = ps.toString();
        model.MoudleName = "PDA 打印快递单,";
        if (type.equalsIgnoreCase("SoId")) {
            model.MoudleName += "内部订单号";
        } else if (type.equalsIgnoreCase("SkuSn")) {
            model.MoudleName += "商品唯一码";
        } else if (type.equalsIgnoreCase("LId")) {
            model.MoudleName += "快递单号";
        } else if (type.equalsIgnoreCase("WaveId")) {
            model.MoudleName += "拣货批次号";
        }

        // The whole model is serialised to one JSON string and sent as the single call parameter.
        newList.add(JSON.toJSON(model).toString());
        startLoading();
        JustRequestUtil.post(this, "/app/wms/print/ExpressPrint.aspx", "GetExpressPrintCmdByType", newList, new RequestCallBack() {

            @Override
            public void onSuccess(Object response, String callbackJson) {
                // The input and error line are reset before parsing, so the field is ready for the
                // next scan even when no data comes back.
                try {
                    msgTxt.setText("");
                    searchEdit.setText("");
                    setFocus(searchEdit);
                    JSONArray returnArray = JSONArray.parseArray(response.toString());
                    JSONObject returnObject = new JSONObject();
                    // A null parse result ends the callback with no message or sound.
                    if (returnArray == null) {
                        return;
                    }
                    if (returnArray.isEmpty()) {
                        msgTxt.setTextColor(Color.RED);
                        msgTxt.setText("当前批次不存在打印数据");
                        return;
                    }
                    // An empty array has already returned, so this branch handles every type
                    // except WaveId.
                    if (!type.equals("WaveId") || returnArray.size() <= 0) {
                        // The loop leaves returnObject holding the last element, so the summary
                        // and the print below use that row.
                        for (int i = 0; i < returnArray.size(); i++) {
                            returnObject = returnArray.getJSONObject(i);
                        }
                        StringBuffer sb = new StringBuffer();
                        sb.append("    订单号:" + returnObject.getString("so_id") + "\r\n");
                        sb.append("    运单号:" + returnObject.getString("l_id") + "\r\n");
                        sb.append("    验货时间:" + returnObject.getString("io_date") + "\r\n");
                        String sku = returnObject.getString("sku");
                        if (!StringUtil.isEmpty(sku)) {
                            sku = sku.replaceAll("\r\n", "");
                        }
                        sb.append("    订单明细:" + sku + "\r\n");
                        String result = sb.toString();
                        if (StringUtil.isEmpty(result)) {
                            result = "";
                        }
                        searchInfoText.setText(result);
                        if (returnObject != null) {
                            String cmd = returnObject.getString("cmd");
                            // The raw lc_id is passed through getExpressId, and the result is the
                            // key looked up in PrinterSetting.
                            String lc_id = ContansCommon.getExpressId(returnObject.getString("lc_id"));
                            JSONArray array = new JSONArray();
                            array.add(lc_id);
                            checkLcSetting(array);
                            // PrinterSetting is read again rather than reusing ps, because
                            // printing needs ip and port, which ps does not keep.
                            String printerSetting = AppConfig.getMapVal("PrinterSetting");
                            if (!StringUtil.isEmpty(printerSetting)) {
                                JSONObject setting = JSONObject.parseObject(printerSetting);
                                // If no printer is set for this carrier, nothing prints, yet
                                // playEnd still plays.
                                if (setting.containsKey(lc_id)) {
                                    JSONObject singlePrint = setting.getJSONObject(lc_id);
                                    String ip = singlePrint.getString("ip");
                                    int port = singlePrint.getIntValue("port");
                                    taskPrint = new TaskPrint();
                                    taskPrint.ip = ip;
                                    taskPrint.printCode = cmd;
                                    taskPrint.port = port;
                                    ServicesPrint.startPrint(mBaseContext, taskPrint);
                                }
                            }
                        }
                        playEnd();
                    } else if (type.equals("WaveId") && returnArray.size() > 0) {
                        // For a wave, the summary shows only the scanned batch number, not the
                        // details of each order.
                        String result = new StringBuffer().append("    批次号:" + searchKey + "\r\n").toString();
                        if (StringUtil.isEmpty(result)) {
                            result = "";
                        }
                        searchInfoText.setText(result);
                        if (returnArray.size() > 0) {
                            // Each row in a wave gets its own TaskPrint and print call; the
                            // taskPrint field ends up holding the last one.
                            for (int i = 0; i < returnArray.size(); i++) {
                                returnObject = returnArray.getJSONObject(i);
                                if (returnObject != null) {
                                    String cmd = returnObject.getString("cmd");
                                    String lc_id = ContansCommon.getExpressId(returnObject.getString("lc_id"));
                                    JSONArray array = new JSONArray();
                                    array.add(lc_id);
                                    checkLcSetting(array);
                                    String printerSetting = AppConfig.getMapVal("PrinterSetting");
                                    if (!StringUtil.isEmpty(printerSetting)) {
                                        JSONObject setting = JSONObject.parseObject(printerSetting);
                                        if (setting.containsKey(lc_id)) {
                                            JSONObject singlePrint = setting.getJSONObject(lc_id);
                                            String ip = singlePrint.getString("ip");
                                            int port = singlePrint.getIntValue("port");
                                            taskPrint = new TaskPrint();
                                            taskPrint.ip = ip;
                                            taskPrint.printCode = cmd;
                                            taskPrint.port = port;
                                            ServicesPrint.startPrint(mBaseContext, taskPrint);
                                        }
                                    }
                                }
                            }
                        }
                        playEnd();
                    }
                } catch (Resources.NotFoundException e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // On failure the error line shows the key and message, the summary goes back to
                // its placeholder, and focus returns to the empty search field.
                msgTxt.setTextColor(Color.RED);
                msgTxt.setText(searchKey + "发货失败：" + msg);
                searchInfoText.setText("查询信息");
                searchEdit.setText("");
                setFocus(searchEdit);
                DialogJst.showError(mBaseActivity, msg, 3, searchEdit);
            }
        });
    }


    /**
     * 选择查询单据类型
     */
    private MPopWindow keyTypeSelectWindow;
    private View popuView = null;
    int yOff = 0;

    private void showKeyTypeSelectWindow() {
        // The popup is built only once; later calls reuse the same view, RadioGroup and listener.
        if (keyTypeSelectWindow == null) {
            popuView = getLayoutInflater().inflate(
                    R.layout.popu_order_style_search_wms, null);
            keyTypeSelectWindow = new MPopWindow(popuView, this, true);
            int layoutTop = findViewById(R.id.layout_top).getBottom();
            int layoutRootTop = findViewById(R.id.layout_erp_print_express).getBottom();
            int status = DisplayUtil.getStatusBarHeight(this);
            // The vertical offset adds the bottoms of both layouts to the status-bar height, so it
            // depends on layout having run before the first tap.
            yOff = layoutTop + layoutRootTop + status;
            group = (RadioGroup) popuView.findViewById(R.id.group);
            // The listener is attached before the current index is checked, so on first open that
            // check also runs onCheckedChanged, which clears the search field and sets its input
            // type.
            group.setOnCheckedChangeListener(this);
            ((RadioButton) group.getChildAt(keyTypeIndex)).setChecked(true);
        }
        // The popup is anchored to the key-type label at the left and top, with the offset
        // computed above.
        keyTypeSelectWindow.showPop(keyTypeText, Gravity.LEFT | Gravity.TOP, 0, yOff, 0);
    }

    RadioGroup group;
    private static int checkedId;
    private TaskPrint taskPrint;
    /**
     * Set only by doTypeSelect and read by searchPost and its callback, so it always reflects the
     * index at the time of the last request.
     */
    private String type;

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked button is looked up in the popup view, because the RadioGroup belongs to
        // that view.
        final RadioButton rd = (RadioButton) popuView.findViewById(checkedId);
        keyTypeText.setText(rd.getText().toString());
        keyTypeSelectWindow.dismiss();
        // The input type follows the label chosen, before the label is mapped back to an index
        // below.
        setSearchEditInputType(rd.getText().toString());
        // The index comes from comparing label text, so the popup's button labels must match
        // keyTypeNameArray exactly, or keyTypeIndex stays unchanged.
        if (rd.getText().toString().equals("内部订单号")) {
            searchEdit.setText("");
            keyTypeIndex = 0;
        }
        if (rd.getText().toString().equals("商品唯一码")) {
            searchEdit.setText("");
            keyTypeIndex = 1;
        }
        if (rd.getText().toString().equals("快递单号")) {
            searchEdit.setText("");
            keyTypeIndex = 2;
        }
        if (rd.getText().toString().equals("拣货批次号")) {
            searchEdit.setText("");
            keyTypeIndex = 3;
        }
    }

    /**
     * Only internal order number gets a numeric keyboard; the other three key types accept text.
     */
    private void setSearchEditInputType(String text) {
        if (text.equals("内部订单号")) {
            searchEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * Any index outside 0 to 3 hits default and leaves type at its previous value.
     */
    private void doTypeSelect(int keyTypeIndex) {
        switch (keyTypeIndex) {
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
}
