/*
 * Base RecyclerView holder for DataWrapperItem rows. Both bindData overloads are empty hooks that
 * subclasses override to bind data and events, one of them also receiving the adapter position.
 */
package com.tortarel.JustErp.lib.logic.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.logic.model.DataWrapperItem;

/**
 * DataWrapperItem和DataItem以及其子类的ViewHolder基类
 */
public class DataWrapperViewHolder extends RecyclerView.ViewHolder {

    public DataWrapperViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * 此方法目的是给具体的ViewHolder提供处理基础数据类中数据的机会（尤其是绑定事件）。
     *
     * @param data
     */
    public void bindData(DataWrapperItem data, int position) {

    }

    public void bindData(DataWrapperItem data) {

    }
}
