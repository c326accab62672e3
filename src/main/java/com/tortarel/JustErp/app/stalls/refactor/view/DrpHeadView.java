/*
 * Header of the drp report screen that inflates its layout and wires three taps: switching
 * supplier, choosing products and starting a barcode scan. It reads and clears state held by the
 * DrpReportController singleton. skuList decides whether a supplier switch must be confirmed,
 * supplierModelList feeds the supplier picker, and choiceSupplierModel gates product selection. A
 * confirmed switch blanks the text fields, clears the controller and then notifies the optional
 * CallBack so the host can refresh.
 */
package com.tortarel.JustErp.app.stalls.refactor.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.stalls.R;
import com.tortarel.JustErp.app.stalls.refactor.activity.addition.ListChoiceActivity;
import com.tortarel.JustErp.app.stalls.refactor.activity.addition.SelectProductListActivity;
import com.tortarel.JustErp.app.stalls.refactor.manager.DataAssembler;
import com.tortarel.JustErp.app.stalls.refactor.manager.DrpReportController;
import com.tortarel.JustErp.app.stalls.refactor.model.SupplierModel;
import com.tortarel.JustErp.lib.logic.model.BillSkuInfo;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.RouterUtil;

import java.util.List;

public class DrpHeadView extends LinearLayout {
    /**
     * Kept from the constructor and cast to Activity for every dialog and screen launch, so the
     * view must be created with an Activity context.
     */
    private Context context;

    private TextView mTvSupplierName;// 供应商名称
    private RelativeLayout mLayoutSupplier;// 布局"选择供应商"
    private EditText mEditRemark;// 备注
    private RelativeLayout mLayoutSelectProduct;// 布局"选择商品"
    private EditText mEditScanSku;// 扫描sku条码
    private ImageView mScanValueBtn;// 扫描二维码按钮

    /**
     * Optional listener told after a confirmed supplier switch wipes the data; when it is null, no
     * one is notified.
     */
    private CallBack callBack;

    public DrpHeadView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public DrpHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Inflates into this LinearLayout before the child lookups, because findViewById finds nothing
     * until the layout is attached. Both constructors route here.
     */
    private void init() {
        LayoutInflater.from(context).inflate(R.layout.view_drp_report_headview_layout, this);
        findView();
        initEvent();
    }

    private void findView() {
        mTvSupplierName = findViewById(R.id.tv_supplierName);
        mLayoutSupplier = findViewById(R.id.layout_supplier);
        mEditRemark = findViewById(R.id.edit_remark);
        mLayoutSelectProduct = findViewById(R.id.layout_selectProduct);
        mEditScanSku = findViewById(R.id.edit_scan_sku);
        mScanValueBtn = findViewById(R.id.scan_value_btn);
    }

    private void initEvent() {
        mLayoutSupplier.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {// 切换供应商
                switchoverSupplier();
            }
        });

        mLayoutSelectProduct.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {// 选择商品
                startChoiceProduct();
            }
        });

        mScanValueBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {// 扫描sku条码
                startScan();
            }
        });
    }

    /**
     * 切换供应商
     */
    private void switchoverSupplier() {
        DrpReportController drpController = DrpReportController.getInstance();
        List<BillSkuInfo> drpOrderModelList = drpController.skuList;
        // The confirm dialog appears only when the controller already holds SKU lines. With a null
        // or empty list there is nothing to lose, so the picker opens directly.
        if (drpOrderModelList != null && drpOrderModelList.size() > 0) {
            DialogJst.sendConfrimMessage((Activity) context, "切换供应商会清空数据，请确认", new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        clearData();
                        startChoiceSuppler();
                    } catch (Exception e) {
                        e.printStackTrace();
                        DialogJst.showError((Activity) context, e, 3);
                    }
                }
            });
        } else {
            startChoiceSuppler();
        }
    }

    /**
     * 开启选择供应商
     */
    private void startChoiceSuppler() {
        DrpReportController drpController = DrpReportController.getInstance();
        List<SupplierModel> supplierModelList = drpController.supplierModelList;
        // With no supplier bound in the controller, an error dialog replaces the picker, which
        // would otherwise open with an empty list.
        if (supplierModelList != null && supplierModelList.size() > 0) {
            // Supplier entries are turned into ItemModel rows by DataAssembler before the list
            // picker opens.
            ListChoiceActivity.open((Activity) context, "选择供应商", 100, DataAssembler.supplierListToItemModelList(supplierModelList));
        } else {
            DialogJst.showError((Activity) context, "没有供应商信息，请先绑定供应商", 2);
        }
    }

    /**
     * 开启选择商品
     */
    private void startChoiceProduct() {
        DrpReportController drpController = DrpReportController.getInstance();
        SupplierModel supplierModel = drpController.choiceSupplierModel;
        // Product choice needs a chosen supplier, because that supplier's value and check_qty are
        // handed to the product list.
        if (supplierModel == null) {
            DialogJst.showError((Activity) context, "请先选择供应商", 2);
        } else {
            // The argument order is value, empty string, check_qty, then 1; reordering would pass
            // the wrong values to SelectProductListActivity.open.
            SelectProductListActivity.open((Activity)context,supplierModel.value,"",supplierModel.check_qty,1);
        }
    }

    /**
     * 开始扫码
     */
    private void startScan() {
        // Opens the scanner through RouterUtil.gotoZxing with 0 as its second argument.
        RouterUtil.gotoZxing(context, 0);
    }


    /**
     * Set this before the user can switch suppliers, or the clear goes unreported.
     */
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        void onClearData();
    }

    /**
     * Lets the host show the chosen supplier's name; clearData resets it to empty.
     */
    public void setSupplierName(String supplierName) {
        mTvSupplierName.setText(supplierName);
    }

    /**
     * Order matters: the fields are blanked and the controller's shared data is cleared before the
     * callback fires, so the host already sees an empty controller inside onClearData.
     */
    private void clearData() {
        mTvSupplierName.setText("");
        mEditRemark.setText("");
        mEditScanSku.setText("");
        DrpReportController.getInstance().clearData();
        if (callBack!=null){
            callBack.onClearData();
        }
    }

}
