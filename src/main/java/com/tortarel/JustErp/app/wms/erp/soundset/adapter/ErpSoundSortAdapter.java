/*
 * Shows a list of SoundNode entries in a RecyclerView, each row a checkbox plus a text label. When
 * a row's checkbox is clicked, the new state is written back into that node's checked flag, and
 * then the node id and state are passed to an optional listener. The adapter keeps the caller's
 * list reference, so binding reads the same nodes that clicks change. The listener is read at
 * click time, so it can be set before or after the adapter is attached.
 */
package com.tortarel.JustErp.app.wms.erp.soundset.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.style.view.AutofitTextView;

import java.util.List;

public class ErpSoundSortAdapter extends RecyclerView.Adapter
{


    /**
     * One row's data: desc is the label text, checked sets the checkbox, and id is the value
     * handed to the listener.
     */
    public static class SoundNode {
        public String desc;
        public boolean checked;
        public int id;
    }

    private LayoutInflater mInflater;
    private List<SoundNode> mData;
    private Context mCtx;

    /**
     * Optional; while null, clicks still update the node but nothing is notified.
     */
    private onSwitchListner onSwitchListner;

    public interface onSwitchListner{
       void onSwitchChange(int id,boolean switch1);
    }

    public void setOnSwitchListner(onSwitchListner onSwitchListner) {
        this.onSwitchListner = onSwitchListner;
    }

    /**
     * Stores the given list reference without copying it; a null list is accepted and yields zero
     * rows.
     */
    public ErpSoundSortAdapter(Context context, List<SoundNode> data) {
        mCtx = context;
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(
                mInflater.inflate(R.layout.adapter_sound_type_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder created by onCreateViewHolder is an ItemHolder, so this check always passes
        // for this adapter.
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
        AutofitTextView desc;


        public ItemHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.item_cb);
            desc = (AutofitTextView) itemView.findViewById(R.id.item_desc);
        }

        /**
         * The checked state is set before the click listener is replaced, and setChecked does not
         * fire an OnClickListener, so rebinding a recycled row never triggers the callback; each
         * bind swaps in a listener bound to the current node.
         */
        public void bindData(final SoundNode data) {
            checkBox.setChecked(data.checked);
            desc.setText(data.desc);
            checkBox.setOnClickListener(view->{
                // Read after the click has toggled the box, so an unchecked row that is clicked
                // stores true and calls onSwitchChange(id, true).
                data.checked = checkBox.isChecked();
                if(onSwitchListner != null){
                    onSwitchListner.onSwitchChange(data.id, data.checked);
                }
            });
        }
    }

}
