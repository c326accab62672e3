/*
 * Shows one page of a list of order maps in a ListView. Each row shows the order's idx, a
 * picked/total quantity and a background colour chosen by its status. Page index and page size are
 * fixed at construction, and every position the list asks for is shifted by mIndex * mPageSize
 * into the full list. changeListData swaps in a new list along with the io_id of the current
 * order. Only that order's picked_qty is shown; every other order shows 0 picked.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 类名 ErpQuickSaleOrderAdapter<br/>
 * 类描述  极速拣货中，单拆单的listview中的adapter<br/>
 */
public class ErpQuickSaleOrderAdapter extends BaseAdapter {
    private BaseActivity mContext;
    private LayoutInflater inflater;

    private List<HashMap<String, String>> mMenuList = null;

    /**
     * Zero-based number of the page this adapter shows.
     */
    private int mIndex = 0;

    private int mPageSize;

    /**
     * Height in pixels given to every inflated row.
     */
    private int mHeight;

    /**
     * io_id of the order being picked. It stays null until changeListData is called, so before
     * that no row shows picked progress.
     */
    private String mCurrentOrder;

    @SuppressWarnings("unchecked")
    public ErpQuickSaleOrderAdapter(Context context, List<HashMap<String, String>> list, int index, int pagesize, int height) {
        mContext = (BaseActivity) context;
        mMenuList = list;
        inflater = mContext.getLayoutInflater();
        mIndex = index;
        mPageSize = pagesize;
        mHeight = height;
    }

    @Override
    public int getCount() {
        // Returns a full page unless the list ends within this page. For example, with 23 items
        // and page size 10, pages 0 and 1 give 10 and page 2 gives 23 - 20 = 3.
        if (mMenuList.size() <= (mIndex + 1) * mPageSize) {
            return mMenuList.size() - mIndex * mPageSize;
        }
        return mPageSize;
    }

    @Override
    public Object getItem(int position) {
        // Translates the page-local position into an index in the full list. For example, position
        // 4 on page 2 with page size 10 reads item 24.
        return mMenuList.get(position + mIndex * mPageSize);
    }

    @Override
    public long getItemId(int position) {
        return position + mIndex * mPageSize;
    }

    public void changeListData(List<HashMap<String, String>> list, String current) {
        mMenuList = list;
        mCurrentOrder = current;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int p = position + mIndex * mPageSize;
        final HashMap<String, String> map = mMenuList.get(p); // 获取下标对应数据
        HoldView holdView = new HoldView();
        // A new row is inflated on every call and given the fixed height mHeight; convertView is
        // not reused.
        convertView = inflater.inflate(R.layout.item_quick_sale_order, null);
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mHeight);
        convertView.setLayoutParams(param);
        holdView.tv_quick_sale_order_number = (TextView) convertView.findViewById(R.id.tv_quick_sale_order_number);
        holdView.tv_quick_sale_order_qty = (TextView) convertView.findViewById(R.id.tv_quick_sale_order_qty);
        holdView.layout_quick_sale_order = (RelativeLayout) convertView.findViewById(R.id.layout_quick_sale_order);

        if (map.containsKey("idx")) {
            holdView.tv_quick_sale_order_number.setText(map.get("idx"));
        }
        if (map.containsKey("qty")) {
            // Only the current order shows its picked_qty; the others show 0 out of qty. The map
            // must hold io_id whenever it holds qty.
            if (map.get("io_id").equals(mCurrentOrder)) {
                holdView.tv_quick_sale_order_qty.setText(map.get("picked_qty") + "/" + map.get("qty"));
            } else {
                holdView.tv_quick_sale_order_qty.setText("0" + "/" + map.get("qty"));
            }
        }
        if (map.containsKey("status") && !StringUtil.isEmpty(map.get("status"))) {

            String status = map.get("status");
            try {
                // Status colours are applied only on JELLY_BEAN or later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    switch (status) {
                        case "WAIT_SEND":
                            holdView.layout_quick_sale_order.setBackgroundColor(Color.parseColor("#00aaee"));
                            break;
                        case "SENDING":
                            holdView.layout_quick_sale_order.setBackgroundColor(Color.parseColor("#999999"));
                            break;
                        // 拣货完成
                        case "WAIT_ARRIVAL":
                            holdView.layout_quick_sale_order.setBackgroundColor(Color.parseColor("#999999"));
                            break;
                        case "REMOVED":
                            // A removed order counts as fully picked, so its quantity text is
                            // overwritten as qty/qty whatever picked_qty holds.
                            holdView.tv_quick_sale_order_qty.setText(map.get("qty") + "/" + map.get("qty"));
                            holdView.layout_quick_sale_order.setBackgroundColor(Color.parseColor("#34AF35"));
                            break;
                        // CANCELLED and DELETE fall through to the same red background.
                        case "CANCELLED":
                        case "DELETE":
                            holdView.layout_quick_sale_order.setBackgroundColor(Color.parseColor("#FF0000"));
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.getMessage().length();
            }

        }

        return convertView;
    }

    class HoldView {
        private TextView tv_quick_sale_order_number;// 订单号
        private TextView tv_quick_sale_order_qty;// 未拣数量
        private RelativeLayout layout_quick_sale_order;
    }

}
