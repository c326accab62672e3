/*
 * Lets the user tick any number of labels and returns them joined into one string. onCreate copies
 * the incoming selection into mCurLabels, hands that list to SkuLabelPresenter, and wires up the
 * list and buttons. Last, it asks the presenter to load labels, which arrive through onLabelLoaded
 * into mList. A tap flips the bean's isChecked and passes the bean to the presenter's
 * modifyLabels. The confirm button joins whatever mCurLabels holds at that moment, so the result
 * depends on that list, not on the checked flags in mList.
 */
package com.tortarel.JustErp.app.mobile.page.skulist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.skulist.presenter.SkuLabelPresenter;
import com.tortarel.JustErp.lib.logic.model.CommonTagFlowBean;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;

/**
 * 商品标签（多选）：路由 /mobile/sku/label，extra "extra_list" 为已选标签，"extra_show_clear" 为是否显示“清空”。
 * 标签由 SkuLabelPresenter 读取（GetEditLables）并与已选标签合并；确定后以 RESULT_OK 返回，
 * "id" 和 "name" 都是逗号连接的所选标签，清空时两者为空串。
 */
public class SkuLabelActivity extends MobileBaseActivity implements SkuLabelPresenter.SkuLabelView {

    private SkuLabelPresenter mPresenter;
    /**
     * Passed to the presenter; its order is the order of the labels in the returned string.
     */
    private final ArrayList<String> mCurLabels = new ArrayList<>();
    /**
     * Labels currently listed, replaced wholesale by onLabelLoaded.
     */
    private final ArrayList<CommonTagFlowBean> mList = new ArrayList<>();
    private LabelAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sku_label);
        initTitleLayout("商品标签");
        ArrayList<String> selected = getIntent().getStringArrayListExtra("extra_list");
        // A missing extra starts with no selection.
        if (selected != null) {
            mCurLabels.addAll(selected);
        }
        // Receives mCurLabels after it has been filled with the incoming selection.
        mPresenter = new SkuLabelPresenter(this, mCurLabels);

        ListView listView = (ListView) findViewById(R.id.listview);
        mAdapter = new LabelAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < 0 || position >= mList.size()) {
                    return;
                }
                CommonTagFlowBean bean = mList.get(position);
                // The flag is flipped before modifyLabels, so the presenter receives the bean's
                // new state.
                bean.isChecked = !bean.isChecked;
                mPresenter.modifyLabels(bean);
                mAdapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joined with commas and no trailing separator: ["A", "B"] gives "A,B". An empty
                // selection gives "", the same value the clear button returns.
                StringBuilder labels = new StringBuilder();
                for (String label : mCurLabels) {
                    if (labels.length() > 0) {
                        labels.append(',');
                    }
                    labels.append(label);
                }
                finishWithResult(labels.toString());
            }
        });
        View clearBtn = findViewById(R.id.btn_clear);
        // Hidden unless the caller passes extra_show_clear as true.
        clearBtn.setVisibility(getIntent().getBooleanExtra("extra_show_clear", false) ? View.VISIBLE : View.GONE);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult("");
            }
        });

        mPresenter.loadLabels();
    }

    /**
     * Writes the same string under both id and name, then finishes with RESULT_OK.
     */
    private void finishWithResult(String labels) {
        Intent data = new Intent();
        data.putExtra("id", labels);
        data.putExtra("name", labels);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onLabelLoaded(ArrayList<CommonTagFlowBean> data) {
        mList.clear();
        // Null data leaves the list empty.
        if (data != null) {
            mList.addAll(data);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public Activity getActivity() {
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
            if (convertView == null) {
                // Uses the platform multiple-choice row; check marks come from each bean's
                // isChecked, not from the ListView's choice mode.
                convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
            }
            CommonTagFlowBean bean = mList.get(position);
            CheckedTextView textView = (CheckedTextView) convertView.findViewById(android.R.id.text1);
            textView.setText(bean.mName);
            textView.setChecked(bean.isChecked);
            return convertView;
        }
    }
}
