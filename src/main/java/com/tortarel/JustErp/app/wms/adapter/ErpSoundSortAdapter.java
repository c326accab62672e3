/*
 * Shows sound options as a RecyclerView of checkbox rows, one per SoundNode in the caller's list,
 * which is held as given. Each node's checked flag feeds the checkbox and also receives the new
 * state when the box is tapped. The optional onSwitchListner then gets the node id and new state,
 * and all rows are redrawn.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;

import java.util.List;

/**
 * 声音设置
 */
public class ErpSoundSortAdapter extends RecyclerView.Adapter {


    private List<SoundNode> mData;
    private LayoutInflater mInflater;
    private Context mCtx;

    public ErpSoundSortAdapter(Context mCtx, List<SoundNode> mData) {
        this.mCtx = mCtx;
        mInflater = LayoutInflater.from(mCtx);
        this.mData = mData;
    }

    /**
     * One option row: id is what the listener receives, desc is the label, and checked is read at
     * bind time and updated on tap.
     */
    public static class SoundNode{
        public int id;
        public String desc;
        public boolean checked;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(mInflater.inflate(R.layout.adapter_sound_type_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            ((ItemHolder) holder).bindData(mData.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;
        TextView desc;

        public ItemHolder(View view) {
            super(view);
            checkBox = (CheckBox) view.findViewById(R.id.item_cb);
            desc = (TextView) view.findViewById(R.id.item_desc);
        }

        /**
         * The checked state is applied before the click listener is attached, and a click listener
         * does not fire on setChecked, so binding reports nothing.
         */
        public void bindData(SoundNode data){
            checkBox.setChecked(data.checked);
            desc.setText(data.desc);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the state the checkbox has already toggled to and stores it in the
                    // node, so it survives view recycling. The listener call is skipped when none
                    // is set.
                    data.checked = checkBox.isChecked();
                    if (onSwitchListner != null){
                        onSwitchListner.onSwitchChange(data.id,data.checked);
                    }
                    notifyDataSetChanged();
                }
            });
        }


    }


    private onSwitchListner onSwitchListner;
    public void setOnSwitchListner(ErpSoundSortAdapter.onSwitchListner onSwitchListner){
        this.onSwitchListner = onSwitchListner;
    }

    public interface onSwitchListner{
        void onSwitchChange(int id, boolean checked);
    }


}
