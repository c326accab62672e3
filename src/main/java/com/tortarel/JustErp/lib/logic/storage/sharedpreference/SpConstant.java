/*
 * Declares the key strings under which other code stores and reads saved values. Interface fields
 * are implicitly public, static and final. Most keys are string literals, which the compiler
 * copies into every caller. The rest are fetched through SpKeyUtil.getString from string resources
 * when the interface is initialized. A stored entry is identified by the key's text, not by the
 * field name, so fields that hold the same text share one entry. The nested Print interface holds
 * the print-mode values.
 */
package com.tortarel.JustErp.lib.logic.storage.sharedpreference;

import com.tortarel.JustErp.lib.logic.R;
import com.tortarel.JustErp.lib.logic.util.SpKeyUtil;

/**
 * 描述:SP存储key串
 */

public interface SpConstant {

    /**
     * Literal keys are compile-time constants and are copied into the class files of the code that
     * reads them. After changing a literal's text, rebuild every module that uses it, or older
     * builds keep using the old text. Entries saved under the old text stay behind and are no
     * longer read.
     */
    String FILE_NAME_TEMP_DATA = "jst_temp_data";
    String ON_SHELVES_AUTO_BATCH = "on_shelves_auto_batch";
    String WMS_BATCH_FORMAT = "WMS_BATCH_FORMAT";

    /**
     * cookie相关
     */
    String COOKIE_ERP = "erp321_cookie";
    /**
     * Saved cookies are found by the value "tortarel_cookie", not by the field name. Renaming the
     * field is harmless, but changing the string means previously stored cookies are no longer
     * found.
     */
    String COOKIE_JUST = "tortarel_cookie";
    String COOKIE_OTHER = "other_cookie";
    String COOKIE_SUB_ATI = "cookie_ati";
    String COOKIE_SUB_SID = "cookie_sid";
    String COOKIE_APP_SIN = "cookie_app_sin";

    String VOICE_MODE = "key_voice_mode_flag";

    /**
     * 超市相关
     */
    String KEY_SCAN_EMS = "scanEms"; // 扫描快递小哥小票
    String ALLOCATE_IN_PACK_EACH = "isPackByEach"; // 调拨入库按件装箱
    String ALLOCATE_IN_PACK_DETAIL = "allocate_in_pack_detail"; // 调拨入库箱规明细
    String HIT_GATEWAY = "hit_gateway";//命中网关
    String HOST_GI = "host_gi";
    String HOST_ENV = "host_env";//网络环境 0:线上 1:测试 2：体验 3：预览

    String SWITCH_WMS_QRSCAN = "switch_wms_qrscan"; // 是否开启扫码获取扫码内容
    String SKU_NO_IO = "sku_no_io"; // 单品无进销存

    String PRINT_TYPE = "printType"; //打印机类型（网络/蓝牙/void）


    String BLUETH_PRINTER_MAC_ADDRESS = "BLUETH_PRINTER_MAC_ADDRESS"; // 蓝牙MAC全局唯一

    /**
     * 协同新枚举方式打印机，公共方法存取，使用时确定uniqueCode。
     */
    String VALUE_ENUM_CHECK_PRINTER = "check_printer";//验收入库，商品上架的打印机设置code，下拉时调接口获取uniqueCode
    String VALUE_ENUM_PRINTER = "printer";//打印机设置


    /**
     * 首页
     */
    String SHOW_HOT_SALE = "SHOW_HOT_SALE";
    String ADDRESS_UPDATE_TS = "address_update_ts";
    String CAMERA_CONFIG = "camera_config";

    /**
     * 验收入库
     */
    String WEIGHT_SOUND_SWITCH = "weight_sound_switch";
    String WEIGHT_SOUND_EXPRESS = "weight_sound_express";
    String WEIGHT_SOUND_WEIGHT = "weight_sound_weight";
    /**
     * Holds the same text as SEARCH_SOUND_PROPERTIES, so both fields read and write one stored
     * entry. A value saved through either field is seen through the other. Giving one of them new
     * text would split them into two independent entries.
     */
    String WEIGHT_SOUND_DONE = "search_sound_properties";
    String P2D_RECEIVE_SN_CANCEL_TIP = "p2d_receive_sn_cancel_tip";
    /**
     * Keys built with SpKeyUtil.getString come from string resources at interface initialization
     * and are not inlined into callers like the literal keys. Editing the resource text changes
     * the stored key, and values saved under the old text are left unread. All such fields are
     * evaluated together, in source order, the first time any one of them is read.
     */
    String EXPRESS_REGIST_UNPACKING_TIP = SpKeyUtil.getString(R.string.express_regist_unpacking_tip);
    /**
     * If SpKeyUtil.getString throws while these fields are being set, initialization of the whole
     * interface fails. Every later use of a resource-backed field then raises
     * NoClassDefFoundError. Literal keys keep working, because reading an inlined constant does
     * not initialize the interface.
     */
    String O2O_HOURUP_SWITCH = SpKeyUtil.getString(R.string.o2o_hourup_switch);
    String O2O_ORDER_AUTO_REFRESH = SpKeyUtil.getString(R.string.o2o_order_auto_refresh);

