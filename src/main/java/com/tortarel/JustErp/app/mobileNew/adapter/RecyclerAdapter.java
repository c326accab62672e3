/*
 * Binds string maps to RecyclerView rows built from item_list, leaving the row's setup, filling
 * and click handling to callbacks the caller supplies. Each ViewHolder runs InitView once when it
 * is created and LoadData each time convert binds an item; a tap reports the item most recently
 * bound to that holder. initView and loadData must be set before any holder is created or bound,
 * as both are called without a null check.
 */
package com.tortarel.JustErp.app.mobileNew.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobileNew.view.CommonAdapterView;

import java.util.Map;

public class RecyclerAdapter extends BaseQuickAdapter<Map<String,String>,RecyclerAdapter.ViewHolder> {
    InitView initView;
    LoadData loadData;
    OnClickListener onClickListener;
    Context context;

    public RecyclerAdapter(Context context) {
        super( R.layout.item_list);
        this.context=context;
    }

    @Override
    protected void convert(ViewHolder helper, Map<String,String>item) {
        helper.bindViewData(item);
    }


    public class  ViewHolder extends BaseViewHolder{
        public TextView nameText, numText, codeText, statuText;
        public ImageView statuImg;
        public View roomView;
        public Map<String,String> item;
        public View view;
        public CommonAdapterView mCommonAdapterView;

        /**
         * Runs InitView on the row's CommonAdapterView once, then attaches the tap handler.
         */
        public ViewHolder(View view) {
            super(view);
            this.view=view;
            mCommonAdapterView= (CommonAdapterView) view.findViewById(R.id.adapter_view);
            initView.onInit(mCommonAdapterView);
            initEvent();
        }

        public void bindViewData(Map<String,String>item){
            this.item=item;
            // getLayoutPosition gives LoadData the row's position in the current layout.
            loadData.onLoad(mCommonAdapterView,item,getLayoutPosition());
        }
        private void initEvent(){
            mCommonAdapterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads onClickListener at tap time, so it may be set or cleared at any point;
                    // null means taps are ignored.
                    if (onClickListener!=null) onClickListener.onClick(item);
                }
            });
        }

    }

    public void  setOnClickListener(OnClickListener onClickListener){
        this.onClickListener=onClickListener;
    }
    public void initView(InitView initView){
        this.initView=initView;
    }
    public void loadData(LoadData loadData){
        this.loadData=loadData;
    }
    public interface OnClickListener{
        void onClick(Map<String,String> itemData);
    }
    public interface LoadData{
        void onLoad(CommonAdapterView commonAdapterView,Map<String,String> itemData,int position);
    }
    public interface InitView{
        void onInit(CommonAdapterView commonAdapterView);
    }


}
