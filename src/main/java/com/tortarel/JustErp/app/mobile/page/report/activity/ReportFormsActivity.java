/*
 * Shows a fixed grid of report shortcuts and sends each tap either to a native report route or to
 * an ERP web page. onCreate fills mData from two parallel arrays, finds the views, wires the back
 * button and then hands mData to a GridMenuAdapter, so the list is complete before the grid first
 * draws it. A tap first passes through ReportFormsPresent.isSubStore, then picks its destination
 * by comparing the entry's label with fixed strings.
 */
package com.tortarel.JustErp.app.mobile.page.report.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.report.adapter.GridMenuAdapter;
import com.tortarel.JustErp.app.mobile.page.report.presenters.ReportFormsPresent;
import com.tortarel.JustErp.app.mobile.view.DefinedGridView;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.small.RouterUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 报表列表
 */
public class ReportFormsActivity extends MobileBaseActivity implements View.OnClickListener {
    private int columns = 3;
    private DefinedGridView mGridView;
    private View backBtn;
    private TextView titleTxt;
    private List<MenuModel> mData = new ArrayList<>();
    private ReportFormsPresent formsPresent;

    /**
     * Labels and icon paths are read by the same index, so both arrays must keep the same length
     * and order; a new label needs its icon at the matching position, or initData pairs it with
     * the wrong picture or reads past the end of menuPics.
     */
    private final String[] menuNames = new String[]{"仪表盘", "店铺日销售", "店铺月销售",
            "商品销售排行榜", "日发货", "月发货", "人员工作量", "快销进仓统计", "快递发货统计", "采购商库存","库存账统计","采购未进仓统计"};
    private final String[] menuPics = new String[]{"reportform/reportform_yb.png",
            "reportform/reportform_rxs.png", "reportform/reportform_yxs.png", "reportform/reportform_spxs.png",
            "reportform/reportform_rfh.png", "reportform/reportform_yfh.png",
            "reportform/reportform_ryyj.png", "reportform/reportform_kc.png", "reportform/reportform_kdtj.png","reportform/reportform_kc.png","reportform/reportform_kc.png","reportform/reportform_kc.png"};
    /**
     * These paths are relative; the click handler prefixes MapiConfig.getErpRoot() to them at tap
     * time.
     */
    private String dashboardUrl = "/mobile/h5/report/erp/dashboard/index.aspx";
    private String purchaseStockUrl = "/mobile/h5/report/erp/itemskusale/list.aspx";
    private String purchaseNoneBin = "/mobile/h5/report/erp/purchase/notinwarehouse/list.aspx";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_forms);
        // initData must run before initValue, which builds the adapter over mData, and
        // initComponse must run before setOnClickListener, which reads backBtn.
        initData();
        initComponse();
        setOnClickListener();
        initValue();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initData() {
        for (int i = 0; i < menuNames.length; i++) {
            // The 快销进仓统计 entry is left out when _P2DEnable is false, so mData can be shorter than
            // menuNames and grid positions then stop matching array indexes.
            if (menuNames[i].equals("快销进仓统计") && !_P2DEnable) {
                continue;
            }
            MenuModel model = new MenuModel();
            model.setName(menuNames[i]);
            model.setPic(menuPics[i]);
            mData.add(model);
        }
    }

    private void initComponse() {
        backBtn = findViewById(R.id.top_back_btn);
        titleTxt = findViewById(R.id.top_title);
        mGridView = findViewById(R.id.report_forms_gridview);

        // Splits the screen width into columns + 1 parts, so each of the three columns gets a
        // quarter of it; a 1080 px screen gives 1080 / 4 = 270 px per column.
        int item_width = getResources().getDisplayMetrics().widthPixels
                / (columns + 1);
        mGridView.setColumnWidth(item_width);
        mGridView.setNumColumns(columns);
    }

    public void setOnClickListener() {
        backBtn.setOnClickListener(this);
    }

    private void initValue() {
        formsPresent = new ReportFormsPresent();
        titleTxt.setText("报表");
        // The adapter is built over mData itself, so the click position indexes the same list the
        // grid shows.
        mGridView.setAdapter(new GridMenuAdapter(this, mData));
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, final int position, long arg3) {
                // A non-null message from isSubStore blocks every entry and is shown as a toast;
                // the company name comes from preferences, with an empty string as the fallback.
                String coName = mSp.getString("uconame", "");
                String message = formsPresent.isSubStore(coName);
                if (message != null) {
                    ToastUtil.getInstance().showToast(message);
                    return;
                }

                String name = mData.get(position).getName();
                Intent intent = new Intent();

                // Native report routes get the tapped label as an unencoded title value. The
                // dashboard and the two purchase entries instead build a full ERP URL and pass it
                // URL-encoded as the url parameter of /web/main, so its slashes and query
                // characters survive inside the route.
                if ("店铺日销售".equals(name) || "店铺月销售".equals(name)) {
                    RouterUtil.startActivity(ReportFormsActivity.this, "/app/report/saleReport?title=" + name);
                } else if ("日发货".equals(name) || "月发货".equals(name)) {
                    RouterUtil.startActivity(ReportFormsActivity.this, "/app/report/shipmentReport?title=" + name);
                } else if ("商品销售排行榜".equals(name)) {
                    RouterUtil.startActivity(ReportFormsActivity.this, "/app/report/goodsSaleReport?title=" + name);
                } else if ("人员工作量".equals(name)) {
                    RouterUtil.startActivity(ReportFormsActivity.this, "/app/report/workerReport?title=" + name);
                } else if ("仪表盘".equals(name)) {
                    String dashboardUrl = MapiConfig.getErpRoot() + ReportFormsActivity.this.dashboardUrl;
                    RouterUtil.startActivity(ReportFormsActivity.this, "/web/main?url=" + URLEncoder.encode(dashboardUrl));
                } else if ("采购商库存".equals(name)) {
                    String stockUrl = MapiConfig.getErpRoot() + ReportFormsActivity.this.purchaseStockUrl;
                    RouterUtil.startActivity(ReportFormsActivity.this, "/web/main?url=" + URLEncoder.encode(stockUrl));
                } else if ("快销进仓统计".equals(name)) {
                    RouterUtil.startActivity(ReportFormsActivity.this, "/app/report/kxSupplier");
                } else if ("快递发货统计".equals(name)) {
                    RouterUtil.startActivity(ReportFormsActivity.this, "/app/report/expressReport");
                } else if ("库存账统计".equals(name)) {
                    RouterUtil.startActivity(ReportFormsActivity.this, "/app/report/stockReport");
                } else if ("采购未进仓统计".equals(name)) {
                    String stockUrl = MapiConfig.getErpRoot() + ReportFormsActivity.this.purchaseNoneBin;
                    RouterUtil.startActivity(ReportFormsActivity.this, "/web/main?url=" + URLEncoder.encode(stockUrl));
                }

                // Runs for every tap that passed the isSubStore check, whether or not a branch
                // matched the label.
                UMengEvent.appReprotOnClick(name);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_back_btn) {
            finish();
            overridePendingTransition(R.anim.anim_from_left,
                    R.anim.anim_to_right);
        }
    }
}
