/*
 * Binds the client detail screen's views for the owning activity, switches them between read-only,
 * edit and new-client modes, and moves data between the screen and a ClientDetailModel. initView
 * looks up every view and then wires the listeners, so it must run before switchEditView,
 * initViewData or viewDataToModel; initPicker builds the three pickers from a controller's lists.
 * A working model, saveClientDetailModel, is shared state: address, sex, source and region choices
 * write straight into it, initViewData replaces it with a clone of the loaded model, and
 * viewDataToModel copies the text fields in before handing back a clone. Choices made before
 * initViewData are therefore discarded when it replaces the working model.
 */
package com.tortarel.JustErp.app.mobile.crm.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.OptionPicker;
import cn.qqtheme.framework.picker.SinglePicker;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.crm.activity.ClientDetailManagerActivity;
import com.tortarel.JustErp.app.mobile.crm.activity.MainCategoryListActivity;
import com.tortarel.JustErp.app.mobile.crm.manager.ClientDetailInfoController;
import com.tortarel.JustErp.app.mobile.crm.model.ClientDetailModel;
import com.tortarel.JustErp.app.mobile.crm.model.ClientModel;
import com.tortarel.JustErp.app.mobile.crm.model.CustomerSourceModel;
import com.tortarel.JustErp.app.mobile.crm.model.RegionModel;
import com.tortarel.JustErp.app.mobile.page.ordercenter.view.SelectAddressView;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.MPopWindow;

import java.util.Arrays;
import java.util.Collections;

public class ClientDetailViewHolder {

    public MPopWindow handleWindow;
    /**
     * Indexed by the issigned code: getSignText maps 0 to 3 onto these labels in this order.
     */
    static final String[] signList = new String[]{"未签约", "已签约", "提交合同", "作废"};
    /**
     * Looked up by getSourceIndex to turn the stored source string into a picker position; entries
     * are compared with equals, so the text must match the stored value exactly.
     */
    static final String[] sourceList = new String[]{"陌拜", "实施转介绍", "市场部开发", "自然流量", "渠道商", "渠道部", "技术转介绍"};

    public EditText editClientName, editAlias, editDuty, editAddressDetail, editLinkmanName, editPhoneNum, editRemark, editOccupyManName;
    public TextView tvIllegalClientName, tvGrade, tvSignStatus, tvMainProduct, tvAddress, tvSource, tvOtherTitle;
    public TextView tvIllegalLinkmanName, tvIllegalPhoneNum;
    public LinearLayout layoutPhone, layoutGrade, layoutSource, layoutAddress, layoutSignStatus, layoutMainProduct, layoutRegion, layoutOccupy;
    ImageView imageGrade, imageAddress;
    public ImageView imageSource;
    public ImageView imagePhone;
    public TextView topTitle, mTvStar1, mTvStar2, mTvStar3, mTvStar4, mTvStar5;
    public TextView mTvStar6, mTvStar7, mTvStar8, tvStar9, tvStar10, tvStar12;
    public Button btnSubmit;
    public ImageView top_right_btn3;
    public ClientModel clientModel;
    public RadioGroup groupSexType;
    public RelativeLayout layoutClientName;
    public SelectAddressView selectAddressView;
    /**
     * Supplies the views, operationMode for the click-time read-only checks, resources and
     * startActivity, and receives submit clicks as their listener.
     */
    ClientDetailManagerActivity activity;
    public OptionPicker gradePicker;
    public SinglePicker<CustomerSourceModel> sourceTypePicker;
    private ClientDetailInfoController clientDetailInfoController;

    /**
     * Working copy that collects user edits; listeners write into it directly and viewDataToModel
     * fills the remaining fields from the views.
     */
    private ClientDetailModel saveClientDetailModel;
    private String source;
    /**
     * Sign status kept from the loaded model and written back unchanged by viewDataToModel; no
     * view here edits it.
     */
    private int issigned;
    ImageView image_mainProduct;
    TextView tv_region;
    ImageView image_region;
    public SinglePicker<RegionModel> regionModelPicker;

