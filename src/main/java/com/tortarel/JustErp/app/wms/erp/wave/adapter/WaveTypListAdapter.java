/*
 * Shows wave types as selectable icon tiles in a RecyclerView and tracks which are chosen.
 * changeListData loads the types and restores the last saved choice from shared preferences,
 * clicks toggle items, and getSelectedPositions returns the final choice. The item whose href is
 * "0" acts as "all": picking it clears every other pick, and picking any other item clears it.
 * Items with href "99" or "101" never toggle and go to the OnFunctionItemClickListener instead.
 * Each NavInfo's selected flag and mSelectedPositions are kept in step by these methods.
 */
package com.tortarel.JustErp.app.wms.erp.wave.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.com.AvatarImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WaveTypListAdapter extends RecyclerView.Adapter {
    private List<NavInfo> mData;
    private LayoutInflater mInflater;
    private Context mCtx;
    /**
     * Holds the indices into mData of picked items. It stays null until changeListData runs, so
     * that call must come before any click or getSelectedPositions.
     */
    private List<Integer> mSelectedPositions;

    public void setOnFunctionItemClickListener(OnFunctionItemClickListener listener) {
        this.onFunctionItemClickListener = listener;
    }

    private OnFunctionItemClickListener onFunctionItemClickListener;

    public WaveTypListAdapter(Context context) {
        this.mCtx = context;
        this.mData = new ArrayList<>();
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_commom_icon_text, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.bindData(position, mData.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * A null list becomes an empty one. When nothing is saved, the "0" item is preselected;
     * otherwise each saved id selects the first item with that href. For example, saved
     * [{"id":"3"},{"id":"5"}] against hrefs ["0","3","5"] selects positions 1 and 2, and saved ids
     * with no match are skipped.
     */
    public void changeListData(List<NavInfo> listData) {
        this.mData = listData;
        if (listData == null) {
            this.mData = new ArrayList<>();
        }
        if (this.mSelectedPositions == null) {
            this.mSelectedPositions = new ArrayList<>();
        }
        this.mSelectedPositions.clear();
        String localData = JustSP.get().getString("key_local_wave_type_list");
        if (TextUtils.isEmpty(localData)) {
            for (int i = 0; i < mData.size(); i++) {
                if (TextUtils.equals(mData.get(i).getHref(), "0")) {
                    mData.get(i).setSelected(true);
                    this.mSelectedPositions.add(i);
                }
            }
        } else {
            JSONArray jsonArray = JSONArray.parseArray(localData);
            for (int i = 0; i < jsonArray.size(); i++) {
                String id = jsonArray.getJSONObject(i).getString("id");
                for (int j = 0; j < mData.size(); j++) {
                    if (TextUtils.equals(mData.get(j).getHref(), id)) {
                        mData.get(j).setSelected(true);
                        this.mSelectedPositions.add(j);
                        break;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        AvatarImageView navImg;
        TextView navText;
        ImageView selectImg;

        public ItemViewHolder(View itemView) {
            super(itemView);
            navImg = itemView.findViewById(R.id.common_icon_text_icon);
            selectImg = itemView.findViewById(R.id.common_icon_text_select);
            navText = itemView.findViewById(R.id.common_icon_text_text);
        }

        /**
         * The icon shows the item's value, or the first character of its text when the value is
         * empty, which then needs non-empty text. The tick shows, and both take the highlight
         * colour, only when the item is selected.
         */
        private void setSelectedImg(NavInfo item) {
            String iconValue = item.getValue();
            if (iconValue.equalsIgnoreCase("")) {
                iconValue = item.getText().substring(0, 1);
            }
            if (item.isSelected()) {
                selectImg.setVisibility(View.VISIBLE);
                navImg.setTextAndColor(iconValue, Color.parseColor("#00ADF1"));
                selectImg.setColorFilter(Color.parseColor("#00ADF1"));
            } else {
                navImg.setTextAndColor(iconValue, Color.parseColor("#C9C9C9"));
                selectImg.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * The click handler keeps the position from bind time, and notifyDataSetChanged after each
         * change rebinds every row with fresh positions.
         */
        public void bindData(final int position, final NavInfo info) {
            navText.setText(info.getText());
            setSelectedImg(info);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.equals(info.getHref(), "99") || TextUtils.equals(info.getHref(), "101")) {
                        if (onFunctionItemClickListener != null) {
                            onFunctionItemClickListener.onFuncItemClick(position, info);
                        }
                        return;
                    }
                    // Picking a normal item while "0" is picked unselects "0" and drops its index
                    // before adding this one. Picking "0" unselects every other item and leaves
                    // only its own index.
                    info.setSelected(!info.isSelected());
                    if (info.isSelected()) {
                        if (TextUtils.equals((info.getHref()), "0")) {
                            mSelectedPositions.clear();
                            markAllUnSelectedExceptAll();
                        } else {
                            int index = getAllTypeIndex();
                            if (index >= 0) {
                                mSelectedPositions.remove((Integer) index);
                                mData.get(index).setSelected(false);
                            }
                        }
                        // This add comes after the clearing above so that the item just picked
                        // survives it.
                        mSelectedPositions.add(position);
                    } else {
                        if (mSelectedPositions.contains(position)) {
                            // The Integer cast makes remove drop the stored position value rather
                            // than the element at that slot, as it also does for the "all" index
                            // above.
                            mSelectedPositions.remove((Integer) position);
                        }
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Returns the first index whose href is "0", or -1 when there is no such item, in which case
     * the click path has nothing to deselect.
     */
    private int getAllTypeIndex() {
        for (int i = 0; i < mData.size(); i++) {
            if (TextUtils.equals("0", mData.get(i).getHref())) {
                return i;
            }
        }
        return -1;
    }

    private void markAllUnSelectedExceptAll() {
        for (NavInfo info : mData) {
            if (!TextUtils.equals("0", info.getHref())) {
                info.setSelected(false);
            }
        }
    }

    /**
     * Sorts mSelectedPositions in place, then keeps only positions whose item is still selected
     * and is not a "99" or "101" function item, so the result is ascending.
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> finalSelectedPositions = new ArrayList<>();
        Collections.sort(mSelectedPositions);
        for (Integer pos : mSelectedPositions) {
            NavInfo info = mData.get(pos);
            if (info.isSelected()) {
                if (TextUtils.equals(info.getHref(), "99") || TextUtils.equals(info.getHref(), "101")) {
                    continue;
                }
                finalSelectedPositions.add(pos);
            }
        }
        return finalSelectedPositions;
    }

    /**
     * Receives taps on the "99" and "101" items with their position and data; the adapter changes
     * no selection for these items.
     */
    public interface OnFunctionItemClickListener {
        void onFuncItemClick(int pos, NavInfo info);
    }
}
