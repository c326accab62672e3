/*
 * Shows the order-center menu as a grid whose entries are rebuilt from the server each time the
 * screen resumes or the user pulls to refresh. Two fixed entries, all orders and manual order
 * entry, frame the order-status entries returned by the LoadCount call. Tapping an entry maps its
 * display name to a target screen and a numeric TYPE extra. The top bar offers back navigation and
 * opens an order search screen.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGAStickinessRefreshViewHolder;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.ordercenter.adapter.OrderCenterMenuAdapter;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OrderCenterBean;
import com.tortarel.JustErp.app.mobile.view.DefinedGridView;
import com.tortarel.JustErp.app.mobile.view.PathView;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 订单中心
 */
@Deprecated
public class OrderCenterActivity extends MobileBaseActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    private PathView draw2View;
    private TextView titleTxt;
    private View backBtn;
    private ImageView clearImg;
    private DefinedGridView mGridView;



    private BGARefreshLayout mRefreshLayout;
    /**
     * 列表数据
     */
    private String[] menuNames = new String[]{"全部订单", "手工下单"};
    /**
     * Icon paths parallel to menuNames: the path at index j belongs to the name at index j, so
     * both arrays must keep the same length and order.
     */
    private String[] url = new String[]{"ordercenter/order_all.png", "ordercenter/order_handwork.png"};
    /**
     * Grid entries in display order; goOtherActivity indexes this list by the tapped grid
     * position.
     */
    private List<OrderCenterBean> mData = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_forms);
        initData();
        initComponse();
        setOnClickListener();
    }

    /**
     * 获取Intent传过来的数据
     */
    private void initData() {
        if (getIntent().getExtras() == null);
    }

    /**
     * 控件对象统一在该方法进行实例化
     */
    private void initComponse() {
        clearImg = (ImageView) findViewById(R.id.top_right_btn2);
        backBtn = findViewById(R.id.top_back_btn);
        titleTxt = (TextView) findViewById(R.id.top_title);
        // 设置清除图片的宽高
        clearImg.setMinimumWidth(DisplayUtil.dip2px(this, 16));
        clearImg.setMinimumHeight(DisplayUtil.dip2px(this, 16));
        // 设置其他对象的属性
        titleTxt.setText("订单中心");
        clearImg.setVisibility(View.VISIBLE);
        clearImg.setImageResource(R.drawable.order_search);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.order_refresh);
        mRefreshLayout.setDelegate(this);
        // Only pull-down refresh is used. Load-more is turned off here, and
        // onBGARefreshLayoutBeginLoadingMore declines it as well.
        mRefreshLayout.setIsShowLoadingMoreView(false);
        mRefreshLayout.setPullDownRefreshEnable(true);
        // Sticky-style refresh header tinted with the top bar colour and using the stickiness
        // rotate image.
        BGAStickinessRefreshViewHolder bgaStickinessRefreshViewHolder = new BGAStickinessRefreshViewHolder(this, true);
        bgaStickinessRefreshViewHolder.setStickinessColor(R.color.top_bg);
        bgaStickinessRefreshViewHolder.setRotateImage(R.drawable.bga_refresh_stickiness);
        mRefreshLayout.setRefreshViewHolder(bgaStickinessRefreshViewHolder);
        mGridView = (DefinedGridView) findViewById(R.id.report_forms_gridview);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Each column is a quarter of the screen width while three columns are shown; for example,
        // a 1080 px wide screen gives 270 px columns.
        int itemWidth = screenWidth / 4;// 每一项的宽度
        mGridView.setColumnWidth(itemWidth);
        mGridView.setNumColumns(3);
    }

    /**
     * 在该方法中为对象绑定事件监听器
     */
    public void setOnClickListener() {
        backBtn.setOnClickListener(this);
        clearImg.setOnClickListener(this);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Any exception thrown while navigating is shown in an error dialog instead of
                // escaping the click handler.
                try {
                    goOtherActivity(position);
                } catch (Exception e) {
                    DialogJst.showError(OrderCenterActivity.this, e, 4);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // The intent is only filled and started by the search branch.
        Intent intent = new Intent();
        int i = v.getId();
        if (i == R.id.top_back_btn) {
            finish();
            // The left-to-right slide reverses the right-to-left animation used when this screen
            // opens others.
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);

        } else if (i == R.id.top_right_btn2) {
            intent.setClass(OrderCenterActivity.this, AllOrderCenterSeachActivity.class);
            intent.putExtra("source", 0);
            intent.putExtra("TITLE", "搜索订单");
            startActivity(intent);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);

        }
    }

    private void loadData() {
        List<Object> pars = new LinkedList<>();
        // Requests the status list with no parameters. The anonymous Handler handles the reply on
        // the thread that runs loadData, which here is the resume or refresh callback.
        WMSHttpUtil.postObject("/mobile/service/order/order.aspx", "LoadCount", pars, this, new Handler() {
            @Override
            public void handleMessage(Message message) {
                try {
                    AjaxInfo data = (AjaxInfo) message.obj;
                    // The refresh indicator is stopped before any parsing, so it ends whether or
                    // not the request succeeded.
                    mRefreshLayout.endRefreshing();
                    // The list is rebuilt from scratch on each reply, so the two fixed entries
                    // appear even when the request fails.
                    mData.clear();
                    for (int j = 0; j < menuNames.length; j++) {
                        OrderCenterBean orderCenterBean = new OrderCenterBean();
                        orderCenterBean.mName = menuNames[j];
                        orderCenterBean.mUrl = url[j];
                        mData.add(orderCenterBean);
                    }
                    if (data.IsSuccess) {
                        JSONArray items = (JSONArray) data.Obj;
                        if (items != null) {
                            // Walking backwards and inserting each item at index 1 keeps the
                            // server's order between the fixed entries. For items [A, B], B goes
                            // in first giving [全部订单, B, 手工下单], then A gives [全部订单, A, B, 手工下单].
                            for (int i = items.size() - 1; i >= 0; i--) {
                                JSONObject item = (JSONObject) items.get(i);
                                String key = item.getString("key");
                                // fastjson's getIntValue returns 0 when "value" is missing.
                                int value = item.getIntValue("value");
                                String name = item.getString("name");
                                // Items without a name are skipped, since the name is both the
                                // label and what goOtherActivity matches on.
                                if (StringUtil.isEmpty(name))
                                    continue;
                                OrderCenterBean orderCenterBean = new OrderCenterBean(key);
                                orderCenterBean.mValue = value;
                                orderCenterBean.mName = name;
                                mData.add(1, orderCenterBean);
                            }
                        }
                    }
                    // A new adapter on each reply replaces whatever the grid showed before.
                    mGridView.setAdapter(new OrderCenterMenuAdapter(OrderCenterActivity.this, mData));
                } catch (Exception e) {
                    DialogJst.showError(OrderCenterActivity.this, e, 4);
                }
            }
        });
    }

    /**
     * Maps the tapped entry's name to a target screen. The status names open AllOrderActivity with
     * their own title and TYPE code: all orders 10, pending review 1, unhandled messages 2, merged
     * or duplicate 3, reviewed awaiting courier 4, exceptions 5. Manual order entry opens
     * HandworkPlaceOrderActivity. A server name that matches none of these returns without
     * navigating, so the text must match exactly.
     */
    public void goOtherActivity(int pos) throws Exception {
        Intent intent = new Intent();
        if (mData == null || mData.size() == 0) {
            return;
        } else {
            String orderText = mData.get(pos).mName;
            // TYPE starts at 0, which is the value sent for the manual order entry.
            int type = 0;
            if ("全部订单".equals(orderText)) {
                intent.setClass(OrderCenterActivity.this, AllOrderActivity.class);
                intent.putExtra("TITLE", "全部订单");
                type = 10;
            } else if ("待审核单".equals(orderText)) {
                intent.setClass(OrderCenterActivity.this, AllOrderActivity.class);
                intent.putExtra("TITLE", "待审核订单");
                type = 1;
            } else if ("未处理留言单".equals(orderText)) {
                intent.setClass(OrderCenterActivity.this, AllOrderActivity.class);
                intent.putExtra("TITLE", "未处理留言订单");
                type = 2;
            } else if ("合并或重复单".equals(orderText)) {
                intent.setClass(OrderCenterActivity.this, AllOrderActivity.class);
                intent.putExtra("TITLE", "合并或重复订单");
                type = 3;
            } else if ("已审待配快递".equals(orderText)) {
                intent.setClass(OrderCenterActivity.this, AllOrderActivity.class);
                intent.putExtra("TITLE", "已审待配快递订单");
                type = 4;
            } else if ("异常订单".equals(orderText)) {
                intent.setClass(OrderCenterActivity.this, AllOrderActivity.class);
                intent.putExtra("TITLE", "异常订单");
                type = 5;
            } else if ("批发开单".equals(orderText)) {
            } else if ("拿货开单".equals(orderText)) {
            } else if ("分销报货".equals(orderText)) {
            } else if ("手工下单".equals(orderText)) {
                intent.setClass(OrderCenterActivity.this, HandworkPlaceOrderActivity.class);
            } else {
                return;
            }
            intent.putExtra("TYPE", type);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the counts after returning from a child screen.
        this.loadData();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        this.loadData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Returning false declines the load-more request.
        return false;
    }
}
