/*
 * Lists interview records for one client on tabs. Each entry in InterViewRecController.titleList
 * gets its own InterviewRecordListFragment, shown in a ViewPager under a SmartTabLayout. The
 * client arrives as a serialized ClientDetailModel extra set by open, and its status and buyer_id
 * are passed to every fragment as arguments. A plus button, shown only for private clients, opens
 * the screen for adding an interview. When a later result comes back with RESULT_OK, the fragment
 * on the visible page reloads its data.
 */
package com.tortarel.JustErp.app.mobile.crm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.crm.adapter.IvRecListFmtAdapter;
import com.tortarel.JustErp.app.mobile.crm.fragment.InterviewRecordListFragment;
import com.tortarel.JustErp.app.mobile.crm.manager.InterViewRecController;
import com.tortarel.JustErp.app.mobile.crm.model.ClientDetailModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.style.smarttab.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class InterviewRecordListActivity extends MobileBaseActivity {
    private SmartTabLayout smartTabLayout;
    private ViewPager viewPager;
    private IvRecListFmtAdapter fmtAdapter;
    private List<InterviewRecordListFragment> fragmentList = new ArrayList<>();
    private ImageView addImg;
    private ClientDetailModel clientDetailModel;
    private InterviewRecordListFragment currentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interview_record_list_layout);
        // The fragment list must exist before initView builds the pager adapter, and addImg must
        // be found in initView before initEvent attaches its click listener.
        initIntentData();
        initView();
        initViewData();
        initEvent();
    }

    private void initIntentData() {
        clientDetailModel = (ClientDetailModel) getIntent().getSerializableExtra("ClientDetailModel");
        initFragmentList();
    }

    private void initView() {
        initTitleView();
        smartTabLayout = findViewById(R.id.stl_interview_record_list);
        viewPager = findViewById(R.id.viewPager_interviewRecordList);
        fmtAdapter = new IvRecListFmtAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(fmtAdapter);
        smartTabLayout.setViewPager(viewPager);
    }

    private void initTitleView() {
        initTitleLayout("拜访记录");
        // The add button shows only when the client is present, its state is non-null and its
        // status equals "Private"; in every other case it is hidden.
        if (clientDetailModel != null
                && clientDetailModel.state != null
                && TextUtils.equals(clientDetailModel.status, "Private")) {
            addImg = findViewById(R.id.top_right_btn2);
            addImg.setVisibility(View.VISIBLE);
            addImg.setImageResource(R.drawable.menu_plus);
        } else {
            addImg = findViewById(R.id.top_right_btn2);
            addImg.setVisibility(View.GONE);
        }
    }

    private void initFragmentList() {
        for (int i = 0; i < InterViewRecController.titleList.length; i++) {
            InterviewRecordListFragment fragment = new InterviewRecordListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title", InterViewRecController.titleList[i]);
            // Each fragment gets the tab title as both its title and its type. When the client is
            // missing or its status or id is empty, an empty string is passed instead.
            bundle.putString("type",  InterViewRecController.titleList[i]);
            bundle.putString("clientType", clientDetailModel == null ? "" :
                    StringUtil.isEmpty(clientDetailModel.status) ? "" : clientDetailModel.status);
            bundle.putString("clientId", clientDetailModel == null ? "" :
                    StringUtil.isEmpty(clientDetailModel.buyer_id) ? "" : clientDetailModel.buyer_id);
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
        }
        // The first tab is the one visible when the pager starts, so it is the first target for
        // reloads.
        currentFragment = fragmentList.get(0);
    }

    private void initViewData() {


    }

    private void initEvent() {
        addImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // issigned counts as signed only when it equals 1.
                boolean isSigned = clientDetailModel.issigned == 1 ? true : false;
                AdditionInterviewActivity.open(InterviewRecordListActivity.this,clientDetailModel.buyer_id,isSigned);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Tracks the visible page, so onActivityResult reloads the fragment the user is
                // looking at rather than every tab.
                currentFragment = fragmentList.get(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Any RESULT_OK, whatever its request code, reloads only the current fragment.
            currentFragment.loadData();
        }
    }

    public static void open(Context context, ClientDetailModel clientDetailModel) {
        Intent intent = new Intent();
        intent.putExtra("ClientDetailModel", clientDetailModel);
        intent.setClass(context, InterviewRecordListActivity.class);
        context.startActivity(intent);
    }
}
