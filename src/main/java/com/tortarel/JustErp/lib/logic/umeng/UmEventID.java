package com.tortarel.JustErp.lib.logic.umeng;

/**
 * Event ids for analytics reporting. Interface fields are implicitly public static final, so these
 * are compile-time constants copied into every class that uses them. A changed value only reaches
 * a caller after that caller is recompiled.
 */
public interface UmEventID {


    /**
     * UI-level events: a click on an element and a web page load.
     */
    String element_click = "element_click"; //元素点击事件
    String web_url = "web_url";//web页面地址家在事件

    /**
     * Request lifecycle: start, then end on completion or error on failure. Per its comment,
     * request_biz_error is a separate event for business errors returned by the server.
     */
    String request_start = "request_start";//网络请求start
    String request_end = "request_end"; //网络请求end
    String request_error = "request_error";//网络请求error
    String request_biz_error = "request_biz_error"; //后台业务错误
    String webpai_auth_error = "webpai_auth_error";
    String order_action_error = "order_action_error"; //订单操作发生错误
    String task_item_input_qty = "task_item_input_qty";
    String dialog_tip = "dialog_tip";
    String http_log_detail = "http_log_detail"; //网络errorlog

    /**
     * 企业信息
     */
    String company_type = "company_type";

    /**
     * 切换状态
     */
    String switch_status = "switch_status";

    /**
     * app事件
     */
    String app_upgrade = "app_upgrade"; //app升级
    /**
     * Upgrade flow ids: manual check, popup shown and popup clicked. Because these are separate
     * ids, shown and clicked counts can be compared.
     */
    String app_upgrade_manual = "app_upgrade_manual"; //app升级手动检测
    String app_upgrade_pop_show = "app_upgrade_pop_show"; //app升级popupwindow 显示
    String app_upgrade_pop_click = "app_upgrade_pop_click"; //app升级popupwindow  点击了
    String app_menu_show = "app_menu_show"; //app菜单显示
    String app_menu_click = "app_menu_click"; //app菜单点击了
    String app_crash = "app_crash"; //app crash异常
    /**
     * Each home tab has a _show id and an _item_click id. A new tab should add both so the pair
     * stays complete.
     */
    String app_aidata_item_click = "app_aidata_item_click";
    String app_order_show = "app_order_show";
    String app_order_item_click = "app_order_item_click";
    String app_stock_show = "app_stock_show";
    String app_stock_item_click = "app_stock_item_click";
    String app_reprot_show = "app_reprot_show";
    String app_reprot_item_click = "app_reprot_item_click";


    /**
     * WMS界面
     */
    String wms_sub_menu_click = "wms_sub_menu_click";
    String wms_quick_menu = "wms_quick_menu";
    String wms_menu_click = "wms_menu_click";
    String wms_search_sku = "wms_search_sku";//工具搜索里面的商品点击次数
    String wms_search_sku_by_choose = "wms_search_sku_by_choose";
    String wms_search_sku_by_zxing = "wms_search_sku_by_zxing";
    String wms_onshelves = "wms_wms_onshelves";

    //拣货
    String desc_pick = "desc_pick"; //拣货描述
    String pick_change_code = "pick_change_code"; //拣货修改编号
    String pick_begin = "pick_begin"; //拣货开始
    String pick_finish = "pick_finish"; //拣货结束
    String pick_wave_type = "pick_wave_type"; //拣货单描述
    String pick_style = "pick_style"; //拣货类型
    String listpick_dochangebin = "listpick_dochangebin";//拣货次数
    String listpick_dolack = "listpick_dolack";//拣货缺货次数
    String hotpick_dochangebin = "hotpick_dochangebin";
    String hotpick_dolack = "hotpick_dolack";
    String pick_seed_show_label = "pick_seed_show_label"; //标签显示容器
    String pick_seed_type = "pick_seed_type"; //显示标签方式
    String pick_load_wave_info = "pick_load_wave_info";//加载失败
    String pick_change_code_click = "pick_change_code_click";//点击修改波次单
    String pick_wave_change_bin = "pick_wave_change_bin";
    String pick_seed_not_find_error = "pick_seed_not_find_error";

