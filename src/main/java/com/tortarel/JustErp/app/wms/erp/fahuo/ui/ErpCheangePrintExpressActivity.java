/*
 * Lets the user move a shipment to a different courier and print the new label. On start it loads
 * the available couriers from the server into a spinner and keeps a parallel JSON list, menuArr,
 * so a spinner position maps to a courier id. Typing or scanning a tracking number posts the
 * chosen courier id with that number. The reply fills the old/new courier panel, stores the new
 * io_id and starts printing at once. Printing first checks that a printer setting exists, then
 * prints by that io_id; the print broadcast registered in onCreate is unregistered in onDestroy.
 */
package com.tortarel.JustErp.app.wms.erp.fahuo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.RouterUtil;

import java.util.ArrayList;
import java.util.List;

public class ErpCheangePrintExpressActivity extends ErpBaseActivity {

    private Spinner mSpinner;
    private TextView titleTxt;

    /**
     * Names shown in the spinner, filled in the same order as menuArr so both lists share indexes.
     */
    private List<String> typeArr;
    /**
     * Couriers as {key, value} objects; key is the id sent as lcId and value is the name shown.
     */
    private JSONArray menuArr;
    private ArrayAdapter<String> expAdapter;
    private ImageView mScan;

    private TextView yuanExpText;
    private TextView yuanExpNoTxt;
    private TextView newExpTxt;
    private TextView newExpNoTxg;

    private EditText searchEdit;
    private View changeInfoView;
    private Button rePrintBtn;

    private String newExpId;
    private String newExpName;
    private String newExpNo;
    /**
     * io_id from the last successful ChangeExpress reply; printNewOrderExpress prints this order.
     */
    private String newIoid;

