/*
 * Batch-prints inbound box labels from a starting pack id and a count. The count is checked
 * against the range 1 to 100, and a confirmation is asked once it reaches a configurable
 * threshold. The print button sends both values to the server. The server returns one print
 * command per pack, and these are grouped into print tasks for the printer stored under the "PACK"
 * printer setting. When no printer setting exists, the user is offered a jump to the printer
 * settings screen instead.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesPrint;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 入库批量打印箱唛
 *
 */
public class ErpIncountBoxMarkBatchPrintActivity extends ErpBaseActivity {
    private TextView titleTxt, scanTxt, msgTxt;
    private EditText boxPackEdit, boxNumEdit;
    private Button resetBtn, printBtn;
    /**
     * Quantity at or above which a confirmation dialog is shown; it comes from the AUTO_MAX_NUMBER
     * setting, or 999999 when that setting is empty.
     */
    private int max;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_incount_boxmark_batch_print);
        initComponse();
        initValue();
    }

    private void initValue() {
        // A non-empty setting must be a decimal integer string, otherwise Integer.valueOf throws
        // and onCreate fails.
        max = TextUtils.isEmpty(mSp.getJustSetting("AUTO_MAX_NUMBER"))?
                999999:Integer.valueOf(mSp.getJustSetting("AUTO_MAX_NUMBER"));

        titleTxt.setText("批量打印箱唛");
        setFocus(boxPackEdit);
    }

    private void initComponse() {
        titleTxt = (TextView) findViewById(R.id.top_title);
        scanTxt = (TextView) findViewById(R.id.mark_print_scan_text);
        msgTxt = (TextView) findViewById(R.id.send_result_text);
        resetBtn = (Button) findViewById(R.id.mark_print_reset);
        printBtn = (Button) findViewById(R.id.mark_print_confirm_btn);
        boxPackEdit = (EditText) findViewById(R.id.mark_print_start_pack_edit);
        boxNumEdit = (EditText) findViewById(R.id.mark_print_batch_num_edit);
        resetBtn.setOnClickListener(btnClick);
        printBtn.setOnClickListener(btnClick);
        addEditChangTextListener(boxPackEdit);
        addEditChangNumTextListener(boxNumEdit);
        // The handler validates the count field whenever setNumEditView fires it. For example,
        // with max 50 and input 60, the confirm dialog appears; on confirm, 60 lies within 1..100,
        // so focus moves to the print button. With the default max and input 150, no dialog
        // appears and the field is cleared.
        setNumEditView(boxNumEdit, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                String num = boxNumEdit.getText().toString().trim();
                if (!StringUtil.isEmpty(num)  && StringUtil.isInteger(num)) {
                    final int num1 = StringUtil.toInt(num);
                    if(num1 >= max){
                        DialogJst.sendConfrimMessage(mBaseActivity, "数量超过预设值，是否确认输入准确？", new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                // The 1..100 range is checked again after confirmation, so a value
                                // over the threshold can still be rejected here.
                                if(num1>100||num1<1){
                                    boxNumEdit.setText("");
                                    showToast("请先输入数量必须小于100大于1");
                                }else{
                                    setFocus(printBtn, true);
                                    playEnd();
                                }
                            }
                        }, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                // Declining the confirmation simply clears the count.
                                boxNumEdit.setText("");
                            }
                        });
                    }else{
                        // The range is inclusive: 1 and 100 pass, while 0 and 101 clear the field.
                        if(num1>100||num1<1){
                            boxNumEdit.setText("");
                            showToast("请先输入数量必须小于100大于1");
                            return;
                        }
                        setFocus(printBtn,true);
                        playEnd();
                    }

                } else {
                    // Empty or non-integer text clears the field rather than keeping a partial
                    // value.
                    boxNumEdit.setText("");
                    showToast("请先输入数量");
                }
            }
        });
        boxPackEdit
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        if (isKeyEnter(actionId, event)) {
                            String packId = boxPackEdit.getText().toString()
                                    .trim();
                            // A leading dot is stripped and written back to the field, e.g.
                            // ".P123" becomes "P123".
                            if(packId.startsWith(".")){
                                packId = packId.substring(1);
                                boxPackEdit.setText(packId);
                            }
                            if (!StringUtil.isEmpty(packId)) {
                                setFocus(boxNumEdit);
                                playEnd();
                            } else {
                                // Focus moves to the count field even for an empty pack id; only a
                                // non-empty id also calls playEnd.
                                setFocus(boxNumEdit);
                            }
                        }
                        // Returning true consumes every editor action, not only Enter.
                        return true;
                    }
                });
    }

    /**
     * Runs on the print button. It checks the printer settings and the count first, and only then
     * calls the server.
     */
    private void printInfo() {

        String printurl = AppConfig.getMapVal("PrinterSetting");
        JSONObject printMap = new JSONObject();
        // printMap maps each printer-setting key to that entry's integer "id"; here it only serves
        // to test whether any printer is configured.
        if (!StringUtil.isEmpty(printurl)) {
            JSONObject printerSettins = JSONObject.parseObject(printurl);
            Set<String> keys = printerSettins.keySet();
            for (String key : keys) {
                JSONObject obje = printerSettins.getJSONObject(key);
                printMap.put(key, obje.getInteger("id"));
            }
        }

        if (printMap.size() < 1) {
            setPrinter("打印尚未设置，是否现在设置打印机！");
            return;
        }

        String START_PackId = boxPackEdit.getText().toString().trim();
        String num = boxNumEdit.getText().toString().trim();
        // isInteger runs first, so toInt is only reached for integer text; the same inclusive
        // 1..100 range as the field handler applies.
        if (!StringUtil.isInteger(num) || StringUtil.toInt(num) > 100 || StringUtil.toInt(num) < 1) {
            showToast("请先输入数量必须小于100大于1");
            setFocus(boxNumEdit);
            return;
        }
        List<Object> objs = new ArrayList<Object>();
        // The server method receives the start pack id and then the count, both as strings, in
        // this order.
        objs.add(START_PackId);
        objs.add(num);
        String url = "/app/wms/ToPack/ToPack.aspx";
        String method = "NewPacksAndGetEmptyPackCmd";
        CommonRequest.getCommonRequest(url, method, objs, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                try {
                    if (!bundle.getBoolean("IsSuccess")) {
                        DialogJst.showError(mBaseActivity,
                                bundle.getString("errorMsg"), 3);
                        return;
                    }
                    // returnValue must be a JSON array whose elements each carry a "Cmd" print
                    // string.
                    JSONArray arrays = JSONArray.parseArray(bundle.getString("returnValue"));

                    // The settings are read again when the response arrives, and only the "PACK"
                    // entry supplies the ip and port.
                    JSONObject printerSettins = JSONObject.parseObject(AppConfig.getMapVal("PrinterSetting"));
                    if (printerSettins != null) {
                        if (printerSettins.containsKey("PACK")) {
                            JSONObject obj = printerSettins.getJSONObject("PACK");

                            // 按打印机IP合并打印任务
                            Map<String, TaskPrint> printTaskMap = new HashMap<String, TaskPrint>();
                            // Every command takes the same ip from the PACK entry, so a non-empty
                            // response yields exactly one task. For example, three returned packs
                            // give one TaskPrint whose dataList holds the three Cmd strings and
                            // whose printCode is "".
                            for (int i = 0; i < arrays.size(); i++) {
                                JSONObject packs = arrays.getJSONObject(i);
                                TaskPrint task = new TaskPrint();
                                task.ip = obj.getString("ip");
                                task.printCode = packs.getString("Cmd");
                                task.port = obj.getIntValue("port");
                                // A fresh task is built on each pass, but it is stored only for
                                // the first command of an ip; later commands are appended to the
                                // stored one.
                                TaskPrint printtask = new TaskPrint();
                                if (printTaskMap.containsKey(task.ip)) {
                                    TaskPrint tasks = printTaskMap.get(task.ip);
                                    tasks.dataList.add(task.printCode);
                                } else {
                                    printtask.ip = task.ip;
                                    printtask.port = task.port;
                                    printtask.printCode = "";
                                    printtask.dataList.add(task.printCode);
                                    printTaskMap.put(task.ip, printtask);
                                }
                            }


                            // Each grouped task is handed to ServicesPrint.startPrint separately.
                            for (String key : printTaskMap.keySet()) {
                                TaskPrint task = printTaskMap.get(key);
                                ServicesPrint.startPrint(mBaseContext, task);
                            }
                            // The fields keep their values after printing; only focus returns to
                            // the pack field.
                            setFocus(boxPackEdit);

                        } else {
                            setPrinter("打印尚未设置，是否现在设置打印机！");
                        }
                    } else {
                        setPrinter("打印尚未设置，是否现在设置打印机！");
                    }
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                }
            }
        });
    }

    /**
     * Confirming opens ErpPrintSettinActivity with an empty bundle and a slide animation;
     * cancelling just closes the dialog.
     */
    private void setPrinter(String msg) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        Intent i_scan = new Intent();
                        Bundle bundle = new Bundle();
                        i_scan.setClass(ErpIncountBoxMarkBatchPrintActivity.this,
                                ErpPrintSettinActivity.class);
                        i_scan.putExtras(bundle);
                        startActivity(i_scan);
                        overridePendingTransition(
                                R.anim.anim_from_right,
                                R.anim.anim_to_left
                        );
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        }).create().show();
    }

    View.OnClickListener btnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reset asks for confirmation first, while print runs printInfo at once.
            if (v == resetBtn) {
                DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？",
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                boxPackEdit.setText("");
                                boxNumEdit.setText("");
                                setFocus(boxPackEdit);
                            }
                        });
            } else if (v == printBtn) {
                printInfo();
            }
        }
    };

    /**
     * The view references are cleared and the layout is swapped for an empty View before
     * super.onDestroy runs.
     */
    @Override
    protected void onDestroy() {
        titleTxt = null;
        boxPackEdit = null;
        boxNumEdit = null;
        resetBtn = null;
        printBtn = null;
        msgTxt = null;
        setContentView(new View(getBaseContext()));
        super.onDestroy();
    }

}
