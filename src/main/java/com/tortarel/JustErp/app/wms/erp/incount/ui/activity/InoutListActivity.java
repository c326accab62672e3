/*
 * Lists QC in/out documents from the server one page at a time, filtered by an item code typed in
 * the search box, and hands the picked one back to the calling screen. loadData sends pageIndex,
 * pageSize and the search text. loadType is set by onRefresh to 1 and by onLoadMore to 2. It
 * decides whether results replace or extend dataList and which pull-to-refresh finish call runs.
 * Picking a row stores that document as JSON through BiometricSPUtils and finishes with RESULT_OK.
 * The header tag area shows the current search code and is rebuilt on each refresh.
 */
package com.tortarel.JustErp.app.wms.erp.incount.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.incount.adapter.HeaderTagFlowAdapter;
import com.tortarel.JustErp.app.wms.erp.incount.adapter.InoutListAdapter;
import com.tortarel.JustErp.app.wms.erp.incount.model.QcInoutBean;
import com.tortarel.JustErp.common.ui.FlowLayout.TagFlowLayout;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.nestia.biometriclib.BiometricSPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 单据选择界面
 */
public class InoutListActivity extends ErpBaseActivity implements PullToRefreshLayout.OnRefreshListener
        , View.OnClickListener {
    private ListView mListView;
    private PullToRefreshLayout mRefresh_view;
    private InoutListAdapter mAdapter;

    /**
     * Zero-based page to request. Load-more increments it and refresh resets it to 0. When a
     * load-more returns nothing or fails, it steps back so the same page is asked for again.
     */
    private int pageIndex = 0;
    private int pageSize = 20;//设置加载数量
    /**
     * 0 for the first load from onCreate, 1 for refresh, 2 for load-more. It keeps its last value
     * until the next refresh or load-more sets it.
     */
    private int loadType = 0;// 加载类型


    /**
     * The adapter gets this same list instance, which is cleared and filled in place.
     */
    private List<QcInoutBean> dataList = new ArrayList<>();//数据
    private EditText ed_search;
    private View emptyView;
    private View headerView;//HeadView

    private TagFlowLayout headerFlaowLayout;//查询条件标签

    private View mCleanBtn = null;//清空

    private ArrayList<String> headerStrTagArray;//Header标签文本

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inout_list);
        initComponse();
        initData();
        setOnClickListener();
        // The first load runs with loadType 0, so no finish call is made and the results are
        // appended to the empty list.
        loadData();
    }

    /**
     * 初始化控件
     */
    private void initComponse() {
        View layout = findViewById(R.id.layout_keytype_select);
        layout.setOnClickListener(this);
        emptyView = findViewById(R.id.layout_empty);

        mListView = (ListView) this.findViewById(R.id.purchase_list_listview);
        mRefresh_view = (PullToRefreshLayout) this.findViewById(R.id.refresh_view);
        mCleanBtn = this.findViewById(R.id.clear_btn);
        mCleanBtn.setOnClickListener(this);

        headerView = findViewById(R.id.view_header);
        ed_search = (EditText) findViewById(R.id.ed_search);
        headerView.findViewById(R.id.allorder_list_condition).setVisibility(View.VISIBLE);
        headerFlaowLayout = (TagFlowLayout) findViewById(R.id.flowlayout_header);

        headerView.setVisibility(View.VISIBLE);

        ed_search.setOnEditorActionListener(mEditEnterListener);
        //根据搜索输入
        ed_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the trimmed search text is non-empty.
                if (StringUtil.isNotEmpty(ed_search.getText().toString().trim())) {
                    mCleanBtn.setVisibility(View.VISIBLE);
                } else {
                    mCleanBtn.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 初始化变量
     */
    private void initData() {
        initTitleLayout("选择单号");
        mAdapter = new InoutListAdapter(this, dataList);
        mListView.setAdapter(mAdapter);
        setHeaderView();
    }

    private void setHeaderView() {
        headerStrTagArray = getHeaderStrTagArray();
        headerFlaowLayout.setAdapter(new HeaderTagFlowAdapter(this, headerFlaowLayout, headerStrTagArray));
    }

    /**
     * 设置监听
     */
    private void setOnClickListener() {
        mRefresh_view.setOnRefreshListener(this);// 刷新及加载更多
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The result Intent carries no data, so the chosen document reaches the caller
                    // only through this stored JSON under jst_temp_data / key_temp_data_transter.
                    BiometricSPUtils.put(InoutListActivity.this, "jst_temp_data", "key_temp_data_transter",
                            JSON.toJSONString(dataList.get(position)));
                    setResult(RESULT_OK);
                    finish();
                    overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadData() {
        List<Object> list = new ArrayList<Object>();
        JSONObject jobj = new JSONObject();
        jobj.put("pageSize", pageSize);
        jobj.put("pageIndex", pageIndex);
        // skuId is the trimmed search text, so empty text sends an empty filter.
        jobj.put("skuId", ed_search.getText().toString().trim());
        list.add(jobj.toJSONString());

        JustRequestUtil.post(this, "/app/wms/InCount/QcCountEdition.aspx", "GetPdaQCInoutList", list, new RequestCallBack<List<QcInoutBean>>() {
            @Override
            public void onSuccess(List<QcInoutBean> data, String msg) {
                // Stops whichever indicator the user started; the first load has none to stop.
                if (loadType == 1) {
                    mRefresh_view.refreshFinish(0);
                } else if (loadType == 2) {
                    mRefresh_view.loadmoreFinish(0);
                }
                // An empty response clears the whole list unless it answers a load-more, which keeps
                // the list and steps pageIndex back, then shows the "no orders" toast.
                if (CommonUtil.isEmptyList(data)) {
                    if (loadType != 2) {
                        dataList.clear();
                        mAdapter.changeListData(dataList);
                    } else if (pageIndex > 0) {
                        pageIndex--;
                    }
                    showToast("暂无相关单据");
                } else {
                    try {
                        // A refresh replaces the list, while the first load and load-more append
                        // to it.
                        if (loadType == 1) {
                            dataList.clear();
                        }
                        dataList.addAll(data);
                        mAdapter.changeListData(dataList);
                    } catch (Exception e) {
                        DialogJst.showError(InoutListActivity.this, e, 4);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure the rows already shown are kept, and a load-more steps pageIndex back
                // so a retry asks for the same page.
                if (loadType == 1) {
                    mRefresh_view.refreshFinish(0);
                } else if (loadType == 2) {
                    mRefresh_view.loadmoreFinish(0);
                    if (pageIndex > 0) {
                        pageIndex--;
                    }
                }
                DialogJst.showError(InoutListActivity.this, msg, 4);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back_btn:
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                break;
            default:
                // The clear button has no case of its own and is matched by reference. Clearing
                // the text rebuilds the tags and reloads from page 0 with no filter.
                if (view == mCleanBtn) {
                    ed_search.setText("");
                    setHeaderView();
                    onRefresh(mRefresh_view);
                }
                break;
        }
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Refresh resets to page 0 in replace mode and rebuilds the tags from the current text
        // before loading.
        pageIndex = 0;
        loadType = 1;
        setHeaderView();
        loadData();
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        pageIndex++;
        loadType = 2;
        loadData();
    }

    TextView.OnEditorActionListener mEditEnterListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
            //根据传入的参数判断是否为预设的Enter Action响应
            if (isKeyEnter(keyCode, event)) {
                // Enter in the search box runs a full refresh with the typed filter. The action is
                // consumed either way.
                onRefresh(mRefresh_view);
            }
            return true;
        }
    };

    /**
     * Builds at most one tag, "商品编码：" followed by the code, and only when the text is non-empty.
     * It reads the untrimmed text, unlike loadData, so text of only spaces still gives a tag.
     */
    public ArrayList<String> getHeaderStrTagArray() {
        ArrayList<String> headerStrTagArray = new ArrayList<>();

        String code = ed_search.getText().toString();
        if (!StringUtil.isEmpty(code)) {
            headerStrTagArray.add("商品编码：" + code);
        }
        return headerStrTagArray;
    }
}
