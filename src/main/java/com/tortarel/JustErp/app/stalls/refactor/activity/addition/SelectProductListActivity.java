/*
 * Lets the user search for products, page through the results and see a running total of selected
 * quantities. The shared SelectProductController singleton makes the requests: getIntentData hands
 * it the intent arguments and the adapter, the header view's search and the adapter's load-more
 * hook call into it, and onDestroy calls destroy on it. The callbacks here only set the adapter's
 * load-more state from the page size and show errors. Selected quantities arrive as EventBus
 * events carrying a map of counts, which are summed into mTvSkuSelectAmount.
 */
package com.tortarel.JustErp.app.stalls.refactor.activity.addition;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView;
import com.tortarel.JustErp.app.stalls.R;
import com.tortarel.JustErp.app.stalls.refactor.adapter.SelectProductAdapter;
import com.tortarel.JustErp.app.stalls.refactor.manager.SelectProductController;
import com.tortarel.JustErp.app.stalls.refactor.model.SelectProductListMultipleItem;
import com.tortarel.JustErp.app.stalls.refactor.view.SelProdHeadView;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectProductListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values for the "from" extra. Only FROM_WHOLESALE_BILL changes behavior here, by loading a
     * default list when the screen opens.
     */
    public static final int FROM_DRP_REPORT = 1;
    public static final int FROM_WHOLESALE_BILL = 2;

    private TextView mTopTitle;
    private Button mBtnConfirmSelect;
    private RecyclerView recycleView;
    private SelectProductAdapter mAdapter;
    private SelProdHeadView selProdHeadView;
    private String drpId;
    private String wmsId;
    private TextView mTvSkuSelectAmount;
    private boolean check_qty;
    private int from;
    /**
     * Obtained through getInstance, so every opening of this screen works with the same
     * controller; initArgument and destroy both act on that shared object.
     */
    private SelectProductController controller = SelectProductController.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_product_layout);
        // initView creates mAdapter and selProdHeadView before initEvent attaches to the header
        // and getIntentData passes mAdapter to the controller. EventBus registration comes last,
        // so quantity events are received only after the views exist.
        initView();
        initEvent();
        getIntentData();
        loadDefaultData();
        EventBus.getDefault().register(this);
    }

    private void initView(){
        mTopTitle = findViewById(R.id.top_title);
        mTvSkuSelectAmount = findViewById(R.id.tv_sku_select_amount);
        mBtnConfirmSelect = findViewById(R.id.btn_confirm_select);
        mBtnConfirmSelect.setOnClickListener(this);

        mTopTitle.setText("选择商品");
        initRecyclerView();
    }

    private void initRecyclerView(){
        recycleView = findViewById(R.id.recycler_selectProduct);
        selProdHeadView = new SelProdHeadView(this);
        mAdapter = new SelectProductAdapter(this);
        mAdapter.addHeaderView(selProdHeadView);
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        recycleView.setAdapter(mAdapter);
        mAdapter.setLoadMoreView(new SimpleLoadMoreView());
        // Scrolling near the end calls loadMoreProductList while load-more is enabled; passing
        // recycleView binds the hook to this list.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreProductList();
            }
        },recycleView);
    }

    private void initEvent(){
        selProdHeadView.setOnSearchListener(new SelProdHeadView.OnSearchListener() {
            @Override
            public void onSearch(String goodsId, String goodsName) {
                // The header supplies the id and name; the type argument is always passed as an
                // empty string.
                loadProductList(goodsId,goodsName,"");
            }
        });
    }

    private void getIntentData(){
        drpId = getIntent().getStringExtra("drpId");
        wmsId = getIntent().getStringExtra("wmsId");
        // from defaults to 0 when the extra is absent, which matches neither constant, so no
        // default list loads.
        from = getIntent().getIntExtra("from",0);
        check_qty = getIntent().getBooleanExtra("check_qty",false);
        controller.initArgument(drpId, wmsId, check_qty, from, mAdapter);
    }

    private void loadDefaultData(){
        if(from == FROM_WHOLESALE_BILL){
            loadDefaultProductList();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_confirm_select:
                break;
            default:
                break;
        }
    }

    private void loadDefaultProductList(){
        // Load-more is switched off before a new request, so scrolling cannot start a next-page
        // load while this one is pending.
        mAdapter.setEnableLoadMore(false);
        controller.loadDefaultProductListForWholesale(this, new RequestCallBack<List<SelectProductListMultipleItem>>() {
            @Override
            public void onSuccess(List<SelectProductListMultipleItem> multipleItemList, String msg) {

            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(SelectProductListActivity.this, msg, 4);
            }
        });
    }

    private void loadProductList(String skuStyleId,String skuStyleName,String skuStyleType){
        mAdapter.setEnableLoadMore(false);
        controller.loadProductList(this, skuStyleId, skuStyleName, skuStyleType, new RequestCallBack<List<SelectProductListMultipleItem>>() {
            @Override
            public void onSuccess(List<SelectProductListMultipleItem> multipleItemList, String msg) {
                // Fewer than 10 results means there is no further page: 7 rows keeps load-more
                // off, while exactly 10 turns it on. The items themselves are not added to
                // mAdapter in this callback.
                if(multipleItemList.size() < 10){
                    mAdapter.setEnableLoadMore(false);
                }else {
                    mAdapter.setEnableLoadMore(true);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(SelectProductListActivity.this, msg, 4);
            }
        });
    }

    private void loadMoreProductList(){
        controller.loadMoreProductList(this, new RequestCallBack<List<SelectProductListMultipleItem>>() {
            @Override
            public void onSuccess(List<SelectProductListMultipleItem> multipleItemList, String msg) {
                // Uses the same 10-item threshold. A short page ends paging with loadMoreEnd, and
                // a full page calls loadMoreComplete so the next scroll can request another page.
                if(multipleItemList.size() < 10){
                    mAdapter.loadMoreEnd();
                }else {
                    mAdapter.loadMoreComplete();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // loadMoreFail marks the load-more footer as failed before the error dialog
                // appears.
                mAdapter.loadMoreFail();
                DialogJst.showError(SelectProductListActivity.this, msg, 4);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the register in onCreate, and destroy is called on the
        // shared controller when the screen goes away.
        EventBus.getDefault().unregister(this);
        controller.destroy();
    }

    /**
     * Delivered on the main thread, so the TextView can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HashMap<String,Integer> skuNumMap){
        setSelectSkuAmountText(skuNumMap);
    }

    /**
     * Sums the counts over all keys: {A=2, B=3} shows "5", and an empty map shows "0".
     */
    private void setSelectSkuAmountText(HashMap<String,Integer> amountMap){
        int amount = 0;
        for (String sku : amountMap.keySet()){
            amount += amountMap.get(sku);
        }
        mTvSkuSelectAmount.setText(String.valueOf(amount));
    }

    /**
     * Always uses request code 101, so the caller's onActivityResult must match on that value.
     */
    public static void open(Activity context, String drpId, String wmsId,boolean isCheckQty,int from){
        Intent intent = new Intent();
        intent.setClass(context, SelectProductListActivity.class);
        intent.putExtra("drpId",drpId);
        intent.putExtra("wmsId",wmsId);
        intent.putExtra("from",from);
        intent.putExtra("check_qty",isCheckQty);
        context.startActivityForResult(intent, 101);
        context.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }
}
