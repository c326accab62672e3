/*
 * Static converters from server models to the item models used by the list adapters. Suppliers
 * become ItemModel rows for ListChoiceAdapter, and products become PRODUCT items for
 * SelectProductAdapter. Those items can be indexed by product id, and a product item can receive
 * SKU sub-items. The class holds no state, and each method returns a new list or map, except
 * addSkuInfoMultipleItemList, which changes the group it is given.
 */
package com.tortarel.JustErp.app.stalls.refactor.manager;

import com.tortarel.JustErp.app.stalls.refactor.model.ItemModel;
import com.tortarel.JustErp.app.stalls.refactor.model.ProductInfoModel;
import com.tortarel.JustErp.app.stalls.refactor.model.SelectProductListMultipleItem;
import com.tortarel.JustErp.app.stalls.refactor.model.SkuInfoModel;
import com.tortarel.JustErp.app.stalls.refactor.model.SupplierModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataAssembler {


    /**
     * Copies text and puts value into id, keeping input order; an empty input gives an empty list.
     * The id is the same value that DrpReportController.getSupplierModelById matches against.
     */
    public static ArrayList<ItemModel> supplierListToItemModelList(List<SupplierModel> supplierModelList) {

        ArrayList<ItemModel> itemModelList = new ArrayList<>();

        for (SupplierModel supplierModel : supplierModelList) {

            ItemModel itemModel = new ItemModel();
            itemModel.text = supplierModel.text;
            itemModel.id = (supplierModel.value);

            itemModelList.add(itemModel);

        }

        return itemModelList;
    }


    /**
     * Wraps each product in a new PRODUCT item in input order; no SKU rows are produced here.
     */
    public static List<SelectProductListMultipleItem> productListToMultipleItemList(List<ProductInfoModel> products) {

        List<SelectProductListMultipleItem> multipleItemList = new ArrayList<>();
        for (ProductInfoModel product : products) {
            SelectProductListMultipleItem multipleItem = new SelectProductListMultipleItem();
            multipleItem.setData(product);
            multipleItem.setViewType(SelectProductListMultipleItem.ViewType.PRODUCT);
            multipleItemList.add(multipleItem);
        }

        return multipleItemList;

    }

    /**
     * Indexes items by i_id and skips items whose data is not a ProductInfoModel, such as SKU
     * items. On a duplicate i_id the later item replaces the earlier one. For example, two
     * products with the same i_id leave only the second in the map.
     */
    public static HashMap<String, SelectProductListMultipleItem> productMultipleItemListToMap(List<SelectProductListMultipleItem> multipleItemList) {

        HashMap<String, SelectProductListMultipleItem> multipleItemMap = new HashMap<>();

        for (SelectProductListMultipleItem multipleItem : multipleItemList) {

            if (multipleItem.getData() instanceof ProductInfoModel) {

                multipleItemMap.put(((ProductInfoModel) multipleItem.getData()).i_id, multipleItem);

            }
        }
        return multipleItemMap;
    }


    /**
     * Appends one SKU sub-item per SkuInfoModel to the group, in list order; calling it twice with
     * the same list adds each SKU twice.
     */
    public static void addSkuInfoMultipleItemList(SelectProductListMultipleItem group, List<SkuInfoModel> skuInfoList) {

        for (SkuInfoModel skuInfo : skuInfoList) {
            SelectProductListMultipleItem multipleItem = new SelectProductListMultipleItem();
            multipleItem.setData(skuInfo);
            multipleItem.setViewType(SelectProductListMultipleItem.ViewType.SKU);

            group.addSubItem(multipleItem);
        }
    }

}
