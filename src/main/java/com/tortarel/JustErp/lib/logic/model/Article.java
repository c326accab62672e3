package com.tortarel.JustErp.lib.logic.model;

/**
 * A help article of a category (UpdateInfo.aspx SearchArticle); content is HTML.
 */
public class Article {

	public int a_id;
	public int c_id;
	public String title;
	public String content;
}
