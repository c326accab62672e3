/*
 * Shows products as expandable group rows whose children are their SKU rows plus a select-all row,
 * and tracks the quantity chosen for each SKU. Checkbox taps, the plus and minus buttons and
 * typing in a quantity field all update the child's checkQty and isChecked. A select-all row
 * passes the change to its siblings through rangeChange, while a single SKU goes through
 * addItemCache into the shared selectedChildItem list. Group rows total their selected quantity
 * from that list on each bind, and setCountTextStr writes the overall total into the optional
 * count view. The public add flag keeps quantities positive or forces them negative, and the
 * checkQty flag limits positive amounts to stock_qty.
 */
package com.tortarel.JustErp.app.stalls;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.app.stalls.refactor.model.ProductModel;
import com.tortarel.JustErp.app.stalls.refactor.model.SkuModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.MEditText;
import com.tortarel.JustErp.lib.style.view.SwipeMenuLayout;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品（分组）与其 SKU（子条目）的可展开列表，支持选择数量
 */
public class GoodsExpandPfkdListAdapter extends
        BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> implements
        View.OnClickListener {
    /**
     * View type for group rows; it matches the 0 that GroupItem.getItemType returns.
     */
    public static final int TYPE_LEVEL_0 = 0;
    Context context;

    public void setCountText(TextView countText) {
        this.countText = countText;
    }

    /**
     * Selected SKU children in the order they were added. Unchecking removes an entry, and in
     * single-choice mode adding a new entry first evicts and unchecks the oldest one. Both the
     * overall count and each group's selected count are summed from this list.
     */
    private ArrayList<ChildItem> selectedChildItem = new ArrayList<>();

    /**
     * Optional; while null, setCountTextStr shows no total.
     */
    private TextView countText;

    /**
     * Chooses the swipe button that group rows show: add-to-window when true, remove otherwise.
     */
    private boolean isAll;

    public void setAll(boolean all) {
        isAll = all;
    }

    /**
     * Set this before any holders are created, because ChildHolder and GroupHolder read the flag
     * only in their constructors to hide the quantity controls and the selected-count label.
     */
    public void setSingleChoose(boolean singleChoose) {
        this.singleChoose = singleChoose;
    }

    public void setCheckQty(boolean checkQty) {
        this.checkQty = checkQty;
    }

    private ArrayList<EditText> qtyEditArray = new ArrayList<>();

    // 单选或者多选
    private boolean singleChoose = false;
    /**
     * Turns the stock limit on or off; it is not the same as ChildItem.checkQty, which is a chosen
     * quantity.
     */
    private boolean checkQty = false;

    /**
     * View type for SKU and select-all child rows.
     */
    public static final int TYPE_LEVEL_1 = 1;

    public GoodsExpandPfkdListAdapter(Context context) {
        super(null);
        this.context = context;

        // Each view type is registered with its holder class, which is what lets convert cast the
        // helper to GroupHolder or ChildHolder.
        addItemType(TYPE_LEVEL_0, R.layout.item_product_pfkd_list,
                GroupHolder.class);
        addItemType(TYPE_LEVEL_1, R.layout.item_child_goods,    ChildHolder.class);
    }

    @Override
    protected void convert(final BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case TYPE_LEVEL_0:
                GroupHolder groupHolder = (GroupHolder) helper;
                GroupItem groupItem = (GroupItem) item;
                groupHolder.bindView(groupItem);

                break;
            case TYPE_LEVEL_1:
                ChildHolder childHolder = (ChildHolder) helper;
                ChildItem child = (ChildItem) item;
                childHolder.bindView(child);

                break;
        }
    }

   /**
    * Remembers which quantity field last had focus, so bindView can restore it after
    * notifyDataSetChanged rebinds every row. "-1" marks the select-all row, because bindView never
    * sets a sku_id on that row.
    */
   private String focusSkuid ="";

    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            ChildItem tag = (ChildItem) v.getTag();

            // Only gaining focus updates the value, so it keeps pointing at the last focused field
            // after focus is lost.
            if(hasFocus){
           if(tag.isAll){
               focusSkuid="-1";
           }else {
               focusSkuid = tag.sku_id;
           }


            }

        }
    };

    /**
     * Holder for one child row. Both buttons carry the quantity field as their tag, and the field
     * carries the ChildItem, so onClick can reach the item from either button.
     */
    public class ChildHolder extends BaseViewHolder {
        public CheckBox box;
        public View addBtn;
        public View delBtn;
        public MEditText qtyEdit;

        public ChildHolder(View view) {
            super(view);
            box = (CheckBox) view.findViewById(R.id.mybox);
            view.findViewById(R.id.layout_right).setVisibility(
                    singleChoose ? View.GONE : View.VISIBLE);
            ViewUtil.setLeftBtnImg(box, 20);
            box.setOnClickListener(GoodsExpandPfkdListAdapter.this);
            qtyEdit = (MEditText) view.findViewById(R.id.edit_qty);

            // The plus and minus buttons make the field unfocusable, and tapping the field makes
            // it focusable again for typing.
            qtyEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    qtyEdit.setFocusable(true);
                    qtyEdit.setFocusableInTouchMode(true);
                    qtyEdit.requestFocus();


                }
            });
            if (!qtyEditArray.contains(qtyEdit)) {
                qtyEditArray.add(qtyEdit);
            }
            addBtn = view.findViewById(R.id.btn_add);
            delBtn = view.findViewById(R.id.btn_del);
            addBtn.setTag(qtyEdit);
            delBtn.setTag(qtyEdit);
            addBtn.setOnClickListener(GoodsExpandPfkdListAdapter.this);
            delBtn.setOnClickListener(GoodsExpandPfkdListAdapter.this);
            // Runs on every text change, including setText calls from bindView and onClick. The
            // equal-quantity check below is what stops those calls from looping back into another
            // rebind.
            qtyEdit.setOnTextChangedListener(new MEditText.OnTextChangedListener() {

                @Override
                public void onTextChanged(EditText curQtyEdit,
                                          final String beforeStr, String afterStr) {
                    final ChildItem tag = (ChildItem) curQtyEdit.getTag();

                    String str = curQtyEdit.getText().toString();
                    // An empty field or a lone minus counts as 0, so partial input does not fail
                    // to parse.
                    if (str.equals("")||str.equals("-")) {
                        str = "0";
                    }
                    // In subtract mode a positive entry gets a minus sign. For example, typing 5
                    // becomes -5, and the setText call runs this listener again with text that
                    // passes this check.
                    if (!add && !str.equals("0") && !str.contains("-")) {
                        curQtyEdit.setText("-" + str);
                        return;
                    }

                    final Integer temp;
                    // Text that Integer.valueOf rejects, such as a value beyond int range, stays
                    // in the field and leaves the item unchanged.
                    try {
                        temp = Integer.valueOf(str);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();

                        return;
                    }
                    // 如果输入的数量等于当前数量，则return
                    if (tag.checkQty == temp) {
                        return;
                    }
                    // Only SKU rows in add mode are checked here; a select-all quantity is checked
                    // per sibling in rangeChange.
                    if (checkQty && add&&!tag.isAll) {
                        SkuModel data2 = (SkuModel) tag.getData();
                        int stockQty = StringUtil.str2int(data2.stock_qty);
                        // With stock_qty 10, typing 12 restores the previous text, shows an error
                        // and puts the cursor at its end.
                        if (temp > stockQty) {
                            curQtyEdit.getSelectionStart();
                            curQtyEdit.setText(beforeStr);
                            DialogJst.showError((Activity) context,
                                    "商品库存不足", 1);
                            curQtyEdit.setSelection(beforeStr.length());


                            return;
                        }
                    }

                    // Any accepted quantity, including 0, also marks the row as checked.
                    tag.checkQty = temp;
                    tag.isChecked = true;
                    if (tag.isAll) {
                        rangeChange(tag, true, temp);
                    } else {
                        addItemCache(tag);
                    }
                    curQtyEdit.setSelection(curQtyEdit.getText().toString().length());
                    notifyDataSetChanged();
                    setCountTextStr();

                }
            });
        }



        /**
         * Fills the checkbox label with the SKU's stock figures. Any other selected item for the
         * same sku_id passes its quantity and checked state to this one.
         */
        public void bindView(ChildItem item) {
            box.setTag(item);
            box.setChecked(item.isChecked);
            if (item.isAll) {
                box.setText("全选");
            } else {
                SkuModel data2 = (SkuModel) item.getData();
                // When qty is empty, stock_qty is shown as the sellable stock instead.
                String qty = data2.qty;
                if (StringUtil.isEmpty(qty)) {
                    qty = data2.stock_qty;
                }
                String properties_value = data2.properties_value;
                if (StringUtil.isEmpty(properties_value)) {
                    properties_value = "无";
                }
                box.setText(properties_value + "；" + " 可售库存:" + qty
                        + "\n实际库存:" + data2.stock_actualqty + "；" + " 总可用库存:"
                        + data2.stock_availableqty);
                // These ids are what the duplicate check, the focus restore and GroupHolder's
                // per-product total match on.
                item.sku_id = data2.sku_id;
                item.i_id = data2.i_id;
                // 去除重复
                ChildItem temp1 = null, temp2 = null;
                for (ChildItem it : selectedChildItem) {
                    if (!it.isChecked) {
                        continue;
                    }
                    if (it.sku_id.equals(item.sku_id) && it != item) {
                        item.checkQty = it.checkQty;
                        item.isChecked = true;
                        box.setChecked(item.isChecked);
                        temp2 = it;
                        temp1 = item;
                    }
                }
                // The swap happens after the loop because changing the list while iterating over
                // it would throw ConcurrentModificationException.
                if (temp2 != null) {
                    selectedChildItem.remove(temp2);
                    selectedChildItem.add(temp1);
                }
            }
            // The tag must be set before the text, so that the text listener compares against this
            // row's item and returns at its equal-quantity check.
            qtyEdit.setTag(item);
            qtyEdit.setText("" + item.checkQty);
            if(item.isAll) {
                qtyEdit.setSelection(qtyEdit.getText().toString().length());
            }

            // The && binds before ||, so this reads as (select-all marker and this is the
            // select-all row) or the focused sku_id matches this row.
            if(focusSkuid.equals("-1")&&item.isAll||focusSkuid.equals(item.sku_id)){
                qtyEdit.requestFocus();
                qtyEdit.setSelection(qtyEdit.getText().toString().length());
            }
            qtyEdit.setOnFocusChangeListener(focusChangeListener);

            // Holders are recycled, so the alpha is reset before any button is dimmed.
            delBtn.setAlpha(1);
            addBtn.setAlpha(1);
            // Dims the button that cannot move the quantity further: minus at 0 in add mode, plus
            // at 0 in subtract mode.
            if (add) {
                if (item.checkQty == 0) {
                    delBtn.setAlpha(0.4f);
                }
            } else {
                if (item.checkQty == 0) {
                    addBtn.setAlpha(0.4f);
                }
            }

        }
    }

    /**
     * Shared handler for child-row checkboxes and the plus and minus buttons. Group rows' own
     * buttons have separate listeners.
     */
    @Override
    public void onClick(View view) {
        // add,delete qty
        int id = view.getId();
        if (id == R.id.mybox) {
            CheckBox box = (CheckBox) view;
            final ChildItem template = (ChildItem) box.getTag();
            template.isChecked = box.isChecked();
            // In single-choice mode, checking a row sets its quantity to 1, and addItemCache
            // evicts the previous choice.
            if (singleChoose) {
                template.checkQty = 1;
                addItemCache(template);

            } else {
                if (template.isAll) {
                    // Passing 0 changes the siblings' checked state but leaves their quantities as
                    // they were.
                    rangeChange(template, box.isChecked(), 0);
                } else {
                    addItemCache(template);

                }
            }
        } else {
            EditText editText = (EditText) view.getTag();
            final ChildItem item = (ChildItem) editText.getTag();
            String qtyStr = editText.getText().toString();
            // Text that is not an integer is treated as 0 before stepping.
            qtyStr = StringUtil.isInt(qtyStr) ? qtyStr : "0";
            int qty = Integer.valueOf(qtyStr);
            if (view.getId() == R.id.btn_add) {
                qty++;
                // For example, with stock_qty 3 in add mode, a plus from 3 to 4 is refused with an
                // error.
                if (checkQty&&!item.isAll) {
                    SkuModel data2 = (SkuModel) item.getData();
                    int stockQty = StringUtil.str2int(data2.stock_qty);
                    if (qty > stockQty&&add) {
                        DialogJst.showError((Activity) context,
                                data2.name + "库存不足", 1);
                        return;
                    }
                }
                if (qty > 9999999) {
                    return;
                }
                // In subtract mode, plus may only move towards zero while staying negative: -2 to
                // -1 is allowed, but -1 to 0 is refused.
                if (!add&&qty>=0) {
                    return;
                }
            } else if (view.getId() == R.id.btn_del) {
                qty--;
                // In add mode, minus from 1 to 0 is refused, so the buttons never take a quantity
                // below 1.
                if (add&&qty <= 0) {//不能是负数！！！
                    return;
                }
            }
            // Removing focusability keeps the keyboard out of the field after a button press;
            // tapping the field restores it.
            editText.setFocusable(false);
            editText.setText(qty + "");
            item.checkQty = qty;
            item.isChecked = true;
            if (item.isAll) {
                rangeChange(item, true, qty);
            } else {
                addItemCache(item);
            }
        }
        // Both branches end by rebinding every row and refreshing the total.
        notifyDataSetChanged();
        setCountTextStr();
    }

    /**
     * True keeps quantities positive (adding); false makes every entered quantity negative.
     */
    public boolean add = true;

    /**
     * 点击全选时 将其余子条目全改了
     */
    private void rangeChange(ChildItem item, boolean isChecked, int checkQty) {
        // 选中或者释放选中 区间处理
        int fatherIndex = getParentPosition(item);
        // Sets every sibling's checked state. A non-zero quantity is copied to each SKU sibling,
        // but under stock checking a sibling with less stock keeps its old quantity and is listed
        // in one combined error. For example, quantity 5 with stocks 3 and 8 leaves the first
        // sibling unchanged and gives the second 5.
        String showTips = "";
        GroupItem parentItem = (GroupItem) getItem(fatherIndex);
        List<ChildItem> subItems = parentItem.getSubItems();
        for (ChildItem template : subItems) {
            template.isChecked = isChecked;
            // The select-all row's checked state is set, but the row never enters the selection
            // cache.
            if (template.isAll) {
                continue;
            }
            int qty = checkQty;
            // A quantity of 0 comes from a checkbox toggle and leaves each sibling's quantity
            // unchanged.
            if (checkQty != 0) {
                if (this.checkQty) {//是检查备货库存
                    SkuModel data2 = (SkuModel) template.getData();
                    int stockQty = StringUtil.str2int(data2.stock_qty);
                    if (checkQty > stockQty) {
                        qty = template.checkQty;
                        showTips += data2.name + "(" + data2.properties_value + ")\n";
                    }
                }
                template.checkQty = qty;
            }
            // Every SKU sibling goes through the cache, so unchecking select-all removes them all
            // from the selection.
            addItemCache(template);//所选商品的缓存
        }
        if (!StringUtil.isEmpty(showTips)) {
            DialogJst.showError((Activity) context, showTips + "库存不足", 2);
        }
        int size = subItems.size();
        // Rebinds the group's child rows, which sit right after the group row.
        notifyItemRangeChanged(fatherIndex + 1, size);
    }

    /**
     * 子条目发生改变更新父条目的选择数量信息
     *
     * @param item
     */
    private void notifyParent(ChildItem item) {
        int p = getParentPosition(item);

        GroupItem expandable1 = (GroupItem) getData().get(p);
        List<ChildItem> subItems = expandable1.getSubItems();
        expandable1.checkQty = 0;
        for (ChildItem it : subItems) {
            if (it.isChecked && it.getData() != null) {
                expandable1.checkQty += it.checkQty;
            }
        }
        if (getRecyclerView().isComputingLayout()) {
            final int parentIndex = p;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(parentIndex);
                }
            }, 200);

        } else {
            notifyItemChanged(p);
        }
    }

    /**
     * 更新子条目数量信息
     *
     * @param index
     * @param subSize
     */
    private void notifyChange(final int index, final int subSize) {

        if (getRecyclerView().isComputingLayout()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyItemRangeChanged(index, subSize);
                }
            }, 200);

        } else {
            notifyItemRangeChanged(index, subSize);
        }
    }


    /**
     * 缓存处理 item 非全部

     * @param item
     */
    private void addItemCache(ChildItem item) {
        // Keeps the list in step with the item's checked state. An item already present and still
        // checked needs no change, because the same object is stored and its quantity updates in
        // place.
        if (selectedChildItem.contains(item)) {
            if (!item.isChecked) {//取消选择的，直接干掉吧
                selectedChildItem.remove(item);
            }
        } else {
            // In single-choice mode, adding a new item first evicts and unchecks the oldest one.
            if (singleChoose && selectedChildItem.size() > 0) {//单选的时候
                ChildItem ch = selectedChildItem.remove(0);
                ch.isChecked = false;
            }
            // Unchecked items that are not already in the list are never added.
            if (item.isChecked) {
                selectedChildItem.add(item);
            }
        }
    }
    /**
     * Called from both the arrow and the content area with the row's GroupItem; the adapter itself
     * does not expand or collapse groups here.
     */
    public interface OnArrowClickListener{
        void onArrowClick(GroupItem item);
    }
    OnArrowClickListener onArrowClickListener;


    /**
     * Returns the adapter's own list, so changes the caller makes to it change the selection.
     */
    public List<ChildItem> getSelectedChildItems() {
        return selectedChildItem;
    }

    /**
     * Adds up checkQty over the selection; in subtract mode the total is negative.
     */
    private int getSelectedCount() {
        int sum = 0;
        for (ChildItem item : selectedChildItem) {
            sum += item.checkQty;
        }
        return sum;
    }

    private void setCountTextStr() {
        if (countText != null) {
            countText.setText("已选择 " + getSelectedCount() + " 件");
        }
    }

    /**
     * Holder for a product row, with a swipe menu that offers either an add button or a remove
     * button.
     */
    public class GroupHolder extends BaseViewHolder {
        ProductModel mProductModel;
        private ImageView ivPic;
        private TextView tvName;
        private TextView tvDes;
        private TextView tvType;
        private TextView combineTV;
        private TextView tvNum;
        private TextView tvSelectedCount;

        public View arrowView;
        public View line;

        public View contentLayout;
        public Button addChuBtn;
        public Button removeBtn;

        private SwipeMenuLayout menuLayout;

        public GroupHolder(final View view) {
            super(view);
            ivPic = (ImageView) view.findViewById(R.id.iv_pic);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvDes = (TextView) view.findViewById(R.id.tv_des);
            tvType = (TextView) view.findViewById(R.id.tv_type);
            combineTV = (TextView) view.findViewById(R.id.sku_type_tv);
            tvNum = (TextView) view.findViewById(R.id.tv_num);
            tvSelectedCount = (TextView) view.findViewById(R.id.tv_count_selected);
            line = view.findViewById(R.id.line);
            arrowView = view.findViewById(R.id.iv_arrow);
            // Read once at creation, like the child rows' quantity controls.
            tvSelectedCount.setVisibility(singleChoose ? View.GONE
                    : View.VISIBLE);
            arrowView.setVisibility(View.VISIBLE);
            arrowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onArrowClickListener!=null){
                        onArrowClickListener.onArrowClick((GroupItem)v.getTag());
                    }
                }
            });

            contentLayout = view.findViewById(R.id.layout_content);
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onArrowClickListener!=null){
                        onArrowClickListener.onArrowClick((GroupItem)v.getTag());
                    }
                }
            });

            menuLayout = (SwipeMenuLayout) view.findViewById(R.id.menuLayout);
            addChuBtn = (Button) view.findViewById(R.id.btn_add);
            removeBtn = (Button) view.findViewById(R.id.btn_remove);
            // Asks for confirmation first. The handler closes the swipe menu and reports the item
            // with type 1 when the dialog sends its message.
            addChuBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final GroupItem item = (GroupItem) v.getTag();

                    if (onHandleGoodsListener != null) {
                        DialogJst.sendConfrimMessage((Activity) context,
                                "确认要添加到橱窗内吗？", new Handler() {
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                        menuLayout.smoothClose();
                                        onHandleGoodsListener.onHandleGoods(item, 1);
                                    }
                                });
                    }
                }
            });
            removeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final GroupItem item = (GroupItem) v.getTag();
                    if (onHandleGoodsListener != null) {
                        DialogJst.sendConfrimMessage((Activity) context,
                                "确认要从橱窗移除吗？", new Handler() {
                                    // Same flow as the add button, but reports type 2.
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                        menuLayout.smoothClose();
                                        onHandleGoodsListener.onHandleGoods(item, 2);
                                    }
                                });
                    }
                }
            });
        }
      /**
       * Shows product details and recomputes the group's selected total.
       */
      public void bindView(GroupItem item) {
          ProductModel pm = (ProductModel) item.getData();
          mProductModel = pm;
          ImageLoaderManager.loadImage(context, pm.pic, ivPic);
          tvName.setText(pm.name);
          tvDes.setText(pm.i_id);
          if("combine".equalsIgnoreCase(pm.sku_type)) {
              combineTV.setVisibility(View.VISIBLE);
          } else {
              combineTV.setVisibility(View.GONE);
          }
          tvType.setText(pm.category);
          tvNum.setText(pm.qty == null ? "0" : pm.qty);
          arrowView.setTag(item);
          contentLayout.setTag(item);
          // Recomputed from the selection on each bind and matched by i_id. For example, selected
          // SKUs of one product with quantities 2 and 3 show 5.
          int selectCount = 0;
          for (ChildItem child : selectedChildItem) {
              if (child.i_id.equals(pm.i_id)) {
                  if (child.isChecked) {
                      selectCount += child.checkQty;
                  }
              }
          }
          item.checkQty = selectCount;
          tvSelectedCount.setText("已选择" + item.checkQty + "件");
          // The arrow turns 180 degrees while the group is expanded.
          if (item.isExpanded()) {
              arrowView.setRotation(180);
          } else {
              arrowView.setRotation(0);
          }
          // isAll selects which single swipe action is shown and tagged with the item.
          if (isAll) {

              addChuBtn.setVisibility(View.VISIBLE);
              addChuBtn.setTag(item);
              removeBtn.setVisibility(View.GONE);
          } else {
              removeBtn.setTag(item);
              addChuBtn.setVisibility(View.GONE);
              removeBtn.setVisibility(View.VISIBLE);
          }

      }
    }

    /**
     * The type is 1 for add to window and 2 for remove from window.
     */
    public interface OnHandleGoodsListener {
        public void onHandleGoods(GroupItem product, int type);
    }

    OnHandleGoodsListener onHandleGoodsListener;

    public void setOnArrowClickListener(OnArrowClickListener onArrowClickListener){
        this.onArrowClickListener = onArrowClickListener;
    }
    public void setOnHandleGoodListener(OnHandleGoodsListener onHandleGoodsListener) {
        this.onHandleGoodsListener = onHandleGoodsListener;
    }
}
