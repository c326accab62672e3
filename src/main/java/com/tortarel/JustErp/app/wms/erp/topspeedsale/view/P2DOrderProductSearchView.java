/*
 * Shows a slide-down filter panel built from an OrderProductFilterBean tree: statuses, then first
 * categories, then second categories, then areas. Picking a tag at one level writes it into the
 * working request and rebuilds every level below it. Each level selects the entry that matches the
 * request's current value, or falls back to its first entry. setData must be called before show,
 * because show reads mFilterBean through initStatusData. The confirm button passes the edited
 * request to the FilterListener and hides the panel, while one shared animator blocks clicks and
 * back presses during a slide.
 */
package com.tortarel.JustErp.app.wms.erp.topspeedsale.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.topspeedsale.model.OrderProductFilterBean;
import com.tortarel.JustErp.app.wms.erp.topspeedsale.model.request.P2DOrderProductReqBean;
import com.tortarel.JustErp.common.ui.FlowLayout.TagFlowLayout;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.animation.SimpleAnimatorListener;
import com.tortarel.JustErp.lib.logic.adapter.CommonTagFlowAdapter;
import com.tortarel.JustErp.lib.logic.model.CommonTagFlowBean;
import com.tortarel.JustErp.lib.logic.view.CpButton;
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title:播种筛选界面
 * @Description:播种筛选界面
 */

public class P2DOrderProductSearchView extends LinearLayout implements View.OnClickListener {

    /**
     * Tag given to any status, category or area whose source value is null, so that entry can be
     * matched against the request and treated as exclusive in the area list.
     */
    public static final String ALL = "※全※部※";
    /**
     * Tag given to an empty-string category or area, which keeps it distinct from the null entry
     * that uses ALL.
     */
    public static final String UNSET = "※未※设※置※";
    public static final String WAIT_SEED = "待播种";
    public static final String SEEDED = "已播种";
    /**
     * Collapsed tag lists are limited to this many rows, and -1 is passed instead when a list is
     * expanded.
     */
    private final static int MAX_LINE = 2;

    /**
     * Holds what show got from reqBean.copy(); tag clicks and reset edit this object, and confirm
     * hands it to the listener.
     */
    private P2DOrderProductReqBean mReqBean;
    /**
     * Tree of statusList, firstCategories, secondCategories and areas; the first three are read
     * with get(0) as the fallback, so each must be non-empty.
     */
    private OrderProductFilterBean mFilterBean;

    private CommonTagFlowAdapter mStatusAdapter;
    private CommonTagFlowAdapter mFirstAdapter;
    private CommonTagFlowAdapter mSecondAdapter;
    private CommonTagFlowAdapter mAreaAdapter;
    private Context mContext;

    private RelativeLayout mRlContent;
    private TextView mTvFirstExpend;
    private TextView mTvSecondExpend;
    private TextView mTvAreaExpend;

    private TagFlowLayout mTflStatus;
    private TagFlowLayout mTflFirst;
    private TagFlowLayout mTflSecond;
    private TagFlowLayout mTflArea;

    private CpButton mCbReset;
    private CpButton mCbSure;
    private View mVStub;
    private LinearLayout mLlFirstAbove;
    private LinearLayout mLlSecondAbove;

    /**
     * The expand flags survive between show calls and are cleared only by the reset button.
     */
    private boolean isFirstExpend;
    private boolean isSecondExpend;
    private boolean isAreaExpend;

    /**
     * Two thirds of the screen height; it is both the content height and the slide distance of the
     * animators.
     */
    private int mHeight;
    private FilterListener mFilterListener;

    /**
     * Single animator shared by show and hide; while it runs, onClick and canBack do nothing.
     */
    private Animator viewAnimator = null;

    public P2DOrderProductSearchView(Context context) {
        this(context,null);
    }

    public P2DOrderProductSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public P2DOrderProductSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        // The layout is inflated into this view first because initView looks up its children and
        // initData binds adapters to them.
        inflate(context, R.layout.view_p2d_order_product_search, this);

