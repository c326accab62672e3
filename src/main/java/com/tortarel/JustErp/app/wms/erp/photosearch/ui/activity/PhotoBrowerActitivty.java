/*
 * Shows the urls from the "image_list" extra in a ViewPager, opening at the "position" extra, and
 * keeps the title as "n/total". The adapter is attached and then given mImages. Every page change
 * goes through showIndex, which counts that same list, so the pages and the title always agree.
 */
package com.tortarel.JustErp.app.wms.erp.photosearch.ui.activity;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.photosearch.ui.adapter.PhotoViewPagerAdapter;

import java.util.ArrayList;

/**
 * Pages through the photos passed as "image_list", starting at "position"; the title shows which
 * photo of how many is on screen.
 */
public class PhotoBrowerActitivty extends ErpBaseActivity {
    private ArrayList<String> mImages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_brower_layout);
        mImages = getIntent().getStringArrayListExtra("image_list");
        // A missing extra becomes an empty list so showIndex never calls size() on null; the title
        // then reads "1/0".
        if (mImages == null) {
            mImages = new ArrayList<>();
        }
        int position = getIntent().getIntExtra("position", 0);

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        PhotoViewPagerAdapter adapter = new PhotoViewPagerAdapter(this);
        viewPager.setAdapter(adapter);
        adapter.setData(mImages);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                showIndex(index);
            }
        });
        // The jump is made without animation. For position 0 the pager is already on that page and
        // onPageSelected does not fire, so the title is set directly here.
        viewPager.setCurrentItem(position, false);
        showIndex(position);
    }

    private void showIndex(int index) {
        setTitle((index + 1) + "/" + mImages.size());
    }
}
