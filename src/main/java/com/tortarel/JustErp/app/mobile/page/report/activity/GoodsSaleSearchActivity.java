/*
 * Runs the filter screen for the goods sale report on top of SearchBaseActivity. It reads the
 * current requestBean into the views: goods code, flags 1–5, labels, categories and date type.
 * Label and category checkboxes come from two server calls, and boxes whose names are already in
 * requestBean start checked. Flag boxes and the date radio group write into requestBean as the
 * user taps them. Labels and categories are read from box states only at commit, which returns
 * requestBean as the "requestBean" extra with RESULT_OK; reset empties the fields and unchecks
 * every box.
 */
package com.tortarel.JustErp.app.mobile.page.report.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.report.SearchBaseActivity;
import com.tortarel.JustErp.app.mobile.page.report.bean.CategoryBean;
import com.tortarel.JustErp.app.mobile.page.report.bean.GoodsSaleRequestBean;
import com.tortarel.JustErp.app.mobile.page.report.bean.TagBean;
import com.tortarel.JustErp.common.ui.FlowLayout.FlowLayout;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;

import java.util.ArrayList;

public class GoodsSaleSearchActivity extends SearchBaseActivity<GoodsSaleRequestBean>
        implements CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

    private FlowLayout withIconFlowLayout, noIconFlowLayout, layout_category;

    private CheckBox[] flagBoxArray;
    private EditText goodsCodeEdit;
    /**
     * Indexed by flag number minus one, so flag 1 maps to the first drawable; the resource id is
     * written into FlagsStr entries as "name=id".
     */
    private Integer[] flagImgIdArray = {R.drawable.icon_flag_red_undone, R.drawable.icon_flag_yellow_undone, R.drawable.icon_flag_green_undone, R.drawable.icon_flag_blue_undone, R.drawable.icon_flag_purple_undone};

    /**
     * Resource ids used only as keys for View.setTag(key, value): TAG_INDEX holds a flag box's
     * 1-based position and TAG_TAG its kind ("flag" here).
     */
    int TAG_INDEX = R.id.box_tag_1;
    int TAG_TAG = R.id.box_tag_2;

    /**
     * Label checkboxes, each with a default tag of the form "name~icon" that initTagStr splits.
     */
    private ArrayList<CheckBox> boxArray = new ArrayList<CheckBox>();
    /**
     * Category checkboxes, each with the category name as its default tag.
     */
    private ArrayList<CheckBox> mCategoryBoxArray = new ArrayList<CheckBox>();

    private RadioGroup dateTypeSelectRadioGroup;// 日期类型选择
    /**
     * Positions match Datetype values 0, 1 and 2.
     */
    private RadioButton[] dateTypeRBtnArray = new RadioButton[3];


    @Override
    public void initCompose() {
        // Both requests fill views through callbacks that use withIconFlowLayout, noIconFlowLayout
        // and layout_category, which are assigned further down in this method.
        getOrderLabels();
        loadItemCategorys();
        findViewById(R.id.layout_code_goods).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_biaoqian).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_flag).setVisibility(View.VISIBLE);

        goodsCodeEdit = ((EditText) findViewById(R.id.ed_code_goods));
        if (!StringUtil.isEmpty(requestBean.iid)) {
            goodsCodeEdit.setText(requestBean.iid);
        }

        flagBoxArray = new CheckBox[5];
        flagBoxArray[0] = ((CheckBox) findViewById(R.id.box_flag_1));
        flagBoxArray[1] = ((CheckBox) findViewById(R.id.box_flag_2));
        flagBoxArray[2] = ((CheckBox) findViewById(R.id.box_flag_3));
        flagBoxArray[3] = ((CheckBox) findViewById(R.id.box_flag_4));
        flagBoxArray[4] = ((CheckBox) findViewById(R.id.box_flag_5));
        // Flags holds 1-based numbers as strings, so "3" checks flagBoxArray[2]; a non-numeric
        // value or one outside 1–5 throws here.
        if (!(requestBean.Flags == null || requestBean.Flags.size() <= 0)) {
            for (String flag : requestBean.Flags) {
                flagBoxArray[Integer.valueOf(flag).intValue() - 1].setChecked(true);
            }
        }
        // Listeners are attached after the restore above, so restoring checked flags does not run
        // onCheckedChanged and does not add entries twice.
        for (int k = 0; k < flagBoxArray.length; k++) {
            flagBoxArray[k].setTag(TAG_TAG, "flag");
            flagBoxArray[k].setTag(TAG_INDEX, k + 1);
            flagBoxArray[k].setOnCheckedChangeListener(this);
        }

        withIconFlowLayout = ((FlowLayout) findViewById(R.id.layout_with_icon));
        noIconFlowLayout = ((FlowLayout) findViewById(R.id.layout_no_icon));

        LinearLayout flowLayout = ((LinearLayout) findViewById(R.id.layout_category));
        flowLayout.setVisibility(View.VISIBLE);
        // The category flow layout is the container's third child; if that child is not a
        // FlowLayout, layout_category stays null and the category callback adds nothing.
        View cLayoutView = flowLayout.getChildAt(2);
        if (cLayoutView instanceof FlowLayout) {
            layout_category = (FlowLayout) cLayoutView;
        }


        findViewById(R.id.layout_type_date).setVisibility(View.VISIBLE);
        dateTypeRBtnArray[0] = (RadioButton) findViewById(R.id.rbtn_order);
        dateTypeRBtnArray[1] = (RadioButton) findViewById(R.id.rbtn_fahuo);
        dateTypeRBtnArray[2] = (RadioButton) findViewById(R.id.rbtn_pay);
        // Datetype must be 0–2 or this indexes past the array; the button is checked before the
        // group listener is set, so no change event fires. If Datetype is 2, the checked button is
        // the one hidden on the next line.
        dateTypeRBtnArray[requestBean.Datetype].setChecked(true);
        dateTypeRBtnArray[2].setVisibility(View.GONE);//支付类型先隐藏
        dateTypeSelectRadioGroup = (RadioGroup) findViewById(R.id.rgroup_type_date);
        dateTypeSelectRadioGroup.setOnCheckedChangeListener(this);
    }

    private void getOrderLabels() {
        JustRequestUtil.post(GoodsSaleSearchActivity.this, "/mobile/service/base/common.aspx", "GetOrderLabels",
                new RequestCallBack<ArrayList<TagBean>>() {
                    @Override
                    public void onSuccess(ArrayList<TagBean> tagArray, String msg) {

                        if (tagArray != null) {
                            for (int i = 0; i < tagArray.size(); i++) {
                                TagBean tag = tagArray.get(i);
                                View convertView;
                                String icon;
                                // Labels with an icon go into the icon layout and load their image
                                // from URL_ROOT_PUBLIC plus the icon path; the rest use an empty
                                // icon, so their tag ends in "~".
                                if (tag.icon != null) {
                                    icon = tag.icon;
                                    convertView = getLayoutInflater().inflate(R.layout.item_tag, null);
                                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) convertView.getLayoutParams();
                                    withIconFlowLayout.addView(convertView);
                                    ImageView iv_tag = (ImageView) convertView.findViewById(R.id.iv_tag);
                                    ImageLoaderManager.loadImage(GoodsSaleSearchActivity.this, MapiConfig.URL_ROOT_PUBLIC + tag.icon, iv_tag);
                                } else {
                                    icon = "";
                                    convertView = getLayoutInflater().inflate(R.layout.item_tag_noicon, null);
                                    noIconFlowLayout.addView(convertView);
                                }


                                CheckBox box = (CheckBox) convertView.findViewById(R.id.checkBox);
                                // For example, a label "A" with icon "x.png" is tagged "A~x.png",
                                // and one without an icon is tagged "A~".
                                box.setTag(tag.name + "~" + icon);
                                boxArray.add(box);
                                ((TextView) convertView.findViewById(R.id.tv_tag)).setText(tag.name);
                                // Boxes are pre-checked by label name, matched against the names
                                // kept in Labels.
                                if (requestBean != null && requestBean.Labels != null && requestBean.Labels.contains(tag.name)) {
                                    box.setChecked(true);
                                }

                            }
                        }
                    }

                    // Failures are ignored, so the label section simply stays empty.
                    @Override
                    public void onFailure(int error, String msg) {


                    }
                });
    }

    @Override
    protected void doCommit() {
        super.doCommit();
        Intent intent = new Intent();
        // Labels and categories are rebuilt from the boxes before the bean is put in the intent;
        // flags are already current through the listener.
        initTagStr();
        // The code is stored as typed, including an empty string.
        requestBean.iid = goodsCodeEdit.getText().toString();
        intent.putExtra("requestBean", requestBean);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void doReset() {
        super.doReset();
        goodsCodeEdit.setText("");
        requestBean.iid = "";

        // After these are nulled, unchecking a flag box that was checked fires onCheckedChanged,
        // which recreates Flags and FlagsStr as empty lists, so they end up empty rather than
        // null.
        requestBean.FlagsStr = null;
        requestBean.Flags = null;
        requestBean.TagsStr = null;
        requestBean.Tags = null;
        requestBean.Labels = null;
        requestBean.LabelStr = null;
        // Categorys must be non-null here, or this throws.
        requestBean.Categorys.clear();
        for (int k = 0; k < flagBoxArray.length; k++) {
            flagBoxArray[k].setChecked(false);
        }
        // Unchecking label and category boxes only changes their state; their lists are rebuilt at
        // the next commit.
        for (int k = 0; k < boxArray.size(); k++) {
            boxArray.get(k).setChecked(false);
        }
        for (int l = 0; l < mCategoryBoxArray.size(); l++) {
            mCategoryBoxArray.get(l).setChecked(false);
        }
    }

    private void initTagStr() {
        // Once label boxes exist, both lists are rebuilt on commit in the same order: Labels holds
        // names and LabelStr holds full "name~icon" tags.
        if (!boxArray.isEmpty()) {
            requestBean.Labels = new ArrayList<String>();
            requestBean.LabelStr = new ArrayList<String>();
        }
        String tagStr = "";
        for (int i = 0; i < boxArray.size(); i++) {
            tagStr = (String) boxArray.get(i).getTag();
            // split drops trailing empty strings, so "A~" gives ["A"] and tags[0] is always the
            // name part.
            String[] tags = tagStr.split("~");
            if (boxArray.get(i).isChecked()) {
                // If boxArray is empty, the lists are not recreated and this loop does not run, so
                // any earlier Labels and LabelStr are kept.
                requestBean.Labels.add(tags[0]);
                requestBean.LabelStr.add(tagStr);
            }
        }

        // Categorys must already be non-null. Once category boxes exist, it is rebuilt only from
        // boxes that are checked now.
        if (!mCategoryBoxArray.isEmpty()) {
            requestBean.Categorys.clear();
        }
        // While mCategoryBoxArray is empty, for example if the request has not answered, Categorys
        // keeps the values it came in with.
        for (int i = 0; i < mCategoryBoxArray.size(); i++) {
            tagStr = (String) mCategoryBoxArray.get(i).getTag();
            if (mCategoryBoxArray.get(i).isChecked()) {
                requestBean.Categorys.add(tagStr);
            }
        }
    }

    /**
     * The final else covers any id other than the first two, including the hidden pay button.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // 刷新日期选择
        if (checkedId == R.id.rbtn_order) {
            requestBean.Datetype = 0;
            requestBean.DatetypeString = "订单日期";
        } else if (checkedId == R.id.rbtn_fahuo) {
            requestBean.DatetypeString = "发货日期";
            requestBean.Datetype = 1;
        } else {
            requestBean.DatetypeString = "支付日期";
            requestBean.Datetype = 2;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // TAG_INDEX and TAG_TAG are read without checks, so this listener expects both to be set
        // on the view, as initCompose does for flag boxes.
        int tag = (Integer) buttonView.getTag(TAG_INDEX);//选中第几个
        String tag2 = (String) buttonView.getTag(TAG_TAG);
        String flagName = (String) buttonView.getTag();
        // The "tag" branch only makes sure the lists exist and records nothing.
        if (tag2.equals("tag")) {
            if (requestBean.Tags == null) requestBean.Tags = new ArrayList<String>();
            if (requestBean.TagsStr == null) requestBean.TagsStr = new ArrayList<String>();
        } else {
            if (requestBean.Flags == null) requestBean.Flags = new ArrayList<String>();
            if (requestBean.FlagsStr == null) requestBean.FlagsStr = new ArrayList<String>();
            if (isChecked) {
                // The contains check keeps entries unique; for example, checking flag 2 adds "2"
                // and flagName + "=" + the second drawable id.
                if (!requestBean.Flags.contains("" + tag)) {
                    requestBean.Flags.add("" + tag);
                    requestBean.FlagsStr.add(flagName + "=" + flagImgIdArray[tag - 1]);
                }
            } else {
                if (requestBean.Flags.contains("" + tag)) {
                    // remove(Object) drops the first equal string, and FlagsStr is removed by
                    // rebuilding the same "name=id" text.
                    requestBean.Flags.remove("" + tag);
                    requestBean.FlagsStr.remove(flagName + "=" + flagImgIdArray[tag - 1]);
                }
            }
        }
    }

    private void loadItemCategorys() {
        JustRequestUtil.post(GoodsSaleSearchActivity.this, "/mobile/service/report/report.aspx", "LoadItemCategorys",
                new RequestCallBack<ArrayList<String>>() {
                    @Override
                    public void onSuccess(ArrayList<String> mategorys, String msg) {

                        // Without a category layout or data, nothing is added and
                        // mCategoryBoxArray stays empty.
                        if (mategorys != null && layout_category != null) {
                            for (int l = 0; l < mategorys.size(); l++) {
                                // CategoryBean only carries the name here; the checkbox tag holds
                                // the plain string.
                                CategoryBean categoryBean = new CategoryBean();
                                categoryBean.category = mategorys.get(l);
                                View convertView = getLayoutInflater().inflate(R.layout.item_tag_noicon, null);
                                layout_category.addView(convertView);

                                CheckBox box = (CheckBox) convertView.findViewById(R.id.checkBox);
                                box.setTag(categoryBean.category);
                                mCategoryBoxArray.add(box);
                                ((TextView) convertView.findViewById(R.id.tv_tag)).setText(categoryBean.category);

                                // Boxes start checked when their name is already in Categorys.
                                if (requestBean != null && requestBean.Categorys != null
                                        && requestBean.Categorys.contains(categoryBean.category)) {
                                    box.setChecked(true);
                                }

                            }
                        }
                    }

                    // Failures are ignored, leaving the category section empty.
                    @Override
                    public void onFailure(int error, String msg) {


                    }
                });
    }


}
