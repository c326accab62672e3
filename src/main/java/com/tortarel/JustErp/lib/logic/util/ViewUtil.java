/*
 * Helpers for Android views: they resize a TextView's compound drawables after converting dp
 * values to pixels with the display density, hit-test screen coordinates against clickable views,
 * and set up a quantity EditText. The two hit-test methods share isTouchPointInView, which
 * combines a view's on-screen position with its measured size. addInventoryQtyEditConfig reads a
 * WmsConfig flag. When the flag is set, it allows decimals with at most 4 fraction digits.
 * Otherwise it allows plain digits only.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.config.WmsConfig;

import java.util.ArrayList;

public abstract class ViewUtil {

    /**
     * 设置文本左侧图片大小
     */
    public static void setLeftBtnImg(TextView btn, int dips) {
        // The dp value is scaled by density and truncated by the cast, so 24 dp at density 2.0
        // gives 48 px.
        float scale = btn.getResources().getDisplayMetrics().density;
        int pixs = (int) (dips * scale);
        Drawable[] drawables = btn.getCompoundDrawables();
        // Index 0 is the left drawable. The new bounds only show after the drawables are set again
        // with setCompoundDrawables, which uses each drawable's own bounds.
        if (null != drawables[0]) {
            drawables[0].setBounds(0, 0, pixs, pixs);
            btn.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }

    }

    /**
     * 设置文本左侧图片大小
     */
    public static void setLeftBtnImg(TextView btn, int left, int top, int right, int bottom) {

        // Each argument is converted from dp to px separately. They are bounds coordinates, not
        // margins, so the drawn width is right minus left.
        float scale = btn.getResources().getDisplayMetrics().density;
        int lefts = (int) (left * scale);
        int tops = (int) (top * scale);
        int rights = (int) (right * scale);
        int bottoms = (int) (bottom * scale);
        Drawable[] drawables = btn.getCompoundDrawables();
        drawables[0].setBounds(lefts, tops, rights, bottoms);
        btn.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);

    }

    /**
     * 设置文本右侧图片大小
     */
    public static void setRightBtnImg(TextView btn, int left, int top, int right, int bottom) {

        float scale = btn.getResources().getDisplayMetrics().density;
        int lefts = (int) (left * scale);
        int tops = (int) (top * scale);
        int rights = (int) (right * scale);
        int bottoms = (int) (bottom * scale);

        Drawable[] drawables = btn.getCompoundDrawables();

        // Index 2 is the right drawable; the other three are passed back unchanged.
        if (null != drawables[2]) {
            drawables[2].setBounds(lefts, tops, rights, bottoms);
        }

        btn.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);

    }

    /**
     * 获取点击事件落于那个View上
     *
     * @param x    观察点x
     * @param y    观察点y
     */
    public View getTouchTarget(View tree, int x, int y) {

        // The first touchable view whose bounds contain the point wins, in the order getTouchables
        // returns them. The result is null when none matches.
        ArrayList<View> views = tree.getTouchables();

        for (View view : views) {
            if (ViewUtil.isTouchPointInView(view, x, y)) {
                return view;
            }
        }

        return null;
    }

    /**
     * 判断数组中是否有View包含 点击点
     */
    public static boolean isConatinTouchPointInView(ArrayList viewArray, int x, int y) {

        // The list is untyped, so each element is cast to View; the loop stops at the first hit.
        for (int count = 0; count < viewArray.size(); count++) {
            View view = (View) viewArray.get(count);
            if (ViewUtil.isTouchPointInView(view, x, y)) {
                return true;
            }
        }

        return false;

    }

    /**
     * 判断某View内是否包含 当前点击点
     */
    public static boolean isTouchPointInView(View view, int x, int y) {

        int[] location = new int[2];
        // The bounds are in screen coordinates, so x and y must be screen coordinates as well.
        view.getLocationOnScreen(location);

        int left = location[0];
        int top = location[1];

        // Both edges are inclusive: a view at (100, 200) that is 50 wide matches x from 100 to
        // 150. A view that is not clickable never matches.
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();

        if (view.isClickable() && y >= top && y <= bottom && x >= left
                && x <= right) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 根据设置值是否使用小数，处理数量输入框
     */
    public static void addInventoryQtyEditConfig(EditText editText) {
        // The flag is read once, when the field is set up; later config changes do not affect
        // fields already configured.
        boolean IsInventoryQtyUseDecimal = WmsConfig.getInstance().getConfig().IsInventoryQtyUseDecimal;
        if (IsInventoryQtyUseDecimal) {
            editText.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
            editText.setFilters(new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    //空输入不处理
                    if (TextUtils.isEmpty(source)) {
                        // Returning null keeps the edit as typed. An empty source is a deletion,
                        // which can never add decimals.
                        return null;
                    }
                    String oldText = dest.toString();
                    // The limit looks at the text as it would be after this edit. When its
                    // fraction exceeds 4 digits, the typed text is cut by the excess. For
                    // example, dest "1.2345" plus "6" keeps nothing, so typing stops at 4
                    // decimals, while edits to the integer part are kept.
                    String newText = oldText.substring(0, dstart) + source.subSequence(start, end)
                            + oldText.substring(dend);
                    // Java's split drops trailing empty parts, so "1." gives one element and needs
                    // no check. With several dots, arr[1] is only the text between the first and
                    // second dot.
                    String[] arr = newText.split("\\.");
                    //限制小数位数
                    if (arr.length > 1) {
                        int over = arr[1].length() - 4;
                        if (over > 0) {
                            // Math.max stops the kept range from ending before start. For example,
                            // pasting "4567" after "1.23" gives over = 2 and keeps "45", so the
                            // field shows "1.2345".
                            return source.subSequence(start, Math.max(start, end - over));
                        }
                    }
                    return null;
                }
            }});

            // This watcher handles what the filter allows: a lone dot, or more than one dot.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {


                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {


                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (TextUtils.isEmpty(s))
                        return;
                    if (s.length() == 1 && s.toString().equals(".")) {
                        // setText fires this watcher again; the nested call ends at the empty
                        // check.
                        editText.setText("");
                        return;
                    }

                    if (counter(s.toString(), '.') > 1) {
                        int dl = s.toString().indexOf('.');
                        //只保留到第一个小数点为止
                        editText.setText(s.subSequence(0, dl + 1));
                        return;
                    }
                }
            });
        } else {
            // In integer mode there is no filter or watcher; the key listener alone blocks the
            // dot.
            editText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        }
    }

    /**
     * This counts how many times b occurs in ary; an empty string gives 0.
     */
    public static int counter(String ary, char b) {
        int count = 0;
        for (int i = 0; i < ary.length(); i++) {
            if (ary.charAt(i) == b) {
                count++;
            }
        }
        return count;
    }

}
