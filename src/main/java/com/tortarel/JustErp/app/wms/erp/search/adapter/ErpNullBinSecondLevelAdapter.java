/*
 * Fills a grid with one text cell for each element of a fastjson JSONArray. Each cell shows the
 * element's toString text. The constructor stores the array reference, not a copy. Edits made to
 * that array later show up only after the adapter is notified.
 */
package com.tortarel.JustErp.app.wms.erp.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.tortarel.JustErp.app.wms.R;

public class ErpNullBinSecondLevelAdapter extends RecyclerView.Adapter<ErpNullBinSecondLevelAdapter.ViewHolder> {

    private JSONArray jsonArray;

    private Context context;

    public ErpNullBinSecondLevelAdapter(JSONArray jsonArray, Context context) {
        this.jsonArray = jsonArray;
        this.context = context;
    }

    @Override
    public ErpNullBinSecondLevelAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ErpNullBinSecondLevelAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_nullbin_second_level,parent,false));
    }

    @Override
    public void onBindViewHolder(ErpNullBinSecondLevelAdapter.ViewHolder holder, int position) {

        // Each element is shown through toString, so a number element 12 shows as "12".
        holder.mBin.setText(jsonArray.get(position).toString());

    }

    @Override
    public int getItemCount() {
        // A null array gives an empty grid.
        return jsonArray == null ?0:jsonArray.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        private TextView mBin;

        public ViewHolder(View itemView) {
            super(itemView);
            mBin = itemView.findViewById(R.id.bin);
        }
    }

}
