/*
 * Collects purchase-suggestion filters and hands them back to the calling screen as a result.
 * onCreate binds the views, then initData applies the TITLE extra and fills the search-type
 * spinner, and only then are click listeners wired. Shops are chosen by fetching the shop list
 * from the server, marking those already in mShopId, and opening a selection popup;
 * handlePopupWindowDeal rewrites mShopId and the shown names. The confirm button packs shop ids,
 * min and max quantity, and the search text (under a key picked by the spinner position) into an
 * Intent, sets result code 100 and finishes. A scan started with request code 7 fills the search
 * box through onActivityResult.
 */
package com.tortarel.JustErp.app.mobile.page.supply.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.supply.bean.MenuBean;
import com.tortarel.JustErp.app.mobile.page.supply.view.ShopNameSelectItemPopupView;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.RouterUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 采购搜索界面
 */
public class PurchaseSuggestSeachActivity extends
        MobileBaseActivity implements View.OnClickListener {
    /**
     * Default title. initComponse builds the header from this value, and initData replaces it with
     * the TITLE extra when one is given and rebuilds the header.
     */
    private String mTitle = "搜索订单";
    /*常用控件*/
    private View backBtn;
    private TextView titleTxt;
    private EditText minEdit;
    private EditText maxEdit;

    /*搜索部分*/
    private EditText searchEdit;
    private Spinner mSpinner;
    /**
     * Its item order fixes the spinner positions that onClick maps to the iid, skuid and name
     * extras.
     */
    private ArrayAdapter<String> searchAdapter;

    /*清除按钮-更多按钮*/
    private ImageView clearImg;

    /*扫描*/
    private ImageView scanBtn;

    //店铺选择
    private String shopName;
    private ImageView mOrdersearch_select_btn1;
    private TextView mOrdersearch_select_shopname;
    private ImageView mReportform_log;//清除按钮
    private Button mOrdersearch_reset;
    private Button mOrdersearch_sure;
    /**
     * Last shop list built by handleLoadData from the server reply; replaced on each fetch.
     */
    private List<MenuBean> mShopData;
    /**
     * Ids of the chosen shops: handleLoadData reads it to pre-mark entries, handlePopupWindowDeal
     * and reSetAll clear and refill it, and the confirm button sends it as shop_ids.
     */
    private ArrayList<Integer> mShopId = new ArrayList<Integer>();

    private ArrayList<String> condition = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_pur_suggest_search);
        initComponse();
        initData();
        setOnClickListener();
    }

    //初始化
    private void initData() {
        Bundle extras = getIntent().getExtras();
        // With no extras the method returns here, before the title and the spinner adapter are
        // set, so the spinner has no items.
        if (extras == null)
            return;
        // getString with a default keeps the current title when TITLE is missing.
        mTitle = extras.getString("TITLE", mTitle);
        titleTxt.setText(mTitle + "条件设置");

        // Order matters: positions 0, 1 and 2 are read back in onClick as the iid, skuid and name
        // keys.
        List<String> searchList = new ArrayList<String>();
        searchList.add("款号");
        searchList.add("商品编码");
        searchList.add("商品名称");
        searchAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_customer_item, searchList);
        searchAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(searchAdapter);


    }

    private void initComponse() {
        clearImg = (ImageView) findViewById(R.id.top_right_btn2);
        backBtn = findViewById(R.id.top_back_btn);
        titleTxt = (TextView) findViewById(R.id.top_title);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        minEdit = (EditText) findViewById(R.id.pur_select_min_edit);
        maxEdit = (EditText) findViewById(R.id.pur_select_max_edit);
        mSpinner = (Spinner) findViewById(R.id.search_type_spinner);
        // Header uses the default title here; initData may overwrite it.
        titleTxt.setText(mTitle + "条件设置");
        clearImg.setImageResource(R.drawable.wholesale_more);
        scanBtn = (ImageView) findViewById(R.id.ordersearch_scan);
        //设置弹框
        mOrdersearch_select_btn1 = (ImageView) findViewById(R.id.reportform_search_select_btn1);//选择店铺
        mOrdersearch_select_shopname = (TextView) findViewById(R.id.reportform_search_select_shopname);//显示选店铺名字
        mReportform_log = (ImageView) findViewById(R.id.reportform_log);
        mOrdersearch_reset = (Button) findViewById(R.id.reportform_search_reset);
        mOrdersearch_sure = (Button) findViewById(R.id.reportform_search_sure);
        // Shows the chosen shop names in dark grey, or a placeholder in light grey when none are
        // set.
        if (!StringUtil.isEmpty(shopName)) {
            mOrdersearch_select_shopname.setText("" + shopName);
            mOrdersearch_select_shopname.setTextColor(Color.parseColor("#555555"));
        } else {

            mOrdersearch_select_shopname.setText("暂未选择店铺");
            mOrdersearch_select_shopname.setTextColor(Color.parseColor("#999999"));
        }
    }


    public void setOnClickListener() {
        backBtn.setOnClickListener(this);
        clearImg.setOnClickListener(this);
        scanBtn.setOnClickListener(this);
        mOrdersearch_select_btn1.setOnClickListener(this);//选择店铺
        mOrdersearch_reset.setOnClickListener(this);//重置按钮
        mOrdersearch_sure.setOnClickListener(this);//确定

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_back_btn) {
            this.finish();
            // Called right after finish so the back exit uses the left-to-right slide instead of
            // the default transition.
            this.overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);

        } else if (id == R.id.reportform_search_select_btn1) {//获取店铺列表信息
            this.getShopList();
        } else if (id == R.id.reportform_search_reset) {//重置按钮
            // reSetAll runs when DialogJst delivers a message to this Handler.
            DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler() {
                public void handleMessage(Message msg) {
                    reSetAll();
                }

            });
        } else if (id == R.id.ordersearch_scan) {//扫描
            // Request code 7 is what onActivityResult checks to put the scanned text into the
            // search box.
            RouterUtil.gotoZxing(this, 7);
        } else if (id == R.id.reportform_search_sure) {//确定
            // The Intent built here is returned with result code 100, not RESULT_OK.
            Intent intent = new Intent();
            //把返回数据存入Intent
            intent.putIntegerArrayListExtra("shop_ids", mShopId);

            // Both quantity boxes are converted with StringUtil.toInt and sent as minQty and
            // maxQty even when left blank.
            String min = minEdit.getText().toString();
            String max = maxEdit.getText().toString();
            intent.putExtra("minQty",StringUtil.toInt(min));
            intent.putExtra("maxQty",StringUtil.toInt(max));

            String searchValue = searchEdit.getText().toString();
            // With an empty search box none of iid, skuid or name is added, so the caller receives
            // only shop ids and quantities.
            if(!StringUtil.isEmpty(searchValue)){
                // Example: with the spinner on its second item (position 1) and text typed, the
                // text goes under skuid.
                int type = mSpinner.getSelectedItemPosition();

                if(type == 0){ //款号
                    intent.putExtra("iid",searchValue);
                };

                if(type == 1){ //商品编码
                    intent.putExtra("skuid",searchValue);
                }

                if(type ==2){ //商品名称
                    intent.putExtra("name",searchValue);
                }
            }
            //设置返回数据
            this.setResult(100, intent);
            //关闭Activity
            this.finish();
            this.overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request code 7 and a non-null data Intent are required; resultCode is not checked,
        // so any returned Intent replaces the search text with its text extra.
        if (null != data && 7 == requestCode) {
            String text = data.getStringExtra("text");
            searchEdit.setText(text);
        }

    }

    private void getShopList() {
        List<Object> params = new LinkedList<Object>();
        // Single boolean argument for GetShopList; the reply is read as a JSON array of objects
        // with shop_id and shop_name.
        params.add(true);
        WMSHttpUtil.postObject("/mobile/service/shop/shop.aspx", "GetShopList", params, this, new Handler() {
            public void handleMessage(Message message) {
                try {
                    // Any failure, such as a reply whose Obj is not a JSONArray, ends in the catch
                    // and is shown as an error dialog.
                    AjaxInfo ajaxInfo = (AjaxInfo) message.obj;
                    if (ajaxInfo.IsSuccess) {
                        JSONArray res = (JSONArray) ajaxInfo.Obj;
                        // A null array opens no popup and shows no error.
                        if (res != null) {
                            mShopData = handleLoadData(res);
                            // The popup gets the freshly built list, in which shops already in
                            // mShopId arrive pre-selected.
                            new ShopNameSelectItemPopupView(PurchaseSuggestSeachActivity.this, "选择店铺", mShopData);
                        }
                    } else {
                        DialogJst.showError(PurchaseSuggestSeachActivity.this, ajaxInfo.ErrorMsg, 2);
                    }
                } catch (Exception e) {
                    DialogJst.showError(PurchaseSuggestSeachActivity.this, e, 4);
                }

            }
        });
    }

    private List<MenuBean> handleLoadData(JSONArray res) {
        List<MenuBean> list = new LinkedList<MenuBean>();
        for (int i = 0; i < res.size(); i++) {
            JSONObject rs = res.getJSONObject(i);
            MenuBean entity = new MenuBean();
            // fastjson getIntValue yields 0 for a missing shop_id; the int is boxed to Integer so
            // contains compares by value.
            entity.id = rs.getIntValue("shop_id");
            entity.name = rs.getString("shop_name");
            if (mShopId.contains(entity.id)) {
                entity.isSelected = true;
            }
            list.add(entity);
        }
        return list;
    }

    /**
     * Replaces mShopId with the given shops' ids in list order and shows their names joined by " |
     * ", so shops A, B and C give "A | B | C"; an empty list clears the ids and shows an empty
     * string.
     */
    public void handlePopupWindowDeal(List<MenuBean> mBeans) {
        TextView strView = this.mOrdersearch_select_shopname;
        try {
            mShopId.clear();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mBeans.size(); i++) {

                // The separator is skipped only for the last item, so no trailing " | " appears.
                if (i == mBeans.size() - 1) {
                    sb.append(mBeans.get(i).name);
                } else {
                    sb.append(mBeans.get(i).name);
                    sb.append(" | ");
                }
                mShopId.add(mBeans.get(i).id);
            }
            shopName = sb.toString();
            strView.setText(shopName);


        } catch (Exception e) {
            // On any exception, such as a null list, the label falls back to a placeholder;
            // mShopId stays cleared because clear ran first.
            strView.setText("暂未选择供应商");
        }


    }


    /**
     * Restores defaults: no shops, minimum quantity 1, empty maximum and search text, and the
     * spinner on its first type; any exception is caught and ignored.
     */
    private void reSetAll() {
        try {
            condition.clear();
            shopName = "";
            mShopId.clear();
            minEdit.setText("1");
            maxEdit.setText(null);
            searchEdit.setText(null);
            mOrdersearch_select_shopname.setText(null);
            mSpinner.setSelection(0);

        } catch (Exception e) {

        }
    }

    /**
     * Parses a yyyy-MM-dd date, moves it back one calendar month and formats it the same way;
     * Calendar clamps the day to the end of a shorter month. If parsing fails, the input string is
     * returned unchanged.
     */
    public static String dateMinusMonth(String str) {
        //设置转换的日期格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        //String--->Date
        Date d = null;
        try {
            d = sdf.parse(str);
            //创建日期Calendar对象
            Calendar calendar = Calendar.getInstance();
            //设置日期
            calendar.setTime(d);
            calendar.add(Calendar.MONTH, -1);

            str = sdf.format(calendar.getTime());
        } catch (ParseException e) {
        }

        return str;
    }


    /**
     * Same parse and format as dateMinusMonth but subtracts 20 days; add on DAY_OF_YEAR carries
     * across month and year boundaries. Unparseable input is returned unchanged.
     */
    public static String dateMinussDay(String str) {
        //设置转换的日期格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        //String--->Date
        Date d = null;
        try {
            d = sdf.parse(str);

            //创建日期Calendar对象
            Calendar calendar = Calendar.getInstance();
            //设置日期
            calendar.setTime(d);
            calendar.add(Calendar.DAY_OF_YEAR, -20);
            str = sdf.format(calendar.getTime());
        } catch (ParseException e) {
        }

        return str;
    }

}
