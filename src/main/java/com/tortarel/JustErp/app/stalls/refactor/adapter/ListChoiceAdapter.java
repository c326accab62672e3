/*
 * Binds ItemModel entries to rows of item_list_choice_layout, each showing the item's text and
 * showing the image_next icon only when hasNext is true.
 */
package com.tortarel.JustErp.app.stalls.refactor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stalls.R;
import com.tortarel.JustErp.app.stalls.refactor.model.ItemModel;

public class ListChoiceAdapter extends BaseQuickAdapter<ItemModel, ListChoiceAdapter.ItemViewHolder> {

    public ListChoiceAdapter(Context context) {
        super(R.layout.item_list_choice_layout);
        // mContext is the field inherited from BaseQuickAdapter; it is assigned here from the
        // caller.
        mContext = context;
    }

    @Override
    protected void convert(ItemViewHolder helper, ItemModel item) {

        helper.bindViewData(item);

    }

    /**
     * Views are looked up once when the holder is created, so each bind only sets values on them.
     */
    public class ItemViewHolder extends BaseViewHolder {

        TextView mTvText;
        ImageView mImageNext;
        RelativeLayout mLayoutListChoice;

        public ItemViewHolder(View view) {
            super(view);
            mTvText = (TextView) view.findViewById(R.id.tv_text);
            mImageNext = (ImageView) view.findViewById(R.id.image_next);
            mLayoutListChoice = (RelativeLayout) view.findViewById(R.id.layout_list_choice);
        }

        public void bindViewData(ItemModel itemModel) {
            mTvText.setText(itemModel.text);
            // GONE rather than INVISIBLE, so rows without a next step reserve no space for the
            // icon.
            mImageNext.setVisibility(itemModel.hasNext ? View.VISIBLE : View.GONE);
        }
    }
}
