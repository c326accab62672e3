/*
 * Lets the user pick a printer for each express carrier and saves each choice locally. On create
 * it fetches carrier names, removes duplicates by express code and adds a fixed "PACK" row. Each
 * row then shows the printer text saved under that code in the "PrinterSetting" config JSON.
 * Tapping a row fetches the server's printer configs and keeps those whose lc_id maps to the row's
 * code. It offers them in a single-choice dialog, and confirming writes the pick into the stored
 * JSON. The reset button clears that JSON and rebuilds the list. The handlers share menuList,
 * currentPosition, ownerIds and the reused buttonOnClick instance.
 */
package com.tortarel.JustErp.app.wms.erp.printset;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpSettingAdapter;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.contans.ContansCommon;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;
import java.util.List;

/**
 * 打印设置
 */
public class ErpPrintSettinActivity extends ErpBaseActivity {

    private View backBtn;
    private ListView mListView;
    private TextView titleTxt;
    private ImageView reChangeBtn;
    /**
     * Shared with initMenuJson and the dialog listener, which both push menuList into it through
     * changeListData.
     */
    private ErpSettingAdapter menuAdapter;

    /**
     * Replaced by initMenuJson on each load; row positions from the ListView index straight into
     * it.
     */
    private List<NavInfo> menuList = new ArrayList<NavInfo>();
    /**
     * Carrier rows built by requestServer as {key: express code, value: display name};
     * initMenuJson reads it, so it must be filled first.
     */
    private JSONArray menuArr;
    private String title;

