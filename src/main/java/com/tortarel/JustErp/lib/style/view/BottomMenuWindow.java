/*
 * Builds a bottom-anchored popup menu from a list of labels. Each label becomes an inflated row
 * stacked in the popup's linear layout, with dividers between rows and corner shapes chosen by
 * position. Tapping a row dismisses the popup and hands the row's label to the caller's listener,
 * while the separate cancel button only dismisses. The popup is built once in the constructor, and
 * show and dismiss then reuse it.
 */
package com.tortarel.JustErp.lib.style.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.style.R;
import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;

public class BottomMenuWindow {


    private EasyPopup mEasyPopu;
    private Activity activity;

    /**
     * init runs before activity is stored, which works because init only uses its parameter; show
     * reads the stored field.
     */
    public BottomMenuWindow(Activity mContext, final OnItemClickListener itemClickListener, String... menuBotton) {
        init(mContext, itemClickListener, menuBotton);
        activity = mContext;
    }

    private void init(final Activity mContext, final OnItemClickListener itemClickListener, String[] menuBotton) {

        View popupRoot = LayoutInflater.from(mContext).inflate(R.layout.popu_bottom_menu, null, false);
        LinearLayout menu2 = popupRoot.findViewById(R.id.layout);

        int menuCount = menuBotton.length;
        for (int i = 0; i < menuBotton.length; i++) {
            View root = LayoutInflater.from(mContext).inflate(R.layout.menu_bottom, null, false);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each row spans the menu's width.
            root.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            TextView bottomText = root.findViewById(R.id.btn_menu);

            // 首项与中间项后面跟一条分隔线
            View layout_line = null;
            // With three labels, row 0 gets a top-rounded background and a divider, row 1 a plain
            // white background and a divider, and row 2 a bottom-rounded background and no
            // divider; a lone label rounds the whole row instead.
            if (menuCount == 1) {
                root.setBackgroundResource(R.drawable.shape_roundconer_whitebg_8px);
            } else if (i == 0) {
                bottomText.setBackgroundResource(R.drawable.shape_toproundconer_whitebg_8dp);
                layout_line = LayoutInflater.from(mContext).inflate(R.layout.layout_line, null);
            } else if (i == menuCount - 1) {
                bottomText.setBackgroundResource(R.drawable.shape_bottomroundconer_whitebg_8dp);
            } else if (i == 0 || i == menuCount - 1) {

            } else {
                bottomText.setBackgroundColor(Color.parseColor("#ffffff"));
                layout_line = LayoutInflater.from(mContext).inflate(R.layout.layout_line, null);
            }
            bottomText.setText(menuBotton[i]);

            bottomText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // With a null listener a row tap does nothing, not even dismiss; the label
                    // text, not the row index, is what gets reported.
                    if (itemClickListener != null) {
                        mEasyPopu.dismiss();
                        TextView bottomText = (TextView) view;
                        itemClickListener.onItemClick(bottomText.getText().toString());
                    }

                }
            });

            // The divider is added right after its row, so lines fall between rows and none
            // follows the last.
            menu2.addView(root);
            if (layout_line != null)
                menu2.addView(layout_line);
        }

        popupRoot.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomMenuWindow.this.dismiss();
            }
        });


        // Created after the rows, which works because their handlers read mEasyPopu only when
        // tapped; black and 0.4 are passed as the dim color and value.
        mEasyPopu = EasyPopup.create()
                .setDimColor(0xff000000)
                .setDimValue(0.4f)
                .setBackgroundDimEnable(true)
                .setContext(mContext)
                .setFocusAndOutsideEnable(false)
                .setContentView(popupRoot)
                .apply();
        mEasyPopu.apply();


    }


    public void show() {
        mEasyPopu.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        mEasyPopu.dismiss();
    }

    public interface OnItemClickListener {
        public void onItemClick(String tag);
    }
}
