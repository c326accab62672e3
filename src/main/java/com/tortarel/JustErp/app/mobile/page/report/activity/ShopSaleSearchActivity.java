/*
 * Lets the user edit a shop sales filter held in requestBean and returns it with RESULT_OK under
 * the "requestBean" extra. The date type comes from a three-button radio group and statuses from a
 * tag flow layout backed by OrderSearchItemBean items. Colour flags come from five check boxes,
 * and order labels from check boxes built when the GetOrderLabels request answers. Radio and flag
 * listeners write into requestBean as the user clicks, while statuses and labels are copied in
 * only by doCommit. Each selection is kept both as codes sent with the report request and as
 * display strings the report turns into condition labels.
 */
package com.tortarel.JustErp.app.mobile.page.report.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OrderSearchItemBean;
import com.tortarel.JustErp.app.mobile.page.report.SearchBaseActivity;
import com.tortarel.JustErp.app.mobile.page.report.bean.ShopSaleRequestBean;
import com.tortarel.JustErp.app.mobile.page.report.bean.TagBean;
import com.tortarel.JustErp.common.ui.FlowLayout.FlowLayout;
import com.tortarel.JustErp.common.ui.FlowLayout.TagAdapter;
import com.tortarel.JustErp.common.ui.FlowLayout.TagFlowLayout;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;

import java.util.ArrayList;
import java.util.List;

