/*
 * Registers return parcels by courier tracking number. The user picks a courier in
 * ExpressListActivity, and the label shows it as "当前：" followed by the name. Each entered number
 * is posted together with that courier to the after-sale express scan endpoint. A reply ending in
 * the already-registered or not-a-valid-waybill text shows an error dialog. Any other reply is
 * added to the top of a message log, counted per courier and redrawn as a table with a grand
 * total. The counts exist only in memory for the life of the activity.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.nightwhistler.htmlspanner.HtmlSpanner;
import net.nightwhistler.htmlspanner.handlers.TableHandler;

public class ErpAfterExpressRegisterActivity extends ErpBaseActivity implements View.OnClickListener {
    private TextView expressCompanyText;
    private TextView lastLsText;
    private TextView lastMsgText;
    private TextView totalText;
    private EditText expressCodeEdit;
    /**
     * Successful registrations per courier name in this session. HashMap gives no fixed order, so
     * table rows can appear in any order.
     */
    private Map<String, Integer> mLsSum = new HashMap<String, Integer>();
    /**
     * Server replies, newest first, separated by newlines.
     */
    private String recordMsg = "";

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
        expressCodeEdit = (EditText) findViewById(R.id.ed_express_code);
        expressCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The listener returns true for every action, so the editor action is always
                // consumed.
                if (isKeyEnter(actionId, event)) {

                    // The courier is read back from the label. An empty label means none has been
                    // chosen yet, and the entered number is cleared.
                    String expressCompany = expressCompanyText.getText().toString();
                    if (StringUtil.isEmpty(expressCompany)) {
                        showToast("请选择快递公司");
                        expressCodeEdit.setText("");
                        return true;
                    }

                    String expressCode = expressCodeEdit.getText().toString();
                    // Only ordinary spaces are removed; "12 34 56", for example, becomes "123456".
                    // An entry made only of spaces is rejected as empty and stays in the field.
                    expressCode = expressCode.replaceAll(" ", "");
                    if (StringUtil.isEmpty(expressCode)) {
                        showToast("请输入快递单号");
                        return true;
                    }

                    // The "当前：" label prefix is stripped so that only the courier name is sent.
                    doSaveData(expressCompany.replace("当前：", ""), expressCode);

                    // The last number is shown and the field is cleared without waiting for the
                    // server's answer, so the next number can be entered at once.
                    lastLsText.setText(expressCode);
                    expressCodeEdit.setText("");
                }
                return true;
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The courier row is the only view given this listener, so any click opens the list.
        // onActivityResult does not check request code 100.
        Intent intent = new Intent(this, ExpressListActivity.class);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick keeps the previous courier.
        if (resultCode == RESULT_OK) {
            String company = data.getStringExtra("company");
            expressCompanyText.setText("当前：" + company);
        }
    }

    private void doSaveData(final String company, String expressCode) {
        // The server call takes positional arguments: the courier first, then the tracking number.
        List<Object> objArr = new ArrayList<Object>();
        objArr.add(company);
        objArr.add(expressCode);
        JustRequestUtil.post(this, "/app/wms/aftersale/expressScan.aspx", "SaveData", objArr, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object data, String tag) {
                String res = data.toString();
                // Replies are classified only by how their text ends. Both error endings leave the
                // counts and the log unchanged.
                if (res.endsWith(("已登记"))) {
                    DialogJst.showError(ErpAfterExpressRegisterActivity.this, res, 3);
                } else if (res.endsWith(("不是有效的快递单"))) {
                    DialogJst.showError(ErpAfterExpressRegisterActivity.this, res, 3);
                } else {
                    recordMsg = res + "\n" + recordMsg;
                    lastMsgText.setText(recordMsg);
                    // For example, two successes for one courier and one for another give rows of
                    // 2 and 1 and a total of 3.
                    if (mLsSum.containsKey(company)) {
                        mLsSum.put(company, mLsSum.get(company) + 1);
                    } else {
                        mLsSum.put(company, 1);
                    }
                    reflashTable();
                    showToast("登记成功");
                }

            }

            @Override
            public void onFailure(int statusCode, String text) {
                DialogJst.showError(ErpAfterExpressRegisterActivity.this, text, 3);
            }
        });

    }

    /**
     * Rebuilds the whole table from mLsSum each time: a header row, one row per courier, then a
     * total row that sums all counts.
     */
    private void reflashTable() {
        StringBuffer sb = new StringBuffer();
        sb.append("<table>");
        sb.append("<tr><td>快递公司</td><td>登记数量</td></tr>");
        int sum = 0;
        for (Map.Entry<String, Integer> entry : mLsSum.entrySet()) {
            sb.append("<tr>");
            sb.append(String.format("<td>%s</td>", entry.getKey()));
            sb.append(String.format("<td>%d</td>", entry.getValue()));
            sb.append("</tr>");
            sum += entry.getValue();
        }
        sb.append(String.format("<tr><td>合计总数</td><td>%d</td></tr>", sum));
        sb.append("</table>");

        HtmlSpanner htmlSpanner = new HtmlSpanner();
        TableHandler tableHandler = new TableHandler();
        // The table is drawn at 90% of screenWidth, which is 648 px on a 720 px wide screen, with
        // text size 25.
        tableHandler.setTableWidth((int) (0.9 * screenWidth));
        tableHandler.setTextSize(25);
        htmlSpanner.registerHandler("table", tableHandler);
        totalText.setText(htmlSpanner.fromHtml(sb.toString()));
    }

}
