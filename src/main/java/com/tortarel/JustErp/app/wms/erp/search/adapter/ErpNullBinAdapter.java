/*
 * Shows a two-level list. Each outer row displays a model's title and holds an inner four-column
 * grid of that model's bins. The adapter keeps the list and context passed to its constructor. On
 * each bind it builds a new ErpNullBinSecondLevelAdapter from the model's bins and attaches it to
 * the row's inner RecyclerView.
 */
package com.tortarel.JustErp.app.wms.erp.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.ErpNullBinModel;

import java.util.List;

public class ErpNullBinAdapter extends RecyclerView.Adapter<ErpNullBinAdapter.ViewHodle> {

    private List<ErpNullBinModel> datas;

    private Context context;


    public ErpNullBinAdapter(List<ErpNullBinModel> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public ViewHodle onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        return new ViewHodle(LayoutInflater.from(context).inflate(R.layout.item_null_bin,parent,false));
    }

    @Override
    public void onBindViewHolder(ViewHodle holder, int position) {

        ErpNullBinModel erpNullBinModel = datas.get(position);

        holder.mMenuTitle.setText(erpNullBinModel.getTitle());

        // A new layout manager and a new adapter are set on every bind, so a recycled row drops
        // the bins of its previous position.
        holder.mBinDetail.setLayoutManager(new GridLayoutManager(context,4));

        ErpNullBinSecondLevelAdapter erpNullBinSecondLevelAdapter = new ErpNullBinSecondLevelAdapter(erpNullBinModel.getBins(),context);

        holder.mBinDetail.setAdapter(erpNullBinSecondLevelAdapter);

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return datas == null ?0:datas.size();
    }

    class ViewHodle extends RecyclerView.ViewHolder{

        private TextView mMenuTitle;
        private RecyclerView mBinDetail;

        public ViewHodle(View itemView) {
            super(itemView);
            mMenuTitle = itemView.findViewById(R.id.menu_title);
            mBinDetail = itemView.findViewById(R.id.bin_detail);
        }
    }
}
