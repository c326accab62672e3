/*
 * Compound view that shows a warehouse spinner filled from a web API each time it is attached to a
 * window. init inflates the layout into this view and finds the spinner; onAttachedToWindow posts
 * a request carrying the type string, and a successful reply rebuilds the id and name lists and a
 * fresh adapter. The two public lists are kept parallel so a spinner position indexes both, and
 * setVisible hides the inner row.
 */
package com.tortarel.JustErp.app.wms.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.LockWarehouseBean;
import com.tortarel.JustErp.app.wms.model.LockWarehouseRespBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import net.jaltador.small.Small;

/**
 * TOGO:封装锁定仓选择组件
 */
public class LockWhView extends LinearLayout {
    private Context mContext;
    public JustSP mSp;
    private RelativeLayout mLayoutLockWh;  //锁定库等
    public Spinner mSpinnerWhName;
    public ArrayAdapter<String> lockAdapter;
    //请求锁定仓列表的类型
    private String type = "default";

    /**
     * Parallel lists: index i of both describes the same warehouse, and after a successful load
     * index 0 holds the blank entry.
     */
    public List<String> mLockWhIdList = new ArrayList<>();
    public List<String> mLockWhNameList = new ArrayList<>();

    public LockWhView(Context context) {
        super(context);
        init(context);
    }

    public LockWhView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        this.mSp = JustSP.get();
        LayoutInflater.from(context).inflate(R.layout.view_lock_wh, this);

        mSpinnerWhName = (Spinner) findViewById(R.id.spinner_wh_name);
        mLayoutLockWh = findViewById(R.id.layout_lockWhId);
    }

    /**
     * 设置请求锁定仓列表的类型
     */
    public void setType(String type){
        this.type = type;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Fetches again on every attach, so removing and re-adding the view reloads the list.
        getLockWhIdList();
    }

    private void getLockWhIdList() {
        JustRequestUtil.postWebapi(
                Small.getContext(),
                "/webapi/WmsApi/ShelveQuery/LoadLwhListByType",
                new BaseReqBean(type),
                new DataListener<LockWarehouseRespBean>() {
                    @Override
                    public void onSuccess(int eventId, BaseResponse<LockWarehouseRespBean> response) {
                        // Only a successful reply with data touches the lists; otherwise, and in
                        // onFailure, the previous lists and adapter stay as they were.
                        if (response.isSuccess() && response.hasData()) {
                            mLockWhIdList.clear();
                            mLockWhNameList.clear();

                            // The blank entry makes the default selection 0 mean no warehouse;
                            // e.g. two warehouses with ids 5 and 9 give ids ["", "5", "9"] and
                            // names ["", A, B].
                            mLockWhNameList.add("");
                            mLockWhIdList.add("");
                            for (LockWarehouseBean bean : response.data) {
                                mLockWhIdList.add(String.valueOf(bean.lwhId));
                                mLockWhNameList.add(bean.name);
                            }

                            //创建一个数据适配器
                            lockAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, mLockWhNameList);
                            //指定下拉时使用的列表样式
                            lockAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            //填充Spinner
                            mSpinnerWhName.setAdapter(lockAdapter);
                            mSpinnerWhName.setSelection(0);
                        }
                    }

                    @Override
                    public void onFailure(int eventId, BaseResponse<LockWarehouseRespBean> response) {

                    }
                });
    }

    /**
     * TOGO:设置锁定仓选择显示隐藏
     */
    public void setVisible(boolean isVisible) {
        // Hides only the inner row from the layout, not this view itself.
        if (mLayoutLockWh != null) {
            mLayoutLockWh.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }
}
