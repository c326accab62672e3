/*
 * Loads and saves printer settings for a screen, using an IP field, a port field and a text view
 * that shows the chosen print type. getPrintConfig posts GetPrintConfig, parses a successful reply
 * into mPrintConfigModel and fills the views. The type dialog and getPrintParameter both read that
 * stored model, so before the load returns the dialog does not open and getPrintParameter returns
 * null. Picking a type writes it back into the model. getPrintParameter turns the fields into an
 * address and a type, and savePrintConfig posts that list and closes the activity on success.
 */
package com.tortarel.JustErp.app.mobile.page.other;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.page.other.model.PrintConfigModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PrintSetController {
    BaseActivity baseActivity;
    private EditText ipEdit;
    private EditText edPort;
    private TextView mPageSizeTV;
    private PrintConfigModel mPrintConfigModel;
    private PrintConfigModel.PrintTypeModel choicePrintTypeModel;
    /**
     * Index into printTypeList of the item highlighted in the dialog. It persists between openings
     * and is reset only when the current type matches a list entry.
     */
    int printTypeIndex = 0;

    public PrintSetController(BaseActivity baseActivity, EditText ipEdit, EditText edPort, TextView pageSizeTV) {
        this.baseActivity = baseActivity;
        this.ipEdit = ipEdit;
        this.edPort = edPort;
        this.mPageSizeTV = pageSizeTV;
    }

    public void getPrintConfig() {
        List<Object> parameter = new LinkedList<>();
        // Handler(Callback) binds to the calling thread's Looper, so call this from a thread that
        // has one, such as the UI thread. A reply whose obj is not an AjaxInfo lands in the catch
        // below.
        WMSHttpUtil.postObject("/mobile/service/base/common.aspx", "GetPrintConfig", parameter, baseActivity, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                    if (ajaxInfo.IsSuccess) {
                        JSONObject json = (JSONObject) ajaxInfo.Obj;
                        // The reply object is serialised back to text and re-parsed so fastjson
                        // can map it onto PrintConfigModel.
                        mPrintConfigModel = JSON.parseObject(json.toJSONString(), PrintConfigModel.class);
                        initViewData(mPrintConfigModel);
                    } else {
                        DialogJst.showError(baseActivity, ajaxInfo.ErrorMsg, 3);
                    }
                } catch (Exception e) {
                    DialogJst.showError(baseActivity, e, 4);
                }
                return true;
            }
        }));
    }

    public void savePrintConfig(List<Object> parameter) {
        WMSHttpUtil.postObject("/mobile/service/base/common.aspx", "SavePrintConfig", parameter, baseActivity, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                    if (ajaxInfo.IsSuccess) {
                        baseActivity.showToast("打印信息保存成功");
                        // The screen closes only after the server confirms the save; on failure it
                        // stays open with the error shown.
                        baseActivity.finish();
                    } else {
                        DialogJst.showError(baseActivity, ajaxInfo.ErrorMsg, 3);
                    }
                } catch (Exception e) {
                    DialogJst.showError(baseActivity, e, 4);
                }
                return true;
            }
        }));
    }

    /**
     * Returns null and shows a toast when no type is chosen. When isWangkouPrint is true, it also
     * returns null if the ip or port is empty. Otherwise both are joined as typed: ip "host" and
     * port "9100" give "host:9100", and two empty fields give ":".
     */
    public List<Object> getPrintParameter(boolean isWangkouPrint) {
        String ip = ipEdit.getText().toString();
        String port = edPort.getText().toString();
        // The type comes from the model, so a choice made in the dialog is what gets sent.
        String printType = mPrintConfigModel == null ? "" : mPrintConfigModel.printType;
        if (StringUtil.isEmpty(printType)) {
            baseActivity.showToast("请选择打印方式");
            return null;
        }

        if (isWangkouPrint) {
            if (StringUtil.isEmpty(ip)) {
                baseActivity.showToast("请输入打印ip");
                return null;
            }
            if (StringUtil.isEmpty(port)) {
                baseActivity.showToast("请输入端口号");
                return null;
            }
        }
        List<Object> parameterList = new ArrayList<Object>();
        parameterList.add(ip + ":" + port);
        parameterList.add(printType);
        return parameterList;
    }


    private void initViewData(PrintConfigModel printConfigModel) {
        if (printConfigModel == null || printConfigModel.printTypeList == null) {
            return;
        }
        initChoicePrintTypeModel(printConfigModel);
        mPageSizeTV.setText(printConfigModel.printType);
        // Only a value with exactly one colon is split into the two fields: "host:9100" gives ip
        // "host" and port "9100". Any other value goes whole into the ip field and leaves the port
        // field untouched.
        String[] ipPort = printConfigModel.ip.split(":");
        if (ipPort.length == 2) {
            ipEdit.setText(ipPort[0]);
            edPort.setText(ipPort[1]);
        } else {
            ipEdit.setText(printConfigModel.ip);
        }
    }

    public void showChoicePrintTypeDialog() {
        if (mPrintConfigModel == null || mPrintConfigModel.printTypeList == null || mPrintConfigModel.printTypeList.size() == 0) {
            return;
        }
        List<PrintConfigModel.PrintTypeModel> printTypeList = mPrintConfigModel.printTypeList;
        int size = printTypeList.size();
        String[] itemTypes = new String[size];
        // Builds the dialog labels and preselects the entry whose type equals the current
        // printType. If nothing matches, the previous index is kept.
        for (int i = 0; i < size; i++) {
            itemTypes[i] = printTypeList.get(i).type;
            if (mPrintConfigModel.printType != null && mPrintConfigModel.printType.equals(itemTypes[i])) {
                printTypeIndex = i;
            }
        }

        showChoicePrintTypeDialog(itemTypes);
    }

    private void showChoicePrintTypeDialog(final String[] itemTypes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
        builder.setTitle("请选打印类型");
        // Tapping an item only moves printTypeIndex; the model and the view change only when the
        // positive button is pressed.
        builder.setSingleChoiceItems(itemTypes, printTypeIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                printTypeIndex = which;
            }
        });

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                choicePrintTypeModel = mPrintConfigModel.printTypeList.get(printTypeIndex);
                mPageSizeTV.setText(choicePrintTypeModel.type);
                // Storing the type on the model is what getPrintParameter later reads.
                mPrintConfigModel.printType = choicePrintTypeModel.type;
            }
        });
        builder.show();
    }

    private void initChoicePrintTypeModel(PrintConfigModel printConfigModel) {
        List<PrintConfigModel.PrintTypeModel> printTypeList = printConfigModel.printTypeList;
        // If several entries share the current type, the last one wins. If none match,
        // choicePrintTypeModel keeps its earlier value.
        for (PrintConfigModel.PrintTypeModel printType : printTypeList) {
            if (printType.type.equals(printConfigModel.printType)) {
                choicePrintTypeModel = printType;
            }
        }

    }
}
