/*
 * Builds and shows a top-anchored popup of SKU search conditions over a BaseActivity, and passes
 * the entered values to a SkuConditionSelectListener when the user confirms. The constructor
 * inflates the layout, shows the popup straight away and wires its buttons. It also creates a
 * SkuPresent that shares the popup view and handles the clicks and activity results this class
 * does not handle itself. Supplier choice and scanning are started with request codes 6 and 7, so
 * their results arrive only if the host activity passes its onActivityResult calls here. Later
 * showings go through notifyView, which by default clears every field and sets the status filter
 * back to tag 1.
 */
package com.tortarel.JustErp.app.mobile.page.skulist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.skulist.presenters.SkuPresent;
import com.tortarel.JustErp.app.mobile.page.supplier.SupplierListActivity;
import com.tortarel.JustErp.app.mobile.view.dialog.ListDialog;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.CommonTagFlowBean;
import com.tortarel.JustErp.lib.logic.model.erp.SkuListRequestBean;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.JustErp.lib.utils.DisplayUtil;
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索条件弹框
 *
 */
public class SkuListSelectPopView implements View.OnClickListener {
    private ImageView mScanKuangid;
    private ImageView mScan;
    private EditText mSkuId;
    private EditText mSkuName;
    private EditText mKuangId;
    private EditText skulist_input_color;
    private TextView skulist_text_supplier;
    private EditText mEtSupplierIId;
    private EditText mEtSupplierSkuId;
    private TextView mSure;
    private TextView mCancle;
    private List<String> mList = new ArrayList<>();
    private final PopupWindow popWindow;
    private final View view;
    /**
     * Vertical offset of the popup from the top of the screen: 50dp plus getActionBarHeight. Every
     * showing and the scroll-height clamp use it, so the popup always lands in the same place.
     */
    private final int height;
    private BaseActivity mActivity;
    private SkuConditionSelectListener mListener;

    private ImageView mClose;

    private String mStr;
    /**
     * Field that the next request-code-7 result is written into. The two scan buttons set it, and
     * onActivityResult clears it after use.
     */
    private EditText mScanTarget;
    /**
     * Supplier id sent to the listener. It is kept apart from skulist_text_supplier, which
     * displays the supplier name rather than the id.
     */
    private String supplier = "";
    private ScrollView mScrollView;

    private SkuPresent<BaseActivity> skuPresent;
    private TextView mTvSkuStatus;// 商品状态
    private ImageView mIvSkuArrow;// 商品状态箭头
    private ListDialog mSkuStatusDialog;
    private final List<CommonTagFlowBean> mSkuStatusList = new ArrayList<>();
    /**
     * Selected status tags, parsed as integers from the CommonTagFlowBean tags. This same list
     * object is handed to the listener on confirm.
     */
    private final List<Integer> mStatusCheckedList = new ArrayList<>();
    private boolean isNeedDimmed;

