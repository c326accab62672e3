/*
 * A popup for entering counted quantities per SKU of one product, with optional colour filter
 * buttons. bindData loads a product's SKUs into PandianSkuItemAdapter after copying in the
 * quantity, selection and price from earlier commits with the same sku_id. Each quantity edit
 * calls back into onDataSelected, which refreshes the total in the count text. Committing replaces
 * every stored entry for the current product in allSelectedSkuModels with the SKUs whose quantity
 * is above zero. That list lives as long as the window, so it collects entries across products.
 * initView must run before bindData, because bindData uses the adapter and views that initView
 * creates.
 */
package com.tortarel.JustErp.app.stalls.pandian;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.stalls.R;
import com.tortarel.JustErp.app.stalls.refactor.model.ProductModel;
import com.tortarel.JustErp.app.stalls.refactor.model.SkuModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;

import java.util.ArrayList;

public class PandianSkusWindow extends SkusWindow implements View.OnClickListener, PandianSkuItemAdapter.OnSkuDataSelectedListener {

    private PandianSkuItemAdapter mAdapter;
    private TextView goodsNameText;
    private TextView specText;
    private TextView countText;
    private ImageView goodsImg;
    private ArrayList<SkuModel> allSkus;
    /**
     * Kept across bindData calls; it is the source both for restoring earlier entries and for
     * getAllSelectedSkuModels.
     */
    private ArrayList<SkuModel> allSelectedSkuModels = new ArrayList<>();//所有勾选的sku
    private RecyclerView mRecyclerView;
    private RadioGroup radioGroup;
    /**
     * Set by bindData; removeIId uses it to decide which stored entries a commit replaces.
     */
    private String curIId = "";//当前显示的iId

    @Override
    protected void initView() {
        findViewById(R.id.layout_pandian).setVisibility(View.VISIBLE);
        mRecyclerView = (RecyclerView) findViewById(R.id.rview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(ctt));
        mAdapter = new PandianSkuItemAdapter(ctt);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnSkuDataSelectedListener(this);

        goodsNameText = (TextView) findViewById(R.id.tv_goods_name);
        specText = (TextView) findViewById(R.id.tv_spec);
        goodsImg = (ImageView) findViewById(R.id.iv_goods);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);

