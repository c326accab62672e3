/*
 * Shows duplicate unique codes kept in shared preferences for three days. When started with an
 * "object" JSON extra that maps each unique code to its item code, it turns every entry into a
 * model stamped with the current user and minute. It then puts these models at the front of the
 * cached list, saves that list, and shows a dialog with the stored and failed counts. Without the
 * extra it shows only the cached list. The list view is filled only when there is at least one
 * record.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.EchoSnsModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.AbstractSP;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EchoListActivity extends BaseActivity {
    List<EchoSnsModel> echoSnsModels;
    private ListView mListView;
    private LayoutInflater inflater;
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
        ((TextView) findViewById(R.id.top_title)).setText("重复唯一码列表");
        // A null result here selects the cache-only branch below.
        JSONObject echoSnsJobj = JSONObject.parseObject(getIntent().getStringExtra("object"));
        int count = getIntent().getIntExtra("count", 0);
        if (echoSnsJobj != null) {
            handleEchoSnsList(echoSnsJobj);
            showDialog = true;
            // echoSnsModels stays null when the JSON object is empty, because handleEchoSnsList
            // returns early, and then every item counts as stored. For example, count 10 with 2
            // duplicates shows 8 stored and 2 failed.
            int size = echoSnsModels == null ? 0 : echoSnsModels.size();
            DialogJst.showError(this, "入库" + (count - size) + "个，失败" + size + "个，请拿出重复唯一码", 3);
        } else {
            echoSnsModels = getCachedModels();
        }

        // MAdapter reads echoSnsModels directly, so it is attached only when there are rows. When
        // a new batch arrived, only that batch is listed, not the merged cache.
        if (echoSnsModels != null && !echoSnsModels.isEmpty()) {
            inflater = getLayoutInflater();
            mListView = (ListView) findViewById(R.id.list);
            mListView.setAdapter(new MAdapter());
        }

    }

    /**
     * 保存本次模型，同时取缓存的模型，展示。
     */

    private void handleEchoSnsList(JSONObject echoSnsJobj) {
        if (echoSnsJobj == null || echoSnsJobj.size() == 0) {
            return;
        }
        echoSnsModels = parseObject(echoSnsJobj);
        List<EchoSnsModel> cachedEchoSns = getCachedModels();
        if (!echoSnsModels.isEmpty()) {
            // The new batch goes in front so the stored list stays newest first. The cached list
            // has already lost its expired records, so saving it also prunes them.
            cachedEchoSns.addAll(0, echoSnsModels);
            String cachedEchoSnsStr = JSONObject.toJSON(cachedEchoSns).toString();
            mSp.addJustSetting(AbstractSP.KEY_ECHO_SNS, cachedEchoSnsStr);
        }


    }

    /**
     * 将预处理后的json展示解析成模型对象
     */
    private List<EchoSnsModel> parseObject(JSONObject jsObj) {
        List<EchoSnsModel> models = new ArrayList<EchoSnsModel>();
        Iterator<String> iterator = jsObj.keySet().iterator();
        String userName = mSp.getUserName();
        while (iterator.hasNext()) {
            // An entry that throws is skipped without notice, and the remaining keys are still
            // parsed.
            try {
                String key = iterator.next();
                String value = jsObj.getString(key);
                EchoSnsModel model = new EchoSnsModel();
                // The current time, to the minute, later decides when the record expires.
                model.setDate(DateUtil.getNowTime("yyyy-MM-dd HH:mm"));
                model.setSku(value);
                model.setSns(key);
                model.setUser(userName);
                // Inserting at index 0 reverses the order in which the keys are iterated.
                models.add(0, model);
            } catch (Exception e) {

            }

        }
        return models;
    }

    /**
     * Returns an empty, growable list when nothing is cached, so handleEchoSnsList can add to it.
     * Otherwise it returns the stored JSON array with expired records removed.
     */
    private List<EchoSnsModel> getCachedModels() {
        List<EchoSnsModel> cachedEchoSns = new ArrayList<EchoSnsModel>();
        String cachedEchoSnsStr = mSp.getJustSetting(AbstractSP.KEY_ECHO_SNS);
        if (!StringUtil.isEmpty(cachedEchoSnsStr)) {
            cachedEchoSns = JSONObject.parseArray(cachedEchoSnsStr, EchoSnsModel.class);
            // 清理过期的记录
            List<EchoSnsModel> overDateModels = getOverDateModels(cachedEchoSns);
            cachedEchoSns.removeAll(overDateModels);
        }
        return cachedEchoSns;
    }

    private ArrayList<EchoSnsModel> getOverDateModels(List<EchoSnsModel> cachedEchoSns) {
        ArrayList<EchoSnsModel> overDateModels = new ArrayList<EchoSnsModel>();
        for (int i = 0; i < cachedEchoSns.size(); i++) {
            EchoSnsModel m = cachedEchoSns.get(i);
            // Each record's date is compared with the moment three days ago, both in the same
            // pattern. Records for which compareDate returns false are collected as expired.
            boolean isOverDate = DateUtil.compareDate(m.date, DateUtil.getNextDay("yyyy-MM-dd HH:mm", -3), "yyyy-MM-dd HH:mm");
            if (!isOverDate) {
                overDateModels.add(m);
            }
        }
        return overDateModels;
    }

    /**
     * Rows are recycled through the view tag, which holds a Holder, so each row view inflates
     * item_echolist only once.
     */
    class MAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return echoSnsModels.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder h;
            EchoSnsModel model = echoSnsModels.get(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_echolist, null);
                h = new Holder(convertView);
                convertView.setTag(h);
            } else {
                h = (Holder) convertView.getTag();
            }
            h.bindView(model, position);
            return convertView;
        }
    }

    /**
     * Keeps the four text views of a row so getView avoids repeated lookups. bindView adds the
     * labels for item code, unique code and operator in front of the values.
     */
    class Holder {
        public TextView skuText;
        public TextView snsText;
        public TextView userText;
        public TextView dateText;

        public Holder(View view) {
            skuText = (TextView) view.findViewById(R.id.tv_code);
            snsText = (TextView) view.findViewById(R.id.tv_sns);
            userText = (TextView) view.findViewById(R.id.tv_user);
            dateText = (TextView) view.findViewById(R.id.tv_date);
        }

        public void bindView(EchoSnsModel model, int position) {
            skuText.setText("编码：" + model.getSku());
            snsText.setText("唯一码：" + model.getSns());
            userText.setText("操作人：" + model.getUser());
            dateText.setText(model.getDate());
        }
    }


}
