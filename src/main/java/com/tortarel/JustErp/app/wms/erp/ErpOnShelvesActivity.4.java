package com.tortarel.JustErp.app.wms.erp;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ProductView;
import com.tortarel.JustErp.app.wms.model.CheckPoId;
import com.tortarel.JustErp.app.wms.model.onshelves.BinInfoModel;
import com.tortarel.JustErp.app.wms.model.onshelves.SkuInfoModel;
import com.tortarel.JustErp.lib.logic.model.log.TrackingDispatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.nightwhistler.htmlspanner.HtmlSpanner;
import net.nightwhistler.htmlspanner.handlers.TableHandler;

public class ErpOnShelvesActivity extends ErpBaseActivity {

    private TrackingDispatcher trackingDispatcher;
    private TextView titleTxt;
    private EditText skuEdit, packEdit, binEdit, qtyEdit, gysEdit, backup_edit, et_input_sn, pack2Edit, et_gys;
    private TextView goodsNoTxt, moveInTxt, packQtyTxt, skuNoTxt;
    private Button saveBtn;
    private ImageView lockTxt;
    private View packLayout, qtyLayout, selectSkuBtn, gysLayout, poidLayout;
    private TextView setBtn, binListTxt;
    private BinInfoModel mBinInfoModel;
    private TextView multipleText;
    private String mType = "";
    private String mToBinType = "";
    private String mBinName = "";
    private String mPackId = "";
    /**
     * Serials already scanned for the current item. It is replaced by a fresh set on every reset.
     */
    private Set<Object> mSkuSNList = new HashSet<>();
    private ProductView mProductView;
    private JSONArray mBinList = new JSONArray();
    private JSONArray mBinWhList = new JSONArray();
    private String mSkuId = "";
    private String mSkuSN = "";
    private String mSn = "";

    private int step = 0;
    private int mInputSupplierId;
    private String defaultBin;
    private Map<String, SkuInfoModel> mSkuInfoMap = new HashMap<>();
    /**
     * Warehouse selector used by showBinList. Only 2 and 3 list warehouse bins, and initPage
     * assigns them from mToBinType.
     */
    private int mWhId = 4;

    private CheckPoId checkPoId;
    private JSONArray mPOItems = new JSONArray();

    private boolean isShelvesAll; //是否整箱上架
    private boolean isInputGys; //是否输入供应商
    private boolean isHaveBatch = false;
    private boolean isInByPO = false; //是否采购入库
    private boolean isLockBin = false;//是否锁定仓位

    /**
     * Only the first entry of mBinList is shown. The bound default bin is shown only when the list
     * is empty. Color.parseColor throws on a malformed color string.
     */
    private void showScanInfo(String color) {
        if (mBinList != null && mBinList.size() > 0) {
            String bin = StringUtil.getString(mBinList.getJSONObject(0),
                    "bin", "");
            if (!StringUtil.isEmpty(bin))
                goodsNoTxt.setText("所在仓位：" + bin);
        } else {
            if (!StringUtil.isEmpty(defaultBin))
                goodsNoTxt.setText("绑定仓位：" + defaultBin);
            else
                goodsNoTxt.setText("请自行选择仓位");
        }

        goodsNoTxt.setTextColor(Color.parseColor(color));
    }