    String pickup_pickup_scan_take = "pickup_pickup_scan_take";//拣货设置
    String qty_decimal = "qty_decimal";//小数位
    String pick_sort = "pick_sort";//拣货排序设置
    String task_item_scan_sku = "task_item_scan_sku";//拣货任务扫描sku
    String task_item_scan_produced_date = "task_item_scan_produced_date";//拣货任务扫描生产日期
    String task_item_scan_batch_id = "task_item_scan_batch_id";//拣货任务扫描批次码
    String listpick_pick_cost = "listpick_pick_cost";//一键拣货
    String listpick_list_cost = "listpick_list_cost";//指定波次拣货
    String listpick_wave_cost = "listpick_wave_cost";//扫描波次拣货
    String listpick_lack_cost = "listpick_lack_cost";//缺货
    //批量拣货
    String pick_return_cost = "pick_return_cost";//退货包
    String send_by_order_cost = "send_by_order_cost";//拣显单
    String send_by_wave_cost = "send_by_wave_cost";//拣联单
    String supplier_pack_cost = "supplier_pack_cost";//拣供应商包装
    String task_item_batch_info_error = "task_item_batch_info_error";//拣货任务扫描批次码
    //seed
    String seed_pro_scan_sn = "seed_pro_scan_sn";//播种产品扫描SN
    String pick_wave_scan_cost = "pick_wave_scan_cost";//播种创建拣取单
    String seed_speak = "seed_speak";//播种语音提醒
    String seed_item_cost = "seed_item_cost";//播种整单入框
    String pick_batch_setting_error = "pick_batch_setting_error";//播种单件设置
    String pick_seed = "pick_seed";//播种拣货打包
    String to_pack_cost = "to_pack_cost";//转包装单
    String to_pack_pl_cost = "to_pack_pl_cost";//转包装单2

    //入库
    String purchaseback_wh_snrepeart = "purchaseback_wh_snrepeart"; //扫描sn重复
    /**
     * Scan and load ids come in pairs per flow (scan_sku_num and scan_sku_load_num). Per the
     * comments, the po variants cover purchase receipt and the others cover sales return.
     */
    String incount_scan_sku_num = "incount_scan_sku_num"; //销退入库扫描sku数
    String incount_scan_sku_load_num = "incount_scan_sku_load_num"; //销退入库加载sku数
    String incount_scan_sku_po_num = "incount_scan_sku_po_num"; //采购入库扫描sku数
    String incount_scan_sku_load_po_num = "incount_scan_sku_load_po_num"; //采购入库加载sku数
    String incount_calc_purchase_in_num = "incount_calc_purchase_in_num"; //采购入库计算入库数
    String incount_commit_num = "incount_commit_num"; //入库提交数据
    /**
     * From here on most flows use three ids ending in _total, _submit and _sku. Per the comments
     * these are the whole submit, a deferred next-time submit and a per-sku action. New flows
     * should keep the same suffix pattern.
     */
    String in_count_sku_total = "in_count_sku_total";//new 入库 单件提交
    String in_count_sku_submit = "in_count_sku_submit";//new 单件下次提交
    String in_count_sku_sku = "in_count_sku_sku";//new sku操作
    String in_count_pack_total = "in_count_pack_total";//new 入库 装箱提交
    String in_count_pack_submit = "in_count_pack_submit";//new 装箱下次提交
    String in_count_pack_sku = "in_count_pack_sku";//new 装箱sku操作


    //new 现在的入库
    String on_shelves_in_total = "on_shelves_in_total";//new 入库 整单提交
    String on_shelves_in_submit = "on_shelves_in_submit";//new 整单下次提交
    String on_shelves_in_sku = "on_shelves_in_sku";//new 整单下次提交

    //组合费用
    String on_shelves_zu_total = "on_shelves_zu_total";//new 组合费用 提交
    String on_shelves_zu_submit = "on_shelves_zu_submit";//new 整单下次提交
    String on_shelves_zu_sku = "on_shelves_zu_sku";//new 整单下次提交

    //零散入库
    String on_shelves_pack_total = "on_shelves_pack_total";//new 零散入库 提交
    String on_shelves_pack_submit = "on_shelves_pack_submit";//new 整单下次提交
    String on_shelves_pack_sku = "on_shelves_pack_sku";//new 整单下次提交

    //转包装入库
    String on_shelves_pick_total = "on_shelves_pick_total";//new 转包装入库 提交
    String on_shelves_pick_submit = "on_shelves_pick_submit";//new 整单下次提交
    String on_shelves_pick_sku = "on_shelves_pick_sku";//new 整单下次提交

