/*
 * Binds inbound-count rows to a ListView and edits their quantities in place. There are two kinds
 * of row: SKU rows (TYPE_SKU), which show quantity, bin, price, serial count, batch, lack-order
 * and over/short information, and order-id rows (TYPE_IID), which show an id and a red quantity.
 * changeListData swaps in the list together with the bin map, PO items, unreceived quantities and
 * display flags, then redraws. When canEditNum is set, the edit dialog and the minus and plus
 * buttons all go through updateQty. updateQty writes the new quantity into the SkuItem, refreshes
 * the row's derived text and reports the item to the updateSn listener, which also gets the row
 * position on a long press of the serial-number area.
 */
package com.tortarel.JustErp.app.wms.erp.incount.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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
import com.tortarel.JustErp.app.wms.erp.incount.ui.dialog.ErpInCountEditDialog;
import com.tortarel.JustErp.app.wms.erp.otherinout.model.IIdBean;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.DataWrapperItem;
import com.tortarel.JustErp.lib.logic.model.SkuItem;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.QtyUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

/**
 * Rows are cached in HoldView or IIdViewHolder through the view tag, so a recycled view is reused
 * only for the same row type.
 */
public class ErpIncountListViewExAdapter extends BaseAdapter {
  private BaseActivity mContext;
  public static final int TYPE_SKU = 0;
  public static final int TYPE_IID = 1;
  private LayoutInflater inflater;
  private List<DataWrapperItem> mMenuList;
  /**
   * When this array is non-empty, each SKU row shows an over/short figure against _UnIoItems.
   */
  private JSONArray _POItems = new JSONArray();
  /**
   * Maps a skuId to the quantity that the row's own quantity is compared against in the over/short
   * text.
   */
  private JSONObject _UnIoItems = new JSONObject();
  /**
   * Receives long presses on the serial-number area and every quantity change made through
   * updateQty.
   */
  private updateSn mUpdateSn;
  private boolean isShowSkuCode;
  /**
   * 传进来Map集合，用于存放sku对应的货位
   */
  private HashMap<String, String> bins = new HashMap<String, String>();
  /**
   * Chooses which local preference key is checked before the price panel is shown.
   */
  private boolean isIncout;

  /**
   * 是否输入SN的标记
   */
  private boolean isInputSn = false;
  /**
   * 序列号数量
   */
  private int snQty=0;

  /**
   * The context is cast to BaseActivity, so any other Context type throws ClassCastException here.
   */
  public ErpIncountListViewExAdapter(Context context, boolean isIncout, List<DataWrapperItem> menuList) {
    this.mContext = (BaseActivity) context;
    this.mMenuList = menuList;
    this.isIncout = isIncout;
    inflater = mContext.getLayoutInflater();
  }

  /**
   * Takes effect only when rows are next bound, for example after changeListData or
   * notifyDataSetChanged.
   */
  public void setCanEditNum(boolean canEditNum) {
    this.canEditNum = canEditNum;
  }


  //是否可以编辑数量
  private boolean canEditNum;

  @Override
  public int getCount() {
    return mMenuList.size();
  }

  @Override
  public DataWrapperItem getItem(int position) {
    return mMenuList.get(position);
  }

  public List<DataWrapperItem> getData() {
    return mMenuList;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }


  @Override
  public int getViewTypeCount() {
    // Matches the two constants TYPE_SKU and TYPE_IID. ListView requires every item's type to lie
    // in 0..1, so DataWrapperItem.type must be one of them.
    return 2;
  }

  @Override
  public int getItemViewType(int position) {
    return mMenuList.get(position).type;
  }

