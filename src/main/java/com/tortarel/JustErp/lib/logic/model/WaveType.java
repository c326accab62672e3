/*
 * Enumerates pick-wave kinds, each bound to an integer code, and converts between code, constant,
 * English name and Chinese labels. Codes are not contiguous; for example 61, 62, 101 and 102 sit
 * beside 1 to 16. The same code table is repeated in valueOf(int), getTypeById and getTypeName, so
 * a new constant needs a case in each of them and in both label methods. Code-to-type and
 * name-to-code lookups fall back to Single or 1.
 */
package com.tortarel.JustErp.lib.logic.model;

public enum WaveType {

	Single(1),
	Multiple(2),
	PurchaseReturn(5),
	Door(6),
	Allocate(61),
	OtherOut(62),
	Pack(7),
	Add(8),
	Group(9),
	PickPick(10),
	OrderPick(101),
	BigWave(102),
	CombinePick(11),
	UnShelvesPick(12),
	P2DPick(13),
	ANPick(15),
	MovePick(16);//移货批次

	/**
	 * setValue rewrites the code on the one shared constant, but the lookup switches below use
	 * literal codes and do not see that change.
	 */
	private int value;
	public int getValue() {
		return value;
	}
	public void setValue(int value) {
		this.value = value;
	}

	WaveType(int mvalue) {
		this.value = mvalue;
	}

	// Unknown values fall back to Single
	public static WaveType valueOf(int value) {
		// Overloads the inherited valueOf(String) with an int lookup. For example, 61 gives
		// Allocate, while 3 or 14 match no case and reach the Single return below.
		switch (value) {
			case 1:
				return Single;
			case 2:
				return Multiple;
			case 5:
				return PurchaseReturn;
			case 6:
				return Door;
			case 61:
				return Allocate;
			case 62:
				return OtherOut;
			case 7:
				return Pack;
			case 8:
				return Add;
			case 9:
				return Group;
			case 10:
				return PickPick;
			case 101:
				return OrderPick;
			case 102:
				return BigWave;
			case 11: //批次组装
				return CombinePick;
			case 12: //下架任务
				return UnShelvesPick;
			case 13: //快消WaveType
				return P2DPick;
			case 15:
				return ANPick;
			case 16://移货批次
				return MovePick;
		}

		return Single;
	}

