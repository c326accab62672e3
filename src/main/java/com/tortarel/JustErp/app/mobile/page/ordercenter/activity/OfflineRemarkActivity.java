/*
 * Lets the user pick one offline remark label and returns it to the caller. onCreate passes the
 * incoming "node" extra to OfflineRemarkPresenter, wires the list and the search box, and only
 * then asks the presenter for labels. The view callback onLabelLoaded refills mList, the one list
 * that both LabelAdapter and the click handler read. Typed text goes to the presenter's filter. A
 * tap hands the bean to the presenter, sets the result and closes the page.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OfflineRemarkBean;
import com.tortarel.JustErp.app.mobile.page.ordercenter.presenters.OfflineRemarkPresenter;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;

/**
 * 选择线下备注（便签）：路由 /mobile/offlineremark[?node=当前便签]。
 * 便签列表由 OfflineRemarkPresenter 读取（LoadNodeTypes），输入框按文字筛选；
 * 点击一项后以 RESULT_OK 返回 extra "node"（选第一项“清空已设便签”时返回空串）。
 */
public class OfflineRemarkActivity extends MobileBaseActivity implements OfflineRemarkPresenter.OfflineRemarkView {

    private OfflineRemarkPresenter mPresenter;
    /**
     * Final and refilled in place, so the adapter and the click handler always see the same rows,
     * and a list position is an index into it.
     */
    private final ArrayList<OfflineRemarkBean> mList = new ArrayList<>();
    private LabelAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_remark);
        initTitleLayout("线下备注");
        String node = getIntent().getStringExtra("node");
        // A missing extra becomes an empty string, so the presenter never receives null.
        mPresenter = new OfflineRemarkPresenter(this, node == null ? "" : node);

        ListView listView = (ListView) findViewById(R.id.listview);
        mAdapter = new LabelAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header or footer, so the click position indexes mList directly.
                // The check drops a position outside it, e.g. 3 when only three labels are loaded.
                if (position < 0 || position >= mList.size()) {
                    return;
                }
                OfflineRemarkBean bean = mList.get(position);
                // The tapped bean goes to the presenter first. The rows are then redrawn so each
                // iv_selected mark follows its bean's selected flag.
                mPresenter.updateSelectedDate(bean);
                mAdapter.notifyDataSetChanged();
                Intent data = new Intent();
                data.putExtra("node", bean.isEmpty() ? "" : bean.getLabel());
                setResult(RESULT_OK, data);
                finish();
            }
        });

        EditText searchEdit = (EditText) findViewById(R.id.search_keywords_text);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, clearing the box included, is sent to the filter; a null Editable is
                // sent as an empty string.
                mPresenter.filterLabel(s == null ? "" : s.toString());
            }
        });

        // Runs last, after mAdapter and the listeners exist, because onLabelLoaded notifies
        // mAdapter and would fail if a list arrived before it was set.
        mPresenter.loadLabel();
    }

    @Override
    public void onLabelLoaded(ArrayList<OfflineRemarkBean> lstLabel) {
        // The whole list is replaced. A null argument leaves it empty, and the rows are still
        // refreshed so old labels disappear.
        mList.clear();
        if (lstLabel != null) {
            mList.addAll(lstLabel);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public MobileBaseActivity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showError(Object message, int level) {
        DialogJst.showError(this, message, level);
    }

    private class LabelAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so each call rewrites both the text and the mark; a reused row
            // never keeps the previous label's selection.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_offline_remark, parent, false);
            }
            OfflineRemarkBean bean = mList.get(position);
            ((TextView) convertView.findViewById(R.id.tv_label)).setText(bean.getLabel());
            // INVISIBLE rather than GONE keeps the mark's space, so a row's layout does not shift
            // when its selection changes.
            convertView.findViewById(R.id.iv_selected).setVisibility(bean.isSelected() ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