    /**
     * 商品搜索
     */
    String SEARCH_MODIFY_CAPACITY = "search_modify_capacity";
    String SEARCH_SKU_EXPAND = "search_sku_expand";
    String SEARCH_SOUND_BIND_BIN = "search_sound_bind_bin";
    String SEARCH_SOUND_INTRODUCE_BIN = "search_sound_introduce_bin";
    String SEARCH_SOUND_PROPERTIES = "search_sound_properties";
    String SEARCH_SOUND_SWITCH = "search_sound_switch";

    /**
     * 待发扫描
     */
    String EXPRESS_REGIST_JD_SWITCH = SpKeyUtil.getString(R.string.express_regist_jd_switch);//顺丰快递开关
    /**
     * Resource-backed keys such as this one are not constant expressions. Unlike the literal keys,
     * they cannot be used as case labels in a switch or as annotation values, so callers must
     * compare them with equals.
     */
    String EXPRESS_REGIST_EXP_CHECK = SpKeyUtil.getString(R.string.express_regist_exp_check);//订单中仓库的抬头与快递抬头对比
    String O2O_CLOUDPRINT_PREORDER_PRINTCONFIG = "o2o_cloudprint_preorder_printconfig";//是否隐藏归属网点信息
    String O2O_CLOUDPRINT_ISAUTOPRINT = "o2o_cloudprint_isautoprint";//cloudprint是否自动打印状态
    String CLOUD_PRINTER_TEMPLATE_ID = "cloud_printer_template_id";//云打印设置模板id返回不显示打印设置入口
    String O2O_CLOUDPRINT_ZU_SPLIT = "o2o_cloudprint_zu_split";//打印模板分组打印位置
    String O2O_CLOUDPRINT_NOTPRINTSKU = "o2o_cloudprint_notprintsku";//打印模板已移除商品

    /**
     * 售后退货扫描
     */
    String AFTERSALE_SCAN_JD_SWITCH = SpKeyUtil.getString(R.string.aftersale_scan_jd_switch);//免验货申请开关
    String AFTERSALE_SHOP_SWITCH = SpKeyUtil.getString(R.string.aftersale_shop_switch);//仓库关联店铺

    /**
     * This group mixes the two kinds. The two flow and new-print keys come from resources, while
     * AFTERSALE_BTHPRINT_CUSTOM_NUM is a fixed literal. Only the resource-backed ones change when
     * the resource text is edited.
     */
    String AFTERSALE_BTHPRINT_FLOW_AS = SpKeyUtil.getString(R.string.aftersale_bthprint_flow_as);//售后申请的蓝牙打印流程开联单
    String AFTERSALE_BTHPRINT_CUSTOM_NUM = "aftersale_bthprint_custom_num";//售后申请的蓝牙打印每个单据内自定义打印次数情况
    String AFTERSALE_BTH_PRINT_NEW = SpKeyUtil.getString(R.string.aftersale_bth_print_new);//是否使用新版蓝牙打印

    String WAVE_ID_HISTORY = "wave_id_history";

    /**
     * 验货入库
     */
    String IS_SUPPORT_SUPPLIER_CODE = "is_support_supplier_code";//是否支持款号多个款号精确扫描
    String IS_CHECK_SUP_SKU_SN = "is_check_sup_sku_sn";
    String IS_INPUT_PLATFORM_PACK = "is_input_platform_pack";
    String SPOT_CHECKOUT_GIFT = "spot_checkout_gift";

    /**
     * 拣货转移/转仓
     */
    String OLD_PICK = "old_pick";
    String AUTO_PICK_CARRY_CODE = SpKeyUtil.getString(R.string.AUTO_PICK_CARRY_CODE);//拣货中扫描到的承运商信息上传收货地址搜获快递
    String AUTO_PICK_SKIP = "AUTO_PICK_SKIP";
    String INCOUNT_EXPRESS_CODE = "incount_express_code"; // 设置商家自定义的快递公司code
    String ADD_PICK_TIP = "ADD_PICK_TIP";
    String PICKUP_QUESTION_TYPES = "pickup_question_types";
    String KEY_OFFLINE_PICK_RECOMMIT = "key_offline_pick_recommit";

    /**
     * 捡货转单
     */
    String INCOUNT_EXPRESS = "incount_express";//转移捡货的快递公司