    //盘点
    String inventory_count_submit = "inventory_count_submit"; //盘点
    String inventory_count_commit = "inventory_count_commit"; //盘点
    String move_good_submit = "move_good_submit";//移库 提交
    String move_good_bin = "move_good_bin";//移库 初始化bin
    //出库
    String checkout_single_scan_sku_num = "checkout_single_scan_sku_num";//new 单件出库 扫描sku数
    String checkout_single_scan_sku_load_num = "checkout_single_scan_sku_load_num";//new 单件出库 加载商品
    String checkout_multi_scan_sku_num = "checkout_multi_scan_sku_num";//new 扫描箱式 扫描sku
    String checkout_multi_scan_sku_load_num = "checkout_multi_scan_sku_load_num"; //new 扫描箱式 加载商品

    //调拨
    String allocate_out_commit = "allocate_out_commit"; //调拨出 提交
    String allocate_in_commit = "allocate_in_commit"; //调拨入 提交

    String other_in_sku_cost = "other_in_sku_cost"; //其他入库sku
    String other_in_sku_enter = "other_in_sku_enter"; //其他入库进入
    String other_in_sku_catch = "other_in_sku_catch"; //其他入库捕获
    String other_out_bin = "other_out_bin"; //其他出库出库
    String other_out_sku_cost = "other_out_sku_cost"; //其他出库缺货

    //     上下架
    String on_shelves_common_commit = "on_shelves_common_commit"; //单个工具提交
    String on_shelves_common_bin_click = "on_shelves_common_bin_click"; //单个工具改bin


    //平库
    String on_shelves_default_sku = "on_shelves_default_sku";//new 平库sku操作
    String on_shelves_default_total = "on_shelves_default_total";//new 平库 上架提交
    String on_shelves_default_submit = "on_shelves_default_submit";//new 平库 下次提交

    //一物一码
    String on_shelves_unique_sku = "on_shelves_unique_sku";//new 一物一码sku操作
    String on_shelves_unique_total = "on_shelves_unique_total";//new 一物一码 上架提交
    String on_shelves_unique_submit = "on_shelves_unique_submit";//new 一物一码 下次提交

    //变仓库/出库/不良品
    String on_shelves_defective_sku = "on_shelves_defective_sku";//new 变仓库/出库/不良品sku操作
    String on_shelves_defective_total = "on_shelves_defective_total";//new 变仓库/出库/不良品 提交
    String on_shelves_defective_submit = "on_shelves_defective_submit";//new 变仓库/出库/不良品 下次提交

    //变仓库
    String on_shelves_warehouse_sku = "on_shelves_warehouse_sku";//new 变仓库sku操作
    String on_shelves_warehouse_total = "on_shelves_warehouse_total";//new 变仓库 提交
    String on_shelves_warehouse_submit = "on_shelves_warehouse_submit";//new 变仓库 下次提交

    //采购-到货sn
    String on_shelves_buhuo_sku = "on_shelves_buhuo_sku";//new 采购-到货snsku操作
    String on_shelves_buhuo_total = "on_shelves_buhuo_total";//new 采购-到货sn 提交
    String on_shelves_buhuo_submit = "on_shelves_buhuo_submit";//new 采购-到货sn 下次提交

    //销退初始化
    String on_shelves_init_sku = "on_shelves_init_sku";//new 销退初始化sku操作
    String on_shelves_init_total = "on_shelves_init_total";//new 销退初始化 提交
    String on_shelves_init_submit = "on_shelves_init_submit";//new 销退初始化提交

    //销退
    String on_shelves_return_sku = "on_shelves_return_sku";//new 销退sku操作
    String on_shelves_return_total = "on_shelves_return_total";//new 销退 提交
    String on_shelves_return_submit = "on_shelves_return_submit";//new 销退提交

    //采购上架 - 扫描sku
    String on_shelves_scan_sku_num = "on_shelves_scan_sku_num";
    String on_shelves_scan_sku_load_num = "on_shelves_scan_sku_load_num";
    //下架
    String off_shelves_submit = "off_shelves_submit"; //下架
    String off_shelves_get_bin = "off_shelves_get_bin"; //下架分析 获取仓库


    //播种
    String seed_scan_sku_load_num = "seed_scan_sku_load_num";
    String seed_scan_sku_num = "seed_scan_sku_num";

    String regist_result = "regist_result";
    String regist_click = "regist_click";

    //qr code login
    String qr_code_login = "qr_code_login";//二维码登录

    //pda 扫描事件
    String pda_mode = "pda_mode"; // pda 动作

