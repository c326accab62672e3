/*
 * Binds each SKU row in a list to a checkbox, a quantity input, a price field and a stock label,
 * and writes user edits straight back into the row's SkuModel. Each of these views carries the
 * bound model as its tag, so the listeners that fire on an edit act on the model the row currently
 * shows. After each write, the adapter calls its single OnSkuDataSelectedListener so the owner can
 * recompute totals. The ruku, return and stock flags are plain fields that holder creation and
 * binding read, so they have to be set before rows are created or bound.
 */
package com.tortarel.JustErp.app.stalls.pandian;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stalls.NumericalInputView;
import com.tortarel.JustErp.app.stalls.R;
import com.tortarel.JustErp.app.stalls.refactor.model.SkuModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;

public class SkuItemAdapter extends BaseQuickAdapter<SkuModel, SkuItemAdapter.Holder> {
    private Context context;
    /**
     * When true, the row's price field shows and edits cost_price instead of sale_price.
     */
    private boolean isRuku = false;
    OnSkuDataSelectedListener onSkuDataSelectedListener;
    /**
     * Read only in the Holder constructor, so it affects only holders created after setReturn is
     * called.
     */
    private boolean isReturn;
    private boolean showStock;
    private boolean showPfkdStock;

    public SkuItemAdapter(Context context) {
        super(R.layout.item_skus);
        this.context = context;
    }

    public void setRuku(boolean ruku) {
        isRuku = ruku;
    }

    public void setReturn(boolean aReturn) {
        isReturn = aReturn;
    }

    public void setShowStock(boolean showStock) {
        this.showStock = showStock;
    }

    public void setShowPfkdStock(boolean showPfkdStock) {
        this.showPfkdStock = showPfkdStock;
    }

    @Override
    protected void convert(Holder helper, SkuModel item) {
        helper.bindView(item);
    }

    /**
     * Runs after every model write from a row, and does nothing when no listener is set.
     */
    private void notifyDataChanged() {
        if (onSkuDataSelectedListener != null) {
            onSkuDataSelectedListener.onDataSelected();
        }
    }

    public void setOnSkuDataSelectedListener(OnSkuDataSelectedListener onSkuDataSelectedListener) {
        this.onSkuDataSelectedListener = onSkuDataSelectedListener;
    }

    public void showToast(String msg) {
        ToastUtil.getInstance().showToastCenter(msg);
    }

    public interface OnSkuDataSelectedListener {
        void onDataSelected();
    }

    public class Holder extends BaseViewHolder implements CompoundButton.OnCheckedChangeListener, NumericalInputView.OnInputValueChangedListener {
        public CheckBox skuCheckBox;
        public NumericalInputView numInputView;
        public EditText skuPriceEdit;
        public TextView tvStcok;

        public Holder(View v) {
            super(v);
            skuCheckBox = v.findViewById(R.id.check_item);
            numInputView = v.findViewById(R.id.numinput);
            skuPriceEdit = v.findViewById(R.id.ed_item_price);
            tvStcok = v.findViewById(R.id.tv_stock);
            ViewUtil.setLeftBtnImg(skuCheckBox, 20);
            // In return mode the quantity input is bounded between -999999999 and 0. The flag is
            // read once, when the holder is created.
            if (isReturn) {
                numInputView.setMaxNumericalValue(0);
                numInputView.setMinNumericalValue(-999999999);
            } else {
                numInputView.setMinimumHeight(0);
            }
            numInputView.setOnInputValueChangedListener(this);
            skuPriceEdit.addTextChangedListener(new FloatTextWatcher(8, 4) {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    String editable = s.toString();
                    // An emptied field gets "0" back, and a leading zero before a digit is
                    // dropped, so "05" becomes "5" while "0.5" stays. Editing the Editable here
                    // runs the watchers again on the new text.
                    if (editable.length() == 0) {
                        s = s.insert(0, "0");
                    } else if (editable.length() > 1 && editable.substring(0, 1).equals("0")) {
                        if (!editable.substring(1, 2).equals(".")) {
                            s = s.delete(0, 1);
                        }
                    }
                    // The model comes from the focused view's tag, and the write happens only
                    // while this row's price field holds focus. So setText calls made from bindView on an
                    // unfocused field do not write back into a model.
                    View focusedView = getRecyclerView().findFocus();
                    if (focusedView != null && focusedView instanceof EditText) {
                        if (focusedView == skuPriceEdit) {
                            SkuModel skuModel = (SkuModel) focusedView.getTag();
                            if (skuModel != null) {
                                if (isRuku) {
                                    skuModel.cost_price = s.toString();
                                } else {
                                    skuModel.sale_price = s.toString();
                                }
                                notifyDataChanged();
                            }
                        }
                    }

                }
            });
        }

        public void bindView(SkuModel sku) {
            // Tags are set before the setChecked and setValue calls below, so any listener those
            // calls trigger writes into this sku rather than into the model the recycled row
            // showed before.
            skuCheckBox.setTag(sku);
            numInputView.setTag(sku);
            // Keyed by the checkbox id, this second tag lets onInputValueChanged reach the
            // checkbox of the same row.
            numInputView.setTag(R.id.check_item, skuCheckBox);
            skuPriceEdit.setTag(sku);
            skuCheckBox.setChecked(sku.isSelected);
            skuCheckBox.setText(sku.properties_value);
            if (isRuku) {
                skuPriceEdit.setText(sku.cost_price);
            } else {
                skuPriceEdit.setText(sku.sale_price);
            }
            numInputView.setValue("" + StringUtil.toInt(sku.checked_qty));
            // The listener is attached after setChecked, so on a holder's first bind the initial
            // checked state does not write back or notify.
            skuCheckBox.setOnCheckedChangeListener(this);
            if (showStock) {
                tvStcok.setText("库存：" + sku.qty);
            }
            // This runs after showStock, so when both flags are set this text replaces the plain
            // one. Values beyond ±999 are capped: "-1500" shows as "-999+" and "1200" as "999+".
            if (showPfkdStock) {
                int stock = StringUtil.toInt(sku.stock_qty);
                String temp = sku.stock_qty;
                if (Math.abs(stock) > 999) {
                    if (sku.stock_qty.contains("-")) {
                        temp = "-999+";
                    }else {

                        temp = "999+";
                    }
                }
                tvStcok.setText("库存：" + temp);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Fires for user taps and for programmatic setChecked calls, including those from
            // bindView and onInputValueChanged.
            SkuModel sku = (SkuModel) buttonView.getTag();
            sku.isSelected = isChecked;
            notifyDataChanged();
        }

        @Override
        public void onInputValueChanged(NumericalInputView numView) {
            SkuModel sku = (SkuModel) numView.getTag();
            if (sku != null) {
                sku.checked_qty= "" + numView.getInputNumericalValue();

                notifyDataChanged();
                CheckBox skuCheckBox = (CheckBox) numView.getTag(R.id.check_item);
                if (skuCheckBox != null) {
                    // Only ever turns a checkbox on. A nonzero quantity checks an unchecked row,
                    // and onCheckedChanged then marks the row selected. A row that is already
                    // checked stays checked even when its quantity drops to 0.
                    if (!skuCheckBox.isChecked()) {
                        skuCheckBox.setChecked(StringUtil.toInt(sku.checked_qty) == 0 ? false : true);
                    }
                }
            }
        }
    }
}
