/*
 * Turns a list of QcSkuItem records into list rows inside a BaseActivity. changeListData swaps in
 * the items together with a SKU-to-bin map, purchase-order items, per-SKU unreceived counts and
 * the serial-number mode, then refreshes the list. getView reuses a HoldView stored in the row's
 * tag. It fills in SKU code and quantity, properties, bin, batch or name, QC counts and serial
 * count, and adds an over/short figure when purchase-order items exist. A long press on the
 * serial-number area passes the row position to the updateSn callback set through setUpdateSn.
 */
package com.tortarel.JustErp.app.wms.erp.incount.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.QcSkuItem;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

public class ErpIncountListViewAdapter extends BaseAdapter {
    private BaseActivity mContext;
    private List<QcSkuItem> mMenuList;
    private LayoutInflater inflater;
    private JSONArray _POItems = new JSONArray();
    private JSONObject _UnIoItems = new JSONObject();
    private HashMap<String, String> bins = new HashMap<>();

    /**
     * The context must be a BaseActivity, because this cast and the later gotoShowImgAct calls
     * depend on it; any other Context throws ClassCastException.
     */
    public ErpIncountListViewAdapter(Context context, List<QcSkuItem> list) {
        mContext = (BaseActivity) context;
        mMenuList = list;
        inflater = mContext.getLayoutInflater();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return mMenuList.size();
    }

