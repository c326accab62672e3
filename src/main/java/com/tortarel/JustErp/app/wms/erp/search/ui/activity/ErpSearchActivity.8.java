package com.tortarel.JustErp.app.wms.erp.search.ui.activity;

import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.app.wms.erp.search.adapter.ErpSearchAdapter;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.wms.Sku;
import com.tortarel.JustErp.lib.logic.model.wms.SkuLocationModel;
import com.tortarel.JustErp.lib.logic.model.wms.SkuMsgModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.style.view.FixedTextView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.nightwhistler.htmlspanner.HtmlSpanner;

/**
 * Search screen that looks up an order by logistics, order or outbound number and shows its
 * details and item list.
 */
public class ErpSearchActivity extends ErpBaseActivity implements
        View.OnClickListener, OnRefreshLoadMoreListener,
        ErpSearchAdapter.OnActionListener {
    protected ErpSearchAdapter mAdapter;
    protected ScanEditText searchEdit;
    private FixedTextView searchTitle, search_stock_text;
    private FixedTextView searchInfoText;
    private ListView mListView;
    private SmartRefreshLayout mRefreshLayout;
    private String cacheStr;
    private RecyclerView mRvNullBin;
    private ImageView skuImg;

    // 菜单类型：3、物流单号搜索 4、订单号搜索 5、出库单号搜索
    private int mMenuType = 1;

    /**
     * Index into mConditionValues: 0 is l_id, 1 is o_id, 2 is io_id.
     */
    private int mOrderCondition = 0;

    private String[] mConditionValues = new String[] { "l_id", "o_id", "io_id" };

    /**
     * Search start times per menu type; 0 means no search is being timed.
     */
    private long cpLidTs, cpOidTs, cpIoIdTs;

    private View mPickAreaLayout;

    private SkuMsgModel mOrderSearchResult = null;

    // 按单号查询订单，展示单据信息与商品列表，并统计查询耗时
    private void searchOrder()
    {
        // Empty or whitespace-only input never reaches the server.
        if (StringUtil.isEmpty(searchEdit.getText().toString().trim()))
        {
            // 不允许为空时 将搜索框显示内容清空
            searchInfoText.setText("");
            showToast("查询信息不能为空！");
            setFouct();
            return;
        }
        // The start time is recorded only for menu types 3, 4 and 5, and the callbacks report
        // elapsed time for the same type.
        switch (mMenuType) {
            case 3:
                cpLidTs = System.currentTimeMillis();
                break;
            case 4:
                cpOidTs = System.currentTimeMillis();
                break;
            case 5:
                cpIoIdTs = System.currentTimeMillis();
                break;
            default:
                break;
        }
        List<Object> param = new ArrayList<Object>();
        // This runs before the box text is read for the request, so the request carries whatever
        // formatSkuId leaves in searchEdit.
        Utility.formatSkuId(searchEdit);
        JSONObject pResult = new JSONObject();
        pResult.put("scanText", searchEdit.getText().toString());
        // mOrderCondition must stay within 0..2 because it indexes mConditionValues directly; any
        // other value throws ArrayIndexOutOfBoundsException before the request is sent.
        pResult.put("condition", mConditionValues[mOrderCondition]);
        param.add(pResult.toJSONString());
        JustRequestUtil.post(this, "/app/wms/Combine.aspx",
                "FindOrder", param, new RequestCallBack<SkuMsgModel>()
                {
                    @Override
                    public void onSuccess(SkuMsgModel model, String message) {
                        //加载单条信息
                        mOrderSearchResult = model;
                        // An order result replaces the empty-bin and pick-area views with the list
                        // views.
                        mRvNullBin.setVisibility(View.GONE);
                        mPickAreaLayout.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        searchInfoText.setText("");
                        //清空上次搜索结果数据
                        search_stock_text.setText("");
                        searchTitle.setText("");
                        skuImg.setVisibility(View.GONE);
                        HtmlSpanner htmlSpanner = new HtmlSpanner();
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        // The title is built from the search box text before it is cleared further
                        // down, so this must stay ahead of setText("").
                        String content = "查询单号【" + searchEdit.getText().toString() + "】信息";
                        boolean warning = false;
                        if (model.idList != null) {
                            // The owner line is shown only when merged delivery is on and the
                            // current owner_co_id equals AllCoId. Otherwise the order number comes
                            // first.
                            if(WmsConfig.getInstance().getConfig().IsTPWMergeDelivery && TextUtils.equals(AppConfig.getMapVal("owner_co_id"), WmsConfig.getInstance().getConfig().AllCoId)){
                                content += "<br/><br/>货主：" + StringUtil.getString(model.idList, "coidName", "-");
                                content += "<br/>内部订单号：" + StringUtil.getString(model.idList, "oid", "-");
                            } else {
                                content += "<br/><br/>内部订单号：" + StringUtil.getString(model.idList, "oid", "-");
                            }
                            content += "<br/>快递单号：" + StringUtil.getString(model.idList, "lid", "-");
                            content += "<br/>出库单号：" + StringUtil.getString(model.idList, "ioid", "-");

                            String status = StringUtil.getString(model.idList, "status", "-");
                            // Voided, cancelled and pending statuses set warning, which suppresses
                            // the normal completion sound below. Shipped is only recoloured.
                            if (status.equalsIgnoreCase("作废") || status.equalsIgnoreCase("取消")) {
                                warning = true;
                                status = String.format("<font color='red'>%s</font>", status);
                                speak("有异常");
                            } else if (status.equalsIgnoreCase("已出库")) {
                                status = String.format("<font color='#0c9af8'>%s</font>", status);
                            } else if(status.equalsIgnoreCase("待出库")){
                                warning = true;
                                status = String.format("<font>%s</font>", status);
                                speak("戴出库");
                            }
                            content += "<br/>单据状态：" + status;

                            content += "<br/>实称重量：" + StringUtil.getString(model.idList, "f_weight", "-") + " 预估重量：" + StringUtil.getString(model.idList, "weight", "-");

                            content += "<br/>买家留言：" + StringUtil.getString(model.idList, "buyer_message", "-");
                            content += "<br/>备注：" + StringUtil.getString(model.idList, "remark", "-");
                        }
                        if (model.IsPublishOrderTrace) {
                            content += "<br/>拣货员：" + (StringUtil.isEmpty(model.pickCreatorName) ? "-" : model.pickCreatorName);
                            content += "<br/>验货员：" + (StringUtil.isEmpty(model.checkoutCreatorName) ? "-" : model.checkoutCreatorName);
                            content += "<br/>打包员：" + (StringUtil.isEmpty(model.packageCreatorName) ? "-": model.packageCreatorName);
                        }
                        // 解析html样式
                        builder.append(htmlSpanner.fromHtml(content));
                        // The unsown-list link is added only when noSeed has entries.
                        if (model.noSeed != null && !model.noSeed.isEmpty()) {
                            builder.append(htmlSpanner.fromHtml("<br/><br/>"));
                            SpannableString textSpan = new SpannableString("未播种清单");
                            ClickableSpan clickableSpan = new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    // This reads the field, not the captured model, so a tap shows
                                    // the noSeed of the latest result. If a later result has no
                                    // noSeed, the tap does nothing.
                                    if(mOrderSearchResult != null && mOrderSearchResult.noSeed != null) {
                                        StringBuilder stringBuilder = new StringBuilder();
                                        for (Map.Entry<String, Object> entry : mOrderSearchResult.noSeed.entrySet()) {
                                            stringBuilder.append(entry.getKey()).append("：").append(entry.getValue()).append("<br/>");
                                        }
                                        DialogJst.sendConfrimMessage(ErpSearchActivity.this, "未播种商品", Html.fromHtml(stringBuilder.toString()));
                                    }
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    super.updateDrawState(ds);
                                    //设置颜色为蓝色
                                    ds.setColor(getResources().getColor(R.color.blue_text));
                                    //是否显示下划线
                                    ds.setUnderlineText(false);
                                }
                            };
                            // The span runs from 0 to 5, the full length of "未播种清单". If that text
                            // changes, the end index must change with it, or setSpan throws for a
                            // shorter string and leaves part of a longer one unclickable.
                            textSpan.setSpan(clickableSpan, 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            builder.append(textSpan);
                        }
                        // Nothing is appended when qtyInfo is null, and a null qty is shown as
                        // "0".
                        builder.append(htmlSpanner.fromHtml(model.qtyInfo != null ? "<br/><br/>商品总数量：" + (model.qtyInfo.qty == null ? "0" : DecimalUtil.getShowBigDecimal(model.qtyInfo.qty)) : ""));
                        searchTitle.setText(builder);
                        // Without LinkMovementMethod the ClickableSpan gets no touch events, and
                        // the "未播种清单" link does nothing.
                        searchTitle.setMovementMethod(LinkMovementMethod.getInstance());

                        ArrayList<SkuLocationModel> locatiionList = new ArrayList<SkuLocationModel>();
                        if (model.skuList != null)
                        {
                            for (Sku sku : model.skuList)
                            {
                                // A null or empty name becomes "" so the text does not show
                                // "null".
                                String skuName = StringUtil.isEmpty(sku.name) ? "" : sku.name;
                                String stockShow = "";
                                String skuId = String.format("<font color='#0c9af8'>%s</font>", sku.skuId);
                                String iId = String.format("<br/><font color='#34AF35'>%s</font>", sku.i_id);
                                stockShow += skuId + iId + " / " + sku.propertiesValue + String.format("<br/>%s", skuName);
                                if (!StringUtil.isEmpty(sku.recommend_bin)) {
                                    stockShow += String.format("<br/>推荐仓位：<font color='#FF3600'>%s</font>", sku.recommend_bin);
                                }
                                if (!StringUtil.isEmpty(sku.bin)) {
                                    stockShow += String.format("<br/>拣货仓位：%s ", sku.bin);
                                }
                                SkuLocationModel loc = new SkuLocationModel();
                                loc.name = sku.bin;
                                loc.skuId = sku.skuId;
                                loc.qty = sku.qty;
                                loc.bin = sku.bin;
                                loc.pic = sku.pic;
                                if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && !StringUtil.isEmpty(sku.subPackUnit) && sku.subPackQty > 0) {
                                    // The subPackQty > 0 guard above keeps this divide away from
                                    // zero. intValue drops any fraction of the quotient, and the
                                    // part that does not fill a whole pack shows up in the
                                    // remainder.
                                    int qty = DecimalUtil.divide(sku.qty, sku.subPackQty + "").intValue();
                                    String remainder = DecimalUtil.subtract(new BigDecimal(sku.qty), DecimalUtil.multiply(sku.subPackQty + "", qty + "")).stripTrailingZeros().toPlainString();
                                    // For example, qty "180", subPackQty 4 and unit 箱 give 45
                                    // packs and remainder 0, shown as "    45箱+0(4/箱)".
                                    String packagQty = "    " + qty + sku.subPackUnit + "+" + remainder + "(" + sku.subPackQty + "/" + sku.subPackUnit + ")";// 89包装,2/瓶
                                    stockShow += String.format("<font color='#FF3600'>%s</font>", packagQty);
                                }
                                loc.created = stockShow;

                                locatiionList.add(loc);
                            }
                        }
                        // "No data" means both sku and skuList are null; an empty skuList still
                        // counts as found. When a warning status was already spoken, the
                        // completion sound is skipped.
                        if (model.sku == null && model.skuList == null)
                        {
                            showToast("未查到相关数据");
                            playAir();
                        } else if (!warning)
                        {
                            playEnd();
                        }

                        // Dividers are hidden when there are no rows to separate.
                        if (locatiionList.size() > 0)
                        {
                            mListView.setDividerHeight(1);
                        } else
                        {
                            mListView.setDividerHeight(0);
                        }
                        // Pack settings from the single model.sku are copied onto every row. This
                        // only happens when the batch-pack config is on and that sku has a unit
                        // and a positive pack size.
                        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && model.sku != null && !StringUtil.isEmpty(model.sku.subPackUnit) && model.sku.SubPackQty > 0) {
                            for (SkuLocationModel skuLocationModel : locatiionList) {
                                skuLocationModel.subPackQty = model.sku.SubPackQty;
                                skuLocationModel.subPackUnit = model.sku.subPackUnit;
                            }
                        }
                        mAdapter.changeData(model.sku, 0, locatiionList);

                        // The searched text is kept in cacheStr before the box is cleared for the
                        // next scan.
                        cacheStr = searchEdit.getText().toString();
                        searchEdit.setText("");
                        // The old selection is dropped because the adapter data was just replaced.
                        mAdapter.selectedModel = null;

                        switch (mMenuType) {
                            case 3:
                                // A timestamp of 0 means no pending start, so the cost is reported
                                // once and then cleared.
                                if (cpLidTs > 0) {
                                    UMengEvent.searchLidCost(System.currentTimeMillis() - cpLidTs);
                                    cpLidTs = 0;
                                }
                                break;
                            case 4:
                                if (cpOidTs > 0) {
                                    UMengEvent.searchOidCost(System.currentTimeMillis() - cpOidTs);
                                    cpOidTs = 0;
                                }
                                cpOidTs = System.currentTimeMillis();
                                break;
                            case 5:
                                if (cpIoIdTs > 0) {
                                    UMengEvent.searchIoIdCost(System.currentTimeMillis() - cpIoIdTs);
                                    cpIoIdTs = 0;
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String error) {
                        DialogJst.showError(mBaseActivity, error, 3);
                        // Failed searches are timed the same way as successful ones.
                        switch (mMenuType) {
                            case 3:
                                if (cpLidTs > 0) {
                                    UMengEvent.searchLidCost(System.currentTimeMillis() - cpLidTs);
                                    cpLidTs = 0;
                                }
                                break;
                            case 4:
                                if (cpOidTs > 0) {
                                    UMengEvent.searchOidCost(System.currentTimeMillis() - cpOidTs);
                                    cpOidTs = 0;
                                }
                                cpOidTs = System.currentTimeMillis();
                                break;
                            case 5:
                                if (cpIoIdTs > 0) {
                                    UMengEvent.searchIoIdCost(System.currentTimeMillis() - cpIoIdTs);
                                    cpIoIdTs = 0;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
    }
}