    /**
     * The stored text is "USE_BLUETOOTH_PRINT", without the INCOUNT prefix that the field name
     * carries. Code that looks up or clears entries by text must use that exact string.
     */
    String INCOUNT_USE_BLUETOOTH_PRINT = "USE_BLUETOOTH_PRINT";
    /**
     * 验收入库
     */
    String CHECKOUT_OPEN_WAVE_ID = "checkout_open_wave_id";
    String CHECKOUT2_PRODUCT_STYLE = "checkout2_product_style";
    String CHECKOUT2_PRODUCT_SHOW_SUPPLIER = "checkout2_product_show_supplier";
    String CHECKOUT_SN = "CHECKOUT_SN";
    String CHECKOUT_TUAN_SKU_SWITCH = "checkout_tuan_sku_switch";
    String KEY_CHECK_FILL_NUM = "key_check_fill_num";
    String KEY_CHECK_OUT_LOCK = "key_check_out_lock";

    /**
     * 播种转移
     */
    String SEED_OPEN_WAVE_ID = "seed_open_wave_id";
    String KEY_HIDE_SEED_LIST = "key_hide_seed_list";

    // 视频采码记录
    String PDA_SEND_TCP = "PDA_SEND_TCP";

    String ON_SHELVES_SHOW_STOCK = "on_shelves_show_stock";
    String ON_SHELVES_SHOW_ZERO_BIN = "on_shelves_show_zero_bin";

    // 拣货
    String PICK_CHANGE_BIN = "pick_change_bin";
    String CHANGESKU_MOVEBIN = "changesku_movebin"; // 移动库存后默认跳转
    String CHANGESKU_AUTO_QTY = "changesku_auto_qty"; // 是否自动填充数量
    String PICK_OPEN_PACK_SCAN_SKU = "pick_open_pack_scan_sku"; // 打开包装扫描单品ID
    /**
     * The annotation only makes the compiler warn where the field is used. The key text and any
     * value already saved under it stay readable. AUTO_FILLING_NUM_FLAG below is a separate entry,
     * so nothing saved here shows up through it.
     */
    @Deprecated
    String AUTO_FILLING_FLAG = "AUTO_FILLING_FLAG"; //是否直接填入扫描量的开关，与后台逻辑相反，true表示直接填入扫描量
    String AUTO_FILLING_NUM_FLAG = "AUTO_FILLING_NUM_FLAG"; //拣货直接填入扫描量的全局开关，属于形式上的全局开关，后台暂时无法统一
    String INPUT_PACKAGE_SKUID = "INPUT_PACKAGE_SKUID"; //开关,一换多是否输入单品ID
    String PACK_SEND = "PACK_SEND"; //开关,从拣货推送到待发货数据后是否直接进入单据界面
    String INPUT_PACKAGE_SKUID_MULTI = "INPUT_PACKAGE_SKUID_MULTI"; //开关,多件是否输入单品ID
    String SWITCH_OLD_TASK_TO_BIN = "switch_old_task_to_bin"; // 补货转移新版老版选择
    String AUTO_INPUT_NUM = "AUTO_INPUT_NUM"; //开关,是否自动弹起输入数量
    String SCAN_PICK_SOUND_TIP = "SCAN_PICK_SOUND_TIP";  //是否显示声波看拣货单据底部扫码标识
    /**
     * Holds the same text as ASSEMBLE_PLATFORM_SWITCH, so both fields address a single stored
     * entry. Whatever value is saved through this field is exactly what ASSEMBLE_PLATFORM_SWITCH
     * reads, and the reverse also holds. Changing either string separates the two settings.
     */
    String ONSHELF_CLEAR_PACK_SWTICH = "assemble_platform_switch"; //包装完成后是否清空输入的包装，0表示不清空，1表示清空
    String KEY_PACKAGE_LOCK = "key_package_lock"; // 包装完成后是否每单验货完成后上锁
    String KEY_PACK_WRAPPER = "key_pack_wrapper";
    String KEY_PACK_WRAPPER_MULTI = "key_pack_wrapper_multi";


    // 包装支持多次确认的开关
    String ONE_PACK = "ONE_PACK";
    // 包装支持多次确认
    String KEY_CHECK_IN_DETAIL_PAGE = "key_check_in_detail_page";
    //改签单打印 做个中转缓存
    String CO_NAME_CHNANG = "CO_NAME_CHNANG";

    /**
     * 专用AS包装明细
     */
    String KEY_TOPACK_SCANPRINTCODE = "key_topack_scanprintcode";
    String KEY_TO_PACK_INPUT_SUPPLIER = "key_to_pack_input_supplier";
    String KEY_TO_PACK_SAME_SUPPLIER = "key_to_pack_same_supplier";

    // 蓝牙称
    String BLUETOOTH_WEIGHT_NAME = "bluetooth_weight_name";
    String TYPE_WEIGHT = "type_weight";

