/*
 * A LinearLayout that inflates a weight-entry layout into itself and exposes its EditText for
 * reading and editing. Both constructors settle the editor height first, from the edit_height
 * attribute or a 40 dp default. Only then do they call init, which inflates the layout and sizes
 * the field, so the height must be known before init runs.
 */
package com.tortarel.JustErp.app.wms.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class WeightInputView extends LinearLayout {
    public JustSP mSp;
    private Context mContext;
    private float mEditHeight;

    private EditText mEtWeight;

    private OnWeightChangeListener onWeightChangeListener;

    public WeightInputView(Context context) {
        super(context);
        // Views built in code get no attributes, so the height is always the 40 dp default
        // converted to pixels.
        this.mEditHeight = DensityUtil.dp2px(40);
        init(context);
    }

    public WeightInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float defValue = DensityUtil.dp2px(40);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.tortarel.JustErp.lib.style.R.styleable.WeightInputView);
        // getDimension already returns pixels, so an attribute such as 48dp arrives converted;
        // when the attribute is absent the 40 dp fallback is used.
        this.mEditHeight = typedArray.getDimension(R.styleable.WeightInputView_edit_height, defValue);
        typedArray.recycle();
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        mSp = JustSP.get();
        // Passing this as root attaches the inflated children directly to this view, which is what
        // lets bindView find et_weight; bindView must therefore come after this call.
        LayoutInflater.from(context).inflate(R.layout.view_weight_input, this);
        bindView();
    }

    private void bindView() {
        mEtWeight = findViewById(R.id.et_weight);
        // The float height is truncated to whole pixels, e.g. 105.5 becomes 105.
        mEtWeight.getLayoutParams().height = (int) mEditHeight;
    }

    public EditText getEditor() {
        return mEtWeight;
    }

    /**
     * The weight typed or read from the scale, without surrounding spaces.
     */
    public String getValue() {
        return mEtWeight.getText().toString().trim();
    }

    public void setWeightChangeListener(OnWeightChangeListener onWeightChangeListener) {
        this.onWeightChangeListener = onWeightChangeListener;
    }
}
