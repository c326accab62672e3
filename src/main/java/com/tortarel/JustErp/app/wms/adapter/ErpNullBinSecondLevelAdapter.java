/*
 * Renders the bins of one ErpNullBinModel as single text cells, one per element of a fastjson
 * JSONArray. ErpNullBinAdapter creates a new instance for each outer row it binds.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.tortarel.JustErp.app.wms.R;

public class ErpNullBinSecondLevelAdapter extends RecyclerView.Adapter<ErpNullBinSecondLevelAdapter.ViewHolder>{
    private JSONArray jsonArray;
    private Context context;



    public ErpNullBinSecondLevelAdapter(JSONArray jsonArray,Context context){
        this.jsonArray=jsonArray;
        this.context=context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ViewHolder holder=new ViewHolder(LayoutInflater.from(context)
                                                .inflate(R.layout.item_nullbin_second_level,parent,false));


        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each element is shown through toString(), so non-string entries such as numbers appear
        // in their string form.
        String bin=jsonArray.get(position).toString();
        holder.mBin.setText(bin);
    }

    @Override
    public int getItemCount() {

        // A null array gives an empty grid instead of failing.
        return jsonArray==null?0:jsonArray.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private TextView mBin;
        public ViewHolder(View itemView) {
            super(itemView);
            mBin=itemView.findViewById(R.id.bin);
        }
    }
}
