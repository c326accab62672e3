/*
 * Shows the goods sales ranking with sales totals and a toggle between the sku view and the style
 * view. The request bean is restored from the "Report_Skusale" preference or built with a
 * seven-day default range. Filters returned by the search screen are written back to that
 * preference before reloading. In style mode, tapping a row opens GoodsSaleKuanReportActivity with
 * a copy of the bean narrowed to that style. ReportOperateHelper fills the notice and banner views
 * for the "GOODS_SALES_RANK_APP" key.
 */
package com.tortarel.JustErp.app.mobile.page.report.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.report.MBaseAdapter;
import com.tortarel.JustErp.app.mobile.page.report.SaleBaseActivity;
import com.tortarel.JustErp.app.mobile.page.report.adapter.GoodsSaleReportAdapter;
import com.tortarel.JustErp.app.mobile.page.report.bean.GoodsSaleRequestBean;
import com.tortarel.JustErp.app.mobile.page.report.bean.OperateEntity;
import com.tortarel.JustErp.app.mobile.page.report.bean.ReportGoodsReceptionBean;
import com.tortarel.JustErp.app.mobile.page.report.presenters.ReportOperateHelper;
import com.tortarel.JustErp.app.mobile.page.report.view.BottomBannerView;
import com.tortarel.JustErp.app.mobile.page.report.view.NoticeView;
import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 销售统计 --- 商品销售排行榜
 */
public class GoodsSaleReportActivity extends SaleBaseActivity<ReportGoodsReceptionBean> {

    private OperateEntity noticeEntity, bannerEntity;

    /**
     * Both views are looked up in initCompose and handed to ReportOperateHelper.fetchOperator.
     */
    private NoticeView noticeView = null;
    private BottomBannerView bannerView = null;

    //初始化请求的连接部分
    @Override
    public void initRequestUrl() {
        BASE_URL = "/mobile/service/report/report.aspx";
        METHOD = "GetSkusale";
    }

    @Override
    public int setMContentView() {
        return R.layout.activity_report_sall_goods;
    }

    @Override
    protected String pageName() {
        return super.pageName();
    }

