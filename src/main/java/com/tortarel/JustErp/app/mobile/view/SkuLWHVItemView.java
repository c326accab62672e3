/*
 * A form row that shows one SKU configuration item's name in a label and its value in an edit
 * field, and keeps the item's localValue in step with what the user types. initData binds an item
 * and a listener, and loads the stored value with the watcher detached so that loading is not
 * treated as an edit. After that, the watcher checks each change against the item's text length
 * limit or its numeric max and min. When a limit is crossed it rewrites the field, and it reports
 * accepted or clamped values through LWHVOptionListener.onEditChange.
 */
package com.tortarel.JustErp.app.mobile.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.skulist.model.resp.SkuConfigRespBean;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

public class SkuLWHVItemView extends FrameLayout {

    /**
     * Kept so the watcher can show error messages.
     */
    private final Context mContext;

    private TextView            mTvName;       //名称
    private SelectionEndEditText mEtValue;      //输入框
    /**
     * Bound by initData; the watcher reads the limits from it and writes localValue back into it,
     * so it must be set before the field's text first changes.
     */
    private SkuConfigRespBean.Item mItem;
    private LWHVOptionListener mListener;


    public SkuLWHVItemView(Context context) {
        this(context, null);
    }

    public SkuLWHVItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkuLWHVItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_lwhv_item, this);
        mTvName = findViewById(R.id.tv_name);
        mEtValue = findViewById(R.id.et_value);
        // The watcher is attached from inflation onward, so every later setText made while it is
        // attached runs the limit checks.
        mEtValue.addTextChangedListener(watcher);
    }

    /**
     * A null item returns early and leaves any earlier item and listener in place.
     */
    public void initData(SkuConfigRespBean.Item item, LWHVOptionListener listener) {
        if (item == null) {
            return;
        }
        mItem = item;
        mListener = listener;
        mTvName.setText(item.name);
        // Detaching here keeps the loaded value from being checked, written back and reported as a
        // user edit; the watcher is re-attached right after.
        mEtValue.removeTextChangedListener(watcher);
        mEtValue.setText(mItem.localValue);
        mEtValue.addTextChangedListener(watcher);
        mEtValue.setHint(item.isRequired ? "请输入（必填）" : "请输入");
        // Any other inputType, such as "text", keeps the input type and filters from the layout;
        // those values are limited only by the length check in the watcher.
        if ("integer".equalsIgnoreCase(item.inputType)) {
            mEtValue.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
        } else if ("decimal".equalsIgnoreCase(item.inputType)) {
            mEtValue.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
            mEtValue.setFilters(new InputFilter[]{DecimalUtil.DECIMAL_LENGTH_FILTER});
        }
    }

    /**
     * Re-shows localValue with the watcher attached, so the value passes the same checks and the
     * listener is notified again.
     */
    public void updateData() {
        if (mItem == null) {
            return;
        }
        mEtValue.setText(mItem.localValue);
    }

    private final TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence text, int start, int before, int count) {

        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The checks run in order and at most one applies: length for "text" items when
            // lengthMax is above zero, then max for numeric items when valueMax is above zero,
            // then min when valueMin is zero or more.
            if (DecimalUtil.greaterThanZero(mItem.lengthMax)
                    && "text".equalsIgnoreCase(mItem.inputType)
                    && DecimalUtil.greaterThan(editable.length(), mItem.lengthMax)) { //大于长度限制
                mEtValue.removeTextChangedListener(watcher);
                // Keeps the first lengthMax characters: with lengthMax 5, "abcdefg" becomes
                // "abcde", and the cursor is moved to the end.
                mEtValue.setText(editable.subSequence(0, mItem.lengthMax.intValue()));
                mEtValue.setSelection(mEtValue.getText().length());
                mEtValue.addTextChangedListener(watcher);
                DialogJst.showError(mContext, "不能超过最大长度：" + DecimalUtil.getShowBigDecimal(mItem.lengthMax), Toast.LENGTH_LONG);
            } else if (DecimalUtil.greaterThanZero(mItem.valueMax)
                    && ("decimal".equalsIgnoreCase(mItem.inputType) || "integer".equalsIgnoreCase(mItem.inputType))
                    && DecimalUtil.greaterThan(editable, mItem.valueMax)) { //大于最大值
                // Example: with valueMax 100, typing 150 replaces the text with "100", sets
                // localValue to "100", notifies, then shows the error.
                String max = DecimalUtil.getShowBigDecimal(mItem.valueMax);
                mEtValue.removeTextChangedListener(watcher);
                mEtValue.setText(max);
                mEtValue.setSelection(mEtValue.getText().length());
                mEtValue.addTextChangedListener(watcher);
                mItem.localValue = mEtValue.getText().toString();
                if (mListener != null) {
                    mListener.onEditChange(mItem);
                }
                DialogJst.showError(mContext, "不能超过最大值：" + max, Toast.LENGTH_LONG);
            } else if (DecimalUtil.greaterAndEqualZero(mItem.valueMin)
                    && ("decimal".equalsIgnoreCase(mItem.inputType) || "integer".equalsIgnoreCase(mItem.inputType))
                    && DecimalUtil.smallerThan(editable, mItem.valueMin)) {  //小于最小值
                // Example: with valueMin 10, typing 5 replaces the text with "10" in the same way.
                // A valueMin of 0 still turns this check on.
                String min = DecimalUtil.getShowBigDecimal(mItem.valueMin);
                mEtValue.removeTextChangedListener(watcher);
                mEtValue.setText(min);
                mEtValue.setSelection(mEtValue.getText().length());
                mEtValue.addTextChangedListener(watcher);
                mItem.localValue = mEtValue.getText().toString();
                if (mListener != null) {
                    mListener.onEditChange(mItem);
                }
                DialogJst.showError(mContext, "不能低于最小值：" + min, Toast.LENGTH_LONG);
            } else {
                // This branch and the maximum and minimum corrections write localValue and notify.
                // After a length correction above, localValue keeps its previous value.
                mItem.localValue = editable.toString();
                if (mListener != null) {
                    mListener.onEditChange(mItem);
                }
            }
        }
    };

    /**
     * Receives the bound item after each accepted or clamped edit, with localValue already
     * updated.
     */
    public interface LWHVOptionListener {

        /**
         * sku配置编辑
         */
        void onEditChange(SkuConfigRespBean.Item item);
    }

}
