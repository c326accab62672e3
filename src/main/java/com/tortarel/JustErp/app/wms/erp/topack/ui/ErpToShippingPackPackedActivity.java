/*
 * Shows the packed boxes of one outbound order in a paged, pull-to-refresh list. The user ticks
 * boxes, then resets (repacks) them, or prints a box label or an item list for exactly one box.
 * Selection lives in each item's picked flag, mirrored by checkCount and _position. The item click
 * handler, the check-all toggle and a refresh keep these in step, and checkFunc enables the print
 * buttons only while at most one box is ticked. getData walks the server pages through pageIndex,
 * and the api flag lets only the reset and print requests pass through the overridden
 * startLoading.
 */
package com.tortarel.JustErp.app.wms.erp.topack.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpToShippingPackPackedAdapter;
import com.tortarel.JustErp.app.wms.customview.RecycleViewDivider;
import com.tortarel.JustErp.app.wms.model.Shippingack.IOPackedItem;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesPrint;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.PrintUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ErpToShippingPackPackedActivity extends ErpBaseActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {

    private TextView title;
    private ImageView checkAllImg;
    /**
     * Backing list shared with the adapter; an item's picked flag is the only record of whether
     * that row is ticked.
     */
    private List<IOPackedItem> mData = new ArrayList<>();
    private RecyclerView packed_items_ry;
    private ErpToShippingPackPackedAdapter mAdapter;
    private BGARefreshLayout mRefreshLayout;
    private LinearLayout checkAllLayout;
    private Button repackBtn;
    private LinearLayout printWPHBtn, printListBtn, btnLayout;
    /**
     * Mirrors the check-all icon; setCheckIcon keeps the flag and the image together.
     */
    private boolean checkAll = false;
    /**
     * True only when the screen was opened with from=pick, in which case the repack button and
     * check-all row are hidden.
     */
    private boolean isFromPick = false;
    /**
     * pageIndex is the next page to request, starting at 1; -1 means the last page has arrived and
     * load-more is refused.
     */
    private int pageIndex = 1,pageSize=20;

    /**
     * Order id taken from the "ioid" extra; sent with every page request and with the item-list
     * print.
     */
    private String  _ioid;

    /**
     * checkCount counts picked items; _position is the index of the single picked item when
     * checkCount is 1, otherwise -1. The print and reset calls read _position directly.
     */
    private int checkCount = 0,_position=-1;

    /**
     * One-shot flag: set to "normal" just before a reset or print request, consumed and cleared by
     * startLoading.
     */
    private String api = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_to_shipping_pack_packed);

        // initView must run first because initValue uses mRefreshLayout, repackBtn and
        // checkAllLayout.
        initView();
        initValue();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.top_title);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.mini_refresh);
        packed_items_ry = (RecyclerView) findViewById(R.id.packed_items_ry);
        checkAllImg = (ImageView) findViewById(R.id.checkAllImg);
        checkAllImg.setOnClickListener(this);

        checkAllLayout = (LinearLayout) findViewById(R.id.checkAllLayout);
        checkAllLayout.setOnClickListener(this);
        repackBtn = (Button) findViewById(R.id.repackBtn);
        repackBtn.setOnClickListener(this);
        printWPHBtn = (LinearLayout) findViewById(R.id.printWPHBtn);
        printWPHBtn.setOnClickListener(this);
        printListBtn = (LinearLayout) findViewById(R.id.printListBtn);
        printListBtn.setOnClickListener(this);
        btnLayout = (LinearLayout) findViewById(R.id.btnLayout);
        btnLayout.setOnClickListener(this);

        mAdapter = new ErpToShippingPackPackedAdapter(mData, ErpToShippingPackPackedActivity.this);
        packed_items_ry.addItemDecoration(new RecycleViewDivider(
                getBaseContext(), LinearLayoutManager.VERTICAL, 2, R.color.gray));

        // Toggling picked and moving checkCount by one keeps checkCount equal to the number of
        // picked rows, as long as selection changes only here, in setCheckAll or on refresh.
        mAdapter.setOnRecyclerViewListener(new ErpToShippingPackPackedAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position, View view) {
                mData.get(position).picked = !mData.get(position).picked;
                if (mData.get(position).picked) {
                    checkCount++;
                } else {
                    checkCount--;
                }
                // Runs after the count changes because it decides _position and button state from
                // checkCount.
                checkIsAll(position);
                mAdapter.updateData(mData);
            }

            @Override
            public void onPackIdLongClick(IOPackedItem item) {
                StringUtil.copy2Clipboard(getApplicationContext(), item.pack_id);
                ToastUtil.getInstance().showToast("箱号已经复制");
            }

            @Override
            public void onPackIdClick(IOPackedItem item) {
                // Opens the search screen through the router, passing the tapped box's pack_id in
                // the query.
                String url = "/wms/search?from=ToShippingPackPacked&pack_id=" + item.pack_id;
                RouterUtil.startActivity(ErpToShippingPackPackedActivity.this, url);
            }
        });

        packed_items_ry.setLayoutManager(new LinearLayoutManager(this));
        packed_items_ry.setAdapter(mAdapter);

        mRefreshLayout.setDelegate(this);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        mRefreshLayout.setIsShowLoadingMoreView(true);

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                packed_items_ry.smoothScrollToPosition(0);
            }
        });

        // Replaces the activity listener set on the same icon above, so tapping the icon toggles
        // every row instead of reaching onClick.
        checkAllImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAll = !checkAll;
                checkAllImg.setImageResource(checkAll ? R.drawable.ico_statusok : R.drawable.ico_status_cancel);
                setCheckAll(checkAll);
            }
        });


    }

    private void initValue() {
        setTitle("已装箱明细");
        Bundle bundle = getIntent().getExtras();
        // Without an ioid no refresh is started and the list stays empty.
        if (bundle != null && bundle.containsKey("ioid")) {
            _ioid = bundle.getString("ioid");
            // Triggers onBGARefreshLayoutBeginRefreshing, which loads page 1.
            mRefreshLayout.beginRefreshing();
        }else{
            this.showToast("请先加载出库单！");
        }
        if (bundle != null && bundle.containsKey("from")) {
            // Compared case-insensitively with "pick"; a missing, empty or different value leaves
            // isFromPick false.
            isFromPick = StringUtil.isEmpty(bundle.getString("from")) ? false : bundle.getString("from").equalsIgnoreCase("pick");
            repackBtn.setVisibility(isFromPick ? View.GONE : View.VISIBLE);
            checkAllLayout.setVisibility(isFromPick ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Shared by all buttons: with nothing ticked, every action stops here with a toast.
        if (checkCount == 0) {
            showToast("请先选择需要处理的箱");
            return;
        }

        if (v.getId() == R.id.repackBtn) {
            //重装
            resetPack();
        } else if (v.getId() == R.id.printListBtn) {
            //打印配货单
            if(getPrinterSet().size()==0){
                showSetPrint();
                return;
            }
            // Printing needs exactly one ticked box, because PrintItemInfo and PrintBoxInfo read
            // _position; with more ticked, checkFunc has already disabled these buttons.
            if (this.checkCount == 1)PrintItemInfo();
        } else if (v.getId() == R.id.printWPHBtn) {
            //打印箱号码
            if(getPrinterSet().size()==0){
                showSetPrint();
                return;
            }
            if (this.checkCount == 1)PrintBoxInfo();
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A refresh resets paging and clears the selection state and icon before requesting, since
        // the reloaded rows arrive unpicked.
        pageIndex = 1;
        setCheckIcon(false);
        _position=-1;
        checkCount=0;
        checkFunc();
        getData(0);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // pageIndex of -1 marks the end, so the loading view is closed and false tells the layout
        // nothing more is coming.
        if (pageIndex < 0) {
            mRefreshLayout.endLoadingMore();
            return false;
        }
        getData(1);
        return true;
    }

    // type: 0 = refresh, 1 = load more
    private void getData(final int type) {
        // The server expects the parameters in this order: order id, page number, page size.
        List<Object> params = new ArrayList<>();
        params.add(_ioid);
        params.add(pageIndex);
        params.add(pageSize);
        postString("/app/wms/ToPack/HaveShippingPack.aspx", "getShippingPacked", params, new CommonRequest.OnCommonLoadListener() {
            @Override
            public void onCommonLoaded(AjaxInfo rvData) {
                // On refresh the old rows are cleared only when the response arrives, and the
                // refresh or load-more spinner is ended whether or not the call succeeded.
                if (type == 0) {
                    mData.clear();
                    mAdapter.updateData(mData);
                    mRefreshLayout.endRefreshing();
                } else {
                    mRefreshLayout.endLoadingMore();
                }
                if (rvData.IsSuccess) {
                    if (rvData.SrcReturnValue != null && !StringUtil.isEmpty(rvData.SrcReturnValue)) {
                        List<IOPackedItem> items = JSON.parseArray(rvData.SrcReturnValue, IOPackedItem.class);
                        // With pageSize 20, a page of 20 rows moves pageIndex from 1 to 2, while a
                        // page of 7 sets it to -1. A last page of exactly 20 rows keeps paging, so
                        // the end is found by the next, shorter reply.
                        if (pageSize == items.size())
                            pageIndex++;
                        else
                            pageIndex = -1;
                        mData.addAll(items);
                        mAdapter.updateData(mData);
                    }
                } else {
                    DialogJst.showError(mBaseActivity, rvData.ErrorMsg, 3);
                }
            }
        });
    }

    @Override
    public void startLoading() {
        // Passes through only for requests that set api to "normal" first, then clears the flag so
        // the next request does not inherit it.
        if(api.equalsIgnoreCase("normal")) {
            super.startLoading();
            api = "";
        }
    }

    private void checkIsAll(int position) {
        // The check-all icon shows ticked only when every row is picked.
        setCheckIcon(checkCount == mData.size());
        if (checkCount == 1) {
            // If the tapped row was just unticked, the one still picked is elsewhere. Example:
            // rows 0 and 3 picked, tap row 3; checkCount becomes 1, row 3 is unpicked, and the
            // loop sets _position to 0.
            _position = position;
            if (!mData.get(position).picked) {
                // the single remaining checked item is another one
                for (int i = 0; i < mData.size(); i++) {
                    if (mData.get(i).picked) {
                        _position = i;
                        break;
                    }
                }
            }
        }
        else
            _position = -1;
        checkFunc();
    }

    private void checkFunc() {

        // With more than one box ticked, both print buttons are greyed and disabled; with zero or
        // one they get their normal colours back.
        if (checkCount > 1) {
            printWPHBtn.setBackgroundColor(getResources().getColor(R.color.gray_light));
            printListBtn.setBackgroundColor(getResources().getColor(R.color.gray_light));
        } else {
            printWPHBtn.setBackgroundColor(Color.parseColor("#5f66ac"));
            printListBtn.setBackgroundColor(Color.parseColor("#34acec"));
        }

        printWPHBtn.setEnabled(checkCount <= 1);
        printListBtn.setEnabled(checkCount <= 1);

    }

    private void setCheckIcon(boolean check) {
        // Updates only the flag and icon, not the rows, so refresh and checkIsAll can sync the
        // icon without changing the selection.
        checkAll = check;
        checkAllImg.setImageResource(checkAll ? R.drawable.ico_statusok : R.drawable.ico_status_cancel);
    }

    private void setCheckAll(Boolean isCheck) {
        for (IOPackedItem item:mData
                ) {
            item.picked = isCheck;
        }
        if(isCheck){
            // Ticking all makes checkCount the row count; only a one-row list gives a usable
            // _position, which is then row 0.
            checkCount=mData.size();
            if(checkCount==1)_position=0;
        }
        else
            checkCount=0;
        checkFunc();
        mAdapter.updateData(mData);
    }

    private void PrintItemInfo(){
        List<Object> params=new ArrayList<>();
        // Sends the pack id of the single ticked box, then the order id.
        params.add(mData.get(_position).pack_id);
        params.add(_ioid);
        api = "normal";
        printPack("/app/wms/print/ExpressPrint.aspx", "GetPackItemInfoPrintBySendPack", params, this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The handler receives the request outcome as an AjaxInfo in msg.obj; on success
                // its Obj holds the PrintUtil that builds the print tasks.
                AjaxInfo result = (AjaxInfo) msg.obj;
                if (result.IsSuccess) {
                    PrintUtil printUtil =(PrintUtil) result.Obj;
                    TaskPrint tp =printUtil.GetTaskPrint();
                    if(tp!=null) {
                        List<TaskPrint> tps=printUtil.GetTaskPrintList(tp,1,5);
                        // group print codes by printer ip
                        Map<String, TaskPrint> map = new HashMap<>();
                        for (TaskPrint item: tps
                                ) {
                            String ip = item.ip;
                            TaskPrint obj = new TaskPrint();
                            if(map.containsKey(ip)){
                                obj = map.get(ip);
                                obj.dataList.add(item.printCode);
                            }
                            else{
                                obj.ip = item.ip;
                                obj.port = item.port;
                                obj.printCode = "";
                                obj.dataList.add(item.printCode);
                                map.put(ip, obj);
                            }
                        }
                        for (String key:map.keySet()
                                ) {
                            TaskPrint _tp= map.get(key);
                            ServicesPrint.startPrint(mBaseContext,_tp);
                        }

                        showToast("已发送打印!");
                    }else{
                        // No task from PrintUtil means no printer matched, so an error dialog is
                        // shown instead of printing.
                        DialogJst.showError(mBaseActivity,"未找到打印机!",3);
                    }
                } else {
                    DialogJst.showError(mBaseActivity, result.ErrorMsg,3);
                }
                return true;
            }
        }));
    }

    private void PrintBoxInfo(){
        List<Object> params=new ArrayList<>();
        // Box labels need only the pack id of the single ticked box.
        params.add(mData.get(_position).pack_id);
        api = "normal";
        printPack("/app/wms/print/ExpressPrint.aspx", "GetPackBoxPrintCmdBySendPack", params, this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                AjaxInfo result = (AjaxInfo) msg.obj;
                if (result.IsSuccess) {
                    PrintUtil printUtil =(PrintUtil) result.Obj;
                    TaskPrint tp =printUtil.GetTaskPrint();
                    if(tp!=null) {
                        List<TaskPrint> tps=printUtil.GetTaskPrintList(tp,1,5);
                        // Unlike the item-list print, box-label tasks are sent one by one without
                        // grouping by printer.
                        for (TaskPrint item: tps
                                ) {
                            ServicesPrint.startPrint(mBaseContext,item);
                        }

                        showToast("已发送打印!");
                    }else{
                        DialogJst.showError(mBaseActivity,"未找到打印机!",3);
                    }
                } else {
                    DialogJst.showError(mBaseActivity, result.ErrorMsg,3);
                }
                return true;
            }
        }));
    }

    private void resetPack() {
        List<Object> params = new ArrayList<>();
        String packIds = "";
        // One ticked box uses _position. Otherwise the picked pack ids are joined with commas in
        // list order; for example, picked boxes a and c give "a,c".
        if (this.checkCount == 1) {
            packIds = mData.get(_position).pack_id;
        } else {
            for (IOPackedItem item : this.mData) {
                if (item.picked) {
                    if (!StringUtil.isEmpty(packIds)) packIds += ",";
                    packIds += item.pack_id;
                }
            }
        }
        params.add(packIds);
        api = "normal";
        postString("/app/wms/topack/shippingpack.aspx", "PackReset", params, new CommonRequest.OnCommonLoadListener() {
            @Override
            public void onCommonLoaded(AjaxInfo rvData) {
                if (rvData.IsSuccess) {
                    showToast("重装成功");
                    // Reloading clears the selection and fetches the new state, and RESULT_OK
                    // tells the calling screen that packing changed.
                    mRefreshLayout.beginRefreshing();
                    setResult(RESULT_OK);
                } else {
                    DialogJst.showError(mBaseActivity, rvData.ErrorMsg,3);
                }
            }
        });
    }

}