    String float_menu = "float_menu";//批量拣货浮窗


    //更多
    String jst_pda = "jst_pda";//jst pda app事件
    String jst_key_click = "jst_key_click";

    /**
     * Per its comment, this is sent with each weight-machine heartbeat, once every 5 s. It can
     * therefore be far more frequent than the other events.
     */
    String weight_set_response_data = "weight_set_response_data";//重量机心跳5s1次,单子详情
    String pick_blind_byeach = "pick_blind_byeach";//拣货设置分区属性
    String pick_blind_loadwave = "pick_blind_loadwave";//拣货设置分区属性
    String pick_blind_pick = "pick_blind_pick";//拣货设置分区属性
    String pick_blind_with_qty = "pick_blind_with_qty";//拣货设置分区属性

    String sku_scan = "sku_scan";//条码扫描出库

    String screenon_net_block = "screenon_net_block";//后台网络切断次数
    String low_memory = "low_memory";//低内存下app的运行状态
    String sku_input_type = "sku_input_type";
    String speak_mode = "speak_mode";


    //配置信息
    String launch_time = "launch_time";
    String new_install = "new_install"; //新安装
    String login_event = "login_event"; //登录


    String purchases_list_biz = "purchases_list_biz"; //采购申请列表-action
    String purchases_advise_list_biz = "purchases_advise_list_biz"; //采购智能料列表-action
    String purchases_detail_biz = "purchases_detail_biz"; //采购申请列表详情-action
    String supply_list_biz = "supply_list_biz"; //供应商列表

    String order_detail_biz = "order_detail_biz";//销售订单详情
    String order_list_biz = "order_list_biz"; //销售订单列表
    String open_order_biz = "open_order_biz"; //线上网店订单

    String distributor_list_biz = "distributor_list_biz";//客户列表
    String distributor_detail_biz = "distributor_detail_biz"; //客户详情

    String vendor_detail_biz = "vendor_detail_biz";//供应商详情

    String stock_list_master_biz = "stock_list_master_biz";//库存总表
    String stock_list_branch_biz = "stock_list_branch_biz"; //库存分布

    String sku_detail_general_biz = "sku_detail_general_biz"; //商品详情

    /**
     * The reported id is the string value, not the field name, so this event arrives as "logout".
     * The field can be renamed freely, but changing the value starts a new event series.
     */
    String LOG_OUT =  "logout";

    String erp_search_type = "erp_search_type";

    /**
     * There is one erp_search_*_cost id per search target. erp_search_type is a separate event.
     */
    String erp_search_sku_cost = "erp_search_sku_cost";
    String erp_search_pack_cost = "erp_search_pack_cost";
    String erp_search_pickarea_cost = "erp_search_pickarea_cost";
    String erp_search_bin_cost = "erp_search_bin_cost";
    String erp_search_emptybin_cost = "erp_search_emptybin_cost";
    String erp_search_oid_cost = "erp_search_oid_cost";
    String erp_search_ioid_cost = "erp_search_ioid_cost";
    String erp_search_lid_cost = "erp_search_lid_cost";
    String erp_search_exlid_cost = "erp_search_exlid_cost";
    String erp_search_iid_cost = "erp_search_iid_cost";
    String erp_search_seedinfo_cost = "erp_search_seedinfo_cost";

    String after_sale_show = "after_sale_show";
    String after_sale_item_click = "after_sale_item_click";

    /**
     * Each quick-shelving id has a _v2 twin. Both exist side by side, so a v2 event is never
     * counted under the original id.
     */
    String on_shelves_fast_submit = "on_shelves_fast_submit";
    String on_shelves_fast_v2_submit = "on_shelves_fast_v2_submit";

    String on_shelves_fast_sku = "on_shelves_fast_sku";
    String on_shelves_fast_v2_sku = "on_shelves_fast_v2_sku";

    String on_shelves_fast_total = "on_shelves_fast_total";
    String on_shelves_fast_v2_total = "on_shelves_fast_v2_total";




    String pick_menu_click = "pick_menu_click";

    /**
     * These two values are camelCase, unlike the rest. Ids are reported exactly as written, so
     * anything matching on them must keep the case.
     */
    String afterScanSkuCost = "afterScanSkuCost";
    String checkout2SkuCost = "checkout2SkuCost";

    String sku_operator = "sku_operator";

    String xunfei_ocr = "xunfei_ocr";


}
