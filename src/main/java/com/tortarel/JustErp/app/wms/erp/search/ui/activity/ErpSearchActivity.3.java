package com.tortarel.JustErp.app.wms.erp.search.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.app.wms.erp.search.adapter.ErpSearchAdapter;
import com.tortarel.JustErp.app.wms.erp.search.ui.dialog.CapacityModifyDialog;
import com.tortarel.JustErp.common.ui.commonpop.CommonPopItemBean;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.wms.CapacityBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.RoleUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import java.util.ArrayList;
import java.util.List;

public class ErpSearchActivity extends ErpBaseActivity implements View.OnClickListener,
        OnRefreshLoadMoreListener,
        ErpSearchAdapter.OnActionListener {
    private static final String KEY_SKU_INFO_EXPAND = "search_sku_expand";

    private TextView titleTxt;
    protected ScanEditText searchEdit;
    private ImageView settingBtn;
    private View mSkuInfoContent;
    private TextView mSkuSearchKey;
    private View mSkuInfoMore;
    private View mJumpSku;
    @Deprecated
    private TextView mTvJumpSku;
    private TextView mTvJumpStock;
    private View mCapacityLayout;
    private TextView mCapacityMax;
    private TextView mCapacityMin;
    private TextView mCapacityPack;
    private View mCapacityModifyBtn;
    private CapacityBean mCapacityBean;
    private RelativeLayout mRlProductLabel;
    private TextView mTvLabelValue;
    private TextView mTvLabelModify;
    private ArrayList<String> mLabelList;
    private String mSkuId = "";
    private int mMenuType = 1;
    private ImageView mIvChangeMerchant;
    private boolean isSkuSoundOpen;
    private boolean isSkuSoundBindBin;
    private boolean isSkuSoundIntroduceBin;
    private boolean isSkuSoundProperties;
    public String from = "";
    public String packId = "";
    private boolean isSearchAll = true;

    @Override
    public void onClick(View v) {
        if (v == mSkuSearchKey) {
            if (mSkuInfoContent.getVisibility() == View.VISIBLE) {
                mSkuInfoContent.setVisibility(View.GONE);
                // The arrow is selected while the info is collapsed.
                mSkuInfoMore.setSelected(true);
            } else {
                mSkuInfoContent.setVisibility(View.VISIBLE);
                mSkuInfoMore.setSelected(false);
            }
            // The expand state is saved on every toggle under KEY_SKU_INFO_EXPAND.
            JustSP.get().putBoolean(KEY_SKU_INFO_EXPAND,
                    mSkuInfoContent.getVisibility() == View.VISIBLE);
        } else if (v == mJumpSku) {
            // Without the "ptspzl" menu right the tap does nothing.
            if (!RoleUtil.isHasMenuAction("ptspzl")) {
                return;
            }
            // Jumping is blocked for the all-companies owner when merged delivery is on, even if
            // the user has the menu right.
            if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery
                    && TextUtils.equals(AppConfig.getMapVal("owner_co_id")
                    , WmsConfig.getInstance().getConfig().AllCoId)) {
                return;
            }
            if (StringUtil.isEmpty(mSkuId)) {
                return;
            }
            if (!StringUtil.isEmpty(mSkuId)) {
                Bundle bundle = new Bundle();
                bundle.putString("skuId", mSkuId);
                RouterUtil.startActivity(this, "/mobile/skuinfo", bundle);
            }
        } else if (v == settingBtn) {
            startActivity(new Intent(this, ErpSearchSettingActivity.class));
        } else if (v == mIvChangeMerchant) {
            showOwnerByThird();
        } else if (v == mCapacityModifyBtn) {
            if (mCapacityBean == null) {
                return;
            }
            CapacityModifyDialog capacityModifyDialog = new CapacityModifyDialog(this, mCapacityBean);
            capacityModifyDialog.setOnCapacityComfirmListener(new CapacityModifyDialog.OnCapacityComfirmListener() {
                @Override
                public void onCapacityConfirm(String maxQty, String minQty, String packQty) {
                    // The dialog values are written into mCapacityBean before the server call, so
                    // after a failed commit the bean still holds the new values.
                    mCapacityBean.MaxQty = maxQty;
                    mCapacityBean.MinQty = minQty;
                    mCapacityBean.PackQty = packQty;
                    updateCapacity();
                    commitCapacity();
                }
            });
            capacityModifyDialog.show();
        } else if (v == mTvLabelModify) {
            // A non-null, possibly empty, list is always handed to the label editor.
            if (mLabelList == null) {
                mLabelList = new ArrayList<>();
            }
            ErpProductLabelActivity.launchActivity(this, mLabelList, mSkuId);
        } else if (v == mTvJumpSku) {
            if (!StringUtil.isEmpty(mSkuId)) {
                Bundle bundle = new Bundle();
                bundle.putString("skuId", mSkuId);
                RouterUtil.startActivity(this, "/mobile/skuinfo", bundle);
            }
        } else if (v == mTvJumpStock) {
            if (!StringUtil.isEmpty(mSkuId)) {
                Bundle bundle = new Bundle();
                bundle.putString("skuId", mSkuId);
                RouterUtil.startActivity(this, "/mobile/stock/skuDetail", bundle);
            }
        }
    }

    /**
     * The label row is shown even when there are no labels, with empty text.
     */
    private void updateProductLabel() {
        mRlProductLabel.setVisibility(View.VISIBLE);
        if (CommonUtil.isEmptyList(mLabelList)) {
            mTvLabelValue.setText("");
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mLabelList.size(); i++) {
                String label = mLabelList.get(i);
                // Empty labels are skipped.
                if (StringUtil.isEmpty(label)) {
                    continue;
                }
                sb.append(label);
                // The full-width comma depends on the index, not on how many labels were appended,
                // so it goes after every entry except the last one.
                if (i != mLabelList.size() - 1) {
                    sb.append("，");
                }
            }
            mTvLabelValue.setText(sb);
        }
    }

    private void updateCapacity() {
        if (mCapacityBean == null) {
            return;
        }
        // String.valueOf renders a null quantity as the text "null".
        mCapacityMax.setText(String.valueOf(mCapacityBean.MaxQty));
        mCapacityMin.setText(String.valueOf(mCapacityBean.MinQty));
        mCapacityPack.setText(String.valueOf(mCapacityBean.PackQty));
        mCapacityLayout.setVisibility(View.VISIBLE);
    }

    private void commitCapacity() {
        List<Object> list = new ArrayList<>();
        // The whole bean goes as one JSON string, the single element of the argument list.
        list.add(JSONObject.toJSONString(mCapacityBean));

        JustRequestUtil.post(this, "/mobile/service/sku/itemskuqty.aspx", "SetSkuBinCapacity", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String desc) {
                // A null reply makes toString throw; the catch keeps the callback from crashing.
                try {
                    // Success is only the literal reply "true"; anything else shows the server's
                    // desc, or a fixed message when desc is empty.
                    if (TextUtils.equals(o.toString(), "true")) {
                        showToast("修改成功");
                    } else {
                        showToast(TextUtils.isEmpty(desc) ? "修改失败，请稍候再试" : desc);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Failure hides the capacity block rather than rolling back the values shown.
                mCapacityLayout.setVisibility(View.GONE);
            }
        });
    }

    private void initValue() {
        titleTxt.setText("查询");

        initMerchantByThird();
        // The merchant switch is shown only when owners exist and merged delivery is on.
        mIvChangeMerchant.setVisibility(!mOwners.isEmpty() && WmsConfig.getInstance().getConfig().IsTPWMergeDelivery ? View.VISIBLE : View.GONE);

        // The four sound flags are read only here.
        isSkuSoundOpen = mSp.getBoolean("search_sound_switch");
        isSkuSoundBindBin = mSp.getBoolean("search_sound_bind_bin");
        isSkuSoundIntroduceBin = mSp.getBoolean("search_sound_introduce_bin");
        isSkuSoundProperties = mSp.getBoolean("search_sound_properties");
        // Opened from a packed shipping pack: switch the search type, fill in packId and fire the
        // editor action at once.
        if (StringUtil.equals(from, "ToShippingPackPacked")) {
            dispatchTypeSelected(new CommonPopItemBean(2,"仓位/箱号"));
            // The text is set before the editor action so that the action sees packId.
            searchEdit.setText(packId);
            searchEdit.onEditorAction(66);
            // This runs after dispatchTypeSelected, so this value is the one that is kept: 7 when
            // not searching all, otherwise 2.
            mMenuType = !isSearchAll ? 7 : 2;
        }
    }

}
