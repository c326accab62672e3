/*
 * A storefront checkout screen. It reads the SKU list, warehouse and distributor JSON from intent
 * extras, totals quantity and price locally, then asks the server for the rule discount and
 * distributor balance, and only after that loads the payment methods. The payment and shipping
 * pickers are child activities; their results update paymentData, shipmentData and freight.
 * Payable and tendered amounts are typed into edit fields and the change is shown. On submit, the
 * payment, balance and amount are checked and a PosCheckout request is posted. A successful
 * request prints the order, shows the new numbers, clears the stored key, posts an EventBus event
 * and closes the screen.
 */
package com.tortarel.JustErp.app.stalls;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The money state is shared by every listener and callback: itemAmount is the goods total,
 * ruleAmount is the discount, payAmount is the payable excluding freight, pAmount gathers manual
 * cuts, and freight comes from the shipping picker.
 */
public class ErpStoreFrontBillPayActivity extends ErpBaseActivity {

    private TextView titleTxt;
    private View backBtn;
    private View payBtn;
    private TextView paymentTxt;
    private View shipBtn;
    private TextView shipmentTxt;
    private View submitBtn;
    String remark;
    private ImageView moreIv1;
    private ImageView moreIv2;
    private EditText amountEdit;
    private EditText payNoEdit; //流水号
    private TextView returnAmountTxt; //找零
    //结算
    private TextView totalQtyTxt; //商品数量
    private TextView ruleAmountTxt; //规则优惠
    private TextView itemAmountTxt; // 商品金额
    private EditText payAmountEdit; //应付金额

    private View returnAmount;
    private View editAmount;

    /**
     * Picker entries of the form {value, text} are built by initPayment and passed to the payment
     * picker as jsonStr. initPayment only appends, so each call adds a further set of entries.
     */
    private JSONArray paymentList = new JSONArray();
    /**
     * Starts as on-site pickup. A shipment picker result replaces the whole object, and its
     * receiver and logistics keys are copied into the pay JSON on submit.
     */
    private JSONObject shipmentData = new JSONObject();
    /**
     * Holds only the "payment" key. Its value can be "name:extra" as built in getPayType, and
     * pay() keeps only the part before the first colon.
     */
    private JSONObject paymentData = new JSONObject();

    /**
     * Both stay null when the matching extra is missing or empty.
     */
    private JSONObject wmsvalue;
    private JSONObject drpvalue;

    private String mSource;
    private String mKey;
    private String isScan;

    /**
     * The goods total, sum of sale_price times checked_qty, rounded to two places by initAmount.
     */
    private double itemAmount = 0;
    /**
     * The payable without freight: itemAmount minus ruleAmount after LoadRule, or the typed
     * payable minus freight after a manual edit.
     */
    private double payAmount = 0;
    private double ruleAmount = 0;//优惠金额
    /**
     * Each manual cut to the payable is added here, and the total is sent as "pamount" on submit.
     */
    private double pAmount = 0;
    private JSONArray skuList = new JSONArray();

    private double drpBalance = 0; //分销商可用余额
    private String order_id = ""; //订单号

    private boolean isdo = false;
    private double freight = 0; //快递费用
    /**
     * The default endpoint for non-distribution bills. pay() and deleteSaveData switch it to the
     * drpbill path for Distribution, and it stays switched after that.
     */
    private String mBaseUrl = "/app/storefront/bill/sale_new.aspx";

