/*
 * Shows a filter form for the SKU list as a popup below the top of a dimmed activity window, and
 * hands the entered conditions to the host list activity. The constructor inflates and binds the
 * views, shows the window at once and wires every listener; notifyView shows the same instance
 * again with cleared fields. On confirm, the typed fields, supplier id, status codes, the
 * presenter's search conditions and the date range are passed to whichever of the two list
 * activities is the host. Scan, supplier and activity results come back through setScanEdit,
 * setSupplierText and onActivityResult, while mDateType, mStatusCheckedList and isStartDateClick
 * carry state between the dialogs and the confirm handler.
 */
package com.tortarel.JustErp.app.mobile.page.skulist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.skulist.presenters.SkuPresent;
import com.tortarel.JustErp.app.mobile.view.dialog.DateFilterDialog;
import com.tortarel.JustErp.app.mobile.view.dialog.ListDialog;
import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.TimeSelector;
import com.tortarel.JustErp.lib.logic.model.CommonTagFlowBean;
import com.tortarel.JustErp.lib.logic.util.RoleUtil;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.JustErp.lib.utils.DisplayUtil;
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/***
 * 组合装，sku，
 */
public class SkuZuheListSelectPopView implements View.OnClickListener, DateFilterDialog.DateTypeListener {
    private ImageView mScan;
    private ImageView mScanKuan;
    private ImageView mClose;
    private EditText colorName;
    private EditText mSkuId, mSkuName, mIId;
    private TextView supplierId, supplierStyle, supplierSku, mSure, mCancle;
    private Activity mActivity;
    private PopupWindow popWindow;
    private final View view;
    private View mView;
    /**
     * Supplier id set by setSupplierText, stored as an empty string when the id is null, and sent
     * on confirm.
     */
    private String supplier = "";
    private String mStr; //预填到商品编码输入框
    /**
     * Read only by notifyView, where true hides the supplier fields and the date filter.
     */
    private boolean isCombin = false;
    private ScrollView mScrollView;
    private SkuPresent<Activity> skuPresent;
    private ListDialog mSkuStatusDialog;
    /**
     * Options for the status dialog, filled once by initData; each tag is parsed with
     * Integer.parseInt, so tags must stay numeric strings.
     */
    private final List<CommonTagFlowBean> mSkuStatusList = new ArrayList<>();
    /**
     * Status codes sent on confirm; rebuilt from the dialog selection, and reset leaves only 1.
     */
    private final List<Integer> mStatusCheckedList = new ArrayList<>();
    private TextView mTvSkuStatus;
    private ImageView mIvSkuArrow;


    /**
     * Top offset for the popup: 50dp plus the status bar height, used by both show calls and by
     * the overflow check.
     */
    private final int height;

    private boolean isStartDateClick = true;  //开始日期还是结束日期点击
    public String cacheDate = DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss"); //用来控制展示的时间按钮上的时间

    private LinearLayout mLlFilterDate;
    private RelativeLayout mRlDateSelect;
    private TextView mTvDataStart;
    private TextView mTvDataEnd;
    private TextView mTvTitleDate;
    /**
     * Decides on confirm whether the start and end texts go to the creation-time or
     * modification-time parameters.
     */
    private int mDateType;  //0=创建时间  1=修改时间