    public SkuListSelectPopView(BaseActivity context, SkuConditionSelectListener listener, String str,boolean isNeedDimmed) {
        this.mActivity = context;
        this.mListener = listener;
        this.mStr = str;
        this.isNeedDimmed = isNeedDimmed;

        view = LayoutInflater.from(context).inflate(R.layout.view_popupwindow_skulist, null);
        initComponse(view);
        popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Sets the activity window's alpha to 0.7 and adds FLAG_DIM_BEHIND while the popup is up.
        // The dismiss listener undoes both, and notifyView applies them again on each reshow.
        if(isNeedDimmed){
            WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
            lp.alpha = 0.7f;
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            mActivity.getWindow().setAttributes(lp);
        }

        popWindow.setTouchable(true);
        popWindow.setFocusable(true);
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(true);
        // For example, 50dp at density 3 is 150px; with a 60px status bar the popup sits 210px
        // from the top.
        height = DisplayUtil.dip2px(context, 50)+getActionBarHeight(context);
        popWindow.showAtLocation(view, Gravity.TOP, 0, height);
        popWindow.update();
        // Runs on every way out, whether Sure, Cancel, Close or an outside tap. It restores the
        // window and then always notifies the listener.
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(isNeedDimmed){
                    WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                    lp.alpha = 1f;
                    mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    mActivity.getWindow().setAttributes(lp);
                }

                if (mListener != null) {
                    mListener.onDismiss();
                }
            }
        });

        // Posted so that it runs after layout, when the ScrollView has a real height. For example,
        // with a 1920px screen, a height offset of 200, a 1500px scroll content, a 360px bottom
        // gap and a gap of 4, the total is 2064 > 1920. The ScrollView is then clamped to
        // 1920-200-360-4 = 1356.
        view.post(new Runnable() {
            @Override
            public void run() {
                int smallGap = 4; // 上部也有边界
                int nullHeightGap = DisplayUtil.dip2px(mActivity, 120);//最下面有空闲区域
                int ScreenHeight = ScreenUtil.getInstance(mActivity).getScreenHeight();
                int wrap = mScrollView.getHeight();
                if (height + wrap + nullHeightGap + smallGap > ScreenHeight) {
                    mScrollView.getLayoutParams().height = ScreenHeight - height - nullHeightGap - smallGap;
                    view.requestLayout();//获取到真实高度 且重新设置后再重新绘制 否则ScrollView 测量的高度可能会小于玩真实高度
                }
            }
        });

        mSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each text field is turned into a string, with an empty string when getText
                // returns null.
                String key = mSkuId.getText() != null ? mSkuId.getText().toString() : "";
                String sku_name = mSkuName.getText() != null ? mSkuName.getText().toString() : "";
                String keyKuangid = mKuangId.getText() != null ? mKuangId.getText().toString() : "";
                String color = skulist_input_color.getText() != null ? skulist_input_color.getText().toString() : "";

                // The id comes from the supplier field, not from the label text. That field is set
                // by setSupplierText, updateSearchContent or reset.
                String supplyId = skulist_text_supplier.getText() != null ? supplier : "";
                // The presenter's array is read by index: element 0 goes to the listener's statu
                // argument, and elements 1 and 2 go to order1 and order2.
                String[] whereData = skuPresent.getSearchWhere();

                if (mListener != null)
                    mListener.onSkuConditionSelect(key, sku_name
                            , keyKuangid, color, supplyId,
                            whereData[1], whereData[2], whereData[0],mStatusCheckedList,mEtSupplierIId.getText().toString(),mEtSupplierSkuId.getText().toString());

                // Dismissing after the callback means the listener sees onSkuConditionSelect first
                // and onDismiss second.
                popWindow.dismiss();
            }

        });

        mCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });

        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });

        mScanKuangid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records which field the scan result should fill before leaving for the scanner.
                mScanTarget = mKuangId;
                scan();
            }
        });


        mScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mScanTarget = mSkuId;
                scan();
            }
        });


        // The presenter is created only after the popup is already showing. reset,
        // updateSearchContent, onClick and onActivityResult all call into it.
        skuPresent = new SkuPresent<>(new WeakReference<>(mActivity));
        skuPresent.initView(view, this);


        // The status arrow uses this class's own onClick, which opens the status dialog.
        mIvSkuArrow.setOnClickListener(this);
        // Only fills in the three status options, all unchecked. No status is selected until reset
        // or updateSearchContent runs.
        initData();
    }

    private void initComponse(View view) {
        mScanKuangid = view.findViewById(R.id.kuangid_scan);
        mScan = view.findViewById(R.id.skulist_scan);
        mClose = view.findViewById(R.id.sku_list_close);
        mSkuId = view.findViewById(R.id.skulist_input_skuid);
        mSkuName = view.findViewById(R.id.skulist_input_skuname);
        mKuangId = view.findViewById(R.id.skulist_input_kuangid);
        skulist_input_color = view.findViewById(R.id.skulist_input_color);
        skulist_text_supplier = view.findViewById(R.id.skulist_text_supplier);
        mSure = view.findViewById(R.id.skulist_sure);
        mCancle = view.findViewById(R.id.skulist_cancle);
        mScrollView = view.findViewById(R.id.sv_content);
        mTvSkuStatus = view.findViewById(R.id.tv_sku_status);
        mIvSkuArrow = view.findViewById(R.id.iv_sku_arrow);
        mEtSupplierIId=view.findViewById(R.id.skulist_input_supplierStyle);
        mEtSupplierSkuId=view.findViewById(R.id.skulist_input_supplierSku);
        // Prefills the SKU id field with the constructor's string when that string is not empty.
        if (!StringUtil.isEmpty(mStr)) {
            mSkuId.setText(mStr);
        }

        skulist_text_supplier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToSupplierList();
            }
        });


        // Only these four fields get the shared watcher and focus listener. The supplier style and
        // supplier SKU fields do not.
        addEditChangNumTextListener(mSkuId);
        addEditChangNumTextListener(mKuangId);
        addEditChangNumTextListener(mSkuName);
        addEditChangNumTextListener(skulist_input_color);

    }

    // 初始化数据
    private void initData() {
        // The tags must parse as integers, because reset, updateSearchContent and the dialog
        // callback all call Integer.parseInt on them.
        mSkuStatusList.add(new CommonTagFlowBean("启用", "1", false));
        mSkuStatusList.add(new CommonTagFlowBean("备用", "0", false));
        mSkuStatusList.add(new CommonTagFlowBean("禁用", "-1", false));
    }

    public void setKuangEdit(String style_number) {
        mKuangId.setText(style_number);
    }

    public void notifyView() {
        notifyView(true);
    }

    /**
     * Shows the existing popup again with the same dimming and offset. Passing false keeps the
     * fields as they were.
     */
    public void notifyView(boolean isReset) {

        if(isNeedDimmed){
            WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
            lp.alpha = 0.7f;
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            mActivity.getWindow().setAttributes(lp);
        }

        popWindow.showAtLocation(view, Gravity.TOP, 0, height);
        popWindow.update();
        if (isReset) reset();
    }

    private void reset() {
        if (mSkuId != null) mSkuId.setText("");
        if (mSkuName != null) mSkuName.setText("");
        if (mKuangId != null) mKuangId.setText("");
        if (skulist_text_supplier != null) {
            skulist_text_supplier.setText("");
            skulist_text_supplier.setHint("请选择供应商");
            // The stored supplier id is cleared together with its label, so an empty supplier is
            // sent on the next confirm.
            supplier = "";
        }
        if (skulist_input_color != null) skulist_input_color.setText("");
        mEtSupplierIId.setText("");
        mEtSupplierSkuId.setText("");
        skuPresent.reset();

        // Default status filter: only tag 1 is selected, its label is shown, and the dialog beans
        // are re-flagged to match.
        mStatusCheckedList.clear();
        mStatusCheckedList.add(1);
        mTvSkuStatus.setText("启用");
        for (CommonTagFlowBean bean : mSkuStatusList) {
            if (Integer.parseInt(bean.tag) == 1) {
                bean.isChecked = true;
            } else {
                bean.isChecked = false;
            }
        }

    }

    public void updateSearchContent(SkuListRequestBean skuSearchBean) {
        // A null bean leaves every field untouched.
        if (skuSearchBean == null) return;
        mSkuId.setText(skuSearchBean.sku_id);
        mSkuName.setText(skuSearchBean.sku_name);
        mKuangId.setText(skuSearchBean.i_id);
        skulist_input_color.setText(skuSearchBean.properties_value);
        // Only the supplier id is restored here; the supplier label view is left as it was.
        supplier = skuSearchBean.supplier_id;
        skuPresent.initData(skuSearchBean.c_id, skuSearchBean.brand, skuSearchBean.vc_name);

        mStatusCheckedList.clear();
        // When enabled is null or empty, the list stays empty, no bean is checked and the label
        // ends up blank.
        if(!CommonUtil.isEmptyList(skuSearchBean.enabled))mStatusCheckedList.addAll(skuSearchBean.enabled);
        String str = "";
        // For example, enabled [1, -1] checks the first and third beans and builds "启用,禁用,". The
        // trailing comma is then trimmed.
        for (CommonTagFlowBean b : mSkuStatusList) {
            b.isChecked = mStatusCheckedList.contains(Integer.parseInt(b.tag));
            if (b.isChecked)
                str += b.mName + ",";
        }
        if (StringUtil.isNotEmpty(str) && str.endsWith(","))
            str = str.substring(0, str.length() - 1);
        mTvSkuStatus.setText(str);
    }

    /**
     * Callback for the popup's result. The argument order differs from the presenter array: order1
     * and order2 come from elements 1 and 2, and statu comes from element 0.
     */
    public interface SkuConditionSelectListener {
        void onSkuConditionSelect(String key, String sku_name, String keyKuangid, String input_color, String supplier, String order1, String order2, String statu,
                                  List<Integer> enabledList,
                                  String supplierIId,String supplierSkuId
        );

        void onDismiss();
    }

    /**
     * Returns the platform's status_bar_height dimension in pixels. It returns 0 when the resource
     * is absent or the lookup throws.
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
     * A null id is stored as an empty string, while the label is set to whatever content is
     * passed, even null.
     */
    public void setSupplierText(String supplier, String content) {
        this.supplier = "";
        if (supplier != null) {
            this.supplier = supplier;
        }
        skulist_text_supplier.setText(content);
    }

    /**
     * Fields that the shared watcher and focus listener search to find the sender of an event.
     */
    private List<EditText> mListEditTextList = new ArrayList<>();

    /**
     * 增加条目输入框
     *
     * @param editText
     */
    public void addEditChangNumTextListener(EditText editText) {
        // Registering a field twice adds the shared watcher twice, while the focus listener simply
        // replaces itself.
        mListEditTextList.add(editText);
        editText.addTextChangedListener(mTextWatcher);
        editText.setOnFocusChangeListener(mEditChange);
    }

    /**
     * One watcher serves every registered field. It works out which field fired by comparing
     * Editable instances.
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * 关于内容输入控制，关键看afterTextChanged
         *
         * @param s
         */
        @Override
        public void afterTextChanged(Editable s) {

            String strNum = s.toString();
            // Text that has become empty always hides the field's tagged helper view, whether or
            // not the field has focus.
            if (strNum.length() < 1) {
                for (EditText editText : mListEditTextList) {
                    // Identity comparison: only the field whose own Editable is s matches.
                    if (editText.getText() != s) continue;
                    View itemView = (View) editText.getParent();
                    String tag = (String) editText.getTag();
                    // The helper view is the sibling, in the same parent, whose tag is the field's
                    // tag minus its first five characters. For example, a 9-character tag searches
                    // for its last four. Tags of five characters or fewer are ignored.
                    if (!StringUtil.isEmpty(tag) && tag.length() > 5) {
                        View viewById = itemView.findViewWithTag(tag.substring(5));
                        if (viewById != null) {
                            viewById.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                }
                return;
            }

            for (EditText editText : mListEditTextList) {

                if (editText.getText() != s) continue;
                View itemView = (View) editText.getParent();
                String tag = (String) editText.getTag();
                if (!StringUtil.isEmpty(tag) && tag.length() > 5) {
                    View viewById = itemView.findViewWithTag(tag.substring(5));
                    // With focus, the helper is shown unless the text contains "完成--" after its
                    // first character.
                    if (editText.isFocused() && strNum.indexOf("完成--") < 1 && viewById != null) {
                        viewById.setVisibility(View.VISIBLE);
                    }
                    // Without focus, all three input-type cases fall through to hiding the helper.
                    // Any other input type leaves it as it is.
                    if (!editText.isFocused()) {
                        switch (editText.getInputType()) {
                            case InputType.TYPE_CLASS_TEXT: {

                            }
                            case InputType.TYPE_CLASS_NUMBER: {

                            }
                            case InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED:
                                if (viewById != null) {
                                    viewById.setVisibility(View.INVISIBLE);
                                }
                        }

                    }
                }
                break;
            }


        }

    };

    public View.OnFocusChangeListener mEditChange = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On gaining focus, the helper is shown only if the field already has text.
            if (hasFocus) {
                for (EditText editText : mListEditTextList) {
                    // Fields are matched by view id, so the registered fields need distinct ids.
                    // Unlike the watcher, this loop does not stop at the first match.
                    if (v.getId() != editText.getId())
                        continue;
                    View itemView = (View) editText.getParent();
                    String tag = (String) editText.getTag();

                    String editstr = editText.getText().toString();
                    if (!StringUtil.isEmpty(tag)
                            && editstr.length() > 0 && tag.length() > 5) {
                        View viewById = itemView.findViewWithTag(tag.substring(5));

                        if (viewById != null) {
                            viewById.setVisibility(View.VISIBLE);
                        }

                    }
                }
            } else {
                // On losing focus, the helper is always hidden, whatever the text.
                for (EditText editText : mListEditTextList) {
                    if (v.getId() != editText.getId())
                        continue;
                    View itemView = (View) editText.getParent();
                    String tag = (String) editText.getTag();

                    if (!StringUtil.isEmpty(tag) && tag.length() > 5) {
                        View viewById = itemView.findViewWithTag(tag.substring(5));
                        if (viewById != null) {
                            viewById.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v == mIvSkuArrow) {
            // The dialog is built on first use and reused afterwards. It is given the same
            // mSkuStatusList that reset and updateSearchContent re-flag.
            if (mSkuStatusDialog == null) {
                mSkuStatusDialog = new ListDialog(mActivity, mSkuStatusList, "选择启用状态", false).needSearch(false);
                mSkuStatusDialog.setOnItemSelectedListener(new ListDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(ArrayList<CommonTagFlowBean> selectList) {
                        String str = "";
                        mStatusCheckedList.clear();
                        if (!CommonUtil.isEmptyList(selectList)) {
                            for (CommonTagFlowBean b : selectList) {
                                // Only items flagged as checked count. A selection with none
                                // checked empties the filter and the label.
                                if(b.isChecked) {
                                    mStatusCheckedList.add(Integer.parseInt(b.tag));
                                    str += b.mName + ",";
                                }
                            }
                            if (StringUtil.isNotEmpty(str) && str.endsWith(","))
                                str = str.substring(0, str.length() - 1);
                        }
                        mTvSkuStatus.setText(str);
                    }
                });
            }
            mSkuStatusDialog.show();
        } else {
            // Any other click routed here is forwarded to the presenter by view id.
            skuPresent.onClick(v.getId());
        }
    }

    /**
     * Results are handled only for RESULT_OK with non-null data. Any other result is dropped
     * without touching the fields.
     */
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 6:
                    setSupplierText(data.getStringExtra("supplyId"), data.getStringExtra("name"));
                    break;
                case 7:
                    String text = data.getStringExtra("text");
                    // Falls back to the SKU id field when no scan button set a target, then clears
                    // the target so the next result falls back the same way.
                    EditText target = mScanTarget != null ? mScanTarget : mSkuId;
                    target.setText(text);
                    mScanTarget = null;
                    break;
                default:
                    // Any request code other than 6 or 7 goes to the presenter, with that code
                    // added to the intent under "reqCode".
                    skuPresent.onActivityResult(data.putExtra("reqCode", requestCode));
            }
        }
    }

    public void jumpToSupplierList() {
        Intent intent = new Intent();
        intent.setClass(mActivity, SupplierListActivity.class);
        intent.putExtra("from", "js");
        // Request code 6 routes the chosen supplier's "supplyId" and "name" extras back into
        // setSupplierText.
        this.mActivity.startActivityForResult(intent, 6);
        this.mActivity.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    public void scan() {
        // Request code 7 routes the scanned "text" extra into mScanTarget through
        // onActivityResult.
        RouterUtil.gotoZxing(mActivity, 7);
    }
}