    // 称重校验
    String ISBATCHWEIGHT_WEIGHT = "isBatchWeight_weight";
    String ISCHANNELWEIGHTVERIFY_WEIGHT = "isChannelWeightVerify_weight";
    String ISEXPRESSWEIGHTCHECK_WEIGHT = "isExpressWeightCheck_weight";
    /**
     * The by-percent, by-weight, down and up keys each hold their own stored value. Nothing in
     * this interface links them to the ISEXPRESSWEIGHTCHECK_WEIGHT switch above them, and clearing
     * that switch's entry does not touch them.
     */
    String ISEXPRESSWEIGHTCHECK_WEIGHT_BY_PERCENT = "isExpressWeightCheck_weight_by_percent";
    String ISEXPRESSWEIGHTCHECK_WEIGHT_BY_WEIGHT = "isExpressWeightCheck_weight_by_weight";
    String ISEXPRESSWEIGHTCHECK_WEIGHT_BY_WEIGHT_DOWN = "isExpressWeightCheck_weight_by_weight_down";
    String ISEXPRESSWEIGHTCHECK_WEIGHT_BY_WEIGHT_UP = "isExpressWeightCheck_weight_by_weight_up";
    String ISINTERNATIONALLIC_WEIGHT = "isInternationalLic_weight";
    String ISPACKAGE_WEIGHT = "isPackage_weight";
    String ISPACKER_WEIGHT = "isPacker_weight";
    /**
     * Same layout as the express check above: one switch key followed by separate percent, weight,
     * down and up keys. The express group and this group share no text, so their settings never
     * overlap.
     */
    String ISWEIGHTCHECK_WEIGHT = "isWeightCheck_weight";
    String ISWEIGHTCHECK_WEIGHT_BY_PERCENT = "isWeightCheck_weight_by_percent";
    String ISWEIGHTCHECK_WEIGHT_BY_WEIGHT = "isWeightCheck_weight_by_weight";
    String ISWEIGHTCHECK_WEIGHT_DOWN = "isWeightCheck_weight_down";
    String ISWEIGHTCHECK_WEIGHT_UP = "isWeightCheck_weight_up";

    /**
     * 验收入库
     */
    String TO_BIN_TASK_SKU_SHOW = "to_bin_task_sku_show";
    String PURCHASE_BACK_TYPE_SWITCH = "purchase_back_type";
    String UPDATE_VERSION_DIALOG_SHOW_TIME = "update_version_dialog_show_time";
    String KEY_BATCH_TYPEIN = "key_batch_typein";
    String PURCHASE_BACK_TYPE_CURRENT = "purchase_back_type_current";
    String PURCHASE_BACK_TYPE_QC = "purchase_back_type_qc";
    /**
     * The stored text ends in "whid" and does not follow the field name. Entries are located by
     * that text, so making it match the name would leave every value saved under the old key
     * unread.
     */
    String KEY_PURCHASEBACK_REMARK = "key_purchaseback_whid";
    String KEY_PURCHASE_BACK_LOCK_WH = "key_purchase_back_lock_wh";
    String KEY_PURCHASE_BACK_STAGING_FAST = "key_purchase_back_staging_fast";
    String KEY_PURCHASE_RECOMMEND_TYPE = "key_purchase_recommend_type";

    /**
     * 速销出货
     */
    String KEY_SPEED_SALE_REPORT = "key_speed_sale_report";
    String KEY_SPEED_SALE_REPORT_NUM = "key_speed_sale_report_num";
    String KEY_SPEED_SALE_REPORT_BIN_ID = "key_speed_sale_report_bin_id";
    String KEY_SPEED_SALE_REPORT_SHOP_NAME = "key_speed_sale_report_shop_name";
    String KEY_FREE_PICK = "free_pick";

    /**
     * 验收入库
     */
    String PURCHASE_BACK_EDIT_NUM = "purchase_back_edit_num";

    String KEY_QUICK_PRINT = "key_quick_print";

    /**
     * 包装装箱
     */
    String SKU_QTY_PACK_QTY = "SKU_QTY_PACK_QTY";
    String SKU_TOTAL_PACK_QTY = "SKU_TOTAL_PACK_QTY";
    String SKU_TOTAL_SKU_QTY = "SKU_TOTAL_SKU_QTY";

    /**
     * 装箱入库
     */
    String PACK_INCOUNT_OPEN_PACK = "pack_incount_open_pack";
    String PACK_INCOUNT_QRCODE = "pack_incount_qrcode";
    String PACK_INCOUNT_SETTING_PO = "pack_incount_setting_po";
    String PACK_INCOUNT_SUPPLIER = "pack_incount_supplier";