public class ShopSaleSearchActivity extends SearchBaseActivity<ShopSaleRequestBean> implements
        RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {

    private RadioGroup dateTypeSelectRadioGroup;
    /**
     * Indexed by Datetype: 0 order date, 1 ship date, 2 pay date, matching the radio group
     * handler.
     */
    private RadioButton[] dateTypeRBtnArray = new RadioButton[3];

    private TagFlowLayout statuTagFlowLayout;
    /**
     * Names and codes are parallel arrays: the same index pairs a display name with its status
     * code, e.g. index 3 pairs "已发货" with "sent".
     */
    String[] statuStrArray = {"已付款待审核", "已审核待配快递", "发货中（打单拣货）", "已发货", "等供销商发货", "异常", "已取消"};
    String[] statuTagArray = {"waitconfirm", "waitdeliver", "delivering", "sent", "WaitOuterSent", "question", "cancelled"};

    private List<OrderSearchItemBean> statusBeanList = new ArrayList<>();

    private CheckBox[] flagBoxArray;
    private Integer[] flagImgIdArray = {R.drawable.icon_flag_red_undone, R.drawable.icon_flag_yellow_undone,
            R.drawable.icon_flag_green_undone, R.drawable.icon_flag_blue_undone, R.drawable.icon_flag_purple_undone};

    private FlowLayout withIconFlowLayout;
    private FlowLayout noIconFlowLayout;

    /**
     * Resource ids used as keys for setTag(int, Object), so a flag box carries its kind and
     * 1-based number alongside its plain tag.
     */
    int TAG_INDEX = R.id.box_tag_1;
    int TAG_TAG = R.id.box_tag_2;

    /**
     * Holds every label check box built by getOrderLabels, in response order.
     */
    private ArrayList<CheckBox> boxArray = new ArrayList<>();
    private boolean labelsLoaded = false;

    @Override
    public void initCompose() {
        // The request is asynchronous; its callback fills withIconFlowLayout and noIconFlowLayout,
        // which are assigned at the end of this method.
        getOrderLabels();

        findViewById(R.id.layout_biaoqian).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_flag).setVisibility(View.VISIBLE);

        dateTypeSelectRadioGroup = (RadioGroup) findViewById(R.id.rgroup_type_date);
        dateTypeSelectRadioGroup.setOnCheckedChangeListener(this);

        dateTypeRBtnArray[0] = (RadioButton) findViewById(R.id.rbtn_order);
        dateTypeRBtnArray[1] = (RadioButton) findViewById(R.id.rbtn_fahuo);
        dateTypeRBtnArray[2] = (RadioButton) findViewById(R.id.rbtn_pay);
        // The group listener is registered first, so when this changes the selection
        // onCheckedChanged also sets DatetypeString to match; Datetype must be 0, 1 or 2 to index
        // the array.
        dateTypeRBtnArray[requestBean.Datetype].setChecked(true);

        statuTagFlowLayout = (TagFlowLayout) findViewById(R.id.flowlayout);
        statusBeanList = array2list();
        DefinedTagAdapter definedTagAdapter = new DefinedTagAdapter(this, statuTagFlowLayout, statusBeanList);
        statuTagFlowLayout.setAdapter(definedTagAdapter);

        findViewById(R.id.layout_type_date).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_statu).setVisibility(View.VISIBLE);

        flagBoxArray = new CheckBox[5];
        flagBoxArray[0] = (CheckBox) findViewById(R.id.box_flag_1);
        flagBoxArray[1] = (CheckBox) findViewById(R.id.box_flag_2);
        flagBoxArray[2] = (CheckBox) findViewById(R.id.box_flag_3);
        flagBoxArray[3] = (CheckBox) findViewById(R.id.box_flag_4);
        flagBoxArray[4] = (CheckBox) findViewById(R.id.box_flag_5);
        // Saved flag numbers "1" to "5" check box number minus one; listeners are attached only
        // afterwards, so restoring these boxes does not re-add entries to Flags and FlagsStr.
        if (requestBean.Flags != null && requestBean.Flags.size() > 0)
            for (String num : requestBean.Flags) {
                flagBoxArray[Integer.valueOf(num) - 1].setChecked(true);
            }

        for (int i = 0; i < flagBoxArray.length; i++) {
            // Each box gets kind "flag" and number i + 1, which onCheckedChanged reads back to
            // find its Flags entry and its icon in flagImgIdArray.
            flagBoxArray[i].setTag(TAG_TAG, "flag");
            flagBoxArray[i].setTag(TAG_INDEX, i + 1);
            flagBoxArray[i].setOnCheckedChangeListener(this);
        }

        withIconFlowLayout = (FlowLayout) findViewById(R.id.layout_with_icon);
        noIconFlowLayout = (FlowLayout) findViewById(R.id.layout_no_icon);
    }

    /**
     * 获取订单标签
     */
    private void getOrderLabels() {
        JustRequestUtil.post(this, "/mobile/service/base/common.aspx", "GetOrderLabels", new RequestCallBack<ArrayList<TagBean>>() {
            @Override
            public void onSuccess(ArrayList<TagBean> beans, String s) {
                // A null result, like a failure, leaves labelsLoaded false, so initTagStr keeps
                // the Labels and LabelStr the bean came in with.
                if (beans != null) {
                    labelsLoaded = true;
                    //遍历 构造订单标签列表
                    for (int i = 0; i < beans.size(); i++) {
                        TagBean bean = beans.get(i);
                        View view = null;
                        String colorTag = "";
                        // Labels with an icon go to the icon layout and load their image from
                        // URL_ROOT_PUBLIC plus the icon path, which also becomes the second half
                        // of the box tag.
                        if (bean.icon != null) {
                            //带图的标签
                            view = getLayoutInflater().inflate(R.layout.item_tag, null);
                            withIconFlowLayout.addView(view);

                            ImageView imageView = (ImageView) view.findViewById(R.id.iv_tag);
                            String imgPath = MapiConfig.URL_ROOT_PUBLIC + bean.icon;
                            ImageLoaderManager.loadImage(ShopSaleSearchActivity.this, imgPath, imageView);

                            colorTag = bean.icon;
                        } else {
                            //无图的标签
                            view = getLayoutInflater().inflate(R.layout.item_tag_noicon, null);
                            noIconFlowLayout.addView(view);
                        }
                        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                        // "标签文字~图标"，无图时图标为空
                        checkBox.setTag(bean.name + "~" + colorTag);
                        boxArray.add(checkBox);
                        TextView textView = (TextView) view.findViewById(R.id.tv_tag);
                        textView.setText(bean.name);
                        // Boxes whose name is in the incoming Labels start checked; these boxes
                        // get no listener, so their state is read only at commit by initTagStr.
                        if (requestBean != null && requestBean.Labels != null && requestBean.Labels.contains(bean.name)) {
                            checkBox.setChecked(true);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
    }

    @Override
    protected void doReset() {
        super.doReset();
        // Reset returns to ship date with no statuses, flags or labels; Status is cleared before
        // the items are rebuilt from it, so every status tag starts unchecked.
        requestBean.Datetype = 1;
        requestBean.DatetypeString = "发货日期";
        dateTypeRBtnArray[1].setChecked(true);

        if (requestBean.Status != null) {
            requestBean.Status.clear();
        }
        statusBeanList = array2list();
        DefinedTagAdapter definedTagAdapter = new DefinedTagAdapter(this, statuTagFlowLayout, statusBeanList);
        statuTagFlowLayout.setAdapter(definedTagAdapter);

        if (requestBean.StatusName != null) {
            requestBean.StatusName.clear();
        }
        requestBean.FlagsStr = null;
        requestBean.Flags = null;

        requestBean.TagsStr = null;
        requestBean.Tags = null;

        requestBean.Labels = null;
        requestBean.LabelStr = null;

        // Unchecking a checked flag box fires onCheckedChanged after Flags was nulled, which
        // recreates Flags and FlagsStr as empty lists; so they end empty rather than null whenever
        // a flag had been checked.
        for (int i = 0; i < flagBoxArray.length; i++) {
            flagBoxArray[i].setChecked(false);
        }
        for (int i = 0; i < boxArray.size(); i++) {
            boxArray.get(i).setChecked(false);
        }
    }

    @Override
    protected void doCommit() {
        super.doCommit();
        // Statuses and labels are copied from the widgets only now; the bean then goes back under
        // "requestBean", the key ShopSaleReportActivity reads for request code 100.
        setBeanListStats();
        initTagStr();
        Intent intent = new Intent();
        intent.putExtra("requestBean", requestBean);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Rebuilds Labels from checked boxes' names and LabelStr from their full tags. For tag "A~"
     * (no icon), split gives ["A"], so Labels gets "A" and LabelStr gets "A~". Returns early when
     * labels never loaded, keeping incoming values.
     */
    private void initTagStr() {
        if (!labelsLoaded) return;
        requestBean.Labels = new ArrayList<>();
        requestBean.LabelStr = new ArrayList<>();
        for (int i = 0; i < boxArray.size(); i++) {
            String tag = (String) boxArray.get(i).getTag();
            String[] colorTag = tag.split("~");
            if (boxArray.get(i).isChecked()) {
                requestBean.Labels.add(colorTag[0]);
                requestBean.LabelStr.add(tag);
            }
        }
    }

    /**
     * Replaces Status and StatusName with the checked items in array order, not click order; with
     * nothing checked both become empty lists rather than null.
     */
    private void setBeanListStats() {
        requestBean.Status = new ArrayList<>();
        requestBean.StatusName = new ArrayList<>();
        for (int i = 0; i < statusBeanList.size(); i++) {
            OrderSearchItemBean bean = statusBeanList.get(i);
            if (bean.mIsChecked) {
                requestBean.Status.add(bean.tag);
                requestBean.StatusName.add(bean.mName);
            }
        }
    }

    /**
     * Builds one item per status, checked only if its code appears in requestBean.Status; a null
     * Status leaves all unchecked.
     */
    private List<OrderSearchItemBean> array2list() {
        List<OrderSearchItemBean> list = new ArrayList<>();
        for (int i = 0; i < statuStrArray.length; i++) {
            OrderSearchItemBean bean = new OrderSearchItemBean(statuStrArray[i], statuTagArray[i], false);
            if (requestBean.Status != null) {
                for (String preStat : requestBean.Status) {
                    if (preStat.equals(statuTagArray[i])) {
                        bean.mIsChecked = true;
                        break;
                    }
                }
            }
            list.add(bean);
        }
        return list;
    }

    /**
     * Renders each status item as a check box and writes clicks back into the shared item list,
     * which setBeanListStats reads at commit.
     */
    public class DefinedTagAdapter extends TagAdapter {
        private List<OrderSearchItemBean> mData;
        private Context mContext;
        private TagFlowLayout mFlowLayout;

        public DefinedTagAdapter(Context context, TagFlowLayout flowLayout, List<OrderSearchItemBean> data) {
            super(data);
            mData = data;
            mContext = context;
            mFlowLayout = flowLayout;
        }

        @Override
        public View getView(FlowLayout parent, final int position, Object o) {
            CheckBox checkBox = (CheckBox) LayoutInflater.from(mContext).inflate(R.layout.view_taglayout_tv,
                    mFlowLayout, false);
            checkBox.setText(mData.get(position).mName + "");

            // State is set before the listener, so rendering never writes back into the item.
            checkBox.setChecked(mData.get(position).mIsChecked);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    mData.get(position).mIsChecked = b;
                }
            });

            return checkBox;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rbtn_order) {
            requestBean.Datetype = 0;
            requestBean.DatetypeString = "订单日期";
        } else if (checkedId == R.id.rbtn_fahuo) {
            requestBean.DatetypeString = "发货日期";
            requestBean.Datetype = 1;
        } else {
            requestBean.DatetypeString = "付款日期";
            requestBean.Datetype = 2;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int flagNum = (Integer) buttonView.getTag(TAG_INDEX);
        String type = (String) buttonView.getTag(TAG_TAG);
        String key = (String) buttonView.getTag();
        // For kind "tag" only the Tags and TagsStr lists are created; entries are added or removed
        // only in the flag branch.
        if (type.equals("tag")) {
            if (requestBean.Tags == null) {
                requestBean.Tags = new ArrayList<>();
            }
            if (requestBean.TagsStr == null) {
                requestBean.TagsStr = new ArrayList<>();
            }
        } else {
            if (requestBean.Flags == null) {
                requestBean.Flags = new ArrayList<>();
            }
            if (requestBean.FlagsStr == null) {
                requestBean.FlagsStr = new ArrayList<>();
            }
            // Adds and removes are guarded by contains on Flags, so a repeated event leaves one
            // entry. FlagsStr pairs the plain tag with the icon id, e.g. flag 2 adds "2" to Flags
            // and key + "=" + the icon_flag_yellow_undone id to FlagsStr.
            if (isChecked) {
                if (!requestBean.Flags.contains(flagNum + "")) {
                    requestBean.Flags.add(flagNum + "");
                    requestBean.FlagsStr.add(key + "=" + flagImgIdArray[flagNum - 1]);
                }
            } else {
                if (requestBean.Flags.contains(flagNum + "")) {
                    requestBean.Flags.remove(flagNum + "");
                    requestBean.FlagsStr.remove(key + "=" + flagImgIdArray[flagNum - 1]);
                }
            }
        }
    }
}