    /**
     * Row last tapped; the positive dialog button writes the chosen printer into this row.
     */
    private int currentPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initValue uses views found in initComponse, and requestServer's
        // callback needs the adapter created in initValue.
        this.setContentView(R.layout.activity_wda_listview);
        this.initComponse();
        this.initValue();
        this.requestServer();
    }

    /**
     * 控件初始化
     */
    private void initComponse() {

        mListView = (ListView) findViewById(R.id.phone_menu_list);
        reChangeBtn = (ImageView) findViewById(R.id.top_right_btn2);
        titleTxt = (TextView) findViewById(R.id.top_title);

        reChangeBtn.setOnClickListener(btnClick);
        mListView.setOnItemClickListener(itemClick);

        // Looked up here so initValue can hide it; the null check there covers a layout without
        // this id.
        inputBtn = (ImageView) findViewById(R.id.top_right_btn1);

    }

    /**
     * 初始化數據
     */
    private void initValue() {
        menuAdapter = new ErpSettingAdapter(mBaseContext, menuList);
        mListView.setAdapter(menuAdapter);

        Bundle bundle = this.getIntent().getExtras();
        // The "title" extra overrides the header; with no extras or no such key the default text
        // is used.
        if (bundle != null) {
            if (bundle.containsKey("title")) {
                title = bundle.getString("title");
                titleTxt.setText(title);
            } else {
                titleTxt.setText("打印设置");
            }
        } else {
            titleTxt.setText("打印设置");
        }

        reChangeBtn.setImageDrawable(getResources().getDrawable(R.drawable.print_reset));
        reChangeBtn.setVisibility(View.VISIBLE);
        if (inputBtn != null) {
            inputBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化 json
     */
    public void initMenuJson() {

        // Stored JSON maps each express code to an object whose "text" is shown as the row value;
        // when it is empty, printJo stays null and every row shows "".
        String printJson = AppConfig.getMapVal("PrinterSetting");
        JSONObject printJo = null;
        if (StringUtil.isEmpty(printJson)) {
        } else {
            printJo = JSONObject.parseObject(printJson);
        }

        // A new list is built on each call, and changeListData hands it to the adapter so click
        // positions still match.
        menuList = new ArrayList<NavInfo>();
        for (int i = 0; i < menuArr.size(); i++) {
            JSONObject botJo = menuArr.getJSONObject(i);
            String key = botJo.getString("key");
            NavInfo nav = new NavInfo();
            nav.setText(botJo.getString("value"));

            String keyValue = "";
            // A code with no saved entry gets "", which itemClick treats as not yet assigned.
            if (printJo != null && printJo.containsKey(key)) {
                JSONObject printObj = printJo.getJSONObject(key);
                keyValue = printObj.getString("text");
            }
            nav.setValue(keyValue);
            // The href carries the express code; it is later the key into PrinterSetting and the
            // filter for printer configs.
            nav.setHref(key);
            nav.setNav(true);
            menuList.add(nav);
        }

        menuAdapter.changeListData(menuList);
    }

    private void requestServer() {
        String url = "/app/wms/print/ExpressPrint.aspx";
        String method = "GetLogisticsCompany2";
        // The server is called with no parameters.
        ArrayList param = new ArrayList();
        //调用网络请求
        JustRequestUtil.post(this, url, method, param, new RequestCallBack() {
            @Override
            public void onSuccess(Object respones, String msg) {
                try {
                    msg = respones.toString();
                    JSONObject json = JSONObject.parseObject(msg);
                    JSONObject menuJson = null;
                    menuArr = new JSONArray();
                    List<String> codes = new ArrayList<String>();
                    // The response is a JSON object whose keys are carrier ids and whose values
                    // are display names; each key is mapped to an express code.
                    for (String k : json.keySet()) {
                        menuJson = new JSONObject();
                        String code = ContansCommon.getExpressId(k);//转换为快递编码
                        String val = json.getString(k);
                        // Carriers with an empty name get no row.
                        if (StringUtil.isEmpty(val)) {
                            continue;
                        }

                        // When two ids map to one code, only the first in keySet order keeps a
                        // row. For example, if ids "a" and "b" both map to code "X", only "a"'s
                        // name is used.
                        if (codes.contains(code)) {
                            continue;
                        }

                        codes.add(code);
                        menuJson.put("key", code);
                        menuJson.put("value", val);
                        menuArr.add(menuJson);
                    }
                    // The "PACK" row is always appended last, even when the server returned no
                    // carriers.
                    menuJson = new JSONObject();
                    menuJson.put("key", "PACK");
                    menuJson.put("value", "箱唛");
                    menuArr.add(menuJson);
                    initMenuJson();
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int errorNo, String msg) {
                DialogJst.showError(mBaseActivity, msg, 3);
            }
        });//post
    }

    /**
     * 获取打印机配置
     */
    private void requestJustServer(final NavInfo nav) {

        String url = "/app/wms/print/ExpressPrint.aspx";
        String method = "GetPrinterSet";
        ArrayList param = new ArrayList();
        JustRequestUtil.post(this, url, method, param, new RequestCallBack() {
            @Override
            public void onSuccess(Object respones, String msg) {
                try {
                    msg = respones.toString();
                    // A body under 6 characters, such as "[]", is treated as having no printer
                    // configs.
                    if (msg.length() < 6) {
                        DialogJst.showError(mBaseActivity, "服务器暂无打印机配置~", 3);
                        return;
                    }
                    String key = nav.getHref();
                    JSONArray printArr = new JSONArray();

                    // The response is parsed as an array of printer objects carrying lc_id, ip,
                    // port, papertype and id.
                    currentPrintSet = JSONArray.parseArray(msg);
                    JSONObject printJo = null;
                    for (int i = 0; i < currentPrintSet.size(); i++) {
                        printJo = currentPrintSet.getJSONObject(i);
                        // lc_id goes through the same getExpressId mapping as the row keys, so
                        // both sides compare as express codes.
                        String logistics_code = ContansCommon.getExpressId(printJo.getString("lc_id"));
                        if (logistics_code.equals(key)) {
                            printArr.add(printJo);
                        }
                    }
                    if (printArr.size() < 1) {
                        DialogJst.showError(mBaseActivity, "服务器暂无打印机配置~", 3);
                        return;
                    }

                    // ownerNames and ownerIds are parallel: dialog item i shows ownerNames[i], and
                    // the positive handler reads ownerIds[i].
                    ErpPrintSettinActivity.this.ownerNames = new String[printArr.size()];
                    ErpPrintSettinActivity.this.ownerIds = new JSONArray();
                    String info = "";
                    for (int i = 0; i < printArr.size(); i++) {
                        printJo = printArr.getJSONObject(i);
                        String ip = printJo.getString("ip");
                        String port = printJo.getString("port");
                        String papertype = printJo.getString("papertype");
                        // For example, ip "p1", port "9100" and papertype "100x150" give the label
                        // "p1:9100 100x150".
                        info = ip + ":" + port + " " + papertype;
                        ErpPrintSettinActivity.this.ownerNames[i] = info;
                        ErpPrintSettinActivity.this.ownerIds.add(printJo);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(ErpPrintSettinActivity.this);
                    builder.setTitle("请选择打印机");
                    // The listener instance is reused across dialogs. Resetting its index to 0
                    // matches the preselected item, so confirming without a tap picks the first
                    // printer and not an earlier choice.
                    buttonOnClick.index = 0;
                    // One listener gets both item taps and the positive button, so it can keep the
                    // index between them.
                    builder.setSingleChoiceItems(ErpPrintSettinActivity.this.ownerNames, 0, buttonOnClick);
                    builder.setPositiveButton("确定", buttonOnClick);
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();

                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int errorNo, String msg) {
                DialogJst.showError(mBaseActivity, msg, 3);
            }
        });
    }

    private String[] ownerNames = null;
    private JSONArray ownerIds = null;
    private JSONArray currentPrintSet;//当前打印设置

    /**
     * Created once with the activity; its index carries the pending choice from item tap to
     * confirm.
     */
    private ButtonOnClick buttonOnClick = new ButtonOnClick(0);

    /**
     * Item taps arrive with which >= 0 and store the index. Button presses arrive as negative
     * DialogInterface constants, and only BUTTON_POSITIVE saves the choice.
     */
    private class ButtonOnClick implements DialogInterface.OnClickListener {

        private int index;

        public ButtonOnClick(int index) {
            this.index = index;
        }


        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which >= 0) {
                index = which;
            } else {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // index points into ownerIds, which was filled in the same order as the dialog
                    // items.
                    JSONObject printJo = ownerIds.getJSONObject(index);
                    NavInfo nav = menuList.get(currentPosition);
                    // The row text uses the form "ip:port(papertype)", which differs from the
                    // dialog label "ip:port papertype".
                    String value = printJo.getString("ip") + ":" + printJo.getString("port") + "(" + printJo.getString("papertype") + ")";
                    nav.setValue(value);
                    menuAdapter.changeListData(menuList);

                    // The stored JSON is read again here so entries saved for other codes are
                    // kept; when it is empty, a new object is started.
                    String printJson = AppConfig.getMapVal("PrinterSetting");
                    JSONObject printJo2 = null;
                    if (StringUtil.isEmpty(printJson)) {
                        printJo2 = new JSONObject();
                    } else {
                        printJo2 = JSONObject.parseObject(printJson);
                    }

                    // The row's express code is the key that initMenuJson looks up on later loads.
                    String logistics_code = nav.getHref();

                    JSONObject lastPrint = new JSONObject();
                    // Only id, text, ip and port are stored; papertype survives only inside text.
                    lastPrint.put("id", printJo.getString("id"));

                    String text = printJo.getString("ip") + ":" + printJo.getString("port") + "(" + printJo.getString("papertype") + ")";
                    lastPrint.put("text", text);
                    lastPrint.put("ip", printJo.getString("ip"));
                    lastPrint.put("port", printJo.getString("port"));

                    if (printJo2.containsKey(logistics_code)) {
                        printJo2.remove(logistics_code);
                    }

                    printJo2.put(logistics_code, lastPrint);
                    String printJson2 = printJo2.toJSONString();
                    // Persists the merged JSON under the same key that initMenuJson reads.
                    addConfData("PrinterSetting", printJson2, true);

                    playEnd();

                    // Cleared after saving so the next dialog starts from item 0.
                    index = 0;
                }
            }
        }
    }

    ;

    CompoundButton.OnCheckedChangeListener onTypeCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // This listener expects a String tag holding an integer.
            int targetId = Integer.valueOf((String) buttonView.getTag());

        }

    };

    CompoundButton.OnCheckedChangeListener onPrinterCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // This listener expects an Integer tag; any other tag type throws ClassCastException.
            int targetId = (Integer) buttonView.getTag();
        }

    };

    /**
     * 监听事件
     */
    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> groupView, View view, int postion, long id) {
            // postion indexes menuList, the same list the adapter shows.
            final NavInfo nav = menuList.get(postion);
            String value = nav.getValue();
            // Set before any request so the dialog's positive handler updates this row.
            currentPosition = postion;
            // An unassigned row goes straight to the printer fetch; an assigned row is confirmed
            // first.
            if (StringUtil.isEmpty(value)) {
                requestJustServer(nav);
                return;
            }
            String sendMsg = "是否要修改快递\"" + nav.getText() + "\"的配置？";
            // When the handler's handleMessage runs, the printer list is fetched for the captured
            // row.
            DialogJst.sendConfrimMessage(mBaseActivity, sendMsg, new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    // 调用点击事件获取对应打印机
                    requestJustServer(nav);
                }
            });

        }

    };


    View.OnClickListener btnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == reChangeBtn) {
                AlertDialog.Builder ad = new AlertDialog.Builder(ErpPrintSettinActivity.this);
                ad.setTitle("提示").setMessage("是否要重置所有打印配置？").setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saving an empty string makes initMenuJson treat the config as absent, so
                        // the requestServer reload shows every row without a value.
                        String key = "PrinterSetting";
                        String value = "";
                        addConfData(key, value, true);
                        dialog.dismiss();
                        requestServer();
                        playEnd();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The home button is hidden on every resume.
        if (homeBtn != null) {
            homeBtn.setVisibility(View.GONE);
        }
    }

}
