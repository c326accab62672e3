/*
 * Lets the operator browse pick locations returned by the DistrictList request and start picking
 * from a chosen bin. Intent extras fix the send mode: full_send shows a zone grid first and opens
 * a zone's bins on tap, while split_send and cancel_order flatten every zone straight into the bin
 * grid. The order range, split type and minimum split value live in fields, are chosen via
 * ErpResultListActivity or the number field, and go out with each reload through getData. Tapping
 * a bin starts ErpQuickSalePickActivity with that bin and every later one, and returning from it
 * reloads the data.
 */
package com.tortarel.JustErp.app.wms.erp.quicksale;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpQuickSaleZoomTableAdapter;
import com.tortarel.JustErp.app.wms.erp.ErpResultListActivity;
import com.tortarel.JustErp.app.wms.model.QuickSale.ZoomInfoModel;
import com.tortarel.JustErp.lib.logic.config.ContansConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ErpFullPickActivity extends ErpBaseActivity {

    private EditText wave_sku_search_edit;//波次号
    private TextView stagSelectTxt;
    private RelativeLayout orderrange_select_btn;
    private RelativeLayout splite_select_btn;
    private RelativeLayout mini_layout;//最小包裹货位
    private TextView go_zoom_btn;//返回区域列表
    private RecyclerView zoom_ry;
    private RecyclerView box_ry;
    private LinearLayout ll_bottom;
    private LinearLayout ll_box_color;

    private TextView splite_txt;

    /**
     * Send mode for the server; set from the "split" or "cancel" intent extra in initView,
     * otherwise full_send.
     */
    private String mSendMode = "full_send";//default
    private String mOrderRange = "0";//default
    /**
     * "all" is never sent as is; getData and the pick intent replace it with "qty".
     */
    private String mSplitType = "all";//default
    private String mSort = "wave_bin";//default

    /**
     * These lists and the selected zone are static, so every instance of this screen shares them
     * and they outlive it; the adapters are built over mData and mBoxData and refreshed after each
     * change.
     */
    public static List<ZoomInfoModel> mData = new ArrayList<>();
    public static List<ZoomInfoModel> mBoxData = new ArrayList<>();
    public static ZoomInfoModel mSelectZoomInfo = null;

    private ErpQuickSaleZoomTableAdapter mZoomAdapter;
    private ErpQuickSaleZoomTableAdapter mBoxAdapter;

    /**
     * mMin comes from mini_edit and is 0 when reset; mMax stays 0 in this class and is passed only
     * in the pick intent.
     */
    private int mMin = 0;
    private int mMax = 0;

    /**
     * Bins handed to the pick screen, rebuilt on every bin tap.
     */
    private ArrayList<String> mBinList = new ArrayList<>();

    private EditText mini_edit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_quicksale_full);
        initView();
        initValue();
    }

    private void initView(){
        go_zoom_btn = findViewById(R.id.go_zoom_btn);
        stagSelectTxt = findViewById(R.id.orderrange_txt);
        splite_txt = (TextView) findViewById(R.id.splite_txt);
        wave_sku_search_edit = findViewById(R.id.wave_sku_search_edit);
        orderrange_select_btn = findViewById(R.id.orderrange_select_btn);
        splite_select_btn = findViewById(R.id.splite_select_btn);
        mini_layout = findViewById(R.id.mini_layout);
        zoom_ry = findViewById(R.id.zoom_ry);
        box_ry = findViewById(R.id.box_ry);
        ll_bottom = findViewById(R.id.ll_bottom);
        ll_box_color = findViewById(R.id.ll_box_color);
        mini_edit = findViewById(R.id.mini_edit);
        mZoomAdapter = new ErpQuickSaleZoomTableAdapter(mData,this);
        mZoomAdapter.setOnRecyclerViewListener(new ErpQuickSaleZoomTableAdapter.OnRecyclerViewListener() {
            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }

            @Override
            public void onItemClick(int position, View view) {
                // Zones without hasValue ignore taps; choosing one swaps the zone grid for the bin
                // grid and its bottom bars.
                if(mData.get(position).hasValue){
                    mSelectZoomInfo = mData.get(position);
                    zoom_ry.setVisibility(View.GONE);
                    box_ry.setVisibility(View.VISIBLE);
                    ll_bottom.setVisibility(View.VISIBLE);
                    ll_box_color.setVisibility(View.VISIBLE);
                    // initBoxInfo only appends, so the previous zone's bins are cleared first.
                    mBoxData.clear();
                    initBoxInfo(mSelectZoomInfo);
                    mBoxAdapter.notifyDataSetChanged();
                }
            }
        });
        zoom_ry.setLayoutManager(new GridLayoutManager(this,4));
        zoom_ry.setAdapter(mZoomAdapter);

        mBoxAdapter = new ErpQuickSaleZoomTableAdapter(mBoxData,this);
        mBoxAdapter.setOnRecyclerViewListener(new ErpQuickSaleZoomTableAdapter.OnRecyclerViewListener() {
            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }

            @Override
            public void onItemClick(int position, View view) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("bin",mBoxData.get(position).bin);
                mBinList.clear();
                // Collects the tapped bin and every bin after it in grid order; e.g. with five
                // bins, tapping index 2 sends bins 2, 3 and 4, and tapping the last sends only
                // that one.
                if(position < mBoxData.size() -1){
                    for (int i = position; i < mBoxData.size(); i++) {
                        mBinList.add(mBoxData.get(i).bin);
                    }
                }else{
                    mBinList.add(mBoxData.get(position).bin);
                }
                bundle.putStringArrayList("mBinList",mBinList);
                bundle.putString("mSendMode",mSendMode);
                bundle.putString("mOrderRange",mOrderRange);
                // Same "all" to "qty" mapping getData uses, so the pick screen gets the split type
                // the list was loaded with.
                bundle.putString("mSplitType",mSplitType.equals("all") ? "qty" : mSplitType);
                bundle.putString("mSort",mSort);
                bundle.putInt("MinSplitValue",mMin);
                bundle.putInt("MaxSplitValue",mMax);

                intent.setClass(ErpFullPickActivity.this,ErpQuickSalePickActivity.class);
                intent.putExtras(bundle);
                // Request code 102; its result only triggers a reload in onActivityResult.
                startActivityForResult(intent, 102);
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
                // Both selector buttons open the same list screen with a JSON menu; request codes
                // 100 and 101 tell their results apart in onActivityResult.
                bundle.putString("menuJson", ContansConfig.getOrderRangeArr().toJSONString());
                intent.setClass(ErpFullPickActivity.this, ErpResultListActivity.class);
                intent.putExtras(bundle);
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
                startActivityForResult(intent, 101);
            }
        });
        go_zoom_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the zone grid without reloading; mBoxData keeps the last zone's bins
                // until another zone is chosen.
                zoom_ry.setVisibility(View.VISIBLE);
                box_ry.setVisibility(View.GONE);
                ll_bottom.setVisibility(View.GONE);
                ll_box_color.setVisibility(View.GONE);
            }
        });
        // "split" wins if both extras are present; split mode reveals the minimum-size field and
        // the split selector and starts with no minimum.
        if(getIntent().hasExtra("split"))
        {
            mSendMode = "split_send";
            mini_layout.setVisibility(View.VISIBLE);
            splite_select_btn.setVisibility(View.VISIBLE);
            mini_edit.setText("");
            mMin = 0;
        }
        else if(getIntent().hasExtra("cancel")){
            // Cancel mode hides the order-range selector, so mOrderRange stays "0".
            mSendMode = "cancel_order";
            orderrange_select_btn.setVisibility(View.GONE);
        }
        setTitle(getIntent().getStringExtra("title"));

        addEditChangNumTextListener(mini_edit);
        // When this handler runs it takes the trimmed field text as the new minimum, with 0 passed
        // to StringUtil.toInt as the fallback, and reloads; empty text only shows a toast and
        // keeps the old minimum.
        setNumEditView(mini_edit, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String ed = mini_edit.getText().toString().trim();
                if(ed.length()>0){
                    mMin = StringUtil.toInt(ed,0);
                    getData();
                }else{
                    showToast("数量信息不能为空！");
                }
            }
        });
    }

    /**
     * Depth-first flattening of the zone tree into mBoxData: a node with a bin is a leaf and is
     * appended, a node without one is descended into through children, which must then be
     * non-null. E.g. children [shelf (no bin, children A, B), C] yields A, B, C.
     */
    private void initBoxInfo(ZoomInfoModel pData){
        for(ZoomInfoModel model : pData.children){
            if(model.bin != null){
                mBoxData.add(model);
            }else{
                initBoxInfo(model);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 means an order range was picked; the returned index selects an entry of the same
        // array the menu was built from, and the list reloads even when nothing was picked.
        if(requestCode == 100){
            if(data != null){
                String pos = data.getStringExtra("index");
                JSONObject object = ContansConfig.getOrderRangeArr().getJSONObject(StringUtil.toInt(pos));
                stagSelectTxt.setText(String.format("当前：%s",object.getString("text")));
                mOrderRange = object.getString("key");
            }
            getData();
        }else if(requestCode == 101){
            if(data != null){
                String pos = data.getStringExtra("index");
                JSONObject object = ContansConfig.getSpliteRangeArr().getJSONObject(StringUtil.toInt(pos));
                splite_txt.setText(String.format("当前：%s",object.getString("text")));
                mSplitType = object.getString("key");
                // After a new split type the minimum resets to 0, and the field takes focus for
                // entry unless the type is all, where it cannot take focus; no reload happens
                // here, so the new type is sent on the next getData.
                mini_edit.setText("");
                mMin = 0;
                if(!mSplitType.equals("all")){
                    setFocus(mini_edit);
                }else{
                    mini_edit.setFocusable(false);
                }
            }
        }else if(requestCode == 102){
            getData();
        }
    }

    private void initValue() {
        getData();
    }

    /**
     * Builds one JSON string parameter from the current fields; Sort always goes as wave_bin and
     * WaveBin as empty.
     */
    private void getData(){
        List<Object> mParams = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("SendMode",mSendMode);
        object.put("OrderRange",mOrderRange);
        object.put("WaveBin","");
        object.put("Sort","wave_bin");
        // Split fields are added only in split_send; e.g. split type all with minimum 5 sends
        // SplitType qty, MinSplitValue 5, MaxSplitValue 0.
        if(mSendMode.equals("split_send")){
            object.put("SplitType",mSplitType.equals("all") ? "qty" : mSplitType);
            object.put("MinSplitValue",mMin);
            object.put("MaxSplitValue",0);
        }

        mParams.add(object.toJSONString());

        JustRequestUtil.post(this, "/app/wms/P2D/CreateCheckout.aspx", "DistrictList", mParams, new RequestCallBack<List<ZoomInfoModel>>(){
            @Override
            public void onSuccess(List<ZoomInfoModel> array, String json) {
                // In full_send the response replaces the zone grid and any open bin view is
                // closed.
                if(mSendMode.equals("full_send")){
                    mData.clear();
                    mData.addAll(array);
                    zoom_ry.setVisibility(View.VISIBLE);
                    box_ry.setVisibility(View.GONE);
                    ll_bottom.setVisibility(View.GONE);
                    ll_box_color.setVisibility(View.GONE);
                    mZoomAdapter.updateData(mData);
                }
                else {
                // Other modes skip the zone step: every returned zone is flattened into one bin
                // list, and the bottom bar is left as it was.
                mBoxData.clear();
                for(ZoomInfoModel module : array)
                {
                    initBoxInfo(module);
                }
                zoom_ry.setVisibility(View.GONE);
                box_ry.setVisibility(View.VISIBLE);
                ll_box_color.setVisibility(View.VISIBLE);

                mBoxAdapter.updateData(mBoxData);}

            }

            @Override
            public void onFailure(int errCode, String msg) {

            }
        });
    }
}
