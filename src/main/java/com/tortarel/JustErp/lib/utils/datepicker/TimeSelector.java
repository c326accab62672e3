/*
 * show turns the given date into a start Calendar, builds the three NumberPickers from it and lays
 * them side by side in an AlertDialog. A listener shared by the year and month wheels keeps the
 * day wheel within the chosen month. The confirm button reads all three wheels and formats only
 * the fields the mode asks for before passing the text to the handler. setMode must be called
 * before show, as show reads the mode to hide wheels and the click reads it again to format.
 */
package com.tortarel.JustErp.lib.utils.datepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A dialog that picks a date with wheels for year, month and day. The mode decides which wheels
 * show and the form of the result: Y gives "yyyy", YM "yyyy-MM" and YMD (the default)
 * "yyyy-MM-dd". The hint, when not empty, is the dialog's title.
 */
public class TimeSelector {

    public enum MODE {
        Y, YM, YMD
    }

    public interface ResultHandler {
        void handle(String date);
    }

    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2100;

    private final Context mContext;
    private final ResultHandler mHandler;
    private final String mHint;
    private MODE mMode = MODE.YMD;

    public TimeSelector(Context context, ResultHandler resultHandler, String hint) {
        mContext = context;
        mHandler = resultHandler;
        mHint = hint;
    }

    public void setMode(MODE mode) {
        mMode = mode;
    }

    /**
     * Opens the dialog at the given date ("yyyy", "yyyy-MM" or "yyyy-MM-dd"; anything else starts
     * at today).
     */
    public void show(String date) {
        Calendar start = Calendar.getInstance();
        if (date != null) {
            // Four digits, then optionally any non-digit and a one- or two-digit month, then
            // optionally any non-digit and a day, so forms such as "yyyy/M/d" are read too; text
            // after the match is ignored.
            Matcher m = Pattern.compile("^\\s*(\\d{4})(?:\\D(\\d{1,2})(?:\\D(\\d{1,2}))?)?").matcher(date);
            if (m.find()) {
                int year = Integer.parseInt(m.group(1));
                // A missing month or day counts as 1.
                int month = m.group(2) != null ? Integer.parseInt(m.group(2)) : 1;
                int day = m.group(3) != null ? Integer.parseInt(m.group(3)) : 1;
                // Any value out of range leaves the start at today; day 31 passes here even for
                // shorter months and is cut down below.
                if (year >= MIN_YEAR && year <= MAX_YEAR && month >= 1 && month <= 12 && day >= 1 && day <= 31) {
                    // Setting day 1 first keeps a day past the month's end from rolling into the
                    // next month before getActualMaximum is asked, e.g. day 31 in a 30-day month
                    // becomes 30.
                    start.set(year, month - 1, 1);
                    start.set(Calendar.DAY_OF_MONTH, Math.min(day, start.getActualMaximum(Calendar.DAY_OF_MONTH)));
                }
            }
        }

        final NumberPicker yearPicker = picker(MIN_YEAR, MAX_YEAR, start.get(Calendar.YEAR));
        final NumberPicker monthPicker = picker(1, 12, start.get(Calendar.MONTH) + 1);
        final NumberPicker dayPicker = picker(1, daysOf(start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1),
                start.get(Calendar.DAY_OF_MONTH));
        // Changing the year or month sets the day wheel's maximum to that month's length and
        // lowers the day if it is now past it, e.g. day 31 in a 30-day month becomes 30.
        NumberPicker.OnValueChangeListener keepDayValid = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int max = daysOf(yearPicker.getValue(), monthPicker.getValue());
                if (dayPicker.getValue() > max) {
                    dayPicker.setValue(max);
                }
                dayPicker.setMaxValue(max);
            }
        };
        yearPicker.setOnValueChangedListener(keepDayValid);
        monthPicker.setOnValueChangedListener(keepDayValid);

        // Hidden wheels still hold values; the confirm button leaves them out of the result.
        monthPicker.setVisibility(mMode == MODE.Y ? View.GONE : View.VISIBLE);
        dayPicker.setVisibility(mMode == MODE.YMD ? View.VISIBLE : View.GONE);

        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        layout.addView(yearPicker, lp);
        layout.addView(monthPicker, new LinearLayout.LayoutParams(lp));
        layout.addView(dayPicker, new LinearLayout.LayoutParams(lp));

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int y = yearPicker.getValue();
                        int mo = monthPicker.getValue();
                        int d = dayPicker.getValue();
                        String result;
                        if (mMode == MODE.Y) {
                            // Locale.US keeps the digits ASCII whatever the device language is.
                            result = String.format(Locale.US, "%04d", y);
                        } else if (mMode == MODE.YM) {
                            result = String.format(Locale.US, "%04d-%02d", y, mo);
                        } else {
                            result = String.format(Locale.US, "%04d-%02d-%02d", y, mo, d);
                        }
                        if (mHandler != null) {
                            mHandler.handle(result);
                        }
                    }
                });
        if (mHint != null && mHint.length() > 0) {
            builder.setTitle(mHint);
        }
        builder.show();
    }

    private NumberPicker picker(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(mContext);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        // No wrapping, so the wheels stop at their ends instead of running from the last value
        // back to the first.
        picker.setWrapSelectorWheel(false);
        // Keeps the picker's inner text field from taking focus, so values change only by turning
        // the wheel.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    private static int daysOf(int year, int month) {
        Calendar c = Calendar.getInstance();
        // Clearing first drops the current time of day, so only the year and month set next decide
        // the month length, e.g. month 2 of a leap year gives 29.
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
