/*
 * Shows one row per SKU of a product, with its property text, a numeric quantity input and the
 * stock text. Each row's SkuModel is tagged onto the input view. When the user changes the number,
 * the holder writes it back into checked_qty on that model and then calls the single registered
 * OnSkuDataSelectedListener, so the owner can recount. The return flag is read while each holder
 * is built, so setReturn must be called before rows are created for it to limit input to zero or
 * below.
 */
package com.tortarel.JustErp.app.stalls.pandian;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stalls.NumericalInputView;
import com.tortarel.JustErp.app.stalls.R;
import com.tortarel.JustErp.app.stalls.refactor.model.SkuModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;

public class PandianSkuItemAdapter extends BaseQuickAdapter<SkuModel, PandianSkuItemAdapter.Holder> {
    private boolean showStock;
    private Context context;
    private boolean isReturn;

    /**
     * Called after a row's model changes; it carries no data, so the listener must read the
     * adapter's models itself.
     */
    public interface OnSkuDataSelectedListener {
        void onDataSelected();
    }

    OnSkuDataSelectedListener onSkuDataSelectedListener;

    public void setReturn(boolean aReturn) {
        isReturn = aReturn;
    }

    public void setShowStock(boolean showStock) {
        this.showStock = showStock;
    }

    public PandianSkuItemAdapter(Context context) {
        super(R.layout.item_skus_pandian);
        this.context = context;
    }

    @Override
    protected void convert(Holder helper, SkuModel item) {
        helper.bindView(item);
    }

    public class Holder extends BaseViewHolder implements CompoundButton.OnCheckedChangeListener, NumericalInputView.OnInputValueChangedListener {
        public TextView skuCheckBox;
        public NumericalInputView numInputView;
        public TextView stockText;

        public Holder(View v) {
            super(v);
            skuCheckBox = v.findViewById(R.id.check_item);
            numInputView = v.findViewById(R.id.numinput);
            stockText = v.findViewById(R.id.tv_stock);
            // In return mode the input accepts only values from -999999999 up to 0. This is fixed
            // per holder, so a recycled holder keeps the mode it was built with.
            if (PandianSkuItemAdapter.this.isReturn) {
                numInputView.setMaxNumericalValue(0);
                numInputView.setMinNumericalValue(-999999999);
            } else {
                numInputView.setMinimumHeight(0);
            }

            // One listener per holder; the edited model is found from the view tag set in
            // bindView, not from the holder position.
            numInputView.setOnInputValueChangedListener(this);
        }

        public void bindView(SkuModel sku) {
            skuCheckBox.setTag(sku);
            numInputView.setTag(sku);
            numInputView.setTag(R.id.check_item, skuCheckBox);//把对应的选择框也挂到输入框的tag上
            skuCheckBox.setText(sku.properties_value);
            // checked_qty is a string; it goes through StringUtil.toInt and back so the input
            // always receives whole-number text.
            numInputView.setValue(StringUtil.toInt(sku.checked_qty) + "");
            stockText.setText(sku.qty);

        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SkuModel tempModel = (SkuModel) buttonView.getTag();
            tempModel.isSelected = isChecked;
            notifyDataChanged();
        }

        @Override
        public void onInputValueChanged(NumericalInputView numView) {
            SkuModel tempModel = (SkuModel) numView.getTag();
            if (null != tempModel) {
                // Stored back as text, matching how bindView reads it.
                tempModel.checked_qty = numView.getInputNumericalValue() + "";
                notifyDataChanged();
            }
        }
    }

    /**
     * Does nothing when no listener is registered.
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
}
