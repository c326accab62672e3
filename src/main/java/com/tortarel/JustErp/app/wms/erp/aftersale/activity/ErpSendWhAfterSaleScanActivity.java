/*
 * Drives a handheld screen that receives returned goods against an after-sale or platform return
 * document and posts the tally to the backend. It runs in two modes, chosen by which layout is
 * visible. In SKU mode the operator may scan a platform box, then the return number, then the
 * shop, then each item, and every accepted item goes through LoadSkuBinInfo, which merges it into
 * mSkuItemModelList and recounts totals and differences. In pack mode the operator scans the
 * return number and then whole boxes, and each box adds its registered rows. Both modes share the
 * row list, the document ids and the counters, which SaveScanInfo sends and reset clears; server
 * calls answer later through Handlers, so each step starts from the previous response.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.aftersale.adapter.ErpSendWhAdapter;
import com.tortarel.JustErp.app.wms.erp.aftersale.dialog.AsChooseDialog;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.model.AsIdModel;
import com.tortarel.JustErp.app.wms.model.SendSkuBin;
import com.tortarel.JustErp.app.wms.model.ShopNameBean;
import com.tortarel.JustErp.app.wms.model.SkuItemModel;
import com.tortarel.JustErp.app.wms.model.SupBean;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.QtyUtil;
import com.tortarel.JustErp.lib.logic.util.SoundUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

//送仓售后扫描
public class ErpSendWhAfterSaleScanActivity extends ErpBaseActivity {
    /**
     * Shop names kept in the same sorted order as mShopList; handleData refills both together.
     */
    private List<String> mShopNameList = new ArrayList<String>();
    /**
     * Shops from the last LoadShops response, sorted by id. The shop chooser returns an index into
     * this list, so its order must not change between opening the chooser and handling its result.
     */
    private List<ShopNameBean> mShopList = new ArrayList<ShopNameBean>();
    /**
     * Candidate return documents offered when a box lookup answers with code 120; the chooser
     * result (request 3) is an index into this list.
     */
    private List<SupBean> mSupList = new ArrayList<SupBean>();
    /**
     * Rows shown in the active list and sent on confirm. Expected rows are added here by reference
     * from mSkuItemModelSkuList, so a quantity set through either list is seen by both. The field
     * is replaced by new lists, so code must read the field rather than keep an old reference.
     */
    private List<SkuItemModel> mSkuItemModelList = new ArrayList<SkuItemModel>();
    /**
     * Rows the server expects for the loaded return or box, each with register_qty and the already
     * received r_qty. An item counts as expected only if its SKU appears here.
     */
    private List<SkuItemModel> mSkuItemModelSkuList = new ArrayList<SkuItemModel>();
    /**
     * Staging for an SKU that is not on the return. LoadSkuInfo adds it, and the next
     * LoadSkuBinInfo moves only its first entry into the shown list and then empties it.
     */
    private List<SkuItemModel> mSkuItemModelOtherSkuList = new ArrayList<SkuItemModel>();
    private List<SendSkuBin> mBinList = new ArrayList<SendSkuBin>();

    /**
     * Holds "sku" or "pack", matching the visible layout. reset and the load methods branch on it,
     * and it is sent as part of refund_version.
     */
    private String mScanType = "sku";
    private SwipeMenuListView lv_skuInfo, lv_skuInfo_pack;
    private EditText ed_packId, ed_expressId, ed_skuId, ed_packId_pack, ed_expressId_pack, ed_shop, ed_qty;
    private TextView tv_scaned_box_ids, tv_box_ids, tv_box_ids_pack, tv_scaned_box_ids_pack;
    private TextView tv_different_qty, reset_btn, tv_different_qty_pack, tv_sku_total, tv_def;
    private TextView after_scan_confirm;
    private LinearLayout scrollview_sku, scrollview_pack;

    /**
     * Document context for the current receipt, filled by the load responses and posted by
     * SaveScanInfo. exchange_address holds the last platform box number scanned in SKU mode.
     */
    private String shop_id = "", shop_name = "", as_id = "", outer_as_id = "", exchange_address = "";
    /**
     * Running SKU-mode counters: sku_qty is the registered total, sku_rqty the already received
     * total, and sku_scaned_qty that total plus what was scanned here. The loads add to them
     * rather than set them, so only reset returns them to zero. scan_qty is the last accepted
     * quantity, and confirm is refused while it is 0.
     */
    private int sku_qty = 0, sku_rqty = 0, sku_scaned_qty = 0, def_qty = 0, scan_qty = 0;
    /**
     * Box numbers of the return as listed by the server in pack mode; their count is the box total
     * that setPackNum compares against.
     */
    private List<String> mbox_ids = new ArrayList<>();
    /**
     * Boxes the server reports as already scanned for the return.
     */
    private List<String> mscaned_box_ids = new ArrayList<>();
    private ErpSendWhAdapter mAdapter;
    private AsIdModel mAsIdModel;
    private ImageView top_right;
    private ImageView iv_search_store_btn;
    private boolean isSkuCheck;//是否开启商品校验
    private boolean isToPack;//是否开启装箱
    /**
     * Set true as soon as a box lookup is sent and false by reset. While it is false, submitting a
     * return number clears the box field first.
     */
    private boolean mPackIdIsValid;//是否是合法的箱号
    private View parentNumView;
    /**
     * Boxes scanned on this device since the last save or reset. It rejects a repeat scan before
     * any request and gives the local box count; an entry is removed when its rows are deleted.
     */
    private Set<String> mLocalScanBoxIds = new HashSet<>();

    private RelativeLayout mRlSkuplatformPack;

    private Set<String> mSkuSnRecord = new HashSet<>();//记录当前页面已扫过的唯一码
    /**
     * Whether the SKU last looked up is serial-tracked, as the SKU lookup reports. It decides
     * whether scans are recorded in mSkuSnRecord and counted one at a time.
     */
    private boolean mIsSkuSn = false;
    /**
     * SKU id of the item last accepted by CheckSkuId. The quantity input and LoadSkuInfo use it
     * instead of the raw scan text, which may be a barcode or a serial.
     */
    private String mCurrentSkuId = "";
    /**
     * Company id from the latest box or return lookup, 0 when the response carries none.
     */
    private long mCoid = 0;

    /**
     * Read from the is_input_platform_pack preference. When true, the platform box row is shown
     * and reset puts focus on the box input instead of the return number.
     */
    private boolean isPlatformPack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_wh_after_sale_scan);
        // Views must be bound before initValue runs, since it reads layout visibility and its
        // closing reset writes to these views.
        initComponse();
        initValue();
    }

    private void initComponse() {
        setTitle("送仓售后扫描");

        scrollview_pack = (LinearLayout) findViewById(R.id.scrollview_pack);
        scrollview_sku = (LinearLayout) findViewById(R.id.scrollview_sku);
        ed_packId = (EditText) findViewById(R.id.ed_packId);
        ed_expressId_pack = (EditText) findViewById(R.id.ed_expressId_pack);
        ed_packId_pack = (EditText) findViewById(R.id.ed_packId_pack);
        ed_expressId = (EditText) findViewById(R.id.ed_expressId);
        // The hint lists courier numbers as accepted input only when the VipDirectRefund config
        // flag is on.
        ed_expressId.setHint(WmsConfig.getInstance().getConfig().VipDirectRefund ? "售后单号|平台退货单据号|快递单号" : "售后单号|平台退货单据号");
        ed_skuId = (EditText) findViewById(R.id.ed_skuId);
        ed_qty = (EditText) findViewById(R.id.ed_qty);
        lv_skuInfo = (SwipeMenuListView) findViewById(R.id.lv_skuInfo);
        lv_skuInfo_pack = (SwipeMenuListView) findViewById(R.id.lv_skuInfo_pack);
        tv_box_ids = (TextView) findViewById(R.id.tv_box_ids);
        tv_scaned_box_ids = (TextView) findViewById(R.id.tv_scaned_box_ids);
        tv_different_qty = (TextView) findViewById(R.id.tv_different_qty);
        tv_box_ids_pack = (TextView) findViewById(R.id.tv_box_ids_pack);
        tv_scaned_box_ids_pack = (TextView) findViewById(R.id.tv_scaned_box_ids_pack);
        tv_different_qty_pack = (TextView) findViewById(R.id.tv_different_qty_pack);
        after_scan_confirm = (TextView) findViewById(R.id.after_scan_confirm);

        reset_btn = (TextView) findViewById(R.id.reset_btn);
        ed_shop = (EditText) findViewById(R.id.ed_shop);
        tv_sku_total = (TextView) findViewById(R.id.tv_sku_total);
        iv_search_store_btn = (ImageView) findViewById(R.id.iv_search_store_btn);
        tv_def = (TextView) findViewById(R.id.tv_def);

        top_right = (ImageView) findViewById(R.id.top_right_setting);
        mRlSkuplatformPack = (RelativeLayout) findViewById(R.id.rl_platform_pack);

        addEditChangTextListener(ed_packId);
        addEditChangTextListener(ed_expressId_pack);
        addEditChangTextListener(ed_packId_pack);
        addEditChangTextListener(ed_expressId);
        addEditChangTextListener(ed_skuId);
        addEditChangTextListener(ed_qty);
        addEditChangTextListener(ed_shop);

        top_right.setVisibility(View.VISIBLE);
        // Opens the settings screen with request 4; onActivityResult rereads the preferences when
        // it returns.
        top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ErpSendWhAfterSaleScanActivity.this, ErpSendWhSettingActivity.class);
                startActivityForResult(intent, 4);
            }
        });

        // The quantity row is the parent of ed_qty. It is hidden while counting by each, when
        // every scan counts as one.
        parentNumView = (View) ed_qty.getParent();
        parentNumView.setVisibility(isByEach ? View.GONE : View.VISIBLE);
        // Toggles by-each mode and shows or hides the quantity row to match the state that
        // switchByeach returns.
        zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (switchByeach()) {
                    parentNumView.setVisibility(View.GONE);
                } else {
                    parentNumView.setVisibility(View.VISIBLE);
                }
            }
        });

        // SKU-mode box input. An empty submit skips the optional platform box and moves on to the
        // return number; otherwise the box is looked up.
        ed_packId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    try {
                        if (StringUtil.isEmpty(ed_packId.getText().toString())) {
                            setFocus(ed_expressId, true);
                        }
                        else {
                            LoadByPlatePackId(ed_packId.getText().toString());
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });

        // Pack-mode box input. A box already in mLocalScanBoxIds is rejected here with "this box
        // has already been scanned" before any request, so the same box cannot add its rows twice.
        ed_packId_pack.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    try {
                        if (StringUtil.isEmpty(ed_packId_pack.getText().toString())) {
                            showToast("请输入平台箱号");
                        }
                        else {
                            //同一个箱号
                            String boxId = ed_packId_pack.getText().toString();
                            if (mLocalScanBoxIds.contains(boxId)) {
                                setFocusAndSetTextNoDelay(ed_packId_pack, "");
                                DialogJst.showError(mBaseActivity, "该箱已经扫过", 0);
                                return true;
                            }
                            LoadByPlatePackId(ed_packId_pack.getText().toString());
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });

        // Pack-mode return number input. A non-empty value starts LoadByPlateAsId, which in this
        // mode loads the return's box list.
        ed_expressId_pack.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    try {
                        if (StringUtil.isEmpty(ed_expressId_pack.getText().toString())) {
                            showToast("请输入退货单号");
                        }
                        else {
                            LoadByPlateAsId(ed_expressId_pack.getText().toString());
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });

        // Item input. The trimmed raw text is checked for two control codes first:
        // __CONFIRMRECEIVE__ clicks the confirm button and __RESET__ clears the screen. Any other
        // text goes to autoLoadSkuInfo in formatted form.
        ed_skuId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    // sku_id is the formatted value used for the lookup, while text is the plain
                    // trimmed input that is compared with the control codes.
                    String sku_id = Utility.formatSkuId(ed_skuId);
                    String text = v.getText().toString().trim();
                    if (StringUtil.equalsIgnoreCase("__CONFIRMRECEIVE__", text)) {
                        if (after_scan_confirm != null) {
                            after_scan_confirm.performClick();
                        }
                        setFocusAndSetTextNoDelay(ed_skuId, "");
                        return true;
                    }
                    else if (StringUtil.equalsIgnoreCase("__RESET__", text)) {
                        reset();
                        return true;
                    }
                    try {
                        if (StringUtil.isEmpty(sku_id)) {
                            showToast("请输入商品编码");
                        }
                        else {
                            autoLoadSkuInfo(sku_id);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });

        // SKU-mode return number input. Text holding either control code is refused, so a control
        // barcode scanned into the wrong field is never sent as a document number.
        ed_expressId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    try {
                        String scanText = v.getText().toString().trim();
                        if (scanText.contains("__CONFIRMRECEIVE__") || scanText.contains("__RESET__")) {
                            showToast("请勿扫描特殊码");
                            setFocusAndSetTextNoDelay(ed_expressId, "");
                            return true;
                        }
                        // If no box lookup has started since the last reset, any text in the box
                        // field is dropped, so LoadByPlateAsId then reports the box field as
                        // empty.
                        if (!mPackIdIsValid) {
                            ed_packId.setText("");
                        }
                        if (StringUtil.isEmpty(ed_expressId.getText().toString())) {
                            showToast("请输入退货单号");
                        }
                        else {
                            LoadByPlateAsId(ed_expressId.getText().toString());
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });


        // Quantity input used when not counting by each. It accepts 1 to 100000, passes the amount
        // through QtyUtil.checkQty, and only on success adds it with LoadSkuBinInfo. Example:
        // entering 0 or 200000 shows an error and clears the field without any request.
        setNumEditView(ed_qty, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    if (StringUtil.isEmpty(ed_qty.getText().toString())) {
                        showToast("请输入商品数量");
                    }
                    else {
                        final int qty = StringUtil.toInt(ed_qty.getText().toString());
                        if (qty <= 0) {
                            DialogJst.showError(mBaseActivity, "请输入正确的商品数量", 3);
                            setFocusAndSetTextNoDelay(ed_qty, "");
                            return true;
                        }
                        if (qty > 100000) {
                            DialogJst.showError(mBaseActivity, "本次数量不能超过5位，请重新输入", 3);
                            setFocusAndSetTextNoDelay(ed_qty, "");
                            return true;
                        }
                        QtyUtil.checkQty(ErpSendWhAfterSaleScanActivity.this, qty, new QtyUtil.OnQtyCheckListener() {
                            @Override
                            public void onSuccess() {
                                // Uses the SKU id resolved by CheckSkuId; the typed item text is a
                                // fallback only when no item has been resolved yet.
                                LoadSkuBinInfo(TextUtils.isEmpty(mCurrentSkuId) ? ed_skuId.getText().toString().trim() : mCurrentSkuId, qty);
                            }

                            @Override
                            public void onFail() {
                                DialogJst.showError(mBaseActivity, "请输入正确的商品数量", 3);
                                setFocusAndSetTextNoDelay(ed_qty, "");
                            }
                        });
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        }));

        // Shop input. LoadShops answers later and opens the shop chooser, so the match below runs
        // against mShopList as an earlier load left it. When the text equals a shop id or name,
        // the field shows that shop's name and focus moves to the item input; with several matches
        // the last one wins.
        ed_shop.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    try {
                        if (StringUtil.isEmpty(ed_shop.getText().toString())) {
                            DialogJst.showError(mBaseActivity, "请输入正确的店铺编号", 3);
                        }
                        else {
                            LoadShops();
                            boolean isCheck = false;
                            for (int i = 0; i < mShopList.size(); i++) {
                                if (ed_shop.getText().toString().equals(mShopList.get(i).id) || ed_shop.getText().toString().equals(mShopList.get(i).name)) {
                                    isCheck = true;
                                    ed_shop.setText(mShopList.get(i).name);
                                    setFocus(ed_shop, false);
                                    setFocus(ed_skuId, true);

                                }
                            }
                            if (!isCheck) {
                                DialogJst.showError(mBaseActivity, "请输入正确的店铺编号", 3);
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });

        reset_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });
        // Confirm is refused when no rows exist or scan_qty is 0. scan_qty holds the last accepted
        // quantity, so a last accepted amount of zero also blocks it.
        findViewById(R.id.after_scan_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSkuItemModelList.size() == 0 || scan_qty == 0) {
                    DialogJst.showError(mBaseActivity, "没有收货商品，不能执行此操作!", 3);
                    return;
                }
                SaveScanInfo();
            }
        });

        // The shop search opens only after a return number has been entered and while the shop
        // field is still focusable.
        findViewById(R.id.iv_search_store_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isEmpty(ed_expressId.getText().toString())) {
                    DialogJst.showError(mBaseActivity, "请先输入售后单号或平台退货单据号", 3);
                }
                else if(ed_shop.isFocusable()){
                    LoadShops();
                }
            }
        });

        // Both select buttons open the mode chooser with request 1. Its receive_style answer
        // switches between the SKU and pack layouts.
        findViewById(R.id.after_scan_select_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ErpSendWhAfterSaleScanActivity.this, ErpSendWhChooseActivity.class);
                startActivityForResult(intent, 1);
            }
        });


        findViewById(R.id.after_scan_select_btn_pack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ErpSendWhAfterSaleScanActivity.this, ErpSendWhChooseActivity.class);
                startActivityForResult(intent, 1);
            }
        });
    }

    private void initValue() {
        // Derives the mode from whichever layout the XML shows at start, so mScanType and the
        // visible layout begin in agreement.
        if (scrollview_sku.getVisibility() == View.VISIBLE) {
            mScanType = "sku";
        }
        else {
            mScanType = "pack";
        }
        // The check and packing switches are stored as strings and count as on only for the text
        // "true", in any letter case.
        if (mSp.getString("isSkuCheck_SendWh").equalsIgnoreCase("true")) {
            isSkuCheck = true;
        }
        else {
            isSkuCheck = false;
        }

        if (mSp.getString("isToPack_SendWh").equalsIgnoreCase("true")) {
            isToPack = true;
        }
        else {
            isToPack = false;
        }

        isPlatformPack = mSp.getBoolean("is_input_platform_pack");
        // The confirm label tells whether saving will also pack the goods, matching the
        // refund_phase flag that SaveScanInfo sends.
        if (isToPack) {
            after_scan_confirm.setText("确认收货并装箱");
        }
        else {
            after_scan_confirm.setText("确认收货");
        }

        mRlSkuplatformPack.setVisibility(isPlatformPack ? View.VISIBLE : View.GONE);

        // Ends with reset so the fields, counters and focus start in the state the chosen mode
        // needs.
        reset();
    }

    private boolean isBySku() {
        return scrollview_sku.getVisibility() == View.VISIBLE;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the mode chooser. The layouts are swapped and the screen reset only when
        // the chosen style differs from the current one, so choosing the same mode keeps the
        // scanned rows.
        if (requestCode == 1 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("receive_style")) {
                    String type = bundle.getString("receive_style");
                    if (!mScanType.equalsIgnoreCase(type)) {
                        if ("sku".equalsIgnoreCase(type)) {
                            scrollview_sku.setVisibility(View.VISIBLE);
                            scrollview_pack.setVisibility(View.GONE);
                        }
                        else {
                            scrollview_sku.setVisibility(View.GONE);
                            scrollview_pack.setVisibility(View.VISIBLE);
                        }
                        mScanType = type;
                        reset();
                    }
                }
            }
        }
        else if (requestCode == 2 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // Request 2 is the shop chooser. position indexes mShopList, which was sent to the
                // chooser in the same order, and sets both the name and the id used by later
                // requests.
                if (bundle.containsKey("position")) {
                    int position = bundle.getInt("position");
                    ed_shop.setText(mShopList.get(position).name);
                    shop_name = mShopList.get(position).name;
                    shop_id = mShopList.get(position).id;
                    setFocus(ed_skuId, true);
                }
            }
        }
        else if (requestCode == 3 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // Request 3 is the return chooser shown after a box answered code 120. With as_id
                // now set, the box is looked up again, and the chosen id goes along as the second
                // parameter.
                if (bundle.containsKey("position")) {
                    int position = bundle.getInt("position");
                    as_id = mSupList.get(position).id;

                    ed_expressId.setText(as_id);
                    LoadByPlatePackId(mScanType.equals("pack") ? ed_packId_pack.getText().toString() : ed_packId.getText().toString());
                }
            }
        }
        else if (requestCode == 4) {
            // Request 4 is the settings screen. The check and packing flags just take their new
            // values; a change of the platform box flag also resets the screen, since that flag
            // decides the first field to scan.
            if (mSp.getString("isSkuCheck_SendWh").equalsIgnoreCase("true")) {
                isSkuCheck = true;
            }
            else {
                isSkuCheck = false;
            }

            if (mSp.getString("isToPack_SendWh").equalsIgnoreCase("true")) {
                isToPack = true;
            }
            else {
                isToPack = false;
            }

            boolean newIsPlatformPack = mSp.getBoolean("is_input_platform_pack");
            if (isToPack) {
                after_scan_confirm.setText("确认收货并装箱");
            }
            else {
                after_scan_confirm.setText("确认收货");
            }

            if (isPlatformPack != newIsPlatformPack) {
                isPlatformPack = newIsPlatformPack;
                mRlSkuplatformPack.setVisibility(isPlatformPack ? View.VISIBLE : View.GONE);
                reset();
            }

        }
        else if (requestCode == 105 && data != null) {    //选择商品编码
            String who = data.getStringExtra("skuid");
            if (!StringUtil.isEmpty(who)) {
                mIsSkuSn = false;
                ed_skuId.setText(who);
                CheckSkuId(ed_skuId.getText().toString().trim(), who);
            }
        }

    }


    /**
     * Fetches the shops as a JSON object keyed by shop id, stores them sorted through handleData,
     * and opens the shop chooser with request 2, passing the same list as JSON. On failure the
     * shop field is cleared and focused and the error is shown.
     */
    private void LoadShops() {
        List<Object> list = new ArrayList<Object>();
        post("/app/wms/aftersale/bigscan.aspx", "LoadShops", list, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                AjaxInfo obj = (AjaxInfo) msg.obj;
                try {
                    if (obj.IsSuccess) {
                        JSONObject data = (JSONObject) obj.Obj;
                        handleData(data);

                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        JSONObject result = new JSONObject();
                        result.put("shopList", mShopList);
                        bundle.putString("list", result.toJSONString());
                        intent.putExtras(bundle);
                        intent.setClass(ErpSendWhAfterSaleScanActivity.this, ErpSendWhChooseShopActivity.class);
                        startActivityForResult(intent, 2);
                    }
                    else {
                        setFocusAndSetText(ed_shop, "");
                        DialogJst.showError(mBaseActivity, obj.ErrorMsg, 3);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    DialogJst.showError(mBaseActivity, e, 3);
                }
            }
        });
    }


    // 扫平台箱号
    private void LoadByPlatePackId(final String packId) {
        // Looks up a platform box with the currently known as_id and branches on the response
        // code. Code 120 lists several returns for the box and opens a chooser. Otherwise SKU mode
        // loads the box as the document context, while pack mode rejects codes 110 and 180 and
        // adds every row of the box. The valid flag is set before any answer arrives.
        mPackIdIsValid = true;
        List<Object> list = new ArrayList<Object>();
        list.add(packId);
        list.add(as_id);
        post("/mobile/service/aftersale/pda.aspx", "BigScanLoadByPlatePackId", list, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                AjaxInfo obj = (AjaxInfo) msg.obj;
                try {
                    if (obj.IsSuccess) {
                        JSONObject data = JSONObject.parseObject(obj.SrcReturnValue);
                        mCoid = data.containsKey("co_id") ? data.getLong("co_id") : 0;
                        if (data.containsKey("code")) {
                            int code = data.getInteger("code");
                            // Several returns share this box. The keys are sorted, stored in
                            // mSupList and sent to the chooser, whose answer (request 3) repeats
                            // this lookup with one return chosen.
                            if (code == 120) {
                                //有多个退货单的情况
                                JSONObject objList = data.getJSONObject("as_list");
                                TreeSet<String> orderSet = new TreeSet<>();
                                for (String key : objList.keySet()) {
                                    orderSet.add(key);
                                }
                                mSupList.clear();
                                for (String key : orderSet) {
                                    String name = StringUtil.getString(objList, key, "");
                                    SupBean item = new SupBean();
                                    item.id = key;
                                    item.name = name;
                                    mSupList.add(item);
                                }

                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                JSONObject result = new JSONObject();
                                result.put("supList", mSupList);
                                bundle.putString("list", result.toJSONString());
                                intent.putExtras(bundle);
                                intent.setClass(ErpSendWhAfterSaleScanActivity.this, ErpSendWhChooseSupActivity.class);
                                startActivityForResult(intent, 3);
                            }
                            else {
                                // In SKU mode every code except 120 reaches this branch, including
                                // 110 and 180, which are tested only in pack mode. The box number
                                // is kept as exchange_address for the save.
                                exchange_address = packId;
                                if (mScanType.equals("sku")) {
                                    mAsIdModel = JSONObject.toJavaObject(data, AsIdModel.class);
                                    shop_id = mAsIdModel.getShop_id();
                                    shop_name = mAsIdModel.getShop_name();
                                    as_id = mAsIdModel.getAs_id();
                                    outer_as_id = mAsIdModel.getOuter_as_id();

                                    JSONArray skuItems = data.getJSONArray("skus");

                                    // The expected rows are replaced, each tagged with this box
                                    // number, which also makes skuHasBoxId true for them.
                                    mSkuItemModelSkuList.clear();

                                    //箱内商品总数
                                    for (int i = 0; i < skuItems.size(); i++) {
                                        SkuItemModel mModel = JSONObject.parseObject(skuItems.get(i).toString(), SkuItemModel.class);
                                        mModel.setBox_id(packId);
                                        mSkuItemModelSkuList.add(mModel);
                                    }

                                    //显示当前商品总数
                                    if (mSkuItemModelSkuList.size() > 0) {
                                        // Totals are added onto the existing counters. Example:
                                        // rows registered 5 and 3, received 1 and 0, starting from
                                        // zero, give sku_qty 8 and sku_scaned_qty and sku_rqty 1,
                                        // so the counter shows "1 | 0" and the difference 7.
                                        for (int i = 0; i < mSkuItemModelSkuList.size(); i++) {
                                            sku_qty = sku_qty + mSkuItemModelSkuList.get(i).getRegister_qty();
                                            sku_scaned_qty = sku_scaned_qty + mSkuItemModelSkuList.get(i).getR_qty();
                                            sku_rqty = sku_rqty + mSkuItemModelSkuList.get(i).getR_qty();
                                        }
                                        def_qty = Math.abs(sku_qty - sku_scaned_qty);
                                        tv_box_ids.setText(String.valueOf(sku_qty));
                                        setSkuNum(sku_rqty, sku_scaned_qty - sku_rqty);
                                        tv_different_qty.setText(String.valueOf(def_qty));
                                    }


                                    // The field shows the platform return number, while as_id
                                    // keeps the internal id.
                                    ed_expressId.setText(outer_as_id);

                                    tv_sku_total.setText("箱商品总数:");
                                    tv_def.setText("箱差异:");


                                    // Focus follows what the box response supplied. Without a
                                    // return id the operator must enter one; with a shop name,
                                    // items can be scanned at once; otherwise the shop must be
                                    // picked first.
                                    if (StringUtil.isEmpty(as_id)) {
                                        setFocus(ed_packId, false);
                                        setFocus(ed_expressId, true);
                                        setFocus(ed_shop, false);
                                        setFocus(ed_skuId, false);
                                    }
                                    else if (!StringUtil.isEmpty(shop_name)) {

                                        ed_shop.setText(shop_name);
                                        setFocus(ed_packId, false);
                                        setFocus(ed_expressId, false);
                                        setFocus(ed_shop, false);
                                        setFocus(ed_skuId, true);
                                    }
                                    else {
                                        setFocus(ed_packId, false);
                                        setFocus(ed_expressId, false);
                                        setFocus(ed_shop, true);
                                    }
                                }
                                else {
                                    //清空箱号
                                    ed_packId_pack.setText("");

                                    // The box field was just cleared so the next box can be
                                    // scanned at once. Codes 110 and 180 show "box does not exist"
                                    // and "box already received", and the box is not recorded.
                                    if (code == 110) {
                                        DialogJst.showError(mBaseActivity, "箱号【 " + packId + " 】不存在，请确认", 3);
                                    }
                                    else if (code == 180) {
                                        DialogJst.showError(mBaseActivity, "箱号【 " + packId + " 】已收货", 3);
                                    }
                                    else {
                                        // Any other code accepts the box: it joins the local set,
                                        // and the counter shows the server-scanned and local box
                                        // counts.
                                        mLocalScanBoxIds.add(packId); //增加扫过的标记
                                        setPackNum(mscaned_box_ids != null ? mscaned_box_ids.size() : 0, mLocalScanBoxIds.size());

                                        // Each row is taken as fully received, with qty set to its
                                        // registered amount and the row tagged with the box.
                                        // scan_qty ends as the registered amount of the box's last
                                        // row, and stays unchanged when the box has no rows.
                                        JSONArray skuItems = data.getJSONArray("skus");
                                        //每个箱里面商品列表
                                        for (int i = 0; i < skuItems.size(); i++) {
                                            SkuItemModel mModel = JSONObject.parseObject(skuItems.get(i).toString(), SkuItemModel.class);
                                            mModel.setQty(mModel.getRegister_qty());
                                            mModel.setBox_id(packId);
                                            scan_qty = mModel.getRegister_qty();
                                            mSkuItemModelList.add(mModel);
                                        }

                                        // A new adapter over the shared list is created for each
                                        // accepted box; its delete action removes a whole box.
                                        mAdapter = new ErpSendWhAdapter(mBaseContext, mSkuItemModelList);
                                        mAdapter.setOnBtnDelete(new ErpSendWhAdapter.onBtnDelete() {
                                            @Override
                                            public void delete(String sku_id, final String pack_id) {
                                                DialogJst.sendConfrimMessage(mBaseActivity, "是否删除该箱", new Handler(new Handler.Callback() {
                                                    @Override
                                                    public boolean handleMessage(Message msg) {
                                                        // Keeps every row from other boxes, matching box
                                                        // numbers without letter case. deleteBOxid takes the
                                                        // stored spelling of the box number, so the same
                                                        // string can be removed from mLocalScanBoxIds; if
                                                        // nothing matched, it stays empty and the set is
                                                        // unchanged.
                                                        List<SkuItemModel> mList = new ArrayList<SkuItemModel>();
                                                        for (int i = 0; i < mSkuItemModelList.size(); i++) {
                                                            if (!mSkuItemModelList.get(i).getBox_id().equalsIgnoreCase(pack_id)) {
                                                                mList.add(mSkuItemModelList.get(i));
                                                            }
                                                        }

                                                        String deleteBOxid = "";

                                                        for (int i = 0; i < mSkuItemModelList.size(); i++) {
                                                            if (mSkuItemModelList.get(i).getBox_id().equalsIgnoreCase(pack_id)) {
                                                                deleteBOxid = mSkuItemModelList.get(i).getBox_id();
                                                            }
                                                        }

                                                        // The field is replaced only when rows were actually
                                                        // removed.
                                                        if (mSkuItemModelList.size() > mList.size()) {
                                                            mSkuItemModelList.clear();
                                                            mSkuItemModelList = mList;
                                                        }
                                                        mAdapter.changeListData(mSkuItemModelList);
                                                        mLocalScanBoxIds.remove(deleteBOxid); //移除扫过的标记
                                                        setPackNum(mscaned_box_ids != null ? mscaned_box_ids.size() : 0, mLocalScanBoxIds.size());


                                                        return true;

                                                    }
                                                }));
                                            }
                                        });

                                        lv_skuInfo_pack.setAdapter(mAdapter);
                                    }
                                }
                            }
                        }
                    }
                    else {
                        // A failed request clears the pack-mode box field, even in SKU mode, and
                        // shows the server error.
                        setFocusAndSetText(ed_packId_pack, "");
                        DialogJst.showError(mBaseActivity, obj.ErrorMsg, 3);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    DialogJst.showError(mBaseActivity, e, 3);
                }
                return true;
            }
        }));
    }

    // 扫退货单，选择货品或者包裹
    private void LoadByPlateAsId(final String asId) {
        // Looks up a return by its number. The second parameter is the string "false" in pack
        // mode. In SKU mode it is a Boolean telling whether the box field is empty, so the server
        // knows whether a box was scanned first.
        List<Object> list = new ArrayList<Object>();
        list.add(asId == null ? "" : asId.trim());
        if (mScanType.equals("pack")) {
            list.add("false");
        }
        else {
            list.add(StringUtil.isEmpty(ed_packId.getText().toString()));
        }

        post("/mobile/service/aftersale/pda.aspx", "BigScanLoadByPlateAsId", list, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                AjaxInfo obj = (AjaxInfo) msg.obj;
                try {
                    if (obj.IsSuccess) {
                        JSONObject data = JSONObject.parseObject(obj.SrcReturnValue);
                        mCoid = data.containsKey("co_id") ? data.getLong("co_id") : 0;
                        if (data.containsKey("code")) {
                            int code = data.getInteger("code");
                            // outer_as_id takes the entered number before the code is checked. It
                            // therefore stays set even when the return is not found, and it is
                            // posted on confirm.
                            outer_as_id = asId;
                            if (code == 0) {
                                mAsIdModel = JSONObject.toJavaObject(data, AsIdModel.class);
                                shop_id = mAsIdModel.getShop_id();
                                shop_name = mAsIdModel.getShop_name();
                                as_id = mAsIdModel.getAs_id();
                                outer_as_id = mAsIdModel.getOuter_as_id();

                                // SKU mode: the expected rows replace the previous ones but,
                                // unlike the box lookup, carry no box id. Totals are added onto
                                // the counters as in LoadByPlatePackId.
                                if (mScanType.equals("sku")) {
                                    JSONArray skuItems = data.getJSONArray("skus");
                                    mSkuItemModelSkuList.clear();
                                    for (int i = 0; i < skuItems.size(); i++) {
                                        SkuItemModel mModel = JSONObject.parseObject(skuItems.get(i).toString(), SkuItemModel.class);
                                        mSkuItemModelSkuList.add(mModel);
                                    }

                                    if (mSkuItemModelSkuList.size() > 0) {
                                        for (int i = 0; i < mSkuItemModelSkuList.size(); i++) {
                                            sku_qty = sku_qty + mSkuItemModelSkuList.get(i).getRegister_qty();
                                            sku_scaned_qty = sku_scaned_qty + mSkuItemModelSkuList.get(i).getR_qty();
                                            sku_rqty = sku_rqty + mSkuItemModelSkuList.get(i).getR_qty();
                                        }
                                        def_qty = Math.abs(sku_qty - sku_scaned_qty);
                                        tv_box_ids.setText(String.valueOf(sku_qty));
                                        setSkuNum(sku_rqty, sku_scaned_qty - sku_rqty);
                                        tv_different_qty.setText(String.valueOf(def_qty));
                                    }
                                    if (!StringUtil.isEmpty(shop_name)) {

                                        ed_shop.setText(shop_name);
                                        setFocus(ed_packId, false);
                                        setFocus(ed_expressId, false);
                                        setFocus(ed_shop, false);
                                        setFocus(ed_skuId, true);
                                    }
                                    else {
                                        setFocus(ed_packId, false);
                                        setFocus(ed_expressId, false);
                                        setFocus(ed_shop, true);
                                    }
                                }
                                else {
                                    // Pack mode: the box lists come from the return itself. The
                                    // difference shown is total boxes minus server-scanned boxes
                                    // and leaves out boxes scanned locally; for example, 5 boxes
                                    // with 2 scanned shows 3.
                                    mbox_ids = mAsIdModel.getBox_ids();
                                    mscaned_box_ids = mAsIdModel.getScaned_box_ids();
                                    if (mbox_ids != null) {

                                        tv_box_ids_pack.setText(String.valueOf(mbox_ids.size()));
                                    }

                                    //这里显示当前箱数
                                    setPackNum(mscaned_box_ids != null ? mscaned_box_ids.size() : 0, mLocalScanBoxIds.size());

                                    if (mbox_ids != null && mscaned_box_ids != null) {
                                        tv_different_qty_pack.setText(String.valueOf(mbox_ids.size() - mscaned_box_ids.size()));
                                    }

                                    setFocus(ed_expressId_pack, false);
                                    setFocus(ed_packId_pack, true);
                                }
                            }
                            else if (code == 120) {
                                // Several returns match, so a dialog lists them sorted by key. A
                                // choice writes the number into the return field and fires its
                                // editor action with code 66, so the reload happens only if
                                // isKeyEnter accepts that code.
                                JSONObject objList = data.getJSONObject("as_list");
                                List<AsChooseDialog.Node> list = new ArrayList<>();
                                TreeSet<String> orderSet = new TreeSet<>(objList.keySet());
                                for (String key : orderSet) {
                                    String name = StringUtil.getString(objList, key, "");
                                    list.add(new AsChooseDialog.Node(key, name));
                                }

                                AsChooseDialog dialog = new AsChooseDialog(ErpSendWhAfterSaleScanActivity.this, list);
                                dialog.setOnItemAcitonListener(new AsChooseDialog.OnItemAcitonListener() {
                                    @Override
                                    public void onConfirm(String orderId) {
                                        ed_expressId.setText(orderId);
                                        ed_expressId.onEditorAction(66);
                                    }
                                });
                                dialog.show();
                            }
                            else if (code == 110) {
                                // Not found: in SKU mode no error is shown and focus moves to the
                                // shop input, so receiving continues with the entered number. In
                                // pack mode an error is shown.
                                if (mScanType.equals("sku")) {
                                    setFocus(ed_expressId, false);
                                    setFocus(ed_shop, true);
                                }
                                else {
                                    DialogJst.showError(mBaseActivity, "退货单【 " + asId + " 】在系统中不存在", 3);
                                }
                            }
                            else if (code == 130) {
                                // Voided return: the field is cleared, and the operator is told to
                                // un-void it in the return screen before scanning again.
                                setFocusAndSetText(ed_expressId, "");
                                DialogJst.showError(mBaseActivity, "退货单【 " + asId + " 】在系统中已作废，如果需收货，请去送仓售后退货退款操作反作废；再重新扫描收货", 3);
                            }
                        }
                    }
                    else {
                        setFocusAndSetText(ed_expressId, "");
                        DialogJst.showError(mBaseActivity, obj.ErrorMsg, 3);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    DialogJst.showError(mBaseActivity, e, 3);
                }
                return true;
            }
        }));
    }

    /**
     * Returns true when every row carries a box id, including when the list is empty. SaveScanInfo
     * sends exchange_address only when some row lacks one, such as a row loaded from a return
     * number or an item not on the return.
     */
    private boolean skuHasBoxId() {
        for (SkuItemModel skuItem : mSkuItemModelList) {
            if (TextUtils.isEmpty(skuItem.getBox_id())) {
                return false;
            }
        }

        return true;
    }

    // 保存更改
    private void SaveScanInfo() {
        // Sends all rows together with the document ids as one JSON string. refund_phase carries
        // the packing switch, and refund_version is "scansku" or "scanpack".
        JSONObject params = new JSONObject();
        params.put("items", mSkuItemModelList);
        params.put("outer_as_id", outer_as_id);
        params.put("shop_id", shop_id);
        params.put("as_id", as_id);
        if (!skuHasBoxId()) {
            params.put("exchange_address", exchange_address);
        }
        params.put("refund_phase", isToPack);//是否启动装箱
        params.put("refund_version", "scan" + mScanType);//退货扫描

        List<Object> list = new ArrayList<Object>();
        list.add(params.toJSONString());

        post("/mobile/service/aftersale/pda.aspx#isAllowReturnValue=true", "BigScanSaveScanInfo", list, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                AjaxInfo obj = (AjaxInfo) msg.obj;
                try {
                    if (obj.IsSuccess) {
                        // A success with no return value but with a message is shown as an error
                        // and leaves everything in place, so the operator can retry.
                        if (StringUtil.isEmpty(obj.SrcReturnValue) && !StringUtil.isEmpty(obj.Message)) {
                            DialogJst.showError(mBaseActivity, obj.Message, 3);
                            return;
                        }

                        // Only a parsed success clears the local boxes and, through reset, all
                        // rows. When packing is on, the response's pack_id is shown along with
                        // as_id.
                        mLocalScanBoxIds.clear(); //成功清空
                        JSONObject result = JSONObject.parseObject(obj.SrcReturnValue);

                        if (isToPack) {
                            String as_id = result.getString("as_id");
                            String pack_id = result.getString("pack_id");
                            showToast("确认收货成功!退货单号:" + as_id + " 装箱箱号:" + pack_id);
                        }
                        else {
                            String as_id = result.getString("as_id");
                            showToast("确认收货成功!退货单号:" + as_id);
                        }
                        reset();
                    }
                    else {
                        DialogJst.showError(mBaseActivity, obj.ErrorMsg, 3);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    DialogJst.showError(mBaseActivity, e, 3);
                }
            }
        });
    }

    /**
     * Resolves the scanned text to an SKU and hands it on. While serial scanning is active, a text
     * already in mSkuSnRecord is refused before any request, and again after the lookup once the
     * SKU is known to be serial-tracked. Kits (SubPackQty > 0) and single codes go to checkEnable.
     * A barcode that maps to several SKUs opens ErpSkuListActivity with request 105, passing the
     * list through JustSP temp data.
     */
    private void autoLoadSkuInfo(final String scanText) {
        // 扫码为唯一码
        if (_SkuSnActivated && mSkuSnRecord != null && mSkuSnRecord.contains(scanText)) {
            showToast("唯一码已扫描");
            return;
        }

        CommonRequest.getSkuInfo(this, scanText, new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo ajaxinfo) {
                if (ajaxinfo == null) {
                    ed_skuId.setText("");
                    DialogJst.showError(mBaseActivity, "数据异常，请稍候再试", 3);
                    return;
                }
                if (!ajaxinfo.IsSuccess) {
                    ed_skuId.setText("");
                    DialogJst.showError(mBaseActivity, ajaxinfo.ErrorMsg, 3);
                    return;
                }

                try {
                    SkuInfo mSkuInfo = (SkuInfo) ajaxinfo.Obj;
                    // The SKU info is also kept in the inherited mSkuInfo field, which checkEnable
                    // tests and LoadSkuBinInfo reads for the serial text.
                    ErpSendWhAfterSaleScanActivity.this.mSkuInfo = mSkuInfo;
                    mIsSkuSn = mSkuInfo.IsSkuSN;

                    // 唯一码判重
                    //当前页面已扫过此唯一码
                    if (_SkuSnActivated && mIsSkuSn && mSkuSnRecord != null && mSkuSnRecord.contains(scanText)) {
                        showToast("唯一码已扫描");
                        return;
                    }

                    //扫描通过播放提示音
                    SoundUtil.getInstance().playEnd();

                    //组装商品
                    if (mSkuInfo.SubPackQty > 0) {
                        // Kit products skip the several-codes check and go straight on with their
                        // own SKU id.
                        checkEnable(scanText, mSkuInfo.SkuId);
                        return;
                    }

                    //有多个skuid
                    if (mSkuInfo.skuCodeItems != null && mSkuInfo.skuCodeItems.size() > 1) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("skuCodeItems", "1");
                        intent.putExtras(bundle);
                        JustSP.get().saveTempData(mSkuInfo.skuCodeItems.toJSONString());
                        intent.setClass(ErpSendWhAfterSaleScanActivity.this, ErpSkuListActivity.class);
                        startActivityForResult(intent, 105);
                        return;
                    }

                    //单个skuid
                    checkEnable(scanText, mSkuInfo.SkuId);
                }
                catch (Exception e) {
                    // Errors here end the flow with a dialog, and the item input keeps its text.
                    DialogJst.showError(mBaseActivity, e, 4);
                    return;
                }
            }
        });

    }

    /**
     * An item marked disabled ("-1") gets an error dialog, but CheckSkuId still runs, so the scan
     * goes on to be counted.
     */
    private void checkEnable(final String scanText, final String skuId) {
        if (TextUtils.equals(mSkuInfo.EnableString, "-1")) {
            DialogJst.showError(this, "商品资料禁用", 3);
        }
        CheckSkuId(scanText, skuId);
    }


    // 通过sku
    private void LoadSkuInfo(final String scanText, final String skuId) {
        // Loads an SKU that is not on the return, sending the current shop id, and builds a row
        // with register_qty and qty 0. The row waits in mSkuItemModelOtherSkuList until
        // LoadSkuBinInfo adds the quantity: 1 at once when counting by each or scanning serials,
        // otherwise the amount typed into the quantity input.
        List<Object> list = new ArrayList<Object>();
        list.add(skuId);
        list.add(shop_id);
        post("/mobile/service/aftersale/pda.aspx", "BigScanLoadSkuInfo", list, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                AjaxInfo obj = (AjaxInfo) msg.obj;
                try {
                    if (obj.IsSuccess) {
                        // A reply starting with "E:" shows a not-found error for the SKU, whatever
                        // the rest of the reply says.
                        if (obj.SrcReturnValue.indexOf("E:") == 0) {
                            if (obj.SrcReturnValue.contains("未找到!")) {
                                DialogJst.showError(mBaseActivity, "E:商品[" + skuId + "]未找到!", 3);
                            }
                            else {
                                DialogJst.showError(mBaseActivity, "E:商品[" + skuId + "]未找到!", 3);
                            }
                        }
                        else {
                            // A not-found text without the "E:" prefix ends quietly, with no row
                            // and no message.
                            if (obj.SrcReturnValue.contains("未找到!")) {
                                return true;
                            }
                            //记录唯一码
                            if (_SkuSnActivated && mIsSkuSn) {
                                // The serial is recorded only after the server accepted the SKU,
                                // so a failed lookup can be scanned again.
                                mSkuSnRecord.add(scanText);
                            }

                            JSONObject data = JSONObject.parseObject(obj.SrcReturnValue);
                            SkuItemModel model = new SkuItemModel();
                            model.setPic(data.getString("pic"));
                            // The name falls back to sku_name when the reply has no name.
                            if (data.getString("name") != null) {
                                model.setName(data.getString("name"));
                            }
                            else {
                                model.setName(data.getString("sku_name"));
                            }
                            model.setRegister_qty(0);
                            model.setProperties_value(data.getString("spec"));
                            model.setSku_id(data.getString("sku_id"));
                            model.setI_id(data.getString("i_id"));
                            model.setBins(data.getString("bins"));
                            model.setStock(data.getString("stock"));
                            if (mIsSkuSn) {
                                model.addSkusn(scanText);
                            }
                            model.setQty(0);
                            mSkuItemModelOtherSkuList.add(model);
                            //扫描商品后
                            if (!isByEach && !(_SkuSnActivated && mIsSkuSn)) {
                                setFocus(ed_skuId, false);
                                setFocus(ed_qty, true);
                            }
                            else {
                                // Passes mCurrentSkuId, the id that CheckSkuId stored before
                                // calling here, rather than the skuId argument.
                                LoadSkuBinInfo(mCurrentSkuId, 1);
                            }
                        }
                    }
                    else {
                        setFocusAndSetText(ed_skuId, "");
                        DialogJst.showError(mBaseActivity, obj.ErrorMsg, 3);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    DialogJst.showError(mBaseActivity, e, 3);
                }
                return true;
            }
        }));
    }

    // 加载商品货位并累计数量
    private void LoadSkuBinInfo(final String skuId, final int qty) {
        // When item checking is on, the request is sent only if the amount fits what remains on
        // the return for this SKU. An SKU not on the return has nothing remaining, so any amount
        // for it is refused.
        if (isSkuCheck) {
            int register_qty = 0;
            for (int i = 0; i < mSkuItemModelList.size(); i++) {
                if (skuId.equalsIgnoreCase(mSkuItemModelList.get(i).getSku_id()) && !mSkuItemModelSkuList.contains(mSkuItemModelList.get(i))) {
                    // The allowed amount is the sum of register_qty - r_qty - qty over matching
                    // rows in both lists, a row held by both counted once. An expected row with
                    // register 5, r_qty 2 and qty 0 allows 3, so entering 4 is rejected and nothing
                    // is posted.
                    register_qty = register_qty + (mSkuItemModelList.get(i).getRegister_qty() - mSkuItemModelList.get(i).getR_qty()) - mSkuItemModelList.get(i).getQty();
                }
            }
            for (int i = 0; i < mSkuItemModelSkuList.size(); i++) {
                if (skuId.equalsIgnoreCase(mSkuItemModelSkuList.get(i).getSku_id())) {
                    register_qty = register_qty + (mSkuItemModelSkuList.get(i).getRegister_qty() - mSkuItemModelSkuList.get(i).getR_qty()) - mSkuItemModelSkuList.get(i).getQty();
                }
            }
            if (qty > register_qty) {
                DialogJst.showError(mBaseActivity, "开启校验商品数量最多收入" + register_qty + "!", 3);
                return;
            }
        }
        List<Object> list = new ArrayList<Object>();
        list.add(skuId);
        post("/mobile/service/aftersale/pda.aspx", "BigScanLoadSkuBins", list, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                AjaxInfo obj = (AjaxInfo) msg.obj;
                try {
                    if (obj.IsSuccess) {

                        // Before counting, the expected row for this SKU is added by reference to
                        // the shown list if no row with that SKU is there yet, tagged with the
                        // scanned serial when the SKU is serial-tracked. mSkuInfo is then cleared,
                        // so the same serial is not added a second time further down.
                        if (mSkuItemModelSkuList.size() > 0) {
                            for (int i = 0; i < mSkuItemModelSkuList.size(); i++) {
                                if (skuId.equalsIgnoreCase(mSkuItemModelSkuList.get(i).getSku_id())) {
                                    boolean exist = false;
                                    for (int j = 0; j < mSkuItemModelList.size(); j++) {
                                        if (mSkuItemModelList.get(j).getSku_id().equalsIgnoreCase(skuId)) {
                                            exist = true;
                                        }
                                    }
                                    if (!exist) {
                                        mSkuItemModelSkuList.get(i).addSkusn(mSkuInfo == null || !mSkuInfo.IsSkuSN ? "" : mSkuInfo.srcScanTxt);
                                        mSkuItemModelList.add(mSkuItemModelSkuList.get(i));
                                        mSkuInfo = null;
                                    }
                                }
                            }
                        }

                        // The bins reply supplies the bin and stock text that is shown on the row
                        // as "bins/stock".
                        JSONObject data = JSONObject.parseObject(obj.SrcReturnValue);
                        SendSkuBin result = JSONObject.parseObject(data.toString(), SendSkuBin.class);

                        //合并Sku ，动态列表添加
                        mAdapter = new ErpSendWhAdapter(mBaseContext, mSkuItemModelList);
                        // The adapter is rebuilt over the current list. Its delete action removes
                        // every row of the chosen SKU.
                        mAdapter.setOnBtnDelete(new ErpSendWhAdapter.onBtnDelete() {
                            @Override
                            public void delete(String sku_id, final String pack_id) {
                                DialogJst.sendConfrimMessage(mBaseActivity, "是否删除该商品", new Handler(new Handler.Callback() {
                                    @Override
                                    public boolean handleMessage(Message msg) {
                                        // Deleting subtracts the row's qty from the scanned total
                                        // and sets that qty to 0, so the expected row, shared with
                                        // mSkuItemModelSkuList, no longer counts toward the cap;
                                        // the shown difference rises. When r_qty + qty stays
                                        // within register_qty, the rise equals qty. Example:
                                        // register 5, r_qty 2, qty 4 gives 5-2-|5-4-2| = 2, taking
                                        // the difference from 1 to 3.
                                        int qty = 0;
                                        List<SkuItemModel> mList = new ArrayList<SkuItemModel>();
                                        for (int i = 0; i < mSkuItemModelList.size(); i++) {
                                            if (!mSkuItemModelList.get(i).getSku_id().equalsIgnoreCase(sku_id)) {
                                                mList.add(mSkuItemModelList.get(i));
                                            }
                                            else {
                                                sku_scaned_qty = sku_scaned_qty - mSkuItemModelList.get(i).getQty();
                                                qty = ((mSkuItemModelList.get(i).getR_qty() + mSkuItemModelList.get(i).getQty()) > mSkuItemModelList.get(i).getRegister_qty() ? (mSkuItemModelList.get(i).getRegister_qty() - mSkuItemModelList.get(i).getR_qty() - Math.abs(mSkuItemModelList.get(i).getRegister_qty() - mSkuItemModelList.get(i).getQty() - mSkuItemModelList.get(i).getR_qty())) : mSkuItemModelList.get(i).getQty());
                                                mSkuItemModelList.get(i).setQty(0);

                                            }
                                        }
                                        if (mSkuItemModelList.size() > mList.size()) {
                                            mSkuItemModelList.clear();
                                            mSkuItemModelList = mList;
                                        }

                                        // The counter text is refreshed from the fields; sku_qty
                                        // and sku_rqty do not change on delete.
                                        tv_box_ids.setText(String.valueOf(sku_qty));
                                        setSkuNum(sku_rqty, sku_scaned_qty - sku_rqty);
                                        tv_different_qty.setText(String.valueOf(Integer.parseInt(tv_different_qty.getText().toString()) + qty));
                                        mAdapter.changeListData(mSkuItemModelList);
                                        return true;
                                    }
                                }));
                            }
                        });

                        lv_skuInfo.setAdapter(mAdapter);
                        //初始化，动态列表
                        List<SkuItemModel> list = new ArrayList<SkuItemModel>();
                        // The list is rebuilt in order. The scanned SKU's row gets the new amount
                        // and stock text. The difference is summed as the quantity of rows not on
                        // the return plus, for each expected row, the absolute gap between what
                        // remains and what was scanned.
                        int different_qty = 0;
                        boolean isExist = false;
                        for (int i = 0; i < mSkuItemModelList.size(); i++) {
                            if (!mSkuItemModelList.get(i).getSku_id().equalsIgnoreCase(skuId)) {
                                list.add(mSkuItemModelList.get(i));
                                if (mSkuItemModelList.get(i).isOther()) {
                                    different_qty = different_qty + mSkuItemModelList.get(i).getQty();
                                }
                            }
                            else {
                                //此处匹配已存在的SkU
                                mSkuItemModelList.get(i).setStock(result.getBins() + "/" + result.getStock());
                                // nowQty is the row's qty plus this amount. It is also copied to
                                // the expected row with the same SKU, so both lists agree.
                                int nowQty = mSkuItemModelList.get(i).getQty() + qty;
                                List<String> skusnCodes = mSkuItemModelList.get(i).getSkusns();
                                // A serial is added to a row at most once. mSkuInfo is null here
                                // when the row was just merged above.
                                if (mSkuInfo != null && mSkuInfo.isSkuSn() && !skusnCodes.contains(mSkuInfo.srcScanTxt)) {
                                    skusnCodes.add(mSkuInfo.srcScanTxt);
                                }

                                mSkuItemModelList.get(i).setQty(nowQty);
                                list.add(mSkuItemModelList.get(i));
                                if (mSkuItemModelList.get(i).isOther()) {
                                    different_qty = different_qty + mSkuItemModelList.get(i).getQty();
                                }

                                for (int j = 0; j < mSkuItemModelSkuList.size(); j++) {
                                    if (mSkuItemModelSkuList.get(j).getSku_id().equalsIgnoreCase(skuId)) {
                                        mSkuItemModelSkuList.get(j).setQty(nowQty);
                                    }
                                }
                                isExist = true;
                            }
                        }

                        // Example: an expected row with register 5, r_qty 2 and qty 1 adds |5-2-1|
                        // = 2; scanning 2 of an SKU not on the return then adds 2 more below, so
                        // the difference shows 4.
                        for (int i = 0; i < mSkuItemModelSkuList.size(); i++) {
                            different_qty = different_qty + Math.abs(mSkuItemModelSkuList.get(i).getRegister_qty() - mSkuItemModelSkuList.get(i).getR_qty() - mSkuItemModelSkuList.get(i).getQty());
                        }


                        //开始新增一条记录
                        if (mSkuItemModelOtherSkuList.size() > 0 && !isExist) {
                            // When the SKU had no row yet, the staged unexpected SKU becomes a new
                            // row marked as other, and its whole amount counts as difference. Only
                            // the first staged entry is used, and the staging list is then
                            // emptied.
                            mSkuItemModelOtherSkuList.get(0).setStock(result.getBins() + "/" + result.getStock());
                            int nowQty = mSkuItemModelOtherSkuList.get(0).getQty() + qty;
                            different_qty = different_qty + qty;
                            mSkuItemModelOtherSkuList.get(0).setOther(true);
                            mSkuItemModelOtherSkuList.get(0).setQty(nowQty);
                            list.add(mSkuItemModelOtherSkuList.get(0));
                        }

                        mSkuItemModelOtherSkuList.clear();
                        // Every accepted amount raises the scanned total. With sku_rqty 4 and
                        // sku_scaned_qty 4, scanning 3 makes the counter show "4 | 3".
                        sku_scaned_qty = sku_scaned_qty + qty;


                        tv_box_ids.setText(String.valueOf(sku_qty));
                        setSkuNum(sku_rqty, sku_scaned_qty - sku_rqty);
                        tv_different_qty.setText(String.valueOf(different_qty));
                        mSkuItemModelList = list;

                        // 移动当前项目到第一个
                        moveCurrent2First(skuId);

                        mAdapter.changeListData(mSkuItemModelList);

                        // The inputs are cleared for the next item, except the quantity field in
                        // by-each mode. scan_qty records the amount, which allows confirm.
                        ed_skuId.setText("");
                        if (!isByEach) {
                            ed_qty.setText("");
                        }
                        scan_qty = qty;

                        setFocus(ed_skuId, true);
                        setFocus(ed_qty, false);
                    }
                    else {
                        setFocusAndSetText(ed_skuId, "");
                        DialogJst.showError(mBaseActivity, obj.ErrorMsg, 3);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    DialogJst.showError(mBaseActivity, e, 3);
                }
                return true;
            }
        }));
    }

    /**
     * 移动mSkuId对应的项目到第一个
     *
     * @param skuId
     */
    private void moveCurrent2First(String skuId) {
        // Matches the SKU id exactly, including letter case. If no row matches, index stays -1,
        // the remove call throws, and the catch leaves the list as it was.
        try {
            if (mSkuItemModelList == null || mSkuItemModelList.isEmpty()) {
                return;
            }

            int index = -1;
            for (int i = 0; i < mSkuItemModelList.size(); i++) {
                if (TextUtils.equals(mSkuItemModelList.get(i).getSku_id(), skuId)) {
                    index = i;
                    break;
                }
            }

            SkuItemModel currentSku = mSkuItemModelList.remove(index);
            mSkuItemModelList.add(0, currentSku);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a JSON object mapping shop id to name into mShopList and mShopNameList, sorted by id
     * as text through a TreeSet, so "10" comes before "9".
     */
    private void handleData(JSONObject data) {
        TreeSet<String> orderSet = new TreeSet<>();
        for (String key : data.keySet()) {
            orderSet.add(key);
        }
        mShopList.clear();
        mShopNameList.clear();
        for (String key : orderSet) {
            String name = StringUtil.getString(data, key, "");
            ShopNameBean item = new ShopNameBean();
            item.id = key;
            item.name = name;
            mShopNameList.add(item.name);
            mShopList.add(item);
        }
    }

    /**
     * Clears the document context, counters, rows, serial record and local boxes, then clears the
     * inputs of the visible mode and focuses its first field. The expected rows are cleared only
     * in SKU mode. The server box lists mbox_ids and mscaned_box_ids are kept, so setPackNum still
     * compares against the last box total.
     */
    private void reset() {
        mLocalScanBoxIds.clear();
        mPackIdIsValid = false;
        shop_id = "";
        shop_name = "";
        as_id = "";
        outer_as_id = "";
        sku_qty = 0;
        sku_rqty = 0;
        sku_scaned_qty = 0;
        scan_qty = 0;
        exchange_address = "";
        mBinList.clear();
        mSkuItemModelList.clear();
        mSkuSnRecord.clear();
        mIsSkuSn = false;
        mCurrentSkuId = "";

        // The adapter gets a fresh empty list, since mSkuItemModelList itself was cleared above.
        if (mAdapter != null) {
            mAdapter.changeListData(new ArrayList<SkuItemModel>());
        }

        if (mScanType.equals("sku")) {
            ed_expressId.setText("");
            ed_packId.setText("");
            ed_shop.setText("");
            ed_skuId.setText("");
            ed_qty.setText("");

            tv_sku_total.setText("退货商品总数:");
            tv_def.setText("差异:");

            tv_box_ids.setText("0");
            tv_different_qty.setText("0");

            setSkuNum(0, 0);

            mSkuItemModelSkuList.clear();

            //自动判断焦点
            if (isPlatformPack) {
                // The first field follows the platform box setting.
                setFocus(ed_packId, true);
                setFocus(ed_expressId, false);
            }
            else {
                setFocus(ed_packId, false);
                setFocus(ed_expressId, true);
            }
            setFocus(ed_skuId, false);
            setFocus(ed_shop, false);
            setFocus(ed_qty, false);
        }
        else {
            ed_expressId_pack.setText("");
            ed_packId_pack.setText("");

            tv_box_ids_pack.setText("0");
            tv_different_qty_pack.setText("0");
            setPackNum(0, 0);

            setFocus(ed_expressId_pack, true);
            setFocus(ed_packId_pack, false);
        }
    }

    /**
     * Shows "server | local" box counts, with negatives shown as 0. The local part turns red when
     * the two together exceed the return's box count. Example: with 3 boxes, 2 already scanned and
     * 2 scanned here, it shows "2 | 2" with the right-hand 2 in red.
     */
    private void setPackNum(int newScanedNum, int localScanedNum) {
        int boxTotal = (mbox_ids == null ? 0 : mbox_ids.size());
        newScanedNum = newScanedNum <= 0 ? 0 : newScanedNum;
        localScanedNum = localScanedNum <= 0 ? 0 : localScanedNum;

        SpannableStringBuilder sp = new SpannableStringBuilder();
        SpannableString sp1 = new SpannableString(newScanedNum + " ");
        sp1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green_text)), 0, sp1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString sp2 = new SpannableString("|");
        sp2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black_text_1)), 0, sp2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString sp3 = new SpannableString(" " + localScanedNum);
        sp3.setSpan(new ForegroundColorSpan(newScanedNum + localScanedNum > boxTotal ? getResources().getColor(R.color.red_text) : getResources().getColor(R.color.black_text_1)), 0, sp3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.append(sp1).append(sp2).append(sp3);
        tv_scaned_box_ids_pack.setText(sp);
    }

    /**
     * Same layout for items, checked against sku_qty; callers pass the received total and the
     * amount scanned here. Example: sku_qty 10, sku_rqty 4 and sku_scaned_qty 12 give "4 | 8",
     * with 8 in red since 12 > 10.
     */
    private void setSkuNum(int newScanedNum, int localScanedNum) {
        int skuTotal = sku_qty;
        newScanedNum = newScanedNum <= 0 ? 0 : newScanedNum;
        localScanedNum = localScanedNum <= 0 ? 0 : localScanedNum;

        SpannableStringBuilder sp = new SpannableStringBuilder();
        SpannableString sp1 = new SpannableString(newScanedNum + " ");
        sp1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green_text)), 0, sp1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString sp2 = new SpannableString("|");
        sp2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black_text_1)), 0, sp2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString sp3 = new SpannableString(" " + localScanedNum);
        sp3.setSpan(new ForegroundColorSpan(newScanedNum + localScanedNum > skuTotal ? getResources().getColor(R.color.red_text) : getResources().getColor(R.color.black_text_1)), 0, sp3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.append(sp1).append(sp2).append(sp3);
        tv_scaned_box_ids.setText(sp);
    }

    /**
     * Stores the SKU id for the quantity input, then decides by whether the SKU is expected,
     * matched without letter case. Expected items add 1 at once when counting by each, or when the
     * item is serial-tracked with serial scanning on, in which case the serial is recorded;
     * otherwise focus goes to the quantity input. Items not on the return are looked up with
     * LoadSkuInfo when checking is off, and refused as "wrong item" when it is on.
     */
    private void CheckSkuId(String scanText, String sku_id) {
        mCurrentSkuId = sku_id;
        boolean flag = false;
        if (mSkuItemModelSkuList.size() > 0) {
            for (int i = 0; i < mSkuItemModelSkuList.size(); i++) {
                if (sku_id.equalsIgnoreCase(mSkuItemModelSkuList.get(i).getSku_id())) {
                    flag = true;
                }
            }
        }
        if (flag) {
            if (isByEach || (_SkuSnActivated && mIsSkuSn)) {
                if (_SkuSnActivated && mIsSkuSn) {
                    mSkuSnRecord.add(scanText);
                }
                LoadSkuBinInfo(sku_id, 1);
            }
            else {
                setFocus(ed_qty, true);
            }
        }
        else {
            if (!isSkuCheck) {
                LoadSkuInfo(scanText, sku_id);
            }
            else {
                DialogJst.showError(mBaseActivity, "扫描商品不正确", 3);
            }
        }
    }

}
