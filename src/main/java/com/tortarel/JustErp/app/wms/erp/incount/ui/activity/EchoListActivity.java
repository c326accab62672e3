/*
 * Shows the unique codes that were rejected as duplicates during stock-in, and keeps a history of
 * them in shared preferences. When the intent carries an "object" JSON string, each key/value pair
 * becomes an EchoSnsModel stamped with the current time and user. That batch is prepended to the
 * cached history, saved back under AbstractSP.KEY_ECHO_SNS, and a dialog reports how many of the
 * intent's "count" items went in. Without the extra, the cached history is listed instead. Reading
 * the cache drops entries that fail the three-day date check, so each save removes them too.
 */
package com.tortarel.JustErp.app.wms.erp.incount.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.EchoSnsModel;
import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.AbstractSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 用于显示重复唯一码的列表数据页面
 */
public class EchoListActivity extends ErpBaseActivity {
    /**
     * Set only when there are rows to show; MAdapter relies on it.
     */
    private LayoutInflater inflater;
    private ListView mListView;

    /**
     * Holds only the freshly parsed batch when an object arrived, otherwise the cached history. It
     * stays null when the object is empty.
     */
    List<EchoSnsModel> echoSnsModels;
    private boolean showDialog = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_echo_list);
        initCompose();
    }

    private void initCompose() {
        findViewById(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.top_title);
        tv_title.setText("重复唯一码列表");
        String ob = getIntent().getStringExtra("object");
        JSONObject object = JSONObject.parseObject(ob);
        int count = getIntent().getIntExtra("count", 0);
        if (object != null) {
            handleEchoSnsList(object);
            showDialog = true;
            // Example: count 10 with three duplicate keys gives fail 3 and success 7. An empty
            // object leaves echoSnsModels null, so fail is 0 and success equals count.
            int fail = echoSnsModels == null ? 0 : echoSnsModels.size();
            int success = count - fail;
            DialogJst.showError(this, "入库" + success + "个，失败" + fail + "个，请拿出重复唯一码", 3);
        } else {
            echoSnsModels = getCachedModels();
        }
        // The adapter is attached only for a non-empty list, so getCount never runs against a null
        // list.
        if (!(echoSnsModels == null || echoSnsModels.isEmpty())) {
            inflater = getLayoutInflater();
            mListView = (ListView) findViewById(R.id.list);
            MAdapter adapter = new MAdapter();
            mListView.setAdapter(adapter);
        }
    }

    private void handleEchoSnsList(JSONObject object) {
        // An empty object changes nothing, in memory or in storage.
        if (object != null && object.size() != 0) {
            echoSnsModels = parseObject(object);
            //读取缓存的sns
            List<EchoSnsModel> cacheList = getCachedModels();
            if (!echoSnsModels.isEmpty()) {
                //将新单追加进去
                cacheList.addAll(0, echoSnsModels);
                String value = JSONObject.toJSON(cacheList).toString();
                mSp.putString(AbstractSP.KEY_ECHO_SNS, value);
            }
        }
    }

    private List<EchoSnsModel> parseObject(JSONObject object) {
        List<EchoSnsModel> list = new ArrayList<EchoSnsModel>();
        Set<String> keys = object.keySet();
        String user = mSp.getUserName();
        // Each key is taken as a unique code and its value as the SKU code. Adding at index 0
        // reverses the key iteration order.
        for (String sns : keys) {
            // A pair whose value cannot be read is skipped without stopping the loop.
            try {
                String sku = object.getString(sns);
                EchoSnsModel model = new EchoSnsModel();
                // Uses the same yyyy-MM-dd HH:mm pattern that getOverDateModels passes to the date
                // comparison.
                model.setDate(DateUtil.getNowTime("yyyy-MM-dd HH:mm"));
                model.setSku(sku);
                model.setSns(sns);
                model.setUser(user);
                list.add(0, model);
            } catch (Exception e) {
            }
        }
        return list;
    }

    private List<EchoSnsModel> getCachedModels() {
        List<EchoSnsModel> list = new ArrayList<>();
        String cacheStr = mSp.getString(AbstractSP.KEY_ECHO_SNS);
        // With nothing stored, a new empty ArrayList is returned, so handleEchoSnsList can still
        // add to it.
        if (!StringUtil.isEmpty(cacheStr)) {
            list = JSONObject.parseArray(cacheStr, EchoSnsModel.class);
            // 删除全部过期的
            list.removeAll(getOverDateModels(list));
        }
        return list;
    }

    /**
     * 获取所有过期的model
     */
    private ArrayList<EchoSnsModel> getOverDateModels(List<EchoSnsModel> list) {
        ArrayList<EchoSnsModel> removeAll = new ArrayList<EchoSnsModel>();
        for (int i = 0; i < list.size(); i++) {
            EchoSnsModel model = list.get(i);
            // The cutoff comes from DateUtil.getNextDay with -3 and is recomputed for each model;
            // any model for which compareDate returns false is collected for removal.
            if (!DateUtil.compareDate(model.date, DateUtil.getNextDay("yyyy-MM-dd HH:mm",
                    -3), "yyyy-MM-dd HH:mm")) {
                removeAll.add(model);
            }
        }
        return removeAll;
    }

    class MAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return echoSnsModels.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return fixed values, so row data must be read from
            // echoSnsModels by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EchoSnsModel model = echoSnsModels.get(position);
            Holder holder;
            // Rows are recycled: a newly inflated view gets a Holder stored as its tag, and a
            // reused view hands back the Holder it already carries.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_echolist, null);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.bindView(model, position);
            return convertView;
        }

    }

    class Holder {
        public TextView skuText, snsText, userText, dateText;

        /**
         * Looks up the four text views once per inflated row, so recycling skips repeated
         * findViewById calls.
         */
        public Holder(View convertView) {
            skuText = (TextView) convertView.findViewById(R.id.tv_code);
            snsText = (TextView) convertView.findViewById(R.id.tv_sns);
            userText = (TextView) convertView.findViewById(R.id.tv_user);
            dateText = (TextView) convertView.findViewById(R.id.tv_date);
        }

        public void bindView(EchoSnsModel model, int position) {
            // The position argument is not used; each text gets its label prefix, and the date is
            // shown as stored.
            skuText.setText("编码：" + model.getSku());
            snsText.setText("唯一码：" + model.getSns());
            userText.setText("操作人：" + model.getUser());
            dateText.setText(model.getDate());
        }

    }

}
