/*
 * Lets the user pick products and SKU quantities from one of two lists, then hands the chosen SKUs
 * back to the calling screen as the "skuModels" result extra. One list is the showcase list
 * (chuRbtn, loaded in one request). The other is the full list (allRbtn), searched page by page
 * with the SKU name, i_id and category filters. onCreate reads the extras and then wires the
 * views. Restoring the saved tab checks a radio button, which fires showChangeListener and starts
 * the first load. A product's SKUs are fetched only when its row is first opened. Confirm keeps
 * only children with a non-zero checked quantity. pageIndex and categroyId are shared by refresh,
 * load-more and search, so every reload path resets pageIndex first.
 */
package com.tortarel.JustErp.app.stalls;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.stalls.refactor.model.CategoryModel;
import com.tortarel.JustErp.app.stalls.refactor.model.ProductModel;
import com.tortarel.JustErp.app.stalls.refactor.model.ProductRequestModel;
import com.tortarel.JustErp.app.stalls.refactor.model.SkuInfoModel;
import com.tortarel.JustErp.app.stalls.refactor.model.SkuModel;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class PfkdProductsActivity extends ErpBaseActivity implements BaseQuickAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener {
    private Button commitBtn;
    private RecyclerView rvProductList;
    private SwipeRefreshLayout refreshLayout;
    private GoodsExpandPfkdListAdapter expandListAdapter;
    private TextView categoryText, selectedCountText;
    private EditText mSkuNameEt;
    private EditText mIIdEt;
    private View mSearchInputContainer;
    private View headView;
    private RadioButton chuRbtn;
    private RadioButton allRbtn;
    /**
     * Rows requested per page of the full search. A reply shorter than this marks the end of
     * load-more.
     */
    private int pageSize = 42;
    /**
     * One-based page number. refresh and the tab listener reset it to 1, and load-more on the full
     * tab increments it.
     */
    private int pageIndex = 1;
    /**
     * Category filter sent as c_id in the search. Pull-to-refresh sets it to "", and a category
     * result without a value sets it to null.
     */
    private String categroyId;
    private String categroyName;
    /**
     * Passed to the adapter in initRecyclerView, so initData must run before that.
     */
    private boolean checkQty = false;
    String mGoodListLoadurl;
    String mShowCaseLoadurl;
    String mSource;
    View mViewContent;
    String url;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list_pfkd);

        initData();

        initView();

        initRecyclerView();

        isShowInputBtn = true;
    }

    /**
     * When true, getSkuByIid adds no "add all" child row, and the adapter is put in single-choice
     * mode.
     */
    private boolean singleChoose = false;
    String wms_id;
    String drp_id;
    /**
     * Only the value 2 is checked, and it sets the adapter's add flag to false.
     */
    int pfkdIndex = 0;

    /**
     * Needs an extras bundle from the caller. drp_id and wms_id are read once here and then sent
     * with the search and SKU requests.
     */
    private void initData() {
        Bundle extras = getIntent().getExtras();
        drp_id = extras.getString("drp_id");
        wms_id = extras.getString("wms_id");
        singleChoose = extras.getBoolean("singleChoose", false);
        pfkdIndex = extras.getInt("pfkdIndex", 0);
        checkQty = getIntent().getBooleanExtra("checkQty", false);
    }

    private void initView() {
        findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
        findViewById(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commitBtn = findViewById(R.id.btn_commit);
        selectedCountText = findViewById(R.id.tv_count_selected);
        commitBtn.setOnClickListener(this);
        rvProductList = findViewById(R.id.rv_product_list);
        refreshLayout = findViewById(R.id.swipeLayout);
        categoryText = findViewById(R.id.iv_category);
        categoryText.setOnClickListener(this);
        mSearchInputContainer = findViewById(R.id.layout_search);
        mSkuNameEt = findViewById(R.id.edit_product);
        mIIdEt = findViewById(R.id.edit_kuan);

        // Done or Search on the keyboard starts a search. If the full tab is not active, checking
        // it lets showChangeListener run the search, so refresh is not called twice. Returning
        // true consumes every editor action, even ones that do not search.
        mSkuNameEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (allRbtn.isChecked()) {
                        refresh();
                    } else {
                        allRbtn.setChecked(true);
                    }
                }
                return true;
            }
        });
        // Same flow as the name field, but the trigger is the base class's isKeyEnterNew check
        // rather than a raw action id.
        mIIdEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                if (isKeyEnterNew(actionId, keyEvent)) {
                    if (allRbtn.isChecked()) {
                        refresh();
                    } else {
                        allRbtn.setChecked(true);
                    }
                }
                return true;
            }
        });

        chuRbtn = findViewById(R.id.btn_chu);
        allRbtn = findViewById(R.id.btn_all);

        chuRbtn.setOnCheckedChangeListener(showChangeListener);
        allRbtn.setOnCheckedChangeListener(showChangeListener);

        // While the soft keyboard is visible, the confirm button reads "搜索" (search) instead of
        // "确认" (confirm). The touch listener below depends on this text.
        SystemUtil.addOnSoftKeyBoardVisibleListener(this, new SystemUtil.OnSoftKeyBoardVisibleListener() {
            @Override
            public void onSoftKeyBoardVisible(boolean visible) {
                commitBtn.setText(visible ? "搜索" : "确认");
            }
        });
        // KeyEvent.ACTION_DOWN has the same value 0 as MotionEvent.ACTION_DOWN, so this matches a
        // finger press. With the search label showing, the press reloads the list and is consumed,
        // so the commit onClick never runs.
        commitBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent keyEvent) {
                if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    //当点击确认，并且键盘显示的时候，调用搜索
                    if (commitBtn.getText().equals("搜索")) {
                        onRefresh();
                        return true;
                    }
                }
                return false;
            }
        });
        addEditChangTextListener(mIIdEt);
        // The first touch on a non-focusable i_id field calls the base class's setFocus and
        // consumes the event. Once the field is focusable, touches pass through normally.
        mIIdEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!v.isFocusable()) {
                    setFocus((EditText) v);
                    return true;
                }
                return false;
            }
        });

        // Restores the last tab. "quanbu" opens the full tab and focuses the i_id field; an empty
        // or any other value opens the showcase tab. setChecked fires showChangeListener, which
        // performs the first load.
        String index = mSp.getString("key_pfkd_products_index");
        if (!StringUtil.isEmpty(index) && index.equals("quanbu")) {
            allRbtn.setChecked(true);
            mIIdEt.requestFocus();
        } else {
            chuRbtn.setChecked(true);
        }
    }

    /**
     * Fires for both the button being checked and the one being unchecked. Acting only when b is
     * true gives one load per tab switch. The chosen tab is saved under key_pfkd_products_index
     * for the next launch.
     */
    CompoundButton.OnCheckedChangeListener showChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (b) {
                pageIndex = 1;
                String option = "";
                if (compoundButton == chuRbtn) {
                    LoadShowData();
                    // The showcase tab has no search inputs, so they are hidden. The full tab
                    // shows them again.
                    mSearchInputContainer.setVisibility(View.GONE);
                    option = "chuchuang";
                } else if (compoundButton == allRbtn) {
                    mSearchInputContainer.setVisibility(View.VISIBLE);
                    SearchItemPage();
                    option = "quanbu";
                }
                mSp.putString("key_pfkd_products_index", option);
            }
        }
    };

    private void initRecyclerView() {
        refreshLayout.setColorSchemeResources(R.color.blue_text);
        rvProductList = findViewById(R.id.rv_product_list);
        // Layout manager that catches exceptions thrown while laying out children, and
        // IllegalArgumentException thrown while collecting prefetch positions. It prints or logs
        // them instead of letting them propagate.
        rvProductList.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
                try {
                    super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
                } catch (IllegalArgumentException e) {
                    DebugLog.e("catch exception");
                }

            }
        });
        refreshLayout.setOnRefreshListener(this);
        expandListAdapter = new GoodsExpandPfkdListAdapter(this);
        expandListAdapter.bindToRecyclerView(rvProductList);
        expandListAdapter.setOnItemClickListener(this);
        expandListAdapter.openLoadAnimation();
        expandListAdapter.setOnLoadMoreListener(this, rvProductList);
        // The adapter writes the selected-item count into this text view.
        expandListAdapter.setCountText(selectedCountText);
        expandListAdapter.setSingleChoose(singleChoose);
        expandListAdapter.setCheckQty(checkQty);

        if (pfkdIndex == 2) {
            expandListAdapter.add = false;
        }

        // Same behaviour as onItemClick for the arrow. A product whose SKUs are already loaded is
        // collapsed or expanded; otherwise its SKUs are fetched, and getSkuByIid expands it on
        // reply.
        expandListAdapter.setOnArrowClickListener(new GoodsExpandPfkdListAdapter.OnArrowClickListener() {
            @Override
            public void onArrowClick(GroupItem groupItem) {
                int position = expandListAdapter.getParentPosition(groupItem);
                ProductModel goods = (ProductModel) groupItem.getData();
                Intent intent = new Intent();
                intent.putExtra("id", goods.i_id);
                if (groupItem.hasSubItem()) {
                    if (groupItem.isExpanded()) {
                        expandListAdapter.collapse(position);
                    } else {
                        expandListAdapter.expand(position);
                    }
                } else {
                    getSkuByIid(goods.i_id, position);
                }
            }
        });

        // Type 1 adds the product to the showcase. Any other type removes it.
        expandListAdapter.setOnHandleGoodListener(new GoodsExpandPfkdListAdapter.OnHandleGoodsListener() {
            @Override
            public void onHandleGoods(final GroupItem groupItem, final int type) {
                if (type == 1) {
                    addShopWindow(groupItem);
                } else {
                    removeShopWindow(groupItem);
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_code:
                break;
            case R.id.btn_commit:
                // With nothing selected, a toast asks the user to choose goods and the screen
                // stays open.
                List<ChildItem> checkedList = expandListAdapter.getSelectedChildItems();
                if (checkedList.size() == 0) {
                    showToast("请选择商品");
                    return;
                }
                ArrayList<SkuInfoModel> models = new ArrayList<>();

                for (ChildItem i : checkedList) {

                    SkuModel tempSku = (SkuModel) i.getData();
                    // The child's checkQty is copied back onto the SkuModel as text and then
                    // parsed. For example, 3 becomes "3" and then 3, and the SKU is kept. A
                    // quantity of 0, or text that fails to parse, yields 0 and the SKU is skipped.
                    // If every selected child is skipped, an empty list is still returned with
                    // RESULT_OK.
                    tempSku.checked_qty = i.checkQty + "";
                    SkuInfoModel sku = new SkuInfoModel();
                    try {
                        sku.checked_qty = Integer.valueOf(tempSku.checked_qty);
                    } catch (Exception ex) {
                        sku.checked_qty = 0;
                    }
                    if (sku.checked_qty == 0) continue;

                    sku.name = tempSku.name;
                    sku.pic = tempSku.pic;
                    sku.properties_value = tempSku.properties_value;
                    sku.sku_id = tempSku.sku_id;
                    sku.sale_price = tempSku.sale_price;
                    sku.drp_price = tempSku.drp_price;
                    sku.i_id = tempSku.i_id;
                    sku.sku_type = tempSku.sku_type;
                    // stock_qty is text on SkuModel and is converted with StringUtil.toInt for
                    // SkuInfoModel.
                    sku.stock_qty = StringUtil.toInt(tempSku.stock_qty);

                    sku.base_price = tempSku.base_price;
                    sku.stock_actualqty = tempSku.stock_actualqty;
                    sku.stock_availableqty = tempSku.stock_availableqty;

                    models.add(sku);
                }
                Intent intent = new Intent();
                // The caller reads the chosen SKUs under the key "skuModels".
                intent.putExtra("skuModels", models);
                setResult(Activity.RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                break;
            case R.id.search_btn:
                SearchItemPage();
                break;
            // Opens the category picker with request code 100. Its answer is handled in
            // onActivityResult by result code, not by request code.
            case R.id.iv_category:
                // 分组
                Intent intentCategory = new Intent(this, ErpStoreFrontBillSkuListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "请选择类型");
                bundle.putString("baseurl", "/app/storefront/bill/sale_new.aspx");
                bundle.putString("source", mSource);
                intentCategory.putExtras(bundle);
                startActivityForResult(intentCategory, 100);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        }
    }

    /**
     * RESULT_OK from any started screen only reloads the current tab. A result code of 100 carries
     * the category as "index" (id) and "value" (name). Without a value, both fields stay null,
     * which clears the filter. Choosing a category always leads to the full tab, because only that
     * search uses c_id.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            refresh();
        } else if (resultCode == 100) {
            if (data == null) {
                return;
            }
            CategoryModel category = new CategoryModel();
            if (data.getStringExtra("value") != null) {
                category.cid = data.getStringExtra("index");
                category.name = data.getStringExtra("value");
                categoryText.setText(category.name);
            }
            categroyId = category.cid;
            categroyName = category.name;

            if (allRbtn.isChecked()) {
                refresh();
            } else {
                allRbtn.setChecked(true);
            }
        }

    }

    /**
     * Pull-to-refresh drops the category filter and resets the label to "分类" (category) before
     * reloading.
     */
    @Override
    public void onRefresh() {
        categroyId = "";
        categoryText.setText("分类");
        refresh();
    }

    /**
     * Resets to the first page so the loader replaces the list rather than appending to it.
     */
    private void refresh() {
        pageIndex = 1;
        if (allRbtn.isChecked()) {
            SearchItemPage();
        } else {
            LoadShowData();
        }

    }

    /**
     * Only the full tab is paged. The showcase arrives in one request, so load-more is ended
     * straight away.
     */
    @Override
    public void onLoadMoreRequested() {
        //  不是全部加载更多不附加
        if (!chuRbtn.isChecked()) {
            pageIndex++;
            SearchItemPage();
        } else {
            expandListAdapter.loadMoreEnd();
        }
    }

    /**
     * Child (SKU) rows are handled inside the adapter, so only product rows are handled here.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (expandListAdapter.getItem(position) instanceof ChildItem) {
            return;
        }
        GroupItem groupItem = (GroupItem) expandListAdapter.getItem(position);
        ProductModel goods = (ProductModel) groupItem.getData();
        Intent intent = new Intent();
        intent.putExtra("id", goods.i_id);
        if (groupItem.hasSubItem()) {
            if (groupItem.isExpanded()) {
                expandListAdapter.collapse(position);
            } else {
                expandListAdapter.expand(position);
            }
        } else {
            getSkuByIid(goods.i_id, position);
        }

    }

    /**
     * Asks for a product's SKUs, with parameters [iid, drp_id] and wms_id as both owner_co_id and
     * wms_co_id. On reply the group is looked up again at the captured position. For example, 3
     * SKUs with singleChoose off give 4 children: an "add all" row first, then the 3 SKUs. The
     * group is then expanded.
     */
    private void getSkuByIid(String iid, final int position) {
        List<Object> p = new ArrayList<>();
        p.add(iid);
        p.add(drp_id);
        String url = "/app/storefront/bill/sale_new.aspx?isscan=1&owner_co_id=" + wms_id + "&wms_co_id=" + wms_id;
        JustRequestUtil.post(this, url, "LoadSkuFavorite", p,
                new RequestCallBack<ArrayList<SkuModel>>() {
                    @Override
                    public void onSuccess(ArrayList<SkuModel> skuModels, String message) {
                        GroupItem clickGroup = (GroupItem) expandListAdapter.getItem(position);
                        if (skuModels.size() > 1 && !singleChoose) {
                            //  加一条子项 显示全部加入
                            ChildItem tmpChild = new ChildItem();
                            tmpChild.isAll = true;
                            clickGroup.addSubItem(tmpChild);
                        }
                        for (int i = 0; i < skuModels.size(); i++) {
                            ChildItem childItem = new ChildItem();
                            childItem.setData(skuModels.get(i));
                            childItem.i_id = skuModels.get(i).i_id;
                            childItem.sku_id = skuModels.get(i).sku_id;
                            clickGroup.addSubItem(childItem);
                        }
                        expandListAdapter.expand(position);
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        DialogJst.showError(PfkdProductsActivity.this, message, 3);
                    }
                });
    }

    /**
     * Full-tab search. The name, i_id and category filters are packed into one JSON string, and
     * the parameters are sent in the order page, page size, filter JSON, "".
     */
    private void SearchItemPage() {
        SelectBean select = new SelectBean();
        select.drp_id = drp_id;
        select.i_id = mIIdEt.getText().toString();
        select.name = mSkuNameEt.getText().toString();
        select.c_id = categroyId;
        String json = JSONObject.toJSON(select).toString();
        List<Object> p = new ArrayList<>();
        p.add(pageIndex);
        p.add(pageSize);
        p.add(json);
        p.add("");

        String url = "?isscan=1&owner_co_id=" + wms_id;
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx" + url, "SearchItemPage", p,
                new RequestCallBack<ProductRequestModel>() {
                    @Override
                    public void onSuccess(ProductRequestModel data, String message) {
                        // Tells the adapter it now holds full-tab data. LoadShowData sets this to
                        // false.
                        expandListAdapter.setAll(true);
                        List<ProductModel> list = data.datas;
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        List<GroupItem> groupItems = new ArrayList<>();
                        for (ProductModel product : list) {
                            GroupItem groupItem = new GroupItem();
                            groupItem.setData(product);
                            groupItems.add(groupItem);
                        }
                        // Only an empty first page shows the "no data found" toast. An empty later
                        // page just ends load-more below.
                        if ((list == null || list.isEmpty()) && pageIndex == 1) {
                            ToastUtil.getInstance().showToast("未查询到相关数据");
                        }

                        // Example with pageSize 42: if page 3 returns 10 rows, load-more ends and
                        // the rows are appended. If it returns 42, load-more completes and may
                        // fire again. Page 1 instead replaces all rows and stops the refresh
                        // spinner.
                        if (list.size() < pageSize) {
                            expandListAdapter.loadMoreEnd();
                        }
                        if (pageIndex == 1) {
                            refreshLayout.setRefreshing(false);
                            expandListAdapter.setNewData(groupItems);
                        } else {
                            if (list.size() == pageSize) {
                                expandListAdapter.loadMoreComplete();
                            }
                            expandListAdapter.addData(groupItems);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        DialogJst.showError(PfkdProductsActivity.this, message, 3);
                        // Marks load-more as failed and stops the spinner, so a failed page can be
                        // retried.
                        expandListAdapter.loadMoreFail();
                        refreshLayout.setRefreshing(false);
                    }
                });
    }


    /**
     * Loads the whole showcase with a single parameter 0. No filters and no paging are sent.
     */
    private void LoadShowData() {
        //加载橱窗数据
        String url = "?isscan=1&wms_co_id=" + wms_id;
        List<Object> p = new ArrayList<>();
        p.add(0);
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx" + url, "LoadShowData", p,
                new RequestCallBack<ArrayList<ProductModel>>() {
                    @Override
                    public void onSuccess(ArrayList<ProductModel> productModels, String message) {
                        // The paging checks below mirror SearchItemPage. A showcase of 42 or more
                        // rows is not ended here, but onLoadMoreRequested ends it on this tab.
                        expandListAdapter.setAll(false);
                        if (productModels == null) {
                            productModels = new ArrayList<>();
                        }
                        List<GroupItem> groupItems = new ArrayList<>();
                        for (ProductModel product : productModels) {
                            GroupItem groupItem = new GroupItem();
                            groupItem.setData(product);
                            groupItems.add(groupItem);
                        }
                        if ((productModels == null || productModels.isEmpty()) && pageIndex == 1) {
                            ToastUtil.getInstance().showToast("未查询到相关数据");
                        }
                        if (productModels.size() < pageSize) {
                            expandListAdapter.loadMoreEnd();
                        }
                        if (pageIndex == 1) {

                            refreshLayout.setRefreshing(false);
                            expandListAdapter.setNewData(groupItems);
                        } else {
                            if (productModels.size() == pageSize) {
                                expandListAdapter.loadMoreComplete();
                            }
                            expandListAdapter.addData(groupItems);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        DialogJst.showError(PfkdProductsActivity.this, message, 3);
                        expandListAdapter.loadMoreFail();
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Sends the product JSON with "out" to SaveForOne. On success the row's position is looked up
     * at reply time, so rows added or removed since the tap do not shift the wrong row out.
     */
    private void removeShopWindow(final GroupItem groupItem) {
        ProductModel productModel = (ProductModel) groupItem.getData();
        List<Object> p = new ArrayList<>();
        p.add(JSONObject.toJSONString(productModel));
        p.add("out");
        JustRequestUtil.post(this, "/app/storefront/bill/itemshow.aspx", "SaveForOne", p,
                new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(Object data, String message) {
                        showToast("移除成功!");
                        int position = expandListAdapter.getParentPosition(groupItem);
                        expandListAdapter.remove(position);
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        showToast(message);
                    }
                });

    }


    /**
     * Sends the product JSON with "in" to SaveForOne. The list is not changed; the user only sees
     * a toast.
     */
    private void addShopWindow(GroupItem groupItem) {
        ProductModel productModel = (ProductModel) groupItem.getData();
        List<Object> p = new ArrayList<>();
        p.add(JSONObject.toJSONString(productModel));
        p.add("in");
        JustRequestUtil.post(this, "/app/storefront/bill/itemshow.aspx", "SaveForOne", p,
                new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(Object data, String message) {
                        showToast("添加成功!");
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        showToast(message);
                    }
                });
    }


    /**
     * Filter object for SearchItemPage. fastjson turns its public field names into the JSON keys.
     * sku_id is never set here.
     */
    class SelectBean {
        public String i_id;
        public String drp_id;
        public String c_id;
        public String name;
        public String sku_id;
    }


}
