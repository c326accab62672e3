/*
 * A group-level row holding any data object (a ProductModel in the adapter) plus its selected
 * total; it reports type and level 0 so it binds as a group.
 */
package com.tortarel.JustErp.app.stalls;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class GroupItem extends AbstractExpandableItem<ChildItem> implements
		MultiItemEntity {

	private Object data;
	public int checkQty=0;//已选择多少件

	@Override
	public int getItemType() {
		return 0;
	}

	@Override
	public int getLevel()  {
		return 0;
	}

	@Override
	public Object getData() {
		return this.data;
	}

	@Override
	public void setData(Object data) {
		this.data = data;
	}
}
