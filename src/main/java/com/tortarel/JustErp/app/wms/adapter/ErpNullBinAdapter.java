/*
 * Renders a list where each ErpNullBinModel row shows its title above a nested RecyclerView. That
 * nested view lays out the row's bins in a four-column grid through ErpNullBinSecondLevelAdapter.
 * The outer list and the context are supplied once in the constructor and read again on every
 * bind.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.ErpNullBinModel;

import java.util.List;

public class ErpNullBinAdapter extends RecyclerView.Adapter<ErpNullBinAdapter.ViewHodle>{
    private List<ErpNullBinModel> datas;
    private Context context;

    public ErpNullBinAdapter(List<ErpNullBinModel> datas,Context context){
        this.datas=datas;
        this.context=context;
    }
    @Override
    public ViewHodle onCreateViewHolder(ViewGroup parent, int viewType) {

        ViewHodle hodle=new ViewHodle(LayoutInflater.from(context)
                .inflate(R.layout.item_null_bin,parent,false));

        return hodle;
    }

    @Override
    public void onBindViewHolder(ViewHodle hodle, int position) {
        ErpNullBinModel m=datas.get(position);
        hodle.mMenuTitle.setText(m.getTitle());
        // Each bind builds a fresh GridLayoutManager and a fresh inner adapter over m.getBins(),
        // so a recycled row never keeps the bins of the row it showed before.
        hodle.mBinDetail.setLayoutManager(new GridLayoutManager(context,4));
        ErpNullBinSecondLevelAdapter adapter=new ErpNullBinSecondLevelAdapter(m.getBins(),context);
        hodle.mBinDetail.setAdapter(adapter);

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        return datas==null?0:datas.size();
    }

    class ViewHodle extends RecyclerView.ViewHolder{
        private TextView mMenuTitle;
        private RecyclerView mBinDetail;

        public ViewHodle(View itemView) {
            super(itemView);
            mMenuTitle=itemView.findViewById(R.id.menu_title);
            mBinDetail=itemView.findViewById(R.id.bin_detail);

        }
    }
}
