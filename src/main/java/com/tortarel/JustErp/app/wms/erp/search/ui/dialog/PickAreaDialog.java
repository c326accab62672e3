/*
 * Dialog listing collection-area rows in a vertical RecyclerView under a header naming one area
 * number. onCreate builds the view and sizes the window; showPickArea then fills the header and
 * list. showPickArea therefore needs the dialog to have been shown first, or its view fields are
 * still null.
 */
package com.tortarel.JustErp.app.wms.erp.search.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.search.model.PickAreaBean;
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter;
import com.tortarel.JustErp.lib.style.RecyclerViewHolder;
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil;

import java.util.List;

public class PickAreaDialog extends Dialog {
    private RecyclerView mPickAreaRV;
    private TextView mPickAreaTV;
    public PickAreaDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pickarea_layout);
        initView();
    }

    private void initView() {
        mPickAreaRV = (RecyclerView) findViewById(R.id.pick_area_all_rv);
        mPickAreaRV.setLayoutManager(new LinearLayoutManager(getContext()));
        mPickAreaTV = (TextView) findViewById(R.id.area_num_tv);
        setCanceledOnTouchOutside(false);
        Window window=getWindow();
        WindowManager.LayoutParams lp=window.getAttributes();
        lp.width= ViewGroup.LayoutParams.MATCH_PARENT;
        // Width fills the screen and height is three fifths of screen height by integer math: a
        // 1920 px screen gives 1152 px.
        lp.height = ScreenUtil.getInstance(getContext()).getScreenHeight()*3/5;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);

        findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


    }

    public void showPickArea(String num, List<PickAreaBean> pickAreaBeanList) {
        // A null or empty list returns early, leaving the header and any earlier list unchanged.
        if(pickAreaBeanList==null||pickAreaBeanList.isEmpty()){
            return;
        }

        mPickAreaTV.setVisibility(View.VISIBLE);
        mPickAreaTV.setText("集货信息：" + num + "号集货区");

        // A new adapter is built on each call and replaces the previous one on the RecyclerView.
        BaseRecyclerAdapter<PickAreaBean> baseRecyclerAdapter = new BaseRecyclerAdapter<PickAreaBean>(
                getContext(),
                R.layout.adapter_search_pickarea_layout) {
            @Override
            public void bindData(RecyclerViewHolder holder, int i, PickAreaBean item) {
                // The row's area number view is hidden, though its underlined text is still set.
                holder.setVisibility(R.id.area_num_tv, View.GONE);
                holder.setText(R.id.area_num_tv, Html.fromHtml("<u>"+item.number+"</u>"));
                holder.setText(R.id.wave_id_tv, item.wave_id);
                holder.setText(R.id.status_tv, item.statusText);

            }
        };
        mPickAreaRV.setAdapter(baseRecyclerAdapter);
        baseRecyclerAdapter.clearAndAddList(pickAreaBeanList);


    }
}