    /**
     * The maps and arrays replace the current ones by reference. getView treats a null bins map or
     * null pOItems as empty, and reads unIoItems only when pOItems has entries.
     */
    public void changeListData(List<QcSkuItem> list, HashMap<String, String> bins, JSONArray pOItems, JSONObject unIoItems, boolean isSn, int snQty) {
        mMenuList = list;
        this.bins = bins;
        this._POItems = pOItems;
        this._UnIoItems = unIoItems;
        this.isInputSn = isSn;
        this.snQty = snQty;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        QcSkuItem item = mMenuList.get(position);
        // A fresh HoldView is built on every call, but the recycled row's tag replaces it when
        // convertView is given, so only a newly inflated row uses it.
        HoldView hv = new HoldView();
        if (convertView != null) {
            hv = (HoldView) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.layout_erp_incount_qc_item, null);
            hv.skuIdText = (TextView) convertView.findViewById(R.id.menu_item_sku);
            hv.infoText = (TextView) convertView.findViewById(R.id.menu_item_info);
            hv.numTxt = (TextView) convertView.findViewById(R.id.menu_item_num);
            hv.showXTxt = (TextView) convertView.findViewById(R.id.menu_item_xxx);
            hv.skuImg = (ImageView) convertView.findViewById(R.id.sku_item_img);
            hv.binsTxt = (TextView) convertView.findViewById(R.id.menu_item_skuInfo);
            hv.batchIdInfoTxt = (TextView) convertView.findViewById(R.id.menu_item_batch_info);
            hv.menu_item_sn = (TextView) convertView.findViewById(R.id.menu_item_sn);
            hv.layout_sn = (LinearLayout) convertView.findViewById(R.id.layout_sn);
            hv.mTvSkuName = (TextView) convertView.findViewById(R.id.tv_sku_name);
            hv.lackOrder = (TextView) convertView.findViewById(R.id.lack_order_tv);
            hv.mQcStatusNum = (TextView) convertView.findViewById(R.id.tv_qc_status_num);
            convertView.setTag(hv);
        }
        // The lack-order line needs three things: a positive lackOrder, the
        // IsPurchaseInAutoMatchOutOrder config flag, and the incount_match_lack_order preference,
        // which defaults to false.
        if (item.lackOrder > 0 && WmsConfig.getInstance().getConfig().IsPurchaseInAutoMatchOutOrder && JustSP.get().getBoolean("incount_match_lack_order", false)) {
            hv.lackOrder.setVisibility(View.VISIBLE);
            hv.lackOrder.setText("缺货数(单)/匹配数(单):" + item.lackOrder + "/" + DecimalUtil.getShowBigDecimal(item.qty));
        } else {
            hv.lackOrder.setVisibility(View.GONE);
        }
        hv.layout_sn.setVisibility(isInputSn ? View.VISIBLE : View.GONE);
        hv.infoText.setText(item.properties);
        // The SKU code is followed by a grey x and the quantity in red, built as HTML and rendered
        // through Html.fromHtml.
        String s = item.skuId + "<font color='#535353'> x </font><font color='#FF0000'>" + DecimalUtil.getShowBigDecimal(item.qty) + "</font>";
        hv.skuIdText.setText(Html.fromHtml(s));
        hv.showXTxt.setVisibility(View.GONE);
        hv.numTxt.setVisibility(View.GONE);
        mContext.gotoShowImgAct(item.skuId, hv.skuImg, false);
        // A missing map and a SKU absent from it both leave the bin text empty, so a recycled row
        // does not keep another SKU's bin.
        if (bins != null) {
            if (bins.containsKey(item.skuId)) {
                hv.binsTxt.setText(bins.get(item.skuId));
            } else {
                hv.binsTxt.setText("");
            }
        } else {
            hv.binsTxt.setText("");
        }
        // The serial count shown is the item's own snQty, copied into the adapter field; zero or
        // less shows 序列号：- instead.
        snQty = item.snQty;
        hv.menu_item_sn.setText(snQty > 0 ? ("序列号：" + snQty) : "序列号：-");
        hv.batchIdInfoTxt.setText(item.batchInfo);
        // Batch info and name share one slot: with batch info the batch line shows and the name
        // hides, otherwise the name shows.
        hv.batchIdInfoTxt.setVisibility(!StringUtil.isEmpty(item.batchInfo) ? View.VISIBLE : View.GONE);
        hv.mTvSkuName.setVisibility(StringUtil.isEmpty(item.batchInfo) ? View.VISIBLE :View.GONE);
        // The QC good and defective counts appear only when WMSInCountQCVersion is on; they are
        // formatted through the qc_inout_num string with qualityQty and defectiveQty.
        hv.mQcStatusNum.setVisibility(WmsConfig.getInstance().getConfig().WMSInCountQCVersion?View.VISIBLE:View.GONE);
        hv.mQcStatusNum.setText(mContext.getResources().getString(R.string.qc_inout_num,item.qualityQty,item.defectiveQty));
        if (!StringUtil.isEmpty(item.name)) {
            hv.mTvSkuName.setText(item.name);
        } else {
            hv.mTvSkuName.setText("");
        }
        // Over/short shows only when purchase-order items exist. Example: qty 5 against 3
        // unreceived gives del 2, shown in red as 超2. Otherwise the negated del follows 差- in semi-transparent
        // black (alpha 0x60).
        if (_POItems != null && _POItems.size() > 0) {
            BigDecimal unIoCount = _UnIoItems.getBigDecimal(item.skuId);
            BigDecimal del = DecimalUtil.subtract(item.qty, unIoCount);
            // tv_del is looked up on each bind rather than held in HoldView.
            TextView tv_del = (TextView) convertView.findViewById(R.id.tv_del);
            if (DecimalUtil.greaterThanZero(del)) {
                tv_del.setTextColor(Color.RED);
                tv_del.setText("超" + del);
            } else {
                tv_del.setTextColor(0x60000000);
                tv_del.setText("差-" + del.negate());
            }
        }
        // The listener is set again on every bind, so position matches the row's current data.
        // Returning false reports the long press as not consumed.
        hv.layout_sn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mUpdateSn.update(position);
                return false;
            }
        });
        return convertView;
    }

    private boolean isInputSn = false;
    private int snQty = 0;
    private updateSn mUpdateSn;

    public void setUpdateSn(updateSn updateSn) {
        this.mUpdateSn = updateSn;
    }

    /**
     * Callback for a long press on a row's serial-number area; it receives the row position.
     */
    public interface updateSn {
        void update(int position);
    }

    /**
     * Child views of one row, kept in the row's tag so recycled rows skip the findViewById
     * lookups.
     */
    class HoldView {
        public TextView lackOrder;
        public TextView mQcStatusNum;
        // 右侧
        public TextView skuIdText;
        // 右侧
        public TextView infoText;
        // 总量的文本
        public TextView numTxt, batchIdInfoTxt;
        // 总量的乘号
        public TextView showXTxt;
        // 商品图片
        public ImageView skuImg;
        // sku仓位信息
        public TextView binsTxt;
        public LinearLayout layout_sn;
        public TextView menu_item_sn;
        public TextView mTvSkuName;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
