/*
 * Single-line input that interprets scanned text, accepting plain text or a JSON object and
 * rejecting JSON arrays. On Enter the trimmed, formatted text is classified; plain text passes
 * straight to the callback, while a JSON object is parsed into ScanModel and, depending on the
 * InputType set by the caller, one field replaces the text before the callback. Arrays, empty
 * extracted fields and objects that fail to parse clear the field and show a toast instead of
 * calling back.
 */
package com.tortarel.JustErp.app.wms.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.app.wms.model.ScanModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;

/**
 * 对扫描的处理功能
 */
public class ScanEditText extends EditText {
    Context mContext;
    //输入类型
    InputType inputType;

    //编辑框监听
    OnEditorActionListener mEditEnterListener = new OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (isKeyEnter(actionId, event)) {
                String text = v.getText().toString().trim();
                String strings = StringUtil.formatInput(text);
                handleInputValue(strings);
            }
            return true;
        }
    };

    //输入上级回调
    OnScanHandleCallBack onScanHandleCallBack;

    public ScanEditText(Context context) {
        super(context);
        init(context);
    }

    public ScanEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setMaxLines(1);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setSingleLine();
        setOnEditorActionListener(mEditEnterListener);
        // OBJECT by default: a JSON object is accepted but left as typed.
        inputType = InputType.OBJECT;
    }

    /**
     * Overloads TextView.setInputType(int) rather than overriding it; it only selects which JSON
     * field handleJsonValue extracts.
     */
    public void setInputType(InputType inputType) {
        this.inputType = inputType;
    }

    public void setOnScanHandleCallBack(OnScanHandleCallBack onScanHandleCallBack) {
        this.onScanHandleCallBack = onScanHandleCallBack;
    }

    /**
     * 处理输入的内容
     */
    private void handleInputValue(String string) {
        // TEXT, JSON_ERROR and any other kind pass to the callback with the text unchanged; only
        // JSON_ARRAY is rejected.
        StringUtil.TEXT_FORMAT format = StringUtil.getJsonType(string);
        switch (format) {
            case JSON_OBJECT:
                handleJsonValue(string);
                break;
            case TEXT:
            case JSON_ERROR:
                if (onScanHandleCallBack != null) {
                    onScanHandleCallBack.callBack();
                }
                break;
            case JSON_ARRAY:
                getText().clear();
                ToastUtil.getInstance().showToast("非法格式输入");
                break;
            default:
                if (onScanHandleCallBack != null) {
                    onScanHandleCallBack.callBack();
                }
                break;
        }
    }

    /**
     * json 格式的数据校验
     */
    private void handleJsonValue(String string) {
        try {
            // If parsing throws, the text is cleared and a toast is shown. No callback fires.
            ScanModel model = JSON.parseObject(string, ScanModel.class);
            switch (inputType) {
                // The callback fires with the raw JSON still in the field.
                case OBJECT:
                    if (onScanHandleCallBack != null) onScanHandleCallBack.callBack();
                    break;
                case SUPPLIER_ID:
                    handleModelValue(String.valueOf(model.supplier_id), InputType.SUPPLIER_ID);
                    break;
                // PICK_ID reads the model's pack_id field.
                case PICK_ID:
                    handleModelValue(model.pack_id, InputType.PICK_ID);
                    break;
                case BATCH_ID:
                    handleModelValue(model.batch_id, InputType.BATCH_ID);
                    break;
            }
        } catch (Exception e) {
            // The callback runs inside the try, so an exception it throws also clears the field
            // and shows the toast.
            e.printStackTrace();
            getText().clear();
            ToastUtil.getInstance().showToast("非法格式输入");
        }
    }

    /**
     * 属性值处理
     */
    private void handleModelValue(String s, InputType inputType) {
        // The toast text is the type's label plus 为空, e.g. BATCH_ID gives 批次号为空.
        if (StringUtil.isEmpty(s)) {
            ToastUtil.getInstance().showToast(inputType.name + "为空");
            getText().clear();
        } else {
            // Text is replaced before the callback so the receiver reads the extracted value from
            // the field.
            setText(s);
            if (onScanHandleCallBack != null) {
                onScanHandleCallBack.callBack();
            }
        }
    }

    /**
     * keyCode receives the editor actionId. A hardware or scanner Enter arrives with actionId
     * IME_NULL, which equals KEYCODE_UNKNOWN (0), so it passes; the ACTION_UP check then lets only
     * the key release through, avoiding a second run if key down is also delivered. Soft-keyboard
     * actions have a null event and pass directly.
     */
    public boolean isKeyEnter(int keyCode, KeyEvent keyEvent) {
        boolean isEnterKeyCode = false;
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            isEnterKeyCode = true;
        }
        isEnterKeyCode = isEnterKeyCode
                || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == EditorInfo.IME_ACTION_NEXT
                || keyCode == EditorInfo.IME_ACTION_DONE;
        return isEnterKeyCode && (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_UP);
    }


    /**
     * The label is used only in the empty-value toast; OBJECT's empty label never reaches it,
     * since OBJECT skips handleModelValue.
     */
    public enum InputType {
        //箱号
        PICK_ID("箱号"),
        //供应商id
        SUPPLIER_ID("供应商id"),
        //批次号
        BATCH_ID("批次号"),
        //对象
        OBJECT("");
        public String name;

        InputType(String name) {
            this.name = name;
        }
    }

    /**
     * Carries no argument; the receiver reads the field's current text.
     */
    public interface OnScanHandleCallBack {
        void callBack();
    }
}
