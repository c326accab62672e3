/*
 * Receives a cross-warehouse allocation by scanning pack ids, in one of two modes chosen by a
 * persisted slide switch. In whole-order mode, each scan asks the server which allocation order
 * the pack belongs to and shows its totals; submit then confirms that order by its ioId alone. In
 * pack-by-each mode, the first scan loads the order's full pack list into mPackInfo, and later
 * scans are matched locally against it, adding up picked quantities. Submit then sends ioId plus
 * the scanned packList, or first lists the unscanned packs if any remain. Reset clears all shared
 * scan state and runs whenever the mode changes.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpAllocateInAdapter;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.app.wms.erp.other_out_in_warehouse.ErpLiveAllotActivity;
import com.tortarel.JustErp.app.wms.model.AllocateInModel;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

import java.util.ArrayList;
import java.util.List;

public class ErpAllocateInActivity extends ErpBaseActivity {

    private ScanEditText packEdit;
    private TextView sanPackTxt;
    private TextView ioIdTxt;
    private TextView totalQtyTxt;
    private TextView outWhIdText;
    private TextView totalPackTxt;
    private TextView titleTxt;
    private Button allocateSubmitBtn;
    private Button resetBtn;
    private LinearLayout mLayoutQty, mLayoutPackQty;
    private SlideSwitch mSlidePackByEach;
    private TextView mTvPickedPack, mTvPicked;
    private Button goLiveAllotBtn;

    /**
     * Allocation order id taken from the last server reply; 0 means no order is loaded, which is
     * also what Reset restores.
     */
    private long ioId = 0;
    /**
     * Upper-cased pack ids scanned so far. Only the pack-by-each path adds to it, so in
     * whole-order mode the duplicate check finds nothing. A non-empty list also marks that the
     * order's packs are already loaded.
     */
    private List<String> packList = new ArrayList<>();

    private boolean isPackByEach = false;

    /**
     * Packs of the loaded order as returned by LoadAllocatePacks. The list is replaced whole on
     * each load and is the reference that local scans and the submit check compare against.
     */
    private List<AllocateInModel.PackInfoBean> mPackInfo = new ArrayList<>();

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_allocate_in_pack);
        initComponse();
        initValue();
    }

    private void initValue() {
        titleTxt.setText("跨仓调拨入");
        setFocus(packEdit);
    }

    private void initComponse() {
        titleTxt = (TextView) findViewById(R.id.top_title);
        mSlidePackByEach = (SlideSwitch) findViewById(R.id.slide_pack_by_each);
        packEdit = (ScanEditText) findViewById(R.id.pack_edit);
        sanPackTxt = (TextView) findViewById(R.id.san_text);
        ioIdTxt = (TextView) findViewById(R.id.ioid_text);
        totalQtyTxt = (TextView) findViewById(R.id.total_qty_text);
        outWhIdText = (TextView) findViewById(R.id.out_wh_id_text);
        totalPackTxt = (TextView) findViewById(R.id.total_pack_text);
        allocateSubmitBtn = (Button) findViewById(R.id.allocate_submit_btn);
        resetBtn = (Button) findViewById(R.id.reset_btn);
        mLayoutQty = (LinearLayout) findViewById(R.id.layout_picked_qty);
        mLayoutPackQty = (LinearLayout) findViewById(R.id.layout_picked_pack_qty);
        goLiveAllotBtn = (Button) findViewById(R.id.go_live_allot_btn);


        mTvPickedPack = (TextView) findViewById(R.id.tv_picked_pack_qty);
        mTvPicked = (TextView) findViewById(R.id.tv_picked_qty);

        addEditChangTextListener(packEdit);

        packEdit.setInputType(ScanEditText.InputType.PICK_ID);
        packEdit.setOnScanHandleCallBack(new ScanEditText.OnScanHandleCallBack() {
            // Runs after a scan or entry in packEdit; empty input and already-scanned packs are
            // rejected before any mode-specific work.
            @Override public void callBack() {
                if (StringUtil.isEmpty(packEdit.getText().toString())) {
                    showToast("请扫描箱号");
                    return;
                }
                // The list holds upper-case ids, so the typed text is upper-cased to match; a
                // lowercase rescan of the same pack is caught too.
                if (packList.contains(packEdit.getText().toString().toUpperCase())) {
                    DialogJst.showError(mBaseActivity, "该箱已扫描，请勿重复扫描", 3);
                    setFocusAndSetText(packEdit, "");
                    return;
                }

                if (isPackByEach) {
                    // After the first pack has loaded the order, later scans need no request; they
                    // are checked against mPackInfo only.
                    if (packList.size() > 0) {
                        boolean isFind = false;
                        for (int i = 0; i < mPackInfo.size(); i++) {
                            // Matching ignores case, so "ab12" matches a pack_id of "AB12"; the
                            // first match updates both counters and stops the loop.
                            if (mPackInfo.get(i).pack_id.equalsIgnoreCase(packEdit.getText().toString())) {
                                if (packList.contains(packEdit.getText().toString().toUpperCase())) {
                                    continue;
                                }
                                isFind = true;
                                packList.add(packEdit.getText().toString().toUpperCase());
                                mPickedQty = mPickedQty + mPackInfo.get(i).pack_qty;
                                mTvPicked.setText(String.valueOf(mPickedQty));

                                mPickedPackQty += 1;
                                mTvPickedPack.setText(String.valueOf(mPickedPackQty));

                                break;
                            }
                        }
                        // Whether or not the pack matched, the scanned text is shown and the input
                        // cleared, so the operator can scan the next pack straight away.
                        if (!isFind) {
                            DialogJst.showError(mBaseActivity, "调拨单" + ioId + "不存在该箱，请重新扫描", 3);
                        } else {
                            playEnd();
                        }

                        sanPackTxt.setText(packEdit.getText().toString());
                        setFocusAndSetText(packEdit, "");
                        return;
                    }
                    // Empty packList means no order is loaded yet, so this scan fetches the order
                    // and its packs from the server.
                    LoadAllocatePacks();
                } else {
                    checkAllocatePack();
                }
            }
        });

        allocateSubmitBtn.setOnClickListener(btnClick);
        resetBtn.setOnClickListener(btnClick);
        goLiveAllotBtn.setOnClickListener(btnClick);
        // The live-allot shortcut is shown only when the AllocateSyncConfirm setting is on.
        goLiveAllotBtn.setVisibility(_WMSSetting.AllocateSyncConfirm ? View.VISIBLE : View.GONE);
        // The stored setting counts as on only when it reads "true", ignoring case; any other
        // value starts in whole-order mode.
        isPackByEach = mSp.getJustSetting("isPackByEach").equalsIgnoreCase("true");
        mSlidePackByEach.setState(isPackByEach);
        mLayoutQty.setVisibility(isPackByEach ? View.VISIBLE : View.GONE);
        mLayoutPackQty.setVisibility(!isPackByEach ? View.GONE : View.VISIBLE);
        mSlidePackByEach.setSlideListener(new SlideSwitch.SlideListener() {
            // Switching mode saves the choice and discards any scan progress, since counts and
            // pack lists from one mode do not carry over to the other.
            @Override public void open() {
                isPackByEach = true;
                mLayoutQty.setVisibility(View.VISIBLE);
                mLayoutPackQty.setVisibility(View.VISIBLE);
                mSp.addJustSetting("isPackByEach", String.valueOf(isPackByEach));
                Reset();
            }

            @Override public void close() {
                isPackByEach = false;
                mLayoutQty.setVisibility(View.GONE);
                mLayoutPackQty.setVisibility(View.GONE);
                mSp.addJustSetting("isPackByEach", String.valueOf(isPackByEach));
                Reset();
            }

        });
    }

    /**
     * Returns every display and counter to its empty state and clears both pack lists, so the next
     * scan starts a fresh order. It is called on mode change, after a confirmed reset and after a
     * successful submit.
     */
    private void Reset() {
        ioId = 0;
        sanPackTxt.setText("-------");
        packEdit.setText("");
        ioIdTxt.setText("0");
        totalQtyTxt.setText("0");
        outWhIdText.setText("0");
        totalPackTxt.setText("0");
        mTvPicked.setText("0");
        mTvPickedPack.setText("0");

        packList.clear();
        mPackInfo.clear();

        mPickedQty = 0;
        mPickedPackQty = 0;

        setFocus(packEdit);
    }

    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override public void onClick(View v) {
            if (v == allocateSubmitBtn) {
                if (isPackByEach) {
                    // Direct submit needs the order loaded and every pack scanned; for example,
                    // with 3 packs in mPackInfo and 2 in packList, the missing-pack dialog opens
                    // instead. If nothing is loaded, the dialog opens with an empty list.
                    if (mPackInfo.size() > 0 && mPackInfo.size() == packList.size()) {
                        ConfirmAllocateScanPack();
                    } else {
                        showDialog();
                    }
                } else {
                    // Whole-order confirm sends only ioId, as set by the last successful
                    // CheckAllocatePack.
                    List<Object> list = new ArrayList<>();
                    list.add(ioId);
                    WMSHttpUtil
                        .postString("/app/wms/pack/Allocate.aspx", "ConfirmQuterAllocateIn", list, ErpAllocateInActivity.this,
                            new Handler() {
                                @Override public void handleMessage(Message msg) {
                                    try {
                                        AjaxInfo temp_Ajax = (AjaxInfo) msg.obj;
                                        // A null reply is ignored without a message; an
                                        // unsuccessful one shows the server's ErrorMsg.
                                        if (temp_Ajax != null) {
                                            if (temp_Ajax.IsSuccess) {
                                                playEnd();
                                                showToast("调拨已确认");
                                                Reset();
                                            } else {
                                                DialogJst.showError(mBaseActivity, temp_Ajax.ErrorMsg, 3);
                                            }
                                        }
                                    } catch (Exception ex) {
                                        DialogJst.showError(mBaseActivity, ex, 4);
                                    }
                                }
                            });
                }
            } else if (v == resetBtn) {
                // Reset happens only when the confirm dialog posts its message to this handler.
                DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler() {
                    @Override public void handleMessage(Message msg) {
                        Reset();
                    }
                });
            } else if (v == goLiveAllotBtn) {
                Intent intent = new Intent();
                intent.setClass(ErpAllocateInActivity.this, ErpLiveAllotActivity.class);
                startActivity(intent);
            }
        }
    };

    private void checkAllocatePack() {
        // The raw input goes through formatInput and then formatPackId before being shown and
        // sent, so the server sees the normalised id rather than the typed text.
        String packIdValue = formatPackId(formatPackId(StringUtil.formatInput(packEdit.getText().toString())));
        sanPackTxt.setText(packIdValue);
        List<Object> list = new ArrayList<>();
        list.add(packIdValue);
        WMSHttpUtil
            .postObject("/app/wms/pack/Allocate.aspx", "CheckAllocatePack", list, ErpAllocateInActivity.this, new Handler() {
                @Override public void handleMessage(Message msg) {
                    AjaxInfo temp_Ajax = (AjaxInfo) msg.obj;
                    if (temp_Ajax != null) {
                        if (temp_Ajax.IsSuccess) {
                            JSONObject jsonObject = (JSONObject) temp_Ajax.Obj;
                            // The reply's IOId becomes the ioId that the whole-order submit later
                            // sends.
                            ioId = jsonObject.getLongValue("IOId");
                            ioIdTxt.setText(String.valueOf(ioId));
                            totalQtyTxt.setText(jsonObject.getString("OutSkuQty"));
                            outWhIdText.setText(jsonObject.getString("OutPartner"));
                            totalPackTxt.setText(jsonObject.getString("OutPackQty"));
                            playEnd();
                            setFocus(packEdit, false);
                        } else {
                            DialogJst.showError(mBaseActivity, temp_Ajax.ErrorMsg, 3);
                        }
                    }
                }
            });
    }

    private void LoadAllocatePacks() {
        // Normalised the same way as in checkAllocatePack; if formatting leaves nothing, no
        // request is sent.
        String packIdValue = formatPackId(formatPackId(StringUtil.formatInput(packEdit.getText().toString())));
        if (packIdValue.isEmpty()) {
            showToast("请扫描箱号");
            return;
        }
        sanPackTxt.setText(packIdValue);
        List<Object> list = new ArrayList<>();
        list.add(packIdValue);

        JustRequestUtil
            .post(ErpAllocateInActivity.this, "/app/wms/pack/Allocate.aspx", "LoadAllocatePacks", list, new RequestCallBack<AllocateInModel>() {
                @Override public void onSuccess(AllocateInModel result, String type) {
                    // The first pack counts as scanned only once the load succeeds. On failure
                    // packList stays empty, so the next scan loads the order again.
                    packList.add(packIdValue.toUpperCase());
                    ioId = result.IOId;
                    ioIdTxt.setText(String.valueOf(ioId));
                    totalQtyTxt.setText(String.valueOf(result.OutSkuQty));
                    outWhIdText.setText(result.OutPartner);
                    totalPackTxt.setText(String.valueOf(result.OutPackQty));
                    // The server's pack list replaces any earlier one, and the picked quantity is
                    // set, not added, to this pack's quantity, because it is the first pack
                    // counted for this order.
                    mPackInfo = result.packInfo;
                    for (int i = 0; i < mPackInfo.size(); i++) {
                        if (mPackInfo.get(i).pack_id.equalsIgnoreCase(packIdValue)) {
                            mPickedQty = mPackInfo.get(i).pack_qty;
                        }
                    }
                    mTvPicked.setText(String.valueOf(mPickedQty));
                    mPickedPackQty += 1;
                    mTvPickedPack.setText(String.valueOf(mPickedPackQty));

                    playEnd();
                    setFocusAndSetText(packEdit, "");
                }

                // The input keeps its text on failure, so the operator can see and rescan the id.
                @Override public void onFailure(int code, String message) {
                    DialogJst.showError(mBaseActivity, message, 3);

                    setFocus(packEdit);
                }
            });
    }

    private void ConfirmAllocateScanPack() {
        // ioId and the scanned pack ids are packed into one JSON object and sent as a single
        // string parameter, for example {"ioId":123,"packList":["P1","P2"]}.
        JSONObject object = new JSONObject();
        object.put("ioId", ioId);
        object.put("packList", packList);
        List<Object> list = new ArrayList<>();
        list.add(object.toJSONString());
        JustRequestUtil.post(ErpAllocateInActivity.this, "/app/wms/pack/Allocate.aspx", "ConfirmAllocateScanPack", list, new RequestCallBack<String>() {
            @Override public void onSuccess(String msg, String type) {
                // Success is signalled by the reply text "true", in any case; any other reply
                // shows the type string as a toast and keeps the scan state.
                if (msg.equalsIgnoreCase("true")) {
                    showToast("调拨已确认");
                    Reset();
                    playEnd();
                    packList.clear();
                } else {
                    showToast(type);
                }
            }

            @Override public void onFailure(int code, String message) {
                DialogJst.showError(mBaseActivity, message, 3);

                setFocus(packEdit);
            }
        });
    }

    /**
     * Running totals for the pack-by-each mode: the summed pack_qty of the matched packs, and how
     * many packs have been counted. Both are shown in the picked fields and zeroed by Reset.
     */
    private int mPickedQty = 0;
    private int mPickedPackQty = 0;

    /**
     * Builds the list of the order's packs not yet scanned, comparing upper-cased pack_id against
     * packList, and shows them in a dialog. From there the operator can cancel or submit the
     * partial scan anyway.
     */
    private void showDialog() {
        List<String> differenceList = new ArrayList<>();
        for (int i = 0; i < mPackInfo.size(); i++) {
            if (!packList.contains(mPackInfo.get(i).pack_id.toUpperCase())) {
                differenceList.add(mPackInfo.get(i).pack_id);
            }
        }

        // The dialog is shown before its window gets the custom layout, so that layout replaces
        // the default AlertDialog content instead of being overwritten.
        AlertDialog tempDialog = new AlertDialog.Builder(this).create();
        tempDialog.show();
        Window window = tempDialog.getWindow();
        window.setContentView(R.layout.dialog_allocate_in);
        RecyclerView mRvPack = (RecyclerView) window.findViewById(R.id.rv_pack);
        Button mBtnCommit = (Button) window.findViewById(R.id.btn_commit);
        Button mBtnCancel = (Button) window.findViewById(R.id.btn_cancel);

        mRvPack.setLayoutManager(new LinearLayoutManager(this));
        ErpAllocateInAdapter mAdapter = new ErpAllocateInAdapter(this);
        mAdapter.setDataList(differenceList);
        mRvPack.setAdapter(mAdapter);
        //设置取消按钮的事件监听
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                tempDialog.cancel();
            }
        });

        // Commit submits the packs scanned so far, even though some are missing, then closes the
        // dialog.
        mBtnCommit.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ConfirmAllocateScanPack();
                tempDialog.cancel();
            }
        });

        // 允许对话框获取焦点并弹出软键盘
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Drops the activity's references to its views and swaps in an empty content view before the
     * base class finishes teardown.
     */
    @Override protected void onDestroy() {
        packEdit = null;
        titleTxt = null;
        sanPackTxt = null;
        ioIdTxt = null;
        totalQtyTxt = null;
        outWhIdText = null;
        totalPackTxt = null;
        allocateSubmitBtn = null;
        resetBtn = null;
        setContentView(new View(getBaseContext()));
        super.onDestroy();
    }
}
