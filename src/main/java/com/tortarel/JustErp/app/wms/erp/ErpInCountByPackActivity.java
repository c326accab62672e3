/*
 * Receives stock by pack. Each JSON label scanned into the pack field is parsed into a ScanModel
 * and posted as raw text to CheckPackAndIn. A successful reply's SKU rows replace the scan list
 * and are added to the running pack list; the scan list is then redrawn with a total, and a pack
 * counter goes up. The Enter listener calls checkJsonInput, which returns as soon as the request
 * is posted; results arrive later in a Handler. Shared state lives in the JSON collections and
 * counters, which reset, after a confirm dialog, replaces with empty instances.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.ScanModel;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.SkuItem;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.SoundUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ErpInCountByPackActivity extends ErpBaseActivity {
    private TextView countText;// 总数
    private TextView packTxt;
    private TextView totalTxt;
    private Button resetBtn;// 重置按钮
    private LayoutInflater inflater;// 平面布局
    private LinearLayout listLayout;
    private EditText packEdit;// 箱号EditText
    boolean _IsToPack = true;// 是否要装箱
    String _Type = "2";// 入仓类型
    boolean _InByEach = false;// 逐件入仓
    boolean _InByMuch = false;// 批量入仓
    boolean _Adjust = false;
    boolean _InByOldPack = false;// 旧包装入仓

    /**
     * The over and short labels in updateScanitemInfo depend on _POItems being non-empty; here it
     * is created empty, and reset replaces it with another empty instance.
     */
    JSONArray _POItems = new JSONArray();// 记录po_id下的所有sku 及数量
    JSONObject _UnIoItems = new JSONObject();// 记录scanitem
    /**
     * Cleared at the start of every successful pack reply, so it holds only the latest pack's
     * rows, matched by sku_id ignoring case.
     */
    JSONArray _ScanItems = new JSONArray();// 记录扫描进来的sku
    /**
     * Unlike _ScanItems, not cleared between packs, so quantities accumulate across every pack
     * until reset.
     */
    JSONArray _PackItems = new JSONArray();// 记录装箱清单
    List<SkuInfo> _ScanSkuInfoList = new ArrayList<SkuInfo>();// 记录扫描的sku详细信息
    String _BatchId;
    String _SkuId = "";
    String _PackId = "";
    int _SupplierId = 0;
    /**
     * Number of successful CheckPackAndIn replies since the last reset, shown in countText.
     */
    int count = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_incount_by_pack);

        inflater = getLayoutInflater();
        initComponse();
        initValue();
        initPage();
    }

    private void initValue() {
        _Type = "2";
        _IsToPack = true;// 按箱子入仓模式

        setTitle("按箱进仓");
        // 单个扫描商品
        if (mSp.getJustSetting("SCAN_" + "EACH_" + "in_count_each").equalsIgnoreCase("true")) {
            _InByEach = true;
        } else {
            _InByEach = false;
        }

    }

    private void initComponse() {
        countText = (TextView) findViewById(R.id.count);// 计数器
        packTxt = (TextView) findViewById(R.id.incount_box_no_default_txt);
        totalTxt = (TextView) findViewById(R.id.scan_total_text);
        resetBtn = (Button) findViewById(R.id.pick_checkout_reprint_btn);
        listLayout = (LinearLayout) findViewById(R.id.incount_inlist_layout);
        packEdit = (EditText) findViewById(R.id.incount_box_no_edit);
        packEdit.setOnEditorActionListener(mEditEnterListener);// Enter事件
        addEditChangTextListener(packEdit);// 清空按钮事件

        resetBtn.setOnClickListener(btnClick);
    }

    // 添加包装明细
    private JSONObject addPackItem(String _SkuId, String property, int qty) {
        // findItem with isAdd true returns an existing or newly created zero-qty row, so the put
        // calls below always have an item.
        JSONObject item = findItem(_PackItems, _SkuId, true);
        if (!StringUtil.isEmpty(property)) {
            item.put("property", property);
        }
        // A zero qty leaves the count unchanged; a negative qty subtracts.
        if (qty != 0) {
            item.put("qty", item.getIntValue("qty") + qty);
        }
        return item;
    }

    // 添加扫描明细
    private JSONObject addScanItem(String _SkuId, String property, int qty, String sku_sn, String pic) {
        JSONObject item = findItem(_ScanItems, _SkuId, true);
        if (!StringUtil.isEmpty(property)) {
            item.put("property", property);
        }
        if (qty != 0) {
            item.put("qty", item.getIntValue("qty") + qty);
        }
        if (!StringUtil.isEmpty(pic)) {
            item.put("pic", pic);
        }
        if (!StringUtil.isEmpty(sku_sn)) {
            // sku_sns works as a set: a serial that is already present is not added again.
            if (!item.getJSONArray("sku_sns").contains(sku_sn)) {
                item.getJSONArray("sku_sns").add(sku_sn);
            }
        }
        return item;
    }

    // 返回该SKU已扫描数量加上本次数量，找不到时返回-1
    private int checkScanQty(String _SkuId, int qty) {
        // Because isAdd is true, a SKU not yet scanned is created here with qty 0 and the sum is
        // returned; the -1 branch runs only if findItem returns null.
        JSONObject item = findItem(_ScanItems, _SkuId, true);
        if (item != null) {
            qty = item.getIntValue("qty") + qty;
        } else {
            qty = -1;
        }
        return qty;
    }

    // 查找SKU明细，不存在且isAdd为true时新建
    private JSONObject findItem(JSONArray _items, String SkuId, boolean isAdd) {
        // Both SkuId and each stored sku_id are upper-cased, so neither may be null.
        if (_items == null)
            return null;
        if (_items.size() > 0) {
            JSONObject jsonItem;
            for (int i = 0; i < _items.size(); i++) {
                jsonItem = _items.getJSONObject(i);
                // Example: a stored "ab1" matches a lookup for "AB1".
                if (jsonItem.getString("sku_id").toUpperCase().equals(SkuId.toUpperCase())) {
                    return jsonItem;
                }
            }
        }
        // A new row gets every key the other methods read: empty name, pic and property, qty 0,
        // and an empty sku_sns array.
        if (isAdd) {
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("sku_id", SkuId);
            jsonItem.put("name", "");
            jsonItem.put("pic", "");
            jsonItem.put("property", "");
            jsonItem.put("qty", 0);
            jsonItem.put("sku_sns", new JSONArray());
            _items.add(jsonItem);
            return jsonItem;
        } else
            return null;
    }

    // 入仓类型为2时按箱入仓
    private boolean IsToPack() {
        // initValue sets _Type to "2", so this returns true in the flows shown.
        if (_Type.equals("2"))
            return true;
        else
            return false;
    }

    /**
     * Running sum of displayed quantities, rebuilt from zero on each redraw.
     */
    int total = 0;

    /**
     * 更新扫描的商品以及订单明细数量信息
     */
    private void updateScanitemInfo() {
        if (listLayout != null && listLayout.getChildCount() > 0)
            listLayout.removeAllViews();
        total = 0;
        JSONObject jsonItem;
        SkuItem item;
        for (int i = 0; i < _ScanItems.size(); i++) {
            item = new SkuItem();

            jsonItem = _ScanItems.getJSONObject(i);
            item.properties = jsonItem.getString("property");
            item.skuId = jsonItem.getString("sku_id");
            item.qty = jsonItem.getIntValue("qty");
            item.pic = jsonItem.getString("pic");
            // Rows are hidden only when _Adjust is false, _Type is "1" and qty is 0 or less; with
            // _Type "2" every row is shown, zero-qty rows included.
            if (!(!_Adjust && _Type.equalsIgnoreCase("1")) || item.qty > 0) {

                View view = inflater.inflate(R.layout.layout_erp_incount_item, null);
                TextView skuTxt = (TextView) view.findViewById(R.id.menu_item_sku);
                TextView skuInfoTxt = (TextView) view.findViewById(R.id.menu_item_info);
                TextView skuNumtxt = (TextView) view.findViewById(R.id.menu_item_num);
                ImageView img = (ImageView) view.findViewById(R.id.sku_item_img);
                gotoShowImgAct(item.skuId, img, false);
                skuTxt.setText(item.skuId);
                skuInfoTxt.setText(item.properties);
                skuNumtxt.setText(String.valueOf(item.qty));
                total += item.qty;
                listLayout.addView(view);
                // 有PO明细时显示超出或差额数量
                if (_POItems != null && _POItems.size() > 0) {
                    // A SKU missing from _UnIoItems reads as 0. Example: 5 scanned against 3 gives
                    // a red label with 2; 2 scanned against 3 gives a label with 1.
                    int qty = _UnIoItems.getIntValue(item.skuId);
                    qty = item.qty - qty;
                    TextView tv_del = (TextView) view.findViewById(R.id.tv_del);
                    if (qty > 0) {
                        tv_del.setTextColor(Color.RED);
                        tv_del.setText("超" + qty);
                    } else {
                        // ARGB 0x60000000 is black with partial alpha.
                        tv_del.setTextColor(0x60000000);
                        tv_del.setText("差" + (-qty));
                    }
                }
            }
        }
        totalTxt.setText("入库清单（" + total + "）");
    }

    // 清空 重置
    private void reset() {
        _SkuId = "";
        _PackId = "";
        _SupplierId = 0;
        _BatchId = "";
        count = 0;
        // Fresh instances are created rather than calling clear(), so any reference still held to
        // the old collections keeps its contents.
        _ScanItems = new JSONArray();
        _PackItems = new JSONArray();
        _ScanSkuInfoList = new ArrayList<SkuInfo>();
        _POItems = new JSONArray();
        _UnIoItems = new JSONObject();
        initPage();

        countText.setText("");
        packEdit.setText("");
        packTxt.setText("");
        totalTxt.setText("入库清单");
        listLayout.removeAllViews();
        setFocus(packEdit);
    }

    // 初始化页面
    private void initPage() {
        // With _Type "2" and _InByMuch false, the pack field's parent row is shown and focused;
        // otherwise the row is hidden.
        if (IsToPack() && !_InByMuch) {
            setFocus(packEdit);
            ((View) packEdit.getParent()).setVisibility(View.VISIBLE);
        } else
            ((View) packEdit.getParent()).setVisibility(View.GONE);
        packEdit.setHint("请扫描");
    }

    // 箱号输入框回车事件
    TextView.OnEditorActionListener mEditEnterListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (isKeyEnter(actionId, event)) {
                String value = v.getText().toString().trim();
                if (v.getId() == packEdit.getId()) {
                    // False means the text was not JSON or did not map to ScanModel, and an error
                    // sound plays. True means only that the request was sent. The field is cleared
                    // in both cases.
                    if (!checkJsonInput(value.trim())) {
                        Log.d("ErpInCountActivity", value.trim());
                        packEdit.setText("");
                        SoundUtil.getInstance().playAir();
                    } else {

                        packEdit.setText("");
                    }
                }
            }
            return true;
        }
    };
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == resetBtn) {
                // reset runs from this Handler's handleMessage, which is handed to the confirm
                // dialog rather than called directly.
                Handler header = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        reset();
                    }
                };
                DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", header);

            } else if (v == backBtn) {
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            }
        }
    };

    @Override
    protected void onDestroy() {
        resetBtn = null;
        // Here the empty content view is set before super.onDestroy runs.
        ErpInCountByPackActivity.this.setContentView(new View(ErpInCountByPackActivity.this));
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (backBtn != null)
            backBtn.setOnClickListener(btnClick);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On a PDA device, back finishes with a slide animation and returns false; on other
            // devices the default handling runs.
            if (mSp.isPdaDevice()) {
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 判断是不是Json格式
     */
    private boolean isJson(String content) {
        try {
            // Any exception during parsing, not only a JSON error, makes the text count as
            // non-JSON.
            JSONObject.parseObject(content);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 检测Json输入框输入
     */
    private boolean checkJsonInput(final String content) {
        if(isJson(content)){
            try {
                final ScanModel scanModel = JSON.parseObject(content, ScanModel.class);
                // Batch and supplier are stored before the request, so they change even if the
                // server rejects the pack.
                _BatchId = scanModel.batch_id;
                _SupplierId = scanModel.supplier_id;
                List<Object> plist = new ArrayList<Object>();
                plist.add(content);
                // The raw scanned JSON is the only parameter; the Handler later receives an
                // AjaxInfo in msg.obj.
                post("/app/wms/InCount/InCount.aspx", "CheckPackAndIn", plist, new Handler() {
                    @Override
                    public void handleMessage(Message msg2) {
                        AjaxInfo info = (AjaxInfo) msg2.obj;
                        if (info.IsSuccess) {
                            try {

                                // The pack id is stored only after a successful reply.
                                _PackId = scanModel.pack_id;//包装号

                                if (info.Obj != null) {
                                    // Clearing here means the list shows only this pack's rows,
                                    // while _PackItems keeps accumulating.
                                    _ScanItems.clear();
                                    JSONArray skuArray = JSONArray.parseArray(info.Obj.toString());
                                    if (skuArray.size() > 0) {

                                        for (int i = 0; i < skuArray.size(); i++) {
                                            JSONObject object = skuArray.getJSONObject(i);
                                            String _SkuId = object.getString("sku_id");
                                            // getInteger is unboxed to int, so a row without qty
                                            // throws, and the catch shows an error and clears the
                                            // field. Rows processed before it stay in both lists,
                                            // and count is not incremented.
                                            int qty = object.getInteger("qty");
                                            // Example: the reply
                                            // [{"sku_id":"a1","qty":2},{"sku_id":"A1","qty":3}]
                                            // gives checkQty 2 and then 5, and leaves a single a1
                                            // row with qty 5, because matching ignores case.
                                            int checkQty = checkScanQty(_SkuId, qty);
                                            // 添加到扫描明细中
                                            addScanItem(_SkuId, "", qty, "", "");
                                            // 添加到包装明细中
                                            addPackItem(_SkuId, "", qty);


                                            Log.d("ErpInCountActivity","add" + checkQty+"item.qty:" + qty + ",item.sku_id" + _SkuId);
                                        }
                                    }

                                    // The redraw and the end sound happen only when the reply
                                    // carries an Obj.
                                    updateScanitemInfo();

                                    SoundUtil.getInstance().playEnd();
                                }
                                    // Incremented for every successful reply, including one with a
                                    // null Obj.
                                    count = count + 1;
                                    countText.setText(count + "");

                            } catch (Exception e) {
                                DialogJst.showError(mBaseActivity, e, 3);
                                setFocusAndSetText(packEdit, "");
                            }
                        } else {

                            // On a rejected pack the error text is shown and the field is
                            // refocused and emptied; the scan lists and count are unchanged.
                            DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
                            setFocusAndSetText(packEdit, "");
                        }
                    }
                });


                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    @Override
    public String getEachTag() {
        return "IN_COUNT_EACH";
    }

    public void hideImgView(View view) {
    }
}
