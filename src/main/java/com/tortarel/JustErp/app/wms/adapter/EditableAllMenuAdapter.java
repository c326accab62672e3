/*
 * Feeds a RecyclerView listing menu entries, each with an icon, a name and an add button. Data
 * arrives through refreshData, and each created holder sizes its left padding from the screen
 * width. bindData chooses the icon source by whether the entry has a parent href. Taps on the add
 * button go to the listener set with setOnItemSelectedListener together with the bound position
 * and entry; if no listener is set, taps do nothing.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnoto.util.DensityUtil;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.utils.AssetsUtil;
import com.tortarel.JustErp.lib.utils.ResourceUtils;
import com.tortarel.JustErp.lib.utils.Tools;
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil;

import java.util.List;

import net.jaltador.small.Small;

public class EditableAllMenuAdapter extends RecyclerView.Adapter {
    private LayoutInflater mInflater;
    private Context mCtx;
    private List<NavInfo> mData;
    private onItemSelectedListener onItemSelectedListener;

    public void setOnItemSelectedListener(onItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public EditableAllMenuAdapter(Context ctx) {
        this.mCtx = ctx;
        mInflater = LayoutInflater.from(ctx);
    }


    /**
     * The caller's list is kept as is. Until this is first called mData is null and getItemCount
     * reports zero, so onBindViewHolder never reaches mData.get.
     */
    public void refreshData(List<NavInfo> list) {
        mData = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching it gives the row the parent's layout
        // params while RecyclerView adds it itself.
        return new ItemViewHolder(mInflater.inflate(R.layout.adapter_all_menu_select_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).bindData(position, mData.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public interface onItemSelectedListener {
        public void onItemSelected(int pos, NavInfo info);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        View layout;
        TextView navTV;
        ImageView navIV;
        TextView addBtn;
        View bottomLine;
        View LineLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            navTV = itemView.findViewById(R.id.item_name);
            navIV = itemView.findViewById(R.id.item_icon);
            addBtn = itemView.findViewById(R.id.add_btn);
            bottomLine = itemView.findViewById(R.id.lb_line);
            LineLayout = itemView.findViewById(R.id.line_group);

            // Centres a 45dp icon within a quarter of the screen width; e.g. a 1080px screen at
            // density 3 gives 270 - 135 = 135, so the left padding is 67px.
            int width = (ScreenUtil.getInstance(Small.getContext()).getScreenWidth() / 4) - DensityUtil.dip2px(mCtx, 45);
            int distance = width / 2;

            itemView.setPadding(distance, 0, 0, 0);

            // Half the icon width, used as the line group's left margin; with 135px icons that is
            // 67px.
            int dis = DensityUtil.dip2px(mCtx, 45) / 2;

            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) LineLayout.getLayoutParams();
            params1.leftMargin = dis;
            params1.topMargin = 0;
            params1.rightMargin = 0;
            params1.bottomMargin = 0;

            LineLayout.setLayoutParams(params1); //设置布局参数
        }

        public void bindData(final int position, final NavInfo data) {
            // An empty parent href marks a top-level entry, which hides the connecting line group
            // and takes its icon from assets.
            if (TextUtils.isEmpty(data.getParentHref())) {
                navTV.setText(data.getText());

                navIV.setPadding(0, 0, 0, 0);
                // The asset path is built from Tools.getPingYin of the entry text, and ic_launcher
                // is passed as the default image.
                String file = "menuicon/menu_" + Tools.getPingYin(data.getText()) + ".png";
                AssetsUtil.loadImage(mCtx, file, R.mipmap.ic_launcher, navIV);

                LineLayout.setVisibility(View.GONE);
            } else {
                // Child entries get 5dp of padding that shrinks the icon, and their icon is a
                // resource looked up by the name "menu_" plus the href.
                int padding = DensityUtil.dip2px(mCtx, 5);
                navIV.setPadding(padding, padding, padding, padding);

                String href = data.getHref();
                String text = data.getText();

                navTV.setText(text);

                String file = "menu_" + data.getHref();
                int source = ResourceUtils.getResource(mCtx, file);
                AssetsUtil.loadResource(mCtx, source, R.mipmap.ic_launcher, navIV);
                LineLayout.setVisibility(View.VISIBLE);
                // The last child hides its bottom line so the connector does not run past the
                // group.
                bottomLine.setVisibility(data.isLast() ? View.GONE : View.VISIBLE);
            }

            // An entry that is already selected shows the selected state and is disabled, so the
            // same entry cannot be added twice.
            addBtn.setSelected(data.isSelected());
            addBtn.setEnabled(!data.isSelected());

            // A new listener replaces the old one on every bind, capturing this bind's position
            // and entry.
            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemSelectedListener != null) {
                        long clcikTime = System.currentTimeMillis();
                        onItemSelectedListener.onItemSelected(position, data);
                    }
                }
            });
        }
    }
}