    /**
     * Starts with an empty working model so the pick and address listeners have a target even when
     * no existing client is loaded, as in new-client mode.
     */
    public ClientDetailViewHolder(ClientDetailManagerActivity activity, ClientDetailInfoController clientDetailInfoController) {
        this.activity = activity;
        this.clientDetailInfoController = clientDetailInfoController;
        saveClientDetailModel = new ClientDetailModel();
    }

    public void initView() {
        topTitle = findViewById(R.id.top_title);
        btnSubmit = findViewById(R.id.btn_submit);
        top_right_btn3 = findViewById(R.id.top_right_btn3);
        // Submit clicks go to the activity's own onClick rather than to this holder.
        btnSubmit.setOnClickListener(activity);
        editClientName = findViewById(R.id.edit_clientName);
        tvIllegalClientName = findViewById(R.id.tv_illegal_clientName);
        editAlias = findViewById(R.id.edit_alias);
        tvGrade = findViewById(R.id.tv_grade);
        tvSignStatus = findViewById(R.id.tv_signStatus);
        tvMainProduct = findViewById(R.id.tv_mainProduct);
        tvAddress = findViewById(R.id.tv_address);
        editAddressDetail = findViewById(R.id.edit_addressDetail);
        editLinkmanName = findViewById(R.id.edit_linkmanName);
        tvIllegalLinkmanName = findViewById(R.id.tv_illegal_linkmanName);
        editPhoneNum = findViewById(R.id.tv_phoneNum);
        tvIllegalPhoneNum = findViewById(R.id.tv_illegal_phoneNum);
        editDuty = findViewById(R.id.edit_duty);
        editOccupyManName = findViewById(R.id.edit_occupyManName);

        selectAddressView = findViewById(R.id.select_address_view);
        layoutAddress = findViewById(R.id.layout_address);
        layoutPhone = findViewById(R.id.layout_phone);
        layoutGrade = findViewById(R.id.layout_grade);
        layoutSignStatus = findViewById(R.id.layout_signStatus);
        tvOtherTitle = findViewById(R.id.tv_otherTitle);
        layoutOccupy = findViewById(R.id.layout_occupy);

        layoutClientName = findViewById(R.id.layout_clientName);
        imageGrade = findViewById(R.id.image_grade);
        imageAddress = findViewById(R.id.image_address);

        editRemark = findViewById(R.id.edit_remark);
        groupSexType = findViewById(R.id.group_sexType);
        tvStar9 = findViewById(R.id.tv_star9);
        layoutSource = findViewById(R.id.layout_source);
        tvStar10 = findViewById(R.id.tv_star10);
        tvSource = findViewById(R.id.tv_source);
        imageSource = findViewById(R.id.image_source);

        image_mainProduct = findViewById(R.id.image_mainProduct);
        tv_region = findViewById(R.id.tv_region);
        image_region = findViewById(R.id.image_region);
        layoutMainProduct = findViewById(R.id.layout_mainProduct);
        layoutRegion = findViewById(R.id.layout_region);

        mTvStar1 = findViewById(R.id.tv_star1);
        mTvStar2 = findViewById(R.id.tv_star2);
        mTvStar3 = findViewById(R.id.tv_star3);
        mTvStar4 = findViewById(R.id.tv_star4);
        mTvStar5 = findViewById(R.id.tv_star5);
        mTvStar6 = findViewById(R.id.tv_star6);
        mTvStar7 = findViewById(R.id.tv_star7);
        mTvStar8 = findViewById(R.id.tv_star8);
        tvStar12 = findViewById(R.id.tv_star12);
        imagePhone = findViewById(R.id.image_phone);

        // The top-right more button is shown here; visibleView later hides it only in new-client
        // mode.
        top_right_btn3.setImageResource(R.drawable.wholesale_more);
        top_right_btn3.setVisibility(View.VISIBLE);
        // Listeners are attached last because they reference views assigned above.
        initEvent();
    }

