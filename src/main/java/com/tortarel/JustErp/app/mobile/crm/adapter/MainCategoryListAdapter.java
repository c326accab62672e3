/*
 * Shows product categories as a list of checkboxes whose checked state and label come from each
 * ProductCategoryModel. A tap on a checkbox goes to the adapter's item click listener, so whoever
 * sets that listener handles the selection.
 */
package com.tortarel.JustErp.app.mobile.crm.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.crm.model.ProductCategoryModel;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;

public class MainCategoryListAdapter extends BaseQuickAdapter<ProductCategoryModel,MainCategoryListAdapter.ViewHolder> {

    public MainCategoryListAdapter(Context context) {
        super(R.layout.adapter_main_category_item);
    }

    @Override
    protected void convert(ViewHolder helper, ProductCategoryModel item) {
        helper.bindView(item);
    }

    public class ViewHolder extends BaseViewHolder {
        CheckBox checkBox;
        public ViewHolder(View view) {
            super(view);

            checkBox = view.findViewById(R.id.view_checkbox);

            initEvent();
        }

        private void initEvent() {
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getOnItemClickListener must be set before any tap. The checkbox itself is
                    // passed as the view, along with the holder's position.
                    getOnItemClickListener().onItemClick(MainCategoryListAdapter.this, checkBox,
                            getViewHolderPosition(ViewHolder.this));
                }
            });
        }

        public void bindView(ProductCategoryModel productCategoryModel) {
            // The checked state is reset from selected on every bind, so a tap only survives
            // recycling if the listener updates selected.
            checkBox.setChecked(productCategoryModel.selected);
            checkBox.setText(productCategoryModel.CategoryName);

            ViewUtil.setRightBtnImg(checkBox, 0, 0, 26, 17);
        }
    }
}
