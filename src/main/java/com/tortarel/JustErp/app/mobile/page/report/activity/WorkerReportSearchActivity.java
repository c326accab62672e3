/*
 * Filter screen for a worker report that lets the user pick action types and workers from two
 * popup pickers and returns the choices on the inherited requestBean. A click loads that picker's
 * list from the server on first use. The loaded list becomes a ShopsSelectWindow whose entries are
 * pre-marked from the ids already stored on requestBean. On commit, each picker writes three
 * things back to requestBean: an id list, a comma-joined id string and the display name. doCommit
 * hands the bean back to the caller as the activity result. doReset clears both choices and drops
 * both windows, so the lists are fetched again on the next click.
 */
package com.tortarel.JustErp.app.mobile.page.report.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.order.ShopsSelectWindow;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.AllOrderInfoSearchShopInfo;
import com.tortarel.JustErp.app.mobile.page.report.SearchBaseActivity;
import com.tortarel.JustErp.app.mobile.page.report.bean.WorkerRequestBean;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class WorkerReportSearchActivity extends SearchBaseActivity<WorkerRequestBean> implements View.OnClickListener {
    /**
     * Labels that show the names last committed in each picker.
     */
    private TextView workerText, typeText;
    /**
     * Stay null until their list has loaded, and are set back to null by doReset.
     */
    ShopsSelectWindow workerSelectWindow, typeSelectWindow;

    @Override
    public void initCompose() {
        // Hides the shop row and shows the type and worker rows, so this screen filters only by
        // those two.
        findViewById(R.id.reportform_search_select_shop).setVisibility(View.GONE);
        findViewById(R.id.reportform_search_select_type).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_worker_choose).setVisibility(View.VISIBLE);
        findViewById(R.id.reportform_search_select_btn2).setOnClickListener(this);
        findViewById(R.id.iv_worker_choose).setOnClickListener(this);
        typeText = (TextView) findViewById(R.id.reportform_search_select_typename);
        workerText = (TextView) findViewById(R.id.tv_worker_choose);
        // requestBean may already hold earlier choices, and its display strings restore both
        // labels when the screen opens.
        if (!StringUtil.isEmpty(requestBean.userIdsStr)) {
            workerText.setText(requestBean.userIdsStr);
        }
        if (!StringUtil.isEmpty(requestBean.typeIdsStr)) {
            typeText.setText(requestBean.typeIdsStr);
        }
    }

    @Override
    public void onClick(View view) {
        // Each picker is built only after its list has loaded. After that the same window is
        // reused until a reset, so each list is fetched again only after a reset.
        if (view.getId() == R.id.reportform_search_select_btn2) {
            if (null == typeSelectWindow) {
                getTypeList();
            } else {
                showTypeSelectWindow();
            }
        } else {
            if (workerSelectWindow == null) {
                getWorkerList();
            } else {
                showWorkerSelectWindow();
            }
        }
    }

    /**
     * Filled by the network handlers and kept as fields so the getters can mark stored selections
     * on them before a window is built.
     */
    private ArrayList<AllOrderInfoSearchShopInfo> workerBeanList, typeBeanList;

    private void getTypeList() {
        // GetActionType is sent with no arguments, and its Obj is read as an array of Key/Value
        // pairs. If the cast fails or any other exception is thrown, the catch block shows the
        // error.
        WMSHttpUtil.postObject("/mobile/service/report/report.aspx",
                "GetActionType", new LinkedList<Object>(), this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo ajax = (AjaxInfo) msg.obj;
                            if (ajax.IsSuccess) {
                                JSONArray array = (JSONArray) ajax.Obj;
                                // A null array neither opens a picker nor shows an error.
                                if (array != null) {
                                    // Each successful fetch builds a new list, so marks left from
                                    // an earlier load do not carry over.
                                    typeBeanList = new ArrayList<AllOrderInfoSearchShopInfo>();
                                    JSONObject jsonObject;
                                    AllOrderInfoSearchShopInfo shopbean;
                                    for (int j = 0; j < array.size(); j++) {
                                        jsonObject = array.getJSONObject(j);
                                        shopbean = new AllOrderInfoSearchShopInfo();
                                        // getIntValue gives 0 when "Key" is absent.
                                        shopbean.shop_id = jsonObject.getIntValue("Key");
                                        shopbean.shop_name = jsonObject.getString("Value");
                                        typeBeanList.add(shopbean);
                                    }
                                    // The window is created only here, after a successful load,
                                    // which is why onClick checks it for null.
                                    showTypeSelectWindow();
                                }
                            } else {
                                DialogJst.showError(WorkerReportSearchActivity.this, ajax.ErrorMsg, 2);
                            }
                        } catch (Exception e) {
                            DialogJst.showError(WorkerReportSearchActivity.this, e, 4);
                        }
                    }
                });
    }

    private void getWorkerList() {
        List<Object> list = new LinkedList<Object>();
        // GetUserListByCompany is sent with a single argument, true.
        list.add(true);
        WMSHttpUtil.postObject("/mobile/service/base/common.aspx",
                "GetUserListByCompany", list, this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo ajax = (AjaxInfo) msg.obj;
                            if (ajax.IsSuccess) {
                                JSONArray array = (JSONArray) ajax.Obj;
                                if (array != null) {
                                    workerBeanList = new ArrayList<AllOrderInfoSearchShopInfo>();
                                    JSONObject jsonObject;
                                    AllOrderInfoSearchShopInfo shopbean;
                                    for (int j = 0; j < array.size(); j++) {
                                        jsonObject = array.getJSONObject(j);
                                        shopbean = new AllOrderInfoSearchShopInfo();
                                        // Worker entries reuse the shop bean, with u_id as the id
                                        // and name as the label.
                                        shopbean.shop_id = jsonObject.getIntValue("u_id");
                                        shopbean.shop_name = jsonObject.getString("name");
                                        workerBeanList.add(shopbean);
                                    }
                                    showWorkerSelectWindow();
                                }
                            } else {
                                DialogJst.showError(WorkerReportSearchActivity.this, ajax.ErrorMsg, 2);
                            }
                        } catch (Exception e) {
                            DialogJst.showError(WorkerReportSearchActivity.this, e, 4);
                        }
                    }
                });
    }

    private void showTypeSelectWindow() {
        View popupview = getLayoutInflater().inflate(
                R.layout.view_popupwindow_ordersearch_selectshop, null);
        if (typeSelectWindow == null) {
            typeSelectWindow = new ShopsSelectWindow(popupview, this);
            typeSelectWindow.setTitle("选择类型");
            // getTypeBeanList marks the entries whose ids are already stored, so the picker opens
            // with them checked.
            typeSelectWindow.setShopBeanList(getTypeBeanList());
            typeSelectWindow.setOnShopSelectCommitListener(new ShopsSelectWindow.OnShopSelectCommitListener() {
                @Override
                public void onShopSelecteCommit(final String shopName, List<Integer> shopIdList) {
                    // The label always takes the committed name. With an empty selection, the
                    // stored ids and strings are cleared as well.
                    typeText.setText(shopName);
                    if (shopIdList != null && shopIdList.size() > 0) {
                        if (requestBean.typeList == null) {
                            requestBean.typeList = new ArrayList<Integer>();
                        }
                        requestBean.typeList.clear();
                        requestBean.typeList.addAll(shopIdList);
                        requestBean.typeIdsStr = shopName;
                        // Joins the ids with commas and strips the trailing one. For example, ids
                        // [3, 7] build "3,7," and become "3,7".
                        requestBean.typeIds = "";
                        for (int shopId : requestBean.typeList) {
                            requestBean.typeIds += shopId + ",";
                        }
                        // The guard keeps substring from running on an empty string, although the
                        // non-empty branch always adds at least one comma.
                        if (requestBean.typeIds.endsWith(",")) {
                            requestBean.typeIds = requestBean.typeIds.substring(0, requestBean.typeIds.length() - 1);
                        }
                    } else {
                        if (requestBean.typeList != null) {
                            requestBean.typeList.clear();
                        }
                        requestBean.typeIdsStr = "";
                        requestBean.typeIds = "";
                    }
                }
            });
        }
        // The same window instance is shown on every later click until doReset discards it.
        typeSelectWindow.showPop(shopsNameText, Gravity.CENTER, 0, 0, 0);
    }

    private void showWorkerSelectWindow() {
        View popupview = getLayoutInflater().inflate(
                R.layout.view_popupwindow_ordersearch_selectshop, null);
        if (workerSelectWindow == null) {
            workerSelectWindow = new ShopsSelectWindow(popupview, this);
            workerSelectWindow.setTitle("选择员工");
            workerSelectWindow.setShopBeanList(getWorkerBeanList());
            workerSelectWindow.setOnShopSelectCommitListener(new ShopsSelectWindow.OnShopSelectCommitListener() {
                @Override
                public void onShopSelecteCommit(final String shopName, List<Integer> shopIdList) {
                    // Mirrors the type listener for workers: the label always takes the committed
                    // name, and an empty selection clears the stored ids and strings.
                    workerText.setText(shopName);
                    if (shopIdList != null && shopIdList.size() > 0) {
                        if (requestBean.userIdList == null) {
                            requestBean.userIdList = new ArrayList<Integer>();
                        }
                        requestBean.userIdList.clear();
                        requestBean.userIdList.addAll(shopIdList);
                        requestBean.userIdsStr = shopName;
                        // Builds the comma list in the same way, so a single worker id 12 becomes
                        // "12".
                        requestBean.userIds = "";
                        for (int shopId : requestBean.userIdList) {
                            requestBean.userIds += shopId + ",";
                        }
                        if (requestBean.userIds.endsWith(",")) {
                            requestBean.userIds = requestBean.userIds.substring(0, requestBean.userIds.length() - 1);
                        }
                    } else {
                        if (requestBean.userIdList != null) {
                            requestBean.userIdList.clear();
                        }
                        requestBean.userIdsStr = "";
                        requestBean.userIds = "";
                    }
                }
            });
        }
        workerSelectWindow.showPop(shopsNameText, Gravity.CENTER, 0, 0, 0);
    }

    private ArrayList<AllOrderInfoSearchShopInfo> getTypeBeanList() {
        // Marks only when both the stored ids and the loaded list are non-empty. Entries are only
        // ever set to selected here and never unset.
        if (requestBean.typeList != null && requestBean.typeList.size() > 0) {
            if (typeBeanList != null && typeBeanList.size() > 0) {
                AllOrderInfoSearchShopInfo shopbean;
                for (int i = 0; i < typeBeanList.size(); i++) {
                    shopbean = typeBeanList.get(i);
                    // Matching is by id alone, so a stored id missing from a fresh server list
                    // simply marks nothing.
                    if (requestBean.typeList.contains(shopbean.shop_id)) {
                        shopbean.isSelected = true;
                    }
                }
            }
        }
        return typeBeanList;
    }

    private ArrayList<AllOrderInfoSearchShopInfo> getWorkerBeanList() {
        if (requestBean.userIdList != null && requestBean.userIdList.size() > 0) {
            if (workerBeanList != null && workerBeanList.size() > 0) {
                AllOrderInfoSearchShopInfo shopbean;
                for (int i = 0; i < workerBeanList.size(); i++) {
                    shopbean = workerBeanList.get(i);
                    if (requestBean.userIdList.contains(shopbean.shop_id)) {
                        shopbean.isSelected = true;
                    }
                }
            }
        }
        return workerBeanList;
    }

    @Override
    protected void doCommit() {
        // The base class commit runs first, and only then is the bean packed as the "requestBean"
        // extra.
        super.doCommit();
        Intent result = new Intent();
        result.putExtra("requestBean", requestBean);
        // The caller gets RESULT_OK together with the bean, and finish closes the screen.
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void doReset() {
        super.doReset();
        workerText.setText("");
        typeText.setText("");
        // Dropping both windows makes the next click fetch the lists again and build new windows
        // without old selection marks.
        typeSelectWindow = null;
        workerSelectWindow = null;
        // The id and name strings are cleared only when their list exists. If the list is null,
        // the strings are left as they were.
        if (requestBean.userIdList != null) {
            requestBean.userIdList.clear();
            requestBean.userIdsStr = "";
            requestBean.userIds = "";
        }
        if (requestBean.typeList != null) {
            requestBean.typeList.clear();
            requestBean.typeIdsStr = "";
            requestBean.typeIds = "";
        }
    }
}
