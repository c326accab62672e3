/*
 * Lists express company names fetched from the after-sale server method "ExpressScanGetExpress".
 * Tapping a row returns that name under "company" with RESULT_OK. The "添加" title button opens a
 * popup for entering a new name. That name is posted to "ExpressScanAdd", and on success the list
 * is fetched again, so the new entry appears. arrayList holds the list from the most recent fetch,
 * and item taps read from it.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.MPopWindow;

import java.util.ArrayList;
import java.util.List;

public class ExpressListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private ListView mListView;
    /**
     * Created on the first "添加" tap, then reused, so the text typed in the EditText stays between
     * showings.
     */
    MPopWindow addCompanyWindow;
    /**
     * This is the same list object the current adapter shows, so onItemClick's position indexes it
     * directly.
     */
    private ArrayList<String> arrayList;
    private TextView rightText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_list);
        setStatusBar();


        TextView top_title = findViewById(R.id.top_title);
        top_title.setText("选择快递公司");
        findViewById(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView = findViewById(R.id.listview);
        mListView.setOnItemClickListener(this);
        getExpress();

        rightText = findViewById(R.id.right_title_text_view);
        rightText.setText("添加");
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(this);
    }

    private void getExpress() {
        // The callback's type argument makes the server result arrive as a list of name strings.
        JustRequestUtil.post(this, "/mobile/service/aftersale/pda.aspx",
                "ExpressScanGetExpress"
                , new RequestCallBack<ArrayList<String>>() {
                    @Override
                    public void onSuccess(ArrayList<String> result, String msg) {
                        // The adapter is rebuilt on every successful fetch, and arrayList is
                        // replaced at the same time, so taps and rows stay in step.
                        arrayList = result;
                        ArrayAdapter adapter = new ArrayAdapter(ExpressListActivity.this,
                                R.layout.item_textview, R.id.tv, result);
                        mListView.setAdapter(adapter);
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        // On failure only an error dialog is shown, and the rows and arrayList
                        // from any earlier fetch stay as they were.
                        DialogJst.showError(ExpressListActivity.this, msg, 2);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The caller receives the plain company name under the "company" key.
        intent.putExtra("company", arrayList.get(position));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * rightText is the only view given this listener, so every click that reaches here opens the
     * add-company popup.
     */
    @Override
    public void onClick(View v) {
        //添加快递公司
        showddCompAanyWindow();
    }

    private void showddCompAanyWindow() {
        // The view and its listeners are built once, and later taps only show the existing popup
        // again.
        if (addCompanyWindow == null) {
            View companyview = getLayoutInflater().inflate(R.layout.popu_lose_client_wms, null);
            addCompanyWindow = new MPopWindow(companyview, this);
            final EditText codeEdit = companyview.findViewById(R.id.ed_code);
            companyview.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = codeEdit.getText().toString();
                    // An empty name shows a toast and keeps the popup open without sending any
                    // request.
                    if (StringUtil.isEmpty(name)) {
                        showToast("公司名不可为空");
                        return;
                    }
                    // The popup closes as soon as the request is sent, so a server failure appears
                    // only as an error dialog afterwards.
                    addExpress(name);
                    addCompanyWindow.dismiss();
                }
            });
            companyview.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addCompanyWindow.dismiss();
                }
            });
        }
        addCompanyWindow.showPop(mListView, Gravity.CENTER, 0, 0);
    }

    private void addExpress(String expressName) {
        List<Object> params = new ArrayList<>();
        // The name is the only positional parameter passed to the "ExpressScanAdd" server method.
        params.add(expressName);
        JustRequestUtil.post(this, "/mobile/service/aftersale/pda.aspx",
                "ExpressScanAdd"
                , params
                , new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(Object result, String msg) {
                        showToast("添加成功");
                        // A fresh fetch replaces the adapter, which makes the newly added company
                        // visible in the list.
                        getExpress();
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        DialogJst.showError(ExpressListActivity.this, msg, 2);
                    }
                });
    }
}
