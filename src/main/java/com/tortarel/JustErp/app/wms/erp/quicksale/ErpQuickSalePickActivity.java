/*
 * Runs a quick-sale picking screen that works through a queue of bins, one wave at a time. For the
 * current bin it posts BinInouts and keeps the returned order and code data. It then posts
 * CreateBatch to get a wave id and parses the saved data into grid rows, and update() selects the
 * first pending order for the send mode along with the codes to scan. Each accepted scan shortens
 * that order's code list, and the order is posted to OrderVerify when the list empties in
 * full_send mode, or after every scan in split_send and cancel_order modes; update() then moves
 * on. When no order is pending, or on the finish or skip confirmations, the wave is closed with
 * WaveFinish or Break, the head of mBinList is dropped, and the chain restarts for the next bin or
 * the screen ends with result 100. waveId, currentOrder, currentSkuList and the parsed JSON arrays
 * are shared state that the response handlers fill in that order.
 */
package com.tortarel.JustErp.app.wms.erp.quicksale;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpQuickSaleOrderAdapter;
import com.tortarel.JustErp.app.wms.adapter.MyViewPagerAdapter;
import com.tortarel.JustErp.app.wms.model.QuickSaleCreateWaveRequest;
import com.tortarel.JustErp.app.wms.model.SkuSnListModel;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.style.view.MyGridView;
import com.tortarel.JustErp.lib.utils.DisplayUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every server call goes through postSelfAnalytical to the same CreateCheckout page and differs
 * only in the method name and parameter list. Each response arrives as an AjaxInfo in msg.obj, and
 * the Handlers are created on the UI thread, so their handleMessage bodies may touch views
 * directly.
 */
public class ErpQuickSalePickActivity extends ErpBaseActivity {
    /**
     * One map per order of the current wave, built by loadData. update() rewrites each map's
     * "status" entry to REMOVED once its order is committed, and the grid adapter shows this list.
     */
    private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    private ErpQuickSaleOrderAdapter mAdapter;

    /**
     * Stays null until the first loadData parses a wave, and findPickSku returns early while it is
     * null.
     */
    private JSONArray mJSONArray;//orderInfo
    /**
     * Replaced by each loadData with the response's skuSn array. update() reads each entry's
     * orderId field, and through SkuSnListModel its skuList and skuSnList.
     */
    private JSONArray mJSONArraySkuSn = new JSONArray();//waveInfo

    /**
     * Raw BinInouts reply, stored by loadWave and parsed only after CreateBatch succeeds, so a
     * wave id exists before any rows are shown.
     */
    private String jsonStr = "";
    private Button btn_finish_pick;
    private Button btn_skip_pick;
    /**
     * io_id of the order being scanned, set by update(). It is sent to OrderVerify, and on the
     * next update() pass the row with this io_id is marked REMOVED so it is skipped.
     */
    private String currentOrder = "";
    /**
     * Value returned by CreateBatch. Break and WaveFinish send it to name the wave being closed.
     */
    private String waveId = "";
    private TextView tv_top_find_pick_sku, tv_top_title;
    private ImageView iv_top_back_btn;
    private TextView tv_pick_bin, tv_order_total, tv_order_number, tv_pick_qty, tv_pick_qty_total;
    private List<View> viewPagerList;
    private MyGridView seedGrid;
    private ViewPager viewPager;
    private EditText edit_sku;
    /**
     * Codes still expected for the current order, with the head shown as the input hint. update()
     * points it at the matching skuSn entry's list, and each accepted scan removes one entry.
     */
    private List<String> currentSkuList = new ArrayList<>();
    private List<String> pickSkuList = new ArrayList<>();
    private RelativeLayout layout_sku_edit;
    /**
     * Stays full_send only when the intent has no extras; otherwise it is read from the
     * "mSendMode" extra. The values full_send, split_send and cancel_order select the branches in
     * update() and in the scan handler.
     */
    private String mSendMode = "full_send";
    /**
     * These defaults and mMin/mMax are overwritten from the extras when a bundle is present. All
     * of them go into the QuickSaleCreateWaveRequest sent by loadWave and createWave.
     */
    private String mOrderRange = "0";
    /**
     * Bin of the wave being loaded. After a wave is closed, it is replaced by the new head of
     * mBinList before loadWave runs again.
     */
    private String pick_bin;
    private String mSplitType = "qty";
    private String mSort = "wave_bin";
    private int orderNumber = 0;
    private int mMin = 0;
    private int mMax = 0;
    /**
     * Counts accepted scans for the current order and returns to 0 after each commit. loadData
     * copies its value into each row's "picked_qty" entry.
     */
    private int picked_qty = 0;

