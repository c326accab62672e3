/*
 * Loads a tree of zones from the server and lets the user drill from a zone into the boxes under
 * it, then opens the pick screen for a chosen box and every box after it. The launching intent
 * sets one of three send modes, which changes both the request body and how the reply is shown. In
 * full mode the reply fills the zone grid; otherwise it is flattened straight into the box grid.
 * The payment-time and split-condition pickers, and the pick screen itself, report back through
 * onActivityResult, which updates the filter fields and reloads through getData. The zone list,
 * box list and selected zone are static, so every instance of this screen shares them.
 */
package com.tortarel.JustErp.app.wms.erp.p2d.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpResultListActivity;
import com.tortarel.JustErp.app.wms.erp.p2d.adapter.ErpQuickSaleZoomTableAdapter;
import com.tortarel.JustErp.app.wms.model.QuickSale.ZoomInfoModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.ContansConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 全拣、拆分拣货提交
 */
public class ErpFullPickActivity extends ErpBaseActivity {
    private EditText wave_sku_search_edit;
    private RelativeLayout orderrange_select_btn,splite_select_btn;
    private TextView stagSelectTxt,splite_txt,go_zoom_btn;
    private EditText mini_edit;
    private RelativeLayout mini_layout;
    private RecyclerView zoom_ry,box_ry;
    private LinearLayout ll_bottom,ll_box_color;
    /**
     * Set once in initView from the launching intent: "split_send" when the "split" extra is
     * present, "cancel_order" when "cancel" is present, otherwise it stays "full_send".
     */
    private String mSendMode = "full_send";
    /**
     * mOrderRange and mSplitType hold the "key" of the option picked in the list screen. A split
     * type of "all" is sent as "qty", both in getData and in the bundle for the pick screen. mSort
     * is never reassigned here.
     */
    private String mOrderRange = "0",mSplitType="all",mSort="wave_bin";
    /**
     * mMin comes from mini_edit and goes back to 0 whenever the split condition changes. mMax is
     * never changed here, so the pick screen always receives 0 for it.
     */
    private int mMin=0,mMax=0;
    /**
     * Cleared and refilled on every box tap before it is put into the bundle.
     */
    private ArrayList<String> mBinList = new ArrayList<>();
    /**
     * mData holds the zone nodes exactly as the server returns them in full mode; mBoxData holds
     * only the nodes that carry a bin, collected by initBoxInfo.
     */
    public static List<ZoomInfoModel> mData = new ArrayList<>();
    private ErpQuickSaleZoomTableAdapter mZoomAdapter;
    private ErpQuickSaleZoomTableAdapter mBoxAdapter;
    public static List<ZoomInfoModel> mBoxData = new ArrayList<>();
    /**
     * The zone last tapped; it is set only for zones whose hasValue is true.
     */
    public static ZoomInfoModel mSelectZoomInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_quicksale_full);
        initView();
        initValue();
    }
    private void initView() {
        go_zoom_btn = (TextView) findViewById(R.id.go_zoom_btn);
        stagSelectTxt = (TextView) findViewById(R.id.orderrange_txt);
        splite_txt = (TextView) findViewById(R.id.splite_txt);
        wave_sku_search_edit = (EditText) findViewById(R.id.wave_sku_search_edit);
        orderrange_select_btn = (RelativeLayout) findViewById(R.id.orderrange_select_btn);
        splite_select_btn = (RelativeLayout) findViewById(R.id.splite_select_btn);
        mini_layout = (RelativeLayout)findViewById(R.id.mini_layout);
        zoom_ry = (RecyclerView)findViewById(R.id.zoom_ry);
        box_ry = (RecyclerView)findViewById(R.id.box_ry);
        ll_bottom = (LinearLayout)findViewById(R.id.ll_bottom);
        ll_box_color = (LinearLayout)findViewById(R.id.ll_box_color);
        mini_edit = (EditText) findViewById(R.id.mini_edit);
        mZoomAdapter =  new ErpQuickSaleZoomTableAdapter(mData,this);
        mZoomAdapter.setOnRecyclerViewListener(new ErpQuickSaleZoomTableAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position, View view) {
                // Taps on zones without a value are ignored. Otherwise the screen swaps the zone
                // grid for the box grid and rebuilds the box list from that zone's subtree.
                if (mData.get(position).hasValue){
                    mSelectZoomInfo = mData.get(position);
                    zoom_ry.setVisibility(View.GONE);
                    box_ry.setVisibility(View.VISIBLE);
                    ll_bottom.setVisibility(View.VISIBLE);
                    ll_box_color.setVisibility(View.VISIBLE);
                    // initBoxInfo only appends, so the list must be emptied first or boxes from
                    // the previous zone would remain.
                    mBoxData.clear();
                    initBoxInfo(mSelectZoomInfo);
                    mBoxAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        zoom_ry.setLayoutManager(new GridLayoutManager(this,4));
        zoom_ry.setAdapter(mZoomAdapter);
        mBoxAdapter =  new ErpQuickSaleZoomTableAdapter(mBoxData,this);
        mBoxAdapter.setOnRecyclerViewListener(new ErpQuickSaleZoomTableAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position, View view) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("bin",mBoxData.get(position).bin);
                mBinList.clear();
                // Sends the tapped bin plus every bin after it, in grid order. With boxes
                // [A,B,C,D], tapping B (position 1) sends [B,C,D]. Tapping D, the last one, takes
                // the else branch and sends [D], which is what the loop would also give.
                if (position < mBoxData.size()-1 ){
                    for (int i=position ;i<mBoxData.size();i++){
                        mBinList.add(mBoxData.get(i).bin);
                    }
                }else {
                    mBinList.add(mBoxData.get(position).bin);
                }
                bundle.putStringArrayList("mBinList",mBinList);
                bundle.putString("mSendMode", mSendMode);
                bundle.putString("mOrderRange", mOrderRange);
                // Maps "all" to "qty" so the pick screen gets the same split type that getData
                // sends.
                bundle.putString("mSplitType", mSplitType.equals("all")?"qty":mSplitType);
                bundle.putString("mSort", mSort);
                bundle.putInt("MinSplitValue",mMin);
                bundle.putInt("MaxSplitValue", mMax);
                intent.setClass(ErpFullPickActivity.this, ErpQuickSalePickActivity.class);
                intent.putExtras(bundle);
                // Request code 102: when the pick screen closes, onActivityResult reloads the grid
                // whatever its result code.
                startActivityForResult(intent, 102);
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        box_ry.setLayoutManager(new GridLayoutManager(this,4));
        box_ry.setAdapter(mBoxAdapter);
        orderrange_select_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("title", "付款时间");
                bundle.putString("menuJson", ContansConfig.getOrderRangeArr().toJSONString());
                intent.setClass(ErpFullPickActivity.this, ErpResultListActivity.class);
                intent.putExtras(bundle);
                // The picker answers under code 100 with an "index" into
                // ContansConfig.getOrderRangeArr().
                startActivityForResult(intent, 100);
            }
        });
        splite_select_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("title", "拆分条件");
                bundle.putString("menuJson", ContansConfig.getSpliteRangeArr().toJSONString());
                intent.setClass(ErpFullPickActivity.this, ErpResultListActivity.class);
                intent.putExtras(bundle);
                // Answered under code 101 with an "index" into ContansConfig.getSpliteRangeArr().
                startActivityForResult(intent, 101);
            }
        });
        go_zoom_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns from the box grid to the zone grid without refetching, so the zone list
                // shown is the one from the last load.
                zoom_ry.setVisibility(View.VISIBLE);
                box_ry.setVisibility(View.GONE);
                ll_bottom.setVisibility(View.GONE);
                ll_box_color.setVisibility(View.GONE);
            }
        });
        // Split mode shows the minimum-value field and the split selector. Cancel mode hides the
        // payment-time selector. Full mode leaves the layout as it is.
        if (this.getIntent().hasExtra("split")) {
            mSendMode = "split_send";
            mini_layout.setVisibility(View.VISIBLE);
            splite_select_btn.setVisibility(View.VISIBLE);
            mini_edit.setText("");
            mMin = 0;
        }else if(this.getIntent().hasExtra("cancel")){
            mSendMode = "cancel_order";
            orderrange_select_btn.setVisibility(View.GONE);
        }
        setTitle(this.getIntent().getStringExtra("title"));
        addEditChangNumTextListener(mini_edit);
        // When the handler gets a message, it parses the trimmed text into mMin (non-numeric text
        // becomes 0) and reloads. Empty text shows a toast and does not reload.
        setNumEditView(mini_edit,new Handler(){
            @Override
            public void handleMessage(Message msg) {
                String qty = mini_edit.getText().toString().trim();
                if(qty.length()>0){
                    mMin=StringUtil.toInt(qty,0);
                    getData();
                }else{
                    showToast("数量信息不能为空！");
                } }
        });
    }

    /**
     * Depth-first walk that collects nodes carrying a bin. A node with a bin is added without its
     * children being visited; a node without one is descended into. Example: zone → {row1 → {A,B},
     * C} appends [A,B,C].
     */
    private void initBoxInfo(ZoomInfoModel zoomInfoModel) {
        for (ZoomInfoModel zoom: zoomInfoModel.children) {
            if (zoom.bin != null){
                mBoxData.add(zoom);
            }else {
                initBoxInfo(zoom);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes match those set in initView. When data is null the filters stay unchanged,
        // but code 100 still reloads.
        if (requestCode == 100) {
            if (data != null) {
                int index = StringUtil.toInt(data.getStringExtra("index"));
                JSONObject obj = ContansConfig.getOrderRangeArr().getJSONObject(index);
                stagSelectTxt.setText(String.format("当前：%s", obj.getString("text")));
                mOrderRange = obj.getString("key");
            }
            getData();
        } else if (requestCode == 101) {
            if (data != null) {
                int index = StringUtil.toInt(data.getStringExtra("index"));
                JSONObject obj = ContansConfig.getSpliteRangeArr().getJSONObject(index);
                splite_txt.setText(String.format("当前：%s", obj.getString("text")));
                mSplitType = obj.getString("key");
                // Changing the split condition clears the minimum and does not reload by itself.
                // The next load happens when a minimum is entered or when another trigger fires.
                // For "all" the field is made non-focusable.
                mini_edit.setText("");
                mMin = 0;
                if (!mSplitType.equals("all")) {
                    setFocus(mini_edit);
                }else {
                    mini_edit.setFocusable(false);
                }
            }
        }else if(requestCode==102){
            // The pick screen may have taken boxes, so the grid is fetched again.
            getData();
        }
    }

    private void initValue() {
        getData();
    }

    /**
     * Sends one JSON string holding all filters. WaveBin is always empty. The split fields are
     * added only in split mode, and MaxSplitValue is then always 0.
     */
    private void getData(){
        List<Object> params = new ArrayList<>();
        JSONObject paramsObj = new JSONObject();
        paramsObj.put("SendMode", mSendMode);
        paramsObj.put("OrderRange",mOrderRange);
        paramsObj.put("WaveBin","");
        paramsObj.put("Sort",mSort);
        if (mSendMode.equals("split_send")){
            paramsObj.put("SplitType",!mSplitType.equals("all")?mSplitType:"qty");
            paramsObj.put("MinSplitValue", mMin);
            paramsObj.put("MaxSplitValue", 0);
        }
        params.add(paramsObj.toJSONString());
        JustRequestUtil.post(this, "/app/wms/P2D/CreateCheckout.aspx", "DistrictList", params, new RequestCallBack<List<ZoomInfoModel>>() {
            @Override
            public void onSuccess(List<ZoomInfoModel> result, String desc) {
                // Only full mode shows zones first. In split and cancel modes every returned node
                // is flattened into the box grid, and ll_bottom keeps whatever visibility it had.
                if (mSendMode.equals("full_send")){
                    mData.clear();
                    mData.addAll(result);
                    zoom_ry.setVisibility(View.VISIBLE);
                    box_ry.setVisibility(View.GONE);
                    ll_bottom.setVisibility(View.GONE);
                    ll_box_color.setVisibility(View.GONE);
                    mZoomAdapter.updateData(mData);
                }else{
                    mBoxData.clear();
                    for (ZoomInfoModel boxInfo :result) {
                        initBoxInfo(boxInfo);
                    }
                    zoom_ry.setVisibility(View.GONE);
                    box_ry.setVisibility(View.VISIBLE);
                    ll_box_color.setVisibility(View.VISIBLE);
                    mBoxAdapter.updateData(mBoxData);
                }
            }

            // A failed request leaves both grids showing their previous contents.
            @Override
            public void onFailure(int errorCode, String desc) {

            }
        });
    }
}
