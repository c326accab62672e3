/*
 * Shows one image full screen in a zoomable view and closes on any tap. The URL from the "imgurl"
 * extra goes through ImageLoaderManager.getContainsUrl and is rewritten to the 480x480 size, then
 * Glide decodes it to a bitmap and the callback hands that bitmap to the
 * SubsamplingScaleImageView.
 */
package com.tortarel.JustErp.lib.logic.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.R;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

public class ShowImageActivity extends BaseActivity implements View.OnClickListener {
    SubsamplingScaleImageView fullSkuImg = null;
    String imgUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.erp_show_img_layout);
        setStatusBar();
        fullSkuImg = (SubsamplingScaleImageView) findViewById(R.id.sku_full_img);
        // Allows pinch zoom up to 20x, and a double tap zooms to 5x.
        fullSkuImg.setMaxScale(20);
        fullSkuImg.setDoubleTapZoomScale(5);

        // Swap thumbnail size segments in the URL for the larger 480x480 variant
        imgUrl = getIntent().getExtras().getString("imgurl");
        imgUrl = ImageLoaderManager.getContainsUrl(imgUrl);
        // replace swaps every occurrence, e.g. ".../pic_64x64.jpg" becomes ".../pic_480x480.jpg";
        // a URL containing none of these sizes passes through unchanged.
        imgUrl = imgUrl.replace("64x64", "480x480");
        imgUrl = imgUrl.replace("60x60", "480x480");
        imgUrl = imgUrl.replace("120x120", "480x480");

        // The catch only covers exceptions thrown while starting the request; a download that
        // fails later just leaves the view empty and never reaches it.
        try {
            Glide.with(this)
                    .asBitmap()
                    .load(imgUrl)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            fullSkuImg.setImage(ImageSource.bitmap(resource));
                        }
                    });


        } catch (Exception e) {
            e.printStackTrace();
        }

        // The image and the back button share onClick, which finishes no matter which view was
        // tapped.
        fullSkuImg.setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
