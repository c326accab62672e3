/*
 * Records a manual payment against one order. After the views are bound, it loads the payment
 * methods into a spinner and the receiving bank accounts into a popup list that is reused. It also
 * fills the pay date with the current time and lets the user change it through a time selector
 * that is built on first use. On submit the form is checked, packed into a PayRequestBean and sent
 * as one JSON string. On success the screen closes with RESULT_OK for the screen that launched it.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.ordercenter.adapter.SpinnerAdapter;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.BankAccountBean;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.PayRequestBean;
import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.TimeSelector;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.CommonTagFlowBean;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.dalreren.ListPopupView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.jaltador.small.Small;

public class HandworkPayOrderActivity extends MobileBaseActivity implements View.OnClickListener {
    /**
     * Order id from the "o_id" intent extra, or 0 when that extra is absent.
     */
    private int o_id;
    private TimeSelector timeSelector;
    private Spinner mSpinner;
    private TextView mTvPayDate;
    private EditText mEditPayOrder;
    private EditText mEditAmount;
    private EditText mEditAccount;
    private Button mBtnSubmit;
    /**
     * Name of the spinner entry last reported as selected. It stays null until a selection
     * arrives, and the submit check stops on null.
     */
    private String payType;
    private List<CommonTagFlowBean> payTypes=new ArrayList<>();
    private List<CommonTagFlowBean> mBankReceiver = new ArrayList<>();
    private ListPopupView mLpvReceiver;
    /**
     * Account taken from the chosen popup entry. If the user never chooses one it stays null and
     * is sent as it is.
     */
    private String mReceiverAccount;
    private LinearLayout mLlReceiver;
    private TextView mTvReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handwork_pay_order);
        // Order matters here: initView must bind every view before initListen attaches listeners
        // and initData writes the default date and starts both loads.
        initView();
        initListen();
        initData();

    }

    /**
     * The selector is built only once, and its handler writes the picked time back into the date
     * field. Later calls only reapply the mode, title and no-looping setting, then open it at
     * dateStr, the field's current text.
     */
    private void showTimeSelector(String dateStr, String title) {
        if (timeSelector == null) {
            timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {

                @Override
                public void handle(String time) {
                    mTvPayDate.setText(time);
                }
            }, title);
        }
        timeSelector.setMode(TimeSelector.MODE.YMDHMS);
        timeSelector.setTitle(title);
        timeSelector.setIsLoop(false);
        timeSelector.show(dateStr);
    }

    private void initData() {
        initTitleLayout("手工支付");
        o_id = getIntent().getIntExtra("o_id", 0);
        // Pre-filling the date means the date check in onClick passes before the user touches the
        // field.
        mTvPayDate.setText(DateUtil.getNowTime("yyyy-MM-dd HH:mm"));
        loadPayWay();
       loadReceiverAccount(false);
    }

    private void loadPayWay() {
        // Asks the order service for the pay methods with no parameters. The callback runs through
        // a Handler created here on the thread that called loadPayWay.
        WMSHttpUtil.postObject("/mobile/service/order/order.aspx", "GetPayType", new LinkedList(), this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                AjaxInfo ajaxInfo = (AjaxInfo) message.obj;
                if (ajaxInfo.IsSuccess) {
                    JSONArray jsonArray= (JSONArray) ajaxInfo.Obj;
                    payTypes.clear();
                    // Keeps only the string entries of the returned array and drops anything else;
                    // for example ["A", 5, "B"] gives two entries, A and B.
                    for (Object o:jsonArray) {
                        if(o instanceof String){
                            payTypes.add(new CommonTagFlowBean((String) o,false));
                        }
                    }
                    // Each load installs a fresh adapter and listener, and the spinner position i
                    // maps directly into payTypes.
                    mSpinner.setAdapter(new SpinnerAdapter(payTypes,mBaseContext));
                    mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            payType=payTypes.get(i).mName;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                }
                // Returning true marks the message as handled. A failed load leaves the spinner
                // empty and payType null, so submission is blocked.
                return true;
            }
        }));
    }


    /**
     * Replaces the receiver list with the server's bank accounts, one entry built from each
     * account's bank name and account. When isJump is true the popup opens as soon as the data
     * arrives. Failures are ignored, so tapping the row then does nothing visible.
     */
    private void loadReceiverAccount(final boolean isJump) {
        JustRequestUtil.post(Small.getContext(), "/mobile/service/fms/fms.aspx", "GetBankAccountList", new RequestCallBack<List<BankAccountBean>>() {
            @Override
            public void onSuccess(List<BankAccountBean> data, String url) {
                mBankReceiver.clear();
                for (BankAccountBean bankAccountBean : data) {
                    mBankReceiver.add(new CommonTagFlowBean(bankAccountBean.bankName, bankAccountBean.account, false));
                }
                if (isJump) {
                    showReceiverPop();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {

            }
        });
    }

    private void showReceiverPop() {
        if (mLpvReceiver == null) {
            // The popup is created once around the mBankReceiver list object, which
            // loadReceiverAccount clears and refills in place rather than replacing.
            mLpvReceiver = new ListPopupView(this, mBankReceiver, "选择收款账号", true);
            mLpvReceiver.setOnItemSelectedListener(new ListPopupView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(ArrayList<CommonTagFlowBean> data) {
                    // Clears the previous choice first, so an empty selection leaves both the
                    // account and the shown name blank. Otherwise only the first selected entry is
                    // used.
                    mReceiverAccount = "";
                    mTvReceiver.setText("");
                    if (!CommonUtil.isEmptyList(data)) {
                        mReceiverAccount = data.get(0).tag;
                        mTvReceiver.setText(data.get(0).mName);
                    }
                }
            });
        }
        mLpvReceiver.show();
    }

    private void initListen() {
        mTvPayDate.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        mLlReceiver.setOnClickListener(this);
    }


    private void initView() {
        mSpinner = (Spinner) findViewById(R.id.spinner);
        mTvPayDate = (TextView) findViewById(R.id.tv_pay_date);
        mEditPayOrder = (EditText) findViewById(R.id.edit_pay_order);
        mEditAmount = (EditText) findViewById(R.id.edit_amount);
        mEditAccount = (EditText) findViewById(R.id.edit_account);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mLlReceiver = (LinearLayout) findViewById(R.id.ll_receiver);
        mTvReceiver = (TextView) findViewById(R.id.tv_receiver_name);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_pay_date) {
            showTimeSelector(mTvPayDate.getText().toString().trim(), "选择支付日期");
        } else if (id == R.id.btn_submit) {
            if (TextUtils.isEmpty(mTvPayDate.getText().toString().trim())) {
                showToast("请选择日期");
                return;
            }
            if (TextUtils.isEmpty(payType)) {
                showToast("请选择支付方式");
                return;
            }
            // payType is non-null here because of the check above. The external pay order number
            // is required except for cash payment ("现金支付") and cash on delivery ("货到付款").
            if (!payType.equals("现金支付") && !"货到付款".equals(payType)&&TextUtils.isEmpty(mEditPayOrder.getText().toString().trim())) {
                showToast("请输入支付单号");
                return;
            }
            // The amount is only checked for being non-blank and is sent as trimmed text without
            // parsing. The buyer account and the receiver are optional.
            if (TextUtils.isEmpty(mEditAmount.getText().toString().trim())) {
                showToast("请输入支付金额");
                return;
            }
            submit();


        } else if (id == R.id.ll_receiver) {
            // If no accounts are loaded yet, fetch them and let the callback open the popup;
            // otherwise open it at once.
            if (CommonUtil.isEmptyList(mBankReceiver)) {
                loadReceiverAccount(true);
            } else {
                showReceiverPop();
            }
        }
    }

    private void submit() {
        PayRequestBean payRequestBean = new PayRequestBean();
        payRequestBean.setOid(o_id);
        payRequestBean.setPayment(payType);
        payRequestBean.setPayDate(mTvPayDate.getText().toString().trim());
        payRequestBean.setOuterPayId(mEditPayOrder.getText().toString().trim());
        payRequestBean.setAmount(mEditAmount.getText().toString().trim());
        payRequestBean.setBuyerAccount(mEditAccount.getText().toString().trim());
        payRequestBean.setSellerAccount(mReceiverAccount);
        // Every payment sent from this screen carries pay type 1.
        payRequestBean.setPayType(1);
        List<Object> pars=new LinkedList<>();
        // The whole request travels as the single parameter of NewOrderPay, the bean serialized to
        // a JSON string.
        pars.add(JSONObject.toJSON(payRequestBean).toString());
        WMSHttpUtil.postObject("/mobile/service/order/order.aspx", "NewOrderPay", pars, this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                AjaxInfo ajaxInfo = (AjaxInfo) message.obj;
                if (ajaxInfo.IsSuccess) {
                    // RESULT_OK tells the launching screen that the payment was recorded. On
                    // failure the screen stays open with the form intact and shows the server's
                    // error message in a dialog.
                    setResult(RESULT_OK);
                    HandworkPayOrderActivity.this.finish();

                }else{
                    DialogJst.showError(HandworkPayOrderActivity.this.mBaseActivity,ajaxInfo.ErrorMsg,3);
                }
                return true;
            }
        }));
    }
}