	public static String getWaveTypeName(int mvalue) {
		String str = "";
		// Dispatches on valueOf, so an unknown code such as 3 is labelled as Single. Each of the
		// 17 constants has a case, so the empty initial string is never returned.
		switch (valueOf(mvalue)) {
			case Single:
				str = "一单一货";
				break;
			case Multiple:
				str = "一单多货";
				break;
			case Door:
				str = "现场取货或大订单";
				break;
			case Allocate:
				str = "调拨单";
				break;
			case OtherOut:
				str = "其它出库";
				break;
			case Pack:
				str = "整箱拣";
				break;
			case Group:
				str = "组团拣";
				break;
			case Add:
				str = "补货";
				break;
			case PickPick:
				str = "二次分拣";
				break;
			case OrderPick:
				str = "订单拣货";
				break;
			case BigWave:
				str = "大单";
				break;
			case PurchaseReturn:
				str = "采购退货";
				break;
			case CombinePick:
				str = "组合装批次拣";
				break;
			case UnShelvesPick:
				str = "下架任务";
				break;
			case P2DPick:
				str = "快销批次";
				break;
			case ANPick:
				str = "A+N批次";
				break;
			case MovePick:
				str = "移货批次";
				break;
		}

		return str;
	}
	/**
	 * Same mapping with the wave-list wording. Door, Pack, Group, PickPick and CombinePick read
	 * differently from getWaveTypeName. These results are the keys getWaveTypeSimpleNameWaveList
	 * matches.
	 */
	public static String getWaveTypeNameWaveList(int mvalue) {
		String str = "";
		switch (valueOf(mvalue)) {
			case Single:
				str = "一单一货";
				break;
			case Multiple:
				str = "一单多货";
				break;
			case Door:
				str = "现场取货+大单";
				break;
			case Allocate:
				str = "调拨单";
				break;
			case OtherOut:
				str = "其它出库";
				break;
			case Pack:
				str = "整箱拣货";
				break;
			case Group:
				str = "组团";
				break;
			case Add:
				str = "补货";
				break;
			case PickPick:
				str = "多件二次分拣";
				break;
			case OrderPick:
				str = "订单拣货";
				break;
			case BigWave:
				str = "大单";
				break;
			case PurchaseReturn:
				str = "采购退货";
				break;
			case CombinePick:
				str = "组装批次";
				break;
			case UnShelvesPick:
				str = "下架任务";
				break;
			case P2DPick:
				str = "快销批次";
				break;
			case ANPick:
				str = "A+N批次";
				break;
			case MovePick:
				str = "移货批次";
				break;
		}

		return str;
	}
	/**
	 * Takes a label from getWaveTypeNameWaveList and returns its short form. A label with no case,
	 * such as BigWave's, comes back unchanged, and a null argument throws NullPointerException
	 * from the string switch.
	 */
	public static String getWaveTypeSimpleNameWaveList(String str) {
		switch (str) {
			case "一单一货":
				str = "单件";
				break;
			case "一单多货":
				str = "多件";
				break;
			case "现场取货+大单":
				str = "大单";
				break;
			case "调拨单":
				str = "调拨";
				break;
			case "其它出库":
				str = "其他出";
				break;
			case "整箱拣货":
				str = "整箱";
				break;
			case "组团":
				str = "组团";
				break;
			case "补货":
				str = "补货";
				break;
			case "多件二次分拣":
				str = "二次拣";
				break;
			case "订单拣货":
				str = "订单";
				break;
			case "采购退货":
				str = "退货";
				break;
			case "组装批次":
				str = "组装";
				break;
			case "下架任务":
				str = "下架";
				break;
			case "快销批次":
				str = "快销";
				break;
			case "A+N批次":
				str = "A+N";
				break;
			case "移货批次":
				str = "移货";
				break;
		}

		return str;
	}

	/**
	 * Gives the constant's name for a code, case for case like valueOf(int), and "Single" for
	 * unknown codes.
	 */
	public static String getTypeById(int value) {
		switch (value) {
			case 1:
				return "Single";
			case 2:
				return "Multiple";
			case 5:
				return "PurchaseReturn";
			case 6:
				return "Door";
			case 61:
				return "Allocate";
			case 62:
				return "OtherOut";
			case 7:
				return "Pack";
			case 8:
				return "Add";
			case 9:
				return "Group";
			case 10:
				return "PickPick";
			case 101:
				return "OrderPick";
			case 102:
				return "BigWave";
			case 11: //批次组装
				return "CombinePick";
			case 12: //下架任务
				return "UnShelvesPick";
			case 13: //快消WaveType
				return "P2DPick";
			case 15:
				return "ANPick";
			case 16: //移货批次
				return "MovePick";
		}

		return "Single";
	}
	/**
	 * Inverse of getTypeById using an exact, case-sensitive match. Thus "single" or any unknown
	 * name gives 1, and null throws NullPointerException.
	 */
	public static int getTypeName(String name) {
		switch (name) {
			case "Single":
				return 1;
			case "Multiple":
				return 2;
			case "PurchaseReturn":
				return 5;
			case "Door":
				return  6;
			case "Allocate":
				return 61;
			case "OtherOut":
				return 62;
			case "Pack":
				return  7;
			case "Add":
				return  8;
			case "Group":
				return 9;
			case "PickPick":
				return 10;
			case "OrderPick":
				return 101;
			case "BigWave":
				return 102;
			case "CombinePick": //批次组装
				return 11;
			case "UnShelvesPick": //下架任务
				return 12;
			case "P2DPick": //快消WaveType
				return 13;
			case "ANPick":
				return 15;
			case "MovePick": //移货批次
				return 16;
		}
		return 1;
	}
}
