/*
 * Lists recorded API requests in a RecyclerView, each row showing the request method, start time
 * and end time as three labelled lines. The list is held by reference, not copied, and a null list
 * gives zero items. A tap on a row is passed to an optional OnItemClickListener along with the row
 * view, its ApiRequestModel and its position.
 */
package com.tortarel.JustErp.app.about.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.about.R;
import com.tortarel.JustErp.lib.logic.model.log.ApiRequestModel;

import java.util.List;

public class RVLogAdapter extends RecyclerView.Adapter<RVLogAdapter.ViewHolder> {
    private List<ApiRequestModel> mData;
    private Context mContext;

    public RVLogAdapter(Context mContext, List<ApiRequestModel> data) {
        this.mContext = mContext;
        this.mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row take its layout params from the
        // RecyclerView without being added to it; RecyclerView adds the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_log, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The labels are Chinese for request method, request time and end time. The last line has
        // no trailing newline, so the text ends without a blank line.
        StringBuffer sb = new StringBuffer()
                .append("请求方法：" + mData.get(position).getUrl_method() + "\n")
                .append("请求时间：" + mData.get(position).getStart_time() + "\n")
                .append("结束时间：" + mData.get(position).getEnd_time());
        holder.mTvContent.setText(sb.toString());
        // A new click listener is set on every bind. The registered OnItemClickListener is read at
        // click time, so one set after binding still takes effect.
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no listener is registered, taps are ignored.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClicl(holder.itemView, mData.get(position), position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Guards against a null list passed to the constructor.
        return mData == null ? 0 : mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvContent;
        private LinearLayout ll;

        public ViewHolder(View itemView) {
            super(itemView);
            ll = itemView.findViewById(R.id.ll);
            mTvContent = itemView.findViewById(R.id.tv_content);
        }
    }

    /**
     * 点击接口 用于外部与内部互动
     */
    public interface OnItemClickListener {

        void onItemClicl(View view, ApiRequestModel data, int position);
    }

    /**
     * This stays null until setOnItemClickListener is called, and passing null turns click
     * forwarding off.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}
