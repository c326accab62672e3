/*
 * A popup for picking quantities and prices for the SKUs of one product, which keeps a running
 * list of committed choices across products. bindData adds a header with select-all, bulk quantity
 * and bulk price controls, restores earlier choices by sku_id, and can add colour tabs that filter
 * the rows. Row and header edits change the SkuModel objects in place, and the adapter's callback
 * recomputes the count and amount shown. On commit, the product's entries in allSelectedSkuModels
 * are replaced by its selected rows. clear() removes the header, so the next bindData leaves
 * exactly one.
 */
package com.tortarel.JustErp.app.stalls.pandian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.stalls.NumericalInputView;
import com.tortarel.JustErp.app.stalls.R;
import com.tortarel.JustErp.app.stalls.refactor.model.ProductModel;
import com.tortarel.JustErp.app.stalls.refactor.model.SkuModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;

import java.util.ArrayList;
import java.util.List;

public class SkusWindow extends MPopWindow implements View.OnClickListener, SkuItemAdapter.OnSkuDataSelectedListener {
    private RecyclerView mRecyclerView;
    private SkuItemAdapter mAdapter;

    private TextView goodsNameText;
    private TextView specText;
    private ImageView goodsImg;
    private TextView countText;
    private TextView amountText;
    private CheckBox allBox;
    private NumericalInputView numInputView;
    private EditText allPriceEdit;
    private ArrayList<SkuModel> allSkus;
    /**
     * Committed choices for every product shown so far. The entries are the same SkuModel objects
     * the rows edit, and they are matched by sku_id when a product is shown again.
     */
    private ArrayList<SkuModel> allSelectedSkuModels = new ArrayList<>();
    boolean isRuku = false;
    /**
     * The i_id of the bound product, which removeIId matches against. It keeps its previous value
     * when bindData receives a null product.
     */
    private String curIId = "";
    private RadioGroup radioGroup;

    public SkusWindow(View parentView, Activity ctt) {
        super(parentView, ctt);
        // INPUT_METHOD_NEEDED lets the popup's quantity and price fields receive the soft
        // keyboard, and ADJUST_RESIZE shrinks the window so the fields stay above it.
        getPopupWindow().setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        getPopupWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initView();
    }

    public ArrayList<SkuModel> getAllSelectedSkuModels() {
        return allSelectedSkuModels;
    }

