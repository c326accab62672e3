/*
 * Builds and immediately shows a popup menu whose items come from a menu string split by
 * StringUtil.splice, placed to the left of and below an anchor view. Tapping an item posts message
 * 88815 to the given Handler with the item's index and text, then dismisses the popup.
 * showAsDropDown can show the same popup again beneath an anchor, with focus and outside-touch
 * dismissal.
 */
package com.tortarel.JustErp.app.webinfo;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.utils.DisplayUtil;

public class WebMenuView {

    private int txtColor = Color.parseColor("#ffffff");

    private Handler handler;
    private PopupWindow pop;
    private LinearLayout menuPop;


    public WebMenuView(final Context context, Handler _handler, String menu, View v) {
        handler = _handler;
        View view = LayoutInflater.from(context).inflate(R.layout.view_webmenu, null);
        pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_translucent));

        menuPop = (LinearLayout) view.findViewById(R.id.webMenuPop);

        String[] ms = StringUtil.splice(menu);
        for (int i = 0; i < ms.length; i++) {
            // Empty entries are skipped but still counted, so each tag keeps the original
            // position; e.g. entries A, empty, B give tags 0 and 2.
            if (ms[i].length() <= 0) {
                continue;
            }

            TextView mi = new TextView(context);
            mi.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            mi.setPadding(0, DisplayUtil.dip2px(context, 5), 0, DisplayUtil.dip2px(context, 5));
            mi.setGravity(Gravity.LEFT);
            mi.setTextColor(txtColor);
            mi.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mi.setText(ms[i]);
            mi.setTag(i);
            menuPop.addView(mi);

            mi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position and text are both sent as strings, under content and content2.
                    int position = (Integer) v.getTag();
                    String text = ((TextView) v).getText().toString();
                    SendMsg(88815, String.valueOf(position), text);
                    dismiss();
                }
            });
        }

        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // The popup view has not been laid out yet, so it is measured with unconstrained specs to
        // get a usable width for the x offset.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // x is anchor left minus menu width minus 31dp, and y is anchor top plus anchor height
        // plus 6dp; e.g. an anchor at x 1000, a 200px menu and 31dp converting to 62px give x 738.
        pop.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - view.getMeasuredWidth() - DisplayUtil.dip2px(context, 31), location[1] + v.getHeight() + DisplayUtil.dip2px(context, 6));
    }

    public void dismiss() {
        pop.dismiss();
    }

    public void showAsDropDown(View v, PopupWindow.OnDismissListener onDismissListener) {
        DebugLog.e(String.valueOf(menuPop.getWidth()));
        pop.showAsDropDown(v, 0, 0);
        // These flags are set after showing, so update() is needed to apply them to the open
        // window.
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setOnDismissListener(onDismissListener);
        pop.update();
    }


    protected void SendMsg(int id, String content, String content2) {
        Message message = handler.obtainMessage();
        message.what = id;
        Bundle data = new Bundle();
        data.putString("content", content);
        data.putString("content2", content2);
        message.setData(data);
        handler.sendMessage(message);
    }

}
