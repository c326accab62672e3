/*
 * Shows a multi-level category picker that fetches one level of categories at a time through the
 * server action SearchCData, at the URL passed in as the baseurl extra. mIdList holds the path of
 * categories the user has entered, and dataList holds the level on screen and backs the list
 * adapter. Tapping an entry pushes it onto the path and loads its children, and the right-hand
 * button pops one level and reloads the parent's children. When a tapped category has no children,
 * its name and id are returned with result code 100 and the screen closes.
 */
package com.tortarel.JustErp.app.stalls;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stalls.adapter.MenuAdapter;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;
import java.util.List;

/***
 * sku分类多级列表
 */
public class ErpStoreFrontBillSkuListActivity extends ErpBaseActivity {
    private MenuAdapter menuAdapter;// 菜单的adpter

    private View backBtn; // 返回
    private TextView titleTxt; // 标题
    private ListView mListView; // 菜单的listview
    private TextView rightText;// 右侧按钮文字填充

    /**
     * Path from the top level down to the category tapped last; its size is the current depth, and
     * zero means the top level is on screen.
     */
    private List<NavInfo> mIdList = new ArrayList<NavInfo>(); //已进入的各级分类
    /**
     * Categories of the level on screen; loadData clears and refills this same list and hands it
     * to each new MenuAdapter.
     */
    private List<NavInfo> dataList = new ArrayList<NavInfo>();
    private List<JSONArray> levelList = new ArrayList<JSONArray>();//二维数组

    private String title;//标题数据
    private String jsonStr;//菜单列表json对象
    private JSONArray menuArr;// 菜单数组
    private String mBaseurl;// 请求地址
    private String mSource;// 来源

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storefront_bill_skulist);
        initData();
        initComponse();// 初始化组件并做相应的初始化处理
        initValue();//数据加载
    }

    /**
     * 初始化跳转过来携带的值
     */
    private void initData() {
        // Read before any view is set up; baseurl must be present because every request in
        // loadData posts to it.
        Bundle bundle = getIntent().getExtras();
        title = bundle.getString("title");
        jsonStr = bundle.getString("jsonStr");
        mBaseurl = bundle.getString("baseurl");
        mSource = bundle.getString("source");
    }

    /**
     * 初始化组件并做相应的初始化处理
     */
    private void initComponse() {
        backBtn = findViewById(R.id.top_back_btn);
        titleTxt = (TextView) findViewById(R.id.top_title);
        rightText = (TextView) findViewById(R.id.right_title_text_view);
        mListView = (ListView) findViewById(R.id.phone_menu_list);

        backBtn.setOnClickListener(btnClick);
        rightText.setOnClickListener(btnClick);

        //列表的事件监听
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 记录点击的分类，并加载其下级数据
                NavInfo temp_obj = dataList.get(position);
                // An entry from a sibling on this level whose load did not change the list is dropped first.
                if (!mIdList.isEmpty() && dataList.contains(mIdList.get(mIdList.size() - 1))) {
                    mIdList.remove(mIdList.size() - 1);
                }
                mIdList.add(temp_obj);
                loadData(temp_obj);
            }
        });
    }


    /**
     * sku列表加载
     */
    private void initValue() {
        rightText.setText("回上级");//右侧按钮
        titleTxt.setText(title);//标题

        // A null category makes loadData ask for the top level.
        loadData(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // inputBtn belongs to ErpBaseActivity; it is hidden again on every resume, so it stays
        // gone after returning from another screen.
        inputBtn.setVisibility(View.GONE); //扫描按钮隐藏
    }

    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backBtn) {
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            } else if (v == rightText) {
                //如果等级不为0，则显示上一级目录的数据，否则这直接返回
                if (mIdList == null || mIdList.size() < 1) {
                    // There is no level left to step back to, so the button closes the screen like
                    // the back button, without setting a result.
                    finish();
                    overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                } else {
                    // Example: with the path [A, B, C] the size is 3, so B's children are loaded
                    // and C is removed, leaving [A, B]; with the path [A] the top level is loaded
                    // and the path becomes empty.
                    int size = mIdList.size();
                    if (size == 1) {
                        loadData(null);
                        // The path is trimmed right after the request is sent, whether or not the
                        // reload succeeds.
                        mIdList.remove(size - 1);
                    } else {
                        loadData(mIdList.get(size - 2));
                        mIdList.remove(size - 1);
                    }
                }
            }
        }
    };

    /**
     * 加载数据（弹窗展示所有数据列表）
     *
     * @param temp_obj 所选分类，为null时加载一级分类
     */
    private void loadData(final NavInfo temp_obj) {
        List<Object> listValue_post = new ArrayList<Object>();//请求参数
        listValue_post.clear();
        System.out.print(mBaseurl);
        // The single parameter is the parent id: "0" for the top level, otherwise the category's
        // value, which holds the c_id read from the server.
        listValue_post.add(temp_obj == null ? "0" : temp_obj.getValue());//param:请求参数 1级菜单时传0 其他传各项的id

        WMSHttpUtil.postObject(mBaseurl, "SearchCData", listValue_post, this, new Handler() {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                    // When IsSuccess is false, neither the list on screen nor the path changes.
                    if (ajaxInfo.IsSuccess) {
                        JSONArray tempArr = (JSONArray) ajaxInfo.Obj;
                        // A non-empty array replaces the level on screen; an empty or missing one
                        // means the requested category has no children.
                        if (tempArr != null && tempArr.size() > 0) {
                            dataList.clear();
                            for (int i = 0; i < tempArr.size(); i++) {
                                JSONObject tempJo = tempArr.getJSONObject(i);
                                NavInfo ni = new NavInfo();
                                ni.setText(tempJo.getString("name"));
                                ni.setValue(tempJo.getString("c_id"));
                                dataList.add(ni);
                            }
                            // A new adapter is built over the same dataList on every successful
                            // load.
                            menuAdapter = new MenuAdapter(mBaseContext, dataList);
                            mListView.setAdapter(menuAdapter);
                            menuAdapter.changeListData(dataList);
                        } else {
                            // No categories at the top level means there is nothing to choose, so
                            // an error is shown and the screen stays open.
                            if (temp_obj == null) {
                                DialogJst.showError(mBaseActivity, "暂无可选分类", 3);
                            } else {
                                // A category without children is the user's choice: its name goes
                                // back as value and its id as index, each as an empty string when
                                // unset.
                                Intent intent = new Intent();
                                intent.putExtra("value", (temp_obj != null && StringUtil.isNotEmpty(temp_obj.getText())) ? temp_obj.getText() : "");
                                intent.putExtra("index", (temp_obj != null && StringUtil.isNotEmpty(temp_obj.getValue())) ? temp_obj.getValue() : "");
                                setResult(100, intent);
                                finish();
                            }
                        }
                    }
                } catch (Exception e) {
                    // A bad cast or a missing field in the response lands here and is shown as an
                    // error; the list and the path stay as they were.
                    DialogJst.showError(mBaseActivity, e, 4);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        mIdList.clear();
        backBtn = null;
        titleTxt = null;
        mListView = null;
        // Swaps in an empty View before the base class is destroyed, so the inflated layout is no
        // longer the content of the window.
        setContentView(new View(getBaseContext()));
        super.onDestroy();
    }

    public void gotoInfo(View v) {
    }
}
