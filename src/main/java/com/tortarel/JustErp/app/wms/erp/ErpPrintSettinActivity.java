/*
 * Lets the user bind a printer to each logistics company, plus a fixed box-label row, and keeps
 * those bindings in the AppConfig value PrinterSetting. On creation it posts GetLogisticsCompany2
 * to the express print endpoint, turns the reply into menuArr, and initMenuJson builds one row per
 * entry showing any saved printer text. Tapping a row records its index in currentPosition, then
 * posts GetPrinterSet, keeps only that company's printers and offers them in a single-choice
 * dialog. ButtonOnClick writes the confirmed choice into the row and into the saved JSON under the
 * row's key, while the reset button clears the whole setting and reloads the list.
 */
package com.tortarel.JustErp.app.wms.erp;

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
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.contans.ContansCommon;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ErpPrintSettinActivity extends ErpBaseActivity {
    private String title;
    private ListView mListView;
    private TextView titleTxt; //标题 view
    private ImageView reChangeBtn; //重置按钮
    /**
     * Built by requestServer as objects with a key (company code or PACK) and a value (display
     * name); initMenuJson reads it, so it must be filled before that call.
     */
    private JSONArray menuArr; //列表内容
    /**
     * Replaced by a new list in initMenuJson and handed to the adapter; itemClick and
     * ButtonOnClick index into it by row position, so it must keep the adapter's order.
     */
    private List<NavInfo> menuList = new ArrayList<NavInfo>(); // 菜单item
    private ErpSettingAdapter menuAdapter;
    /**
     * Set on each row tap and read only when the printer dialog is confirmed, so it names the row
     * the save applies to.
     */
    private int currentPosition = 0; //当前修改的菜单位置
    /**
     * Full printer list from the latest GetPrinterSet reply, before filtering by company.
     */
    private JSONArray currentPrintSet;

    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            final NavInfo currentInfo = menuList.get(position);
            String currentValue = currentInfo.getValue();
            currentPosition = position;
            // A row with no saved printer goes straight to the server; one that already shows a
            // printer first asks for confirmation, and only the handler run by DialogJst starts
            // the request.
            if (StringUtil.isEmpty(currentValue)) {
                requestJustServer(currentInfo);
            } else {
                String message = "是否要修改快递\"" + currentInfo.getText() + "\"的配置？";
                DialogJst
                        .sendConfrimMessage(ErpPrintSettinActivity.this.mBaseActivity, message, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                requestJustServer(currentInfo);
                            }
                        });
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wda_listview);
        ActivityManagerTool.getActivityManager().add(this);
        // Views must be bound before initValue sets the adapter and title, and the adapter must
        // exist before requestServer's reply reaches initMenuJson.
        initComponse();
        initValue();
        requestServer();
    }

    // 初始化控件
    private void initComponse() {
        mListView = (ListView) findViewById(R.id.phone_menu_list);
        reChangeBtn = (ImageView) findViewById(R.id.top_right_btn2);
        titleTxt = (TextView) findViewById(R.id.top_title);
        reChangeBtn.setOnClickListener(btnClick);
        mListView.setOnItemClickListener(itemClick);
        // Looked up only so initValue can hide it; the null check there covers a layout without
        // this view.
        inputBtn = (ImageView) findViewById(R.id.top_right_btn1);
    }

    // 初始化要显示的内容
    private void initValue() {
        menuAdapter = new ErpSettingAdapter(mBaseContext, menuList);
        mListView.setAdapter(menuAdapter);
        // The title extra is applied only when present; with extras but no title key the layout
        // text stays, and the default title is used only when there are no extras at all.
        Bundle bundleData = getIntent().getExtras();
        if (bundleData != null) {
            if (bundleData.containsKey("title")) {
                title = bundleData.getString("title");
                titleTxt.setText(title);
            }
        } else {
            titleTxt.setText("打印设置");
        }
        // The right-hand top button becomes the reset-all control handled by btnClick.
        reChangeBtn.setImageDrawable(getResources().getDrawable(R.drawable.print_reset));
        reChangeBtn.setVisibility(View.VISIBLE);
        if (inputBtn != null) {
            inputBtn.setVisibility(View.GONE);
        }
    }

    // 设置内容显示
    public void initMenuJson() {
        // The saved setting is a JSON object keyed by row key, each value holding id, text, ip and
        // port as written by ButtonOnClick.
        String savePrinterSet = AppConfig.getMapVal("PrinterSetting");
        JSONObject prinet = null;
        if (!StringUtil.isEmpty(savePrinterSet)) {
            prinet = JSONObject.parseObject(savePrinterSet);
        }
        menuList = new ArrayList<NavInfo>();
        for (int i = 0; i < menuArr.size(); i++) {
            JSONObject obj = menuArr.getJSONObject(i);
            String objKey = obj.getString("key");
            NavInfo menuItem = new NavInfo();
            menuItem.setText(obj.getString("value"));
            menuItem.setValue((prinet != null && prinet.containsKey(objKey)) ? prinet.getJSONObject(objKey).getString("text") : "");
            menuItem.setHref(objKey);
            menuItem.setNav(true); //所有的都是有下一级
            menuList.add(menuItem);
        }
        // The adapter is given the new list object, since menuList was just replaced rather than
        // cleared.
        menuAdapter.changeListData(menuList);
    }

    //处理所有按钮点击事件,
    View.OnClickListener btnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == reChangeBtn) {
                AlertDialog alertDialog = new AlertDialog.Builder(ErpPrintSettinActivity.this)
                        .setTitle("提示").setMessage("是否要重置所有打印配置？")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clearing happens before the reload so the refreshed rows show no
                                // printer text and every later tap skips the confirmation.
                                addConfData("PrinterSetting", "", true);
                                dialog.dismiss();
                                requestServer();
                                playEnd();//播放成功声音
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                alertDialog.show();
            }
        }
    };


    // 从服务器获取菜单集合
    private void requestServer() {
        // Posts GetLogisticsCompany2 with no parameters; the reply is a JSON object mapping
        // company keys to display names.
        JustRequestUtil.post(this, "/app/wms/print/ExpressPrint.aspx", "GetLogisticsCompany2",
                new ArrayList(), new RequestCallBack() {
                    @Override
                    public void onSuccess(Object object, String flag) {
                        try {
                            JSONObject jsbackobj = JSONObject.parseObject(object.toString());
                            menuArr = new JSONArray();
                            Iterator<String> it = jsbackobj.keySet().iterator();
                            while (it.hasNext()) {
                                String key = it.next();
                                // A DUMMY key, in any letter case, gets no row.
                                if (key.equalsIgnoreCase("DUMMY")) {
                                    continue;
                                }
                                JSONObject item = new JSONObject();
                                // The server key is mapped through ContansCommon.getExpressId so
                                // rows carry the same code that requestJustServer compares against
                                // each printer's mapped lc_id.
                                String cropCode = ContansCommon.getExpressId(key);
                                String cropName = jsbackobj.getString(key);
                                // Entries with an empty name are dropped.
                                if (!StringUtil.isEmpty(cropName) && !item.keySet().contains(cropCode)) {
                                    item.put("key", cropCode);
                                    item.put("value", cropName);
                                    menuArr.add(item);
                                }
                            }

                            //增加箱唛
                            JSONObject item = new JSONObject();
                            // The box-label row, key PACK, is appended last, after all companies.
                            item.put("key", "PACK");
                            item.put("value", "箱唛");
                            menuArr.add(item);

                            // Rows are rebuilt only after menuArr is complete; a parse error lands
                            // in the catch and leaves the old rows on screen.
                            initMenuJson();

                        } catch (Exception e) {
                            DialogJst.showError(ErpPrintSettinActivity.this.mBaseActivity, e, 4);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statuscode, String responseString) {
                        DialogJst.showError(ErpPrintSettinActivity.this.mBaseActivity, responseString, 3);
                    }
                });
    }

    /**
     * Paired data for the printer dialog: ownerNames[i] is the label shown for the printer object
     * at ownerIds index i.
     */
    private String[] ownerNames = null;
    private JSONArray ownerIds = null;
    /**
     * Replaced on each dialog so its remembered selection starts at 0.
     */
    private ButtonOnClick buttonOnClick = new ButtonOnClick(0);

    /**
     * Fetches all printer settings and lets the user pick one for the row given by print, whose
     * href holds the company code.
     */
    private void requestJustServer(final NavInfo print) {
        JustRequestUtil.post(this, "/app/wms/print/ExpressPrint.aspx", "GetPrinterSet",
                new ArrayList(), new RequestCallBack() {
                    @Override
                    public void onSuccess(Object object, String flag) {
                        try {
                            String printerSets = object.toString();
                            // A reply shorter than six characters is treated as having no
                            // printers, and no dialog opens.
                            if (printerSets.length() < 6) {
                                DialogJst.showError(ErpPrintSettinActivity.this.mBaseActivity, "服务器暂无打印机配置~", 3);
                                return;
                            }

                            // 找到选中的快递对应的打印机列表
                            String lc_id = print.getHref();
                            JSONArray arr = new JSONArray();
                            // Parse failures here throw into the catch below, which reports the
                            // exception.
                            currentPrintSet = JSONArray.parseArray(printerSets);
                            for (int i = 0; i < currentPrintSet.size(); i++) {
                                JSONObject jb = currentPrintSet.getJSONObject(i);
                                // Each printer's lc_id is mapped the same way as the row keys, so
                                // a printer belongs to this row when both map to the same code.
                                if (ContansCommon.getExpressId(jb.getString("lc_id")).equals(lc_id)) {
                                    arr.add(jb);
                                }
                            }

                            if (arr.size() < 1) {
                                DialogJst.showError(ErpPrintSettinActivity.this.mBaseActivity, "服务器暂无打印机配置~", 3);
                                return;
                            }

                            ownerNames = new String[arr.size()];
                            ownerIds = new JSONArray();
                            for (int i = 0; i < arr.size(); i++) {
                                JSONObject jb = arr.getJSONObject(i);
                                String ip = jb.getString("ip");
                                String port = jb.getString("port");
                                String papertype = jb.getString("papertype");
                                ownerNames[i] = ip + ":" + port + " " + papertype;
                                ownerIds.add(jb);
                            }

                            // 选择从第一项开始，与对话框默认选中项一致
                            buttonOnClick = new ButtonOnClick(0);
                            AlertDialog.Builder builder = new AlertDialog.Builder(ErpPrintSettinActivity.this);
                            builder.setTitle("请选择打印机");
                            // The same listener receives list taps and the positive button,
                            // telling them apart by the which value.
                            builder.setSingleChoiceItems(ownerNames, 0, buttonOnClick);
                            builder.setPositiveButton("确定", buttonOnClick);
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            builder.show();
                        } catch (Exception e) {
                            DialogJst.showError(ErpPrintSettinActivity.this.mBaseActivity, e, 4);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statuscode, String responseString) {
                        DialogJst.showError(ErpPrintSettinActivity.this.mBaseActivity, responseString, 3);
                    }
                });
    }

    /**
     * Remembers the highlighted index across dialog callbacks and performs the save on confirm.
     */
    private class ButtonOnClick implements DialogInterface.OnClickListener {
        private int index;

        public ButtonOnClick(int index) {
            this.index = index;
        }

        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            // Non-negative values are list positions from setSingleChoiceItems; the choice is only
            // remembered here.
            if (whichButton >= 0) {
                index = whichButton;
            } else if (whichButton == -1) {
                JSONObject ownerIds_select = ownerIds.getJSONObject(index);
                // The save goes to the row recorded by itemClick, so the rows must not be rebuilt
                // between the tap and the confirm.
                NavInfo navInfo = menuList.get(currentPosition);
                navInfo.setValue(ownerIds_select.getString("ip") + ":" + ownerIds_select.getString("port") + "(" + ownerIds_select.getString("papertype") + ")");
                menuAdapter.changeListData(menuList);

                //保存配置
                String savePrinterSet = AppConfig.getMapVal("PrinterSetting");
                JSONObject prinet = null;
                if (StringUtil.isEmpty(savePrinterSet)) {
                    prinet = new JSONObject();
                } else {
                    prinet = JSONObject.parseObject(savePrinterSet);
                }

                String key = navInfo.getHref();
                JSONObject newobj = new JSONObject();
                newobj.put("id", ownerIds_select.getString("id"));
                newobj.put("text", ownerIds_select.getString("ip") + ":" + ownerIds_select.getString("port") + "(" + ownerIds_select.getString("papertype") + ")");
                newobj.put("ip", ownerIds_select.getString("ip"));
                newobj.put("port", ownerIds_select.getString("port"));

                // Removing before putting leaves exactly one entry per key.
                if (prinet.containsKey(key))
                    prinet.remove(key);
                prinet.put(key, newobj);

                savePrinterSet = prinet.toJSONString();

                addConfData("PrinterSetting", savePrinterSet, true);
                playEnd();//播放成功声音
                // Resets the remembered choice after a save.
                index = 0;
            }
        }
    }

    CompoundButton.OnCheckedChangeListener onTypeCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // The tag must be a decimal string here, or parsing throws NumberFormatException; the
            // listener computes the position and does nothing else.
            final int position = Integer.valueOf((String) compoundButton.getTag()).intValue();
        }
    };
    CompoundButton.OnCheckedChangeListener onPrinterCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Here the tag must be an Integer; any other type throws ClassCastException.
            final int position = (Integer) compoundButton.getTag();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the home button each time the screen returns to the foreground, not only on
        // creation.
        if (homeBtn != null) {
            homeBtn.setVisibility(View.GONE);
        }
    }
}
