/*
 * Shows one stock-count order, fetched by id, and lets the user edit its lines, add goods, delete
 * single lines, confirm it or void it. getDetail loads the order into rukuOrderDetailModel and
 * skuModels. It gives skuModels to the adapter as its data and recomputes the totals. Every edit
 * then goes through saveOtherIn, which posts the whole line list and then either reloads or
 * updates locally, depending on its index argument. saveOtherIn reads the warehouse fields from
 * rukuOrderDetailModel, so it relies on a successful getDetail first. Confirm and void post only
 * the order id, hide the bottom bar and set RESULT_OK.
 */
package com.tortarel.JustErp.app.stalls.pandian;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stalls.ErpBaseActivity;
import com.tortarel.JustErp.app.stalls.R;
import com.tortarel.JustErp.app.stalls.refactor.model.SkuModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;
import java.util.List;

public class PandianDetailActivity extends ErpBaseActivity implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private RukuDetailAdapter mAdapter;
    private String orderId;
    /**
     * The same list instance is handed to the adapter through setNewData, so changes to it and
     * positions in it match the rows shown; it stays null until getDetail succeeds.
     */
    private List<SkuModel> skuModels;
    /**
     * Last order loaded by getDetail; saveOtherIn takes its wh_id and warehouse for every save.
     */
    private RukuOrderDetailModel rukuOrderDetailModel;
    private TextView totalCountText;
    private TextView totalAmountText;
    private View msgLayout;
    private View btnsLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_detail);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        inputBtn.setVisibility(View.GONE);
    }

    private void init() {
        // The list screen puts the order's io_id under this key.
        orderId = getIntent().getStringExtra("id");
        initTitleLayout("库存盘点");

        getDetail();

        // The list screen passes true only while its first status tab is selected, so the edit,
        // confirm and void bar shows only for that tab.
        boolean waitConfirm = getIntent().getBooleanExtra("waitConfirm", false);
        findViewById(R.id.layout_bottom).setVisibility(waitConfirm ? View.VISIBLE : View.GONE);

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new RukuDetailAdapter(this);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.openLoadAnimation();
        mAdapter.setINDEX(2);
        mAdapter.setOnDeleteSkuListener(new RukuDetailAdapter.OnDeleteSkuListener() {
            @Override
            public void onDelete(SkuModel skuModel) {
                // The line is flagged rather than removed and the full list is posted with index
                // 2, so the server receives isdelete true for it; the row leaves the list only
                // after the save succeeds.
                if (skuModels.contains(skuModel)) {
                    skuModel.delete = true;
                    saveOtherIn((ArrayList) skuModels, 2);
                }
            }
        });

        findViewById(R.id.btn_edit).setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        findViewById(R.id.btn_add_goods).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_ruku).setOnClickListener(this);

        // btn_ruku is relabelled here and acts as the confirm button that runs doPandian.
        Button okButton = findViewById(R.id.btn_ruku);
        okButton.setOnClickListener(this);
        okButton.setText("生效");

        msgLayout = findViewById(R.id.layout_msg);
        btnsLayout = findViewById(R.id.layout_btns);

        totalCountText = findViewById(R.id.tv_count);
        totalAmountText = findViewById(R.id.tv_amount);
    }

    private void getDetail() {
        List<Object> list = new ArrayList<>();
        list.add(orderId);

        JustRequestUtil.post(this, "/app/storefront/wms/Inout.aspx", "LoadInOutDetail", list, new RequestCallBack<RukuOrderDetailModel>() {
            @Override
            public void onSuccess(RukuOrderDetailModel t, String msg) {
                rukuOrderDetailModel = t;
                skuModels = rukuOrderDetailModel.items;
                // Each freshly loaded line starts with checked_qty equal to its qty.
                for (SkuModel skuModel : skuModels) {
                    skuModel.checked_qty = skuModel.qty;
                }

                mAdapter.setNewData(skuModels);
                caculateCountAndAmount();
            }

            @Override
            public void onFailure(int code, String msg) {
                // Without the order there is nothing to edit or save, so the screen closes once
                // the error is confirmed.
                DialogJst.showError(PandianDetailActivity.this, msg, 2, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        // Both btn_edit and btn_commit toggle edit mode through switchList, so leaving edit mode
        // from either button saves the list.
        if (i == R.id.btn_edit) {
            switchList();

        } else if (i == R.id.btn_add_goods) {
            Intent intent = new Intent(this, StockGoodsListActivity.class);
            // Type 6 opens the goods picker for adding to this order; the reply comes back through
            // onActivityResult with request code 100.
            intent.putExtra("type", 6);
            startActivityForResult(intent, 100);

        } else if (i == R.id.btn_commit) {
            switchList();

        } else if (i == R.id.btn_cancel) {
            // doCancel runs only from the confirm dialog's handler.
            DialogJst.sendConfrimMessage(PandianDetailActivity.this, "确认作废？", new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    doCancel();
                }
            }, null);

        } else if (i == R.id.btn_ruku) {
            doPandian();

        }
    }

    private void switchList() {
        // switchEditStatu returns the new state: while editing, the action buttons hide and the
        // message layout shows.
        boolean isEditing = mAdapter.switchEditStatu();
        btnsLayout.setVisibility(isEditing ? View.GONE : View.VISIBLE);
        msgLayout.setVisibility(isEditing ? View.VISIBLE : View.GONE);

        // Leaving edit mode saves with index 1, which reloads the order from the server.
        if (!isEditing) {
            saveOtherIn((ArrayList) skuModels, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // Picked goods are merged by sku_id: matches add the picked checked_qty to r_qty, new
            // ones go to the top. Example: A has r_qty 3 and A is picked with checked_qty "2",
            // giving 5; B picked with "4" is inserted with r_qty 4.
            ArrayList<SkuModel> models = (ArrayList<SkuModel>) data.getSerializableExtra("models");

            for (int i = 0; i < models.size(); i++) {
                SkuModel model = models.get(i);

                boolean isOld = false;
                // The inner loop does not stop at the first match, so every existing line with
                // that sku_id is incremented.
                for (int j = 0; j < skuModels.size(); j++) {
                    SkuModel oldModel = skuModels.get(j);
                    if (model.sku_id.equals(oldModel.sku_id)) {
                        oldModel.r_qty += StringUtil.toInt(model.checked_qty);
                        isOld = true;
                    }
                }
                if (!isOld) {
                    model.r_qty = StringUtil.toInt(model.checked_qty);
                    skuModels.add(0, model);
                }
            }

            // Index 0 posts the merged list and reloads the order on success.
            saveOtherIn((ArrayList) skuModels, 0);
        }
    }

    /**
     * 统计：数量，金额
     */
    private void caculateCountAndAmount() {
        // Totals are built from qty, not r_qty. Example: lines of qty 2 at 10.5 and qty 1 at 3
        // give a count of 3 and an amount of 24, summed as strings through CurrencyUtil.
        int countTotal = 0;//总件数
        String amountTotal = "0";//总金额
        for (SkuModel skuModel : skuModels) {
            //总件数
            countTotal += StringUtil.toInt(skuModel.qty);
            //总金额
            amountTotal = CurrencyUtil.addBigDecimal(amountTotal, CurrencyUtil.multiplyBigDecimal(skuModel.sale_price, skuModel.qty));
        }
        totalCountText.setText(countTotal + "");
        totalAmountText.setText(CurrencyUtil.getCurrencyFormat(amountTotal));
    }

    /**
     * @param index 0:添加多个商品   1:列表编辑模式确认时   2:单品删除
     */
    private void saveOtherIn(final ArrayList<SkuModel> skuModels, final int index) {
        List<Object> list = new ArrayList<>();

        // param1 carries the order's io_id, unlike the create request in the list screen, so this
        // save targets the existing order.
        SaveOtherInRequestModel model = new SaveOtherInRequestModel();
        model.param1 = new SaveOtherInRequestModel.Param1();
        model.param1.io_id = orderId;
        model.param1.wh_id = rukuOrderDetailModel.wh_id;
        model.param1.warehouse = rukuOrderDetailModel.warehouse;
        model.param2s = new ArrayList<>();
        // Every line is sent, including those flagged for deletion, and r_qty is turned from an
        // int into a string.
        for (SkuModel skuModel : skuModels) {
            SaveOtherInRequestModel.Param2 param2 = new SaveOtherInRequestModel.Param2();
            param2.sku_id = skuModel.sku_id;
            param2.qty = skuModel.qty;
            param2.r_qty = skuModel.r_qty + "";
            param2.sale_price = skuModel.sale_price;
            param2.isdelete = skuModel.delete;

            param2.ioi_id = skuModel.ioi_id;

            model.param2s.add(param2);
        }

        // The server takes two positional arguments: param1 and the line array, each as its own
        // JSON string.
        list.add(JSONObject.toJSONString(model.param1));
        list.add(JSONObject.toJSONString(model.param2s));

        JustRequestUtil.post(this, "/app/storefront/wms/Inout.aspx", "SaveInventoryCount", list, new RequestCallBack() {

            @Override
            public void onSuccess(Object o, String msg) {
                // Indexes 0 and 1 reload the order from the server. Index 2 only removes the first
                // flagged line locally, using its position in skuModels, the list given to
                // setNewData, and recounts the totals.
                if (index == 0) {
                    showToast("操作成功");
                    getDetail();

                } else if (index == 1) {
                    showToast("操作成功");
                    getDetail();

                } else if (index == 2) {
                    showToast("操作成功");
                    for (SkuModel skuModel : skuModels) {
                        if (skuModel.delete) {
                            // skuModels here is the adapter's own list, so indexOf gives the
                            // adapter position; break stops after the first flagged line.
                            mAdapter.remove(skuModels.indexOf(skuModel));
                            break;
                        }
                    }
                    caculateCountAndAmount();

                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failed delete clears every flag so the line is not sent as deleted again by a
                // later save.
                if (index == 2) {
                    for (SkuModel skuModel : skuModels) {
                        skuModel.delete = false;
                    }
                }
                showToast(msg);
            }
        });
    }

    /**
     * 确认盘点
     */
    private void doPandian() {
        List<Object> list = new ArrayList<>();
        list.add(orderId);

        JustRequestUtil.post(this, "/app/storefront/wms/Inout.aspx", "ConfirmInOut", list, new RequestCallBack() {

            @Override
            public void onSuccess(Object o, String msg) {
                showToast("操作成功");
                // Hiding the bottom bar stops a second confirm or void. RESULT_OK makes the list
                // screen refresh when the user returns, and this screen stays open.
                findViewById(R.id.layout_bottom).setVisibility(View.GONE);
                setResult(RESULT_OK);
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.sendShowMessage(PandianDetailActivity.this, msg);
            }
        });
    }

    /**
     * 作废
     */
    private void doCancel() {
        List<Object> list = new ArrayList<>();
        list.add(orderId);

        JustRequestUtil.post(this, "/app/storefront/wms/Inout.aspx", "CancelInOut", list, new RequestCallBack() {

            @Override
            public void onSuccess(Object o, String msg) {
                showToast("操作成功");
                findViewById(R.id.layout_bottom).setVisibility(View.GONE);
                setResult(RESULT_OK);
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.sendShowMessage(PandianDetailActivity.this, msg);
            }
        });
    }

}
