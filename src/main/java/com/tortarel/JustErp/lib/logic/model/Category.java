package com.tortarel.JustErp.lib.logic.model;

import java.util.List;

/**
 * A category of the help articles (UpdateInfo.aspx SearchCategory); items are its sub-categories,
 * null or empty for a leaf whose articles are listed by c_id.
 */
public class Category {

	public int c_id;
	public String name;
	public List<Category> items;
}
