/*
 * Runs a store stock-count screen in which the user picks a store or sub-warehouse, scans SKUs and
 * enters quantities, then submits the per-SKU totals to the server. Input moves through the bin
 * field (doBinEditEnter), the SKU field (doSkuEditEnter, then loadSkuInfo and
 * loadPosShopInventory) and, when a scan carries no quantity, the count field (doCountEnter). All
 * three paths add into the shared itemCount, goodsCount and scanSkuSns state, which the confirm
 * button posts and reSet clears. The store list arrives asynchronously from getParters, and
 * doBinEditEnter can only resolve a store once that response has filled posShops.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.wms.SkuLocationModel;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 门店盘点
 *
 */
public class ErpShopItemCountActivity extends ErpBaseActivity {

    // 商品位置，商品编码，商品数量
    private static final String CACHE_BIN_KEY = "ErpShopItemCountActivity_Bin";
    /**
     * Within this class these keys are used only by reSet, which removes their entries from
     * aCache.
     */
    private static final String CACHE_GOODS_KEY = "ErpShopItemCountActivity_Goods";
    private static final String CACHE_SNS_KEY = "ErpShopItemCountActivity_Sns";

    /**
     * doSkuEditEnter compares each scan against the "new" entry, and a match resets the session
     * instead of being treated as a SKU.
     */
    private static final Map<String, String> scanCode = new HashMap<String, String>() {
        {
            put("default", "0100");
            put("auto", "0333");
            put("all", "0111");
            put("confirm", "0011");
            put("cancel", "0022");
            put("break", "0088");
            put("new", "0200");
            put("next", "0211");
            put("pre", "0222");
            put("print", "0233");
        }
    };

    private EditText goodsCountEdit;

    private TextView stockQtyTxt; // 库存数量
    private TextView scanQtyTxt; // 商品扫描数量
    private TextView scanTotalTxt; // 总扫描数量

    private EditText skuEdit;
    private TextView sanTxt;
    private TextView zhipandianTxt;
    private TextView goodsNoTxt;
    private TextView goodsPropertyTxt;
    private EditText binEdit;

    private View confirmBtn;
    private View resetBtn;
    private View qtyParentView;

    /**
     * Running sum of every quantity added in this session, whether from a scan in loadSkuInfo or
     * from the count field in doCountEnter.
     */
    private int goodsCount = 0; // 总数量
    /**
     * SkuId of the last SKU loaded by loadSkuInfo, and the key under which doCountEnter books a
     * typed quantity.
     */
    private String currentSku = "";
    /**
     * The store key with its "-" prefix, chosen in doBinEditEnter; reSet does not clear it, so it
     * is reused until another store is entered.
     */
    private String posShopId;
    /**
     * Maps "-"-prefixed store numbers to display values and starts empty, so every bin lookup
     * fails until getParters replaces it.
     */
    private Map<String, Object> posShops = new HashMap<String, Object>();
    /**
     * Sent with the submission, toggled between "ALL" and "ONE" by the zhipandian label.
     */
    private String takeType = "ALL";
    /**
     * Starts at 0 and is replaced by the io_id from each successful submission, then sent with the
     * next one; reSet leaves it untouched.
     */
    private int ioId = 0;

    /**
     * Quantities at or above this value must be confirmed in a dialog before doCountEnter accepts
     * them.
     */
    private int max = 0; // 获取最大数量值
    /**
     * Keyed by the code passed to loadSkuInfo and holding the server's SkuId, filled only for
     * serial-number SKUs.
     */
    private Map<String, String> scanSkuSns = new HashMap<String, String>(); // 扫描商品唯一码列表<key,value>(资产专用)

    /**
     * Per-SKU quantities keyed by the server's SkuId, which doubles as the "already scanned" set
     * in doSkuEditEnter.
     */
    private Map<String, Integer> itemCount = new HashMap<String, Integer>(); // 扫描商品数量列表(key-sku
    // ,value-qty)

