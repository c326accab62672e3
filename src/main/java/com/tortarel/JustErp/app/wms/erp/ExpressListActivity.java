/*
 * Lets the user pick a courier company from a list held on the server and hand it back to the
 * caller, or add a new company. getExpress posts GetExpress, keeps the returned names in arrayList
 * and shows them. Tapping a row returns that name under "company" with RESULT_OK. The title-bar
 * "添加" text opens a popup. Its commit button posts AddExpress and, on success, calls getExpress
 * again, so the new company shows up in the list.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.app.Activity;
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
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择物流公司
 */

public class ExpressListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView mListView;
    private TextView rightText;
    /**
     * Holds the last server response; onItemClick indexes it by row position, which works because
     * the adapter is built from this same list.
     */
    private ArrayList<String> arrayList;
    /**
     * Created on first use and then reused, so the EditText keeps its earlier text between
     * openings.
     */
    MPopWindow addCompanyWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_list);
        setStatusBar();
        ((TextView) (findViewById(R.id.top_title))).setText("选择快递公司");
        findViewById(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mListView = (ListView) findViewById(R.id.listview);
        mListView.setOnItemClickListener(this);
        // The request is asynchronous, so the list stays empty until onSuccess runs.
        getExpress();

        rightText = (TextView) findViewById(R.id.right_title_text_view);
        rightText.setText("添加");
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(this);
    }

    private void getExpress() {
        // Each call builds a new adapter from the fresh response, which is how the list refreshes
        // after a company is added.
        JustRequestUtil.post(this, "/app/wms/aftersale/expressScan.aspx", "GetExpress", new RequestCallBack<ArrayList<String>>() {
            @Override
            public void onSuccess(ArrayList<String> response, String msg) {
                arrayList = response;
                ArrayAdapter<String> adapter = new ArrayAdapter<>(ExpressListActivity.this, R.layout.item_textview, R.id.tv, response);
                mListView.setAdapter(adapter);
            }

            @Override
            public void onFailure(int state, String msg) {
                // On failure the error dialog is shown and the list keeps whatever it showed
                // before.
                DialogJst.showError(ExpressListActivity.this, msg, 2);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The row position maps straight into arrayList, e.g. tapping the third row returns
        // arrayList.get(2).
        intent.putExtra("company",arrayList.get(position));
        setResult(Activity.RESULT_OK,intent);
        finish();
    }

    /**
     * Only rightText registers this activity as its click listener, so any click here opens the
     * add popup.
     */
    @Override
    public void onClick(View v) {
        showddCompAanyWindow();
    }
    private void showddCompAanyWindow() {
        // The view and its button listeners are built only on the first opening; later openings
        // just show the same popup again.
        if (addCompanyWindow == null) {
            View view = getLayoutInflater().inflate(R.layout.popu_lose_client_wms, null);
            addCompanyWindow = new MPopWindow(view, this);
            final EditText codeEdit = (EditText) view.findViewById(R.id.ed_code);
            view.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String companyName = codeEdit.getText().toString();
                    // An empty name is rejected with a toast and the popup stays open for another
                    // try.
                    if (StringUtil.isEmpty(companyName)) {
                        showToast("公司名不可为空");
                    } else {
                        // The popup closes right away without waiting for the server; an error
                        // from the server shows up later as a dialog.
                        addExpress(companyName);
                        addCompanyWindow.dismiss();
                    }
                }
            });

            view.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addCompanyWindow.dismiss();
                }
            });
        }

        addCompanyWindow.showPop(mListView, Gravity.CENTER, 0, 0);
    }
    private void addExpress(String companyName) {
        List<Object> params = new ArrayList<>();
        // The server call takes a single positional parameter, the company name.
        params.add(companyName);
        JustRequestUtil.post(this, "/app/wms/aftersale/expressScan.aspx", "AddExpress", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object response, String msg) {
                showToast("添加成功");
                // Reloads the list from the server so the added company appears in it.
                getExpress();
            }

            @Override
            public void onFailure(int state, String msg) {
                DialogJst.showError(ExpressListActivity.this, msg, 2);
            }
        });
    }
}
