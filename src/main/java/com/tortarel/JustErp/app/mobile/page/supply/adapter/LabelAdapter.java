/*
 * Shows tags as rows with a name, an optional icon and a check box, while BaseQuickAdapter creates
 * the views and calls convert for each row. convert stores each TagBean in its check box's tag and
 * registers the box for child clicks. The click listener set in the constructor reads that tag
 * back and copies the box's checked state into the bean, so the beans themselves hold the
 * selection.
 */
package com.tortarel.JustErp.app.mobile.page.supply.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.report.bean.TagBean;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;

/**
 * 标签列表 adapter
 */
public class LabelAdapter extends BaseQuickAdapter<TagBean, BaseViewHolder> {
    public LabelAdapter() {
        super(R.layout.item_tag);
        //条目中的点击事件
        setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                TagBean tagBean = (TagBean) view.getTag();
                tagBean.isChecked = ((CheckBox) view).isChecked();
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, TagBean item) {

        helper.setText(R.id.tv_tag, item.name);
        ImageView ivTag = helper.getView(R.id.iv_tag);

        // The icon path is appended to MapiConfig.URL_ROOT_PUBLIC; when the icon is empty, nothing
        // is loaded and the image view is hidden.
        if (!StringUtil.isEmpty(item.icon)) {
            ImageLoaderManager.loadImage(mContext, MapiConfig.URL_ROOT_PUBLIC + item.icon, ivTag);
        }

        ivTag.setVisibility(StringUtil.isEmpty(item.icon) ? View.GONE : View.VISIBLE);

        CheckBox checkBox = helper.getView(R.id.checkBox);
        // Restoring the checked state from the bean on every bind keeps a recycled row from
        // showing another item's state.
        checkBox.setChecked(item.isChecked);
        helper.addOnClickListener(R.id.checkBox);
        checkBox.setTag(item);

    }
}
