/*
 * Lets the user pick the source or destination warehouse of a transfer, chosen by the boolean
 * extra "ifFrom". onCreate sends the AllocateShops request, whose handler picks out_shops or
 * in_shops, prefixes ids and installs an adapter over the shared field wareHouseModels. Tapping a
 * row returns that entry to the caller under "wmsModel" with RESULT_OK. A second loading chain
 * merges warehouses with POS shops. A result carrying SKU models posts a SaveAllocate order built
 * from the source and destination warehouses and those lines.
 */
package com.tortarel.JustErp.app.stalls.diaobo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stalls.ErpBaseActivity;
import com.tortarel.JustErp.app.stalls.R;
import com.tortarel.JustErp.app.stalls.pandian.SaveOtherInRequestModel;
import com.tortarel.JustErp.app.stalls.pandian.StockGoodsListActivity;
import com.tortarel.JustErp.app.stalls.refactor.model.SkuModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;
import java.util.List;

public class WareHouseListActivity extends ErpBaseActivity {
    private ListView mListView;
    /**
     * Shared list read by the adapter and the click listener, and replaced by getShops or
     * getPosShops; null until a response arrives.
     */
    ArrayList<WareHouseModel> wareHouseModels;
    /**
     * True selects out_shops and the source title; false selects in_shops and the destination
     * title.
     */
    private boolean ifFrom;
    /**
     * Set when a row is tapped, and used by createDiaonoOrder as the linked (destination)
     * warehouse.
     */
    private WareHouseModel toModel;
    /**
     * Read by createDiaonoOrder as the source warehouse of the saved transfer.
     */
    private WareHouseModel fromModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ware_house_list);
        // The response handler reads ifFrom and mListView, both set below in this method.
        getShops();
        ifFrom = getIntent().getBooleanExtra("ifFrom", false);
        initTitleLayout(ifFrom ? "选择调出仓" : "选择调入仓");
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row position i indexes wareHouseModels directly, because MAdapter lists that
                // list in order.
                toModel = wareHouseModels.get(i);

                Intent intent = new Intent(WareHouseListActivity.this, StockGoodsListActivity.class);
                // WareHouseModel is Serializable, so it can travel as an extra; setResult does not
                // start StockGoodsListActivity, only the extras reach the caller.
                intent.putExtra("wmsModel", toModel);
                setResult(RESULT_OK, intent);
                finish();

            }
        });
    }


    /**
     * Loads warehouses with LoadWarehouses and hands them to getPosShops, so POS shops end up
     * appended after them; on failure nothing changes.
     */
    private void getWareHouse() {
        JustRequestUtil.post(this, "/app/storefront/wms/Inout.aspx", "LoadWarehouses", new RequestCallBack<ArrayList<WareHouseModel>>() {
            @Override
            public void onSuccess(ArrayList<WareHouseModel> models, String message) {
                // A null response becomes an empty list, so getPosShops always has a list to
                // append to.
                ArrayList<WareHouseModel> modelsNew = models == null ? new ArrayList<WareHouseModel>() : models;
                getPosShops(modelsNew);
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
    }

    private void getShops() {

        JustRequestUtil.post(this, "/app/storefront/wms/Inout.aspx", "AllocateShops", new RequestCallBack<ShopsModel>() {
            @Override
            public void onSuccess(ShopsModel models, String message) {
                if (ifFrom) {
                    wareHouseModels = models.out_shops;
                } else
                    wareHouseModels = models.in_shops;
                // With a null list no adapter is set and the list stays empty.
                if (wareHouseModels != null) {
                    // 非默认仓的 id 加负号前缀
                    for (WareHouseModel model : wareHouseModels) {
                        // Example: wh_id "5" becomes "-5", while "1" is kept unchanged.
                        if (!model.wh_id.equals("1")) {
                            model.wh_id = "-" + model.wh_id;
                        }
                    }
                    mListView.setAdapter(new MAdapter());
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // Shows the server message in an error dialog instead of a toast.
                DialogJst.showError(WareHouseListActivity.this, message, 2);
            }
        });

    }

    /**
     * Maps each POS shop into warehouse form and appends the shops after toModles. Example:
     * shop_id "12", shop_name "Main" gives wh_id "-12", warehouse "Main". If the shop response is
     * null, the list is not replaced and the earlier warehouses are not shown either.
     */
    private void getPosShops(final ArrayList<WareHouseModel> toModles) {
        JustRequestUtil.post(this, "/app/storefront/wms/Inout.aspx", "LoadPosShops", new RequestCallBack<ArrayList<WareHouseModel>>() {
            @Override
            public void onSuccess(ArrayList<WareHouseModel> models, String message) {
                if (models != null) {
                    for (WareHouseModel model : models) {
                        model.wh_id = "-" + model.shop_id;
                        model.warehouse = model.shop_name;
                    }
                    toModles.addAll(models);
                    wareHouseModels = toModles;
                    if (wareHouseModels != null)
                        mListView.setAdapter(new MAdapter());
                }
            }

            @Override
            public void onFailure(int code, String message) {
                showToast(message);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Expects the returned Intent to carry an ArrayList of SkuModel under "models".
        if (resultCode == RESULT_OK) {
            ArrayList<SkuModel> skuModels = (ArrayList<SkuModel>) data.getSerializableExtra("models");
            createDiaonoOrder(skuModels);
        }
    }

    /**
     * Builds a SaveOtherInRequestModel whose param1 holds the source warehouse plus the
     * destination as link_warehouse/link_wh_id, and whose param2s has one line per SKU; both parts
     * are posted to SaveAllocate as JSON strings.
     */
    private void createDiaonoOrder(ArrayList<SkuModel> skuModels) {
        List list = new ArrayList();
        SaveOtherInRequestModel requestModel = new SaveOtherInRequestModel();
        SaveOtherInRequestModel.Param1 param1 = new SaveOtherInRequestModel.Param1();
        param1.wh_id = fromModel.wh_id;
        param1.warehouse = fromModel.warehouse;
        param1.link_warehouse = toModel.warehouse;
        param1.link_wh_id = toModel.wh_id;

        requestModel.param1 = param1;
        requestModel.param2s = new ArrayList();

        for (SkuModel skuModel : skuModels) {
            SaveOtherInRequestModel.Param2 param2 = new SaveOtherInRequestModel.Param2();
            param2.sku_id = skuModel.sku_id;
            // The quantity sent is the SKU's checked_qty, and the delete flag goes through as
            // isdelete.
            param2.qty = skuModel.checked_qty;
            param2.cost_price = skuModel.cost_price;
            param2.isdelete = skuModel.delete;
            param2.ioi_id = skuModel.ioi_id;
            requestModel.param2s.add(param2);
        }
        // The request list carries the header JSON first and the line array second; keep that
        // order.
        list.add(JSONObject.toJSONString(requestModel.param1));
        list.add(JSONObject.toJSONString(requestModel.param2s));
        JustRequestUtil.post(this, "/app/storefront/wms/Inout.aspx", "SaveAllocate", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object models, String message) {
                // RESULT_OK without data tells the caller the transfer was saved.
                setResult(RESULT_OK);
                showToast("操作成功");
                finish();
            }

            @Override
            public void onFailure(int code, String message) {
                showToast(message);
            }
        });
    }

    /**
     * Reads the shared wareHouseModels on every call; a new adapter is set after each time that
     * list is replaced.
     */
    class MAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return wareHouseModels.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the model; callers index wareHouseModels themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when one is given, and inflates a new row only otherwise.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_warehouse_list,
                        null);
            }
            ((TextView) convertView.findViewById(R.id.tv_name_warehouse)).setText(wareHouseModels.get(position).warehouse);
            return convertView;
        }
    }
}
