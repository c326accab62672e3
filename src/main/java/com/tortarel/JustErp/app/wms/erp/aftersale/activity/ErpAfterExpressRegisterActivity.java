/*
 * Registers returned parcels on a scanner: the operator scans a waybill number, which is cleaned
 * up and saved against a courier company through the after-sale service. Pressing Enter takes one
 * of two paths. With auto-detect off, it saves at once with the company picked by hand. With
 * auto-detect on, it calls checkLid, whose server lookup may replace the company with a name from
 * mExpList (filled at start by loadExpressInfo) or ask the operator to confirm. Both paths end in
 * doSaveData, which fires loadUnpackingTip, prepends the server message to a running log and bumps
 * per-company counts that reflashTable draws as a table.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.aftersale.model.LidCheckEntity;
import com.tortarel.JustErp.app.wms.erp.aftersale.model.LidCheckResult;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.nightwhistler.htmlspanner.HtmlSpanner;
import net.nightwhistler.htmlspanner.handlers.TableHandler;

public class ErpAfterExpressRegisterActivity extends ErpBaseActivity implements View.OnClickListener {

    private TextView expressCompanyText, lastLsText, lastMsgText, totalText;
    private EditText expressCodeEdit;
    private TextView settingTV;
    /**
     * Successful registrations per company name for the life of this screen; reflashTable sums
     * them for the total row.
     */
    private Map<String, Integer> mLsSum = new HashMap<String, Integer>();
    /**
     * Log of server messages with the newest first, each prepended followed by a newline.
     */
    private String recordMsg = "";
    /**
     * Company names from the server, used only to accept a name returned by checkLid; it stays
     * empty until loadExpressInfo succeeds, and while empty no detected name is ever accepted.
     */
    List<String> mExpList = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_after_express_register);
        setTitle("快递登记");
        findViewById(R.id.layout_choose_express).setOnClickListener(this);
        expressCompanyText = (TextView) findViewById(R.id.tv_ecompany);
        lastLsText = (TextView) findViewById(R.id.tv_ls_last);
        lastMsgText = (TextView) findViewById(R.id.tv_msg_last);
        totalText = (TextView) findViewById(R.id.tv_total);
        settingTV = findViewById(R.id.setting_tv);
        expressCodeEdit = (EditText) findViewById(R.id.ed_express_code);
        findViewById(R.id.setting_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 设置快递登记规则
                RouterUtil.startActivity(ErpAfterExpressRegisterActivity.this, "/wms/afterSale/express_regist_setting");
            }
        });

        // Every editor action is reported as handled, including ones that are not Enter, because
        // the listener always returns true.
        expressCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    /* 自动识别开关关闭 */
                    if (!JustSP.get().getBoolean(SpConstant.EXPRESS_REGIST_EXP_CHECK)) {
                        // In manual mode a company must be chosen before anything is sent; the
                        // field is cleared and refocused so the next scan starts clean.
                        String expressCompany = expressCompanyText.getText().toString();
                        if (StringUtil.isEmpty(expressCompany)) {
                            showToast("请选择快递公司");
                            setFocusAndSetTextNoDelay(expressCodeEdit, "");
                            return true;
                        }

                        // trim only removes outer spaces, so a blank entry is rejected here, and
                        // inner spaces are stripped next, e.g. "JD 123" becomes "JD123".
                        String expressCode = expressCodeEdit.getText().toString().trim();
                        if (StringUtil.isEmpty(expressCode)) {
                            showToast("请输入快递单号");
                            setFocusAndSetTextNoDelay(expressCodeEdit, "");
                            return true;
                        }

                        /* 去掉单号中的空格 */
                        expressCode = expressCode.replaceAll(" ", "");
                        /*去掉京东快递单编码中的后缀*/
                        boolean jdSwitch = JustSP.get().getBoolean(SpConstant.EXPRESS_REGIST_JD_SWITCH);
                        // With the JD switch on, the number is cut at its first hyphen, e.g.
                        // "JD123-1-1" becomes "JD123"; only the exact prefixes "JD" and "jd"
                        // qualify, not "Jd".
                        if (jdSwitch && (expressCode.startsWith("JD")
                                || expressCode.startsWith("jd"))) {
                            if (expressCode.contains("-")) {
                                expressCode = expressCode.substring(0, expressCode.indexOf("-"));
                            }
                        }

                        // The prefix is removed if the label carries it, so only the company name
                        // is sent.
                        expressCompany = expressCompany.replace("当前：", "");
                        // doSaveData is asynchronous, so the number is shown and the field cleared
                        // before the server answers, even for numbers the server later refuses.
                        doSaveData(expressCompany, expressCode);
                        /* 展示结果 */
                        lastLsText.setText(expressCode);
                        setFocusAndSetTextNoDelay(expressCodeEdit, "");
                    } else {

                        // In auto-detect mode no company is required here; it is checked after the
                        // server lookup in checkLid. An empty entry here keeps the field as it is
                        // rather than clearing it.
                        String expressCode = expressCodeEdit.getText().toString().trim();
                        if (StringUtil.isEmpty(expressCode)) {
                            showToast("请输入快递单号");
                            return true;
                        }
                        expressCode = expressCode.replaceAll(" ", "");
                        /*去掉京东快递单编码中的后缀*/
                        boolean jdSwitch = JustSP.get().getBoolean(SpConstant.EXPRESS_REGIST_JD_SWITCH);
                        if (jdSwitch && (expressCode.startsWith("JD")
                                || expressCode.startsWith("jd"))) {
                            if (expressCode.contains("-")) {
                                expressCode = expressCode.substring(0, expressCode.indexOf("-"));
                            }
                        }

                        /*单号校验*/
                        checkLid(expressCode);
                    }
                }
                return true;
            }
        });

        /* 请求初始焦点 */
        setFocus(expressCodeEdit);
        /* 加载快递列表 */
        loadExpressInfo();
    }

    /**
     * 包裹登记-检测包裹状态
     */
    private void loadUnpackingTip(final String lId) {
        // The tip is on unless the preference was explicitly set to false, since true is passed as
        // the default.
        boolean query = JustSP.get().getBoolean(SpConstant.EXPRESS_REGIST_UNPACKING_TIP, true);
        if (!query) {
            return;
        }

        // The endpoint takes an array of numbers; only the one just saved is sent.
        JSONArray array = new JSONArray();
        array.add(lId);
        JustRequestUtil.postWebapi(this,
                "/webapi/afterSaleApi/express/unpacking/check", array,
                new DataListener<LidCheckResult>() {
                    @Override
                    public void onSuccess(int tag, BaseResponse<LidCheckResult> response) {
                        if (response.isSuccess() && response.hasData() && !response.data.isEmpty()) {
                            for (LidCheckEntity entity : response.data) {
                                // Matches the number ignoring case and announces by voice and
                                // toast once for each matching entry flagged as priority.
                                if (StringUtil.equalsIgnoreCase(lId, entity.lId) && entity.isPriority) {
                                    speak("优先处理拆包，请分开放置");
                                    ToastUtil.getInstance().showToast("优先处理拆包，请分开放置");
                                }
                            }
                        }
                    }

                    // Failures are ignored; the tip is advisory and does not affect the save
                    // already sent.
                    @Override
                    public void onFailure(int tag, BaseResponse<LidCheckResult> response) {

                    }
                });
    }

    /**
     * 包裹登记-检测单号
     *
     * @param lId
     */
    private void checkLid(final String lId) {
        JSONObject body = new JSONObject();
        body.put("lId", lId);
        // The loading dialog opened here is closed on every path: directly on an early return or a
        // cancel, otherwise by doSaveData's callbacks after afterLidCheck.
        DialogJst.startLoading(this);
        JustRequestUtil.postWebapi(getApplicationContext(), "/webapi/WaybillApi/LogisticsCompany/CheckLogistics", body, new DataListener<LidCheckEntity>() {
            @Override
            public void onSuccess(int tag, BaseResponse<LidCheckEntity> response) {
                // The label is read when the reply arrives, so a company chosen while waiting is
                // the one used.
                String expressCompany = expressCompanyText.getText().toString();
                // Only a match whose name is also in mExpList is saved without a prompt, and the
                // label is switched to that name; a match with an unknown name is treated like no
                // match.
                if (response.isSuccess() && response.hasData() && response.data.match) {
                    String name = getLocalMatchExpName(response.data.lc_name);
                    if (StringUtil.isNotEmpty(name)) {
                        expressCompanyText.setText(name);
                        afterLidCheck(name, lId);
                    } else {
                        if (StringUtil.isEmpty(expressCompany)) {
                            DialogJst.stopLoading();
                            showToast("请选择快递公司");
                            setFocusAndSetTextNoDelay(expressCodeEdit, "");
                            return;
                        }
                        /*不符合快递单号校验规则，请核实*/
                        DialogJst.sendConfirmMessage(ErpAfterExpressRegisterActivity.this, "不符合快递单号校验规则，请核实", new DialogJst.OnActionListener() {
                            @Override
                            public void onConfirm() {
                                afterLidCheck(expressCompany, lId);
                            }

                            @Override
                            public void onCancel() {
                                DialogJst.stopLoading();
                                setFocusAndSetTextNoDelay(expressCodeEdit, "");
                            }
                        }, "仍然登记", "取消");
                    }
                } else {
                    // No match, an unsuccessful response or an empty body all get the same company
                    // check and confirmation as an unknown name.
                    if (StringUtil.isEmpty(expressCompany)) {
                        DialogJst.stopLoading();
                        showToast("请选择快递公司");
                        setFocusAndSetTextNoDelay(expressCodeEdit, "");
                        return;
                    }
                    /*不符合快递单号校验规则，请核实*/
                    DialogJst.sendConfirmMessage(ErpAfterExpressRegisterActivity.this, "不符合快递单号校验规则，请核实", new DialogJst.OnActionListener() {
                        @Override
                        public void onConfirm() {
                            afterLidCheck(expressCompany, lId);
                        }

                        @Override
                        public void onCancel() {
                            DialogJst.stopLoading();
                            setFocusAndSetTextNoDelay(expressCodeEdit, "");
                        }
                    }, "仍然登记", "取消");
                }
            }

            @Override
            public void onFailure(int tag, BaseResponse<LidCheckEntity> response) {
                // When the lookup itself fails, the number is saved with the selected company
                // without asking for confirmation.
                String expressCompany = expressCompanyText.getText().toString();
                if (StringUtil.isEmpty(expressCompany)) {
                    DialogJst.stopLoading();
                    showToast("请选择快递公司");
                    setFocusAndSetTextNoDelay(expressCodeEdit, "");
                    return;
                }

                afterLidCheck(expressCompany, lId);
            }
        });
    }

    /**
     * 根据本地的快递名称数据查询正确快递
     *
     * @param name
     */
    private String getLocalMatchExpName(String name) {
        // An empty string means no match, which the caller tests with isNotEmpty.
        if (mExpList == null || mExpList.isEmpty()) {
            return "";
        }
        for (String exp : mExpList) {
            if (StringUtil.equals(exp, name)) {
                return exp;
            }
        }
        return "";
    }

    /**
     * 保存快递信息
     */
    private void afterLidCheck(String expressCompany, String lId) {
        // Shared by every checkLid outcome that goes on to save.
        doSaveData(expressCompany, lId);
        /* 展示结果 */
        lastLsText.setText(lId);
        setFocusAndSetTextNoDelay(expressCodeEdit, "");
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on each resume so changes made on the settings screen show when returning; e.g.
        // both switches on gives "京东忽略后缀,自动识别", only auto-detect gives "自动识别", neither gives
        // "请选择".
        String text = "";

        boolean jdSwitch = JustSP.get().getBoolean(SpConstant.EXPRESS_REGIST_JD_SWITCH);
        if (jdSwitch) {
            text += "京东忽略后缀";
        }
        boolean expCheck = JustSP.get().getBoolean(SpConstant.EXPRESS_REGIST_EXP_CHECK);
        if (expCheck) {
            text += ((StringUtil.isEmpty(text) ? "" : ",") + "自动识别");
        }
        settingTV.setText(StringUtil.isEmpty(text) ? "请选择" : text);
    }

    /**
     * Only the company row is registered with this listener, so any click opens the company list;
     * request code 400 is matched in onActivityResult.
     */
    @Override
    public void onClick(View view) {

        Intent intent = new Intent(this, ExpressListActivity.class);
        startActivityForResult(intent, 400);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The "company" extra replaces the label; cancelled or other results leave it unchanged.
        if (requestCode == 400 && resultCode == RESULT_OK) {
            String company = intent.getStringExtra("company");
            expressCompanyText.setText(company);

        }
    }


    /**
     * The unpacking check runs alongside the save and is not awaited; the save sends company and
     * number as positional parameters of the ExpressScanSaveData call.
     */
    private void doSaveData(final String company, String lId) {
        loadUnpackingTip(lId);
        /* 保存快递信息 */
        List<Object> param = new ArrayList<Object>();
        param.add(company);
        param.add(lId);

        JustRequestUtil.post(this, "/mobile/service/aftersale/pda.aspx", "ExpressScanSaveData", param, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object result, String message) {
                DialogJst.stopLoading();

                String msg = result.toString();

                // Only the text before "|||" is kept, e.g. "A|||B" becomes "A".
                if (StringUtil.isNotEmpty(msg) && msg.contains("|||")) {
                    msg = msg.substring(0, msg.indexOf("|||"));
                }

                // Replies ending in "已登记" (already registered) or "不是有效的快递单" (not a valid waybill)
                // are shown as errors and are not logged or counted.
                if (msg.endsWith("已登记")) {
                    DialogJst.showError(ErpAfterExpressRegisterActivity.this, msg, 3);
                } else if (msg.endsWith("不是有效的快递单")) {
                    DialogJst.showError(ErpAfterExpressRegisterActivity.this, msg, 3);
                } else {
                    // Any other reply counts as a success: it is logged, and the company's count
                    // rises, e.g. from 2 to 3, or starts at 1 for a new company.
                    recordMsg = msg + "\n" + recordMsg;
                    lastMsgText.setText(recordMsg);

                    if (mLsSum.containsKey(company)) {
                        mLsSum.put(company, mLsSum.get(company) + 1);
                    } else {
                        mLsSum.put(company, 1);
                    }
                    reflashTable();
                    showToast("登记成功");
                }
                // The field is cleared after either branch, ready for the next scan.
                setFocusAndSetTextNoDelay(expressCodeEdit, "");
            }

            @Override
            public void onFailure(int code, String msg) {
                // Failure also closes the loading dialog that checkLid may have opened.
                DialogJst.stopLoading();
                DialogJst.showError(ErpAfterExpressRegisterActivity.this, msg, 3);
                setFocusAndSetTextNoDelay(expressCodeEdit, "");
            }
        });

    }

    /**
     * 刷新快递登记结果视图
     */
    private void reflashTable() {
        // Builds a header row, one row per company in HashMap order (which is not fixed), then a
        // total row; e.g. counts A=2 and B=1 give a total of 3.
        StringBuffer buffer = new StringBuffer();
        buffer.append("<table>");
        buffer.append("<tr><td>快递公司</td><td>登记数量</td></tr>");
        int totalCount = 0;
        for (Map.Entry<String, Integer> entry : mLsSum.entrySet()) {
            buffer.append("<tr>");
            buffer.append(String.format("<td>%s</td>", entry.getKey()));
            buffer.append(String.format("<td>%d</td>", entry.getValue()));
            buffer.append("</tr>");

            totalCount += entry.getValue();
        }
        buffer.append(String.format("<tr><td>合计总数</td><td>%d</td></tr>", totalCount));
        buffer.append("</table>");
        HtmlSpanner htmlSpanner = new HtmlSpanner();
        TableHandler tableHandler = new TableHandler();
        // The table takes 90% of screenWidth with a text size of 25.
        tableHandler.setTableWidth((int) (0.9 * screenWidth));
        tableHandler.setTextSize(25f);

        // Registering the handler for "table" makes HtmlSpanner draw the markup as a table in the
        // TextView.
        htmlSpanner.registerHandler("table", tableHandler);

        totalText.setText(htmlSpanner.fromHtml(buffer.toString()));
    }


    /**
     * 加载登记快递列表
     */
    private void loadExpressInfo() {
        // A null result is treated as empty, and the list is cleared and refilled rather than
        // replaced, so mExpList stays the same object. On failure an error is shown and the
        // previous list is kept.
        JustRequestUtil.post(getApplicationContext(), "/mobile/service/aftersale/pda.aspx", "ExpressScanGetExpress", new RequestCallBack<ArrayList<String>>() {
            @Override
            public void onSuccess(ArrayList<String> result, String message) {
                if (result == null) {
                    result = new ArrayList<>();
                }

                mExpList.clear();
                mExpList.addAll(result);

            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(ErpAfterExpressRegisterActivity.this, msg, 2);
            }
        });
    }
}
