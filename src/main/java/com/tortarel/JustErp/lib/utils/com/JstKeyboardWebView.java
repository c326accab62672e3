package com.tortarel.JustErp.lib.utils.com;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The numeric keypad that the web pages open instead of the system keyboard. It is laid over the
 * bottom of the activity's content and reports each key to the listener set with onKeyDown:
 * digits, "." and "-" as their text, "enter" for 确定, "sys_imm" for 键盘 (switch to the system
 * keyboard) and onKeyBack() for 删除.
 */
public class JstKeyboardWebView {

    private static final String KEY_BACK = "back";

    private static final String[][] KEYS = {
            {"1", "2", "3", KEY_BACK},
            {"4", "5", "6", "sys_imm"},
            {"7", "8", "9", "-"},
            {".", "0", "enter"},
    };

    private final Context mContext;
    private final LinearLayout mKeyboard;
    private OnKeyboardDownListenter mListener;

    public JstKeyboardWebView(Activity activity, Context context) {
        mContext = context;
        mKeyboard = buildKeyboard();
        mKeyboard.setVisibility(View.GONE);
        ViewGroup content = activity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        content.addView(mKeyboard, lp);
    }

    public void onKeyDown(OnKeyboardDownListenter listener) {
        mListener = listener;
    }

    /** Shows the pad; type is the key set the page asks for (the pages ask for 3, numbers). */
    public void showKeyboard(int type) {
        mKeyboard.setVisibility(View.VISIBLE);
        mKeyboard.bringToFront();
    }

    public void hideKeyboard() {
        mKeyboard.setVisibility(View.GONE);
    }

    private int dp(float value) {
        return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    private LinearLayout buildKeyboard() {
        LinearLayout board = new LinearLayout(mContext);
        board.setOrientation(LinearLayout.VERTICAL);
        board.setBackgroundColor(Color.parseColor("#D2D5DB"));
        int gap = dp(1);
        board.setPadding(gap, gap, gap, gap);
        // Touches on the pad must not reach the page below it.
        board.setClickable(true);
        for (String[] row : KEYS) {
            LinearLayout line = new LinearLayout(mContext);
            line.setOrientation(LinearLayout.HORIZONTAL);
            for (String key : row) {
                TextView btn = new TextView(mContext);
                btn.setGravity(Gravity.CENTER);
                btn.setTextColor(Color.parseColor("#333333"));
                btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, key.length() == 1 ? 22 : 16);
                btn.setText(label(key));
                btn.setBackground(keyBackground("enter".equals(key)));
                if ("enter".equals(key)) {
                    btn.setTextColor(Color.WHITE);
                }
                final String value = key;
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener == null) {
                            return;
                        }
                        if (KEY_BACK.equals(value)) {
                            mListener.onKeyBack();
                        } else {
                            mListener.onKeyValue(value);
                        }
                    }
                });
                // The last row has three keys; 确定 takes the room of two.
                float weight = (row.length == 3 && "enter".equals(key)) ? 2f : 1f;
                LinearLayout.LayoutParams klp = new LinearLayout.LayoutParams(0, dp(50), weight);
                klp.setMargins(gap, gap, gap, gap);
                line.addView(btn, klp);
            }
            board.addView(line, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return board;
    }

    private static String label(String key) {
        switch (key) {
            case KEY_BACK:
                return "删除";
            case "sys_imm":
                return "键盘";
            case "enter":
                return "确定";
            default:
                return key;
        }
    }

    private static Drawable keyBackground(boolean primary) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(Color.parseColor(primary ? "#0090C8" : "#BBBBBB")));
        states.addState(new int[]{},
                new ColorDrawable(Color.parseColor(primary ? "#00ADF1" : "#FFFFFF")));
        return states;
    }
}
