/*
 * Edits the production batch details of one SKU and hands them back to the calling screen as an
 * activity result. The incoming extras supply the batch number, both dates, supplier, shelf life
 * and batch-format settings, and initValue shows them once the views are bound. The user enters a
 * batch number, picks a date with TimeSelector and checks the supplier code against the server.
 * Confirming puts batch, supplier and both dates into the result Intent. The ENDDATE_PRODUCTDATE
 * setting decides whether the single date field, and mDate behind it, is the end date or the
 * production date; each date check and the final conversion in update branch on it.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.common.util.TimeSelector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ErpBatchInfoActivity extends ErpBaseActivity {

    private TextView titleTxt;
    private View gysLayout;
    private TextView tv_product_date_title;

    public EditText et_supplier_name; //供应商

    public EditText ed_product_num; //生产批次号

    private TextView tv_product_date;

    private View confirmBtn;
    private View resetBtn;

    /**
     * Hold the values that update() returns; they start from the incoming extras and change as the
     * user enters data. mDate is the one date on screen: the end date when ENDDATE_PRODUCTDATE is
     * on, otherwise the production date.
     */
    private String mSkutId = "";
    private String mBatchId = "";
    private String mCreated = "";
    private String mEndDate = "";
    private String mDate = "";
    private int mSupplierId = 0;
    /**
     * Shelf life from the extras, 0 when absent; it is only read by the check that blocks entry
     * when no date can be derived from the batch number.
     */
    private int ShelfLife = 0;
    private String mSupplierName = "";

    /**
     * With mProductionBatchFormat, this selects the TimeSelector mode and how a partial pick is
     * padded into a full yyyy-MM-dd date.
     */
    private boolean mIsEnableProductionBatch=false;

    private String mProductionBatchFormat="";

    /**
     * Replaced with a new instance on each showTimeSelector call, so its handler always closes
     * over the current fields.
     */
    public TimeSelector timeSelector;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before initComponse looks up views, and initComponse must
        // run before initValue writes into them.
        setContentView(R.layout.activity_erp_batchinfo);

        initComponse();

        initValue();

    }

    private void initValue(){
        titleTxt.setText("生产批次信息");
        mSkutId = getIntent().getStringExtra("sku_id");
        mBatchId = getIntent().getStringExtra("batch_id");
        mCreated =getIntent().getStringExtra("created");
        mEndDate = getIntent().getStringExtra("end_date");
        ShelfLife = getIntent().getIntExtra("ShelfLife",0);
        // Picks which of the two incoming dates fills the single date field, matching the title
        // label set in initComponse.
        mDate = mSp.getJustSettingBoolean("ENDDATE_PRODUCTDATE", false)?mEndDate:mCreated;
        mSupplierName = getIntent().getStringExtra("supplier_name");
        mSupplierId = getIntent().getIntExtra("supplier_id", 0);
        mIsEnableProductionBatch =getIntent().getBooleanExtra("IsEnableProductionBatch",false);
        mProductionBatchFormat=getIntent().getStringExtra("ProductionBatchFormat");
        // An empty batch id means no batch exists yet, so any date or supplier in the extras is
        // dropped instead of shown.
        if(StringUtil.isEmpty(mBatchId)){
            mDate = "";
            mSupplierName = "";
            mSupplierId = 0;
            tv_product_date.setText("");
            et_supplier_name.setText("");

        }else{
            tv_product_date.setText(formatProductionBatch(mDate, mIsEnableProductionBatch,mProductionBatchFormat));
            et_supplier_name.setText(mSupplierName);
        }

        // The supplier row is shown only under rule 2, the same rule that makes a supplier
        // mandatory on confirm.
        if(_WMSSetting.ProducedBatchWarehouseRules != 2){
            findViewById(R.id.rl_supplier).setVisibility(View.GONE);
        }

        setFocus(et_supplier_name, true);
        // The batch field is filled and focused last, after the supplier field.
        ed_product_num.setText(mBatchId);
        setFocus(ed_product_num, true);

    }

    private void initComponse(){
        titleTxt =(TextView) findViewById(R.id.top_title);
        gysLayout = findViewById(R.id.incount_gyc_layout);

        et_supplier_name = (EditText) findViewById(R.id.et_supplier_name);

        ed_product_num = (EditText) findViewById(R.id.ed_product_num);

        tv_product_date = (TextView) findViewById(R.id.tv_product_date);

        confirmBtn=findViewById(R.id.confirm_btn);
        resetBtn=findViewById(R.id.reset_btn);

        tv_product_date_title=(TextView) findViewById(R.id.tv_product_date_title);
        // Relabels the date title when the field holds an end date rather than a production date.
        if (mSp.getJustSettingBoolean("ENDDATE_PRODUCTDATE", false)){
            tv_product_date_title.setText("截止日期");
        }
        
        addEditChangTextListener(et_supplier_name);

        confirmBtn.setOnClickListener(btnClick);
        resetBtn.setOnClickListener(btnClick);
        tv_product_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showTimeSelector();
            }
        });


        ed_product_num.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v,int actionId, KeyEvent event) {

                // Enter in the batch field: an empty value shows an error and stops, otherwise the
                // text becomes mBatchId and a date is looked for from it.
                if(isKeyEnter(actionId, event)){
                    String text = ed_product_num.getText().toString();
                    if (StringUtil.isEmpty(text)) {
                        DialogJst.showError(mBaseActivity, "生产批次号不能为空", 3);
                        return true;
                    }
                    mBatchId = text;

                    String productDate = checkProductDate(mBatchId);

                    if(!StringUtil.isEmpty(productDate)) {
                        String currentDate  = new SimpleDateFormat("yyyyMMdd").format(new Date());

                        // Removing the dashes from yyyy-MM-dd gives a yyyyMMdd digit string, so
                        // comparing them as numbers follows calendar order. It assumes only digits
                        // remain.
                        String cDate = productDate.replaceAll("-","");
                        // These toasts only warn; the date is still accepted and the flow
                        // continues.
                        if(mSp.getJustSettingBoolean("ENDDATE_PRODUCTDATE", false) && Long.valueOf(currentDate) > Long.valueOf(cDate)){
                            showToast("录入截止日期时不能小于当天");
                        }
                        if(!mSp.getJustSettingBoolean("ENDDATE_PRODUCTDATE", false) && Long.valueOf(currentDate) < Long.valueOf(cDate)){
                            showToast("录入生产日期时不能大于当天");
                        }

                        // When a batch format other than full year-month-day is set, the derived
                        // date is not used and the picker opens so the user chooses at that
                        // format's precision.
                        if(mIsEnableProductionBatch && !StringUtil.isEmpty(mProductionBatchFormat) && !mProductionBatchFormat.equalsIgnoreCase("年月日")){
                            showTimeSelector();
                            return  true;
                        }else {
                            tv_product_date.setText(productDate);
                            mDate = tv_product_date.getText().toString();
                            // 入库操作 依据规则！ 供应商必须录入
                            if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
                                setFocusAndSetText(et_supplier_name, mSupplierName);
                            }
                        }
                    }else {
                        /*当天店铺要求录入生产批次，但是商品没有设置保质期的话，弹出提示*/
                        if(mSp.getJustSettingBoolean("ENDDATE_PRODUCTDATE", false) && _WMSSetting.EnableProducedBatch
                                && mIsEnableProductionBatch &&  ShelfLife == 0){
                            DialogJst.showError(mBaseActivity, "请先设置保质期", 3);
                            return  true;
                        }
                        setFocus(tv_product_date,true);
                        showTimeSelector();
                    }


                }
                // Returning true in every path consumes the editor action, including keys that are
                // not Enter.
                return true;
            }
        });

        et_supplier_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v,int actionId, KeyEvent event) {
                if(isKeyEnter(actionId, event)){
                    String text = et_supplier_name.getText().toString();
                    if (StringUtil.isEmpty(text)) {
                        DialogJst.showError(mBaseActivity, "供应商不能为空", 3);
                        return true;
                    }
                    // Sends the typed supplier code to the server. On failure the field is
                    // cleared; on success the id and name from the reply replace the typed text.
                    // mSupplierName changes only here, so text typed without pressing Enter never
                    // reaches the confirm check or the result.
                    List<Object> list = new ArrayList<Object>();
                    list.add(text);
                    post("/app/wms/InCount/InCount.aspx", "CheckSupplierCode", list, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            AjaxInfo info = (AjaxInfo) msg.obj;
                            if (!info.IsSuccess) {
                                et_supplier_name.setText("");
                            }else{
                                JSONObject obj = (JSONObject) info.Obj;
                                mSupplierId = obj.getIntValue("id");
                                mSupplierName = StringUtil.getString(obj,"name", "");
                                et_supplier_name.setText(mSupplierName);
                            }
                        }
                    });
                }
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Opens the date picker. Its result handler stores the pick in mDate, shows it, warns about
     * the date range and, under rule 2, moves focus to the supplier field.
     */
    public void showTimeSelector(){
        if(timeSelector==null){
            timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
                @Override
                public void handle(String date) {
                    mDate = date;
                    // Pads partial picks to a full date: a year-only format appends "-01-01" and a
                    // year-month format appends "-01", so the dash removal below always yields
                    // eight digits.
                    if(mIsEnableProductionBatch && mProductionBatchFormat != null){
                        if(mProductionBatchFormat.equalsIgnoreCase("年")){
                            mDate = date+"-01-01";
                        }else if(mProductionBatchFormat.equalsIgnoreCase("年月")){
                            mDate = date+"-01";
                        }
                    }
                    String currentDate  = new SimpleDateFormat("yyyyMMdd").format(new Date());
                    tv_product_date.setText(mDate);

                    String cDate = mDate.replaceAll("-","");
                    if(mSp.getJustSettingBoolean("ENDDATE_PRODUCTDATE", false) && Long.valueOf(currentDate) > Long.valueOf(cDate)){
                        showToast("录入截止日期时不能小于当天");
                    }
                    if(!mSp.getJustSettingBoolean("ENDDATE_PRODUCTDATE", false) && Long.valueOf(currentDate) < Long.valueOf(cDate)){
                        showToast("录入生产日期时不能大于当天");
                    }

                    // 入库操作 依据规则！ 供应商必须录入
                    if(_WMSSetting.ProducedBatchWarehouseRules== 2){
                        setFocusAndSetText(et_supplier_name, mSupplierName);
                    }

                }
            }, "");
        }else {
            timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
                @Override
                public void handle(String date) {
                    mDate = date;
                    if(mIsEnableProductionBatch && mProductionBatchFormat != null){
                        if(mProductionBatchFormat.equalsIgnoreCase("年")){
                            mDate = date+"-01-01";
                        }else if(mProductionBatchFormat.equalsIgnoreCase("年月")){
                            mDate = date+"-01";
                        }
                    }
                    String currentDate  = new SimpleDateFormat("yyyyMMdd").format(new Date());
                    tv_product_date.setText(mDate);
                    String cDate = mDate.replaceAll("-","");
                    if(mSp.getJustSettingBoolean("ENDDATE_PRODUCTDATE", false) && Long.valueOf(currentDate) > Long.valueOf(cDate)) {
                        showToast("录入截止日期时不能小于当天");
                    }
                    if(!mSp.getJustSettingBoolean("ENDDATE_PRODUCTDATE", false) && Long.valueOf(currentDate) < Long.valueOf(cDate)){
                        showToast("录入生产日期时不能大于当天");
                    }
                    // 入库操作 依据规则！ 供应商必须录入
                    if(_WMSSetting.ProducedBatchWarehouseRules == 2){
                        setFocusAndSetText(et_supplier_name, mSupplierName);
                    }

                }
            }, "");
        }
        // The mode matches the padding in the handler. When batch entry is disabled or the format
        // is null, no mode is set and TimeSelector keeps its own default.
        if(mIsEnableProductionBatch && mProductionBatchFormat != null){
            if(mProductionBatchFormat.equalsIgnoreCase("年")){
                timeSelector.setMode(TimeSelector.MODE.Y);
            }else if(mProductionBatchFormat.equalsIgnoreCase("年月")){
                timeSelector.setMode(TimeSelector.MODE.YM);
            }else {
                timeSelector.setMode(TimeSelector.MODE.YMD);
            }
        }
        // The picker opens on the date now shown, which may be empty.
        String date = tv_product_date.getText().toString();
        timeSelector.show(date);

    }


    /**
     * Handles both buttons: confirm checks that a supplier is present under rule 2 before asking,
     * and reset asks before clearing.
     */
    View.OnClickListener btnClick=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v.getId() == confirmBtn.getId()){
                    // 入库操作 依据规则！ 供应商必须录入
                if((_WMSSetting.ProducedBatchWarehouseRules == 2  && StringUtil.isEmpty(mSupplierName))){
                    DialogJst.showError(mBaseActivity, "供应商不能为空", 3);
                    return;
                }
                showLayoutDialog("确认修改?", "update");

            } else if (v == resetBtn){
                showLayoutDialog("是否重置?", "reset");
            }
        }
    };

    /**
     * Shows a confirm/cancel dialog; type chooses the action run after dismissal. A type other
     * than "update" or "reset" leaves the commit button doing nothing, and the dialog stays open.
     */
    private void showLayoutDialog(String text, String type){

        View layout = LayoutInflater.from(this).inflate(R.layout.custom_dialog_layout,null);
        TextView tv_show = (TextView) layout.findViewById(R.id.text_content);
        Button bt_commit = (Button) layout.findViewById(R.id.btn_commit);
        Button bt_cannel = (Button) layout.findViewById(R.id.btn_cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        AlertDialog dialog = builder.create();
        tv_show.setText(text);
        bt_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type.equalsIgnoreCase("update")){
                    dialog.dismiss();
                    update();
                }else if(type.equalsIgnoreCase("reset")){
                    dialog.dismiss();
                    reset();
                }
            }
        });
        bt_cannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }



    /**
     * The batch number is read again from the field because it may have been edited without
     * pressing Enter.
     */
    private void update() {
        if (!StringUtil.isEmpty(ed_product_num.getText().toString())) {
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            mBatchId = ed_product_num.getText().toString();
            bundle.putString("batch_id", mBatchId);
            bundle.putInt("supplier_id", mSupplierId);
            bundle.putString("supplier_name", mSupplierName);
            bundle.putString("sku_id", mSkutId);
            // Only one date was entered, so the other is derived from the SKU and that date: in
            // end-date mode mDate is the end date and the production date is computed, otherwise
            // the reverse.
            if(mSp.getJustSettingBoolean("ENDDATE_PRODUCTDATE", false)){
                mCreated = getProductDate(mSkutId, mDate);
                mEndDate = mDate;
            }else {
                mCreated = mDate;
                mEndDate = getEndDate(mSkutId, mDate);
            }
            bundle.putString("created", mCreated);
            bundle.putString("end_date", mEndDate);
            // The bundle keys match the extras read in initValue, so the caller can pass the
            // result straight back in later.
            data.putExtras(bundle);
            setResult(RESULT_OK, data);
            finish();
        } else {
            DialogJst.showError(mBaseActivity, "生产批次号不能为空", 3);
        }
    }

    /**
     * Clears the batch, dates and supplier and returns focus to the batch field; SKU, shelf life
     * and format settings are kept.
     */
    private void reset() {

        playEnd();
        mBatchId ="";
        mCreated = "";
        mEndDate = "";
        mDate = "";
        mSupplierName ="";
        mSupplierId = 0;
        tv_product_date.setText(mDate);
        et_supplier_name.setText(mSupplierName);
        this.setFocusAndSetText(ed_product_num, mBatchId);

    }

    /**
     * Supplies the fixed tag for the getEachTag hook declared by ErpBaseActivity.
     */
    @Override
    public String getEachTag() {
        return "INVENTORY_EACH";
    }


}
