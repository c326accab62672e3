/*
 * Lists pick or seed waves and opens the chosen wave's picking or seeding screen. loadWaveList
 * asks the server for a page, and renderWaveList turns the rows into two index-aligned lists,
 * menuList for display and menuArr for the click and navigation data, which the adapter shows. A
 * row tap, a typed search, a carry code, a scanned code (polled through scanPick and loadScanPick)
 * or the one-key button end in loadWave, loadFirstPick, loadPickRoutes or a direct seed Intent.
 * isLoadMore decides whether a reply appends or replaces. isFirst, scanTimes and isStopThread
 * steer the scan polling, and isGoToPick lets one reply navigate once. onCreate must run
 * initComponse before initValue, and every onResume reloads the first page.
 */
package com.tortarel.JustErp.app.wms.erp.wave.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGAStickinessRefreshViewHolder;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.p2d.ui.ErpQuickSalePickActivity;
import com.tortarel.JustErp.app.wms.erp.pick.model.request.LoadFirstPickBean;
import com.tortarel.JustErp.app.wms.erp.pick.model.response.LoadFirstPickResp;
import com.tortarel.JustErp.app.wms.erp.pick.ui.activity.ErpOnShelvesMoveCommodityActivity;
import com.tortarel.JustErp.app.wms.erp.seed.activity.ErpSeedActivity;
import com.tortarel.JustErp.app.wms.erp.seed.activity.ErpSeedProActivity;
import com.tortarel.JustErp.app.wms.erp.seed.presenter.OfflineSeedUtil;
import com.tortarel.JustErp.app.wms.erp.wave.model.WaveItemInfo;
import com.tortarel.JustErp.app.wms.erp.wave.model.WaveListModel;
import com.tortarel.JustErp.app.wms.model.ScanPickModel;
import com.tortarel.JustErp.app.wms.view.WaveListMenuView;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.WaveType;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter;
import com.tortarel.JustErp.lib.style.RecyclerViewHolder;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ErpWaveListActivity extends ErpBaseActivity implements View.OnClickListener {
    /**
     * Scanned text that contains either marker, compared in lower case, carries a printer part:
     * getPrint keeps that part and getWaveSpecialCode cuts it off. The markers are checked
     * separately because "---waveprinter" does not contain "---printer".
     */
    private static final String SUFFIX_PRINTER = "---printer";
    private static final String SUFFIX_WAVEPRINTER = "---waveprinter";
    private AlertDialog dialog;
    private Thread mThread;
    private AlertDialog.Builder adb;
    /**
     * "pick" or "seed" selects the endpoints, the filter rules and the screen a wave opens in.
     * initValue may replace it with the "type" extra, and the click handlers reset an empty value
     * to "pick".
     */
    public String mType = "pick";
    public String mOriginPageTitle = "";
    private String title = "";

    /**
     * Last scanned code with its printer part and trailing dashes removed. It is compared with the
     * next scan to spot a repeat and is sent as ScanGroupCode by loadWave. Only the Enter handler
     * assigns it, so it keeps the most recent scan.
     */
    private String scanCode = "";
    /**
     * Page size for the branch that compares the step against the encoded literal; the other
     * branch asks for 500 rows.
     */
    private int page_size = 100;
    /**
     * Milliseconds the polling thread in scanPick sleeps before each repeated LoadWavesByCode
     * request.
     */
    private int postTime = 2000;
    /**
     * Successful LoadWavesByCode replies counted during the current scan. With postTime at 2000
     * ms, 100 empty replies mean roughly 200 seconds of waiting plus request time before polling
     * gives up.
     */
    private int scanTimes = 0;
    /**
     * menuList and menuArr are always rebuilt or appended together in renderWaveList. Position i
     * in one therefore describes the same wave as position i in the other, and the row click reads
     * both by the same index.
     */
    private List<WaveItemInfo> menuList = new ArrayList<>();
    private JSONArray menuArr;
    private RecyclerView mListView;
    private EditText waveSearchEdit;
    private BaseRecyclerAdapter<WaveItemInfo> menuAdapter;
    private String mWaveTypes;
    private TextView classTxt;
    private View classBtn;
    /**
     * "0" until a scan carrying a printer marker replaces it with the output of getPrint. It is
     * forwarded as "scanPrint" to the pick screen.
     */
    private String scanPrint = "0";
    /**
     * Content of the last row of the most recent page, taken only when that row was added. The
     * load-more listener appends it to the last wave id to build the next page key.
     */
    private String lastWaveContent = "";
    /**
     * True makes renderWaveList append rows not already listed. False makes it replace the whole
     * list. Refresh, onResume, a merchant change and a search set it to false; the load-more
     * listener sets it to true.
     */
    private boolean isLoadMore = false;
    /**
     * Cleared in random show mode, where a load-more gesture ends at once with "no more data".
     */
    private boolean isCanLoadMore = true;
    /**
     * Copied from the WaveScanLoad setting. With mType "pick" it turns the search box into a
     * scan-to-pick input and hides the quick-sale title.
     */
    private boolean isScanPick = false;
    /**
     * Stops the polling loop. While it is set, a non-brush LoadWavesByCode reply is dropped and
     * the flag cleared, and the background thread skips its request.
     */
    private boolean isStopThread = false;
    private SmartRefreshLayout refreshLayout;
    private ImageView mIvWaveInfo;
    private ImageView mIvChangeMerchant;
    private TextView mTvSeedNum;
    private Button mBtnPickDesc;
    private View mRlSeedBubble;
    /**
     * Reverse pick order, toggled by mBtnPickDesc. It is read when a wave is opened and sent as
     * isDesc or IsReverse.
     */
    private boolean isDesc = false;
    private Button mBtnGetWave;
    private WaveListMenuView seedMenuView;
    private View convert;
    /**
     * True for the first request of a scan: scanPick then calls loadScanPick immediately instead
     * of after postTime. loadScanPick sends it as isFirstRequest and clears it. It is set to true
     * again when a wave is found, when a request fails, and by the Enter handler.
     */
    private boolean isFirst = true;
    private TextView searchTitleText;
    /**
     * Set by the first successful LoadWavesByCode reply and never cleared here. From then on,
     * every Enter in scan mode starts a new poll, even for the same code.
     */
    private boolean isScanPickOnSuccess = false;
    private ImageView iv_clear;
    /**
     * Last page parsed by loadWaveList. When isSet2 is true, a typed search first looks for an
     * exact wave_id match in this page before asking the server.
     */
    private JSONArray waveReturn;
    /**
     * True when the first row of a first-page or 500-row reply has show_type "set2" or "set3".
     */
    private boolean isSet2 = false;
    public boolean isPaperPick = false;

    @Deprecated
    private boolean IsSupportDecimal;
    /**
     * Navigation guard. loadWave, loadPickRoutes and loadFirstPick clear it before their request
     * and set it on the first success, so one request starts at most one screen.
     */
    private boolean isGoToPick = false;

    /**
     * isScanPick has to be read before initComponse and initValue, because both use it for the
     * Enter-key route, the hint, and button visibility.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_wave_list);
        isScanPick = _WMSSetting.WaveScanLoad;
        initComponse();
        initValue();
        refreshEvent();
    }

    protected void initComponse() {
        findViewById(R.id.top_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RouterUtil.startActivity(ErpWaveListActivity.this, "/wms/pick/new_waveList");
            }
        });
        convert = findViewById(R.id.convert);
        classBtn = findViewById(R.id.wave_select_btn);
        mListView = findViewById(R.id.phone_menu_list);
        mListView.setLayoutManager(new LinearLayoutManager(this));
        mBtnPickDesc = findViewById(R.id.btn_pick_desc);
        searchTitleText = findViewById(R.id.search_title);
        classTxt = (TextView) findViewById(R.id.wave_select_class_txt);
        waveSearchEdit = (EditText) findViewById(R.id.wave_search_edit);
        mIvChangeMerchant = findViewById(R.id.wms_change_btn);
        refreshLayout = findViewById(R.id.refreshLayout_wave_list);
        mBtnGetWave = findViewById(R.id.btn_get_wave);
        mIvWaveInfo = findViewById(R.id.top_right_btn2);
        mIvWaveInfo.setImageDrawable(getResources().getDrawable(R.drawable.wholesale_more));
        mIvWaveInfo.setVisibility(View.VISIBLE);
        mBtnPickDesc.setVisibility(isWmsPickDesc() ? View.VISIBLE : View.GONE);
        mRlSeedBubble = findViewById(R.id.rl_offline_bubble);
        mTvSeedNum = findViewById(R.id.tv_offline_bubble_num);
        mRlSeedBubble.setOnClickListener(this);
        // Flips isDesc and restyles the button to show its state. Only waves opened after the tap
        // use the new order. setBackground needs API 16, so older devices keep the old background
        // and change only the text colour.
        mBtnPickDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isDesc) {
                    isDesc = false;
                    mBtnPickDesc.setTextColor(getResources().getColor(R.color.gray_line));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mBtnPickDesc.setBackground(getResources().getDrawable(R.drawable.btn_corner_gray_small));
                    }
                } else {
                    isDesc = true;
                    mBtnPickDesc.setTextColor(getResources().getColor(R.color.white));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mBtnPickDesc.setBackground(getResources().getDrawable(R.drawable.btn_corner_blue));
                    }
                }
            }
        });
        // Creates the popup menu on the first tap and reuses it afterwards. The convert overlay is
        // shown while the popup is open and hidden by the dismiss listener.
        mIvWaveInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (seedMenuView == null) {
                    seedMenuView = new WaveListMenuView(ErpWaveListActivity.this, mIvWaveInfo);
                }
                seedMenuView.showAsDropDown(mIvWaveInfo, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        convert.setVisibility(View.GONE);
                    }
                });
                convert.setVisibility(View.VISIBLE);
                // 100 out of 255 gives a partly transparent dim behind the popup.
                convert.getBackground().setAlpha(100);
            }
        });
        iv_clear = (ImageView) findViewById(R.id.iv_clear);
        iv_clear.setOnClickListener(v -> {
            waveSearchEdit.setText("");
            iv_clear.setVisibility(View.INVISIBLE);
        });
        // Runs the parameterless loadScanPick, which asks OneKeyPickWave for a wave without any
        // scanned code.
        mBtnGetWave.setOnClickListener(v -> loadScanPick());

        BGAStickinessRefreshViewHolder stickinessRefreshViewHolder = new BGAStickinessRefreshViewHolder(this, true);
        stickinessRefreshViewHolder.setStickinessColor(R.color.top_bg);
        stickinessRefreshViewHolder.setRotateImage(R.drawable.bga_refresh_stickiness);
        classBtn.setOnClickListener(this);
        searchTitleText.setOnClickListener(this);
        mIvChangeMerchant.setOnClickListener(this);
        addEditChangTextListener(waveSearchEdit);
        // Enter has three routes. If the wave-type filter equals the order-pick value, the text
        // opens the offline pick route as an Lid. If mType is "pick" in scan mode, the text starts
        // or continues a scan poll. Otherwise the text is a wave search. The handler returns true,
        // so the key event is always consumed.
        waveSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int keyCode, KeyEvent event) {
                if (isKeyEnter(keyCode, event)) {
                    String text = StringUtil.formatInput(waveSearchEdit.getText().toString());
                    // mWaveTypes is a comma-joined id list, so this equality holds only when order
                    // pick is the sole selected type.
                    if (mWaveTypes.equals(String.valueOf(WaveType.OrderPick.getValue()))) {
                        if (!StringUtil.isEmpty(text)) {
                            String url = "/wms/pickOffline" + "?Lid=" + text + "&WaveType=101" + "&isDesc=" + isDesc;
                            RouterUtil.startActivity(ErpWaveListActivity.this, url);
                        }
                    } else {
                        if (mType.equalsIgnoreCase("pick") && isScanPick) {
                            // For "S---123---printer1", getPrint yields "printer1", and
                            // getWaveSpecialCode then leaves "S---123" as the code to poll.
                            if (text.toLowerCase().contains(SUFFIX_PRINTER)) {
                                scanPrint = getPrint(text);
                            }
                            if (text.toLowerCase().contains(SUFFIX_WAVEPRINTER)) {
                                scanPrint = getPrint(text);
                            }
                            // A new poll starts when any earlier scan has already succeeded, when
                            // this is the first scan, or when the raw text differs from the stored
                            // scanCode. It resets scanTimes and isStopThread. Otherwise no request
                            // is sent; the loading view is shown unless the give-up dialog is
                            // open, in which case that dialog is closed.
                            if (isScanPickOnSuccess || isFirst || !(text.equalsIgnoreCase(scanCode))) {
                                isStopThread = false;
                                isFirst = true;
                                scanTimes = 0;
                                scanCode = getWaveSpecialCode(text);
                                scanPick(scanCode);
                            } else {
                                if (dialog == null || (!dialog.isShowing())) {
                                    startLoading2();
                                }
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    adb = null;
                                }
                            }
                        } else {
                            // A search shows its own result, not rows appended to what load-more
                            // listed.
                            isLoadMore = false;
                            // Empty text reloads the default list. The value "0" stands for "no
                            // wave id", and loadWaveList treats it like an empty search.
                            if (!StringUtil.isEmpty(text)) {
                                // In set2 or set3 mode, an exact wave_id match in the current page
                                // is rendered alone without a request. A miss falls back to a
                                // server search. This path clears the box and returns at once.
                                if (isSet2) {
                                    boolean is = false;
                                    int x = 0;
                                    while (x < waveReturn.size()) {
                                        String wave_id = StringUtil.getString(waveReturn.getJSONObject(x), "wave_id");
                                        if (TextUtils.equals(wave_id, text)) {
                                            is = true;
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject = waveReturn.getJSONObject(x);
                                            JSONArray jsonArray = new JSONArray();
                                            jsonArray.add(jsonObject);
                                            renderWaveList(jsonArray);
                                            break;
                                        } else {
                                            x++;
                                        }
                                    }
                                    if (!is) {
                                        loadWaveList(text, "");
                                    }
                                    waveSearchEdit.setText("");
                                    return true;
                                } else {
                                    loadWaveList(text, "");
                                }
                            } else {
                                loadWaveList("0", "");
                            }
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Builds the wave-type filter label and mWaveTypes, creates the row adapter, reads the launch
     * extras into mType, title and isPaperPick, and sets the visibility that depends on them. It
     * must run after initComponse, because it uses the views bound there.
     */
    private void initValue() {
        String wavelistobj = "";
        // When the show configuration has no "wave_type" entry, the stored selection is ignored
        // and the one-entry "all types" default with id "0" is used.
        if (!isUnShowWaveType()) {
            wavelistobj = JustSP.get().getString("key_local_wave_type_list");
        }
        if (TextUtils.isEmpty(wavelistobj) || TextUtils.equals(wavelistobj, "[]")) {
            JSONArray temp = new JSONArray();
            JSONObject tempObj = new JSONObject();
            tempObj.put("id", "0");
            tempObj.put("text", "所有类型");
            tempObj.put("index", "0");
            temp.add(tempObj);
            wavelistobj = temp.toJSONString();
            JustSP.get().putString("", wavelistobj);
        }
        // Label texts and ids are joined with commas in the same order. For
        // [{id:"1",text:"A"},{id:"5",text:"B"}] the label becomes "当前：A,B" and mWaveTypes becomes
        // "1,5".
        StringBuilder showwaveType = new StringBuilder();
        showwaveType.append("当前：");
        StringBuilder allwaveTypes = new StringBuilder();
        JSONArray waveTypeArr = JSONArray.parseArray(wavelistobj);
        for (int i = 0; i < waveTypeArr.size(); i++) {
            showwaveType.append(waveTypeArr.getJSONObject(i).getString("text"));
            allwaveTypes.append(waveTypeArr.getJSONObject(i).getString("id"));
            if (i < waveTypeArr.size() - 1) {
                showwaveType.append(",");
                allwaveTypes.append(",");
            }
        }
        classTxt.setText(showwaveType.toString());
        mWaveTypes = allwaveTypes.toString();

        // Each row's click handler looks up menuList and menuArr by adapter position. The size
        // check skips a click on a position the list no longer holds.
        menuAdapter = new BaseRecyclerAdapter<WaveItemInfo>(mBaseContext, R.layout.adapter_wave_list_layout) {
            @Override
            public void bindData(RecyclerViewHolder holder, final int position, WaveItemInfo waveItemInfo) {
                holder.setText(R.id.menu_item_name, waveItemInfo.content);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mType.isEmpty()) {
                            mType = "pick";
                        }
                        if (menuList != null && menuList.size() > position) {
                            WaveItemInfo menuItem = menuList.get(position);
                            try {
                                JSONObject jsonObject = menuArr.getJSONObject(position);
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("menuJson", jsonObject.toString());
                                bundle.putInt("waveId", StringUtil.toInt(jsonObject.getString("wave_id")));
                                // Under "pick", a row whose menuArr "value" (its wave type) is
                                // "16" opens the shelves-move screen with the bundle. Every other
                                // row is routed by mType.
                                if (mType.equalsIgnoreCase("pick") && jsonObject.getString("value").equals("16")) {
                                    Intent intent2 = new Intent(ErpWaveListActivity.this, ErpOnShelvesMoveCommodityActivity.class);
                                    bundle.putBoolean("isDesc", isDesc);
                                    intent2.setClass(ErpWaveListActivity.this, ErpOnShelvesMoveCommodityActivity.class);
                                    intent2.putExtras(bundle);
                                    startActivity(intent2);
                                } else {

                                    if (mType.isEmpty()) {
                                        mType = "pick";
                                    }
                                    bundle.putBoolean("skip", isPaperPick);
                                    bundle.putBoolean("isSupportDecimal", StringUtil.getBooleanValue(jsonObject, "decimal"));
                                    // "pick" opens the list-pick route with only the row's wave_id
                                    // in the query. "seed" starts the seed activity chosen by
                                    // IsOpenWmsSeedWebApiNew and passes the bundle. Any other
                                    // mType does nothing.
                                    switch (mType) {
                                        case "pick":
                                            RouterUtil.startActivity(ErpWaveListActivity.this, "/wms/pick/listpick" + "?wave_id=" + menuItem.wave_id);
                                            break;
                                        case "seed":
                                            intent.setClass(ErpWaveListActivity.this, WmsConfig.getInstance().getConfig().IsOpenWmsSeedWebApiNew ? ErpSeedProActivity.class : ErpSeedActivity.class);
                                            bundle.putBoolean("isDesc", isDesc);
                                            bundle.putBoolean("isDoublePickSeed", jsonObject.getBooleanValue("isDoublePickSeed"));
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                                            break;
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                setEndInfo(e.toString());
                            }
                        }
                    }
                });
            }
        };
        mListView.setAdapter(menuAdapter);
        // Unless the intent carries that marker extra, title, skip and type are read straight from
        // the intent, the same extras the generated injector fills.
        if (!getIntent().hasExtra("NTeRQWvye18AkPd6G")) {
            mOriginPageTitle = getIntent().getStringExtra("title");
            isPaperPick = getIntent().getBooleanExtra("skip", false);
            mType = getIntent().getStringExtra("type");
        }
        title = mOriginPageTitle;
        // The sort button and the get-wave button are offered only when the title equals that
        // literal. The get-wave button also needs scan mode and the IsAppAI setting.
        if (title.equalsIgnoreCase("拣货")) {
            mBtnPickDesc.setVisibility(isWmsPickDesc() ? View.VISIBLE : View.GONE);
            mBtnGetWave.setVisibility(isScanPick && WmsConfig.getInstance().getConfig().IsAppAI ? View.VISIBLE : View.GONE);
        } else {
            mBtnPickDesc.setVisibility(View.GONE);
        }

        if (mType.equalsIgnoreCase("seed")) {
            classBtn.setVisibility(View.GONE);
        }
        title = "选择批次【" + title + "】";
        setTitle(title);
        // Scan-to-pick mode hides the quick-sale title and prompts for a scan. Every other mode
        // shows the title with no hint.
        searchTitleText.setVisibility(mType.equalsIgnoreCase("pick") && isScanPick ? View.GONE : View.VISIBLE);
        waveSearchEdit.setHint(mType.equalsIgnoreCase("pick") && isScanPick ? "扫码获取批次" : "");
        initMerchantByThird();
        // The merchant switch is shown only when mOwners, read after initMerchantByThird, is
        // non-empty and IsTPWMergeDelivery is on.
        mIvChangeMerchant.setVisibility(mOwners.isEmpty() ? View.GONE : (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery ? View.VISIBLE : View.GONE));
        // Writes "set1" into the shared show configuration when no show type is set, so later
        // readers of that object see a value.
        if (StringUtil.isEmpty(WmsConfig.getInstance().getConfig().getWaveShowBean().show_type)) {
            WmsConfig.getInstance().getConfig().getWaveShowBean().show_type = "set1";
        }
        // Random mode disables paging here, and renderWaveList also forces replace mode in random
        // mode.
        if (WmsConfig.getInstance().getConfig().getWaveShowBean().isRandomMode()) {
            isCanLoadMore = false;
        }
        updateOfflineView();
    }

    /**
     * True when the show configuration content is empty or does not mention "wave_type". In that
     * case the stored type filter is ignored, and the type picker is opened with
     * excludePickWave=true.
     */
    private boolean isUnShowWaveType() {
        return StringUtil.isEmpty(WmsConfig.getInstance().getConfig().getWaveShowBean().content) || !WmsConfig.getInstance().getConfig().getWaveShowBean().content.contains("wave_type");
    }

    /**
     * Resets the filter to the single "all types" entry, which makes the label "当前：所有类型" and
     * mWaveTypes "0". renderWaveList calls it before reloading when the server rows do not match
     * the selected type names.
     */
    private void setWaveType() {
        JSONArray temp = new JSONArray();
        JSONObject tempObj = new JSONObject();
        tempObj.put("id", "0");
        tempObj.put("text", "所有类型");
        tempObj.put("index", "0");
        temp.add(tempObj);
        JustSP.get().putString("", temp.toJSONString());
        StringBuilder showwaveType = new StringBuilder();
        showwaveType.append("当前：");
        StringBuilder allwaveTypes = new StringBuilder();
        JSONArray waveTypeArr = JSONArray.parseArray(temp.toJSONString());
        for (int i = 0; i < waveTypeArr.size(); i++) {
            showwaveType.append(waveTypeArr.getJSONObject(i).getString("text"));
            allwaveTypes.append(waveTypeArr.getJSONObject(i).getString("id"));
            if (i < waveTypeArr.size() - 1) {
                showwaveType.append(",");
                allwaveTypes.append(",");
            }
        }
        classTxt.setText(showwaveType.toString());
        mWaveTypes = allwaveTypes.toString();
    }

    /**
     * searchTxt is a wave id, a carry code, or ""/"0" for the default list. lastWaveKey is empty
     * for the first page and holds the next-page key for load-more. Carry codes, the encoded-step
     * branch and the 500-row branch each post to a different path with their own reply handling.
     * Any exception thrown while the request is built is shown through setErrorInfo.
     */
    public void loadWaveList(final String searchTxt, final String lastWaveKey) {
        //播种列表隐藏
        if ((TextUtils.isEmpty(searchTxt) || TextUtils.equals("0", searchTxt)) && JustSP.get().getBoolean("key_hide_seed_list", false) && "seed".equalsIgnoreCase(mType)) {
            // Default loads are skipped while the seed-list hide preference is on for seed mode.
            // Searches still reach the server. finishRefresh stops the pull-to-refresh spinner.
            refreshLayout.finishRefresh();
            return;
        }
        //拣货指引隐藏
        if ((TextUtils.isEmpty(searchTxt) || TextUtils.equals("0", searchTxt)) && JustSP.get().getBoolean("key_hide_pick_guide", false) && "拣货指引".equalsIgnoreCase(mOriginPageTitle)) {
            // The pick-guide hide preference applies only when the PickGuide setting is non-zero
            // and mType is "pick".
            if (_WMSSetting.PickGuide != 0) {
                if ("pick".equalsIgnoreCase(mType)) {
                    refreshLayout.finishRefresh();
                    return;
                }
            }
        }
        List<Object> list = new ArrayList<>();
        try {
            // The step is URL-encoded as UTF-8 because it goes into a query string. The encoded
            // form is also what the branch test below compares.
            String step = parseStep(mType);
            step = URLEncoder.encode(step, "utf-8");

            if (IsCarryCode(searchTxt)) {
                // Sends the text after the four-character prefix, so "C---A12" sends "A12".
                list.add(searchTxt.substring(4));
                if (mType.equalsIgnoreCase("seed")) {
                    // A seed carry code opens the seed screen directly with the returned wave_id.
                    // No list is rendered.
                    post("/app/wms/wave/seedwave.aspx", "LoadSeedWaveByCarryCode", list, new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                            AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                            if (ajaxInfo.IsSuccess) {
                                JSONObject respObj = (JSONObject) ajaxInfo.Obj;
                                try {
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("waveId", StringUtil.toInt(respObj.getString("wave_id")));
                                    bundle.putBoolean("skip", isPaperPick);
                                    intent.setClass(ErpWaveListActivity.this, WmsConfig.getInstance().getConfig().IsOpenWmsSeedWebApiNew ? ErpSeedProActivity.class : ErpSeedActivity.class);
                                    bundle.putBoolean("isDesc", isDesc);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    setEndInfo(e.toString());
                                }
                            } else {
                                DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                            }
                            return false;
                        }
                    }));
                } else {
                    // The pick reply names the id "waveId", not the "wave_id" used in the seed
                    // reply. Paper pick goes through loadFirstPick in online mode; otherwise
                    // loadWave opens the offline pick route with the query.
                    post("/app/wms/wave/pickwave.aspx", "LoadPickByCarryCode", list, new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                            AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                            if (ajaxInfo.IsSuccess) {
                                JSONObject respObj = (JSONObject) ajaxInfo.Obj;
                                try {
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("waveId", StringUtil.toInt(respObj.getString("waveId")));
                                    if (mType.isEmpty()) {
                                        mType = "pick";
                                    }
                                    String query = "";
                                    bundle.putBoolean("skip", isPaperPick);
                                    query = "?skip=" + isPaperPick + "&isDesc=" + isDesc + "&waveId=" + StringUtil.toInt(respObj.getString("waveId"));
                                    if (isPaperPick) {
                                        loadFirstPick(respObj.getString("waveId"), bundle, false);
                                    } else {
                                        loadWave(respObj.getString("waveId"), query);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    setEndInfo(e.toString());
                                }
                            } else {
                                DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                            }

                            return false;
                        }
                    }));
                }
            } else if (step.equals("%E6%8B%A3%E8%B4%A7")) {
                WaveListModel model = new WaveListModel();
                model.setWave_id(searchTxt);
                model.setPageSize(page_size);
                model.setLast_wave_key(lastWaveKey);
                model.setWavetype(mWaveTypes);
                model.setPager_pick(isPaperPick);
                list.add(JSONObject.toJSONString(model));
                post("/app/wms/wave/pickwave.aspx" + "?step=" + step, "LoadWavesForPageNew", list, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                        if (ajaxInfo.IsSuccess) {
                            // A reply counts as a next page when lastWaveKey is set or isLoadMore
                            // is already true. Setting isLoadMore before rendering makes
                            // renderWaveList append instead of replace.
                            if (!StringUtil.isEmpty(lastWaveKey) || isLoadMore) {
                                refreshLayout.finishLoadMore();
                                isLoadMore = true;
                                waveReturn = JSONArray.parseArray(ajaxInfo.SrcReturnValue);
                                if (waveReturn != null) {
                                    if (mWaveTypes.isEmpty() || mWaveTypes.equals("0")) {
                                        renderWaveList(waveReturn);
                                    } else {
                                        renderWaveList(waveReturn, mWaveTypes);
                                    }
                                }
                            } else {
                                // A first-page reply resets the "no more data" state so load-more
                                // works again, and it recomputes isSet2 from the first row.
                                refreshLayout.finishRefresh();
                                refreshLayout.setNoMoreData(false);
                                isLoadMore = false;
                                waveReturn = JSONArray.parseArray(ajaxInfo.SrcReturnValue);
                                if (waveReturn != null) {
                                    if (!waveReturn.isEmpty()) {
                                        isSet2 = TextUtils.equals(StringUtil.getString(waveReturn.getJSONObject(0), "show_type"), "set2") || TextUtils.equals(StringUtil.getString(waveReturn.getJSONObject(0), "show_type"), "set3");
                                    }
                                    if (mWaveTypes.isEmpty() || mWaveTypes.equals("0")) {
                                        renderWaveList(waveReturn);
                                    } else {
                                        renderWaveList(waveReturn, mWaveTypes);
                                    }
                                } else {
                                    // A reply body that does not parse to an array clears the box
                                    // and reports that no wave was found.
                                    waveSearchEdit.setText("");
                                    DialogJst.showError(mBaseActivity, "未找到相应的批次信息，请重新输入", 3);
                                }
                            }
                        } else {
                            waveSearchEdit.setText("");
                            DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                        }
                        return false;
                    }
                }));
            } else {
                // The other branch asks for up to 500 rows and renders them without a type filter.
                // When the search named a wave and at least one row came back, it opens the first
                // row directly.
                WaveListModel model = new WaveListModel();
                model.setWave_id(searchTxt);
                model.setPageSize(500);
                model.setLast_wave_key(lastWaveKey);
                model.setWavetype(mWaveTypes);
                model.setPager_pick(isPaperPick);
                list.add(JSONObject.toJSONString(model));
                post("/app/wms/wave/pickwave.aspx" + "?step=" + step, "LoadWavesForPageNew", list, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                        if (ajaxInfo.IsSuccess) {
                            // Here only a non-empty lastWaveKey means a next page, unlike the
                            // first branch, which also honours isLoadMore.
                            if (!StringUtil.isEmpty(lastWaveKey)) {
                                refreshLayout.finishLoadMore();
                                isLoadMore = true;
                            } else {
                                refreshLayout.finishRefresh();
                                refreshLayout.setNoMoreData(false);
                                isLoadMore = false;
                            }
                            waveReturn = JSONArray.parseArray(ajaxInfo.SrcReturnValue);
                            if (waveReturn != null) {
                                if (!waveReturn.isEmpty()) {
                                    isSet2 = TextUtils.equals(StringUtil.getString(waveReturn.getJSONObject(0), "show_type"), "set2") || TextUtils.equals(StringUtil.getString(waveReturn.getJSONObject(0), "show_type"), "set3");
                                }
                                renderWaveList(waveReturn);
                            }

                            // Auto-open happens only for a real search: text that is not empty and
                            // not "0", with a non-empty list. It reads menuArr at index 0, which
                            // renderWaveList has just rebuilt.
                            if (StringUtil.isNotEmpty(searchTxt) && !TextUtils.equals(searchTxt, "0") && !menuList.isEmpty()) {
                                JSONObject jsonObject = menuArr.getJSONObject(0);
                                if (mType.isEmpty()) {
                                    mType = "pick";
                                }
                                Bundle bundle = new Bundle();
                                switch (mType) {
                                    case "pick":
                                        // The query for loadWave carries the wave id, the order
                                        // flag and the row JSON. The same values also go into the
                                        // bundle used by the paper-pick and offline-route calls.
                                        String query = "?isSupportDecimal=" + StringUtil.getBooleanValue(jsonObject, "IsSupportDecimal") + "&isDesc=" + isDesc + "&waveId=" + StringUtil.toInt(jsonObject.getString("wave_id")) + "&menuJson=" + jsonObject.toString();
                                        bundle.putBoolean("isDesc", isDesc);
                                        bundle.putInt("waveId", StringUtil.toInt(jsonObject.getString("wave_id")));
                                        bundle.putString("menuJson", jsonObject.toString());
                                        // Paper pick goes through loadFirstPick, an entry whose
                                        // PickType is "PickOffLine" goes through loadPickRoutes,
                                        // and any other entry goes through loadWave.
                                        if (isPaperPick) {
                                            loadFirstPick(StringUtil.getString(jsonObject, "wave_id"), bundle, StringUtil.getString(jsonObject, "PickType").equalsIgnoreCase("PickOffLine"));
                                        } else {
                                            if (StringUtil.getString(jsonObject, "PickType").equalsIgnoreCase("PickOffLine")) {
                                                loadPickRoutes(StringUtil.getString(jsonObject, "wave_id"), bundle);
                                            } else {
                                                loadWave(StringUtil.getString(jsonObject, "wave_id"), query);
                                            }
                                        }
                                        break;
                                    case "seed":
                                        // Seed auto-open passes the row JSON, the id, the
                                        // double-pick flag taken from menuArr, the paper flag and
                                        // the order flag.
                                        Intent intentSeed = new Intent();
                                        bundle.putString("menuJson", jsonObject.toString());
                                        bundle.putInt("waveId", StringUtil.toInt(jsonObject.getString("wave_id")));
                                        bundle.putBoolean("isDoublePickSeed", jsonObject.getBooleanValue("isDoublePickSeed"));
                                        bundle.putBoolean("skip", isPaperPick);
                                        intentSeed.setClass(ErpWaveListActivity.this, WmsConfig.getInstance().getConfig().IsOpenWmsSeedWebApiNew ? ErpSeedProActivity.class : ErpSeedActivity.class);
                                        bundle.putBoolean("isDesc", isDesc);
                                        intentSeed.putExtras(bundle);
                                        startActivity(intentSeed);
                                        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                                        break;
                                }
                            }
                        } else {
                            DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                        }
                        return false;
                    }
                }));
            }
        } catch (Exception ex) {
            setErrorInfo(ex.getMessage());
        }
    }

    /**
     * Needs at least one character after a "c---" or "C---" prefix. "C---" alone or null returns
     * false, so substring(4) in loadWaveList never yields an empty code.
     */
    public boolean IsCarryCode(String code) {
        return code != null && code.length() > 4 && (code.startsWith("c---") || code.startsWith("C---"));
    }

    /**
     * Returns the pick step for a null, empty or unknown type and the seed step only for "seed".
     * The caller's branch test therefore treats any type other than "seed" as pick.
     */
    private String parseStep(final String type) {
        String step = "拣货";
        if (StringUtil.isEmpty(type)) {
            step = "拣货";
            return step;
        }

        switch (type) {
            case "seed":
                step = "播种";
                break;
            case "pick":
                step = "拣货";
                break;
        }
        return step;
    }

    /**
     * Turns each server row into a WaveItemInfo for display and a compact entry in menuArr. In
     * append mode it skips wave_ids already listed; otherwise both lists are rebuilt. The adapter
     * then gets the whole list. A null array returns early, and stopLoading runs in finally on
     * every path.
     */
    public void renderWaveList(JSONArray waveList) {
        try {
            if (WmsConfig.getInstance().getConfig().getWaveShowBean().isRandomMode()) {
                isLoadMore = false;
            }
            if (waveList != null) {
                if (isLoadMore) {
                    for (int i = 0; i < waveList.size(); i++) {
                        JSONObject jsonObject = waveList.getJSONObject(i);
                        WaveItemInfo item = JSONObject.parseObject(jsonObject.toJSONString(), WaveItemInfo.class);
                        if (this.menuList == null) {
                            this.menuList = new ArrayList<>();
                        }
                        if (menuArr == null) {
                            menuArr = new JSONArray();
                        }
                        boolean is = false;
                        // 判断是否有重复的
                        String wave_id = StringUtil.getString(jsonObject, "wave_id");
                        // A linear duplicate check against every entry already in menuArr.
                        // Appending 100 rows to 100 listed rows costs up to 10,000 comparisons.
                        for (int j = 0; j < menuArr.size(); j++) {
                            String id = menuArr.getJSONObject(j).getString("wave_id");
                            if (TextUtils.equals(wave_id, id)) {
                                is = true;
                                break;
                            }
                        }
                        if (is == false) {
                            if (this.mType.equalsIgnoreCase("seed")) {
                                item.status = jsonObject.getString("status");
                            }

                            // The page key content comes from the last row of the page only when
                            // that row was added. A duplicate last row leaves the previous value
                            // in place.
                            if (i == waveList.size() - 1) {
                                lastWaveContent = item.content;
                            }
                            // Shortens the displayed content by swapping the type's full name for
                            // its short name. Names that contain "+" use the literal replace,
                            // because replaceFirst reads its argument as a regular expression in
                            // which "+" is a quantifier; that path also replaces every occurrence,
                            // not just the first.
                            if (StringUtil.isNotEmpty(item.content) && item.content.contains(WaveType.getWaveTypeNameWaveList(StringUtil.toInt(item.type)))) {
                                if (WaveType.getWaveTypeNameWaveList(StringUtil.toInt(item.type)).contains("+")) {
                                    item.content = item.content.replace(WaveType.getWaveTypeNameWaveList(StringUtil.toInt(item.type)), WaveType.getWaveTypeSimpleNameWaveList(WaveType.getWaveTypeNameWaveList(StringUtil.toInt(item.type))));
                                } else {
                                    item.content = item.content.replaceFirst(WaveType.getWaveTypeNameWaveList(StringUtil.toInt(item.type)), WaveType.getWaveTypeSimpleNameWaveList(WaveType.getWaveTypeNameWaveList(StringUtil.toInt(item.type))));
                                }
                            }
                            this.menuList.add(item);
                            // menuArr entries hold only wave_id, key (display text), value (wave
                            // type), offline, decimal and isDoublePickSeed. The row click and the
                            // auto-open read these keys.
                            JSONObject keyValueItem = new JSONObject();
                            keyValueItem.put("wave_id", jsonObject.getString("wave_id"));
                            keyValueItem.put("key", item.content);
                            keyValueItem.put("value", jsonObject.getString("type"));
                            keyValueItem.put("offline", item.IsCanPickWaveOffLine);
                            keyValueItem.put("decimal", item.IsSupportDecimal);
                            keyValueItem.put("isDoublePickSeed", "DoublePickSeed".equals(item.PickType));
                            menuArr.add(keyValueItem);
                        }
                    }
                } else {
                    this.menuList = new ArrayList<>();
                    menuArr = new JSONArray();
                    for (int i = 0; i < waveList.size(); i++) {
                        JSONObject jsonObject = waveList.getJSONObject(i);
                        WaveItemInfo item = JSONObject.parseObject(jsonObject.toJSONString(), WaveItemInfo.class);
                        if (this.mType.equalsIgnoreCase("seed")) {
                            item.status = jsonObject.getString("status");
                        }
                        if (i == waveList.size() - 1) {
                            lastWaveContent = item.content;
                        }
                        if (StringUtil.isNotEmpty(item.content) && item.content.contains(WaveType.getWaveTypeNameWaveList(StringUtil.toInt(item.type)))) {
                            if (WaveType.getWaveTypeNameWaveList(StringUtil.toInt(item.type)).contains("+")) {
                                item.content = item.content.replace(WaveType.getWaveTypeNameWaveList(StringUtil.toInt(item.type)), WaveType.getWaveTypeSimpleNameWaveList(WaveType.getWaveTypeNameWaveList(StringUtil.toInt(item.type))));
                            } else {
                                item.content = item.content.replaceFirst(WaveType.getWaveTypeNameWaveList(StringUtil.toInt(item.type)), WaveType.getWaveTypeSimpleNameWaveList(WaveType.getWaveTypeNameWaveList(StringUtil.toInt(item.type))));
                            }
                        }
                        this.menuList.add(item);
                        JSONObject keyValueItem = new JSONObject();
                        keyValueItem.put("wave_id", jsonObject.getString("wave_id"));
                        keyValueItem.put("key", item.content);
                        keyValueItem.put("value", jsonObject.getString("type"));
                        keyValueItem.put("offline", item.IsCanPickWaveOffLine);
                        keyValueItem.put("decimal", item.IsSupportDecimal);
                        keyValueItem.put("isDoublePickSeed", "DoublePickSeed".equals(item.PickType));
                        menuArr.add(keyValueItem);
                    }
                }
            } else {
                return;
            }
            // Hands the whole list to the adapter on both paths, so appended pages are shown
            // together with the earlier rows.
            menuAdapter.clearAndAddList(menuList);
        } catch (JSONException e) {
            e.printStackTrace();
            setEndInfo(e.toString());
        } finally {
            stopLoading();
        }
    }

    /**
     * Works like the one-argument overload but keeps only rows whose type string occurs in the
     * comma-joined waveType. With waveType "1,5", a row of type "5" is kept. It also ends the
     * refresh or load-more gesture itself.
     */
    public void renderWaveList(JSONArray waveList, String waveType) {
        try {
            if (WmsConfig.getInstance().getConfig().getWaveShowBean().isRandomMode()) {
                isLoadMore = false;
            }
            if (waveList == null) {
                return;
            }

            // Outside scan mode, if the first row's content does not contain the full name of its
            // own type, the filter is reset to all types and the default list is reloaded in place
            // of rendering this reply.
            if (!waveList.isEmpty() && !isScanPick) {
                JSONObject jsonObject0 = waveList.getJSONObject(0);
                String waveTypeNameWaveList = WaveType.getWaveTypeNameWaveList(StringUtil.toInt(jsonObject0.getString("type")));
                if (jsonObject0.containsKey("content") && StringUtil.isNotEmpty(jsonObject0.getString("content")) && !jsonObject0.getString("content").contains(waveTypeNameWaveList)) {
                    setWaveType();
                    loadWaveList("0", "");
                    return;
                }
            }
            if (isLoadMore) {
                refreshLayout.finishLoadMore();
                for (int i = 0; i < waveList.size(); i++) {
                    JSONObject jsonObject = waveList.getJSONObject(i);
                    // In append mode an empty waveType keeps nothing. In replace mode below, an
                    // empty waveType or "0" keeps every row.
                    if (!StringUtil.isEmpty(waveType) && waveType.contains(jsonObject.getString("type"))) {
                        WaveItemInfo item = JSONObject.parseObject(jsonObject.toJSONString(), WaveItemInfo.class);
                        if (this.menuList == null) {
                            this.menuList = new ArrayList<>();
                        }
                        if (menuArr == null) {
                            menuArr = new JSONArray();
                        }
                        boolean is = false;
                        // 判断是否有重复的
                        String wave_id = StringUtil.getString(jsonObject, "wave_id");
                        for (int j = 0; j < menuArr.size(); j++) {
                            String id = menuArr.getJSONObject(j).getString("wave_id");
                            if (TextUtils.equals(wave_id, id)) {
                                is = true;
                                break;
                            }
                        }
                        if (is == false) {
                            if (i == waveList.size() - 1) {
                                lastWaveContent = item.content;
                            }
                            if (StringUtil.isNotEmpty(item.content) && item.content.contains(WaveType.getWaveTypeNameWaveList(StringUtil.toInt(item.type)))) {
                                if (WaveType.getWaveTypeNameWaveList(StringUtil.toInt(item.type)).contains("+")) {
                                    item.content = item.content.replace(WaveType.getWaveTypeNameWaveList(StringUtil.toInt(item.type)), WaveType.getWaveTypeSimpleNameWaveList(WaveType.getWaveTypeNameWaveList(StringUtil.toInt(item.type))));
                                } else {
                                    item.content = item.content.replaceFirst(WaveType.getWaveTypeNameWaveList(StringUtil.toInt(item.type)), WaveType.getWaveTypeSimpleNameWaveList(WaveType.getWaveTypeNameWaveList(StringUtil.toInt(item.type))));
                                }
                            }
                            this.menuList.add(item);
                            JSONObject keyValueItem = new JSONObject();
                            keyValueItem.put("wave_id", jsonObject.getString("wave_id"));
                            keyValueItem.put("key", item.content);
                            keyValueItem.put("value", jsonObject.getString("type"));
                            keyValueItem.put("offline", item.IsCanPickWaveOffLine);
                            keyValueItem.put("decimal", item.IsSupportDecimal);
                            keyValueItem.put("isDoublePickSeed", "DoublePickSeed".equals(item.PickType));
                            menuArr.add(keyValueItem);
                        }
                    }
                }
            } else {
                refreshLayout.finishRefresh();
                refreshLayout.setNoMoreData(false);
                this.menuList = new ArrayList<>();
                menuArr = new JSONArray();
                for (int i = 0; i < waveList.size(); i++) {
                    JSONObject jsonObject = waveList.getJSONObject(i);
                    if (StringUtil.isEmpty(waveType) || (TextUtils.equals(waveType, "0") || waveType.contains(jsonObject.getString("type")))) {
                        WaveItemInfo item = JSONObject.parseObject(jsonObject.toJSONString(), WaveItemInfo.class);
                        if (i == waveList.size() - 1) {
                            lastWaveContent = item.content;
                        }
                        if (StringUtil.isNotEmpty(item.content) && item.content.contains(WaveType.getWaveTypeNameWaveList(StringUtil.toInt(item.type)))) {
                            if (WaveType.getWaveTypeNameWaveList(StringUtil.toInt(item.type)).contains("+")) {
                                item.content = item.content.replace(WaveType.getWaveTypeNameWaveList(StringUtil.toInt(item.type)), WaveType.getWaveTypeSimpleNameWaveList(WaveType.getWaveTypeNameWaveList(StringUtil.toInt(item.type))));
                            } else {
                                item.content = item.content.replaceFirst(WaveType.getWaveTypeNameWaveList(StringUtil.toInt(item.type)), WaveType.getWaveTypeSimpleNameWaveList(WaveType.getWaveTypeNameWaveList(StringUtil.toInt(item.type))));
                            }
                        }
                        this.menuList.add(item);
                        JSONObject keyValueItem = new JSONObject();
                        keyValueItem.put("wave_id", jsonObject.getString("wave_id"));
                        keyValueItem.put("key", item.content);
                        keyValueItem.put("value", jsonObject.getString("type"));
                        keyValueItem.put("offline", item.IsCanPickWaveOffLine);
                        keyValueItem.put("decimal", item.IsSupportDecimal);
                        keyValueItem.put("isDoublePickSeed", "DoublePickSeed".equals(item.PickType));
                        menuArr.add(keyValueItem);
                    }
                }
            }
            menuAdapter.clearAndAddList(menuList);
        } catch (JSONException e) {
            e.printStackTrace();
            setEndInfo(e.toString());
        } finally {
            stopLoading();
        }
    }

    /**
     * The type picker is opened with request code 100. onActivityResult reads result code 100 as a
     * single choice and 101 as a new filter list.
     */
    @Override
    public void onClick(View view) {
        if (view == classBtn) {
            boolean noShowIds = isUnShowWaveType();
            // excludePickWave=true is added when the show configuration does not list wave types.
            RouterUtil.startActivityForResult(ErpWaveListActivity.this, "/wms/pick/waveTypeList" + (noShowIds ? "?excludePickWave=" + true : ""), 100);
        } else if (view == mIvChangeMerchant) {
            showOwnerByThird();
        } else if (view == searchTitleText) {
            startActivity(new Intent(this, ErpQuickSalePickActivity.class));
        } else if (view == mRlSeedBubble) {
            RouterUtil.startActivity(this, "/wms/seed/offlineWaveList");
        }
    }

    /**
     * After a merchant change, the first page is reloaded in replace mode and any stopped scan
     * poll may run again.
     */
    @Override
    protected void onCoidChanged(String newCoid) {
        super.onCoidChanged(newCoid);
        isLoadMore = false;
        isStopThread = false;
        loadWaveList("0", "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A single choice with id "99" opens free pick and "101" opens order pick; any other id
        // reloads the default list. mWaveTypes is not changed on this path.
        if (requestCode == 100 && resultCode == 100) {
            if (data != null) {
                String dataValue = data.getStringExtra("value");
                JSONObject dataJson = JSONObject.parseObject(dataValue);
                String waveType = dataJson.getString("id");
                if (TextUtils.equals(waveType, "99")) {
                    gotoFreePick();
                } else if (TextUtils.equals(waveType, "101")) {
                    gotoOrderPick();
                } else {
                    loadWaveList("0", "");
                }
            }
        } else if (requestCode == 100 && resultCode == 101) {
            // A new filter list, or the "all types" default when empty, is saved under
            // key_local_wave_type_list and rebuilt into the label and mWaveTypes. No reload
            // happens here; the onResume that follows the result reloads with the new filter.
            if (data != null) {
                StringBuilder showwaveType = new StringBuilder();
                showwaveType.append("当前：");
                StringBuilder allwaveTypes = new StringBuilder();
                String wavelistobj = data.getStringExtra("value");
                if (TextUtils.isEmpty(wavelistobj) || TextUtils.equals(wavelistobj, "[]")) {
                    JSONArray temp = new JSONArray();
                    JSONObject tempObj = new JSONObject();
                    tempObj.put("id", "0");
                    tempObj.put("text", "所有类型");
                    tempObj.put("index", "0");
                    temp.add(tempObj);
                    wavelistobj = temp.toJSONString();
                }
                JustSP.get().putString("key_local_wave_type_list", wavelistobj);
                JSONArray waveTypeArr = JSONArray.parseArray(wavelistobj);
                for (int i = 0; i < waveTypeArr.size(); i++) {
                    showwaveType.append(waveTypeArr.getJSONObject(i).getString("text"));
                    allwaveTypes.append(waveTypeArr.getJSONObject(i).getString("id"));
                    if (i < waveTypeArr.size() - 1) {
                        showwaveType.append(",");
                        allwaveTypes.append(",");
                    }
                }
                classTxt.setText(showwaveType.toString());
                mWaveTypes = allwaveTypes.toString();
            }
        } else if (requestCode == 200) {
            loadWaveList("0", "");
        }
    }

    /**
     * Order pick skips the wave list and opens the offline pick route with only the order flags.
     */
    protected void gotoOrderPick() {
        String query = "?OrderPick=true" + "&isDesc=" + isDesc;
        RouterUtil.startActivity(ErpWaveListActivity.this, "/wms/pickOffline" + query);
    }

    private void gotoFreePick() {
        RouterUtil.startActivity(ErpWaveListActivity.this, "/wms/pick/freepick");
    }

    /**
     * Keeps the text before the first colon when that colon is not at index 0, then returns it
     * only if it is an integer. "123:abc" gives "123"; "abc" gives "".
     */
    private String parseWaveId(String wave_text) {
        int index = wave_text.indexOf(":");
        if (index > 0) {
            wave_text = wave_text.trim().substring(0, index);
        }
        if (StringUtil.isInteger(wave_text)) {
            return wave_text;
        }
        return "";
    }

    /**
     * Runs on first start and after every child screen closes, so the list always shows the first
     * page again in replace mode, with a cleared search box and a refreshed offline badge.
     */
    @Override
    protected void onResume() {
        super.onResume();
        waveSearchEdit.setText("");
        isLoadMore = false;
        isStopThread = false;
        loadWaveList("0", "");
        updateOfflineView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Pull-to-refresh reloads the first page in replace mode. Load-more builds the key from the
     * last menuArr wave_id and lastWaveContent.
     */
    private void refreshEvent() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                isLoadMore = false;
                loadWaveList("0", "");
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                isLoadMore = true;
                try {
                    String lastWaveKey = "";
                    if (menuArr != null && menuArr.size() > 0) {
                        // Only the last iteration parses a real id, and its assignment overwrites
                        // the earlier ones. With last wave_id "2051" and content "A", the key is
                        // "2051A". A non-numeric id throws, is caught below, and sends no request.
                        for (int i = 0; i < menuArr.size(); i++) {
                            String itemKey = menuArr.getJSONObject(i).getString("wave_id");
                            int lastWaveId = 0;
                            if (i == menuArr.size() - 1) {
                                lastWaveId = Integer.parseInt(itemKey);
                            }
                            if (menuList != null && menuList.size() > 0) {
                                lastWaveKey = lastWaveId + lastWaveContent;
                            }
                        }
                    }
                    // The key is built before this check, but random mode and seed mode with all
                    // types end with "no more data" without a request.
                    if (!isCanLoadMore) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                        return;
                    }
                    if (mWaveTypes.isEmpty() || mWaveTypes.equals("0")) {
                        if (mType.equals("seed")) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                            return;
                        } else {
                            loadWaveList("0", lastWaveKey);
                        }
                    } else {
                        loadWaveList("0", lastWaveKey);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends one LoadWavesByCode request for a scanned code. brush marks the repeat that the user
     * confirmed after the server offered to exhaust the build. isFirst is sent and then cleared,
     * so the retries that follow go through the delayed thread in scanPick.
     */
    private void loadScanPick(final String code, final boolean brush) {
        List<Object> list = new ArrayList<>();
        JSONObject obj = new JSONObject();
        obj.put("paper_pick", isPaperPick);
        // Codes with an S, R or J prefix are trimmed to their first number before they are sent.
        obj.put("code", getWaveTypeCode(code));
        obj.put("isFirstRequest", isFirst);
        if (brush) {
            obj.put("isExhaustedBuild", true);
        }
        isFirst = false;
        list.add(obj.toJSONString());
        JustRequestUtil.post(ErpWaveListActivity.this, "/app/wms/wave/pickwave.aspx", "LoadWavesByCode", list, false, new RequestCallBack<List<ScanPickModel>>() {
            @Override
            public void onSuccess(final List<ScanPickModel> res, String msg) {
                stopLoading();
                // A stop signal set while this request was running consumes this reply: the reply
                // is dropped and the flag is cleared. Brush replies are never dropped.
                if (isStopThread && !brush) {
                    isStopThread = false;
                } else {
                    scanTimes++;
                    if (mBaseActivity != null && !mBaseActivity.isFinishing()) {
                        try {
                            isScanPickOnSuccess = true;
                            if (res.size() == 0) {
                                // An empty reply schedules another poll until 100 empty replies
                                // have been counted, with a toast on the first one. Past that
                                // point, the dialog tells the user to retry later and polling
                                // stops.
                                if (scanTimes < 100 || isStopThread) {
                                    if (scanTimes == 1) {
                                        showToast("正在生成批次，请等候");
                                        isStopThread = false;
                                    }
                                    scanPick(code);
                                } else {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                        adb = null;
                                    }
                                    scanTimes = 0;
                                    showDialog("已经试过很多次,可能没有任务啦,请等会再试~");
                                    isStopThread = true;
                                }
                            } else {
                                // A wave was found. The dialog is closed, isFirst is set to true
                                // so the next scan starts fresh, and the first wave opens by
                                // mType. isStopThread is set to true so a reply from a poll still
                                // in flight is dropped.
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    adb = null;
                                }
                                isFirst = true;
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                String query = "";

                                bundle.putBoolean("isDesc", isDesc);
                                bundle.putString("scanCode", code);
                                bundle.putString("scanPrint", scanPrint);
                                bundle.putString("carryCode", getCarryCode(code));
                                bundle.putInt("waveId", StringUtil.toInt(res.get(0).wave_id));
                                switch (mType) {
                                    case "pick":
                                        // With isDesc false, wave_id "88", code "S---88" and
                                        // scanPrint "0", the query is
                                        // "?isDesc=false&waveId=88&scanCode=S---88&scanPrint=0&carryCode=".
                                        // getCarryCode is empty here because the code has no
                                        // "C---".
                                        query = "?isDesc=" + isDesc + "&waveId=" + StringUtil.toInt(res.get(0).wave_id) + "&scanCode=" + code + "&scanPrint=" + scanPrint + "&carryCode" +
                                                "=" + getCarryCode(code);
                                        if (isPaperPick) {
                                            loadFirstPick(res.get(0).wave_id, bundle, false);
                                        } else {
                                            loadWave(res.get(0).wave_id, query);
                                        }
                                        break;
                                    case "seed":
                                        intent.setClass(ErpWaveListActivity.this, WmsConfig.getInstance().getConfig().IsOpenWmsSeedWebApiNew ? ErpSeedProActivity.class : ErpSeedActivity.class);
                                        bundle.putBoolean("isDesc", isDesc);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                                        break;
                                }
                                isStopThread = true;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            setEndInfo(e.toString());
                        }
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, String response) {
                // Any failure resets isFirst and returns focus to the search box for the next
                // scan.
                isFirst = true;
                stopLoading();

                // When the message contains that fixed phrase, polling is stopped and the user is
                // asked whether to continue. Confirming repeats the request with brush set.
                if (StringUtil.isNotEmpty(response) && response.contains("是否竭尽生成")) {
                    isStopThread = true;
                    DialogJst.sendConfrimMessage(mBaseActivity, "订单较少，批次拣货分散，是否继续生成批次?", new DialogJst.OnActionListener() {
                        @Override
                        public void onConfirm() {
                            loadScanPick(code, true);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } else if (JustSP.get().getBoolean("SCAN_PICK_SOUND_TIP", false)) {
                    DialogJst.showError(mBaseActivity, response, 7);
                    speak("没有批次");
                } else {
                    DialogJst.showError(mBaseActivity, response, 3);
                }
                setFocus(waveSearchEdit);
            }
        });
    }

    /**
     * Asks OneKeyPickWave for a wave without any parameters and opens the first one returned, the
     * same way the scan path does. An empty result does nothing.
     */
    private void loadScanPick() {
        JustRequestUtil.post(ErpWaveListActivity.this, "/app/wms/wave/pickwave.aspx", "OneKeyPickWave", new ArrayList<Object>(), false, new RequestCallBack<List<ScanPickModel>>() {
            @Override
            public void onSuccess(List<ScanPickModel> res, String resStr) {
                if (!res.isEmpty()) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    String query = "";
                    bundle.putBoolean("isDesc", isDesc);
                    bundle.putString("scanPrint", scanPrint);
                    bundle.putInt("waveId", StringUtil.toInt(res.get(0).wave_id));
                    switch (mType) {
                        case "pick":
                            query = "?isDesc=" + isDesc + "&waveId=" + StringUtil.toInt(res.get(0).wave_id) + "&scanPrint=" + scanPrint;
                            if (isPaperPick) {
                                loadFirstPick(res.get(0).wave_id, bundle, false);
                            } else {
                                loadWave(res.get(0).wave_id, query);
                            }
                            break;
                        case "seed":
                            intent.setClass(ErpWaveListActivity.this, WmsConfig.getInstance().getConfig().IsOpenWmsSeedWebApiNew ? ErpSeedProActivity.class : ErpSeedActivity.class);
                            bundle.putBoolean("isDesc", isDesc);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                            break;
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {
                waveSearchEdit.setText("");
                DialogJst.showError(mBaseActivity, response, 3);
            }
        });
    }

    /**
     * Shows a non-cancelable notice and stores it in dialog so scanPick and later replies can
     * close it. adb is cleared whenever the dialog is closed.
     */
    private void showDialog(String resStr) {
        adb = new AlertDialog.Builder(mBaseActivity);
        LayoutInflater layoutInflater = mBaseActivity.getLayoutInflater();
        final View dialogView = layoutInflater.inflate(com.tortarel.JustErp.lib.logic.R.layout.customer_dialog, null);
        final TextView tv = (TextView) dialogView.findViewById(com.tortarel.JustErp.lib.logic.R.id.dialog_mesage_txt);
        final ImageView iconView = (ImageView) dialogView.findViewById(com.tortarel.JustErp.lib.logic.R.id.dialog_icon_img);

        tv.setText(resStr);
        playTip();
        adb.setTitle("温馨提示");

        iconView.setImageDrawable(mBaseActivity.getResources().getDrawable(com.tortarel.JustErp.lib.logic.R.drawable.dilog_icon_info));
        adb.setNegativeButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                adb = null;
            }
        });
        adb.setView(dialogView);
        adb.setCancelable(false);
        dialog = adb.create();
        dialog.show();
    }

    /**
     * The first request of a scan is sent at once. Later ones run on a new thread that sleeps
     * postTime first. The loading view is shown only when the give-up dialog is not already on
     * screen, and an open dialog is closed before each request.
     */
    private void scanPick(final String code) {
        if (dialog == null || (!dialog.isShowing())) {
            startLoading2();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            adb = null;
        }
        if (isFirst) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                adb = null;
            }
            loadScanPick(code, false);
        } else {
            mThread = (new Thread(new Runnable() {
                @Override
                public void run() {
                    // isStopThread is checked only before the sleep. A stop set during the sleep
                    // is handled by the reply check in loadScanPick.
                    if (!isStopThread) {
                        try {
                            Looper.prepare();
                            Thread.sleep(postTime);
                            if (mBaseActivity != null && !mBaseActivity.isFinishing()) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    adb = null;
                                }
                                loadScanPick(code, false);
                            }
                            Looper.myLooper().quitSafely();
                            Looper.loop();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }));
            mThread.start();
        }
    }

    /**
     * Splits on "---", takes the last segment containing "printer" in any case, and returns the
     * input from that segment's first occurrence onward. "S---123---printer1" gives "printer1".
     * Any exception gives "".
     */
    private static String getPrint(String input) {
        try {
            List<String> stringList = new ArrayList<>(Arrays.asList(input.split("---")));
            String print_type = "";
            Iterator<String> iterator=stringList.iterator();
            while (iterator.hasNext())
            {
                String newStr = iterator.next();
                if (newStr.toLowerCase().contains("printer")) {
                    print_type = newStr;
                }
            }
            input = input.substring(input.indexOf(print_type));
        } catch (Exception ex) {
            ex.printStackTrace();
            input = "";
        }

        return input;
    }

    /**
     * Cuts the text at the first printer marker, found in lower case but cut in the original text,
     * then strips trailing dashes. "R---55---waveprinterX" gives "R---55", and "S---12--" gives
     * "S---12". An exception leaves "".
     */
    private String getWaveSpecialCode(String input) {
        String barCodeStr = "";
        try {

            if (input.toLowerCase().contains(SUFFIX_PRINTER)) {
                input = input.substring(0, input.toLowerCase().indexOf(SUFFIX_PRINTER));
            } else if (input.toLowerCase().contains(SUFFIX_WAVEPRINTER)) {
                input = input.substring(0, input.toLowerCase().indexOf(SUFFIX_WAVEPRINTER));
            }

            while (input.endsWith("-")) {
                input = input.substring(0, input.length() - 1);
            }

            barCodeStr = input;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return barCodeStr;
    }

    /**
     * Only the upper-case S, R and J prefixes are handled. They keep the text up to the first dash
     * after the prefix, so "S---123-4" becomes "S---123". Other codes are returned unchanged.
     */
    private static String getWaveTypeCode(String wave_code) {
        if (wave_code.startsWith("S---") || wave_code.startsWith("R---") || wave_code.startsWith("J---")) {
            String waveCodeNum = wave_code.substring(4);
            String waveCode = "";
            if (waveCodeNum.contains("-")) {
                waveCode = waveCodeNum.substring(0, waveCodeNum.indexOf("-"));
            } else {
                waveCode = waveCodeNum;
            }
            wave_code = wave_code.substring(0, 4) + waveCode;
        }
        return wave_code;
    }

    /**
     * Takes the text after the first "C---" up to the next dash, so "S---1-C---77-x" gives "77". A
     * code without the upper-case marker gives "".
     */
    private static String getCarryCode(String wave_code) {
        String carryCode = "";
        if (wave_code.contains("C---")) {
            wave_code = wave_code.substring(wave_code.indexOf("C---"));
            System.out.println(wave_code);
            carryCode = wave_code.substring(4);
            System.out.println(carryCode);
            if (carryCode.contains("-")) {
                carryCode = carryCode.substring(0, carryCode.indexOf("-"));
                System.out.println(carryCode);
            }
        }
        return carryCode;
    }


    /**
     * Only page 0 opens the wave info list, with an empty bundle and request code 200, so the list
     * reloads on return.
     */
    public void pageChange(int i) {
        Intent intent = new Intent(ErpWaveListActivity.this, ErpWaveInfoListActivity.class);
        Bundle bundle = new Bundle();
        if (i == 0) {
            intent.putExtras(bundle);
            startActivityForResult(intent, 200);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        }
    }


    /**
     * The descending-order option exists only when produced batches are off and the WMS pick-order
     * setting is on.
     */
    private boolean isWmsPickDesc() {
        return !WmsConfig.getInstance().getConfig().EnableProducedBatch && WmsConfig.getInstance().getConfig().IsShowWMSPickDesc;
    }

    /**
     * Fetches the first page of pick routes, two entries, for an offline wave. It stores
     * Data.PreReduceList as temp data for the next screen and opens the paper route or the offline
     * route with is_offline_wave set. A failure clears the search and reloads the default list.
     */
    private void loadPickRoutes(String waveId, final Bundle bundle) {
        isGoToPick = false;
        List<Object> list = new ArrayList<>();
        JSONObject dataObj = new JSONObject();
        dataObj.put("wave_id", waveId);
        dataObj.put("IsReverse", isDesc);
        dataObj.put("isFirst", true);
        dataObj.put("PageNum", 1);
        dataObj.put("PageSize", 2);
        list.add(dataObj.toJSONString());
        JustRequestUtil.post(this, "/app/wms/wave/pickwave.aspx", "PickRoutes", list, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject respObj, String msg) {
                final JSONArray offlineLocList = StringUtil.getJSONArray(respObj.getJSONObject("Data"), "PreReduceList", null);
                if (offlineLocList == null) {
                    DialogJst.showError(mBaseActivity, "服务器返回数据错误，请退出重试", 3);
                    return;
                }
                // 防止界面重复跳转
                if (!isGoToPick) {
                    isGoToPick = true;
                    JustSP.get().saveTempData(offlineLocList.toJSONString());

                    bundle.putBoolean("is_offline_wave", true);
                    RouterUtil.startActivity(ErpWaveListActivity.this, isPaperPick ? "/wms/pickSkip" : "/wms/pickOffline", bundle);
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {
                DialogJst.showError(mBaseActivity, response, 3);
                waveSearchEdit.setText("");
                isLoadMore = false;
                isStopThread = false;
                loadWaveList("0", "");
            }
        });
    }

    /**
     * Loads the pick order for a wave, stores the whole reply as temp data for the next screen,
     * and opens the paper or offline pick route with the caller's query. ScanGroupCode holds the
     * most recent scan, if any. A failure clears the search and reloads the default list.
     */
    private void loadWave(final String waveId, String query) {
        isGoToPick = false;
        List<Object> list = new ArrayList<>();
        JSONObject dataObj = new JSONObject();
        dataObj.put("WaveId", waveId);
        dataObj.put("IsReverse", isDesc);
        if (StringUtil.isNotEmpty(scanCode)) {
            dataObj.put("ScanGroupCode", scanCode);
        }
        list.add(dataObj.toJSONString());
        System.currentTimeMillis();
        JustRequestUtil.post(this, "/app/wms/wave/pickwave.aspx", "LoadPickInvert", list, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject respObj, String msg) {
                if (!isGoToPick) {
                    isGoToPick = true;
                    JustSP.get().saveTempData(respObj.toJSONString());
                    RouterUtil.startActivity(ErpWaveListActivity.this, isPaperPick ? "/wms/pickSkip" + query : "/wms/pickOffline" + query);
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {
                DialogJst.showError(mBaseActivity, response, 3);
                waveSearchEdit.setText("");
                isLoadMore = false;
                isStopThread = false;
                loadWaveList("0", "");
            }
        });
    }

    /**
     * Asks the web API for the first pick step of a paper-pick wave. A non-zero code or a missing
     * nextPickInfo or nextPickInfoList, whichever matches isGoOfflinePick, shows an error. On
     * success that part is stored as temp data and the paper pick route opens.
     */
    private void loadFirstPick(String waveId, final Bundle bundle, final boolean isGoOfflinePick) {
        isGoToPick = false;
        LoadFirstPickBean bean = new LoadFirstPickBean();
        bean.waveId = waveId;
        // "3" is sent when the offline path was requested and "4" otherwise.
        bean.PickType = isGoOfflinePick ? "3" : "4";
        bean.IsPickInvert = isDesc;
        bean.IsCalcNext = false;
        bean.PartnerBId = mSp.getCoid();
        JustRequestUtil.postWebapi(this, "/webapi/WmsApi/Pick/LoadFirstPick", new BaseReqBean(bean), new DataListener<LoadFirstPickResp>() {
            @Override
            public void onSuccess(int taskId, BaseResponse<LoadFirstPickResp> response) {
                if (response.code != 0) {
                    DialogJst.showError(mBaseActivity, response.msg, 3);
                    return;
                }
                if ((!isGoOfflinePick && response.data.nextPickInfo == null) || (isGoOfflinePick && response.data.nextPickInfoList == null)) {
                    DialogJst.showError(mBaseActivity, "服务器返回数据错误，请退出重试", 3);
                    return;
                }
                if (!isGoToPick) {
                    isGoToPick = true;
                    JustSP.get().saveTempData((isGoOfflinePick ? response.data.nextPickInfoList : response.data.nextPickInfo).toString());
                    bundle.putBoolean("is_offline_wave", isGoOfflinePick);
                    RouterUtil.startActivity(ErpWaveListActivity.this, "/wms/pickSkip", bundle);
                }
            }

            @Override
            public void onFailure(int taskId, BaseResponse<LoadFirstPickResp> response) {
                DialogJst.showError(mBaseActivity, response.msg, 3);
            }
        });
    }

    /**
     * The offline-seed badge appears only in seed mode with offline seeding enabled, SN tracking
     * off and the off switch not set, and only when saved records exist. Counts above 99 read
     * "99+", so 120 shows "99+" and 7 shows "7".
     */
    private void updateOfflineView() {
        if ("seed".equalsIgnoreCase(mType) && WmsConfig.getInstance().getConfig().IsOpenWmsSeedOffline && !WmsConfig.getInstance().getConfig().SkuSnActivated && !JustSP.get().getBoolean("switch_offline_seed_off", false)) {
            int num = OfflineSeedUtil.INSTANCE.query().size();
            if (num > 0) {
                mTvSeedNum.setText(num > 99 ? "99+" : String.valueOf(num));
                mRlSeedBubble.setVisibility(View.VISIBLE);
            } else {
                mRlSeedBubble.setVisibility(View.GONE);
            }
        } else {
            mRlSeedBubble.setVisibility(View.GONE);
        }
    }

}