    private void initEvent() {
        selectAddressView.setOnOkClickCallBack(new SelectAddressView.onOkClickCallBack() {
            @Override
            public void onOkClick(String provinceId, String cityId, String districtId, String address) {
                tvAddress.setText(address);
                // Only the three ids go into the model; the readable address string is shown in
                // tvAddress but not stored.
                saveClientDetailModel.state = provinceId;
                saveClientDetailModel.city = cityId;
                saveClientDetailModel.district = districtId;

            }
        });

        layoutGrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGradeWheelPicker();
            }
        });
        groupSexType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {     //性别选择监听
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id, including -1 when the group is cleared, leaves the
                // previous sex value in place.
                if (checkedId == R.id.radio_sexMan) {
                    saveClientDetailModel.sex = "男";
                } else if (checkedId == R.id.radio_sexWomen) {
                    saveClientDetailModel.sex = "女";
                }
            }
        });
        layoutSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        imagePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read when the icon is tapped, so the dialog text and the dial
                // intent both use that snapshot even if the field changes afterward.
                final String phoneNum = editPhoneNum.getText().toString();
                DialogJst.sendConfrimMessage(activity, "拨打手机号：" + phoneNum + " ?", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Runs once the confirm dialog posts to this handler; ACTION_DIAL opens
                        // the dialer prefilled with the number and does not place the call itself.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + phoneNum));
                        activity.startActivity(intent);
                    }
                });
            }
        });

        layoutMainProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row is not disabled by enabledView, so read-only mode is enforced here by
                // checking the activity's current mode at click time.
                if (activity.operationMode == 0) {        //为只读状态
                    return;
                }
                // Hands the controller's product category list to the category screen.
                MainCategoryListActivity.open(activity, clientDetailInfoController.productCategoryModelList);
            }
        });

        layoutRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same click-time read-only guard as the main product row.
                if (activity.operationMode == 0) {        //为只读状态
                    return;
                }
                showRegionModelPicker();
            }
        });

    }

    /**
     * Does nothing until initPicker has built the picker.
     */
    private void showGradeWheelPicker() {
        if (gradePicker != null) {
            gradePicker.show();
        }
    }

    /**
     * Preselects the row for the stored source before showing; unlike the other show methods it
     * has no null check, so initPicker must have run first.
     */
    private void showSourceWheelPicker() {
        sourceTypePicker.setSelectedIndex(getSourceIndex(source));
        sourceTypePicker.show();
    }

    private void showRegionModelPicker() {
        if (regionModelPicker != null) {
            regionModelPicker.show();
        }
    }


    /**
     * Builds the grade picker from four fixed levels and the source and region pickers from the
     * given controller's lists, which may be a different controller from the one passed to the
     * constructor.
     */
    public void initPicker(ClientDetailInfoController clientDetailInfoController) {
        gradePicker = new OptionPicker(activity, new String[]{
                "VIP", "A", "B", "C"
        });
        gradePicker.setCanceledOnTouchOutside(false);
        gradePicker.setDividerRatio(0.0F);
        // Starts on the first level, VIP, whatever grade is currently shown.
        gradePicker.setSelectedIndex(0);
        gradePicker.setCycleDisable(true);
        gradePicker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
                // Grade is kept only as text in tvGrade; viewDataToModel copies it into cuslevel.
                tvGrade.setText(item);
            }
        });

        sourceTypePicker = new SinglePicker<>(activity, clientDetailInfoController.customerSourceModelList);
        sourceTypePicker.setCanceledOnTouchOutside(false);
        sourceTypePicker.setDividerRatio(0.0F);
        sourceTypePicker.setCycleDisable(true);
        sourceTypePicker.setOnItemPickListener(new SinglePicker.OnItemPickListener<CustomerSourceModel>() {
            @Override
            public void onItemPicked(int index, CustomerSourceModel item) {
                tvSource.setText(item.Name);
                // The display uses the Name, while the model stores the Code.
                saveClientDetailModel.source = item.Code;
            }
        });


        regionModelPicker = new SinglePicker<>(activity, clientDetailInfoController.regionModelList);
        regionModelPicker.setCanceledOnTouchOutside(false);
        regionModelPicker.setDividerRatio(0.0F);
        regionModelPicker.setCycleDisable(true);
        regionModelPicker.setOnItemPickListener(new SinglePicker.OnItemPickListener<RegionModel>() {
            @Override
            public void onItemPicked(int index, RegionModel item) {
                tv_region.setText(item.text);
                // Concatenating with an empty string turns the id into the string field the model
                // holds.
                saveClientDetailModel.saler_area_id = item.id + "";
            }
        });
    }

    /**
     * 切换View模式：0 为详情（只读），1 为编辑，2 为新增
     *
     * @param operationMode
     */
    public void switchEditView(int operationMode) {
        // Each step branches on the same mode value; a value outside 0 to 2 leaves the title
        // unchanged and is treated like read-only by the other two steps.
        setTitle(operationMode);
        visibleView(operationMode);
        enabledView(operationMode);
    }

    private void setTitle(int operationMode) {
        switch (operationMode) {
            case 0:
                activity.initTitleLayout("客户详情");
                break;
            case 1:
                activity.initTitleLayout("客户详情");
                break;
            case 2:
                activity.initTitleLayout("新增客户");
                break;
        }
    }

    private void visibleView(int operationMode) {
        // Mode 0 leaves layoutOccupy and the more button as they were and hides all edit cues;
        // modes 1 and 2 show them.
        boolean visible = false;
        switch (operationMode) {
            case 0:
                break;
            case 1:
                layoutOccupy.setVisibility(View.GONE);
                top_right_btn3.setVisibility(View.VISIBLE);
                visible = true;
                break;
            case 2:
                layoutOccupy.setVisibility(View.GONE);
                top_right_btn3.setVisibility(View.GONE);
                visible = true;
                break;
        }
        // The dial icon is the inverse of the edit cues, shown only when reading, so tapping it
        // while editing a number cannot start a call.
        imagePhone.setVisibility(visible ? View.GONE : View.VISIBLE);
        // Every star marker, arrow icon and the submit button below follow the same flag.
        mTvStar1.setVisibility(visible ? View.VISIBLE : View.GONE);
        mTvStar2.setVisibility(visible ? View.VISIBLE : View.GONE);
        mTvStar3.setVisibility(visible ? View.VISIBLE : View.GONE);
        mTvStar4.setVisibility(visible ? View.VISIBLE : View.GONE);
        mTvStar5.setVisibility(visible ? View.VISIBLE : View.GONE);
        mTvStar6.setVisibility(visible ? View.VISIBLE : View.GONE);
        mTvStar7.setVisibility(visible ? View.VISIBLE : View.GONE);
        mTvStar8.setVisibility(visible ? View.VISIBLE : View.GONE);
        tvStar9.setVisibility(visible ? View.VISIBLE : View.GONE);
        tvStar10.setVisibility(visible ? View.VISIBLE : View.GONE);
        tvStar12.setVisibility(visible ? View.VISIBLE : View.GONE);

        imageGrade.setVisibility(visible ? View.VISIBLE : View.GONE);
        imageAddress.setVisibility(visible ? View.VISIBLE : View.GONE);
        imageSource.setVisibility(visible ? View.VISIBLE : View.GONE);
        image_mainProduct.setVisibility(visible ? View.VISIBLE : View.GONE);
        image_region.setVisibility(visible ? View.VISIBLE : View.GONE);

        btnSubmit.setVisibility(visible ? View.VISIBLE : View.GONE);


    }

    private void enabledView(int operationMode) {
        // The false default covers unknown modes, which end up with every listed field disabled
        // while the client name keeps its previous state.
        boolean enabled = false;
        switch (operationMode) {
            case 0:
                enabled = false;
                editClientName.setEnabled(false);
                break;
            case 1:
                enabled = true;
                // An existing client's name cannot be changed in edit mode; it and the sign status
                // are tinted with color_13.
                editClientName.setEnabled(false);
                // Clickability stays off even though the shared setEnabled call below enables this
                // row, so taps on the sign status are not delivered.
                layoutSignStatus.setClickable(false);
                editClientName.setTextColor(activity.getResources().getColor(R.color.color_13));
                tvSignStatus.setTextColor(activity.getResources().getColor(R.color.color_13));
                break;
            case 2:
                enabled = true;
                editClientName.setEnabled(true);
                break;
        }
        // The same flag goes to every remaining field; the main product and region rows are not in
        // this list and rely on their click-time checks.
        editAlias.setEnabled(enabled);
        tvMainProduct.setEnabled(enabled);
        editAddressDetail.setEnabled(enabled);
        editLinkmanName.setEnabled(enabled);
        editPhoneNum.setEnabled(enabled);
        editDuty.setEnabled(enabled);
        editOccupyManName.setEnabled(enabled);
        layoutAddress.setEnabled(enabled);
        layoutGrade.setEnabled(enabled);
        layoutSignStatus.setEnabled(enabled);
        layoutSource.setEnabled(enabled);
        editRemark.setEnabled(enabled);
    }

    public void initViewData(ClientDetailModel clientDetailModel) {
        editClientName.setText(clientDetailModel.cus_buyer_id);
        editAlias.setText(clientDetailModel.name);
        tvGrade.setText(clientDetailModel.cuslevel);
        tvSignStatus.setText(getSignText(clientDetailModel.issigned));
        // State, city and district are joined with commas, e.g. values a, b and c show as "a,b,c".
        tvAddress.setText(clientDetailModel.state + "," + clientDetailModel.city + "," + clientDetailModel.district);
        editAddressDetail.setText(clientDetailModel.address);
        editLinkmanName.setText(clientDetailModel.contacter);
        editPhoneNum.setText(clientDetailModel.phone);
        editDuty.setText(clientDetailModel.duties);
        editOccupyManName.setText(clientDetailModel.ownername);
        tv_region.setText(clientDetailModel.saler_area_name);
        tvMainProduct.setText(clientDetailModel.product_category);
        editRemark.setText(clientDetailModel.remark);
        // An empty sex leaves the radio group as it was; any non-empty value other than the male
        // label checks the female button.
        if (!StringUtil.isEmpty(clientDetailModel.sex)) {
            if (clientDetailModel.sex.equals("男")) {
                groupSexType.check(R.id.radio_sexMan);
            } else {
                groupSexType.check(R.id.radio_sexWomen);
            }
        }

        // Sign status and source are kept apart from the working model, for the source picker
        // preselection and for writing back in viewDataToModel.
        issigned = clientDetailModel.issigned;
        source = clientDetailModel.source;
        // Checking a radio button above fires the sex listener into the old working model;
        // replacing it afterwards makes the loaded model's values win.
        saveClientDetailModel = clientDetailModel.clone();
    }


    /**
     * Copies every text field into the working model, restores the kept sign status and clears
     * four fields, while picker choices already stored in the working model stay; repeated calls
     * keep building on the same instance.
     */
    public ClientDetailModel viewDataToModel() {
        saveClientDetailModel.cus_buyer_id = getTextViewText(editClientName);
        saveClientDetailModel.name = getTextViewText(editAlias);
        saveClientDetailModel.cuslevel = getTextViewText(tvGrade);
        saveClientDetailModel.issigned = issigned;
        saveClientDetailModel.address = getTextViewText(editAddressDetail);
        saveClientDetailModel.contacter = getTextViewText(editLinkmanName);
        saveClientDetailModel.phone = getTextViewText(editPhoneNum);
        saveClientDetailModel.duties = getTextViewText(editDuty);
        saveClientDetailModel.remark = getTextViewText(editRemark);
        saveClientDetailModel.product_category = getTextViewText(tvMainProduct);

        // The region name is cleared while saler_area_id from the region picker stays.
        saveClientDetailModel.saler_area_name = null;
        saveClientDetailModel.status = null;
        saveClientDetailModel.created = null;
        saveClientDetailModel.buyer_id = null;

        // Returns clone() of the working model rather than the instance this holder keeps writing
        // to.
        return saveClientDetailModel.clone();
    }

    /**
     * Codes 0 to 3 map to signList; any code above 3 gets a fixed fallback label.
     */
    private String getSignText(int index) {
        if (index > 3) {
            return "未知";
        } else {
            return signList[index];
        }
    }

    /**
     * An empty or null source gives 0, and a source not in sourceList gives indexOf's -1, which
     * Math.max raises to 0; e.g. the third entry gives 2.
     */
    private int getSourceIndex(String source) {
        if (StringUtil.isEmpty(source)) {
            return 0;
        }
        return Math.max(0, Arrays.asList(sourceList).indexOf(source));
    }

    /**
     * Converts the CharSequence to a String; an empty field gives an empty string.
     */
    private String getTextViewText(TextView textView) {
        return textView.getText().toString();
    }

    /**
     * The return type is inferred from the assignment, so a layout view of another class fails
     * with ClassCastException at that assignment.
     */
    private <T extends View> T findViewById(int id) {
        return activity.findViewById(id);
    }

}