    /**
     * Decides which field takes focus after the given field has been accepted, so it also defines
     * the scan order of each mode.
     */
    private void setNextFocus(String type) {
        if (type.equals("txtPackId")) {
            setFocusAndSetText(skuEdit, "");
        } else if (type.equals("txtSkuId")) {
            // Pack-to-bin skips quantity and goes straight to the bin.
            if (isPackToBin) {
                setFocusAndSetText(binEdit, "");
            } else if (isBySkuSN || isByEach || !mSkuSN.equals("")) {
                if (isInputSn && mSkuInfo.IsSerialNumber && !isBySkuSN) {
                    setFocus(et_input_sn);
                } else {
                    if (StringUtil.isEmpty(mBinName)) {
                        setFocusAndSetText(binEdit, "");
                    } else {
                        setFocusAndSetText(skuEdit, "");
                    }
                }
            } else {
                setFocusAndSetText(qtyEdit, "");
            }
        } else if (type.equals("txtQty")) {
            if (isInputSn && mSkuInfo.IsSerialNumber && !isBySkuSN) {
                setFocusAndSetText(et_input_sn, "");
            } else {
                setFocusAndSetText(binEdit, "");
            }
        } else if (type.equals("txtBin")) {
            // Per-item modes clear the serial state and stay on the current bin for the next
            // piece, while other modes reset the page but keep the order and supplier.
            if (isBySkuSN || isByEach || isSkuInputSn) {
                if (isInputSn && isLockBin && mSkuInfo.IsSerialNumber) {
                    mSn = "";
                    mSkuSN = "";
                    setFocusAndSetText(et_input_sn, "");
                } else {
                    mSn = "";
                    mSkuSN = "";
                    et_input_sn.setText("");
                    setFocus(skuEdit);
                    setFocusAndSetText(skuEdit, "");
                }
                String packQty = packQtyTxt.getText().toString();
                // Per-item mode counts the remaining pieces down by one after each bin scan, so
                // "(5)" becomes "(4)" and "(0)" stays "(0)". Text without a parenthesis is left
                // untouched.
                if (packQty.contains("(")) {
                    int qty = StringUtil.toInt(packQty.replace("(", "").replace(")", ""));
                    if (qty > 0)
                        packQty = "(" + (qty - 1) + ")";
                    else
                        packQty = "(" + qty + ")";
                    packQtyTxt.setText(packQty);
                }
            } else {
                reSetPage(false);
            }
        } else if (type.equals("pack2Edit")) {
            setFocusAndSetText(pack2Edit, "");
        }
    }


    private EditText poidEdit;
    private LinearLayout incount_order_select_btn;

