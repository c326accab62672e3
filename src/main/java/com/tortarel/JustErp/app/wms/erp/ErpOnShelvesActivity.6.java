package com.tortarel.JustErp.app.wms.erp;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ProductView;
import com.tortarel.JustErp.app.wms.model.ScanModel;
import com.tortarel.JustErp.app.wms.model.onshelves.BinInfoModel;
import com.tortarel.JustErp.app.wms.model.onshelves.SkuInfoModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ErpOnShelvesActivity extends ErpBaseActivity {


    /**
     * Selects which group of putaway setting keys applies: "4" uses the plain keys, "14" the "_v2"
     * keys.
     */
    private String mType = ""; //4/14
    private String mToBinType = "";
    private EditText pack2Edit, binEdit, skuEdit, gysEdit, et_gys;
    private TextView txt_on_sheleves_position, setBtn;
    private LinearLayout incount_order_select_btn;

    private View packLayout, gysLayout, qtyLayout, poidLayout,layout_sn_check;
    private String mBinName = "", lastSkuid = "", lastBin = "";
    private String batchId = "", producedDate = "";
    private int step = 0;
    private int supplierId;
    private String supplierName = "";
    private ProductView mProductView;
    /**
     * The supplier and batch already recorded on the bin for the current item. They are compared
     * against the newly chosen batch before putaway.
     */
    private int supplierIdBin = 0, mInputSupplierId;
    private String batchIdBin = "";

    private Map<String, SkuInfoModel> mSkuInfoMap = new HashMap<>();
    /**
     * Overwritten by wh_id of the putaway type the user picks.
     */
    private int mWhId = 4;
    private boolean isLockBin = false;
    private boolean isZu = false;
    private boolean isShelvesAll;
    private boolean isInputGys = false;
    private boolean isHaveBatch = false;
    private boolean isChooseSkuCode = false;
    private ImageView lockTxt;
    private BinInfoModel mBinInfoModel;
    private String defaultBin;
    private JSONArray onShelvesTypeArr;
    private boolean isInputSn = false;
    private EditText poidEdit;
    private boolean isChecked = false;
    private boolean isInByPO = false;


    private void saveAll(List<Object> para) {
        // isCombine sends the current isZu flag with every whole-box putaway.
        JustRequestUtil.post(ErpOnShelvesActivity.this,
                "/app/wms/ToPack/ToBin.aspx?isCombine=" + isZu,
                "PurchaseAutoInAndToBinPlus", para,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(Object result, String msg) {
                        try {
                            JSONObject json = JSONObject.parseObject(result.toString());
                            // A reply that parses to null is reported as a failure and the user is
                            // asked to rescan the box. Nothing is cleared.
                            if (json == null) {
                                DialogJst.showError(mBaseActivity, "返回信息解析失败，请重新扫箱号。[PurchaseAutoInAndToBinPlus]", 4);
                                return;
                            }
                            playEnd();
                            Toast.makeText(ErpOnShelvesActivity.this, "上架成功！",
                                    Toast.LENGTH_SHORT).show();

                            pack2Edit.setText("");
                            // A locked bin keeps its bin entry between boxes, so only the box
                            // field is cleared.
                            if (!isLockBin) {
                                binEdit.setText("");
                                mBinName = "";
                            }
                            setNextFocus("pack2Edit");
                        } catch (Exception e) {
                            // Any error while handling the reply clears the box field and returns
                            // focus to it, the same as a request failure.
                            pack2Edit.setText("");
                            setFocus(pack2Edit);
                            DialogJst.showError(mBaseActivity, e, 4);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        pack2Edit.setText("");
                        setFocus(pack2Edit);
                        DialogJst.showError(mBaseActivity, msg, 3);
                    }
                });
    }

    /**
     * Returns true only when a previous sku and bin are both remembered and a code was scanned.
     * The code must then match the last sku ignoring case, or the bin must be locked, in which
     * case any sku matches.
     */
    private boolean checkLastSku(String skuCode) {
        if (StringUtil.isEmpty(lastSkuid)) return false;
        if (StringUtil.isEmpty(lastBin)) return false;
        if (StringUtil.isEmpty(skuCode)) return false;

        if (skuCode.equalsIgnoreCase(lastSkuid)) {
            return true;
        } else {
            if (isLockBin) return true;
        }

        return false;
    }

    /**
     * The lock state is stored as the string "true" or "false". Remembered sku, bin and cached
     * bin/sku info are cleared so nothing from the other lock mode is reused.
     */
    private void setLockBinTxt(boolean isLock) {
        if (isLock) {
            lockTxt.setImageResource(R.drawable.lock_bin_on);
        } else {
            lockTxt.setImageResource(R.drawable.lock_bin_off);
        }
        lockTxt.setVisibility(View.VISIBLE);
        isLockBin = isLock;
        mSp.addJustSetting("ErpOnShelvesLockBin", String.valueOf(isLockBin));

        resetLockBin();
        reSetPage(false);
    }

    /**
     * Drops the cached sku and bin lookups along with the remembered bin, so the next scan queries
     * fresh data.
     */
    private void resetLockBin() {
        lastSkuid = "";
        lastBin = "";
        binEdit.setText("");
        mBinName = "";

        defaultBin = "";
        mSkuInfoMap.clear();
        mBinInfoModel = null;
    }


    //解析扫描内容中的箱号，解析失败时直接按原内容处理
    private String getPackId(String code) {
        // A scan that is JSON with pack_id uses that field. Any parse failure, including a null
        // result, falls back to the raw scanned text.
        try {
            ScanModel scan = JSON.parseObject(code,ScanModel.class);
            return formatPackId(scan.pack_id);
        }catch (Exception e){
            e.printStackTrace();
        }
        return formatPackId(code);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch below reads data, so results that are not OK are dropped before any request
        // code is checked.
        if (resultCode != RESULT_OK) return;
        if(requestCode == 205){
            //采购单
            String poId=data.getStringExtra("poId");
            if(!StringUtil.isEmpty(poId)){
                poidEdit.setText(poId);
                setFocus(poidEdit);
                // The Enter key is sent from a worker thread because Instrumentation's synchronous
                // key injection cannot run on the main thread. The 500 ms pause lets poidEdit take
                // focus first, so the synthetic Enter runs that field's normal order lookup as if
                // the user had pressed it.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Instrumentation inst = new Instrumentation();
                        inst.sendKeyDownUpSync(KeyEvent.KEYCODE_ENTER);
                    }
                }).start();
            }

        }else if (requestCode == 301) {
            //供应商返回
            String supplier_code = data.getStringExtra("supplyCode");
            String supplier_name = data.getStringExtra("name");
            // supplyId arrives as a string and is parsed to int. A non-numeric value throws here.
            int supplier_id = Integer.valueOf(data.getStringExtra("supplyId"));
            searchGys(supplier_id, supplier_name, supplier_code);
        } else if (requestCode == 105) {
            if (data == null) return;
            String getSuiteno = data.getStringExtra("skuid");
            if (!StringUtil.isEmpty(getSuiteno)) {
                skuEdit.setText(getSuiteno);
                // Marks that the sku came from the picker rather than from a scan.
                isChooseSkuCode = true;
                doSkuEnter(getSuiteno, "");
            }
        } else if (requestCode == 110) {
            if (data != null) {
                Bundle b = data.getExtras();
                // A result without produced_date is ignored entirely, and the current batch, date
                // and supplier stay as they were.
                if (b == null || StringUtil.isEmpty(b.getString("produced_date"))) {
                    return;
                }
                batchId = b.getString("batch_id");
                producedDate = b.getString("produced_date");
                supplierId = b.getInt("supplier_id");
                supplierName = b.getString("supplier_name");
                gysEdit.setText(supplierName);
                // With ENDDATE_PRODUCTDATE on, the product view shows the end date instead of the
                // production date. producedDate itself is still stored.
                if(mSp.getJustSettingBoolean("ENDDATE_PRODUCTDATE", false)){
                    mProductView.setValue(batchId, b.getString("end_date"));
                }else{
                    mProductView.setValue(batchId, producedDate);
                }


                // step is set to 1 before the checks below, so the step == 1 tests in this block
                // always pass here.
                step = 1;
                boolean isChangeYield = true;
                String yieldMsg = "";
                // When the supplier row is visible, both supplier and production batch are
                // compared with what the bin already holds. Otherwise only the batch is compared.
                // Batch ids compare case-insensitively. For example, supplierId 12 against
                // supplierIdBin 12 with batch "A" against "b" gives the batch-only message. Any
                // difference asks before overwriting, and no difference goes straight to toBin().
                if (gysLayout.getVisibility() == View.VISIBLE) {
                    if (step == 1 && isHaveBatch && (supplierId != supplierIdBin || !batchIdBin.equalsIgnoreCase(batchId))) {
                        if(supplierId != supplierIdBin && !batchIdBin.equalsIgnoreCase(batchId)){
                            yieldMsg = "输入的生产批次号和供应商与仓位上该商品已存在的生产批次号和供应商不同，是否确认覆盖?";
                        }else if(supplierId == supplierIdBin && !batchIdBin.equalsIgnoreCase(batchId)){
                            yieldMsg = "输入的生产批次号与仓位上该商品已存在的生产批次号不同，是否确认覆盖?";
                        }else if(supplierId != supplierIdBin && batchIdBin.equalsIgnoreCase(batchId)){
                            yieldMsg = "输入的供应商与仓位上该商品已存在的供应商不同，是否确认覆盖?";
                        }
                    } else {
                        isChangeYield = false;
                    }
                } else {
                    if (step == 1 && isHaveBatch && !batchIdBin.equalsIgnoreCase(batchId)) {
                        yieldMsg = "输入的生产批次号与仓位上该商品已存在的生产批次号不同，是否确认覆盖?";
                    } else {
                        isChangeYield = false;
                    }
                }

                if (isChangeYield) {
                    showConfirmWindow(yieldMsg);
                } else {
                    toBin();
                }
            }
        }else if (requestCode == 101) {
            if (data == null) return;
            // The picker returns the index as a string.
            int index = StringUtil.toInt(data.getStringExtra("index"));
            // index is the row picked from onShelvesTypeArr. Its key, wh_id and type replace the
            // current putaway mode, so the page is rebuilt and reset.
            JSONObject json =onShelvesTypeArr.getJSONObject(index);
            txt_on_sheleves_position.setText("当前:"+json.getString("text"));
            mToBinType = json.getString("key");
            mWhId = json.getIntValue("wh_id");
            mType =json.getString("type");
            initPage();
            reSetPage(true);
        } else if (requestCode == 100) {
            //上架设置返回
            if (mType.equalsIgnoreCase("4")) {
                // The "changed" flags must be taken before the fields are overwritten from
                // settings. They decide whether reSetPage runs, so the current scan survives a
                // settings round trip that changed nothing relevant.
                boolean inByPOChanged = isInByPO != mSp.getJustSettingBoolean("setting_input_putaway_orders", false);
                boolean shelvesAllChanged = isShelvesAll != mSp.getJustSettingBoolean("shelves_setting_is_all", false);
                boolean inputSnChanged = isInputSn != mSp.getJustSettingBoolean("shelves_setting_input_sn", false);
                isInByPO = mSp.getJustSettingBoolean("setting_input_putaway_orders", false);
                isShelvesAll = mSp.getJustSettingBoolean("shelves_setting_is_all", false);
                isInputGys = mSp.getJustSettingBoolean("setting_input_gys", false);
                // Serial-number input needs both the warehouse setting GetSeriesNumberSku and the
                // local switch.
                isInputSn = _WMSSetting.GetSeriesNumberSku
                        && mSp.getJustSettingBoolean("shelves_setting_input_sn", false);
                isChecked = mSp.getJustSettingBoolean("shelves_setting_sn_check", false);
                layout_sn_check.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                zhuTxt.setClickable(!isInputSn);
                // Serial-number mode forces per-item scanning. The quantity row is hidden and
                // zhuTxt is made unclickable so it cannot be switched back.
                if (isInputSn) {
                    isByEach = true;
                }
                qtyLayout.setVisibility(isByEach ? View.GONE : View.VISIBLE);
                findViewById(R.id.layout_input_sn).setVisibility(isInputSn ? View.VISIBLE : View.GONE);
                if (isShelvesAll) {
                    poidLayout.setVisibility(View.GONE);
                    incount_order_select_btn.setVisibility(View.GONE);
                    findViewById(R.id.rl_on_shelves_no).setVisibility(View.GONE);
                    findViewById(R.id.on_shelves_num_layout).setVisibility(View.GONE);
                    findViewById(R.id.rl_on_shelves_packet).setVisibility(View.VISIBLE);
                    setBtn.setText("当前:整箱上架");
                    if (isInputGys) {
                        findViewById(R.id.layout_gys).setVisibility(View.VISIBLE);
                        if (isShelvesAll) {
                            setBtn.setText("当前:整箱上架,输入供应商");
                        } else {
                            setBtn.setText("当前:输入供应商");
                        }
                        et_gys.setText("");
                        setFocus(et_gys);
                    } else {
                        findViewById(R.id.layout_gys).setVisibility(View.GONE);
                        setFocus(pack2Edit);
                        if (shelvesAllChanged || inputSnChanged) {
                            reSetPage(false);
                        }
                    }
                } else {
                    findViewById(R.id.rl_on_shelves_no).setVisibility(View.VISIBLE);
                    findViewById(R.id.on_shelves_num_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.rl_on_shelves_packet).setVisibility(View.GONE);
                    packLayout.setVisibility(View.GONE);
                    setBtn.setText("当前:未设定");
                    if (isInputGys && !isInputSn) {
                        poidLayout.setVisibility(View.GONE);
                        incount_order_select_btn.setVisibility(View.GONE);
                        findViewById(R.id.layout_gys).setVisibility(View.VISIBLE);
                        setBtn.setText("当前:输入供应商");
                        et_gys.setText("");
                        setFocus(et_gys);
                    } else if (isInputGys & isInputSn) {
                        poidLayout.setVisibility(View.GONE);
                        incount_order_select_btn.setVisibility(View.GONE);
                        findViewById(R.id.layout_gys).setVisibility(View.VISIBLE);
                        setBtn.setText("当前:输入供应商, 录入序列号");
                        et_gys.setText("");
                        setFocus(et_gys);
                        // Modes with serial-number input always reset the page. The other modes
                        // reset only when a relevant setting changed.
                        reSetPage(false);
                    } else if (!isInputGys & isInputSn) {
                        findViewById(R.id.layout_gys).setVisibility(View.GONE);
                        setBtn.setText("当前:录入序列号");
                        setFocus(skuEdit);
                        reSetPage(false);
                        if (isInByPO) {
                            poidLayout.setVisibility(View.VISIBLE);
                            incount_order_select_btn.setVisibility(View.VISIBLE);
                            setBtn.setText("当前:采购入库,录入序列号");
                        } else {
                            poidLayout.setVisibility(View.GONE);
                            incount_order_select_btn.setVisibility(View.GONE);
                        }
                    } else {
                        findViewById(R.id.layout_gys).setVisibility(View.GONE);
                        setFocus(skuEdit);
                        if (shelvesAllChanged || inputSnChanged || inByPOChanged) {
                            reSetPage(false);
                        }
                        if (isInByPO) {
                            poidLayout.setVisibility(View.VISIBLE);
                            incount_order_select_btn.setVisibility(View.VISIBLE);
                            setBtn.setText("当前:采购入库");
                        } else {
                            poidLayout.setVisibility(View.GONE);
                            incount_order_select_btn.setVisibility(View.GONE);
                        }
                    }
                }
            } else if (mType.equalsIgnoreCase("14")) {
                // Type "14" reads the "_v2" setting keys and never enables serial-number input.
                boolean inByPOChanged = isInByPO != mSp.getJustSettingBoolean("setting_input_putaway_orders_v2", false);
                boolean shelvesAllChanged = isShelvesAll != mSp.getJustSettingBoolean("shelves_setting_is_all_v2", false);
                isShelvesAll = mSp.getJustSettingBoolean("shelves_setting_is_all_v2", false);
                isInputGys = mSp.getJustSettingBoolean("setting_input_gys_v2", false);
                isInByPO = mSp.getJustSettingBoolean("setting_input_putaway_orders_v2", false);
                isInputSn = false;
                zhuTxt.setClickable(true);
                qtyLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.layout_input_sn).setVisibility(View.GONE);
                if (isShelvesAll) {
                    poidLayout.setVisibility(View.GONE);
                    incount_order_select_btn.setVisibility(View.GONE);
                    findViewById(R.id.rl_on_shelves_no).setVisibility(View.GONE);
                    findViewById(R.id.on_shelves_num_layout).setVisibility(View.GONE);
                    findViewById(R.id.rl_on_shelves_packet).setVisibility(View.VISIBLE);
                    setBtn.setText("当前:整箱上架");
                    if (isInputGys) {
                        findViewById(R.id.layout_gys).setVisibility(View.VISIBLE);
                        setBtn.setText("当前:整箱上架,输入供应商");
                        et_gys.setText("");
                        setFocus(et_gys);
                    } else {
                        findViewById(R.id.layout_gys).setVisibility(View.GONE);
                        setFocus(pack2Edit);
                        if (shelvesAllChanged) {
                            reSetPage(false);
                        }
                    }
                } else {
                    findViewById(R.id.rl_on_shelves_no).setVisibility(View.VISIBLE);
                    findViewById(R.id.on_shelves_num_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.rl_on_shelves_packet).setVisibility(View.GONE);
                    packLayout.setVisibility(View.GONE);
                    setBtn.setText("当前:未设定");
                    if (isInputGys && !isInputSn) {
                        poidLayout.setVisibility(View.GONE);
                        incount_order_select_btn.setVisibility(View.GONE);
                        findViewById(R.id.layout_gys).setVisibility(View.VISIBLE);
                        setBtn.setText("当前:输入供应商");
                        et_gys.setText("");
                        setFocus(et_gys);
                    } else if (isInputGys & isInputSn) {
                        poidLayout.setVisibility(View.GONE);
                        incount_order_select_btn.setVisibility(View.GONE);
                        findViewById(R.id.layout_gys).setVisibility(View.VISIBLE);
                        setBtn.setText("当前:输入供应商, 录入序列号");
                        et_gys.setText("");
                        setFocus(et_gys);
                        reSetPage(false);
                    } else if (!isInputGys & isInputSn) {
                        findViewById(R.id.layout_gys).setVisibility(View.GONE);
                        setBtn.setText("当前:录入序列号");
                        setFocus(skuEdit);
                        reSetPage(false);
                        if (isInByPO) {
                            poidLayout.setVisibility(View.VISIBLE);
                            incount_order_select_btn.setVisibility(View.VISIBLE);
                            setBtn.setText("当前:采购入库,录入序列号");
                        } else {
                            poidLayout.setVisibility(View.GONE);
                            incount_order_select_btn.setVisibility(View.GONE);
                        }
                    } else {
                        findViewById(R.id.layout_gys).setVisibility(View.GONE);
                        setFocus(skuEdit);
                        if (shelvesAllChanged || inByPOChanged) {
                            reSetPage(false);
                        }
                        if (isInByPO) {
                            poidLayout.setVisibility(View.VISIBLE);
                            incount_order_select_btn.setVisibility(View.VISIBLE);
                            setBtn.setText("当前:采购入库");
                        } else {
                            poidLayout.setVisibility(View.GONE);
                            incount_order_select_btn.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the chosen supplier both as the current supplier and as mInputSupplierId. Focus then
     * moves to the box field in whole-box mode, or the sku field otherwise.
     */
    private void searchGys(int supplierId, String supplierName, String supplierCode) {
        try {
            this.supplierId=supplierId;
            mInputSupplierId = supplierId;
            et_gys.setText(supplierName);
            if(isShelvesAll){
                setFocus(pack2Edit);
            }else{
                setFocus(skuEdit, true);
            }

        } catch (Exception ex) {
            DialogJst.showError(mBaseActivity, ex, 3);
            et_gys.setText("");
            setFocus(et_gys, true);
        }
    }


}
