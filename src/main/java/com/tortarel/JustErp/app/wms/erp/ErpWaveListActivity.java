/*
 * Lists warehouse waves for a picking or seeding step and sends the user on to the screen that
 * works the chosen wave. Rows come from server calls in loadWaveList. Each answer either replaces
 * the list (refresh) or appends to it (load more), depending on isLoadMore and the paging key. The
 * render methods fill menuList for display and menuArr with per-row JSON at matching indexes, so a
 * tap reads both by one position. The saved wave-type selection becomes the comma-separated id
 * string mWaveTypes, which filters rows, while typed input can be a carry code, an order id or, in
 * scan-pick mode, a scanned wave code handled by scanPick.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGAStickinessRefreshViewHolder;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.MenuAdapter;
import com.tortarel.JustErp.app.wms.erp.quicksale.ErpQuickSalePickActivity;
import com.tortarel.JustErp.app.wms.model.ScanPickModel;
import com.tortarel.JustErp.app.wms.model.WaveListModel;
import com.tortarel.JustErp.lib.logic.config.ContansConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.logic.model.WaveType;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.SoundUtil;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

public class ErpWaveListActivity extends ErpBaseActivity {
    /**
     * Either "pick" or "seed" once initValue copies the "type" extra; handlers fall back to "pick"
     * when it is empty, and it chooses both the server query and the next activity.
     */
    private String step = "pick";
    private String pickType = "0";
    private String scanCode = "";

    /**
     * Shows the selected type names after the "当前：" prefix, rebuilt whenever the selection
     * changes.
     */
    private TextView classTxt;
    private View classBtn;

    /**
     * Page size sent with each paged pick request.
     */
    private int page_size = 100;
    private int postTime = 2000;
    private int scanTimes = 0;

    private MenuAdapter menuAdapter;
    private AlertDialog.Builder adb;
    private ListView mListView;
    /**
     * Rows shown by the adapter; entry i describes the same wave as menuArr entry i, and taps rely
     * on that pairing.
     */
    private List<NavInfo> menuList = new ArrayList<>();
    /**
     * Per-row JSON with key and value, plus wave_id for rows built from array responses; rebuilt
     * on refresh and appended to on load more.
     */
    private JSONArray menuArr;
    private String title = "";
    private Thread mThread;
    private JSONArray waveTypeArr;
    /**
     * Printer part of the last scanned code, passed on as the scanPrint extra; stays "0" until a
     * scan carries a printer marker.
     */
    private String scanPrint = "0";
    private Button btn_pick_desc;
    /*下拉刷新 上拉加载 start*/
    private boolean isLoadMore = false;
    private SmartRefreshLayout refreshLayout;
    /*下拉刷新 上拉加载 end*/
    private JSONArray waveReturn;
    /**
     * Set when the launching intent has a "skip" extra; it turns scan mode off for the search box
     * and is sent to the server as the paper-pick flag.
     */
    private boolean isPaperPick = false;//是否纸单批次进入
    // 选中的批次类型id，逗号分隔
    private String mWaveTypes;

    private TextView titleTxt;
    private EditText waveSearchEdit;
    private TextView searchTitleText;
    private ImageView iv_clear;
    /**
     * Last object returned by the non-pick LoadWaves call, mapping each row text to its type.
     */
    private JSONObject waveListObj;
    // 是否扫描拣货
    private boolean isScanPick = false;


    /**
     * Tip dialog opened by showDialog; kept so the next scan can dismiss it before starting a new
     * lookup.
     */
    private AlertDialog dialog;
    private LayoutInflater inflater;

    // 是否倒序拣货
    private boolean isDesc = false;
    private SoundUtil mSoundUtil;

    /**
     * The setup calls run in this order because initValue writes into views that initComponse
     * looks up, and refreshEvent attaches to the refresh layout found there; the scan-pick flag is
     * read first so both can use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_wave_list);
        ActivityManagerTool.getActivityManager().add(this);
        isScanPick = _WMSSetting.WaveScanLoad;
        initComponse();
        initValue();
        refreshEvent();
    }

    /**
     * Looks up the views and attaches listeners for the reverse-order toggle, the clear icon, the
     * wave-type button and the search box's Enter action.
     */
    protected void initComponse() {
        mListView = (ListView) this.findViewById(R.id.phone_menu_list);
        classBtn = (View) findViewById(R.id.wave_select_btn);
        titleTxt = (TextView) findViewById(R.id.top_title);
        classTxt = (TextView) findViewById(R.id.wave_select_class_txt);
        searchTitleText = (TextView) findViewById(R.id.search_title);
        waveSearchEdit = (EditText) findViewById(R.id.wave_search_edit);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout_wave_list);
        btn_pick_desc = findViewById(R.id.btn_pick_desc);
        boolean enableProducedBatch = WmsConfig.getInstance().getConfig().EnableProducedBatch;
        // 启用生产批次时关闭倒序拣货设置
        if (enableProducedBatch) {
            // Writing false here is what keeps the toggle hidden, since its visibility below and
            // in initValue is read back from this setting.
            mSp.addJustSettingBoolean("WMS_PICK_DESC", false);
        }
        // initValue sets this visibility again once the title extra is known.
        btn_pick_desc.setVisibility(mSp.getJustSettingBoolean("WMS_PICK_DESC", false) ? View.VISIBLE : View.GONE);
        // Each tap flips isDesc and restyles the button, white on blue when on and gray when off;
        // the flag goes to every next screen as "isDesc".
        btn_pick_desc.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (isDesc) {
                    isDesc = false;
                    btn_pick_desc.setTextColor(getResources().getColor(R.color.gray_line));
                    // setBackground(Drawable) exists only from API 16, so older devices keep their
                    // background and change only the text color.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        btn_pick_desc.setBackground(getResources().getDrawable(R.drawable.btn_corner_gray_small));
                } else {
                    isDesc = true;
                    btn_pick_desc.setTextColor(getResources().getColor(R.color.white));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        btn_pick_desc.setBackground(getResources().getDrawable(R.drawable.btn_corner_blue));
                }
            }
        });
        iv_clear = (ImageView) findViewById(R.id.iv_clear);
        // Clears the search text and hides the icon.
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                waveSearchEdit.setText("");
                iv_clear.setVisibility(View.INVISIBLE);
            }
        });
        // 初始化刷新头部
        BGAStickinessRefreshViewHolder stickinessRefreshViewHolder = new BGAStickinessRefreshViewHolder(this, true);
        stickinessRefreshViewHolder.setStickinessColor(R.color.top_bg);
        stickinessRefreshViewHolder.setRotateImage(R.drawable.bga_refresh_stickiness);

        // btnClick only reacts to classBtn, which opens the wave-type chooser.
        classBtn.setOnClickListener(btnClick);

        addEditChangTextListener(waveSearchEdit);
        waveSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only Enter, as isKeyEnter judges it, triggers a lookup; the input is normalized
                // by StringUtil.formatInput first.
                if (isKeyEnter(i, keyEvent)) {
                    String inputText = StringUtil.formatInput(waveSearchEdit.getText().toString());
                    // When the single selected type is order pick, the input is an order id sent
                    // to ErpPickActivity as "Lid" with WaveType "101". Only an exact match counts,
                    // so a selection such as "0,101" falls to the branches below; empty input does
                    // nothing here.
                    if (mWaveTypes.equals(String.valueOf(WaveType.OrderPick.getValue()))) {
                        if (!StringUtil.isEmpty(inputText)) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("Lid", inputText);
                            bundle.putString("WaveType", "101");

                            bundle.putBoolean("isDesc", isDesc);
                            intent.setClass(ErpWaveListActivity.this, ErpPickActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else {
                        // In scan-pick mode for the pick step, outside paper pick, the box accepts
                        // only wave codes containing "S---" or "s---"; anything else is reported
                        // as a scan error.
                        if (step.equalsIgnoreCase("pick")
                                && !isPaperPick && isScanPick) {
                            if (inputText.contains("S---") || inputText.contains("s---")) {
                                // Either printer marker makes getPrint store the text after the
                                // second "---" in scanPrint, which loadScanPick forwards.
                                if (inputText.contains("---PRINTER")) {
                                    scanPrint = getPrint(inputText);
                                }
                                if (inputText.contains("---WAVEPRINTER")) {
                                    scanPrint = getPrint(inputText);
                                }
                                // getCode reduces the scan to the lookup code; for
                                // "S---123---PRINTER---P1" it keeps "S---123", and scanPrint
                                // becomes "PRINTER---P1".
                                String code = getCode(inputText);
                                scanPick(code);
                            } else {
                                // 波次号 扫描拣货
                                DialogJst.showError(mBaseActivity, "扫码错误", 3);
                            }
                        } else {
                            // A search shows its own result, not rows appended to what load-more
                            // listed.
                            isLoadMore = false;
                            // Non-empty text is searched as a wave id or carry code; empty text
                            // reloads everything with "0".
                            if (!StringUtil.isEmpty(inputText)) {
                                loadWaveList(inputText, "");
                            } else {
                                // 0 ：所有类型
                                loadWaveList("0", "");
                            }
                        }
                    }
                }
                // Returning true consumes the action for every key, so the editor's default
                // handling does not run.
                return true;
            }
        });
        // The header text opens the quick-sale pick screen.
        searchTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ErpWaveListActivity.this, ErpQuickSalePickActivity.class);
                startActivity(intent);
            }
        });
    }

    // 界面布局初始化和初始化数据
    private void initValue() {
        // Reads the saved wave-type selection; when none is stored or the list is empty, a single
        // "all types" entry with id "0" is saved and used.
        String waveListSetting = JustSP.getInstance().getJustSetting("key_local_wave_type_list");
        if (TextUtils.isEmpty(waveListSetting) || TextUtils.equals(waveListSetting, "[]")) {
           JSONArray allWaveTypeArr = new JSONArray();
            JSONObject allWaveTypeObj = new JSONObject();
            allWaveTypeObj.put("id", "0");
            allWaveTypeObj.put("text", "所有类型");
            allWaveTypeObj.put("index", "0");
            allWaveTypeArr.add(allWaveTypeObj);
            waveListSetting = allWaveTypeArr.toJSONString();
            JustSP.getInstance().addJustSettingAsync("key_local_wave_type_list", waveListSetting);
        }

        // Builds the label and the id string from the same entries in order; for [{id "1", text
        // "A"}, {id "3", text "B"}] the label ends in "A,B" and mWaveTypes becomes "1,3".
        StringBuilder waveListLabelText = new StringBuilder("当前：");
        StringBuilder waveListSettingIds = new StringBuilder();
        JSONArray waveTypesArr = JSONArray.parseArray(waveListSetting);
        for (int i = 0; i < waveTypesArr.size(); i++) {
            waveListLabelText.append(waveTypesArr.getJSONObject(i).getString("text"));
            waveListSettingIds.append(waveTypesArr.getJSONObject(i).getString("id"));
            if (i < (waveTypesArr.size() - 1)) {
                waveListLabelText.append(",");
                waveListSettingIds.append(",");
            }
        }
        classTxt.setText(waveListLabelText.toString());
        mWaveTypes = waveListSettingIds.toString();

        // The adapter starts with menuList; the render methods hand it new lists through
        // changeListData.
        menuAdapter = new MenuAdapter(mBaseContext, menuList);
        mListView.setAdapter(menuAdapter);
        // 批次列表的 点击事件处理
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Tapping a row works out the wave id and opens the step's next screen through
            // gotoNext.
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (step.isEmpty())
                    step = "pick";
                // Guards against a position past the current rows.
                if (menuList != null && menuList.size() > position) {
                    NavInfo vo = (NavInfo) menuList.get(position);
                    // Separator rows carry no wave and are not opened.
                    if (vo.isSpt()) {
                        return;
                    }
                    // 单批次拣货：当前操作人已认领批次时，只能进入已认领的批次
                    if (WmsConfig.getInstance().getConfig().SingeWavePick) {
                        // Single-wave pick outside seeding: a row counts as claimed by this user
                        // when its text ends with the user name and its first ":" is not at the
                        // start; the part before ":" is the wave number. If any row is claimed,
                        // only claimed rows can be opened, so with "1024:...:bob" claimed by bob,
                        // tapping another row shows an error naming 1024.
                        if (!step.equals("seed")) {
                            String op_user_name = mSp.getUserName();
                            List<Integer> checkWaveList = new ArrayList<>();
                            String tips_msg_wave = "";
                            for (int wli = 0; wli < menuList.size(); wli++) {
                                if (menuList.get(wli).getText() != null && menuList.get(wli).getText().endsWith(op_user_name)
                                        && menuList.get(wli).getText().indexOf(":") > 0) {
                                    checkWaveList.add(wli);
                                    if (tips_msg_wave.length() > 0)
                                        tips_msg_wave += ",";
                                    tips_msg_wave += menuList.get(wli).getText().substring(0, menuList.get(wli).getText().indexOf(":"));
                                }
                            }
                            if (checkWaveList.size() > 0) {
                                if (checkWaveList.indexOf(position) == -1) {
                                    setErrorInfo("当前操作人已认领批次:" + tips_msg_wave + " 请完成拣货后再认领");
                                    return;
                                }
                            }
                        }
                    }
                    JSONObject itemObj;
                    try {
                        // menuArr is read at the same position as menuList; its JSON goes on as
                        // "menuJson".
                        itemObj = menuArr.getJSONObject(position);
                        Intent nextIntent = new Intent();
                        Bundle nextBundle = new Bundle();
                        nextBundle.putString("menuJson", itemObj.toString());
                        // Pick rows carry wave_id from the server array; other steps parse the id
                        // from the row text, because rows built from the non-pick object have no
                        // wave_id.
                        switch (step) {
                            case "pick":
                                nextBundle.putString("waveId", itemObj.getString("wave_id"));
                                break;
                            case "seed":
                                nextBundle.putString("waveId", parseWaveId(vo.getText()));
                                break;
                            default:
                                nextBundle.putString("waveId", parseWaveId(vo.getText()));
                                break;
                        }
                        gotoNext(nextIntent, nextBundle);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        setEndInfo(e.toString());
                    }
                }
            }
        });

        // Launch extras must supply "title" and "type"; the title "拣货" shows the reverse toggle
        // per setting (default on), any other title hides it.
        Bundle bundle = getIntent().getExtras();
        title = bundle.getString("title");
        boolean title_boolean = title.equalsIgnoreCase("拣货");
        if (title_boolean) {
            btn_pick_desc.setVisibility(mSp.getJustSettingBoolean("WMS_PICK_DESC", true) ? View.VISIBLE : View.GONE);
        } else {
            btn_pick_desc.setVisibility(View.GONE);
        }

        // A seed step hides the wave-type button, so the selection cannot be changed while
        // seeding.
        step = bundle.getString("type");
        if (step.equalsIgnoreCase("seed")) {
            classBtn.setVisibility(View.GONE);

        }

        title = "选择批次" + "【" + title + "】";
        setTitle(title);
        // Wave-type options handed to the chooser opened by btnClick.
        waveTypeArr = ContansConfig.getWaveTypeArr();
        // Paper-pick entry; setGoto forwards the same "skip" extra to the next screen.
        if (getIntent().hasExtra("skip")) {
            // 判断为纸单批次进入
            isPaperPick = true;
        }
        // 快速分货按钮显示：在【拣货】下；且 非 纸质单 的前提下；且 非手持扫码进入波次
        searchTitleText.setVisibility(step.equalsIgnoreCase("pick") && !isPaperPick && isScanPick ? View.GONE : View.VISIBLE);

        // In scan mode the quick-sale header is hidden above and the hint asks for a scan;
        // otherwise the hint is blank.
        waveSearchEdit.setHint(step.equalsIgnoreCase("pick") && !isPaperPick && isScanPick ? "扫码获取批次" : "");

    }

    // 取任务
    public void loadWaveList(String wave_id, String lastWaveId) {
        // wave_id is the search text or "0" for all; an empty lastWaveId asks for the first page,
        // a non-empty one is the paging key built by the load-more listener. Answers arrive on
        // handlers and are rendered there.
        List<Object> list = new ArrayList<Object>();
        try {
            // Step label URL-encoded in UTF-8 for the query string; the same encoded value picks
            // the listing branch below.
            String encodeStep = URLEncoder.encode(parseStep(step), "utf-8");
            // 如果输入的为 挑货单号
            if (IsCarryCode(wave_id)) {
                // Carry codes skip the list and open the wave directly; the four-character prefix
                // is dropped, so "C---5678" is sent as "5678".
                list.add(wave_id.substring(4));
                // 类型为播种
                if (step.equalsIgnoreCase("seed")) {
                    // 播种时 根据挑货单号 搜索波次
                    post("/app/wms/wave/seedwave.aspx", "LoadSeedWaveByCarryCode", list,
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    // The seed endpoint answers with the wave under "wave_id"; an
                                    // unsuccessful answer leaves the screen as it was.
                                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                                    if (ajaxInfo.IsSuccess) {
                                        JSONObject obj = (JSONObject) ajaxInfo.Obj;
                                        try {
                                            Intent nextIntent = new Intent();
                                            Bundle nextBundle = new Bundle();
                                            nextBundle.putString("waveId", obj.getString("wave_id"));
                                            gotoNext(nextIntent, nextBundle);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            setEndInfo(e.toString());
                                        }
                                    }
                                }
                            });
                } else {
                    // Pick carry-code lookup; this endpoint names the field "waveId".
                    post("/app/wms/wave/pickwave.aspx", "LoadPickByCarryCode", list,
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;

                                    if (ajaxInfo.IsSuccess) {
                                        JSONObject obj = (JSONObject) ajaxInfo.Obj;
                                        try {
                                            Intent nextIntent = new Intent();
                                            Bundle nextBundle = new Bundle();
                                            nextBundle.putString("waveId", obj.getString("waveId"));
                                            gotoNext(nextIntent, nextBundle);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            setEndInfo(e.toString());
                                        }
                                    }
                                }
                            });
                }
            } else {
                // 非挑货单号 且类型 为 拣货
                if (encodeStep.equals("%E6%8B%A3%E8%B4%A7")) {
                    // The request carries search id, page size, last key, selected type ids and
                    // paper-pick flag as one JSON string.
                    WaveListModel waveListModel = new WaveListModel();
                    waveListModel.setWave_id(wave_id);
                    waveListModel.setPageSize(page_size);
                    waveListModel.setLast_wave_key(lastWaveId);
                    waveListModel.setWavetype(mWaveTypes);
                    waveListModel.setPager_pick(isPaperPick);
                    list.add(JSONObject.toJSONString(waveListModel));
                    post("/app/wms/wave/pickwave.aspx" + "?step=" + encodeStep, "LoadWavesForPageNew", list,
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                                    if (ajaxInfo.IsSuccess) {
                                        Log.e("return:", ajaxInfo.SrcReturnValue);
                                        // Only a first-page request outside load-more replaces
                                        // rows; it also ends the refresh animation and re-enables
                                        // load more. An empty or "0" selection renders unfiltered,
                                        // any other keeps rows whose type is listed.
                                        if (StringUtil.isEmpty(lastWaveId) && !isLoadMore) {//刷新
                                            refreshLayout.finishRefresh();
                                            refreshLayout.setNoMoreData(false);
                                            isLoadMore = false;
                                            waveReturn = JSONArray.parseArray(ajaxInfo.SrcReturnValue);
                                            if (waveReturn != null) {
                                                if (mWaveTypes.isEmpty() || mWaveTypes.equals("0")) {
                                                    renderWaveList(waveReturn);
                                                } else {
                                                    renderWaveList(waveReturn, mWaveTypes);
                                                }
                                            }
                                        } else {//加载更多
                                            // Every other answer appends. Here "0" alone skips
                                            // filtering only when scan pick is off; with scan pick
                                            // on, rows go through the filtered render with "0" as
                                            // the type list.
                                            refreshLayout.finishLoadMore();
                                            isLoadMore = true;
                                            waveReturn = JSONArray.parseArray(ajaxInfo.SrcReturnValue);
                                            if (waveReturn != null) {
                                                if (mWaveTypes.isEmpty() || (mWaveTypes.equals("0") && !isScanPick)) {
                                                    renderWaveList(waveReturn);
                                                } else {
                                                    renderWaveList(waveReturn, mWaveTypes);
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                } else {
                    // 非拣货
                    list.add(wave_id);
                    // Non-pick steps use an unpaged call whose result object maps row text to
                    // type; every key becomes a row, unfiltered.
                    post("/app/wms/wave/pickwave.aspx" + "?step=" + encodeStep, "LoadWaves", list, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;

                            if (ajaxInfo.IsSuccess) {
                                // 加载更多
                                if (!StringUtil.isEmpty(lastWaveId)) {
                                    // A paging key marks load more and its absence a refresh;
                                    // unlike the pick branch this ignores isLoadMore.
                                    refreshLayout.finishLoadMore();
                                    isLoadMore = true;
                                } else {//刷新
                                    refreshLayout.finishRefresh();
                                    refreshLayout.setNoMoreData(false);
                                    isLoadMore = false;
                                }
                                waveListObj = (JSONObject) ajaxInfo.Obj;
                                if (waveListObj != null) {
                                    renderWaveList(waveListObj, "");
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Encoding or request setup errors are shown as an error message.
            setErrorInfo(e.getMessage());
        }
    }

    // 是否为挑货单号（c--- 或 C--- 开头）
    public boolean IsCarryCode(String val) {
        // Needs more than the four prefix characters, so "C---" alone is not a carry code and
        // substring(4) always leaves text.
        return val != null && val.length() > 4 && (val.startsWith("c---") || val.startsWith("C---"));
    }

    //解码批次类型
    private String parseStep(String step) {
        // Maps "pick" and "seed" to the labels sent to the server; null, empty or any other value
        // falls back to the pick label.
        String ret = "拣货";
        if (!StringUtil.isEmpty(step)) {
            switch (step) {
                case "pick":
                    ret = "拣货";
                    break;
                case "seed":
                    ret = "播种";
                    break;
            }
        }
        return ret;
    }

    //界面显示--根据需要添加异步拉取数据方法
    public void renderWaveList(JSONArray obj) {
        // Renders an array answer without filtering. Show types "set2" and "set3" force replace
        // mode, so in those layouts load more shows only the latest page. Each row takes its text
        // from "content" and value from "type", and its JSON keeps wave_id for taps.
        try {
            if (StringUtil.getString(WmsConfig.getInstance().getConfig().PDAWaveListShowSetting, "show_type", "").equals("set3")
                    || StringUtil.getString(WmsConfig.getInstance().getConfig().PDAWaveListShowSetting, "show_type", "").equals("set2")) {
                isLoadMore = false;
            }
            if (obj != null) {
                // Append: both lists are created if missing so their indexes stay paired.
                if (isLoadMore) {//加载更多
                    for (int i = 0; i < obj.size(); i++) {
                        JSONObject item = obj.getJSONObject(i);
                        NavInfo vo = new NavInfo();
                        vo.setSpt(false);
                        vo.setText(item.getString("content"));
                        vo.setValue(item.getString("type"));
                        vo.setNav(false);
                        vo.setInfo(true);
                        if (menuList == null)
                            menuList = new ArrayList<NavInfo>();
                        if (menuArr == null)
                            menuArr = new JSONArray();
                        menuList.add(vo);
                        JSONObject itemObj = new JSONObject();
                        itemObj.put("wave_id", item.getString("wave_id"));
                        itemObj.put("key", item.getString("content"));
                        itemObj.put("value", item.getString("type"));
                        menuArr.add(itemObj);
                    }
                    menuAdapter.changeListData(menuList);
                } else {//刷新
                    // Replace: fresh lists, so menuArr positions restart at zero together with
                    // menuList.
                    menuList = new ArrayList<NavInfo>();
                    menuArr = new JSONArray();

                    for (int i = 0; i < obj.size(); i++) {
                        JSONObject item = obj.getJSONObject(i);
                        NavInfo vo = new NavInfo();
                        vo.setSpt(false);
                        vo.setText(item.getString("content"));
                        vo.setValue(item.getString("type"));
                        vo.setNav(false);
                        vo.setInfo(true);
                        menuList.add(vo);
                        JSONObject itemObj = new JSONObject();
                        itemObj.put("wave_id", item.getString("wave_id"));
                        itemObj.put("key", item.getString("content"));
                        itemObj.put("value", item.getString("type"));

                        menuArr.add(itemObj);
                    }
                    menuAdapter.changeListData(menuList);
                }
                stopLoading();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            setEndInfo(e.toString());
        } finally {
            stopLoading();
        }
    }

    /**
     * Keeps only items whose "type" occurs in the comma-separated type string: with "1,3" a type
     * "3" row is kept and a type "5" row dropped, and an empty type string keeps nothing.
     * Otherwise it follows the unfiltered overload, except that it ends the refresh or load-more
     * animation itself.
     */
    public void renderWaveList(JSONArray obj, String type) {
        try {
            if (StringUtil.getString(WmsConfig.getInstance().getConfig().PDAWaveListShowSetting, "show_type", "").equals("set3")
                    || StringUtil.getString(WmsConfig.getInstance().getConfig().PDAWaveListShowSetting, "show_type", "").equals("set2")) {
                isLoadMore = false;
            }
            if (obj != null) {
                if (isLoadMore) {//加载更多
                    refreshLayout.finishLoadMore();
                    for (int i = 0; i < obj.size(); i++) {
                        JSONObject item = obj.getJSONObject(i);
                        // 非空 且包含
                        if (!StringUtil.isEmpty(type) && type.contains(item.getString("type"))) {
                            NavInfo vo = new NavInfo();
                            if (menuList == null)
                                menuList = new ArrayList<NavInfo>();
                            if (menuArr == null)
                                menuArr = new JSONArray();
                            vo.setSpt(false);
                            vo.setText(item.getString("content"));
                            vo.setValue(item.getString("type"));
                            vo.setNav(false);
                            vo.setInfo(true);
                            menuList.add(vo);

                            JSONObject itemObj = new JSONObject();
                            itemObj.put("wave_id", item.getString("wave_id"));
                            itemObj.put("key", item.getString("content"));
                            itemObj.put("value", item.getString("type"));
                            menuArr.add(itemObj);
                        }
                    }
                    menuAdapter.changeListData(menuList);
                } else {//刷新
                    refreshLayout.finishRefresh();
                    refreshLayout.setNoMoreData(false);

                    menuList = new ArrayList<NavInfo>();
                    menuArr = new JSONArray();
                    for (int i = 0; i < obj.size(); i++) {
                        JSONObject item = obj.getJSONObject(i);
                        // 非空 且包含
                        if (!StringUtil.isEmpty(type) && type.contains(item.getString("type"))) {
                            NavInfo vo = new NavInfo();
                            vo.setSpt(false);
                            vo.setText(item.getString("content"));
                            vo.setValue(item.getString("type"));
                            vo.setNav(false);
                            vo.setInfo(true);
                            menuList.add(vo);
                            JSONObject itemObj = new JSONObject();
                            itemObj.put("wave_id", item.getString("wave_id"));
                            itemObj.put("key", item.getString("content"));
                            itemObj.put("value", item.getString("type"));

                            menuArr.add(itemObj);
                        }
                    }
                    menuAdapter.changeListData(menuList);
                }
                stopLoading();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            setEndInfo(e.toString());
        } finally {
            stopLoading();
        }
    }

    /**
     * Renders an object answer whose keys are row texts and values are types. Keys go through a
     * TreeSet so rows appear in ascending string order, not the map's order, and each row's JSON
     * holds only key and value. A null type is treated as empty, which keeps every row.
     */
    public void renderWaveList(JSONObject obj, String type) {
        if (obj == null) {
            stopLoading();
            return;
        }
        try {
            if (type == null)
                type = "";
            if (isLoadMore) {//加载更多
                TreeSet<String> keys = new TreeSet<>();
                for (String key : obj.keySet()) {
                    keys.add(key);
                }
                for (String key : keys) {
                    String value = StringUtil.getString(obj, key, "");

                    // Load more keeps a row when its value occurs anywhere in type.
                    if (type.isEmpty() || type.contains(value)) {
                        NavInfo vo = new NavInfo();
                        if (menuList == null)
                            menuList = new ArrayList<NavInfo>();
                        if (menuArr == null)
                            menuArr = new JSONArray();
                        vo.setSpt(false);
                        vo.setText(key);
                        vo.setValue(value);
                        vo.setNav(false);
                        vo.setInfo(true);
                        menuList.add(vo);
                        JSONObject itemObj = new JSONObject();
                        itemObj.put("key", key);
                        itemObj.put("value", value);
                        menuArr.add(itemObj);
                    }
                }
                menuAdapter.changeListData(menuList);
            } else {//刷新
                menuList = new ArrayList<NavInfo>();
                menuArr = new JSONArray();
                TreeSet<String> keys = new TreeSet<>();
                for (String key : obj.keySet()) {
                    keys.add(key);
                }
                for (String key : keys) {
                    String value = StringUtil.getString(obj, key, "");
                    // Refresh is stricter: a non-empty type must equal the value exactly.
                    if (!type.isEmpty() && !value.equals(type)) {
                        continue;
                    }
                    NavInfo vo = new NavInfo();
                    vo.setSpt(false);
                    vo.setText(key);
                    vo.setValue(value);
                    vo.setNav(false);
                    vo.setInfo(true);
                    menuList.add(vo);
                    JSONObject itemObj = new JSONObject();
                    itemObj.put("key", key);
                    itemObj.put("value", value);
                    menuArr.add(itemObj);
                }
                menuAdapter.changeListData(menuList);
            }
            stopLoading();
        } catch (JSONException e) {
            e.printStackTrace();
            setEndInfo(e.toString());
        } finally {
            stopLoading();
        }
    }
    /**
     * Opens the wave-type chooser with the options from ContansConfig; its answer arrives in
     * onActivityResult under request code 100.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        public void onClick(final View v) {
            if (v == classBtn) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("title", "批次种类");
                bundle.putString("menuJson", waveTypeArr.toJSONString());
                intent.setClass(ErpWaveListActivity.this, ErpWaveTypeListActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 100 carries one chosen type: id "99" opens free pick, "101" opens order
        // pick, anything else reloads the list; mWaveTypes keeps its value.
        if (requestCode == 100 && resultCode == 100) {
            if (data != null) {
                String value = data.getStringExtra("value");
                JSONObject mObject = JSONObject.parseObject(value);
                String id = mObject.getString("id");
                if (TextUtils.equals(id, "99")) {
                    Intent intent = new Intent();
                    gotoFreePick(intent);
                } else if (TextUtils.equals(id, "101")) {
                    gotoOrderPick();
                } else {
                    loadWaveList("0", "");
                }
            }
        } else if(requestCode == 100 && resultCode == 101){
            // Result code 101 carries the full new selection as a JSON list; it is saved, then
            // label and ids are rebuilt the same way as in initValue, and an empty selection
            // becomes "all types" with id "0". The list itself is reloaded by onResume, which runs
            // after this result.
            if (data != null) {
                StringBuilder waveListLabelText = new StringBuilder("当前：");
                StringBuilder waveListSettingIds = new StringBuilder();
                JSONArray waveTypesArr;
                String value = data.getStringExtra("value");
                if (TextUtils.isEmpty(value) || TextUtils.equals(value, "[]")) {
                    waveTypesArr = new JSONArray();
                    JSONObject allWaveTypeObj = new JSONObject();
                    allWaveTypeObj.put("id", "0");
                    allWaveTypeObj.put("text", "所有类型");
                    allWaveTypeObj.put("index", "0");
                    waveTypesArr.add(allWaveTypeObj);
                    value = waveTypesArr.toJSONString();
                }

                JustSP.getInstance().addJustSettingAsync("key_local_wave_type_list", value);

                waveTypesArr = JSONArray.parseArray(value);
                for (int i = 0; i < waveTypesArr.size(); i++) {
                    waveListLabelText.append(waveTypesArr.getJSONObject(i).getString("text"));
                    waveListSettingIds.append(waveTypesArr.getJSONObject(i).getString("id"));
                    if (i < (waveTypesArr.size() - 1)) {
                        waveListLabelText.append(",");
                        waveListSettingIds.append(",");
                    }
                }
                classTxt.setText(waveListLabelText.toString());
                mWaveTypes = waveListSettingIds.toString();
            }
        }
    }

    /**
     * Opens ErpPickActivity in order-pick mode with no wave id, carrying the reverse-order flag.
     */
    protected void gotoOrderPick() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("OrderPick", true);
        bundle.putBoolean("isDesc", isDesc);
        intent.setClass(ErpWaveListActivity.this, ErpPickActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        this.overridePendingTransition(R.anim.anim_from_right,
                R.anim.anim_to_left);
    }

    /**
     * Shared exit for opening a wave: setGoto picks the target class and copies "skip", then
     * isDesc is added last, so it overrides any value the caller put in the bundle.
     */
    private void gotoNext(Intent intent, Bundle bundle) {
        setGoto(intent, bundle);
        bundle.putBoolean("isDesc", isDesc);
        intent.putExtras(bundle);
        startActivity(intent);
        this.overridePendingTransition(R.anim.anim_from_right,
                R.anim.anim_to_left);
    }

    /**
     * Chooses ErpPickActivity for "pick" and ErpSeedActivity for "seed", and forwards the
     * paper-pick "skip" extra from this screen's intent.
     */
    private void setGoto(Intent intent, Bundle bundle) {
        if (step.isEmpty())
            step = "pick";
        Intent nextIntent = getIntent();
        if (nextIntent.hasExtra("skip"))
            intent.putExtra("skip", nextIntent.getStringExtra("skip"));
        switch (step) {
            case "pick":
                intent.setClass(ErpWaveListActivity.this, ErpPickActivity.class);
                break;
            case "seed":
                intent.setClass(ErpWaveListActivity.this, ErpSeedActivity.class);
                break;
        }
    }

    /**
     * Free pick opens with no extras.
     */
    private void gotoFreePick(Intent intent) {
        intent.setClass(ErpWaveListActivity.this, ErpFreePickActivity.class);
        startActivity(intent);
        this.overridePendingTransition(R.anim.anim_from_right,
                R.anim.anim_to_left);
    }

    /**
     * Takes the part before the first ":" and returns it only if it is an integer, so "1024:A01"
     * gives "1024" and "A01" gives ""; text with no ":" is checked whole.
     */
    private String parseWaveId(String wave) {
        int spit = wave.indexOf(":");
        if (spit > 0) {
            wave = wave.trim().substring(0, spit);
        }
        if (StringUtil.isInteger(wave))
            return wave;
        else
            return "";
    }

    /**
     * Runs on first show and on each return, so the list reflects work done on the next screen:
     * the search box is cleared and the first page is requested in replace mode.
     */
    @Override
    protected void onResume() {
        super.onResume();
        waveSearchEdit.setText("");
        isLoadMore = false;
        loadWaveList("0", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so async callbacks such as loadScanPick's can tell the screen is gone.
        mBaseActivity = null;
    }
    // 刷新事件绑定 和 加载更多
    private void refreshEvent() {
        // Pull-to-refresh requests the first page of all matches in replace mode.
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
                // Set before the request so the pick branch of loadWaveList appends.
                isLoadMore = true;
                try {
                    if (menuArr != null && menuArr.size() > 0) {
                        int index = menuArr.size() - 1;
                        int maxWaveId = 0;
                        String waveText = "";
                        // Only the last row is parsed. Its wave_id must be numeric; otherwise
                        // parseInt throws and the catch below prints the error with no request
                        // sent, and rows from the non-pick object have no wave_id.
                        for (int i = 0; i < menuArr.size(); i++) {
                            JSONObject o = menuArr.getJSONObject(i);
                            String w = o.getString("wave_id");
                            if (i != menuArr.size() - 1)
                                continue;
                            int tempInt = Integer.parseInt(w);

                            maxWaveId = tempInt;
                            index = i;
                        }
                        // 以最后一个批次的id和文本作为分页键
                        if (menuList != null && menuList.size() > 0) {
                            // The paging key is the last wave_id followed directly by that row's
                            // text, so wave_id "1024" with text "1024:A" gives "10241024:A".
                            waveText = menuList.get(index).getText();
                            waveText = maxWaveId + waveText;
                        }
                        // With a type filter the next page is requested; with all types, seeding
                        // ends with no more data, since its listing call is unpaged.
                        if (!mWaveTypes.isEmpty() && !mWaveTypes.equals("0")) {
                            loadWaveList("0", waveText);
                        } else {
                            // 播种时直接显示没有更多数据
                            if (step.equals("seed")) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            } else {
                                loadWaveList("0", waveText);
                            }
                        }
                    } else {
                        // With no rows yet the key is empty; the pick branch still appends because
                        // isLoadMore is set, while the non-pick branch treats an empty key as a
                        // refresh.
                        String waveText = "";
                        if (!mWaveTypes.isEmpty() && !mWaveTypes.equals("0")) {
                            loadWaveList("0", waveText);
                        } else {
                            // 播种时直接显示没有更多数据
                            if (step.equals("seed")) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            } else {
                                loadWaveList("0", waveText);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    // 扫码拣货
    private void loadScanPick(final String wave_id) {
        // Looks up the wave for a scanned code by posting {"code": ...} to LoadWavesByCode and
        // opens the first match.
        List<Object> list = new ArrayList<Object>();
        JSONObject requestObj = new JSONObject();

        requestObj.put("code", wave_id);
        list.add(requestObj.toJSONString());

        JustRequestUtil.post(this, "/app/wms/wave/pickwave.aspx", "LoadWavesByCode", list, false,
                new RequestCallBack<List<ScanPickModel>>() {
                    @Override
                    public void onSuccess(List<ScanPickModel> models, String tag) {
                        // Loading stops before the activity check, so the indicator ends even if
                        // the screen is closing.
                        stopLoading();
                        if (mBaseActivity == null || mBaseActivity.isFinishing()) {
                            return;
                        }
                        try {
                            // No match shows the tip dialog after closing any old one; a match
                            // opens the first model's wave with the scanned printer and the
                            // reverse flag.
                            if(models.size() == 0){
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    adb = null;
                                }
                                showDialog("可能没有任务啦,请等会再试~");
                            }else{
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    adb = null;
                                }
                                Intent nextIntent = new Intent();
                                Bundle nextBundle = new Bundle();

                                nextBundle.putBoolean("isDesc", isDesc);
                                nextBundle.putString("scanPrint", scanPrint);
                                nextBundle.putString("waveId", models.get(0).wave_id);
                                gotoNext(nextIntent, nextBundle);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            setEndInfo(e.toString());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        stopLoading();
                        // On failure the error is shown and focus returns to the input so the next
                        // scan lands there.
                        DialogJst.showError(mBaseActivity, error_msg, 3);
                        setFocus(waveSearchEdit);
                    }
                });
    }

    private void showDialog(String msg) {
        // Builds a non-cancelable tip dialog that plays a sound; the confirm button closes it and
        // clears adb, and the dialog is kept in a field so scanPick can close it.
        adb = new AlertDialog.Builder(mBaseActivity);
        inflater = mBaseActivity.getLayoutInflater();

        SoundUtil sUtil = SoundUtil.getInstance();
        sUtil.init(mBaseActivity.getApplication());
        View customInputView = inflater.inflate(com.tortarel.JustErp.lib.logic.R.layout.customer_dialog, null);

        TextView messageTxt = (TextView) customInputView.findViewById(com.tortarel.JustErp.lib.logic.R.id.dialog_mesage_txt);
        ImageView iconImg = (ImageView) customInputView.findViewById(com.tortarel.JustErp.lib.logic.R.id.dialog_icon_img);

        messageTxt.setText(msg);
        sUtil.playTip();
        adb.setTitle("温馨提示");
        iconImg.setImageDrawable(mBaseActivity.getResources().getDrawable(com.tortarel.JustErp.lib.logic.R.drawable.dilog_icon_info));

        adb.setNegativeButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                adb = null;
            }
        });

        adb.setView(customInputView);
        adb.setCancelable(false);
        dialog = adb.create();
        dialog.show();
    }

    // 扫码拣货
    private void scanPick(String wave_id) {
        // The loading indicator starts only when no tip dialog is open; an open one is closed
        // instead, then the lookup runs either way.
        if (dialog == null || !dialog.isShowing()) {
            startLoading2();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            adb = null;
        }
        loadScanPick(wave_id);
    }

    private String getPrint(String inputText) {
        String ris = "";
        try {
            // Splits into at most three parts on "---" and returns the third, so
            // "S---1---PRINTER---P1" gives "PRINTER---P1"; fewer than three parts gives "".
            ArrayList<String> temp = new ArrayList<>(Arrays.asList(inputText.split("---", 3)));
            if (temp.size() == 3) {
                ris = temp.get(2);
            }
            return ris;
        } catch (Exception ex) {
            ex.printStackTrace();
            return ris;
        }
    }

    private String getCode(String str) {
        String ris = "";
        try {
            // Drops the four-character prefix and the last character, then keeps "S---" plus the
            // text before the first "-": "S---123---PRINTER" gives "S---123". For "S---12345" the
            // middle "1234" has no "-", so the whole scan is returned unchanged, and "S---" alone
            // throws and gives "".
            ris = str.substring(4, str.length() - 1);
            if (ris.contains("-")) {
                ris = "S---" + ris.substring(0, ris.indexOf("-"));
            } else {
                ris = str;
            }
            return ris;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }
}
