/*
 * Holds the arguments for the order-list request as public mutable fields. The three list fields
 * start as empty lists so callers can add to them directly, while the strings start null and the
 * ints start at zero.
 */
package com.tortarel.JustErp.app.mobile.page.order;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表接口的参数实体类
 */
public class OrderListRequestArgBean  {
	
	/**
	 *  开始时间
	 */
	public String Date_begin ;
	/**
	 * 结束时间
	 */
	public String Date_end ;
	
	/**
	 * 时间类型 
	 */
	public String KeyType ;
	
	/**
	 * 关键字
	 */
	public String SearchType ;
	
	/**
	 * 订单所在页码
	 */
	public int PageIndex ;
	
	/**  订单类型
	 *  */
	public List<String> Status = new ArrayList<String>() ;
	
	/**
	 * 店铺ID列表
	 */
	public List<Integer> ShopId = new ArrayList<Integer>();
	
	/**
	 每页数据条数
	 */
	public int PageSize ;
	
	public  List<String> QuestionType = new ArrayList<String>();
	
	/**
	 * 发送方式
	 */
	public  String SendSearch ;
	
	
	

}
