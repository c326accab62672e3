/*
 * Base RecyclerView holder that tags its item view with itself and, on every bind, records the
 * position and then runs two overridable hooks in order: prepareCpData, then resetDefultStatus.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public int position;

    public BaseViewHolder(View itemView) {
        super(itemView);
        // Lets code that has only the item view get back to its holder through getTag.
        itemView.setTag(this);
    }

    /**
     * A subclass that overrides bindData must call super to keep position updated and the two
     * hooks running.
     */
    public void bindData(Context mCtx, int position) {
        this.position = position;
        prepareCpData(position);
        resetDefultStatus();
    }

    //在每一次设置数据前，将可能变化的数据进行预处理
    public void prepareCpData(int position) {

    }

    public void resetDefultStatus() {
    }
}
