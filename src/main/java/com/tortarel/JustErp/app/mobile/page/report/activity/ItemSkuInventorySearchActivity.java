/*
 * Lets the user edit the filter conditions for the SKU inventory report and hands them back to the
 * calling screen. The SkuInventoryRequestBean passed in the Intent pre-checks the options, and
 * doCommit fills that same object and returns it with RESULT_OK. Label, category and brand options
 * come from three POSTs to the report service, and each returned string becomes a checkbox row in
 * its FlowLayout. Virtual categories arrive as EventBus type-10 messages while the activity is
 * started. Each section has a header checkbox that shows or hides its FlowLayout, and the owner
 * picked in a dialog is kept as an index into two parallel arrays.
 */
package com.tortarel.JustErp.app.mobile.page.report.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.report.bean.BrandBean;
import com.tortarel.JustErp.app.mobile.page.report.bean.CategoryBean;
import com.tortarel.JustErp.app.mobile.page.report.bean.SkuInventoryRequestBean;
import com.tortarel.JustErp.app.mobile.page.report.bean.VirtualCategoryBean;
import com.tortarel.JustErp.app.mobile.page.report.presenters.ItemSkuInventorySearch;
import com.tortarel.JustErp.common.ui.FlowLayout.FlowLayout;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.model.EventBusMsgModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ItemSkuInventorySearchActivity
        extends MobileBaseActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Item checkboxes for each section, in the order the server returned them. Each box holds its
     * option string as its plain tag, which doCommit reads back and doReset unchecks.
     */
    private ArrayList<CheckBox> mBrandBoxArray = new ArrayList<CheckBox>();
    private ArrayList<CheckBox> mCategoryBoxArray = new ArrayList<CheckBox>();
    private ArrayList<CheckBox> mLabelArray = new ArrayList<CheckBox>();
    private EditText goodsCodeEdit;
    private FlowLayout layout_brand;
    private FlowLayout layout_category;
    private TextView tv_wmscoid;
    private FlowLayout layout_lables;
    private SkuInventoryRequestBean requestBean;
    /**
     * Parallel arrays built from the partner list: entry i of ownerNames is the shown name for the
     * id at entry i of ownerIds. Both stay null when there is no partner list.
     */
    private String[] ownerNames = null;
    private String[] ownerIds = null;
    /**
     * Index of the chosen owner into ownerNames and ownerIds. A value of -1 means no owner, and
     * doCommit turns it into an empty id and name.
     */
    private int ownerIndex = -1;
    private FlowLayout layout_virtualType;

    /**
     * Presenter that requests the virtual categories and owns the list of virtual-category
     * checkboxes used by reset and commit.
     */
    private ItemSkuInventorySearch itemSkuInventorySearchPresent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_search);
        // The caller must supply this bean, because initCompose and doCommit read its fields
        // without a null check.
        requestBean = (SkuInventoryRequestBean) getIntent().getSerializableExtra("requestBean");
        itemSkuInventorySearchPresent = new ItemSkuInventorySearch(this);
        initCompose();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so dealBusMsg runs only while the activity
        // is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Only the header checkboxes carry a CheckBoxId under this key, set in getCheckBox. Any
        // other button leaves the sections' visibility untouched.
        if (button.getTag(R.id.key_virtual_checkbox) instanceof ItemSkuInventorySearch.CheckBoxId) {
            ItemSkuInventorySearch.CheckBoxId id = (ItemSkuInventorySearch.CheckBoxId) button.getTag(R.id.key_virtual_checkbox);
            switch (id) {
                case TYPE_LABEL:
                    //标签
                    layout_lables.setVisibility(checked ? View.VISIBLE : View.GONE);
                    break;
                case TYPE_CATEGORY:
                    //类别
                    layout_category.setVisibility(checked ? View.VISIBLE : View.GONE);
                    break;
                case TYPE_BRAND:
                    //品牌
                    layout_brand.setVisibility(checked ? View.VISIBLE : View.GONE);
                    break;
                case TYPE_VIRTUAL:
                    //虚拟分类
                    layout_virtualType.setVisibility(checked ? View.VISIBLE : View.GONE);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * MAIN thread mode is needed because dealVirtual inflates and adds views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealBusMsg(EventBusMsgModel msg) {
        // Type 10 is the message kind whose payload is read as the virtual category list. Other
        // types are ignored.
        if (msg.getType() == 10) {
            Object item = msg.getMsg();
            dealVirtual(item);
        }
    }

    private void initCompose() {
        initTitleLayout("库存账统计条件设置");
        loadItemCategorys();
        loadItemBrands();
        loadItemLabels();
        goodsCodeEdit = (EditText) findViewById(R.id.ed_code_goods);

        // Pre-fills the goods code from the earlier search so the user can edit it instead of
        // retyping it.
        if (!StringUtil.isEmpty(requestBean.IId)) {
            goodsCodeEdit.setText(requestBean.IId);
        }
        layout_lables = (FlowLayout) findViewById(R.id.layout_lables);
        // getCheckBox attaches the listener before setChecked(true) runs, so this change fires
        // onCheckedChanged and the label list starts expanded. The other three sections start
        // collapsed because getCheckBox hides them.
        getCheckBox(layout_lables, ItemSkuInventorySearch.CheckBoxId.TYPE_LABEL, getArrow()).setChecked(true);
        //品牌
        layout_brand = getParentView(R.id.ll_brand, ItemSkuInventorySearch.FlowId.TYPE_BRAND.value);
        getCheckBox(layout_brand, ItemSkuInventorySearch.CheckBoxId.TYPE_BRAND, getArrow());
        //虚拟分类
        layout_virtualType = getParentView(R.id.ll_virtualType, ItemSkuInventorySearch.FlowId.TYPE_VIRTUAL.value);
        getCheckBox(layout_virtualType, ItemSkuInventorySearch.CheckBoxId.TYPE_VIRTUAL, getArrow()).setText("虚拟分类");
        layout_category = (FlowLayout) findViewById(R.id.layout_category);
        getCheckBox(layout_category, ItemSkuInventorySearch.CheckBoxId.TYPE_CATEGORY, getArrow());

        tv_wmscoid = (TextView) findViewById(R.id.tv_wmscoid);
        ImageView iv_wmscoid_select = (ImageView) findViewById(R.id.iv_wmscoid_select);
        iv_wmscoid_select.setOnClickListener(this);
        // Without a partner list the owner arrays stay null and no owner is preselected.
        if (_WMSSetting.Partners != null) {
            ownerNames = new String[_WMSSetting.Partners.size()];
            ownerIds = new String[_WMSSetting.Partners.size()];
            for (int i = 0; i < _WMSSetting.Partners.size(); i++) {
                ownerIds[i] = _WMSSetting.Partners.get(i).CoId;
                // When the stored setting CO_NAME_CHNANG equals "true", Remark1 is shown instead
                // of CoName.
                ownerNames[i] = mSp.getString("CO_NAME_CHNANG").equals("true") ? _WMSSetting.Partners.get(i).Remark1 : _WMSSetting.Partners.get(i).CoName;
                // Preselects the partner whose CoId matches the bean's WmsCoId, ignoring case, and
                // the last match wins if several match. WmsCoId must be non-null here.
                if (requestBean.WmsCoId.equalsIgnoreCase(_WMSSetting.Partners.get(i).CoId)) {
                    ownerIndex = i;
                    tv_wmscoid.setText(ownerNames[i]);
                }
            }

        }
        // The virtual category boxes are added separately, in dealVirtual, from type-10 events.
        itemSkuInventorySearchPresent.loadItemVirtual();
        findViewById(R.id.btn_reset).setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);
    }


    /**
     * Posts LoadItemLabels and turns each returned label into a checkbox row. Labels already in
     * the bean's SkuItemLabels are pre-checked, so an earlier choice survives reopening the
     * screen.
     */
    private void loadItemLabels() {
        JustRequestUtil.post(this, "/mobile/service/report/report.aspx", "LoadItemLabels",
                new RequestCallBack<ArrayList<String>>() {
                    @Override
                    public void onSuccess(
                            ArrayList<String> categoryBeans,
                            String msg) {
                        // A null list adds nothing and onFailure does nothing, so the section
                        // stays empty in either case.
                        if (categoryBeans != null) {
                            for (int i = 0; i < categoryBeans.size(); i++) {
                                CategoryBean bean = new CategoryBean();
                                bean.category = categoryBeans.get(i);
                                View root = getLayoutInflater().inflate(R.layout.item_tag_noicon, null);
                                layout_lables.addView(root);
                                CheckBox cb = (CheckBox) root.findViewById(R.id.checkBox);
                                // The tag is the label string itself, and doCommit casts getTag()
                                // back to String.
                                cb.setTag(bean.category);
                                mLabelArray.add(cb);
                                TextView tv = (TextView) root.findViewById(R.id.tv_tag);
                                tv.setText(bean.category);
                                if (requestBean != null) {
                                    if (requestBean.SkuItemLabels != null
                                            && requestBean.SkuItemLabels.contains(bean.category)) {
                                        cb.setChecked(true);
                                    }
                                }
                            }

                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {

                    }
                });
    }

    /**
     * Same flow as loadItemLabels, for LoadItemCategorys: boxes are collected in mCategoryBoxArray
     * and pre-checked from Categorys.
     */
    private void loadItemCategorys() {
        JustRequestUtil.post(this, "/mobile/service/report/report.aspx", "LoadItemCategorys",
                new RequestCallBack<ArrayList<String>>() {
                    @Override
                    public void onSuccess(
                            ArrayList<String> categoryBeans,
                            String msg) {
                        if (categoryBeans != null) {
                            for (int i = 0; i < categoryBeans.size(); i++) {
                                CategoryBean bean = new CategoryBean();
                                bean.category = categoryBeans.get(i);
                                View root = getLayoutInflater().inflate(R.layout.item_tag_noicon, null);
                                layout_category.addView(root);
                                CheckBox cb = (CheckBox) root.findViewById(R.id.checkBox);
                                cb.setTag(bean.category);
                                mCategoryBoxArray.add(cb);
                                TextView tv = (TextView) root.findViewById(R.id.tv_tag);
                                tv.setText(bean.category);
                                if (requestBean != null) {
                                    if (requestBean.Categorys != null
                                            && requestBean.Categorys.contains(bean.category)) {
                                        cb.setChecked(true);
                                    }
                                }
                            }

                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {

                    }
                });
    }

    /**
     * Same flow again, for LoadItemBrands: boxes fill mBrandBoxArray and are pre-checked from
     * Brands.
     */
    private void loadItemBrands() {
        JustRequestUtil.post(this, "/mobile/service/report/report.aspx", "LoadItemBrands",
                new RequestCallBack<ArrayList<String>>() {
                    @Override
                    public void onSuccess(
                            ArrayList<String> brandBeans,
                            String msg) {
                        if (brandBeans != null) {
                            for (int i = 0; i < brandBeans.size(); i++) {
                                BrandBean bean = new BrandBean();
                                bean.brand = brandBeans.get(i);
                                View root = getLayoutInflater().inflate(R.layout.item_tag_noicon, null);
                                layout_brand.addView(root);
                                CheckBox cb = (CheckBox) root.findViewById(R.id.checkBox);
                                cb.setTag(bean.brand);
                                mBrandBoxArray.add(cb);
                                TextView tv = (TextView) root.findViewById(R.id.tv_tag);
                                tv.setText(bean.brand);
                                if (requestBean != null) {
                                    if (requestBean.Brands != null
                                            && requestBean.Brands.contains(bean.brand)) {
                                        cb.setChecked(true);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_wmscoid_select) {
            showOwnerSelectWindow();
        } else if (id != R.id.iv_shop_fenxiao) {
            if (id == R.id.btn_reset) {
                // Reset asks for confirmation first, and doReset runs when the dialog helper sends
                // a message to this handler.
                DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        doReset();
                    }
                });
            } else if (id == R.id.btn_commit) {
                doCommit();
            }
        }
    }

    /**
     * Copies the screen state into requestBean and returns it to the caller with RESULT_OK.
     * Categorys, Brands and SkuItemLabels must be non-null because each is cleared unconditionally
     * and then rebuilt from the checked boxes in display order. For example, checking B1 and B3
     * out of B1, B2 and B3 yields [B1, B3].
     */
    protected void doCommit() {
        Intent data = new Intent();
        requestBean.IId = goodsCodeEdit.getText().toString();
        // ownerIndex is -1 after a reset or when nothing was chosen, and then both owner fields
        // are sent as empty strings.
        if (ownerIndex >= 0) {
            requestBean.WmsCoId = ownerIds[ownerIndex];
            requestBean.WmsCoName = ownerNames[ownerIndex];
        } else {
            requestBean.WmsCoId = "";
            requestBean.WmsCoName = "";
        }
        requestBean.Categorys.clear();
        for (int i = 0; i < mCategoryBoxArray.size(); i++) {
            String category = (String) mCategoryBoxArray.get(i).getTag();
            if (mCategoryBoxArray.get(i).isChecked()) {
                requestBean.Categorys.add(category);
            }
        }
        requestBean.Brands.clear();
        for (int i = 0; i < mBrandBoxArray.size(); i++) {
            String brand = (String) mBrandBoxArray.get(i).getTag();
            if (mBrandBoxArray.get(i).isChecked()) {
                requestBean.Brands.add(brand);
            }
        }
        requestBean.SkuItemLabels.clear();
        for (int i = 0; i < mLabelArray.size(); i++) {
            String label = (String) mLabelArray.get(i).getTag();
            if (mLabelArray.get(i).isChecked()) {
                requestBean.SkuItemLabels.add(label);
            }
        }
        // The bean's virtual list is handed to the presenter before the bean is put into the
        // result Intent.
        itemSkuInventorySearchPresent.setRequestVirtual(requestBean.virtual);
        data.putExtra("requestBean", requestBean);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Clears the on-screen inputs and the bean's IId and WmsCoId. The bean's category, brand,
     * label and virtual lists are rebuilt only at commit, from the boxes that are now unchecked.
     */
    protected void doReset() {
        goodsCodeEdit.setText("");
        ownerIndex = -1;
        tv_wmscoid.setText("");
        requestBean.IId = "";
        requestBean.WmsCoId = "";
        for (int i = 0; i < mLabelArray.size(); i++) {
            mLabelArray.get(i).setChecked(false);
        }
        for (int i = 0; i < mBrandBoxArray.size(); i++) {
            mBrandBoxArray.get(i).setChecked(false);
        }
        for (int i = 0; i < mCategoryBoxArray.size(); i++) {
            mCategoryBoxArray.get(i).setChecked(false);
        }
        // The virtual boxes live in the presenter's list, which addVirtualCategory fills.
        for (CheckBox item : itemSkuInventorySearchPresent.getVirtualItems()) {
            item.setChecked(false);
        }
    }

    /**
     * Shows a single-choice list of owner names with the current ownerIndex preselected, where -1
     * preselects nothing. Cancel leaves both ownerIndex and the shown name unchanged.
     */
    private void showOwnerSelectWindow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mBaseContext);
        builder.setTitle("请选择仓储方");
        // A one-element array lets the anonymous listeners update the pending choice, since a
        // captured local must be effectively final.
        final int[] pendingIndex = {ownerIndex};
        builder.setSingleChoiceItems(ownerNames, ownerIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Tapping an item only records the pending choice. The positive button stores it
                // in ownerIndex and refreshes the shown name.
                pendingIndex[0] = which;
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ownerIndex = pendingIndex[0];
                // The bounds check turns an index with no matching name, such as -1, into an empty
                // label.
                tv_wmscoid.setText(ownerNames != null && ownerNames.length > ownerIndex && ownerIndex >= 0 ? ownerNames[ownerIndex] : "");
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * setCompoundDrawables draws the drawable at its own bounds, so the bounds are set here. For
     * example, a 36 px dimension gives a 36 by 18 px arrow, because padding >> 1 halves the
     * height.
     */
    private Drawable getArrow() {
        Drawable arrow = getResources()
                .getDrawable(R.drawable.bg_arrow_checked);
        int padding = getResources().getDimensionPixelOffset(
                R.dimen.order_search_pad_18);
        arrow.setBounds(0, 0, padding, padding >> 1);
        return arrow;
    }

    /**
     * Relies on the layout placing the FlowLayout as the third child, at index 2, of the container
     * with the given id.
     */
    private FlowLayout getParentView(int id, int tab_id) {
        ViewGroup parent = (ViewGroup) findViewById(id);
        Object view = parent.getChildAt(2);
        FlowLayout openLayout = (FlowLayout) view;
        openLayout.setId(tab_id);
        return openLayout;
    }

    /**
     * 取checkbox控件，并设置标签和可点击状态
     */
    private CheckBox getCheckBox(View clik, ItemSkuInventorySearch.CheckBoxId id, Drawable arrow) {
        // The header checkbox is the second child, at index 1, of the FlowLayout's parent. Its id
        // becomes the CheckBoxId value, and the enum itself goes into the keyed tag that
        // onCheckedChanged reads.
        ViewGroup parent = (ViewGroup) clik.getParent();
        CheckBox checkBox = (CheckBox) parent.getChildAt(1);
        checkBox.setId(id.value);
        checkBox.setTag(R.id.key_virtual_checkbox, id);
        checkBox.setCompoundDrawables(null, null, arrow, null);
        checkBox.setOnCheckedChangeListener(this);
        checkBox.setClickable(true);
        // Hides the section's FlowLayout until its header checkbox is checked.
        clik.setVisibility(View.GONE);
        return checkBox;
    }

    /**
     * Flattens a two-level list into checkbox rows, with each top-level entry followed by its
     * children. For example, [A with B and C, D] yields A, B, C, D. A payload that is not a List
     * is ignored.
     */
    private void dealVirtual(Object item) {
        if (item instanceof List) {
            List<VirtualCategoryBean> ties = (List<VirtualCategoryBean>) item;
            for (int i = 0; i < ties.size(); i++) {
                addVirtualCategory(ties.get(i).getV_all());
                List<VirtualCategoryBean> items = ties.get(i).getItem();
                if (items != null && !items.isEmpty()) {
                    for (VirtualCategoryBean itemBean : items) {
                        addVirtualCategory(itemBean.getV_all());
                    }
                }
            }
        }
    }

    /**
     * Adds one virtual category row to layout_virtualType and registers its box with the
     * presenter. The box is pre-checked when the bean's virtual list already contains the name.
     */
    private void addVirtualCategory(String v_all) {
        CategoryBean bean = new CategoryBean();
        bean.category = v_all;
        View root = getLayoutInflater().inflate(R.layout.item_tag_noicon, null);
        layout_virtualType.addView(root);
        CheckBox cb = (CheckBox) root.findViewById(R.id.checkBox);
        cb.setTag(bean.category);
        itemSkuInventorySearchPresent.getVirtualItems().add(cb);
        TextView tv = (TextView) root.findViewById(R.id.tv_tag);
        tv.setText(bean.category);
        if (requestBean != null) {
            if (requestBean.virtual != null
                    && requestBean.virtual.contains(bean.category)) {
                cb.setChecked(true);
            }
        }
    }
}
