/*
 * Shows bin items as a bordered grid inside an inflated RecyclerView, and each cell renders its
 * desc as HTML. setBinList replaces the data, sets the column count and grid manager, and adds the
 * border decoration once; appendBinList merges new items into the same list. Both end in
 * refreshBinList, which trims each desc, pads a copy of the data with blank cells to fill the last
 * row, and hands that copy to the adapter. Double-clicking or long-pressing a cell that has a bin
 * code reports that code to the registered listener.
 */
package com.tortarel.JustErp.lib.style.bintable;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.listener.DoubleClickListener;
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter;
import com.tortarel.JustErp.lib.style.R;
import com.tortarel.JustErp.lib.style.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

import net.nightwhistler.htmlspanner.HtmlSpanner;

public class BinTableView extends RelativeLayout {
    private RecyclerView mTableRV;
    private List<BinItem> mData = new ArrayList<>();
    /**
     * Column count. It defaults to 3 and is replaced by setBinList; refreshBinList divides by it,
     * so it must stay above zero.
     */
    private int mClows = 3;

    private OnDoubleClickListener onDoubleClickListener;
    private OnLongClickListener onLongClickListener;
    /**
     * Double-click reporting is on when this flag or the PDAAutoFillBin config value is true.
     */
    private boolean canDoubleClick=false;
    public void setCanDoubleClick(boolean canDoubleClick){
        this.canDoubleClick=canDoubleClick;
    }
    public void setOnDoubleClickListener(OnDoubleClickListener onDoubleClickListener) {
        this.onDoubleClickListener = onDoubleClickListener;
    }

    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }
    private HtmlSpanner htmlSpanner;

    public BinTableView(Context context) {
        this(context, null);
    }

    public BinTableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private final boolean isTextCenter;
    private final float mTextMargin;
    private final float mTextMarginLeft;
    private final float mTextMarginRight;
    private final float mTextMarginTop;
    private final float mTextMarginBottom;
    public BinTableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array
                = context.obtainStyledAttributes(attrs, R.styleable.BinTableView, defStyleAttr,
                0);
        isTextCenter = array.getBoolean(R.styleable.BinTableView_text_center, false);
        mTextMargin = array.getDimension(R.styleable.BinTableView_text_margin,0);
        mTextMarginLeft = array.getDimension(R.styleable.BinTableView_text_margin_left,0);
        mTextMarginRight = array.getDimension(R.styleable.BinTableView_text_margin_right,0);
        mTextMarginTop = array.getDimension(R.styleable.BinTableView_text_margin_top,0);
        mTextMarginBottom = array.getDimension(R.styleable.BinTableView_text_margin_bottom,0);
        array.recycle();

        init();
    }


    private void init() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.view_bin_table_layout, this);
        mTableRV = findViewById(R.id.table_rv);
        mTableRV.clearFocus();
        htmlSpanner =new HtmlSpanner();
    }

    /**
     * Created by a field initializer, which runs after the super constructor, so getContext()
     * already returns the context. The adapter is attached to the RecyclerView only in
     * refreshBinList.
     */
    BaseRecyclerAdapter<BinItem> mAdapter = new BaseRecyclerAdapter<BinItem>(getContext(), R.layout.adapter_bin_table_layout) {
        @Override
        public void bindData(RecyclerViewHolder holder, int position, final BinItem item) {
            TextView textHolder = holder.getView(R.id.content_tv);
            holder.itemView.setTag(position);
            textHolder.setText(htmlSpanner.fromHtml(item.desc));
            ViewGroup.MarginLayoutParams layoutParams= (ViewGroup.MarginLayoutParams) textHolder.getLayoutParams();
            textHolder.setGravity(isTextCenter?Gravity.CENTER:Gravity.START);

            // A side margin above zero wins; otherwise the shared text_margin applies. With
            // text_margin 8 and text_margin_left 12, the margins are 12, 8, 8, 8. The values are
            // truncated to int pixels.
            layoutParams.setMargins(
                    (int) (mTextMarginLeft>0?mTextMarginLeft:mTextMargin),
                    (int) (mTextMarginTop>0?mTextMarginTop:mTextMargin),
                    (int) (mTextMarginRight>0?mTextMarginRight:mTextMargin),
                    (int) (mTextMarginBottom>0?mTextMarginBottom:mTextMargin)
            );
            holder.itemView.setOnClickListener(new DoubleClickListener() {
                @Override
                public void onDoubleClick(View v) {
                    if (WmsConfig.getInstance().getConfig().PDAAutoFillBin || canDoubleClick) {
                        // Blank padding cells have an empty bin and are skipped here, so listeners
                        // only receive real bin codes.
                        if (!TextUtils.isEmpty(item.bin)) {
                            if (onDoubleClickListener != null) {
                                onDoubleClickListener.onDoubleClick(item.bin);
                            }
                        }
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!TextUtils.isEmpty(item.bin)) {
                        if (onLongClickListener != null) {
                            onLongClickListener.onLongClick(item.bin);
                        }
                    }
                    // Returns true even for blank cells, so a long press is always consumed.
                    return true;
                }
            });
        }
    };
    int padding =0;
    /**
     * Empties only the adapter's list. mData keeps its items, so containsBin still finds them.
     */
    public void reset() {
        if (mAdapter != null) {
            mAdapter.clearList();
        }
    }

    /**
     * 添加bin
     */
    public void appendBinList(List<BinItem> binList) {
        // Null or empty input returns without refreshing the table.
        if (binList==null||binList.isEmpty()){
            return;
        }
        // An empty list takes the whole batch, keeping any duplicates inside it. Otherwise each
        // item is added only if no equal item (same bin and desc) is already present.
        if (mData.isEmpty()){
            mData.addAll(binList);
        }else {
            for (BinItem bin:binList){
                if (!mData.contains(bin)){
                    mData.add(bin);
                }
            }
        }
        refreshBinList();
    }


    /**
     * 刷新bin
     * @param binList
     * @param clows
     */
    public void setBinList(List<BinItem> binList,int clows) {
        // Empty input hides the view and leaves mData and the column count as they were.
        if (binList == null || binList.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        mData.clear();
        mData.addAll(binList);
        mClows = clows;
        // A new GridLayoutManager is set on every call; GridLayoutManager rejects a clows value
        // below 1.
        mTableRV.setLayoutManager(new GridLayoutManager(getContext(), clows));
        mTableRV.setNestedScrollingEnabled(false);
        //设置分割线
        if (mTableRV.getItemDecorationCount() == 0) {
            // Guarded by the count check so that repeated setBinList calls do not stack a second
            // border decoration.
            mTableRV.addItemDecoration(new TableItemDecoration());
        }
        refreshBinList();
    }

    public boolean containsBin(String binStr){
        if (StringUtil.isEmpty(binStr)) {
            return false;
        }
        if (mData != null && !mData.isEmpty()) {
            for (BinItem binItem : mData) {
                // Matches on bin code only, ignoring case. Padding cells never appear here because
                // they live only in the adapter's copy.
                if (StringUtil.equalsIgnoreCase(binItem.bin, binStr)) {
                    return true;
                }
            }
        }

        return false;
    }

    private void refreshBinList() {
        //去除desc首尾空白
        for (BinItem bin : mData) {
            bin.desc=bin.desc.trim();
        }

        // Number of blank cells needed to fill the last row. For example, 7 items in 3 columns
        // give 7 % 3 = 1, so 3 - 1 = 2 blanks and 9 cells; 6 items need none.
        int surplusBinSize=0;//需要补齐的bin数量
        int dataBinSize=mData.size();
        if (dataBinSize%mClows!=0){
            //补齐最后一行
            surplusBinSize=mClows-dataBinSize%mClows;
        }

        // Padding goes into a copy so that mData holds no blank cells, which keeps appendBinList's
        // duplicate check and containsBin limited to real items.
        List<BinItem> normalBins=new ArrayList<>(mData);
        //补齐
        List<BinItem> blankBins=new ArrayList<>();
        for (int i = 0; i < surplusBinSize; i++) {
            blankBins.add(new BinItem("",""));
        }
        normalBins.addAll(blankBins);
        // Attaching the adapter here covers appendBinList calls made before setBinList, since no
        // other method attaches it.
        mTableRV.setAdapter(mAdapter);
        mAdapter.clearAndAddList(normalBins);
    }

    /**
     * Both callbacks receive the non-empty bin code of the touched cell.
     */
    public interface OnDoubleClickListener {
        void onDoubleClick(String bin);
    }

    public interface OnLongClickListener {
        void onLongClick(String bin);
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }
}