    @Override
    public void initCompose() {

        /**
         * 设置标题及合计显示
         */
        TextView tv_count_title = ((TextView) findViewById(R.id.tv_count_title));
        ((RelativeLayout) (findViewById(R.id.title_layout))).setVisibility(View.VISIBLE);
        tv_count_title.setText("销售总数量");
        headerCountTitleText.setText("销售总数量");
        selectConditionListView.setSingleLine(true);
        // Besides reloading, the toggle switches the adapter. DataType "sku" turns kuan mode off,
        // and any other value turns it on.
        setOnBtnOpen(new changeDataType() {
            @Override
            public void open() {
                mRequestBaseBean.PageIndex = 1;
                ((GoodsSaleRequestBean) mRequestBaseBean).DataType = DataType;//商品请求和款请求中的bean都有dataType 的切换，因此给mRequestBaseBean赋值datatype
                selectConditionListView.setConditionTextList(getSeachCondition());
                ((GoodsSaleReportAdapter) mAdapter).setGoodsSaleKuanModel(DataType.equals("sku") ? false : true);
                loadDate(getParamsList());
            }
        });


        /**
         * item的按款跳转--点击
         */
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list index is position minus one, so position 1 maps to beanList.get(0).
                // Position 0 and positions past the list are ignored.
                if (position > 0 && position <= beanList.size()) {
                    // The style drill-down only happens while commonBtn is checked.
                    if (commonBtn.isChecked()) {
                        ReportGoodsReceptionBean itemBean = beanList.get(position - 1);
                        Intent intent = new Intent(GoodsSaleReportActivity.this, GoodsSaleKuanReportActivity.class);
                        // The copy gets the row's i_id, DataType forced to "sku" and this screen's
                        // current dates. The detail screen receives it through the "requestBean"
                        // extra.
                        GoodsSaleRequestBean newRequestBaseBean = ((GoodsSaleRequestBean) mRequestBaseBean).copy();
                        newRequestBaseBean.iid = itemBean.i_id;
                        newRequestBaseBean.DataType = "sku";
                        newRequestBaseBean.FromDate = startDate;
                        newRequestBaseBean.ToDate = endDate;
                        intent.putExtra("requestBean", newRequestBaseBean);
                        startActivityAni(intent);
                    }
                }
            }
        });

        noticeView = ((NoticeView) findViewById(R.id.notice_view));
        bannerView = (BottomBannerView) findViewById(R.id.bottom_banner);
        // Fills the notice and banner views for the "GOODS_SALES_RANK_APP" key.
        ReportOperateHelper.fetchOperator(this, "GOODS_SALES_RANK_APP", noticeView, bannerView);
    }

    /**
     * 绑定查询的条件
     */
    @Override
    public ArrayList<String> initSeachCondition() {
        ArrayList<String> seachCondition = new ArrayList<String>();
        seachCondition.add("发货日期");
        seachCondition.add("开始时间：" + startDate);
        seachCondition.add("结束时间：" + endDate);
        seachCondition.add("组合商品拆分统计");
        return seachCondition;
    }


    /**
     * 初始化查询的时间条件具体值
     */
    @Override
    public void initSearchDate() {
        // The default range covers seven days including today: six days back through today,
        // formatted yyyy-MM-dd.
        startDate = DateUtil.getNextDay("yyyy-MM-dd", -6);
        endDate = DateUtil.getNextDay("yyyy-MM-dd", 0);
    }

    @Override
    public void initRequestParams() {
        /**
         *          销售统计的mRequestBaseBean  是从本地缓存中获取，如果有就直接赋值，如果没有就通过构造方法的方式获得
         */
        mRequestBaseBean = JSON.parseObject(mSp.getString("Report_Skusale", ""), GoodsSaleRequestBean.class);
        // With nothing restored, a fresh bean is built from the current DataType and dates, with
        // Datetype 1 labelled 发货日期. This depends on startDate and endDate already holding values.
        if (mRequestBaseBean == null) {
            mRequestBaseBean = new GoodsSaleRequestBean();
            ((GoodsSaleRequestBean) mRequestBaseBean).DataType = DataType;
            mRequestBaseBean.FromDate = startDate;
            mRequestBaseBean.ToDate = endDate;
            ((GoodsSaleRequestBean) mRequestBaseBean).Datetype = 1;
            ((GoodsSaleRequestBean) mRequestBaseBean).DatetypeString = "发货日期";
        } else {
            // A restored bean overrides the default range, and the chips are rebuilt from it.
            startDate = mRequestBaseBean.FromDate;
            endDate = mRequestBaseBean.ToDate;
            selectConditionListView.setConditionTextList(getSeachCondition());
        }
        /**
         * 销售统计的请求参数
         */
        mRequestBaseBean.PageIndex = 1;
    }

    @Override
    public List getParamsList() {
        List param = new ArrayList();
        JSONObject json = (JSONObject) JSONObject.toJSON(mRequestBaseBean);
        if (json.containsKey("shopNames")) json.remove("shopNames");
        if (json.containsKey("FlagsStr")) json.remove("FlagsStr");
        if (json.containsKey("TagsStr")) json.remove("TagsStr");
        if (json.containsKey("LabelStr")) json.remove("LabelStr");
        // Besides dropping the chip-only fields, the value stored under "Categorys" is sent under
        // the name "Categories".
        if (json.containsKey("Categorys")) {
            json.put("Categories", json.get("Categorys"));
            json.remove("Categorys");
        }
        param.add(json.toString());
        return param;
    }

    @Override
    public MBaseAdapter initAdapter() {
        // The adapter starts with its default mode; the toggle's open() switches it later.
        return new GoodsSaleReportAdapter(this);
    }

    /**
     * 解析列表数据并设置合计
     */
    @Override
    public ArrayList doHandleDataResult(JSONObject result) {
        String datas = result.getString("datas");
        JSONObject sumObject = result.getJSONObject("sum");
        // The totals line gets the scaled sale amount and the raw quantity from "sum". The rows
        // come from the "datas" array.
        setTotalText(CurrencyUtil.getScalePrice(sumObject.getString("sale_amount")), sumObject.getString("qty"));
        ArrayList<ReportGoodsReceptionBean> receiveBeans = (ArrayList<ReportGoodsReceptionBean>) JSONObject.parseArray(datas, ReportGoodsReceptionBean.class);
        return receiveBeans;
    }

    /**
     * 重写进入筛选页面，并修改title
     */
    @Override
    public void enterSearchActivity() {
        Intent intent = new Intent(GoodsSaleReportActivity.this, GoodsSaleSearchActivity.class);
        intent.putExtra("title", mTitle);
        intent.putExtra("requestBean", mRequestBaseBean);
        // Request code 100 is the value onActivityResult checks for.
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    /**
     * 重写筛选页面的筛选功能，缓存本地，sp缓存
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            mRequestBaseBean = (GoodsSaleRequestBean) data.getSerializableExtra("requestBean");
            mRequestBaseBean.PageIndex = 1;
            // Caching under "Report_Skusale" lets initRequestParams restore these filters the next
            // time the screen is created.
            mSp.putString("Report_Skusale", JSON.toJSONString(mRequestBaseBean));//缓存本地
            // The dates are synced so that startDate and endDate match the new bean.
            startDate = mRequestBaseBean.FromDate;
            endDate = mRequestBaseBean.ToDate;
            selectConditionListView.setConditionTextList(getSeachCondition());
            loadDate(getParamsList());
        }
    }

    /**
     * Same chip order as the style screen, with the category names added last. There is no null
     * fallback here, so the bean must already be set.
     */
    private ArrayList<String> getSeachCondition() {
        ArrayList<String> arr = new ArrayList<>();
        arr.add(((GoodsSaleRequestBean) mRequestBaseBean).DatetypeString);
        arr.add("组合商品拆分统计");
        arr.add("开始时间：" + mRequestBaseBean.FromDate);
        arr.add("结束时间：" + mRequestBaseBean.ToDate);
        if (!StringUtil.isEmpty(((GoodsSaleRequestBean) mRequestBaseBean).iid))
            arr.add("商品款号：" + ((GoodsSaleRequestBean) mRequestBaseBean).iid);
        if (!StringUtil.isEmpty(mRequestBaseBean.shopNames)) {
            String[] items = StringUtil.split(mRequestBaseBean.shopNames, '|');
            for (String item : items) arr.add(item);
        }
        if (((GoodsSaleRequestBean) mRequestBaseBean).TagsStr != null)
            arr.addAll(((GoodsSaleRequestBean) mRequestBaseBean).TagsStr);
        if (((GoodsSaleRequestBean) mRequestBaseBean).FlagsStr != null)
            arr.addAll(((GoodsSaleRequestBean) mRequestBaseBean).FlagsStr);
        if (((GoodsSaleRequestBean) mRequestBaseBean).LabelStr != null)
            arr.addAll(((GoodsSaleRequestBean) mRequestBaseBean).LabelStr);
        if (((GoodsSaleRequestBean) mRequestBaseBean).Categorys != null)
            arr.addAll(((GoodsSaleRequestBean) mRequestBaseBean).Categorys);
        return arr;
    }
}
