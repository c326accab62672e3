/*
 * Lists the box numbers passed in the "packList" extra with one checkbox per row and a select-all
 * box, and prints labels for the checked boxes. Item checkboxes update the Model list through
 * Holder clicks and keep the select-all box in step, using the needCheck flag to stop that box's
 * change callback from rewriting every row. The print button first asks the server for a box label
 * command built from the optional SkuInfo and count, and sends it to the printer registered as
 * "PACK". When isPrint is set and at least one box is checked, it also requests packing-list
 * commands and sends one print task per printer IP.
 */
package com.tortarel.JustErp.app.wms.erp.topack.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.PrintBinListModel;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.PrintInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesPrint;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.PrintUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PackListActivity extends ErpBaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private ListView mListView;

    private MAdapter mAdapter;
    private CheckBox allCheckBox;
    private ArrayList<String> packArray;
    /**
     * One Model per box string, in intent order; the Holder tag stores each row's position as its
     * index.
     */
    private ArrayList<Model> models = new ArrayList<PackListActivity.Model>();
    private LayoutInflater inflater;
    private SkuInfo skuInfo;
    private int count;
    private boolean isPrint;//是否打印

    /**
     * Set to false by Holder just before it clears the select-all box, so that one change event
     * leaves the rows' checked states as they are.
     */
    private boolean needCheck = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pack_list);
        initErpComponse();
    }

    @Override
    protected void initErpComponse() {
        super.initErpComponse();
        setTitle("箱号列表");
        mListView = findViewById(R.id.list);
        allCheckBox = (CheckBox) findViewById(R.id.box_all);
        allCheckBox.setOnCheckedChangeListener(this);
        ViewUtil.setLeftBtnImg(allCheckBox, 20);

        // Without "packList" no adapter is attached and the list stays empty.
        packArray = getIntent().getStringArrayListExtra("packList");
        skuInfo = (SkuInfo) getIntent().getSerializableExtra("skuInfo");
        count = getIntent().getIntExtra("count", 0);
        isPrint = getIntent().getBooleanExtra("isPrint", false);
        if (packArray != null) {
            models = getModels();

            inflater = getLayoutInflater();
            mAdapter = new MAdapter();
            mListView.setAdapter(mAdapter);
        }

        findViewById(R.id.btn_print).setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only skips the event triggered by Holder, and resets the flag so the user's next
        // select-all toggle takes effect.
        if (!needCheck) {
            needCheck = true;
            return;
        }
        if (buttonView == allCheckBox) {
            for (int i = 0; i < models.size(); i++) {
                models.get(i).isChecked = isChecked;
            }
            mAdapter.notifyDataSetChanged();
        } else {//item checkbox
            int index = (Integer) buttonView.getTag();
            models.get(index).isChecked = isChecked;
        }
    }

    @Override
    public void onClick(View v) {
        // The packing list is sent after the label request, only when isPrint is set and a box is
        // checked.
        printPackMsg();
        if (isPrint && !getSelectedPack().equals("")) {
            printItemInfo();
        }
    }

    class MAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public Object getItem(int position) {
            return models.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder hold = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_pack_list, null);
                hold = new Holder(convertView);
                convertView.setTag(hold);
            } else {
                hold = (Holder) convertView.getTag();
            }
            hold.bindView(models.get(position).packStr, position, models.get(position).isChecked);
            return convertView;
        }
    }

    public class Model {
        public String packStr;
        public boolean isChecked = false;
    }

    /**
     * Row checkboxes use a click listener, not a change listener, so setChecked in bindView during
     * view reuse never writes back into models.
     */
    class Holder implements View.OnClickListener {
        TextView numText;
        TextView packText;
        CheckBox box;

        public Holder(View v) {
            numText = (TextView) v.findViewById(R.id.tv_num);
            packText = (TextView) v.findViewById(R.id.tv_pack);
            box = (CheckBox) v.findViewById(R.id.box);
            box.setOnClickListener(this);
            ViewUtil.setLeftBtnImg(box, 20);
        }

        public void bindView(String packStr, int position, boolean isCheked) {
            numText.setText(position + 1 + "");
            packText.setText(packStr);
            box.setChecked(isCheked);
            // The position tag is how onClick finds the Model behind a reused row view.
            box.setTag(position);
        }

        @Override
        public void onClick(View v) {
            CheckBox box = (CheckBox) v;
            int index = (Integer) v.getTag();
            models.get(index).isChecked = box.isChecked();
            // Checking the last unchecked row turns on select-all, whose callback then sets every
            // row to checked and refreshes the list. Unchecking a row while select-all is on turns
            // select-all off without clearing the other rows.
            if (isAllChecked()) {
                allCheckBox.setChecked(true);
            } else if (allCheckBox.isChecked()) {
                needCheck = false;
                allCheckBox.setChecked(false);
            }
        }

    }

    /**
     * Rebuilds the field itself, with every row unchecked, as well as returning it.
     */
    public ArrayList<Model> getModels() {
        models = new ArrayList<PackListActivity.Model>();
        for (String str : packArray) {
            Model mo = new Model();
            mo.packStr = str;
            mo.isChecked = false;
            models.add(mo);
        }
        return models;
    }

    /**
     * Joins checked box strings in list order with commas, e.g. A and C checked gives "A,C";
     * returns "" when none are checked.
     */
    private String getSelectedPack() {
        String result = "";
        for (int i = 0; i < models.size(); i++) {
            Model model = models.get(i);
            if (model.isChecked) {
                result += model.packStr + ",";
            }
        }
        if (result.length() > 0) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }


    /**
     * Returns true for an empty list.
     */
    private boolean isAllChecked() {
        for (int i = 0; i < models.size(); i++) {
            Model model = models.get(i);
            if (!model.isChecked) {
                return false;
            }
        }
        return true;
    }

    private void printPackMsg() {
        final String result = getSelectedPack();
        if (result.equals("")) {
            showToast("请选择打印箱号");
            return;
        }

        String pro = "";
        String sku = "";
        String iId = "";
        String mixSku = "";
        if (skuInfo != null) {
            pro = skuInfo.PropertiesValue;
            sku = skuInfo.SkuId;
            iId = skuInfo.getIId();
        } else {
            mixSku = "混装";
        }
        // The server reads these arguments by position: selected boxes, item id, properties,
        // blank, count, the mixed-box marker, SKU id, blank. With no SkuInfo only the mixed-box
        // marker "混装" is filled in.
        List models = new ArrayList();
        models.add(result);
        models.add(iId);
        models.add(pro);
        models.add("");
        models.add(count);
        models.add(mixSku);
        models.add(sku);
        models.add("");

        JustRequestUtil.post(this, "/app/wms/print/ExpressPrint.aspx", "GetPackPrintCmdList", models, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result, String msg) {
                PrintUtil printUtil = WMSHttpUtil.getPrintUtil();
                // The command goes only to a configured printer registered under "PACK". If no
                // printers are configured, or none has that key, the user is sent to printer
                // setup.
                if (printUtil.GetPrintList().size() > 0) {
                    PrintInfo info = printUtil.GetPrintInfo("PACK");
                    if (info != null) {
                        printUtil.ActivePrintInfo = info;
                        TaskPrint tp = new TaskPrint();
                        tp.ip = info.Ip;
                        tp.printCode = result;
                        tp.port = info.Port;
                        ServicesPrint.startPrint(mBaseContext, tp);
                        playEnd();
                        showToast("已发送打印!");
                    } else {
                        showSetPrint();
                    }
                } else {
                    showSetPrint();
                }
            }

            @Override
            public void onFailure(int errorCode, String error_msg) {
                DialogJst.showError(PackListActivity.this, error_msg, 2);
            }
        });

    }

    private void printItemInfo() {
        JSONArray arr = new JSONArray();
        // This loop reads the field list; the local list named models declared below holds only
        // the request arguments.
        for (int i = 0; i < models.size(); i++) {
            Model model = models.get(i);
            if (model.isChecked) {
                arr.add(model.packStr);
            }
        }
        // The number of checked boxes, passed as the copy count when the task list is expanded.
        final int fillQty = arr.size();
        List models = new ArrayList();
        PrintBinListModel printModel = new PrintBinListModel();
        printModel.packIds = arr.toString();
        models.add(JSON.toJSONString(printModel));
        printPack("/app/wms/print/ExpressPrint.aspx", "GetPrintPackItemsCommand", models, this, new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                AjaxInfo ajax = (AjaxInfo) msg.obj;
                if (ajax.IsSuccess) {
                    PrintUtil printUtil = (PrintUtil) ajax.Obj;
                    //获取打印任务
                    TaskPrint tp = printUtil.GetTaskPrint();

                    if (tp != null) {
                        List<TaskPrint> tps = printUtil.GetTaskPrintList(tp, fillQty, 5);
                        //按打印机IP组装TaskPrint
                        Map<String, TaskPrint> tpMap = new HashMap<String, TaskPrint>();
                        // Tasks sharing an IP are merged into one TaskPrint whose dataList
                        // collects every printCode; the port comes from the first task seen for
                        // that IP.
                        for (TaskPrint upTp : tps) {
                            String ip = upTp.ip;
                            TaskPrint temp = new TaskPrint();
                            if (tpMap.containsKey(ip)) {
                                TaskPrint obj = tpMap.get(ip);
                                obj.dataList.add(upTp.printCode);
                            } else {
                                temp.ip = upTp.ip;
                                temp.port = upTp.port;
                                temp.printCode = "";
                                temp.dataList.add(upTp.printCode);
                                tpMap.put(ip, temp);
                            }
                        }

                        // One startPrint per distinct printer IP, so each printer receives all its
                        // commands in a single task.
                        for (String key : tpMap.keySet()) {
                            TaskPrint tmpTp = tpMap.get(key);
                            ServicesPrint.startPrint(mBaseContext, tmpTp);
                        }

                        showToast("已发送装箱清单打印!");
                    } else {
                        //未找到打印机
                        DialogJst.showError(mBaseActivity, "未找到打印机!", 3);
                    }
                } else {
                    //错误信息
                    DialogJst.showError(mBaseActivity, ajax.ErrorMsg, 3);
                }
            }
        });
    }

}
