/*
 * Runs the pack-based stock-in screen. Each scan field has an Enter handler in mEditEnterListener
 * that checks the input, calls the server where needed, and moves focus to the next field:
 * delivery number, order, supplier, QC person, pack, SKU, serial, quantity, price, print code and
 * mobile bin. Accepted quantities go into the JSONArray mScanItems, with a parallel mPackItems
 * used for mix checks. updateScanitemInfo rebuilds mMenuList from mScanItems for the swipe list
 * adapter. Submitting runs doSubmitBtn, then saveData, an over-purchase check and InCount. After
 * that the screen prints pack labels, may start an on-shelf task, and then either waits for a
 * print code or resets.
 */
package com.tortarel.JustErp.app.wms.erp.incount.ui.activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.customview.WeightInputView;
import com.tortarel.JustErp.app.wms.delivery.adapter.WarehousePersonListAdapter;
import com.tortarel.JustErp.app.wms.erp.incount.adapter.ErpIncountListViewExAdapter;
import com.tortarel.JustErp.app.wms.erp.incount.adapter.ErpSnUpdateAdapter;
import com.tortarel.JustErp.app.wms.model.OnceSkusModel;
import com.tortarel.JustErp.app.wms.presenters.instore.CheckSupplierPresent;
import com.tortarel.JustErp.app.wms.presenters.instore.MinLifecyclePresent;
import com.tortarel.JustErp.common.util.TimeSelector;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.SkuItem;
import com.tortarel.JustErp.lib.style.view.MRelativeLayout;
import com.tortarel.JustErp.lib.utils.DelayedTrigger;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import java.util.Map;
import android.content.Intent;
import android.os.Bundle;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpBatchIdListActivity;
import com.tortarel.JustErp.app.wms.model.ProductViewDataBean;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import org.greenrobot.eventbus.EventBus;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import com.tortarel.JustErp.app.wms.erp.photosearch.helper.PhotoSearchHelper;
import com.tortarel.JustErp.app.wms.erp.photosearch.model.SimilarEntity;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant;
import com.tortarel.JustErp.lib.logic.util.QtyUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import java.util.LinkedHashMap;
import android.text.TextUtils;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.response.DynamicBinDataRespBean;
import com.tortarel.JustErp.app.wms.erp.purchase.ui.PurchaseGoodsActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.small.PermissionsUtil;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;
import java.util.LinkedList;
import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.app.wms.erp.incount.model.PurchaseInReqBean;
import com.tortarel.JustErp.app.wms.model.InCountModel;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.print.QrSettingBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.app.wms.model.BatchIdListModel;
import com.tortarel.JustErp.lib.logic.util.SkuUtil;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import java.util.Collections;
import java.util.Iterator;
import android.app.Activity;
import android.view.ViewStub;
import com.braletro.app.lib.utils.commons.MD5Utils;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.WhInfo;
import com.tortarel.JustErp.app.wms.model.EchoSnsModel;
import com.tortarel.JustErp.app.wms.model.PrintBinListModel;
import com.tortarel.JustErp.app.wms.model.ScanModel;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesPrint;
import com.tortarel.JustErp.lib.logic.util.PrintUtil;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.WhInfoWarehouse;
import com.tortarel.JustErp.app.wms.erp.scattered2bin.ErpScatteredToBinActivity;
import com.tortarel.JustErp.app.wms.erp.scattered2bin.ErpToBinTaskInCountActivity;
import com.tortarel.JustErp.app.wms.model.EventBusMsgModel;
import com.tortarel.JustErp.lib.logic.model.supply.bean.PurchaseBean;
import com.tortarel.JustErp.lib.logic.model.supply.bean.PurchaseItemBean;
import net.jaltador.small.Small;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.tortarel.JustErp.app.wms.erp.incount.model.PurchaseNotInfo;
import com.tortarel.JustErp.app.wms.erp.otherinout.model.IIdBean;
import com.tortarel.JustErp.lib.logic.model.DataWrapperItem;
import java.util.Date;

public class ErpInCountToPackActivity extends ErpBaseActivity implements View.OnClickListener {

    private static final int PACK_SCAN_REQ_CODE = 103;
    private static final int SKU_SCAN_REQ_CODE = 104;
    private static final String TAG = "ErpInCountToPackActivity";
    /**
     * QC person id from the u_id field of the CheckQC reply. saveData sends it as qcId. A full
     * reset and onDestroy set it back to 0.
     */
    private long mQcId = 0;

    private String supplierName = "";
    /**
     * The raw scanned text, kept only when Utility.formatSkuId changed it. When it is non-empty
     * and a positive quantity is added, addScanItem records it in the item's OnceSkus list.
     */
    private String OnceSkuIdBySub = "";
    /**
     * The quantity held while the batch view is filled in. onBatchDateLoaded and the single-batch
     * path in checkSkuInfo later pass it to goQty.
     */
    private BigDecimal skuQty = BigDecimal.ZERO;

