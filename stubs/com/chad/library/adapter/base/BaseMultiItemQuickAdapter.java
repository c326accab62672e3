// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served), with the app's fork's addItemType(type, layout, holder
// class): only the members this app calls. Each item's MultiItemEntity.getItemType() picks its layout (and holder).
package com.chad.library.adapter.base;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.entity.IExpandable;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    private static final int DEFAULT_VIEW_TYPE = -0xff;
    public static final int TYPE_NOT_FOUND = -404;

    private SparseIntArray layouts;
    private final SparseArray<Class<? extends BaseViewHolder>> holderClasses = new SparseArray<>();

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(data);
    }

    @Override
    protected int getDefItemViewType(int position) {
        T item = mData.get(position);
        if (item != null) {
            return item.getItemType();
        }
        return DEFAULT_VIEW_TYPE;
    }

    @Override
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        View view = getItemView(getLayoutId(viewType), parent);
        Class<? extends BaseViewHolder> holderClass = holderClasses.get(viewType);
        if (holderClass != null) {
            K holder = createHolder(holderClass, view);
            if (holder != null) {
                return holder;
            }
        }
        return createBaseViewHolder(view);
    }

    private int getLayoutId(int viewType) {
        return layouts.get(viewType, TYPE_NOT_FOUND);
    }

    protected void addItemType(int type, int layoutResId) {
        if (layouts == null) {
            layouts = new SparseIntArray();
        }
        layouts.put(type, layoutResId);
    }

    /** The fork's variant: rows of this type also get their own holder class. */
    protected void addItemType(int type, int layoutResId, Class<? extends BaseViewHolder> holderClass) {
        addItemType(type, layoutResId);
        holderClasses.put(type, holderClass);
    }

    /** Also drops an expandable row's open children and detaches the row from its parent's sub items. */
    @Override
    public void remove(int position) {
        if (mData == null || position < 0 || position >= mData.size()) {
            return;
        }
        T entity = mData.get(position);
        if (entity instanceof IExpandable) {
            removeAllChild((IExpandable) entity, position);
        }
        removeDataFromParent(entity);
        super.remove(position);
    }

    private void removeAllChild(IExpandable parent, int parentPosition) {
        if (parent.isExpanded()) {
            List<MultiItemEntity> chidChilds = parent.getSubItems();
            if (chidChilds == null || chidChilds.size() == 0) {
                return;
            }
            int childSize = chidChilds.size();
            for (int i = 0; i < childSize; i++) {
                remove(parentPosition + 1);
            }
        }
    }

    /**
     * The library casts the row found by getParentPosition to IExpandable and removes the child
     * from its sub items without further checks. This stub does nothing when that position is past
     * the end of the data, when it holds the child itself, when that row is not expandable, or
     * when its sub items are null.
     */
    private void removeDataFromParent(T child) {
        int position = getParentPosition(child);
        if (position >= 0 && position < mData.size()) {
            T parentItem = mData.get(position);
            if (parentItem != child && parentItem instanceof IExpandable) {
                List subItems = ((IExpandable) parentItem).getSubItems();
                if (subItems != null) {
                    subItems.remove(child);
                }
            }
        }
    }
}
