/*
 * Provides a pre-sale request form that subclasses extend through the protected initView and
 * initEvent, which onCreate runs in that order after inflating the layout. Address picks from
 * SelectAddressView update the address text and store province, city and district codes in a
 * private ClientDetailModel, which viewDataToModel hands out as a clone. setAllEditFocusAble and
 * setAllBtnClickAble switch the form between editable and read-only. They do this by toggling
 * focus on the edit fields, the save button's visibility and the clickability of the picker rows.
 * onClick does nothing here.
 */
package com.tortarel.JustErp.app.mobile.crm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.crm.model.ClientDetailModel;
import com.tortarel.JustErp.app.mobile.page.ordercenter.view.SelectAddressView;

import java.util.ArrayList;

public class PreSaleRequestBaseActivity extends MobileBaseActivity implements View.OnClickListener {
    protected TextView tvDatePresale, tvClientName, tvStatu, tvAddress, tvCategory, tvImplementArea, tvSeller, tvPreSeller,
            tvDatePresaleActual, tvChangeSystemReason, tvAboutSystemUse;
    protected EditText edNowBusiness, edOrderCountPerday, edWarehouseMass, edChangeSystemReason, edRemark, editAboutSystemUse;
    protected Button btnSave;
    protected RelativeLayout layoutDataPresale, layoutDatePresaleActual, layoutPreSeller;
    protected LinearLayout layoutAddress, layoutCategory, layoutImplement, layoutSeller;
    /**
     * Filled only by the address picker callback here, as region codes rather than display text.
     */
    private ClientDetailModel saveClientDetailModel = new ClientDetailModel();
    public SelectAddressView selectAddressView;
    protected ImageView ivBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pre_sale_request);
        initView();
        initEvent();
    }

    protected void initView() {
        // starViews is created by its field initializer when the activity is constructed, so it
        // already exists here. A flag value of -1 sets every match flag, so both text and content
        // descriptions are searched.
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
        // collect the views marked with the required-field star
        layout.findViewsWithText(starViews, "※", -1);
        tvDatePresale = (TextView) findViewById(R.id.tv_date_presale);
        layoutDataPresale = (RelativeLayout) findViewById(R.id.layout_data_presale);
        tvStatu = (TextView) findViewById(R.id.tv_statu);
        tvClientName = (TextView) findViewById(R.id.tv_client_name);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        layoutAddress = (LinearLayout) findViewById(R.id.layout_address);
        selectAddressView = (SelectAddressView) findViewById(R.id.select_address_view);
        tvCategory = (TextView) findViewById(R.id.tv_category);
        layoutCategory = (LinearLayout) findViewById(R.id.layout_category);
        tvImplementArea = (TextView) findViewById(R.id.tv_implement_area);
        layoutImplement = (LinearLayout) findViewById(R.id.layout_implement);
        edNowBusiness = (EditText) findViewById(R.id.ed_now_business);
        edWarehouseMass = (EditText) findViewById(R.id.ed_warehouse_mass);
        edOrderCountPerday = (EditText) findViewById(R.id.ed_order_count_perday);
        tvSeller = (TextView) findViewById(R.id.tv_seller);
        layoutSeller = (LinearLayout) findViewById(R.id.layout_seller);
        tvPreSeller = (TextView) findViewById(R.id.tv_pre_seller);
        layoutPreSeller = (RelativeLayout) findViewById(R.id.layout_pre_seller);
        tvDatePresaleActual = (TextView) findViewById(R.id.tv_date_presale_actual);
        layoutDatePresaleActual = (RelativeLayout) findViewById(R.id.layout_date_presale_actual);
        editAboutSystemUse = (EditText) findViewById(R.id.edit_about_system_use);
        tvAboutSystemUse = (TextView) findViewById(R.id.tv_about_system_use);
        edChangeSystemReason = (EditText) findViewById(R.id.ed_change_system_reason);
        tvChangeSystemReason = (TextView) findViewById(R.id.tv_change_system_reason);
        edRemark = (EditText) findViewById(R.id.ed_remark);
        btnSave = (Button) findViewById(R.id.btn_save);
        ivBack = (ImageView) findViewById(R.id.top_back_btn);

    }

    protected void initEvent() {
        // Keeps the address row enabled so it can respond to taps.
        layoutAddress.setEnabled(true);
        selectAddressView.setOnOkClickCallBack(new SelectAddressView.onOkClickCallBack() {
            @Override
            public void onOkClick(String provinceCode, String cityCode, String areaCode, String value) {
                tvAddress.setText(value);
                // Only the codes go into the model; the readable value is shown in tvAddress
                // alone.
                saveClientDetailModel.state = provinceCode;
                saveClientDetailModel.city = cityCode;
                saveClientDetailModel.district = areaCode;
            }
        });
    }

    protected void setAllEditFocusAble(boolean focus) {
        // Editable mode shows the save button, and read-only mode removes it from the layout with
        // GONE.
        btnSave.setVisibility(focus ? View.VISIBLE : View.GONE);
        setEditFocusable(focus, edNowBusiness, edWarehouseMass, edOrderCountPerday, editAboutSystemUse, edChangeSystemReason, edChangeSystemReason, edRemark);
    }

    protected void setEditFocusable(boolean focus, EditText... array) {

        // Focusable, focusable-in-touch-mode and clickable are set together. Clearing all three
        // stops a tap from focusing the field.
        for (EditText view : array) {
            view.setFocusable(focus);
            view.setFocusableInTouchMode(focus);
            view.setClickable(focus);
        }
    }

    protected void setAllBtnClickAble(boolean clickAble) {
        setBtnClickAble(clickAble, layoutDataPresale, layoutCategory, layoutAddress, layoutImplement, layoutSeller
                , layoutPreSeller, layoutDatePresaleActual);
    }

    /**
     * Changes only clickability, not the enabled state. Registering a click listener on one of
     * these views afterwards makes it clickable again.
     */
    protected void setBtnClickAble(boolean clickAble, View... viewArray) {
        for (View view : viewArray) {
            view.setClickable(clickAble);
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Returns a clone of the model filled by the address picker.
     */
    public ClientDetailModel viewDataToModel() {
        return this.saveClientDetailModel.clone();
    }

    /**
     * Holds every view under the root layout whose text or description contains the required-field
     * star. It is filled in initView.
     */
    ArrayList<View> starViews = new ArrayList<View>();

}