    /**
     * Builds the HTML table of candidate bins and updates the scan hint and the count.
     */
    private void showBinList() {
        binListTxt.setText("");
        List<String> bins = new ArrayList<String>();

        if (mBinList != null && mBinList.size() > 0) {
            String prefixStr = "";
            for (int i = 0; i < mBinList.size(); i++) {
                JSONObject bin = mBinList.getJSONObject(i);
                if (bin.containsKey("bin")) {
                    // Empty bins get a "[空]" prefix.
                    boolean isEmpty = StringUtil.getBooleanValue(bin, "isEmptyBin", false);
                    if (isEmpty)
                        prefixStr = "[空]";
                    else
                        prefixStr = "";
                    if (_WMSSetting.EnableProducedBatch && _WMSSetting.EnableProducedBatchByBin) {
                        String batchInfo = StringUtil.getString(bin, "batchId", "");
                        // Batch details are appended only when the bin has a batchId, and each
                        // value falls back to "-". The "<br/>" tags are line breaks because the
                        // text is rendered as HTML.
                        if (batchInfo.length() > 0)
                            batchInfo = "<br/>" + StringUtil.getString(bin,
                                    "batchId", "-") + " , "
                                    + getEndDate(mSkuId, StringUtil.getString(
                                    bin, "created", "-")) + "<br/>"
                                    + StringUtil.getString(bin, "supplierName",
                                    "-");
                        // With the simplified pack setting, a bin of type "Pack" is marked "存" and
                        // any other non-empty type is marked "拣".
                        if (_WMSSetting.WmsSimplifyPack && bin.containsKey("binType") && !StringUtil.isEmpty(bin.getString("binType")))
                            bins.add(prefixStr + "[" + (bin.getString("binType").equals("Pack") ? "存" : "拣") + "]" + bin.getString("bin") + "(" + bin.getString("qty") + ")" + batchInfo);
                        else
                            bins.add(prefixStr + bin.getString("bin") + "(" + bin.getString("qty") + ")" + batchInfo);
                    } else {
                        if (_WMSSetting.WmsSimplifyPack && bin.containsKey("binType") && !StringUtil.isEmpty(bin.getString("binType")))
                            bins.add(prefixStr + "[" + (bin.getString("binType").equals("Pack") ? "存" : "拣") + "]" + bin.getString("bin") + "(" + bin.getString("qty") + ")");
                        else
                            bins.add(prefixStr + bin.getString("bin") + "(" + bin.getString("qty") + ")");
                    }
                }
            }
        } else {
            if (!StringUtil.isEmpty(defaultBin))
                binListTxt.setText("绑定仓位：" + defaultBin);
            else
                binListTxt.setText("请自行选择仓位");
        }

        if (mBinWhList != null && mBinWhList.size() > 0) {
            for (int i = 0; i < mBinWhList.size(); i++) {
                JSONObject bin = mBinWhList.getJSONObject(i);
                if (bin.containsKey("bin")) {
                    if (_WMSSetting.EnableProducedBatch && _WMSSetting.EnableProducedBatchByBin) {
                        String batchInfo = StringUtil.getString(bin, "batchId", "");
                        if (batchInfo.length() > 0)
                            batchInfo = "<br/>" + StringUtil.getString(bin, "batchId", "-") + " , "
                                    + getProductDate(mSkuId, StringUtil.getString(bin, "created", "-")) + "<br/>"
                                    + StringUtil.getString(bin, "supplierName", "-");
                        // Warehouse bins are only listed for mWhId 2 ("[销]") or 3 ("[进]"), which
                        // initPage sets for the return and in sub-types.
                        if (mWhId == 2) {
                            bins.add("[销]" + bin.getString("bin") + "(" + bin.getString("qty") + ")" + batchInfo);
                        } else if (mWhId == 3) {
                            bins.add("[进]" + bin.getString("bin") + "(" + bin.getString("qty") + ")" + batchInfo);
                        }
                    } else {
                        if (mWhId == 2) {
                            bins.add("[销]" + bin.getString("bin") + "(" + bin.getString("qty") + ")");
                        } else if (mWhId == 3) {
                            bins.add("[进]" + bin.getString("bin") + "(" + bin.getString("qty") + ")");
                        }
                    }
                }
            }
        }
        showTable(bins);


        showScanInfo("#2F4F4F");

        // The count covers every entry in both arrays, including entries with no "bin" key and
        // warehouse entries that are not listed because mWhId is neither 2 nor 3.
        int qty = mBinList.size() + mBinWhList.size();
        moveInTxt.setText("(" + qty + ")");
    }


    private void showTable(List<String> binList) {
        StringBuffer htmlBuffer = new StringBuffer();
        htmlBuffer.append("<table>");

        int no = 3;
        if (_WMSSetting.EnableProducedBatch && _WMSSetting.EnableProducedBatchByBin) {
            no = 2;
        }

        // Bins are laid out three per row, or two per row when batch details are shown, because
        // each cell then carries extra lines. Short rows are padded with empty cells, so 7 bins at
        // three per row give 3 rows and the last holds 1 bin and 2 empty cells.
        for (int i = 0; i < binList.size(); i += no) {
            htmlBuffer.append("<tr>");
            for (int j = 0; j < no; j++) {
                if (i + j < binList.size()) {
                    htmlBuffer.append("<td>" + binList.get(i + j) + "</td>");
                } else {
                    htmlBuffer.append("<td></td>");
                }
            }
            htmlBuffer.append("</tr>");
        }

        htmlBuffer.append("</table>");

        HtmlSpanner htmlSpanner = new HtmlSpanner();
        TableHandler tableHandler = new TableHandler();

        // The table spans 90% of the screen width.
        tableHandler.setTableWidth((int) (screenWidth * 0.9));
        tableHandler.setTextSize(25);
        htmlSpanner.registerHandler("table", tableHandler);
        binListTxt.setText(htmlSpanner.fromHtml(htmlBuffer.toString()));
    }

    private String batchId = "", producedDate = "";