    private TaskPrint taskPrint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_change_print_express);
        initComponse();
        initValue();
        // The courier list loads asynchronously, and until it arrives menuArr is null and
        // searchPost refuses to send.
        requestServer();
        registerPrintBroadcast();
    }

    private void initComponse() {

        mScan = (ImageView) findViewById(R.id.skulist_scan);
        titleTxt = (TextView) findViewById(R.id.top_title);
        yuanExpText = (TextView) findViewById(R.id.send_change_express_yuan_txt);
        yuanExpNoTxt = (TextView) findViewById(R.id.send_change_express_yuan_no_txt);
        newExpTxt = (TextView) findViewById(R.id.send_change_express_new_txt);
        newExpNoTxg = (TextView) findViewById(R.id.send_change_express_new_no_txt);

        searchEdit = (EditText) findViewById(R.id.search_keywords_text);

        rePrintBtn = (Button) findViewById(R.id.send_change_express_reprint_btn);

        mSpinner = (Spinner) findViewById(R.id.bth_express_list_spinner);
        changeInfoView = findViewById(R.id.send_change_info_layout);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Done or enter on the keyboard starts the search; returning true consumes every editor
        // action, including ones that are not enter.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    searchPost();
                }
                return true;
            }
        });

        rePrintBtn.setOnClickListener(btnClick);

        addEditChangTextListener(searchEdit);

        try {
            mScan.setVisibility(View.VISIBLE);
            mScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request code 7 is matched in onActivityResult to receive the scanned text.
                    RouterUtil.gotoZxing(mBaseActivity, 7);
                }
            });

            initValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initValue() {
        titleTxt.setText("快递转发");


    }

    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 重新打印新快递
            printNewOrderExpress();
        }
    };


    private void requestServer() {
        // Sent with an empty argument list; the reply is an object that maps each courier id to
        // its name.
        JustRequestUtil.post(this, "/app/wms/print/changeExpress.aspx", "LoadLogisticsCompanies", new ArrayList(), new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                try {
                    String jsonStr = result.toString();
                    if (StringUtil.isEmpty(jsonStr)) {
                        DialogJst.showError(mBaseActivity, "该账户下无快递电子面单", 4);
                        return;
                    }

                    JSONObject json = JSONObject.parseObject(jsonStr);
                    menuArr = new JSONArray();

                    // Each entry with a non-empty name becomes a {key, value} object, e.g.
                    // {"5":"X","6":""} yields one item, key 5 and value X, so couriers with empty
                    // names never reach the spinner.
                    for (String key : json.keySet()) {
                        JSONObject menu = new JSONObject();
                        String val = json.getString(key);
                        if (StringUtil.isEmpty(val)) {
                            continue;
                        }
                        if (menu.keySet().contains(key)) continue;
                        menu.put("key", key);
                        menu.put("value", val);
                        menuArr.add(menu);
                    }

                    // 类型
                    typeArr = new ArrayList<>();
                    for (int i = 0; i < menuArr.size(); i++) {
                        JSONObject jsonObj = menuArr.getJSONObject(i);
                        typeArr.add(jsonObj.getString("value"));
                    }

                    // Building a new adapter replaces the spinner contents and resets its
                    // selection.
                    expAdapter = new ArrayAdapter<String>(ErpCheangePrintExpressActivity.this, R.layout.my_spinner_item, typeArr);
                    expAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    mSpinner.setAdapter(expAdapter);

                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(mBaseActivity, msg, 0);
            }
        });
    }

    private void searchPost() {
        final String deliverId = searchEdit.getText().toString().trim();
        hideInputSoft(searchEdit);
        if (StringUtil.isEmpty(deliverId)) {
            showToast("快递单号不能为空！");
            return;
        }

        // Without a loaded courier list the spinner position cannot be mapped to a courier id.
        if (menuArr == null || menuArr.isEmpty()) {
            showToast("选择转发快递不能为空！");
            return;
        }

        // The spinner position indexes menuArr directly because typeArr was filled in the same
        // order.
        final int idx = mSpinner.getSelectedItemPosition();
        JSONObject lobj = menuArr.getJSONObject(idx);

        searchEdit.clearFocus();

        // The request is a JSON string such as {"lcId":"5","lid":"123"}, passed as the only
        // element of the argument list.
        JSONObject json = new JSONObject();
        json.put("lcId", lobj.get("key"));
        json.put("lid", deliverId);
        String chgExpReq = json.toJSONString();

        List<Object> list = new ArrayList<>();
        list.add(chgExpReq);
        JustRequestUtil.post(this, "/app/wms/print/changeExpress.aspx", "ChangeExpress", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                try {
                    // Fields read from the reply are io_id, newLId, oldLcName and newLcName; a
                    // null parse skips display and printing but still plays the end sound.
                    JSONObject json = JSONObject.parseObject(result.toString());
                    if (json != null) {
                        changeInfoView.setVisibility(View.VISIBLE);
                        rePrintBtn.setVisibility(View.VISIBLE);
                        newIoid = json.getString("io_id");
                        newExpNo = json.getString("newLId");

                        yuanExpText.setText(json.getString("oldLcName"));
                        yuanExpNoTxt.setText(deliverId);
                        newExpTxt.setText(json.getString("newLcName"));
                        newExpNoTxg.setText(newExpNo);
                        showToast("转换快递成功，转入快递打印！");
                        // Printing starts automatically; the reprint button calls this same method
                        // to print another copy.
                        printNewOrderExpress();
                    }
                    playEnd();
                } catch (Exception e) {
                    // Any parse or display error hides the result panel and the reprint button, so
                    // this failed attempt cannot be reprinted.
                    changeInfoView.setVisibility(View.GONE);
                    rePrintBtn.setVisibility(View.GONE);
                    DialogJst.showError(mBaseActivity, e, 4);
                } finally {
                    // The input is cleared whether or not the reply was handled, ready for the
                    // next scan.
                    searchEdit.setText("");
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure the old-number field shows the number with the server message, and
                // focus returns to the input for a rescan.
                yuanExpNoTxt.setText(deliverId + "转发失败：" + msg);
                yuanExpText.setText("查询信息");
                changeInfoView.setVisibility(View.GONE);
                rePrintBtn.setVisibility(View.GONE);
                DialogJst.showError(mBaseActivity, msg, 3, searchEdit);
                setFocus(searchEdit);
                searchEdit.setText("");
            }
        });

    }

    private void printNewOrderExpress() {
        JSONObject printSetting = new JSONObject();
        // PrinterSetting is a JSON object whose values carry an id, e.g. {"express":{"id":3}}
        // becomes {"express":3}.
        String PrinterSetting = AppConfig.getMapVal("PrinterSetting");
        if (!StringUtil.isEmpty(PrinterSetting)) {
            JSONObject printJson = JSONObject.parseObject(PrinterSetting);
            if (printJson != null) {
                for (String key : printJson.keySet()) {
                    printSetting.put(key, printJson.getJSONObject(key).getInteger("id"));
                }
            }
        }
        // With no configured printer, play the warning sound, prompt for printer setup and skip
        // printing.
        if (printSetting.size() < 1) {
            playAir();
            showSetPrint();
            return;
        }
        // Prints only the io_id from the last successful conversion; printSetting is used here
        // only for the check above.
        final List<String> ioId = new ArrayList<>();
        ioId.add(newIoid);
        printExpress(ioId);
    }


    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, pairing with the registration in onCreate.
        unRegisterPrintBroadcast();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 7 is the request code from the scan icon; the scanned text arrives under the extra
        // "text" and is searched at once.
        if (data != null && requestCode == 7) {
            final String barcode = data.getStringExtra("text");
            searchEdit.setText(barcode);
            searchPost();
        }
    }


}
