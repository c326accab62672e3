/*
 * Base screen for stall sales pages. It builds the SKU list, asks the user to pick a warehouse or
 * distributor, looks up SKUs and their bins, totals quantities and amounts, reprints orders, and
 * hangs or reloads carts. Nearly every server call posts to the same sale endpoint and passes its
 * parsed result to a success or failure hook that subclasses must implement. onCreate sets the
 * layout, then the recycler, then initView, then initData. The adapter, the search and price
 * flags, and the dialog builder are shared across these calls.
 */
package com.tortarel.JustErp.app.stalls;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stalls.refactor.model.BinModel;
import com.tortarel.JustErp.app.stalls.refactor.model.DrpModel;
import com.tortarel.JustErp.app.stalls.refactor.model.SkuInfoModel;
import com.tortarel.JustErp.app.stalls.refactor.model.WmsModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.RouterUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the page mode and all result hooks. This class only sends the requests, parses
 * the replies and routes them to those hooks.
 */
public abstract class StallBaseActivity extends ErpBaseActivity {
  /**
   * Page mode values a subclass can return from getPageMode. The chosen value is handed to
   * SkusExAdapter when the list is built.
   */
  public static final int PAGE_Pfkd = 1;
  public static final int PAGE_Nhkd = 2;
  /**
   * Turned on by the adapter's onPriceFixed callback and never turned off in this class.
   */
  protected boolean hasFixPrice = false;
  /**
   * Set back to false only on the failure paths of loadSkuInfo and findSkuBin. This class never
   * sets it to true.
   */
  protected boolean isSearching = false;
  protected EditText skuSearchEdit;
  protected SkusExAdapter mAdapter;
  protected RecyclerView mRecyclerView;
  protected View headView;
  /**
   * One builder shared by both reprint dialogs. It is created on demand and set to null after a
   * confirm click.
   */
  public AlertDialog.Builder adb;
  /**
   * Called from initRecycleView during onCreate, before initView and initData run. It must not
   * depend on state those methods set.
   */
  public abstract int getPageMode();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_nhkd);
    // The recycler and adapter are built first, so the initView and initData overrides can rely on
    // mAdapter and mRecyclerView being set.
    initRecycleView();
    initView();
    initData();
  }

  protected void initView() {

  }

  protected void initData() {

  }

  protected void initRecycleView() {
    mRecyclerView = findViewById(R.id.recycler);
    mAdapter = new SkusExAdapter(this, getPageMode());
    mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    mAdapter.bindToRecyclerView(mRecyclerView);
    // Every adapter data change calls cacheData, which does nothing unless a subclass overrides
    // it. A price fix sets hasFixPrice.
    mAdapter.setOnAdapterDataChanged(new SkusExAdapter.OnAdapterDataChanged() {

      @Override
      public void onAdapterDataChanged() {
        cacheData();
      }

      @Override
      public void onPriceFixed() {
        hasFixPrice = true;
      }
    });
  }

  /**
   * A null or empty warehouse list does nothing. If a distributor is already chosen, the user must
   * confirm first, because switching clears data. The picker result comes back under request code
   * 10.
   */
  protected void swichWms(DrpModel curDrpModel, final ArrayList<WmsModel> wmsModels) {
    if (wmsModels == null || wmsModels.isEmpty()) {
      return;
    }
    if (curDrpModel != null) {
      DialogJst.sendConfrimMessage(mBaseActivity, "切换分仓会清空数据，请确认", new Handler() {
        @Override
        public void handleMessage(Message msg) {
          if (wmsModels != null && wmsModels.size() > 0) {
            chooseListValue("选择分仓", JSONObject.toJSON(wmsModels).toString(), 10);
          }
        }
      });

    } else {
      chooseListValue("选择分仓", JSONObject.toJSON(wmsModels).toString(), 10);
    }
  }

  /**
   * An empty distributor list shows an error and stops. Confirmation is needed only when SKUs are
   * already in the cart. The picker result comes back under request code 11.
   */
  protected void swichDrp(ArrayList<SkuInfoModel> skuInfoModels, final ArrayList<DrpModel> drpModels) {
    if (drpModels == null || drpModels.size() == 0) {
      DialogJst.showError(mBaseActivity, "没有分销商信息，请先绑定分销商", 2);
      return;
    }


    if (skuInfoModels != null && skuInfoModels.size() > 0) {
      DialogJst.sendConfrimMessage(mBaseActivity, "切换分销商会清空商品数据，请确认", new Handler() {
        @Override
        public void handleMessage(Message msg) {
          chooseListValue("选择分销商", JSONObject.toJSON(drpModels).toString(), 11);

        }
      });
    } else {
      chooseListValue("选择分销商", JSONObject.toJSON(drpModels).toString(), 11);
    }

  }

  /**
   * 选择列表值
   * @param title    标题
   * @param jsonStr  json数组字符串
   * @param activity 当前activity标示
   */
  protected void chooseListValue(String title, String jsonStr, int activity) {
    // Opens the search list screen for a result, using the activity argument as the request code.
    // The JSON list is attached for every title except the distributor-selection title, so
    // swichDrp's list is never passed on.
    Intent intent = new Intent(this, JstSearchListNewActivity.class);
    intent.putExtra("title", title);
    if (!TextUtils.equals(title, "选择分销商")) {

      intent.putExtra("jsonStr", jsonStr);
    }
    startActivityForResult(intent, activity);
    this.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
  }

  /**
   * 获取分仓列表
   */
  protected void getWmsList() {
    // Posts GetWmsList and parses the "data" string into WmsModel objects. The hook receives null
    // when the reply has no "data" key. A failure goes only to the subclass hook, with no dialog
    // shown.
    JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "GetWmsList", new RequestCallBack<String>() {

      @Override
      public void onSuccess(String result, String message) {
        JSONObject json = JSONObject.parseObject(result);
        ArrayList<WmsModel> wmsModels = null;

        if (json != null && json.containsKey("data")) {
          wmsModels = (ArrayList<WmsModel>) JSONObject.parseArray(json.getString("data"), WmsModel.class);
        }
        onGetWmsListSuccess(wmsModels);
      }

      @Override
      public void onFailure(int errorCode, String msg) {
        onGetWsmListFali(msg);
      }

    });

  }

  protected abstract void onGetWmsListSuccess(ArrayList<WmsModel> wmsModels);

  protected abstract void onGetWsmListFali(String msg);

  /**
   * 获取已绑定的分销商列表
   */
  protected void getDrpList(boolean isUpdate) {
    // Turns the grouped distributor reply into one flat list. The guest entry comes first, then
    // every group's "v" entries that have both an id and a name. For example,
    // {"guest":"g1","data":[{"v":[{"id":"5","name":"A"},{"id":"6"}]}]} gives guest g1 and then
    // 5/A; entry 6 is skipped because it has no name. isUpdate is passed through unchanged.
    JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "GetDrpListWithFlag", new RequestCallBack<String>() {

      @Override
      public void onSuccess(String result, String message) {
        JSONObject json = JSONObject.parseObject(result);
        ArrayList<DrpModel> drpModels = null;
        // The list is null only when the reply does not parse. Otherwise it may be empty, and the
        // hook must handle both cases.
        if (json != null) {
          drpModels = new ArrayList<>();
          if (json.containsKey("guest")) {
            drpModels.add(new DrpModel(json.getString("guest"), "散客"));
          }
          if (json.containsKey("data")) {
            JSONArray drpGroup = json.getJSONArray("data");
            for (int i = 0; i < drpGroup.size(); i++) {
              JSONObject item = drpGroup.getJSONObject(i);
              if (item.containsKey("v")) {
                JSONArray drps = item.getJSONArray("v");
                for (int j = 0; j < drps.size(); j++) {
                  JSONObject drp = drps.getJSONObject(j);
                  if (drp.containsKey("id") && drp.containsKey("name")) {
                    JSONObject jsonObject = new JSONObject();
                    drpModels.add(new DrpModel(drp.getString("id"), drp.getString("name")));
                  }
                }
              }
            }
          }
        }
        onGetDrpListSuccess(drpModels, isUpdate);
      }

      @Override
      public void onFailure(int errorCode, String msg) {
        onGetDrpListFali(msg);
      }

    });

  }

  protected abstract void onGetDrpListSuccess(ArrayList<DrpModel> drpModels, boolean isUpdate);

  protected abstract void onGetDrpListFali(String msg);

  /**
   * 加载sku商品信息
   * @param skuid
   * @param drpId
   * @param wsmId
   */
  protected void loadSkuInfo(String skuid, String drpId, String wsmId) {
    // The arguments are positional: the SKU id, the distributor id, then a fixed 0.
    List<Object> obj = new ArrayList<>();
    obj.add(skuid);
    obj.add(drpId);
    obj.add(0);
    // The warehouse id is added to the query string as-is, next to the isscan flag.
    String wms_co_id = "?isscan=1&owner_co_id=" + wsmId;
    JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx" + wms_co_id, "LoadSkuInfo", obj, new RequestCallBack<String>() {

      @Override
      public void onSuccess(String result, String message) {
        SkuInfoModel skuInfoModel = null;
        if (!StringUtil.isEmpty(result)) {
          JSONObject json = JSONObject.parseObject(result);
          if (json != null && json.containsKey("sku")) {
            skuInfoModel = JSONObject.parseObject(json.getString("sku"), SkuInfoModel.class);
            // The end sound plays only when a SKU was actually parsed.
            playEnd();
          }
        }

        // The success hook runs even when the model is null. After it, the fail hook runs and an
        // error dialog appears, so onLoadSkuInfoSuccess must accept null.
        onLoadSkuInfoSuccess(skuInfoModel);
        if (skuInfoModel == null) {
          onLoadSkuInfoFail("未查到相关商品");
          DialogJst.showError(mBaseActivity, "未查到相关商品", 3);
          return;
        }
      }

      @Override
      public void onFailure(int errorCode, String msg) {
        // The flag is cleared before the fail hook runs, so the hook already sees that no search
        // is in progress.
        isSearching = false;
        onLoadSkuInfoFail(msg);
        DialogJst.showError(mBaseActivity, msg, 3);
      }
    });

  }

  protected abstract void onLoadSkuInfoSuccess(SkuInfoModel skuInfoModel);

  protected abstract void onLoadSkuInfoFail(String msg);

  /**
   * 查找扫描sku条码的所有货位
   * @param wms_co_id
   * @param skuid
   */
  protected void findSkuBin(final String skuid, String wms_co_id) {
    // Posts the scanned SKU and the warehouse id. binModels stays null when the reply is empty or
    // has no "data" key.
    List<Object> obj = new ArrayList<Object>();
    obj.add(skuid);
    obj.add(wms_co_id);
    JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "FindSkuBin", obj, new RequestCallBack<String>() {

      @Override
      public void onSuccess(String result, String message) {
        ArrayList<BinModel> binModels = null;
        if (!StringUtil.isEmpty(result)) {
          JSONObject json = JSONObject.parseObject(result);
          if (json != null && json.containsKey("data")) {
            binModels = (ArrayList<BinModel>) JSONObject.parseArray(json.getString("data"), BinModel.class);
          }
        }
        onFindSkuBinSuccess(binModels);
      }

      @Override
      public void onFailure(int errorCode, String msg) {
        DialogJst.showError(mBaseActivity, msg, 2);
        // The hook runs after the error dialog but before isSearching is cleared, so inside it the
        // flag still reads true.
        onFindSkuBinFail();
        isSearching = false;
      }

    });

  }

  protected abstract void onFindSkuBinSuccess(ArrayList<BinModel> binModels);

  protected abstract void onFindSkuBinFail();

  /**
   * 解析扫描的二维码仓位信息
   * @param scanText
   * @return
   */
  protected BinModel getScanBinModel(String scanText) {
    // Accepts only text of the form |value|rest, where value and rest are both non-empty. For
    // "|A-01|5" the leading bar is removed to leave "A-01|5"; the bar is at 4, which is above 0
    // and below 5, so the value is "A-01". "|A-01|" gives null because the bar is the last
    // character. "||x" gives null because the bar is at 0. Text that does not start with a bar
    // gives null.
    scanText = scanText.trim();
    if (StringUtil.isEmpty(scanText)) {
      return null;
    }
    BinModel binModel = new BinModel();
    String prex = scanText.substring(0, 1);
    if (prex.equals("|")) {
      scanText = scanText.substring(1);
      int index = scanText.indexOf("|");
      if (index > 0 && index < scanText.length() - 1) {
        binModel.value = scanText.substring(0, index);
      } else {
        binModel = null;
      }
    } else {
      binModel = null;
    }
    return binModel;
  }

  /**
   * 条码相同时，正数与负数分开，不合并
   * @param skuInfoModels
   * @param sku_id
   * @param qty
   * @return
   */
  protected SkuInfoModel getSameSkuId(ArrayList<SkuInfoModel> skuInfoModels, String sku_id, int qty) {

    // Matches sku_id ignoring case, but returns a row only when its quantity and qty have the same
    // sign. A row with checked_qty 3 does not match a scan of -1, so a return stays a separate
    // line. A zero on either side never matches.
    for (SkuInfoModel skuInfoModel : skuInfoModels) {
      if (skuInfoModel.sku_id.equalsIgnoreCase(sku_id)) {
        if (skuInfoModel.checked_qty > 0 && qty > 0) {
          return skuInfoModel;
        }
        if (skuInfoModel.checked_qty < 0 && qty < 0) {
          return skuInfoModel;
        }
      }
    }
    return null;
  }

  /**
   * 获取当前sku商品信息（不自动筛选正负数）
   * @param skuInfoModels
   * @param sku_id
   * @return
   */
  protected SkuInfoModel getSameSkuid(ArrayList<SkuInfoModel> skuInfoModels, String sku_id) {
    // Returns the first row whose sku_id matches ignoring case, whatever the sign of its quantity,
    // or null.
    for (SkuInfoModel skuInfoModel : skuInfoModels) {
      if (skuInfoModel.sku_id.equalsIgnoreCase(sku_id)) {
        return skuInfoModel;
      }
    }
    return null;
  }

  /**
   * 清空当前sku商品数据
   */
  protected void clearData() {

  }

  /**
   * 缓存当前sku商品数据
   */
  protected void cacheData() {

  }

  /**
   * 计算总数量和总金额
   * @param skuInfoModels
   * @param tvCount
   * @param tvAmount
   */
  protected void calculateCountAndAmount(ArrayList<SkuInfoModel> skuInfoModels, TextView tvCount, TextView tvAmount) {
    // If any argument is null, nothing is updated.
    if (skuInfoModels == null || tvCount == null || tvAmount == null) {
      return;
    }
    int count = 0;
    String amount = "0";
    // The count adds signed quantities, and the amount is kept as a decimal string through
    // CurrencyUtil. For example, 2 at "10.5" plus -1 at "4" gives a count of 1 and an amount of 21
    // minus 4, which is 17.
    for (SkuInfoModel item : skuInfoModels) {
      count += item.checked_qty;
      amount = CurrencyUtil.addBigDecimal(amount, CurrencyUtil.multiplyBigDecimal(item.checked_qty + "", item.sale_price));
    }
    tvCount.setText(count + "");
    tvAmount.setText(amount);
  }

  /**
   * 去供应商页面
   */
  protected void showSupplierInfo() {
    String drpUrl = "https://vendor.example/mobile/h5/pos/storefront/bill/bind.aspx";
    // The target address is URL-encoded so it travels as a single url parameter of the router
    // path.
    RouterUtil.startActivity(this, "/web/main" + "?url=" + URLEncoder.encode(drpUrl) + "&title=" + "我是供应商");

  }

  /**
   * 打印订单补打
   */
  public void showRePrintDialog() {
    // A builder left from a cancelled dialog is reused. Its title, view and buttons are
    // overwritten here each time.
    if (adb == null) {
      adb = new AlertDialog.Builder(this);
    }
    adb.setTitle("补打销售单");
    // A new layout is inflated on every call, so orderEdit always belongs to the dialog being
    // shown.
    View inputOperate = getLayoutInflater().inflate(R.layout.dialog_print_order, null);
    final EditText orderEdit = inputOperate.findViewById(R.id.item_dialog_print_order);
    adb.setView(inputOperate);
    adb.setPositiveButton("确认", new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        hideInputSoft(orderEdit);
        dialog.cancel();
        // The shared builder is cleared only on confirm. Cancelling leaves it in place for the
        // next call.
        adb = null;
        try {
          String orderid = orderEdit.getText().toString();
          // An empty order number shows a toast and returns before playEnd, so the end sound plays
          // only when a print is requested.
          if (StringUtil.isEmpty(orderid)) {
            showToast("订单号不能为空！");
            return;
          } else {
            PrintOrder(orderid);
          }
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
        playEnd();
      }
    });
    adb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        hideInputSoft(orderEdit);
        dialog.cancel();
      }
    });
    // The dialog can be closed only with its two buttons.
    adb.setCancelable(false);

    adb.show();

  }

  /**
   * Works the same way as showRePrintDialog, but uses the return-order title and calls
   * PrintReturnOrder.
   */
  public void showRePrintReturnDialog() {
    if (adb == null) {
      adb = new AlertDialog.Builder(this);
    }
    adb.setTitle("补打退货单");
    View inputOperate = getLayoutInflater().inflate(R.layout.dialog_print_order, null);
    final EditText orderEdit = inputOperate.findViewById(R.id.item_dialog_print_order);
    adb.setView(inputOperate);
    adb.setPositiveButton("确认", new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        hideInputSoft(orderEdit);
        dialog.cancel();
        adb = null;
        try {
          String orderid = orderEdit.getText().toString();
          if (StringUtil.isEmpty(orderid)) {
            showToast("订单号不能为空！");
            return;
          } else {
            PrintReturnOrder(orderid);
          }
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
        playEnd();
      }
    });
    adb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        hideInputSoft(orderEdit);
        dialog.cancel();
      }
    });
    adb.setCancelable(false);

    adb.show();

  }

  /**
   * 挂起
   */
  public void saveData(final StallModel cacheStallModel, final String order_Id, final RequestCallBack callBack) {
    // Nothing is sent until the user confirms. The cached SKUs and a header object are then posted
    // to HangCheckout. The caller's callback receives the outcome directly.
    DialogJst.sendConfrimMessage(mBaseActivity, "是否挂起", new Handler() {
      @Override
      public void handleMessage(Message msg) {
        JSONArray skuJsonArr = new JSONArray();
        // A null SKU list is treated as empty, so the header is still sent.
        ArrayList<SkuInfoModel> list = cacheStallModel.skuInfoModels == null ? new ArrayList<SkuInfoModel>() : cacheStallModel.skuInfoModels;
        for (SkuInfoModel item : list) {
          JSONObject skuJson = new JSONObject();
          skuJson.put("pic", item.pic);
          skuJson.put("i_id", item.i_id);
          skuJson.put("sku_id", item.sku_id);
          // The text field uses name when it is set and falls back to item.text otherwise.
          if (StringUtil.isEmpty(item.name)) {
            skuJson.put("text", item.text);
          } else {
            skuJson.put("text", item.name);
          }
          skuJson.put("name", item.name);
          skuJson.put("short_name", item.short_name);
          skuJson.put("sku_type", item.sku_type);
          skuJson.put("sale_price", item.sale_price);
          skuJson.put("properties_value", item.properties_value);
          skuJson.put("checked_qty", item.checked_qty);
          skuJson.put("stock_actualqty", item.stock_actualqty);
          skuJson.put("stock_availableqty", item.stock_availableqty);
          skuJson.put("stock_qty", item.stock_qty);
          skuJson.put("drp_price", item.drp_price);
          skuJson.put("base_price", item.base_price);
          // The discount is written only when both prices are non-empty. It is sale_price divided
          // by base_price, to 2 places: "80" over "100" gives 0.80. If the division throws, "1" is
          // stored instead.
          if (!StringUtil.isEmpty(item.sale_price) && !StringUtil.isEmpty(item.base_price)) {
            if (StringUtil.isEmpty(item.base_price)) {
              item.base_price = item.sale_price;
            }
            try {
              skuJson.put("sku_discount", CurrencyUtil.div(item.sale_price, item.base_price, 2));
            } catch (Exception e) {
              skuJson.put("sku_discount", "1");
            }
          }
          skuJson.put("sku_remark", StringUtil.isEmpty(item.sku_remark) ? "" : item.sku_remark);
          // Positive quantities are marked "0", and zero or negative quantities are marked "1".
          skuJson.put("isreturn", item.checked_qty > 0 ? "0" : "1");
          skuJsonArr.add(skuJson);
        }
        JSONObject chooseJson = new JSONObject();
        // drpModel, and wmsModel below, must be non-null when the user confirms.
        chooseJson.put("drp_name", cacheStallModel.drpModel.text);
        chooseJson.put("drp_id", cacheStallModel.drpModel.value);
        chooseJson.put("remark", StringUtil.isEmpty(cacheStallModel.remark) ? "" : cacheStallModel.remark);
        chooseJson.put("order_id", order_Id);
        // The key is sent only when upKey is non-empty.
        if (!StringUtil.isEmpty(cacheStallModel.upKey)) {
          chooseJson.put("key", cacheStallModel.upKey);
        }

        // Two positional arguments are sent: the SKU array JSON first, then the header JSON.
        List<Object> obj = new ArrayList<>();
        obj.add(skuJsonArr.toJSONString());
        obj.add(chooseJson.toJSONString());
        String owner_co_id = "?owner_co_id=" + cacheStallModel.wmsModel.value;
        JustRequestUtil.post(StallBaseActivity.this, "/app/storefront/bill/sale_new.aspx" + owner_co_id, "HangCheckout", obj, callBack);


      }
    });
  }

  //提取挂起
  public void unSaveData(boolean isCacheData) {

    // With cached cart data, the user must confirm first. Both paths open the hung-orders screen
    // under request code 106.
    if (isCacheData) {
      DialogJst.sendConfrimMessage(mBaseActivity, "有收银数据，确认现在加载挂起数据吗", new Handler() {
        @Override
        public void handleMessage(Message msg) {
          Intent intent = new Intent();
          intent.setClass(StallBaseActivity.this, ErpWholeSaleSaveDataActivity.class);
          startActivityForResult(intent, 106);
        }
      });
    } else {
      Intent intent = new Intent();
      intent.setClass(StallBaseActivity.this, ErpWholeSaleSaveDataActivity.class);
      startActivityForResult(intent, 106);
    }

  }

  //预售确认
  public void checkPreOrder(final String order_id) {
    List<Object> list = new ArrayList<>();
    list.add(order_id);
    // On success the order's items are loaded. On failure the message is shown in a confirm
    // dialog.
    JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "CheckPreOrder", list, new RequestCallBack<String>() {
      @Override
      public void onSuccess(String result, String message) {
        loadOrderItems(order_id);
      }

      @Override
      public void onFailure(int errorCode, String msg) {
        DialogJst.sendConfrimMessage(StallBaseActivity.this, msg);
      }
    });
  }

  public void loadOrderItems(String order_id) {
    List<Object> list = new ArrayList<>();
    list.add(order_id);
    JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "LoadOrderItems", list, new RequestCallBack<ArrayList<SkuInfoModel>>() {

      @Override
      public void onSuccess(ArrayList<SkuInfoModel> skuInfoModels, String message) {
        // A null or empty reply leaves the current list untouched. Otherwise the list is replaced.
        if (skuInfoModels != null && skuInfoModels.size() > 0) {
          for (final SkuInfoModel skuInfoModel : skuInfoModels) {
            // Returned items are repriced at their distributor price, then listed.
            skuInfoModel.sale_price = skuInfoModel.drp_price;
          }
          // setNewData replaces the whole list. It does not merge with what is already there.
          mAdapter.setNewData(skuInfoModels);
        }

      }

      @Override
      public void onFailure(int errorCode, String msg) {
        DialogJst.showError(mBaseActivity, msg, 2);
      }
    });

  }

}
