/*
 * Runs a pack (box) count for one warehouse bin. The user scans a bin, and the server's
 * LoadBinInfo reports how many packs the bin should hold. Each scanned pack is then checked with
 * LoadPackInfo and appended to packIdList, and SaveJSON submits the bin name, the comma-joined
 * pack ids and an optional remark. The bin and the pack list are mirrored into aCache under two
 * keys so an unfinished count survives a restart, and onCreate offers to resume when both keys are
 * present. packIdList feeds the adapter, the cache and the current-count label, so each add or
 * remove updates all three.
 */
package com.tortarel.JustErp.app.wms.erp.inventorycount.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.app.wms.erp.inventorycount.adapter.ErpInventoryPackListAdapter;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.PermissionsUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ErpInventoryCountPackActivity extends ErpBaseActivity {
    /**
     * Written only after LoadBinInfo succeeds, so a cached bin always had a server-confirmed stock
     * count; removed on reset, on a successful submit and when the resume offer is declined.
     */
    private static final String CACHE_BIN_KEY = "ErpInventoryCountPack_Bin";
    /**
     * Rewritten with the whole packIdList after every add and remove, so the cache matches the
     * on-screen list.
     */
    private static final String CACHE_PACKS_KEY = "ErpInventoryCountPack_Packs";
    private EditText binEdit, backup_edit;
    private ScanEditText packEdit;
    /**
     * Scanned pack ids in scan order; duplicates are rejected before any server call, and adapter
     * positions match indices in this array.
     */
    private JSONArray packIdList;
    private View confirmBtn, resetBtn;
    private TextView titleTxt, sanGoodsNoTxt, infoCountStockTxt, infoCountNowTxt;
    private ImageView mIvSetting;
    private ImageView btn_speech;
    private IatUtil mIatUtil;
    private RecyclerView mRvPackList;
    private ErpInventoryPackListAdapter mAdapter;
    private RelativeLayout mRlRemark;
    private TextView mTvPackQty;
    private boolean isShowRemark = true;
    /**
     * Request code for the settings screen; an OK reply to it re-reads the remark visibility
     * preference.
     */
    private static final int REQUEST_INVENTORY_SETTING = 2001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_inventory_count_pack);
        setUpIat();
        initComponse();
        initValue();
        // Starts empty; if the user accepts the resume offer, its confirm handler replaces this
        // with the cached array.
        packIdList = new JSONArray();
    }

    private void initValue() {
        titleTxt.setText("箱盘点");
        String binId = aCache.getAsString(CACHE_BIN_KEY);
        JSONArray skuIdListCache = aCache.getAsJSONArray(CACHE_PACKS_KEY);
        // Resume is offered only when both a confirmed bin and a pack list were cached; a bin
        // without cached packs gets no prompt.
        if (binId != null && skuIdListCache != null) {
            DialogJst.sendConfrimMessage(this, "发现有未提交的盘点记录，是否继续上一次盘点？(取消后不再提示)", new DialogJst.OnActionListener() {
                @Override
                public void onCancel() {
                    // Declining drops both keys so the prompt does not appear again.
                    aCache.remove(CACHE_BIN_KEY);
                    aCache.remove(CACHE_PACKS_KEY);
                }

                @Override
                public void onConfirm() {
                    binEdit.setText(aCache.getAsString(CACHE_BIN_KEY));
                    // Reloading the bin refreshes the expected pack count and writes the bin key
                    // back to the cache.
                    loadPackInfo(binEdit.getText().toString());
                    packIdList = aCache.getAsJSONArray(CACHE_PACKS_KEY);
                    infoCountNowTxt.setText(String.valueOf(packIdList.size()));
                    mAdapter.refreshData(packIdList);
                }

            });
        }

        // 显示/隐藏备注框
        initSwitchShow();
        setFocus(binEdit);
    }

    private void initComponse() {
        titleTxt = (TextView) findViewById(R.id.top_title);
        sanGoodsNoTxt = (TextView) findViewById(R.id.san_goods_no_text);
        infoCountStockTxt = (TextView) findViewById(R.id.info_count_stock_text);
        infoCountNowTxt = (TextView) findViewById(R.id.info_count_now_text);
        backup_edit = (EditText) findViewById(R.id.backup_edit);
        binEdit = (EditText) findViewById(R.id.bin_edit);
        packEdit = findViewById(R.id.pack_edit);
        confirmBtn = findViewById(R.id.confirm_btn);
        resetBtn = findViewById(R.id.reset_btn);
        btn_speech = (ImageView) findViewById(R.id.btn_speech);
        mRvPackList = findViewById(R.id.rv_pack_list);
        mIvSetting = findViewById(R.id.top_right_setting);
        mRlRemark = findViewById(R.id.rl_remark);
        mTvPackQty = findViewById(R.id.tv_pack_qty);
        mIvSetting.setVisibility(View.VISIBLE);

        mIvSetting.setOnClickListener(btnClick);
        addEditChangTextListener(binEdit);
        addEditChangTextListener(packEdit);
        confirmBtn.setOnClickListener(btnClick);
        resetBtn.setOnClickListener(btnClick);
        btn_speech.setOnClickListener(btnClick);
        binEdit.setOnEditorActionListener(enterListener);

        packEdit.setInputType(ScanEditText.InputType.PICK_ID);
        packEdit.setOnScanHandleCallBack(new ScanEditText.OnScanHandleCallBack() {
            @Override
            public void callBack() {
                searchPackInfo();
            }
        });

        mAdapter = new ErpInventoryPackListAdapter(this);
        mRvPackList.setLayoutManager(new LinearLayoutManager(this));
        mRvPackList.setAdapter(mAdapter);
        mAdapter.setSkuRemoveListener(new ErpInventoryPackListAdapter.PackRemoveListener() {
            @Override
            public void onPackRemove(int position, String packId) {
                DialogJst.sendConfrimMessage(mBaseActivity, "确认删除？", new DialogJst.OnActionListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        // The position comes from the adapter when the delete was requested; the
                        // size check skips removal when that index is no longer inside the list.
                        if (packIdList.size() > position) {
                            packIdList.remove(position);
                            mAdapter.refreshData(packIdList);
                            aCache.put(CACHE_PACKS_KEY, packIdList);
                            infoCountNowTxt.setText(String.valueOf(packIdList.size()));
                        }
                    }
                });
            }
        });
    }

    private void initSwitchShow() {
        // Preference written by the settings screen; when the key is missing the remark box is
        // shown.
        isShowRemark = mSp.getBoolean("inventory_count_input_remark", true);
        if (isShowRemark) {
            mRlRemark.setVisibility(View.VISIBLE);
        } else {
            mRlRemark.setVisibility(View.GONE);
            // Clearing the hidden remark keeps text typed earlier from being submitted without
            // being seen.
            backup_edit.setText("");
        }
    }

    private void setUpIat() {
        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
            @Override
            public void onError(String errorCode) {
            }

            @Override
            public void onResult(final String msg) {
                // Recognised speech replaces the remark text rather than appending to it.
                backup_edit.setText(msg);
                UMengEvent.xunfeiOcr("箱盘点");
            }
        });
    }

    /**
     * Returns the screen to the bin-scan step, used after a confirmed reset or a successful
     * submit.
     */
    private void Reset() {
        binEdit.setText("");
        packEdit.setText("");
        backup_edit.setText("");
        cleanSkuInfo();
        sanGoodsNoTxt.setText("");
        infoCountStockTxt.setText("");
        infoCountNowTxt.setText("");
        mTvPackQty.setText(null);
        if (packIdList != null && !packIdList.isEmpty()) {
            packIdList.clear();
            mAdapter.refreshData(packIdList);
        }
        setFocus(binEdit);
        // With both keys removed, the next launch shows no resume prompt.
        aCache.remove(CACHE_BIN_KEY);
        aCache.remove(CACHE_PACKS_KEY);
    }

    /**
     * Sends the bin to LoadBinInfo. On success it shows how many packs the server lists for the
     * bin, moves focus from the bin field to the pack field and caches the bin. On a server error
     * the bin field is cleared once the error dialog finishes.
     */
    private void loadPackInfo(final String binId) {
        List<Object> parmList = new ArrayList<>();
        parmList.add(binId);
        WMSHttpUtil.postObject("/app/wms/Pack/PackCount.aspx", "LoadBinInfo", parmList, ErpInventoryCountPackActivity.this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                    if (ajaxInfo.IsSuccess) {
                        JSONObject jsonObject = (JSONObject) ajaxInfo.Obj;
                        if (jsonObject != null) {
                            String packIds = jsonObject.getString("PackIds");
                            // PackIds is comma-separated; an empty string is mapped to zero packs
                            // because splitting it would yield one empty element. Example:
                            // "A1,A2,A3" gives 3, "" gives 0.
                            String[] packIdArray = packIds.isEmpty() ? new String[0] : packIds.split(",");
                            if (packIdArray != null) {
                                infoCountStockTxt.setText(String.valueOf(packIdArray.length));
                                // Focus moves to the pack field only once the bin is accepted.
                                setFocus(binEdit, false);
                                setFocus(packEdit);
                                aCache.put(CACHE_BIN_KEY, binId);
                            }
                        }
                    } else {
                        // This handler runs after the error dialog and clears the bin so it can be
                        // rescanned.
                        DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3, new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                setFocusAndSetText(binEdit, "");
                                return true;
                            }
                        }));
                    }
                } catch (Exception ex) {
                    DialogJst.showError(mBaseActivity, ex, 4);
                }
                return true;
            }
        }));
    }

    /**
     * Handles one pack scan. It normalises the input and rejects empty, unformattable and repeated
     * ids. It then asks LoadPackInfo to check the pack against the current bin and, on success,
     * records the pack and shows its contents.
     */
    private void searchPackInfo() {
        String strSanGoodsNo = StringUtil.formatInput(packEdit.getText().toString());
        // The raw scan is shown before validation, so the user sees what was read even when it is
        // rejected.
        sanGoodsNoTxt.setText(strSanGoodsNo);
        if (strSanGoodsNo.isEmpty()) {
            showToast("请扫描箱号");
            return;
        }
        final String packId = formatPackId(strSanGoodsNo);
        if (packId.isEmpty()) {
            showToast("扫描箱号错误");
            return;
        }
        // The field now shows the normalised id, which is the value that gets checked and stored.
        packEdit.setText(packId);

        if (packIdList != null && packIdList.size() > 0) {
            // JSONArray.contains compares with equals, so an id already in the list stops here
            // without a server call.
            if (packIdList.contains(packId)) {
                showToast("不要重复扫描箱号");
                return;
            }
        }

        List<Object> parmList = new ArrayList<>();
        parmList.add(packId);
        parmList.add(binEdit.getText());
        JustRequestUtil.post(this, "/app/wms/Pack/PackCount.aspx", "LoadPackInfo", parmList, new RequestCallBack() {
            @Override
            public void onSuccess(Object obj, String method) {
                stopLoading();
                try {
                    // The pack is recorded and cached before the response is parsed, so a parse
                    // failure below still leaves it counted; the catch block refreshes the count
                    // label for that case.
                    packIdList.add(packId);
                    mAdapter.refreshData(packIdList);
                    aCache.put(CACHE_PACKS_KEY, packIdList);

                    JSONArray packSkuArray = JSONArray.parseArray(obj.toString());
                    BigDecimal packSkuQty = BigDecimal.ZERO;
                    if (packSkuArray != null && packSkuArray.size() > 0) {
                        int packSkuCount = packSkuArray.size();
                        // More than one SKU means a mixed pack: quantities are summed and a
                        // summary line is shown. Example: SKUs with qty 3 and 5 give
                        // "混装-包含2个商品，数量8" and a pack quantity of 8.
                        if (packSkuCount > 1) {
                            for (int i = 0; i < packSkuCount; i++) {
                                JSONObject skuInfo = packSkuArray.getJSONObject(i);
                                BigDecimal skuQty = StringUtil.getBigDecimal(skuInfo, "qty");
                                packSkuQty = DecimalUtil.add(packSkuQty, skuQty);
                            }
                            showSkuInfo(String.format("混装-包含%d个商品，数量%s", packSkuCount, DecimalUtil.getShowBigDecimal(packSkuQty)));
                        } else {
                            // A single SKU is shown in full and its qty becomes the pack quantity;
                            // an empty or null array leaves the quantity at zero.
                            JSONObject skuInfo = packSkuArray.getJSONObject(0);
                            packSkuQty = StringUtil.getBigDecimal(skuInfo, "qty");
                            showSkuInfo(skuInfo, true);
                        }
                    }
                    mTvPackQty.setText(DecimalUtil.getShowBigDecimal(packSkuQty));
                    infoCountNowTxt.setText(String.valueOf(packIdList.size()));
                    // Clearing the field readies it for the next scan.
                    packEdit.setText("");
                } catch (Exception ex) {
                    infoCountNowTxt.setText(String.valueOf(packIdList.size()));
                    DialogJst.showError(mBaseActivity, ex, 4);
                    setFocusAndSetText(packEdit, "");
                }
            }

            @Override
            public void onFailure(int type, String content) {
                // On a failed request nothing is added to the list, and the field is cleared for a
                // rescan.
                stopLoading();
                setFocusAndSetText(packEdit, "");
                DialogJst.showError(mBaseActivity, content, 3);
            }

        });
    }

    /**
     * Submits the count as one JSON string parameter holding bin_name, pack_ids joined with
     * commas, and remark. An empty list still submits, and the confirm dialog presents that case
     * as counting the bin as empty.
     */
    private void PostData() {
        if (packIdList == null) {
            packIdList = new JSONArray();
        }
        JSONObject parms = new JSONObject();
        parms.put("bin_name", binEdit.getText().toString());
        parms.put("pack_ids", StringUtil.arrayToString(packIdList, ","));
        parms.put("remark", backup_edit.getText().toString());
        List<Object> parmList = new ArrayList<>();
        parmList.add(parms.toJSONString());
        WMSHttpUtil.postString("/app/wms/Pack/PackCount.aspx", "SaveJSON", parmList, this, new CommonRequest.OnCommonLoadListener() {
            @Override
            public void onCommonLoaded(AjaxInfo ajaxInfo) {
                try {
                    if (ajaxInfo.IsSuccess) {
                        playEnd();
                        // The count is treated as finished only when the returned object reads
                        // "true" in any letter case; any other value leaves the screen and the
                        // cache untouched.
                        boolean isSuccess = Boolean.parseBoolean(ajaxInfo.Obj.toString());
                        if (isSuccess) {
                            showToast("盘点完成");
                            Reset();
                        }
                    } else {
                        DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                    }
                } catch (Exception ex) {
                    DialogJst.showError(mBaseActivity, ex, 4);
                }
            }
        });

    }

    /**
     * Every editor action is consumed, including non-Enter ones. Only Enter on the bin field does
     * work, since pack scans arrive through the scan callback.
     */
    TextView.OnEditorActionListener enterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (!isKeyEnter(actionId, event)) {
                return true;
            }
            if (v.getId() == binEdit.getId()) {
                final String strBinNo = binEdit.getText().toString();
                if (strBinNo.isEmpty()) {
                    showToast("请扫描仓位");
                    return true;
                }
                sanGoodsNoTxt.setText(strBinNo);
                // Input that CommonRequest.isBin rejects is cleared before any server call.
                if (!CommonRequest.isBin(strBinNo)) {
                    setFocusAndSetText(binEdit, "");
                    showToast("仓位不存在");
                    return true;
                }

                loadPackInfo(strBinNo);
            } else if (v.getId() == packEdit.getId()) {
            }
            return true;
        }
    };

    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == confirmBtn.getId()) {
                // With no packs scanned, the prompt warns that the bin will be counted as empty.
                DialogJst.sendConfrimMessage(mBaseActivity, (packIdList == null || packIdList.isEmpty()) ? "未扫描箱,确认盘空仓位" : "确认盘点?", new DialogJst.OnActionListener() {

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        PostData();
                    }
                });
            } else if (v.getId() == resetBtn.getId()) {
                DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new DialogJst.OnActionListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        playEnd();
                        Reset();
                    }
                });
            } else if (v.getId() == btn_speech.getId()) {
                // Speech input starts only when PermissionsUtil reports audio permission.
                if (PermissionsUtil.checkAudioPermission(ErpInventoryCountPackActivity.this)) {
                    mIatUtil.ofSpeechRecord();
                }
            } else if (v.getId() == mIvSetting.getId()) {
                // The settings screen answers with this request code, which onActivityResult
                // handles.
                RouterUtil.startActivityForResult(ErpInventoryCountPackActivity.this, "/wms/inventory/commonsetting", REQUEST_INVENTORY_SETTING);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the speech recogniser created in setUpIat.
        mIatUtil.ofDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result re-applies the remark setting; a cancelled settings screen keeps the
        // current visibility.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_INVENTORY_SETTING) {
                initSwitchShow();
            }
        }
    }

    /**
     * Builds a single red delete item, 90dp wide, for a swipe menu.
     */
    private SwipeMenuCreator creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
            openItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
            openItem.setWidth(DensityUtil.dp2px(90));
            openItem.setTitle("删 除");
            openItem.setTitleSize(18);
            openItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(openItem);
        }
    };
}
