/*
 * Singleton that drives a product-picking list: it builds server requests from a
 * ProdReqParamSplicer, loads product and SKU data through StallDataManager, and feeds the results
 * into the SelectProductAdapter. initArgument must run before any loader, because every loader
 * reads the splicer and the adapter it sets. After each product load, DataAssembler turns
 * ProductInfoModel lists into adapter items, and productHashMap is rebuilt from the adapter's
 * whole list so that later SKU loads and hasSubItem can find a product by its id. SKU selection is
 * tracked in selectSkuMap, and per-product selected totals in selectProdSkuNum, which is posted on
 * EventBus after every change.
 */
package com.tortarel.JustErp.app.stalls.refactor.manager;

import com.tortarel.JustErp.app.stalls.refactor.adapter.SelectProductAdapter;
import com.tortarel.JustErp.app.stalls.refactor.model.ProductInfoModel;
import com.tortarel.JustErp.app.stalls.refactor.model.SelectProductListMultipleItem;
import com.tortarel.JustErp.app.stalls.refactor.model.SkuInfoModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SelectProductController {

    /**
     * Monitor object used only to guard the lazy creation in getInstance.
     */
    private static final String LOCK = "LOCK";
    private static SelectProductController controller;

    private ProdReqParamSplicer prodReqParamSplicer;
    private SelectProductAdapter mAdapter;
    private List<SelectProductListMultipleItem> mAdapterData;

    private HashMap<String, SelectProductListMultipleItem> productHashMap = new HashMap<>();
    private HashMap<String, SkuInfoModel> selectSkuMap = new HashMap<>();
    private HashMap<String, Integer> selectProdSkuNum = new HashMap<>();

    public boolean mCheck_qty;//判断是否允许操作负库存

    private SelectProductController() {
    }

    /**
     * Double-checked creation: the outer check skips locking once an instance exists, and the
     * inner check stops two threads that both passed the outer check from creating two
     * controllers.
     */
    public static SelectProductController getInstance() {
        if (controller == null) {
            synchronized (LOCK) {
                if (controller == null) {
                    controller = new SelectProductController();
                }
            }
        }
        return controller;
    }

    /**
     * A new splicer is built on every call, so request parameters from an earlier screen are
     * replaced rather than merged.
     */
    public void initArgument(String drpId, String wmsId, boolean checkQty, int form, SelectProductAdapter adapter) {
        prodReqParamSplicer = new ProdReqParamSplicer(drpId, wmsId, form);
        mCheck_qty = checkQty;
        mAdapter = adapter;
    }

    //region 参数配置
    public int getFrom() {
        // Reads back the form value handed to initArgument, through the splicer.
        return prodReqParamSplicer.getForm();
    }
    //endregion

    //region 网络请求
    //加载默认商品列表
    public void loadDefaultProductListForWholesale(BaseActivity mBaseActivity, final RequestCallBack<List<SelectProductListMultipleItem>> callBack) {
        // Replaces the adapter's contents, unlike loadMoreProductList, which appends.
        StallDataManager.loadDefaultProductListForWholesale(mBaseActivity, prodReqParamSplicer.getLoadWholesaleDefaultUrl(), new RequestCallBack<List<ProductInfoModel>>() {
            @Override
            public void onSuccess(List<ProductInfoModel> dataList, String msg) {

                mAdapter.setDataList(DataAssembler.productListToMultipleItemList(dataList));
                // The map is built from the adapter's own list after setDataList, so map entries
                // are the same items the adapter shows and expands.
                mAdapterData = mAdapter.getData();
                productHashMap = DataAssembler.productMultipleItemListToMap(mAdapterData);

                callBack.onSuccess(mAdapterData, msg);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callBack.onFailure(errorCode, errorMsg);
            }
        });
    }

    //加载商品列表
    public void loadProductList(BaseActivity mBaseActivity, String skuStyleId, String skuStyleName, String skuStyleType, final RequestCallBack<List<SelectProductListMultipleItem>> callBack) {
        // A new search drops all SKU selections first and posts the emptied map, so subscribers
        // reset their counts before the new list arrives.
        clearSelectedData();
        // Must precede getUrl and getParamList so that the request carries the new style filter.
        prodReqParamSplicer.setParam(skuStyleId, skuStyleName, skuStyleType);
        StallDataManager.loadProductList(mBaseActivity, prodReqParamSplicer.getUrl(), prodReqParamSplicer.getParamList(), new RequestCallBack<List<ProductInfoModel>>() {
            @Override
            public void onSuccess(List<ProductInfoModel> dataList, String msg) {

                // Called only on success, before the adapter is updated; onFailure never reaches
                // it.
                prodReqParamSplicer.onRequestSucCallBack();

                mAdapter.setDataList(DataAssembler.productListToMultipleItemList(dataList));
                mAdapterData = mAdapter.getData();
                productHashMap = DataAssembler.productMultipleItemListToMap(mAdapterData);

                callBack.onSuccess(mAdapterData, msg);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callBack.onFailure(errorCode, errorMsg);
            }
        });
    }

    //加载更多商品列表
    public void loadMoreProductList(BaseActivity mBaseActivity, final RequestCallBack<List<SelectProductListMultipleItem>> callBack) {
        // Reuses the splicer's current parameters and leaves selections alone; the map is rebuilt
        // from the whole adapter list, so with 20 items shown and 20 more loaded it covers all 40.
        StallDataManager.loadProductList(mBaseActivity, prodReqParamSplicer.getUrl(), prodReqParamSplicer.getParamList(), new RequestCallBack<List<ProductInfoModel>>() {
            @Override
            public void onSuccess(List<ProductInfoModel> dataList, String msg) {

                prodReqParamSplicer.onRequestSucCallBack();

                mAdapter.addData(DataAssembler.productListToMultipleItemList(dataList));
                mAdapterData = mAdapter.getData();
                productHashMap = DataAssembler.productMultipleItemListToMap(mAdapterData);

                callBack.onSuccess(mAdapterData, msg);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callBack.onFailure(errorCode, errorMsg);
            }
        });
    }

    //加载SKU列表
    public void loadSkuListByProductId(BaseActivity mBaseActivity, final String productId, final RequestCallBack<List<SkuInfoModel>> callBack) {
        // The request method name and its parameters for this product both come from the splicer.
        StallDataManager.loadSkuListByProductId(mBaseActivity, prodReqParamSplicer.getLoadSkuMethod(), prodReqParamSplicer.getUrl(), prodReqParamSplicer.getLoadSkuParamList(productId), new RequestCallBack<List<SkuInfoModel>>() {
            @Override
            public void onSuccess(List<SkuInfoModel> dataList, String msg) {

                // The product item is looked up when the response arrives, so it comes from the
                // map as rebuilt by the most recent list load.
                DataAssembler.addSkuInfoMultipleItemList(productHashMap.get(productId), dataList);

                callBack.onSuccess(dataList, msg);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callBack.onFailure(errorCode, errorMsg);
            }
        });
    }
    //endregion

    //region 展开折叠事件处理
    public void expandSkuList(int productIndex) {
        // The index is a position in the adapter's list, not a product id.
        mAdapter.expand(productIndex);
    }

    public void collapseSkuList(int productIndex) {
        mAdapter.collapse(productIndex);
    }
    //endregion

    //region 辅助方法
    //判断商品是否已加载sku
    public boolean hasSubItem(String productId) {
        // An id not in the current list gives false.
        SelectProductListMultipleItem product = productHashMap.get(productId);
        return product != null && product.hasSubItem();
    }

    //更新Sku选中状态
    public void notifySelectSkuNum(SkuInfoModel skuInfo) {
        // Keyed by sku_id, so re-selecting a SKU replaces its entry instead of adding a second
        // one; the total is then recomputed for the SKU's product (i_id).
        if (skuInfo.isSelect) {
            selectSkuMap.put(skuInfo.sku_id, skuInfo);
        } else {
            selectSkuMap.remove(skuInfo.sku_id);
        }
        notifySelectSkuNumData(skuInfo.i_id);
    }

    //更新选中sku数量
    public void notifySelectSkuNumData(String productId) {
        // Sums selectNum over every selected SKU whose i_id matches; for product A with selected
        // SKUs of 2 and 3, A maps to 5. A product whose SKUs were all deselected is stored as 0,
        // not removed.
        int selectProductSkuSize = 0;
        //遍历map选中的sku注入i_id集合
        for (String skuId : selectSkuMap.keySet()) {
            SkuInfoModel skuInfo = selectSkuMap.get(skuId);
            if (skuInfo.i_id.equals(productId)) {
                selectProductSkuSize = selectProductSkuSize + skuInfo.selectNum;
            }
        }
        //将产品ID为key，sku数量为value放入map中
        selectProdSkuNum.put(productId, selectProductSkuSize);
        //更新EventBus中的通知数据
        EventBus.getDefault().post(selectProdSkuNum);
    }

    //存在产品ID为key，sku数量为value的map集合-选择sku时用
    public HashMap<String, Integer> getSelectProdSkuNum() {
        // Returns the live map, not a copy; changes made by callers affect what is posted next.
        return selectProdSkuNum;
    }

    //清空已选择SKU数据
    private void clearSelectedData() {
        selectSkuMap.clear();
        selectProdSkuNum.clear();
        EventBus.getDefault().post(selectProdSkuNum);
    }

    /**
     * Also clears the singleton reference, so the next getInstance builds a new controller that
     * needs initArgument again; System.gc only requests a collection.
     */
    public void destroy() {
        prodReqParamSplicer = null;
        mAdapter = null;
        mAdapterData = null;
        productHashMap = null;
        selectSkuMap = null;
        selectProdSkuNum = null;
        controller = null;
        System.gc();
    }
    //endregion
}
