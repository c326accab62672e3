/*
 * Maps courier codes to display names through a static table that is built on first use.
 * getExpressId turns any input into a key of that table, and getExpressName does the same before
 * looking up the name.
 */
package com.tortarel.JustErp.lib.logic.contans;

import java.util.HashMap;

public class ContansCommon {
    private static HashMap<String,String> expressMap;

    private static void initExPress(){
        expressMap=new HashMap<>();
        expressMap.put("EMS","EMS");
        expressMap.put("SF","顺丰");
        expressMap.put("YTO","圆通");
        expressMap.put("STO","申通");
        expressMap.put("JD","京东");
        expressMap.put("YUNDA","韵达");
        expressMap.put("DBKD","德邦");
        expressMap.put("ZTO","中通");
        expressMap.put("TTKDEX","天天");
        expressMap.put("HTKY","汇通");
        expressMap.put("UC","优速");
        expressMap.put("OTHER","其它");
        expressMap.put("POSTB","邮政包裹");
        expressMap.put("PACK","箱唛");
    }
    public static String getExpressId(String name) {
        if (expressMap== null) {
            initExPress();
        }
        // A null name becomes empty, and then OTHER.
        String temp=name!=null? name:"";
        // "EYB" is matched in any case and becomes EMS. Any value starting with "SF", such as
        // "SF0012", becomes SF.
        if (temp.equalsIgnoreCase("EYB")) {
            temp="EMS";
        }
        else if (temp.startsWith("SF")){
            temp="SF";
        }
        // The key lookup is case-sensitive, so "ems" or an unknown code ends up as OTHER.
        if(!expressMap.containsKey(temp)){
            temp="OTHER";
        }
        return temp;
    }
    public static String getExpressName(String id) {
        if (expressMap== null) {
            initExPress();
        }
        id=getExpressId(id);
        if (expressMap.containsKey(id)) {
            return expressMap.get(id);
        }
        return "";
    }
}
