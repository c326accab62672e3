/*
 * A compound Android input widget for a production batch number, a production date and an
 * expiration date. It inflates its layout, binds the child views, reads stored preferences and
 * WmsConfig to choose titles, visibility and whether fields can be edited, and wires click and
 * editor listeners. Pressing enter in the batch field checks the batch, tries to read a date out
 * of it, and otherwise asks the server for the batch's dates or falls back to today's date or the
 * time picker. Picked or derived dates reach the host through the batch and expiration listeners.
 * Callers should set the listeners and formats (setBatchEnableAndFormat) before input, because
 * most paths skip their callbacks when a listener is null and read the formats at event time.
 */
package com.tortarel.JustErp.app.wms.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.BatchIdListModel;
import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.TimeSelector;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.SpKeyUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.utils.SystemUtil;
import com.tortarel.JustErp.lib.utils.datepicker.TextUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProductView extends LinearLayout {

    private Context mContext;
    private TextView mTvDate;
    private EditText mEtBatchId;
    public LinearLayout mLayoutSelect;
    public LinearLayout mLayoutSelectDate;
    private TextView mTvExpirationDate;
    private TextView mTvTitleProductDate;
    public RelativeLayout mLayoutBatchId;
    public RelativeLayout mLayoutProducedDate;
    public RelativeLayout mLayoutExpirationDate;

    public JustSP mSp;
    /**
     * Set through setIsChoose, which also shows or hides the select-from-list button.
     */
    public boolean isChoose = false;
    public boolean isChooseDate = false;//该字段是为了判断用户是否选过日期
    /**
     * When true, tapping the date text opens no picker, and a batch with no readable date is
     * looked up on the server instead of falling back to today or the picker.
     */
    public boolean isFromInCount = false;
    /**
     * Holds the last value setEnable applied to the two date texts, which may differ from the
     * value the caller asked for when the config override is active.
     */
    private boolean isEditEnable = true;                //该变量是定义TextView是否属于编辑态
    private boolean isEnableProductionBatch = true;     //是否启用生产日期
    /**
     * When true, setEnable(true) is overridden by the IsOpenDisableInputProduceBatch config flag;
     * a request to disable is never overridden.
     */
    private boolean isEditEnableByConfig = false;       //是否按配置设置Enable
    /**
     * Replaced by a new instance on every showTimeSelector call, so setTimeMode only affects the
     * picker that is about to be shown.
     */
    public TimeSelector mTimeSelector;                  //时间选择控件
    /**
     * The select-button click handler calls this without a null check, so set it through
     * setGotoList before that button can be tapped.
     */
    private onBtnGo mOnBtnGo;
    /**
     * The two type keys that showTimeSelector's switches understand; any other string builds a
     * picker but never sets it up or shows it.
     */
    public static String TYPE_PRODUCED_DATE = "producedDate";
    public static String TYPE_EXPIRATION_DATE = "expirationDate";

    private OnBatchChangeListener onBatchChangeListener;
    private OnExpirationDateChangeListener onExpirationDateChangeListener;
    private String productionBatchFormat;//生产日期格式为"年月日"，"年月"或"年"
    /**
     * Takes the same values as productionBatchFormat and drives the expiration picker's mode, the
     * padding of its result, and the trimming in setValue.
     */
    private String expirationDateFormat;

    public ProductView(Context context) {
        super(context);
        init(context);
    }

    public ProductView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The layout must be inflated before bindView can find its children, and mSp must be set first
     * because bindView reads preferences.
     */
    private void init(Context context) {
        mContext = context;
        mSp = JustSP.get();

        LayoutInflater.from(context).inflate(R.layout.view_product_layout, this);
        bindView();
        initEvent();
    }

    private void bindView() {
        mTvDate = findViewById(R.id.tv_inCount_product_date);
        mEtBatchId = findViewById(R.id.et_batch_id);
        mLayoutSelect = findViewById(R.id.layout_select_btn);
        mLayoutSelectDate = findViewById(R.id.layout_select_date_btn);
        mTvExpirationDate = findViewById(R.id.tv_expiration_date);
        mTvTitleProductDate = findViewById(R.id.tv_title_product_date);
        mLayoutBatchId = findViewById(R.id.layout_batch_id);
        mLayoutProducedDate = findViewById(R.id.layout_produced_date);
        mLayoutExpirationDate = findViewById(R.id.layout_expiration_date);

        // ENDDATE_PRODUCTDATE makes the produced-date row hold an expiration date; the same flag
        // changes the picker title, the checks in checkProducedDate, and which value setValue puts
        // in this row.
        if (mSp.getBoolean("ENDDATE_PRODUCTDATE", false)) {
            //标题改为有效期至
            mTvTitleProductDate.setText("有效期至");
        }
        // This is read once at binding time; setVisible reads the preference again and also hides
        // the row when date entry is disabled.
        mLayoutExpirationDate.setVisibility(JustSP.get().getBoolean("key_expiration_date", false) ? VISIBLE : GONE);
    }

    private void initEvent() {

        mLayoutSelect.setOnClickListener((v) -> {
            mOnBtnGo.gotoList();
        });

        // The produced-date picker opens from this button only after a batch has been entered or
        // hideBatchEdit has run, because both set isChooseDate.
        mLayoutSelectDate.setOnClickListener((v) -> {
            if (isChooseDate){
                showTimeSelector("producedDate");
            }
        });

        //Date
        mTvDate.setOnClickListener((arg0) -> {
            // In in-count mode the date text opens no picker; the select-date button, which
            // setIsFromInCount makes visible, is used instead.
            if (!isFromInCount){
                showTimeSelector("producedDate");
            }
        });


        mTvExpirationDate.setOnClickListener((arg0) -> {
            showTimeSelector("expirationDate");
        });

        // 监听批次号的回车和完成事件
        mEtBatchId.setOnEditorActionListener((v, actionId, event) -> {
            // The handler always returns true, so every editor action is consumed, including ones
            // that isKeyEnter rejects.
            if (isKeyEnter(actionId, event)) {
                String batchId = v.getText().toString().trim();
                // An invalid batch stops here, before any listener call, so onTextChanged only
                // ever sees batches that passed checkBatchId.
                if (!checkBatchId(batchId)) {
                    return true;
                }

                if (onBatchChangeListener != null) {
                    onBatchChangeListener.onTextChanged(batchId);
                }

                String realDate = checkProductDate(batchId);
                if (!StringUtil.isEmpty(realDate)) {
                    // A non-empty format other than 年月日 means a full yyyy-MM-dd date read from the
                    // batch cannot fill the field as it is, so the picker opens in the configured
                    // mode instead. For example, format 年月 opens a year-month picker.
                    if (isEnableProductionBatch && !(null != productionBatchFormat && productionBatchFormat.equalsIgnoreCase("年月日")) && !StringUtil.isEmpty(productionBatchFormat)) {
                        //判断后台有配置启用生产批次号，但生产批次号格式与生产日期格式不同，需手动选择生产日期
                        goShowTime();
                        if (onBatchChangeListener != null) {
                            onBatchChangeListener.onPatternDate();
                        }
                    } else {
                        // This is reached when the format is empty, is 年月日, or batch dates are
                        // disabled; the parsed date is used directly, and onPatternDate is called
                        // before onDateChanged.
                        mTvDate.setText(realDate);
                        if (onBatchChangeListener != null) {
                            onBatchChangeListener.onPatternDate();
                            onBatchChangeListener.onDateChanged(realDate);
                        }
                        isChooseDate = true;
                    }
                } else {
                    // No date could be read from the batch, either because parsing is turned off
                    // or because nothing matched.
                    if (isFromInCount){
                        //按批次号查询日期
                        getBatchIdInfoList(batchId);
                    }else {
                        judgeDateAble();
                        isChooseDate = true;
                    }
                }
            }
            return true;
        });
    }

    /**
     * Unlike setVisible, this shows the produced-date row without checking DateUnabled.
     */
    public void initOpen() {
        setVisibility(VISIBLE);
        mLayoutProducedDate.setVisibility(VISIBLE);
        mEtBatchId.setBackgroundResource(R.drawable.bg_edittext_new_white);
        mTvDate.setBackgroundResource(R.drawable.bg_edittext_new_white);
    }

    public void setVisible() {
        setVisibility(VISIBLE);
        mLayoutBatchId.setVisibility(isBatchIdUnable() ? GONE : VISIBLE);
        mLayoutProducedDate.setVisibility(isDateUnable() ? GONE : VISIBLE);
        // The expiration row needs both the preference and date entry being enabled in config.
        mLayoutExpirationDate.setVisibility(JustSP.get().getBoolean("key_expiration_date", false) && !isDateUnable() ? VISIBLE : GONE);
    }

    public void initOpenAndReset() {
        initOpen();
        reset();
    }

    /**
     * 显示时间选择器
     */
    public void showTimeSelector(String type) {
        // A picker in year or year-month mode returns a shortened value, so it is padded back to
        // yyyy-MM-dd by appending the first month and day. For example, format 年 turns yyyy into
        // yyyy-01-01 and format 年月 turns yyyy-MM into yyyy-MM-01.
        mTimeSelector = new TimeSelector(getContext(), time -> {
            switch (type) {
                case "producedDate":
                    if (isEnableProductionBatch && StringUtil.isNotEmpty(productionBatchFormat)) {
                        if (productionBatchFormat.equalsIgnoreCase("年")) {//生产日期格式为年
                            time = time + "-01-01";
                        }
                        if (productionBatchFormat.equalsIgnoreCase("年月")) {//生产日期格式为年月
                            time = time + "-01";
                        }
                    }
                    // The produced-date text is only updated when a batch listener is set; without
                    // one the picked value is dropped.
                    if (onBatchChangeListener != null) {
                        mTvDate.setText(time);
                        onBatchChangeListener.onDateChanged(time);
                    }
                    break;
                case "expirationDate":
                    if (isEnableProductionBatch && StringUtil.isNotEmpty(expirationDateFormat)) {
                        if (expirationDateFormat.equalsIgnoreCase("年")) {//有效期格式为年
                            time = time + "-01-01";
                        }
                        if (expirationDateFormat.equalsIgnoreCase("年月")) {//有效期格式为年月
                            time = time + "-01";
                        }
                    }
                    // The picked expiration date is not written into mTvExpirationDate here; only
                    // the listener receives it.
                    if (onExpirationDateChangeListener != null) {
                        onExpirationDateChangeListener.onDateChanged(time);
                    }
                    break;
            }
        }, "");

        // The mode and title must be set on the new selector before show is called.
        switch (type) {
            case "producedDate":
                if (isEnableProductionBatch && StringUtil.isNotEmpty(productionBatchFormat)) {
                    setTimeMode(productionBatchFormat);
                }
                mTimeSelector.setTitle(!mSp.getBoolean("ENDDATE_PRODUCTDATE", false) ? "请选择生产日期时间" : "请选择有效期至时间");
                mTimeSelector.show(mTvDate.getText().toString());
                // Opening the produced-date picker also makes the expiration text tappable again
                // after reset turned it off.
                mTvExpirationDate.setEnabled(true);
                break;
            case "expirationDate":
                if (isEnableProductionBatch && StringUtil.isNotEmpty(expirationDateFormat)) {
                    setTimeMode(expirationDateFormat);
                }
                mTimeSelector.setTitle("请选择有效期至时间");
                // When no expiration date has been entered yet, the picker starts from the
                // produced date.
                mTimeSelector.show((StringUtil.isEmpty(mTvExpirationDate.getText().toString()) ? mTvDate : mTvExpirationDate).getText().toString());
                break;
        }
    }

    /**
     * 检测生产日期是否正确
     */
    private String checkProductDate(String batchId) {
        //从批次号中解析日期
        if (!mSp.getBoolean("WMS_BATCH_FORMAT", true)) {
            return "";
        }
        // Finds the first run of eight characters shaped like a date: 19 or 20, two more
        // digits, a month from 01 to 12 and a day from 01 to 31. The day is not checked
        // against the month. For example, "LOT19991231A" gives "1999-12-31".
        Pattern pattern = Pattern.compile("^(?:.*?)((?:19|20)[0-9]{2}(?:0[1-9]|1[0-2])(?:0[1-9]|1[0-9]|2[0-9]|3[0-1]))(?:.*?)$");
        Matcher matcher = pattern.matcher(batchId);
        if (matcher.find() && !StringUtil.isEmpty(matcher.group(1))) {
            String date = matcher.group(1);
            // The eight captured digits yyyyMMdd are split by substring into yyyy-MM-dd.
            return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
        }
        return "";
    }

    /**
     * 检测批次号
     */
    public boolean checkBatchId(String batchId) {
        // An empty batch is accepted only when batch entry is disabled in config.
        if (batchId.length() == 0 && !isBatchIdUnable()) {//防空批次号判断
            if (onBatchChangeListener != null) {
                onBatchChangeListener.onShowMsg("生产批次号不允许为空！");
            }
            return false;
        }
        // The length is measured on Utility.formatSkuId applied to the edit text, not on the
        // trimmed batchId argument.
        if (Utility.formatSkuId(mEtBatchId).length() > 50) {//批次号最大长度
            if (onBatchChangeListener != null) {
                onBatchChangeListener.onShowMsg("批次号允许最大长度50！");
            }
            return false;
        }
        return true;
    }

    /**
     * 检测生产日期是否正确
     */
    public boolean checkProducedDate(String date) {
        if (StringUtil.isEmpty(date)) {
            if (onBatchChangeListener != null) {
                onBatchChangeListener.onShowMsg("选择日期不能为空");
            }
            return false;
        }

        // Dates are compared as numbers in yyyyMMdd form, which orders them the same way as the
        // calendar. In end-date mode, a date before today only shows a message, and the method
        // still returns true.
        if (mSp.getBoolean("ENDDATE_PRODUCTDATE", false) && StringUtil.str2Long(getNowTime()) > StringUtil.str2Long(date.replaceAll("-", ""))) {
            if (onBatchChangeListener != null) {
                onBatchChangeListener.onShowMsg("录入有效期至时不能小于当天！");
            }
        } else if (!mSp.getBoolean("ENDDATE_PRODUCTDATE", false) && StringUtil.str2Long(getNowTime()) < StringUtil.str2Long(date.replaceAll("-", ""))) {
            if (onBatchChangeListener != null) {
                onBatchChangeListener.onShowMsg(SpKeyUtil.getString(R.string.batch_error_less_today));
                return !isLessThanToday();
            }
        }
        return true;
    }

    /**
     * 检测有效期是否正确
     */
    public boolean checkExpirationDate(String date) {
        if (StringUtil.isEmpty(date)) {
            if (onExpirationDateChangeListener != null) {
                onExpirationDateChangeListener.onShowMsg("选择日期不能为空");
            }
            return false;
        }

        // A past expiration date only triggers the message; the method returns true either way.
        if (StringUtil.str2Long(getNowTime()) > StringUtil.str2Long(date.replaceAll("-", ""))) {
            if (onExpirationDateChangeListener != null) {
                onExpirationDateChangeListener.onShowMsg("录入有效期至时不能小于当天！");
            }
        }
        return true;
    }

    /**
     * 有效期大小判断
     */
    public boolean checkExpirationDateAndProducedDate(String expirationDate, String producedDate, String source) {
        // A true result means a conflict was found, namely the produced date is later than the
        // expiration date. Any source other than the two type keys returns false. In the
        // producedDate branch the check only runs when the expiration row is enabled and an
        // expiration date is present.
        if (source.equalsIgnoreCase("producedDate") && JustSP.get().getBoolean("key_expiration_date", false) && !StringUtil.isEmpty(expirationDate)
                && StringUtil.str2Long(producedDate.replaceAll("-", "")) > StringUtil.str2Long(expirationDate.replaceAll("-", ""))) {
            if (onBatchChangeListener != null) {
                onBatchChangeListener.onShowMsg("录入有效期至时不能小于生产日期！");
            }
            return true;
        } else if (source.equalsIgnoreCase("expirationDate") && !StringUtil.isEmpty(producedDate) && StringUtil.str2Long(producedDate.replaceAll("-", "")) > StringUtil.str2Long(expirationDate.replaceAll("-", ""))) {
            if (onExpirationDateChangeListener != null) {
                onExpirationDateChangeListener.onShowMsg("录入有效期至时不能小于生产日期！");
            }
            return true;
        } else {
            return false;
        }
    }

    public String formatDate(String date) {
        return date.replaceAll("-", "");
    }

    /**
     * 保质期转有效期
     */
    public String calcExpirationDate(String productionDate, int expirationDays) {

        // The base day is the production date, or today when none is given. Calendar.add carries
        // past month and year ends; for example, the 30th of a 31-day month plus 5 days lands on
        // the 4th of the next month. Negative day counts move backwards. A parse failure returns
        // an empty string.
        Calendar c = Calendar.getInstance();
        try {
            if (!TextUtil.isEmpty(productionDate)) {
                Date date = DateUtil.parse(productionDate, "yyyy-MM-dd");
                c.setTime(date);
            } else {
                c.setTime(DateUtil.parse(DateUtil.getNowTime("yyyy-MM-dd"), "yyyy-MM-dd"));
            }
            //计算加上保质期后的日期

            c.add(Calendar.DAY_OF_MONTH, expirationDays);

            return DateUtil.format(c.getTime(), "yyyy-MM-dd");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取批次信息
     */
    private void getBatchIdInfoList(String batchId) {
        // The request takes one parameter: a JSON string holding the batch id and isByProducedDate
        // set to true.
        List<Object> param = new ArrayList<>();
        JSONObject json = new JSONObject();
        json.put("isByProducedDate", true);
        json.put("batchId", batchId);
        param.add(json.toJSONString());
        JustRequestUtil.post(mContext, "/app/wms/ToPack/ToBin.aspx", "GetBatchInfoListJson", param, new RequestCallBack<List<BatchIdListModel>>() {
            @Override
            public void onSuccess(List<BatchIdListModel> list, String msg) {
                // isChooseDate becomes true whatever the lookup returns, so the select-date button
                // works afterwards.
                isChooseDate = true;
                try {
                    // Only one exact match fills the dates; no match or several matches fall back
                    // to judgeDateAble.
                    if (list != null && list.size() == 1) {
                        mTvDate.setText(StringUtil.getBatchDate(list.get(0).produced_date));
                        // When the record has an expiration date, only the expiration listener is
                        // told, and the batch listener gets no onDateChanged for the produced
                        // date.
                        if (StringUtil.isNotEmpty(list.get(0).expiration_date)) {
                            mTvExpirationDate.setText(StringUtil.getBatchDate(list.get(0).expiration_date));
                            if (onExpirationDateChangeListener != null) {
                                onExpirationDateChangeListener.onDateChanged(StringUtil.getBatchDate(list.get(0).expiration_date));
                            }
                            hideInputSoft();
                        } else if (onBatchChangeListener != null) {
                            hideInputSoft();
                            onBatchChangeListener.onDateChanged(StringUtil.getBatchDate(list.get(0).produced_date));
                        }
                    } else {
                        judgeDateAble();
                    }
                } catch (Exception e) {
                    judgeDateAble();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                isChooseDate = true;
                judgeDateAble();
            }
        });
    }

    /**
     * When date entry is disabled in config, today's date, trimmed to the production format, is
     * filled in and reported; otherwise the picker opens for the user.
     */
    private void judgeDateAble() {
        if (isDateUnable()) {
            String todayDate = DateUtil.getNowTime("yyyy-MM-dd");
            // The null check is needed because getTodayDate reads productionBatchFormat without
            // checking it.
            if (isEnableProductionBatch && null != productionBatchFormat && !productionBatchFormat.equalsIgnoreCase("年月日")) {
                todayDate = getTodayDate(todayDate);
            }
            mTvDate.setText(todayDate);
            if (onBatchChangeListener != null) {
                onBatchChangeListener.onPatternDate();
                onBatchChangeListener.onDateChanged(todayDate);
            }
            isChooseDate = true;
        } else {
            goShowTime();
        }
    }

    public String getNowTime() {
        return DateUtil.getNowTime("yyyyMMdd");
    }

    /**
     * The date text is enabled so that it can reopen the picker later, and the soft keyboard is
     * hidden before the picker is shown.
     */
    private void goShowTime() {
        mTvDate.setEnabled(true);
        hideInputSoft();
        showTimeSelector("producedDate");
    }

    /**
     * 设置时间模式
     */
    private void setTimeMode(String format) {
        // Any format other than 年 or 年月, including 年月日, selects the full year-month-day mode. This
        // must run after mTimeSelector has been created.
        if (format.equalsIgnoreCase("年")) {
            mTimeSelector.setMode(TimeSelector.MODE.Y);
        } else if (format.equalsIgnoreCase("年月")) {
            mTimeSelector.setMode(TimeSelector.MODE.YM);
        } else {
            mTimeSelector.setMode(TimeSelector.MODE.YMD);
        }
    }

    /**
     * The trimming assumes producedDate is in yyyy-MM-dd form; a string shorter than 4 or 7
     * characters throws, because substring is called without a length check here.
     */
    public void setValue(String batchId, String producedDate) {
        mEtBatchId.setText(batchId);
        mTvDate.setText(producedDate);

        if (isEnableProductionBatch && mTvDate.isEnabled() && StringUtil.isNotEmpty(productionBatchFormat)) {

            if (productionBatchFormat.equalsIgnoreCase("年")) {
                mTvDate.setText(producedDate.substring(0, 4));
            }
            if (productionBatchFormat.equalsIgnoreCase("年月")) {
                mTvDate.setText(producedDate.substring(0, 7));
            }
        }
    }

    public void setValue(String batchId, String producedDate, String expirationDate) {
        mEtBatchId.setText(batchId);
        // In end-date mode the date row shows the expiration date instead of the produced date.
        mTvDate.setText(!mSp.getBoolean("ENDDATE_PRODUCTDATE", false) ? producedDate : expirationDate);
        mTvExpirationDate.setText(expirationDate);

        try {
            if (isEnableProductionBatch && mTvDate.isEnabled() && StringUtil.isNotEmpty(productionBatchFormat)) {

                if (productionBatchFormat.equalsIgnoreCase("年")) {
                    mTvDate.setText(mTvDate.getText().toString().substring(0, 4));
                }
                if (productionBatchFormat.equalsIgnoreCase("年月")) {
                    mTvDate.setText(mTvDate.getText().toString().substring(0, 7));
                }
            }
            if (isEnableProductionBatch && mTvExpirationDate.isEnabled() && StringUtil.isNotEmpty(expirationDateFormat)) {
                if (expirationDateFormat.equalsIgnoreCase("年")) {
                    mTvExpirationDate.setText(expirationDate.substring(0, 4));
                }
                if (expirationDateFormat.equalsIgnoreCase("年月")) {
                    mTvExpirationDate.setText(expirationDate.substring(0, 7));
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            mTvDate.setText(producedDate);
        }

    }

    public void setBatchId(String batchId) {
        mEtBatchId.setText(batchId);
    }

    public void setDate(String date) {
        mTvDate.setText(date);
    }

    public void setExpirationDate(String date) {
        mTvExpirationDate.setText(date);
    }

    /**
     * 设置生产批次号是否启用及日期格式
     */
    public void setBatchEnableAndFormat(boolean isEnableProductionBatch, String productionBatchFormat, String expirationDateFormat) {
        // The formats are only read when events happen, so a call made after input has started
        // applies to the next picker or batch entry.
        this.isEnableProductionBatch = isEnableProductionBatch;
        this.productionBatchFormat = productionBatchFormat;
        this.expirationDateFormat = expirationDateFormat;
    }

    public void setEnable(Boolean enable) {
        boolean isEnable = enable;
        // For example, with the override on and IsOpenDisableInputProduceBatch true,
        // setEnable(true) still disables all three fields.
        if (isEditEnableByConfig && enable) {
            //如果允许编辑，再进行以下判断
            if (WmsConfig.getInstance().getConfig().IsOpenDisableInputProduceBatch) {
                //开启禁止录入批次，不允许编辑
                isEnable = false;
            } else {
                //允许编辑
                isEnable = true;
            }
        }
        this.isEditEnable = isEnable;
        mEtBatchId.setEnabled(isEnable);
        // Both date texts follow the resolved value, not the raw argument.
        mTvDate.setEnabled(isEditEnable);
        mTvExpirationDate.setEnabled(isEditEnable);
    }

    public void setIsChoose(boolean isChoose) {
        this.isChoose = isChoose;
        mLayoutSelect.setVisibility(this.isChoose ? VISIBLE : GONE);
    }

    public void setIsChooseDate(boolean isChooseDate) {
        this.isChooseDate = isChooseDate;
    }

    public void setIsFromInCount(boolean isInCount) {
        this.isFromInCount = isInCount;
        // The select-date button is made visible whatever value is passed, even false.
        mLayoutSelectDate.setVisibility(VISIBLE);
    }

    public void setOnBatchChangeListener(OnBatchChangeListener onBatchChangeListener) {
        this.onBatchChangeListener = onBatchChangeListener;
    }

    public void setOnExpirationDateChangeListener(OnExpirationDateChangeListener onExpirationDateChangeListener) {
        this.onExpirationDateChangeListener = onExpirationDateChangeListener;
    }

    /**
     * 是否按配置启动设置Enable
     */
    public void setEditEnableByConfig(boolean isByConfig) {
        this.isEditEnableByConfig = isByConfig;
        // Passing false only clears the flag and leaves the current enabled state unchanged.
        if (isByConfig) {
            //按配置设置是否可编辑
            setEnable(!WmsConfig.getInstance().getConfig().IsOpenDisableInputProduceBatch);
        }
    }

    public void setGotoList(onBtnGo btnGo) {
        mOnBtnGo = btnGo;
    }

    /**
     * Callback run when the select-from-list button is tapped.
     */
    public interface onBtnGo {
        void gotoList();
    }

    /**
     * 隐藏批次录入
     */
    public void hideBatchEdit() {
        // isChooseDate is also set here for the branch in which judgeDateAble only opens the
        // picker.
        judgeDateAble();
        isChooseDate = true;
    }

    /**
     * The batch and date are cleared but the expiration text is kept. Passing true disables all
     * fields, because setEnable never overrides a disable.
     */
    public void reset(Boolean canUnableEdit) {
        mTvDate.setText("");
        mEtBatchId.setText("");
        setEnable(!canUnableEdit);
        if (canUnableEdit) {
            mTvExpirationDate.setEnabled(false);
        }
    }

    public void reset() {
        mTvDate.setText("");
        mEtBatchId.setText("");
        mTvExpirationDate.setText("");
        // setEnable(true) re-enables the date texts, so they are turned off afterwards. The order
        // matters: this leaves them untappable until goShowTime, the produced-date picker or
        // setEnable turns them on again.
        setEnable(true);
        mTvDate.setEnabled(false);
        mTvExpirationDate.setEnabled(false);
    }

    /**
     * An empty field gives an empty string; otherwise the raw text is returned, untrimmed.
     */
    public String getNumber() {
        return !StringUtil.isEmpty(mEtBatchId.getText().toString()) ? mEtBatchId.getText().toString() : "";
    }

    public String getDate() {
        return !StringUtil.isEmpty(mTvDate.getText().toString()) ? mTvDate.getText().toString() : "";
    }

    public String getExpirationDate() {
        return mTvExpirationDate.getText().toString();
    }

    public String subStringSpace(String value) {
        // Keeps the text before the first space, so yyyy-MM-dd HH:mm becomes yyyy-MM-dd; null and
        // text without a space are returned unchanged.
        return value != null && value.contains(" ") ? value.substring(0, value.indexOf(" ")) : value;
    }

    public String getTodayDate(String todayDate) {

        // productionBatchFormat must not be null here. yyyy-MM-dd is cut to yyyy for 年 or to
        // yyyy-MM for 年月.
        if (productionBatchFormat.equalsIgnoreCase("年")) {
            todayDate = todayDate.substring(0, 4);
        }
        if (productionBatchFormat.equalsIgnoreCase("年月")) {
            todayDate = todayDate.substring(0, 7);
        }
        return todayDate;
    }

    public void judgeProducedDateUnable(boolean dateUnable, String expirationDate) {
        // When produced-date entry is disabled, the given expiration date is applied directly;
        // otherwise the user picks one.
        if (dateUnable) {
            goExpirationDate(expirationDate);
        } else {
            showTimeSelector(TYPE_EXPIRATION_DATE);
        }
    }

    /**
     * 录入有效期
     */
    public void goExpirationDate(String expirationDate) {
        // The text is set first, then onPatternDate and onDateChanged run in that order.
        mTvExpirationDate.setText(expirationDate);
        if (onExpirationDateChangeListener != null) {
            onExpirationDateChangeListener.onPatternDate();
        }
        if (onExpirationDateChangeListener != null) {
            onExpirationDateChangeListener.onDateChanged(expirationDate);
        }
        isChooseDate = true;
    }

    public String getBatchId() {
        return mEtBatchId.getText().toString();
    }

    public EditText getBatchIdEditer() {
        return mEtBatchId;
    }

    public boolean isEnableProductionBatch() {
        return isEnableProductionBatch;
    }

    public void hideInputSoft() {
        // The keyboard is only hidden when SystemUtil.isNotMeizu() returns true.
        if (SystemUtil.isNotMeizu()) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEtBatchId.getWindowToken(), 0);
        }
    }

    public boolean isBatchIdUnable() {
        // These getters read WmsConfig on every call, so config changes take effect without
        // binding the views again.
        return WmsConfig.getInstance().getConfig().getProducedBatchVisiableSetting().BatchIdUnabled;
    }

    public boolean isDateUnable() {
        return WmsConfig.getInstance().getConfig().getProducedBatchVisiableSetting().DateUnabled;
    }

    public boolean isLessThanToday() {
        return WmsConfig.getInstance().getConfig().IsBatchProducedDateLessThanToday;
    }

    public boolean isKeyEnter(int actionId, KeyEvent event) {
        // The non-short-circuit operators evaluate every comparison. The action id must equal one
        // of the four constants, and the event must be null or a key-up. A hardware enter
        // therefore fires once, on release, while an IME done action with no event is accepted at
        // once.
        return ((actionId == EditorInfo.IME_NULL)
                | (actionId == KeyEvent.KEYCODE_ENTER)
                | (actionId == KeyEvent.KEYCODE_DPAD_CENTER)
                | (actionId == EditorInfo.IME_ACTION_DONE))
                & ((event == null) || (event.getAction() == KeyEvent.ACTION_UP));
    }
}
