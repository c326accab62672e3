/*
 * Activity screen that edits a pre-sale search filter and hands it back to the caller. onCreate
 * reads a PreSaleRequestModel extra, builds the views and copies its fields into them. The user
 * then edits text fields, picks a region through CommonListActivity, a date type through a popup,
 * and start and end dates through a shared TimeSelector. On commit, save builds a fresh model from
 * what the views currently show, maps the date-type label and the checked status box back to
 * request codes, and finishes with RESULT_OK and the model under the same "requestModel" key. The
 * timeIndex field tells the shared TimeSelector callback which date field is being edited.
 */
package com.tortarel.JustErp.app.mobile.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.crm.model.CommonCheckModel;
import com.tortarel.JustErp.app.mobile.crm.model.requestModel.PreSaleRequestModel;
import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.TimeSelector;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.MPopWindow;

import java.util.ArrayList;

/**
 * 售前搜索
 */
public class PreSaleSearchActivity extends MobileBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private Button btnCommit;
    private Button btnReset;
    private TextView tvDateType;
    private CheckBox checkCaoni;
    private CheckBox checkBiangeng;
    private CheckBox checkWaitConfirm;
    private CheckBox checkShengxiao;
    private CheckBox checkZuofei;
    private EditText edCusName;
    private EditText edOwner;
    private EditText edContacter;
    private TextView tvArea;
    private TextView tvDateStart;
    private TextView tvDateEnd;
    /**
     * Holds the five status boxes in the order initView adds them; singleCheckListener and doReset
     * iterate over it.
     */
    private ArrayList<CheckBox> boxes = new ArrayList<>();
    private ArrayList<CommonCheckModel> models = new ArrayList<>();
    private PreSaleRequestModel requestModel;
    RadioGroup group;
    /**
     * Makes the status boxes act like radio buttons: checking one unchecks every other box in
     * boxes, so at most one status is selected. Unchecking a box changes nothing else, so having
     * no box checked is allowed and means no status filter. The nested setChecked(false) calls
     * re-enter this listener with isChecked false, and it does nothing on that path.
     */
    CompoundButton.OnCheckedChangeListener singleCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                for (CheckBox otherBox : boxes) {
                    if (otherBox != buttonView) {
                        otherBox.setChecked(false);
                    }
                }
            }
        }
    };
    private ImageView ivDateSelect;
    private MPopWindow keyTypeSelectWindow;
    private MPopWindow dateTypeSelectWindow;
    private View popuView = null;
    private TextView tvTitleStatu;
    int yOff = 0;
    private LinearLayout layoutKeytypeSelect;
    /**
     * Pending label picked in the date-type popup; it is copied to tvDateType only when the
     * popup's commit button is pressed.
     */
    private String dateType = "";
    View.OnClickListener dateSelectWindowClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel and commit both close the popup, but only commit with a non-empty pending
            // label changes the date type shown.
            if (v.getId() == R.id.btn_commit && !StringUtil.isEmpty(dateType)) {
                tvDateType.setText(dateType);
            }
            dateTypeSelectWindow.dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_pre_sale_search);
        // May be null when the caller passes no filter; setData then leaves the views as the
        // layout defines them.
        requestModel = (PreSaleRequestModel) getIntent().getSerializableExtra("requestModel");
        initView();
        // setData has to run after initView because it writes into the views found there.
        setData();
    }

    private void initView() {
        initTitleLayout("售前搜索");
        edCusName = (EditText) findViewById(R.id.ed_name_customer);
        edContacter = (EditText) findViewById(R.id.ed_contacter);
        edOwner = (EditText) findViewById(R.id.ed_owner);
        tvArea = (TextView) findViewById(R.id.tv_area);
        tvArea.setOnClickListener(this);
        tvDateType = (TextView) findViewById(R.id.tv_date_type);
        ivDateSelect = (ImageView) findViewById(R.id.iv_date_select);
        ivDateSelect.setOnClickListener(this);
        tvDateStart = (TextView) findViewById(R.id.tv_date_start);
        tvDateStart.setOnClickListener(this);
        tvDateEnd = (TextView) findViewById(R.id.tv_date_end);
        tvDateEnd.setOnClickListener(this);
        tvTitleStatu = (TextView) findViewById(R.id.tv_title_statu);
        checkCaoni = (CheckBox) findViewById(R.id.check_caoni);
        checkBiangeng = (CheckBox) findViewById(R.id.check_biangeng);
        checkWaitConfirm = (CheckBox) findViewById(R.id.check_wait_confirm);
        checkShengxiao = (CheckBox) findViewById(R.id.check_shengxiao);
        checkZuofei = (CheckBox) findViewById(R.id.check_zuofei);
        boxes.add(checkCaoni);
        boxes.add(checkBiangeng);
        boxes.add(checkWaitConfirm);
        boxes.add(checkShengxiao);
        boxes.add(checkZuofei);
        // The listener is attached only after all five boxes are in the list, so it always sees
        // the full set.
        for (CheckBox checkBox : boxes) {
            checkBox.setOnCheckedChangeListener(singleCheckListener);
        }
        btnReset = (Button) findViewById(R.id.btn_reset);
        btnReset.setOnClickListener(this);
        btnCommit = (Button) findViewById(R.id.btn_commit);
        btnCommit.setOnClickListener(this);
    }

    private void setData() {
        if (requestModel == null)
            return;
        // setTextData skips null or empty values, so those fields keep the layout's default text
        // or hint.
        setTextData(tvDateStart, requestModel.date_start);
        setTextData(tvDateEnd, requestModel.date_end);
        setTextData(edCusName, requestModel.cus_name);
        setTextData(tvArea, requestModel.implement_area);
        // The region id is kept in the tag; save reads the tag, not the text, to decide whether a
        // region filter applies.
        tvArea.setTag(requestModel.implement_area_id);
        setTextData(edContacter, requestModel.saler_id);
        setTextData(edOwner, requestModel.presaler_id);
        // Maps the stored time_type code to the label the user sees, and save maps these labels
        // back. An unknown code leaves the label as it is.
        if (requestModel.time_type != null) {
            switch (requestModel.time_type) {
                case "created":
                    tvDateType.setText("按创建时间筛选");
                    break;
                case "request_time":
                    tvDateType.setText("按售前时间筛选");
                    break;
                case "comfirm_time":
                    tvDateType.setText("按实际售前时间筛选");
                    break;
            }
        }
        // Only the box whose code matches is checked, so at most one box ends up checked.
        if (requestModel.status != null) {
            if (requestModel.status.equals("Modifing")) {
                checkBiangeng.setChecked(true);
            }
            if (requestModel.status.equals("Creating")) {
                checkCaoni.setChecked(true);
            }
            if (requestModel.status.equals("Confirmed")) {
                checkShengxiao.setChecked(true);
            }
            if (requestModel.status.equals("WaitConfirm")) {
                checkWaitConfirm.setChecked(true);
            }
            if (requestModel.status.equals("Delete")) {
                checkZuofei.setChecked(true);
            }
        }
    }

    private void setTextData(TextView tv, String str) {
        if (!StringUtil.isEmpty(str)) {
            tv.setText(str);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_area) {
            getRegionList();
        } else if (id == R.id.iv_date_select) {
            showDateTypeSelecteWindow();
        } else if (id == R.id.tv_date_start) {
            // timeIndex tells the shared TimeSelector callback which field to write: 0 means
            // start, 1 means end.
            timeIndex = 0;
            showTimeSelector();
        } else if (id == R.id.tv_date_end) {
            timeIndex = 1;
            showTimeSelector();
        } else if (id == R.id.btn_reset) {
            // doReset runs from the handler passed to the confirmation dialog, not directly on
            // click.
            DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    doReset();
                }
            });
        } else if (id == R.id.btn_commit) {
            save();
        }
    }

    private void save() {
        // Builds a new model instead of editing the incoming one, so a field left empty in the
        // form is absent from the result rather than carried over.
        requestModel = new PreSaleRequestModel();
        String dateStart = tvDateStart.getText().toString();
        if (!dateStart.isEmpty())
            requestModel.date_start = dateStart;
        String dateEnd = tvDateEnd.getText().toString();
        if (!dateEnd.isEmpty())
            requestModel.date_end = dateEnd;
        // The date type is set only when at least one date is filled. For example, the label
        // 按售前时间筛选 becomes request_time. A label that matches no case is sent as the label text.
        if (!dateStart.isEmpty() || !dateEnd.isEmpty()) {
            requestModel.time_type = tvDateType.getText().toString();
            switch (requestModel.time_type) {
                case "按创建时间筛选":
                    requestModel.time_type = "created";
                    break;
                case "按售前时间筛选":
                    requestModel.time_type = "request_time";
                    break;
                case "按实际售前时间筛选":
                    requestModel.time_type = "comfirm_time";
                    break;
            }
        }
        String cusName = edCusName.getText().toString();
        if (!cusName.isEmpty())
            requestModel.cus_name = cusName;
        // Area uses the tag set by setData or onActivityResult. A null or empty tag means no
        // region, and in that case the area text is ignored as well.
        String area = (String) tvArea.getTag();
        if (!StringUtil.isEmpty(area)) {
            requestModel.implement_area_id = area;
            requestModel.implement_area = tvArea.getText().toString();
        }
        String contacter = edContacter.getText().toString();
        if (!contacter.isEmpty())
            requestModel.saler_id = contacter;
        String owner = edOwner.getText().toString();
        if (!owner.isEmpty())
            requestModel.presaler_id = owner;
        // Status stays an empty string when no box is checked. The checks run in sequence, so if
        // several boxes were checked the last one tested, Delete, would win; the single-check
        // listener keeps it to one box.
        String statu = "";
        if (checkBiangeng.isChecked())
            statu = "Modifing";
        if (checkCaoni.isChecked())
            statu = "Creating";
        if (checkShengxiao.isChecked())
            statu = "Confirmed";
        if (checkWaitConfirm.isChecked())
            statu = "WaitConfirm";
        if (checkZuofei.isChecked())
            statu = "Delete";
        requestModel.status = statu;
        Intent okIntent = new Intent();
        // The caller gets the model back under the same key it passed in.
        okIntent.putExtra("requestModel", requestModel);
        setResult(RESULT_OK, okIntent);
        this.finish();
    }

    private void doReset() {
        // Clears every field, the region tag and all status boxes, and sets the pending popup
        // label to the created-time label; the tvDateType text itself is left as it is.
        requestModel = new PreSaleRequestModel();
        dateType = "按创建时间筛选";
        tvArea.setText("");
        tvArea.setTag("");
        edCusName.setText("");
        edContacter.setText("");
        edOwner.setText("");
        tvDateStart.setText("");
        tvDateEnd.setText("");
        edCusName.setText("");
        edOwner.setText("");
        edContacter.setText("");
        checkBiangeng.setChecked(false);
        checkCaoni.setChecked(false);
        checkShengxiao.setChecked(false);
        checkWaitConfirm.setChecked(false);
        checkZuofei.setChecked(false);
        for (CheckBox checkBox : boxes) {
            checkBox.setChecked(false);
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioButton rb = (RadioButton) popuView.findViewById(checkedId);
        keyTypeSelectWindow.dismiss();
    }

    private void showDateTypeSelecteWindow() {
        // The popup is built once and reused, so the preselection from requestModel.time_type is
        // applied only on that first build.
        if (dateTypeSelectWindow == null) {
            final View view = getLayoutInflater().inflate(R.layout.popu_select_datetype_presale, null);
            dateTypeSelectWindow = new MPopWindow(view, this);
            RadioGroup group = (RadioGroup) view.findViewById(R.id.group);
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewUtil.setRightBtnImg((RadioButton) group.getChildAt(i), 0, 0, 26, 17);
            }
            if(requestModel.time_type!=null){
                switch (requestModel.time_type) {
                    case "request_time":
                        group.check(R.id.btn_type_presale);
                        break;
                    case "created":
                        group.check(R.id.btn_type_create);
                        break;
                    case "comfirm_time":
                        group.check(R.id.btn_type_presale_actual);
                        break;
                    default:
                        break;
                }
            }
            // Wraps the checked button's text as 按…筛选: a button reading X gives the pending label
            // 按X筛选, the same shape of label that save maps to codes.
            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    TextView radioButton = (TextView) view.findViewById(checkedId);
                    dateType = "按" + radioButton.getText().toString() + "筛选";
                }
            });
            View ivCancel = view.findViewById(R.id.iv_cancel);
            ivCancel.setOnClickListener(dateSelectWindowClick);
            view.findViewById(R.id.btn_commit).setOnClickListener(dateSelectWindowClick);
        }
        dateTypeSelectWindow.showPop(layoutKeytypeSelect, Gravity.CENTER, 0, 0, 0);
    }

    private TimeSelector timeSelector;

    private void showTimeSelector() {
        // The selector and its callback are created once. The callback reads timeIndex when it
        // fires, so it writes to the field chosen by the latest click.
        if (timeSelector == null) {
            timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
                @Override
                public void handle(String time) {
                    TextView tv;
                    String alert = "";
                    if (timeIndex == 0) {
                        tv = tvDateStart;
                        alert = "开始时间不能大于结束时间";
                    } else {
                        tv = tvDateEnd;
                        alert = "结束时间不能小于开始时间";
                    }
                    // Writes the new time first so isDateSelectOk can check the pair. If the pair
                    // is rejected, the previous text is restored and a warning for that field is
                    // shown.
                    String beforeTime = tv.getText().toString();
                    tv.setText(time);
                    boolean isOk = isDateSelectOk();
                    if (!isOk) {
                        tv.setText(beforeTime);
                        showToast(alert);
                    }
                }
            }, "");
        }
        if (timeIndex == 0) {
            timeSelector.setTitle("请选择开始时间");
            timeSelector.show(tvDateStart.getText().toString());
        } else {
            timeSelector.setTitle("请选择结束时间");
            timeSelector.show(tvDateEnd.getText().toString());
        }
    }

    private int timeIndex = 0;

    /**
     * Returns true when either date is empty, since a single bound can't be out of order.
     * Otherwise it passes end first and start second to DateUtil.compareDate with the yyyy-MM-dd
     * pattern.
     */
    private boolean isDateSelectOk() {
        String startDate = tvDateStart.getText().toString();
        String endDate = tvDateEnd.getText().toString();
        if (StringUtil.isEmpty(startDate) || StringUtil.isEmpty(endDate)) {
            return true;
        }

        return DateUtil.compareDate(endDate, startDate, "yyyy-MM-dd");
    }

    private void getRegionList() {
        Intent intent = new Intent(this, CommonListActivity.class);
        // Request code 100 is matched in onActivityResult to identify the region result; the index
        // extra of 100 is passed to CommonListActivity.
        intent.putExtra("index", 100);
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only the first CommonCheckModel in the returned list is used for the region, and its
            // id is stored as a string in the tag so save can read it back.
            ArrayList regionList = (ArrayList) data.getSerializableExtra("checkModels");
            if (requestCode == 100) {//区域
                CommonCheckModel regionModel = (CommonCheckModel) regionList.get(0);
                tvArea.setText(regionModel.value);
                tvArea.setTag(regionModel.id + "");
            }
        }
    }
}