    /**
     * Order matters: views are bound before listeners are set, and the window is shown before the
     * post-layout size check is queued.
     */
    public SkuZuheListSelectPopView(final Activity context, String string, View mView) {
        this.mActivity = context;
        this.mView = mView;
        this.mStr = string;
        view = LayoutInflater.from(context).inflate(R.layout.view_popupwindow_skulist, null);
        initComponse(view);
        popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Dims the activity behind the popup; the dismiss listener restores alpha 1 and clears the
        // flag.
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        mActivity.getWindow().setAttributes(lp);
        popWindow.setTouchable(true);
        popWindow.setFocusable(true);
        // A non-null background goes with setOutsideTouchable so that a touch outside the popup
        // closes it.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击窗口外边窗口消失
        popWindow.setOutsideTouchable(true);
        //弹框距顶部的偏移
        height = DisplayUtil.dip2px(context, 50) + getActionBarHeight(context);
        popWindow.showAtLocation(view, Gravity.TOP, 0, height);
        // 更新popupWindow的状态
        popWindow.update();

        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1f;
                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                mActivity.getWindow().setAttributes(lp);
            }
        });
        // Posted so it runs after layout, when mScrollView.getHeight() is measured; it runs once,
        // not on later notifyView calls.
        view.post(new Runnable() {
            @Override
            public void run() {
                int screenHeight = ScreenUtil.getInstance(mActivity).getScreenHeight();
                // Fixed allowance added to the scroll view height when checking whether the popup
                // fits on screen.
                int viewcontent = DisplayUtil.dip2px(mActivity, 120) + 4;
                int scrollviewHeight = mScrollView.getHeight() + viewcontent;
                // Example at 3x density with a 72px status bar: height 150+72=222, viewcontent
                // 360+4=364; a 1500px scroll view gives 222+1864=2086 > 1920, so the scroll view
                // is capped at 1920-222-364=1334.
                if (height + scrollviewHeight > screenHeight) {
                    //视图超过了屏幕高度
                    int maxHeight = screenHeight - height - viewcontent;
                    mScrollView.getLayoutParams().height = maxHeight;
                    view.requestLayout();
                }
            }
        });


        // Confirm: missing text becomes an empty string, and dismiss runs whether or not the host
        // is one of the two list activities.
        mSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mStrId = (mSkuId.getText() != null) ? mSkuId.getText().toString() : "";
                String mStrName = (mSkuName.getText() != null) ? mSkuName.getText().toString() : "";
                String mStrKuangId = (mIId.getText() != null) ? mIId.getText().toString() : "";
                String mStrColor = (colorName.getText() != null) ? colorName.getText().toString() : "";
                if (mActivity != null) {
                    // Elements 1, 2 and 0 of the presenter's conditions are passed in that order
                    // after supplier; any other host type leaves them unused.
                    String[] searchWhere = skuPresent.getSearchWhere();
                    if (mActivity instanceof SkuListNewActivity) {
                        ((SkuListNewActivity) mActivity).initSearchCondition(mStrId, mStrName,
                                mStrKuangId, mStrColor, supplier, searchWhere[1], searchWhere[2], searchWhere[0],
                                getParam(supplierStyle.getText().toString().trim()),
                                getParam(supplierSku.getText().toString().trim()), mStatusCheckedList,
                                mDateType == 0 ? mTvDataStart.getText().toString().trim() : null, mDateType == 0 ? mTvDataEnd.getText().toString().trim() : null, //按创建时间搜索
                                mDateType == 1 ? mTvDataStart.getText().toString().trim() : null, mDateType == 1 ? mTvDataEnd.getText().toString().trim() : null //按修改时间
                        );
                    } else if (mActivity instanceof SkuListNewV2Activity) {
                        ((SkuListNewV2Activity) mActivity).initSearchCondition(mStrId, mStrName,
                                mStrKuangId, mStrColor, supplier, searchWhere[1], searchWhere[2], searchWhere[0],
                                getParam(supplierStyle.getText().toString().trim()),
                                getParam(supplierSku.getText().toString().trim()), mStatusCheckedList,
                                mDateType == 0 ? mTvDataStart.getText().toString().trim() : null, mDateType == 0 ? mTvDataEnd.getText().toString().trim() : null, //按创建时间搜索
                                mDateType == 1 ? mTvDataStart.getText().toString().trim() : null, mDateType == 1 ? mTvDataEnd.getText().toString().trim() : null //按修改时间搜索
                        );

                    }
                }
                popWindow.dismiss();
            }
        });

        mCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popWindow.dismiss();
            }
        });

        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popWindow.dismiss();
            }
        });

        // Both scan buttons send a key ("sku" or "iid"), and the scanned text comes back through
        // setScanEdit with the same key.
        mScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity instanceof SkuListNewActivity) {
                    ((SkuListNewActivity) mActivity).scan("sku");
                } else if (mActivity instanceof SkuListNewV2Activity) {
                    ((SkuListNewV2Activity) mActivity).scan("sku");
                }
            }
        });
        mScanKuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity instanceof SkuListNewActivity) {
                    ((SkuListNewActivity) mActivity).scan("iid");
                } else if (mActivity instanceof SkuListNewV2Activity) {
                    ((SkuListNewV2Activity) mActivity).scan("iid");
                }
            }
        });

        // Opens the host's supplier list; the choice returns through setSupplierText.
        supplierId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mActivity instanceof SkuListNewActivity) {
                    ((SkuListNewActivity) mActivity).jumpToSupplierList();
                } else if (mActivity instanceof SkuListNewV2Activity) {
                    ((SkuListNewV2Activity) mActivity).jumpToSupplierList();
                }
            }
        });
        // The presenter holds the activity only weakly.
        skuPresent = new SkuPresent<>(new WeakReference<>(mActivity));
        // This object is passed as the click listener, so clicks on views it does not recognise
        // reach skuPresent.onClick by view id.
        skuPresent.initView(view, this);
        // The supplier picker is shown only when RoleUtil grants the named SKU action; notifyView
        // later sets it from isCombin.
        supplierId.setVisibility(RoleUtil.isHasSkuAction("查看供应商") ? View.VISIBLE : View.GONE);

        this.mIvSkuArrow.setOnClickListener(this);
        mRlDateSelect.setOnClickListener(this);
        this.mTvDataStart.setOnClickListener(this);
        this.mTvDataEnd.setOnClickListener(this);

        // Status options start all unchecked here, because the constructor never calls reset.
        initData(); //初始化状态列表和日期标题
    }

    /**
     * Looks up every view from the inflated layout; all listener setup depends on these fields
     * being set first.
     */
    private void initComponse(View view) {
        mScan = (ImageView) view.findViewById(R.id.skulist_scan);
        mScanKuan = (ImageView) view.findViewById(R.id.kuangid_scan);
        mClose = (ImageView) view.findViewById(R.id.sku_list_close);
        mSkuId = (EditText) view.findViewById(R.id.skulist_input_skuid);
        mSkuName = (EditText) view.findViewById(R.id.skulist_input_skuname);
        mIId = (EditText) view.findViewById(R.id.skulist_input_kuangid);
        colorName = (EditText) view.findViewById(R.id.skulist_input_color);
        supplierId = (TextView) view.findViewById(R.id.skulist_text_supplier);
        supplierStyle = (TextView) view.findViewById(R.id.skulist_input_supplierStyle);
        supplierSku = (TextView) view.findViewById(R.id.skulist_input_supplierSku);
        mSure = (TextView) view.findViewById(R.id.skulist_sure);
        mCancle = (TextView) view.findViewById(R.id.skulist_cancle);
        mScrollView = view.findViewById(R.id.sv_content);

        mTvSkuStatus = view.findViewById(R.id.tv_sku_status);

        mIvSkuArrow = view.findViewById(R.id.iv_sku_arrow);
        mLlFilterDate = view.findViewById(R.id.ll_filter_date);
        mRlDateSelect = view.findViewById(R.id.rl_date_select);
        mTvDataStart = view.findViewById(R.id.tv_date_start);
        mTvDataEnd = view.findViewById(R.id.tv_date_end);
        mTvTitleDate = view.findViewById(R.id.tv_titie_date);

        // The code passed to the constructor is written into the SKU id box only when it is not
        // empty.
        if (!StringUtil.isEmpty(mStr)) {
            mSkuId.setText(mStr);
        }
    }

    //初始化状态列表和日期标题
    private void initData() {
        mSkuStatusList.add(new CommonTagFlowBean("启用", "1", false));
        mSkuStatusList.add(new CommonTagFlowBean("备用", "0", false));
        mSkuStatusList.add(new CommonTagFlowBean("禁用", "-1", false));

        initDateTypeTitle(); //日期TITLE text
    }

    /**
     * Routes a scan result to the SKU id or style id box, matching the key without regard to case;
     * editStr must be non-null, and other keys are ignored.
     */
    public void setScanEdit(String editStr, String text) {
        if (editStr.equalsIgnoreCase("sku")) {
            mSkuId.setText(text);
        } else if (editStr.equalsIgnoreCase("iid")) {
            mIId.setText(text);
        }
    }

    /**
     * The id is stored for the confirm step while only the name is displayed.
     */
    public void setSupplierText(String supplierId, String suppliername) {
        supplier = "";
        if (supplierId != null) {
            supplier = supplierId;
        }
        this.supplierId.setText(suppliername);
    }

    /**
     * Returns this so it can be chained with notifyView; nothing visible changes until notifyView
     * runs.
     */
    public SkuZuheListSelectPopView setCombin(boolean combin) {
        this.isCombin = combin;
        return this;
    }

    /**
     * Shows the popup again: sets field visibility from isCombin, dims the window, shows at the
     * same offset, then clears every field through reset.
     */
    public void notifyView() {
        supplierId.setVisibility(isCombin ? View.GONE : View.VISIBLE);
        supplierStyle.setVisibility(isCombin ? View.GONE : View.VISIBLE);
        supplierSku.setVisibility(isCombin ? View.GONE : View.VISIBLE);
        this.mLlFilterDate.setVisibility(isCombin ? View.GONE : View.VISIBLE);
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mActivity.getWindow().setAttributes(lp);
        popWindow.showAtLocation(view, Gravity.TOP, 0, height);
        popWindow.update();
        reset();
    }

    /**
     * Dispatches by view identity; any view not listed here goes to the presenter.
     */
    @Override
    public void onClick(View v) {
        if (v == this.mIvSkuArrow) { //单品状态筛选
            if (this.mSkuStatusDialog == null) {
                // Built lazily over the shared status list, so it reflects the isChecked flags;
                // reset sets it to null so it is rebuilt after the flags change.
                this.mSkuStatusDialog = new ListDialog(mActivity, this.mSkuStatusList, "选择启用状态", false).needSearch(false);
                this.mSkuStatusDialog.setOnItemSelectedListener(new ListDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(ArrayList<CommonTagFlowBean> items) {
                        // Rebuilt from scratch on each selection. Example: 启用 and 禁用 checked gives
                        // codes [1, -1] and text "启用,禁用" once the trailing comma is removed; an
                        // empty selection gives an empty list and empty text.
                        mStatusCheckedList.clear();
                        String textType = "";
                        if (!CommonUtil.isEmptyList(items)) {
                            for (CommonTagFlowBean item : items) {
                                if (item.isChecked) {
                                    mStatusCheckedList.add(Integer.parseInt(item.tag));
                                    textType = textType + item.mName + ",";
                                }
                            }
                            if (StringUtil.isNotEmpty(textType) && textType.endsWith(",")) {
                                textType = textType.substring(0, textType.length() - 1);
                            }
                        }
                        mTvSkuStatus.setText(textType);
                    }
                });
            }
            this.mSkuStatusDialog.show();
        } else if (v == this.mRlDateSelect) {
            showDateFilterDialog();
        } else if (v == this.mTvDataStart) {
            // Must be set before the selector opens, because the shared result handler reads it
            // when a time is picked.
            isStartDateClick = true;
            showTimeSelector(0);
        } else if (v == this.mTvDataEnd) {
            isStartDateClick = false;
            showTimeSelector(1);
        } else {
            skuPresent.onClick(v.getId());
        }
    }

    private TimeSelector timeSelector;
    private DateFilterDialog mDateFilterDialog;

    /**
     * Created once and reused; the current type is pushed in on every show, and the chosen type
     * comes back through onDateChange.
     */
    private void showDateFilterDialog() {
        if (this.mDateFilterDialog == null) {
            this.mDateFilterDialog = new DateFilterDialog(this.mActivity, this);
        }
        this.mDateFilterDialog.setDateType(mDateType);
        this.mDateFilterDialog.show();
    }

    /**
     * type 0 is the start field and 1 is the end field; the handler created on first use picks its
     * target from isStartDateClick.
     */
    private void showTimeSelector(final int type) {

        if (this.timeSelector == null) {
            this.timeSelector = new TimeSelector(this.mActivity, new TimeSelector.ResultHandler() {
                @Override
                public void handle(String time) {
                    if (isStartDateClick) {
                        mTvDataStart.setText(time);
                    } else {
                        mTvDataEnd.setText(time);
                    }
                }
            }, "", 0);
        }

        this.timeSelector.setIsLoop(false); //设置不循环滚动

        int tilteId;
        // Tells the selector whether to preselect cacheDate itself, the day after it or the day
        // before it.
        int defaultSelectType = 0;  //0:当前选中,1:选中后一天，-1:选中前一天
        // The selector starts on the clicked field's own text when set, otherwise on the last
        // cacheDate, which starts as the current time.
        if (this.isStartDateClick) {
            tilteId = R.string.select_start_time;
            if (StringUtil.isNotEmpty(this.mTvDataStart.getText().toString())) {
                cacheDate = this.mTvDataStart.getText().toString();
            }
        } else {
            tilteId = R.string.select_end_time;
            if (StringUtil.isNotEmpty(this.mTvDataEnd.getText().toString())) {
                cacheDate = this.mTvDataEnd.getText().toString();
            }
        }

        if (mDateType == 0) {
            // The title template gets a label for the active date type; any other type leaves the
            // previous title.
            this.timeSelector.setTitle(mActivity.getString(tilteId, "创建"));
        } else if (mDateType == 1) {
            this.timeSelector.setTitle(mActivity.getString(tilteId, "修改"));
        }

        // With only the start set, opening the end field seeds it with the start and asks for the
        // next day; with only the end set, opening the start seeds it with the end and asks for
        // the previous day.
        if (type == 1) {  //点的是最后一个时间
            if (!StringUtil.isEmpty(this.mTvDataStart.getText().toString()) && StringUtil.isEmpty(this.mTvDataEnd.getText().toString())) {
                cacheDate = this.mTvDataStart.getText().toString();
                defaultSelectType = 1;  //选中后一天
            }
        } else {
            if (StringUtil.isEmpty(this.mTvDataStart.getText().toString()) && !StringUtil.isEmpty(this.mTvDataEnd.getText().toString())) {
                cacheDate = this.mTvDataEnd.getText().toString();
                defaultSelectType = -1;  //选中前一天
            }
        }
        this.timeSelector.show(cacheDate, defaultSelectType);


    }

    /**
     * Activity results are handled entirely by the presenter.
     */
    public void onActivityResult(Intent data) {
        skuPresent.onActivityResult(data);
    }

    /**
     * Clears the text inputs and date range, returns the date type to creation time and the status
     * filter to enabled only, and resets cacheDate to now.
     */
    private void reset() {
        if (mSkuId != null) {
            mSkuId.setText("");
        }
        if (mSkuName != null) {
            mSkuName.setText("");
        }
        if (mIId != null) {
            mIId.setText("");
        }
        if (colorName != null) {
            colorName.setText("");
        }

        if (supplierId != null) {
            supplierId.setHint("请选择供应商");
        }
        skuPresent.reset();

        if (supplierStyle != null) {
            supplierStyle.setText("");
        }
        if (supplierSku != null) {
            supplierSku.setText("");
        }

        this.mTvDataStart.setText("");
        this.mTvDataEnd.setText("");
        this.mDateType = 0;
        this.initDateTypeTitle();

        // Dropped so that the next open builds a dialog from the flags updated below.
        mSkuStatusDialog = null;
        mStatusCheckedList.clear();
        mStatusCheckedList.add(1);
        mTvSkuStatus.setText("启用");
        for (CommonTagFlowBean item : mSkuStatusList) {
            if (Integer.parseInt(item.tag) == 1) {
                item.isChecked = true;
            } else {
                item.isChecked = false;
            }
        }

        cacheDate = DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss"); //用来控制展示的时间按钮上的时间
    }

    /**
     * Reads the system status_bar_height dimension, not an action bar height; returns 0 when the
     * resource is missing or lookup throws.
     */
    private int getActionBarHeight(final Context context) {
        try {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * Turns null or empty text into an empty string.
     */
    private String getParam(String param) {
        return TextUtils.isEmpty(param) ? "" : param;
    }

    /**
     * Called by DateFilterDialog; it changes only the type and title, and any dates already
     * entered stay.
     */
    @Override
    public void onDateChange(int type) {
        this.mDateType = type;
        this.initDateTypeTitle();
    }

    /**
     * 初始化日期类型的文本
     */
    private void initDateTypeTitle() {
        if (mDateType == 0) {  //0=创建时间  1=修改时间
            this.mTvTitleDate.setText("按商品创建时间");
        } else {
            this.mTvTitleDate.setText("按商品修改时间");
        }
    }
}
