/*
 * Lists the SKU lines of a stock document and lets them be edited in place, in one of three modes
 * chosen with setINDEX: INDEX_RUKU, INDEX_DIAOBO or INDEX_PANDIAN. In view state each row shows
 * the mode's summary layout; switchEditStatu flips to edit state, where the price and quantity
 * inputs and the delete icon appear. Edits are not read back through the holder. Instead, every
 * price and quantity EditText is registered with one of two shared text watchers, which find the
 * focused field and write its text into the SkuModel tagged on it. Deleting asks for confirmation
 * and then passes the row's model to the OnDeleteSkuListener.
 */
package com.tortarel.JustErp.app.stalls.pandian;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stalls.NumericalInputView;
import com.tortarel.JustErp.app.stalls.R;
import com.tortarel.JustErp.app.stalls.refactor.model.SkuModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;

import java.util.ArrayList;

public class RukuDetailAdapter extends BaseQuickAdapter<SkuModel, RukuDetailAdapter.Holder> {
    public static final int INDEX_DIAOBO = 1;
    public static final int INDEX_RUKU = 0;
    public static final int INDEX_PANDIAN = 2;
    /**
     * Defaults to INDEX_RUKU. It is read during binding and inside the watchers; setINDEX alone
     * does not rebind rows that are already shown.
     */
    private int INDEX = 0;
    /**
     * Holds every price field of every holder created. The watcher checks it to confirm that the
     * focused view is one of this adapter's fields.
     */
    private ArrayList<EditText> editPriceArrayList = new ArrayList<>();
    private ArrayList<EditText> editQtyArrayList = new ArrayList<>();
    private Context context;
    public void setINDEX(int INDEX) {
        this.INDEX = INDEX;
    }

    private boolean isEditStatu = false;

    /**
     * 切换编辑状态
     */
    public boolean switchEditStatu() {
        // notifyDataSetChanged rebinds all rows so their visibility follows the new state.
        isEditStatu = !isEditStatu;
        notifyDataSetChanged();
        return isEditStatu;
    }

    public RukuDetailAdapter(Context context) {
        super(R.layout.item_stock_detail);
        this.context = context;
    }

    @Override
    protected void convert(Holder helper, SkuModel item) {
        helper.bindView(item);
    }

    public class Holder extends BaseViewHolder {
        public ImageView ivGoods;
        public ImageView ivDelete;
        public TextView tvName;
        public TextView tvSpec;
        public TextView tvIId;
        public TextView tvCount;
        public TextView tvSku;
        public TextView tvTotalAmount;
        public NumericalInputView inputView;
        public EditText edPrice;
        public View msgLayout;
        public View pandianLayout;
        public TextView beforeQtyText;
        public TextView afterQtyText;