        initView();
        initData();
    }

    private void initView() {
        mRlContent = (RelativeLayout) findViewById(R.id.rl_content);

        mTvFirstExpend = (TextView) findViewById(R.id.tv_category_first_expend);
        mTvSecondExpend = (TextView) findViewById(R.id.tv_category_second_expend);
        mTvAreaExpend = (TextView) findViewById(R.id.tv_seed_area_expend);

        mTflStatus = (TagFlowLayout) findViewById(R.id.tfl_seed_status);
        mTflFirst = (TagFlowLayout) findViewById(R.id.tfl_category_first);
        mTflSecond = (TagFlowLayout) findViewById(R.id.tfl_category_second);
        mTflArea = (TagFlowLayout) findViewById(R.id.tfl_seed_area);

        mLlFirstAbove = (LinearLayout) findViewById(R.id.ll_first_above);
        mLlSecondAbove = (LinearLayout) findViewById(R.id.ll_second_above);

        mCbReset = (CpButton) findViewById(R.id.cb_reset);
        mCbSure = (CpButton) findViewById(R.id.cb_sure);

        mVStub = findViewById(R.id.view_stub);

        mTvFirstExpend.setOnClickListener(this);
        mTvSecondExpend.setOnClickListener(this);
        mTvAreaExpend.setOnClickListener(this);
        mCbReset.setOnClickListener(this);
        mCbSure.setOnClickListener(this);
        mVStub.setOnClickListener(this);

        // Integer division comes first, so a screen height of 1000 gives 333 * 2 = 666, and 1920
        // gives 640 * 2 = 1280.
        mRlContent.getLayoutParams().height = mHeight = ScreenUtil.getInstance(mContext).getScreenHeight() / 3 * 2;

        // Returning true consumes every touch on the content area so it does not fall through to
        // views beneath it.
        mRlContent.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void initData() {

        mStatusAdapter = new CommonTagFlowAdapter(mContext, mTflStatus);
        // Status, first and second category adapters are single-check, while the area adapter is
        // left without setSingleCheck(true) and its handler manages several checked tags.
        mStatusAdapter.setSingleCheck(true);
        mTflStatus.setAdapter(mStatusAdapter);
        mStatusAdapter.setOnTagClickListener(new CommonTagFlowAdapter.OnCommonTagClickListener() {
            @Override
            public void onTagClick(int position, CommonTagFlowBean tagBean) {
                // objTag was set to the source bean when the list was built, so the cast recovers
                // the status whose categories should be shown next.
                mReqBean.initStatus(tagBean.tag);
                initFirstData((OrderProductFilterBean.StatusBean) tagBean.objTag);
            }
        });

        mTflFirst.setMaxLine(MAX_LINE);
        mFirstAdapter = new CommonTagFlowAdapter(mContext, mTflFirst);
        mFirstAdapter.setSingleCheck(true);
        mTflFirst.setAdapter(mFirstAdapter);
        mFirstAdapter.setOnTagClickListener(new CommonTagFlowAdapter.OnCommonTagClickListener() {
            @Override
            public void onTagClick(int position, CommonTagFlowBean tagBean) {
                mReqBean.initFirst(tagBean.tag);
                initSecondData((OrderProductFilterBean.FirstCategoryBean) tagBean.objTag);
            }
        });

        mTflSecond.setMaxLine(MAX_LINE);
        mSecondAdapter = new CommonTagFlowAdapter(mContext, mTflSecond);
        mSecondAdapter.setSingleCheck(true);
        mTflSecond.setAdapter(mSecondAdapter);
        mSecondAdapter.setOnTagClickListener(new CommonTagFlowAdapter.OnCommonTagClickListener() {
            @Override
            public void onTagClick(int position, CommonTagFlowBean tagBean) {
                mReqBean.initSecond(tagBean.tag);
                initAreaData((OrderProductFilterBean.SecondCategoryBean) tagBean.objTag);
            }
        });

        mTflArea.setMaxLine(MAX_LINE);
        mAreaAdapter = new CommonTagFlowAdapter(mContext, mTflArea);
        mTflArea.setAdapter(mAreaAdapter);
        mAreaAdapter.setOnTagClickListener(new CommonTagFlowAdapter.OnCommonTagClickListener() {
            @Override
            public void onTagClick(int position, CommonTagFlowBean tagBean) {

                // The toggle is recorded in the request before the other area tags are adjusted on
                // screen.
                mReqBean.initArea(tagBean.tag, tagBean.isChecked);

                if (tagBean.isChecked) {
                    boolean needNotify = false;
                    // Example: with areas A and B checked, checking the ALL tag unchecks A and B;
                    // checking A while ALL is checked unchecks only ALL.
                    if (ALL.equals(tagBean.tag)) {
                        for (CommonTagFlowBean cb : mAreaAdapter.getData()) {
                            if (!ALL.equals(cb.tag)) {
                                if (cb.isChecked) {
                                    cb.isChecked = false;
                                    needNotify = true;
                                }
                            }
                        }
                    } else {
                        for (CommonTagFlowBean cb : mAreaAdapter.getData()) {
                            if (ALL.equals(cb.tag)) {
                                if (cb.isChecked) {
                                    cb.isChecked = false;
                                    needNotify = true;
                                }
                                // Stops at the first ALL entry, since only that entry needs
                                // clearing.
                                break;
                            }
                        }
                    }

                    // Redraws only when some other tag's checked state was actually changed.
                    if (needNotify) {
                        mAreaAdapter.notifyDataChanged();
                    }

                }
            }
        });
    }

    public void setFilterListener(FilterListener filterListener) {
        this.mFilterListener = filterListener;
    }

    /**
     * Only stores the tree; the tag lists are built later by show or reset.
     */
    public void setData(OrderProductFilterBean bean) {
        mFilterBean = bean;
    }

    private void initStatusData() {

        // Defaults to the first status and is replaced when a tag matches seedSataus; if nothing
        // matches, that first status still drives the lower lists but no status tag is checked.
        OrderProductFilterBean.StatusBean keepStatus = mFilterBean.statusList.get(0);

        String showName;
        String tag;
        List<CommonTagFlowBean> list = new ArrayList<>();
        for (OrderProductFilterBean.StatusBean statusBean : mFilterBean.statusList)
        {
            // A null status becomes the ALL tag, so a request holding ALL in seedSataus checks
            // this entry.
            if (statusBean.status == null)
            {
                showName = "全部";
                tag = P2DOrderProductSearchView.ALL;
            }
            else
            {
                showName = statusBean.status;
                tag = statusBean.status;
            }
            // The count is shown through the brackets_place string as a sub-name, and objTag keeps
            // the bean for the click handler.
            CommonTagFlowBean data = new CommonTagFlowBean(showName, tag,
                    StringUtil.equals(tag, mReqBean.seedSataus))
                    .subName(mContext.getString(R.string.brackets_place,
                            String.valueOf(statusBean.qty)))
                    .objTag(statusBean);
            list.add(data);

            if (StringUtil.equals(tag, mReqBean.seedSataus))
            {
                keepStatus = statusBean;
            }

        }
        mStatusAdapter.setDate(list);
        // The first and second lists are refreshed inside initFirstTfl and initSecondTfl, and the
        // area list inside initAreaTfl, so only the status list is notified here.
        mStatusAdapter.notifyDataChanged();

        initFirstData(keepStatus);
    }

    private void initFirstData(OrderProductFilterBean.StatusBean bean) {

        // Same fallback rule as the status level, with mainCategory used for the match.
        OrderProductFilterBean.FirstCategoryBean keepFirst = bean.firstCategories.get(0);

        String showName;
        String tag;
        // Becomes true only if some category is neither null nor empty; if every entry is ALL or
        // UNSET, the first-category row is hidden.
        boolean hasTrueCategory = false;
        List<CommonTagFlowBean> list = new ArrayList<>();
        for (OrderProductFilterBean.FirstCategoryBean categoryBean : bean.firstCategories) {
            if (categoryBean.category == null) {
                showName = "全部";
                tag = ALL;
            } else if ("".equals(categoryBean.category)) {
                showName = "未设置";
                tag = UNSET;
            } else {
                showName = categoryBean.category;
                tag = categoryBean.category;

                hasTrueCategory = true;
            }

            CommonTagFlowBean data = new CommonTagFlowBean(showName, tag,
                    StringUtil.equals(tag, mReqBean.mainCategory))
                    .subName(mContext.getString(R.string.brackets_place, String.valueOf(categoryBean.qty)))
                    .objTag(categoryBean);
            list.add(data);

            if (StringUtil.equals(tag, mReqBean.mainCategory)) {
                keepFirst = categoryBean;
            }
        }
        mFirstAdapter.setDate(list);

        // The list must be set before initFirstTfl, because that method notifies the adapter and
        // sets the row visibility.
        initFirstTfl(hasTrueCategory);
        initSecondData(keepFirst);
    }

    private void initSecondData(OrderProductFilterBean.FirstCategoryBean bean) {

        // Same fallback rule again, with secondCategory used for the match.
        OrderProductFilterBean.SecondCategoryBean keepSecond = bean.secondCategories.get(0);

        String showName;
        String tag;
        boolean hasTrueCategory = false;
        List<CommonTagFlowBean> list = new ArrayList<>();
        for (OrderProductFilterBean.SecondCategoryBean categoryBean : bean.secondCategories) {
            if (categoryBean.category == null) {
                showName = "全部";
                tag = ALL;
            } else if ("".equals(categoryBean.category)) {
                showName = "未设置";
                tag = UNSET;
            } else {
                showName = categoryBean.category;
                tag = categoryBean.category;

                hasTrueCategory = true;
            }

            CommonTagFlowBean data = new CommonTagFlowBean(showName, tag,
                    StringUtil.equals(tag, mReqBean.secondCategory))
                    .subName(mContext.getString(R.string.brackets_place, String.valueOf(categoryBean.qty)))
                    .objTag(categoryBean);
            list.add(data);

            if (StringUtil.equals(tag, mReqBean.secondCategory)) {
                keepSecond = categoryBean;
            }
        }
        mSecondAdapter.setDate(list);

        initSecondTfl(hasTrueCategory);
        initAreaData(keepSecond);
    }

    private void initAreaData(OrderProductFilterBean.SecondCategoryBean bean) {

        String showName;
        String tag;
        List<CommonTagFlowBean> list = new ArrayList<>();
        // Areas have no fallback entry: each tag is checked when mReqBean.areas contains it, so
        // any number can start checked.
        for (OrderProductFilterBean.AreaBean areaBean : bean.areas) {
            if (areaBean.area == null) {
                showName = "全部";
                tag = ALL;
            } else if ("".equals(areaBean.area)) {
                showName = "未设置";
                tag = UNSET;
            } else {
                showName = areaBean.area;
                tag = areaBean.area;
            }

            CommonTagFlowBean data = new CommonTagFlowBean(showName, tag, mReqBean.areas.contains(tag))
                    .subName(mContext.getString(R.string.brackets_place, String.valueOf(areaBean.qty)))
                    .objTag(areaBean);

            list.add(data);
        }
        mAreaAdapter.setDate(list);
        initAreaTfl();

        // After the deepest list is rebuilt, the expand toggles are rechecked against the new
        // content.
        handleExpendVisible();
    }

    /**
     * needShow sets the visibility of the header row and the list; the label and the row limit
     * follow isFirstExpend, and the adapter is notified so the new limit takes effect.
     */
    private void initFirstTfl(boolean needShow) {
        mTvFirstExpend.setText(isFirstExpend ? "收起" : "展开");

        mTflFirst.setMaxLine(isFirstExpend ? -1 : MAX_LINE);
        mFirstAdapter.notifyDataChanged();

        mLlFirstAbove.setVisibility(needShow ? VISIBLE : GONE);
        mTflFirst.setVisibility(needShow ? VISIBLE : GONE);
    }

    /**
     * Mirrors initFirstTfl for the second-category row, using isSecondExpend.
     */
    private void initSecondTfl(boolean needShow) {
        mTvSecondExpend.setText(isSecondExpend ? "收起" : "展开");

        mTflSecond.setMaxLine(isSecondExpend ? -1 : MAX_LINE);
        mSecondAdapter.notifyDataChanged();

        mLlSecondAbove.setVisibility(needShow ? VISIBLE : GONE);
        mTflSecond.setVisibility(needShow ? VISIBLE : GONE);
    }

    /**
     * The area row is never hidden, so only the label, the row limit and the refresh are applied.
     */
    private void initAreaTfl() {
        mTvAreaExpend.setText(isAreaExpend ? "收起" : "展开");

        mTflArea.setMaxLine(isAreaExpend ? -1 : MAX_LINE);
        mAreaAdapter.notifyDataChanged();
    }

    public void show(P2DOrderProductReqBean reqBean) {

        // A null request is ignored, and the panel keeps its current state and visibility.
        if (reqBean == null) {
            return;
        }

        mReqBean = reqBean.copy();

        // All four lists are rebuilt from the request before the panel slides in.
        initStatusData();

        //have animator
        if (viewAnimator != null && viewAnimator.isRunning()) {
            viewAnimator.cancel();
        }
        // Slides the content from -mHeight, fully above its place, down to 0; this always starts
        // from the top even if a hide was half done.
        viewAnimator = ObjectAnimator.ofFloat(mRlContent, TRANSLATION_Y, -mHeight, 0f);
        viewAnimator.setDuration(300);
        viewAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Visibility is set at start because a finished hide left the view GONE, and
                // expand toggles are rechecked now that the view can be laid out.
                setVisibility(View.VISIBLE);
                handleExpendVisible();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                viewAnimator.removeListener(this);
            }
        });
        viewAnimator.start();
    }

    public void hide() {
        if (viewAnimator != null && viewAnimator.isRunning()) {
            viewAnimator.cancel();
        }

        // Slides the content up by mHeight and sets the whole view GONE only at the end, so it
        // stays visible during the motion.
        viewAnimator = ObjectAnimator.ofFloat(mRlContent, TRANSLATION_Y, 0f, -mHeight);
        viewAnimator.setDuration(300);
        viewAnimator.addListener(new SimpleAnimatorListener(){

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setVisibility(View.GONE);
                viewAnimator.removeListener(this);
            }
        });
        viewAnimator.start();
    }

    //在动画中就不能再做其他事
    public boolean canBack(){

        // Returns true only when no animation runs and the view is not visible; a visible panel
        // starts hide and returns false so the back press is consumed.
        if (viewAnimator != null && viewAnimator.isRunning()) {

            return false;
        }

        if (getVisibility() == View.VISIBLE) {
            hide();
            return false;
        }

        return true;
    }

    private void handleExpendVisible(){
        // Posted so the check runs after pending layout; a toggle is shown only when its list has
        // reached its line limit, and while a list is expanded its toggle keeps its visibility so
        // it can collapse again.
        post(new Runnable() {
            @Override
            public void run() {
                if (!isFirstExpend) {
                    mTvFirstExpend.setVisibility(mTflFirst.isReachMaxLine() ? View.VISIBLE : View.GONE);
                }
                if (!isSecondExpend) {
                    mTvSecondExpend.setVisibility(mTflSecond.isReachMaxLine() ? View.VISIBLE : View.GONE);
                }
                if (!isAreaExpend) {
                    mTvAreaExpend.setVisibility(mTflArea.isReachMaxLine() ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Every click is ignored during a slide, so the shared animator is never replaced mid-run
        // from here.
        if (viewAnimator != null && viewAnimator.isRunning()) {
            return;
        }

        if (v == mVStub) {
            hide();
        } else if (v == mTvFirstExpend) {
            isFirstExpend = !isFirstExpend;
            // Passes true so the row stays visible while the row limit and label switch.
            initFirstTfl(true);
        } else if (v == mTvSecondExpend) {
            isSecondExpend = !isSecondExpend;
            initSecondTfl(true);
        } else if (v == mTvAreaExpend) {
            isAreaExpend = !isAreaExpend;
            initAreaTfl();
        } else if (v == mCbReset) {
            //清除选择
            mReqBean.init();

            // The expand flags are cleared before the rebuild so every list comes back collapsed;
            // the rebuild cascades down to initAreaData, which rechecks the toggles.
            isFirstExpend = false;
            isSecondExpend = false;
            isAreaExpend = false;

            initStatusData();
        } else if (v == mCbSure) {
            //选好，确定
            if (mFilterListener != null) {
                // The two booleans report whether the first and second category lists are visible,
                // meaning they held a real category, not the expand flags.
                mFilterListener.onCallBack(mReqBean, mTflFirst.getVisibility() == VISIBLE, mTflSecond.getVisibility() == VISIBLE);
            }
            hide();
        }
    }

    /**
     * Receives the edited request when the confirm button is pressed, along with the visibility of
     * the first and second category lists.
     */
    public interface FilterListener {
        void onCallBack(P2DOrderProductReqBean req, boolean firstExpend, boolean secondExpend);
    }

}