    /**
     * Clears all per-scan state and returns the page to the starting field of the current mode.
     */
    private void reSetPage(boolean isReset) {
        step = 0;
        supplierIdBin = 0;
        isHaveBatch = false;
        isPackToBin = false;
        batchIdBin = "";
        multipleText.setText("");
        multipleText.setTag(0);
        mPackId = "";
        mSkuSNList = new HashSet<Object>();
        mBinList = new JSONArray();
        mBinWhList = new JSONArray();
        mSkuId = "";
        mSkuSN = "";
        batchId = "";
        tv_batch_info.setText("");
        mSn = "";
        producedDate = "";
        // A locked bin survives the reset, so the next item goes to the same bin without scanning
        // it again.
        if (!isLockBin) {
            mBinName = "";
            mBinInfoModel = null;
        }
        packEdit.setText("");
        skuEdit.setText("");
        qtyEdit.setText("");
        pack2Edit.setText("");
        gysEdit.setText("");
        et_input_sn.setText("");
        mProductView.reset();
        et_input_sn.setText("");
        setFocus(packEdit, false);
        setFocus(binEdit, false);
        setFocus(qtyEdit, false);
        setFocus(skuEdit, false);
        setFocus(et_input_sn, false);
        goodsNoTxt.setText("------");
        goodsNoTxt.setTextColor(getResources()
                .getColor(R.color.black_text));
        cleanSkuInfo();
        moveInTxt.setText("(0)");
        packQtyTxt.setText("(0)");
        binListTxt.setText("");
        mProductView.setVisibility(View.GONE);
        gysLayout.setVisibility(View.GONE);
        poidLayout.setVisibility(View.GONE);
        // initPage sets focus itself, so the focus calls below must come after it to have the
        // final say.
        initPage();
        if (isShelvesAll && mType.equals("4"))
            findViewById(R.id.rl_on_shelves_packet).setVisibility(View.VISIBLE);

        // A full reset also clears the purchase order, supplier and remark. A reset after a save
        // keeps them, so scanning can continue on the same order and supplier.
        if (isReset) {
            if (mType.equals("14") || mType.equals("4")) {
                poidLayout.setVisibility(isInByPO ? View.VISIBLE : View.GONE);
                if (isInputGys) {
                    setFocus(et_gys);
                }
            } else {
                poidLayout.setVisibility(View.GONE);
            }
            poidEdit.setText("");
            checkPoId = null;
            mPOItems = new JSONArray();
            et_gys.setText("");
            mInputSupplierId = 0;
            backup_edit.setText("");
            Toast.makeText(this, "重置成功！", Toast.LENGTH_SHORT).show();
        } else {
            if (mType.equals("4")) {
                if (isInByPO) {
                    if (checkPoId == null) {
                        setFocus(poidEdit);
                    } else {
                        setFocus(skuEdit);
                    }
                } else if (isInputGys) {
                    if (isShelvesAll) {
                        setFocus(packEdit);
                    } else {
                        setFocus(skuEdit);
                    }
                }
            } else if (mType.equals("14")) {
                if (isInByPO) {
                    if (checkPoId == null) {
                        setFocus(poidEdit);
                    } else {
                        setFocus(skuEdit);
                    }
                }
            }
        }
        selectSkuBtn.setVisibility(mType.equals("3") ? View.GONE : View.VISIBLE);
        selectSkuBtn.setVisibility(isZu ? View.GONE : View.VISIBLE);
        findViewById(R.id.fromPackQtyLayout).setVisibility(mToBinType.equalsIgnoreCase("bin") ? View.GONE : View.VISIBLE);
    }

    private TextView tv_batch_info;

