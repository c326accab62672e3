/*
 * Shows the sales statistics list for one product style, opened from the goods sales ranking with
 * a serialized GoodsSaleRequestBean in the "requestBean" extra. onCreate takes that bean and sets
 * exactValue to 1 before calling super. The bean is the shared state here: getParamsList
 * serializes it as the request, getSeachCondition turns it into the condition chips, and the
 * search screen or the data-type toggle replace or change it. Each change resets PageIndex to 1,
 * rebuilds the chips and calls loadDate again. doHandleDataResult turns each response into row
 * beans plus the totals line.
 */
package com.tortarel.JustErp.app.mobile.page.report.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.report.MBaseAdapter;
import com.tortarel.JustErp.app.mobile.page.report.SaleBaseActivity;
import com.tortarel.JustErp.app.mobile.page.report.adapter.GoodsSaleReportAdapter;
import com.tortarel.JustErp.app.mobile.page.report.bean.GoodsSaleRequestBean;
import com.tortarel.JustErp.app.mobile.page.report.bean.ReportGoodsReceptionBean;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 商品销售排行榜-按款-销售统计
 */
public class GoodsSaleKuanReportActivity extends SaleBaseActivity<ReportGoodsReceptionBean> {

    /**
     * Uses the same endpoint and method as the ranking screen; only the bean's iid and exactValue
     * separate this style query from the ranking query.
     */
    @Override
    public void initRequestUrl() {
        BASE_URL = "/mobile/service/report/report.aspx";
        METHOD = "GetSkusale";
    }

    @Override
    protected String pageName() {
        return "商品销售排行榜-按款-销售统计";
    }

    @Override
    public void initRequestParams() {
        //请求参数在onCreate中调用super之前赋值
    }

    /**
     * The cast fails if the extra is not a GoodsSaleRequestBean, and a missing extra leaves the
     * bean null. The chips are set after super.onCreate because they read the bean fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //初始化请求参数
        mRequestBaseBean = ((GoodsSaleRequestBean) getIntent().getSerializableExtra("requestBean"));
        ((GoodsSaleRequestBean) mRequestBaseBean).exactValue = 1;
        super.onCreate(savedInstanceState);
        //隐藏掉title_layout部分
        findViewById(R.id.title_layout).setVisibility(View.GONE);
        // The title is the style number followed by the label, so an iid of "A100" gives "A100
        // 销售统计".
        initTitleLayout(((GoodsSaleRequestBean) mRequestBaseBean).iid + " 销售统计");
        selectConditionListView.setConditionTextList(getSeachCondition());
        findViewById(R.id.top_right_btn1).setVisibility(View.GONE);//隐藏掉搜索图标
    }

    @Override
    public int setMContentView() {
        return R.layout.activity_report_sall;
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
        // The toggle resets PageIndex to 1 so the reload starts at the first page. It copies
        // DataType into the bean before the chips are rebuilt and the request is sent.
        setOnBtnOpen(new changeDataType() {
            @Override
            public void open() {
                mRequestBaseBean.PageIndex = 1;
                ((GoodsSaleRequestBean) mRequestBaseBean).DataType = DataType;//商品请求和款请求中的bean都有dataType 的切换，因此给mRequestBaseBean赋值datatype
                selectConditionListView.setConditionTextList(getSeachCondition());
                loadDate(getParamsList());
            }
        });
    }

    /**
     * 重写父类的方法，新增iid信息
     */
    @Override
    protected Map<String, Object> pageExt() {
        // Returns the base map with "iid" added, or "" when there is no bean yet. If anything here
        // throws, it falls back to the plain base map without "iid".
        try {
            Map<String, Object> mapExt = super.pageExt();
            mapExt.put("iid", (mRequestBaseBean == null) ? "" : ((GoodsSaleRequestBean) mRequestBaseBean).iid);
            return mapExt;
        } catch (Throwable ignored) {
        }
        return super.pageExt();
    }

    @Override
    public ArrayList<String> initSeachCondition() {
        ArrayList<String> seachCondition = new ArrayList<>();
        seachCondition.add("发货日期");
        seachCondition.add("开始时间：" + startDate);
        seachCondition.add("结束时间：" + endDate);
        seachCondition.add("组合商品拆分统计");
        // The list returned comes from getSeachCondition, so the chips always reflect the bean.
        return getSeachCondition();
    }


    @Override
    public void initSearchDate() {
        // Takes the range from the bean, so the bean must already be set; onCreate assigns it
        // before super.
        startDate = mRequestBaseBean.FromDate;
        endDate = mRequestBaseBean.ToDate;
    }

    @Override
    public List getParamsList() {
        List param = new ArrayList();
        // The request is a one-element list holding the bean as a JSON string. The four list and
        // name fields that this class reads only for the chips are removed, so they are not sent.
        JSONObject json = (JSONObject) JSONObject.toJSON(mRequestBaseBean);
        if (json.containsKey("shopNames")) json.remove("shopNames");
        if (json.containsKey("FlagsStr")) json.remove("FlagsStr");
        if (json.containsKey("TagsStr")) json.remove("TagsStr");
        if (json.containsKey("LabelStr")) json.remove("LabelStr");
        param.add(json.toString());
        return param;
    }

    @Override
    public MBaseAdapter initAdapter() {
        GoodsSaleReportAdapter adapter = new GoodsSaleReportAdapter(this);
        // Kuan mode is always on for this screen, unlike the ranking screen, where the toggle
        // switches it.
        adapter.setKuanMode(true);
        return adapter;
    }

    @Override
    public ArrayList doHandleDataResult(JSONObject result) {
        String datas = result.getString("datas");
        JSONObject sumObject = result.getJSONObject("sum");
        // The amount goes through CurrencyUtil.getScalePrice. The quantity is passed as the raw
        // string.
        setTotalText(CurrencyUtil.getScalePrice(sumObject.getString("sale_amount")), sumObject.getString("qty"));
        return  (ArrayList) JSONObject.parseArray(datas, ReportGoodsReceptionBean.class);
    }

    @Override
    public void enterSearchActivity() {
        Intent intent = new Intent(this, GoodsSaleSearchActivity.class);
        intent.putExtra("title", mTitle);
        intent.putExtra("requestBean", mRequestBaseBean);
        // Request code 100 is the value onActivityResult checks for.
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // The returned bean replaces the current one. This screen does not write it to mSp and
            // does not update startDate or endDate.
            mRequestBaseBean = (GoodsSaleRequestBean) data.getSerializableExtra("requestBean");
            mRequestBaseBean.PageIndex = 1;
            selectConditionListView.setConditionTextList(getSeachCondition());
            loadDate(getParamsList());
        }
    }


    private ArrayList<String> getSeachCondition() {
        // Falls back to the intent extra when the bean is still null.
        if (mRequestBaseBean == null) {
            mRequestBaseBean = ((GoodsSaleRequestBean) getIntent().getSerializableExtra("requestBean"));
        }
        // Chip order is: date-type label, the fixed split label, start, end, the style number if
        // present, then each shop, tags, flags and labels. For example, shopNames "a|b" adds two
        // chips, "a" and "b".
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
        return arr;
    }
}
