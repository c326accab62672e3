/*
 * Renders one SKU row in the product-selection list and lets the user toggle it and change its
 * chosen quantity, writing each change straight into the bound SkuInfoModel. bindViewData must run
 * before any tap, because the click handlers read mSkuInfoModel. Selection and quantity edits go
 * through setSelect or setNotSelect, which update the check icon and report the model to the
 * shared SelectProductController singleton. The controller's mCheck_qty flag caps quantities at
 * stock_qty, and its getFrom() value picks which label format the row shows.
 */
package com.tortarel.JustErp.app.stalls.refactor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.stalls.R;
import com.tortarel.JustErp.app.stalls.refactor.adapter.SelectProductAdapter;
import com.tortarel.JustErp.app.stalls.refactor.manager.SelectProductController;
import com.tortarel.JustErp.app.stalls.refactor.model.SkuInfoModel;
import com.tortarel.JustErp.common.util.ToastUtil;

public class SelectProductSkuItemView extends RelativeLayout {
    /**
     * Shared singleton whose mCheck_qty and getFrom() decide the stock limit and label format for
     * every row.
     */
    private SelectProductController controller = SelectProductController.getInstance();
    Context context;

    private SkuInfoModel mSkuInfoModel;
    /**
     * Kept only to read the row's adapter position when the DRP label is built.
     */
    private SelectProductAdapter.ItemSkuViewHolder mItemSkuViewHolder;

    private ImageView imageSkuIsSelected;
    private TextView tvSkuProperties;
    private LinearLayout layoutSkuIsSelected;
    private ImageView imageSubtractSku;
    private TextView tvSkuQtyEdit;
    private ImageView imageAddSku;

    /**
     * Overlay shown over out-of-stock rows while stock checking is on.
     */
    private View disableView;

    public SelectProductSkuItemView(Context context) {
        super(context);
        this.context = context;
        init();
    }


    public SelectProductSkuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * 初始化布局和View
     */
    private void init() {
        // Inflates into this view itself, so the findViewById calls in initView only work after
        // this line.
        LayoutInflater.from(context).inflate(R.layout.item_select_product_sku_info_layout, this);

        initView();

        initEvent();
    }