        public Holder(View view) {
            super(view);
            ivGoods = view.findViewById(R.id.iv_goods);
            ivDelete = view.findViewById(R.id.iv_delete);
            tvName = view.findViewById(R.id.tv_name);
            tvSpec = view.findViewById(R.id.tv_spec);
            tvIId = view.findViewById(R.id.tv_i_id);
            tvCount = view.findViewById(R.id.tv_count);
            tvSku = view.findViewById(R.id.tv_sku);
            tvTotalAmount = view.findViewById(R.id.tv_total_amount);
            inputView = view.findViewById(R.id.numInputView);
            edPrice = view.findViewById(R.id.ed_price);
            msgLayout = view.findViewById(R.id.layout_msg);
            pandianLayout = view.findViewById(R.id.layout_pandian);
            beforeQtyText = view.findViewById(R.id.tv_before);
            afterQtyText = view.findViewById(R.id.tv_after);
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The model is read from the delete icon's tag only when the confirmation
                    // message arrives, so it is whatever row bindView last tagged on that icon.
                    DialogJst.sendConfrimMessage((Activity) context, "确认删除？", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            SkuModel skuModel = (SkuModel) v.getTag();
                            if (skuModel != null) {
                                if (onDeleteSkuListener != null) {
                                    onDeleteSkuListener.onDelete(skuModel);
                                }
                            }
                        }
                    });
                }
            });
            // Each EditText gets a shared watcher only once; the contains check stops a field from
            // receiving it twice.
            if (!editPriceArrayList.contains(edPrice)) {
                editPriceArrayList.add(edPrice);
                edPrice.addTextChangedListener(watcher);
            }
            EditText editText = inputView.getnumInputEdit();
            if (!editQtyArrayList.contains(editText)) {
                editQtyArrayList.add(editText);
                editText.addTextChangedListener(qtyWatcher);
            }
        }

        public void bindView(SkuModel item) {
            ImageLoaderManager.loadImage(context, item.pic, ivGoods);
            tvName.setText(item.name);
            tvSpec.setText(item.properties_value);
            tvIId.setText("款号  " + item.i_id);
            tvSku.setText("SKU  " + item.sku_id);
            tvCount.setText(item.qty);
            // INDEX_RUKU shows cost price and cost amount; both other modes show sale price and
            // sale amount.
            if (INDEX == INDEX_RUKU) {
                edPrice.setText(item.cost_price);
                tvTotalAmount.setText(CurrencyUtil.getCurrencyFormat(item.cost_amount));
            } else {
                edPrice.setText(item.sale_price);
                tvTotalAmount.setText(CurrencyUtil.getCurrencyFormat(item.sale_amount));
            }
            // In INDEX_PANDIAN this value is replaced below by r_qty, so in that mode the input
            // edits the counted quantity.
            inputView.setValue(item.qty);
            if (INDEX == INDEX_RUKU) {
                msgLayout.setVisibility(isEditStatu ? View.GONE : View.VISIBLE);
            } else if (INDEX == INDEX_PANDIAN) {
                // Stock and r_qty appear as the before and after values in the count layout.
                beforeQtyText.setText(item.stock);
                afterQtyText.setText(item.r_qty + "");
                pandianLayout.setVisibility(isEditStatu ? View.GONE : View.VISIBLE);
                inputView.setValue(item.r_qty + "");
            } else if (INDEX == INDEX_DIAOBO) {
                msgLayout.setVisibility(isEditStatu ? View.GONE : View.VISIBLE);
            }
            // These three follow edit state in every mode and are hidden or shown opposite to the
            // summary layouts above.
            edPrice.setVisibility(isEditStatu ? View.VISIBLE : View.GONE);
            inputView.setVisibility(isEditStatu ? View.VISIBLE : View.GONE);
            ivDelete.setVisibility(isEditStatu ? View.VISIBLE : View.GONE);
            // Tags are reset on every bind so that a recycled row's watchers and delete dialog act
            // on the model now shown.
            ivDelete.setTag(item);
            inputView.getnumInputEdit().setTag(item);
            edPrice.setTag(item);//设置tag 用于监听里面使用
        }

    }

    /**
     * One watcher serves all price fields. afterTextChanged receives no view, so the focused view
     * identifies the row. A price that bindView sets on an unfocused field is therefore not
     * written back.
     */
    FloatTextWatcher watcher = new FloatTextWatcher(8, 4) {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            // context must be an Activity for this cast. When nothing in the window has focus,
            // findFocus returns null and nothing is stored.
            View view = ((Activity) context).getWindow().getDecorView().findFocus();
            if (view != null) {
                for (EditText editText : editPriceArrayList) {
                    if (view == editText) {
                        SkuModel tag = (SkuModel) view.getTag();
                        if (tag != null) {
                            // Mirrors bindView: cost_price in INDEX_RUKU, sale_price otherwise.
                            if (INDEX == INDEX_RUKU) {
                                tag.cost_price = editText.getText().toString();
                            } else {
                                tag.sale_price = editText.getText().toString();
                            }
                        }

                    }
                }
            }
        }
    };
    /**
     * Uses the same focus lookup as the price watcher, applied to each quantity input's inner
     * EditText.
     */
    FloatTextWatcher qtyWatcher = new FloatTextWatcher(8, 4) {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            View view = ((Activity) context).getWindow().getDecorView().findFocus();
            if (view != null) {
                for (EditText editText : editQtyArrayList) {
                    if (view == editText) {
                        SkuModel tag = (SkuModel) view.getTag();
                        if (tag != null) {
                            // INDEX_PANDIAN stores an int r_qty through StringUtil.toInt; the
                            // other modes keep qty as the raw text.
                            if (INDEX == INDEX_PANDIAN) {
                                tag.r_qty = StringUtil.toInt(editText.getText().toString());
                            } else {
                                tag.qty = editText.getText().toString();
                            }
                        }

                    }
                }
            }
        }
    };

    /**
     * Called only after the user confirms; the adapter itself does not remove the row.
     */
    public interface OnDeleteSkuListener {
        void onDelete(SkuModel skuModel);
    }

    OnDeleteSkuListener onDeleteSkuListener;

    public void setOnDeleteSkuListener(OnDeleteSkuListener onDeleteSkuListener) {
        this.onDeleteSkuListener = onDeleteSkuListener;
    }
}
