package com.tortarel.JustErp.app.wms.erp.search.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.photosearch.helper.PhotoSearchHelper;
import com.tortarel.JustErp.app.wms.erp.search.adapter.ErpSearchAdapter;
import com.tortarel.JustErp.common.ui.commonpop.CommonMenuPop;
import com.tortarel.JustErp.common.ui.commonpop.CommonPopItemBean;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.logic.view.CpButton;
import com.tortarel.JustErp.lib.style.view.FixedTextView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Search screen that looks up products, bins, orders and other keys by the type chosen in the
 * drop-down menu, and shows stock actions in a bottom bar.
 */
public class ErpSearchActivity extends ErpBaseActivity implements View.OnClickListener, OnRefreshLoadMoreListener,
        ErpSearchAdapter.OnActionListener {

    protected ScanEditText searchEdit;
    private LinearLayout layout_keytype_select;
    private CommonMenuPop mMenuPop = null;
    private TextView keyTypeText;
    private View selectSkuBtn;

    private FixedTextView searchInfoText;

    private CpButton mBtnOnShelves;
    private CpButton mBtnOffShelves;
    private CpButton mBtnMoveGoods;
    private CpButton mBtnInventory;
    private TextView mTvJumpStock;
    @Deprecated
    private TextView mTvJumpSku;
    private View btnsLayout;//更多点击布局；

    /**
     * Starts empty; the jump-stock link shows only while this is non-empty.
     */
    private String mSkuId = "";
    /**
     * 1 product code, 2 bin/box, 3 order numbers (kind kept in mOrderCondition), 6 empty bin, 7
     * bin, 8 international waybill, 9 style code, 10 gathering area, 11 sowing info, 12 fast-sale
     * label. These equal the menu ids, except that ids 4 and 5 also map to 3.
     */
    protected int mType = 1;//搜索类型
    private int mMenuType = 1;//menu选中项的id

    private String cacheStr;

    protected ErpSearchAdapter mAdapter;

    private String mCondition = "";//返回结果中的查询条件

    /**
     * 0 means no timing is running; each report resets it to 0.
     */
    private long cpSkuTs;//计算的开始时间

    private int mOrderCondition = 0;//0：快递单号、1：内部订单号、2：出库单号

    private boolean isChooseSkuCode = false;//判断是否是选择了商品

    private boolean isFromSkuChoose = false;

    private boolean isSearchAll = true;//为true时菜单显示仓位/箱号和空仓位，false时只显示仓位

    private boolean isFindSku = false;

    private ArrayList<String> mLabelList;

    private SmartRefreshLayout mRefreshLayout;

    String searchBin = "";

    /**
     * A second tap on the selector closes an open popup. The item list is rebuilt on every
     * opening, so changes to isSearchAll or the settings apply the next time it shows.
     */
    private void showCommonPop() {
        if (mMenuPop != null && mMenuPop.isShowing()) {
            mMenuPop.dismiss();
            return;
        }

        if (mMenuPop == null) {
            // Created once and reused; later openings only replace its data and listener.
            mMenuPop = new CommonMenuPop(this, 1L, mMenuType);
        }

        List<CommonPopItemBean> dataList = new ArrayList<>();
        dataList.add(new CommonPopItemBean(1, "商品编码/\n唯一码"));

        dataList.add(new CommonPopItemBean(9, "款式编码"));

        // With isSearchAll, ids 2 and 6 are offered; without it, only id 7. The two sets never
        // appear together.
        if (isSearchAll) {
            dataList.add(new CommonPopItemBean(2, "仓位/箱号"));
        }
        dataList.add(new CommonPopItemBean(3, "快递单号"));
        dataList.add(new CommonPopItemBean(4, "内部订单号"));
        dataList.add(new CommonPopItemBean(5, "出库单号"));

        if (isSearchAll) {
            dataList.add(new CommonPopItemBean(6, "空仓位"));
        }
        if (!isSearchAll) {
            dataList.add(new CommonPopItemBean(7, "仓位"));
        }

        if (_WMSSetting.IsCb) {
            dataList.add(new CommonPopItemBean(8, "国际运单号"));
        }
        dataList.add(new CommonPopItemBean(10, "集货区"));
        dataList.add(new CommonPopItemBean(11, "播种信息"));

        if (WmsConfig.getInstance().getConfig().P2DSpeedFunction) {
            dataList.add(new CommonPopItemBean(12, "快销标签"));
        }
        mMenuPop.setData(dataList);

        mMenuPop.setOnPopItemClickedListener(new CommonMenuPop.onPopItemClickListener() {
            @Override
            public void onPopItemClick(int pos, int id, CommonPopItemBean commonPopItemBean) {
                // The id is stored before dispatching. It reaches CommonMenuPop only when the
                // popup is first created, since later openings reuse the same instance.
                mMenuType = commonPopItemBean.getId();
                dispatchTypeSelected(commonPopItemBean);
            }
        });

        mMenuPop.showAsDropDown(layout_keytype_select);

    }


    /**
     * 集合所有 选择的类型
     *
     * @param bean 当前选中的实体;
     */
    private void dispatchTypeSelected(CommonPopItemBean bean) {

        // Read before any branch clears the box, so the checks below see the text typed under the
        // previous type.
        String keyword = searchEdit.getText().toString();//获取搜索框中的关键字
        // For id 1 this title is overwritten with a shorter label further down.
        keyTypeText.setText(bean.getTitle());
        //设置不可刷新、不可以加载更多
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setEnableRefresh(false);

        //商品
        if (bean.getId() == 1) {
            //在切换搜索类型前，先判断搜索框中是否有内容
            if (mType != 1 && keyword.length() > 0) {
                searchEdit.setText("");
                searchInfoText.setText("查询信息");
            }
            keyTypeText.setText("商品编码");
            mType = 1;
            searchEdit.setInputType(ScanEditText.InputType.OBJECT);
            selectSkuBtn.setVisibility(View.VISIBLE);
        } else if (bean.getId() == 9) {
            //在切换搜索类型前，先判断搜索框中是否有内容
            if (mType != 9 && keyword.length() > 0) {
                searchEdit.setText("");
                searchInfoText.setText("查询信息");
            }
            mType = 9;
            searchEdit.setInputType(ScanEditText.InputType.OBJECT);
            selectSkuBtn.setVisibility(View.GONE);

        } else if (bean.getId() == 2) {
            if (mType != 2 && keyword.length() > 0) {
                searchEdit.setText("");
                searchInfoText.setText("查询信息");
            }
            keyTypeText.setText("仓|箱");
            mType = 2;
            searchEdit.setInputType(ScanEditText.InputType.PICK_ID);
            selectSkuBtn.setVisibility(View.GONE);

        } else if (bean.getId() == 3) {
            if (mType != 3 && keyword.length() > 0) {
                searchEdit.setText("");
                searchInfoText.setText("查询信息");
            }

            // Menu ids 3, 4 and 5 all share mType 3, so a type check alone cannot tell them apart.
            // A keyword typed for another order number kind is cleared here when only
            // mOrderCondition changes.
            if (mType == 3 && mOrderCondition != 0 && keyword.length() > 0) {
                searchEdit.setText("");
                searchInfoText.setText("查询信息");
            }

            mType = 3;
            searchEdit.setInputType(ScanEditText.InputType.OBJECT);
            selectSkuBtn.setVisibility(View.GONE);
            mOrderCondition = 0;//表示是快递单号
        } else if (bean.getId() == 4) {
            if (mType != 3 && keyword.length() > 0) {
                searchEdit.setText("");
                searchInfoText.setText("查询信息");
            }
            if (mType == 3 && mOrderCondition != 1 && keyword.length() > 0) {
                searchEdit.setText("");
                searchInfoText.setText("查询信息");
            }

            mType = 3;
            searchEdit.setInputType(ScanEditText.InputType.OBJECT);
            selectSkuBtn.setVisibility(View.GONE);
            mOrderCondition = 1;//表示是内部订单号
        } else if (bean.getId() == 5) {
            if (mType != 3 && keyword.length() > 0) {
                searchEdit.setText("");
                searchInfoText.setText("查询信息");
            }

            if (mType == 3 && mOrderCondition != 2 && keyword.length() > 0) {
                searchEdit.setText("");
                searchInfoText.setText("查询信息");
            }

            mType = 3;
            searchEdit.setInputType(ScanEditText.InputType.OBJECT);
            selectSkuBtn.setVisibility(View.GONE);
            mOrderCondition = 2;//表示是出库单号
        } else if (bean.getId() == 6) {

            if (mType != 6 && keyword.length() > 0) {
                searchEdit.setText("");
                searchInfoText.setText("查询信息");
            }
            mType = 6;
            searchEdit.setInputType(ScanEditText.InputType.OBJECT);
            selectSkuBtn.setVisibility(View.GONE);

        } else if (bean.getId() == 7) {
            if (mType != 7 && keyword.length() > 0) {
                searchEdit.setText("");
                searchInfoText.setText("查询信息");
            }
            mType = 7;
            searchEdit.setInputType(ScanEditText.InputType.PICK_ID);
            selectSkuBtn.setVisibility(View.GONE);

        } else if (bean.getId() == 8) {
            if (mType != 8 && keyword.length() > 0) {
                searchEdit.setText("");
                searchInfoText.setText("查询信息");
            }
            mType = 8;
            searchEdit.setInputType(ScanEditText.InputType.OBJECT);
            selectSkuBtn.setVisibility(View.GONE);
        } else if (bean.getId() == 10) {
            // Ids 10, 11 and 12 never clear the box, so a keyword typed for the earlier type
            // stays.
            mType = 10;
            searchEdit.setInputType(ScanEditText.InputType.OBJECT);
            selectSkuBtn.setVisibility(View.GONE);

        } else if (bean.getId() == 11) {
            mType = 11;
            searchEdit.setInputType(ScanEditText.InputType.OBJECT);
            selectSkuBtn.setVisibility(View.GONE);

        } else if (bean.getId() == 12) {
            mType = 12;
            searchEdit.setInputType(ScanEditText.InputType.OBJECT);
            selectSkuBtn.setVisibility(View.GONE);

        }
        // The bottom buttons depend on mType, so they are recomputed after every switch.
        handleBottomActionMenu();
    }

    /**
     * 处理底部action_menu
     */
    private void handleBottomActionMenu() {
        //款式编码、集货区、快销标签不显示底部按钮
        if (mType == 9 || mType == 10 || mType == 12) {

            btnsLayout.setVisibility(View.GONE);

            mBtnOnShelves.setVisibility(View.GONE);
            mBtnOffShelves.setVisibility(View.GONE);
            mBtnMoveGoods.setVisibility(View.GONE);
            mBtnInventory.setVisibility(View.GONE);
            mTvJumpStock.setVisibility(View.GONE);
            return;
        }

        // In merge delivery, when the owner company equals AllCoId, all bottom buttons are hidden
        // regardless of type.
        if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery && TextUtils.equals(AppConfig.getMapVal("owner_co_id"), WmsConfig.getInstance().getConfig().AllCoId)) {
            btnsLayout.setVisibility(View.GONE);

            mBtnOnShelves.setVisibility(View.GONE);
            mBtnOffShelves.setVisibility(View.GONE);
            mBtnMoveGoods.setVisibility(View.GONE);
            mBtnInventory.setVisibility(View.GONE);
            mTvJumpStock.setVisibility(View.GONE);
            return;
        }
        btnsLayout.setVisibility(View.VISIBLE);

        mBtnOnShelves.setVisibility(View.VISIBLE);
        mBtnOffShelves.setVisibility(View.VISIBLE);
        mBtnMoveGoods.setVisibility(View.VISIBLE);
        mBtnInventory.setVisibility(View.VISIBLE);

        // The stock jump needs a non-empty mSkuId. The SKU jump additionally needs the
        // product-code type 1.
        mTvJumpStock.setVisibility(StringUtil.isNotEmpty(mSkuId) ? View.VISIBLE : View.GONE);
        mTvJumpSku.setVisibility(StringUtil.isNotEmpty(mSkuId) && mType == 1 ? View.VISIBLE : View.GONE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 7://扫描二维码
                    if (data != null) {
                        UMengEvent.searchSkuIdByZxingEvent();
                        String content = data.getStringExtra("text");
                        searchEdit.setText(content);
                        searchEdit.onEditorAction(66);//扫描后模拟回车触发搜索
                    }
                    break;
                case 2:
                    // The photo search result is handed over to PhotoSearchHelper.
                    PhotoSearchHelper.getInstance(this).onActivityResult(requestCode, resultCode, data);
                    break;
                case 33:
                case 105:
                    if (data == null) {
                        return;
                    }
                    String skuIdSelected = data.getStringExtra("skuid");
                    // mCondition is overwritten even when no skuid came back.
                    mCondition = data.getStringExtra("condition");
                    if (!StringUtil.isEmpty(skuIdSelected)) {
                        UMengEvent.searchSkuIdByChooseEvent();
                        // The flag must be set before search() runs; otherwise the lookup would
                        // find several barcodes again and reopen the chooser.
                        isChooseSkuCode = true;
                        searchEdit.setText(skuIdSelected);
                        isFromSkuChoose = true;
                        search();
                    }
                    break;
                case 20001:
                    if (data == null) {
                        return;
                    }
                    mLabelList = data.getStringArrayListExtra("extra_data");
                    updateProductLabel();
                    break;
                case 99:
                    searchEdit.setText(cacheStr);
                    // The box is refilled first, and an empty cache stops here. Only types 1, 2
                    // and 3 search again; other types keep just the text.
                    if (StringUtil.isEmpty(cacheStr)) break;
                    switch (mType) {
                        case 1://商品编号
                            Utility.formatSkuId(searchEdit);
                            searchSku(searchEdit.getText().toString().trim(), "", "");
                            break;
                        case 2:
                            searchBinOrPack();
                            break;
                        case 3:
                            searchOrder();
                            break;
                    }
                    break;
                case 120:
                    if (data == null) return;
                    String isSkuId = data.getStringExtra("skuid");
                    mCondition = data.getStringExtra("condition");
                    if (!StringUtil.isEmpty(isSkuId)) {
                        isChooseSkuCode = true;
                        searchEdit.setText(isSkuId);
                        Utility.formatSkuId(searchEdit);
                        // Searches under the company chosen on the result page, passing its id and
                        // name through to searchSku.
                        searchSkuScanByAll(data.getStringExtra("partner_id"), data.getStringExtra("partner_name"));
                    }
                    break;
            }
        }
    }


    /**
     * 按指定公司查询扫描的商品
     */
    private void searchSkuScanByAll(final String mCoId, final String coIdName) {
        mAdapter.showPic = false;
        mAdapter.mType = 0;
        CommonRequest.getSkuInfoJson(ErpSearchActivity.this, Scan.OnlyQuery, searchEdit.getText().toString().trim(), mCoId, "", true, new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo ajaxinfo) {
                if (ajaxinfo == null) {
                    searchEdit.setText("");
                    DialogJst.showError(mBaseActivity, "数据异常，请稍候重试", 3);
                    // This method never starts the timer, so a cost is reported only when an
                    // earlier searchSkuScan left cpSkuTs set. Resetting it to 0 keeps one start
                    // from being reported twice.
                    if (cpSkuTs > 0) {
                        UMengEvent.searchSkuCost((System.currentTimeMillis() - cpSkuTs));
                        cpSkuTs = 0;
                    }
                    return;
                }
                if (!ajaxinfo.IsSuccess) {
                    searchEdit.setText("");
                    DialogJst.showError(mBaseActivity, ajaxinfo.ErrorMsg, 3);
                    if (cpSkuTs > 0) {
                        UMengEvent.searchSkuCost((System.currentTimeMillis() - cpSkuTs));
                        cpSkuTs = 0;
                    }
                    return;
                }
                try {
                    SkuInfo skuInfo = (SkuInfo) ajaxinfo.Obj;
                    // More than one barcode matches and no choice has been made yet, so the user
                    // picks one in ErpSkuListActivity. The list travels through JustSP temp data,
                    // and the pick comes back under request code 105 with isChooseSkuCode set,
                    // which skips this branch on the second lookup.
                    if (skuInfo.skuCodeItems != null && skuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {//需要进行选择sku的条码
                        Intent ordersIntent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("skuCodeItems", "1");
                        ordersIntent.putExtras(bundle);
                        ordersIntent.setClass(ErpSearchActivity.this, ErpSkuListActivity.class);
                        JustSP.get().saveTempData(skuInfo.skuCodeItems.toJSONString());
                        startActivityForResult(ordersIntent, 105);
                        // The box is cleared so the next scan starts empty while the chooser is
                        // open.
                        setFocusAndSetText(searchEdit, "");
                        //查询耗时统计
                        if (cpSkuTs > 0) {
                            UMengEvent.searchSkuCost((System.currentTimeMillis() - cpSkuTs));
                            cpSkuTs = 0;
                        }
                    } else {
                        mSkuInfo = skuInfo;
                        // Reset so the next fresh scan can open the chooser again when several
                        // barcodes match.
                        isChooseSkuCode = false;
                        searchSku(skuInfo.SkuId, mCoId, coIdName);
                    }
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                    if (cpSkuTs > 0) {
                        UMengEvent.searchSkuCost((System.currentTimeMillis() - cpSkuTs));
                        cpSkuTs = 0;
                    }
                }
            }
        });
    }

    /**
     * Looks up the text in the box as a SKU with the given prefix type and starts the cost timer.
     * Several barcodes open the chooser; otherwise it searches the SKU, or its style when type 9
     * is selected.
     */
    private void searchSkuScan(String prefixType) {
        cpSkuTs = System.currentTimeMillis();//查询商品开始计时
        mAdapter.showPic = false;
        mAdapter.mType = 0;
        CommonRequest.getSkuInfo(ErpSearchActivity.this, prefixType, searchEdit.getText().toString().trim(), new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo ajaxinfo) {
                if (ajaxinfo == null) {
                    searchEdit.setText("");
                    DialogJst.showError(mBaseActivity, "数据异常，请稍候重试", 3);
                    if (cpSkuTs > 0) {
                        UMengEvent.searchSkuCost((System.currentTimeMillis() - cpSkuTs));
                        cpSkuTs = 0;
                    }
                    return;
                }
                if (!ajaxinfo.IsSuccess) {
                    searchEdit.setText("");
                    DialogJst.showError(mBaseActivity, ajaxinfo.ErrorMsg, 3);
                    if (cpSkuTs > 0) {
                        UMengEvent.searchSkuCost((System.currentTimeMillis() - cpSkuTs));
                        cpSkuTs = 0;
                    }
                    return;
                }
                try {
                    SkuInfo skuInfo = (SkuInfo) ajaxinfo.Obj;
                    if (skuInfo.skuCodeItems != null && skuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {//需要进行选择sku的条码
                        Intent ordersIntent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("skuCodeItems", "1");
                        ordersIntent.putExtras(bundle);
                        ordersIntent.setClass(ErpSearchActivity.this, ErpSkuListActivity.class);
                        JustSP.get().saveTempData(skuInfo.skuCodeItems.toJSONString());
                        startActivityForResult(ordersIntent, 105);
                        setFocusAndSetText(searchEdit, "");
                        //查询耗时统计
                        if (cpSkuTs > 0) {
                            UMengEvent.searchSkuCost((System.currentTimeMillis() - cpSkuTs));
                            cpSkuTs = 0;
                        }
                    } else {
                        mSkuInfo = skuInfo;
                        isChooseSkuCode = false;
                        //选择了款式编码条件再搜索款式；
                        if (mType == 9) {
                            isFindSku = true;
                            // The scanned barcode in the box is replaced by the SKU's style code,
                            // and isFindSku is set before the style search runs.
                            searchEdit.setText(skuInfo.getIId());
                            searchIId();
                        } else {
                            searchSku(skuInfo.SkuId, "", "");
                        }
                    }
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                    if (cpSkuTs > 0) {
                        UMengEvent.searchSkuCost((System.currentTimeMillis() - cpSkuTs));
                        cpSkuTs = 0;
                    }
                }
            }
        });
    }

    /**
     * 打开拍照搜索页面
     */
    private void takePhoto2() {
        PhotoSearchHelper.getInstance(this).gotoTakePhoto();
    }


    @Override
    protected void onCoidChanged(String coid) {
        super.onCoidChanged(coid);
        //合并发货且当前为总仓时隐藏底部按钮
        if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery && TextUtils.equals(AppConfig.getMapVal("owner_co_id"), WmsConfig.getInstance().getConfig().AllCoId)) {
            btnsLayout.setVisibility(View.GONE);
            mBtnOnShelves.setVisibility(View.GONE);
            mBtnOffShelves.setVisibility(View.GONE);
            mBtnMoveGoods.setVisibility(View.GONE);
            mBtnInventory.setVisibility(View.GONE);
            mTvJumpStock.setVisibility(View.GONE);
        } else {
            // Without PackActivated only inventory is shown. INVISIBLE on the move button keeps
            // its space so the bar layout does not shift.
            if (!_WMSSetting.PackActivated) {
                btnsLayout.setVisibility(View.VISIBLE);
                mBtnOnShelves.setVisibility(View.GONE);
                mBtnOffShelves.setVisibility(View.GONE);
                mBtnMoveGoods.setVisibility(View.INVISIBLE);
                mBtnInventory.setVisibility(View.VISIBLE);
                mTvJumpStock.setVisibility(StringUtil.isNotEmpty(mSkuId) ? View.VISIBLE : View.GONE);
            } else {
                btnsLayout.setVisibility(View.VISIBLE);
                mBtnOnShelves.setVisibility(View.VISIBLE);
                mBtnOffShelves.setVisibility(View.VISIBLE);
                mBtnMoveGoods.setVisibility(View.VISIBLE);
                mBtnInventory.setVisibility(View.VISIBLE);
                mTvJumpStock.setVisibility(StringUtil.isNotEmpty(mSkuId) ? View.VISIBLE : View.GONE);
            }

        }


        // A pending bin keyword is searched again under the new company.
        if (StringUtil.isNotEmpty(searchBin)) {
            searchEdit.setText(searchBin);
            searchBinOrPack();
        }
    }
}