    /**
     * 捡货
     */
    String PICK_INFO_SORT = "pick_info_sort";

    /**
     * 播种拣货置顶播报开关
     */
    String SEED_LOOK_PICK = "SEED_LOOK_PICK";
    String KEY_P2D_CHECK_ONE_KEY_EXPEND = "key_p2d_check_one_key_expend";
    //包装转移一建展开
    String KEY_P2D_ONE_KEY_EXPEND = "key_p2d_one_key_expend";
    String KEY_P2D_SCAN_CHECK_BIND_ID = "key_p2d_scan_check_bind_id";


    /**
     * 其他出入库
     */
    String KEY_TO_PACK_PRINT_NUM = "key_to_pack_print_num";
    /**
     * Each of the three ZHU_NUM count keys in this group has a matching _SWITCH key with its own
     * text. A count and its switch are therefore saved as two entries, and writing one leaves the
     * other unchanged.
     */
    String KEY_OTHERINOUT_OUT_ZHU_NUM = "key_otherinout_out_zhu_num";
    String KEY_OTHERINOUT_OUT_ZHU_NUM_SWITCH = "key_otherinout_out_zhu_num_switch";
    String KEY_OTHER_OUT_BIN_ZHU_NUM = "other_out_bin_zhu_num";
    String KEY_OTHER_OUT_BIN_ZHU_NUM_SWITCH = "other_out_bin_zhu_num_switch";
    String KEY_OTHER_OUT_SKU_ZHU_NUM = "other_out_sku_zhu_num";
    String KEY_OTHER_OUT_SKU_ZHU_NUM_SWITCH = "other_out_sku_zhu_num_switch";

    /**
     * 按件装箱上架
     */
    String ASSEMBLE_PLATFORM_SWITCH = "assemble_platform_switch";
    String ASSEMBLE_PLATFORM_CODE = "assemble_platform_code";
    String ASSEMBLE_OPERATOR_MODEL = "assemble_operator_model";
    String ASSEMBLE_SPEECH_SWITCH = "assemble_speech_switch";

    String ADD_STOCK_FILTER_RECORD = "add_stock_filter_record";

    /**
     * 启用新补货
     */
    String ADD_STOCK_FILTER_V2 = "add_stock_v2_filter_record";
    /**
     * The V2 pick and pack bin keys have text distinct from the BUHUO2 group keys below. Values
     * saved under one pair are not visible through the other.
     */
    String ADD_STOCK_V2_PICK_BIN = "add_stock_v2_pick_bin";
    String ADD_STOCK_V2_PACK_BIN = "add_stock_v2_pack_bin";
    String BUHUO2_PACK_BIN_GROUP = "buhuo2_pack_bin_group";
    String BUHUO2_PICK_BIN_GROUP = "buhuo2_pick_bin_group";

    /**
     * 补货需求单
     */
    String ADD_STOCK_FILTER_V3 = "add_stock_v3_filter_record";

    /**
     * 快递登记
     */
    String Fast_Shipping_config = "Fast_Shipping_config";
    String Fast_Shipping_return = "Fast_Shipping_return";
    /**
     * The only resource-backed key in this group. Its text comes from the string resource, while
     * Fast_Shipping_config and Fast_Shipping_return are fixed literals.
     */
    String Fast_Shipping_local = SpKeyUtil.getString(R.string.Fast_Shipping_local);
    /**
     * 极速快递
     */
    String KEY_FLOAT_SEARCH = "key_float_search";//特殊仓快递显示场景出身枚举查询
    /**
     * 播种捡货
     */
    String SEED_BIN_MERGE_SPEAK = SpKeyUtil.getString(R.string.seed_bin_merge_speak);//正在播种缩减播报,默认播报
    /**
     * 盘点转移
     */
    String PANDIAN_QTY_EDIT_BINSKU = "pandian_qty_edit_binsku";//编辑商品数量
    String PANDIAN_QTY_EDIT_TOUR = SpKeyUtil.getString(R.string.pandian_qty_edit_tour);//巡查编辑商品数量，默认开启
    String PANDIAN_QTY_EDIT_TASK = "pandian_qty_edit_task";//盘点任务商品编辑权限
    String PANDIAN_QTY_EDIT_SINGLE_SKU = "pandian_qty_edit_single_sku";//盘点任务单sku编辑权限

    String KEY_SHOW_ON_SHELVES_WAREHOUSE = SpKeyUtil.getString(R.string.key_show_on_shelves_warehouse);//上架切换仓库
    /**
     * CUSTOM_WH_INCOUNT and CUSTOM_WH_ONSHELVES both hold "custom_wh_onshelves", so the two fields
     * read and write one shared entry. Giving either field its own text would split them.
     */
    String CUSTOM_WH_INCOUNT = "custom_wh_onshelves";
    String CUSTOM_WH_ONSHELVES = "custom_wh_onshelves";

