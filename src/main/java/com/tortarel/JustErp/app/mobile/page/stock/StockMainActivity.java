/*
 * Shows the stock entry menu as a grid and opens the stock list from it. initData builds one or
 * two MenuModel entries from the inherited isFC flag: the tag "0" entry only when isFC is false,
 * and the tag "1" entry always. A grid tap starts StockListNewActivity, adding the extra
 * "wms"=true for tag "1". The settings icon routes to the list-setting page, and onResume logs out
 * when the session is no longer logged in.
 */
package com.tortarel.JustErp.app.mobile.page.stock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.report.adapter.GridMenuAdapter;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.RouterUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 库存 分仓库存
 *
 */
public class StockMainActivity extends MainBaseActivity implements View.OnClickListener {

    /**
     * Backs the grid, and grid positions index straight into this list, so it must hold the same
     * entries in the same order as the adapter.
     */
    private List<MenuModel> listData = new ArrayList<>();
    private GridView mGirdView;
    private GridMenuAdapter mGridAdapter;
    public View backBtn;
    private ImageView mIvSetting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_main);
        initComponse();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Calling overridePendingTransition right after finish applies the slide animation to this
     * close.
     */
    View.OnClickListener backBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backBtn) {
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            }

        }
    };

    protected void setTitle(String title) {
        TextView tv = (TextView) this.findViewById(R.id.top_title);
        if (tv != null) tv.setText(title);
    }

    private void initComponse() {
        setTitle("库存");

        this.isShowInputBtn = false;
        backBtn = this.findViewById(R.id.top_back_btn);
        backBtn.setOnClickListener(backBtnClick);
        mGirdView = this.findViewById(R.id.main_gradview);
        mIvSetting = this.findViewById(R.id.top_right_setting);

        mGirdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int index,
                                    long arg3) {
                MenuModel model = listData.get(index);
                Intent intent = new Intent();
                // 分仓库存
                if (model.getTag().equals("1")) {
                    intent.putExtra("wms", true);
                    // 商品库存
                } else {
                    if (isFC) {
                        DialogJst.showError(StockMainActivity.this, "请选择主仓后再查看商品库存！", 2);
                        return;
                    }
                }
                intent.setClass(StockMainActivity.this, StockListNewActivity.class);
                startActivity(intent);
                // The analytics event is sent only after the activity starts; the refused case
                // returns before reaching it.
                UMengEvent.appStockOnClick(model.getName());
            }
        });
        mIvSetting.setVisibility(View.VISIBLE);
        mIvSetting.setOnClickListener(this);
    }

    private void initData() {
        // When isFC is true only the warehouse entry exists, so it sits at index 0.
        if (!isFC) {
            MenuModel bean = new MenuModel();
            bean.setName("商品库存");
            bean.setPic("ordercenter/order_bill_dis.png");
            bean.setTag("0");
            listData.add(bean);
        }
        MenuModel bean1 = new MenuModel();
        bean1.setName("商品库存(分仓)");
        bean1.setPic("ordercenter/order_bill_sale.png");
        bean1.setTag("1");
        listData.add(bean1);

        mGridAdapter = new GridMenuAdapter(this, listData);
        mGirdView.setAdapter(mGridAdapter);
        mGridAdapter.notifyDataSetChanged();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so coming back to this screen after the session has ended leads
        // to logout.
        if (!mSp.isLogin()) {
            logout("page", "resume检查到未登录；" + StockMainActivity.class.getName());
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mIvSetting) {
            RouterUtil.startActivity(this, "/mobile/stock/listSetting");
        }
    }
}
