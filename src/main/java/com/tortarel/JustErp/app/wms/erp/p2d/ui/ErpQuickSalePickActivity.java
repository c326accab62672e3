/*
 * Drives a scan-based pick over a queue of bins. For the bin at the head of mBinList it fetches
 * the bin's orders (BinInouts), creates a batch (CreateBatch), then shows one pickable order at a
 * time while serial codes are scanned into edit_sku. Each server call is a postSelfAnalytical
 * request whose Handler starts the next step, so the chain runs as loadWave, createWave, loadData,
 * update, and update either shows the next order or calls finishWave. A commit (OrderVerify) makes
 * update mark that order REMOVED and move on. WaveFinish, or Break without isBack, drops the bin
 * and reloads the next one, and the screen closes with result 100 when no bins remain or the user
 * backs out. The fields list, currentOrder, currentSkuList, mSkuList and waveId carry state
 * between these callbacks.
 */
package com.tortarel.JustErp.app.wms.erp.p2d.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.MyViewPagerAdapter;
import com.tortarel.JustErp.app.wms.erp.p2d.adapter.ErpQuickSaleOrderAdapter;
import com.tortarel.JustErp.app.wms.model.QuickSaleCreateWaveRequest;
import com.tortarel.JustErp.app.wms.model.SkuSnListModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.style.view.MyGridView;
import com.tortarel.JustErp.lib.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Members not declared here, such as backBtn, mBaseActivity, mBaseContext, setFocus, isKeyEnter
 * and postSelfAnalytical, are inherited from ErpBaseActivity. Every server reply arrives as an
 * AjaxInfo in the Handler's msg.obj.
 */
public class ErpQuickSalePickActivity extends ErpBaseActivity {
    /**
     * Header of the shown order: tv_order_number shows the row's idx, tv_order_total the row
     * count, and tv_pick_qty the remaining count next to the total in tv_pick_qty_total.
     * tv_top_find_pick_sku is the right title text that opens the UnPickGoodsList view.
     */
    private TextView tv_order_number, tv_top_find_pick_sku, tv_pick_bin, tv_pick_qty,
            tv_pick_qty_total, tv_order_total;
    private EditText edit_sku;
    private Button btn_finish_pick, btn_skip_pick;
    private RelativeLayout layout_sku_edit;
    private ViewPager viewPager;
    private MyGridView seedGrid;
    private ErpQuickSaleOrderAdapter mAdapter;

    private List<View> viewPagerList;
    protected MPopWindow mMPop, mMPopWindow;
    protected View v, mView;
    /**
     * One map per order row from BinInouts, keyed idx, qty, picked_qty, arrival_qty, status,
     * bin_name and io_id. update() rewrites status to REMOVED for committed rows, and this same
     * object is passed to mAdapter.
     */
    private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

    /**
     * Only mJSONArraySkuSn has an initializer, so findPickSku can read it before any load. Its
     * entries carry orderId, skuList and skuSnList per order. mJSONArray is the raw order array.
     */
    private JSONArray mJSONArray, mJSONArraySkuSn = new JSONArray();
    /**
     * Reply of BinInouts, held as text until createWave's reply lets loadData parse it.
     */
    private String jsonStr = "";
    /**
     * io_id of the order being scanned, empty until update picks one. On every run update() marks
     * the row with this id REMOVED, and that is how a committed order gets passed over.
     */
    private String currentOrder = "";

    private String pick_bin;
    /**
     * Batch id returned by CreateBatch and sent by Break and WaveFinish. finishWave sends nothing
     * while it is empty.
     */
    private String waveId = "";
    /**
     * Serial codes still to scan for currentOrder, taken from that order's skuSnList. Each
     * accepted scan removes one matching entry, and pickSkuList collects every accepted code.
     */
    private List<String> currentSkuList = new ArrayList<>();
    private List<String> pickSkuList = new ArrayList<>();

