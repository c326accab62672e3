/*
 * Bottom sheet that shows one SKU configuration item's name and value with a dismiss button. When
 * the item's input type is "link", ignoring case, the value is drawn in a highlight color and
 * tapping it opens the item's local URL through the router's web page. For any other type, tapping
 * the value does nothing.
 */
package com.tortarel.JustErp.app.mobile.page.skulist.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.skulist.model.resp.SkuConfigRespBean;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;

import java.net.URLEncoder;

public class SkuItemMoreDialog extends Dialog implements View.OnClickListener {

    private Activity mContext;
    private SkuConfigRespBean.Item mItem;
    private TextView mTvName;
    private TextView mTvValue;
    private TextView mTvKnow;

    public SkuItemMoreDialog(Activity context, SkuConfigRespBean.Item item) {
        super(context, R.style.bottom_dialog);
        setContentView(R.layout.dialog_sku_item_more);
        mContext = context;
        mItem = item;
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            window.setGravity(Gravity.BOTTOM);
        }
        initView();
        initData();
    }

    private void initView() {
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvValue = (TextView) findViewById(R.id.tv_value);
        mTvKnow = (TextView) findViewById(R.id.tv_i_know);
        mTvValue.setOnClickListener(this);
        mTvKnow.setOnClickListener(this);
    }

    private void initData() {
        mTvName.setText(mItem.name);
        mTvValue.setText(mItem.localValue);
        // The color only marks the value as tappable; the link check is repeated in onClick.
        if ("link".equalsIgnoreCase(mItem.inputType)) {
            mTvValue.setTextColor(mContext.getResources().getColor(R.color.color_079AF6));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mTvKnow) {
            dismiss();
        } else if (v == mTvValue) {
            // Both conditions must hold: a link item with an empty localUrl ignores the tap.
            if ("link".equalsIgnoreCase(mItem.inputType) && StringUtil.isNotEmpty(mItem.localUrl)) {
                // The URL is percent-encoded so its own query characters stay inside the url
                // parameter instead of splitting the route; for example "?" and "&" become %3F and
                // %26.
                RouterUtil.startActivity(mContext, "/web/main?url=" + URLEncoder.encode(mItem.localUrl));
            }
        }
    }
}
