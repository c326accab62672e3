/*
 * Drives a three-scan AGV shelving screen: a box number, then a start bin, then an optional end
 * bin, after which a transport task is posted to the server. Each field's Enter handler checks its
 * input and moves focus to the next field, so the fields are filled in that order. The box is
 * checked with a CheckPack request and the bin with CheckBin, and only a successful bin check
 * reaches save, which sends AddTask built from the current field texts. A successful send, or the
 * reset button, clears all three fields and returns focus to the box field.
 */
package com.tortarel.JustErp.app.wms.erp.agv.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.PackInfoBean;
import com.tortarel.JustErp.app.wms.model.ScanModel;
import com.tortarel.JustErp.app.wms.model.onshelves.BinInfoModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

public class ErpOnAgvShelveActivity extends ErpBaseActivity {
    private TextView titleTxt;
    private EditText packEdit;
    private EditText binFromEdit;
    private Button resetBtn;
    private TextView send_result_text;
    private EditText binToEdit;
    private String mBinName = "";
    /**
     * Normalized box id from the latest accepted box scan; save reads the box field text instead,
     * which holds the same value.
     */
    private String mPackId = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_agv_on_shelve);
        initComponse();
        initPage();
    }

    private void initComponse() {
        titleTxt = findViewById(R.id.top_title);
        binFromEdit = findViewById(R.id.on_shelves_from_edit);
        binToEdit = findViewById(R.id.on_shelves_to_edit);
        packEdit = findViewById(R.id.on_shelves_packet_edit);
        resetBtn = findViewById(R.id.on_reset);
        send_result_text = findViewById(R.id.send_result_text);
        addEditChangTextListener(packEdit);
        addEditChangTextListener(binFromEdit);
        addEditChangTextListener(binToEdit);
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });
        packEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Enter or the IME action is handled; other events fall through to the final
                // return true and are still consumed.
                if(isKeyEnter(actionId,event)){
                    String packId = packEdit.getText().toString();
                    // Shows the raw scanned text before it is normalized below.
                    send_result_text.setText(packId);
                    if(StringUtil.isEmpty(packId)){
                        showToast("请扫描箱号");
                        setFocus(packEdit);
                        // Returning false on an empty scan leaves the key event unconsumed.
                        return false;
                    }else{
                        // The scan may be a JSON label or a plain code; getPackId handles both and
                        // returns empty when no id can be formed.
                        packId = getPackId(packId);
                        if (StringUtil.isEmpty(packId)) {
                            showToast("扫描箱号错误");
                            return false;
                        }
                        // The field is overwritten with the normalized id, because save later
                        // reads the box id from this field.
                        packEdit.setText(packId);
                        mPackId = packId;
                        List<Object> list = new ArrayList<>();
                        list.add(mPackId);
                        JustRequestUtil.post(ErpOnAgvShelveActivity.this,"/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true","CheckPack",list,
                                new RequestCallBack<PackInfoBean>() {
                                    @Override
                                    public void onSuccess(PackInfoBean data, String warn) {
                                        // The box is accepted by the server, so focus advances to
                                        // the start-bin field; on failure the box field is cleared
                                        // for a rescan.
                                        setFocusAndSetText(binFromEdit,"");
                                    }
                                    @Override
                                    public void onFailure(int statusCode, String error_msg) {
                                        packEdit.setText("");
                                        DialogJst.showError(ErpOnAgvShelveActivity.this, error_msg, 3);
                                    }
                                });
                    }
                }
                return true;
            }
        });
        binFromEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    String binFrom = binFromEdit.getText().toString().trim();
                    if (!StringUtil.isEmpty(binFrom)) {
                       // Only emptiness is checked here; the server bin check happens when Enter
                       // is pressed in the end-bin field.
                       setFocusAndSetText(binToEdit,"");
                    } else {
                        showToast("请扫描仓位");
                    }
                }
                return true;
            }

        });

        binToEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    // Enter in the end-bin field sends the start-bin text to CheckBin with type
                    // "to"; an empty start bin sends focus back there instead.
                    String binFrom = binFromEdit.getText().toString().trim();
                    if (!StringUtil.isEmpty(binFrom)) {
                        loadBinInfo("to", binFrom);
                    } else {
                        showToast("请扫描仓位");
                        setFocusAndSetText(binFromEdit,"");
                    }
                }
                return true;
            }
        });
        setFocusAndSetText(packEdit,"");
    }
    /**
     * The type decides the follow-up: "from" (case-insensitive) moves focus to the end-bin field,
     * any other value sends the task through save. On failure an error dialog is shown and the
     * field matching the type is cleared and focused.
     */
    private void loadBinInfo(final String type, String bin) {
        List<Object> list = new ArrayList<>();
        list.add(bin);
        JustRequestUtil.post(mBaseActivity,"/app/wms/ToPack/ToBin.aspx","CheckBin",list,
                new RequestCallBack<BinInfoModel>(){

                    @Override
                    public void onSuccess(BinInfoModel binModels, String warn) {
                        if (type.equalsIgnoreCase("from")) {
                            setFocusAndSetText(binToEdit,"");
                        } else {
                            save();//直接发送指令
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        DialogJst.showError(mBaseActivity, error_msg, 4);
                        if (type.equalsIgnoreCase("from")) {
                            setFocusAndSetText(binFromEdit,"");
                        } else {
                            setFocusAndSetText(binToEdit,"");
                        }
                    }
                });
    }
    @Override
    public String getEachTag() {
        return "ON_SHELVES_EACH";
    }
    private void initPage() {
        titleTxt.setText("AGV上架");
    }
    /**
     * Builds the task from the field texts: PackId and StartPoint are always set, while EndPoint
     * is added only when the end-bin field is non-empty. The JSON object is serialized into a
     * single string argument.
     */
    private void save() {
        List<Object> list = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("PackId",packEdit.getText().toString());
        jsonObject.put("StartPoint",binFromEdit.getText().toString());
        if (!StringUtil.isEmpty(binToEdit.getText().toString())) {
            jsonObject.put("EndPoint",binToEdit.getText().toString());
        }
        list.add(jsonObject.toJSONString());
        JustRequestUtil.post(this,"/app/wms/ToPack/ToBin.aspx","AddTask",list,new RequestCallBack<Object>(){

            @Override
            public void onSuccess(Object skuBins, String warn) {
                // An exception while finishing up is logged and shown as a dialog, so the fields
                // are not reset in that case.
                try {
                    playEnd();
                    ToastUtil.getInstance().showToast("指令发送成功！");
                    reset();
                } catch (Exception ex) {
                    MyLog.e("error",ex);
                    DialogJst.showError(mBaseActivity,ex,4);
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                // On failure the fields are kept, so pressing Enter in the end-bin field again
                // re-checks the bin and resends.
                DialogJst.showError(mBaseActivity,error_msg,3);
            }
        });
    }
    private void reset() {
        packEdit.setText("");
        binFromEdit.setText("");
        binToEdit.setText("");
        setFocusAndSetText(packEdit,"");
    }
    /**
     * Tries to read the scan as a JSON ScanModel and take its pack_id. If parsing throws, the raw
     * text is used instead. Either way the result goes through formatPackId, so a plain code like
     * "ABC" ends up as formatPackId("ABC").
     */
    private String getPackId(String unId) {
        try {
            ScanModel model = JSON.parseObject(unId, ScanModel.class);
            return formatPackId(model.pack_id);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return formatPackId(unId);
    }
}
