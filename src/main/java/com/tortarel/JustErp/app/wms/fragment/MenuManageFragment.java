/*
 * Lets the user edit a set of hot menu shortcuts: a four-column grid of hot entries is shown as a
 * header row above a vertical list of all menus. onCreateView inflates the layout, initView builds
 * both RecyclerViews, and initData wires the adapters and drag sorting, then reads the hot list,
 * grouped menus and remote menu map from the hosting MainActivity and hands them to
 * MenuSortPresenter. The full menu list comes back through onUpdateAllMenu, which fills mAllData
 * and stops the loading dialog that initData started. Adding, deleting or reordering a hot entry
 * edits mHotList in place, syncs the selected flag in mAllData by href, and posts a MenuSortEvent
 * on EventBus.
 */
package com.tortarel.JustErp.app.wms.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.wms.MainActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.EditableAllMenuAdapter;
import com.tortarel.JustErp.app.wms.adapter.EditableCardMenuAdapter;
import com.tortarel.JustErp.app.wms.model.event.MenuSortEvent;
import com.tortarel.JustErp.app.wms.prsenter.MenuSortPresenter;
import com.tortarel.JustErp.common.ui.sortrecyclerview.ItemTouchHelperCallback;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.recycleutils.HeaderAndFooterWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MenuManageFragment extends Fragment implements MenuSortPresenter.IMenuSortView {
    private View mRootView = null;
    private View mHeaderView = null;

    private RecyclerView mAllMenuRecyclerView = null;
    private EditableAllMenuAdapter mAllMenuAdapter = null;

    private RecyclerView mHotMenuRecyclerView = null;
    private EditableCardMenuAdapter mHotMenuAdapter = null;
    private HeaderAndFooterWrapper mAdapterWrapper = null;

    private MenuSortPresenter mPresenter = null;
    /**
     * Grouped menu data from MainActivity; stays null if the host is another activity.
     */
    private List<List<NavInfo>> mSourceData = null;
    /**
     * Stays null until the first non-empty onUpdateAllMenu call, and both selection helpers read
     * it directly.
     */
    private List<NavInfo> mAllData = null;
    /**
     * The same list object MainActivity holds, so adding or removing entries here also changes the
     * activity's list.
     */
    private List<NavInfo> mHotList = null;
    private Map<String, MenuModel> mRemoteMenuMap = null;

    public static MenuManageFragment newInstance() {
        Bundle args = new Bundle();
        MenuManageFragment fragment = new MenuManageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any Throwable during inflation or setup is shown as an error dialog, and whatever
        // mRootView holds at that point, possibly null, is still returned.
        try {
            mRootView = inflater.inflate(R.layout.fragment_menu_manage_layout, container, false);
            initView();
            initData();
        } catch (Throwable throwable) {
            DialogJst.showError(getActivity(), throwable.getMessage(), 1);
        }
        return mRootView;
    }

    private void initView() {
        // Inflated without a parent because the header wrapper adds it as the first row of the
        // all-menu list, not as a child of the root layout.
        mHeaderView = getLayoutInflater().inflate(R.layout.headerview_menu_manage_layout, null);
        mHotMenuRecyclerView = mHeaderView.findViewById(R.id.hot_menu_recyclerview);
        mHotMenuRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        // Nested scrolling is off so the grid scrolls together with the outer list that hosts it.
        mHotMenuRecyclerView.setNestedScrollingEnabled(false);

        mAllMenuRecyclerView = mRootView.findViewById(R.id.phone_menu_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        mAllMenuRecyclerView.setLayoutManager(layoutManager);
    }

    private void initData() {
        mPresenter = new MenuSortPresenter(this);

        mHotMenuAdapter = new EditableCardMenuAdapter(getActivity());
        mAllMenuAdapter = new EditableAllMenuAdapter(getActivity());

        // The wrapper places the hot grid header above the all-menu rows, so one scrolling list
        // shows both sections.
        mAdapterWrapper = new HeaderAndFooterWrapper(mAllMenuAdapter);
        mAdapterWrapper.addHeaderView(mHeaderView);

        mHotMenuRecyclerView.setAdapter(mHotMenuAdapter);
        mAllMenuRecyclerView.setAdapter(mAdapterWrapper);

        // Drag is on and swipe is off, so hot entries can be reordered by dragging but not removed
        // by swiping.
        ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(mHotMenuAdapter);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        ((ItemTouchHelperCallback) callback).setDragEnable(true);
        ((ItemTouchHelperCallback) callback).setSwipeEnable(false);
        helper.attachToRecyclerView(mHotMenuRecyclerView);

        // If the host is not MainActivity, all three fields stay null and the hot adapter is
        // refreshed with null.
        if (getActivity() instanceof MainActivity) {
            mSourceData = ((MainActivity) getActivity()).mAllMenuGroupList;
            mHotList = ((MainActivity) getActivity()).mHotMenuList;
            mRemoteMenuMap = ((MainActivity) getActivity()).mRemoteMenuMap;
        }
        mHotMenuAdapter.refreshData(mHotList);
        // This loading dialog is closed only in onUpdateAllMenu, on both the empty and the
        // non-empty path.
        DialogJst.startLoading(getActivity());
        mPresenter.setDynamicRemoteMenus(mRemoteMenuMap);
        mPresenter.handleData(mHotList, mSourceData);

        mHotMenuAdapter.setOnMeneManageListener(new EditableCardMenuAdapter.onMeneManageListener() {
            @Override
            public void onDeleteMenu(int position) {
                // Removes by adapter position from the shared list, then clears the matching
                // entry's selected flag in the all-menu list by href.
                NavInfo removeInfo = mHotList.remove(position);
                mHotMenuAdapter.refreshData(mHotList);

                //处理删除在全部菜单中的状态复原
                unSelectedNavInfoInAllMenu(removeInfo);

                notifyHotModified();
            }

            @Override
            public void onMenuSorted(List<NavInfo> newList) {
                // The event carries the current mHotList rather than the adapter's argument.
                notifyHotModified();
            }
        });

        mAllMenuAdapter.setOnItemSelectedListener(new EditableAllMenuAdapter.onItemSelectedListener() {
            @Override
            public void onItemSelected(int position, NavInfo navInfo) {
                if (navInfo == null) return;
                // The presenter's HotContainsNode check stops duplicates from being added, but the
                // entry is still marked selected and the event is still posted.
                if (!mPresenter.HotContainsNode(mHotList, navInfo)) {
                    mHotList.add(navInfo);
                }
                mHotMenuAdapter.notifyDataSetChanged();
                selectedNavInfoInAllMenu(position, navInfo);
                notifyHotModified();
            }
        });
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void showError(Object msg, int code) {

    }

    @Override
    public void onUpdateAllMenu(List<NavInfo> allMenuList) {
        // A null or empty list leaves mAllData and the adapter as they were; only the loading
        // dialog is stopped.
        if (allMenuList != null && !allMenuList.isEmpty()) {
            if (mAllData == null) {
                mAllData = new ArrayList<>();
            }
            // Clearing and refilling keeps the same list instance that the adapter was given
            // before.
            mAllData.clear();
            mAllData.addAll(allMenuList);
            mAllMenuAdapter.refreshData(mAllData);
            DialogJst.stopLoading();
        } else {
            DialogJst.stopLoading();
        }
    }

    /**
     * Subscribers receive the live mHotList reference, so later edits are visible through the
     * event's list.
     */
    private void notifyHotModified() {
        EventBus.getDefault().post(new MenuSortEvent(mHotList));
    }

    /**
     * Finds the first entry whose href equals the removed one (two null hrefs count as equal) and
     * refreshes only that row. For example, if the match is at index 3, item 3 is unselected and
     * notifyItemChanged(3) runs.
     */
    public void unSelectedNavInfoInAllMenu(NavInfo navInfo) {
        int target = -1;
        for (int i = 0; i < mAllData.size(); i++) {
            NavInfo node = mAllData.get(i);
            if (TextUtils.equals(navInfo.getHref(), node.getHref())) {
                node.setSelected(false);
                target = i;
                break;
            }
        }
        // target stays -1 when nothing matched, so no row is refreshed.
        if (target >= 0 && target < mAllData.size())
            mAllMenuAdapter.notifyItemChanged(target);
    }

    /**
     * Sets the flag on the first href match but refreshes the row at the given position, which
     * need not be the matched index.
     */
    public void selectedNavInfoInAllMenu(int position, NavInfo navInfo) {
        for (int i = 0; i < mAllData.size(); i++) {
            NavInfo node = mAllData.get(i);
            if (TextUtils.equals(navInfo.getHref(), node.getHref())) {
                node.setSelected(true);
                break;
            }
        }
        mAllMenuAdapter.notifyItemChanged(position);
    }
}
