/*
 * One product row in the product-selection list. It shows the product's name, code, picture and
 * selected count, and it expands or collapses an inline SKU list through the
 * SelectProductController singleton. Expanding first asks the controller whether SKUs already
 * exist for this product code; if none exist, it loads them and, on a non-empty result, tries
 * expanding again. Selected counts come as a HashMap keyed by product code, both from the
 * controller at bind time and from EventBus while the view is attached. bindViewData must run
 * before any tap or event, since both read the bound model and holder.
 */
package com.tortarel.JustErp.app.stalls.refactor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stalls.R;
import com.tortarel.JustErp.app.stalls.refactor.manager.SelectProductController;
import com.tortarel.JustErp.app.stalls.refactor.model.ProductInfoModel;
import com.tortarel.JustErp.app.stalls.refactor.model.SkuInfoModel;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectProductItemView extends LinearLayout {
    Context context;
    ImageView itemSkuImg;
    TextView itemSkuName;
    ImageView closeBtn;
    TextView itemSkuMainProperties, itemSkuSelectTotalNum;

    /**
     * Shared singleton, so expansion state and selected counts seen here are the same ones other
     * rows and screens use.
     */
    private SelectProductController controller = SelectProductController.getInstance();
    /**
     * Set by bindViewData and null until then, so a tap or bus event that arrived before binding
     * would dereference null.
     */
    private ProductInfoModel mProductInfoModel;
    /**
     * Its current adapter position tells the controller which row to expand or collapse, and it is
     * read at tap time because rows can move.
     */
    private BaseViewHolder mViewHolder;

    public SelectProductItemView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SelectProductItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.item_select_product_info_layout, this);
        initView();
        initEvent();
    }

    private void initView() {
        itemSkuImg = findViewById(R.id.item_sku_img);
        itemSkuName = findViewById(R.id.item_sku_name);
        closeBtn = findViewById(R.id.close_btn);
        itemSkuMainProperties = findViewById(R.id.item_sku_main_properties);
        itemSkuSelectTotalNum = findViewById(R.id.item_sku_select_total_num);

    }

    private void initEvent() {
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isOpenSku is kept on the model rather than the view, so a recycled row takes the
                // right branch for whichever product it now shows.
                if (mProductInfoModel.isOpenSku) {
                    //隐藏
                    collapseSkuList();
                } else {
                    //展开
                    expandSkuList();
                }

            }
        });

    }

    private void expandSkuList() {
        // The icon and isOpenSku change only on this branch, so while a load is still running the
        // row stays shown as collapsed.
        if (controller.hasSubItem(mProductInfoModel.i_id)){
            controller.expandSkuList(mViewHolder.getAdapterPosition());
            closeBtn.setImageResource(R.drawable.sku_select_down);
            mProductInfoModel.isOpenSku = true;
        }else {
            // On a non-empty result, onSuccess re-enters expandSkuList, which relies on hasSubItem
            // now being true so that it expands instead of loading again.
            loadSkuList();
        }

    }

    private void collapseSkuList() {
        // Collapsing needs no loaded check; it reports the row position and flips the icon back to
        // the up arrow.
        controller.collapseSkuList(mViewHolder.getAdapterPosition());
        closeBtn.setImageResource(R.drawable.sku_select_up);
        mProductInfoModel.isOpenSku = false;
    }

    private void loadSkuList() {
        // The context is cast to BaseActivity for the request, so this row must be hosted inside a
        // BaseActivity.
        controller.loadSkuListByProductId((BaseActivity) context, mProductInfoModel.i_id, new RequestCallBack<List<SkuInfoModel>>() {
            @Override
            public void onSuccess(List<SkuInfoModel> data, String msg) {
                // An empty SKU list only shows a toast and leaves the row collapsed; on failure
                // the server's message is toasted instead.
                if (data.size() == 0) {
                    ToastUtil.getInstance().showToast("此商品下没有sku信息");
                } else {
                    expandSkuList();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.getInstance().showToast(msg);
            }
        });

    }

    /**
     * Called on every bind, so each displayed value is reset for the product now shown. The icon
     * follows the model's isOpenSku rather than the view's previous state.
     */
    public void bindViewData(ProductInfoModel productInfoModel, BaseViewHolder viewHolder) {
        mProductInfoModel = productInfoModel;
        mViewHolder = viewHolder;
        itemSkuName.setText(productInfoModel.name);
        itemSkuMainProperties.setText(productInfoModel.i_id);
        // Reads the controller's current count map so the label is right before any new bus event
        // arrives.
        bindSkuNum(controller.getSelectProdSkuNum());
        Glide.with(context).asBitmap().load(productInfoModel.pic).into(itemSkuImg);
        closeBtn.setImageResource(productInfoModel.isOpenSku ? R.drawable.sku_select_down : R.drawable.sku_select_up);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach means only on-screen rows get count
        // updates, and off-screen rows are not left subscribed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread for each HashMap posted to the default bus, and every attached row
     * receives it; each row then picks out its own i_id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HashMap<String, Integer> skuNumMap) {
        bindSkuNum(skuNumMap);
    }

    private void bindSkuNum(HashMap<String, Integer> skuNumMap) {
        // A product code missing from the map counts as 0; e.g. the map {"A":3} gives row A "已选3件"
        // and every other row "已选0件". The count is also stored in the model's selectNum.
        mProductInfoModel.selectNum = skuNumMap.get(mProductInfoModel.i_id) == null ? 0 : skuNumMap.get(mProductInfoModel.i_id);
        itemSkuSelectTotalNum.setText("已选" + mProductInfoModel.selectNum + "件");
    }
}
