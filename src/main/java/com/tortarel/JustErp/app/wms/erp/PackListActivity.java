/*
 * Shows the box numbers passed in by the caller as a checkable list and prints the selected ones.
 * Each row is backed by a Model holding its checked flag. The adapter's Holder writes row clicks
 * back into models and keeps the select-all box in step, using needCheck to stop that box's
 * listener from clearing every row. The print button first requests box labels through
 * GetPackPrintCmdList. When the isPrint extra is true, it also requests packing lists through
 * GetPrintPackItemsCommand, and those print tasks are grouped by printer IP before they go to
 * ServicesPrint.
 */
package com.tortarel.JustErp.app.wms.erp;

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
import java.util.Set;

public class PackListActivity extends ErpBaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private CheckBox allCheckBox;
    private ListView mListView;
    /**
     * One-shot flag: when false, the next onCheckedChanged call does nothing except set it back to
     * true.
     */
    private boolean needCheck = true;//为false时跳过一次全选框的选中监听

    /**
     * Index i matches list row i and the tag set on that row's CheckBox.
     */
    private ArrayList<Model> models = new ArrayList<>();
    private ArrayList<String> packArray;
    private SkuInfo skuInfo;
    /**
     * Taken from the "count" extra, 0 when absent, and sent as the fifth parameter of the label
     * request.
     */
    private int count;
    /**
     * When true, a click on the print button also prints packing lists for the selected boxes.
     */
    private boolean isPrint;
    private LayoutInflater inflater;
    private MAdapter mAdapter;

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

        mListView = (ListView) findViewById(R.id.list);
        allCheckBox = (CheckBox) findViewById(R.id.box_all);
        allCheckBox.setOnCheckedChangeListener(this);

        ViewUtil.setLeftBtnImg(allCheckBox, 20);

        // Without a packList extra, models stays empty and no adapter is set; the print button is
        // still bound, and printPackMsg then stops with its "select a box" toast.
        packArray = getIntent().getStringArrayListExtra("packList");
        // A missing skuInfo marks a mixed box; printPackMsg fills its parameters differently for
        // that case.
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
        //单项取消选中导致全选框被取消时,不改动各项的选中状态
        if (!needCheck) {
            // Reset at once so that only this single callback is skipped.
            needCheck = true;
            return;
        }
        if (buttonView == allCheckBox) {//点击全选
            // The select-all box pushes its own state into every model, then redraws the rows so
            // their checkboxes match.
            for (int i = 0; i < models.size(); i++) {
                models.get(i).isChecked = isChecked;
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } else {//点击非全选,某一项进行选中
            int posion = (int) buttonView.getTag();
            models.get(posion).isChecked = isChecked;
        }
    }


    @Override
    public void onClick(View v) {
        // Both requests read the current selection on their own; the label request runs first, and
        // the packing-list request follows only when isPrint is set.
        printPackMsg();
        if (isPrint) {
            //打印
            printItemInfo();
        }

    }

    /**
     * Rebuilds the models field from packArray with every entry unchecked, and returns that same
     * list.
     */
    public ArrayList<Model> getModels() {
        models = new ArrayList<>();
        Model model;
        for (String str : packArray) {
            model = new Model();
            model.packStr = str;
            model.isChecked = false;
            models.add(model);
        }
        return models;
    }


    /**
     * 获取选中的箱号
     */
    private String getSelectedPack() {
        // Joins the checked box numbers with commas, e.g. checked "A1" and "A3" give "A1,A3"; the
        // result is "" when nothing is checked.
        String selectedPackStr = "";
        Model model;
        for (int i = 0; i < models.size(); i++) {
            model = models.get(i);
            if (model.isChecked) {
                selectedPackStr += model.packStr + ",";
            }
        }
        if (selectedPackStr.length() > 0) {
            // Drops the trailing comma left by the loop.
            selectedPackStr = selectedPackStr.substring(0, selectedPackStr.length() - 1);
        }
        return selectedPackStr;
    }


    /**
     * 是否全部选中
     */
    private boolean isAllChecked() {
        // Returns true only when no model is unchecked, so an empty list also counts as all
        // checked.
        boolean isAllChecked = false;
        for (int i = 0; i < models.size(); i++) {
            if (!models.get(i).isChecked) {
                return isAllChecked;
            }
        }
        isAllChecked = true;
        return isAllChecked;
    }


    /**
     * 箱号打印
     */
    private void printPackMsg() {
        // With nothing selected, a toast is shown and no request is sent.
        String packStr = getSelectedPack();
        if (packStr.equals("")) {
            showToast("请选择打印箱号");
            return;
        }
        String skuId = "";
        String properties = "";
        // Without skuInfo the label prints 混装 and the SKU id and properties are empty; with
        // skuInfo the SKU fields are filled and this text is blank.
        String totalPrint = "混装";
        if (skuInfo != null) {
            properties = skuInfo.PropertiesValue;
            skuId = skuInfo.SkuId;
            totalPrint = "";
        }
        // The server reads these parameters by position: boxes, "", properties, "", count,
        // totalPrint, skuId, "". Keep the order.
        List<Object> paramsList = new ArrayList<>();
        paramsList.add(packStr);
        paramsList.add("");
        paramsList.add(properties);
        paramsList.add("");
        paramsList.add(count);
        paramsList.add(totalPrint);
        paramsList.add(skuId);
        paramsList.add("");
        JustRequestUtil.post(this, "/app/wms/print/ExpressPrint.aspx",
                "GetPackPrintCmdList", paramsList, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(int state, String msg) {
                        DialogJst.showError(PackListActivity.this, msg, 2);
                    }

                    @Override
                    public void onSuccess(final String response, final String msg) {
                        PrintUtil printUtil = WMSHttpUtil
                                .getPrintUtil();

                        // The response is the print command text. It goes to the printer
                        // registered as "PACK"; when no printers are configured or none is "PACK",
                        // the printer settings are opened instead.
                        if (printUtil.GetPrintList().size() > 0) {
                            PrintInfo PrintPack = printUtil.GetPrintInfo("PACK");
                            if (PrintPack != null) {
                                // Marks the PACK printer as the active one on the shared PrintUtil
                                // before the task is queued.
                                printUtil.ActivePrintInfo = PrintPack;
                                TaskPrint taskPrint = new TaskPrint();
                                taskPrint.ip = PrintPack.Ip;
                                taskPrint.printCode = response;
                                taskPrint.port = PrintPack.Port;

                                ServicesPrint.startPrint(mBaseContext,
                                        taskPrint);
                                playEnd();
                                showToast("已发送打印!");
                            } else {
                                showSetPrint();
                            }
                        } else {
                            // 打开打印配置窗口
                            showSetPrint();
                        }

                    }
                });

    }

    /**
     * 批量打印选中箱号
     */
    private void printItemInfo() {
        // Collects the checked box numbers; fillQty is their count, e.g. 3 checked boxes give
        // fillQty 3.
        Model model = null;
        JSONArray pIds = new JSONArray();
        for (int i = 0; i < models.size(); i++) {
            model = models.get(i);
            if (!model.isChecked) continue;
            pIds.add(model.packStr);
        }
        final int fillQty = pIds.size();
        List<Object> paramsList = new ArrayList<>();
        PrintBinListModel printBinListModel = new PrintBinListModel();
        // packIds holds the array as JSON text, and the whole model is serialized again, so the
        // server gets a JSON object whose packIds value is a string containing a JSON array.
        printBinListModel.packIds = pIds.toString();
        String bincodesStr = JSON.toJSONString(printBinListModel);
        paramsList.add(bincodesStr);


        // The result comes back as an AjaxInfo in msg.obj; on success its Obj is the PrintUtil
        // that supplies the print tasks.
        printPack("/app/wms/print/ExpressPrint.aspx",
                "GetPrintPackItemsCommand", paramsList, PackListActivity.this, new Handler() {
                    public void handleMessage(Message msg) {

                        AjaxInfo ai = (AjaxInfo) msg.obj;
                        if (ai.IsSuccess) {
                            PrintUtil printUtil = (PrintUtil) ai.Obj;
                            TaskPrint task = printUtil.GetTaskPrint();

                            // A null task means no printer was found; an error is shown and
                            // nothing is printed.
                            if (task == null) {
                                DialogJst.showError(
                                        PackListActivity.this.mBaseActivity,
                                        "未找到打印机!", 3);
                                return;
                            }

                            List<TaskPrint> taskPrintList = printUtil.GetTaskPrintList(
                                    task, fillQty, 5);
                            TaskPrint tempTaskPrint;
                            TaskPrint newPrint;
                            // 按打印机ip合并打印任务
                            Map<String, TaskPrint> taskPrintMap = new HashMap<String, TaskPrint>();
                            // Tasks are merged by IP: the first task for an IP creates a new
                            // TaskPrint with that ip and port and an empty printCode, and each
                            // task's code goes into dataList. For example, tasks for IPs a, a, b
                            // give two jobs: a with 2 entries and b with 1.
                            for (TaskPrint taskPrint : taskPrintList) {
                                String key = taskPrint.ip;
                                newPrint = new TaskPrint();
                                if (taskPrintMap.containsKey(key)) {
                                    tempTaskPrint = taskPrintMap.get(key);
                                    tempTaskPrint.dataList.add(taskPrint.printCode);
                                } else {
                                    newPrint.ip = taskPrint.ip;
                                    newPrint.port = taskPrint.port;
                                    newPrint.printCode = "";
                                    newPrint.dataList.add(taskPrint.printCode);
                                    taskPrintMap.put(key, newPrint);
                                }
                            }
                            Set<String> keyArr = taskPrintMap.keySet();
                            // One startPrint call is made per printer IP, each carrying all of
                            // that printer's codes.
                            for (String key : keyArr) {
                                tempTaskPrint = taskPrintMap.get(key);
                                ServicesPrint.startPrint(mBaseContext,
                                        tempTaskPrint);
                            }
                            showToast("已发送装箱清单打印!");

                        } else {
                            DialogJst.showError(
                                    PackListActivity.this.mBaseActivity,
                                    ai.ErrorMsg, 3);
                        }
                    }
                });

    }
    //<editor-fold defaultstate="collapsed" desc="Mode描述">

    /**
     * Mode描述
     */
    public class Model {
        public String packStr;//单个箱号字符串
        /**
         * Written by the row Holder and by the select-all box; read when building the print
         * requests.
         */
        public boolean isChecked = false;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="列表布局Holder">

    /**
     * 列表布局Holder
     */
    class Holder implements View.OnClickListener {
        /**
         * Holder objects are reused across rows through the convertView tag, so bindView must
         * reset every field, including the position tag.
         */
        TextView numText, packText;
        CheckBox box;

        public Holder(View mView) {
            numText = (TextView) mView.findViewById(R.id.tv_num);
            packText = (TextView) mView.findViewById(R.id.tv_pack);
            box = (CheckBox) mView.findViewById(R.id.box);

            // A click listener rather than a checked-change listener, so the setChecked call in
            // bindView does not fire it when rows are rebound during scrolling.
            box.setOnClickListener(this);
            ViewUtil.setLeftBtnImg(box, 20);
        }

        public void bindView(String packMsg, int position, boolean isChecked) {
            // Shows a 1-based row number, e.g. position 0 shows "1".
            numText.setText(position + 1 + "");
            packText.setText(packMsg);
            box.setChecked(isChecked);
            // Stores the current position so onClick updates the right model even after the view
            // has been reused.
            box.setTag(position);
        }


        @Override
        public void onClick(View v) {

            CheckBox cb = (CheckBox) v;
            int position = (int) v.getTag();

            // When the click listener runs, the box has already toggled, so isChecked() is the new
            // state.
            models.get(position).isChecked = (cb.isChecked());
            if (isAllChecked()) {
                // Checking the select-all box fires onCheckedChanged, which sets every model to
                // true again and refreshes the rows.
                allCheckBox.setChecked(true);
            } else {
                if (allCheckBox.isChecked()) {
                    //使 allCheckBox无法执行监听
                    needCheck = false;
                    // needCheck is set first so the resulting onCheckedChanged call is skipped;
                    // otherwise unchecking one row would uncheck every row.
                    allCheckBox.setChecked(false);
                }
            }
        }
    }
    //</editor-fold>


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
            Holder holder = null;
            // Inflates and attaches a Holder only for new views; reused views get their Holder
            // back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_pack_list, null);

                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.bindView(models.get(position).packStr, position, models.get(position).isChecked);

            return convertView;
        }
    }
}
