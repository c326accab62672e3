/*
 * Shows the after-sale packages of one scan and lets the operator attach up to nine pictures. The
 * packages come from the static mPackts, which initComponse reads directly, so it must be set
 * before the screen opens. initComponse must run before initValue, which relies on mAsId and
 * mPicLayout being set. Pictures come from the "pic_path" extra or from the selector, each gets a
 * thumbnail through addPicItem, and finish hands the current list back under "pic_path".
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.aftersale.adapter.ErpAfterScanAdapter;
import com.tortarel.JustErp.app.wms.erp.aftersale.model.ExpressPackage;
import com.tortarel.JustErp.lib.utils.PictureSelectorHelper;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Summary：分组扫描
 */
public class ErpAfterScanListActivity extends ErpBaseActivity implements View.OnClickListener {
    private TextView titleTxt;
    private RecyclerView mRecyclerView;
    private ErpAfterScanAdapter mAdapter;
    /**
     * Static list that initComponse reads without a null check.
     */
    public static List<ExpressPackage> mPackts;
    /**
     * as_id of the last package; the picture section is shown only when it is non-empty.
     */
    private String mAsId;

    private View mAddPicBtn;
    private ViewGroup mPicLayout;
    /**
     * Counts thumbnail views against PIC_LIMIT; the add button's parent is hidden at the limit and
     * shown again after a delete.
     */
    private int PIC_LIMIT = 9;
    private int mPicCount = 0;
    public PictureSelectorHelper mPicPickHeleper;
    /**
     * Pictures returned to the caller by finish.
     */
    private ArrayList<LocalMedia> mLocalMediaList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_after_scan_list);

        initComponse();
        initValue();
    }

    private void initValue() {
        titleTxt.setText("售后扫描");

        // The extra is null when the caller passed no "pic_path" extra, and the empty list is kept.
        ArrayList<LocalMedia> passedList = getIntent().getParcelableArrayListExtra("pic_path");
        if (passedList != null) mLocalMediaList = passedList;
        // Without an as_id, any passed pictures are dropped and the section is hidden, so finish
        // returns an empty list.
        if(TextUtils.isEmpty(mAsId)){
            if(mLocalMediaList != null) mLocalMediaList.clear();
            mPicLayout.setVisibility(View.GONE);
        }else {
            mPicLayout.setVisibility(View.VISIBLE);
        }
        // Each passed picture gets a thumbnail, which also counts toward the limit.
        if(mLocalMediaList != null) {
            for (LocalMedia media : mLocalMediaList) {
                addPicItem(media);
            }
        }
    }

    private void initComponse() {
        titleTxt = (TextView) findViewById(R.id.top_title);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ErpAfterScanAdapter(this,null);
        mAdapter.bindToRecyclerView(mRecyclerView);

        // Packages are first marked collapsed, then expandAll opens every expandable item, so the
        // list appears expanded.
        List<MultiItemEntity> items = new ArrayList<>();

        // Every package starts collapsed, and mAsId ends as the last package's as_id.
        for (int i = 0; i < mPackts.size(); i++) {
            ExpressPackage package_item = mPackts.get(i);
            package_item.setExpanded(false);
            mAsId = package_item.as_id;
        }

        items.addAll(mPackts);
        mAdapter.setNewData(items);
        mAdapter.expandAll();

        mPicPickHeleper = PictureSelectorHelper.getInstance();
        mPicPickHeleper.init(this);
        mAddPicBtn = findViewById(R.id.layout_pic);
        mAddPicBtn.setOnClickListener(this);
        mPicLayout = findViewById(R.id.layout_parent);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.layout_pic) {
            // Only the remaining slots can be picked, e.g. 9 − 3 = 6.
            mPicPickHeleper.choosePic(this, PIC_LIMIT - mPicCount);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pictures picked through the selector come back with request code 188; each is appended
        // to the list and shown.
        if(requestCode == 188){
            List<LocalMedia> localPicList = PictureSelector.obtainMultipleResult(data);

            for(LocalMedia media : localPicList) {
                mLocalMediaList.add(media);
                addPicItem(media);
            }
        }
    }

    @Override
    public void finish() {
        // RESULT_OK is set on every finish, including back presses.
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("pic_path",mLocalMediaList);
        setResult(RESULT_OK,intent);
        super.finish();
    }

    /**
     * 添加图片项
     */
    private void addPicItem(LocalMedia media){
        final ViewGroup item = (ViewGroup) getLayoutInflater().inflate(R.layout.item_add_pic,null);
        ImageView imageView = item.findViewById(R.id.iv_goods);
        // The picture is stored under a tag key so a tap can find its position in mLocalMediaList
        // for the preview.
        imageView.setTag(R.layout.item_add_pic,media);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocalMedia media = (LocalMedia) view.getTag(R.layout.item_add_pic);
                PictureSelector.create(ErpAfterScanListActivity.this)
                        .externalPicturePreview(mLocalMediaList.indexOf(media),mLocalMediaList, 0);
            }
        });
        Glide.with(ErpAfterScanListActivity.this)
                .load(media.getPath())
                .into(imageView);

        View delView = item.findViewById(R.id.iv_delete);
        delView.setTag(media);
        delView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete icon's parent is the whole thumbnail item, which is removed from the
                // picture row.
                View layout = (View) view.getParent();
                mPicLayout.removeView(layout);
                mPicCount--;
                if (((View)mAddPicBtn.getParent()).getVisibility() == View.GONE) {
                    ((View)mAddPicBtn.getParent()).setVisibility(View.VISIBLE);
                }

                LocalMedia media1 = (LocalMedia) view.getTag();
                // The picture is removed by equality, so the returned list drops it too.
                if (mLocalMediaList.contains(media1)) mLocalMediaList.remove(media1);
            }
        });
        mPicLayout.addView(item);

        mPicCount++;
        // The add button hides only when the count reaches exactly the limit.
        if(mPicCount == PIC_LIMIT) ((View)mAddPicBtn.getParent()).setVisibility(View.GONE);
    }
    @Override
    protected void onDestroy() {
        titleTxt = null;
        // The screen's content is swapped for an empty view before the base class teardown.
        setContentView(new View(getBaseContext()));
        super.onDestroy();
    }

}
