/*
 * Routing screen: each time it starts, it reads the from value and either opens the matching
 * screen or, when from is empty, sends a logged-in user to the supplier list, finishing itself in
 * both cases. Unknown from values show a toast and close the screen without navigating. onResume
 * runs a login check and calls logout when the user is not logged in.
 */
package com.tortarel.JustErp.app.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tortarel.JustErp.app.mobile.crm.activity.CommonClientListActivity;
import com.tortarel.JustErp.app.mobile.crm.activity.ConflictQueryActivity;
import com.tortarel.JustErp.app.mobile.crm.activity.MyClientListActivity;
import com.tortarel.JustErp.app.mobile.crm.activity.PreSaleRequestListActivity;
import com.tortarel.JustErp.app.mobile.crm.activity.RequestAuthorizationActivity;
import com.tortarel.JustErp.app.mobile.page.distributors.DistributorsListActivity;
import com.tortarel.JustErp.app.mobile.page.mysupplier.MySupplierListActivity;
import com.tortarel.JustErp.app.mobile.page.report.activity.ReportFormsDynamicActivity;
import com.tortarel.JustErp.app.mobile.page.skulist.SkuListNewV2Activity;
import com.tortarel.JustErp.app.mobile.page.stock.StockMainActivity;
import com.tortarel.JustErp.app.mobile.page.stores.StoreListActivity;
import com.tortarel.JustErp.app.mobile.page.supplier.MerchantListActivity;
import com.tortarel.JustErp.app.mobile.page.supplier.SupplierListActivity;
import com.tortarel.JustErp.app.mobile.page.supply.activity.PurchaseInfoActivity;
import com.tortarel.JustErp.app.mobile.page.supply.activity.PurchaseListActivity;
import com.tortarel.JustErp.app.mobile.page.supply.activity.PurchaseRecommendListActivity;
import com.tortarel.JustErp.app.mobile.page.supply.activity.PurchaserListActivity;
import com.tortarel.JustErp.common.util.ToastUtil;

public class MainActivity extends MobileBaseActivity {

    /**
     * Picks the target screen in initValue; an empty value takes the login-dependent default.
     */
    protected String from = "";

    /**
     * Forwarded only to the purchase detail screen.
     */
    protected String poId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_mobile);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Routing runs on every onStart, not just the first.
        initValue();
    }

    // 根据 from 跳转到对应功能页；未指定时已登录则进入供应商列表
    private void initValue() {
        if (!TextUtils.isEmpty(from)) {

            Intent intent = new Intent();

            // Keys are matched by exact string equality and mix page paths with short names.
            switch (from) {
                case "mineClient"://我的客户
                    intent.setClass(this, MyClientListActivity.class);
                    break;
                case "commonClient"://公海客户
                    intent.setClass(this, CommonClientListActivity.class);
                    break;
                case "scm/supplier/list.aspx": //供应商
                    intent.setClass(this, SupplierListActivity.class);
                    break;
                case "scm/purchase/list.aspx": //采购单
                    intent.setClass(this, PurchaseListActivity.class);
                    break;
                case "purchseinfo": //采购单详情
                    // This is the only route that forwards poId.
                    intent.putExtra("poId", poId);
                    intent.setClass(this, PurchaseInfoActivity.class);
                    break;
                case "drp/supplier/list.aspx":
                    intent.setClass(this, DistributorsListActivity.class);
                    break;
                // This route and three later ones all open PurchaserListActivity; the later three
                // tell it apart with a from extra of purchaserStorage, jiedan or suggest, while
                // this one passes none.
                case "o2o/supplier/buyer/list.aspx":
                    intent.setClass(this, PurchaserListActivity.class);
                    break;
                case "scm/sales/list.aspx": //供应-推荐补货
                    intent.setClass(this, PurchaseRecommendListActivity.class);
                    break;
                case "report/index.aspx": //报表-动销报表
                    intent.setClass(this, ReportFormsDynamicActivity.class);
                    break;
                case "erp/shop/list.aspx":
                    intent.setClass(this, StoreListActivity.class);
                    break;
                case "erp/sku/list.aspx":
                    intent.setClass(this, SkuListNewV2Activity.class);
                    break;
                case "erp/stock/list.aspx":
                    intent.setClass(this, StockMainActivity.class);
                    break;
                case "presalelist": //客户-预售列表
                    intent.setClass(this, PreSaleRequestListActivity.class);
                    break;
                case "scm/sales/storage_purchaserList.aspx": //供应-采购入库
                    intent.putExtra("from", "purchaserStorage");
                    intent.setClass(this, PurchaserListActivity.class);
                    break;
                case "o2o/supplier/order/list.aspx": //供应-接单
                    intent.putExtra("from", "jiedan");
                    intent.setClass(this, PurchaserListActivity.class);
                    break;
                case "admin/company/list.aspx":
                    intent.setClass(this, MerchantListActivity.class);
                    break;
                case "agentAuthority": //详情-申请代销授权
                    intent.setClass(this, RequestAuthorizationActivity.class);
                    break;
                case "scm/sales/PurchaserList.aspx": //供应-采购建议
                    intent.putExtra("from", "suggest");
                    intent.setClass(this, PurchaserListActivity.class);
                    break;
                case "conflictQuery": //详情-分销/供应冲突查询
                    intent.setClass(this, ConflictQueryActivity.class);
                    break;
                case "drp/my_supplier/list.aspx": //我的供应商
                    intent.setClass(this, MySupplierListActivity.class);
                    break;
                // An unknown key shows the key in a toast and finishes; the return skips
                // startActivity and the transition.
                default:
                    ToastUtil.getInstance().showToast("暂不支持[" + from + "]");
                    finish();
                    return;
            }
            // Starting the target and then finishing removes this screen from the back stack, so
            // back returns past it.
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } else {

            // When not logged in nothing is opened here; onResume then triggers logout.
            if (mSp.isLogin()) {
                Intent intent = new Intent();
                // An empty Bundle is attached, so the supplier list receives no extras.
                Bundle b = new Bundle();
                intent.putExtras(b);
                intent.setClass(this, SupplierListActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a logged-out state found after returning to this screen also
        // leads to logout, with the class name in the reason text.
        if (!mSp.isLogin()) {
            logout("page", "resume检查到未登录；" + MainActivity.class.getName());
        }
    }

    @Override
    protected String pageName() {
        return "mobile首页";
    }
}
