/*
 * Builds the report grid from menu settings saved in preferences instead of from a fixed list.
 * initData parses the AppMenus array under WMS_SETTING_INFO and keeps the entries whose team is
 * report. A code ending in _gray replaces the ordinary entry with the same code, and the result is
 * sorted by numeric tag. A tap opens the entry's own url through RouterUtil, prefixing the ERP
 * root when the url is a path.
 */
package com.tortarel.JustErp.app.mobile.page.report.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.report.adapter.GridMenuAdapter;
import com.tortarel.JustErp.app.mobile.page.report.presenters.ReportFormsPresent;
import com.tortarel.JustErp.app.mobile.view.DefinedGridView;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.small.RouterUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 报表动态渲染列表
 */
public class ReportFormsDynamicActivity extends MobileBaseActivity implements View.OnClickListener {
    private final int columns = 3;
    private DefinedGridView mGridView;
    private View backBtn;
    private TextView titleTxt;
    private final List<MenuModel> mData = new ArrayList<>();
    private ReportFormsPresent formsPresent;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_forms);
        // initData returns true when the settings fail to parse or when no report entry survives;
        // the toast is shown, but the screen still builds, with an empty grid.
        if (initData()) {
            showToast("您当前没有该功能权限，请联系管理员开启！");
        }
        initComponse();
        setOnClickListener();
        initValue();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private boolean initData() {
        JSONArray appmenus = null;
        try {
            // A value that fails to parse throws here and is caught, so failure is reported before
            // mData is touched. A missing AppMenus array leaves appmenus null, which skips the
            // loop below and also ends in failure through the empty mData.
            appmenus =
                    JSONObject.parseObject(mSp.getString("WMS_SETTING_INFO")).getJSONArray("AppMenus");
        } catch (Throwable e) {
            e.printStackTrace();
            return true;
        }

        List<MenuModel> gray = new ArrayList<>();

        for (int i = 0; appmenus != null && i < appmenus.size(); i++) {
            JSONObject obj = appmenus.getJSONObject(i);
            if ("report".equals(StringUtil.getString(obj, "team"))) {
                String code = StringUtil.getString(obj, "code");

                boolean isGrey;
                // Cuts the code at the first _gray, so abc_gray becomes abc and is later matched
                // against ordinary entries with code abc.
                if (!StringUtil.isEmpty(code) && code.endsWith("_gray")) {
                    code = code.substring(0, code.indexOf("_gray"));
                    isGrey = true;
                } else {
                    isGrey = false;
                }

                // This check runs on the stripped code, so both kxjctj and kxjctj_gray are dropped
                // when _P2DEnable is false.
                if ("kxjctj".equals(code) && !_P2DEnable) {
                    continue;
                }

                MenuModel model = new MenuModel();
                model.setName(StringUtil.getMenuName(StringUtil.getString(obj, "name")));
                model.setPic(getPic(code, obj));
                model.setUrl(StringUtil.getString(obj, "url"));
                model.setCode(code);
                model.setTag(StringUtil.getString(obj, "tag"));

                if (isGrey) {
                    gray.add(model);
                } else {
                    mData.add(model);
                }
            }
        }

        // Removes each ordinary entry whose code equals the code of some gray entry. Gray entries
        // with an empty code are ignored, and the break stops the inner loop after the first
        // match, since the entry is already removed.
        Iterator<MenuModel> iterator = mData.iterator();
        while (iterator.hasNext()) {
            MenuModel model = iterator.next();
            for (MenuModel grayModue : gray) {
                if (grayModue == null || StringUtil.isEmpty(grayModue.getCode())) {
                    continue;
                }

                if (grayModue.getCode().equals(model.getCode())) {
                    iterator.remove();
                    break;
                }
            }
        }

        // Gray entries are appended before sorting. Collections.sort is stable, so among entries
        // with equal tags the ordinary ones stay ahead of the gray ones, and each group keeps its
        // settings order.
        mData.addAll(gray);
        Collections.sort(mData, new Comparator<MenuModel>() {
            @Override
            public int compare(MenuModel arg0, MenuModel arg1) {
                // Tags are compared as integers, with 0 as the default given to StringUtil.toInt.
                // For example, tag 2 sorts before tag 10, and an untagged entry sorts together
                // with tag 0.
                int tag0 = StringUtil.toInt(arg0.getTag(), 0);
                int tag1 = StringUtil.toInt(arg1.getTag(), 0);
                int flag = 0;
                if (tag0 < tag1) {
                    flag = -1;
                } else if (tag0 != tag1) {
                    flag = 1;
                }
                return flag;
            }
        });

        return mData.isEmpty();
    }

    private String getPic(String code, JSONObject obj) {
        String pic = StringUtil.getString(obj, "pic");
        // A pic that starts with http is returned as a remote image address; otherwise the code
        // picks a bundled asset path.
        if (!StringUtil.isEmpty(pic) && pic.startsWith("http")) {
            return pic;
        }

        switch (code) {
            case "dprxs":
                return "reportform/reportform_rxs.png";
            case "ybp":
                return "reportform/reportform_yb.png";
            case "dpyxs":
                return "reportform/reportform_yxs.png";
            case "spxsphb":
                return "reportform/reportform_spxs.png";
            case "rfh":
                return "reportform/reportform_rfh.png";
            case "yfh":
                return "reportform/reportform_yfh.png";
            case "rygzl":
                return "reportform/reportform_ryyj.png";
            case "kdfhtj":
                return "reportform/reportform_kdtj.png";
            // These codes, and any code not listed above, share the same stock icon.
            case "kxjctj":
            case "cgskc":
            case "kcztj":
            case "cgwjctj":
            default:
                return "reportform/reportform_kc.png";
        }

    }

    private void initComponse() {
        backBtn = findViewById(R.id.top_back_btn);
        titleTxt = findViewById(R.id.top_title);
        mGridView = findViewById(R.id.report_forms_gridview);

        // Same split as the fixed report list: a 1080 px screen gives 1080 / 4 = 270 px to each of
        // the three columns.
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
        GridMenuAdapter mAdapter = new GridMenuAdapter(this, mData);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, final int position, long arg3) {
                String coName = mSp.getString("uconame", "");
                String message = formsPresent.isSubStore(coName);
                if (message != null) {
                    ToastUtil.getInstance().showToast(message);
                    return;
                }

                MenuModel model = mData.get(position);
                if (model == null) {
                    return;
                }

                String url = model.getUrl();
                // Only a url starting with a slash is treated as an ERP path and prefixed with
                // MapiConfig.getErpRoot(); any other value, including an empty one, goes to
                // RouterUtil unchanged.
                if (!StringUtil.isEmpty(url) && url.startsWith("/")) {
                    url = MapiConfig.getErpRoot() + url;
                }
                RouterUtil.startActivity(ReportFormsDynamicActivity.this, url);
                UMengEvent.appReprotOnClick(model.getName());
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_back_btn) {
            finish();
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
        }
    }
}
