package com.tortarel.JustErp.app.wms.erp.search.ui.activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.app.wms.erp.search.adapter.ErpSearchAdapter;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.wms.CapacityBean;
import com.tortarel.JustErp.lib.logic.model.wms.SkuLocationModel;
import com.tortarel.JustErp.lib.logic.model.wms.SkuMsgModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.SoundUtil;
import com.tortarel.JustErp.lib.style.view.FixedTextView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import java.util.ArrayList;
import java.util.List;

//ErpSearchActivity：ERP模块-商品搜索页面（查库存/查仓位）
//主要流程：扫码获取条码信息 ->提交给服务器 ->服务器返回的商品信息和库存信息 -> 客户端展示商品信息和库存信息
public class ErpSearchActivity extends ErpBaseActivity implements View.OnClickListener, OnRefreshLoadMoreListener, ErpSearchAdapter.OnActionListener {

    protected ErpSearchAdapter mAdapter;//SKU搜索页面适配器
    private TextView mSkuSearchKey;//搜索关键字
    String recommendBin;//推荐仓位
    public boolean isDst = false;

    private boolean isFromSkuChoose = false;//是否按商品编码查询（is_sku_id）
    private boolean isShowSupplierInfo = true;//是否显示供应商信息

    private String mSkuId = ""; //商品编码
    private String mSkuIId = "";    //商品款号


    private CapacityBean mCapacityBean;//仓位容量信息
    private View mPickAreaLayout;

    private ListView mListView;

    private SmartRefreshLayout mRefreshLayout;//刷新布局
    private FixedTextView searchTitle;//扫描商品的信息
    private FixedTextView searchInfoText;
    private FixedTextView search_stock_text;//库存信息
    private ImageView skuImg;//商品的图片

    private View mCapacityLayout;//仓位容量布局

    protected ScanEditText searchEdit;
    private long cpSkuTs;//查询开始时间，用于统计耗时
    private TextView mTvJumpStock;//跳转库存

    private View mRlSale;//控制是否显示销量布局
    private TextView mTvSale;//销量总数
    private TextView mTvLabelSale;//x天销量
    private String styleNumber; //款号
    private RecyclerView mRvNullBin;
    private String cacheStr;//上次搜索内容

    private ArrayList<String> mLabelList;//保存商品标签

    /**
     * 查询商品SKU
     */
    protected void searchSku(final String sku, final String mCoId, final String mCoIdName) {
        loadFastShipping(sku);
        // Cleared before the request, so recommendBin is null while the search is pending. On
        // success it is overwritten from the response.
        recommendBin = null;

        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("skuId", sku);//商品id放进jsonObject
        // PartnerBId is sent only when merged delivery is on and the current owner_co_id equals
        // AllCoId. The same test later picks the image lookup and hides the stock jump button.
        if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery && TextUtils.equals(AppConfig.getMapVal("owner_co_id"), WmsConfig.getInstance().getConfig().AllCoId)) {
            jsonObject.put("PartnerBId", mCoId);//货主id
        }

