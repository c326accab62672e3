/*
 * Lists big waves fetched from the server under a pull-to-refresh layout, optionally filtered by a
 * search key, and opens the picking screen for the chosen wave. Every load goes through the
 * refresh layout: beginRefreshing leads to onBGARefreshLayoutBeginRefreshing, which posts the
 * request, and the response handler stores the wave map and hands it to renderWaveList. A search
 * only stores the key and starts a refresh, so filtering runs on freshly loaded data. mMenuList is
 * shared between rendering and the click listener, which reads it by the tapped position.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGAStickinessRefreshViewHolder;

import com.alibaba.fastjson.JSONException;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.MenuAdapter;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class ErpBigWaveActivity extends ErpBaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private ListView waveList;
    private EditText waveSearchEdit;
    /**
     * Replaced wholesale on each render; the click listener reads this field at tap time, so
     * positions line up with the list last given to the adapter.
     */
    private List<NavInfo> mMenuList = new ArrayList<>();
    private MenuAdapter mMenuAdapter;
    private BGARefreshLayout miniRefresh;

    /**
     * Empty means no filter; otherwise matched case-insensitively against each wave's joined item
     * strings.
     */
    private String mSearchKey = "";
    /**
     * Maps a wave id to its item strings as returned by the server; renderWaveList removes
     * non-matching entries from it in place.
     */
    private Map<String, List<String>> mDataMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_big_wave);
        initView();
        initValue();
    }

    private void initValue() {
        setTitle("组合拣货");
        // Starts the first load through the delegate callback rather than calling loadWaveList
        // directly, so the refresh indicator shows while the request runs.
        miniRefresh.beginRefreshing();
        mMenuAdapter = new MenuAdapter(mBaseContext, mMenuList);
        waveList.setAdapter(mMenuAdapter);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        loadWaveList();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // No paging: load-more is closed at once and false is returned.
        refreshLayout.endLoadingMore();
        return false;
    }

    private void initView() {
        waveSearchEdit = (EditText) this.findViewById(R.id.wave_search_edit);
        waveList = (ListView) findViewById(R.id.wave_list);
        waveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Reads the current mMenuList, so the value passed as bigWaveId is the map key
                // behind the tapped row.
                NavInfo info = mMenuList.get(position);
                Intent intent = new Intent();
                intent.setClass(ErpBigWaveActivity.this, ErpPickBigWaveActivity.class);
                intent.putExtra("bigWaveId", info.getValue());
                startActivity(intent);
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });

        miniRefresh = (BGARefreshLayout) findViewById(R.id.mini_refresh);
        miniRefresh.setDelegate(this);

        BGAStickinessRefreshViewHolder viewHolder = new BGAStickinessRefreshViewHolder(this, true);
        viewHolder.setStickinessColor(R.color.top_bg);
        viewHolder.setRotateImage(R.drawable.bga_refresh_stickiness);
        miniRefresh.setRefreshViewHolder(viewHolder);

        addEditChangTextListener(waveSearchEdit);
        waveSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int keycode, KeyEvent event) {
                if (isKeyEnter(keycode, event)) {
                    String inputString = waveSearchEdit.getText().toString();
                    inputString = StringUtil.formatInput(inputString);
                    // Input that is empty after formatting clears the search key, so the full
                    // list is loaded again.
                    searchList(StringUtil.getValidString(inputString));

                }
                return true;
            }
        });
    }

    public void loadWaveList() {

        try {
            List<Object> postFields = new ArrayList<>();
            // Sends no arguments; the reply reaches the handler below, where success goes on to
            // render and failure ends the refresh spinner itself.
            post("/app/wms/Wave/BigWave/BigWave.aspx", "LoadBigWaves", postFields, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    AjaxInfo info = (AjaxInfo) msg.obj;
                    if (info.IsSuccess) {
                        // Replaces the previous map, so the in-place removals of an earlier filter
                        // do not carry over to this load.
                        mDataMap = (Map<String, List<String>>) info.Obj;
                        renderWaveList();
                    } else {
                        DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
                        miniRefresh.endRefreshing();
                    }
                }
            });

        } catch (Exception err) {
            err.printStackTrace();
            miniRefresh.endRefreshing();
        }
    }

    public void renderWaveList() {
        try {

            // Example: key "ab" keeps a wave whose items join to "AB12, CD3" and drops one whose
            // items join to "XY".
            if (!StringUtil.isEmpty(mSearchKey)) {
                Iterator<Map.Entry<String, List<String>>> iterator = mDataMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, List<String>> entry = iterator.next();
                    String value = entry.getKey();
                    List<String> list = entry.getValue();
                    String itemStr = TextUtils.join(", ", list);
                    if (itemStr.toLowerCase().indexOf(mSearchKey.toLowerCase()) <= -1) {
                        iterator.remove();
                    }
                }
            }

            mMenuList = new ArrayList<>();
            NavInfo navInfo = null;
            // Sorts the ids as strings, so "10" is listed before "9".
            TreeSet<String> treeSet = new TreeSet<>();
            for (String value : mDataMap.keySet()) {
                treeSet.add(value);
            }
            for (String value : treeSet) {
                List<String> list = mDataMap.get(value);
                navInfo = new NavInfo();
                navInfo.setSpt(false);
                navInfo.setText(TextUtils.join(", ", list));
                navInfo.setValue(value);
                navInfo.setNav(false);
                navInfo.setInfo(true);
                mMenuList.add(navInfo);
            }
            mMenuAdapter.changeListData(mMenuList);
            miniRefresh.endRefreshing();
        } catch (JSONException err) {
            err.printStackTrace();
            setEndInfo(err.toString());
        } finally {
            stopLoading();
        }
    }

    private void searchList(String searchKey) {
        mSearchKey = searchKey;
        // The search goes through a refresh, which reloads the map before filtering, since
        // renderWaveList has already removed entries from the old one.
        miniRefresh.beginRefreshing();
    }

    @Override
    public void startLoading() {

    }

    @Override
    public void stopLoading() {

    }
}
