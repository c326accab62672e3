// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served), the app's fork of it: only the members this app calls.
// The fork's MultiItemEntity also carries the row's payload (getData/setData), which every implementor overrides.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();

    Object getData();

    void setData(Object data);
}
