/*
 * A compound integer field: an EditText plus one button that lowers the value by one and one that
 * raises it, inflated from layout_plus_subtract. Every change, typed or from a button, runs
 * through one TextWatcher. It normalises the text and moves the cursor to the end, then sets
 * button state from the min/max range. Finally it notifies textChangedListener with the parsed
 * value, followed by onInputValueChangedListener. The range decides only which buttons, and
 * whether the field, are enabled.
 */
package com.tortarel.JustErp.app.stalls;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tortarel.JustErp.common.util.StringUtil;

public class NumericalInputView extends LinearLayout {
    View addBtn;
    View delBtn;
    EditText numInputEdit;
    private View contentView;
    /**
     * Defaults are 0 and Integer.MAX_VALUE; the raise button is disabled once the value reaches
     * the maximum, so its +1 is never applied at MAX_VALUE.
     */
    private int minNumericalValue = 0;
    private int maxNumericalValue = Integer.MAX_VALUE;
    private TextChangedListener textChangedListener;
    private Context mContext;

    String mTip;

    OnInputValueChangedListener onInputValueChangedListener;


    /**
     * Two-argument constructor used when the view is inflated from XML; it builds the child views
     * right away.
     */
    public NumericalInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        initView(context, true);
    }

    public EditText getnumInputEdit(){
        return this.numInputEdit;
    }


    public void initView(Context context, boolean editEnable) {
        mContext = context;
        // Inflated without a parent, then attached with MATCH_PARENT params so the inner layout
        // fills this LinearLayout.
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_plus_subtract, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(contentView, params);

        // addBtn is bound to the subtract id and decrements, while delBtn is bound to the add id
        // and increments, as their click handlers below show.
        addBtn = contentView.findViewById(R.id.sku_subtract_btn);
        numInputEdit = (EditText) contentView.findViewById(R.id.tv_sku_qty);
        delBtn = contentView.findViewById(R.id.sku_add_btn);
        numInputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits made to s, or through setText, inside this method fire the watcher again,
                // so each rule below settles after one or two passes.
                String valueString = s.toString();
                //最大值不大于0时，只允许录入负数
                if (maxNumericalValue <= 0) {
                    if (valueString.startsWith("-")) {
                        int tempIndex = valueString.indexOf("-", 1);
                        if (tempIndex > 0) {
                            s.delete(tempIndex, tempIndex + 1);
                        }
                    }
                    if (!valueString.startsWith("-")) {
                        if (StringUtil.toInt(valueString) != 0) {   //0视为正数，不加负号

                            numInputEdit.setText("-" + valueString);
                            numInputEdit.setSelection(valueString.length());
                        }
                    } else if (valueString.length() == 1) {
                        s.insert(1, "0");
                    } else if (valueString.length() > 2) {
                        if (valueString.substring(1, 2).equals("0")) {
                            s.delete(1, 2);
                        }
                    }
                } else {
                    //处理0开头
                    if (valueString.length() == 0) {
                        s.insert(0, "0");
                    } else if (valueString.length() > 1) {
                        if (valueString.substring(0, 1).equals("0")) {
                            s.delete(0, 1);
                        }
                    }
                }

                //保证光标始终出现在EditText最后
                numInputEdit.setSelection(numInputEdit.getText().length());
                // Runs after normalisation, so the listeners and the button state see the cleaned
                // value.
                updateNumericalInputView();

                if (onInputValueChangedListener != null) {
                    onInputValueChangedListener.onInputValueChanged(NumericalInputView.this);
                }
            }
        });
        addBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current value, so text that fails to parse counts as 0 and a tap gives
                // -1; the new text then passes through the watcher.
                int value = getInputNumericalValue();
                value = value - 1;
                numInputEdit.requestFocus();
                numInputEdit.setText(String.valueOf(value));
            }
        });
        delBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int value = getInputNumericalValue();
                value = value + 1;
                numInputEdit.requestFocus();
                numInputEdit.setText(String.valueOf(value));
            }
        });
    }

    /**
     * The given text goes through the watcher and is normalised like typed input.
     */
    public void setValue(String text) {
        numInputEdit.setText(text);
    }

    public int getInputNumericalValue() {
        return convertStrinToInt(numInputEdit.getText().toString());
    }

    public int getMinNumericalValue() {
        return minNumericalValue;
    }

    public void setMinNumericalValue(int minNumericalValue) {
        this.minNumericalValue = minNumericalValue;
    }

    public int getMaxNumericalValue() {
        return maxNumericalValue;
    }

    public void setMaxNumericalValue(int maxNumericalValue) {
        this.maxNumericalValue = maxNumericalValue;
    }

    public void setNumericalValueRange(int minValue, int maxValue) {
        setMaxNumericalValue(maxValue);
        setMinNumericalValue(minValue);
    }

    public TextChangedListener getTextChangedListener() {
        return textChangedListener;
    }

    public void setTextChangedListener(TextChangedListener textChangedListener) {
        this.textChangedListener = textChangedListener;
    }

    /**
     * Writing the minimum as text triggers the watcher, which disables the lowering button because
     * the value is no longer above min.
     */
    public void putMinNumValue() {
        numInputEdit.setText(String.valueOf(minNumericalValue));
    }

    public void setOutMaxTip(String tip) {
        mTip = tip;
    }

    private void updateNumericalInputView() {
        int quantity = getInputNumericalValue();
        if (textChangedListener != null) {
            textChangedListener.onAfterTextChanged(quantity);
        }
        // At the minimum the lowering button (addBtn) is off, and at the maximum the raising one
        // (delBtn) is off; disabled buttons are drawn at 30% alpha.
        boolean valueCanAdd = quantity > minNumericalValue;
        boolean valueCanDel = quantity < maxNumericalValue;
        addBtn.setEnabled(valueCanAdd);
        delBtn.setEnabled(valueCanDel);
        addBtn.setAlpha(valueCanAdd ? 1.0f : 0.3f);
        delBtn.setAlpha(valueCanDel ? 1.0f : 0.3f);
        // The text field itself is disabled only when both buttons are, for example with range
        // 5..5 and value 5.
        numInputEdit.setEnabled(addBtn.isEnabled() || delBtn.isEnabled());

    }

    public interface TextChangedListener {
        void onAfterTextChanged(int qty);
    }

    /**
     * Keeps only the part before the first dot and parses it: "12.7" gives 12 and "-3.5" gives -3.
     * Empty text, non-digits, null or a value beyond int range all reach the catch and give 0.
     */
    public static int convertStrinToInt(String quantity) {
        int valueInt;
        try {
            String temp = quantity.split("\\.")[0];
            valueInt = Integer.parseInt(temp);
        } catch (Exception e) {
            valueInt = 0;
        }
        return valueInt;
    }

    public void setOnInputValueChangedListener(OnInputValueChangedListener listener) {
        this.onInputValueChangedListener = listener;
    }

    public interface OnInputValueChangedListener {
        void onInputValueChanged(NumericalInputView numericalInputView);
    }

}
