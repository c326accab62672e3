/*
 * Turns a list of ValueTextBean into a single-choice list in which each row's check box and image
 * follow the bean's isChecked flag. A click copies the box's state into the bean, clears the bean
 * at lastCheckPosition and refreshes both rows, so clicks leave at most one bean checked.
 * getLastCheckPosition tells callers which row is chosen, or -1 for none.
 */
package com.tortarel.JustErp.app.mobile.page.supply.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.supply.bean.ValueTextBean;

/**
 * 单选列表 adapter
 */
public class ListChooseAdapter extends BaseQuickAdapter<ValueTextBean, BaseViewHolder> {
    /**
     * Index of the chosen row, or -1 when none. Clicks update it, and so does convert whenever it
     * binds a checked item.
     */
    private int lastCheckPosition = -1;
    public ListChooseAdapter() {
        super(R.layout.checkbox);
        //条目中的点击事件
        setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                ValueTextBean valueTextBean = (ValueTextBean) view.getTag();
                valueTextBean.isChecked = ((CheckBox) view).isChecked();
                //刷新选中
                notifyItemChanged(position);
                //将上次点击的恢复原状
                if (lastCheckPosition > -1 && lastCheckPosition != position) {
                    getData().get(lastCheckPosition).isChecked = false;
                    notifyItemChanged(lastCheckPosition);
                }

                //处理多次点击的逻辑
                if (lastCheckPosition == position && !valueTextBean.isChecked) {
                    lastCheckPosition = -1;
                } else {//记录本次点击
                    lastCheckPosition = position;
                }
            }
        });
    }
    public int getLastCheckPosition() {
        return lastCheckPosition;
    }
    @Override
    protected void convert(BaseViewHolder helper, ValueTextBean item) {

        helper.setText(R.id.view_checkbox, item.text);

        CheckBox view_checkbox = (CheckBox) helper.getView(R.id.view_checkbox);
        view_checkbox.setChecked(item.isChecked);

        ImageView view_image = (ImageView) helper.getView(R.id.view_image);
        // Resource id 0 clears the image for unchecked rows.
        view_image.setImageResource(item.isChecked ? R.drawable.item_selected : 0);

        // Data that arrives already checked sets lastCheckPosition when first bound, so the next
        // click on another row clears it.
        if (item.isChecked){
            lastCheckPosition = helper.getAdapterPosition();
        }
        helper.addOnClickListener(R.id.view_checkbox);
        // The tag links the box back to its bean for the click listener.
        view_checkbox.setTag(item);
    }
}
