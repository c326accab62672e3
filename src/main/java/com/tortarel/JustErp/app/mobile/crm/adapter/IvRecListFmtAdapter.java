/*
 * Serves a fixed list of interview record fragments to a ViewPager, one page per fragment in list
 * order. Each tab title is read from the fragment's "title" argument.
 */
package com.tortarel.JustErp.app.mobile.crm.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.tortarel.JustErp.app.mobile.crm.fragment.InterviewRecordListFragment;

import java.util.List;

/**
 * 拜访记录各分类页的 ViewPager 适配器，页标题取每个 Fragment 参数中的 "title"
 */
public class IvRecListFmtAdapter extends FragmentPagerAdapter {

    private List<InterviewRecordListFragment> fragmentList;

    public IvRecListFmtAdapter(FragmentManager fm, List<InterviewRecordListFragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so the pager never asks for an item.
        return fragmentList == null ? 0 : fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Fragment fragment = fragmentList.get(position);
        // A fragment created without arguments gets an empty title; with arguments but no "title"
        // key, getString returns null.
        if (fragment.getArguments() == null) {
            return "";
        }
        return fragment.getArguments().getString("title");
    }
}