    /**
     * 初始化View
     */
    private void initView() {

        imageSkuIsSelected = (ImageView) findViewById(R.id.image_sku_is_selected);
        tvSkuProperties = (TextView) findViewById(R.id.tv_sku_properties);
        layoutSkuIsSelected = (LinearLayout) findViewById(R.id.layout_sku_is_selected);
        imageSubtractSku = (ImageView) findViewById(R.id.image_subtract_sku);
        tvSkuQtyEdit = (TextView) findViewById(R.id.tv_sku_qty_edit);
        imageAddSku = (ImageView) findViewById(R.id.image_add_sku);

        disableView = findViewById(R.id.item_disabled_view);
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        // Tapping the selection area flips isSelect without touching selectNum, so a row can end
        // up selected with a quantity of 0, or deselected with a positive one.
        layoutSkuIsSelected.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSkuInfoModel.isSelect) {
                    setNotSelect();
                } else {
                    setSelect();
                }
            }
        });

        imageSubtractSku.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doMinusStock();
            }
        });

        imageAddSku.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doAddSelectStock();
            }
        });
    }

    /**
     * 加号后选择数量加一 并设置选择标记
     */
    private void doAddSelectStock() {
        // When the stock cap is reached, neither the increment nor the controller notification
        // happens.
        if (!checkAddStockLegal()) {
            return;
        }
        mSkuInfoModel.selectNum = mSkuInfoModel.selectNum + 1;
        tvSkuQtyEdit.setText(String.valueOf(mSkuInfoModel.selectNum));
        setSelect();
    }

    private boolean checkAddStockLegal() {
        // Only enforced while mCheck_qty is on; e.g. stock_qty 3 and selectNum 3 blocks a fourth
        // unit with a toast, while with the flag off there is no upper bound.
        if (controller.mCheck_qty && mSkuInfoModel.stock_qty <= mSkuInfoModel.selectNum) {
            ToastUtil.getInstance().showToast("库存不足");
            return false;
        }
        return true;
    }

    /**
     * 减号后选择数量减一 并根据商品数量设置是否选择标记
     */
    private void doMinusStock() {
        // At 0 the minus button does nothing, so selectNum never goes below 0.
        if (!checkMinusStockLegal()) {
            return;
        }

        mSkuInfoModel.selectNum = mSkuInfoModel.selectNum - 1;
        tvSkuQtyEdit.setText(String.valueOf(mSkuInfoModel.selectNum));

        // Dropping to 0 clears the selection (e.g. 1 becomes 0 and the row is deselected); any
        // other result keeps or sets it.
        if (mSkuInfoModel.selectNum == 0) {
            setNotSelect();
        } else {
            setSelect();
        }
    }

    private boolean checkMinusStockLegal() {
        return mSkuInfoModel.selectNum > 0;
    }

    /**
     * 设置未选择标志并通知SKU数量变化
     */
    private void setNotSelect() {
        mSkuInfoModel.isSelect = false;
        imageSkuIsSelected.setImageResource(R.drawable.ico_status_cancel);
        // The whole model is reported rather than a delta, so the controller reads the current
        // selectNum and isSelect from it.
        controller.notifySelectSkuNum(mSkuInfoModel);
    }

    /**
     * 设置选择标志并通知SKU数量变化
     */
    private void setSelect() {
        mSkuInfoModel.isSelect = true;
        imageSkuIsSelected.setImageResource(R.drawable.ico_status_ok);
        controller.notifySelectSkuNum(mSkuInfoModel);
    }

    /**
     * SKU选择页面绑定数据
     *
     * @param skuInfoModel 商品SKU数据
     */
    public void bindViewData(SkuInfoModel skuInfoModel, SelectProductAdapter.ItemSkuViewHolder itemSkuViewHolder) {
        mSkuInfoModel = skuInfoModel;
        mItemSkuViewHolder = itemSkuViewHolder;
        // Restores the quantity and selection stored in the model, so a reused row shows this
        // SKU's values and not the previous one's.
        tvSkuQtyEdit.setText(String.valueOf(skuInfoModel.selectNum));
        // Binding also notifies the controller, because both setSelect and setNotSelect call
        // notifySelectSkuNum.
        if (skuInfoModel.isSelect) {
            setSelect();
        } else {
            setNotSelect();
        }
        // getFrom() equal to 1 selects the DRP label; every other value uses the wholesale label.
        if (controller.getFrom() != 1) {
            setWholesaleTextValue();
        } else {
            //DRP
            setDRPTextValue();
        }
        doVisibleAndDisable();
    }

    /**
     * 设置DRP类型提示信息
     */
    private void setDRPTextValue() {
        // The label starts with properties_value, three spaces and the holder's adapter position,
        // and a stock suffix is appended below.
        String propertiesValue = mSkuInfoModel.properties_value + "   " + mItemSkuViewHolder.getAdapterPosition();
        // With stock checking on, a positive stock shows the remaining count (e.g. 5 gives
        // ';剩余:5件') and zero or less shows the not-for-sale text; with checking off the row always
        // reads as sellable.
        if (controller.mCheck_qty) {
            if (mSkuInfoModel.stock_qty > 0) {
                tvSkuProperties.setText(propertiesValue + ";剩余:" + mSkuInfoModel.stock_qty + "件");
            } else {
                tvSkuProperties.setText(propertiesValue + ";剩余:不可售");
            }
        } else {
            tvSkuProperties.setText(propertiesValue + ";剩余:可售");
        }
    }

    /**
     * 设置批发类型提示信息
     */
    private void setWholesaleTextValue() {
        tvSkuProperties.setText(mSkuInfoModel.properties_value + ";库存:" + mSkuInfoModel.stock_qty);
    }

    /**
     * 控制View的显示和禁用
     */
    private void doVisibleAndDisable() {
        //校验库存且无库存时显示禁用遮罩
        if (controller.mCheck_qty && mSkuInfoModel.stock_qty <= 0) {
            disableView.setVisibility(View.VISIBLE);
            // setOnClickListener marks the view clickable even with a null listener, so the
            // visible overlay consumes taps instead of passing them to the row's controls
            // underneath.
            disableView.setOnClickListener(null);
        } else {
            // Reset on each bind, since a reused row may still show the overlay from an earlier
            // out-of-stock SKU.
            disableView.setVisibility(View.GONE);
        }
    }
}
