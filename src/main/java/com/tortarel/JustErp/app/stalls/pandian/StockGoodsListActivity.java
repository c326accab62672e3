/*
 * Shows a paged list of goods that can be searched and filtered by category, and lets the user
 * pick SKU quantities to send back to the calling screen. Category buttons, the search box,
 * pull-to-refresh and load-more all set cId or pageIndex and then call loadDistributorProdList,
 * which posts the query and fills StockGoodsListAdapter. Tapping a row fetches that item's SKUs
 * into one SkusWindow that is reused for every row. When the window closes, the bottom bar totals
 * the selected quantity and amount. The commit button returns the window's selected SKUs as the
 * "models" extra with RESULT_OK. The intent's "type" picks the window variant and the price used,
 * and "wms_co_id" limits both the list and the SKU lookup to one warehouse.
 */
package com.tortarel.JustErp.app.stalls.pandian;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.stalls.ErpBaseActivity;
import com.tortarel.JustErp.app.stalls.R;
import com.tortarel.JustErp.app.stalls.refactor.model.CategoryModel;
import com.tortarel.JustErp.app.stalls.refactor.model.SkuModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.utils.Animator;

import java.util.ArrayList;
import java.util.List;

public class StockGoodsListActivity extends ErpBaseActivity implements RadioGroup.OnCheckedChangeListener,
        SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener {

    /**
     * Values read from the intent's "type" extra. The two PANDIAN values pick the pandian SKU
     * window, and the two RUKU values make selections priced by cost_price.
     */
    public static final int TYPE_RUKU_NEW = 1;
    public static final int TYPE_RUKU_UPDATE = 2;
    public static final int TYPE_DIAOBO_NEW = 3;
    public static final int TYPE_DIAOBO_UPDATE = 4;
    public static final int TYPE_PANDIAN_NEW  = 5;
    public static final int TYPE_PANDIAN_UPDATE  = 6;
    private View searchLayout;
    private EditText searchEdit;
    private ImageView searchImg;
    /**
     * Tracks whether the search bar has been slid into view, so the title-bar icon runs the
     * animation in the right direction.
     */
    boolean isSearchLayoutVisible;
    private HorizontalScrollView scrollView;
    private RadioGroup btnGroup;

    private RecyclerView mRecyclerView;
    private StockGoodsListAdapter mAdapter;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * One-based page number. Every new query resets it to 1 and load-more increments it. pageSize
     * also serves as the threshold for detecting the last page.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Category filter sent as c_id. It is empty when the checked button carries no tag.
     */
    private String cId = "";
    /**
     * When non-empty, it changes the title, is added to the list query, and switches SKU loading
     * to LoadSkusStockByIid with this id as the second argument.
     */
    private String wms_co_id;

    private Button commitBtn;
    private TextView selectedCountText, selectedAmountText;

    /**
     * Created on the first row tap and then reused, so selections gathered across items stay in
     * one window for the onMiss totals and for the commit.
     */
    private SkusWindow skusWindow;
    /**
     * Read from the "type" extra and defaults to 0. A value of 0 gets a plain SkusWindow priced by
     * sale_price.
     */
    private int TYPE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_goods_list);

        init();
        loadDistributorProdList();
        getSearchBindCategory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // inputBtn comes from the base class and is hidden again on every resume.
        inputBtn.setVisibility(View.GONE);
    }

    private void init() {
        //获取仓库id
        wms_co_id = getIntent().getStringExtra("wms_co_id");
        if (!StringUtil.isEmpty(wms_co_id)) {
            initTitleLayout("商品调拨");
        } else {
            initTitleLayout("商品列表");
        }

        TYPE = getIntent().getIntExtra("type",0);

        /*
        类目选择
         */
        btnGroup = findViewById(R.id.btngroup);
        // The button is checked before the listener is attached, so this does not trigger a load;
        // onCreate requests the first page itself.
        btnGroup.check(R.id.btn_all);
        btnGroup.setOnCheckedChangeListener(this);
        scrollView = (HorizontalScrollView) findViewById(R.id.sv);

        /*
        商品加载列表
         */
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setColorSchemeResources(R.color.blue);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new StockGoodsListAdapter(this);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.openLoadAnimation();
        // Load-more calls onLoadMoreRequested when the list scrolls to its end.
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                final List<SkuModel> skuModels = mAdapter.getData();
                // Loads the tapped item's SKUs by its i_id and opens them in the SKU window.
                getLoadSkuListByIid(skuModels.get(position).i_id);
            }
        });

        /*
        已选商品
         */
        commitBtn = (Button) findViewById(R.id.btn_commit);
        selectedCountText = (TextView) findViewById(R.id.tv_count_selected);
        selectedAmountText = (TextView) findViewById(R.id.tv_amount_selected);
        commitBtn.setOnClickListener(this);

        /*
        搜索框
         */
        searchLayout = findViewById(R.id.layout_search_stock);
        searchLayout.setVisibility(View.VISIBLE);
        // The listener stays attached to every layout pass. The first flag makes sure the
        // zero-duration slide to the right edge runs only once, on the first pass where the bar
        // has a real width, which leaves the search bar out of view.
        searchLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (first && searchLayout.getWidth() > 0) {
                    Animator.translate(searchLayout, searchLayout.getRight(), searchLayout.getRight(),
                            searchLayout.getTop(), searchLayout.getTop(), 0);
                    first = false;
                }
            }
        });

        searchEdit = (EditText) findViewById(R.id.ed_search_stock);
        searchImg = (ImageView) findViewById(R.id.iv_search);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action is consumed by returning true, but only Done and Search
                // start a new search from page 1.
                if ((actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH)) {
                    pageIndex = 1;
                    loadDistributorProdList();
                }
                return true;
            }
        });
        searchImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageIndex = 1;
                loadDistributorProdList();
            }
        });

        //搜索标志
        ImageView rightIcon = (ImageView) findViewById(R.id.iv_right);
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView top_title = (TextView) findViewById(R.id.top_title);
                // The search text is cleared both when the bar opens and when it closes.
                searchEdit.setText("");
                // If the bar is visible, it slides off to the right and the title fades back in.
                // If it is hidden, it slides in and the title fades out.
                if (isSearchLayoutVisible) {
                    Animator.translate(searchLayout, searchLayout.getLeft(), searchLayout.getRight(),
                            searchLayout.getTop(), searchLayout.getTop(), 300);
                    Animator.alpha(top_title, 0.0f, 1.0f, 400);
                    Animator.alpha(searchLayout, 1.0f, 0.0f, 300);

                } else {
                    Animator.translate(searchLayout, searchLayout.getRight(), searchLayout.getLeft(),
                            searchLayout.getTop(), searchLayout.getTop(), 300);
                    Animator.alpha(top_title, 1.0f, 0.0f, 400);
                    Animator.alpha(searchLayout, 0.0f, 1.0f, 300);
                }
                isSearchLayoutVisible = !isSearchLayoutVisible;
            }
        });
    }

    private void getSearchBindCategory() {
        // Each returned category becomes a RadioButton tagged with its cid. A null list adds
        // nothing, and only a failure shows an error.
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "SearchBindCategory", new RequestCallBack<ArrayList<CategoryModel>>() {
            @Override
            public void onSuccess(ArrayList<CategoryModel> list, String message) {
                if (list != null) {
                    for (CategoryModel model : list) {
                        addBtn(model.name, model.cid);
                    }
                    btnGroup.setGravity(Gravity.CENTER);
                }
            }

            @Override
            public void onFailure(int i, String message) {
                DialogJst.showError(StockGoodsListActivity.this, message, 3);
            }
        });
    }

    private void loadDistributorProdList() {
        List<Object> list = new ArrayList<>();
        // Captured so the callback can tell whether pageIndex has moved on since this request was
        // sent.
        final int requestPage = pageIndex;
        // Arguments go in this order: page index, page size, the JSON search filter, and a
        // trailing empty string.
        list.add(pageIndex);
        list.add(pageSize);
        JSONObject searchObj = new JSONObject();
        searchObj.put("c_id", cId);
        // The search box text is sent as the sku_id filter, and is empty when nothing is typed.
        searchObj.put("sku_id", searchEdit.getText().toString());
        if (!StringUtil.isEmpty(wms_co_id)) {
            searchObj.put("wms_co_id", wms_co_id);
        }
        list.add(searchObj.toJSONString());
        list.add("");

        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "SearchItemPageAppNoDrp", list, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject, String message) {
                // Responses for a page that is no longer current are dropped. For example, a page
                // 2 response arriving after a refresh has reset pageIndex to 1 is ignored.
                if (requestPage != pageIndex) {
                    return;
                }
                if (jsonObject != null) {
                    if (jsonObject.containsKey("datas")) {
                        String datas = jsonObject.getString("datas");
                        List<SkuModel> list = JSONObject.parseArray(datas, SkuModel.class);
                        // Page 1 replaces the list and stops the refresh spinner. Later pages are
                        // appended, and a page with fewer than pageSize rows, such as 7 of 20,
                        // ends load-more.
                        if (pageIndex == 1) {
                            mRefreshLayout.setRefreshing(false);
                            mAdapter.setNewData(list);
                        } else {
                            mAdapter.addData(list);
                            if (list.size() < pageSize) {
                                mAdapter.loadMoreEnd();
                            } else {
                                mAdapter.loadMoreComplete();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int i, String s) {
                // The toast is shown even for stale requests; only the state changes below are
                // skipped.
                showToast(s);
                if (requestPage != pageIndex) {
                    return;
                }
                // A failed later page steps pageIndex back so a retry asks for the same page.
                if (pageIndex == 1) {
                    mRefreshLayout.setRefreshing(false);
                } else {
                    pageIndex = pageIndex - 1;
                    mAdapter.loadMoreFail();
                }
            }
        });
    }

    private void addBtn(String name, String Cid) {
        // Inflated without a parent. The category id is stored in the tag, which onCheckedChanged
        // reads back.
        RadioButton rdbtn = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton, null);
        rdbtn.setText(name);
        rdbtn.setTag(Cid);
        btnGroup.addView(rdbtn);
    }

    private void getLoadSkuListByIid(String i_id) {
        //根据i_id loadskus
        List<Object> list = new ArrayList<>();
        list.add(i_id);
        String method = "LoadSkusByIid";
        // With a warehouse, the stock variant of the lookup is called and the warehouse id is
        // appended as a second argument.
        if (!StringUtil.isEmpty(wms_co_id)) {
            list.add(wms_co_id);
            method = "LoadSkusStockByIid";
        }

        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", method, list, new RequestCallBack<GoodsModel>() {
            @Override
            public void onSuccess(GoodsModel goodsModel, String s) {
                showSkusWindow(goodsModel);
            }

            @Override
            public void onFailure(int i, String s) {
                DialogJst.showError(StockGoodsListActivity.this, s, 3);
            }
        });
    }

    //点击类目，滚动类目，类目居中
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioButton b = (RadioButton) findViewById(checkedId);
        // Centers the checked button in the scroll view. With a button left of 300, a button width
        // of 100 and a scroll view 400 wide, scrollX is 300 - 200 + 50 = 150, which puts the
        // button's middle at the view's center.
        int scrollX = (b.getLeft() - (scrollView.getWidth() / 2)) + b.getWidth() / 2;
        scrollView.smoothScrollTo(scrollX, 0);
        cId = (String) b.getTag();
        // A button with no tag yields null, which is stored as an empty filter.
        if (cId == null) {
            cId = "";
        }
        // Any category change restarts the list at page 1.
        pageIndex = 1;
        loadDistributorProdList();
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        loadDistributorProdList();
    }

    @Override
    public void onLoadMoreRequested() {
        // If page 1 already held fewer than pageSize rows, for example 12 of 20, there is no next
        // page, so load-more ends without sending a request.
        if (pageIndex == 1) {
            List<SkuModel> list = mAdapter.getData();
            if (list != null && list.size() < pageSize) {
                mAdapter.loadMoreEnd();
                return;
            }
        }
        pageIndex = pageIndex + 1;
        loadDistributorProdList();
    }

    private void showSkusWindow(GoodsModel goodsModel) {
        // The layout and the window class are chosen from TYPE only once, when the window is first
        // needed.
        if (skusWindow == null) {
            View window = getLayoutInflater().inflate(TYPE == TYPE_PANDIAN_NEW || TYPE == TYPE_PANDIAN_UPDATE?
                            R.layout.popu_skus_pandian : R.layout.popu_skus, null);
            if (TYPE == TYPE_PANDIAN_NEW  || TYPE == TYPE_PANDIAN_UPDATE ){
                skusWindow = new PandianSkusWindow(window, StockGoodsListActivity.this);
            }else {
                skusWindow = new SkusWindow(window, StockGoodsListActivity.this);
                // The values 1 and 2 are TYPE_RUKU_NEW and TYPE_RUKU_UPDATE.
                if (TYPE == 1 || TYPE == 2) {
                    skusWindow.setIsRuku();
                }
            }
            skusWindow.showStock();
            // When the window closes, the bar recomputes its totals from all selected SKUs. The
            // count sums checked_qty, and the amount sums checked_qty times price using BigDecimal
            // string math. For example, 3 at 10.50 plus 2 at 4.00 gives a count of 5 and an amount
            // of 39.50.
            skusWindow.setMissListener(new MPopWindow.MissListener() {
                @Override
                public void onMiss() {
                    int selectedCount = 0;
                    String selectedAmount = "0";
                    ArrayList<SkuModel> selectedSkuModels = skusWindow.getAllSelectedSkuModels();
                    for (SkuModel skuModel : selectedSkuModels) {
                        selectedCount += StringUtil.toInt(skuModel.checked_qty);
                        String price = skuModel.sale_price;
                        if (TYPE == TYPE_RUKU_NEW || TYPE == TYPE_RUKU_UPDATE) {
                            price = skuModel.cost_price;
                        }
                        String amount = CurrencyUtil.multiplyBigDecimal(skuModel.checked_qty, price);
                        selectedAmount = CurrencyUtil.addBigDecimal(selectedAmount, amount);
                    }
                    selectedCountText.setText(selectedCount + "");
                    selectedAmountText.setText(CurrencyUtil.getCurrencyFormat(selectedAmount));
                    skusWindow.clear();
                }
            });
        }
        // Every tap rebinds the same window with the newly loaded item's SKUs and colour list
        // before showing it.
        skusWindow.bindData(goodsModel, goodsModel.skus, false, goodsModel.colorList);
        skusWindow.showPop();
    }

    /**
     * Used by the search bar's layout listener so its initial placement runs only once.
     */
    boolean first = true;

    @Override
    public void onClick(View v) {
        // Stays null until a row has been tapped, and that case is treated as nothing selected.
        ArrayList<SkuModel> list = null;
        if(skusWindow != null){
            list = skusWindow.getAllSelectedSkuModels();
        }

        if (list == null || list.size() == 0) {
            showToast("请选择商品");
        } else {
            for (SkuModel skuModel : list) {
                // qty is overwritten with the chosen checked_qty, so the receiving screen reads
                // the selected amount as qty.
                skuModel.qty = skuModel.checked_qty;
            }

            Intent intent = new Intent();
            intent.putExtra("models", list);
            setResult(RESULT_OK, intent);
            finish();
            // Called after finish to set the exit animation.
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
        }
    }
}
