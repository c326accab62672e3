package com.tortarel.JustErp.app.wms.erp.photosearch.ui.fragment;

import androidx.fragment.app.Fragment;

import com.tortarel.JustErp.app.wms.erp.photosearch.model.SkuItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * List页面的一个基类
 * 主要功能：
 * 提供一个操作缓存集合的函数
 */
public abstract class IRefreshFragment extends Fragment {
    /**
     * Shared page size for the list tabs. Each subclass also declares its own PAGE_SIZE of 50,
     * which hides this one.
     */
    protected static final int PAGE_SIZE = 50;

    /**
     * The number of pages the list holds, at least 1. For example, 51 rows give 2 pages.
     */
    protected static int pagesHeld(List<?> data) {
        return Math.max(1, (data.size() + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    /**
     * 状态变化的时候刷新界面
     */
    public abstract void onStatusChange();

    /**
     * 分页是50 点击拍摄的时候可以连续拍摄 传入集合就可以
     * @param data
     */
    protected ArrayList<SkuItemBean> getSkuList(List<SkuItemBean> data, int posotion ) {
        // Returns the items from posotion to the end, or null for null or empty data. For example,
        // five items with posotion 2 give items 2, 3 and 4.
        ArrayList<SkuItemBean> arrayList = new ArrayList<>();
        if (data == null || data.isEmpty()) {
            return null;
        }
        for (int i = posotion; i < data.size(); i++) {
            arrayList.add(data.get(i));
        }
        return arrayList;
    }
}