  /**
   * Stores the given references as they are and then redraws. A null binList is tolerated because
   * getView checks bins for null before reading it.
   */
  public void changeListData(List<DataWrapperItem> menuList, HashMap<String, String> binList, JSONArray poItems, JSONObject UnIoItems,
                             boolean isInputSn,int snQty,boolean isShowSkuCode) {
    this.mMenuList = menuList;
    this.bins = binList;
    this._POItems = poItems;
    this._UnIoItems = UnIoItems;
    this.isInputSn=isInputSn;
    this.snQty=snQty;
    this.isShowSkuCode = isShowSkuCode;
    notifyDataSetChanged();
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

    DataWrapperItem wrapperItem = mMenuList.get(position);
    // Any type other than TYPE_SKU falls through to the order-id branch, which casts the item's
    // data to IIdBean.
    if (wrapperItem.type == TYPE_SKU) {
      final SkuItem skuItem = (SkuItem) wrapperItem.data;
      HoldView holdView = new HoldView();

      // A non-null convertView already carries a HoldView tag, because getItemViewType keeps the
      // SKU and IID layouts apart.
      if (convertView != null) {
        holdView = (HoldView) convertView.getTag();

      } else {
        convertView = inflater.inflate(R.layout.layout_erp_incount_ex_item, null);

        holdView.fastShipLayout = convertView.findViewById(R.id.fast_shipping_layout);
        holdView.fastShipTv = convertView.findViewById(R.id.fast_shipping_tv);

        holdView.skuIdText = (TextView) convertView.findViewById(R.id.menu_item_sku);

        holdView.infoText = (TextView) convertView.findViewById(R.id.menu_item_info);
        holdView.numTxt = (TextView) convertView.findViewById(R.id.menu_item_num);
        holdView.showXTxt = (TextView) convertView.findViewById(R.id.menu_item_xxx);
        holdView.skuImg = (ImageView) convertView.findViewById(R.id.sku_item_img);
        holdView.binsTxt = (TextView) convertView.findViewById(R.id.menu_item_skuInfo);
        holdView.batchIdInfoTxt = (TextView) convertView.findViewById(R.id.menu_item_batch_info);
        holdView.menu_item_sn = convertView.findViewById(R.id.menu_item_sn);
        holdView.layout_sn = convertView.findViewById(R.id.layout_sn);
        holdView.mTvSkuName = convertView.findViewById(R.id.tv_sku_name);
        holdView.lackOrder = convertView.findViewById(R.id.lack_order_tv);
        holdView.mNumEditLl = convertView.findViewById(R.id.ll_num_edit);
        holdView.mCountDownTv = convertView.findViewById(R.id.count_down_btn);
        holdView.mCountUpTv = convertView.findViewById(R.id.count_up_btn);
        holdView.mCountQtyTv = convertView.findViewById(R.id.count_qty_edit);
        holdView.mTvSkuCode = convertView.findViewById(R.id.tv_sku_code);
        holdView.mPriceView = convertView.findViewById(R.id.layout_price);
        holdView.mPriceTv = convertView.findViewById(R.id.tv_price);

        convertView.setTag(holdView);
      }

      // The fast-shipping badge appears only when the shared-preference config enables it for
      // counting and the SKU has at least one fast order.
      if (JustSP.get().getFastShippingConfig().isInCount && skuItem.fastOrderCount > 0) {
        holdView.fastShipLayout.setVisibility(View.VISIBLE);
        holdView.fastShipTv.setText(skuItem.fastOrderCount + "");
      } else holdView.fastShipLayout.setVisibility(View.GONE);
      //缺货数据展示
      if (WmsConfig.getInstance().getConfig().IsPurchaseInAutoMatchOutOrder &&
              JustSP.get().getBoolean("incount_match_lack_order", false)) {
        //有缺货数据并且采购数大于已匹配数时显示
        if (skuItem.lackOrder > 0 && DecimalUtil.greaterThan(skuItem.qty, skuItem.multiOrderQty)) {
          holdView.lackOrder.setVisibility(View.VISIBLE);
          // The matched figure is the smaller of (qty − multiOrderQty) and lackOrder. With qty 10,
          // multiOrderQty 4 and lackOrder 3 the difference is 6 and the row shows 3/3; with
          // lackOrder 8 it shows 8/6.
          holdView.lackOrder.setText("缺货数(单)/匹配数(单):" + skuItem.lackOrder + "/" +
                  (DecimalUtil.greaterThan(DecimalUtil.subtract(skuItem.qty, skuItem.multiOrderQty), skuItem.lackOrder) ?  //取 采购数-已匹配数 与 缺货数 中较小者
                          skuItem.lackOrder : DecimalUtil.subtract(skuItem.qty, skuItem.multiOrderQty)));
        } else {
          holdView.lackOrder.setVisibility(View.GONE);
        }
      } else {
        holdView.lackOrder.setVisibility(View.GONE);
      }
      // The price panel needs the remote flag and one local flag, which is
      // key_incount_price_local_1 when isIncout is set and key_incount_price_local otherwise.
      if (JustSP.get().getBoolean("key_incount_price_remote") &&
              (isIncout ? JustSP.get().getBoolean("key_incount_price_local_1") : JustSP.get().getBoolean("key_incount_price_local"))) {
        holdView.mPriceView.setVisibility(View.VISIBLE);
      } else holdView.mPriceView.setVisibility(View.GONE);
      // The text reads unit price / line total. A price of 2.5 with qty 4 gives a total of 10.
      if (skuItem.price == null)
        holdView.mPriceTv.setText("");
      else
        holdView.mPriceTv.setText(DecimalUtil.getShowBigDecimal(skuItem.price) + "/" + //单价
                DecimalUtil.getShowBigDecimal(DecimalUtil.multiply(skuItem.price, skuItem.qty))); //总价
      //判断输入SN隐藏不隐藏
      if (isInputSn) {
        holdView.layout_sn.setVisibility(View.VISIBLE);
      } else {
        holdView.layout_sn.setVisibility(View.GONE);
      }
      holdView.infoText.setText(skuItem.properties);

      //判断是否显示SKU码
      if (isShowSkuCode && !StringUtil.isEmpty(skuItem.skuCode)) {
        holdView.mTvSkuCode.setVisibility(View.VISIBLE);
        holdView.mTvSkuCode.setText(skuItem.skuCode);
      } else {
        holdView.mTvSkuCode.setVisibility(View.GONE);
      }

      // In edit mode the skuId is shown plain and the stepper replaces the "skuId x qty" text.
      if (canEditNum) {
        holdView.skuIdText.setText(skuItem.skuId);
        holdView.binsTxt.setTextSize(14);
        holdView.showXTxt.setVisibility(View.GONE);
        holdView.numTxt.setVisibility(View.GONE);
        holdView.mNumEditLl.setVisibility(View.VISIBLE);
        holdView.mCountQtyTv.setText(String.format("%s", skuItem.qty));
        // A final copy is needed because holdView is reassigned above, so the anonymous listeners
        // cannot capture it directly.
        HoldView finalHoldView = holdView;
        // Listeners are reattached on every bind so that a recycled row acts on the SkuItem it
        // currently shows.
        holdView.mCountQtyTv.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // 单击的时候弹出对话框
            String oldNumber = finalHoldView.mCountQtyTv.getText().toString().trim();
            new ErpInCountEditDialog(mContext, oldNumber, new ErpInCountEditDialog.OnNumberConfirmListener() {
              @Override
              public void onNumberConfirm(String number) {
                try {
                  BigDecimal bigDecimal = DecimalUtil.toBigDecimal(number);
                  // The typed value is clamped to 1..local maximum, so 0 becomes 1. If parsing
                  // throws, the exception is printed and the quantity stays unchanged.
                  if (DecimalUtil.smallerThan(bigDecimal, 1)) {
                    bigDecimal = BigDecimal.ONE;
                  } else if (DecimalUtil.greaterThan(bigDecimal, QtyUtil.getLocalQtyMax())) {
                    bigDecimal = DecimalUtil.toBigDecimal(QtyUtil.getLocalQtyMax());
                  }
                  updateQty(finalHoldView, skuItem, bigDecimal);
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            }).show();
          }
        });
        holdView.mCountDownTv.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            String qty = finalHoldView.mCountQtyTv.getText().toString().trim();
            try {
              BigDecimal number = DecimalUtil.toBigDecimal(qty);
              // Minus stops at 1: 3 becomes 2 and 1 stays 1. updateQty is still called either way.
              if (DecimalUtil.greaterThan(number, 1)) {
                number = DecimalUtil.subtract(number, 1);
              }
              updateQty(finalHoldView, skuItem, number);
            } catch (Throwable e) {
              e.printStackTrace();
            }
          }
        });

        holdView.mCountUpTv.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            String qty = finalHoldView.mCountQtyTv.getText().toString().trim();
            try {
              BigDecimal number = DecimalUtil.toBigDecimal(qty);
              // Plus stops at the local maximum and otherwise adds 1.
              if (DecimalUtil.smallerThan(number, QtyUtil.getLocalQtyMax())) {
                number = DecimalUtil.add(number, 1);
              }
              updateQty(finalHoldView, skuItem, number);
            } catch (Throwable e) {
              e.printStackTrace();
            }
          }
        });

      } else {

        // In read-only mode the text is "skuId x qty" built as HTML, with the quantity in red.
        String info = skuItem.skuId + "<font color='#535353'> x </font>" +
                "<font color='#FF0000'>" + skuItem.qty + "</font>";
        holdView.skuIdText.setText(Html.fromHtml(info));
        holdView.binsTxt.setTextSize(18);
        holdView.showXTxt.setVisibility(View.GONE);
        holdView.numTxt.setVisibility(View.GONE);
        holdView.mNumEditLl.setVisibility(View.GONE);
      }

      mContext.gotoShowImgAct(skuItem.skuId, holdView.skuImg, false);

      // The bin text is looked up by skuId and is blank when the map is null or has no entry for
      // that SKU.
      if (bins != null && bins.containsKey(skuItem.skuId)) {
        holdView.binsTxt.setText(bins.get(skuItem.skuId));
      } else {
        holdView.binsTxt.setText("");
      }
      //序列号数量
      snQty = skuItem.snQty;
      String snText = snQty > 0 ? "序列号：" + snQty : "序列号：-";
      holdView.menu_item_sn.setText(snText);
      holdView.batchIdInfoTxt.setText(skuItem.batchInfo);
      holdView.batchIdInfoTxt.setVisibility(!StringUtil.isEmpty(skuItem.batchInfo) ? View.VISIBLE : View.GONE);
      // The name and the batch info are mutually exclusive: the name is visible only when the
      // batch info is empty.
      holdView.mTvSkuName.setVisibility(StringUtil.isEmpty(skuItem.batchInfo) ? View.VISIBLE : View.GONE);

      if (!StringUtil.isEmpty(skuItem.name)) {
        holdView.mTvSkuName.setText(skuItem.name);
      } else {
        holdView.mTvSkuName.setText("");
      }

      // This view is looked up on every bind because it is not kept in HoldView.
      TextView tvDel = convertView.findViewById(R.id.tv_del);
      if (_POItems != null && _POItems.size() > 0) {
        BigDecimal unIOQty = _UnIoItems.getBigDecimal(skuItem.skuId);
        // Difference = qty − expected quantity. Qty 12 against 10 shows red "超2"; qty 7 against 10
        // gives −3, which is negated and shown as "差-3" in translucent grey. Zero also takes the
        // grey branch.
        BigDecimal differenceQty = DecimalUtil.subtract(skuItem.qty, unIOQty);
        if (DecimalUtil.greaterThanZero(differenceQty)) {
          tvDel.setTextColor(Color.RED);
          tvDel.setText("超" + differenceQty);
        } else {
          tvDel.setTextColor(0x60000000);
          tvDel.setText("差-" + differenceQty.negate());
        }
      } else {
        tvDel.setText("");
      }
      //长按修改序列号
      holdView.layout_sn.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          mUpdateSn.update(position);
          return false;
        }
      });

    } else {
      IIdViewHolder holdView = new IIdViewHolder();

      if (convertView != null) {
        holdView = (IIdViewHolder) convertView.getTag();
      } else {
        convertView = inflater.inflate(R.layout.layout_erp_iid_list_item, null);

        holdView.tvIId = (TextView) convertView.findViewById(R.id.menu_item_iid);
        holdView.tvINum = (TextView) convertView.findViewById(R.id.menu_item_num);
        convertView.setTag(holdView);
      }
      IIdBean idBean = (IIdBean) wrapperItem.data;
      holdView.tvIId.setText(idBean.iid);

      SpannableString ss = new SpannableString(" x " + idBean.qty);
      // The span starts at 3, just past " x ", so only the quantity is red.
      ss.setSpan(new ForegroundColorSpan(Color.RED), 3, ss.length(),
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

      holdView.tvINum.setText(ss);
    }

    return convertView;
  }

  /**
   * Order matters here: the text and the model come first, so the lack-order text, the listener
   * and the price total all see the new qty.
   */
  private void updateQty(HoldView finalHoldView, SkuItem skuItem, BigDecimal number) {
    finalHoldView.mCountQtyTv.setText(String.format("%s", number));
    skuItem.qty = number;
    // Visibility tells whether lack-order data applies to this row, so the text is recomputed only
    // when it is on screen.
    if (finalHoldView.lackOrder.getVisibility() == View.VISIBLE) { //缺货数据显示时同步更新
      finalHoldView.lackOrder.setText("缺货数(单)/匹配数(单):" + skuItem.lackOrder + "/" +
              (DecimalUtil.greaterThan(DecimalUtil.subtract(skuItem.qty, skuItem.multiOrderQty), skuItem.lackOrder) ?
                      skuItem.lackOrder : DecimalUtil.subtract(skuItem.qty, skuItem.multiOrderQty)));
    }
    // The listener is optional and is skipped when not set.
    if (null != mUpdateSn)
      mUpdateSn.updateQty(skuItem);
    if (skuItem.price == null)
      finalHoldView.mPriceTv.setText("");
    else
      finalHoldView.mPriceTv.setText(DecimalUtil.getShowBigDecimal(skuItem.price) + "/" +
              DecimalUtil.getShowBigDecimal(DecimalUtil.multiply(skuItem.price, skuItem.qty)));
  }

  /**
   * Caches the SKU row's child views so that findViewById runs only when a view is inflated.
   */
  class HoldView {
    TextView lackOrder;
    private TextView mTvSkuCode;
    public View fastShipLayout;
    public TextView fastShipTv;
    public TextView skuIdText;
    public TextView infoText;
    public TextView numTxt;
    public TextView showXTxt; //商品数量 x 数字
    public TextView mTvSkuName;
    public LinearLayout mNumEditLl;
    public ImageView mCountDownTv;
    public ImageView mCountUpTv;
    public TextView mCountQtyTv;
    public TextView menu_item_sn;
    public LinearLayout layout_sn;
    public ImageView skuImg;
    public TextView binsTxt; //商品库存货位
    public TextView batchIdInfoTxt; //商品批次信息
    public View mPriceView; //价格
    public TextView mPriceTv; //价格

  }

  public class IIdViewHolder {
    TextView tvIId;
    TextView tvINum;
  }

  public void setUpdateSn(updateSn updateSn) {
    mUpdateSn = updateSn;
  }

  /**
   * Callback for the host: update gets the row position on a long press of the serial-number area,
   * and updateQty gets the item after each quantity change.
   */
  public interface updateSn {
    void update(int position);

    void updateQty(SkuItem skuItem);
  }
}
