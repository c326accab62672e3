/*
 * Holds one storage bin's id, pack type, display text, value and available quantity.
 */
package com.tortarel.JustErp.app.stalls.refactor.model;

public class BinModel {
    public String bin_id;// 仓位关系BinID
    public String packType;
    public String text;// 仓位名称
    public String value;
    public int qty; // 仓位可用库存
}
