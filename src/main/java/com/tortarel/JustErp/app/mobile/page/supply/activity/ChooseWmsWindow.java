/*
 * Shows a centred, dimmed popup listing ValueTextBean choices and reports the pick. The
 * constructor builds the popup, fills its RecyclerView through ListChooseAdapter, and wires two
 * buttons: cancel just dismisses, while commit passes the adapter's last checked item, or null
 * when none is checked, to the listener if one is set, then dismisses. show is called after
 * construction and needs the context to be an Activity, since it anchors the popup on that
 * Activity's decor view.
 */
package com.tortarel.JustErp.app.mobile.page.supply.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.supply.adapter.ListChooseAdapter;
import com.tortarel.JustErp.app.mobile.page.supply.bean.ValueTextBean;
import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;

import java.util.ArrayList;

public class ChooseWmsWindow {
    Context context;
    private EasyPopup mEasyPopup;
    private ListChooseAdapter mAdapter;
    private RecyclerView mRecyclerView;
    OnItemSelectedListener onItemSelectedListener;

    /**
     * beanList becomes the adapter's data; the commit handler indexes into that data by the
     * checked position.
     */
    public ChooseWmsWindow(final Context context, ArrayList<ValueTextBean> beanList) {
        this.context = context;
        mEasyPopup = EasyPopup.create()
                .setDimColor(Color.BLACK)
                .setDimValue(0.4f)
                .setBackgroundDimEnable(true)
                .setContext(context)
                // 设置弹窗布局
                .setContentView(LayoutInflater.from(context).inflate(R.layout.popu_list_choose, null))
                .apply();

        mRecyclerView = mEasyPopup.findViewById(R.id.recyclerView);
        // A RecyclerView lays out no rows without a layout manager, so a vertical linear one is
        // set before the adapter is bound.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new ListChooseAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setNewData(beanList);

        mEasyPopup.findViewById(R.id.btn_concel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEasyPopup.dismiss();
            }
        });

        mEasyPopup.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemSelectedListener != null) {
                    // A last checked position above -1 means a row is checked; for example -1
                    // sends null, and 2 sends the third bean.
                    onItemSelectedListener.onItemSelected(mAdapter.getLastCheckPosition() > -1 ? mAdapter.getData().get(mAdapter.getLastCheckPosition()) : null);
                }
                mEasyPopup.dismiss();

            }
        });

    }

    public void show() {
        mEasyPopup.showAtLocation(((Activity) context).getWindow().getDecorView(),
                Gravity.CENTER, 0, 0);
    }

    /**
     * Optional; with no listener set, commit only closes the popup.
     */
    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener){
        this.onItemSelectedListener = onItemSelectedListener;
    }
    public interface OnItemSelectedListener{
        void onItemSelected(ValueTextBean bean);
    }
}