    /**
     * Default-quantity switch for per-each mode, read from the isWarehouseEntryZhuJian preference.
     * When it is true, per-each scans take the warehouseEntryZhuJianCount preference as their
     * quantity instead of 1.
     */
    private boolean isDefaultNum = false;
    /**
     * 记录扫描条码数据
     */
    private JSONArray mScanItems = new JSONArray();
    /**
     * Contents of the pack being filled. It is seeded from the CheckPack or QR replies and then
     * mirrors every addScanItem call through addPackItem. Only checkSkuBatchMix reads it, to stop
     * a second SKU going into a pack that already holds another.
     */
    private JSONArray mPackItems = new JSONArray();
    /**
     * Unique codes accepted in this session. checkSku and checkSkuInfo reject a repeat, and reset
     * clears the set.
     */
    private Set<Object> mSkuSNList = new HashSet<>();
    /**
     * Rows shown in the list. updateScanitemInfo, multiSkuChoiced and addNotInItems rebuild it
     * from mScanItems. The serial dialog and removeListItem change it in place, so its index
     * matches the adapter position only while isByIId is false.
     */
    private List<SkuItem> mMenuList = new ArrayList<>();
    /**
     * Every once-sku entry recorded so far across all SKUs. Each entry holds onceSkuId, the
     * running qty and the owning skuId. addScanItem filters it by skuId to build each item's
     * OnceSkus array.
     */
    private List<OnceSkusModel> mOnceSkusList = new ArrayList<>();
    private ErpIncountListViewExAdapter mAdapter;
    private WarehousePersonListAdapter adapter;
    /**
     * Map from sku_id to the quantity still waiting to be received, taken from the unIOItems field
     * of the loaded order. checkIoQty and checkInEnabled sum its integer values, and goQty shows
     * it as a hint or default.
     */
    private JSONObject mUnIoItems = new JSONObject();
    /**
     * 采购入库，采购单原商品信息
     */
    private JSONArray mPOItems = new JSONArray();
    /**
     * Id of the order confirmed by Enter. It is null after a full reset. A non-empty value turns
     * on the per-SKU over-receive check in checkQtyForSku and the multi-pack check in saveData.
     */
    private String mPOId;
    /**
     * Scan mode for the current list: 0 before the first accepted scan, 1 after a plain SKU code,
     * 2 after a unique code or serial. checkSkuInfo uses it to refuse mixing the two kinds, unless
     * hybrid scanning is configured.
     */
    private int firstScan = 0;
    /**
     * 商品列表
     */
    private SwipeMenuListView listLayout;
    /**
     * 列表项的左滑删除菜单
     */
    private SwipeMenuCreator creator = new SwipeMenuCreator() {
        // Builds the single swipe action. The list's click listener acts only on index 0, which is
        // this item.
        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem item = new SwipeMenuItem(ErpInCountToPackActivity.this.getApplicationContext());
            item.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
            item.setWidth(DensityUtil.dp2px(90.0F));
            item.setTitle("\u5220 \u9664");
            item.setTitleSize(18);
            item.setTitleColor(Color.WHITE);
            menu.addMenuItem(item);
        }
    };
    /**
     * Pack to fill. It is empty for a new pack, set by CheckPack or a JSON pack scan, and replaced
     * by the pack_id that InCount returns. saveData sends it as packId.
     */
    private String mPackId = "";
    /**
     * Batch taken from the first scanned code or JSON pack label that carries one. A later scan
     * with a different non-empty batch is refused by checkSku and checkJsonInput.
     */
    private String mBatchId = "";
    private ImageView btn_speech;
    private ImageView bthPrintIcon;
    private ProductViewV2 mProductView;
    // 采购单号
    private EditText poEdit;
    // 供应商
    private EditText gycEdit;
    // 商品编码
    private EditText skuEdit;
    // 商品数量
    private EditText qtyEdit, packQtyEdit;
    private ImageView imgView;
    private Bitmap img = null;
    private CheckSupplierPresent checkSupplierPresent;
    private int supplierId;
    private TextView qtyHintTxt;

    /**
     * Comma-separated pack ids returned by InCount. In multi-pack mode, printBoxMark and
     * printBoxMark_old split it into one label per pack. getToPackPrinter sends it as is.
     */
    private String mPackIds = "";
    /**
     * Inbound document id returned by InCount. saveData sends it back only when the supplier is
     * unchanged since the last save, so the new pack goes onto the same document.
     */
    private String mInId = "0";
    /**
     * The full LoadPurchaseInDetails (or LoadPoByLid) reply. parsePurchase reads order lines, the
     * unreceived map and the supplier from it. checkQualitySpeak reads QualitySku, and
     * setPhurchaseOrderMark reads Remark.
     */
    private JSONObject purchaseObject = null;
    /**
     * Supplier of the last successful save, compared with mSupplierId in saveData before reusing
     * mInId. A full reset sets it back to 0.
     */
    private int mLastSupplierId = 0;
    private TextView orderTxt, skuTxt, msgTxt, totalTxt;
    private boolean isAdjust = false;
    private boolean isInByPO = false;
    private boolean isAllowMix = false;
    private boolean isInByMuch = false;
    // 质检入库开关
    private boolean isInputQc = false;
    // 按旧箱号开关
    private boolean isInByOldPack = false;
    // 按供应商采购开关
    private boolean isInSupplier = false;
    // 选品入库开关
    private boolean isInProduct = false;
    // 批量上架开启
    private boolean isInOnShelves = false;
    /**
     * When set, a successful save also prints the pack item list through printItemInfo, after the
     * box marks.
     */
    private boolean isInPrintPackList = false;
    private TextView selectTxt;
    //重置按钮
    private TextView resetBtn;
    //确认上传按钮
    private TextView confirmBtn;
    // 输入旧箱号
    private EditText packEdit;
    private View selectOrderBtn;
    private View setBtn;
    private TextView mTvLoadPurchase;
    //查看更多
    private TextView moreRateTxt;
    private View convert;
    // 扫描采购单
    private View polayout;
    private View gyclayout;
    private View qtylayout;
    // 扫描旧箱号
    private View packlayout;
    private View selectSupplierBtn;
    private View selectSkuBtn;
    private View packQtylayout;
    private View mPriceLayout;
    // 按SKU采购入库
    private TextView mTvBySku;
    // 商品价格
    private EditText mPriceEdit;
    //按IId采购入库
    private TextView mTvByIId;
    private View mSkuScanBtn;
    private View mPackScanBtn;
    private TextView mTvWhValue;
    private RelativeLayout mRlChooseWarehouse;
    private TextView mTvChooseWarehouse;
    private EditText mEtSnNumber;
    private EditText mEtSnSub;
    private RelativeLayout layout_input_sn;
    private RelativeLayout layout_sn_check;
    private EditText et_input_sn;
    private boolean isInputSn = false;
    private boolean isNeedSn = false;
    private Button mBtnClear;
    /**
     * Turns on the serial prefix and length rule in the serial Enter branch. initConfig sets it
     * only when the server enables serial collection.
     */
    private boolean isChecked = false;
    /**
     * When set, saveData refuses to submit while the virtual-warehouse spinner is on its empty
     * first entry.
     */
    private boolean isInputLock = false;

    private RelativeLayout mRlDynamicBin;
    private EditText mEtDynamicBin;
    private ImageView mIvDynamicBinLock;

    /**
     * Mobile bin support. It is on only when the server supports it, the local preference is set,
     * and no warehouse is being chosen by hand.
     */
    private boolean isDynamicBin = false;
    /**
     * Keeps the mobile bin text across the partial reset that follows a save. It mirrors the
     * key_in_count_lock_dynamic_bin preference.
     */
    private boolean isLockDynamicBin = false;
    private IatUtil mIatUtil;
    /**
     * Chooses which activity goOnShelves opens for the task it creates.
     */
    private boolean isSwitchOldTaskToBin = false;

    // 单据最少批次有效期限
    private EditText etMinLifecycle;
    private RelativeLayout rlMinLifecycle;
    private MinLifecyclePresent minLifecyclePresent;

    //锁定仓
    private LinearLayout mLayoutLockWhId;
    private EditText etLockWhId;
    /**
     * Parallel to mLockWhNameList. getLockWhIdList puts an empty placeholder at index 0, so
     * spinner position 0 means no warehouse. saveData indexes this list with the spinner position.
     */
    private List<String> mLockWhIdList = new ArrayList<>();
    private List<String> mLockWhNameList = new ArrayList<>();
    private ArrayAdapter<String> lockAdapter;

    /**
     * Manual warehouse choice. When it is on, the chosen mWhId is sent with the save and mobile
     * bin mode is turned off.
     */
    private boolean isInputWarehouse = false;

    private RelativeLayout backupLayout;
    private EditText backup_edit;
    private boolean isBackup = false;

    private EditText qcEdit;
    private View qcLayout;
    private EditText deliverynoEdit;
    private RelativeLayout deliverynoLayout;
    private boolean isDeliveryNo = false;

    /**
     * Groups the list by i_id instead of by SKU. This changes what getAdapterData builds and how
     * removeListItem deletes a row.
     */
    private boolean isByIId = false;

    private boolean isMo = false;

    private boolean isBio = false;

    private boolean isLid = false;
    /**
     * 是否使用外部采购单号
     */
    private boolean isOuterPoId = false;

    /**
     * Set after a supplier prefix has been split off a scanned code. The re-triggered Enter then
     * formats the remaining SKU without splitting it again. It is cleared as soon as that pass
     * runs.
     */
    private boolean isSplite = false;
    /**
     * True when the current scan was a unique code rather than a simple code, as decided in
     * checkSkuInfo.
     */
    private boolean isScanSkuSn = false;
    /**
     * Set after the user picks one of several codes. checkSku then skips the chooser for the same
     * lookup and clears the flag.
     */
    private boolean isChooseSkuCode = false;

    private TextView subPackQtyText;
    private MRelativeLayout mLayoutChooseExp;
    private TextView mTvExpress;
    private EditText mEtPrint;
    private RelativeLayout mLayoutPrint;
    private WeightInputView mWeightInputView;
    private ImageView ivExpanded;
    private TextView mPurchaseTipTV;
    private boolean isEndDate = false;
    private Spinner mSpinnerWhName;

    /**
     * Price entry is on only when both the local and the remote price preferences are true.
     * gotoPrice then waits on mPriceEdit before finishing a scan.
     */
    private boolean recordPrice = true;//默认记录
    /**
     * Print-code mode. After a save, focus goes to mEtPrint and the screen resets only once
     * getToPackPrinter succeeds.
     */
    private boolean isScanPrint = true;//是否已打印


    private JSONObject mLackOrderCache = new JSONObject();
    /**
     * SkuInfo objects loaded from the server during this session. For a combine SKU its child
     * items are stored instead. checkSku reuses entries to skip a reload, and findItem copies
     * batch fields from them into new lines.
     */
    private List<SkuInfo> mScanSkuInfoList = new ArrayList<>();

    /**
     * 存货位
     */
    private HashMap<String, String> bins = new HashMap<>();
    /**
     * SKUs whose over-receive the user has already confirmed in alert mode. checkInEnabled returns
     * true for them at once. initValue creates the list and reset leaves it alone, so a
     * confirmation lasts while the screen is open.
     */
    private List<String> allowOverInSkuList = null;
    private String overMsgStr = "";

    /**
     * Candidate batches built from order lines for the current SKU. It is handed to the batch list
     * screen through JustSP.saveTempData when that screen opens.
     */
    private JSONArray mTempBatchInfoList = new JSONArray();

    /**
     * Warehouse id sent with the save when manual choice is on. loadWhList sets it from the saved
     * choice or a default, and result 120 updates it.
     */
    private String mWhId = "";
    private int LockWhId = 0;

    /**
     * Serial accepted in the serial field. addScanItem appends it to snCode. operateEndUIRevert
     * clears it, and the over-receive paths remove it again.
     */
    private String mSn = "";
    private String mSupplierCode = "";
    /**
     * Supplier fixed for the session by a supplier scan, an order, a scanned code or a JSON pack
     * label. A different supplier on a later SKU code is rejected. A full reset sets it to 0.
     */
    private int mSupplierId = 0;
    private TimeSelector timeSelector;
    private boolean isDateSelect = false;
    private ErpSnUpdateAdapter mErpSnUpdateAdapter;
    private DelayedTrigger trigger;
	/**
	 * One Enter handler for every scan field. The branch is chosen by comparing the view's id or
	 * reference. Each branch validates the input and either calls the server or hands focus on. It
	 * returns true in every case, so the event is consumed even when the input is rejected.
	 */
	TextView.OnEditorActionListener mEditEnterListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(final TextView v, final int keyCode,
									  KeyEvent event) {
			// Any key other than Enter is swallowed without action.
			if (!isKeyEnter(keyCode, event)) {
				return true;
			}
			String value = StringUtil.obtinText(v);
			// A valid minimum-lifecycle percent moves on to the delivery number. When that field
			// is not configured, this handler is called recursively for deliverynoEdit, so its
			// branch picks the next configured field.
			if (v.getId() == R.id.et_minlifecycle) {
				if (!minLifecyclePresent.checkPrecent(v.getText().toString().trim())) {
					return true;
				}
				if(!isDeliveryNo){//判断是否配置到货单号
					onEditorAction(deliverynoEdit, keyCode, event);
				}else{
					setFocus(deliverynoEdit);//寿命码验证成功后跳转下个输入框，到货单
				}
			}else if (v.getId() == deliverynoEdit.getId()) {
				if (isInByPO) {
					setFocus(poEdit);
				} else if (isInSupplier) {
					setFocus(gycEdit);
				} else if (isInputQc) {
					setFocus(qcEdit);
				} else if (isInByMuch || isInProduct) {
					setFocus(skuEdit);
				} else {
					setFocus(packEdit);
				}
			} else if (v.getId() == poEdit.getId()) {
				// Order input must be non-empty and at most 18 characters. Logistics ids go to
				// checkLid. A plain order in by-order mode must be numeric, while external ids are
				// not checked. Everything else goes to checkPo.
				if (StringUtil.isEmpty(value)) {
					showToast("采购单号不能为空！");
					return true;
				} else if (value.length() > 18) {
					showToast("采购单号长度最大为18位！");
					return true;
				} else if (isLid) {
					checkLid(value);
				} else {
					if (isInByPO && !isOuterPoId && !isLid && !StringUtil.isNumber(value)) {
						setFocusAndSetTextNoDelay(poEdit, "");
						showToast("请扫描正确的单据号");
						return true;
					}
					checkPo(value);
				}
			} else if (v.getId() == gycEdit.getId()) {
				if (StringUtil.isEmpty(value)) {
					showToast("供应商编码不能为空！");
					return true;
				} else if (checkQRCodeFormat(value)) {
					inputMoreInfo(value);
				} else {
					List<Object> p = new ArrayList<Object>();
					p.add(value);
					post("/app/wms/InCount/InCount.aspx", "CheckSupplierCode",
							p, new Handler(new Handler.Callback() {
								@Override
								public boolean handleMessage(Message msg) {
									AjaxInfo ah = (AjaxInfo) msg.obj;
									// In prefix mode, a failed check while a prefixed SKU is
									// pending clears that SKU. The supplier field's visibility is
									// then restored from the isSupplier preference, undoing the
									// forced display from the split.
									if (!ah.IsSuccess) {
										if (_WMSSetting.PrefixCode && skuEdit.getText().toString().trim().length() > 0 && gycEdit.getText().toString().trim().length() > 0) {
											setFocusAndSetText(skuEdit, "");
											isInSupplier = mSp.getString("isSupplier").equalsIgnoreCase("true");
											if (isInSupplier && !isInByPO) {
												setFocus(gycEdit);
												gyclayout.setVisibility(View.VISIBLE);
											} else {
												gyclayout.setVisibility(View.GONE);
											}
										}
										gycEdit.setText("");
										DialogJst.showError(mBaseActivity, ah.ErrorMsg, 3);
										return true;
									}
									try {
										minLifecyclePresent.setServerDate(ah.serverDate);
										JSONObject supplier = (JSONObject) ah.Obj;
										// Keeps the supplier id and the scanned code. The code is
										// later compared with the prefix of each scanned SKU.
										mSupplierId = supplier.getIntValue("id");
										mSupplierCode = value;
										if (supplier.containsKey("name")) {
											gycEdit.setText(supplier.getString("name"));
										}
										if (isInputQc) {
											setFocus(qcEdit);
										} else if (isInByMuch || isInProduct || (_WMSSetting.PrefixCode && skuEdit.getText().toString().trim().length() > 0 && gycEdit.getText().toString().trim().length() > 0)) {
											if (isInProduct) {
												setFocus(skuEdit);
											} else {
												setFocusAndSetText(skuEdit, skuEdit.getText().toString());
												if (_WMSSetting.PrefixCode && skuEdit.getText().toString().trim().length() > 0 && gycEdit.getText().toString().trim().length() > 0) {
													triggerEnter();
												}
											}
										} else {
											setFocus(packEdit);
										}
									} catch (Exception e) {
										DialogJst.showError(mBaseActivity, e, 4);
										if (_WMSSetting.PrefixCode && skuEdit.getText().toString().trim().length() > 0 && gycEdit.getText().toString().trim().length() > 0) {
											setFocusAndSetText(skuEdit, "");
											isInSupplier = mSp.getString("isSupplier").equalsIgnoreCase("true");
											if (isInSupplier && !isInByPO) {
												setFocus(gycEdit);
												gyclayout.setVisibility(View.VISIBLE);
											} else {
												gyclayout.setVisibility(View.GONE);
											}
										}
									}
									return true;
								}
							}));
				}
			} else if (v.getId() == packEdit.getId()) {
				// A JSON pack label is handled entirely by checkJsonInput, which posts
				// CheckPackByType and fills the list itself.
				if (checkJsonInput(value.trim())) {
					packEdit.setText("");
					return true;
				}
				DebugLog.d("ErpInCountActivity", value.trim());
				// An empty Enter starts a new pack unless old-pack mode demands an existing one.
				if (StringUtil.isEmpty(value) && !isInByOldPack) {// 回车跳过
					packEdit.setHint("新建箱则直接按回车");
					setFocus(skuEdit, true);
					return true;
				}
				// Pack ids go through formatPackId before CheckPack. On success the pack's current
				// contents become mPackItems, so the mix check sees them.
				final String packId = formatPackId(value);
				List<Object> pl = new ArrayList<Object>();
				pl.add(packId);
				post("/app/wms/InCount/InCount.aspx", "CheckPack", pl,
						new Handler(new Handler.Callback() {
							@Override
							public boolean handleMessage(Message msg) {
								AjaxInfo ah = (AjaxInfo) msg.obj;
								if (ah.IsSuccess) {
									try {
										mPackId = packId;
										if (ah.Obj != null) {
											mPackItems = JSONArray.parseArray(ah.Obj.toString());
										}
										setFocus(skuEdit);
									} catch (Exception ex) {
										DialogJst.showError(mBaseActivity, ex,
												3);
										setFocusAndSetText(packEdit, "");
									}
								} else {
									DialogJst.showError(mBaseActivity, ah.ErrorMsg, 3);
									setFocusAndSetText(packEdit, "");
								}
								return true;
							}
						}));
			} else if (v.getId()==skuEdit.getId()) {
				if (isInByPO && mPOItems != null && mPOItems.isEmpty()) {

				}
				// Special SKU inputs come first: the two photo keywords (only with image
				// recognition on), supplier QR codes, then delivery URLs from checkJHTCode.
				// Anything else is treated as a SKU code.
				if (!StringUtil.isEmpty(value) && (value.equalsIgnoreCase("-photograph2-") || value.equalsIgnoreCase("-photograph-")) && _WMSSetting.AppImageRecognition) {//录入图片
					takePhoto2();
					setFocusAndSetText(skuEdit,"");
				}else if(checkQRCodeFormat(value)){
					inputMoreInfo(value);
				}else if(checkJHTCode(value)){
					getSkuInfoByDeliveryQRCode(value);
				} else {
					String key = skuEdit.getText().toString().trim();
					String sku = "";
					// Prefix mode splits a supplier prefix off the code. A prefix that differs
					// from the confirmed supplier code is refused. A first prefix is written into
					// the supplier field and triggerEnter is called. The supplier check then
					// replays this SKU with isSplite true.
					if (_WMSSetting.PrefixCode && !isSplite) {
						Map<String, String> tmpMap = Utility.formatSkuIdWithPerfix(skuEdit);
						if (tmpMap.get("perFix").length() > 0) {
							if (mSupplierId > 0
									&& !mSupplierCode
											.equalsIgnoreCase(tmpMap
													.get("perFix"))) {
								DialogJst.showError(
										mBaseActivity,
										"供应商不一致。该条商品信息无法扫入，需要这单完成入库后才能继续操作下一单。",
										3);
								setFocusAndSetText(skuEdit, "");
								return true;
							}
							isInSupplier = true;
							if (!isInByPO) {
								setFocus(gycEdit);
								gyclayout.setVisibility(View.VISIBLE);
							}
							setFocusAndSetText(gycEdit, tmpMap.get("perFix"));
							skuEdit.setText(tmpMap.get("sku"));
							isSplite = true;
							triggerEnter();
							return true;
						} else {
							sku = tmpMap.get("sku");
						}
					} else if (!isSplite) {
						sku = Utility.formatSkuId(skuEdit);
						// Records the raw text as a once-sku id only when formatting changed it.
						// Example: raw text that formats to the same id leaves OnceSkuIdBySub
						// empty.
						OnceSkuIdBySub = skuEdit.getText().toString().trim();
						if (OnceSkuIdBySub.equalsIgnoreCase(sku)) {
							OnceSkuIdBySub = "";
						}
					} else {
						sku = Utility.formatSkuId(skuEdit);
					}
					// Cleared before the lookup so the next new scan splits prefixes again.
					isSplite = false;
					// checkJsonInput returns true when the text was a JSON pack label it has taken
					// over. Only plain codes reach checkSkuEnter.
					if (!checkJsonInput(sku)) {
						checkSkuEnter(key, sku);
					} else {
						skuEdit.setText("");
					}
				}
			} else if (v.getId() == qcEdit.getId()) {
				if (StringUtil.isEmpty(value)) {
					showToast("请扫描质检员编号");
					return true;
				} else {
					List<Object> p = new ArrayList<Object>();
					p.add(value);
					post("/app/wms/InCount/InCount.aspx", "CheckQC", p,
							new Handler(new Handler.Callback() {
								@Override
								public boolean handleMessage(Message msg) {
									AjaxInfo ah = (AjaxInfo) msg.obj;
									if (!ah.IsSuccess) {
										setFocusAndSetText(qcEdit, "");
										DialogJst.showError(mBaseActivity, ah.ErrorMsg,
												3);
										return true;
									}
									JSONObject qc = (JSONObject) ah.Obj;
									mQcId = StringUtil.getLongValue(qc, "u_id", 0L);
									qcEdit.setText(StringUtil.getString(qc, "name", ""));
									if (isInByMuch || isInProduct) {
										setFocus(skuEdit);
									} else {
										setFocus(packEdit);
									}
									return true;
								}
							}));
				}
			} else if (v.getId() == et_input_sn.getId()) {
				// An empty Enter in the serial field abandons the current SKU. It resets the batch
				// view and returns to SKU entry.
				if (StringUtil.isEmpty(value)) {
					mProductView.init(false);
					setFocusAndSetText(skuEdit, "");
				} else {
					boolean isSnChongfu = false;
						// A serial may not equal the scanned text, the SKU edit text or the SKU's
						// barcode. Every serial already in any scan line is also refused.
						if (!StringUtil.isEmpty(skuTxt.getText().toString()) && (value.equalsIgnoreCase(skuTxt.getText().toString()) || value.equalsIgnoreCase(skuEdit.getText().toString()) || mSkuInfo != null && !StringUtil.isEmpty(mSkuInfo.SkuCode) && value.equalsIgnoreCase(mSkuInfo.SkuCode))) {//扫描的序列号不能是SKU码
							isSnChongfu = true;
							showToast("扫描的序列号与商品编码或国标码不能重复");
							setFocusAndSetText(et_input_sn, "");
						}
						for (int i = 0; i < mScanItems.size(); i++) {
							JSONArray snlist = mScanItems.getJSONObject(i).getJSONArray("snCode");
							for (int j = 0; j < snlist.size(); j++) {
								if (value.equalsIgnoreCase(snlist.get(j).toString())) {
									isSnChongfu = true;
									showToast("扫描的序列存在重复扫描");
									setFocusAndSetText(et_input_sn, "");
									break;
								}
							}
						}
						if (!isSnChongfu) {
							// With the rule on, the prefix and digit count each apply when filled.
							// Example: prefix "AB" and digits 8 accept "AB123456" but refuse
							// "AB12" and "XY123456". Each accepted serial counts as quantity 1
							// through goQty.
							if (isChecked) {//启用sn校验
								if (!StringUtil.isEmpty(mEtSnSub.getText().toString()) && !StringUtil.isEmpty(mEtSnNumber.getText().toString())) {
									if (et_input_sn.getText().toString().startsWith(mEtSnSub.getText().toString()) && et_input_sn.getText().toString().length() == Integer.parseInt(mEtSnNumber.getText().toString())) {
										mSn = value;
										goQty(BigDecimal.ONE);
									} else {
										showToast("扫描的序列不符合校验规则");
									}
								} else {
									if (!StringUtil.isEmpty(mEtSnSub.getText().toString())) {
										if (et_input_sn.getText().toString().startsWith(mEtSnSub.getText().toString())) {
											mSn = value;
											goQty(BigDecimal.ONE);
										} else {
											showToast("扫描的序列不符合校验规则");
										}
									} else if (!StringUtil.isEmpty(mEtSnNumber.getText().toString())) {
										if (et_input_sn.getText().toString().length() == Integer.parseInt(mEtSnNumber.getText().toString())) {
											mSn = value;
											goQty(BigDecimal.ONE);
										} else {
											showToast("扫描的序列不符合校验规则");
										}
									} else {
										mSn = value;
										goQty(BigDecimal.ONE);
									}
								}
							} else {
								mSn = value;
								goQty(BigDecimal.ONE);
							}
						}
						}
				}else if(v == mPriceEdit) {
				// Price Enter stores the price on the current SKU's line and finishes the scan in
				// priceEnter.
				String price = mPriceEdit.getText().toString().trim();
				if (StringUtil.isEmpty(price)) {
					showToast("请输入价格");
					return true;
				}
				priceEnter(price);
			}
			else if(v == mEtPrint) {//打印码
				String printCode = mEtPrint.getText().toString().trim();
				if (StringUtil.isEmpty(printCode)) {
					showToast("请扫描打印码");
					return true;
				}
				// The print code binds a printer to the packs just saved. See getToPackPrinter.
				getToPackPrinter(printCode);
			}else if(v == mEtDynamicBin) {
				String bin = mEtDynamicBin.getText().toString().trim();
				if (StringUtil.isEmpty(bin)) {
					showToast("请输入移动仓位");
					return true;
				}
				// The mobile bin is only checked here. saveData reads the field's text again when
				// submitting.
				doLoadDynamicBin(bin);
			}
			return true;
		}
	};
    /**
     * Sum of list quantities, computed by updateScanitemInfo and reflashTotal. handleEchoSnsList
     * also passes it as the count to EchoListActivity.
     */
    BigDecimal total = BigDecimal.ZERO;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_incount_to_pack);
        EventBus.getDefault().register(this);
        // Both presenters must exist before initValue. Its getSetting call reaches initConfig,
        // which configures them, and initComponse must have bound the views that initValue writes
        // to.
        minLifecyclePresent = new MinLifecyclePresent();
        checkSupplierPresent = new CheckSupplierPresent();
        setUpIat();
        initComponse();
        initValue();
        initPage();
        bindPrintSearvice();
        getLockWhIdList();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void setUpIat() {

        // Speech results go into the remark field.
        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String result) {
                if (backup_edit != null) {
                    backup_edit.setText(result);
                }
                UMengEvent.xunfeiOcr("入库装箱");
            }

            @Override
            public void onError(String tip) {

            }
        });
    }

    private void initValue() {
        // End-date mode makes the delayed lifecycle calculation in checkSkuInfo work from the end
        // date. The flag is read once here.
        if (mSp.getBoolean("ENDDATE_PRODUCTDATE", false)) {
            isEndDate = true;
        }

        recordPrice = JustSP.get().getBoolean("key_incount_price_local") && JustSP.get().getBoolean("key_incount_price_remote");

        setTitle("入库装箱");

        confirmBtn.setText("入库并打印箱唛");
        getSetting();
        // Created before any scan can reach checkInEnabled, which walks this list.
        allowOverInSkuList = new ArrayList<>();
        mTvExpress.setText(JustSP.get().getString("incount_express"));
        // Read once here. goOnShelves uses it to pick the task screen.
        isSwitchOldTaskToBin = JustSP.get().getBoolean("switch_old_task_to_bin", false);
        //初始化仓库列表
        loadWhList();
    }

    private void initProductView() {
        // Connects the batch view. When batch data is complete it runs the mix check, the
        // lifecycle check and then the serial field or goQty. It also opens the batch list screen
        // on request and describes which batch fields may be edited.
        mProductView.setListener(new ProductViewV2.OnProductViewListener() {

            @Override
            public void onBatchDateLoaded() {
                boolean goNext = true;
                // The mix check is skipped only when mixing is allowed and either batches are off
                // or one bin may hold several batches. Otherwise a failed check stops here without
                // entering a quantity.
                if (isAllowMix) {
                    if (!_WMSSetting.EnableProducedBatch || (_WMSSetting.EnableProducedBatch && isAllowMultipleBatchByBin())) {
                        goNext = true;
                    } else {
                        goNext = checkSkuBatchMix(mSkuInfo);
                    }
                } else {
                    goNext = checkSkuBatchMix(mSkuInfo);
                }
                if (!goNext) {
                    return;
                }
                minLifecyclePresent.calculateMinLifecycle(mSp.getBoolean("ENDDATE_PRODUCTDATE", false), etMinLifecycle == null ? "" : etMinLifecycle.getText().toString().trim(), mProductView.getProducedDate());

                if (isNeedSn) {
                    layout_input_sn.setVisibility(View.VISIBLE);
                    layout_sn_check.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    setFocus(et_input_sn);
                } else {
                    goQty(skuQty);
                }
            }

            @Override
            public void onGoToBatchList() {
                Intent intent = new Intent();
                // Under warehouse rule 2 the batch list is narrowed to the current supplier.
                if (WmsConfig.getInstance().getConfig().ProducedBatchWarehouseRules == 2) {
                    intent.putExtra("supplierId", String.valueOf(mSupplierId));
                }
                intent.putExtra("skuInfo", mSkuInfo);
                intent.putExtra("skuId", mSkuInfo.SkuId);
                // Order-derived batches built in checkSkuInfo are handed to the list screen
                // through temp storage.
                if (!mTempBatchInfoList.isEmpty()) {
                    JustSP.get().saveTempData(mTempBatchInfoList.toJSONString());
                }
                intent.setClass(ErpInCountToPackActivity.this, ErpBatchIdListActivity.class);
                startActivityForResult(intent, ProductViewV2.CODE_REQUEST_BATCH_LIST);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }

            @Override
            public ProductViewDataBean getDataBean() {
                return ProductViewDataBean.build(mSkuInfo).supportBatchIdUnable(true).supportDateUnable(true).supportEditConfig(true).searchBatchId(true).supportSupplier(false).forceCanEdit(true);
            }

            @Override
            public void onBatchListLoaded(Intent data) {

            }
        });
    }

    /**
     * Applies two no-mix rules. First, once mScanItems has a line, only the same SKU with a
     * matching batch passes: in batch mode findItem with isAdd false returns null for another
     * batch of the same SKU, so that counts as mixing too. Second, a pack that already holds goods
     * accepts only a SKU it contains. Example: pack holds A, scanning B fails.
     */
    private boolean checkSkuBatchMix(SkuInfo skuInfo) {

        //是否已扫的商品混装
        JSONObject inItem = findItem(mScanItems, skuInfo.SkuId, false);
        if (mScanItems.size() >= 1 && (inItem == null || !inItem.getString("sku_id").equalsIgnoreCase(skuInfo.SkuId))) {
            showToast("不允许混装");
            if (mSkuInfo.IsEnableProductionBatch && isInProduct) {
                mProductView.init(true);
            }
            return false;
        }
        //是否与已装箱的商品混装
        JSONObject packItem = findItem(mPackItems, skuInfo.SkuId, false);
        if (mPackItems.size() <= 0 || (packItem != null && packItem.getString("sku_id").equalsIgnoreCase(skuInfo.SkuId))) {
            return true;
        } else {
            showToast("不允许混装");
            if (mSkuInfo.IsEnableProductionBatch && isInProduct) {
                mProductView.init(true);
            }
            return false;
        }
    }

	private void initComponse() {
		ImageView ivHome = (ImageView) findViewById(R.id.top_home_btn);
		// The camera button appears only with image recognition on. A long press opens the
		// similar-items list only after a photo search has produced results.
		ivHome.setVisibility(_WMSSetting.AppImageRecognition?View.VISIBLE:View.GONE);
		ivHome.setImageDrawable(getResources().getDrawable(R.drawable.ic_camera_white_path));
		ivHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				takePhoto2();
			}
		});
		ivHome.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				LinkedHashMap<String, SimilarEntity> list = PhotoSearchHelper.getInstance(ErpInCountToPackActivity.this).getSimilarEntityMap();
				if (null != list && !list.isEmpty()) {
					PhotoSearchHelper.getInstance(ErpInCountToPackActivity.this).gotoSimilarSkuListActivity();
				} else {
					ToastUtil.getInstance().showToast("无图片数据，请先拍照");
				}
				return true;
			}
		});
		deliverynoLayout = (RelativeLayout) findViewById(R.id.incount_plus_deliveryno_layout);
		deliverynoEdit = (EditText) findViewById(R.id.incount_plus_deliveryno_edit);
		setBtn = findViewById(R.id.incount_setting_btn);
		selectSkuBtn = findViewById(R.id.incount_goods_select_btn);
		selectOrderBtn = findViewById(R.id.incount_order_select_btn);
		selectSupplierBtn = findViewById(R.id.incount_supplier_select_btn);
		qcLayout = findViewById(R.id.incount_qc_layout);
		gyclayout = findViewById(R.id.incount_gyc_layout);
		polayout = findViewById(R.id.incount_plus_order_layout);
		packlayout = findViewById(R.id.incount_box_no_layout);
		qtylayout = findViewById(R.id.layout_incount_goods_num_edit);
		
		selectTxt = (TextView) findViewById(R.id.incount_setting_txt);
		skuTxt = (TextView) findViewById(R.id.incount_goods_scan_txt);
		msgTxt = (TextView) findViewById(R.id.send_result_text);
		totalTxt = (TextView) findViewById(R.id.scan_total_text);
		moreRateTxt = (TextView) findViewById(R.id.incount_out_bit_text);
		confirmBtn = (TextView) findViewById(R.id.pick_checkout_stop_btn);
		resetBtn = (TextView) findViewById(R.id.pick_checkout_reprint_btn);
		listLayout = (SwipeMenuListView) findViewById(R.id.incount_inlist_layout);
		backupLayout = (RelativeLayout) findViewById(R.id.incount_backup_layout);
		packQtylayout = findViewById(R.id.incount_box_number_layout);
		orderTxt = (TextView) findViewById(R.id.incount_plus_order_txt);
		mProductView = (ProductViewV2) this.findViewById(R.id.product_view);
		mWeightInputView = (WeightInputView) this.findViewById(R.id.weight_input_view);
		subPackQtyText = (TextView)findViewById(R.id.txt_SubPackQty);
		layout_input_sn = (RelativeLayout) findViewById(R.id.layout_input_sn);
		gycEdit = (EditText) findViewById(R.id.incount_gyc_edit);
		poEdit = (EditText) findViewById(R.id.incount_plus_order_edit);
		packEdit = (EditText) findViewById(R.id.incount_box_no_edit);
	    mPackScanBtn =  findViewById(R.id.pack_no_scan);
		mPackScanBtn.setOnClickListener(this);
		mPackScanBtn.setVisibility(JustSP.get().getBoolean("switch_wms_qrscan") ? View.VISIBLE : View.GONE);
		mSkuScanBtn =  findViewById(R.id.sku_scan);
		mSkuScanBtn.setOnClickListener(this);
		mSkuScanBtn.setVisibility(JustSP.get().getBoolean("switch_wms_qrscan") ? View.VISIBLE : View.GONE);
		skuEdit = (EditText) findViewById(R.id.incount_goods_no_edit);
		qtyEdit = (EditText) findViewById(R.id.incount_goods_num_edit);
		packQtyEdit = (EditText) findViewById(R.id.incount_box_number_edit);
		qtyHintTxt = (TextView) findViewById(R.id.tv_qty_hint);
		qcEdit = (EditText) findViewById(R.id.incount_qc_edit);
		layout_sn_check = (RelativeLayout) findViewById(R.id.layout_sn_check);
		et_input_sn = (EditText) findViewById(R.id.et_input_sn);
		mEtSnSub = (EditText) findViewById(R.id.et_sn_sub);
		mEtSnNumber = (EditText) findViewById(R.id.et_sn_number);
		mBtnClear = (Button) findViewById(R.id.btn_clear);
		mLayoutLockWhId = (LinearLayout) findViewById(R.id.layout_lockWhId);
		mSpinnerWhName = (Spinner) findViewById(R.id.spinner_wh_name);
        mPurchaseTipTV = (TextView) findViewById(R.id.purchase_mark_info);
		mTvExpress=(TextView) findViewById(R.id.tv_express);
		mLayoutChooseExp=(MRelativeLayout) findViewById(R.id.layout_choose_express);
		mTvLoadPurchase=(TextView)findViewById(R.id.tv_load_purchase);
		mRlChooseWarehouse = (RelativeLayout) findViewById(R.id.rl_choose_warehouse);
		mTvChooseWarehouse=(TextView)findViewById(R.id.tv_choose_warehouse);
		mTvWhValue=(TextView) findViewById(R.id.tv_wh_value);
		mPriceLayout =  findViewById(R.id.layout_incount_price_edit);
		mPriceEdit = (EditText) findViewById(R.id.incount_price_edit);
		mTvBySku=(TextView)findViewById(R.id.tv_by_sku);
		mTvByIId=(TextView)findViewById(R.id.tv_by_iid);
		mLayoutPrint = (RelativeLayout) findViewById(R.id.layout_print);
		mEtPrint = (EditText) findViewById(R.id.et_print);
		mRlDynamicBin = (RelativeLayout) findViewById(R.id.rl_dynamic_bin);
		mEtDynamicBin = (EditText) findViewById(R.id.et_dynamic_bin);
		mIvDynamicBinLock = (ImageView) findViewById(R.id.iv_dynamic_bin_lock);
		// Express choice comes back as request 400 and is stored in preferences there.
		mLayoutChooseExp.setOnClickListener(v->{
			RouterUtil.startActivityForResult(ErpInCountToPackActivity.this,"/wms/expresschoose?includeEmpty=true",400);
		});
		mBtnClear.setOnClickListener(v->{
			mEtSnSub.setText("");
			mEtSnNumber.setText("");
		});
		// the prefix must stay shorter than the configured number of digits
		mEtSnSub.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if(!StringUtil.isEmpty(mEtSnNumber.getText().toString())){
					// Trims the prefix to one less than the digit count. Example: digits 6 cut a
					// seven-character prefix to its first five characters.
					if(s.toString().length()>(Integer.parseInt(mEtSnNumber.getText().toString())-1)){
						mEtSnSub.setText(mEtSnSub.getText().toString().substring(0,Integer.parseInt(mEtSnNumber.getText().toString())-1));
						showToast("前缀长度必须小于位数");
					}
				}
			}
		});
		mEtSnNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A digit count starting with 0 is cleared, so the count is at least 1 with no
				// leading zero.
				if(s.toString().startsWith("0")){
					mEtSnNumber.setText("");
				}
			}
		});
		mEtSnNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On leaving the digit field, a digit count that is not longer than the prefix is
				// cleared. Example: prefix "ABC" with digits 3 clears the digits.
				if(!hasFocus){
					if((!StringUtil.isEmpty(mEtSnSub.getText().toString())&&!StringUtil.isEmpty(mEtSnNumber.getText().toString()))){
						if(mEtSnSub.getText().toString().length()>(Integer.parseInt(mEtSnNumber.getText().toString())-1)){
							mEtSnNumber.setText("");
							showToast("位数必须大于前缀长度");
						}
					}
				}
			}
		});
		
		mAdapter = new ErpIncountListViewExAdapter(mBaseContext, false, getAdapterData());
		mAdapter.setUpdateSn(new ErpIncountListViewExAdapter.updateSn() {
			@Override
			public void update(int position) {
				// collect the serial numbers already scanned for this sku
				List<String> skuSnList = new ArrayList<String>();
				for (int i=0;i<mScanItems.size();i++){
					JSONObject object = mScanItems.getJSONObject(i);
					// Serials are gathered from every scan line whose SKU matches the row at this
					// position, so several batch lines of one SKU show together.
					if (object.getString("sku_id").equalsIgnoreCase(mMenuList.get(position).skuId)){
						JSONArray array = object.getJSONArray("snCode");
						for (int j=0;j<array.size();j++){
							skuSnList.add(array.get(j).toString());
						}
					}
				}
				updateSnShowDialog(skuSnList,position);
			}

			@Override
			public void updateQty(SkuItem items) {
				// The adapter has already changed the row's qty. The total is summed again and the
				// first scan line with that SKU gets the new quantity.
				reflashTotal();
				updateScanItemsQty(items);
			}
		});
		listLayout.setAdapter(mAdapter);
		listLayout.setMenuCreator(creator);
		listLayout.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
				// Index 0 is the delete item from creator. Deleting still needs a confirmation.
				if (index == 0) {
					DialogJst.sendConfrimMessage(mBaseActivity, "确认删除？", new Handler() {
						@Override
						public void handleMessage(Message msg) {
							removeListItem(position);
						}
					});
				}
				return false;
			}
		});
		listLayout.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
		backup_edit = (EditText) findViewById(R.id.backup_edit);
		btn_speech = (ImageView) findViewById(R.id.btn_speech);
		convert = findViewById(R.id.convert);
		imgView = findViewById(R.id.imgView);
		bthPrintIcon = findViewById(R.id.top_right_btn2);
		// All scan fields share mEditEnterListener, which tells them apart by view id.
		poEdit.setOnEditorActionListener(mEditEnterListener);
		deliverynoEdit.setOnEditorActionListener(mEditEnterListener);
		packEdit.setOnEditorActionListener(mEditEnterListener);
		skuEdit.setOnEditorActionListener(mEditEnterListener);
		qcEdit.setOnEditorActionListener(mEditEnterListener);
		gycEdit.setOnEditorActionListener(mEditEnterListener);
		et_input_sn.setOnEditorActionListener(mEditEnterListener);
		mPriceEdit.setOnEditorActionListener(mEditEnterListener);
		mEtPrint.setOnEditorActionListener(mEditEnterListener);
		mEtDynamicBin.setOnEditorActionListener(mEditEnterListener);

		addEditChangTextListener(gycEdit);
		addEditChangTextListener(poEdit);
		addEditChangTextListener(deliverynoEdit);
		addEditChangTextListener(packEdit);
		addEditChangTextListener(skuEdit);
		addEditChangTextListener(et_input_sn);
		addEditChangTextListener(mWeightInputView.getEditor());
		addEditChangNumTextListener(packQtyEdit);
		addEditChangNumTextListener(qtyEdit);
		addEditChangTextListener(mPriceEdit);
		addEditChangTextListener(mEtPrint);
		addEditChangTextListener(mEtDynamicBin);
		mPriceEdit.setFilters(new InputFilter[]{decimalLengthFilter});

		
		// These controls are made non-focusable, so clicking them does not take focus from the
		// scan fields.
		mTvLoadPurchase.setFocusable(false);
		mTvLoadPurchase.setOnClickListener(this);
		
		bthPrintIcon.setFocusable(false);
		bthPrintIcon.setOnClickListener(this);
		
		setBtn.setFocusable(false);
		setBtn.setOnClickListener(this);
		
		confirmBtn.setFocusable(false);
		confirmBtn.setOnClickListener(this);
		
		resetBtn.setFocusable(false);
		resetBtn.setOnClickListener(this);
		
		selectSkuBtn.setFocusable(false);
		selectSkuBtn.setOnClickListener(this);

        btn_speech.setFocusable(false);
        btn_speech.setOnClickListener(this);
		
		selectOrderBtn.setFocusable(false);
		selectOrderBtn.setOnClickListener(this);
		selectSupplierBtn.setFocusable(false);
		selectSupplierBtn.setOnClickListener(this);
		mRlChooseWarehouse.setFocusable(false);
		mRlChooseWarehouse.setOnClickListener(this);
		mTvBySku.setOnClickListener(this);
		mTvByIId.setOnClickListener(this);
		mIvDynamicBinLock.setOnClickListener(this);
		setNumEditView(packQtyEdit);
		setNumEditView(qtyEdit, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				final String value = qtyEdit.getText().toString().trim();
				// Rejects text that is not a quantity (minus signs are allowed), then runs the
				// shared quantity check before accepting it.
				if (!StringUtil.isQtyIncludeMinus(value)) {
					qtyEdit.setText("");
					showToast("请输入正确的商品数量！");
					return true;
				}
				QtyUtil.checkQty(mBaseActivity, value, new QtyUtil.OnQtyCheckListener() {
                    @Override
                    public void onSuccess() {
                        BigDecimal qtyDecimal = DecimalUtil.toBigDecimal(value);
						BigDecimal newQty = qtyDecimal;
						// With sub-pack counting on and the "X n" label shown, the entry is
						// multiplied by n. Example: 3 entered with "X 12" checks 36.
						if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length() > 0) {
							newQty = DecimalUtil.multiply(qtyDecimal, subPackQtyText.getText().toString().replace("X ", ""));
						}
						checkQty(newQty);
                    }

                    @Override
                    public void onFail() {
                        qtyEdit.setText("");
                    }
                });
				return true;
			}
		}));

		// converts an entered weight into a quantity using the sku's unit weight
		setNumEditView(mWeightInputView.getEditor(), new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				try {
					if (StringUtil.isEmpty(mWeightInputView.getEditor().getText().toString())) {
						setFocus(qtyEdit);

					} else {
						float weight = StringUtil.toFloat(mWeightInputView.getEditor().getText().toString().trim());
						// The weight must be at least one unit weight. The quantity is the weight
						// divided by the SKU's unit weight, passed through
						// StringUtil.FloatSaveOne. Example: 2.5 with unit 0.5 gives 5. A null
						// mSkuInfo or a smaller weight clears the field.
						if (null!=mSkuInfo && weight >= mSkuInfo.Weight) {
							qtyEdit.setText("" + StringUtil.FloatSaveOne(weight / mSkuInfo.Weight)) ;
                            qtyEdit.setHint(""+ StringUtil.FloatSaveOne(weight / mSkuInfo.Weight));
							setFocus(qtyEdit);

						} else {
							mWeightInputView.getEditor().setText("");
							showToast("请输入正确的商品重量");
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					DialogJst.showError(mBaseActivity, e, 4);
				}
				return true;
			}
		}), "numberDecimal");

		initProductView();

		mWeightInputView.setVisibility(JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) ? View.VISIBLE : View.GONE);

		isDefaultNum = JustSP.get().getString("isWarehouseEntryZhuJian").equalsIgnoreCase("true");
		zhuTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Switching into per-each mode shows the quantity field only when a default count
				// is configured, filled with that count, and hides weight entry. Switching out
				// clears the quantity and shows the field again.
				if (switchByeach()) {
					if (isDefaultNum) {
						qtyEdit.setText(mSp.getString("warehouseEntryZhuJianCount"));
						qtylayout.setVisibility(View.VISIBLE);
					} else {
						qtyEdit.setText("");
						qtylayout.setVisibility(View.GONE);
					}

					if (JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false)) {
						mWeightInputView.setVisibility(View.GONE);
					}
				} else {
					qtyEdit.setText("");
					qtylayout.setVisibility(View.VISIBLE);
					if (JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false)) {
						mWeightInputView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

    private void setPhurchaseOrderMark() {
        // The remark line shows only when an order is loaded and the incount_purchase_ordermark
        // preference is set. The text is set whenever the order has a Remark.
        if (null != mPurchaseTipTV) {
            if (purchaseObject != null) {
                if (JustSP.get().getBoolean("incount_purchase_ordermark", false)) {
                    mPurchaseTipTV.setVisibility(View.VISIBLE);
                } else {
                    mPurchaseTipTV.setVisibility(View.GONE);
                }
                if (purchaseObject != null && purchaseObject.containsKey("Remark")) {
                    mPurchaseTipTV.setText("备注：" + purchaseObject.getString("Remark"));
                }

            }
        }
    }

    /**
     * Asks the server to check a mobile bin by name. Nothing is stored here, since saveData reads
     * the text later. On success focus goes to the first field still needed, in the same order as
     * the delivery-number chain, with an empty minimum lifecycle first. On failure the field is
     * cleared.
     */
    private void doLoadDynamicBin(final String id) {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", id);
        JustRequestUtil.postWebapi(this, "/webapi/WmsApi/SkuBinQuery/LoadMobileBinSkuInfo", jsonObject, new DataListener<DynamicBinDataRespBean>() {
            @Override
            public void onSuccess(int i, BaseResponse<DynamicBinDataRespBean> bsRpScanQr) {
                if (bsRpScanQr.isSuccess() && bsRpScanQr.hasData()) {
                    if (bsRpScanQr.isSuccess() && bsRpScanQr.hasData()) {
                        EditText focusEditText;
                        if (null != etMinLifecycle && minLifecyclePresent.isMinLifecycle()
                                && TextUtils.isEmpty(etMinLifecycle.getText().toString().trim())) {
                            focusEditText = etMinLifecycle;
                        } else if (isDeliveryNo) {
                            focusEditText = deliverynoEdit;
                        } else if (isInByPO) {
                            focusEditText = poEdit;
                        } else if (isInSupplier) {
                            focusEditText = gycEdit;
                        } else if (isInputQc) {
                            focusEditText = qcEdit;
                        } else if (isInByMuch || isInProduct) {
                            focusEditText = skuEdit;
                        } else {
                            focusEditText = packEdit;
                        }
                        setFocus(focusEditText);
                    }
                } else {
                    DialogJst.showError(ErpInCountToPackActivity.this
                            , StringUtil.getDefaultString(bsRpScanQr.msg, getResources().getString(R.string.error_msg)), 3);
                    setFocusAndSetText(mEtDynamicBin, null);
                }
            }

            @Override
            public void onFailure(int i, BaseResponse<DynamicBinDataRespBean> bsRpScanQr) {
                DialogJst.showError(ErpInCountToPackActivity.this, bsRpScanQr.msg, 3);
                setFocusAndSetText(mEtDynamicBin, null);
            }
        });
    }

    /**
     * Sends a supplier QR code to CheckQRCode. On success the supplier is filled in, focus moves
     * on as after a supplier scan, and every item in the reply is added to both the scan and pack
     * lists with its quantity. The list is then rebuilt. On failure the supplier and SKU fields
     * are cleared.
     */
    private void inputMoreInfo(String qr) {
        List<Object> params = new ArrayList<Object>();
        params.add(qr);
        post("/app/wms/InCount/InCount.aspx", "CheckQRCode", params, new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                AjaxInfo info = (AjaxInfo) msg.obj;
                if (!info.IsSuccess) {
                    gycEdit.setText("");
                    skuEdit.setText("");
                    DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
                    return true;
                }
                playEnd();
                try {
                    mSp.putString("isSupplier_1", "true");
                    isInSupplier = true;

                    // getSetting reads all mode preferences again and refreshes the visible
                    // settings summary.
                    getSetting();
                    JSONObject obj = (JSONObject) info.Obj;
                    JSONObject supplier = obj.getJSONObject("supplier");
                    mSupplierId = supplier.getIntValue("id");
                    mSupplierCode = StringUtil.getString(supplier, "supplierCode", "");
                    gycEdit.setText(StringUtil.getString(supplier, "name", ""));
                    if (isInputQc) {
                        setFocus(qcEdit);
                    } else if (!isInByMuch && !isInProduct && (!_WMSSetting.PrefixCode
                            || skuEdit.getText().toString().trim().length() <= 0
                            || gycEdit.getText().toString().trim().length() <= 0)) {
                        setFocus(packEdit);
                    } else if (isInProduct) {
                        mProductView.init(true);
                    } else {
                        setFocusAndSetText(skuEdit, skuEdit.getText().toString());
                        if (_WMSSetting.PrefixCode && skuEdit.getText().toString().trim().length() > 0
                                && gycEdit.getText().toString().trim().length() > 0) {
                            triggerEnter();
                        }
                    }


                    JSONArray items = obj.getJSONArray("items");
                    for (int i = 0; i < items.size(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        addScanItem(StringUtil.getString(item, "sku_id", ""),
                                StringUtil.getString(item, "property", ""),
                                StringUtil.getBigDecimal(item, "qty"),
                                "",
                                StringUtil.getString(item, "pic", ""),
                                StringUtil.getString(item, "name", ""));
                        addPackItem(StringUtil.getString(item, "sku_id", ""),
                                StringUtil.getString(item, "property", ""),
                                StringUtil.getBigDecimal(item, "qty"));
                    }
                    updateScanitemInfo();
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                }
                return true;
            }
        }));

    }

    /**
     * With an empty code, multi-pack mode with scanned goods moves on to the pack count. Otherwise
     * the user is asked to scan a code first. A non-empty code must pass checkSkuId before the
     * lookup.
     */
    private void checkSkuEnter(String qr, String imeiSN) {
        if (StringUtil.isEmpty(imeiSN)) {
            hideInputSoft(qtyEdit);
            if (mScanItems.size() > 0 && isInByMuch) {
                setFocus(packQtyEdit);
            } else {
                showToast("先扫描商品编码");
            }
        } else {
            if (!checkSkuId(imeiSN)) {
                return;
            }
            checkSku(qr, imeiSN, false);
        }
    }

    private void parsePurchase() {
        // Copies the order lines, the unreceived map and the supplier out of the loaded order.
        // Keys that are missing leave the previous values in place.
        if (purchaseObject == null) {
            return;
        }

        if (purchaseObject.containsKey("pItems")) {
            mPOItems = purchaseObject.getJSONArray("pItems");
        }
        if (purchaseObject.containsKey("unIOItems")) {
            mUnIoItems = purchaseObject.getJSONObject("unIOItems");
        }
        if (purchaseObject.containsKey("SupplierId")) {
            mSupplierId = purchaseObject.getInteger("SupplierId");
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View v) {
        if (v == mSkuScanBtn) {
            // 104 and 103 return the scanner text to onActivityResult, which replays it into the
            // SKU or pack field.
            RouterUtil.gotoZxing(this, 104);
        } else if (v == mPackScanBtn) {
            RouterUtil.gotoZxing(this, 103);
        } else if (v == setBtn) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("type", "2");
            intent.setClass(this, ErpInCountSettingActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 100);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } else if (v == confirmBtn) {
            DialogJst.sendConfrimMessage(mBaseActivity, "确认入库？", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    doSubmitBtn();
                }

                @Override
                public void onCancel() {

                }
            });

        } else if (v == resetBtn) {
            DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new DialogJst.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    reset("");
                }
            });
        } else if (v == backBtn) {
            onBackPressed();
        } else if (v == selectSkuBtn) {
            // Picking from an order needs order lines. In not_allow mode only SKUs still under
            // their remaining quantity (checkIoQty) are offered. The list goes through a
            // preference key, and mix mode opens a multi-choice screen. Results return as request
            // 105.
            if (isInByPO) {
                if (mPOItems == null || mPOItems.size() == 0) {
                    if (isMo) {
                        showToast("此加工单无商品");
                    } else if (isBio) {
                        showToast("此预约单无商品");
                    } else if (isLid) {
                        showToast("此物流单无商品");
                    } else if (isOuterPoId) {
                        showToast("此外部单无商品");
                    } else {
                        showToast("此采购单无商品");
                    }
                    return;
                }
                JSONArray temp = new JSONArray();
                if (_WMSSetting.OverInSetting.equalsIgnoreCase("not_allow")) {
                    for (int i = 0; i < mPOItems.size(); i++) {
                        if (mPOItems.getJSONObject(i).containsKey("sku_id") && checkIoQty(mPOItems.getJSONObject(i).getString("sku_id"))) {
                            temp.add(mPOItems.getJSONObject(i));
                        }
                    }
                } else {
                    temp.addAll(mPOItems);
                }
                Intent intent = new Intent(mBaseContext, isAllowMix
                        ? PurchaseSkuMultiChoiceActivity.class : PurchaseGoodsActivity.class);
                JustSP.get().putString("key_temp_data_transter", temp.toString());
                startActivityForResultAni(intent, 105);
            } else {
                // Without an order the general SKU list opens, filtered by the current supplier
                // when one is set.
                Bundle bundle = new Bundle();
                if (mSupplierId != 0) {
                    bundle.putInt("seller_id", mSupplierId);
                }
                bundle.putString("from", "incount");
                RouterUtil.startActivityForResult(this, "/mobile/skulist?seller_id=" + mSupplierId, bundle, 105);
            }
        } else if (v == btn_speech) {
            if (PermissionsUtil.checkAudioPermission(this))
                this.mIatUtil.ofSpeechRecord();
        } else if (v == selectSupplierBtn) {
            Intent intent = new Intent();
            intent.setClassName(this, "com.tortarel.JustErp.app.mobile.page.supplier.SupplierListActivity");
            Bundle bundle = new Bundle();
            bundle.putString("from", "js");
            intent.putExtras(bundle);
            startActivityForResult(intent, 301);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } else if (v == selectOrderBtn) {
            Intent intent = new Intent();
            intent.setClassName(this, "com.tortarel.JustErp.app.mobile.page.supply.activity.PurchaseSampleListActivity");
            intent.putExtra("TYPE", isMo ? "mo" : isBio ? "bio" : "po");
            Bundle bundle = new Bundle();
            if (mSupplierId != 0) {
                bundle.putInt("seller_id", mSupplierId);
            }
            intent.putExtras(bundle);
            startActivityForResult(intent, 205);


        } else if (v == mTvLoadPurchase) {
            // Loading unreceived goods needs an order number that has also been confirmed by
            // Enter, since mPOId is set only by a successful check.
            if (StringUtil.isEmpty(poEdit.getText().toString())) {
                DialogJst.showError(this, isBio ? "预约单号不能为空" : "采购单号不能为空", 3);
                return;
            }
            if (StringUtil.isEmpty(mPOId)) {
                DialogJst.showError(this, isBio ? "请先回车校验预约单号" : "请先回车校验采购单号", 3);
                return;
            }
            DialogJst.sendConfrimMessage(mBaseActivity, "确认一键加载未入库数？", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    addNotInItems(poEdit.getText().toString());
                }

                @Override
                public void onCancel() {

                }
            });
        } else if (v == mRlChooseWarehouse) {
            RouterUtil.startActivityForResult(this, "/wms/whidchoose?type=1", 120);
        } else if (v == mTvBySku) {
            // Each toggle acts only on a real change. It then regroups the list from the same
            // mMenuList data.
            if (!isByIId) {
                return;
            }
            isByIId = false;
            initByStatus();
            mAdapter.changeListData(getAdapterData(), bins,
                    mPOItems, mUnIoItems, isInputSn, 0, true);
        } else if (v == mTvByIId) {
            if (isByIId) {
                return;
            }
            isByIId = true;
            initByStatus();
            mAdapter.changeListData(getAdapterData(), bins,
                    mPOItems, mUnIoItems, isInputSn, 0, true);
        } else if (mIvDynamicBinLock == v) {
            // Flips the stored lock preference. initLockDynamicBin reads it back into the flag and
            // the icon state.
            JustSP.get().putBoolean("key_in_count_lock_dynamic_bin", !isLockDynamicBin);
            initLockDynamicBin();
        }
    }

    private void initByStatus() {
        if (isByIId) {
            mTvByIId.setSelected(true);
            mTvBySku.setSelected(false);
        } else {
            mTvByIId.setSelected(false);
            mTvBySku.setSelected(true);
        }
    }

    /**
     * 打印此次扫描的sku
     */
    public void printSkuInfo() {
        JSONObject json = new JSONObject();
        json.put("po_id", "0");
        json.put("co_id", "0");
        JSONArray temp = new JSONArray();
        for (SkuItem item : mMenuList) {
            JSONObject skuObj = new JSONObject();
            skuObj.put("sku_id", item.skuId);
            skuObj.put("name", item.name);
            skuObj.put("spec", item.properties);
            skuObj.put("qty", item.qty);
            if (gycEdit.getVisibility() == View.VISIBLE) {
                skuObj.put("supplier_name", gycEdit.getText().toString());
            }
            skuObj.put("i_id", item.iId);
            temp.add(skuObj);
        }
        json.put("JsonData", temp);
        List<Object> plist = new LinkedList<Object>();
        plist.add(json.toJSONString());
        WMSHttpUtil.postObject("/mobile/service/scm/purchase.aspx", "GetPrintString", plist,
                this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {

                            AjaxInfo task = (AjaxInfo) msg.obj;
                            if (task.IsSuccess) {
                                JSONArray arr = ((JSONObject) task.Obj).getJSONArray("data");
                                if (arr != null) {
                                    ArrayList<String> list = new ArrayList<String>();
                                    for (int i = 0; i < arr.size(); i++) {
                                        list.add(arr.getString(i));
                                    }
                                    print(list);
                                }

                            } else {
                                DialogJst.showError(ErpInCountToPackActivity.this, task.ErrorMsg, 3);
                            }

                        } catch (Exception e) {
                            DialogJst.showError(ErpInCountToPackActivity.this, e, 4);
                        }
                    }
                });
    }

    /**
     * 提交扫描的商品
     */
    private void doSubmitBtn() {
        // Checks the pack count first: empty means 1, and non-integer text stops the submit. It
        // then builds two parallel payloads from mScanItems, skipping zero-quantity lines. A map
        // from serial to SKU collects both unique codes and collected serials.
        try {
            overMsgStr = "";
            String qty = packQtyEdit.getText().toString();
            int qty_i = 1;
            if (!StringUtil.isEmpty(qty)) {
                if (StringUtil.isInteger(qty)) {
                    qty_i = StringUtil.toInt(qty);
                } else {
                    showToast("箱数请输入数量");
                    return;
                }
            }

            if (mScanItems.size() < 1) {
                showToast("当前没有扫描商品");
                return;
            }

            JSONArray items_purchase = new JSONArray();
            JSONArray items_product = new JSONArray();
            JSONObject snskusList = new JSONObject();

            for (int i = 0; i < mScanItems.size(); i++) {
                JSONObject item_purchse = new JSONObject();
                JSONObject item_product = new JSONObject();
                JSONArray snList = new JSONArray();
                // Each line's unique codes (sku_sns) and entered serials (snCode) both feed one sn
                // list and the serial-to-SKU map.
                JSONObject itemObj = mScanItems.getJSONObject(i);
                JSONArray oneceSkus = itemObj.getJSONArray("OnceSkus");
                String skuId = StringUtil.getString(itemObj, "sku_id", "");
                String batchId = StringUtil.getString(itemObj, "batchId", "");
                String produceDate = StringUtil.getString(itemObj, "producedDate", "");
                String endDate = StringUtil.getString(itemObj, "expirationDate", "");
                String propertyValue = StringUtil.getString(itemObj, "property", "");
                String price = StringUtil.getString(itemObj, "price", "");
                BigDecimal qty_bd = StringUtil.getBigDecimal(itemObj, "qty");
                if (DecimalUtil.equalToZero(qty_bd)) {
                    continue; //数量为0的商品跳过
                }
                item_purchse.put("SkuId", skuId);
                item_purchse.put("Price", price);
                item_purchse.put("Qty", qty_bd);
                item_purchse.put("BatchId", batchId);
                item_purchse.put("ProducedDate", produceDate);
                if (!StringUtil.isEmpty(endDate))
                    item_purchse.put("ExpirationDate", endDate);
                item_purchse.put("OnceSkus", oneceSkus);
                item_product.put("SkuId", skuId);
                item_product.put("Price", price);
                item_product.put("Qty", qty_bd);
                item_product.put("BatchId", batchId);
                item_product.put("ProducedDate", produceDate);

                if (!StringUtil.isEmpty(endDate))
                    item_product.put("ExpirationDate", endDate);

                item_product.put("OnceSkus", oneceSkus);
                item_product.put("PropertiesValue", propertyValue);

                /*判断是否含有sn信息*/
                if (itemObj.containsKey("sku_sns")) {
                    if (itemObj.getJSONArray("sku_sns").size() > 0) {
                        JSONArray snSkuIds = itemObj.getJSONArray("sku_sns");
                        snList.addAll(snSkuIds);
                        for (int j = 0; j < snSkuIds.size(); j++) {
                            snskusList.put(snSkuIds.getString(j), skuId);
                        }
                    }
                }
                /*扫描的SN码*/
                if (itemObj.containsKey("snCode")) {
                    if (itemObj.getJSONArray("snCode").size() > 0) {
                        JSONArray sns = itemObj.getJSONArray("snCode");
                        for (int j = 0; j < sns.size(); j++) {
                            String sn = sns.getString(j);
                            snList.add(sn);
                            snskusList.put(sn, skuId);
                        }
                    }
                }


                // The same snList instance goes into both payloads for this line.
                item_product.put("sn", snList);
                item_purchse.put("sn", snList);

                items_purchase.add(item_purchse);
                items_product.add(item_product);
            }
            // Stops the submit when every line was skipped for zero quantity.
            if (items_purchase.size() < 1) {
                showToast("当前没有扫描商品");
                return;
            }

            String delivery_no = deliverynoEdit.getText().toString();
            String remark = backup_edit.getText().toString();

            saveData(delivery_no, remark, qty_i, snskusList, items_purchase, items_product);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 保存数据
     */
    private void saveData(String delivery_no, String remark, int qty, JSONObject snskusList, JSONArray items_purchase, JSONArray items_product) {
        // Several packs for one order are checked first, using each line's quantity multiplied by
        // the pack count.
        if (StringUtil.isNotEmpty(mPOId) && qty > 1) {  //批量入库
            if (!checkInEnabledByMuch(qty)) {
                return;
            }
        }
        List<Object> paramList_product = new ArrayList<>();
        int whPos = mSpinnerWhName.getSelectedItemPosition();
        if (whPos == 0 && isInputLock) {
            showToast("请选择虚拟仓");
            return;
        }
        InCountModel inCountModel = new InCountModel();
        // The order id goes in a different field for each document type. Plain and external orders
        // both use poId and leave inType unset.
        if (isBio) {
            inCountModel.bioId = mPOId;
            inCountModel.inType = "bio";
        } else if (isMo) {
            inCountModel.inType = "mo";
            inCountModel.poId = mPOId;
        } else if (isLid) {
            inCountModel.inType = "lid";
            inCountModel.lid = mPOId;
        } else if (isOuterPoId) {
            inCountModel.poId = mPOId;
        } else {
            inCountModel.poId = mPOId;
        }
        // Batch and produced date come from the first line. The batch view is used only when there
        // are no lines.
        inCountModel.batchId = items_product.size() > 0 ? items_product.getJSONObject(0).getString("BatchId") : mProductView.getBatchId();
        inCountModel.supplierId = mSupplierId;
        inCountModel.packId = mPackId;
        inCountModel.producedDate = items_product.size() > 0 ? items_product.getJSONObject(0).getString("ProducedDate") : mProductView.getProducedDate();
        if (!StringUtil.isEmpty(mProductView.getExpirationDate()))
            inCountModel.expirationDate = mProductView.getExpirationDate();
        inCountModel.items = items_product;
        inCountModel.packQty = qty;  //箱数
        inCountModel.inByPack = true;
        inCountModel.qcId = mQcId;
        inCountModel.IsCheckMixPack = !isAllowMix;
        // The previous document is reused only when both supplier ids are set and equal. Example:
        // last 12 and current 12 sends mInId, while 12 then 15 sends "0" and clears mInId.
        if (mLastSupplierId > 0 && mSupplierId > 0 && mLastSupplierId == mSupplierId) {
            inCountModel.inId = mInId;
        } else {
            inCountModel.inId = "0";
            mInId = "0";
        }
        inCountModel.deliveryNo = delivery_no;
        inCountModel.remark = remark;
        if (isInputLock && mLockWhIdList.size() > 0) {
            // The spinner position indexes mLockWhIdList, which starts with the empty placeholder,
            // so the ids line up with the names.
            inCountModel.LockWhId = mLockWhIdList.get(whPos);
        }
        if (!"".equalsIgnoreCase(mWhId) && isInputWarehouse) {  //指定了仓库

            inCountModel.whId = mWhId;
        }
        //动态仓位
        if (isDynamicBin) {
            String bin = mEtDynamicBin.getText().toString().trim();
            inCountModel.mobileBin = bin;


        }

        paramList_product.add(JSONObject.toJSONString(inCountModel));

        PurchaseInReqBean purchaseInReqBean = new PurchaseInReqBean();
        if (isBio) {
            purchaseInReqBean.BioId = mPOId;
            purchaseInReqBean.PoId = "0";
        } else
            purchaseInReqBean.PoId = mPOId;
        purchaseInReqBean.IsBulkPack = qty > 1;
        purchaseInReqBean.PackQty = qty;
        purchaseInReqBean.InType = inCountModel.inType;
        if (!snskusList.isEmpty()) {
            purchaseInReqBean.SkuSns = snskusList.toJSONString();
        }
        purchaseInReqBean.Items = items_purchase.toJSONString();
        purchaseInReqBean.SupplierId = mSupplierId;

        // Logistics-id receipt against an order skips the purchase quantity check and saves
        // directly.
        if (isInByPO && isLid) {//匹配单据的lid入库不检查采购数量
            InCount(paramList_product, items_product);
        } else {
            calculatePurchaseIn(purchaseInReqBean, paramList_product, items_product);
        }
    }

    /**
     * 检查是否超过采购数量
     */
    private void calculatePurchaseIn(PurchaseInReqBean purchaseInReqBean, final List<Object> paramList_product, final JSONArray items_product) {
        List<Object> paramList_purchase = new ArrayList<>();
        paramList_purchase.add(JSON.toJSONString(purchaseInReqBean));
        JustRequestUtil.post(this, "/app/wms/InCount/InCount.aspx", "CheckPurchaseIn", paramList_purchase, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, String msg) {
                JSONArray unSkus = result.getJSONArray("notinsku");

                if (unSkus == null) {
                    InCount(paramList_product, items_product);
                    return;
                }
                if (unSkus != null && unSkus.size() > 0) {
                    String tip = "";
                    for (int i = 0; i < unSkus.size(); i++) {
                        JSONObject skuObj = unSkus.getJSONObject(i);

                        tip += "【" + skuObj.getString("sku_id") + "】已超采购单数量" + skuObj.getBigDecimal("qty") + "\n";
                    }
                    tip += "是否允许入库？";
                    DialogJst.sendConfrimMessage(ErpInCountToPackActivity.this, tip, new DialogJst.OnActionListener() {
                        @Override
                        public void onConfirm() {
                            InCount(paramList_product, items_product);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } else {
                    InCount(paramList_product, items_product);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                DialogJst.showError(ErpInCountToPackActivity.this, msg, 4);
            }
        });
    }

    /**
     * 入库
     *
     * @param paramList_product
     */
    private void InCount(List<Object> paramList_product, final JSONArray items_product) {
        // Posts the save. On success it keeps the pack id, document id and supplier, then handles
        // duplicate serials (which may stop here). It reports over-received SKUs, prints labels,
        // optionally starts the on-shelf task, and finally waits for a print code or resets
        // everything but the order.
        post("/app/wms/InCount/InCount.aspx", "InCount", paramList_product, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                if (!ajaxInfo.IsSuccess) {

                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                    return true;
                }
                try {
                    JSONObject result = (JSONObject) ajaxInfo.Obj;
                    if (result == null)
                        return true;

                    mPackId = StringUtil.getString(result, "pack_id");
                    mInId = StringUtil.getString(result, "ioId");
                    mLastSupplierId = mSupplierId;
                    JSONObject snList2 = result.getJSONObject("snskus_echo");
                    // When the server reports duplicated serials that it did not let in,
                    // handleEchoSnsList removes them from the list and returns false. The rest of
                    // the post-save flow is then skipped.
                    if (!handleEchoSnsList(result.getString("echoSnAllowIn"), snList2)) {
                        return true;
                    }

                    JSONArray overDepotLocations = result.getJSONArray("overInSkus");
                    if (overDepotLocations.size() > 0) {
                        StringBuffer overLocationMsgStr = new StringBuffer();
                        for (int i = 0; i < overDepotLocations.size(); i++) {
                            JSONObject skuObject = overDepotLocations.getJSONObject(i);
                            overLocationMsgStr.append("商品["
                                    + skuObject.getString("sku_id") + "]的入库数超过采购数["
                                    + DecimalUtil.multiply(-1, skuObject.getBigDecimal("qty"))
                                    + "]个");
                        }
                        DialogJst.showError(mBaseActivity, overLocationMsgStr, 2);
                    }
                    mPackIds = result.getString("packIds");
                    // Labels print only when a printer is configured. Otherwise a toast is shown
                    // and the save still completes.
                    if(!checkPrintSetting()){
                        showToast("打印箱唛需要先设置打印机！");
                    }else{
                        printBoxMark(); //打印箱唛

                        if (isInPrintPackList) {
                            printItemInfo(mPackIds);
                        }
                    }

                    if (!isInOnShelves) {
                        if (!StringUtil.isEmpty(mPackId))
                            playEnd(msgTxt, "保存成功，箱号为：" + mPackId);
                        else
                            playEnd(msgTxt, "保存成功");
                    } else {
                        // The on-shelf task is created only when no serials were echoed back.
                        if (snList2.isEmpty())
                            goOnShelves(items_product);
                    }


                    if (_WMSSetting.OverInSetting.equals("not_allow") && !overMsgStr.equals("")) {  //单据超过采购单数量
                        DialogJst.sendConfrimMessage(mBaseActivity, overMsgStr, new DialogJst.OnActionListener() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onConfirm() {

                            }
                        });
                    }
                    // In print-code mode focus waits on mEtPrint, and getToPackPrinter resets
                    // after it succeeds. Otherwise the screen resets now, with the order kept and
                    // mPackId shown as the last result.
                    if(isScanPrint){
                        setFocus(mEtPrint);
                    }else{
                        reset(mPackId, false); //扫码打印时不重置
                    }

                } catch (Exception ex) {
                    DialogJst.showError(mBaseActivity, ex, 4);
                }
                return true;
            }
        }));
    }

    /**
     * 检查打印设置
     */
    private boolean checkPrintSetting() {

        // With bluetooth printing chosen, a printer MAC must be saved, and the user is offered the
        // printer setup screen. Otherwise the PrinterSetting map must contain a PACK entry.
        if (!StringUtil.isEmpty(mBaseActivity.mSp.getString("INCOUNT_USE_BLUETOOTH_PRINT"))) {
            if (StringUtil.isEmpty(mBaseActivity.mSp.getString("BLUETH_PRINTER_MAC_ADDRESS"))) {
                DialogJst.sendConfrimMessage(mBaseActivity, "未指定蓝牙打印机，是否现在指定打印机？", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        RouterUtil.gotoBthPrinterSet(ErpInCountToPackActivity.this);
                    }
                });

                return false;
            } else {

                return true;
            }
        } else {
            String printerSetting = AppConfig.getMapVal("PrinterSetting");
            JSONObject objPrinter = JSONObject.parseObject(printerSetting);
            if (objPrinter == null || objPrinter.size() <= 0) {
                showSetPrint();
                return false;
            } else {
                try {
                    String printerName = "PACK";
                    if (!objPrinter.containsKey(printerName)) {
                        showSetPrint();
                        return false;
                    }
                } catch (
                        Exception ex) {
                    DialogJst.showError(mBaseActivity, ex, 4);
                    return false;
                }
                return true;
            }
        }
    }

    /**
     * 打印箱唛
     */
    private void printBoxMark() {
        // Print type "2" uses saved template, brand and model ids for the box-mark label. One
        // request is sent per pack, with all packs in multi-pack mode, and the collected commands
        // are printed together. Other types use the old path.
        if (TextUtils.equals("2", JustSP.get().getPrintType())) {
            String templateVal = JustSP.get().getString(QrSettingBean.getKeyTemplateId("箱唛"));
            String factoryId = JustSP.get().getString(QrSettingBean.getKeyBrandId("箱唛"));
            String deviceId = JustSP.get().getString(QrSettingBean.getKeyModelId("箱唛"));
            if (StringUtil.isEmpty(templateVal) || StringUtil.isEmpty(factoryId) || StringUtil.isEmpty(deviceId)) {
                ToastUtil.getInstance().showToast("请配置打印信息");
                RouterUtil.gotoPrintSetting(this);
                return;
            }
            String[] packs = {mPackId};
            if (isInByMuch && mPackIds.length() > 0) {
                packs = mPackIds.split(",");
            }
            final ArrayList<String> items = new ArrayList<>();
            // A one-element array lets the callbacks share a reply counter. Example: three packs
            // print after the third reply, even if one of them failed.
            final int[] replied = {0};
            String copiesNum = JustSP.get().getString("key_in_count_topack_print_num");

            for (int i = 0; i < packs.length; i++) {
                List<Object> param = new LinkedList<>();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ptId", StringUtil.toInt(templateVal));
                jsonObject.put("factoryId", StringUtil.toInt(factoryId));
                jsonObject.put("deviceId", deviceId);
                // The copy count comes from the preference when it is an integer, otherwise 1.
                jsonObject.put("copies", StringUtil.isInt(copiesNum) ? copiesNum : 1);
                jsonObject.put("stype", "箱唛");
                jsonObject.put("packId", packs[i]);
                param.add(jsonObject.toJSONString());
                int len = packs.length;
                JustRequestUtil.postNoCheck(this, "/app/wms/print/ExpressPrint.aspx#isAllowReturnValue=true", "GetPdaPrintCmd", param, new RequestCallBack() {
                    @Override
                    public void onSuccess(Object result, String msg) {
                        if (result == null || StringUtil.isEmpty(result.toString())) {
                            showToast(msg);
                            if (++replied[0] == len && !items.isEmpty()) {
                                print(items);
                            }
                            return;
                        }
                        JSONArray resultArray = JSON.parseArray(result + "");
                        for (int i = 0; i < resultArray.size(); i++) {
                            JSONObject item = resultArray.getJSONObject(i);
                            String print = item.getString("PrintCmd");
                            // Commands flagged IsBase64Data are decoded before printing.
                            if (StringUtil.getBooleanValue(item, "IsBase64Data")) {
                                print = StringUtil.decodeBase64(print);
                            }
                            items.add(print);
                        }
                        // Printing is started once every pack request has replied.
                        if (++replied[0] == len) {
                            print(items);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        DialogJst.showError(ErpInCountToPackActivity.this, msg, 3);
                        if (++replied[0] == len && !items.isEmpty()) {
                            print(items);
                        }
                    }
                });
            }
        } else {
            printBoxMark_old();
        }
    }

    /* 旧版箱唛打印 */
    private void printBoxMark_old() {
        // The old box mark uses the first line's SKU, marks the pack as mixed when there is more
        // than one line, and prints the sum of all line quantities.
        BigDecimal qty = BigDecimal.ZERO;
        String skuId = "";
        String text = "";
        if (mScanItems.size() == 1) {
            skuId = mScanItems.getJSONObject(0).getString("sku_id");
        } else if (mScanItems.size() > 1) {
            skuId = mScanItems.getJSONObject(0).getString("sku_id");
            text = "混装";
        } else {
            setErrorInfo("箱唛打印失败，扫描商品后再打印");
            return;
        }
        for (int i = 0; i < mScanItems.size(); i++) {
            qty = DecimalUtil.add(qty, StringUtil.getBigDecimal(mScanItems.getJSONObject(i), "qty"));
        }
        if (isInByMuch && mPackIds.length() > 0) {
            CommonRequest.boxMarkPrint(mPackIds.split(","), skuId, qty, text, this);
        } else {
            CommonRequest.boxMarkPrint(new String[]{mPackId}, skuId, qty, text, this);
        }
    }

    /**
     * Resolves a scanned code to a SkuInfo. It maps order codes to SKUs, parses quantity, supplier
     * and batch out of the code, and rejects repeated unique codes and mismatched supplier or
     * batch. A cached info is reused when possible, otherwise the SKU is loaded from the server,
     * before judgeSkuInfo runs.
     */
    private void checkSku(final String shopId, String skuCode, boolean isFromOnState) {
        if (!isFromOnState && StringUtil.isNotEmpty(mPOId) && _WMSSetting.OneToMoreSkuPick && mPOItems.size() > 0) {
            JSONArray jsons = new JSONArray();
            for (int count = 0; count < mPOItems.size(); count++) {
                JSONObject jsObject = mPOItems.getJSONObject(count);
                if (StringUtil.getString(jsObject, "sku_code", "").equalsIgnoreCase(skuCode)) {
                    jsons.add(jsObject);
                }
            }
            // Exactly one order line with this code uses that line's sku_id. Several open a
            // chooser that returns as 105. None leaves the code unchanged.
            if (jsons.size() == 1) {//单个直接走后续
                skuCode = StringUtil.getString(jsons.getJSONObject(0), "sku_id", "");
            } else if (jsons.size() > 0) {//多个去选择
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putString("skuCodeItems", "1");
                intent.putExtras(b);
                intent.setClass(this, ErpSkuListActivity.class);
                JustSP.get().saveTempData(jsons.toJSONString());
                startActivityForResult(intent, 105);
                setFocusAndSetText(skuEdit, "");
                return;
            }
        }

        BigDecimal qtyNum = BigDecimal.ZERO;
        // A null parse result means the code could not be read, and the scan is dropped.
        JSONObject purchaseSkuScanInfo = CommonRequest.parsePurchaseInSkuScanInfo(skuCode);
        if (purchaseSkuScanInfo == null) {
            setErrorInfo("条码解析失败");
            skuEdit.setText("");
            return;
        }
        String skuId;
        if (purchaseSkuScanInfo.containsKey("SkuId")) {
            skuId = purchaseSkuScanInfo.getString("SkuId");
        } else {
            skuId = skuCode;
        }
        // A unique code already accepted in this session is refused before any lookup.
        if (mSkuSNList.contains(skuId)) {
            showToast("唯一码已扫描");
            skuEdit.setText("");
            return;
        }

        if (purchaseSkuScanInfo.containsKey("Qty")) {
            qtyNum = purchaseSkuScanInfo.getBigDecimal("Qty");
        }
        if (purchaseSkuScanInfo.containsKey("SupplierId")) {
            // The first supplier found in a code sets mSupplierId. A later different one is
            // refused.
            if (mSupplierId > 0 && mSupplierId != StringUtil.getIntValue(purchaseSkuScanInfo, "SupplierId", 0)) {
                setErrorInfo("商品的供应商不匹配");
                return;
            }
            mSupplierId = StringUtil.getIntValue(purchaseSkuScanInfo, "SupplierId", 0);
        }

        if (purchaseSkuScanInfo.containsKey("BatchId")) {
            if (!StringUtil.isEmpty(mBatchId) && !mBatchId.equalsIgnoreCase(StringUtil.getString(purchaseSkuScanInfo, "BatchId", ""))) {
                setErrorInfo("批次号不同");
                return;
            } else {
                mBatchId = StringUtil.getString(purchaseSkuScanInfo, "BatchId", "");
            }
        }
        checkSupplierPresent.setCode(mSupplierId + "", skuId);
        SkuInfo cachedInfo = null;
        // The cache is used only for codes that are not serials while the server-side supplier
        // check is off. It also needs a cached SKU with at most one code. Scan-specific fields are
        // reset on the reused object.
        if (!isSkuSN(skuId, "") && !isCheckSupplierIdByServer()) {
            for (int i = 0; i < mScanSkuInfoList.size(); i++) {
                SkuInfo info = mScanSkuInfoList.get(i);
                if (info.SkuId.equalsIgnoreCase(skuId) && (info.skuCodeItems == null || info.skuCodeItems.size() <= 1)) {
                    info.ScanSkuId = skuId;
                    info.scanQty = qtyNum;
                    info.IsSkuSN = false;
                    info.isSn = false;
                    info.srcScanTxt = skuId;
                    info.SubPackQty = 0;     //子件数
                    info.subPackUnit = "";   //子件单位
                    isChooseSkuCode = false;
                    cachedInfo = info;
                    break;
                }
            }
        } else {
            // Serial codes, or lookups that need the server's supplier check, are normalised by
            // Utility.formatSkuSn and always loaded from the server.
            skuId = Utility.formatSkuSn(skuId);
        }
        final String _skuCode = skuCode;
        final BigDecimal _qtyNum = qtyNum;
        if (cachedInfo == null) {
            int servicSupplierId = 0;
            // 是否开启到服务器核对商品档案
            if (isCheckSupplierIdByServer()) {
                servicSupplierId = mSupplierId;
            }
            if (isInByPO && mPOItems != null && !mPOItems.isEmpty()) {

            }
            CommonRequest.getSkuInfo(this, Scan.Incount, shopId, skuId, "", servicSupplierId, new CommonRequest.OnSkuLoadListener() {
                @Override
                public void onSkuLoaded(AjaxInfo info) {
                    if (info.IsSuccess) {
                        SkuInfo skuInfo = (SkuInfo) info.Obj;
                        if (skuInfo == null) {
                            DialogJst.showError(mBaseActivity, "服务器返回数据异常，请退出重试", 3);
                            setFocusAndSetText(skuEdit, "");
                            return;
                        }
                        mSkuInfo = skuInfo;
                        minLifecyclePresent.setShelfLife(mSkuInfo.ShelfLife);

                        // A SKU with several codes opens a chooser, unless the user just made that
                        // choice.
                        if (mSkuInfo.skuCodeItems != null && mSkuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
                            Intent intent = new Intent();
                            intent.setClass(ErpInCountToPackActivity.this, ErpSkuListActivity.class);
                            Bundle b = new Bundle();
                            b.putString("skuCodeItems", "1");
                            intent.putExtras(b);
                            JustSP.get().saveTempData(mSkuInfo.skuCodeItems.toJSONString());
                            startActivityForResult(intent, 105);
                            setFocusAndSetText(skuEdit, "");
                            return;
                        }
                        isChooseSkuCode = false;
                        // For a combine SKU the children are cached so findItem can find their
                        // batch settings.
                        if ("combine".equalsIgnoreCase(mSkuInfo.sku_type)) {
                            if (mSkuInfo.items != null)
                                mScanSkuInfoList.addAll(mSkuInfo.items);
                        } else {
                            mScanSkuInfoList.add(mSkuInfo);
                        }
                        skuEdit.setText(mSkuInfo.SkuId);
                        if (!mSkuInfo.IsEnableProductionBatch)
                            mProductView.init(false);
                        judgeSkuInfo(mSkuInfo, _skuCode, _qtyNum);
                    } else {
                        isChooseSkuCode = false;
                        DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
                        skuEdit.setText("");
                    }
                }
            });
        } else {
            judgeSkuInfo(cachedInfo, _skuCode, _qtyNum);
        }
    }

    private void judgeSkuInfo(SkuInfo skuInfo, String skuCode, BigDecimal qtyNum) {
        // Three gates come before the enable check. Batch SKUs in end-date mode need a shelf life.
        // Weight entry needs a unit weight unless the SKU is serial or unique-coded or the mode is
        // per-each. The supplier check goes on only when checkGoods returns false or the
        // server-side check is active.
        if (mSp.getBoolean("ENDDATE_PRODUCTDATE", false) && _WMSSetting.EnableProducedBatch && skuInfo.IsEnableProductionBatch && skuInfo.ShelfLife == 0) {
            DialogJst.showError(mBaseActivity, "请先设置保质期", 3);
        } else if (JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) && (!skuInfo.isSn && !skuInfo.IsSkuSN) && !isByEach && skuInfo.Weight == 0) {
            DialogJst.showError(mBaseActivity, "商品编码：" + skuInfo.SkuId + "，无重量，请在商品资料中维护商品净重", 3);
            setFocusAndSetTextNoDelay(skuEdit, "");
        } else if (!checkSupplierPresent.checkGoods(skuInfo.SupplierId + "") || isCheckSupplierIdByServer()) {
            checkEnable(skuCode, qtyNum, skuInfo);
        }
    }

    // 更新扫码列表
    private void updateScanItemsQty(SkuItem skuItem) {
        // Copies an edited quantity to the first scan line of that SKU.
        if (skuItem == null) return;
        for (int i = 0; i < mScanItems.size(); i++) {
            JSONObject object = mScanItems.getJSONObject(i);
            if (TextUtils.equals(object.getString("sku_id"), skuItem.skuId)) {
                object.put("qty", skuItem.qty);
                return;
            }
        }
    }

	/**
	 * 处理扫描到的商品信息，包括混行检查、特殊规则（唯一码、批次、序列号等）、自动加入扫描列表，
	 * 并根据扫描结果引导用户输入数量、生产批次、序列号、价格等。
	 *
	 * @param skuInfo   扫描到的商品信息对象
	 * @param qty       扫描或默认的数量
	 * @param scanSkuId 扫描的实际条码/唯一码
	 */
	private void checkSkuInfo(SkuInfo skuInfo, String scanSkuId, BigDecimal qty) {
		// 采购单内商品校验（仅采购入库校验）
		if (isInByPO && StringUtil.isNotEmpty(mPOId)
				&& !CommonUtil.isEmptyList(mPOItems)) {
			boolean isContain = false;
			// Allowing both over-receipt and off-order SKUs accepts anything. A plain SKU must
			// appear in the order lines. For a combine SKU every child must appear. Example: three
			// children with two on the order leaves totalCount 1, so it is refused.
			if (WmsConfig.getInstance().getConfig().PurchaseInOverInbSetting.equalsIgnoreCase("allow")
					&& WmsConfig.getInstance().getConfig().PurchaseInAllowOutSku) {
				isContain = true;
			} else if (!skuInfo.isCombine()) {
				for (int i = 0; i < mPOItems.size(); i++) {
					if (StringUtil.getString(mPOItems.getJSONObject(i), "sku_id").equalsIgnoreCase(skuInfo.SkuId)) {
						isContain = true;
						break;
					}
				}
			} else {
				int totalCount = skuInfo.items.size();
				for (SkuInfo sku : skuInfo.items) {
					for (int m = 0; m < mPOItems.size(); m++) {
						if (StringUtil.getString(mPOItems.getJSONObject(m), "sku_id").equalsIgnoreCase(sku.SkuId)) {
							totalCount--;
							break;
						}
					}
				}
				if (totalCount == 0) {
					isContain = true;
				}
			}
			if (!isContain) {
				DialogJst.showError(mBaseActivity, "该单据不包含此商品", 3);
				skuEdit.setText("");
				return;
			}
		}

		// 未入库数量未知且不允许超入时，先加载数据
		if (DecimalUtil.equalTo(skuInfo.unInput, -1)
				&& _WMSSetting.PurchaseinAutoin && !isInByPO
				&& _WMSSetting.OverInSetting.equalsIgnoreCase("not_allow")
				&& !isDirectAllowInCount()) {
			// unInput -1 means the remaining quantity is unknown. loadData fills it and calls this
			// method again.
			loadData(skuInfo.SkuId, skuInfo, scanSkuId, qty);
			return;
		}

		// 允许混行，或批次混行校验通过
		boolean isMix = false;
		// && binds tighter than ||, so checkSkuBatchMix runs only when mixing is not allowed or
		// batches block it.
		if (isAllowMix && (!_WMSSetting.EnableProducedBatch || isAllowMultipleBatchByBin())
				|| checkSkuBatchMix(skuInfo)) {
			isMix = true;
		}
		if (isMix) {
			mSkuInfo = skuInfo;
			skuTxt.setText(scanSkuId);

			// 唯一码
			isScanSkuSn = !WmsConfig.getInstance().getConfig().IsSkuSnSimple && mSkuInfo.isSkuSn();

			// 强制唯一码入库必须唯一码
			if (WmsConfig.getInstance().getConfig().SkuSnActivated
					&& SkuUtil.isInvalidByInMustScanSn(mSkuInfo) && !isScanSkuSn && !isInputSn) {
				// When the server activates unique codes and the SKU must be scanned by one, a
				// plain code is refused unless serial entry is on.
				showToast("商品开启了唯一码，入库必须录入唯一码/序列号");
				setFocusAndSetText(skuEdit, "");
				return;
			}
			// 强制唯一码/序列号，且未扫描唯一码
			if (!WmsConfig.getInstance().getConfig().IsHybridScanSkuIdAndSn
					&& (SkuUtil.isInvalidByInMustScanSn(mSkuInfo) || firstScan == 2) && !isScanSkuSn && !isInputSn) {
				showToast("请扫描唯一码");
				setFocusAndSetText(skuEdit, "");
				return;
			}
			
			// 首次扫描设置
			if (!WmsConfig.getInstance().getConfig().IsHybridScanSkuIdAndSn
					&& firstScan == 1 && isScanSkuSn) {// 扫描商品编码后，不能扫唯一码
				showToast("唯一码和商品编码不能混扫，请扫描商品编码");
				setFocusAndSetText(skuEdit, "");
				return;
			}
			// The first accepted scan fixes the mode: 2 for unique codes, serials, or serial SKUs
			// with serial entry (unless simple mode), otherwise 1. Editing quantities in the list
			// is turned off for the rest of the list.
			if (firstScan == 0) {
				firstScan = (isScanSkuSn || skuInfo.isSn || skuInfo.IsSerialNumber && isInputSn)
						&& !WmsConfig.getInstance().getConfig().IsSkuSnSimple ? 2 : 1;
				mAdapter.setCanEditNum(false);
			}

			// 计算数量
			int defaultNum = 1;
			// 写入扫描明细的唯一码，非唯一码时为空
			String itemSn = scanSkuId;

			// 处理唯一码/批号等逻辑，实际入库数量 qty
			if (isScanSkuSn || skuInfo.isSn || isByEach) {
				// Per-each and unique scans count the sub-pack size when sub-pack counting is on.
				// Otherwise they count 1, or the default count in per-each mode when configured.
				// Example: default "5" in per-each mode gives 5, and an unreadable value falls
				// back to 1.
				if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && skuInfo.SubPackQty > 0) {
					defaultNum = skuInfo.SubPackQty;
				} else {
					defaultNum = isScanSkuSn || skuInfo.isSn || !isDefaultNum ? 1
						: StringUtil.toInt(mSp.getString("warehouseEntryZhuJianCount"), 1);
				}
				qty = BigDecimal.valueOf(defaultNum);
				if (isScanSkuSn) {
					// A repeat of an accepted unique code does nothing at all.
					if (mSkuSNList.contains(scanSkuId)) {
						return;
					} else {
						mSkuSNList.add(scanSkuId);
					}
				} else {
					itemSn = "";
				}
				// A quantity carried in the code replaces the default when it is above 1.
				if (DecimalUtil.greaterThan(skuInfo.scanQty, 1)) {
					qty = skuInfo.scanQty;
				}
			} else {
				// Outside per-each mode, any positive quantity carried in the code is used.
				// Otherwise the passed qty stands.
				if (DecimalUtil.greaterThanZero(skuInfo.scanQty)) {
					qty = skuInfo.scanQty;
				}
				itemSn = "";
			}
			// 记录商品库位
			if (!bins.containsKey(mSkuInfo.SkuId)
					&& !StringUtil.isEmpty(skuInfo.bin)) {
				bins.put(mSkuInfo.SkuId, skuInfo.bin);
			}

			// 加入扫描明细（如果是套装，则按照套装的子商品进行添加）
			if ("combine".equalsIgnoreCase(skuInfo.sku_type) && skuInfo.items != null) {
				for (SkuInfo item : skuInfo.items) {
					addScanItem(item.SkuId, item.PropertiesValue, BigDecimal.ZERO, "", item.pic, skuInfo.getName());
					addPackItem(item.SkuId, item.PropertiesValue, BigDecimal.ZERO);
				}
			} else {
				addScanItem(mSkuInfo.SkuId, skuInfo.PropertiesValue, BigDecimal.ZERO, itemSn, skuInfo.pic, skuInfo.getName());
				addPackItem(mSkuInfo.SkuId, skuInfo.PropertiesValue, BigDecimal.ZERO);
			}

			// 箱规数量显示
			if (_WMSSetting.ProducedBatchSkuPack && skuInfo.SubPackQty > 0) {
				if (!isByEach) {
					skuEdit.setText(skuInfo.SkuId);
					if (!skuInfo.IsEnableProductionBatch) {
						mProductView.init(false);
					}
					if (!scanSkuId.equalsIgnoreCase(skuInfo.SkuId)) {
						subPackQtyText.setVisibility(View.VISIBLE);
						subPackQtyText.setText("X " + skuInfo.SubPackQty);
					}
				}
			} else {
				subPackQtyText.setVisibility(View.GONE);
				subPackQtyText.setText("");
			}

			// 生产日期问题提示（生成批次问题提示）
			String speakMsg = "";
			if (isInProduct && !skuInfo.IsEnableProductionBatch) {
				speakMsg = "生产批次未开启";
				showToast(speakMsg);
			}

			// 是否是需要手动录入生成批次
			if (mSkuInfo.IsEnableProductionBatch && isInProduct
					&& StringUtil.isEmpty(mProductView.getBatchId())) {
				skuQty = qty;
				// 是否强制采集序列号
				if (isInputSn && skuInfo.IsSerialNumber && !isScanSkuSn) {
					isNeedSn = true;
				}
				
				// Order lines with a batch for this SKU become candidates. Exactly one fills the
				// batch view and goes on. Several, or none, open the batch picker. Each match also
				// sets mSupplierId from its line.
				if (!mPOItems.isEmpty()) {
					mTempBatchInfoList.clear();
					int size = 0;
					String batchId = "";
					String producedDate = "";
					String expirationDate = "";
					for (int i = 0; i < mPOItems.size(); i++) {
						if (StringUtil.isNotEmpty(mPOItems.getJSONObject(i)
								.getString("batch_id"))
								&& mPOItems.getJSONObject(i)
										.getString("sku_id")
										.equalsIgnoreCase(mSkuInfo.SkuId)) {
							batchId = mPOItems.getJSONObject(i).getString(
									"batch_id");
							producedDate = StringUtil.getBatchDate(mPOItems
									.getJSONObject(i).getString("produced_date"));
							expirationDate = StringUtil
									.getBatchDate(mPOItems.getJSONObject(i)
											.getString("expiration_date"));
							mSupplierId = mPOItems.getJSONObject(i).getIntValue(
									"supplier_id");
							BatchIdListModel bildModel = new BatchIdListModel();
							bildModel.batch_id = batchId;
							bildModel.produced_date = producedDate;
							bildModel.expiration_date = expirationDate;
							bildModel.supplier_id = mSupplierId;
							bildModel.isByPo = true;
							bildModel.status = "Confirmed";
							mTempBatchInfoList.add(bildModel);
							size++;
						}
					}
					if (size == 1) {
						mProductView.initWithValue(batchId, producedDate,
								expirationDate, mSupplierId, "");
						final String finalProducedDate = producedDate;
						// The lifecycle check runs 100 ms later, after the batch view has taken
						// its values.
						mProductView.postDelayed(new Runnable() {
							@Override
							public void run() {
								minLifecyclePresent.calculateMinLifecycle(isEndDate, etMinLifecycle == null ? "" : etMinLifecycle.getText().toString().trim(), finalProducedDate);
							}
						}, 100);


						if ((!isAllowMix || _WMSSetting.EnableProducedBatch && !isAllowMultipleBatchByBin())
								&& !checkSkuBatchMix(mSkuInfo)) {
							return;
						}
						// 采集序列号
						if (isNeedSn) {
							layout_input_sn.setVisibility(View.VISIBLE);
							layout_sn_check
									.setVisibility(isChecked ? View.VISIBLE
											: View.GONE);
							setFocus(et_input_sn);
						} else {
							goQty(skuQty);
						}
					} else {
						mProductView.init(true);
					}
				} else {
					mProductView.init(true);
				}
			} else if (isInputSn && skuInfo.IsSerialNumber && !isScanSkuSn) { // 录入序列号
				mProductView.init(false);
				layout_input_sn.setVisibility(View.VISIBLE);
				layout_sn_check.setVisibility(isChecked ? View.VISIBLE
						: View.GONE);
				setFocus(et_input_sn);
			} else {
				// With serial entry on, a single SKU that is neither serial-tracked nor
				// unique-coded is refused.
				if (isInputSn && !skuInfo.IsSerialNumber && !"combine".equalsIgnoreCase(skuInfo.sku_type) && !skuInfo.isSkuSn()) {
					showToast("序列号未开启");
					speak("序列号未开启");
					setFocusAndSetText(skuEdit, "");
					return;
				}
				mProductView.init(false);
				goQty(qty);
			}

			// A SKU listed for quality checks adds a spoken notice, joined to any earlier message
			// with the "[P500]" marker.
			if (checkQualitySpeak(mSkuInfo.SkuId)) {
				speakMsg += StringUtil.isEmpty(speakMsg) ? getString(R.string.need_check_quality)
						: "[P500]" + getString(R.string.need_check_quality);
			}
			if (StringUtil.isNotEmpty(speakMsg)) {
				final String finalSpeakMsg = speakMsg;
				skuEdit.postDelayed(new Runnable() {
					@Override
					public void run() {
						speak(finalSpeakMsg);
					}
				}, 100);
			}
		}
	}

	/**
	 * 验证扫描数量是否超出入库限制
	 */
	private void checkQty(BigDecimal qty) {
		
		// For a combine SKU each child is checked at qty times its src_qty. Example: 2 sets with
		// src_qty 3 check 6 for that child. The first failure stops before anything is added. Once
		// all pass, each quantity is added to the scan and pack lines.
		Map<String, BigDecimal> skuQty = new HashMap<>();
		boolean checkQtyForSku = true;
		if ("combine".equalsIgnoreCase(mSkuInfo.sku_type) && mSkuInfo.items != null) {
			for (SkuInfo sku : mSkuInfo.items) {
				checkQtyForSku = checkQtyForSku(skuQty, sku.SkuId,
						DecimalUtil.multiply(qty, sku.src_qty));
				if (!checkQtyForSku)
					return;
			}
		} else {
			checkQtyForSku = checkQtyForSku(skuQty, mSkuInfo.SkuId, qty);
		}

		if (!checkQtyForSku)
			return;

		// 加入扫描明细
		for (Map.Entry<String, BigDecimal> entry : skuQty.entrySet()) {
			addScanItem(entry.getKey(), "", entry.getValue(), "", "", "");
			addPackItem(entry.getKey(), "", entry.getValue());
		}

		// Bins are loaded once per SKU. Both paths end in gotoPrice.
		if (!bins.containsKey(mSkuInfo.SkuId)) {
			getSkuBins(mSkuInfo.SkuId);
		} else {
			gotoPrice();
		}
	}

	/**
	 * 录入价格
	 *
	 */
	private void gotoPrice() {
		// With price entry on, the list is refreshed after the price is entered (priceEnter).
		// Otherwise the list is refreshed and the fields reset now.
		if (recordPrice) {
			setFocusAndSetTextNoDelay(mPriceEdit, "");
			return;
		}
		updateScanitemInfo();

		operateEndUIRevert();
	}

	/**
	 * Clears per-scan inputs. In serial mode with a serial just entered, the same SKU stays and
	 * focus returns to the serial field for the next unit. Otherwise the SKU is cleared too and
	 * focus goes back to SKU entry.
	 */
	private void operateEndUIRevert() {
		// 回复初始化
		isNeedSn = false;
		mWeightInputView.getEditor().setText("");
		qtyEdit.setHint("");
		mSn = "";
		subPackQtyText.setText("");
		mPriceEdit.setText("");
		setFocus(qtyEdit, false);
		if (isInputSn && !StringUtil.isEmpty(et_input_sn.getText().toString())) {
			qtyEdit.setText("");
			et_input_sn.setText("");
			setFocus(et_input_sn, true);
		} else {
			if (isByEach) {
				if (!isDefaultNum) {
					qtyEdit.setText("");
				}
			} else {
				qtyEdit.setText("");
			}
			skuEdit.setText("");
			et_input_sn.setText("");
			setFocus(skuEdit, true);
			mProductView.init(false);
		}
		checkLimitNumDialog();
		playEnd();
	}

	private void priceEnter(String price) {
		// findItem with isAdd true returns the current SKU's line, creating one if needed, so the
		// price always has a line to go on.
		JSONObject jo = findItem(mScanItems, mSkuInfo.SkuId, true);
		jo.put("price", price);
		updateScanitemInfo();

		operateEndUIRevert();
	}

	/**
	 * 检查指定商品的入库数量是否合法，包括负数、最大值、采购单超收、未入库数量等
	 */
	private boolean checkQtyForSku(Map<String, BigDecimal> skuQty, String skuId, BigDecimal qty) {
		// 入库数量负数校验
		if (!isAdjust && DecimalUtil.smallerThanZero(qty)) {
			showToast("入库数量需要在0~1亿之间");
			setFocus(qtyEdit);
			return false;
		}
		// 入库数量最大值校验
		if (DecimalUtil.greaterThan(qty, StringUtil.MaxInputCount)) {
			setFocus(qtyEdit);
			return false;
		}
		// 采购单超收校验
		if (StringUtil.isNotEmpty(mPOId) && DecimalUtil.greaterThanZero(qty)) {
			if (!checkInEnabled(skuId, qty, false)) {
				if (isByEach) {
					setFocus(skuEdit);
				} else {
					setFocus(qtyEdit);
				}
				return false;
			}
		} else if (_WMSSetting.PurchaseinAutoin && _WMSSetting.OverInSetting.equalsIgnoreCase("not_allow")
				&& !isDirectAllowInCount()) {
			// 剩余未入库数量校验
			BigDecimal scanQty = DecimalUtil.add(getScanSkuQty(skuId), qty);
			for (SkuInfo skuInfo : mScanSkuInfoList) {
				if (skuInfo.SkuId.equalsIgnoreCase(skuId)) {
					if (DecimalUtil.greaterAndEqualZero(skuInfo.unInput)
							&& DecimalUtil.greaterThan(scanQty, skuInfo.unInput)
							&& _WMSSetting.PurchaseinAutoin
							&& _WMSSetting.OverInSetting.equalsIgnoreCase("not_allow")) {
						setErrorInfo("商品扫描数量[" + scanQty + "]已大于商品剩余未入库数量[" + skuInfo.unInput + "]");
						qtyEdit.setText("");
						if (isByEach || isScanSkuSn) {
							for (int i = 0; i < mScanItems.size(); i++) {
								JSONObject json = mScanItems.getJSONObject(i);
								if (json.getString("sku_id").equalsIgnoreCase(skuId)) {
									JSONArray snArrayList = json.getJSONArray("sku_sns");
									if (mSkuInfo != null && StringUtil.isNotEmpty(mSkuInfo.ScanSkuId)) {
										snArrayList.remove(mSkuInfo.ScanSkuId);
									}
								}
							}
							skuEdit.setText("");
							setFocus(skuEdit);
						} else {
							setFocus(qtyEdit);
						}
						return false;
					} else {
						DecimalUtil.subtract(skuInfo.unInput, qty);
					}
					break;
				}
			}
		}
		// Only accepted quantities reach the map that checkQty adds from.
		skuQty.put(skuId, qty);
		return true;
	}

	/**
	 * 加载商品储位
	 *
	 */
	private void getSkuBins(final String skuId) {
		List<Object> parameters = new ArrayList<Object>();
		parameters.add(skuId);
		post(getApplicationContext(), "/app/wms/InCount/InCount.aspx", "LoadSkuBins", parameters,
				new Handler(new Handler.Callback() {

					@SuppressWarnings("unchecked")
					@Override
					public boolean handleMessage(Message msg) {
						AjaxInfo info = (AjaxInfo) msg.obj;
						if (info.IsSuccess) {
							try {
								if (info.Obj != null) {
									JSONObject data = (JSONObject) info.Obj;
									if (data.containsKey("bins")) {
										// 单货品回调
										String result = data.getString("bins");
										if (!StringUtil.isEmpty(result)) {
											// 如果存在多储位，只取第1个
											if (result.contains(",")) {
												int start = 0;
												int end = result.indexOf(",");
												result = result.substring(
														start, end);
											}
											bins.put(mSkuInfo.SkuId, result);
										}
									} else if (data.containsKey("skuItems")) {
										// 批量回调
										JSONObject skuItems = data
												.getJSONObject("skuItems");
										for (Map.Entry<String, Object> entry : skuItems
												.entrySet()) {
											String key = entry.getKey();
											JSONObject skuItem = (JSONObject) entry
													.getValue();
											String result = skuItem
													.getString("bins");
											if (!StringUtil.isEmpty(result)) {
												// 如果存在多储位，只取第1个
												if (result.contains(",")) {
													int start = 0;
													int end = result
															.indexOf(",");
													result = result.substring(
															start, end);
												}
												bins.put(key, result);
											}
										}
									}
								}
								gotoPrice();
							} catch (Exception e) {

								e.printStackTrace();
							}
						} else {
							gotoPrice();
							DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
						}
						return false;
					}
				}));
	}

	/**
	 * 更新list
	 *
	 */

	private void updateScanitemInfo() {
		// Rebuilds the rows from mScanItems. The total counts every line, but rows with zero
		// quantity are hidden, and negative ones show only in adjust mode. The list is sorted and
		// the adapter refreshed.
		try {
			total = BigDecimal.ZERO;
			mMenuList.clear();
			for (int i = 0; i < mScanItems.size(); i++) {
				SkuItem skuItem = new SkuItem();
				JSONObject item = mScanItems.getJSONObject(i);
				skuItem.name = item.getString("name");
				skuItem.price = item.getString("price");
				skuItem.properties = item.getString("property");
				skuItem.skuId = item.getString("sku_id");
				skuItem.qty = item.getBigDecimal("qty");
				skuItem.pic = item.getString("pic");
				skuItem.sort = item.getLongValue("sort");
				skuItem.snQty = item.getJSONArray("snCode").size();
				skuItem.lackOrder = item.getIntValue("lackOrder");
				skuItem.skuCode = item.getString("skuCode");
				skuItem.batchInfo = showBatchInfo(item);
				skuItem.iId = item.getString("iId");

				total = DecimalUtil.add(total, skuItem.qty);
				// 允许调整或数量不为负，且数量不为零时显示
				if (isAdjust || !DecimalUtil.smallerThanZero(skuItem.qty)) {
					if (!DecimalUtil.equalToZero(skuItem.qty)) {
						mMenuList.add(skuItem);
					}
				}

			}
			totalTxt.setText("入库清单（" + DecimalUtil.getShowBigDecimal(total) + "）");
			Collections.sort(mMenuList);

			mAdapter.changeListData(getAdapterData(), bins, mPOItems,
					mUnIoItems, isInputSn, 0, isShowSkuCode());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void reflashTotal() {
		total = BigDecimal.ZERO;
		for (SkuItem skuItem : mMenuList) {
			total = DecimalUtil.add(total, skuItem.qty);
		}
		String ActivyTitle = "入库清单" + "（" + DecimalUtil.getShowBigDecimal(total) + "）";
		totalTxt.setText(ActivyTitle);
	}

	/**
	 * Adds SKUs picked from the order at their remaining quantity, qty minus ioQty. An existing
	 * line is raised to that amount but never lowered. Example: remaining 7 with 3 scanned sets 7,
	 * and with 9 scanned it stays 9. Lines already fully received are skipped.
	 */
	private void multiSkuChoiced(String skuIds) {
		if (StringUtil.isEmpty(skuIds)) {
			return;
		}
		List<String> skuIdList = new ArrayList<String>();
		Collections.addAll(skuIdList, skuIds.split(","));
		try {
			JSONArray tempList = new JSONArray();
			if (mPOItems.size() > 0) {
				for (int i = 0; i < mPOItems.size(); i++) {
					JSONObject poItem = mPOItems.getJSONObject(i);
					if (skuIdList.contains(poItem.getString("sku_id"))
							&& DecimalUtil.smallerThan(
									poItem.getString("ioQty"),
									poItem.getString("qty"))) {
						JSONObject item = new JSONObject();
						item.put("sku_id", poItem.getString("sku_id"));
						// 减去已入库数量
						item.put("qty", DecimalUtil.subtract(
								poItem.getString("qty"),
								poItem.getString("ioQty")));
						item.put("name", poItem.getString("name"));
						item.put("pic", poItem.getString("pic"));
						item.put("property", poItem.getString("properties_value"));
						item.put("iId", poItem.getString("i_id"));
						item.put("sku_sns", new JSONArray());
						item.put("pack_sns", new JSONArray());
						item.put("sort", System.currentTimeMillis());
						item.put("batchId", mProductView.getBatchId());
						item.put("producedDate", mProductView.getProducedDate());
						if (!StringUtil.isEmpty(mProductView.getExpirationDate()))
						item.put("expirationDate", mProductView.getExpirationDate());
						item.put("IsEnableProductionBatch", false);
						item.put("ProductionBatchFormat", "");
						item.put("ShelfLife", 0);
						item.put("snCode", new JSONArray());
						item.put("skuCode", poItem.getString("sku_code"));
						tempList.add(item);
					}
				}
			}
			if (!tempList.isEmpty()) {
				for (int i = 0; i < tempList.size(); i++) {
					if (isExistInScanItems(tempList.getJSONObject(i)
							.getString("sku_id"))) {
						for (int j = 0; j < mScanItems.size(); j++) {
							JSONObject item = mScanItems.getJSONObject(j);
							if (StringUtil.equalsIgnoreCase(tempList
									.getJSONObject(i).getString("sku_id"), item
									.getString("sku_id"))) {
								BigDecimal scanQty = item.getBigDecimal("qty");
								BigDecimal tempQty = tempList
										.getJSONObject(i)
										.getBigDecimal("qty");
								if (DecimalUtil.smallerThan(scanQty, tempQty)) {
									item.put("qty", tempQty);
								}
								break;
							}
						}
					} else {
						mScanItems.add(tempList.getJSONObject(i));
					}
				}
			}
			// 更新list
			total = BigDecimal.ZERO;
			mMenuList.clear();
			for (int i = 0; i < mScanItems.size(); i++) {
				SkuItem skuItem = new SkuItem();
				JSONObject item = mScanItems.getJSONObject(i);
				skuItem.name = item.getString("name");
				skuItem.properties = item.getString("property");
				skuItem.skuId = item.getString("sku_id");
				skuItem.qty = item.getBigDecimal("qty");
				skuItem.pic = (item.getString("pic"));
				skuItem.sort = item.getLongValue("sort");
				skuItem.snQty = item.getJSONArray("snCode").size();
				skuItem.lackOrder = item.getIntValue("lackOrder");
				skuItem.skuCode = item.getString("skuCode");
				skuItem.iId = item.getString("iId");
				skuItem.batchInfo = showBatchInfo(item);
				total = DecimalUtil.add(total, skuItem.qty);
				mMenuList.add(skuItem);
			}
			String ActivyTitle = "入库清单" + "（" + DecimalUtil.getShowBigDecimal(total) + "）";
			totalTxt.setText(ActivyTitle);

			Collections.sort(mMenuList);
			mAdapter.changeListData(getAdapterData(), bins, mPOItems,
					mUnIoItems, isInputSn, 0, true);
			setFocusAndSetText(skuEdit, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isExistInScanItems(String skuId) {
		// Case-insensitive match on sku_id, used to merge picked lines.
		boolean exitItem = false;
		for (int i = 0; i < mScanItems.size(); i++) {
			JSONObject item = mScanItems.getJSONObject(i);
			if (StringUtil.equalsIgnoreCase(skuId, item.getString("sku_id"))) {
				exitItem = true;
				break;
			}
		}
		return exitItem;
	}

	/**
	 * Finds or creates the pack line for the SKU and adds qty when it is non-zero.
	 */
	private JSONObject addPackItem(String skuId, String property, BigDecimal qty) {
		JSONObject newItem = null;
		newItem = findItem(mPackItems, skuId, true);
		if (!StringUtil.isEmpty(property)) {
			newItem.put("property", property);
		}
		if (DecimalUtil.notEqualToZero(qty) && newItem != null) {
			newItem.put("qty",
					DecimalUtil.add(StringUtil.getBigDecimal(newItem, "qty"), qty));
		}
		return newItem;
	}

	/**
	 * 添加货品信息到本地库
	 */
	private JSONObject addScanItem(String skuId, String property, BigDecimal qty, String skuSn, String pic, String name) {
		// Finds or creates the line through findItem with isAdd true and adds qty when it is
		// non-zero. It copies name, picture and property when given, and the batch, produced and
		// expiry values set in the batch view. It appends new unique codes and serials without
		// duplicates and keeps OnceSkus up to date.
		JSONObject newItem = null;
		newItem = findItem(mScanItems, skuId, true);
		if (newItem == null) return null;

		if (!StringUtil.isEmpty(property)) {
			newItem.put("property", property);
		}
		if (DecimalUtil.notEqualToZero(qty)) {
			newItem.put("qty",
					DecimalUtil.add(
							StringUtil.getBigDecimal(newItem, "qty"), qty));
		}

		if (!StringUtil.isEmpty(pic)) {
			newItem.put("pic", pic);
		}
		if (!StringUtil.isEmpty(name)) {
			newItem.put("name", name);
		}
		if (!StringUtil.isEmpty(skuSn) && !newItem.getJSONArray("sku_sns").contains(skuSn)) {
			newItem.getJSONArray("sku_sns").add(skuSn);
		}

		if (!StringUtil.isEmpty(mProductView.getProducedDate())) {
			newItem.put("producedDate", mProductView.getProducedDate());
		}
		if (!StringUtil.isEmpty(mProductView.getExpirationDate())) {
			newItem.put("expirationDate", mProductView.getExpirationDate());
		}
		if (!StringUtil.isEmpty(mProductView.getBatchId())) {
			newItem.put("batchId", mProductView.getBatchId());
		}

		if (!StringUtil.isEmpty(mSn) && !newItem.getJSONArray("snCode").contains(mSn)) {
			newItem.getJSONArray("snCode").add(mSn);
		}

		if (!StringUtil.isEmpty(OnceSkuIdBySub) && DecimalUtil.greaterThanZero(qty)) {
			// 当前货品的OnceSkus数组
			List<OnceSkusModel> oneSkuList = new ArrayList<OnceSkusModel>();
			// 组装OnceSkus信息
			if (mOnceSkusList.size() > 0) {
				boolean isExist = false;
				for (int i = mOnceSkusList.size() - 1; i >= 0; i--) {
					// A repeat of the same once-sku replaces its entry with one holding the running
					// total. Existing 2 plus 3 leaves one entry of 5.
					if (mOnceSkusList.get(i).onceSkuId.equalsIgnoreCase(OnceSkuIdBySub)) {
						isExist = true;
						OnceSkusModel sku = new OnceSkusModel();
						sku.onceSkuId = OnceSkuIdBySub;
						sku.qty = DecimalUtil.add(qty, mOnceSkusList.get(i).qty);
						sku.skuId = skuId;
						mOnceSkusList.set(i, sku);
						break;
					}
				}
				if (!isExist){
					OnceSkusModel sku = new OnceSkusModel();
					sku.onceSkuId = OnceSkuIdBySub;
					sku.qty = qty;
					sku.skuId = skuId;
					mOnceSkusList.add(sku);
				}
				// The item's OnceSkus array holds every recorded entry for this SKU, not only the
				// current one.
				for (int j = 0; j < mOnceSkusList.size(); j++) {
					if (mOnceSkusList.get(j).skuId.equalsIgnoreCase(skuId)) {
						oneSkuList.add(mOnceSkusList.get(j));
					}
				}
			} else{
				OnceSkusModel sku = new OnceSkusModel();
				sku.onceSkuId = OnceSkuIdBySub;
				sku.qty = qty;
				sku.skuId = skuId;
				mOnceSkusList.add(sku);
				oneSkuList.add(sku);
			}
			newItem.put("OnceSkus", oneSkuList);
		}
		return newItem;
	}

	private JSONObject findItem(JSONArray items, String skuId, boolean isAdd) {
		// Returns the line for a SKU, case-insensitively. In batch mode with a produced date on
		// both sides, a line matches only when its batch and produced date match the batch view. A
		// same-SKU line with another batch is remembered but does not count as a match. With isAdd
		// false a miss returns null. Otherwise a line is created or merged.
		JSONObject newItem = null;
		SkuInfo skuInfo = null;
		for (SkuInfo skuItem : mScanSkuInfoList) {
			if (skuItem.SkuId.equalsIgnoreCase(skuId)) {
				skuInfo = skuItem;
				break;
			}
		}
		if (items == null) {
			return null;
		}
		newItem = new JSONObject();

		boolean isExist = false;
		int position = 0;
		if (items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				JSONObject item = items.getJSONObject(i);
				if (item.getString("sku_id").toUpperCase().equals(skuId.toUpperCase())) {
					// 启动生产批号
					if (isInProduct && StringUtil.isNotEmpty(mProductView.getProducedDate()) && StringUtil.isNotEmpty(item.getString("producedDate"))) {
						// 生产日期+有效日期+批号都相等 || 生产日期+批号都相等
						if ((!StringUtil.isEmpty(mProductView.getExpirationDate()) && item.getString("batchId").equals(mProductView.getBatchId()) && item.getString("producedDate").equals(mProductView.getProducedDate()) && mProductView.getExpirationDate().equals(item.getString("expirationDate")))
								|| (item.getString("batchId").equals(mProductView.getBatchId()) && item.getString("producedDate").equals(mProductView.getProducedDate()))
								) {
							isExist = true;
							newItem = item;
							item.put("sort", System.currentTimeMillis());
							break;
						} else {
							// 记录最后一个同货品但批次不同的记录
							position = i;
							newItem = item;
						}
					} else {
						isExist = true;
						newItem = item;
						item.put("sort", System.currentTimeMillis());
						break;
					}
				}
			}
		}
		if (!isExist) {
			if (isAdd) {
				// A non-empty newItem here means a line for this SKU exists with other batch data.
				if (isInProduct && newItem.size() > 0) {
					// 用于判断是否合并同批号货品标识
					boolean isMerge = false;

					// 查找相同批号、相同生产日期（及相同有效期）的货品
					JSONObject createItem = new JSONObject();
					// 合并数量
					JSONObject mergeItem = createItem;
					String modifyQty = qtyEdit.getText().toString();
					int size = items.size();
					for (int j = 0; j < size; j++) {
						JSONObject item = items.getJSONObject(j);
						if (TextUtils.equals(skuId, item.getString("sku_id"))) {
							if (!StringUtil.isEmpty(mProductView.getExpirationDate()) && TextUtils.equals(mProductView.getExpirationDate(), item.getString("expirationDate"))
									&&  TextUtils.equals(mProductView.getBatchId(), item.getString("batchId"))  && TextUtils.equals(mProductView.getProducedDate(), item.getString("producedDate")) ||  TextUtils.equals(mProductView.getBatchId(), item.getString("batchId")) && TextUtils.equals(mProductView.getProducedDate(), item.getString("producedDate"))) {
								isMerge = true;
								mergeItem = item;
								break;
							}
						}
					}
					if (!isMerge) {
						// 不是同一批次货品-新增
						mergeItem.put("sku_id", skuId);
						mergeItem.put("name", newItem.getString("name"));
						mergeItem.put("pic", newItem.getString("pic"));
						mergeItem.put("property", newItem.getString("property"));
						mergeItem.put("sku_sns", newItem.getJSONArray("sku_sns"));
						mergeItem.put("sort", System.currentTimeMillis());
						mergeItem.put("batchId", mProductView.getBatchId());
						mergeItem.put("producedDate", mProductView.getProducedDate());
						if (!StringUtil.isEmpty(mProductView.getExpirationDate())) {
							mergeItem.put("expirationDate", mProductView.getExpirationDate());
						}
						mergeItem.put("IsEnableProductionBatch", skuInfo != null ? skuInfo.IsEnableProductionBatch : false);
						mergeItem.put("ProductionBatchFormat", skuInfo != null ? skuInfo.ProductionBatchFormat : "");
						mergeItem.put("ShelfLife", skuInfo != null ? skuInfo.ShelfLife : 0);
						mergeItem.put("snCode", newItem.getJSONArray("snCode"));
						mergeItem.put("skuCode", skuInfo != null ? skuInfo.SkuCode : "");
						mergeItem.put("iId", skuInfo != null ? skuInfo.getIId() : "");
						// When that line had no batch data it is replaced: its quantity moves to
						// the new batch line. Example: an unbatched line with qty 4 becomes a
						// batch line starting at 4. Otherwise the new line starts at 0.
						if ((!StringUtil.isEmpty(mProductView.getExpirationDate()) && TextUtils.isEmpty(newItem.getString("expirationDate")) && TextUtils.isEmpty(newItem.getString("batchId")) && TextUtils.isEmpty(newItem.getString("producedDate")))
								|| (TextUtils.isEmpty(newItem.getString("batchId")) && TextUtils.isEmpty(newItem.getString("producedDate")))) {
							mergeItem.put("qty", newItem.getIntValue("qty"));
							//移除相同sku_id 但无生产日期 无批号 无有效期的货品
							items.remove(position);
						} else {
							mergeItem.put("qty", 0);
						}
						items.add(mergeItem);
					}
					newItem = mergeItem;
				} else {
					newItem = new JSONObject();
					newItem.put("sku_id", skuId);
					newItem.put("name", "");
					newItem.put("pic", "");
					newItem.put("property", "");
					newItem.put("qty", 0);
					newItem.put("sku_sns", new JSONArray());
					newItem.put("sort", System.currentTimeMillis());
					newItem.put("batchId", mProductView.getBatchId());
					newItem.put("producedDate", mProductView.getProducedDate());
					if (!StringUtil.isEmpty(mProductView.getExpirationDate())) {
						newItem.put("expirationDate", mProductView.getExpirationDate());
					}
					newItem.put("IsEnableProductionBatch", skuInfo != null ? skuInfo.IsEnableProductionBatch : false);
					newItem.put("ProductionBatchFormat", skuInfo != null ? skuInfo.ProductionBatchFormat : "");
					newItem.put("ShelfLife", skuInfo != null ? skuInfo.ShelfLife : 0);
					newItem.put("snCode", new JSONArray());
					newItem.put("skuCode", skuInfo != null ? skuInfo.SkuCode : "");
					newItem.put("iId", skuInfo != null ? skuInfo.getIId() : "");
					items.add(newItem);
				}

			} else {
				newItem = null;
			}
		}
		return newItem;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The batch view handles its own request codes first.
		if (mProductView.onActivityResult_2(requestCode, resultCode, data)) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null) {
			String str=null;

			switch (requestCode) {
				//拍照识图
				case 2:
					PhotoSearchHelper.getInstance(this).onActivityResult(requestCode,resultCode,data);
					break;
				case 103:
					if (data == null) {
						return;
					}
					str = data.getStringExtra("text");
					if (packEdit != null) {
						packEdit.setText(str);
						// Replays the scanned text through mEditEnterListener as an Enter. 66 is
						// the value of KeyEvent.KEYCODE_ENTER.
						packEdit.onEditorAction(66);
					}
					break;
				case 104:
					if (data == null) {
						return;
					}
					str = data.getStringExtra("text");
					if (skuEdit != null) {
						skuEdit.setText(str);
						skuEdit.onEditorAction(66);
					}
					break;

				case 120:
					WhInfo whInfo = (WhInfo) data.getSerializableExtra("wh_info");
					if (whInfo == null) {
						return;
					}
					mWhId = whInfo.wh_id ;
					String selectWhId = whInfo.wh_id;
					String oldWhId = mTvWhValue.getText().toString();
					// A different warehouse is saved under a key that includes the MD5 of the user
					// id, the same key loadWhList reads. The whole screen is then reset.
					if (StringUtil.toInt(selectWhId) != StringUtil.toInt(oldWhId)) {
						int whId = StringUtil.toInt(selectWhId);
						String name = whInfo.name;
						mTvChooseWarehouse.setText("当前："+name);
						mTvWhValue.setText(String.valueOf(whId));
						JustSP.get().putString("custom_wh_onshelves" + MD5Utils.md5(JustSP.get().getUserID()), JSONObject.toJSONString(whInfo));
						reset("");
					}
					return;

				case 205:
					String poId = data.getStringExtra("poId");
					if (!StringUtil.isEmpty(poId)) {
						poEdit.setText(poId);
						poEdit.onEditorAction(66);
					}
					PhotoSearchHelper.getInstance(this).onActivityResult(requestCode,resultCode,data);
					return;
				case 301:
					String name = data.getStringExtra("name");
					String supplyId = data.getStringExtra("supplyId");
					String supplyCode = data.getStringExtra("supplyCode");
					searchGyc(StringUtil.toInt(supplyId), name, supplyCode);
					return;
				case 33:
				case 105:
					// A comma-separated result adds several order SKUs at once. A single id goes
					// through checkSku with isFromOnState true, which skips the order code
					// mapping.
					if (!StringUtil.isEmpty(data.getStringExtra("skuid"))) {
						str = data.getStringExtra("skuid");
						if (str.contains(",")) {
							multiSkuChoiced(str);
						} else {
							if (!StringUtil.isEmpty(str)) {
								skuEdit.setText(str);
								isChooseSkuCode = true;
								if (isInByPO && mPOItems != null) {
									mPOItems.isEmpty();
								}
								checkSku(str, str, true);
							}
						}
					}
					return;
				case 400:
					String expressName = data.getStringExtra("express_name");
					String expressCode = data.getStringExtra("express_code");
					mTvExpress.setText(expressName);
					JustSP.get().putString("incount_express", expressName);
					JustSP.get().putString("incount_express_code", expressCode);
					return;
				case 100:
					// The settings screen returns here. Preferences are read again, the summary is
					// rebuilt and the screen resets when settings changed. The virtual-warehouse
					// spinner opens when that choice is needed.
					boolean isChangeSetting = data.getBooleanExtra("isChangeSetting", false);
					initConfig();
					showSettingInfo(isChangeSetting);
					if(isInputLock){
						mSpinnerWhName.performClick();
					}
					return;
				default:
					return;
			}
		}
	}

	private void searchGyc(int supplyId, String name, String supplyCode) {
		// Applies a supplier picked from the list. Focus moves on the same way as after a supplier
		// scan, including replaying a split prefixed SKU.
		try {
			mSupplierId = supplyId;
			mSupplierCode = supplyCode;
			gycEdit.setText(name);
			if (isInputQc) {
				setFocus(qcEdit);
			} else {
				if (!isInByMuch && !isInProduct && (!_WMSSetting.PrefixCode || skuEdit.getText().toString().trim().length() <= 0 || gycEdit.getText().toString().trim().length() <= 0)) {
					setFocus(packEdit);
				} else {
					if (isInProduct) {
						setFocus(skuEdit);
					} else {
						setFocusAndSetText(skuEdit, skuEdit.getText().toString());
						if (_WMSSetting.PrefixCode && skuEdit.getText().toString().trim().length() > 0 && gycEdit.getText().toString().trim().length() > 0) {
							triggerEnter();
						}
					}
				}
			}
		} catch (Exception e) {
			DialogJst.showError(mBaseActivity, e, 4);
			if (_WMSSetting.PrefixCode && skuEdit.getText().toString().trim().length() > 0 && gycEdit.getText().toString().trim().length() > 0) {
				setFocusAndSetText(skuEdit, "");
				isInSupplier = mSp.getString("isSupplier").equalsIgnoreCase("true");
				if (isInSupplier && !isInByPO) {
					setFocus(gycEdit);
					gyclayout.setVisibility(View.VISIBLE);
				} else {
					gyclayout.setVisibility(View.GONE);
				}
			}
		}
	}

	//初始化界面配置
	private void getSetting() {
		// Default-pack batch mode forces batch entry on and saves it in preferences before the
		// flags are read.
		if (isProducedBatchByDefaultPack()) {
			isInProduct = true;
			mSp.putString("isProduct", "true");
		}
		initConfig();
		//初始化设置界面（是否显示元素）
		showSettingInfo();
	}

	private void initConfig() {
		// Reads every mode flag from preferences. Several need a server switch as well. When
		// adding without an order is not allowed, by-order mode is forced on in preferences first.
		isDefaultNum=mSp.getString("isWarehouseEntryZhuJian").equalsIgnoreCase("true");
		if (!WmsConfig.getInstance().getConfig().AddInWithoutPurchase) {
			mSp.putString("isByPo", "true");
		}
		isInByPO = mSp.getString("isByPo").equalsIgnoreCase("true");
		isInByMuch = mSp.getString("isByMuch").equalsIgnoreCase("true");
		isAdjust = mSp.getString("isAdjust").equalsIgnoreCase("true");
		isInputQc = mSp.getString("inputQC").equalsIgnoreCase("true");
		isInByOldPack = mSp.getString("isOldPack").equalsIgnoreCase("true");
		isInSupplier = mSp.getString("isSupplier").equalsIgnoreCase("true");
		isInProduct = mSp.getString("isProduct").equalsIgnoreCase("true") && _WMSSetting.EnableProducedBatch;
		isInPrintPackList = mSp.getString("isPrintPackList").equalsIgnoreCase("true");
		isDeliveryNo= mSp.getString("isDeliveryNo").equalsIgnoreCase("true");
		isBackup =mSp.getString("isBackup").equalsIgnoreCase("true");
		isMo = mSp.getString("isMo").equalsIgnoreCase("true");
		isBio = mSp.getString("isBio").equalsIgnoreCase("true");
		isLid = mSp.getString("in_count_is_lid").equalsIgnoreCase("true");
		isOuterPoId = mSp.getString("in_count_is_outer_po_id").equalsIgnoreCase("true") && WmsConfig.getInstance().getConfig().IsTPWMergeDelivery;
		isInputSn = mSp.getString("isInputSn").equalsIgnoreCase("true") && _WMSSetting.GetSeriesNumberSku;
		isChecked = mSp.getString("isCheckSn").equalsIgnoreCase("true") && _WMSSetting.GetSeriesNumberSku;
		isInputLock=mSp.getString("isInputLock").equalsIgnoreCase("true");//入库是否重新选择仓位
		minLifecyclePresent.setMinLifecycle(mSp.getString("isMinLifecycle").equalsIgnoreCase("true"));
		checkSupplierPresent.checkSupplier(mSp.getString("isCheckSupplier").equalsIgnoreCase("true"));
		// Mixing needs the preference, the server's AllowMixed switch, and either batches off or
		// several batches per bin.
		isAllowMix = mSp.getString("isAllowMix").equalsIgnoreCase("true") && WmsConfig.getInstance().getConfig().AllowMixed
				&& (!_WMSSetting.EnableProducedBatch || isAllowMultipleBatchByBin());
		isInputWarehouse = mSp.getString("isInputWarehouse").equalsIgnoreCase("true");
		recordPrice = JustSP.get().getBoolean("key_incount_price_local")
				&& JustSP.get().getBoolean("key_incount_price_remote");
		isScanPrint = JustSP.get().getBoolean("key_incount_scan_print");
        // A hand-picked warehouse turns mobile bin mode off.
        isDynamicBin = WmsConfig.getInstance().getConfig().isDynamicBinSupport() && JustSP.get().getBoolean("key_incount_dynamic_bin") && !isInputWarehouse;

	}

	//显示设置信息
	private void showSettingInfo() {
		showSettingInfo(true);
	}

	//显示设置信息
	private void showSettingInfo(boolean isChangeSetting) {
		// Builds the settings summary and shows or hides the optional fields. Passing true also
		// resets the screen.
		StringBuffer info = new StringBuffer();
		info.append("当前:");
		if (isInByPO) {
			info.append("采购入库");
		} else {
			info.append("无采购入库");
		}
		if (isAllowMix) {
			info.append(",混装");
		}
		if (isInByMuch) {
			info.append(",多箱");
		}
		if (isInSupplier && !isInByPO) {
			info.append(",供应商");
		}
		if ( isDeliveryNo) {
			info.append(",送货单号");
		}
		if (isInProduct) {
			info.append(",生产批次号");
		}
		if (isInProduct  && minLifecyclePresent.isMinLifecycle()) {
			if (rlMinLifecycle == null) {
				// The minimum-lifecycle field is inflated from its ViewStub the first time it is
				// needed. After that it is only shown or hidden.
				ViewStub minLifecycleViewStub = (ViewStub) findViewById(R.id.stub_minlifecycle);
				rlMinLifecycle = (RelativeLayout) minLifecycleViewStub.inflate();
				etMinLifecycle = (EditText) rlMinLifecycle.findViewById(R.id.et_minlifecycle);
				addEditChangNumTextListener(etMinLifecycle);
				etMinLifecycle.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// 最多保留两位小数
						int index = s.toString().indexOf('.');
						if (index != -1) {
							if (index + 3 < s.length()) {
								s.delete(index + 3, s.length());
							}
						}
					}
				});
			} else {
				rlMinLifecycle.setVisibility(View.VISIBLE);
			}
			etMinLifecycle.setOnEditorActionListener(mEditEnterListener);
		} else if (rlMinLifecycle != null) {
			rlMinLifecycle.setVisibility(View.GONE);
			etMinLifecycle.setOnEditorActionListener(null);
		}
		// Serial entry switches the screen into per-each mode.
		if (isInputSn) {
			isByEach = true;
			info.append(",序列号");
		}

		if (isInPrintPackList) {
			info.append(",打印装箱清单");
		}
		if(isScanPrint){
			info.append(",打印码");
		}
		selectOrderBtn.setVisibility(View.VISIBLE);
		if (isMo) {
			orderTxt.setText("加工单");
		} else if (isBio) {
			orderTxt.setText("预约单");
		} else if (isLid) {
			selectOrderBtn.setVisibility(View.GONE);
			orderTxt.setText("物流单");
		} else if (isOuterPoId) {
			selectOrderBtn.setVisibility(View.GONE);
			orderTxt.setText("外部单号");
		} else {
			orderTxt.setText("采购单");
		}
		selectTxt.setText(info);
		if(isInOnShelves){
			confirmBtn.setText("入库并上架");
		}else{
			confirmBtn.setText("入库");
		}
		mRlChooseWarehouse.setVisibility(isInputWarehouse ?  View.VISIBLE:  View.GONE);
		mLayoutLockWhId.setVisibility(isInputLock ? View.VISIBLE: View.GONE);
		backupLayout.setVisibility(isBackup ? View.VISIBLE : View.GONE);
		backup_edit.setText("");
		deliverynoLayout.setVisibility(isDeliveryNo ? View.VISIBLE : View.GONE);
		deliverynoEdit.setText("");
		mLayoutPrint.setVisibility(isScanPrint ? View.VISIBLE:View.GONE);
		mRlDynamicBin.setVisibility(isDynamicBin ? View.VISIBLE:View.GONE);//动态仓位
		setFocus(deliverynoEdit,isDeliveryNo);
		if (isChangeSetting) {
			reset("");
		}
	}

	/**
	 * Clears the minimum lifecycle as well before a full reset.
	 */
	private void reset(String text) {
		if (etMinLifecycle!=null) {
			etMinLifecycle.setText("");
		}
		reset(text, true);
	}

	private void reset(String text, boolean reset) {
		// Per-scan state is always cleared: lists, caches, pack, mode and serials. Order,
		// supplier, QC and document state are cleared only when reset is true, so a save can keep
		// the order for the next pack. The mobile bin survives a partial reset only when it is
		// locked.
		isInSupplier = mSp.getString("isSupplier").equalsIgnoreCase("true");
		overMsgStr = "";
		mSkuInfo = null;
		mPackId = "";
		firstScan=0;
		mAdapter.setCanEditNum(false);
		isScanSkuSn = false;
		isNeedSn = false;
		mScanItems = new JSONArray();
		mPackItems = new JSONArray();
		mScanSkuInfoList = new ArrayList<SkuInfo>();
		mOnceSkusList = new ArrayList<OnceSkusModel>();
		mSkuSNList.clear();
		mMenuList=new ArrayList<>();
		bins.clear();
        if (reset || !isLockDynamicBin){
            mEtDynamicBin.setText(null);
        }
        initPage();
		if (reset) {
			mPOItems = new JSONArray();
			mUnIoItems = new JSONObject();
			mTempBatchInfoList.clear();
			mInId = "0";
			mLastSupplierId = 0;
			poEdit.setText("");
			mPOId = null;
			gycEdit.setText("");
			mSupplierCode = "";
			mSupplierId = 0;
			deliverynoEdit.setText("");
			qcEdit.setText("");
			mQcId=0;
		}
		mProductView.init(false);
		skuEdit.setText("");
		packEdit.setText("");
        mWeightInputView.getEditor().setText("");
		qtyEdit.setHint("");
		if(isByEach) {
			if(!isDefaultNum) {
				qtyEdit.setText("");
			}
		} else {
			qtyEdit.setText("");
		}
		packQtyEdit.setText("");
		skuTxt.setText(text);
		moreRateTxt.setText("");
		backup_edit.setText("");
		et_input_sn.setText("");
		totalTxt.setText("入库清单");
		mAdapter.changeListData(getAdapterData(), bins, mPOItems, mUnIoItems,isInputSn,0,isShowSkuCode());
		qtyHintTxt.setText("");
		qtyHintTxt.setVisibility(View.GONE);
		mSpinnerWhName.setSelection(0);
		mPriceEdit.setText("");
		mPriceLayout.setVisibility(recordPrice ? View.VISIBLE : View.GONE);
		mLayoutPrint.setVisibility(!isScanPrint ? View.GONE:View.VISIBLE);
	}

	private void initPage() {
		// Shows the fields that the current modes need and asks for focus in sequence. Where
		// several conditions hold, the last setFocus call in the sequence is the final request:
		// the delivery number, an empty minimum lifecycle, or the mobile bin.
		setFocus(skuEdit, true);
		if (isInByMuch) {
			setFocus(packEdit);
			packQtylayout.setVisibility(View.VISIBLE);
		} else {
			packQtylayout.setVisibility(View.GONE);
		}
		// Serial entry locks the per-each toggle.
		zhuTxt.setEnabled(!isInputSn);
		zhuTxt.setImageResource(isByEach ? R.drawable.icon_scan_zhu
				: R.drawable.icon_scan_zhu_off);
		qtylayout.setVisibility(isByEach ? View.GONE : View.VISIBLE);
		if (isByEach) {
            // 逐件入库时，仅在启用默认数量时显示数量输入框
            if (isDefaultNum) {
                qtyEdit.setText(mSp.getString("warehouseEntryZhuJianCount"));
                qtylayout.setVisibility(View.VISIBLE);
            } else {
                qtylayout.setVisibility(View.GONE);
            }
		} else {
			qtylayout.setVisibility(View.VISIBLE);
		}

		if (!isInByMuch) {
			setFocus(packEdit);
			packlayout.setVisibility(View.VISIBLE);
		} else {
			packlayout.setVisibility(View.GONE);
			setFocus(skuEdit);
		}

		if (isInputQc) {
			if (!isInByPO) {
				setFocus(qcEdit);
			}else{
				setFocus(qcEdit, false);
			}
			qcLayout.setVisibility(View.VISIBLE);
		} else {
			qcLayout.setVisibility(View.GONE);
		}
		if (isInByPO) {
			setFocus(poEdit);
			polayout.setVisibility(View.VISIBLE);
			mTvLoadPurchase.setVisibility(_WMSSetting.AddNotInItems && !isProBatchOrPackBatch() ? View.VISIBLE : View.GONE);
		} else {
			polayout.setVisibility(View.GONE);
			mTvLoadPurchase.setVisibility(View.GONE);
		}
		//显示扫唯一码
		layout_input_sn.setVisibility(isInputSn ? View.VISIBLE : View.GONE);
		layout_sn_check.setVisibility(isInputSn && isChecked ? View.VISIBLE : View.GONE);
		packEdit.setHint(isInByOldPack ? "输入箱号" : "新建箱则直接按回车");
		if (isInSupplier && !isInByPO) {
			setFocus(gycEdit);
			gyclayout.setVisibility(View.VISIBLE);
		} else {
			gyclayout.setVisibility(View.GONE);
		}

		if (isInProduct) {
			// In batch mode the pack number is created by the server, so the pack field is
			// disabled.
			packEdit.setHint("自动创建箱号");
			packEdit.setEnabled(false);
			if (!isInByPO && !isInSupplier && !isInputQc) {
				setFocus(skuEdit);
			}
		} else {
			packEdit.setEnabled(true);
		}
        boolean enableAutoCal = JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false);
        mWeightInputView.setVisibility(enableAutoCal && !isByEach ? View.VISIBLE : View.GONE);

		deliverynoLayout.setVisibility(isDeliveryNo ? View.VISIBLE : View.GONE);
		if (isDeliveryNo) {
			setFocus(deliverynoEdit);
		}

		if (etMinLifecycle != null && minLifecyclePresent.isMinLifecycle() && TextUtils.isEmpty(etMinLifecycle.getText().toString().trim())) {
			setFocus(etMinLifecycle);
		}

		//是否显示选择商品按钮
		selectSkuBtn.setVisibility(_WMSSetting.IsPDANotAllowSelectSku ? View.GONE : View.VISIBLE);

		mPriceEdit.setText("");
		mPriceLayout.setVisibility(recordPrice ? View.VISIBLE : View.GONE);
        mLayoutPrint.setVisibility(isScanPrint ? View.VISIBLE : View.GONE);

        if (isDynamicBin && (!isLockDynamicBin || StringUtil.isEmpty(mEtDynamicBin.getText().toString()))) {
            setFocus(mEtDynamicBin);
        }

		initByStatus();
        initLockDynamicBin();
	}

	@Override
	protected void onDestroy() {
		// Unregisters from EventBus, which onCreate registered.
		mQcId = 0;
		DialogJst.dismissError(mBaseActivity);
        PhotoSearchHelper.getInstance(this).release();
        if (mIatUtil != null) mIatUtil.ofDestroy(); //关闭语音识别对象
        EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void hideImgView(View view) {
		convert.setVisibility(View.GONE);
		img = null;
	}

	/**
	 * 检查商品当前扫描的数量是否小于其剩余未入库的数量
	 *
	 * @param sku_id
	 * @return
	 */
	private boolean checkIoQty(final String sku_id) {
		// Integer comparison of the scanned total against the remaining quantity. Example: scanned
		// 4 with 5 remaining is true, and 5 with 5 is false.
		int scanQty = 0;
		// 已经扫描的商品总数量
		for (int i = 0; i < mScanItems.size(); i++) {
			JSONObject obj_item = mScanItems.getJSONObject(i);
			String itemId = StringUtil.getString(obj_item, "sku_id", "");
			if (itemId.equalsIgnoreCase(sku_id)) {
				scanQty += StringUtil.getIntValue(obj_item, "qty", 0);
			}
		}
		int unIoQty = 0;
		Set<String> set = mUnIoItems.keySet();
		for (String key : set) {
			if (key.equalsIgnoreCase(sku_id)) {
				unIoQty += mUnIoItems.getIntValue(key);
			}
		}
		// 如果扫描数量小于未入库的数量
		return scanQty < unIoQty;
	}

	/**
	 * 根据系统设置超收设置，检查商品当前输入的数量是否符合超收规则
	 *
	 * @param sku_id
	 * @param sku_qty
	 * @return true:允许入库; false:超收
	 */
	private boolean checkInEnabled(final String sku_id, BigDecimal sku_qty, boolean isSubmit) {
		// allow mode and SKUs already confirmed pass at once. The scanned total adds existing
		// lines unless isSubmit is set, where the caller passes the full quantity. not_allow
		// refuses an excess and takes back the last unique code and serial. alert asks first.
		if (_WMSSetting.OverInSetting.equalsIgnoreCase("allow")) {
			return true;
		}
		for (int i = 0; i < allowOverInSkuList.size(); i++) {
        	if (sku_id.equalsIgnoreCase(allowOverInSkuList.get(i))){
				return true;
        	}
        }
		BigDecimal scanQty = sku_qty;
		if(!isSubmit){
			// 已经扫描的商品总数量
			for (int i = 0; i < mScanItems.size(); i++) {
				JSONObject obj_item = mScanItems.getJSONObject(i);
				String itemId = StringUtil.getString(obj_item, "sku_id", "");
				if (itemId.equalsIgnoreCase(sku_id)) {
					scanQty = DecimalUtil.add(scanQty, StringUtil.getBigDecimal(obj_item, "qty"));
				}
			}
		}
		int unIoQty = 0;
		Set<String> set = mUnIoItems.keySet();
		for (String key : set) {
			if (key.equalsIgnoreCase(sku_id)) {
				unIoQty += mUnIoItems.getIntValue(key);
			}
		}
		if (_WMSSetting.OverInSetting.equalsIgnoreCase("not_allow")) { // 不允许超收，则判断拥有的数量是否大于该商品的应收数量
			if (DecimalUtil.greaterThan(scanQty, unIoQty)) {
				setErrorInfo("商品扫描数量[" + scanQty + "]已大于商品剩余未入库数量[" + unIoQty + "]");
				if (isSubmit) {
					setFocusAndSetText(packQtyEdit, "");
				} else {
					if (isByEach || isScanSkuSn) {
						for (int i = 0; i < mScanItems.size(); i++) {
							JSONObject obj_item = mScanItems.getJSONObject(i);
							if (obj_item.getString("sku_id").equalsIgnoreCase(sku_id)) {
								JSONArray skuSns = obj_item.getJSONArray("sku_sns");
                                if (mSkuInfo!= null &&  StringUtil.isNotEmpty(mSkuInfo.ScanSkuId)){
                                    skuSns.remove(mSkuInfo.ScanSkuId);
                                }
								JSONArray snCodes = obj_item
										.getJSONArray("snCode");
								if (!StringUtil.isEmpty(mSn)) {
									snCodes.remove(mSn);
								}
							}
						}
						setFocusAndSetText(skuEdit, "");
					} else {
						setFocusAndSetText(qtyEdit, "");
					}
				}
				return false;
			}
		} else if (_WMSSetting.OverInSetting.equalsIgnoreCase("alert")) { // 弹提示，则判断拥有的数量是否大于该商品的应收数量
			if (DecimalUtil.greaterThan(scanQty, unIoQty)) {
                DialogJst.sendConfrimMessage(mBaseActivity, "商品扫描数量[" + scanQty + "]已大于商品剩余未入库数量[" + unIoQty + "],是否允许继续入库?", new DialogJst.OnActionListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming adds the SKU to the allowed list, then re-runs the submit or
                        // the quantity check, which now passes.
                        allowOverInSkuList.add(sku_id);
                        if (isSubmit) {
                            doSubmitBtn();
                        } else {
                            checkQty(sku_qty);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks each line at its quantity times the pack count, as a submit. The first refusal stops.
	 */
	private boolean checkInEnabledByMuch(int qty) {
		for (int i = 0; i < mScanItems.size(); i++) {
			JSONObject obj_item = mScanItems.getJSONObject(i);
			if(!checkInEnabled(obj_item.getString("sku_id"), DecimalUtil.multiply(StringUtil.getBigDecimal(obj_item, "Qty"), qty),true)){
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (backBtn != null) {
			backBtn.setOnClickListener(this);
		}
		// The print icon appears only when bluetooth printing is chosen.
		if(!StringUtil.isEmpty(mSp.getString("INCOUNT_USE_BLUETOOTH_PRINT"))){ //配置了蓝牙打印则显示打印按钮
			bthPrintIcon.setImageResource(R.drawable.icon_print);//改变图标
			bthPrintIcon.setVisibility(View.VISIBLE);
		}else{
			bthPrintIcon.setVisibility(View.GONE); //打印按钮不显示；
		}
		mLayoutChooseExp.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		// Leaving with scanned lines asks for confirmation first.
		if (mScanItems.size() > 0) {
            DialogJst.sendConfrimMessage(mBaseActivity, "入库清单有商品扫描数据是否确认退出？", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    ErpInCountToPackActivity.super.onBackPressed();
                }

                @Override
                public void onCancel() {

                }
            });
		} else {
			super.onBackPressed();
		}
	}

    /**
     * 处理重复唯一码
     * allowIn 为 "true" 时打开重复列表页面，否则移除重复的唯一码并提示
     * 返回值：true可直接提交，false错误拒绝
     */
    private boolean handleEchoSnsList(String allowIn, JSONObject jsonObject) {
        // Nothing to do for an empty map or a missing flag.
        if (jsonObject==null||jsonObject.size()==0||allowIn==null) return true;
        if (allowIn.equals("true")) {
            Intent intent = new Intent(this,EchoListActivity.class);
            intent.putExtra("object",jsonObject.toString());
            intent.putExtra("count",total);
            startActivity(intent);
            return true;
        } else {
            List<EchoSnsModel> list = parseObject(jsonObject);
            JSONArray arr = new JSONArray();
            String result = "[";

            for (int i=0;i<list.size();i++){
                EchoSnsModel obj = list.get(i);

                if (i == list.size()-1){
                    result+=obj.sns;
                }else{
                    result +=obj.sns+",";
                }

                //删除已存在的
                for (int j = 0; j < mScanItems.size(); j++) {
                    JSONObject obj_item = mScanItems.getJSONObject(j);

                    if (obj_item.getString("sku_id").equalsIgnoreCase(obj.sku)) {
                        JSONArray skuSns = obj_item.getJSONArray("sku_sns");
                        if (skuSns.contains(obj.sns)){
                            skuSns.remove(obj.sns);
                            // Each duplicated unique code lowers its line's quantity by 1. A line
                            // that reaches 0 is removed after the loop.
                            int qty = obj_item.getInteger("qty") - 1;
                            if (qty != 0) {
                                obj_item.put("qty", qty);
                            }else{
                                arr.add(obj_item);
                            }
                        }

                        JSONArray snCodes = obj_item.getJSONArray("snCode");
                        if (!StringUtil.isEmpty(mSn) && snCodes.contains(mSn)) {
                            snCodes.remove(mSn);
                        }
                    }
                }
            }
            String resultStr = result+"]";
            mScanItems.removeAll(arr);
            updateScanitemInfo();
            DialogJst.showError(this,"唯一码："+resultStr+"重复，请取出重新贴码扫描",3);
            return false;
        }
    }

    private List<EchoSnsModel> parseObject(JSONObject jsonObject){
        // Keys are serials and values are SKUs. add(0) stores the pairs in reverse iteration
        // order.
        List<EchoSnsModel> list=new ArrayList<EchoSnsModel>();
        Iterator<String> iter = jsonObject.keySet().iterator();
        while(iter.hasNext()){
            try {
                String key=iter.next(); //key放的是sn
                String value=jsonObject.getString(key);//key对应的value,是sku

                EchoSnsModel model = new EchoSnsModel();
                model.setSku(value);
                model.setSns(key);
                list.add(0,model);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

	/**
	 * 判断是否是json格式
	 * 
	 * @param str
	 * @return
	 */
	private boolean isJson(String str) {
		// Anything fastjson can parse as an object counts as JSON.
		try {
			JSONObject.parseObject(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * json数据处理
	 * 
	 * @param str
	 * @return
	 */
	private boolean checkJsonInput(String str) {
		// A JSON pack label with a conflicting batch is refused and returns false, so the caller
		// goes on with its plain handling. Otherwise batch and supplier are taken from the label,
		// CheckPackByType is posted, its items are added, and true tells the caller the input is
		// handled.
		if (isJson(str)) {
			try {
				final ScanModel scanModel = JSON.parseObject(str, ScanModel.class);
				if (!StringUtil.isEmpty(mBatchId) && scanModel != null && !StringUtil.isEmpty(scanModel.batch_id) && !mBatchId.equalsIgnoreCase(scanModel.batch_id)) {
					DialogJst.showError(this, "批次号不同，无法装箱", 2);
					return false;
				} else {
					mBatchId = scanModel.batch_id;
					mSupplierId = scanModel.supplier_id;
				}
	            List<Object> postDatas = new ArrayList<Object>();
				postDatas.add(str);
	            post("/app/wms/InCount/InCount.aspx", "CheckPackByType", postDatas, new android.os.Handler() {

					@Override
					public void handleMessage(Message msg) {
						AjaxInfo info = (AjaxInfo) msg.obj;
						if (info.IsSuccess) {
							try {
								mPackId = scanModel.pack_id;
								if (info.Obj != null) {
									JSONArray object = JSONArray.parseArray(info.Obj.toString());
									if (object.size() > 0) {
										for (int i = 0; i < object.size(); i++) {
											JSONObject packObj = object.getJSONObject(i);
											String packSkuId = packObj.getString("sku_id");
											BigDecimal qty = packObj.getBigDecimal("qty");
											addScanItem(packSkuId, "",qty, "", "","");
											addPackItem(packSkuId, "", qty);
										}
									}
									updateScanitemInfo();
								}
							} catch (Exception e) {
								DialogJst.showError(mBaseActivity, e, 3);
								setFocusAndSetText(packEdit, "");
							}
						} else {
							DialogJst.showError(mBaseActivity, info.ErrorMsg,3);
							setFocusAndSetText(packEdit, "");
						}
					}
				});
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	private void printItemInfo(String packIdsStr) {
		// Sends the packs for printing their item lists. The returned tasks are grouped by printer
		// ip, so each printer gets one job with all its commands.
		JSONArray packIds = new JSONArray();
		String[] split = packIdsStr.split(",");
		for (int i = 0; i < split.length; i++) {
			packIds.add(split[i]);
		}
		final int fillQty = packIds.size();
        List<Object> postDatas = new ArrayList<Object>();
		PrintBinListModel model = new PrintBinListModel();
		model.packIds = packIds.toString();
		postDatas.add(JSON.toJSONString(model));
        printPack("/app/wms/print/ExpressPrint.aspx", "GetPrintPackItemsCommand", postDatas, this, new android.os.Handler() {
            @Override
            public void handleMessage(Message msg) {
                AjaxInfo info = (AjaxInfo)msg.obj;
                if (info.IsSuccess) {
                    PrintUtil printUtil = (PrintUtil)info.Obj;
                    TaskPrint task = printUtil.GetTaskPrint();
                    if (task != null) {
                        List<TaskPrint> taskList = printUtil.GetTaskPrintList(task, fillQty, 5);
                        Map<String, TaskPrint> map = new HashMap<String, TaskPrint>();
                        for (TaskPrint t : taskList) {
                            String ip =t.ip;
                            TaskPrint task1 = new TaskPrint();
                            if (map.containsKey(ip)) {
                                task1 = map.get(ip);
                                task1.dataList.add(t.printCode);
                            } else {
                                task1.ip = t.ip;
                                task1.port = t.port;
                                task1.printCode = "";
                                task1.dataList.add(t.printCode);
                                map.put(ip, task1);
                            }
                        }
                        Set<String> keys = map.keySet();
                        for (String key : keys) {
                            TaskPrint task1 = map.get(key);
                            ServicesPrint.startPrint(mBaseContext, task1);
                        }
                        showToast("已发送打印!");
                    } else {
                        DialogJst.showError(mBaseActivity, "未找到打印机!",3);
                    }
                } else {
                    DialogJst.showError(mBaseActivity, info.ErrorMsg,3);
                }
            }
        });
	}

    private void checkEnable(final String scanText, final BigDecimal qtyNum, final SkuInfo skuInfo) {
        // SKUs marked "-1" need confirmation before going on. Cancelling clears the SKU field.
        if (TextUtils.equals(mSkuInfo.EnableString, "-1")) {
            skuEnableTip(new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    checkSkuInfo(skuInfo, scanText, qtyNum);
                }

                @Override
                public void onCancel() {
                    setFocusAndSetText(skuEdit, "");
                }
            });
        } else {
            checkSkuInfo(skuInfo, scanText, qtyNum);
        }
    }

    private void skuEnableTip(final DialogJst.OnActionListener callback) {
        DialogJst.sendConfrimMessage(this, "商品禁用，是否继续操作？", new DialogJst.OnActionListener() {

            @Override
            public void onConfirm() {

                callback.onConfirm();
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });


    }

    public void goOnShelves(JSONArray list) {
        // Creates an on-shelf task (type 89) for the saved items, from the in-warehouse when three
        // warehouses are enabled. On success it opens the task screen with the returned task
        // number.
        JSONObject data = new JSONObject();
        if (_WMSSetting.Warehouse3Enabled) {
            data.put("fromWarehouseType", "in");
        } else {
            data.put("fromWarehouseType", "default");
        }
        data.put("type", 89);
        data.put("remark", "进仓上架");
        data.put("skuItems", list);
        if (isInSupplier)
            data.put("supplierId", mSupplierId);
        List<Object> args = new ArrayList<>();
        args.add(data.toJSONString());
        postString("/app/wms/ToBin/ScatteredToBin.aspx#isAllowReturnValue=true", "SaveJSON", args, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                    if (ajaxInfo.IsSuccess) {
                        String taskNo = ajaxInfo.SrcReturnValue;
                        playEnd(null, "拣货任务：" + taskNo + " 已生成");
                        Intent it = new Intent();
                        if (isSwitchOldTaskToBin)
                            it.setClass(ErpInCountToPackActivity.this, ErpScatteredToBinActivity.class);
                        else
                            it.setClass(ErpInCountToPackActivity.this, ErpToBinTaskInCountActivity.class);
                        Bundle b = new Bundle();
                        b.putString("wave_id", taskNo);
                        b.putInt("type", 89);
                        it.putExtras(b);
                        startActivity(it);
                    } else {
                        DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg);
                    }
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, "接口数据异常，请重试");
                }
            }
        });
    }

    /**
     * Sums qty minus ioQty for this SKU across all confirmed orders (page 1, size 999999) and
     * stores it in unInput. A failure stores -2, so checkSkuInfo does not load again, since only
     * -1 triggers a load.
     */
    private void loadData(final String skuid, final SkuInfo skuInfo, final String scanSkuId, final BigDecimal qty) {
        List<Object> args = new LinkedList<>();
        args.add(getJsonArg(skuid));
        args.add(1);
        args.add(999999);
        args.add(false);
        JustRequestUtil.post(this, "/mobile/service/scm/purchase.aspx", "GetPurchaseList", args, new RequestCallBack<ArrayList<PurchaseBean>>() {
            @Override
            public void onSuccess(ArrayList<PurchaseBean> obj, String msg) {
                BigDecimal totalNum = BigDecimal.ZERO;
                for (PurchaseBean po : obj) {
                    if (po.items == null) continue;
                    for (PurchaseItemBean item : po.items) {
                        if (item.sku_id.equalsIgnoreCase(skuInfo.SkuId)) {
                            totalNum = DecimalUtil.add(totalNum, DecimalUtil.subtract(item.qty, item.ioQty));
                        }
                    }
                }
                skuInfo.unInput = totalNum;
                checkSkuInfo(skuInfo, scanSkuId, qty);
            }

            @Override
            public void onFailure(int code, String msg) {
                skuInfo.unInput = DecimalUtil.toBigDecimal("-2");
                checkSkuInfo(skuInfo, scanSkuId, qty);
            }
        });
    }

    private String getJsonArg(String sku_id) {
        JSONArray datas = new JSONArray();
        JSONObject sellrData = new JSONObject();
        JSONObject sellrs = new JSONObject();
        JSONObject wareHouse = new JSONObject();
        JSONObject ioId = new JSONObject();
        JSONObject type = new JSONObject();
        // The supplier filter is added only in supplier mode with a supplier shown.
        if (isInSupplier && !StringUtil.isEmpty(gycEdit.getText().toString())) {
            sellrData.put("name", "seller_id");
            sellrData.put("value", mSupplierId);
            datas.add(sellrData);
        }

        sellrs.put("name", "status");
        sellrs.put("value", "Confirmed");
        datas.add(sellrs);

        wareHouse.put("name", "sku_id");
        wareHouse.put("value", sku_id);
        datas.add(wareHouse);

        ioId.put("name", "isAddWms");
        ioId.put("value", "true");
        datas.add(ioId);

        if (isMo) {
            type.put("name", "type");
            type.put("value", "mo");
            datas.add(type);
        }

        return datas.toJSONString();
    }

    private boolean checkJHTCode(String scanInfo) {
        // URLs count as delivery codes only when the server enables that flow.
        if (StringUtil.isNotEmpty(scanInfo) && scanInfo.contains("http") && WmsConfig.getInstance().getConfig().IsAppJHT)
            return true;


        return false;
    }

    private void goQty(BigDecimal intNum) {
        // A positive quantity fills the field (unless per-each with a default count) and is
        // checked at once. Otherwise the field waits for input, prefilled with the remaining
        // quantity in auto mode or showing it as a hint when an order is loaded.
        if (DecimalUtil.greaterThanZero(intNum)) {
            if (!isByEach || !isDefaultNum)
                qtyEdit.setText(DecimalUtil.getShowBigDecimal(intNum));
            checkQty(intNum);
        } else {
            if (mSp.getString("AUTO_INPUT_NUM").equalsIgnoreCase("true")) {
                BigDecimal num = StringUtil.getBigDecimal(mUnIoItems, mSkuInfo.SkuId);
                if (DecimalUtil.greaterThanZero(num))
                    qtyEdit.setText("" + num);
            } else if (StringUtil.isNotEmpty(mPOId)) {
                BigDecimal num = StringUtil.getBigDecimal(mUnIoItems, mSkuInfo.SkuId);
                qtyHintTxt.setText(DecimalUtil.greaterThanZero(num) ? "待入:" + num : "待入:0");
                qtyHintTxt.setVisibility(View.VISIBLE);
            }
            setFocus(JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) ? mWeightInputView.getEditor() : qtyEdit);
        }
    }

    private void updateSnShowDialog(List<String> skuSns, int pos) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_update_sn);
        LinearLayout cancel = window.findViewById(R.id.btn_sn_update_cancel);
        TextView tvSnNumber = window.findViewById(R.id.tv_sn_number);
        tvSnNumber.setText(String.valueOf(skuSns.size()));
        RecyclerView recyclerView = window.findViewById(R.id.rv_update_sn);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mErpSnUpdateAdapter = new ErpSnUpdateAdapter(this);
        mErpSnUpdateAdapter.setDataList(skuSns);
        mErpSnUpdateAdapter.setUpdateSn(new ErpSnUpdateAdapter.deleteSn() {
            @Override
            public void delete(int position) {
                // Removing a serial lowers the row's line quantity and serial count by 1. The row
                // is dropped at 0, and the main list refreshes when the dialog closes.
                for (int i = 0; i < mScanItems.size(); i++) {
                    JSONObject item = mScanItems.getJSONObject(i);
                    if (pos < mMenuList.size() && item.getString("sku_id").equalsIgnoreCase(mMenuList.get(pos).skuId)) {
                        JSONArray snArr = item.getJSONArray("snCode");
                        int qty = item.getIntValue("qty");
                        item.put("qty", qty - 1);
                        snArr.remove(position);
                        mMenuList.get(pos).qty = DecimalUtil.subtract(mMenuList.get(pos).qty, 1);
                        mMenuList.get(pos).snQty--;
                        if (DecimalUtil.equalToZero(mMenuList.get(pos).qty)) {
                            mMenuList.remove(pos);
                        }
                    }
                }
                skuSns.remove(skuSns.get(position));
                mErpSnUpdateAdapter.changeListData(skuSns);
                tvSnNumber.setText(String.valueOf(skuSns.size()));
            }
        });
        recyclerView.setAdapter(mErpSnUpdateAdapter);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
                mAdapter.changeListData(getAdapterData(), bins, mPOItems, mUnIoItems, isInputSn, 0, isShowSkuCode());
            }
        });

        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void takePhoto2() {
        PhotoSearchHelper.getInstance(this).gotoTakePhoto();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealBusMsg(EventBusMsgModel eventBusMsgModel) {
        int type = eventBusMsgModel.getType();
        // Messages from other components: 10 shows a percent error on the lifecycle field, 15 asks
        // about lifecycle, 16 shows an error, and 17 clears the SKU with an error.
        switch (type) {
            case 10:
                showPrecent(eventBusMsgModel.getMsg().toString());
                break;
            case 15:
                showLifecycleConfirm(eventBusMsgModel.getMsg().toString());
                break;
            case 16:
                DialogJst.showError(mBaseActivity, eventBusMsgModel.getMsg().toString(), 1);
                break;
            case 17:
                setFocusAndSetText(skuEdit, "");
                DialogJst.showError(this, eventBusMsgModel.getMsg(), 3, skuEdit);
                break;
        }
    }

    private void showLifecycleConfirm(String str) {
        playAir();
        DialogJst.sendConfrimOpenMessageWithAction(this, str, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }

        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The second choice abandons the current SKU and its batch.
                mProductView.init(false);
                setFocusAndSetText(skuEdit, "");
                dialog.dismiss();
            }
        });
    }

    private void showPrecent(String predent) {
        DialogJst.showError(this, predent, 3, etMinLifecycle);

    }

    private void getToPackPrinter(final String printCode) {
        // Binds the scanned printer to the saved packs. On success the screen resets but keeps the
        // order. On failure the user can retry or clear the code.
        List<Object> args = new ArrayList<>();
        JSONObject items = new JSONObject();
        items.put("printer", printCode);
        items.put("packIds", mPackIds);
        args.add(items.toJSONString());
        JustRequestUtil.post(Small.getContext(), "/app/wms/InCount/InCountTrial.aspx", "SetToPackPrinter", args, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String jsonObject, String msg) {
                try {
                    mEtPrint.setText("");
                    showToast("打印成功");
                    reset(mPackId, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.sendConfrimMessage(ErpInCountToPackActivity.this, "打印码打印失败，是否重试？", new DialogJst.OnActionListener() {
                    @Override
                    public void onConfirm() {
                        getToPackPrinter(printCode);
                    }

                    @Override
                    public void onCancel() {
                        setFocusAndSetText(mEtPrint, "");
                    }
                });
            }
        });
    }

    private void getLockWhIdList() {
        ArrayList<Object> args = new ArrayList<>();
        JustRequestUtil.post(Small.getContext(), "/app/wms/InCount/InCount.aspx", "LoadLockWarehouseData", args, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject, String msg) {
                try {
                    mLockWhIdList.clear();
                    mLockWhNameList.clear();
                    // An empty first entry lets spinner position 0 mean no warehouse.
                    mLockWhNameList.add("");
                    mLockWhIdList.add("");
                    Set<Map.Entry<String, Object>> entries = jsonObject.entrySet();
                    for (Map.Entry<String, Object> entry : entries) {
                        mLockWhIdList.add(entry.getKey().toString());
                        mLockWhNameList.add(entry.getValue().toString());
                    }
                    lockAdapter = new ArrayAdapter<>(ErpInCountToPackActivity.this, android.R.layout.simple_spinner_item, mLockWhNameList);
                    //设置下拉列表的风格
                    lockAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    //将adapter添加到spinner中
                    mSpinnerWhName.setAdapter(lockAdapter);
                    mSpinnerWhName.setSelection(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(mBaseActivity, msg, 3);
            }
        });
    }

    private void loadWhList() {
        final boolean[] isHaveIn = {false};
        JustRequestUtil.post(this, "/app/wms/ToPack/ToBin.aspx", "GetEanbledWarehouses", new RequestCallBack<ArrayList<WhInfoWarehouse>>() {
            @Override
            public void onSuccess(ArrayList<WhInfoWarehouse> obj, String msg) {
                if (obj != null && !obj.isEmpty())
                    for (int i = 0; i < obj.size(); i++) {
                        // Without a saved choice, the default is the in-warehouse "3" when any
                        // enabled warehouse id contains "3", otherwise the main warehouse "1". A
                        // choice saved under this user's key takes precedence.
                        if (obj.get(i).WhId.contains("3")) {
                            isHaveIn[0] = true;
                            break;
                        }
                    }
                String lockStr = JustSP.get().getString("custom_wh_onshelves" + MD5Utils.md5(JustSP.get().getUserID()));
                WhInfo whInfo;
                if (StringUtil.isNotEmpty(lockStr)) {
                    whInfo = JSONObject.parseObject(lockStr, WhInfo.class);
                } else {
                    whInfo = new WhInfo();
                    whInfo.name = isHaveIn[0] ? "进货仓" : "主仓";
                    whInfo.wh_id = !isHaveIn[0] ? "1" : "3";
                    whInfo.wh_type = isHaveIn[0] ? "in" : "default";
                }
                mTvChooseWarehouse.setText("当前：" + whInfo.name );
                mWhId = whInfo.wh_id;
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    private void checkLid(final String poId) {
        List<Object> args = new ArrayList<>();
        args.add(poId);
        JustRequestUtil.post(this, "/app/wms/InCount/InCountTrial.aspx", "LoadPoByLid", args, new
                RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject ret, String rawStr) {
                JSONArray poObjs = ret.getJSONArray("PoIds");
                if (CommonUtil.isEmptyList(poObjs)) {
                    showToast("未找到相应采购单数据");
                } else {
                    // Several orders show the first id followed by "...". The entered logistics id
                    // becomes mPOId.
                    poEdit.setText(poObjs.size() > 1 ? poObjs.getLongValue(0) + "..." : poObjs.getLongValue(0) + "");
                    handleCheckPoSuccess(poId, ret);
                }
            }
            @Override
            public void onFailure(int errCode, String reason) {
                setFocusAndSetText(poEdit, "");
                DialogJst.showError(mBaseActivity, reason, 3);
            }
        });
    }

    private void checkPo(final String id) {
        List<Object> args = new ArrayList<>();
        JSONObject param = new JSONObject();
        // The type is picked from the modes: external, then processing, then appointment,
        // otherwise purchase order.
        param.put("type", isOuterPoId ? "outPo" : isMo ? "mo" : isBio ? "bio" : "po");
        param.put("id", id);
        args.add(param.toJSONString());
        JustRequestUtil.post(this, "/app/wms/InCount/InCount.aspx", "LoadPurchaseInDetails", args, new
                RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject ret, String rawStr) {
                // For external ids the server's PoId becomes mPOId.
                String poId = isOuterPoId ? StringUtil.getString(ret, "PoId") : id;
                handleCheckPoSuccess(poId, ret);
            }
            @Override
            public void onFailure(int errCode, String reason) {
                setFocusAndSetText(poEdit, "");
                DialogJst.showError(mBaseActivity, reason, 3);
            }
        });
    }

    private void handleCheckPoSuccess(String poId, JSONObject ret) {
        try {
            mPOId = poId;
            purchaseObject = ret;
            minLifecyclePresent.setServerDate((Date) AppConfig.getMapValObject
                    ("c_serverdate"));
            try {
                if (purchaseObject.containsKey("more_rate")) {
                    String more_rate = purchaseObject.getString("more_rate");
                    if (!StringUtil.isEmpty(more_rate)) {
                        // A trailing ".00" is removed. Example: "10.00" shows as 10%.
                        if (more_rate.endsWith(".00")) {
                            int index = more_rate.indexOf(".00");
                            if (index > 0) {
                                more_rate = more_rate.substring(0, index);
                            }
                        }
                        moreRateTxt.setText("溢装比例：" + more_rate + "%");
                    }
                }
                if (purchaseObject.containsKey("LockWhId")) {
                    LockWhId = purchaseObject.getInteger("LockWhId");
                }
                parsePurchase();

                // Focus goes to QC, then SKU, then pack, the same order as after a supplier scan.
                if (isInputQc) {
                    setFocus(qcEdit);
                } else if (isInByMuch || isInProduct) {
                    setFocus(skuEdit);
                } else {
                    setFocus(packEdit);
                }
                setPhurchaseOrderMark();
            } catch (Exception e) {
                DialogJst.showError(mBaseActivity, e, 3);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void getSkuInfoByDeliveryQRCode(String deliveryCode) {
        JSONObject param = new JSONObject();
        param.put("code", deliveryCode);
        param.put("supplier_id", mSupplierId);
        List<Object> args = new ArrayList<>();
        args.add(param.toJSONString());
        JustRequestUtil.post(this, "/app/wms/InCount/InCount.aspx",
                "GetSkuInfoByDeliveryQRCode", args, new RequestCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(final JSONObject ret, String rawStr) {
                        try {
                            // A null reply shows the raw text as the error.
                            if (ret == null) {
                                setFocusAndSetText(skuEdit, "");
                                DialogJst.showError(mBaseActivity, rawStr, 3);
                                return;
                            }
                            if (ret.containsKey("items")
                                    && !ret.getJSONArray("items").isEmpty()) {
                                boolean limit = false;
                                // Lines with an empty sku_id are skipped, and a warning is shown
                                // after the list refreshes.
                                for (int i = 0; i < ret.getJSONArray("items").size(); i++) {
                                    JSONObject item = ret.getJSONArray("items").getJSONObject(i);
                                    if (!StringUtil.getString(item, "sku_id").isEmpty()) {
                                        addScanItem(StringUtil.getString(item, "sku_id"), "",
                                                StringUtil.getBigDecimal(item, "qty"),
                                                "",
                                                StringUtil.getString(item, "pic"),
                                                StringUtil.getString(item, "name"));
                                    } else {
                                        limit = true;
                                    }

                                }
                                if (ret.containsKey("outer_inout_id")) {
                                    deliverynoEdit.setText(
                                            StringUtil.getString(ret, "outer_inout_id"));
                                }
                                updateScanitemInfo();
                                if (limit) {
                                    DialogJst.showError(mBaseActivity, "供应商存在未绑定的商品信息，请确认后入库",
                                            3);
                                }
                            } else {
                                DialogJst.showError(mBaseActivity, "具体编码无资料需要绑定", 3);
                            }
                            setFocusAndSetText(skuEdit, "");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String reason) {
                        setFocusAndSetText(skuEdit, "");
                        DialogJst.showError(mBaseActivity, reason, 3);
                    }
                });
    }

    private void addNotInItems(String poId) {
        JSONObject param = new JSONObject();
        param.put("poId", poId);
        param.put("inType", isBio ? "bio" : "po");
        List<Object> param2 = new ArrayList<>();
        param2.add(param.toJSONString());
        JustRequestUtil.post(this, "/app/wms/InCount/InCount.aspx", "AddNotInItems", param2, new
                RequestCallBack<List<PurchaseNotInfo>>() {
            @Override
            public void onSuccess(final List<PurchaseNotInfo> ret, String rawStr) {
                try {
                    // A non-empty reply replaces the whole scan list with the unreceived lines at
                    // their in_qty and cost price. An empty reply keeps the current lines.
                    if (ret.size() > 0) {
                        mScanItems.clear();
                        for (int i = 0; i < ret.size(); i++) {
                            PurchaseNotInfo n_item = ret.get(i);
                            JSONObject t_item = new JSONObject();
                            t_item.put("sku_id", n_item.sku_id);
                            t_item.put("qty", n_item.in_qty);
                            t_item.put("name", n_item.Name);
                            t_item.put("pic", n_item.pic);
                            t_item.put("property", n_item.PropertiesValue);
                            t_item.put("iId", n_item.IId);
                            t_item.put("sku_sns", new JSONArray());
                            t_item.put("sort", System.currentTimeMillis());
                            t_item.put("batchId", mProductView.getBatchId());
                            t_item.put("producedDate", mProductView.getProducedDate());
                            if (!StringUtil.isEmpty(mProductView.getExpirationDate())) {
                                t_item.put("expirationDate", mProductView.getExpirationDate());
                            }
                            t_item.put("IsEnableProductionBatch", false);
                            t_item.put("ProductionBatchFormat", "");
                            t_item.put("price", n_item.cost_price);
                            t_item.put("ShelfLife", 0);
                            t_item.put("snCode", new JSONArray());
                            t_item.put("skuCode", n_item.SkuCode);
                            mScanItems.add(t_item);
                        }
                    }
                    total = BigDecimal.ZERO;
                    mMenuList.clear();
                    for (int i = 0; i < mScanItems.size(); i++) {
                        SkuItem item = new SkuItem();
                        JSONObject scanItem = mScanItems.getJSONObject(i);
                        item.name = scanItem.getString("name");
                        item.properties = scanItem.getString("property");
                        item.skuId = scanItem.getString("sku_id");
                        item.qty = scanItem.getBigDecimal("qty");
                        item.pic = scanItem.getString("pic");
                        item.sort = scanItem.getLongValue("sort");
                        item.snQty = scanItem.getJSONArray("snCode").size();
                        item.lackOrder = scanItem.getIntValue("lackOrder");
                        item.skuCode = scanItem.getString("skuCode");
                        item.batchInfo = showBatchInfo(scanItem);
                        item.iId = scanItem.getString("iId");
                        item.price = scanItem.getString("price");
                        total = DecimalUtil.add(total, item.qty);
                        mMenuList.add(item);
                    }
                    totalTxt.setText("入库清单（" + DecimalUtil.getShowBigDecimal(total) + "）");
                    Collections.sort(mMenuList);
                    mAdapter.changeListData(getAdapterData(), bins, mPOItems, mUnIoItems,
                            isInputSn, 0,
                            isShowSkuCode());
                    setFocusAndSetText(skuEdit, "");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errCode, String reason) {
                setFocusAndSetText(skuEdit, "");
                DialogJst.showError(mBaseActivity, reason, 3);
            }
        });
    }

    /**
     * 是否为校验供应商
     *
     * @return
     */
    private boolean isCheckSupplierIdByServer() {
        // True only when supplier checking is enabled and a supplier is set.
        return checkSupplierPresent.isCheckSupplier() && mSupplierId > 0;
    }

    /**
     * 质检通知检测
     *
     * @param skuId
     * @return
     */
    private boolean checkQualitySpeak(String skuId) {
        // Quality notices apply only to by-order receipt with an order loaded and a non-empty
        // QualitySku list.
        if (skuId == null || !isInByPO || this.purchaseObject == null) {
            return false;
        }
        JSONArray array = StringUtil.getJSONArray(purchaseObject, "QualitySku", null);
        if (CommonUtil.isEmptyList(array)) {
            return false;
        }
        for (Object obj : array) {
            if (obj instanceof String && StringUtil.equalsIgnoreCase((String) obj, skuId)) {
                return true;
            }
        }
        return false;
    }

    private List<DataWrapperItem> getAdapterData() {
        List<DataWrapperItem> wrapperItems = new ArrayList<>();
        // Grouping by i_id sums quantities into one IIdBean row per i_id (type 1). Example: two
        // SKUs of one i_id with 3 and 4 give one row of 7. Otherwise there is one type 0 row per
        // SKU item.
        if (isByIId) {
            for (SkuItem skuItem : mMenuList) {
                boolean iidEq = false;
                for (DataWrapperItem wrapperItem : wrapperItems) {
                    IIdBean idBean = (IIdBean) wrapperItem.data;
                    if (StringUtil.equalsIgnoreCase(idBean.iid, skuItem.iId)) {
                        iidEq = true;
                        idBean.qty = DecimalUtil.add(idBean.qty, skuItem.qty);
                    }
                }
                if (!iidEq) {
                    IIdBean idBean = new IIdBean();
                    idBean.iid = skuItem.iId;
                    idBean.qty = skuItem.qty;
                    DataWrapperItem wrapperItem = new DataWrapperItem(1, idBean);
                    wrapperItems.add(wrapperItem);
                }
            }
        } else {
            for (SkuItem skuItem : mMenuList) {
                DataWrapperItem item = new DataWrapperItem(0, skuItem);
                wrapperItems.add(item);
            }
        }
        return wrapperItems;
    }

    /**
     * 删除列表项
     *
     * @param position
     */
    private void removeListItem(int position) {

        // By SKU, the first scan line with the row's SKU is removed (in batch mode its batch text
        // must match too), along with the row. By i_id, every scan line and row with that i_id is
        // removed.
        if (!isByIId) {
            List<JSONObject> removes = new ArrayList<>();
            for (int i = 0; i < mScanItems.size(); i++) {
                JSONObject scanItem = mScanItems.getJSONObject(i);
                String batchInfo = showBatchInfo(scanItem);
                if (scanItem.getString("sku_id").equalsIgnoreCase(mMenuList.get(position).skuId)
                        && ((isInProduct && StringUtil.isEmpty(scanItem.getString
                        ("expirationDate")) && batchInfo.equalsIgnoreCase
                        (mMenuList.get(position).batchInfo)) ||
                        (isInProduct && !StringUtil.isEmpty(scanItem.getString
                                ("expirationDate")) && batchInfo.equalsIgnoreCase
                                (mMenuList.get(position).batchInfo))
                        || !isInProduct)) {
                    removes.add(scanItem);
                    break;
                }
            }
            for (JSONObject object : removes) {
                mScanItems.remove(object);
            }
            mMenuList.remove(position);
        } else {
            DataWrapperItem item = mAdapter.getItem(position);
            if (item.type != 1) {
                return;
            }
            IIdBean idBean = (IIdBean) item.data;
            Iterator iterator = mScanItems.iterator();
            while (iterator.hasNext()) {
                JSONObject json = (JSONObject) iterator.next();
                if (StringUtil.equalsIgnoreCase(idBean.iid, StringUtil.getString(json, "iId"))) {
                    iterator.remove();
                }
            }
            Iterator<SkuItem> skuItems = mMenuList.iterator();
            while (skuItems.hasNext()) {
                SkuItem skuItem = skuItems.next();
                if (StringUtil.equalsIgnoreCase(idBean.iid, skuItem.iId)) {
                    skuItems.remove();
                }
            }
        }
        mAdapter.getData().remove(position);
        mAdapter.notifyDataSetChanged();
        reflashTotal();
    }

    /**
     * 是否显示商品码
     *
     * @return
     */
    private boolean isShowSkuCode() {
        return false;
    }

    private String showBatchInfo(JSONObject scanItem) {
        // Joins the visible batch fields with " / ". Example: batch "B1" and a produced date give
        // "B1 / " followed by that date. The expiry is added only when the key_expiration_date
        // preference is on.
        String v = "";
        if (StringUtil.isNotEmpty(StringUtil.getString(scanItem, "batchId", "")) &&
                !isBatchIdUnable()) {
            v += StringUtil.getString(scanItem, "batchId", "");
        }
        if (StringUtil.isNotEmpty(StringUtil.getString(scanItem, "producedDate", "")) &&
                !isDateUnable()) {
            v += (StringUtil.isNotEmpty(v) ? " / " : "") + StringUtil.getString(scanItem,
                    "producedDate", "");
        }
        if (StringUtil.isNotEmpty(StringUtil.getString(scanItem, "expirationDate", "")) &&
                !isDateUnable() && JustSP.get().getBoolean("key_expiration_date", false)) {
            v += " / " + StringUtil.getString(scanItem, "expirationDate", "");
        }
        return v;
    }

    private boolean isDirectAllowInCount() {
        // The value is a constant false, so the checks that test !isDirectAllowInCount() always
        // run.
        return false;
    }

    /**
     * 获取商品数量
     *
     * @param skuId
     * @return
     */
    private BigDecimal getScanSkuQty(String skuId) {
        // Case-insensitive sum over every line of the SKU, so separate batch lines count together.
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < mScanItems.size(); i++) {
            JSONObject jsonObject = mScanItems.getJSONObject(i);
            if (StringUtil.equalsIgnoreCase(StringUtil.getString(jsonObject, "sku_id"), skuId)) {
                total = DecimalUtil.add(total, StringUtil.getBigDecimal(jsonObject, "qty"));
            }
        }
        return total;
    }

    private void checkLimitNumDialog() {
        // With the line limit switched on, 1000 or more lines trigger an offer to submit now.
        if (!WmsConfig.getInstance().getConfig().IsInoutItemLimitCount) {
            return;
        }
        if (mScanItems.size() < 1000) {
            return;
        }
        DialogJst.sendConfrimMessage(this, getString(R.string.data_list_limit_num_and_bill), "提交",
                false, () -> {
                    doSubmitBtn();
                });
    }

    @Override
    public String getEachTag() {
        return "IN_COUNT_EACH";
    }

    private void initLockDynamicBin() {
        // Reads the lock from preferences and shows it on the lock icon.
        isLockDynamicBin = JustSP.get().getBoolean("key_in_count_lock_dynamic_bin");
        mIvDynamicBinLock.setSelected(isLockDynamicBin);
    }
}
