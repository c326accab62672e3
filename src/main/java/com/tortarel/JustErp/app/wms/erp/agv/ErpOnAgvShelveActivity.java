/*
 * Drives a scan workflow that sends an AGV shelving task: a pack barcode first, then a from-bin,
 * then an optional to-bin. Enter in the pack field turns the barcode into a pack id and posts
 * GetSkuBinInfo, and any non-null reply moves focus to the from-bin field. Enter in the from-bin
 * field checks only that it is non-empty. Enter in the to-bin field either validates the to-bin
 * with CheckBin and then saves, or saves straight away when it is empty. save posts AddTask built
 * from the current texts of the three fields, and a successful send resets every field and
 * refocuses the pack field.
 */
package com.tortarel.JustErp.app.wms.erp.agv;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.ScanModel;
import com.tortarel.JustErp.app.wms.model.onshelves.BinInfoModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.MyLog;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ErpOnAgvShelveActivity extends ErpBaseActivity {
    private TextView titleTxt;
    /**
     * Set nowhere in the shown code.
     */
    private String mBinName = "";
    /**
     * Written after each parsed pack scan, but save reads the pack field's text instead.
     */
    private String mPackId = "";
    private EditText binFromEdit, binToEdit;
    private EditText packEdit;
    private Button resetBtn;
    private TextView send_result_text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_agv_on_shelve);
        initComponse();
        initPage();
    }


    private void initComponse() {
        titleTxt = (TextView) findViewById(R.id.top_title);
        binFromEdit = (EditText) findViewById(R.id.on_shelves_from_edit);
        binToEdit = (EditText) findViewById(R.id.on_shelves_to_edit);
        packEdit = (EditText) findViewById(R.id.on_shelves_packet_edit);
        resetBtn = (Button) findViewById(R.id.on_reset);
        send_result_text = (TextView) findViewById(R.id.send_result_text);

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
                if (isKeyEnter(actionId, event)) {
                    // Not trimmed, unlike the bin fields, so surrounding spaces reach getPackId.
                    final String barcode = packEdit.getText().toString();
                    send_result_text.setText(barcode);

                    if (StringUtil.isEmpty(barcode)) {
                        showToast("请扫描箱号");
                        setFocus(packEdit);
                        // Returns without consuming the action; every other path, including keys
                        // that are not Enter, returns true at the end.
                        return false;
                    }

                    final String packId = getPackId(barcode);
                    if (StringUtil.isEmpty(packId)) {
                        showToast("扫描箱号错误");
                        // Focus stays in the pack field with the bad barcode still shown.
                        return false;
                    }
                    // The field is overwritten with the parsed id because save later reads the
                    // pack id from this field, not from mPackId.
                    packEdit.setText(packId);
                    mPackId = packId;
                    // Positional arguments for GetSkuBinInfo: an empty first value, then the pack
                    // id.
                    List<Object> list = new ArrayList<Object>();
                    list.add("");
                    list.add(mPackId);
                    JustRequestUtil.post(ErpOnAgvShelveActivity.this, "/app/wms/ToPack/ToBin.aspx?default_pack_type=&type=", "GetSkuBinInfo", list, new RequestCallBack<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject json, String msg) {
                            try {
                                if (json == null) {
                                    DialogJst.showError(mBaseActivity, "返回信息解析失败，请重新扫描商品。[GetSkuBinInfo]", 4);
                                    packEdit.setText("");
                                    return;
                                }
                                // Only a null reply is rejected; the reply's content is not read,
                                // and focus moves on to a cleared from-bin field.
                                setFocusAndSetText(binFromEdit, "");
                            } catch (Exception ex) {
                                packEdit.setText("");
                                DialogJst.showError(mBaseActivity, ex, 3);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String body) {
                            packEdit.setText("");
                            DialogJst.showError(mBaseActivity, body, 3);
                        }
                    });
                }
                return true;
            }
        });

        binFromEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The from-bin is not checked with the server here; a non-empty value is enough to
                // move on.
                String barcode = binFromEdit.getText().toString().trim();
                if (isKeyEnter(actionId, event)) {
                    if (!StringUtil.isEmpty(barcode)) {
                        setFocusAndSetText(binToEdit, "");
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
                    String barcode = binToEdit.getText().toString().trim();
                    // The from-bin must be scanned first. A non-empty to-bin must pass CheckBin
                    // before save runs. An empty one goes straight to save, so EndPoint is left out.
                    if (StringUtil.isEmpty(binFromEdit.getText().toString().trim())) {
                        showToast("请扫描仓位");
                        setFocusAndSetText(binFromEdit, "");
                    } else if (!StringUtil.isEmpty(barcode)) {
                        loadBinInfo("to",barcode);
                    } else {
                        save();
                    }
                }
                return true;
            }
        });
        setFocusAndSetText(packEdit, "");
    }

    /**
     * type decides where control goes next. "from" (any case) moves to the to-bin on success and
     * clears the from-bin on failure; any other value calls save on success and clears the to-bin
     * on failure. For example, loadBinInfo("to", "A-01") with a good reply ends in save().
     */
    private void loadBinInfo(final String type,String barcode) {
        // One positional argument: the scanned bin code.
        List list = new ArrayList();
        list.add(barcode);
        JustRequestUtil.post(mBaseActivity, "/app/wms/ToPack/ToBin.aspx", "CheckBin", list, new RequestCallBack<BinInfoModel>() {
            @Override
            public void onSuccess(BinInfoModel binInfoModel, String msg) {
                if(type.equalsIgnoreCase("from")){
                    setFocusAndSetText(binToEdit, "");
                }else{
                    save();
                }
            }

            @Override
            public void onFailure(int statusCode, String body) {
                DialogJst.showError(mBaseActivity, body, 4);
                if(type.equalsIgnoreCase("from")){
                    setFocusAndSetText(binFromEdit, "");
                }else{
                    setFocusAndSetText(binToEdit, "");
                }
            }
        });
    }


    private void initPage() {
        titleTxt.setText("AGV上架");
    }

    /**
     * Reads the three fields at call time, so whatever they hold when save runs is what gets sent.
     * For example, pack "P1", from "B1" and an empty to-bin give
     * {"PackId":"P1","StartPoint":"B1"}.
     */
    private void save() {
        List list = new ArrayList();
        JSONObject json = new JSONObject();
        json.put("PackId", packEdit.getText().toString());
        // Sent untrimmed, although the emptiness checks before save trimmed it.
        json.put("StartPoint", binFromEdit.getText().toString());
        if (!StringUtil.isEmpty(binToEdit.getText().toString())) {
            json.put("EndPoint", binToEdit.getText().toString());
        }
        // The server receives the task as a single JSON string argument, not as separate values.
        list.add(json.toJSONString());
        JustRequestUtil.post(this, "/app/wms/ToPack/ToBin.aspx", "AddTask", list, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object o, String msg) {
                try {
                    playEnd();
                    Toast.makeText(ErpOnAgvShelveActivity.this, "指令发送成功！", Toast.LENGTH_SHORT).show();
                    // Clears all three fields only after a successful send, so the next pack scan
                    // starts from an empty form.
                    reset();
                } catch (Exception ex) {
                    MyLog.e("error", ex);
                    DialogJst.showError(mBaseActivity, ex, 4);
                }
            }

            @Override
            public void onFailure(int statusCode, String body) {
                // Fields are kept on failure, so pressing Enter in the to-bin field again resends
                // the same task.
                DialogJst.showError(mBaseActivity, body, 3);
            }
        });
    }

    private void reset() {
        packEdit.setText("");
        binFromEdit.setText("");
        binToEdit.setText("");
        setFocusAndSetText(packEdit, "");
    }

    @Override
    public String getEachTag() {
        return "ON_SHELVES_EACH";
    }

    /**
     * Reads the barcode as JSON and takes its pack_id. Any exception, including a null parse
     * result, falls back to formatting the raw barcode string itself.
     */
    private String getPackId(String str) {
        try {
            ScanModel obj = JSON.parseObject(str, ScanModel.class);
            return formatPackId(obj.pack_id);
        } catch (Exception ex) {
            ex.printStackTrace();
            return formatPackId(str);
        }
    }
}
