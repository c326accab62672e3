/*
 * Shows one field of a group as a row with a name, a read-only value and an edit area. The edit
 * area is a text input, optionally with a scan button, or a selector with an arrow, depending on
 * the item's inputType. Edits are checked on every keystroke against the item's length, maximum
 * and minimum limits, and the accepted text is written into the item's localValue. The row is
 * driven by its group card through initData, setEdit, setExpend and the update methods. It reports
 * scan, select, tips, link and show-more taps through SkuInfoItemOptionListener.
 */
package com.tortarel.JustErp.app.mobile.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.skulist.model.resp.SkuConfigRespBean;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

public class SkuInfoItemView extends FrameLayout implements View.OnClickListener {

    /**
     * These values are compared with the item's inputType without regard to case. Any type not
     * listed gets a plain text field.
     */
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_SELECTOR = "selector";
    public static final String TYPE_LINK = "link";
    public static final String TYPE_INTEGER = "integer";
    public static final String TYPE_DECIMAL = "decimal";
    private final Context mContext;
    private TextView mTvName;
    private SelectionEndEditText mEtValue;
    private TextView mTvValue;
    private TextView mTvRequiredMark;
    private LinearLayout mLlEdit;
    private TextView mTvSelect;
    private ImageView mIvArrow;
    private ImageView mIvScan;
    private SkuConfigRespBean.Item mItem;
    private SkuInfoItemOptionListener mListener;
    /**
     * 0 is read mode. In read mode a tap on the whole row can open the full value.
     */
    private int mType;
    private TextView mTvTips;
    /**
     * The watcher is detached around every programmatic setText, so it runs only for user edits
     * and never calls itself again.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only one rule applies per change, checked in this order: text length, then maximum,
            // then minimum. The length limit applies only to text items with a positive lengthMax.
            if (DecimalUtil.greaterThanZero(mItem.lengthMax) && TYPE_TEXT.equalsIgnoreCase(mItem.inputType) && DecimalUtil.greaterThan(s.length(), mItem.lengthMax)) {
                mEtValue.removeTextChangedListener(watcher);
                // For example, with lengthMax 5, pasting "abcdefg" leaves "abcde" with the cursor
                // at the end. localValue is not written in this branch.
                mEtValue.setText(s.subSequence(0, mItem.lengthMax.intValue()));
                mEtValue.setSelection(mEtValue.getText().length());
                mEtValue.addTextChangedListener(watcher);
                DialogJst.showError(mContext, mItem.name + "不能超过最大长度：" + DecimalUtil.getShowBigDecimal(mItem.lengthMax), 1);
            } else if (DecimalUtil.greaterThanZero(mItem.valueMax) && (TYPE_DECIMAL.equalsIgnoreCase(mItem.inputType) || TYPE_INTEGER.equalsIgnoreCase(mItem.inputType)) && DecimalUtil.greaterThan(s, mItem.valueMax)) {
                String valueMaxStr = DecimalUtil.getShowBigDecimal(mItem.valueMax);
                mEtValue.removeTextChangedListener(watcher);
                mEtValue.setText(valueMaxStr);
                mEtValue.setSelection(mEtValue.getText().length());
                mEtValue.addTextChangedListener(watcher);
                mItem.localValue = valueMaxStr;
                DialogJst.showError(mContext, mItem.name + "不能超过最大值：" + valueMaxStr, 1);
            } else if (DecimalUtil.greaterAndEqualZero(mItem.valueMin) && (TYPE_DECIMAL.equalsIgnoreCase(mItem.inputType) || TYPE_INTEGER.equalsIgnoreCase(mItem.inputType)) && DecimalUtil.smallerThan(s, mItem.valueMin)) {
                String valueMinStr = DecimalUtil.getShowBigDecimal(mItem.valueMin);
                mEtValue.removeTextChangedListener(watcher);
                mEtValue.setText(valueMinStr);
                mEtValue.setSelection(mEtValue.getText().length());
                mEtValue.addTextChangedListener(watcher);
                mItem.localValue = valueMinStr;
                DialogJst.showError(mContext, mItem.name + "不能低于最小值：" + valueMinStr, 1);
            } else {
                // localValue is written in this branch and by the maximum and minimum corrections
                // above.
                mItem.localValue = s.toString();
            }
        }
    };

    public SkuInfoItemView(Context context) {
        this(context, null);
    }

    public SkuInfoItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkuInfoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_sku_info_item, this);
        mTvName = findViewById(R.id.tv_name);
        mTvValue = findViewById(R.id.tv_value);
        mLlEdit = findViewById(R.id.ll_edit);
        mEtValue = findViewById(R.id.et_value);
        mIvScan = findViewById(R.id.iv_scan);
        mTvSelect = findViewById(R.id.tv_select);
        mIvArrow = findViewById(R.id.iv_arrow);
        mTvTips = findViewById(R.id.tv_tips);
        mTvRequiredMark = findViewById(R.id.tv_required_mark);

        mIvScan.setOnClickListener(this);
        mTvSelect.setOnClickListener(this);
        mIvArrow.setOnClickListener(this);
        mTvTips.setOnClickListener(this);
        setOnClickListener(this);
        // The watcher is attached before any item is bound, so the first setText in updateData
        // must detach it to keep the watcher from reading a null mItem.
        mEtValue.addTextChangedListener(watcher);
    }

    /**
     * A null item leaves the row unbound, and setEdit, updateHint and the click handlers would
     * then dereference a null mItem.
     */
    public void initData(SkuConfigRespBean.Item item, SkuInfoItemOptionListener listener) {
        if (item == null) {
            return;
        }
        mItem = item;
        mListener = listener;
        mTvName.setText(item.name);
        mTvTips.setText(mItem.localTips);
        // updateData runs before the input type and filters are set, so the text is written before
        // those settings are applied.
        updateData();
        // Selector items hide the input field and the scan button and show the select text and
        // arrow, which open the listener's chooser. All other types show the input field.
        if (TYPE_SELECTOR.equalsIgnoreCase(item.inputType)) {
            mTvSelect.setVisibility(VISIBLE);
            mIvArrow.setVisibility(VISIBLE);
            mEtValue.setVisibility(GONE);
            mIvScan.setVisibility(GONE);
        } else {
            mTvSelect.setVisibility(GONE);
            mIvArrow.setVisibility(GONE);
            mEtValue.setVisibility(VISIBLE);
            mIvScan.setVisibility(item.scanAble ? VISIBLE : GONE);
            if (TYPE_INTEGER.equalsIgnoreCase(item.inputType)) {
                mEtValue.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if (TYPE_DECIMAL.equalsIgnoreCase(item.inputType)) {
                mEtValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                // Only decimal items get this filter. The integer type relies on the number
                // keyboard alone.
                mEtValue.setFilters(new InputFilter[]{DecimalUtil.DECIMAL_LENGTH_FILTER});
            }
        }

        updateHint();

        // Multi-line editing is only switched on, never back off, so a reused view keeps it.
        if (item.localIsEditMulti) {
            mEtValue.setSingleLine(false);
        }

        // Link items make the read-only value tappable and show it in link colour, and their value
        // never becomes selectable text.
        if (TYPE_LINK.equalsIgnoreCase(item.inputType)) {
            mTvValue.setOnClickListener(this);
            mTvValue.setTextColor(mContext.getResources().getColor(R.color.color_079AF6));
        }
    }

    /**
     * localValue is copied into all three value views so that whichever one the current mode shows
     * is up to date.
     */
    public void updateData() {
        if (mItem == null) {
            return;
        }
        mTvValue.setText(mItem.localValue);

        // Detaching the watcher here stops the refresh from rewriting localValue or applying the
        // limits to stored data.
        mEtValue.removeTextChangedListener(watcher);
        mEtValue.setText(mItem.localValue);
        mEtValue.addTextChangedListener(watcher);
        // Focus is dropped so a refreshed field is not left in active editing. updateIfNeed does
        // not do this.
        mEtValue.clearFocus();

        mTvSelect.setText(mItem.localValue);

        updateHint();
        doSelectHandler();
    }

    public boolean updateIfNeed(SkuConfigRespBean.Item item) {
        // Only the row bound to this exact object refreshes. The return value tells the caller
        // whether a row matched.
        if (mItem == item) {
            mTvValue.setText(mItem.localValue);

            mEtValue.removeTextChangedListener(watcher);
            mEtValue.setText(mItem.localValue);
            mEtValue.addTextChangedListener(watcher);

            mTvSelect.setText(mItem.localValue);

            updateHint();
            doSelectHandler();
            return true;
        }
        return false;
    }

    /**
     * Requires initData to have bound an item first, because both branches read mItem.
     */
    public void setEdit(int type) {
        this.mType = type;
        // In read mode the value text is shown in place of the edit area. The name colour is reset
        // from the grey that a non-editable item gets in edit mode. Tips appear only when
        // localTips is not empty.
        if (type == 0) {
            mLlEdit.setVisibility(GONE);
            mTvValue.setVisibility(VISIBLE);
            mTvName.setTextColor(mContext.getResources().getColor(R.color.color_1D2129));
            mTvValue.setTextColor(mContext.getResources().getColor(TYPE_LINK.equalsIgnoreCase(mItem.inputType) ? R.color.color_079AF6 : R.color.color_1D2129));
            mTvTips.setVisibility(StringUtil.isNotEmpty(mItem.localTips) ? VISIBLE : GONE);
            mTvRequiredMark.setVisibility(GONE);
        } else {
            // In an edit mode, editable items show the edit area. Non-editable ones keep the plain
            // value and grey out both name and value.
            if (mItem.editAble) {
                mLlEdit.setVisibility(VISIBLE);
                mTvValue.setVisibility(GONE);
            } else {
                mLlEdit.setVisibility(GONE);
                mTvValue.setVisibility(VISIBLE);
                mTvName.setTextColor(mContext.getResources().getColor(R.color.gray_text_2));
                mTvValue.setTextColor(mContext.getResources().getColor(R.color.gray_text_2));
            }
            mTvRequiredMark.setVisibility(mItem.isRequired ? VISIBLE : GONE);
            mTvTips.setVisibility(GONE);
        }
    }

    /**
     * The flag is ignored. Expanding only re-runs the overflow check, now that the row can be
     * measured inside a shown container.
     */
    public void setExpend(boolean isExpend) {
        doSelectHandler();
    }

    /**
     * A non-empty localHintValue takes priority for both the input field and the selector.
     * Otherwise each uses localHint or its own default prompt.
     */
    private void updateHint() {
        if (StringUtil.isNotEmpty(mItem.localHintValue)) {
            mEtValue.setHint(mItem.localHintValue);
            mTvSelect.setHint(mItem.localHintValue);
        } else {
            mEtValue.setHint(StringUtil.isNotEmpty(mItem.localHint) ? mItem.localHint : "请输入");
            mTvSelect.setHint(StringUtil.isNotEmpty(mItem.localHint) ? mItem.localHint : "请选择");
        }
    }


    // marks the value view (tag true) when its text does not fit into two lines
    private void doSelectHandler() {
        // The check is posted so that it runs on the next pass of the main thread's message queue,
        // after the current refresh. An empty localValue leaves the tag and selectability as they
        // were.
        mTvValue.post(new Runnable() {
            @Override
            public void run() {
                if (StringUtil.isNotEmpty(mItem.localValue)) {
                    String text = mItem.localValue;
                    Paint paint = mTvValue.getPaint();
                    // The row width is the value view's measured width in pixels, used as the
                    // limit per line.
                    int maxWidth = mTvValue.getMeasuredWidth();
                    int length = mItem.localValue.length();
                    int rowCount = 0;

                    int currentWidth = 0;

                    int start = 0;
                    int end = length;

                    // Despite its name, currentWidth counts characters, not pixels, and the loop
                    // stops after at most two lines.
                    while (currentWidth < length) {

                        // breakText returns how many characters from start fit in maxWidth. For
                        // example, for 50 characters that fit 20 per line, the loop consumes 20
                        // and then 40 and stops at two lines.
                        int skipCount = paint.breakText(text, start, end, true, maxWidth, null);
                        start += skipCount;
                        currentWidth += skipCount;

                        rowCount++;

                        if (rowCount == 2) {
                            break;
                        }
                    }

                    // With 40 of 50 characters placed, the text overflows: the tag becomes true
                    // and selection is turned off so a row tap can open the full value. A
                    // 30-character value fits and gets tag false.
                    if (currentWidth < length) {
                        mTvValue.setTag(true);
                        mTvValue.setTextIsSelectable(false);
                    } else {
                        mTvValue.setTag(false);

                        // Fitting text becomes selectable unless the item is a link, whose value
                        // tap goes to doValueClick.
                        if (!TYPE_LINK.equalsIgnoreCase(mItem.inputType)) {
                            mTvValue.setTextIsSelectable(true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Each tap is passed to the listener with this row's item.
     */
    @Override
    public void onClick(View v) {
        if (v == mIvScan) {
            if (mListener != null) {
                mListener.doScanClick(mItem);
            }
        } else if (v == mTvSelect || v == mIvArrow) {
            if (mListener != null) {
                mListener.doSelectClick(mItem);
            }
        } else if (v == mTvTips) {
            mListener.doTipsClick(mItem);
        } else if (v == mTvValue) {
            mListener.doValueClick(mItem);
        } else if (v == this) {
            // Whole-row taps are handled only in read mode.
            if (mType != 0) {
                return;
            }
            // The tag is set by doSelectHandler. Only a value that overflows two lines triggers
            // doMoreShow.
            if (mTvValue.getTag() instanceof Boolean && (Boolean) mTvValue.getTag()) {
                mListener.doMoreShow(mItem);
            }
        }
    }

    /**
     * Implemented by the screen that owns these rows. It receives the item whose control was
     * tapped, so the receiver can update that item's localValue and then refresh the row through
     * updateDateWithItem.
     */
    public interface SkuInfoItemOptionListener {
        void doScanClick(SkuConfigRespBean.Item item);

        void doSelectClick(SkuConfigRespBean.Item item);

        void doTipsClick(SkuConfigRespBean.Item item);

        void doValueClick(SkuConfigRespBean.Item localItem);

        void doMoreShow(SkuConfigRespBean.Item localItem);
    }

}
