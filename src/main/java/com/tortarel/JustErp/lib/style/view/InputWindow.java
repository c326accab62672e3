/*
 * Builds a popup once from a layout with a title, one text field, a close button and a commit
 * button, and lets the caller show and hide it. The constructor fetches the input method service
 * and calls init, which builds the popup and wires its buttons. show() opens the popup through its
 * wrapper and requests the soft keyboard 200 ms later. dismiss() hides the popup and clears the
 * field. The context must be an Activity, because init casts it.
 */
package com.tortarel.JustErp.lib.style.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortarel.JustErp.lib.style.R;

public class InputWindow {

    private Context context;

    private MPopWindow specAddWindow;

    public InputMethodManager inputMethodManager;

    EditText inputEdit;

    public InputWindow(Context context,String type,final View.OnClickListener listener){
        this.context = context;
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        init(type,listener);
    }

    private void init(String type,final View.OnClickListener listener){

        // The field is still null when the constructor calls init, so the popup and its listeners
        // are built a single time.
        if(null==specAddWindow) {
            View layout = LayoutInflater.from(context).inflate(R.layout.pupo_spec_add, null);
            ((TextView) layout.findViewById(R.id.tv_title)).setText(type);
            inputEdit = layout.findViewById(R.id.ed_input);
            inputEdit.setHint("请输入密码");
            specAddWindow = new MPopWindow(layout, (Activity) context);
            specAddWindow.getPopupWindow().setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            specAddWindow.getPopupWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            layout.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputWindow.this.dismiss();
                }
            });
            layout.findViewById(R.id.btn_commit)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The caller's listener receives the EditText itself as the clicked
                            // view and reads the text from it. The popup stays open until
                            // dismiss() is called.
                            listener.onClick(inputEdit);
                        }
                    });
        }
    }

    public void dismiss(){
        specAddWindow.dismiss();
        // Clearing after hiding means the next show() starts with an empty field.
        inputEdit.setText("");
    }

    /**
     * 打开软键盘
     */
    public void showKeyboard(EditText editText) {
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(editText, 0);
        }
    }

    public void show(){
        specAddWindow.showPop();
        // The keyboard request waits 200 ms so the popup is on screen before the field asks for
        // input.
        inputEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(inputEdit);
            }
        }, 200);
    }
}