    /**
     * Applies the title, visible fields and starting focus for mType: "1" has sub-types chosen by
     * mToBinType, "2" is by box, "3" is unique code, and "4"/"14" are quick purchase.
     */
    private void initPage() {
        if (isInit) {
            titleTxt.setText("初始化上架");
        } else {
            if (mType.equals("1")) {
                if (mToBinType.equals("in")) {
                    titleTxt.setText(isZu ? "组合装上架" : "进仓上架");
                    mWhId = 3;
                } else if (mToBinType.equals("return")) {
                    titleTxt.setText(isZu ? "组合装上架" : "销退上架");
                    // Combination packs under "return" keep the current mWhId.
                    if (!isZu)
                        mWhId = 2;
                } else if (mToBinType.equals("defective")) {
                    titleTxt.setText(isZu ? "组合装上架" : "次品上架");
                } else if (mToBinType.equals("bin")) {
                    titleTxt.setText(isZu ? "组合装上架" : "仓位上架");
                } else {
                    titleTxt.setText(isZu ? "组合装上架" : "普通上架");
                }
            } else if (mType.equals("2")) {
                titleTxt.setText("按箱上架");
            } else if (mType.equals("3")) {
                titleTxt.setText("唯一码上架");
                findViewById(R.id.rl_remark).setVisibility(View.GONE);
            } else if (mType.equals("4") || mType.equals("14")) {
                titleTxt.setText("快速采购上架");
                // INVISIBLE keeps the layout space, unlike GONE.
                findViewById(R.id.fromPackQtyLayout).setVisibility(View.INVISIBLE);
                findViewById(R.id.off_sheleves_set_btn).setVisibility(View.VISIBLE);
                saveBtn.setVisibility(mType.equals("14") ? View.VISIBLE : View.GONE);
            }
        }

        if (isInit) {
            packLayout.setVisibility(View.GONE);
            setFocus(skuEdit);
            isByPack = false;
            isBySkuSN = false;
        } else {
            // This also runs on every reset, so a new dispatcher is created and the title's click
            // event is recorded each time.
            trackingDispatcher = new TrackingDispatcher("上架");
            trackingDispatcher.addClickEvent(titleTxt.getText().toString());
            if (mType.equals("1")) {
                packLayout.setVisibility(View.GONE);
                setFocus(skuEdit);
                isByPack = false;
                isBySkuSN = false;
            } else if (mType.equals("2")) {
                packLayout.setVisibility(View.VISIBLE);
                setFocus(packEdit);
                isByPack = true;
                isBySkuSN = false;
            } else if (mType.equals("3")) {
                packLayout.setVisibility(View.GONE);
                qtyLayout.setVisibility(View.GONE);
                zhuTxt.setVisibility(View.INVISIBLE);
                setFocus(skuEdit);
                isByPack = false;
                isBySkuSN = true;
                skuNoTxt.setText("唯一码");
            } else if (mType.equals("4") || mType.equals("14")) {
                packLayout.setVisibility(View.GONE);
                setFocus(skuEdit);
                if (isShelvesAll) {
                    findViewById(R.id.rl_on_shelves_no).setVisibility(View.GONE);
                    findViewById(R.id.on_shelves_num_layout).setVisibility(View.GONE);
                    findViewById(R.id.rl_on_shelves_packet).setVisibility(View.VISIBLE);
                    setBtn.setText("当前:整箱上架");
                    setFocus(pack2Edit);
                } else {
                    findViewById(R.id.rl_on_shelves_no).setVisibility(View.VISIBLE);
                    if (isByEach) {
                        findViewById(R.id.on_shelves_num_layout).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.on_shelves_num_layout).setVisibility(View.VISIBLE);
                    }

                    findViewById(R.id.rl_on_shelves_packet).setVisibility(View.GONE);
                    setBtn.setText("当前:未设定");
                }

                // Later focus calls override earlier ones, so the purchase order field wins over
                // the supplier field, and the supplier field wins over the SKU field.
                if (isInputGys) {
                    findViewById(R.id.layout_gys).setVisibility(View.VISIBLE);
                    if (isShelvesAll)
                        setBtn.setText("当前:整箱上架,输入供应商");
                    else
                        setBtn.setText("当前:输入供应商");
                    // In type 14, once SKU info has been collected, focus is not pulled back to
                    // the supplier field.
                    if (mSkuInfoMap != null && mSkuInfoMap.size() > 0 && mType.equals("14")) {
                    } else {
                        setFocus(et_gys);
                    }
                } else {
                    findViewById(R.id.layout_gys).setVisibility(View.GONE);
                    setFocus(skuEdit);
                }

                if (isInByPO) {
                    setBtn.setText("当前:采购入库");
                    poidLayout.setVisibility(View.VISIBLE);
                    incount_order_select_btn.setVisibility(View.VISIBLE);
                    setFocus(poidEdit);
                } else {
                    poidLayout.setVisibility(View.GONE);
                    incount_order_select_btn.setVisibility(View.GONE);
                }

                // Serial number entry only applies to type 4.
                if (isInputSn && mType.equals("4")) {
                    findViewById(R.id.layout_input_sn).setVisibility(View.VISIBLE);
                    zhuTxt.setClickable(false);
                    if (isInputGys) {
                        setBtn.setText("当前:输入供应商, 录入序列号");
                        setFocus(et_gys);
                    } else {
                        setBtn.setText("当前:录入序列号");
                        setFocus(skuEdit);
                        if (isInByPO) {
                            setBtn.setText("当前:采购入库,录入序列号");
                            poidLayout.setVisibility(View.VISIBLE);
                            incount_order_select_btn.setVisibility(View.VISIBLE);
                            setFocus(poidEdit);
                        } else {
                            poidLayout.setVisibility(View.GONE);
                            incount_order_select_btn.setVisibility(View.GONE);
                        }
                    }
                } else {
                    findViewById(R.id.layout_input_sn).setVisibility(View.GONE);
                    zhuTxt.setClickable(true);
                }

                if (mType.equals("14")) {
                    lockTxt.setVisibility(View.VISIBLE);
                }
            }
        }