    private Map<String, Integer> posShopInventorys = new HashMap<String, Integer>();

    /**
     * Set when the screen is opened with a "model" extra, so toggling by-each mode does not wipe
     * the prefilled fields.
     */
    private boolean isFromSearchPage=false ;
    /**
     * Set when the barcode chooser returns a pick, so the next loadSkuInfo skips the chooser;
     * loadSkuInfo clears it again.
     */
    private boolean isChooseSkuCode = false ;

    private TextView subPackQtyText ; // 拆零用

    private TextView titleTxt ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_shop_item_count);

        // initComponse must run first, because initValue and initDataFromSerachPage use the views
        // it looks up.
        initComponse();
        initValue();
        initDataFromSerachPage();

        // The request is asynchronous, so posShops remains the empty map until the response
        // arrives.
        getParters();
    }

    private void initValue() {
        // Falls back to 999999 when the AUTO_MAX_NUMBER setting is empty.
        max = TextUtils.isEmpty(mSp.getJustSetting("AUTO_MAX_NUMBER")) ? 999999
                : Integer.valueOf(mSp.getJustSetting("AUTO_MAX_NUMBER"));

        titleTxt.setText("门店盘点");

        // 初始化逐件输入
        qtyParentView = (View)goodsCountEdit.getParent() ;
        // In by-each mode every scan counts as one piece, so the manual quantity row is hidden.
        qtyParentView.setVisibility(isByEach ? View.GONE : View.VISIBLE);
    }

    private void initComponse() {
        titleTxt = (TextView) findViewById(R.id.top_title) ;

        stockQtyTxt = (TextView)findViewById(R.id.info_goods_stock_qty_text);
        scanQtyTxt = (TextView) findViewById(R.id.info_goods_scan_qty_text);
        scanTotalTxt = (TextView) findViewById(R.id.info_goods_scan_total_text);
        sanTxt = (TextView) findViewById(R.id.san_goods_no_text);
        zhipandianTxt = (TextView) findViewById(R.id.zhipandian_txt);
        goodsNoTxt = (TextView) findViewById(R.id.info_goods_no_text);
        goodsPropertyTxt = (TextView) findViewById(R.id.info_goods_property_text);

        skuEdit = (EditText) findViewById(R.id.goods_no_edit);
        binEdit = (EditText) findViewById(R.id.goods_position_edit);
        goodsCountEdit = (EditText) findViewById(R.id.goods_count_edit);

        subPackQtyText = (TextView) findViewById(R.id.txt_SubPackQty);

        confirmBtn = findViewById(R.id.confirm_btn);
        resetBtn = findViewById(R.id.reset_btn);

        // 回车监听
        binEdit.setOnEditorActionListener(enterListener);
        skuEdit.setOnEditorActionListener(enterListener);
        goodsCountEdit.setOnEditorActionListener(enterListener);

        addEditChangTextListener(binEdit);
        addEditChangTextListener(skuEdit);
        addEditChangNumTextListener(goodsCountEdit);

        confirmBtn.setOnClickListener(btnClick);
        resetBtn.setOnClickListener(btnClick);

        // 逐件输入
        zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // switchByeach flips the base-class mode, and its result decides whether the
                // quantity row is shown.
                if (switchByeach()) {
                    qtyParentView.setVisibility(View.GONE);
                } else {
                    qtyParentView.setVisibility(View.VISIBLE);
                }

                if (!isFromSearchPage) {   // 当是搜索跳转进来 ,三入法不回重置
                    reSet();
                }else{
                    setFocus(skuEdit);
                }
            }
        });

        zhipandianTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click alternates between "ALL" and "ONE" and updates the label text and
                // colour to match.
                if (takeType.equalsIgnoreCase("ALL")) {
                    takeType = "ONE";

                    zhipandianTxt.setText("只盘点|是");
                    zhipandianTxt.setTextColor(getResources().getColor(R.color.blue_text));
                } else {
                    takeType = "ALL";

                    zhipandianTxt.setText("只盘点|否");
                    zhipandianTxt.setTextColor(getResources().getColor(R.color.black_text));
                }
            }
        });

        // Runs when the count field is submitted, rejecting non-integer text before doCountEnter
        // sees it.
        setNumEditView(goodsCountEdit, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                final String countString = goodsCountEdit.getText().toString().trim();
                if (!StringUtil.isInteger(countString)) {
                    goodsCountEdit.setText("");
                    showToast("请输入正确的数量！");
                    return;
                }
                int count = Integer.valueOf(countString);
                // The check is ">=", so with the default max of 999999 an entry of exactly 999999
                // also needs confirmation; cancelling clears the field.
                if (count >= max) {
                    DialogJst.sendConfrimMessage(mBaseActivity, "数量超过预设值，是否确认输入准确？", new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    doCountEnter();
                                }
                            },
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    goodsCountEdit.setText("");
                                }
                            });
                    return;
                } else {
                    doCountEnter();
                }
            }
        });

    }

    /**
     * @Description: 从搜索页面跳转而来 ,初始化数据
     */
    private void initDataFromSerachPage(){
        // The search screen passes the bin name and quantity in the model and the scanned code as
        // "skuId", then this method runs the bin step as if Enter had been pressed.
        SkuLocationModel model = (SkuLocationModel)getIntent().getSerializableExtra("model");
        if (model!=null){
            isFromSearchPage=true ;
            String skuCode  = getIntent().getStringExtra("skuId") ;

            binEdit.setText(model.name);
            skuEdit.setText(skuCode);
            goodsCountEdit.setText(model.qty);

            doBinEditEnter();
        }
    }

    private void doCountEnter(){
        String numberStr = goodsCountEdit.getText().toString().trim();
        if (!StringUtil.isInteger(numberStr)) {
            goodsCountEdit.setText("");
            showToast("请输入正确的数量！");
            return;
        }

        // Parsing is repeated here because the confirm dialog path can reach this method without
        // going through the handler's own check.
        int currentCount = StringUtil.toInt(goodsCountEdit.getText().toString().trim());
        // 增加数量为 上次数量*规格
        if(WmsConfig.getInstance().getConfig().ProducedBatchSkuPack &&  subPackQtyText.getText().length()>0) {
            // Turns the pack label into a multiplier, so a label of "X 6" with 3 typed gives 18.
            currentCount=currentCount*Integer.parseInt(subPackQtyText.getText().toString().replace("X ",""));
        }

        // The range is checked after the pack multiplication, so a typed value that is small
        // enough can still fail once it is multiplied.
        if (currentCount < 0 || currentCount > StringUtil.MaxInputCount) {
            showToast(R.string.err_number_out);
            return;
        }

        // Quantities accumulate, so typing 2 and then 3 for the same SKU leaves 5 in itemCount and
        // adds 5 to goodsCount.
        if (!itemCount.containsKey(currentSku)) {
            itemCount.put(currentSku, currentCount);
        } else {
            itemCount.put(currentSku, itemCount.get(currentSku) + currentCount); // 保存每个商品数量
        }

        goodsCount += currentCount;
        scanTotalTxt.setText(goodsCount + "");
        scanQtyTxt.setText(itemCount.get(currentSku)+"");

        // Sends focus back to the SKU field for the next scan.
        setNextFocus(goodsCountEdit, skuEdit);
    }

    TextView.OnEditorActionListener enterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returning true for non-Enter actions as well means this listener consumes every
            // editor action on the bin and SKU fields.
            if (!isKeyEnter(actionId, event)) {
                return true;
            }
            if (v.getId() == binEdit.getId()) {
                // 仓位或仓库
                doBinEditEnter();
            } else if (v.getId() == skuEdit.getId()) {
                // 商品编号
                doSkuEditEnter();
            }
            return true;
        }
    };

    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The confirm button is matched by view id, while the reset branch below compares the
            // view reference directly.
            if (v.getId() == confirmBtn.getId()) {
                // 确认
                if (itemCount.size() == 0) {
                    showToast("没有盘点数据");
                    return;
                }
                // Logs only the first quantity in itemCount; the emptiness check above keeps index
                // 0 valid.
                Log.d("盘点数据", "onClick: "+ JSON.toJSONString(itemCount.values().toArray()[0]));
                DialogJst.sendConfrimMessage(mBaseActivity, "确认盘点?", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // The server receives its arguments by position: store key, serial map as
                        // JSON, quantity map as JSON, count type, then ioId.
                        List<Object> paramList = new ArrayList<Object>();
                        paramList.add(posShopId);

                        paramList.add(JSONObject.toJSONString(scanSkuSns));
                        paramList.add(JSONObject.toJSONString(itemCount));
                        paramList.add(takeType);
                        paramList.add(ioId);

                        WMSHttpUtil.postString("/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true", "TakePosShopStock", paramList,
                                ErpShopItemCountActivity.this, new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        try {
                                            AjaxInfo info = (AjaxInfo) msg.obj;
                                            if (info.IsSuccess) {
                                                playEnd();
                                                // reSet runs before info.Obj is parsed, so if
                                                // parsing throws, the counts are already cleared and
                                                // the catch block shows the error.
                                                reSet();

                                                JSONObject obj = JSONObject.parseObject(info.Obj.toString());
                                                if (obj.containsKey("io_id")) {
                                                    // Stored so the next submission carries this value
                                                    // back to the server.
                                                    ioId = obj.getIntValue("io_id");
                                                }

                                                showToast("操作成功！");
                                                setResult(RESULT_OK);
                                            } else {
                                                DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
                                            }
                                        } catch (Exception ex) {
                                            DialogJst.showError(mBaseActivity, ex, 4);
                                        }
                                    }
                                });
                    }
                });
            } else if (v == resetBtn) {
                // 重置
                DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        playEnd();
                        reSet();
                    }
                });
            }
        }
    };

    /**
     * Clears the inputs, totals and cached entries and makes only the bin field focusable;
     * posShopId, ioId, takeType and posShopInventorys keep their values.
     */
    private void reSet() {
        binEdit.setText("");
        skuEdit.setText("");

        // In by-each mode the count field is preset to 1.
        if (isByEach) {
            goodsCountEdit.setText("1");
        }else{
            goodsCountEdit.setText("");
        }

        sanTxt.setText("-------");
        goodsNoTxt.setText("");
        goodsPropertyTxt.setText("");

        stockQtyTxt.setText("0");
        scanQtyTxt.setText("0");
        scanTotalTxt.setText("0");
        // 焦点
        binEdit.setFocusable(true);
        skuEdit.setFocusable(false);
        goodsCountEdit.setFocusable(false);

        setFocus(binEdit);

        goodsCount = 0;
        currentSku = "";
        // New map instances replace the old ones rather than clearing them in place.
        itemCount =  new HashMap<String, Integer>();
        scanSkuSns = new HashMap<String, String>();

        // 清除缓存
        aCache.remove(CACHE_BIN_KEY);
        // Removes the cached bin, goods and serial-number entries together with the in-memory
        // state.
        aCache.remove(CACHE_GOODS_KEY);
        aCache.remove(CACHE_SNS_KEY);
    }

    private void doBinEditEnter() {
        String bin = binEdit.getText().toString().trim();
        if (bin.isEmpty()) {
            showToast("请输入门店或分仓号");
            return;
        }
        setFocus(binEdit, false);

        // Store keys carry a "-" prefix, so an entry of "12" is looked up and stored as "-12".
        if (posShops != null && posShops.containsKey("-" + bin)) {
            posShopId = "-" + bin;

            // The bin field then shows the value mapped to that key, not the number that was
            // typed.
            binEdit.setText(posShops.get(posShopId).toString());
            setNextFocus(binEdit, skuEdit);
        } else {
            showToast("未招到门店或分仓号");
            setFocusAndSetText(binEdit, "");
        }
    }

    private void doSkuEditEnter() {
        String skuCode = skuEdit.getText().toString().trim();
        if (skuCode.isEmpty()) {
            showToast("请扫描商品编号");
            return;
        }
        // checkSkuId is a base-class gate; when it returns false the scan is dropped without any
        // further message here.
        if (!checkSkuId(skuCode)) {
            return;
        }

        setFocus(skuEdit, false);

        // 判断新增商品信息
        if (skuCode.equalsIgnoreCase(scanCode.get("new"))) {
            // A scan of the "new" control code resets the session and is not counted.
            reSet();
            return;
        }

        // The scanned text can carry a quantity; a Qty of 0 means none was embedded, and skuQty
        // holds the value for the async loadSkuInfo callback.
        JSONObject jSkuObj = CommonRequest.skuScanInfoParse(skuCode);
        String skuId = jSkuObj.getString("SkuId");
        skuQty = jSkuObj.getIntValue("Qty");

        // In by-each mode a quantity of 0 is treated as 1, and any other value than 1 rejects the
        // scan.
        if (isByEach) {
            // 不允许数量大于1，防止扫码的时候
            if (skuQty == 0) skuQty = 1;
            if (skuQty != 1) {
                showToast("盘点不允许数量大于1");
                return;
            }
        }

        // The duplicate check uses the parsed SkuId, while loadSkuInfo stores counts under the
        // SkuId the server returns.
        if (itemCount.containsKey(skuId)) {
            showToast("此商品[" + skuId + "]已扫描");
            setFocusAndSetText(skuEdit, "");
            return;
        }

        loadSkuInfo(skuId);
    }

    /**
     * Written by doSkuEditEnter and read later by the loadSkuInfo callback; serial-number SKUs
     * force it to 1.
     */
    private int skuQty = 0;

    /**
     * 获取商品链接信息
     */
    private void loadSkuInfo(final String skuId) {
        CommonRequest.getSkuInfo(skuId, ErpShopItemCountActivity.this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo ret = (AjaxInfo) msg.obj;
                    if (ret != null) {
                        if (ret.IsSuccess) {
                            SkuInfo sku = (SkuInfo) ret.Obj;

                            // 处理条形码
                            if (sku.skuCodeItems != null && sku.skuCodeItems.size() > 1 && !isChooseSkuCode) {
                                // When a SKU has more than one barcode and none has been picked
                                // yet, the chooser opens with request code 105, and
                                // onActivityResult reloads with the chosen code.
                                Intent intent = new Intent();
                                intent.setClass(ErpShopItemCountActivity.this, ErpSkuListActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("skuCodeItems", sku.skuCodeItems.toJSONString());
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 105);

                                // 跳转后 将skuId 置为空
                                setFocusAndSetText(skuEdit, "");
                                return;
                            }
                            // Replaces the scanned text with the server's canonical SkuId.
                            skuEdit.setText(sku.SkuId); // 获取真正的SkuId
                            isChooseSkuCode = false ;

                            // For serial-number SKUs the scanned code is recorded against the
                            // SkuId and each scan counts as exactly one piece.
                            if (sku.IsSkuSN) {
                                // 判断唯一码商品
                                scanSkuSns.put(skuId, sku.SkuId);

                                skuQty = 1;
                            }

                            // Stock is looked up under the current posShopId, so a store must
                            // already be chosen for the key to be meaningful.
                            loadPosShopInventory(sku.SkuId);

                            currentSku = sku.SkuId;

                            goodsNoTxt.setText(sku.SkuId);
                            goodsPropertyTxt.setText(sku.PropertiesValue.isEmpty()?"":sku.PropertiesValue);
                            // 计算数量
                            goodsCount = goodsCount + skuQty;
                            // A positive quantity is booked at once and focus returns to the SKU
                            // field; with 0 the user must type the quantity, which doCountEnter
                            // books under currentSku.
                            if (skuQty > 0) {
                                // 修改数量
                                if (!itemCount.containsKey(sku.SkuId)) {
                                    itemCount.put(sku.SkuId, skuQty);
                                } else {
                                    itemCount.put(sku.SkuId, itemCount.get(sku.SkuId) + skuQty);
                                }
                                setFocusAndSetText(skuEdit,"");
                            } else {
                                setFocusAndSetText(goodsCountEdit,"");
                            }
                            if(itemCount.containsKey(sku.SkuId)) {
                                scanQtyTxt.setText(itemCount.get(sku.SkuId) + "");
                            }
                            scanTotalTxt.setText(goodsCount + "");

                            playEnd();
                        } else {
                            setFocusAndSetText(skuEdit,"");
                            DialogJst.showError(mBaseActivity, ret.ErrorMsg, 3);
                        }
                    } else {
                        // A null result also falls back to manual quantity entry.
                        goodsCountEdit.setFocusable(true);
                        setFocus(goodsCountEdit);
                    }
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                }
            }
        });
    }

    private void loadPosShopInventory(final String skuId) {
        // Stock is fetched once per shop and SKU and then served from posShopInventorys for the life
        // of the activity. reSet does not clear it.
        final String inventoryKey = posShopId + "_" + skuId;
        // The key joins store and SKU, for example "-12_A100".
        if (!posShopInventorys.containsKey(inventoryKey)) {
            List<Object> paramList = new ArrayList<Object>();
            paramList.add(posShopId);
            paramList.add(skuId);

            JustRequestUtil.post(this, "/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true", "GetPosShopInventory", paramList,
                    new RequestCallBack<com.alibaba.fastjson.JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result, String requestTag) {
                            int qty = 0;
                            if (result.containsKey("Qty")) {
                                qty = result.getInteger("Qty");
                            }

                            posShopInventorys.put(inventoryKey, qty);
                            stockQtyTxt.setText(qty + "");
                        }

                        // Failures are ignored and nothing is cached, so the next scan of the same
                        // SKU requests the stock again.
                        @Override
                        public void onFailure(int code, String error) {
                        }
                    });
        } else {
            stockQtyTxt.setText(String.valueOf(posShopInventorys.get(inventoryKey)));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends an empty argument list and fills posShops from the "PosShops" object in the response.
     */
    private void getParters() {
        List<Object> paramList = new ArrayList<Object>();
        JustRequestUtil.post(this, "/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true", "GetPosShops", paramList,
                new RequestCallBack<com.alibaba.fastjson.JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result, String requestTag) {
                        if (result.containsKey("PosShops")) {
                            // If the key is missing or the request fails, posShops keeps its
                            // previous value, which at startup is the empty map.
                            posShops = JSONObject.toJavaObject(result.getJSONObject("PosShops"), Map.class);
                        }
                    }

                    @Override
                    public void onFailure(int code, String error) {
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the barcode chooser (request 105) are handled; the chosen code arrives
        // in the "skuid" extra.
        if (resultCode == RESULT_OK && requestCode == 105 && data != null) {
            String skuCode = data.getStringExtra("skuid");
            if (!StringUtil.isEmpty(skuCode)) {
                skuEdit.setText(skuCode);
                // Setting the flag before reloading stops loadSkuInfo from opening the chooser
                // again for the same SKU.
                isChooseSkuCode = true ;
                loadSkuInfo(skuCode);
            }
        }
    }

    @Override
    public String getEachTag() {
        return "INVENTORY_EACH";
    }
}
