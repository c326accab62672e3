/*
 * Base RecyclerView holder that stores itself as its item view's tag. bindData records the
 * position, then calls prepareCpData and resetDefultStatus in that order; both are empty hooks for
 * subclasses to override.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public  class BaseViewHolder extends RecyclerView.ViewHolder {
    public int position;
    public BaseViewHolder(View itemView) {
        super(itemView);
        itemView.setTag(this);
    }
    public  void bindData(Context mContext,int position){
        this.position = position;
        prepareCpData(position);
        resetDefultStatus();
    };
    public  void prepareCpData(int position){};
    public  void resetDefultStatus(){};

}
