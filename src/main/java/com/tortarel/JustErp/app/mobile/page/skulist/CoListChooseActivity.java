/*
 * Lets the user pick one warehouse from a list fetched from the server and filter it by typing.
 * onCreate wires up pull-to-refresh, the list and the search box, then starts the first fetch.
 * getWmsList turns each value/text pair into a WmsCoBean with pinyin forms and a selected flag,
 * stores the beans in mList, and calls search. search rebuilds mShowList, the subset CoAdapter
 * shows, from mList and the current text, so both a new fetch and every keystroke pass through it.
 * A tap returns the tapped row of mShowList, so positions refer to the filtered list.
 */
package com.tortarel.JustErp.app.mobile.page.skulist;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.skulist.model.WmsCoBean;
import com.tortarel.JustErp.app.mobile.page.supply.bean.ValueTextBean;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;
import com.tortarel.JustErp.lib.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择仓库（单选）：路由 /mobile/CoListChoose?wms_co_id=，wms_co_id 为当前仓的公司编号，列表中标为已选。
 * 仓库由 /mobile/service/scm/sales.aspx GetWmsList 读取（value 为 wms_co_id，text 为名称），可按名称、拼音或拼音首字母搜索；
 * 点选后以 RESULT_OK 返回，"coInfo" 为所选的 WmsCoBean。
 */
public class CoListChooseActivity extends MobileBaseActivity {

    /**
     * Every bean from the last successful fetch; only getWmsList replaces its contents.
     */
    private final List<WmsCoBean> mList = new ArrayList<>();
    /**
     * Filtered view of mList that backs both CoAdapter and item clicks; it is rebuilt by search.
     */
    private final List<WmsCoBean> mShowList = new ArrayList<>();
    private CoAdapter mAdapter;
    private EditText mEtSearch;
    private PullToRefreshLayout mRefreshView;
    /**
     * Id of the current warehouse, compared as text with each item's value to set isLocalSelect;
     * if the extra is missing, no row is checked.
     */
    private String mWmsCoId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_id_list);
        initTitleLayout("选择仓库");
        mWmsCoId = getIntent().getStringExtra("wms_co_id");

        mEtSearch = (EditText) findViewById(R.id.et_search);
        mRefreshView = (PullToRefreshLayout) findViewById(R.id.erp_supplier_refresh_view);
        // Only pull-down refresh is used; onLoadMore below just reports success, so a load-more
        // gesture ends at once.
        mRefreshView.setCanLoadMore(false);
        mRefreshView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                getWmsList();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        });

        ListView listView = (ListView) findViewById(R.id.supplier_list_listview);
        mAdapter = new CoAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions outside mShowList, for example a click that lands after search
                // has shrunk the list.
                if (position < 0 || position >= mShowList.size()) {
                    return;
                }
                Intent data = new Intent();
                data.putExtra("coInfo", mShowList.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });

        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering runs after every edit, including deletions. An emptied box matches
                // every named warehouse, because contains("") is true.
                search();
            }
        });

        getWmsList();
    }

    private void getWmsList() {
        JustRequestUtil.post(this, "/mobile/service/scm/sales.aspx", "GetWmsList", new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, String message) {
                // The refresh indicator is stopped before parsing, so it ends even when the
                // response has no data key.
                mRefreshView.refreshFinish(PullToRefreshLayout.SUCCEED);
                // mList is cleared only inside this branch, so a response without data leaves the
                // previous list in place.
                if (result.containsKey("data")) {
                    List<ValueTextBean> list = JSONObject.parseArray(result.getString("data"), ValueTextBean.class);
                    mList.clear();
                    for (ValueTextBean valueTextBean : list) {
                        WmsCoBean bean = new WmsCoBean();
                        // value must be a decimal integer string; anything else makes
                        // Integer.parseInt throw a NumberFormatException.
                        bean.wms_co_id = Integer.parseInt(valueTextBean.value);
                        bean.wms_co_name = valueTextBean.text;
                        // Full and initial pinyin are computed once here, so search does not
                        // convert names on every keystroke.
                        bean.localPingYin = Tools.getPingYin(valueTextBean.text);
                        bean.localPingYinFirst = Tools.getPingYinFirst(valueTextBean.text);
                        bean.isLocalSelect = TextUtils.equals(mWmsCoId, valueTextBean.value);
                        mList.add(bean);
                    }
                    // Applies the current search text to the fresh list, so a refresh keeps the
                    // user's filter.
                    search();
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                // On failure, mList and the shown rows stay as they were; only the indicator and
                // an error dialog react.
                mRefreshView.refreshFinish(PullToRefreshLayout.FAIL);
                DialogJst.showError(CoListChooseActivity.this, errMsg, 4);
            }
        });
    }

    /**
     * 名称或全拼包含搜索词，或拼音首字母以搜索词开头（不分大小写）
     */
    private void search() {
        // Trimmed and lower-cased once; each candidate string is lower-cased in the comparisons,
        // so matching ignores case.
        String key = mEtSearch.getText().toString().trim().toLowerCase();
        mShowList.clear();
        for (WmsCoBean bean : mList) {
            // Beans without a name are never shown, whatever the key.
            if (StringUtil.isEmpty(bean.wms_co_name)) {
                continue;
            }
            // && binds tighter than ||, so each pinyin test runs only when that form is non-empty.
            // Example: if localPingYinFirst is "bjc", key "bj" matches by prefix, while "jc"
            // matches only when it appears in the name or the full pinyin.
            if (bean.wms_co_name.toLowerCase().contains(key)
                    || StringUtil.isNotEmpty(bean.localPingYin) && bean.localPingYin.toLowerCase().contains(key)
                    || StringUtil.isNotEmpty(bean.localPingYinFirst) && bean.localPingYinFirst.toLowerCase().startsWith(key)) {
                mShowList.add(bean);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private class CoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mShowList.size();
        }

        @Override
        public Object getItem(int position) {
            return mShowList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Uses the platform single-choice row; the check mark comes from isLocalSelect,
                // not from the ListView's choice mode.
                convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_single_choice, parent, false);
            }
            WmsCoBean bean = mShowList.get(position);
            CheckedTextView textView = (CheckedTextView) convertView.findViewById(android.R.id.text1);
            textView.setText(bean.wms_co_name);
            textView.setChecked(bean.isLocalSelect);
            return convertView;
        }
    }
}
