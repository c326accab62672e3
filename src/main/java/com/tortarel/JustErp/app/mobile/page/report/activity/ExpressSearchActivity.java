/*
 * Screen for setting the filters of the express-shipment report: a date range (typed in or chosen
 * from a preset), self-run shops and distribution shops. It is filled from a SearchExpressModel
 * passed in the starting intent, lets the user edit each part, and on confirm sends a new model
 * back as the activity result. Shop lists are fetched from the server the first time their picker
 * is opened, then kept and shown in a ShopsSelectWindow. The text views double as state: shop
 * names are read back from their "|"-joined text when the result is built.
 */
package com.tortarel.JustErp.app.mobile.page.report.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.order.ShopsSelectWindow;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.AllOrderInfoSearchShopInfo;
import com.tortarel.JustErp.app.mobile.page.report.bean.SearchExpressModel;
import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.TimeSelector;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.MPopWindow;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ExpressSearchActivity extends MobileBaseActivity implements View.OnClickListener, ShopsSelectWindow.OnShopSelectCommitListener {

    private TextView selfShopText;
    private TextView fenxiaoShopText;
    private TextView filterDateText;
    private TextView startDateText;
    private TextView endDateText;

    /**
     * Ids of the chosen self-run shops. They are filled from the intent's comma list and replaced
     * or cleared by the picker callback.
     */
    private List<Integer> ShopIdList = new ArrayList<Integer>();
    private List<Integer> fenxiaoShopIdList = new ArrayList<Integer>();
    /**
     * Position of the chosen preset in the radio group, 0 to 6 as set in switchDate, or -1 for a
     * custom range. It is used directly as a child index, so the group's child order must match
     * switchDate's numbering.
     */
    private int keyTypeIndex = -1;
    private MPopWindow keyTypeSelectWindow;
    private ArrayList<AllOrderInfoSearchShopInfo> shopBeanList;
    private ArrayList<AllOrderInfoSearchShopInfo> fenxiaoShopBeanList;
    private ShopsSelectWindow shopsSelectWindow;
    private ShopsSelectWindow fenxiaoShopsSelectWindow;
    private View popuView = null;

    /**
     * Set by onClick before a picker opens. Because both pickers share one commit callback, this
     * flag decides which text and id list the callback updates.
     */
    boolean isSelfShopSelecte;

    private SearchExpressModel requestBean;

    /**
     * Read when the shared TimeSelector reports a time, so the one selector can fill either the
     * start or the end date.
     */
    private boolean isStartTimeSelect = true;

    private TimeSelector mTimeSelector;


    /**
     * Dates in yyyy-MM-dd form, which are the values actually sent back. For the one-day presets
     * the views show a label such as 今天 instead of the date.
     */
    private String startDate;
    private String endDate;
    /**
     * Label of the chosen preset, or 日期 when the range is custom.
     */
    private String reportValue;

    /**
     * Stays null until the preset popup is first built, which is why every use of it checks for
     * null.
     */
    RadioGroup group;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_reportform_search);
        // The incoming key is "requestBean", but doCommit returns the result under
        // "SearchExpressModel", so the caller must read the other key.
        requestBean = (SearchExpressModel) getIntent().getSerializableExtra("requestBean");
        initCompse();
    }

    private void initCompse() {
        initTitleLayout("快递发货统计条件设置");
        selfShopText = (TextView) findViewById(R.id.tv_shop_self);
        fenxiaoShopText = (TextView) findViewById(R.id.tv_shop_fenxiao);
        filterDateText = (TextView) findViewById(R.id.tv_date);
        startDateText = (TextView) findViewById(R.id.reportform_search_start_time);
        endDateText = (TextView) findViewById(R.id.reportform_search_end_time);

        filterDateText.setOnClickListener(this);
        startDateText.setOnClickListener(this);
        endDateText.setOnClickListener(this);

        findViewById(R.id.iv_shop_self).setOnClickListener(this);
        findViewById(R.id.iv_shop_fenxiao).setOnClickListener(this);
        findViewById(R.id.reportform_search_reset).setOnClickListener(this);
        findViewById(R.id.reportform_search_sure).setOnClickListener(this);
        /***********
         * 初始化内容
         *********/
        if (requestBean != null) {
            // Only runs when a model was passed in. Otherwise the fields stay empty and the dates
            // stay null until the user picks them.
            initIntentData();
        }
    }

    private void initIntentData() {
        if (!StringUtil.isEmpty(requestBean.start)) {
            startDate = requestBean.start;
            startDateText.setText(startDate);
        }

        if (!StringUtil.isEmpty(requestBean.end)) {
            endDate = requestBean.end;
            endDateText.setText(endDate);
        }

        if (!StringUtil.isEmpty(requestBean.reportValue)) {
            reportValue = requestBean.reportValue;
            filterDateText.setText(reportValue);
            // Runs after the start and end dates are copied, so a named preset such as 本周
            // recomputes both dates from today and overrides the passed ones. A custom 日期 value
            // keeps them.
            switchDate(reportValue);
        }

        if (requestBean.shopNameList != null) {
            String shopstr = "";
            for (String shopName : requestBean.shopNameList) {
                // Names are joined with "|". For example, ["A","B"] gives "A|B|", and the trailing
                // bar is cut below. getShopNameArray later splits on the same character.
                shopstr += shopName + "|";
            }
            if (shopstr.endsWith("|")) {
                shopstr = shopstr.substring(0, shopstr.length() - 1);
            }
            selfShopText.setText(shopstr);
        }
        // The ids come in as comma lists and are appended to the lists already held. The names
        // only go to the text views.
        addIds(requestBean.shopIds, ShopIdList);
        addIds(requestBean.fxIds, fenxiaoShopIdList);

        if (requestBean.fxNameList != null) {
            String shopstr = "";
            for (String shopName : requestBean.fxNameList) {
                shopstr += shopName + "|";
            }
            if (shopstr.endsWith("|")) {
                shopstr = shopstr.substring(0, shopstr.length() - 1);
            }
            fenxiaoShopText.setText(shopstr);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The first tap fetches the list from the server, and the fetch callback opens the picker.
        // Later taps reuse the cached list.
        if (id == R.id.iv_shop_self) {/*******自营电商选择*******/
            isSelfShopSelecte = true;
            if (shopBeanList == null || shopBeanList.isEmpty()) {
                getShopList();
            } else {
                showShopsSelectWindow();
            }
        } else if (id == R.id.iv_shop_fenxiao) {/*******分销店铺选择*******/
            isSelfShopSelecte = false;
            if (fenxiaoShopBeanList == null || fenxiaoShopBeanList.isEmpty()) {
                getFenxiaoShops();
            } else {
                showfenxiaoShopsSelectWindow();
            }
        } else if (id == R.id.tv_date) {/*******时间选择*******/
            showKeyTypeSelectWindow();
        } else if (id == R.id.reportform_search_start_time) {/*******开始日期选择*******/
            isStartTimeSelect = true;
            showTimeSelector(startDate, "选择开始日期");
        } else if (id == R.id.reportform_search_end_time) {/*******结束日期选择*******/
            isStartTimeSelect = false;
            showTimeSelector(endDate, "选择结束日期");
        } else if (id == R.id.reportform_search_reset) {/*******重置*******/
            // The reset runs only when the confirm dialog posts a message to this handler.
            DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    doReset();
                }

            });
        } else if (id == R.id.reportform_search_sure) {/*******确定*******/
            doCommit();
        }

    }

    /**
     * Builds a fresh model every time instead of editing the one passed in. Fields with empty
     * values keep the model's defaults. reportIndex carries keyTypeIndex, where -1 means a custom
     * range.
     */
    private void doCommit() {
        requestBean = new SearchExpressModel();
        requestBean.reportValue = reportValue;
        requestBean.reportIndex = keyTypeIndex;
        if (!StringUtil.isEmpty(startDate)) {
            requestBean.start = startDate;
        }
        if (!StringUtil.isEmpty(endDate)) {
            requestBean.end = endDate;
        }
        String shopsid = getIdsStr(ShopIdList);
        if (!StringUtil.isEmpty(shopsid)) {
            requestBean.shopIds = shopsid;
        }
        String fenxiaoShops = getIdsStr(fenxiaoShopIdList);
        if (!StringUtil.isEmpty(fenxiaoShops)) {
            requestBean.fxIds = fenxiaoShops;
        }
        // Shop names are taken back from the visible text. For example, "A|B" becomes ["A","B"].
        // Empty text gives null, so no name list is set.
        ArrayList<String> shopStrList = getShopNameArray(selfShopText.getText().toString());
        if (shopStrList != null && !shopStrList.isEmpty()) {
            requestBean.shopNameList = shopStrList;
        }
        ArrayList<String> fxStrList = getShopNameArray(fenxiaoShopText.getText().toString());
        if (fxStrList != null && !fxStrList.isEmpty()) {
            requestBean.fxNameList = fxStrList;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("SearchExpressModel", requestBean);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        // Finishes right after setResult so the caller gets the model in its activity result.
        ExpressSearchActivity.this.finish();
    }

    /**
     * Unchecks the current preset, then falls back to a custom range with an offset of -7 from
     * getNextDay to today. That is the same pair the 最近7天 preset produces. Both shop selections
     * are also cleared.
     */
    private void doReset() {
        if (keyTypeIndex >= 0 && group != null) {
            ((RadioButton) group.getChildAt(keyTypeIndex)).setChecked(false);
        }
        keyTypeIndex = -1;
        reportValue = "日期";
        filterDateText.setText(reportValue);

        startDate = DateUtil.getNextDay("yyyy-MM-dd", -7);
        endDate = DateUtil.getNowTime("yyyy-MM-dd");
        startDateText.setText(startDate);
        endDateText.setText(endDate);

        fenxiaoShopText.setText("");
        selfShopText.setText("");
        ShopIdList.clear();
        fenxiaoShopIdList.clear();
    }


    /****************
     * 局部初始化时间选择控件
     **********/
    private void showTimeSelector(String curDate, String showTitle) {
        // Picking a date by hand cancels any preset. It unchecks its radio button and sets the
        // index to -1, so the range counts as custom.
        if (keyTypeIndex >= 0 && group != null) {
            ((RadioButton) group.getChildAt(keyTypeIndex)).setChecked(false);
        }
        keyTypeIndex = -1;
        reportValue = "日期";
        filterDateText.setText(reportValue);

        // Only one selector is made. Its callback checks isStartTimeSelect when it fires, and the
        // title passed here at creation is replaced by the setTitle call on every show.
        if (mTimeSelector == null) {
            mTimeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {

                @Override
                public void handle(String time) {
                    if (isStartTimeSelect) {
                        startDateText.setText(time);
                        startDate = time;
                    } else {
                        endDateText.setText(time);
                        endDate = time;
                    }
                }

            }, showTitle);
        }
        mTimeSelector.setTitle(showTitle);
        mTimeSelector.setIsLoop(false);
        // Opens at the current value of the field. That value is null if nothing has been picked
        // yet.
        mTimeSelector.show(curDate);
    }


    private void showKeyTypeSelectWindow() {
        // The popup and its radio group are built on first use only. Later calls show the same
        // window, and the check state is kept between shows.
        if (keyTypeSelectWindow == null) {
            popuView = getLayoutInflater().inflate(R.layout.popu_date_shop_sale, null);
            keyTypeSelectWindow = new MPopWindow(popuView, this, true);
            group = (RadioGroup) popuView.findViewById(R.id.date_group);
            group
                    .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group,
                                                     int checkedId) {
                            // Looks up the chosen button by id inside the popup. Its text serves
                            // as both the label and the switchDate key, so the button texts must
                            // match the case labels exactly.
                            RadioButton rb = (RadioButton) popuView.findViewById(checkedId);
                            filterDateText.setText(rb.getText().toString());
                            reportValue = rb.getText().toString();
                            keyTypeSelectWindow.dismiss();
                            switchDate(rb.getText().toString());
                        }
                    });
            // Restores a preset that came from the intent. This runs after the listener is
            // attached, so the listener fires and recomputes the dates for that preset.
            if (keyTypeIndex >= 0) {
                ((RadioButton) group.getChildAt(keyTypeIndex)).setChecked(true);
            }
        }
        keyTypeSelectWindow.showPop(filterDateText, Gravity.CENTER, 0, 0, 0);
    }

    /**
     * Maps a preset label to a start and end date and its radio index. The 本月 case, for example,
     * joins getNowYearAndMonth() with "-01" to get the first day of the month, and ends at offset
     * 0 from getNextDay.
     */
    private void switchDate(String date) {
        switch (date) {
            case "今天":
                startDateText.setText("今天");
                endDateText.setText("今天");
                startDate = endDate = DateUtil.getNextDay("yyyy-MM-dd", 0);
                keyTypeIndex = 0;
                break;
            case "昨天":
                startDateText.setText("昨天");
                endDateText.setText("昨天");
                startDate = endDate = DateUtil.getNextDay("yyyy-MM-dd", -1);
                keyTypeIndex = 1;
                break;
            case "前天":
                startDateText.setText("前天");
                endDateText.setText("前天");
                startDate = endDate = DateUtil.getNextDay("yyyy-MM-dd", -2);
                keyTypeIndex = 2;
                break;
            case "本周":
                startDate = DateUtil.getNowWeekDay();
                endDate = DateUtil.getNextDay("yyyy-MM-dd", 0);
                startDateText.setText(startDate);
                endDateText.setText(endDate);
                keyTypeIndex = 3;
                break;
            case "本月":
                startDate = DateUtil.getNowYearAndMonth() + "-01";
                endDate = DateUtil.getNextDay("yyyy-MM-dd", 0);
                startDateText.setText(startDate);
                endDateText.setText(endDate);
                keyTypeIndex = 4;
                break;
            case "最近7天":
                startDate = DateUtil.getNextDay("yyyy-MM-dd", -7);
                endDate = DateUtil.getNextDay("yyyy-MM-dd", 0);
                startDateText.setText(startDate);
                endDateText.setText(endDate);
                keyTypeIndex = 5;
                break;
            case "最近30天":
                startDate = DateUtil.getNextDay("yyyy-MM-dd", -30);
                endDate = DateUtil.getNextDay("yyyy-MM-dd", 0);
                startDateText.setText(startDate);
                endDateText.setText(endDate);
                keyTypeIndex = 6;
                break;
            // Any label not listed here, including 日期, keeps the dates already held and only shows
            // them again.
            default: // 日期
                startDateText.setText(startDate);
                endDateText.setText(endDate);
                keyTypeIndex = -1;
                break;
        }
    }

    /**********
     * 获取分销商
     **********/
    private void getFenxiaoShops() {
        List<Object> otherArgs = new LinkedList<Object>();
        // Sends the single argument 2 with the GetShops call.
        otherArgs.add(2);
        WMSHttpUtil.postObject("/mobile/service/drp/supplier.aspx", "GetShops", otherArgs, this,
                new Handler() {
                    @Override
                    public void handleMessage(Message localMessage) {
                        try {
                            AjaxInfo ajaxInfo = (AjaxInfo) localMessage.obj;
                            if (ajaxInfo.IsSuccess) {
                                JSONArray jsonArray = (JSONArray) ajaxInfo.Obj;
                                if (jsonArray != null) {
                                    fenxiaoShopBeanList = new ArrayList<AllOrderInfoSearchShopInfo>();
                                    for (int i = 0; i < jsonArray.size(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        AllOrderInfoSearchShopInfo bean = new AllOrderInfoSearchShopInfo();
                                        bean.shop_name = jsonObject.getString("name");
                                        // Each shop's id comes from the co_id2 field, not from an
                                        // id field, and its name from name.
                                        bean.shop_id = jsonObject.getInteger("co_id2");
                                        fenxiaoShopBeanList.add(bean);
                                    }
                                    if (!fenxiaoShopBeanList.isEmpty()) {
                                        // Marks shops as selected by matching names from the
                                        // passed-in model, so every shop with a matching name is
                                        // selected. Names with no match in the fetched list are
                                        // ignored.
                                        if (requestBean != null && requestBean.fxNameList != null) {
                                            for (String name : requestBean.fxNameList) {
                                                for (int i = 0; i < fenxiaoShopBeanList.size(); i++) {
                                                    if (fenxiaoShopBeanList.get(i).shop_name.equals(name)) {
                                                        fenxiaoShopBeanList.get(i).isSelected = true;
                                                    }
                                                }
                                            }
                                        }
                                        showfenxiaoShopsSelectWindow();
                                    } else {
                                        showToast("暂无分销店铺");
                                    }
                                }

                            } else {
                                // A failed call shows the server's message with code 2. An
                                // exception while parsing shows with code 4 instead.
                                DialogJst.showError(ExpressSearchActivity.this,
                                        ajaxInfo.ErrorMsg, 2);
                                return;
                            }

                        } catch (Exception ex) {
                            DialogJst.showError(ExpressSearchActivity.this, ex, 4);
                        }

                    }

                }
        );

    }

    /*************
     * 获取店铺列表
     ***********/
    private void getShopList() {
        List<Object> otherArgs = new LinkedList<Object>();
        // Sends the single argument true with the GetShopList call.
        otherArgs.add(true);
        WMSHttpUtil.postObject("/mobile/service/shop/shop.aspx", "GetShopList", otherArgs, this,
                new Handler() {
                    @Override
                    public void handleMessage(Message localMessage) {
                        try {
                            AjaxInfo ajaxInfo = (AjaxInfo) localMessage.obj;
                            if (ajaxInfo.IsSuccess) {
                                JSONArray jsonArray = (JSONArray) ajaxInfo.Obj;
                                // Builds the bean list by parsing the raw response text with
                                // fastjson. Unlike the distribution fetch, it does not map the
                                // fields by hand.
                                shopBeanList = (ArrayList<AllOrderInfoSearchShopInfo>) JSONObject
                                        .parseArray(ajaxInfo.SrcReturnValue,
                                                AllOrderInfoSearchShopInfo.class
                                        );
                                // A null or empty parse result gives a toast and caches nothing,
                                // so the next tap fetches again.
                                if (shopBeanList != null && shopBeanList.size() > 0) {
                                    if (requestBean != null && requestBean.shopNameList != null) {
                                        for (String name : requestBean.shopNameList) {
                                            for (int i = 0; i < shopBeanList.size(); i++) {
                                                if (shopBeanList.get(i).shop_name.equals(name)) {
                                                    shopBeanList.get(i).isSelected = true;
                                                }
                                            }
                                        }
                                    }
                                    showShopsSelectWindow();
                                } else {
                                    showToast("暂无自营店铺");
                                }
                            } else {
                                DialogJst.showError(ExpressSearchActivity.this,
                                        ajaxInfo.ErrorMsg, 2);
                            }

                        } catch (Exception e) {
                            DialogJst.showError(ExpressSearchActivity.this, e, 4);
                        }
                    }
                }

        );

    }

    private void showShopsSelectWindow() {
        View contentView = getLayoutInflater().inflate(
                R.layout.view_popupwindow_ordersearch_selectshop, null);
        // The window is created and given its list only once. Later calls show it again with the
        // same list objects, so earlier selections in it remain.
        if (shopsSelectWindow == null) {
            shopsSelectWindow = new ShopsSelectWindow(contentView, this);
            shopsSelectWindow.setShopBeanList(shopBeanList);
            shopsSelectWindow.setOnShopSelectCommitListener(this);
        }
        // The window is anchored to startDateText and centered.
        shopsSelectWindow.showPop(startDateText, Gravity.CENTER, 0, 0, 0);
    }

    private void showfenxiaoShopsSelectWindow() {
        View contentView = getLayoutInflater().inflate(
                R.layout.view_popupwindow_ordersearch_selectshop, null);
        // Built the same way as the self-run picker but with its own cached list, so each picker
        // keeps its own selection.
        if (fenxiaoShopsSelectWindow == null) {
            fenxiaoShopsSelectWindow = new ShopsSelectWindow(contentView, this);
            fenxiaoShopsSelectWindow.setShopBeanList(fenxiaoShopBeanList);
            fenxiaoShopsSelectWindow.setOnShopSelectCommitListener(this);
        }
        fenxiaoShopsSelectWindow.showPop(startDateText, Gravity.CENTER, 0, 0, 0);

    }

    @Override
    public void onShopSelecteCommit(String ShopNames, List<Integer> list) {
        if (!StringUtil.isEmpty(ShopNames)) {
            if (isSelfShopSelecte) {
                selfShopText.setText(ShopNames);
                ShopIdList = list;
            } else {
                fenxiaoShopText.setText(ShopNames);
                fenxiaoShopIdList = list;
            }
        } else {
            if (isSelfShopSelecte) {
                selfShopText.setText("");
                ShopIdList.clear();
            } else {
                fenxiaoShopText.setText("");
                fenxiaoShopIdList.clear();
            }
        }

    }

    /**
     * Joins ids with commas. For example, [3,15] gives "3,15" and an empty list gives "". doCommit
     * treats the empty string as no filter.
     */
    private String getIdsStr(List<Integer> idlList) {
        String shopsid = "";
        for (int shopId : idlList) {
            shopsid += shopId + ",";
        }
        if (shopsid.endsWith(",")) {
            shopsid = shopsid.substring(0, shopsid.length() - 1);
        }
        return shopsid;
    }

    /**
     * Splits a comma list, trims each piece and appends it as an int. For example, "3, 15" adds 3
     * and 15. A piece that is not a number throws NumberFormatException out of initIntentData.
     */
    private void addIds(String ids, List<Integer> idList) {
        if (StringUtil.isEmpty(ids)) return;
        String[] idArray = StringUtil.split(ids, ',');
        if (idArray != null) {
            for (String id : idArray) {
                idList.add(Integer.parseInt(id.trim()));
            }
        }
    }

    /**
     * Returns null for empty text rather than an empty list. Each "|"-separated piece is added as
     * it is, without trimming.
     */
    private ArrayList<String> getShopNameArray(String name) {
        if (StringUtil.isEmpty(name)) return null;
        ArrayList<String> matchInfos = new ArrayList<String>();
        String[] strArray = StringUtil.split(name, '|');
        if (strArray != null) {
            for (String str : strArray) {
                matchInfos.add(str);
            }
        }
        return matchInfos;
    }

}
