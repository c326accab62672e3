/*
 * Bottom banner that shows an image from a message whose msgContext is a JSON object with
 * linkPageUrl and picUrl, and opens that link through the router when tapped. The close button
 * hides the whole view, and only a later update or setVisibility call brings it back.
 */
package com.tortarel.JustErp.app.mobile.page.report.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.report.bean.OperateEntity;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;

public class BottomBannerView extends RelativeLayout {
    private ImageView banner = null;
    private View closeBtn = null;
    /**
     * Starts empty so a tap before any data arrives does nothing.
     */
    private String link = "";

    private OperateEntity operateEntity;

    /**
     * All three constructors chain down to the last one, so init runs exactly once for each one.
     */
    public BottomBannerView(Context context) {
        this(context, null);
    }

    public BottomBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.report_bottom_banner, this);
        banner = findViewById(R.id.banner_img);
        closeBtn = findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the whole banner view, not only the image.
                setVisibility(GONE);
            }
        });
        banner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isEmpty(link)) return;
                Context context = BottomBannerView.this.getContext();
                RouterUtil.startActivity(context, link);
            }
        });
    }

    /**
     * Stores the entity and redraws at once; passing null hides the banner.
     */
    public void updateBannerData(OperateEntity entity) {
        this.operateEntity = entity;
        refreshUI();
    }

    private void refreshUI() {

        if (this.operateEntity == null){
            setVisibility(GONE);
            return;
        }
        // The message content is read as JSON; picUrl is only used for the image and linkPageUrl
        // decides whether the banner shows.
        JSONObject jsonObject = JSONObject.parseObject(operateEntity.msgContext);
        String parsedLink = jsonObject.getString("linkPageUrl");
        String picUrl = jsonObject.getString("picUrl");
        this.link = parsedLink;
        // A missing linkPageUrl hides the banner even when picUrl is present; an empty string
        // still shows it, but the click handler then ignores taps.
        if (link == null) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        ImageLoaderManager.loadImage(getContext(), picUrl, banner);

    }
}
