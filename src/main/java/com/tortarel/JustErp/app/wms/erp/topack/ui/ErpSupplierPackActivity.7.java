package com.tortarel.JustErp.app.wms.erp.topack.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.alibaba.fastjson.JSONArray;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpToPackSkuAdapter;
import com.tortarel.JustErp.app.wms.customview.ProductView;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.SkuBinInfoWhIdBean;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.request.LoadSkuBinBean;
import com.tortarel.JustErp.app.wms.erp.topack.presenter.ErpSupplierPackPresenter;
import com.tortarel.JustErp.app.wms.erp.topack.view.ErpSupplierPackView;
import com.tortarel.JustErp.app.wms.model.ErpToPackCheckPackResponseModel;
import com.tortarel.JustErp.app.wms.model.ErpToPackItem;
import com.tortarel.JustErp.app.wms.model.ToPack.SupplierPackInfo;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.AutofitTextView;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.jaltador.small.Small;

public class ErpSupplierPackActivity extends ErpBaseActivity implements
        ErpSupplierPackView {

    private ScanEditText packEdit;
    private ScanEditText mEtPack;
    private EditText skuEdit;
    private EditText qtyEdit;
    private EditText packCountEdit;
    private EditText gysEdit;
    private TextView packStockView;
    private TextView binStockView;
    private RelativeLayout gysLayout;
    private LinearLayout listLayout;
    private TextView totalTxt;
    private TextView piliangResultText;
    private AutofitTextView settingTxt;
    private ProductView mProductView;
    private String activePackId;
    private final List<ErpToPackItem> mSkuItems = new ArrayList<>();
    private ErpToPackSkuAdapter skuAdapter;
    BigDecimal total = BigDecimal.ZERO;
    private BigDecimal packQty = BigDecimal.ZERO;
    private int supplierId;
    private boolean isNegative;
    /**
     * This holds the SKU of the first item returned by the last successful box check.
     */
    private String lastSku = "";
    /**
     * Merged scan list for batch mode, with one entry per SkuId, filled by addSkuToList.
     */
    private final ArrayList<SkuInfo> skuInfoList = new ArrayList<>();
    private SkuInfo curSkuInfo = null;
    private String batchId = "";
    private String producedDate = "";
    private String expirationDate = "";
    private String mCoId = "";
    private final ArrayList<SupplierPackInfo> mScanItems = new ArrayList<>();
    private final JSONArray mMixScanItems = new JSONArray();

    private boolean isPL = false;// 批量装箱
    private boolean isQC = false;// 是否录入质检员
    private boolean isPrint = false;// 是否打印装箱清单
    private boolean isMixed = false;// 是否混装
    private boolean isOutside = false;// 是否使用外部箱号
    private boolean isBluePrint = false;// 是否蓝牙打印
    private boolean needClearPiliangData = false;// 是否需要清除批量装箱数据
    private boolean isSkuSN = false;//是否是启用商品内单号
    /**
     * This is set when the checked box brings its own batch and we are not using external box ids,
     * and cleared when we are.
     */
    private boolean isHaveBatch = false; //原厂箱号 是否已绑定批次id

    private ErpSupplierPackPresenter mPresenter = null;
    private ArrayList<String> mPackList = new ArrayList<>();
    private BigDecimal mPackSkuQty = BigDecimal.ZERO;
    private long mPackStart = 0;
    private boolean isAffirmBox = false;// 确认装箱
    private boolean isInitPrint = false;// 自动打印装箱
    private boolean isForbidRoll = true;// 禁止滚动

    private void packEnterCheck(List<Object> packids) {
        JustRequestUtil.post(this, "/app/wms/ToPack/ToPack.aspx",
                "CheckPackJson", packids,
                new RequestCallBack<ErpToPackCheckPackResponseModel>() {
                    @Override
                    public void onSuccess(
                            final ErpToPackCheckPackResponseModel result,
                            String msg) {
                        // When PACK_SEND is on, the box id comes from mEtPack, not packEdit.
                        // mPackList is replaced by that single id, and the result is saved through
                        // the presenter right away, so the SKU list below is never rebuilt in this
                        // mode.
                        if (JustSP.get().getBoolean("PACK_SEND")) {
                            ErpSupplierPackActivity.this.activePackId = ErpSupplierPackActivity.this.mEtPack
                                    .getText().toString().trim();
                            ErpSupplierPackActivity.this.mPackList.clear();
                            ErpSupplierPackActivity.this.mPackList
                                    .add(ErpSupplierPackActivity.this.activePackId);

                            for (int i = 0, size = result.getItems().size(); i < size; i++) {
                                ErpSupplierPackActivity.this.mPackSkuQty = DecimalUtil
                                        .add(ErpSupplierPackActivity.this.mPackSkuQty,
                                                result.getItems().get(i)
                                                        .getQty());
                            }

                            ErpSupplierPackActivity.this.mPackStart = System
                                    .currentTimeMillis();
                            ErpSupplierPackActivity.this.mPresenter
                                    .savePackInfo(
                                            ErpSupplierPackActivity.this.mBaseActivity,
                                            ErpSupplierPackActivity.this.mScanItems,
                                            ErpSupplierPackActivity.this.mMixScanItems,
                                            ErpSupplierPackActivity.this.mCoId,
                                            ErpSupplierPackActivity.this.mPackList);
                        } else {
                            // An empty box field means the server assigned the box, so its pack_id
                            // is written back into the field. Otherwise the typed id is kept and
                            // the stock shown for the box is recomputed from zero. For example,
                            // items of 3 and 2.5 show 5.5.
                            if (StringUtil.isEmpty(ErpSupplierPackActivity.this.packEdit
                                    .getText().toString().trim())) {
                                ErpSupplierPackActivity.this.activePackId = result
                                        .getPack_id();
                                ErpSupplierPackActivity.this.packEdit
                                        .setText(ErpSupplierPackActivity.this.activePackId);
                            } else {
                                ErpSupplierPackActivity.this.activePackId = ErpSupplierPackActivity.this.packEdit
                                        .getText().toString().trim();
                                ErpSupplierPackActivity.this.packQty = BigDecimal.ZERO;
                                for (int i = 0, size = result.getItems().size(); i < size; i++) {
                                    ErpSupplierPackActivity.this.packQty = DecimalUtil
                                            .add(ErpSupplierPackActivity.this.packQty,
                                                    result.getItems().get(i)
                                                            .getQty());
                                }
                                ErpSupplierPackActivity.this.packStockView
                                        .setText(String
                                                .valueOf(ErpSupplierPackActivity.this.packQty));
                            }
                            if (!(result.getItems() == null || result.getItems()
                                    .size() <= 0)) {
                                ErpSupplierPackActivity.this.lastSku = result
                                        .getItems().get(0).getSku_id();
                            }
                            // 判断是否存在批次号
                            if (!result.getItems().isEmpty()
                                    && StringUtil.isNotEmpty(result.getItems()
                                    .get(0).getPb_id())) {
                                ErpToPackCheckPackResponseModel.ItemsBean pbBean = result
                                        .getItems().get(0);
                                // With an external box id the batch the box already carries is not
                                // locked. The batch and supplier inputs stay editable and
                                // isHaveBatch is cleared.
                                if (ErpSupplierPackActivity.this.isOutside) {
                                    // 外部箱号 允许编辑批次
                                    ErpSupplierPackActivity.this.isHaveBatch = false;
                                    ErpSupplierPackActivity.this.mProductView
                                            .setEnable(true);
                                    ErpSupplierPackActivity.this.gysEdit.setEnabled(true);
                                } else {
                                    //是否有默认包材
                                    if (!isProducedBatchByDefaultPack()) {
                                        // 不是默认包材 箱号自带的批次 配置为自动填写
                                        ErpSupplierPackActivity.this.gysLayout.
                                                setVisibility(View.GONE);
                                        // 生产日期/批号是否开启
                                        if (ErpSupplierPackActivity.this._WMSSetting.
                                                EnableProducedBatch) {
                                            ErpSupplierPackActivity.this.mProductView.initOpenAndReset();
                                            // 是否展示供应商
                                            ErpSupplierPackActivity.this.gysLayout.
                                                    setVisibility((ErpSupplierPackActivity.
                                                            this._WMSSetting.ProducedBatchWarehouseRules == 2
                                                            && !isProducedBatchByDefaultPackOrAllowMultiple()) ?
                                                            View.VISIBLE : View.GONE);
                                        }
                                        ErpSupplierPackActivity.this.producedDate = StringUtil
                                                .getBatchDate(pbBean.getPb_date());
                                        ErpSupplierPackActivity.this.mProductView
                                                .setDate(ErpSupplierPackActivity.this.producedDate);
                                        // 是否开启效期设置
                                        if (JustSP.get().getBoolean("key_expiration_date", false)) {
                                            ErpSupplierPackActivity.this.expirationDate = StringUtil
                                                    .getBatchDate(pbBean.getExpiration_date());
                                        }
                                    }

                                    ErpSupplierPackActivity.this.supplierId = pbBean
                                            .getPb_supplier();
                                    if (!StringUtil.isEmpty(pbBean.getPb_id())) {
                                        ErpSupplierPackActivity.this.batchId = pbBean
                                                .getPb_id();
                                        ErpSupplierPackActivity.this.mProductView.setBatchId(ErpSupplierPackActivity.this.batchId);
                                    }
                                    // The box brings its own batch, so batch and supplier inputs
                                    // are locked to keep scans from overriding it.
                                    ErpSupplierPackActivity.this.isHaveBatch = true;
                                    ErpSupplierPackActivity.this.mProductView
                                            .setEnable(false);
                                    ErpSupplierPackActivity.this.gysEdit.setEnabled(false);
                                }
                            }


                            // Once the box is accepted, focus leaves the box field for the SKU
                            // field before the list is refreshed.
                            ErpSupplierPackActivity.this.setFocus(
                                    ErpSupplierPackActivity.this.packEdit, false);
                            ErpSupplierPackActivity.this.setFocus(
                                    ErpSupplierPackActivity.this.skuEdit, true);

                            // In confirm-box mode, and when the box has no items, the on-screen
                            // SKU list keeps its previous contents instead of being cleared.
                            if (ErpSupplierPackActivity.this.isAffirmBox) {
                                return;
                            }
                            if (result.getItems() == null
                                    || result.getItems().size() == 0) {
                                return;
                            }
                            ErpSupplierPackActivity.this.mSkuItems.clear();
                            for (final ErpToPackCheckPackResponseModel.ItemsBean dto : result
                                    .getItems()) {
                                final ErpToPackItem item = new ErpToPackItem();
                                item.skuId = dto.getSku_id();
                                // The short name is preferred, falling back to the full name, or
                                // "" when that is empty.
                                item.skuName = TextUtils.isEmpty(dto.getShort_name()) ? StringUtil.getDefaultString(dto.getName(), "") : dto.getShort_name();

                                item.skuColor = dto.getProperties_value();
                                item.skuCount = dto.getQty();
                                item.skuStyle = dto.getI_id();
                                item.skuStandardNum = String.valueOf(dto
                                        .getPack_qty());
                                // This reads the global WmsConfig flag, not _WMSSetting as used
                                // earlier in this method.
                                if (WmsConfig.getInstance().getConfig().EnableProducedBatch) {
                                    item.batchId = dto.getPb_id();
                                    item.producedDate = StringUtil
                                            .getBatchDate(dto.getPb_date());
                                    item.expirationDate = StringUtil
                                            .getBatchDate(dto
                                                    .getExpiration_date());
                                }
                                // The image lookup is asynchronous and only writes skuPicture onto
                                // the item. The adapter is notified at 261 without waiting for it.
                                CommonRequest.getSkuImg(getApplicationContext(),
                                        dto.getSku_id(), "",
                                        new CommonRequest.OnSkuLoadListener() {
                                            @Override
                                            public void onSkuLoaded(
                                                    AjaxInfo result) {
                                                if (result.IsSuccess) {
                                                    SkuInfo dto = (SkuInfo) result.Obj;
                                                    String picture = dto.pic;
                                                    if (!StringUtil
                                                            .isEmpty(picture)) {
                                                        item.skuPicture = picture;
                                                    }
                                                }
                                            }
                                        });
                                ErpSupplierPackActivity.this.mSkuItems.add(item);
                            }
                            ErpSupplierPackActivity.this.skuAdapter
                                    .notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        // With external box ids, a failed check is treated as a new box. The typed
                        // id is accepted and focus moves on to the SKU field. Otherwise the server
                        // message is shown.
                        if (ErpSupplierPackActivity.this.isOutside) {
                            ErpSupplierPackActivity.this.activePackId = ErpSupplierPackActivity.this.packEdit
                                    .getText().toString().trim();
                            ErpSupplierPackActivity.this.setFocus(
                                    ErpSupplierPackActivity.this.packEdit, false);
                            ErpSupplierPackActivity.this.setFocus(
                                    ErpSupplierPackActivity.this.skuEdit, true);
                        } else {
                            DialogJst.showError(ErpSupplierPackActivity.this,
                                    msg, 3);
                        }

                    }
                });
    }

    /**
     * This returns exactly what isProducedBatchByDefaultPack returns, so the supplier row check at
     * 181 only differs from its enclosing check if that method can answer differently between two
     * calls.
     */
    private boolean isProducedBatchByDefaultPackOrAllowMultiple() {
        return isProducedBatchByDefaultPack();
    }

    /**
     * Scans are merged per SkuId, so skuInfoList holds at most one entry per SKU. A repeat adds
     * its Qty and appends its ScanSkuId to the existing entry. For example, A×2 then A×3 gives one
     * A×5. isfound stays true only when no entry matched.
     */
    private void addSkuToList(SkuInfo skuInfo) {
        // Data left from a finished batch run is dropped before the first new scan is merged in.
        if (this.needClearPiliangData) {
            resetPlLayout();
            this.needClearPiliangData = false;
        }
        boolean isfound = true;
        for (int i = 0; i < skuInfoList.size(); i++) {
            SkuInfo info = skuInfoList.get(i);
            if (info.SkuId.equals(skuInfo.SkuId)) {
                info.Qty = DecimalUtil.add(info.Qty, skuInfo.Qty);
                info.skuSnsList.add(skuInfo.ScanSkuId);
                isfound = false;
            }
        }
        if (isfound) {
            skuInfoList.add(skuInfo);
        }
    }

    /**
     * Rebuilds every row from skuInfoList and recomputes total from zero. For example, rows of 2
     * and 3.5 give the title 入库清单（5.5）.
     */
    private void updateScanitemInfo() {
        listLayout.removeAllViews();
        total = BigDecimal.ZERO;
        for (int i = 0, size = skuInfoList.size(); i < size; i++) {
            SkuInfo info = skuInfoList.get(i);

            View child = getLayoutInflater().inflate(
                    R.layout.layout_erp_incount_item, null);
            TextView skuIdTxt = child.findViewById(R.id.menu_item_sku);
            TextView colorTxt = child.findViewById(R.id.menu_item_info);
            TextView countTxt = child.findViewById(R.id.menu_item_num);
            ImageView imgItem = child
                    .findViewById(R.id.sku_item_img);
            gotoShowImgAct(info.SkuId, imgItem, false);
            skuIdTxt.setText(info.SkuId);
            colorTxt.setText(info.PropertiesValue);
            countTxt.setText(DecimalUtil.getShowBigDecimal(info.Qty));
            total = DecimalUtil.add(total, info.Qty);

            listLayout.addView(child);
        }
        String str = "入库清单（" + DecimalUtil.getShowBigDecimal(total) + "）";
        totalTxt.setText(str);
    }

    /**
     * 重置批量布局显示
     */
    private void resetPlLayout() {
        // Clears both the data and the views so the next batch run starts empty.
        skuInfoList.clear();
        this.curSkuInfo = null;
        listLayout.removeAllViews();
        totalTxt.setText("入库清单（0）");
        packCountEdit.setText("");
        piliangResultText.setText("");
    }

    private void handleSkuInput() {
        // In batch mode with an empty SKU field and produced batch off, Enter moves on to the box
        // count, but only after a SKU has been shown. With SKU serial numbers the count is forced
        // to 1.
        if (this.isPL && this.skuEdit.getText().toString().equals("") && !this._WMSSetting.EnableProducedBatch) {
            if (!this.skuIdText.getText().equals("")) {
                if (this.isSkuSN) {
                    this.packCountEdit.setText("1");
                }
                setFocus(this.packCountEdit);
                return;
            }
            showToast("请先商品装箱，才能输入箱数");
            return;
        } else if (!this.isByEach ||
                !StringUtil.isNotEmpty(this.qtyEdit.getText().toString())
                || !StringUtil.isEmpty(this.skuEdit.getText().toString().trim()) ||
                JustSP.get().getBoolean("ONE_PACK", false)) {
            goodsIdEnter(this.skuEdit.getText().toString().trim());
            return;
        } else {
            this.skuEdit.setHint("");
            goodsQtyEnter();
        }

    }

    // 根据商品Id获取在该仓库的库存
    private void getSkuBinInfoJson(String skuId) {

        final LoadSkuBinBean loadSkuBinBean = new LoadSkuBinBean();
        loadSkuBinBean.IsInit = false;
        loadSkuBinBean.SkuId = skuId;
        loadSkuBinBean.IsPurchaseInAndToBin = false;
        loadSkuBinBean.ToBinWhIds = new ArrayList<>();
        loadSkuBinBean.ToBinWhIds.add(StringUtil.toInt("1"));
        JustRequestUtil.postWebapi(Small.getContext(),
                "/webapi/WmsApi/SkuBinQuery/LoadAndCalcSkuBinInfos",
                new BaseReqBean(loadSkuBinBean), new DataListener<SkuBinInfoWhIdBean>() {
                    @Override
                    public void onSuccess(int requestCode, BaseResponse<SkuBinInfoWhIdBean> response) {
                        if (response.isSuccess() && response.hasData()) {
                            binStockView.setText(DecimalUtil.getShowBigDecimal(response.data.fromPackQty));
                        }
                    }

                    @Override
                    public void onFailure(int requestCode, BaseResponse<SkuBinInfoWhIdBean> response) {

                    }
                });
    }

    /**
     * Uses the device's default time zone and returns "" only when formatting yields an empty
     * string.
     */
    private String getNowTime() {
        Date dt = new Date(System.currentTimeMillis());
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String binDate = "";
        if (!StringUtil.isEmpty(df.format(dt))) {
            binDate = df.format(dt);
        }
        return binDate;
    }

    /**
     * Every active option adds ",label" and the leading comma is cut off once at the end. For
     * example, batch plus print shows 当前:批量装箱,打印装箱清单. With no options only 当前: is shown.
     */
    private void showSettingInfo() {

        StringBuffer settingBuffer = new StringBuffer();
        settingBuffer.append("当前:");
        StringBuilder qqq = new StringBuilder();
        if (isAffirmBox) {
            qqq.append(",确认装箱");
        }
        // Called on every refresh, this always resets isForbidRoll to true.
        isForbidRoll = true;
        if (isInitPrint) {
            qqq.append(",自动打印装箱");
        }
        if (isPL) {
            qqq.append(",批量装箱");
        }
        if (isQC) {
            qqq.append(",录入质检员");
        }
        if (isPrint) {
            qqq.append(",打印装箱清单");
        }
        // Mixed packing is listed only when produced batch is off.
        if (isMixed && !_WMSSetting.EnableProducedBatch) {
            qqq.append(",混装");
        }
        if (isOutside) {
            qqq.append(",使用系统外部箱号");
        }
        if (isBluePrint) {
            qqq.append(",蓝牙打印");
        }
        if (isNegative) {
            qqq.append(",调整，数量允许负数");
        }
        if (JustSP.get().getBoolean(
                "ONE_PACK", false)) {
            qqq.append(",单箱");
        }
        // This label is hidden while PACK_SEND is on, even when its own flag is set.
        if (JustSP.get().getBoolean("SKU_TOTAL_SKU_QTY", false)
                && !JustSP.get().getBoolean("PACK_SEND", false)) {
            qqq.append(",商品总数+每箱数量");
        }
        if (JustSP.get().getBoolean("SKU_TOTAL_PACK_QTY", false)) {
            qqq.append(",商品总数+箱数");
        }
        if (JustSP.get().getBoolean("SKU_QTY_PACK_QTY", false)) {
            qqq.append(",每箱数量+箱数");
        }
        if (isPurchaseOrderOn()) {
            qqq.append(",采购单号");
        }

        if (isChoosePurchaseOn()) {
            qqq.append(",采购商");
        }

        if (JustSP.get().getBoolean("PACK_SEND", false)) {
            qqq.append(",已有箱号送货");
        }
        String str = qqq.toString();
        if (StringUtil.isNotEmpty(str)) {
            str = str.substring(1);
            settingBuffer.append(str);
        }
        settingTxt.setText(settingBuffer);
    }

}
