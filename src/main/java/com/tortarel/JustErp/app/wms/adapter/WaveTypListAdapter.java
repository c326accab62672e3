/*
 * Shows NavInfo entries as icon-and-text rows that act as a multi-select list of wave types, where
 * the entry whose href is "0" is an "all" choice that excludes every other choice. changeListData
 * swaps in new data and restores the selection from a JSON list saved under a JustSP setting; when
 * nothing is saved, it selects the "0" entry. Row clicks toggle each NavInfo's selected flag and
 * keep mSelectedPositions in step with it. Entries with href "99" or "101" are never toggled;
 * their clicks go to the listener instead. changeListData has to run before any click or
 * getSelectedPositions call, because it is what creates mSelectedPositions.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.com.AvatarImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WaveTypListAdapter extends RecyclerView.Adapter {

    private Context mCtx;
    private List<NavInfo> mData;
    private LayoutInflater mInflater;
    /**
     * Only clicks on the href "99" and "101" entries reach this listener; other clicks change the
     * selection inside the adapter.
     */
    private OnFunctionItemClickListener onFunctionItemClickListener;

    /**
     * Positions of selected rows, kept alongside each NavInfo's selected flag;
     * getSelectedPositions checks the flag again before returning a position.
     */
    private List<Integer> mSelectedPositions;

    public interface OnFunctionItemClickListener{
        void onFuncItemClick(int position, NavInfo navInfo);
    }

    public void  setOnFunctionItemClickListener(OnFunctionItemClickListener onFunctionItemClickListener){
        this.onFunctionItemClickListener = onFunctionItemClickListener;
    }
    public WaveTypListAdapter(Context context) {
        mCtx = context;
        mData = new ArrayList<>();
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(mInflater.inflate(R.layout.item_commom_icon_text, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder)
            ((ItemViewHolder) holder).bindData(position, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }


    /**
     * Flags are only set to true here and never cleared, so NavInfo objects passed in keep any
     * selection they already carry, even though the position list starts empty.
     */
    public void changeListData(List<NavInfo> navInfos){
        mData = navInfos;
        if (mData == null) {
            mData = new ArrayList<>();
        }

        if (mSelectedPositions == null) {
            mSelectedPositions = new ArrayList<>();
        }
        mSelectedPositions.clear();

        // The saved value is read as a JSON array of objects whose "id" is matched against href;
        // for example [{"id":"2"},{"id":"5"}] selects the entries with href "2" and "5", and ids
        // with no matching entry are skipped.
        String localWaveTypes = JustSP.getInstance().getJustSetting("key_local_wave_type_list");
        if (TextUtils.isEmpty(localWaveTypes)) {
            for (int i = 0; i < mData.size(); i++) {
                if (TextUtils.equals(mData.get(i).getHref(), "0")) {
                    mData.get(i).setSelected(true);
                    mSelectedPositions.add(i);
                }
            }
        } else {
            JSONArray localArray = JSONArray.parseArray(localWaveTypes);
            for (int i = 0; i < localArray.size(); i++) {
                String type = localArray.getJSONObject(i).getString("id");
                for (int j = 0; j < mData.size(); j++) {
                    if (TextUtils.equals(mData.get(j).getHref(), type)) {
                        mData.get(j).setSelected(true);
                        mSelectedPositions.add(j);
                        // Stops at the first entry with a matching href, so each saved id selects
                        // one row at most.
                        break;
                    }
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Index of the first "0" ("all") entry, or -1 when the list has none.
     */
    private int getAllTypeIndex() {
        for (int i = 0; i < mData.size(); i++) {
            if (TextUtils.equals("0", mData.get(i).getHref())) return i;
        }
        return -1;
    }

    /**
     * Clears the flags only; mSelectedPositions is left alone, so the caller clears that list
     * itself.
     */
    private void markAllUnSelectedExceptAll() {
        for (NavInfo navInfo : mData) {
            if (!TextUtils.equals("0", navInfo.getHref()))
                navInfo.setSelected(false);
        }
    }

    /**
     * Sorts the shared list in place and returns positions in ascending order. It skips entries
     * whose flag is now false and the two action hrefs; for example, a stored [3,1] where row 3
     * has href "99" returns [1].
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> list = new ArrayList<>();
        Collections.sort(mSelectedPositions);
        for (Integer integer : mSelectedPositions) {
            NavInfo info = mData.get(integer);
            if (!info.isSelected()) continue;
            if (TextUtils.equals(info.getHref(), "99") ||
                    TextUtils.equals(info.getHref(), "101"))
                continue;
            list.add(integer);
        }

        return list;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        AvatarImageView navImg;
        ImageView selectImg;
        TextView navText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            navImg = (AvatarImageView) itemView.findViewById(R.id.common_icon_text_icon);
            selectImg = (ImageView) itemView.findViewById(R.id.common_icon_text_select);
            navText = (TextView) itemView.findViewById(R.id.common_icon_text_text);
        }

        /**
         * The badge shows the entry's value, or the first character of its text when the value is
         * empty. Selected rows are drawn in blue with a visible, tinted check mark; unselected
         * rows are drawn in grey with the check mark INVISIBLE, so the row layout does not shift.
         */
        private void setSelectedImg(NavInfo navInfo) {
            String code = "";
            if (!navInfo.getValue().equalsIgnoreCase("")) {
                code = navInfo.getValue();
            } else {
                code = navInfo.getText().substring(0, 1);
            }

            if (navInfo.isSelected()) {
                selectImg.setVisibility(View.VISIBLE);
                navImg.setTextAndColor(code, Color.parseColor("#00ADF1"));
                selectImg.setColorFilter(Color.parseColor("#00ADF1"));
            } else {
                navImg.setTextAndColor(code, Color.parseColor("#C9C9C9"));
                selectImg.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * position is captured when the row is bound, and the listener is replaced on every bind
         * so a reused view acts on its current item.
         */
        public void bindData(final int position, final NavInfo info) {
            navText.setText(info.getText());
            setSelectedImg(info);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (TextUtils.equals(info.getHref(), "99") || TextUtils.equals(info.getHref(), "101")) {
                        if (onFunctionItemClickListener != null)
                            onFunctionItemClickListener.onFuncItemClick(position, info);
                    } else {
                        info.setSelected(!info.isSelected());
                        if (info.isSelected()) {
                            // Picking "all" drops every other selection; "all" itself keeps its
                            // flag and is added back to the list further down.
                            if (TextUtils.equals(info.getHref(), "0")) {
                                mSelectedPositions.clear();
                                markAllUnSelectedExceptAll();
                            } else {
                                //如果已经选中了全部
                                int allTypeIndex = getAllTypeIndex();
                                // Picking any other entry deselects "all" and removes it from the
                                // position list, if the list has an "all" entry.
                                if(allTypeIndex>=0){
                                    mSelectedPositions.remove(Integer.valueOf(allTypeIndex));
                                    mData.get(allTypeIndex).setSelected(false);
                                }
                            }
                            mSelectedPositions.add(position);
                        } else {
                            mSelectedPositions.remove(Integer.valueOf(position));
                        }
                        // Refreshes every row, because one click can change the checked state of
                        // more than one row.
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