        jsonObject.put("isNeedRecommendBin", true);
        jsonObject.put("isPDASearch", true);
        jsonObject.put("is_sku_id", isFromSkuChoose);
        // Capacity info is requested only when the preference is on (default false). Otherwise
        // skuBins is likely null and the capacity layout is hidden.
        jsonObject.put("isNeedSkuBin", JustSP.get().getBoolean("search_modify_capacity", false));//是否返回仓位容量信息
        UMengEvent.searchSkuIdEvent();
        List<Object> parames = new ArrayList<>();
        parames.add(jsonObject.toJSONString());
        JustRequestUtil.post(this, "/app/wms/Combine.aspx", "NewLookJson", parames, new RequestCallBack<SkuMsgModel>() {

            @Override
            public void onSuccess(SkuMsgModel skuMsgModel, String msg) {
                // Any exception thrown while filling the page is only printed, and the rest of the
                // UI update is skipped. For example, a market_price that Double.parseDouble cannot
                // read stops the update at that point. The cost timing after this block still
                // runs.
                try {
                    // Every view is reset before filling, so a previous result never stays on
                    // screen when the new response lacks that part.
                    mRvNullBin.setVisibility(View.GONE);
                    mPickAreaLayout.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);//打开展示商品库存的view
                    mRefreshLayout.setVisibility(View.VISIBLE);
                    searchInfoText.setText("");
                    searchTitle.setText("");//清空商品信息
                    search_stock_text.setText("");//清空库存
                    skuImg.setVisibility(View.GONE);//关闭图片显示
                    ArrayList<SkuLocationModel> tempList = new ArrayList<>();
                    // The search key is copied from the field here because the field is cleared at
                    // the end of this callback.
                    mSkuSearchKey.setText(searchEdit.getText().toString());//扫码框搜索内容
                    styleNumber = "";//清空款号
                    recommendBin = skuMsgModel.recommendBin;//保存推荐仓位
                    mCapacityBean = skuMsgModel.skuBins;//保存仓位容量信息

                    //更新仓位容量显示
                    if (mCapacityBean == null) {
                        mCapacityLayout.setVisibility(View.GONE);
                    } else {
                        updateCapacity();
                    }

                    String msgHtml = "";//界面显示的商品信息
                    if (skuMsgModel.sku != null) {
                        mSkuId = skuMsgModel.sku.SkuId;
                        // Missing values become "" because Java string concatenation would
                        // otherwise show the word "null" in the HTML.
                        String propertieValue = (skuMsgModel.sku.PropertiesValue == null ? "" : skuMsgModel.sku.PropertiesValue);//保存规格
                        String name;//品名
                        // Unlike the other fields, the name is replaced when empty, not only when
                        // null.
                        if (StringUtil.isEmpty(skuMsgModel.sku.name))
                            name = "";
                        else
                            name = skuMsgModel.sku.name;

                        String iId; //款号 商品款号
                        if (skuMsgModel.sku.iId == null)
                            iId = "";
                        else
                            iId = skuMsgModel.sku.iId;

                        String bindBin; //商品仓位
                        if (skuMsgModel.sku.bindBin == null)
                            bindBin = "";
                        else
                            bindBin = skuMsgModel.sku.bindBin;

                        String recBin; //绑定仓位
                        if (skuMsgModel.bin == null)
                            recBin = "";
                        else
                            recBin = skuMsgModel.bin;

                        String otherBin;//补充仓位
                        if (skuMsgModel.other_bin == null)
                            otherBin = "";
                        else
                            otherBin = skuMsgModel.other_bin;

                        String supplier_name; //供应商名称
                        if (skuMsgModel.sku.SupplierName == null)
                            supplier_name = "";
                        else
                            supplier_name = skuMsgModel.sku.SupplierName;

                        mSkuIId = iId;
                        // Under the same merged-delivery test, the image lookup also passes the
                        // owner mCoId.
                        if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery && TextUtils.equals(AppConfig.getMapVal("owner_co_id"), WmsConfig.getInstance().getConfig().AllCoId)) {
                            gotoShowImgActJson(skuMsgModel.sku.SkuId, mCoId, "", skuImg, true);//获取商品图片
                        } else {
                            gotoShowImgAct(skuMsgModel.sku.SkuId, skuImg, true);//获取商品图片
                        }


                        if (!StringUtil.isEmpty(skuMsgModel.sku.skuSn_bin)) {
                            msgHtml += "<font color='#666666'>查询唯一码仓位：</font>" + skuMsgModel.sku.skuSn_bin;
                        }
                        if (!StringUtil.isEmpty(iId)) {
                            styleNumber = iId;
                        }
                        // "<br>" is added only when text already exists, so the block never starts
                        // with a blank line.
                        if (StringUtil.isNotEmpty(mCoIdName)) {//展示货主
                            msgHtml += (StringUtil.isEmpty(msgHtml) ? "" : "<br>") + "<font color='#666666'>货主：</font>" + mCoIdName;
                        }
                        // This block is always added when a sku is present, even if some of its
                        // values are empty.
                        msgHtml += (StringUtil.isEmpty(msgHtml) ? "" : "<br>") + "<font color='#666666'>商品编号："
                                + "</font>" + skuMsgModel.sku.SkuId +
                                "<br><font color='#666666'>颜色规格："
                                + "</font>" + propertieValue +
                                "<br><font color='#666666'>商品名称："
                                + "</font>" + name +
                                "<br><font color='#666666'>商品款号：</font>" + iId;

                        if (!TextUtils.isEmpty(skuMsgModel.sku.production_licence)) {//展示生产许可证
                            msgHtml += "<br><font color='#666666'>生产许可证：</font>" + skuMsgModel.sku.production_licence;
                        }

                        //商品仓位
                        if (!_PackActivated && !bindBin.equals(""))
                            msgHtml += "<br>商品仓位：" + "</font>" + bindBin;

                        if (!StringUtil.isEmpty(skuMsgModel.sku.market_price)) {//如果商品吊牌价不为空
                            msgHtml += "<br><font color='#666666'>吊牌价："
                                    + "</font>" + String.format("%.2f", Double.parseDouble(skuMsgModel.sku.market_price));
                        }


                        // In isDst mode only the bound bin is shown. The recommended bin and the
                        // supplementary bin are not.
                        if (isDst) {
                            if (!TextUtils.isEmpty(recBin))//如果绑定仓位为空，不展示
                                msgHtml += "<br><font color='#666666'>绑定仓位：</font>" + recBin;

                        } else {
                            if (_PackActivated) {
                                // The line is shown if either bin exists. A missing bound bin
                                // leaves the text before the "/" empty.
                                if (!TextUtils.isEmpty(recBin) || !TextUtils.isEmpty(recommendBin))//如果绑定仓位和推荐仓位都为空，不展示
                                    msgHtml += "<br><font color='#666666'>绑定仓位/推荐仓位：</font>" + recBin + "/" + (TextUtils.isEmpty(recommendBin) ? "" : recommendBin);
                            } else {
                                if (!TextUtils.isEmpty(recBin))//如果绑定仓位为空，不展示
                                    msgHtml += "<br><font color='#666666'>绑定仓位：</font>" + recBin;
                            }
                            //补充仓位
                            if (!TextUtils.isEmpty(otherBin))//如果补充仓位为空，不展示
                                msgHtml += "<br><font color='#666666'>补充仓位：</font>" + otherBin;
                        }

                        // mSkuInfo is checked for null before the national code and the auxiliary
                        // codes are read.
                        if (mSkuInfo != null && !StringUtil.isEmpty(mSkuInfo.SkuCode)) {//如果国标码不为空
                            msgHtml += "<br><font color='#666666'>国标码：</font>" + mSkuInfo.SkuCode;
                        }

                        //拼接辅助码，以逗号分隔
                        if (mSkuInfo != null && mSkuInfo.OtherSkus != null && !mSkuInfo.OtherSkus.isEmpty()) {
                            StringBuilder otherSku = new StringBuilder();
                            for (String sk : mSkuInfo.OtherSkus) {
                                otherSku.append(sk);
                                otherSku.append(",");
                            }
                            // The loop leaves a trailing comma, and this cuts it off. The guard
                            // above ensures at least one code, so the length is at least 1. For
                            // example, ["A","B"] builds "A,B," and substring(0, 3) gives "A,B".
                            msgHtml += "<br><font color='#666666'>辅助码：</font>" + otherSku.toString().substring(0, otherSku.toString().length() - 1);
                        }

                        // The sub-pack size is shown only when batch sub-packing is on and the
                        // quantity is positive.
                        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && skuMsgModel.sku.SubPackQty > 0)
                            msgHtml += "<br><font color='#666666'>小包箱大小：</font>" + skuMsgModel.sku.SubPackQty;

                        //仅当设置为能显示时才展示供应商名和供应商编码
                        if (isShowSupplierInfo) {
                            if (!StringUtil.isEmpty(supplier_name)) {
                                msgHtml += "<br><font color='#666666'>供应商名称：</font>" + supplier_name;
                            }

                            if (!StringUtil.isEmpty(skuMsgModel.sku.supplierCode)) {
                                msgHtml += "<br><font color='#666666'>供应商编号：</font>" + skuMsgModel.sku.supplierCode;
                            }
                        }

                        if (!StringUtil.isEmpty(skuMsgModel.sku.brand)) {//如果品牌不为空
                            msgHtml += "<br><font color='#666666'>品牌：</font>" + skuMsgModel.sku.brand;
                        }

                        if (!StringUtil.isEmpty(skuMsgModel.sku.supplier_i_id))//如果供应商商品款号不为空
                            msgHtml += "<br><font color='#666666'>供应商商品款号：</font>" + skuMsgModel.sku.supplier_i_id;

                        if (!StringUtil.isEmpty(skuMsgModel.sku.supplier_sku_id))//如果供应商商品编码不为空
                            msgHtml += "<br><font color='#666666'>供应商商品编码：</font>" + skuMsgModel.sku.supplier_sku_id;



                        doSkuSearchSpeak(skuMsgModel);

                        // The stock jump button is hidden in merged-delivery mode and shown
                        // otherwise. Its visibility is only updated when a sku came back.
                        mTvJumpStock.setVisibility(WmsConfig.getInstance().getConfig().IsTPWMergeDelivery && TextUtils.equals(AppConfig.getMapVal("owner_co_id"), WmsConfig.getInstance().getConfig().AllCoId) ? View.GONE : View.VISIBLE);
                    }

                    String stockHtml = "";//界面显示的库存信息

                    if (skuMsgModel.qtyInfo != null) {
                        // The stock text starts with "<br>". A null total or main quantity is
                        // shown as "0".
                        stockHtml += "<br><font color='#666666'>库存总数：</font><font color='#F8650C'>" + (skuMsgModel.qtyInfo.qty == null ? "0" : DecimalUtil.getShowBigDecimal(skuMsgModel.qtyInfo.qty)) + "</font>" +
                                "<font color='#666666'>　　　　主仓实际库存：</font><font color='#F8650C'>" + (skuMsgModel.qtyInfo.mainQty != null ? DecimalUtil.getShowBigDecimal(skuMsgModel.qtyInfo.mainQty) : "0") + "</font>";
                        if (_PackActivated)
                            stockHtml += "<br>已装<font color='#0C9AF8'>" + DecimalUtil.getShowBigDecimal(skuMsgModel.qtyInfo.totalPackQty) + "</font>箱 " +
                                    "共<font color='#0C9AF8'>" + DecimalUtil.getShowBigDecimal(skuMsgModel.qtyInfo.totalPackSkuQty) + "</font>个；" +
                                    "未装箱<font color='#0C9AF8'>" + DecimalUtil.getShowBigDecimal(skuMsgModel.qtyInfo.totalUnPackSkuQty) + "</font>个";
                    }
                    // The end sound plays when either a single sku or a sku list came back. Stock
                    // info from qtyInfo can still show when the toast appears.
                    if(skuMsgModel.sku != null || skuMsgModel.skuList != null){//查到数据时播放
                        SoundUtil.getInstance().playEnd();
                    }else {
                        showToast("未查到相关数据");

                    }

                    search_stock_text.setText(Html.fromHtml(stockHtml));//展示库存控件展示库存字符
                    // The stock view is hidden when qtyInfo was null and nothing was built.
                    search_stock_text.setVisibility(StringUtil.isEmpty(stockHtml) ? View.GONE : View.VISIBLE);
                    searchTitle.setText(Html.fromHtml(msgHtml));//展示商品信息
                    mLabelList = skuMsgModel.labels;
                    updateProductLabel();//更新商品的标签
                    // showSalesQtyType 1 to 4 stands for 3, 7, 15 and 30 days. The value 0 or any
                    // unknown value hides the sales row.
                    if (skuMsgModel.showSalesQtyType == 0) {//不展示销量
                        mRlSale.setVisibility(View.GONE);
                        mTvLabelSale.setText("");
                    } else if (skuMsgModel.showSalesQtyType == 1) {
                        mRlSale.setVisibility(View.VISIBLE);
                        mTvLabelSale.setText("3天销量：");
                        mTvSale.setText(DecimalUtil.getShowBigDecimal(skuMsgModel.salesQty));
                    } else if (skuMsgModel.showSalesQtyType == 2) {
                        mRlSale.setVisibility(View.VISIBLE);
                        mTvLabelSale.setText("7天销量：");
                        mTvSale.setText(DecimalUtil.getShowBigDecimal(skuMsgModel.salesQty));
                    } else if (skuMsgModel.showSalesQtyType == 3) {
                        mRlSale.setVisibility(View.VISIBLE);
                        mTvLabelSale.setText("15天销量：");
                        mTvSale.setText(DecimalUtil.getShowBigDecimal(skuMsgModel.salesQty));
                    } else if (skuMsgModel.showSalesQtyType == 4) {
                        mRlSale.setVisibility(View.VISIBLE);
                        mTvLabelSale.setText("30天销量：");
                        mTvSale.setText(DecimalUtil.getShowBigDecimal(skuMsgModel.salesQty));
                    } else {
                        mRlSale.setVisibility(View.GONE);
                        mTvLabelSale.setText("");
                    }

                    // Bin rows go into tempList first and pack rows after them. binCount tells the
                    // adapter how many leading rows are bins.
                    int binCount = 0;//仓位数量
                    if (skuMsgModel.binList != null) {
                        binCount = skuMsgModel.binList.size();
                        tempList.addAll(skuMsgModel.binList);//保存仓位列表
                    }

                    if (skuMsgModel.packList != null) {
                        tempList.addAll(skuMsgModel.packList);
                    }

                    // The list divider is 1 only when there are rows, so an empty list draws no
                    // divider line.
                    if (tempList.size() > 0)
                        mListView.setDividerHeight(1);
                    else
                        mListView.setDividerHeight(0);

                    // The sub-pack size and unit are copied onto every bin and pack row. This
                    // happens only when batch sub-packing is on, a sku exists, the unit is
                    // non-empty and the quantity is positive.
                    if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && skuMsgModel.sku != null && !StringUtil.isEmpty(skuMsgModel.sku.subPackUnit) && skuMsgModel.sku.SubPackQty > 0) {
                        for (SkuLocationModel skuLocationModel : tempList) {
                            skuLocationModel.subPackQty = skuMsgModel.sku.SubPackQty;
                            skuLocationModel.subPackUnit = skuMsgModel.sku.subPackUnit;
                        }
                    }
                    // This flag is set before changeData so the rebuilt rows see the current batch
                    // setting.
                    mAdapter.isEnableProductionBatch = mSkuInfo != null && mSkuInfo.IsEnableProductionBatch;
                    mAdapter.changeData(skuMsgModel.sku, binCount, tempList);
                    // The scanned text must be saved before the field is cleared. Otherwise
                    // cacheStr would hold an empty string.
                    cacheStr = searchEdit.getText().toString();
                    searchEdit.setText("");
                    // The selection is cleared after the data is replaced, so no old row stays
                    // selected.
                    mAdapter.selectedModel = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Cost is reported only if a start time was recorded. Resetting it to 0 keeps one
                // search from being reported twice. The failure branch applies the same rule.
                if (cpSkuTs > 0) {
                    UMengEvent.searchSkuCost(System.currentTimeMillis() - cpSkuTs);
                    cpSkuTs = 0;
                }
            }

            @Override
            public void onFailure(int statusCode, String strErrMsg) {
                DialogJst.showError(mBaseActivity, strErrMsg, 3);
                if (cpSkuTs > 0) {
                    UMengEvent.searchSkuCost(System.currentTimeMillis() - cpSkuTs);
                    cpSkuTs = 0;
                }
            }
        });
    }

}
