/*
 * Serializable pack code, its type, and whether the system created it.
 */
package com.tortarel.JustErp.app.wms.model;

import java.io.Serializable;

public class ErpToPackRequestModel implements Serializable {

	public String pack_id;      //箱码
	public String pack_type;    //箱码类型
	public boolean isSysPackId; //箱码是否系统生成

}