        countText = (TextView) findViewById(R.id.tv_count);
        countText.setText("0");
        radioGroup = (RadioGroup) findViewById(R.id.group);
    }


    public PandianSkusWindow(View view, Activity ctt) {
        super(view, ctt);
        // INPUT_METHOD_NEEDED with ADJUST_RESIZE lets the soft keyboard open for the quantity
        // inputs and resizes the popup instead of covering it.
        getPopupWindow().setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        getPopupWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initView();
    }

    @Override
    public void showStock() {
        if (mAdapter != null) {
            mAdapter.setShowStock(true);
        }
    }

    @Override
    public void bindData(ProductModel selectedProductModel, ArrayList<SkuModel> skus, boolean isReturn) {
        // Restoring edits the passed SkuModel objects in place and returns the same list, so
        // allSkus is the caller's list.
        this.allSkus = getSameSkus(skus);
        // Set before setNewData so holders created for these rows pick up the return mode.
        mAdapter.setReturn(isReturn);
        mAdapter.setNewData(allSkus);
        // With a null product, the previous header views and curIId stay as they were.
        if (selectedProductModel != null) {
            curIId = selectedProductModel.i_id;
            ImageLoaderManager.loadImage(ctt, selectedProductModel.pic, goodsImg);//加载大图
            goodsNameText.setText(selectedProductModel.name);
            specText.setText(selectedProductModel.i_id);
        }
    }

    @Override
    public void bindData(ProductModel selectedProductModel, ArrayList<SkuModel> skuModels, boolean isReturn, ArrayList<String> colorList) {
        bindData(selectedProductModel, skuModels, isReturn);
        // Buttons from an earlier product are removed first. With a single colour no buttons are
        // added, so the full list stays shown.
        radioGroup.removeAllViews();
        if (colorList.size() == 1) {
            return;
        }
        // The first entry is inserted into the caller's own list, so that list grows by one on
        // every call with more than one colour. This entry matches no SKU colour unless some SKU's
        // colour equals that text, so choosing it falls back to all SKUs.
        colorList.add(0, "全部");
        for (int i = 0; i < colorList.size(); i++) {
            RadioButton rb = (RadioButton) LayoutInflater.from(ctt).inflate(R.layout.radiobutton_2, null);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(12, 15, 12, 0);
            rb.setLayoutParams(params);
            rb.setText(colorList.get(i));
            rb.setTag(colorList.get(i));
            radioGroup.addView(rb);
        }

        // The first button is checked before the listener is set, so this initial check does not
        // filter; the adapter already holds allSkus. Each call installs a new listener in place of
        // the last one.
        radioGroup.check(radioGroup.getChildAt(0).getId());
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = radioGroup.findViewById(checkedId);
                String colorName = (String) rb.getTag();
                // Filtering only swaps the list that is shown. The models are shared with allSkus,
                // so entered quantities survive switching colours.
                mAdapter.setNewData(getSameColorSkus(colorName));
            }
        });
    }

    /**
     * 获取相同颜色的sku，没有匹配时返回全部
     */
    private ArrayList<SkuModel> getSameColorSkus(String colorName) {
        // The match ignores case and skips SKUs with an empty colour. For example, colours Red,
        // red and blank with colorName RED give the first two.
        ArrayList<SkuModel> list = new ArrayList<>();
        for (SkuModel skuModel : allSkus) {
            if (!StringUtil.isEmpty(skuModel.color)) {
                if (skuModel.color.equalsIgnoreCase(colorName)) {
                    list.add(skuModel);
                }
            }
        }
        return list.isEmpty() ? allSkus : list;
    }


    @Override
    public void clear() {
        // Passing null to setNewData empties the list; allSelectedSkuModels is kept.
        mAdapter.setNewData(null);
    }

    /**
     * For each incoming SKU, a stored entry with the same sku_id supplies checked_qty and
     * sale_price and marks the SKU selected; SKUs without a stored entry keep their own values.
     * Example: a stored A with checked_qty 3 turns an incoming A at 0 into 3, selected.
     */
    private ArrayList<SkuModel> getSameSkus(ArrayList<SkuModel> currentSkus) {
        for (SkuModel sku : currentSkus) {
            SkuModel m = getSameSkuIdModel(sku.sku_id, allSelectedSkuModels);
            if (m != null) {
                sku.checked_qty = m.checked_qty;//拿之前填的数量
                sku.isSelected = true;//选中
                sku.sale_price = m.sale_price;//重新填入之前的价格
            }
        }
        return currentSkus;
    }

    /**
     * Linear search that returns the first stored entry whose sku_id equals the given one, or
     * null.
     */
    private SkuModel getSameSkuIdModel(String sku_id, ArrayList<SkuModel> allSelectedSkuModels) {
        for (SkuModel skuModel : allSelectedSkuModels) {
            if (skuModel.sku_id.equals(sku_id))
                return skuModel;
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Only commit saves; commit, cancel and close all dismiss the popup.
        if (v.getId() == R.id.btn_commit) {
            addSkusToAllSelectedModels();
        }
        dismiss();
    }

    @Override
    public ArrayList<SkuModel> getAllSelectedSkuModels() {
        return allSelectedSkuModels;
    }

    @Override
    public void onDataSelected() {
        calculateCountAndAmount();
    }

    /**
     * 保存被选中的规格addSkusToAllSelectedModels
     */
    private void addSkusToAllSelectedModels() {
        // Clearing this product's old entries first stops a second commit from adding duplicates,
        // and it drops any SKU whose quantity was lowered to zero.
        removeIId();

        // allSkus holds every SKU of this product, whatever colour is currently shown.
        for (SkuModel sm : allSkus) {
            if (StringUtil.toInt(sm.checked_qty) > 0) {//勾选和非勾选都添加，通过qty大于0过滤
                // The same model objects shown in the adapter are stored, so later edits to these
                // rows change the stored entries too.
                allSelectedSkuModels.add(0, sm);//加到第一个
            }
        }
    }

    private void removeIId() {
        // Matches are collected first and removed in a second pass, because removing from a list
        // during for-each iteration throws ConcurrentModificationException.
        ArrayList<SkuModel> deleteList = new ArrayList<>();
        for (SkuModel skuModel : allSelectedSkuModels) {
            if (skuModel.i_id.equals(curIId)) {
                deleteList.add(skuModel);
            }
        }
        for (SkuModel skuModel : deleteList) {
            if (allSelectedSkuModels.contains(skuModel)) {
                allSelectedSkuModels.remove(skuModel);
            }
        }

    }

    /**
     * 统计总数量
     */
    private void calculateCountAndAmount() {
        // Sums only the positive quantities of the rows currently shown, so with a colour filter
        // active the total covers that colour only. Example: 2, -1 and 5 give 7.
        int qtySum = 0;
        for (SkuModel sku : mAdapter.getData()) {
            if (StringUtil.toInt(sku.checked_qty) > 0) {
                qtySum += StringUtil.toInt(sku.checked_qty);
            }
        }
        countText.setText(qtySum + "");
    }
}
