/*
 * Lists the big (combined) pick waves from the server and opens the picking screen for the one
 * tapped. Pull-to-refresh drives every load: onCreate wires the views, then initValue starts a
 * refresh, whose delegate callback posts LoadBigWaves, and the response handler hands the map to
 * renderWaveList. Pressing enter in the search box stores a keyword and starts another refresh, so
 * each search fetches the full data again before filtering. mDataMap and mMenuList are shared
 * between loading, rendering and the row click handler.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGAStickinessRefreshViewHolder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.MenuAdapter;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class ErpBigWaveActivity extends ErpBaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private BGARefreshLayout miniRefresh;
    private ListView waveList;
    private EditText waveSearchEdit;
    /**
     * Rebuilt on every render, so row positions in the ListView are indexes into this list.
     */
    private List<NavInfo> mMenuList = new ArrayList<NavInfo>();
    private MenuAdapter mMenuAdapter;
    /**
     * Empty means no filtering; set only by searchList.
     */
    private String mSearchKey = "";
    /**
     * Wave key to its list of strings, replaced by each server response and then pruned in place
     * by the keyword filter.
     */
    private Map<String,List<String>> mDataMap = new HashMap<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_big_wave);
        initView();
        initValue();
    }

    private void initValue(){
        setTitle("组合拣货");//默认标题
        // This triggers onBGARefreshLayoutBeginRefreshing, which starts the first load, so
        // initView must have set the delegate already.
        miniRefresh.beginRefreshing();
        //创建适配器并加载数据
        mMenuAdapter = new MenuAdapter(mBaseContext, mMenuList);
        waveList.setAdapter(mMenuAdapter);

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        //下拉刷新
        Log.d("ErpBigWaveActivity","下拉刷新");
        // Both a manual pull-down and the programmatic beginRefreshing calls end up here.
        loadWaveList();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Loading more is not supported; the footer is closed at once and false tells the layout
        // not to load anything.
        refreshLayout.endLoadingMore();
        return false;
    }

    @Override
    public void startLoading() {

    }

    @Override
    public void stopLoading() {

    }

    private void initView(){
        waveSearchEdit = (EditText)findViewById(R.id.wave_search_edit);
        waveList = (ListView)findViewById(R.id.wave_list);
        waveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row position indexes mMenuList, and the value is the wave key passed on as
                // bigWaveId.
                NavInfo item = (NavInfo)mMenuList.get(i);
                Log.d("ErpBigWaveActivity",item.getValue());
                Intent intent = new Intent();
                intent.setClass(ErpBigWaveActivity.this, ErpPickBigWaveActivity.class);
                intent.putExtra("bigWaveId", item.getValue());
                startActivity(intent);
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });
        // 初始化下拉刷新
        miniRefresh = (BGARefreshLayout) findViewById(R.id.mini_refresh);
        // The delegate has to be in place before initValue calls beginRefreshing, or the first
        // load would never start.
        miniRefresh.setDelegate(this);
        BGAStickinessRefreshViewHolder stickinessRefreshViewHolder = new BGAStickinessRefreshViewHolder(this, true);
        stickinessRefreshViewHolder.setStickinessColor(R.color.top_bg);
        stickinessRefreshViewHolder.setRotateImage(R.drawable.bga_refresh_stickiness);
        miniRefresh.setRefreshViewHolder(stickinessRefreshViewHolder);
        addEditChangTextListener(waveSearchEdit);
        waveSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // An empty formatted input clears the filter, so both branches reload the list.
                if (isKeyEnter(actionId, event)) {
                    String code = StringUtil.formatInput(waveSearchEdit.getText().toString());
                    if (!StringUtil.isEmpty(code)) {
                        searchList(code);
                    } else {
                        searchList("");
                    }
                }
                // Returning true consumes every editor action, not only enter.
                return true;
            }
        });

    }

    public void loadWaveList() {
        try {
            List<Object> paraList = new ArrayList<>();
            // Sent with no parameters; the Handler runs when the response arrives, with an
            // AjaxInfo in msg.obj.
            post("/app/wms/Wave/BigWave/BigWave.aspx", "LoadBigWaves", paraList, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                    if (ajaxInfo.IsSuccess == true) {
                        mDataMap = (Map<String,List<String>>) ajaxInfo.Obj;
                        Log.d("ErpBigWaveActivity", JSON.toJSONString(mDataMap));
                        renderWaveList();
                    } else {
                        // On failure the spinner is closed and the list keeps its previous rows.
                        miniRefresh.endRefreshing();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            // Covers exceptions thrown while the request is being sent, not errors in the
            // response.
            miniRefresh.endRefreshing();
        }
    }

    public void renderWaveList() {
        try {
            // 按照关键词搜索
            if (!StringUtil.isEmpty(mSearchKey)) {
                for (Iterator it = mDataMap.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry item = (Map.Entry) it.next();
                    String key = (String) item.getKey();
                    List<String> dataList = (List<String>) item.getValue();
                    String dataStr = TextUtils.join(", ",dataList).toLowerCase();
                    int index = dataStr.indexOf(mSearchKey.toLowerCase());
                    if (index <= -1) {
                        it.remove();
                    }
                }
            }

            mMenuList = new ArrayList<NavInfo>();
            //正序
            TreeSet<String> keySet = new TreeSet<String>();
            for (String key : mDataMap.keySet()) {
                keySet.add(key);
            }

            for (String item : keySet) {
                List<String> dataList = (List<String>) mDataMap.get(item);

                NavInfo m = new NavInfo();
                m.setSpt(false);
                m.setText(TextUtils.join(", ", dataList));//拼接，中间加入分隔符
                // The key is stored as the value and read back by the click handler.
                m.setValue(item);
                m.setNav(false);
                m.setInfo(true);
                mMenuList.add(m);
            }

            mMenuAdapter.changeListData(mMenuList);

            miniRefresh.endRefreshing();

        } catch (JSONException ex) {
            ex.printStackTrace();
            // setEndInfo shows the exception text; the refresh is not ended on this path.
            setEndInfo(ex.toString());
        } finally {
            // stopLoading has an empty body in this class.
            stopLoading();
        }
    }


    private void searchList(String key) {
        mSearchKey = key;
        // Refreshing reloads the whole map from the server, so entries removed by an earlier
        // keyword come back before the new filter runs.
        miniRefresh.beginRefreshing();
    }
}