    /**
     * Options sent in both the BinInouts and CreateBatch requests and overwritten from the extras
     * in initData. mSendMode selects the flow: full_send, split_send or cancel_order.
     */
    private String mSendMode = "full_send";
    private String mOrderRange = "0";
    private String mSplitType = "qty";
    private String mSort = "wave_bin";
    private int orderNumber = 0;
    private int mMin = 0;
    private int mMax = 0;
    /**
     * Accepted scans since the last commit. It is reset to 0 when OrderVerify is sent, and
     * loadData copies it into every row's picked_qty.
     */
    private int picked_qty = 0;
    /**
     * Queue of bins to pick, with index 0 as the bin in progress. finishWave and breakWave drop
     * that entry and move pick_bin to the next one.
     */
    private ArrayList<String> mBinList = new ArrayList<>();
    /**
     * Union of the skuList of every mJSONArraySkuSn entry, rebuilt each time update shows an
     * order. findPickSku posts it to UnPickGoodsList.
     */
    private List<String> mSkuList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_quick_sale_pick);
        // initView must run first, because initData reads views it binds, such as
        // tv_top_find_pick_sku and seedGrid.
        initView();
        initData();
    }

    private void initView() {
        btn_finish_pick = (Button) findViewById(R.id.btn_finish_pick);
        btn_skip_pick = (Button) findViewById(R.id.btn_skip_pick);
        viewPager = findViewById(R.id.viewpager);
        // btnClick is a field initializer, so it is already assigned when onCreate reaches this
        // call. The back button asks to break the batch and leave.
        backBtn.setOnClickListener(btnClick);
        tv_top_find_pick_sku = (TextView) findViewById(R.id.right_title_text_view_2);
        tv_pick_bin = findViewById(R.id.tv_pick_bin);
        tv_order_total = (TextView) findViewById(R.id.tv_order_total);
        tv_order_number = findViewById(R.id.tv_order_number);
        tv_pick_qty = findViewById(R.id.tv_pick_qty);
        tv_pick_qty_total = findViewById(R.id.tv_pick_qty_total);
        edit_sku = findViewById(R.id.edit_sku);
        layout_sku_edit = findViewById(R.id.layout_sku_edit);

        // Shown here and hidden by update() only in cancel_order mode, where the scan row is not
        // used.
        layout_sku_edit.setVisibility(View.VISIBLE);

        // Batch label with no id yet; createWave's reply appends the id returned by CreateBatch.
        setTitle("批次号：");
        // The order grid is inflated on its own and becomes the single page of viewPager in
        // initData.
        seedGrid = (MyGridView) View.inflate(ErpQuickSalePickActivity.this, R.layout.item_gridview_look_sku_seed, null);
        seedGrid.setNumColumns(4);

        tv_top_find_pick_sku.setText("查看未拣商品");
        tv_top_find_pick_sku.setVisibility(View.VISIBLE);

        // Finish asks for confirmation first, then calls finishWave for the current bin.
        btn_finish_pick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmWindowFinish();
            }
        });

        // Skip confirms, then sends Break with isBack false, which advances to the next bin or
        // closes the screen when none is left.
        btn_skip_pick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmNextPick(false);
            }
        });

        tv_top_find_pick_sku.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findPickSku();
            }
        });

        // Handles one scan per enter action. Every path returns true, so the action is consumed,
        // including actions that are not enter.
        edit_sku.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (!isKeyEnter(actionId, event)) {
                    return true;
                } else {
                    // The input is normalized by StringUtil.formatInput before the empty check and
                    // every comparison.
                    final String barcode = StringUtil.formatInput(edit_sku.getText().toString());
                    if (StringUtil.isEmpty(barcode)) {
                        DialogJst.showError(
                                mBaseActivity,
                                "请扫描唯一码",
                                1);
                        return true;
                    }
                    // A code is accepted when currentSkuList is empty or when it appears anywhere
                    // in the list, not only at its head; the hint merely suggests the first entry.
                    // The list is empty, for example, in cancel_order mode or right after a commit
                    // cleared it. Example: with [S1, S2], scanning S2 is accepted and leaves [S1].
                    if (!(currentSkuList.size() > 0) || (currentSkuList.get(0).equals(barcode) || currentSkuList.contains(barcode))) {
                        pickSkuList.add(barcode);
                        // Only the first equal entry is removed, so a code listed twice must be
                        // scanned twice: [S1, S1] becomes [S1] after one scan.
                        for (int i = 0; i < currentSkuList.size(); i++) {
                            if (currentSkuList.get(i).equals(barcode)) {
                                currentSkuList.remove(i);
                                break;
                            }
                        }
                        // The on-screen remaining quantity counts down by one per accepted scan.
                        // picked_qty rises only when that text passes StringUtil.isQty.
                        if (StringUtil.isQty(tv_pick_qty.getText().toString())) {
                            int qty = Integer.parseInt(tv_pick_qty.getText().toString());
                            tv_pick_qty.setText(String.valueOf(qty - 1));
                            picked_qty++;
                        }

                        // full_send commits only once the list is empty, while split_send and
                        // cancel_order commit on every accepted scan. Example: with [S1, S2],
                        // full_send needs two scans before OrderVerify. split_send sends it after
                        // the first scan, and update then moves to the next row.
                        if (currentSkuList.size() == 0 || mSendMode.equals("split_send") || mSendMode.equals("cancel_order")) {
                            currentSkuList.clear();
                            commitOrder(currentOrder);
                            // Reset as soon as the commit is sent, before its reply arrives.
                            picked_qty = 0;
                        } else {
                            // Codes remain: clear the field, show the next expected code as the
                            // hint, and keep focus for the next scan.
                            edit_sku.setText("");
                            edit_sku.setHint(currentSkuList.size() > 0 ? currentSkuList.get(0) : "");
                            setFocus(edit_sku);
                        }

                    } else {
                        // Rejected scan. The message names the head of currentSkuList, which
                        // cannot be empty on this path because an empty list accepts every code.
                        DialogJst.showError(
                                mBaseActivity,
                                String.format("扫描唯一码有误，正确的唯一码为%s", currentSkuList.get(0)),
                                1);
                        edit_sku.setText("");
                        edit_sku.setHint(currentSkuList.get(0));
                        setFocus(edit_sku);
                        return true;
                    }
                }
                return true;
            }
        });
    }

    private void initData() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // Bundle.getString and getStringArrayList return null for an absent key, and
                // getInt returns 0. So when extras exist, any missing key replaces the field's
                // default.
                pick_bin = bundle.getString("bin");
                mSendMode = bundle.getString("mSendMode");
                mOrderRange = bundle.getString("mOrderRange");
                mSplitType = bundle.getString("mSplitType");
                mSort = bundle.getString("mSort");
                mMin = bundle.getInt("MinSplitValue");
                mMax = bundle.getInt("MaxSplitValue");
                mBinList = bundle.getStringArrayList("mBinList");
            }

            // cancel_order hides the title text that opens the UnPickGoodsList view. An exception
            // while reading extras is only printed, and loading still goes on.
            if (mSendMode.equals("cancel_order")) {
                tv_top_find_pick_sku.setVisibility(View.GONE);
            } else {
                tv_top_find_pick_sku.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Starts the chain BinInouts, CreateBatch, loadData, update. The rest of initData sets up
        // the grid and mAdapter that update refreshes.
        loadWave();

        // Image size for the adapter: 80dp converted to pixels for this display.
        int imageSize = DisplayUtil.dip2px(this.mBaseContext, 80.0F);
        // The adapter is given the same list object that loadData later fills and update changes.
        mAdapter = new ErpQuickSaleOrderAdapter(mBaseContext, list, 0, 20, imageSize);
        seedGrid.setAdapter(mAdapter);

        viewPagerList = new ArrayList<>();
        viewPagerList.add(seedGrid);

        // The listener removes itself on its first call, so it runs only once, after the first
        // layout pass.
        seedGrid.getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        seedGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        seedGrid.getHeight();
                        seedGrid.getWidth();
                    }
                });
        viewPager.setAdapter(new MyViewPagerAdapter(viewPagerList));
    }

    /**
     * Sends CreateBatch with the current options and pick_bin. On success it stores the returned
     * id in waveId, shows it in the title and parses jsonStr through loadData. A failed reply
     * shows ErrorMsg, else Message, else nothing, and leaves the screen open.
     */
    protected void createWave() {
        List<Object> parms = new ArrayList<Object>();
        QuickSaleCreateWaveRequest quickSaleCreateWaveRequest = new QuickSaleCreateWaveRequest();
        quickSaleCreateWaveRequest.setSendMode(mSendMode);
        quickSaleCreateWaveRequest.setOrderRange(mOrderRange);
        quickSaleCreateWaveRequest.setWaveBin(pick_bin);
        quickSaleCreateWaveRequest.setSort(mSort);
        quickSaleCreateWaveRequest.setSplitType(mSplitType);
        quickSaleCreateWaveRequest.setMinSplitValue(mMin);
        quickSaleCreateWaveRequest.setMaxSplitValue(mMax);
        // The whole request travels as a single JSON string parameter.
        parms.add(JSONObject.toJSONString(quickSaleCreateWaveRequest));
        try {
            postSelfAnalytical("/app/wms/P2D/CreateCheckout.aspx",
                    "CreateBatch", parms,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            try {
                                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                                if (ajaxInfo.IsSuccess) {
                                    waveId = ajaxInfo.SrcReturnValue;
                                    setTitle(String.format("批次号：%s", ajaxInfo.SrcReturnValue));
                                    loadData();
                                } else {
                                    if (!StringUtil.isEmpty(ajaxInfo.ErrorMsg)) {
                                        DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3, new Handler() {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                super.handleMessage(msg);
                                            }
                                        });
                                    } else if (!StringUtil.isEmpty(ajaxInfo.Message)) {
                                        DialogJst.showError(mBaseActivity, ajaxInfo.Message, 3, new Handler() {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                super.handleMessage(msg);
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                // Exceptions in the reply, including ones thrown by loadData, show
                                // the error, and the dialog's handler then closes the screen with
                                // result 100.
                                DialogJst.showError(mBaseActivity, e, 3, new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);

                                        setResult(100);
                                        finish();
                                        overridePendingTransition(
                                                R.anim.anim_from_left,
                                                R.anim.anim_to_right);
                                    }
                                });
                            }
                        }
                    });
        } catch (Exception e) {
            // An exception thrown by postSelfAnalytical itself ends the same way, with the error
            // shown and the screen closed with result 100.
            DialogJst.showError(mBaseActivity, e, 3, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    setResult(100);
                    finish();
                    overridePendingTransition(
                            R.anim.anim_from_left,
                            R.anim.anim_to_right);
                }
            });
        }
    }

    /**
     * Posts mSkuList as a JSON array to UnPickGoodsList. Before any order is shown mSkuList is
     * empty, so "[]" is sent. On success it opens ErpQuickSalePickSkuInfoActivity with the reply
     * as skuInfo, the per-order serial data as waveInfo, the order array as orderInfo, and the
     * bin.
     */
    protected void findPickSku() {
        List<Object> parms = new ArrayList<Object>();
        parms.add(JSON.toJSONString(mSkuList));
        try {
            postSelfAnalytical("/app/wms/P2D/CreateCheckout.aspx",
                    "UnPickGoodsList", parms,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            try {
                                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                                if (ajaxInfo.IsSuccess) {
                                    // A reply that is not a JSON array ends in the catch below,
                                    // which closes this screen with result 100.
                                    JSONArray mSkuArray = JSONArray.parseArray(ajaxInfo.SrcReturnValue);
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("skuInfo", mSkuArray.toJSONString());
                                    bundle.putString("waveInfo", mJSONArraySkuSn.toJSONString());
                                    // mJSONArray stays null until the first BinInouts response has
                                    // been parsed. A tap before that sends an empty order list.
                                    bundle.putString("orderInfo", mJSONArray == null ? "[]" : mJSONArray.toJSONString());
                                    bundle.putString("bin", pick_bin);
                                    intent.putExtras(bundle);
                                    intent.setClass(ErpQuickSalePickActivity.this, ErpQuickSalePickSkuInfoActivity.class);
                                    // This screen is not finished, so it stays under the opened
                                    // one on the back stack.
                                    startActivity(intent);
                                } else {
                                    if (!StringUtil.isEmpty(ajaxInfo.ErrorMsg)) {
                                        DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3, new Handler() {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                super.handleMessage(msg);
                                            }
                                        });
                                    } else if (!StringUtil.isEmpty(ajaxInfo.Message)) {
                                        DialogJst.showError(mBaseActivity, ajaxInfo.Message, 3, new Handler() {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                super.handleMessage(msg);
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                DialogJst.showError(mBaseActivity, e, 3, new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);

                                        setResult(100);
                                        finish();
                                        overridePendingTransition(
                                                R.anim.anim_from_left,
                                                R.anim.anim_to_right);
                                    }
                                });
                            }
                        }
                    });
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 3, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    setResult(100);
                    finish();
                    overridePendingTransition(
                            R.anim.anim_from_left,
                            R.anim.anim_to_right);
                }
            });
        }
    }

    /**
     * This loads the orders of pick_bin ("BinInouts") with the same request fields as createWave.
     * On success it keeps them and creates the batch, which parses them once its id is known.
     */
    protected void loadWave() {
        List<Object> parms = new ArrayList<Object>();
        QuickSaleCreateWaveRequest quickSaleCreateWaveRequest = new QuickSaleCreateWaveRequest();
        quickSaleCreateWaveRequest.setSendMode(mSendMode);
        quickSaleCreateWaveRequest.setOrderRange(mOrderRange);
        quickSaleCreateWaveRequest.setWaveBin(pick_bin);
        quickSaleCreateWaveRequest.setSort(mSort);
        quickSaleCreateWaveRequest.setSplitType(mSplitType);
        quickSaleCreateWaveRequest.setMinSplitValue(mMin);
        quickSaleCreateWaveRequest.setMaxSplitValue(mMax);
        parms.add(JSONObject.toJSONString(quickSaleCreateWaveRequest));
        try {
            postSelfAnalytical("/app/wms/P2D/CreateCheckout.aspx",
                    "BinInouts", parms,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            try {
                                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                                if (ajaxInfo.IsSuccess) {
                                    jsonStr = ajaxInfo.SrcReturnValue;
                                    // loadData runs after CreateBatch returns, so if update()
                                    // decides to finish the wave, finishWave sees this bin's id.
                                    createWave();
                                } else {
                                    // If BinInouts fails, no batch is created and waveId keeps its
                                    // previous value, which is empty on the first bin. finishWave
                                    // then sends nothing.
                                    if (!StringUtil.isEmpty(ajaxInfo.ErrorMsg)) {
                                        DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3, new Handler() {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                super.handleMessage(msg);
                                            }
                                        });
                                    } else if (!StringUtil.isEmpty(ajaxInfo.Message)) {
                                        DialogJst.showError(mBaseActivity, ajaxInfo.Message, 3, new Handler() {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                super.handleMessage(msg);
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                DialogJst.showError(mBaseActivity, e, 3, new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);

                                        setResult(100);
                                        finish();
                                        overridePendingTransition(
                                                R.anim.anim_from_left,
                                                R.anim.anim_to_right);
                                    }
                                });
                            }
                        }
                    });
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 3, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    setResult(100);
                    finish();
                    overridePendingTransition(
                            R.anim.anim_from_left,
                            R.anim.anim_to_right);
                }
            });
        }
    }

    /**
     * Sends OrderVerify for orderId. On success it clears the scan field and runs update(), which
     * marks that order REMOVED and then shows the next order or finishes the wave. On failure only
     * a message appears, and the same order stays on screen because update is not run.
     */
    protected void commitOrder(String orderId) {
        List<Object> parms = new ArrayList<Object>();
        parms.add(orderId);
        try {
            postSelfAnalytical("/app/wms/P2D/CreateCheckout.aspx",
                    "OrderVerify", parms,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            try {
                                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;

                                if (ajaxInfo.IsSuccess) {
                                    edit_sku.setText("");
                                    update();
                                } else {
                                    if (!StringUtil.isEmpty(ajaxInfo.ErrorMsg)) {
                                        DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3, new Handler() {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                super.handleMessage(msg);
                                            }
                                        });
                                    } else if (!StringUtil.isEmpty(ajaxInfo.Message)) {
                                        DialogJst.showError(mBaseActivity, ajaxInfo.Message, 3, new Handler() {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                super.handleMessage(msg);
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                // Exceptions here, as in breakWave and finishWave, show the error
                                // but keep the screen open, unlike the three loading calls.
                                DialogJst.showError(mBaseActivity, e, 3, new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);

                                    }
                                });
                            }
                        }
                    });
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 3, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                }
            });
        }
    }

    /**
     * Sends Break for waveId. With isBack true, a success closes the screen with result 100. With
     * isBack false it drops the head of mBinList and loads the next bin, or closes when none is
     * left.
     */
    protected void breakWave(final Boolean isBack) {
        List<Object> parms = new ArrayList<Object>();
        parms.add(waveId);
        try {
            postSelfAnalytical("/app/wms/P2D/CreateCheckout.aspx",
                    "Break", parms,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            try {
                                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                                if (ajaxInfo.IsSuccess) {
                                    if (!isBack) {
                                        // Expects mBinList to hold the current bin at index 0.
                                        mBinList.remove(0);
                                        // Example: bins [B1, B2] become [B2], pick_bin becomes B2
                                        // and loadWave starts over. From [B1] the list empties and
                                        // the screen closes.
                                        if (mBinList.size() > 0) {
                                            pick_bin = mBinList.get(0);
                                            loadWave();
                                        } else {
                                            setResult(100);
                                            finish();
                                            overridePendingTransition(
                                                    R.anim.anim_from_left,
                                                    R.anim.anim_to_right);
                                        }
                                    } else {
                                        setResult(100);
                                        finish();
                                        overridePendingTransition(
                                                R.anim.anim_from_left,
                                                R.anim.anim_to_right);
                                    }
                                } else {
                                    if (!StringUtil.isEmpty(ajaxInfo.ErrorMsg)) {
                                        DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3, new Handler() {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                super.handleMessage(msg);
                                            }
                                        });
                                    } else if (!StringUtil.isEmpty(ajaxInfo.Message)) {
                                        DialogJst.showError(mBaseActivity, ajaxInfo.Message, 3, new Handler() {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                super.handleMessage(msg);
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                DialogJst.showError(mBaseActivity, e, 3, new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);

                                    }
                                });
                            }
                        }
                    });
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 3, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                }
            });
        }
    }

    /**
     * Sends WaveFinish for waveId. It is called from the finish popup and from update() once no
     * order with serials is left to scan.
     */
    protected void finishWave() {
        // An empty waveId means CreateBatch has not yet succeeded on this screen, so only an error
        // is shown and nothing is sent.
        if (StringUtil.isEmpty(waveId)) {
            DialogJst.showError(mBaseActivity, "批次数据未加载成功，请退出重试");
            return;
        }

        List<Object> parms = new ArrayList<Object>();
        parms.add(waveId);
        try {
            postSelfAnalytical("/app/wms/P2D/CreateCheckout.aspx",
                    "WaveFinish", parms,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            try {
                                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                                if (ajaxInfo.IsSuccess) {
                                    // With an empty mBinList nothing is removed, and the check
                                    // below closes the screen with result 100.
                                    if (mBinList.size() > 0) {
                                        mBinList.remove(0);
                                    }
                                    // Example: [B1, B2] becomes [B2] and B2 is loaded next. [B1]
                                    // becomes empty and the screen closes.
                                    if (mBinList.size() > 0) {
                                        pick_bin = mBinList.get(0);
                                        loadWave();
                                    } else {
                                        setResult(100);
                                        finish();
                                        overridePendingTransition(
                                                R.anim.anim_from_left,
                                                R.anim.anim_to_right);
                                    }
                                } else {
                                    if (!StringUtil.isEmpty(ajaxInfo.ErrorMsg)) {
                                        DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3, new Handler() {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                super.handleMessage(msg);
                                            }
                                        });
                                    } else if (!StringUtil.isEmpty(ajaxInfo.Message)) {
                                        DialogJst.showError(mBaseActivity, ajaxInfo.Message, 3, new Handler() {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                super.handleMessage(msg);
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                DialogJst.showError(mBaseActivity, e, 3, new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);

                                    }
                                });
                            }
                        }
                    });
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 3, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                }
            });
        }
    }

    /**
     * Parses jsonStr from BinInouts into mJSONArray, mJSONArraySkuSn and the rows of list, then
     * lets update() pick the first order.
     */
    private void loadData() {
        JSONObject obj = JSONObject.parseObject(jsonStr);
        // A response without an "order" array throws here. createWave's handler catches it, shows
        // the error and closes the screen.
        JSONArray jArray = obj.getJSONArray("order");
        // Kept for the orderInfo extra built in findPickSku.
        mJSONArray = jArray;
        mJSONArraySkuSn = obj.getJSONArray("skuSn");
        // The list is cleared, not replaced, because this same object was passed to mAdapter in
        // initData.
        list.clear();
        for (int i = 0; i < jArray.size(); i++) {
            JSONObject job = jArray.getJSONObject(i);
            HashMap<String, String> map = new HashMap<String, String>();
            // A key missing from the order becomes an empty string in the row.
            map.put("idx", job.containsKey("idx") ? job.getString("idx") : "");
            map.put("qty", job.containsKey("qty") ? job.getString("qty") : "");
            // Every row gets the same picked_qty: the number of scans since the last commit at the
            // moment the batch is loaded.
            map.put("picked_qty", String.valueOf(picked_qty));
            map.put("arrival_qty", job.containsKey("arrival_qty") ? job.getString("arrival_qty") : "");
            map.put("status", job.containsKey("status") ? job.getString("status") : "");
            map.put("bin_name", job.containsKey("bin_name") ? job.getString("bin_name") : "");
            map.put("io_id", job.containsKey("io_id") ? job.getString("io_id") : "");
            list.add(map);
        }
        update();
    }

    /**
     * Walks list from the top. It first marks the just-committed order REMOVED, then stops at the
     * first row the current mode can pick. That row's bin, position and quantities are shown, and
     * its serials become currentSkuList. If no serials are found, the wave is finished.
     */
    private void update() {
        // Stays true unless a row with a non-empty serial list is found, or the mode is
        // cancel_order and at least one row exists.
        Boolean isLastBox = true;

        try {
            // With no rows, isLastBox stays true, so in full_send or split_send an empty bin goes
            // straight to finishWave.
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    // Marking before the status test is what skips the order just sent by
                    // OrderVerify. Example: rows A and B are both WAIT_SEND and currentOrder is A.
                    // Row A becomes REMOVED and is passed over, and row B is shown.
                    if (list.get(i).get("io_id").equals(currentOrder)) {
                        list.get(i).put("status", "REMOVED");
                    }
                    // full_send picks only WAIT_SEND rows, and the split_send branch below also
                    // takes WAIT_ARRIVAL. Rows with any other status, or any mode outside the
                    // three, fall to the final continue.
                    if (list.get(i).get("status").equals("WAIT_SEND") && mSendMode.equals("full_send")) {
                        tv_pick_bin.setText(list.get(i).get("bin_name"));
                        // The total counts every row, including ones already REMOVED.
                        tv_order_total.setText(String.valueOf(list.size()));
                        tv_order_number.setText(list.get(i).get("idx"));
                        // The remaining count starts from arrival_qty and the scan handler counts
                        // it down; the figure after the slash is qty.
                        tv_pick_qty.setText(list.get(i).get("arrival_qty"));
                        tv_pick_qty_total.setText(String.format("/ %s", list.get(i).get("qty")));

                        // mSkuList is rebuilt from the skuList of every entry, not only the
                        // entries for this order.
                        mSkuList.clear();
                        for (int y = 0; y < mJSONArraySkuSn.size(); y++) {
                            SkuSnListModel skuSnListModel = JSONObject.toJavaObject(mJSONArraySkuSn.getJSONObject(y), SkuSnListModel.class);
                            if (skuSnListModel.getSkuList().size() > 0) {
                                mSkuList.addAll(skuSnListModel.getSkuList());
                            }
                        }

                        // the wave only counts as not finished when this order's serial list is found
                        for (int u = 0; u < mJSONArraySkuSn.size(); u++) {
                            JSONObject obj = mJSONArraySkuSn.getJSONObject(u);
                            SkuSnListModel model = JSONObject.toJavaObject(obj, SkuSnListModel.class);
                            // An entry whose orderId matches but whose skuSnList is empty is
                            // passed over, and the search goes on. Example: if A's only entry has
                            // an empty skuSnList, A is displayed but isLastBox stays true and
                            // finishWave is called.
                            if (obj.get("orderId").equals(list.get(i).get("io_id"))) {
                                if (model.getSkuSnList().size() > 0) {
                                    edit_sku.setHint(model.getSkuSnList().get(0));
                                    currentSkuList.clear();
                                    // currentSkuList takes the list returned by getSkuSnList, and
                                    // the scan handler then shrinks it one code at a time.
                                    currentSkuList = model.getSkuSnList();
                                    currentOrder = list.get(i).get("io_id");
                                    isLastBox = false;
                                    break;
                                } else {
                                    continue;
                                }
                            }
                        }
                        // Only the first pickable row is used, and the loop ends here whether or
                        // not serials were found.
                        break;
                    } else if ((list.get(i).get("status").equals("WAIT_SEND") || list.get(i).get("status").equals("WAIT_ARRIVAL")) && mSendMode.equals("split_send")) {
                        tv_pick_bin.setText(list.get(i).get("bin_name"));
                        tv_order_total.setText(String.valueOf(list.size()));
                        tv_order_number.setText(list.get(i).get("idx"));
                        tv_pick_qty.setText(list.get(i).get("arrival_qty"));
                        tv_pick_qty_total.setText(String.format("/ %s", list.get(i).get("qty")));

                        mSkuList.clear();
                        for (int y = 0; y < mJSONArraySkuSn.size(); y++) {
                            SkuSnListModel skuSnListModel = JSONObject.toJavaObject(mJSONArraySkuSn.getJSONObject(y), SkuSnListModel.class);
                            if (skuSnListModel.getSkuList().size() > 0) {
                                mSkuList.addAll(skuSnListModel.getSkuList());
                            }
                        }

                        for (int u = 0; u < mJSONArraySkuSn.size(); u++) {
                            JSONObject obj = mJSONArraySkuSn.getJSONObject(u);
                            SkuSnListModel model = JSONObject.toJavaObject(obj, SkuSnListModel.class);
                            if (obj.get("orderId").equals(list.get(i).get("io_id"))) {
                                if (model.getSkuSnList().size() > 0) {
                                    edit_sku.setHint(model.getSkuSnList().get(0));
                                    currentSkuList.clear();
                                    currentSkuList = model.getSkuSnList();
                                    currentOrder = list.get(i).get("io_id");
                                    isLastBox = false;
                                    break;
                                } else {
                                    continue;
                                }
                            }
                        }
                        break;
                    } else if (mSendMode.equals("cancel_order")) {
                        layout_sku_edit.setVisibility(View.GONE);
                        isLastBox = false;
                        break;
                    } else {
                        continue;
                    }
                }
            }

            // The adapter receives the rows and the order now being picked, even when update is
            // about to finish the wave.
            mAdapter.changeListData(list, currentOrder);

            // cancel_order never finishes the wave from here, even with no rows. It ends only
            // through the finish popup, the skip popup or back.
            if (isLastBox && !mSendMode.equals("cancel_order")) {
                finishWave();
            }
        } catch (Exception e) {
            // An exception is only printed, which also skips the adapter refresh and finishWave
            // for this run.
            e.printStackTrace();
        }
    }

    /**
     * Builds a new confirm popup on each call, so the commit button uses the isBack of this call.
     * Confirming sends Break; the other two controls only dismiss.
     */
    protected void showConfirmNextPick(final boolean isBack) {

        if (mMPopWindow == null) {
            v = getLayoutInflater().inflate(R.layout.popu_quick_sale_next_wave, null);
            mMPopWindow = new MPopWindow(v, this);

            v.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    breakWave(isBack);
                    mMPopWindow.dismiss();
                }
            });

            v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMPopWindow.dismiss();
                }
            });

            v.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMPopWindow.dismiss();
                }
            });
        } else {
            v = getLayoutInflater().inflate(R.layout.popu_quick_sale_next_wave, null);
            mMPopWindow = new MPopWindow(v, this);

            v.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    breakWave(isBack);
                    mMPopWindow.dismiss();
                }
            });

            v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMPopWindow.dismiss();
                }
            });

            v.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMPopWindow.dismiss();
                }
            });

        }
        mMPopWindow.showPop(v, Gravity.CENTER, 0, 0);
    }

    /**
     * Same pattern for finishing: confirming calls finishWave, which only shows an error while
     * waveId is empty.
     */
    protected void showConfirmWindowFinish() {

        if (mMPop == null) {
            mView = getLayoutInflater().inflate(R.layout.popu_quick_sale_finish, null);
            mMPop = new MPopWindow(mView, this);

            mView.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWave();
                    mMPop.dismiss();
                }
            });

            mView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMPop.dismiss();
                }
            });

            mView.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMPop.dismiss();
                }
            });
        } else {
            mView = getLayoutInflater().inflate(R.layout.popu_quick_sale_finish, null);
            mMPop = new MPopWindow(mView, this);

            mView.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWave();
                    mMPop.dismiss();
                }
            });

            mView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMPop.dismiss();
                }
            });

            mView.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMPop.dismiss();
                }
            });
        }
        mMPop.showPop(mView, Gravity.CENTER, 0, 0);
    }

    /**
     * Only backBtn is handled. It confirms a Break with isBack true, which closes the screen once
     * the server accepts it.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == backBtn) {
                showConfirmNextPick(true);
            }
        }
    };
}
