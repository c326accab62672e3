/*
 * Runs a move-box scanning screen: the user scans a box (pack) number, the screen looks up what
 * the box holds and where such boxes were last stored, and then a target bin is submitted to the
 * server to move the box. The scanned id sits in packId, which the scan handler sets and every
 * move request reads. One of two server calls is used: the "Plus" call when both produced-batch
 * settings are on, else the plain call. The Plus call may answer with a confirmation message; the
 * popup then resends the move with confirm set. A persisted lock flag keeps the entered bin across
 * moves, so a locked bin lets each new scan submit the move at once.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.app.wms.model.MoveToBinPlusModel;
import com.tortarel.JustErp.app.wms.model.MovesToBinPlus2Model;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ErpMoveBoxActivity extends ErpBaseActivity {

    private TextView titleTxt;

    private TextView boxNoTxt, goodsInfoTxt, binTxt, moveInfoTxt;

    private TextView msgTxt;

    private ImageView lockTxt;

    private ScanEditText packEdit;

    /**
     * Normalized id of the last scanned box. Set in handleInputPackId, read by all three move
     * requests, and cleared to "" by reset.
     */
    private String packId;

    private EditText binEdit;

    private Button resetBtn;

    /**
     * When true, the bin field is kept after a successful move so the next scan can reuse it.
     * Loaded from and saved to the "moveBoxLock" setting.
     */
    private boolean isLocked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_move_box);
        initComponse();
        initValue();
    }

    private void initComponse() {
        titleTxt = (TextView) findViewById(R.id.top_title);
        boxNoTxt = (TextView) this.findViewById(R.id.move_goods_no_text);
        goodsInfoTxt = (TextView) this.findViewById(R.id.move_goods_info_text);
        moveInfoTxt = (TextView) this.findViewById(R.id.move_goods_out_stock_text);

        msgTxt = (TextView) findViewById(R.id.send_result_text);
        binTxt = (TextView) findViewById(R.id.move_goods_bin_text);
        resetBtn = (Button) this.findViewById(R.id.move_goods_rest);
        packEdit = (ScanEditText) this.findViewById(R.id.move_box_out_edit);
        binEdit = (EditText) this.findViewById(R.id.move_box_in_edit);
        resetBtn.setOnClickListener(btnClick);

        // Both edits get the base class's text-change handling; the pack edit also uses the
        // PICK_ID scan mode, and a completed scan goes to handleInputPackId.
        addEditChangTextListener(binEdit);
        addEditChangTextListener(packEdit);
        packEdit.setInputType(ScanEditText.InputType.PICK_ID);
        packEdit.setOnScanHandleCallBack(new ScanEditText.OnScanHandleCallBack() {
            @Override
            public void callBack() {
                handleInputPackId();
            }
        });


        // 处理下一步回车事件
        binEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter in the bin field submits the move, with the same mode choice as the scan
                // handler; an empty bin only shows a toast. Returning true consumes the key in
                // every case.
                if (isKeyEnter(actionId, event)) {
                    if (StringUtil.formatInput(binEdit.getText().toString()).length() > 0) {
                        if (_WMSSetting.ProducedBatchSkuPack && _WMSSetting.EnableProducedBatch) {
                            // The soft keyboard is hidden before the Plus request, which is the
                            // path that can open the confirmation popup.
                            InputMethodManager imm = (InputMethodManager) mBaseContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(binEdit.getWindowToken(), 0); // 强制隐藏键盘
                            moveToBinNew();
                        } else {
                            moveToBin(binEdit);
                        }
                    } else {
                        showToast("移入位不能为空！");
                    }
                }
                return true;
            }
        });

        lockTxt = this.findViewById(R.id.tv_lock);
        // The setting is stored as a string, so any value other than "true" (case ignored) leaves
        // the lock off.
        if (mSp.getJustSetting("moveBoxLock").equalsIgnoreCase("true")) {
            isLocked = true;
        } else {
            isLocked = false;
        }
        // Runs after binEdit is bound, because swichLockTxt may clear that field.
        swichLockTxt();
        lockTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Each tap flips the lock, persists it right away, and refreshes the icon.
                isLocked = !isLocked;
                mSp.addJustSetting("moveBoxLock", String.valueOf(isLocked));
                swichLockTxt();
            }
        });

    }

    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the reset button uses this listener. The handler given to the confirm dialog
            // calls reset when the dialog sends it a message.
            if (v == resetBtn) {
                Handler cancel = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        reset();
                    }
                };

                DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", cancel);
            }
        }
    };

    /**
     * Normalizes the scanned text, rejects it if formatPackId returns empty, shows the id, then
     * asks the server for the box's contents. The reply fills the goods and bin hints. If a bin is
     * already entered, for example one kept by the lock, the move is submitted straight away.
     * Otherwise focus moves to the bin field.
     */
    private void handleInputPackId() {
        // 包号处理
        packId = StringUtil.formatInput(packEdit.getText().toString());
        if (packId.length() > 0) {
            packId = formatPackId(packId);
            // formatPackId can turn a non-empty scan into an empty string; that case is reported
            // as a bad box number and no request is sent.
            if (packId.isEmpty()) {
                showToast("扫描箱号错误");
                return;
            }
           boxNoTxt.setText(packId);

            CommonRequest.getSkuPackInfo(packId, this, new Handler() {// 包内商品id
                @Override
                public void handleMessage(Message msg) {
                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                    boolean isSuccess = ajaxInfo.IsSuccess;
                    // On failure the scan field is cleared so the next scan starts fresh.
                    if (!isSuccess) {
                        packEdit.setText("");
                        // 弹框提示
                        DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                    } else {
                        try {
                            JSONObject dataObject = (JSONObject) ajaxInfo.Obj;
                            String skuId = dataObject.getString("sku_id");
                            String partsSkuId = dataObject.getString("properties_value");
                            String batch_id = dataObject.getString("batch_id");
                            String result = "";
                            // The goods info is the sku id, the properties value and the batch id
                            // when present, one per line. Example: "S1", "Red" and an empty batch
                            // give "S1\r\nRed".
                            if (!StringUtil.isEmpty(batch_id)) {
                                result = skuId + "\r\n" + partsSkuId + "\r\n" + batch_id;
                            } else {
                                result = skuId + "\r\n" + partsSkuId;
                            }
                            goodsInfoTxt.setText(result);

                            // Nothing below runs unless the reply has "binPacks", so neither the
                            // bin hints nor the automatic move appear without it.
                            if (dataObject.containsKey("binPacks")) {
                                binTxt.setText("");
                                JSONArray binPacks = dataObject.getJSONArray("binPacks");// 最近存放Bin
                                StringBuffer sbBin = new StringBuffer();
                                // An empty list falls back to the server's "hintBin" text, or to a
                                // fixed message asking the user to choose a bin. In that case the
                                // count label is left unchanged.
                                if (binPacks.size() < 1) {
                                    String hintBin = StringUtil.getString(dataObject, "hintBin", "");
                                    if (!StringUtil.isEmpty(hintBin)) {
                                        sbBin.append(hintBin);
                                    } else {
                                        sbBin.append("系统未找到该商品存货位，请自行选择仓位存放");
                                    }

                                } else {
                                    for (int i = 0; i < binPacks.size(); i++) {
                                        JSONObject binPack = binPacks.getJSONObject(i);
                                        String binName = binPack.getString("binName");
                                        int qty = binPack.getIntValue("packQty");
                                        // A positive box count is appended to the name. Example:
                                        // binName "A-01" with packQty 3 becomes "A-01(3箱)". A
                                        // count of 0 shows the name alone.
                                        if (qty > 0) {
                                            binName += "(" + qty + "箱)";
                                        }
                                        sbBin.append(binName);
                                        sbBin.append("\r\n");
                                    }
                                    moveInfoTxt.setText("(" + String.valueOf(binPacks.size()) + ")");
                                }
                                // With a bin already entered, the move is sent without showing the
                                // hint list; binTxt stays cleared until the move reply refills it.
                                if (!StringUtil.isEmpty(StringUtil.formatInput(binEdit.getText().toString()))) {
                                    if (_WMSSetting.ProducedBatchSkuPack && _WMSSetting.EnableProducedBatch) {
                                        InputMethodManager imm = (InputMethodManager) mBaseContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(binEdit.getWindowToken(), 0); // 强制隐藏键盘
                                        moveToBinNew();
                                    } else {
                                        moveToBin(binEdit);
                                    }
                                } else {
                                    binTxt.setText(sbBin.toString());
                                    setFocusAndSetText(binEdit, "");
                                }
                            }
                        } catch (Exception e) {
                            // Any parse or cast failure in the success branch shows the reply's
                            // ErrorMsg.
                            DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                        }
                    }
                }
            });
        } else {
            showToast("箱号不能为空！");
        }
    }

    /**
     * Syncs the lock icon with isLocked. Turning the lock off also clears the bin field, unless
     * the user is typing in it.
     */
    private void swichLockTxt() {
        if (isLocked) {
            lockTxt.setImageResource(R.drawable.lock_bin_on);
        } else {
            if (!binEdit.isFocused()) {
                binEdit.setText("");
            }
            lockTxt.setImageResource(R.drawable.lock_bin_off);

        }
    }

    private void initValue() {
        titleTxt.setText("移箱");
        setFocus(packEdit, true);
        setFocus(binEdit, false);
    }

    /**
     * Older move call: the bin and packId are sent as two positional items, bin first, to the
     * MoveToBin method.
     */
    private void moveToBin(EditText binEdit) {
        String bin = StringUtil.formatInput(binEdit.getText().toString());
        List<Object> items = null;
        items = new ArrayList<>();
        items.add(bin);
        items.add(packId);

        JustRequestUtil.post(this, "/app/wms/Pack/MovePack.aspx", "MoveToBin", items, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String key) {
                try {
                    JSONObject json = JSONObject.parseObject(data.toString());
                    // A success reply without "binPacks" does nothing, so the fields are not
                    // cleared and no toast is shown.
                    if (json.containsKey("binPacks")) {
                        binTxt.setText("");
                        JSONArray binPacks = json.getJSONArray("binPacks");// 最近存放Bin
                        StringBuffer sbBin = new StringBuffer();
                        // Same bin-list format as the scan handler, but an empty list simply
                        // leaves binTxt blank.
                        if (binPacks.size() >= 1) {
                            for (int i = 0; i < binPacks.size(); i++) {
                                JSONObject binPack = binPacks.getJSONObject(i);
                                String binName = binPack.getString("binName");
                                int qty = binPack.getIntValue("packQty");
                                if (qty > 0) {
                                    binName += "(" + qty + "箱)";
                                }
                                sbBin.append(binName);
                                sbBin.append("\r\n");
                            }
                        }
                        binTxt.setText(sbBin.toString());

                        // The pack field is cleared and focused for the next scan. The bin
                        // survives only while locked.
                        setFocusAndSetText(packEdit, "");
                        if (!isLocked) {
                            binEdit.setText("");
                        }
                        showToast("移箱成功");
                    }
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 3);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // On failure the bin is cleared even when locked, so the next scan will not
                // resubmit a bin that failed.
                binEdit.setText("");
                DialogJst.showError(mBaseActivity, msg, 3);
            }
        });
    }


    /**
     * Batch-aware move call: bin and packId go in one MoveToBinPlusModel, serialized to a single
     * JSON string item.
     */
    private void moveToBinNew() {
        String bin = StringUtil.formatInput(binEdit.getText().toString());
        List<Object> items = null;
        items = new ArrayList<>();
        MoveToBinPlusModel moveToBinPlusModel = new MoveToBinPlusModel();
        moveToBinPlusModel.bin = bin;
        moveToBinPlusModel.packid = packId;
        items.add(JSON.toJSONString(moveToBinPlusModel));

        JustRequestUtil.post(this, "/app/wms/Pack/MovePack.aspx", "MoveToBinPlus", items, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String key) {
                try {
                    JSONObject json = JSONObject.parseObject(data.toString());
                    // "confirmMsg" is checked first, so a reply carrying both keys shows the
                    // confirmation instead of completing the move.
                    if (json.containsKey("confirmMsg")) {
                        String confirmMsg = json.getString("confirmMsg");
                        // No fields are reset here; packId and the bin stay as they are so the
                        // confirmed retry sends the same values.
                        showConfirmWindow(confirmMsg);

                    } else if (json.containsKey("binPacks")) {
                        binTxt.setText("");
                        JSONArray binPacks = json.getJSONArray("binPacks");// 最近存放Bin
                        StringBuffer sbBin = new StringBuffer();
                        if (binPacks.size() >= 1) {
                            for (int i = 0; i < binPacks.size(); i++) {
                                JSONObject binPack = binPacks.getJSONObject(i);
                                String binName = binPack.getString("binName");
                                int qty = binPack.getIntValue("packQty");
                                if (qty > 0) {
                                    binName += "(" + qty + "箱)";
                                }
                                sbBin.append(binName);
                                sbBin.append("\r\n");
                            }
                        }
                        binTxt.setText(sbBin.toString());
                        setFocusAndSetText(packEdit, "");
                        if (!isLocked) {
                            binEdit.setText("");
                        }
                        showToast("移箱成功");
                    }
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 3);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                binEdit.setText("");
                DialogJst.showError(mBaseActivity, msg, 3);
            }
        });
    }

    /**
     * Root view of the current confirmation popup; replaced each time showConfirmWindow runs.
     */
    protected View mView;
    /**
     * Current confirmation popup. It stays null until the first "confirmMsg" reply.
     */
    protected MPopWindow mMPopWindowConfirm;

    /**
     * Both branches build a new view and window, so the popup always shows the latest message. Any
     * earlier window is dismissed before the field is replaced.
     */
    protected void showConfirmWindow(String confirmMsg) {
        if (mMPopWindowConfirm == null) {
            mView = getLayoutInflater().inflate(R.layout.popu_confirm_move_box, null);
            TextView tv_confirmMsg = mView.findViewById(R.id.tv_confirmMsg);
            tv_confirmMsg.setText(confirmMsg);
            mMPopWindowConfirm = new MPopWindow(mView, this);
            mMPopWindowConfirm.setFocusable(false);
            mMPopWindowConfirm.setOutsideTouchable(false);
            mView.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming resends the move with confirm set, then closes the popup;
                    // cancelling only closes it.
                    moveToBin2New();
                    mMPopWindowConfirm.dismiss();
                }
            });
            mView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMPopWindowConfirm.dismiss();
                }
            });
        } else {
            mMPopWindowConfirm.dismiss();
            mView = getLayoutInflater().inflate(R.layout.popu_confirm_move_box, null);
            TextView tv_confirmMsg = mView.findViewById(R.id.tv_confirmMsg);
            tv_confirmMsg.setText(confirmMsg);
            mMPopWindowConfirm = new MPopWindow(mView, this);
            mMPopWindowConfirm.setFocusable(false);
            mMPopWindowConfirm.setOutsideTouchable(false);
            mView.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveToBin2New();
                    mMPopWindowConfirm.dismiss();
                }
            });
            mView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMPopWindowConfirm.dismiss();
                }
            });
        }
        mMPopWindowConfirm.showPop(mView, Gravity.CENTER, 0, 0);
    }

    /**
     * Sends the same bin and packId as moveToBinNew to the same MoveToBinPlus method, with confirm
     * set to true. Only a "binPacks" reply is handled here. A second "confirmMsg" is not shown.
     */
    private void moveToBin2New() {
        String bin = StringUtil.formatInput(binEdit.getText().toString());
        List<Object> items = null;
        items = new ArrayList<>();
        MovesToBinPlus2Model moveToBinPlusModel = new MovesToBinPlus2Model();
        moveToBinPlusModel.bin = bin;
        moveToBinPlusModel.packid = packId;
        moveToBinPlusModel.confirm = true;
        items.add(JSON.toJSONString(moveToBinPlusModel));
        JustRequestUtil.post(this, "/app/wms/Pack/MovePack.aspx", "MoveToBinPlus", items, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String key) {
                try {
                    JSONObject json = JSONObject.parseObject(data.toString());
                    if (json.containsKey("binPacks")) {
                        binTxt.setText("");
                        JSONArray binPacks = json.getJSONArray("binPacks");// 最近存放Bin
                        StringBuffer sbBin = new StringBuffer();
                        if (binPacks.size() >= 1) {
                            for (int i = 0; i < binPacks.size(); i++) {
                                JSONObject binPack = binPacks.getJSONObject(i);
                                String binName = binPack.getString("binName");
                                int qty = binPack.getIntValue("packQty");
                                if (qty > 0) {
                                    binName += "(" + qty + "箱)";
                                }
                                sbBin.append(binName);
                                sbBin.append("\r\n");
                            }
                        }
                        binTxt.setText(sbBin.toString());
                        setFocusAndSetText(packEdit, "");
                        if (!isLocked) {
                            binEdit.setText("");
                        }
                        showToast("移箱成功");
                    }
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 3);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                binEdit.setText("");
                DialogJst.showError(mBaseActivity, msg, 3);
            }
        });
    }

    // 重置
    private void reset() {
        // Puts the screen back to its start state: no box id, empty inputs and hints, placeholder
        // dashes for the box number, a zero count, and focus on the pack field. The lock setting
        // is not changed.
        packId = "";
        packEdit.setText("");
        binEdit.setText("");
        binTxt.setText("");
        boxNoTxt.setText("---------");
        goodsInfoTxt.setText("");
        moveInfoTxt.setText("(0)");
        setFocus(packEdit);
    }

}