    protected void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.rview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(ctt));
        mAdapter = new SkuItemAdapter(ctt);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnSkuDataSelectedListener(this);
        goodsNameText = (TextView) findViewById(R.id.tv_goods_name);
        specText = (TextView) findViewById(R.id.tv_spec);
        goodsImg = (ImageView) findViewById(R.id.iv_goods);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        amountText = (TextView) findViewById(R.id.tv_amount);
        countText = (TextView) findViewById(R.id.tv_count);
        amountText.setText("￥" + " 0");
        countText.setText("0");
        radioGroup = (RadioGroup) findViewById(R.id.group);
    }

    public void showStock() {
        if (mAdapter != null) {
            mAdapter.setShowStock(true);
        }
    }

    public void showPfkdStock() {
        if (mAdapter != null) {
            mAdapter.setShowPfkdStock(true);
        }
    }

    /**
     * Switches both the row price fields and the totals to cost_price. mAdapter is created by
     * initView in the constructor, so the check passes after construction.
     */
    public void setIsRuku() {
        if (mAdapter != null) {
            isRuku = true;
            mAdapter.setRuku(true);
        }
    }

    private void initHeaderView() {
        @SuppressLint("InflateParams")
        View header = LayoutInflater.from(ctt).inflate(R.layout.layout_sku_header, null);
        // Each call adds another header, so clear() has to remove the previous one before bindData
        // runs again.
        mAdapter.addHeaderView(header);
        allBox = header.findViewById(R.id.check_all);
        ViewUtil.setLeftBtnImg(allBox, 20);
        numInputView = header.findViewById(R.id.numinput_all);
        allPriceEdit = header.findViewById(R.id.edit_price_all);
        numInputView.setOnInputValueChangedListener(new NumericalInputView.OnInputValueChangedListener() {
            @Override
            public void onInputValueChanged(NumericalInputView numView) {
                // When select-all is off, this checks the box instead, and the box's listener then
                // copies this quantity to every row and selects them.
                if (allBox.isChecked()) {
                    int num = numView.getInputNumericalValue();
                    // getData holds only the rows under the current colour filter, so bulk edits
                    // reach just those rows.
                    List<SkuModel> datas = mAdapter.getData();
                    if (datas == null || datas.isEmpty()) {
                        return;
                    }
                    for (SkuModel data : datas) {
                        data.checked_qty = "" + num;
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    allBox.setChecked(true);
                }
            }
        });
        allPriceEdit.addTextChangedListener(new FloatTextWatcher(8, 4) {

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                String editable = s.toString();
                if (editable.length() == 0) {
                    s = s.insert(0, "0");
                } else if (editable.length() > 1 && editable.substring(0, 1).equals("0")) {
                    if (!editable.substring(1, 2).equals(".")) {
                        s = s.delete(0, 1);
                    }
                }
                // The bulk price fills only sale_price. A value that parses to 0 is ignored, so
                // clearing the field to "0" leaves row prices as they are.
                if (allBox.isChecked()) {
                    String price = allPriceEdit.getText().toString();
                    if (StringUtil.toFloat(price) == 0) {
                        return;
                    }
                    List<SkuModel> datas = mAdapter.getData();
                    if (datas == null || datas.isEmpty()) {
                        return;
                    }
                    for (SkuModel data : datas) {
                        data.sale_price = price;
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        allBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                int num = numInputView.getInputNumericalValue();
                String price = allPriceEdit.getText().toString();
                List<SkuModel> datas = mAdapter.getData();
                if (datas == null || datas.isEmpty()) {
                    return;
                }
                // Checking copies the header quantity to every visible row, and the header price
                // too when it is nonzero. Unchecking deselects every row and sets its quantity to
                // "0".
                for (SkuModel data : datas) {
                    data.isSelected = isChecked;
                    if (isChecked) {
                        data.checked_qty = "" + num;
                        if (StringUtil.toFloat(price) != 0)
                            data.sale_price = price;
                    } else
                        data.checked_qty = "0";
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    public void bindData(ProductModel pm, ArrayList<SkuModel> skus, boolean isReturn) {
        initHeaderView();
        if (isReturn) {
            numInputView.setMaxNumericalValue(0);
            numInputView.setMinNumericalValue(-999999999);
        } else {
            numInputView.setMinimumHeight(0);
        }
        // Earlier choices are restored before the rows are shown, so a product opened again shows
        // its committed quantities, prices and selection.
        allSkus = getSameSkus(skus);
        // setReturn comes before setNewData so that holders created for these rows read the new
        // flag.
        mAdapter.setReturn(isReturn);
        mAdapter.setNewData(allSkus);
        if (pm != null) {
            curIId = pm.i_id;
            ((BaseActivity) ctt).gotoShowImgActUrl(pm.pic, goodsImg, false);
            goodsNameText.setText(pm.name);
            specText.setText(pm.i_id);
        }
    }

    public void bindData(ProductModel pm, ArrayList<SkuModel> skus, boolean isReturn, ArrayList<String> colorList) {
        bindData(pm, skus, isReturn);
        radioGroup.removeAllViews();
        // A single colour gets no tabs. Otherwise an all-rows tab "全部" is inserted at index 0 of
        // the caller's own list.
        if (colorList.size() == 1) {
            return;
        }
        colorList.add(0, "全部");
        for (int i = 0; i < colorList.size(); i++) {
            RadioButton radioButton = (RadioButton) LayoutInflater.from(ctt).inflate(R.layout.radiobutton_2, null);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(12, 15, 12, 0);
            radioButton.setLayoutParams(params);
            radioButton.setText(colorList.get(i));
            radioButton.setTag(colorList.get(i));
            radioGroup.addView(radioButton);
        }
        // RadioGroup gives each child added without an id a generated one, so getId returns a
        // usable id here.
        radioGroup.check(radioGroup.getChildAt(0).getId());
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String color = (String) radioGroup.findViewById(checkedId).getTag();
                // The adapter gets a new filtered list, but its models are the objects in allSkus,
                // so edits made under any filter remain in allSkus.
                mAdapter.setNewData(getSameColorSkus(color));
            }
        });
    }

    private ArrayList<SkuModel> getSameColorSkus(String color) {
        ArrayList<SkuModel> sameColorModel = new ArrayList<>();
        for (SkuModel m : allSkus) {
            if (m.color.equalsIgnoreCase(color)) {
                sameColorModel.add(m);
            }
        }
        // When no row's colour matches, as for a tab label that equals no colour, every row is
        // shown.
        return sameColorModel.isEmpty() ? allSkus : sameColorModel;
    }

    public void clear() {
        mAdapter.setNewData(null);
        allPriceEdit.setText("0");
        numInputView.setValue("0");
        allBox.setChecked(false);
        allBox.setTag(null);
        mAdapter.removeAllHeaderView();
    }

    /**
     * Mutates and returns the same list. Each sku whose sku_id appears in allSelectedSkuModels
     * takes the saved quantity and sale price and is marked selected.
     */
    private ArrayList<SkuModel> getSameSkus(ArrayList<SkuModel> skus) {
        for (SkuModel sku : skus) {
            SkuModel localSm = getSameSkuIdModel(sku.sku_id, allSelectedSkuModels);
            if (localSm != null) {
                sku.checked_qty = localSm.checked_qty;
                sku.isSelected = true;
                sku.sale_price = localSm.sale_price;
            }
        }
        return skus;
    }

    private SkuModel getSameSkuIdModel(String skuId, ArrayList<SkuModel> skus) {
        for (SkuModel sku : skus) {
            if (sku.sku_id.equals(skuId)) {
                return sku;
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Cancel and close only dismiss, leaving the saved list as it was. Edits already written
        // into the row models are not undone.
        if (v.getId() == R.id.btn_commit) {

            addSkusToAllSelectedModels();
        }
        dismiss();
    }

    @Override
    public void onDataSelected() {
        calculateCountAndAmount();
    }

    /**
     * Drops every saved entry for the current product, then adds back the product's rows, under any
     * colour filter, that are selected with a nonzero quantity. New entries go to the front.
     */
    private void addSkusToAllSelectedModels() {
        removeIId();
        for (SkuModel model : allSkus) {
            if (model.isSelected && StringUtil.toInt(model.checked_qty) != 0) {
                allSelectedSkuModels.add(0, model);
            }
        }
    }

    private void removeIId() {
        ArrayList<SkuModel> iidSkuModels = new ArrayList<SkuModel>();
        for (SkuModel sku : allSelectedSkuModels) {
            if (sku.i_id.equals(curIId)) {
                iidSkuModels.add(sku);
            }
        }

        // Removal happens in a second loop because removing from allSelectedSkuModels while
        // iterating over it would throw ConcurrentModificationException.
        for (SkuModel sku : iidSkuModels) {
            if (allSelectedSkuModels.contains(sku)) {
                allSelectedSkuModels.remove(sku);
            }
        }
    }

    /**
     * Sums over the visible rows only. For rows with qty 2 at "10.5" and qty 1 at "3", count is 3
     * and amount is 21 + 3 = 24 before currency formatting.
     */
    private void calculateCountAndAmount() {
        int count = 0;
        String amount = "0";
        for (SkuModel model : mAdapter.getData()) {
            if (model.isSelected && StringUtil.toInt(model.checked_qty) != 0) {
                count += StringUtil.toInt(model.checked_qty);
                // Ruku mode totals by cost_price, the same field the rows edit in that mode.
                String price = isRuku ? model.cost_price : model.sale_price;
                String allPrice = CurrencyUtil.multiplyBigDecimal(model.checked_qty, price);
                amount = CurrencyUtil.addBigDecimal(amount, allPrice);
            }
        }
        countText.setText("" + count);
        amountText.setText(CurrencyUtil.getCurrencyFormat(amount));
    }
}