    /**
     * Decides whether submit first asks the special-price question, and is sent as isautosaverule.
     */
    private boolean hasFixPrice = false;
    /**
     * Set once per screen instance in onCreate and sent as _noRepeat, so repeated submits from the
     * same screen carry the same value.
     */
    private String timeStamp = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storefront_bill_pay);
        // Must run before initValue, because initValue and the amount routines write into the
        // views bound here.
        initComponse();
        initValue();
        timeStamp = System.currentTimeMillis() + "";
        // Paired with the unregister in onDestroy. greenrobot EventBus rejects registering a class
        // that has no @Subscribe method, which the empty onMessageEvent provides.
        EventBus.getDefault().register(this);
    }

    /**
     * Binds the views and attaches the shared click listener and the editor listeners for the
     * three inputs.
     */
    private void initComponse() {
        backBtn = findViewById(R.id.top_back_btn);
        submitBtn = findViewById(R.id.btn_submit);
        titleTxt = (TextView) findViewById(R.id.top_title);
        backBtn.setOnClickListener(btnClick);

        payBtn = findViewById(R.id.btn_payment);
        paymentTxt = (TextView) findViewById(R.id.text_payment);
        shipBtn = findViewById(R.id.btn_shipment);
        shipmentTxt = (TextView) findViewById(R.id.text_shipment);
        returnAmountTxt = (TextView) findViewById(R.id.text_return_amount);
        totalQtyTxt = (TextView) findViewById(R.id.sale_total_qty_txt);
        ruleAmountTxt = (TextView) findViewById(R.id.sale_promote_total_price_txt);
        itemAmountTxt = (TextView) findViewById(R.id.sale_product_total_price_txt);

        moreIv1 = (ImageView) findViewById(R.id.text_payment_more);
        moreIv2 = (ImageView) findViewById(R.id.text_shipment_more);


        returnAmount = findViewById(R.id.text_return_amount_view);
        editAmount = findViewById(R.id.edit_amount_view);
        payAmountEdit = (EditText) findViewById(R.id.edit_pay_amount);
        payNoEdit = (EditText) findViewById(R.id.edit_pay_no);
        amountEdit = (EditText) findViewById(R.id.edit_amount);

        // Both amount fields accept digits with a decimal point.
        payAmountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        payAmountEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                // Work happens only when isKeyEnter accepts the action. Returning true either way
                // consumes the editor action.
                if (isKeyEnter(keyCode, event)) {
                    hideInputSoft(amountEdit);
                    // The local pAmount hides the field of the same name, which is why the updates
                    // below qualify the fields with ErpStoreFrontBillPayActivity.this.
                    String pAmount = payAmountEdit.getText().toString();
                    if (!StringUtil.isEmpty(pAmount)) {
                        // Checks run in order: empty, then not numeric, then zero or negative.
                        // Each shows its own toast and leaves every total unchanged.
                        if (!StringUtil.isIntOrPoint(pAmount)) {
                            showToast("数字不合法");
                        } else {
                            double _pAmount = StringUtil.toDouble(pAmount);
                            if (_pAmount <= 0) {
                                showToast("请输入大于零的金额!");
                            } else {
                                // The typed payable amount, less freight, replaces payAmount, and the
                                // gap to the old payAmount plus freight is added to both pAmount and ruleAmount, so a
                                // manual cut counts as extra discount. For example, payAmount 100
                                // typed as 90 gives a gap of 10 and payAmount becomes 90. A value
                                // above payAmount gives a negative gap that lowers both totals.
                                double _ruleAmount = payAmount + freight - _pAmount;
                                ErpStoreFrontBillPayActivity.this.pAmount = ErpStoreFrontBillPayActivity.this.pAmount + _ruleAmount;
                                ErpStoreFrontBillPayActivity.this.ruleAmount = ErpStoreFrontBillPayActivity.this.ruleAmount + _ruleAmount;
                                ErpStoreFrontBillPayActivity.this.payAmount = _pAmount - freight;
                                // The change is recomputed from the text in both edit fields, not
                                // from the fields updated just above.
                                CalcReturnAmount();
                            }
                        }
                    } else {
                        showToast("请输入应付金额!");
                    }
                }
                return true;
            }
        });
        amountEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                // Enter on the tendered amount only refreshes the change; no money field is
                // touched.
                if (isKeyEnter(keyCode, event)) {
                    hideInputSoft(amountEdit);
                    String pAmount = amountEdit.getText().toString();
                    if (!StringUtil.isEmpty(pAmount)) {
                        CalcReturnAmount();
                    } else {
                        showToast("请输入实际金额!");
                    }
                }
                return true;
            }
        });
        payBtn.setOnClickListener(btnClick);
        shipBtn.setOnClickListener(btnClick);
        submitBtn.setOnClickListener(btnClick);

        payNoEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                if (isKeyEnter(keyCode, event)) {
                    hideInputSoft(payNoEdit);
                    // Only emptiness of the trimmed serial number is checked here, and pay() never
                    // reads this field.
                    if (StringUtil.isEmpty(StringUtil.formatInput(payNoEdit.getText().toString()))) {
                        showToast("流水号不能为空！");
                    }
                }
                return true;
            }
        });
    }

    private void initValue() {

        titleTxt.setText("结算");
        // Pickup is set before the totals are computed, then set again below together with its
        // label.
        shipmentData.put("shipment", "现场取货");
        String wmsvalue = getIntent().getStringExtra("wmsvalue");
        String drpvalue = getIntent().getStringExtra("drpvalue");
        String skulist = getIntent().getStringExtra("skulist");
        hasFixPrice = getIntent().getBooleanExtra("hasFixPrice", false);
        isScan = getIntent().getStringExtra("isScan");
        mKey = getIntent().getStringExtra("key");
        remark = getIntent().getStringExtra("remark");
        order_id = getIntent().getStringExtra("order_id");
        mSource = getIntent().getStringExtra("source");
        // Each extra is parsed only when non-empty, so a missing skulist leaves the empty array
        // and the totals at zero.
        if (!StringUtil.isEmpty(wmsvalue)) {
            this.wmsvalue = JSONObject.parseObject(wmsvalue);
        }
        if (!StringUtil.isEmpty(drpvalue)) {
            this.drpvalue = JSONObject.parseObject(drpvalue);
        }
        if (!StringUtil.isEmpty(skulist)) {
            skuList = JSONArray.parseArray(skulist);
        }

        // initAmount fills itemAmount synchronously. The LoadRule callback in CalcAmount then
        // needs it to derive payAmount.
        initAmount();
        CalcAmount();

        //默认的物流方式 现场取货
        shipmentData.put("shipment", "现场取货");
        shipmentTxt.setText("现场取货");
    }

    //计算
    private void initAmount() {
        // For example, SKUs at 12.5 x 2 and 3 x 1 give cnt 3 and amount 28.0. The discount label
        // is reset to 0 until LoadRule answers.
        int cnt = 0;
        double amount = 0;
        int size = skuList.size();
        for (int i = 0; i < size; i++) {
            JSONObject sku = skuList.getJSONObject(i);
            int checked_qty = sku.getIntValue("checked_qty");
            cnt += checked_qty;
            amount += sku.getDoubleValue("sale_price") * checked_qty;
        }
        itemAmount = Formatdouble(amount, 2);
        totalQtyTxt.setText(String.valueOf(cnt));
        ruleAmountTxt.setText("0");
        itemAmountTxt.setText(String.valueOf(itemAmount));

    }

    //计算规则优惠
    private void CalcAmount() {
        // Sends the SKU list JSON and drp_id to LoadRule. drpvalue must have been supplied through
        // the drpvalue extra for this call.
        List<Object> arr = new ArrayList<Object>();
        arr.add(skuList.toJSONString());
        arr.add(drpvalue.getString("drp_id"));

        String url = "/app/storefront/bill/Pay.aspx";
        // Distribution bills use the drpbill Pay endpoint, and every other source uses the bill
        // endpoint.
        if ("Distribution".equals(mSource)) {
            url = "/app/storefront/drpbill/Pay.aspx";
        }

        WMSHttpUtil.postObject(url, "LoadRule", arr, this, new Handler() {
            public void handleMessage(android.os.Message msg) {

                try {
                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                    if (ajaxInfo.IsSuccess) {
                        JSONObject obj = (JSONObject) ajaxInfo.Obj;
                        if (obj != null) {
                            // For example, itemAmount 100 and free_amount 15 give payAmount 85.
                            // Both edits then show 85, so the change starts at 0.
                            ruleAmount = obj.getDouble("free_amount");
                            drpBalance = obj.getDouble("drp_amount");
                            payAmount = itemAmount - ruleAmount;

                            ruleAmountTxt.setText(String.valueOf(Formatdouble(ruleAmount, 2)));
                            payAmountEdit.setText(String.valueOf(Formatdouble(payAmount, 2)));
                            amountEdit.setText(String.valueOf(Formatdouble(payAmount, 2)));

                            // Called only after drpBalance is set, because initPayment reads
                            // drpBalance to choose the default method.
                            getPayType(); // 获取支付方式

                            setFocus(amountEdit);
                        }
                    } else {
                        DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 4);
                    }

                } catch (Exception ex) {
                    DialogJst.showError(mBaseActivity, ex, 4);
                }

            }

        });
    }

    /**
     * new BigDecimal(double) keeps the exact binary value, so 2.675, stored as slightly less than
     * that, rounds to 2.67 under HALF_UP.
     */
    private double Formatdouble(double d, int len) {
        BigDecimal b = new BigDecimal(d);
        return b.setScale(len, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    //初始化支付方式
    private void initPayment(ArrayList<String> pList) {
        // A positive balance forces balance payment as the default. Otherwise the payType saved in
        // mSp is used.
        if (drpBalance > 0) {
            paymentData.put("payment", "余额支付");
            paymentTxt.setText("余额支付");
        } else {
            String payment = this.mSp.getString("payType");
            // With no saved type, or a saved balance type, the first entry is taken, so the list
            // must not be empty. A saved type missing from the list leaves paymentData unset, and
            // pay() then asks for a method.
            if (StringUtil.isEmpty(payment) || payment.equals("余额支付")) {
                paymentData.put("payment", pList.get(0));
                paymentTxt.setText(pList.get(0));
            } else {
                if (pList.contains(payment)) {
                    paymentData.put("payment", payment);
                    paymentTxt.setText(payment);
                    // Prepayment without an existing order switches the screen to prepay-only
                    // mode.
                    if ("预支付".equals(payment) && StringUtil.isEmpty(order_id)) {
                        this.setYZF();
                    }
                }
            }
        }

        for (String pay : pList) {
            JSONObject py = new JSONObject();
            py.put("value", pay);
            py.put("text", pay);
            // Only an entry exactly equal to the balance name gets the amount label, such as
            // 余额支付(￥12.50). An entry that carries a ":extra" suffix keeps its plain text.
            if (pay.equals("余额支付")) {
                py.put("text", "余额支付(￥" + new DecimalFormat("0.00").format(drpBalance) + ")");
            }
            paymentList.add(py);
        }
    }

    /**
     * The change is tendered minus payable, both read from the edit fields, with empty text
     * counted as 0. For example, 100 minus 85.5 shows 14.5; a smaller tendered amount shows a
     * negative value.
     */
    private void CalcReturnAmount() {
        String pAmount = payAmountEdit.getText().toString();
        String amount = amountEdit.getText().toString();

        double _pAmount = 0;
        if (!StringUtil.isEmpty(pAmount)) {
            _pAmount = StringUtil.toDouble(pAmount);
        }
        double _amount = 0;
        if (!StringUtil.isEmpty(amount)) {
            _amount = StringUtil.toDouble(amount);
        }

        returnAmountTxt.setText(String.valueOf(Formatdouble(_amount - _pAmount, 2)));
    }

    View.OnClickListener btnClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view == backBtn) {
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            } else if (view == payBtn) {
                // Both pickers use request code 100. onActivityResult tells them apart by the
                // returned "method" extra.
                Intent it = new Intent(ErpStoreFrontBillPayActivity.this, JstSearchListActivity.class);
                Bundle b = new Bundle();
                b.putString("title", "选择支付方式");
                b.putString("method", "payment");
                b.putString("jsonStr", paymentList.toJSONString());
                it.putExtras(b);
                startActivityForResult(it, 100);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            } else if (view == shipBtn) {
                Intent it = new Intent(ErpStoreFrontBillPayActivity.this, ErpStoreFrontBillShipmentActivity.class);

                Bundle b = new Bundle();
                b.putString("title", "选择货运方式");
                b.putString("method", "shipment");
                // The current shipment JSON is passed so the picker starts from the existing
                // selection.
                b.putString("shipmentData", shipmentData.toJSONString());
                b.putString("source", mSource);

                it.putExtras(b);
                startActivityForResult(it, 100);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            } else if (view == submitBtn) {
                // Submit is disabled to block double taps. Every failing exit in pay(), and the
                // request callbacks, enable it again after 500 ms.
                submitBtn.setClickable(false);
                if (hasFixPrice) {
                    showHasFixPriceDialog();
                } else {
                    pay();
                }
            }
        }
    };

    private void showHasFixPriceDialog() {
        // The first handler keeps hasFixPrice true, so isautosaverule is sent as true. The second
        // clears it before paying. Either way pay() runs.
        DialogJst.sendConfrimMessage(ErpStoreFrontBillPayActivity.this, "商品价格已修改，请确认是否自动生成特殊价格策略？", new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                pay();
            }
        }, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                hasFixPrice = false;
                pay();
            }
        });

    }

    //提交操作
    private void pay() {
        String payment = paymentData.getString("payment");
        if (StringUtil.isEmpty(payment)) {
            showToast("请选择支付方式");
            submitBtn.postDelayed(new Runnable() {
                public void run() {
                    submitBtn.setClickable(true);
                }
            }, 500);
            return;
        } else {
            // For example, "X:abc" becomes "X". The extra part is never sent.
            if (payment.contains(":")) {
                payment = payment.split(":")[0];
            }

        }

        JSONObject pay = new JSONObject();
        // The tendered amount is rounded to two places, and stays 0 when the field is empty.
        String pAmount = amountEdit.getText().toString();
        double amount = 0;
        if (!StringUtil.isEmpty(pAmount)) {
            amount = StringUtil.toDouble(pAmount);
            amount = Formatdouble(amount, 2);
        }

        // For prepayment the tendered field is ignored and payAmount, which excludes freight, is
        // used instead.
        if ("预支付".equals(payment)) {
            amount = payAmount;
        }
        //余额判断
        if (payment.equals("余额支付") && amount > drpBalance) {
            showToast("余额不足");
            submitBtn.postDelayed(new Runnable() {
                public void run() {
                    submitBtn.setClickable(true);
                }
            }, 500);
            return;
        }

        // The required total includes freight. For example, payAmount 85 and freight 10 give 95,
        // so a tendered 90 is refused.
        double pay_amount = Formatdouble(payAmount + freight, 2);
        if (pay_amount > amount) {
            showToast("支付金额不能小于应付金额");
            submitBtn.postDelayed(new Runnable() {
                public void run() {
                    submitBtn.setClickable(true);
                }
            }, 500);
            return;
        }

        // "amount" is sent as a string and "pay_amount" as a number, and both hold the required
        // total, not the tendered value.
        pay.put("amount", "" + Formatdouble(pay_amount, 2));

        pay.put("pay_amount", pay_amount);
        pay.put("pamount", "" + Formatdouble(this.pAmount, 2));
        pay.put("payment", payment);

        //物流信息
        if (shipmentData != null) {
            pay.put("shipment", shipmentData.getString("shipment"));
            pay.put("receiver_name", shipmentData.getString("receiver_name"));
            pay.put("receiver_mobile", shipmentData.getString("receiver_mobile"));
            pay.put("receiver_state", shipmentData.getString("receiver_state"));
            pay.put("receiver_city", shipmentData.getString("receiver_city"));
            pay.put("receiver_district", shipmentData.getString("receiver_district"));
            pay.put("receiver_address", shipmentData.getString("receiver_address"));
            pay.put("lc_id", shipmentData.getString("lc_id"));
            pay.put("lc_name", shipmentData.getString("lc_name"));
            pay.put("lc_name", shipmentData.getString("lc_name"));
            pay.put("freight", shipmentData.getString("freight"));
        }
        JSONObject co = new JSONObject();
        co.put("_noRepeat", timeStamp);
        // Distribution sends the distributor as supplier_id and supplier_name. Other sources need
        // both wms and drp JSON; if either is missing, co holds only _noRepeat.
        if ("Distribution".equals(mSource)) {
            if (drpvalue != null) {
                co.put("supplier_id", drpvalue.getString("drp_id"));
                co.put("supplier_name", drpvalue.getString("drp_name"));
                co.put("order_id", order_id);
                co.put("isautosaverule", hasFixPrice);
            }
        } else {
            if (wmsvalue != null && drpvalue != null) {
                co.put("drp_id", drpvalue.getString("drp_id"));
                co.put("drp_name", drpvalue.getString("drp_name"));
                co.put("wms_co_id", wmsvalue.getString("wms_co_id"));
                co.put("order_id", order_id);
                co.put("isautosaverule", hasFixPrice);
            }
        }

        // The request is sent only when at least one SKU exists.
        if (skuList != null && skuList.size() > 0) {

            // The server reads the arguments by position: SKUs, pay, co, remark, then the scan
            // flag, which defaults to "1" when the extra was absent.
            List<Object> arr = new ArrayList<Object>();
            arr.add(skuList.toJSONString());
            arr.add(pay.toJSONString());
            arr.add(co.toJSONString());
            arr.add(remark); //备注
            if (isScan != null) {
                arr.add(isScan);
            } else {
                arr.add("1");
            }
            if ("Distribution".equals(mSource)) {
                mBaseUrl = "/app/storefront/drpbill/sale_new.aspx";
            }
            JustRequestUtil.post(ErpStoreFrontBillPayActivity.this, mBaseUrl, "PosCheckout", arr, new RequestCallBack<JSONObject>() {
                @Override
                public void onSuccess(final JSONObject obj, String jsonStr) {
                    submitBtn.postDelayed(new Runnable() {
                        public void run() {
                            submitBtn.setClickable(true);
                        }
                    }, 500);
                    // RESULT_OK is set before the response is checked, so the caller sees OK even
                    // when stock was short or no order came back.
                    setResult(RESULT_OK);
                    if (obj != null) {

                        String outStock = obj.getString("outstock");
                        // Any out-of-stock entry shows an error and stops before printing,
                        // clearing or closing.
                        if (!StringUtil.isEmpty(outStock)) {
                            List<String> outList = JSON.parseArray(outStock, String.class);
                            if (outList != null && outList.size() > 0) {
                                DialogJst.showError(mBaseActivity, "包含库存不足的商品", 2);
                                return;
                            }
                        }
                        // The local order_id hides the field and is final so the confirm listener
                        // can use it.
                        final String order_id = obj.getString("order_id");
                        String io_id = obj.getString("io_id");

                        // Printing and the summary run when either an order or an after-sale id
                        // came back. A print exception is shown but does not stop the summary
                        // dialog.
                        if (!StringUtil.isEmpty(order_id) || !StringUtil.isEmpty(io_id)) {
                            try {
                                PrintOrder(order_id);
                            } catch (Exception e) {
                                DialogJst.showError(mBaseActivity, e, 4);
                            }

                            String txt_order = "";
                            if (!StringUtil.isEmpty(order_id)) {
                                txt_order = "已生成订单：" + order_id + "\n";
                            }
                            String txt_io = "";
                            if (!StringUtil.isEmpty(io_id)) {
                                txt_io = "已生成售后单：" + io_id + "";
                            }
                            DialogJst.showError(mBaseActivity, txt_order + txt_io, 0, new DialogJst.OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    // On confirm, the AppConfig entry for the launch key is
                                    // cleared. The event then carries the bill type (default -1),
                                    // the new order id and the current time, and the screen
                                    // finishes.
                                    Intent it = getIntent();
                                    String _key = it.getStringExtra("key");
                                    if (!StringUtil.isEmpty(_key)) {
                                        if (AppConfig.map.containsKey(_key)) {
                                            AppConfig.setMapVal(_key, null);
                                        }
                                    }
                                    int billType = getIntent().getIntExtra("type", -1);
                                    NotifyEventMessage messageEvent = new NotifyEventMessage(billType,
                                            order_id, DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss"));
                                    sentEvent(messageEvent);
                                    finish();
                                    overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                                }
                            });

                            // The saved draft is deleted right away, without waiting for the
                            // dialog to be confirmed.
                            if (!StringUtil.isEmpty(mKey)) {
                                deleteSaveData(mKey);
                            }
                        } else {
                            showToast("订单生成不成功");
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String e) {
                    // A failed checkout enables submit again and shows the server message. No
                    // money state changes, so the user can retry.
                    isdo = false;
                    submitBtn.postDelayed(new Runnable() {
                        public void run() {
                            submitBtn.setClickable(true);
                        }
                    }, 500);
                    DialogJst.showError(mBaseActivity, e, 4);
                }
            });


        } else {
            showToast("没有任何商品信息");
            submitBtn.postDelayed(new Runnable() {
                public void run() {
                    submitBtn.setClickable(true);
                }
            }, 500);
        }
    }

    //只用预支付一种支付方式
    private void setYZF() {
        // Prepay-only mode locks shipping to pickup and hides the tendered and change rows.
        // Because the tendered field is hidden, pay() uses payAmount.
        shipBtn.setClickable(false);
        moreIv2.setVisibility(View.GONE);
        returnAmount.setVisibility(View.GONE);
        editAmount.setVisibility(View.GONE);
        paymentTxt.setText("预支付");
        shipmentTxt.setText("现场取货");

        paymentData.put("payment", "预支付");
        shipmentData.put("shipment", "现场取货");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 100) {
            String s = data.getStringExtra("value");
            String method = data.getStringExtra("method");
            JSONObject o = JSONObject.parseObject(s);

            // Views hidden by setYZF are shown again first, so choosing any other method leaves
            // prepay-only mode. Choosing prepay again re-applies it just below.
            moreIv2.setVisibility(View.VISIBLE);
            returnAmount.setVisibility(View.VISIBLE);
            editAmount.setVisibility(View.VISIBLE);
            shipBtn.setClickable(true);

            if (method.equals("payment")) {
                String payment = o.getString("value");
                paymentData.put("payment", payment);
                paymentTxt.setText(payment);

                if ("预支付".equals(payment) && StringUtil.isEmpty(order_id)) {
                    setYZF();
                }
                // The chosen type is saved so the next initPayment can pick it as the default.
                this.mSp.putString("payType", payment);
            } else if (method.equals("shipment")) {
                String shipment = o.getString("shipment");
                if (shipment.equals("快递")) {
                    try {
                        String shipmentString = o.getString("receiver_state") + " " + o.getString("receiver_city") + " " + o.getString("receiver_district");
                        shipmentTxt.setText(shipmentString);
                        // A missing freight is read as 0. payAmount itself is unchanged and only
                        // the shown payable adds freight, so payAmount 85 with freight 12 shows
                        // 97.
                        freight = o.getDoubleValue("freight");
                        if (freight >= 0) {
                            payAmountEdit.setText(String.valueOf(Formatdouble(payAmount + freight, 2)));
                            CalcReturnAmount();
                        }
                    } catch (Exception e) {
                        DialogJst.showError(mBaseActivity, e, 3);
                    }
                } else {
                    // Pickup resets freight to 0 and restores the payable display to payAmount.
                    shipmentTxt.setText("现场取货");
                    freight = 0;
                    payAmountEdit.setText(String.valueOf(Formatdouble(payAmount + freight, 2)));
                    CalcReturnAmount();
                }

                // The whole picker result replaces shipmentData, including "shipment", which pay()
                // sends.
                shipmentData = o;
            }

        } else if (resultCode == 6) {
            String msg = data.getStringExtra("text");
            showToast(msg);
        }
    }

    /**
     * Posts DeleteHang with the saved key. On success nothing is done; only an exception raised
     * while reading the reply is shown.
     */
    private void deleteSaveData(String _key) {
        List<Object> pList = new ArrayList<Object>();
        pList.add(_key);
        if ("Distribution".equals(mSource)) {
            mBaseUrl = "/app/storefront/drpbill/sale_new.aspx";
        }
        WMSHttpUtil.postObject(mBaseUrl, "DeleteHang", pList, this, new Handler() {
            public void handleMessage(android.os.Message msg) {
                try {
                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                    if (ajaxInfo.IsSuccess) {
                        //删除缓存成功
                    }
                } catch (Exception ex) {
                    DialogJst.showError(mBaseActivity, ex, 4);
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    protected void sentEvent(NotifyEventMessage messageEvent) {
        EventBus.getDefault().post(messageEvent);
    }


    @Override
    protected void onDestroy() {
        // Unregistering first stops events from reaching a screen that is being torn down.
        EventBus.getDefault().unregister(this);
        backBtn = null;
        titleTxt = null;

        setContentView(new View(getApplication()));
        super.onDestroy();
    }

    // Called when an event is posted to the EventBus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object messageEvent) {
    }

    /**
     * Distribution with a distributor asks PaymentsAccount for that drp_id. Every other case asks
     * Payments with no arguments.
     */
    private void getPayType() {
        List<Object> par = new ArrayList<Object>();
        String url;
        String method;
        if ("Distribution".equals(mSource) && drpvalue != null) {
            par.add(drpvalue.getString("drp_id"));
            url = "/app/storefront/drpbill/Pay.aspx";
            method = "PaymentsAccount";
        } else {
            method = "Payments";
            url = "/app/storefront/bill/Pay.aspx";
        }

        JustRequestUtil.post(this, url, method, par, new RequestCallBack<String>() {


            @Override
            public void onSuccess(String obj, String jsonStr) {

                ArrayList<String> list = new ArrayList<String>();
                JSONObject jsonObject = JSONObject.parseObject(obj);
                // Each key is a payment name, and a non-empty value is appended after a colon. For
                // example, key "X" with value "7" becomes "X:7", and pay() later sends only "X".
                Set<String> keys = jsonObject.keySet();
                for (String key : keys) {
                    String value = jsonObject.getString(key);
                    if (!StringUtil.isEmpty(value)) {
                        key += ":" + value;
                    }
                    list.add(key);
                }
                initPayment(list);
            }

            @Override
            public void onFailure(int errorCode, String e) {
                // On failure, the drpbill Payments call is tried with the same arguments and
                // expects a plain list of names. If that fails too, the error is shown and no
                // methods are loaded.
                JustRequestUtil.post(ErpStoreFrontBillPayActivity.this, "/app/storefront/drpbill/Pay.aspx", "Payments", par, new RequestCallBack<ArrayList<String>>() {


                    @Override
                    public void onSuccess(ArrayList<String> obj, String jsonStr) {

                        ArrayList<String> pList = obj;
                        initPayment(pList);
                    }

                    @Override
                    public void onFailure(int errorCode, String e) {
                        DialogJst.showError(mBaseActivity, e, 4);
                    }
                });
            }
        });
    }
}