    String KEY_WEIGHT_CHANGE_QTY = SpKeyUtil.getString(R.string.key_weight_change_qty);//称重变更实际包装数量
    String KEY_BIN_LOCK_HIDE = SpKeyUtil.getString(R.string.key_bin_lock_hide);//库位锁定是否隐藏
    // 是否开启箱规
    String isNegative_ToPack = "isNegative";
    /**
     * The stored texts are the bare option names, such as "isOutside" and "isPrint", without the
     * _ToPack suffix the fields carry. Any other field whose value is one of these words would
     * share the same entry.
     */
    String isOutside_ToPack = "isOutside";
    String isAffirmBox_ToPack = "isAffirmBox";
    String isPrint_ToPack = "isPrint";
    String isPL_ToPack = "isPL";
    String isQC_ToPack = "isQC";
    String isMixed_ToPack = "isMixed";

    String BaseConfig_Switch = "baseconfig_switch";

    String KEY_EXPIRATION_DATE = "key_expiration_date";

    /*---来源---*/
    String URL_ROOT = "URL_ROOT";
    String Proxy_coId = "Proxy_coId";
    String Proxy_origin = "Proxy_origin";

    String AUTO_PRINT_PACK_TO_PACK = "AUTO_PRINT_PACK_TO_PACK";

    String KEY_UNLIMIT_EXP = "key_unlimit_exp";


    String KEY_DEBUG_COUNT = "key_debug_count";
    //盘点分享可用量
    String KEY_SHOW_SURPLUS = "key_show_surplus";

    String KEY_WAVE_SOUND_MAX = "key_wave_sound_max";

    String PFKD_SET_REMARK_CONFIRM = "pfkd_set_remark_confirm";
    String PFKD_EACH_SWITCH = "pfkd_each_switch";
    String AS_SET_REMARK_CONFIRM = "as_set_remark_confirm";
    String AS_SET_CHANGE_CONFIRM = "as_set_change_confirm";
    String AS_SET_BACK_CONFIRM = "as_set_back_confirm";
    String AS_SET_ASREMARK = "as_set_asremark";
    String AS_SET_ORDERREMARK = "as_set_orderremark";

    /**
     * filter
     */
    String KEY_CHECKOUT_PACK_SN = "key_check_out_pack_sn";
    /**
     * KEY_CHECKOUT_PACK_SN, just above, stores under "key_check_out_pack_sn", which spells the
     * middle part differently from its field name. Search by the value, not by the name, when
     * tracing where an entry is written.
     */
    String KEY_ON_SHELVES_MAIN_STAT = "key_on_shelves_main_stat";
    String KEY_QC_INPUT_REMARK = "key_qc_input_remark";
    String KEY_CHOOSE_ALLOCATE_OUT_BIN = "key_choose_allocate_out_bin";
    String KEY_PICK_SCAN_PRINTER = "key_pick_scan_printer";
    String KEY_PICK_CHOOSE_PRINTER = "key_pick_choose_printer";
    /**
     * 上架保存流程历史
     */
    String KEY_QUICK_ON_SHELVES_CHECK_SUPPLIER = "key_quick_on_shelves_check_supplier";
    String KEY_QUICK_ON_SHELVES_V2_CHECK_SUPPLIER = "key_quick_on_shelves_v2_check_supplier";

    /**
     * 入库存储库位历史
     */
    String KEY_ON_SHELVES_OTHER_WHID = "key_on_shelves_other_whid";
    /**
     * 调拨存储
     */
    String KEY_ALLOCATE_OUT_LOCK_WH = "key_allocate_out_lock_wh";
    /**
     * These two values end with an underscore, the same shape as the two backup-data keys further
     * down. They are separate from KEY_ALLOCATE_OUT_LOCK_WH above, whose text has no trailing
     * underscore.
     */
    String ALLOCATE_OUT_IN_WH = "allocate_out_in_wh_";
    String ALLOCATE_OUT_OUT_WH = "allocate_out_out_wh_";
    String KEY_SUPPLIER_NOT_CLEAR_LIST = "key_supplier_not_clear_list";
    String KEY_IN_COUNT_LOCK_DYNAMIC_BIN = "key_in_count_lock_dynamic_bin";
    String KEY_ON_SHELVES_LOCK_DYNAMIC_BIN = "key_on_shelves_lock_dynamic_bin";
    String KEY_OFF_SHELVES_LOCK_DYNAMIC_BIN = "key_off_shelves_lock_dynamic_bin";
    String KEY_OFF_SHELVES_INPUT_DYNAMIC_BIN = "key_off_shelves_input_dynamic_bin";
    String KEY_ON_SHELVES_DYNAMIC_BIN_PACK = "key_on_shelves_dynamic_bin_pack";
    String KEY_ON_SHELVES_ADD_LOCK_PACK = "key_on_shelves_add_lock_pack";
    String KEY_TEMP_DATA_TRANSTER = "key_temp_data_transter";
    String KEY_ASSEMBLEPACK_WEIGHT = "key_assemblepack_weight";