    /**
     * Queue of bins still to process. breakWave and finishWave treat index 0 as the bin just
     * handled, remove it, and load the next one; when it empties, the screen closes.
     */
    private ArrayList<String> mBinList = new ArrayList<String>();
    /**
     * Every skuList entry from the wave's skuSn array, rebuilt each time update() selects an
     * order. findPickSku sends it as the lookup list.
     */
    private List<String> mSkuList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_erp_quick_sale_pick);
        // initView must run first, because initData uses tv_top_find_pick_sku, viewPager and
        // seedGrid, which only initView assigns.
        initView();
        initData();
    }

    private void initView() {
        btn_finish_pick = (Button) findViewById(R.id.btn_finish_pick);
        btn_skip_pick = (Button) findViewById(R.id.btn_skip_pick);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        iv_top_back_btn = (ImageView) findViewById(R.id.iv_top_back_btn);
        // btnClick is a field initialised when the activity object is constructed, so it is
        // already non-null here.
        iv_top_back_btn.setOnClickListener(btnClick);
        tv_top_find_pick_sku = (TextView) findViewById(R.id.tv_top_find_pick_sku);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);

        tv_pick_bin = (TextView) findViewById(R.id.tv_pick_bin);
        tv_order_total = (TextView) findViewById(R.id.tv_order_total);
        tv_order_number = (TextView) findViewById(R.id.tv_order_number);
        tv_pick_qty = (TextView) findViewById(R.id.tv_pick_qty);
        tv_pick_qty_total = (TextView) findViewById(R.id.tv_pick_qty_total);
        edit_sku = (EditText) findViewById(R.id.edit_sku);
        layout_sku_edit = (RelativeLayout) findViewById(R.id.layout_sku_edit);

        // The scan row starts visible, and update() hides it when the mode is cancel_order.
        layout_sku_edit.setVisibility(View.VISIBLE);
        // createWave later replaces this label with the same text followed by the wave id.
        tv_top_title.setText("批次号：");

        // Inflated without a parent, this grid becomes the only page of the ViewPager in initData.
        seedGrid = (MyGridView) View.inflate(this, R.layout.item_gridview_look_sku_seed, null);
        seedGrid.setNumColumns(4);

        btn_finish_pick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirming this popup calls finishWave even when orders of the wave are still
                // pending.
                showConfirmWindowFinish();
            }
        });

        btn_skip_pick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // false means a successful Break moves on to the next bin in mBinList instead of
                // closing the screen.
                showConfirmNextPick(false);
            }
        });

        tv_top_find_pick_sku.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing until a wave has been parsed, because it needs mJSONArray.
                findPickSku();

            }
        });

        edit_sku.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only enter key actions are handled. The code is normalised by
                // StringUtil.formatInput, checked against currentSkuList, and then either rejected
                // with the expected code as the hint, or accepted and counted.
                if (isKeyEnter(actionId, event)) {
                    String skuId = StringUtil.formatInput(edit_sku.getText().toString());
                    if (StringUtil.isEmpty(skuId)) {
                        // An empty scan shows an error and leaves the field and the lists
                        // unchanged.
                        DialogJst.showError(mBaseActivity, "请扫描唯一码", 1);
                        return true;
                    } else if (currentSkuList.size() > 0 && !currentSkuList.get(0).equals(skuId) && !currentSkuList.contains(skuId)) {
                        String errStr = String.format("扫描唯一码有误，正确的唯一码为%s", currentSkuList.get(0));
                        DialogJst.showError(mBaseActivity, errStr, 1);
                        edit_sku.setText("");
                        edit_sku.setHint(currentSkuList.get(0));
                        setFocus(edit_sku);
                        return true;
                    } else {
                        pickSkuList.add(skuId);
                        // Only the first equal entry is removed, so a code listed twice must be
                        // scanned twice. For example, [A, A, B] becomes [A, B] after one scan of
                        // A.
                        for (int i = 0; i < currentSkuList.size(); i++) {
                            if (currentSkuList.get(i).equals(skuId)) {
                                currentSkuList.remove(i);
                                break;
                            }
                        }
                        // The remaining-quantity label must hold an integer. update() fills it
                        // from the order's arrival_qty, and each scan subtracts one, so "3"
                        // becomes "2".
                        int qty = Integer.parseInt(tv_pick_qty.getText().toString());
                        tv_pick_qty.setText(String.valueOf(qty - 1));
                        picked_qty = picked_qty + 1;
                        // In full_send mode the order is committed only after its last code. For
                        // example, [A, B] needs both scans before OrderVerify. In split_send and
                        // cancel_order modes every accepted scan commits the order at once.
                        if (currentSkuList.size() == 0 || mSendMode.equals("split_send") || mSendMode.equals("cancel_order")) {
                            // This drops any codes left in split_send and cancel_order modes;
                            // update() refills the list for the next order after OrderVerify
                            // succeeds.
                            currentSkuList.clear();
                            commitOrder(currentOrder);
                            picked_qty = 0;
                        } else {
                            edit_sku.setText("");
                            // The hint shows the next expected code, or nothing when none are
                            // left.
                            edit_sku.setHint(currentSkuList.size() > 0 ? currentSkuList.get(0) : "");
                            setFocus(edit_sku);
                        }
                    }
                }
                // Returning true consumes every editor action, including keys that are not enter.
                return true;
            }
        });
    }

    private void initData() {
        try {
            Bundle bundle = this.getIntent().getExtras();
            // Without extras the field defaults are kept and loadWave still runs.
            if (bundle != null) {
                pick_bin = bundle.getString("bin");
                mSendMode = bundle.getString("mSendMode");
                mOrderRange = bundle.getString("mOrderRange");
                mSplitType = bundle.getString("mSplitType");
                mSort = bundle.getString("mSort");
                mMin = bundle.getInt("MinSplitValue");
                mMax = bundle.getInt("MaxSplitValue");
                mBinList = bundle.getStringArrayList("mBinList");
            }
            // The find-sku action is hidden in cancel_order mode and shown in every other mode.
            if (mSendMode.equals("cancel_order")) {
                tv_top_find_pick_sku.setVisibility(View.GONE);
            } else {
                tv_top_find_pick_sku.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This starts the load chain BinInouts, CreateBatch, loadData and update(). update() uses
        // mAdapter, which is created on the lines below.
        loadWave();

        //GridView和ListView单个Item布局适配
        int itemWidth = DisplayUtil.dip2px(mBaseContext, 80.0F);
        mAdapter = new ErpQuickSaleOrderAdapter(mBaseContext, list, 0, 20, itemWidth);
        seedGrid.setAdapter(mAdapter);

        viewPagerList = new ArrayList<View>();
        // The seed grid is the ViewPager's single page.
        viewPagerList.add(seedGrid);
        seedGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removing the listener on its first call makes this callback run only once.
                seedGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int height = seedGrid.getHeight();
                int width = seedGrid.getWidth();
            }
        });
        viewPager.setAdapter(new MyViewPagerAdapter(viewPagerList));
    }

    /**
     * Second step of loading a wave, posted with the same request values loadWave sent for the
     * current pick_bin. It must follow loadWave's success, because loadData parses the jsonStr
     * stored there.
     */
    protected void createWave() {
        List<Object> parameters = new ArrayList<Object>();
        QuickSaleCreateWaveRequest mQuickSaleCreateWaveRequest = new QuickSaleCreateWaveRequest();
        mQuickSaleCreateWaveRequest.setSendMode(mSendMode);
        mQuickSaleCreateWaveRequest.setOrderRange(mOrderRange);
        mQuickSaleCreateWaveRequest.setWaveBin(pick_bin);
        mQuickSaleCreateWaveRequest.setSort(mSort);
        mQuickSaleCreateWaveRequest.setSplitType(mSplitType);
        mQuickSaleCreateWaveRequest.setMinSplitValue(mMin);
        mQuickSaleCreateWaveRequest.setMaxSplitValue(mMax);
        parameters.add(JSONObject.toJSONString(mQuickSaleCreateWaveRequest));
        try {
            Handler mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        AjaxInfo rv = (AjaxInfo) msg.obj;
                        if (rv.IsSuccess) {
                            Log.e("rv.SrcReturnValue", rv.SrcReturnValue);
                            // Break and WaveFinish send this id, so it must be set before either
                            // popup is confirmed.
                            waveId = rv.SrcReturnValue;
                            tv_top_title.setText(String.format("批次号：%s", rv.SrcReturnValue));
                            loadData();
                        } else {
                            // Server failures show ErrorMsg, or Message when ErrorMsg is empty. If
                            // both are empty, nothing is shown and the chain stops here.
                            if (!StringUtil.isEmpty(rv.ErrorMsg)) {
                                DialogJst.showError(mBaseActivity, rv.ErrorMsg, 3, new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                    }
                                });
                            } else if (!StringUtil.isEmpty(rv.Message)) {
                                DialogJst.showError(mBaseActivity, rv.Message, 3, new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                    }
                                });
                            }
                        }
                    } catch (Exception ex) {
                        // An exception while handling the reply, or while posting, shows an error
                        // whose callback ends the screen with result 100.
                        DialogJst.showError(mBaseActivity, ex, 3, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                setResult(100);
                                finish();
                                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                            }
                        });
                    }
                }
            };
            postSelfAnalytical("/app/wms/P2D/CreateCheckout.aspx", "CreateBatch", parameters, mHandler);
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 3, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    setResult(100);
                    finish();
                    overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                }
            });
        }
    }

    /**
     * Posts UnPickGoodsList with mSkuList as a JSON array. On success it opens
     * ErpQuickSalePickSkuInfoActivity with the returned array and the current wave's order data,
     * skuSn data and bin as string extras.
     */
    protected void findPickSku() {
        // mJSONArray is null before the first loadData, and its JSON is passed below as orderInfo.
        if (mJSONArray == null) return;
        List<Object> parameters = new ArrayList<Object>();
        parameters.add(JSON.toJSONString(mSkuList));
        try {
            Handler mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        AjaxInfo rv = (AjaxInfo) msg.obj;
                        if (rv.IsSuccess) {
                            Log.e("SrcReturnValue", rv.SrcReturnValue);
                            // The reply must be a JSON array, since it is forwarded as the skuInfo
                            // extra.
                            JSONArray mSkuArray = JSONArray.parseArray(rv.SrcReturnValue);
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("skuInfo", mSkuArray.toJSONString());
                            bundle.putString("waveInfo", mJSONArraySkuSn.toJSONString());
                            bundle.putString("orderInfo", mJSONArray.toJSONString());
                            bundle.putString("bin", pick_bin);
                            intent.putExtras(bundle);
                            intent.setClass(ErpQuickSalePickActivity.this, ErpQuickSalePickSkuInfoActivity.class);
                            // This screen stays open under the started activity, so its wave state
                            // is kept.
                            startActivity(intent);
                        } else {
                            if (!StringUtil.isEmpty(rv.ErrorMsg)) {
                                DialogJst.showError(mBaseActivity, rv.ErrorMsg, 3, new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                    }
                                });
                            } else if (!StringUtil.isEmpty(rv.Message)) {
                                DialogJst.showError(mBaseActivity, rv.Message, 3, new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                    }
                                });
                            }
                        }
                    } catch (Exception ex) {
                        DialogJst.showError(mBaseActivity, ex, 3, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                setResult(100);
                                finish();
                                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                            }
                        });
                    }
                }
            };
            postSelfAnalytical("/app/wms/P2D/CreateCheckout.aspx", "UnPickGoodsList", parameters, mHandler);
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 3, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    setResult(100);
                    finish();
                    overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                }
            });
        }
    }

    /**
     * Posts BinInouts for pick_bin. On success it creates the batch, and the orders are parsed
     * once waveId is assigned.
     */
    protected void loadWave() {
        List<Object> parameters = new ArrayList<Object>();
        // The request uses the current pick_bin, so after breakWave or finishWave advance the bin,
        // calling this again loads the next bin's wave.
        QuickSaleCreateWaveRequest mQuickSaleCreateWaveRequest = new QuickSaleCreateWaveRequest();
        mQuickSaleCreateWaveRequest.setSendMode(mSendMode);
        mQuickSaleCreateWaveRequest.setOrderRange(mOrderRange);
        mQuickSaleCreateWaveRequest.setWaveBin(pick_bin);
        mQuickSaleCreateWaveRequest.setSort(mSort);
        mQuickSaleCreateWaveRequest.setSplitType(mSplitType);
        mQuickSaleCreateWaveRequest.setMinSplitValue(mMin);
        mQuickSaleCreateWaveRequest.setMaxSplitValue(mMax);
        parameters.add(JSONObject.toJSONString(mQuickSaleCreateWaveRequest));
        try {
            Handler mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        AjaxInfo rv = (AjaxInfo) msg.obj;
                        if (rv.IsSuccess) {
                            Log.e("SrcReturnValue", rv.SrcReturnValue);
                            // The reply is only stored here. It is parsed after createWave obtains
                            // a wave id.
                            jsonStr = rv.SrcReturnValue;
                            Log.e("jsonStr", rv.SrcReturnValue);
                            createWave();
                        } else {
                            if (!StringUtil.isEmpty(rv.ErrorMsg)) {
                                DialogJst.showError(mBaseActivity, rv.ErrorMsg, 3, new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                    }
                                });
                            } else if (!StringUtil.isEmpty(rv.Message)) {
                                DialogJst.showError(mBaseActivity, rv.Message, 3, new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                    }
                                });
                            }
                        }
                    } catch (Exception ex) {
                        DialogJst.showError(mBaseActivity, ex, 3, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                setResult(100);
                                finish();
                                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                            }
                        });
                    }
                }
            };
            postSelfAnalytical("/app/wms/P2D/CreateCheckout.aspx", "BinInouts", parameters, mHandler);
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 3, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    setResult(100);
                    finish();
                    overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                }
            });
        }
    }

    /**
     * Posts OrderVerify for one order id. On success it clears the input and calls update(), which
     * marks that order REMOVED and selects the next pending order or finishes the wave. On
     * failure, or on an exception, only an error is shown; currentOrder is unchanged and the
     * screen stays open.
     */
    protected void commitOrder(String io_id) {
        List<Object> parameters = new ArrayList<Object>();
        parameters.add(io_id);
        try {
            Handler mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        AjaxInfo rv = (AjaxInfo) msg.obj;
                        if (rv.IsSuccess) {
                            Log.e("提交完成订单", "提交完成订单成功");
                            edit_sku.setText("");
                            // update() relies on currentOrder still naming the committed order so
                            // that it can mark that order's row REMOVED.
                            update();
                        } else {
                            if (!StringUtil.isEmpty(rv.ErrorMsg)) {
                                DialogJst.showError(mBaseActivity, rv.ErrorMsg, 3, new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                    }
                                });
                            } else if (!StringUtil.isEmpty(rv.Message)) {
                                DialogJst.showError(mBaseActivity, rv.Message, 3, new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                    }
                                });
                            }
                        }
                    } catch (Exception ex) {
                        DialogJst.showError(mBaseActivity, ex, 3, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                            }
                        });
                    }
                }
            };
            postSelfAnalytical("/app/wms/P2D/CreateCheckout.aspx", "OrderVerify", parameters, mHandler);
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
     * Posts Break for waveId. If isBack is true, success ends the screen with result 100. If
     * isBack is false, success drops the head of mBinList and loads the next bin's wave, or ends
     * the screen when no bin remains. Errors only show a dialog and keep the screen.
     */
    protected void breakWave(final Boolean isBack) {
        List<Object> parameters = new ArrayList<Object>();
        parameters.add(waveId);
        try {
            Handler mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        AjaxInfo rv = (AjaxInfo) msg.obj;
                        if (rv.IsSuccess) {
                            Log.e("SrcReturnValue", rv.SrcReturnValue);
                            if (!isBack) {
                                // Unlike finishWave, this does not check the size first, so it
                                // expects mBinList to still hold the current bin at index 0.
                                mBinList.remove(0);
                                if (mBinList.size() > 0) {
                                    pick_bin = mBinList.get(0);
                                    loadWave();
                                } else {
                                    setResult(100);
                                    finish();
                                    overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                                }
                            } else {
                                setResult(100);
                                finish();
                                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                            }
                        } else {
                            if (!StringUtil.isEmpty(rv.ErrorMsg)) {
                                DialogJst.showError(mBaseActivity, rv.ErrorMsg, 3, new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                    }
                                });
                            } else if (!StringUtil.isEmpty(rv.Message)) {
                                DialogJst.showError(mBaseActivity, rv.Message, 3, new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                    }
                                });
                            }
                        }
                    } catch (Exception ex) {
                        DialogJst.showError(mBaseActivity, ex, 3, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                            }
                        });
                    }
                }
            };
            postSelfAnalytical("/app/wms/P2D/CreateCheckout.aspx", "Break", parameters, mHandler);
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
     * Posts WaveFinish for waveId. It is reached from the finish popup, or from update() when no
     * pending order with codes is left. On success it advances mBinList like breakWave with isBack
     * false; errors only show a dialog.
     */
    protected void finishWave() {
        List<Object> parameters = new ArrayList<Object>();
        parameters.add(waveId);
        try {
            Handler mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        AjaxInfo rv = (AjaxInfo) msg.obj;
                        // The reply value is logged only when present, since it may be empty here.
                        if (!StringUtil.isEmpty(rv.SrcReturnValue)) {
                            Log.e("SrcReturnValue", rv.SrcReturnValue);
                        }
                        if (rv.IsSuccess) {
                            // This size check makes the removal a no-op when the queue is already
                            // empty, so an empty queue ends the screen below.
                            if (mBinList.size() > 0) mBinList.remove(0);
                            if (mBinList.size() > 0) {
                                pick_bin = mBinList.get(0);
                                loadWave();
                            } else {
                                setResult(100);
                                finish();
                                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                            }
                        } else {
                            if (!StringUtil.isEmpty(rv.ErrorMsg)) {
                                DialogJst.showError(mBaseActivity, rv.ErrorMsg, 3, new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                    }
                                });
                            } else if (!StringUtil.isEmpty(rv.Message)) {
                                DialogJst.showError(mBaseActivity, rv.Message, 3, new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                    }
                                });
                            }
                        }
                    } catch (Exception ex) {
                        DialogJst.showError(mBaseActivity, ex, 3, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                            }
                        });
                    }
                }
            };
            postSelfAnalytical("/app/wms/P2D/CreateCheckout.aspx", "WaveFinish", parameters, mHandler);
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
     * Turns the stored BinInouts reply into grid rows. Fields missing from an order become "". For
     * example, {"idx":"1","qty":"2"} gives idx "1", qty "2" and empty arrival_qty, status,
     * bin_name and io_id.
     */
    private void loadData() {
        JSONObject jsonObj = JSONObject.parseObject(jsonStr);
        // Both arrays are kept, because update(), findPickSku and the detail screen use the raw
        // JSON later.
        mJSONArray = jsonObj.getJSONArray("order");
        mJSONArraySkuSn = jsonObj.getJSONArray("skuSn");
        // Rows from a previous wave are dropped, so the list only holds the wave just parsed.
        list.clear();
        for (int i = 0; i < mJSONArray.size(); i++) {
            JSONObject dataJson = mJSONArray.getJSONObject(i);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("idx", dataJson.containsKey("idx") ? dataJson.getString("idx") : "");
            map.put("qty", dataJson.containsKey("qty") ? dataJson.getString("qty") : "");
            // This takes the scan counter's value when parsing happens, not a value from the
            // reply.
            map.put("picked_qty", String.valueOf(picked_qty));
            map.put("arrival_qty", dataJson.containsKey("arrival_qty") ? dataJson.getString("arrival_qty") : "");
            map.put("status", dataJson.containsKey("status") ? dataJson.getString("status") : "");
            map.put("bin_name", dataJson.containsKey("bin_name") ? dataJson.getString("bin_name") : "");
            map.put("io_id", dataJson.containsKey("io_id") ? dataJson.getString("io_id") : "");
            list.add(map);
        }
        update();
    }

    /**
     * Walks the rows in order. It marks the committed order REMOVED and stops at the first row
     * that is pending for the send mode. From that row it fills the header labels, rebuilds
     * mSkuList, and takes that order's codes as currentSkuList and its io_id as currentOrder. It
     * then refreshes the grid, and it finishes the wave when no order was selected, except in
     * cancel_order mode.
     */
    private void update() {
        try {
            // This stays true unless an order with codes is selected or the mode is cancel_order.
            // An empty list therefore leads to finishWave.
            boolean isWaveFinished = true;
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    // The mark comes before the status test on the same row, so the order that was
                    // just committed is passed over and the next pending row is chosen.
                    if (list.get(i).get("io_id").equals(currentOrder)) {
                        list.get(i).put("status", "REMOVED");
                    }
                    // full_send accepts only WAIT_SEND rows. For example, statuses [REMOVED,
                    // WAIT_ARRIVAL, WAIT_SEND] select index 2.
                    if (list.get(i).get("status").equals("WAIT_SEND") && mSendMode.equals("full_send")) {
                        tv_pick_bin.setText(list.get(i).get("bin_name"));
                        tv_order_total.setText(String.valueOf(list.size()));
                        tv_order_number.setText(list.get(i).get("idx"));
                        tv_pick_qty.setText(list.get(i).get("arrival_qty"));
                        tv_pick_qty_total.setText(String.format("/ %s", list.get(i).get("qty")));
                        // mSkuList is rebuilt from every skuSn entry, not only from the selected
                        // order's entry.
                        mSkuList.clear();
                        for (int j = 0; j < mJSONArraySkuSn.size(); j++) {
                            SkuSnListModel skuSnListModel = JSONObject.toJavaObject(mJSONArraySkuSn.getJSONObject(j), SkuSnListModel.class);
                            if (skuSnListModel.getSkuList().size() > 0) {
                                mSkuList.addAll(skuSnListModel.getSkuList());
                            }
                        }
                        for (int j = 0; j < mJSONArraySkuSn.size(); j++) {
                            JSONObject waveInfoObject = mJSONArraySkuSn.getJSONObject(j);
                            SkuSnListModel skuSnListModel = JSONObject.toJavaObject(waveInfoObject, SkuSnListModel.class);
                            // Only an entry whose orderId equals the row's io_id and whose code
                            // list is non-empty is taken. If none matches, isWaveFinished stays
                            // true and the wave is finished below, even though this row was
                            // pending.
                            if (waveInfoObject.get("orderId").equals(list.get(i).get("io_id"))) {
                                if (skuSnListModel.getSkuSnList().size() > 0) {
                                    edit_sku.setHint(skuSnListModel.getSkuSnList().get(0));
                                    currentSkuList.clear();
                                    // The clear() on the line before empties the previous order's
                                    // list object. The new list then comes from this entry's
                                    // model.
                                    currentSkuList = skuSnListModel.getSkuSnList();
                                    currentOrder = list.get(i).get("io_id");
                                    isWaveFinished = false;
                                    break;
                                }
                            }
                        }
                        // The scan stops at the first pending row, whether or not codes were found
                        // for it.
                        break;
                    } else if ((list.get(i).get("status").equals("WAIT_SEND") || list.get(i).get("status").equals("WAIT_ARRIVAL")) && mSendMode.equals("split_send")) {
                        tv_pick_bin.setText(list.get(i).get("bin_name"));
                        tv_order_total.setText(String.valueOf(list.size()));
                        tv_order_number.setText(list.get(i).get("idx"));
                        tv_pick_qty.setText(list.get(i).get("arrival_qty"));
                        tv_pick_qty_total.setText(String.format("/ %s", list.get(i).get("qty")));
                        mSkuList.clear();
                        for (int j = 0; j < mJSONArraySkuSn.size(); j++) {
                            SkuSnListModel skuSnListModel = JSONObject.toJavaObject(mJSONArraySkuSn.getJSONObject(j), SkuSnListModel.class);
                            if (skuSnListModel.getSkuList().size() > 0) {
                                mSkuList.addAll(skuSnListModel.getSkuList());
                            }
                        }
                        for (int j = 0; j < mJSONArraySkuSn.size(); j++) {
                            JSONObject waveInfoObject = mJSONArraySkuSn.getJSONObject(j);
                            SkuSnListModel skuSnListModel = JSONObject.toJavaObject(waveInfoObject, SkuSnListModel.class);
                            if (waveInfoObject.get("orderId").equals(list.get(i).get("io_id"))) {
                                if (skuSnListModel.getSkuSnList().size() > 0) {
                                    edit_sku.setHint(skuSnListModel.getSkuSnList().get(0));
                                    currentSkuList.clear();
                                    currentSkuList = skuSnListModel.getSkuSnList();
                                    currentOrder = list.get(i).get("io_id");
                                    isWaveFinished = false;
                                    break;
                                }
                            }
                        }
                        break;
                    } else if (mSendMode.equals("cancel_order")) {
                        isWaveFinished = false;
                        layout_sku_edit.setVisibility(View.GONE);
                        break;
                    }
                }
            }
            // currentOrder is passed to the adapter together with the rows.
            mAdapter.changeListData(list, currentOrder);
            // In cancel_order mode the wave is never finished automatically; only the finish or
            // skip popups close it.
            if (isWaveFinished && !mSendMode.equals("cancel_order")) {
                finishWave();
            }
        } catch (Exception e) {
            // Exceptions are only printed, so a failure here leaves the labels partly updated and
            // no wave call is made.
            e.printStackTrace();
        }
    }


    /**
     * The popup for breaking the wave and the popup for finishing it are kept separately, each
     * with its own content view.
     */
    protected MPopWindow mMPopWindow;
    protected MPopWindow mMPop;
    protected View v, mView;

    /**
     * Both arms of the null check build the same popup, so every call inflates a new view and a
     * new MPopWindow. isBack is captured by the confirm listener and passed to breakWave.
     */
    protected void showConfirmNextPick(final boolean isBack) {
        if (mMPopWindow == null) {
            v = getLayoutInflater().inflate(R.layout.popu_quick_sale_next_wave, null);
            mMPopWindow = new MPopWindow(v, this);
            v.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Break is posted before the popup is dismissed, and the result is handled
                    // later in breakWave's handler.
                    breakWave(isBack);
                    mMPopWindow.dismiss();
                }
            });
            v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel and the close icon only dismiss the popup and make no server call.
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

        // The popup is centered with no offset.
        mMPopWindow.showPop(v, Gravity.CENTER,
                0, 0);
    }

    /**
     * Builds a new finish popup on every call, as showConfirmNextPick does. Confirming it posts
     * WaveFinish for waveId.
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

        // 17 is the value of Gravity.CENTER, so this popup is centred like the break popup.
        mMPop.showPop(mView, 17,
                0, 0);
    }

    /**
     * Only the back arrow is routed through this listener.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == iv_top_back_btn) {
                // true makes a successful Break close the screen instead of loading the next bin.
                showConfirmNextPick(true);
            }
        }
    };
}
