/*
 * Shows a searchable list of entries passed in through intent extras and returns the chosen entry
 * to the caller. initValue parses the jsonStr extra into NavInfo rows kept parallel to menuArr,
 * and the text watcher filters by substring on each entry's text into a second parallel pair,
 * mSearchList and mSearchArr. A click reads from the filtered pair when it is non-empty, otherwise
 * from the full pair, and 200 ms later sets RESULT_OK with the entry's href, the method extra and
 * the entry's JSON, then finishes.
 */
package com.tortarel.JustErp.app.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.adapter.MenuAdapter;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 此页面 只做列表搜索展示，不做其他业务逻辑处理
 **/
public class JstSearchListActivity extends MobileBaseActivity {

    private TextView titleTxt;

    private View backBtn;

    private ListView mListView;

    private EditText searchEdit;

    private MenuAdapter menuAdapter;

    /**
     * Parallel to menuArr: row i here was built from object i there, and clicks and filtering rely
     * on this.
     */
    private List<NavInfo> mMenuList;

    /**
     * Parallel to mSearchArr; both are empty when no filter is applied or nothing matches.
     */
    private List<NavInfo> mSearchList = new ArrayList<>();

    private JSONArray mSearchArr, menuArr;

    private String method;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list_mobile);
        initComponse();
        initValue();
    }

    private void initComponse() {
        backBtn = findViewById(R.id.top_back_btn);
        titleTxt = (TextView) findViewById(R.id.top_title);
        mListView = (ListView) findViewById(R.id.phone_menu_list);
        searchEdit = (EditText) findViewById(R.id.search_keywords_text);

        backBtn.setOnClickListener(btnClick);
        mListView.setOnItemClickListener(itemClick);

        //过滤搜索关键字
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @SuppressWarnings("static-access")
            @Override
            public void afterTextChanged(Editable edit) {
                String text = edit.toString();
                int len = text.length();
                // Clearing the text restores the full list and empties the filter pair, so clicks
                // go back to reading the full list.
                if (len < 1) {
                    menuAdapter.changeListData(mMenuList);
                    mSearchList = new ArrayList<>();
                    mSearchArr = new JSONArray();
                } else {
                    mSearchList = new ArrayList<>();
                    mSearchArr = new JSONArray();
                    // Iterates by mMenuList size while reading menuArr, which works because both
                    // were filled to the same length. The match is a case-sensitive substring
                    // test, so the text 采购 keeps an entry whose text is 采购单.
                    for (int i = 0; i < mMenuList.size(); i++) {
                        JSONObject obj = menuArr.getJSONObject(i);
                        if (obj.getString("text").indexOf(text) >= 0) {
                            NavInfo info = new NavInfo();
                            info.setSpt(false);
                            info.setText(obj.getString("text"));
                            info.setValue(obj.getString("key"));
                            info.setNav(true);
                            mSearchList.add(info);
                            mSearchArr.add(obj);
                        }
                    }
                    // When nothing matches, the adapter gets an empty list.
                    menuAdapter.changeListData(mSearchList);
                }
            }
        });
    }

    private void initValue() {
        // The method extra is not used here except to be passed back unchanged in the result.
        Bundle b = getIntent().getExtras();
        String title = b.getString("title");
        String jsonStr = b.getString("jsonStr");
        method = b.getString("method");

        titleTxt.setText(title);

        try {
            mMenuList = new ArrayList<>();
            // If parsing or reading fails, the catch still creates the adapter with whatever rows
            // mMenuList holds so the list has an adapter.
            menuArr = JSONArray.parseArray(jsonStr);
            int len = menuArr.size();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject obj = menuArr.getJSONObject(i);
                    NavInfo info = new NavInfo();
                    info.setSpt(false);
                    info.setText(obj.getString("text"));
                    info.setValue(obj.getString("key"));
                    info.setNav(true);
                    mMenuList.add(info);
                }
            }
            menuAdapter = new MenuAdapter(mBaseContext, mMenuList);
            mListView.setAdapter(menuAdapter);
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 3);
            if (menuAdapter == null) {
                menuAdapter = new MenuAdapter(mBaseContext, mMenuList);
                mListView.setAdapter(menuAdapter);
            }
        }
    }

    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> groupView, View view, final int postion, long arg3) {
            final NavInfo info;
            final JSONObject obj;
            // A non-empty filter result means the rows on screen come from mSearchList, so the
            // clicked position indexes that pair.
            if (mSearchList.size() > 0) {
                info = mSearchList.get(postion);
                obj = mSearchArr.getJSONObject(postion);
            } else {
                info = mMenuList.get(postion);
                obj = menuArr.getJSONObject(postion);
            }
            // The result is set and the screen finished 200 ms after the click, on a new Handler
            // bound to the calling thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.putExtra("index", info.getHref());
                    intent.putExtra("method", method);
                    // The whole JSON object of the chosen entry is returned, including its text,
                    // key and any other fields.
                    intent.putExtra("value", obj.toJSONString());
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.anim_from_left,
                            R.anim.anim_to_right);
                }
            }, 200);
        }

    };


    /**
     * 顶部工具条，所有button按钮点击动作监听
     */
    View.OnClickListener btnClick = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Only the back button is handled; it closes the screen without setting a result.
            if (arg0 == backBtn) {
                JstSearchListActivity.this.finish();
                JstSearchListActivity.this.overridePendingTransition(R.anim.anim_from_left,
                        R.anim.anim_to_right);
            }

        }
    };

    @Override
    protected void onDestroy() {
        // View fields are cleared and the content view is swapped for a blank view before the base
        // teardown.
        backBtn = null;
        titleTxt = null;
        searchEdit = null;
        mListView = null;
        setContentView(new View(this.getBaseContext()));
        super.onDestroy();
    }

}