    String KEY_INCOUNT_PRICE_REMOTE = "key_incount_price_remote";
    String KEY_INCOUNT_PRICE_LOCAL_ONSHELVE = "key_incount_price_local_onshelve";
    String KEY_IS_SETTING_GUIDE_SHOW = "key_is_setting_guide_show";
    String KEY_HIDE_PICK_GUIDE = "key_hide_pick_guide";
    // 自动填入推荐库位
    String KEY_FILL_RECOM_BIN = "key_fill_recom_bin";


    String KEY_CHECKOUT_GROUP_SHOW_SKU_CODE = "key_checkout_group_show_sku_code";
    // 捡货扫描切换打印时开关枚举
    String KEY_PRINT_BRAND_ID = "key_print_brand_id";
    /**
     * The brand, model, page-size and template settings for the printer chosen during pick
     * scanning each have their own key. Ids and names are saved as separate entries, so updating
     * an id does not change the matching name.
     */
    String KEY_PRINT_BRAND_NAME = "key_print_brand_name";
    String KEY_PRINT_MODEL_ID = "key_print_model_id";
    String KEY_PRINT_MODEL_NAME = "key_print_model_name";
    String KEY_PRINT_PAGESIZE = "key_print_page_size";
    String KEY_PRINT_TEMPLATE_ID = "key_print_template_id";
    String KEY_PRINT_TEMPLATE_NAME = "key_print_template_name";

    String KEY_LIST_PICK_SETTING = "key_list_pick_setting";

    //盘点对相同商品不同货位数量权限控制
    String KEY_INVENTORY_SKU_INCREMENT = "key_inventory_sku_increment";


    //库存搜索
    String KEY_STOCK_LIST_SETTING_SHOW = "key_stock_list_setting_show";
    String KEY_MAIN_SETTING_SHOW_TIME = "key_main_setting_show_time";
    String KEY_FENXIAOSHANG_LIST = "key_fenxiaoshang_list";
    String STOCK_LIST_IID_MENU_DEFAULT = "stock_list_iid_menu_default";
    String STOCK_LIST_SKU_MENU_DEFAULT = "stock_list_sku_menu_default";

    //批号
    String ENDDATE_PRODUCTDATE = "ENDDATE_PRODUCTDATE";

    /**
     * 应用相关
     */
    String KEY_SUPPLIER_LIST_SHOW_STOCK_OUT = "key_supplier_list_show_stock_out";
    String SHOW_PACK = "SHOW_PACK";

    String SKU_BIND_BIN_MULTI = "sku_bind_bin_multi";
    String BIN_SKU_BIND_SWITCH = "bin_sku_bind_switch";
    String SKU_SN_CHECK = "sku_sn_check";
    String ON_SHELVES_SHOW_BOX_NUM = "on_shelves_show_box_num";
    String KEY_INVOICE_TYPE = "key_invoice_type";
    String KEY_IN_COUNT_PRINT_NUM = "key_in_count_print_num";
    String KEY_IN_COUNT_TOPACK_PRINT_NUM = "key_in_count_topack_print_num";
    String KEY_INVENTORY_COUNT_BY_EACH_NUM = "key_inventory_count_by_each_num";
    /**
     * The KEY_IS_ keys and their count keys, such as KEY_INVENTORY_COUNT_BY_EACH_NUM above, have
     * distinct text. A switch and its count are therefore stored independently.
     */
    String KEY_IS_INVENTORY_COUNT_BY_EACH_NUM = "key_is_inventory_count_by_each_num";
    String KEY_IS_PURCHASE_BACK_BY_EACH_NUM = "key_is_purchase_back_by_each_num";
    String KEY_PURCHASE_BACK_BY_EACH_NUM = "key_purchase_back_by_each_num";
    String INVENTORY_COUNT_INPUT_REMARK = "inventory_count_input_remark";
    String INVENTORY_COUNT_MARK_LABEL = "inventory_count_mark_label";
    String INVENTORY_COUNT_USE_SAME_BATCH = "inventory_count_use_same_batch";
    String KEY_INVENTORY_SKU_WAREHOUSE = "key_inventory_sku_warehouse";
    String KEY_INVENTORY_SKU_WAREHOUSE_DATA = "key_inventory_sku_warehouse_data";
    String SHOW_POLICY_DIALOG = "show_policy_dialog";
    String KEY_SKU_DETAIL_EXPEND_STATUS = "key_sku_detail_expend_status";