        // One-per-scan mode hides the quantity field, and type 4 whole-box mode hides it as well
        // and starts at the box field.
        if (isByEach) {
            zhuTxt.setImageResource(R.drawable.icon_scan_zhu);
        } else {
            zhuTxt.setImageResource(R.drawable.icon_scan_zhu_off);
        }
        if (mType.equals("4")) {
            if (isShelvesAll) {
                qtyLayout.setVisibility(View.GONE);
                setFocus(pack2Edit);
            } else {
                qtyLayout.setVisibility(isByEach ? View.GONE : View.VISIBLE);
            }
        } else
            qtyLayout.setVisibility(isByEach ? View.GONE : View.VISIBLE);
    }


    private int supplierIdBin = 0;
    private String batchIdBin = "";

    private boolean isPackToBin = false;
    private boolean isInit = false;
    private boolean isBySkuSN = false, isByPack = false, isZu = false, isInputSn = false, isSkuInputSn = false;

    private void checkQty(int qty) {

        // Negative quantities are rejected except during initialisation, and zero passes in every
        // mode.
        if (qty < 0 && !isInit) {
            qtyEdit.setText("");
            showToast("入库数量必须大于0");
            return;
        }

        if (qty > StringUtil.MaxInputCount) {
            qtyEdit.setText("");
            showToast(R.string.err_number_out);
            return;
        }

        // With no bin chosen yet, focus moves to the bin field. With a bin already known, for
        // example a locked one, the quantity is saved at once.
        if (StringUtil.isEmpty(mBinName))
            setNextFocus("txtQty");
        else
            save(qty, 2);
    }

    private void toBin() {
        String binName = binEdit.getText().toString().trim();
        if (StringUtil.isEmpty(binName)) {
            showToast("请扫描仓位");
            return;
        }

        mBinName = binName;
        // Whole-box quick purchase (type 4 with isShelvesAll) only records the bin here, and the
        // quantity field is not read.
        if (!(isShelvesAll && mType.equals("4"))) {
            int qty = StringUtil.toInt(qtyEdit.getText().toString());
            save(qty, 3);
        }
    }

}
