/*
 * Wraps a non-cancelable AlertDialog built from one layout holding a title, status icon, message,
 * a text field, a number field, and confirm, cancel and close buttons. The constructor inflates
 * everything and starts in TIP mode. setType then picks the title, icon and visible controls, and
 * the private setInputType swaps to the number field with its key filter and watcher. The confirm
 * button's tag records which field is active, and both setHint and every input commit handler read
 * the field from that tag, so setInputType must run before setHint. Static helpers chain these
 * setters and show the dialog in one call.
 */
package com.tortarel.JustErp.lib.style.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.style.R;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DialogWinow {


    private AlertDialog mEasyPopup;
    private ImageView statuImg;
    private android.app.Activity activity;
    /**
     * Numeric modes of setInputType hide inputEdit and show inputEditNum in its place.
     */
    private EditText inputEdit, inputEditNum;
    private TextView contentText;
    private TextView titleText;
    private Button cancelBtn;
    private Button sureBtn;
    View contentView;

    public static enum TYPE {
        CONFIRM, TIP, WARN, ERROR, INPUT, INPUT_TEXT
    }

    public static enum INPUT_TYPE {NUMBER, NUMBER_SINGLE, FLOAT, FLOAT_FIX, TEXT}

    public DialogWinow(android.app.Activity mContext) {
        activity = mContext;
        init();

    }


    private void init() {

        // Not cancelable, so the back key and outside touches leave it open and only the buttons
        // dismiss it.
        mEasyPopup = new AlertDialog.Builder(activity, R.style.AlertDialog2).create();
        contentView = LayoutInflater.from(activity).inflate(R.layout.popu_dialog, null);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));

        mEasyPopup.setView(contentView);
        mEasyPopup.setCancelable(false);

        contentText = contentView.findViewById(R.id.tv_content);
        titleText = contentView.findViewById(R.id.tv_title);
        sureBtn = contentView.findViewById(R.id.btn_sure);
        cancelBtn = contentView.findViewById(R.id.btn_cancel);
        statuImg = contentView.findViewById(R.id.iv_statu);
        inputEditNum = contentView.findViewById(R.id.ed_input_num);
        // Starts with TYPE_NULL; the numeric modes switch it to TYPE_CLASS_NUMBER with a digit
        // filter.
        inputEditNum.setInputType(InputType.TYPE_NULL);

        inputEdit = contentView.findViewById(R.id.ed_input);
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Enter on the text field clicks confirm. The host must be a BaseActivity, or this
                // cast throws ClassCastException. Returning false leaves the key to default
                // handling.
                if (((BaseActivity) activity).isKeyEnter(actionId, event)) {
                    sureBtn.callOnClick();
                }
                return false;
            }
        });

        contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden only when the text field is visible; the number field is
                // not checked.
                if (inputEdit.getVisibility() == View.VISIBLE)
                    ((BaseActivity) activity).hideIme2();

                mEasyPopup.dismiss();
            }
        });

        contentView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputEdit.getVisibility() == View.VISIBLE)
                    ((BaseActivity) activity).hideIme2();

                mEasyPopup.dismiss();
            }
        });


        mEasyPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                inputEditNum.getVisibility();
            }
        });

        // 确定按钮的 tag 保存当前使用的输入框
        sureBtn.setTag(inputEdit);

        // The default confirm just dismisses; setOnSureClickListener replaces this handler.
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEasyPopup.dismiss();
            }
        });

        // Every new dialog starts as TIP, with the lamp icon and no cancel button.
        setType(TYPE.TIP);

    }

    /**
     * Changes only what its case touches and undoes nothing, so INPUT followed by TIP leaves the
     * message and icon hidden. TIP, WARN and ERROR hide cancel, while CONFIRM and both input types
     * show it.
     */
    public DialogWinow setType(TYPE type) {

        switch (type) {
            case TIP:
                titleText.setText("温馨提示");
                statuImg.setImageResource(R.drawable.icon_deng);
                contentView.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
                break;
            case CONFIRM:
                titleText.setText("温馨提示");
                contentView.findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
                statuImg.setImageResource(R.drawable.icon_deng);

                break;
            case WARN:
                titleText.setText("警示");
                statuImg.setImageResource(R.drawable.icon_warn);
                contentView.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
                break;
            case ERROR:
                titleText.setText("错误");
                statuImg.setImageResource(R.drawable.icon_cha);
                contentView.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
                break;
            // INPUT keeps whatever input type the text field already has, while INPUT_TEXT forces
            // plain text.
            case INPUT:
                titleText.setText("温馨提示");
                contentText.setVisibility(View.GONE);
                statuImg.setVisibility(View.GONE);
                inputEdit.setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
                break;
            case INPUT_TEXT:
                titleText.setText("温馨提示");
                contentText.setVisibility(View.GONE);
                statuImg.setVisibility(View.GONE);
                inputEdit.setVisibility(View.VISIBLE);
                inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);

                contentView.findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
                break;
        }
        return this;
    }


    /**
     * Numeric modes point the confirm tag at the number field and add a new text watcher on every
     * call; TEXT only resets the text field's type and hides the number field.
     */
    private DialogWinow setInputType(INPUT_TYPE type) {

        switch (type) {
            case TEXT:
                inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                inputEditNum.setVisibility(View.GONE);
                break;

            // FLOAT_FIX allows digits, a point and a minus, so the minus trimming below matters
            // here.
            case FLOAT_FIX:
                sureBtn.setTag(inputEditNum);
                inputEdit.setVisibility(View.GONE);
                inputEditNum.setVisibility(View.VISIBLE);
                inputEditNum.setInputType(InputType.TYPE_CLASS_NUMBER);
                inputEditNum.setKeyListener(DigitsKeyListener.getInstance("-0123456789."));


                inputEditNum.addTextChangedListener(new FloatTextWatcher(50, 4) {
                    @Override
                    public void afterTextChanged(Editable s) {
                        // Only the last minus is checked, and it is kept only at index 0: "12-"
                        // becomes "12", "-12" stays, and "-1-2" becomes "-12".
                        int i = s.toString().lastIndexOf("-");
                        if (i > 0) {
                            s.delete(i, i + 1);
                        }
                        super.afterTextChanged(s);
                    }
                });
                break;

            case NUMBER_SINGLE:
                sureBtn.setTag(inputEditNum);
                inputEdit.setVisibility(View.GONE);
                inputEditNum.setVisibility(View.VISIBLE);
                inputEditNum.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Digits only, with no point and no minus.
                inputEditNum.setKeyListener(DigitsKeyListener.getInstance("0123456789"));


                inputEditNum.addTextChangedListener(new FloatTextWatcher(50, 50) {
                    @Override
                    public void afterTextChanged(Editable s) {
                        int i = s.toString().lastIndexOf("-");
                        if (i > 0) {
                            s.delete(i, i + 1);
                        }
                        super.afterTextChanged(s);
                    }
                });
                break;

            case NUMBER:
                sureBtn.setTag(inputEditNum);
                inputEdit.setVisibility(View.GONE);
                inputEditNum.setVisibility(View.VISIBLE);
                inputEditNum.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Integer mode: a leading minus is allowed, a point is not.
                inputEditNum.setKeyListener(DigitsKeyListener.getInstance("-0123456789"));


                inputEditNum.addTextChangedListener(new FloatTextWatcher(50, 50) {
                    @Override
                    public void afterTextChanged(Editable s) {
                        int i = s.toString().lastIndexOf("-");
                        if (i > 0) {
                            s.delete(i, i + 1);
                        }
                        super.afterTextChanged(s);
                    }
                });
                break;

            case FLOAT:

                sureBtn.setTag(inputEditNum);
                inputEdit.setVisibility(View.GONE);
                inputEditNum.setVisibility(View.VISIBLE);
                inputEditNum.setInputType(InputType.TYPE_CLASS_NUMBER);
                // No minus here, and the pattern check below limits the point and the decimals.
                inputEditNum.setKeyListener(DigitsKeyListener.getInstance(".0123456789"));


                inputEditNum.addTextChangedListener(new FloatTextWatcher(9, 4) {
                    @Override
                    public void afterTextChanged(Editable s) {
                        // The selection is read before any edit, so the delete can target the
                        // character just typed.
                        int start = inputEditNum.getSelectionStart();
                        int end = inputEditNum.getSelectionEnd();
                        // Removes the character before the cursor when the text stops matching.
                        // For example, typing 6 after "1.2345" goes back to "1.2345", and a lone
                        // "." is removed. Empty text, or a cursor at the start, is left alone.
                        if (!isOnlyPointNumber(s.toString()) && s.length() > 0 && start > 0) {
                            s.delete(start - 1, end);
                            inputEditNum.setText(s);
                            // After trimming, the cursor jumps to the end of the text whatever its
                            // earlier position.
                            inputEditNum.setSelection(s.length());
                        }
                        super.afterTextChanged(s);
                    }
                });
                break;

        }
        return this;
    }


    public boolean isOnlyPointNumber(String number) {
        // One or more digits, an optional point, then up to four digits: "12." and "0.1234" pass,
        // while ".5", "-1" and "1.23456" fail.
        Pattern pattern = Pattern.compile("^\\d+\\.?\\d{0,4}$");
        Matcher isPrice = pattern.matcher(number);
        return isPrice.matches();
    }


    /**
     * Sets the hint on the field the confirm tag names, so numeric modes must be set first or the
     * hint lands on the text field.
     */
    private DialogWinow setHint(String hint) {
        EditText inputEdit = (EditText) sureBtn.getTag();
        inputEdit.setHint(hint);
        return this;
    }

    private DialogWinow setTitle(String title) {
        titleText.setText(title);
        return this;
    }


    public DialogWinow setContent(String content) {
        contentText.setText(content);
        return this;
    }


    /**
     * Replaces the earlier handler. The listener must not be null; it runs first with the confirm
     * button as its view, and the dialog is dismissed afterwards.
     */
    public DialogWinow setOnSureClickListener(final View.OnClickListener listener) {

        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                mEasyPopup.dismiss();
            }
        });
        return this;
    }

    /**
     * Replaces init's cancel handler, so that handler's keyboard hiding no longer runs on cancel.
     */
    public DialogWinow setOnCancelClickListener(final View.OnClickListener listener) {

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                mEasyPopup.dismiss();
            }
        });
        return this;
    }

    /**
     * Shows in whatever mode was last set, TIP by default.
     */
    public void show() {
        mEasyPopup.show();

    }

    /**
     * Numeric types only focus the number field. Any other type asks the host for the keyboard on
     * the text field, both from a show listener and from a runnable posted 150 ms later.
     */
    public void showIme(INPUT_TYPE inputType) {
        mEasyPopup.show();
        if (inputType == INPUT_TYPE.NUMBER || inputType == INPUT_TYPE.NUMBER_SINGLE || inputType == INPUT_TYPE.FLOAT || inputType == INPUT_TYPE.FLOAT_FIX) {
            inputEditNum.requestFocus();
        } else {
            mEasyPopup.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    ((com.tortarel.JustErp.lib.logic.BaseActivity) activity).showIme(inputEdit);
                }
            });

            inputEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((com.tortarel.JustErp.lib.logic.BaseActivity) activity).showIme(inputEdit);
                }
            }, 150);
        }
    }

    /**
     * Applies setType on top of any earlier changes before showing.
     */
    public void show(TYPE type) {
        setType(type);
        mEasyPopup.show();

    }

    /**
     * Also calls playAir on the host activity, which must be a BaseActivity.
     */
    public static void showError(Activity activity, String error) {
        new DialogWinow(activity).setType(TYPE.ERROR).setContent(error).show();
        ((BaseActivity) activity).playAir();
    }

    public static void showTip(Activity activity, String tip) {
        new DialogWinow(activity).setType(TYPE.TIP).setContent(tip).show();
    }

    /**
     * Same as showTip, but confirm runs the listener before closing.
     */
    public static void showTipConfirm(Activity activity, String tip, View.OnClickListener listener) {
        new DialogWinow(activity).setType(TYPE.TIP).setContent(tip).setOnSureClickListener(listener).show();
    }

    public static void showWarn(Activity activity, String warn) {
        new DialogWinow(activity).setType(TYPE.WARN).setContent(warn).show();
    }

    /**
     * This overload keeps init's cancel handler, which hides the keyboard if needed and dismisses.
     */
    public static void showConfirm(Activity activity, String content, View.OnClickListener listener) {
        new DialogWinow(activity).setType(TYPE.CONFIRM).setOnSureClickListener(listener).setContent(content).show();
    }

    /**
     * The cancel handler here runs the caller's listener and then dismisses, without the keyboard
     * step.
     */
    public static void showConfirm(Activity activity, String content, View.OnClickListener cancel, View.OnClickListener listener) {
        new DialogWinow(activity).setType(TYPE.CONFIRM).setContent(content).setOnCancelClickListener(cancel).setOnSureClickListener(listener).show();
    }

    /**
     * On confirm, the tagged field's text goes to the listener, then the keyboard is hidden, then
     * the dialog closes through the sure wrapper.
     */
    public static void showInput(final Activity activity, String title, String inputHint, final OnInputCommitListener listener) {
        new DialogWinow(activity).setType(TYPE.INPUT).setOnSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText inputEdit = (EditText) v.getTag();
                String input = inputEdit.getText().toString();
                listener.onInputCommit(input);
                ((BaseActivity) activity).hideInputSoft(inputEdit);
            }
        }).setTitle(title).setHint(inputHint).showIme(INPUT_TYPE.TEXT);
    }

    /**
     * setInputType runs before setHint, so the hint goes to whichever field the type uses.
     */
    public static void showInput(final Activity activity, ViewGroup dimView, final INPUT_TYPE type, String title, String inputHint, final OnInputCommitListener listener) {
        new DialogWinow(activity).setType(TYPE.INPUT).setInputType(type).setDimView(dimView).setOnSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText inputEdit = (EditText) v.getTag();
                String input = inputEdit.getText().toString();
                listener.onInputCommit(input);
                ((BaseActivity) activity).hideInputSoft(inputEdit);
            }
        }).setTitle(title).setHint(inputHint).showIme(type);
    }

    /**
     * Same flow as the text showInput, but INPUT_TEXT forces the plain-text input type on the
     * field.
     */
    public static void showInputText(final android.app.Activity activity, String title, String inputHint, final OnInputCommitListener listener) {
        new DialogWinow(activity).setType(TYPE.INPUT_TEXT).setOnSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText inputEdit = (EditText) v.getTag();
                String input = inputEdit.getText().toString();
                listener.onInputCommit(input);
                ((BaseActivity) activity).hideInputSoft(inputEdit);
            }
        }).setTitle(title).setHint(inputHint).showIme(INPUT_TYPE.TEXT);
    }

    private DialogWinow setDimView(ViewGroup view) {

        return this;
    }


    /**
     * Receives the field's raw text, which can be empty; nothing here trims or parses it.
     */
    public static interface OnInputCommitListener {
        void onInputCommit(String input);
    }

}