    /*选择承运商 快递名 快递编号 */
    String CHOOSE_PURCHASE = "CHOOSE_PURCHASE";
    /**
     * The stored text carries a SWITCH_ prefix that the field name lacks. Code that reads the
     * entry by its raw text must use "SWITCH_ON_SHELVES_SHOW_NOTE".
     */
    String ON_SHELVES_SHOW_NOTE = "SWITCH_ON_SHELVES_SHOW_NOTE";


    String SWITCH_OLD_ON_SHELVES = "switch_old_on_shelves";
    String KEY_ON_SHELVES_CLEAR_PO_V2 = "key_on_shelves_clear_po_v2";
    String KEY_ON_SHELVES_AUTO_IN = "key_on_shelves_auto_in";

    String KEY_ON_SHELVES_V2_AUTO_MERGE = "key_on_shelves_v2_auto_merge";
    String ONSHELF_SAMESKU_CHANGE_BIN = "onshelf_samesku_change_bin";
    String ON_SHELVES_DEFECTIVE_INPUT_VIRTUAL = "on_shelves_defective_input_virtual";

    String CHOOSE_PLUS_ORDER = "CHOOSE_PLUS_ORDER";
    String ON_SHELVES_INPUT_BIND_BIN = "on_shelves_input_bind_bin";
    /**
     * 公共使用
     **/

    /*拣货条码*/
    String PICK_SEED_SHOW_LABEL = "PICK_SEED_SHOW_LABEL";

    String KEY_LOCAL_ASSEMBLE_PACK = "key_local_assemble_pack";
    String KEY_LOCAL_ASSEMBLE_PACK_REMOVE_PACKID = "key_local_assemble_pack_remove_packid";
    // 备份所有data数据，按用户区分
    // Callers append the MD5 of the logged-in user's ID when they read or write, so each user has their own key.
    String SWITCH_OFFLINE_PICK_BACKUP_DATA = "switch_offline_pick_backup_data_";

    // 是否展示商品其他信息项一
    String SHOW_PRODUCT_OTHER_1 = "show_product_other_1";

    String KEY_QUICK_SEED_PRINT_AUTO = "key_quick_seed_print_auto";
    String KEY_SCHEDULE_DELIVERY_SETTING = "key_schedule_delivery_setting";

    /*WMS相关*/
    String SWITCH_OFFLINE_ON_SHELVES = "switch_offline_on_shelves_off";
    /**
     * Ends with an underscore, like SWITCH_OFFLINE_PICK_BACKUP_DATA. The key
     * SWITCH_OFFLINE_ON_SHELVES just above stores under text ending in "_off", which its field
     * name does not show.
     */
    String SWITCH_OFFLINE_ON_SHELVES_BACKUP_DATA = "switch_offline_on_shelves_backup_data_";
    String SWITCH_OFFLINE_PICK = "switch_offline_pick";
    /**
     * This value keeps the "_off" ending that appears in its field name. SWITCH_OFFLINE_PICK above
     * has no such ending, so the offline switches do not follow one naming pattern.
     */
    String SWITCH_OFFLINE_SEED_OFF = "switch_offline_seed_off";
    /*包装相关*/
    String KEY_LIST_PICK_SCAN = "key_list_pick_scan";
    /**
     * The V2 and non-V2 shelves settings use different text. A value saved under one is never
     * returned when reading the other.
     */
    String FAST_SHELVES_SETTING_BIO_V2 = "fast_shelves_setting_bio_v2";
    String FAST_SHELVES_SETTING_MO_V2 = "fast_shelves_setting_mo_v2";
    String FAST_SHELVES_SETTING_BIO = "fast_shelves_setting_bio";
    String FAST_SHELVES_SETTING_MO = "fast_shelves_setting_mo";
    //静默移动商品
    String KEY_MOVE_GOOD_SETTING = "key_move_good_setting";
    //送货单数量语音播报
    String KEY_SENDS_QUANTITY_SPEAK_LC_NAME = "sends_quantity_speak_lc_name";

    /*调拨相关*/
    String ALLOCATE_IN_BILL_QTY = "allocate_in_bill_qty";
    /**
     * ALLOCATE_IN_BILL and ALLOCATE_IN_BILL_QTY are two distinct entries, even though one string
     * starts with the other.
     */
    String ALLOCATE_IN_BILL = "allocate_in_bill";

    /**
     * Fields of this nested interface are also implicitly public, static and final. The modes are
     * the strings "0", "1" and "2", not numbers, so compare them with equals against a stored
     * string. A null or unlisted value matches none of them.
     */
    interface Print {
        //网络打印
        String MODE_NET = "0";
        //蓝牙打印
        String MODE_BTH = "1";
        //蓝牙打印新
        String MODE_BTH_NEW = "2";
    }
}
