package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ProductView;
import com.tortarel.JustErp.app.wms.model.CheckPoId;
import com.tortarel.JustErp.app.wms.model.onshelves.SkuInfoModel;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.WaveSound;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shelving screen: a scanned SKU is looked up, its candidate bins are fetched, and the collected
 * items are submitted to one bin in a single request.
 */
public class ErpOnShelvesActivity extends ErpBaseActivity {
    private String mType = "";
    private String mToBinType = "";
    private String mPackId = "";
    private EditText skuEdit;
    private EditText gysEdit;
    private EditText backup_edit;
    private ProductView mProductView;
    private TextView multipleText;
    private JSONArray mBinList = new JSONArray();
    private JSONArray mBinWhList = new JSONArray();
    private Map<String, SkuInfoModel> mSkuInfoMap = new HashMap<String, SkuInfoModel>();
    private int mWhId = 4;
    private String mProductionBatchFormat = "";
    private boolean isBySkuSN = false;
    private boolean isZu=false;
    private boolean mIsEnableProductionBatch = false;
    private boolean isChooseSkuCode = false;
    private boolean isEndDate=false;
    private boolean isSkuInputSn = false;
    private int mInputSupplierId;
    private boolean isInByPO = false;
    private CheckPoId checkPoId;
    
    /**
     * Runs the SKU lookup and routes the result: a picker for several codes, a confirm for
     * disabled items, a block on missing shelf life, or straight to doSkuScanSuccess.
     */
    private void doSkuEnter (final String skuId, final String skuKey)
    {
		CommonRequest.getSkuImg(skuId, skuKey, this, new Handler()
		{
			@Override
			public void handleMessage (Message msg)
			{
				AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
				if (ajaxInfo.IsSuccess)
				{
					final SkuInfo skuInfo = (SkuInfo) ajaxInfo.Obj;

					// When a scan matches more than one SKU code, the picker opens under request
					// code 105 and this scan stops here. isChooseSkuCode skips the picker once and
					// is cleared below, so the next scan can show it again.
					if (skuInfo.skuCodeItems != null && skuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("skuCodeItems", skuInfo.skuCodeItems.toJSONString());
						intent.putExtras(bundle);
						intent.setClass(ErpOnShelvesActivity.this, ErpSkuListActivity.class);
						startActivityForResult(intent,105);
						setFocusAndSetText(skuEdit,"");
						return;
					}

					isChooseSkuCode = false;
					if (_WMSSetting.EnableProducedBatch)
					{
						mIsEnableProductionBatch = skuInfo.IsEnableProductionBatch;
						mProductionBatchFormat = skuInfo.ProductionBatchFormat;
					}
					// A disabled product ("-1") is only a warning. Confirming continues with this
					// SKU, and cancelling just clears the input.
					if (skuInfo.EnableString.equals("-1"))
					{
						WaveSound.getInstance().playSkuForbidNoMax(mBaseContext);
						DialogJst.sendConfrimMessage(mBaseActivity, "商品禁用,是否继续操作？", new Handler()
						{
							@Override
							public void handleMessage (Message msg)
							{
								super.handleMessage(msg);
								// On this path isZu still holds the previous scan's value, so the
								// combine check in doSkuScanSuccess can reject this SKU.
								doSkuScanSuccess(skuInfo);
							}
						}, new  Handler(){
							@Override
							public void handleMessage(Message msg){
								super.handleMessage(msg);
								skuEdit.setText("");
							}
						});
					}
					else if (isEndDate&&_WMSSetting.EnableProducedBatch&&skuInfo.IsEnableProductionBatch&&skuInfo.ShelfLife==0)
					{
						DialogJst.showError(mBaseActivity,"请先设置保质期",3);
						mProductView.setDate("");
					}
					else
					{
						// isZu is set from this same SKU right before doSkuScanSuccess, so its
						// combine check cannot fail on this branch.
						isZu=skuInfo.sku_type.equalsIgnoreCase("combine");
						isSkuInputSn = skuInfo.isSn;
						// Type "3" accepts the scan only when isSkuSN passes or the SKU itself is
						// serial-numbered.
						if (mType.equalsIgnoreCase("3"))
						{
							if(!isSkuSN(skuId,"")&&!skuInfo.isSn)
								showToast("请扫描唯一码");
							else
								doSkuScanSuccess(skuInfo);
						}
						else
							doSkuScanSuccess(skuInfo);

					}
				}
				else
				{
					DialogJst.showError(mBaseActivity, (ajaxInfo.ErrorMsg == null ? "商品信息不存在" : ajaxInfo.ErrorMsg), 3);
					skuEdit.setText("");
				}
			}
		});
		
    }

    private void doSkuScanSuccess(SkuInfo mSkuInfo){
        // Once a combine SKU has set isZu, a non-combine SKU is refused until isZu is reset.
        if(isZu && !mSkuInfo.sku_type.equalsIgnoreCase("combine")){
            DialogJst.showError(mBaseActivity,
                    mSkuInfo.SkuId + "非组合装商品", 2);
            skuEdit.setText("");
            return;
        }
        this.mSkuInfo = mSkuInfo;
        isBySkuSN = mSkuInfo.IsSkuSN;
        // The GetSeriesNumberSku setting forces serial-number handling for serial SKUs, even when
        // IsSkuSN is false.
        if (_WMSSetting.GetSeriesNumberSku && mSkuInfo.isSn) {
            isBySkuSN = true;
        }
        mProductView.setBatchEnableAndFormat(mSkuInfo.IsEnableProductionBatch, mSkuInfo.ProductionBatchFormat);
        // With sub-packs, the pack size is shown and stored as a tag, for example SubPackQty 6
        // gives "X 6". ScanSkuId is replaced by SkuId, so the bin lookup uses the SKU id and not
        // the scanned code.
        if(_WMSSetting.ProducedBatchSkuPack && mSkuInfo.SubPackQty>0){
            multipleText.setText("X "+mSkuInfo.SubPackQty);
            multipleText.setTag(mSkuInfo.SubPackQty);
            mSkuInfo.ScanSkuId = mSkuInfo.SkuId;
            skuEdit.setText(mSkuInfo.ScanSkuId);
        }
        checkSkuEdit(mSkuInfo.ScanSkuId,mSkuInfo.SkuId);
    }

    /**
     * 根据商品条码获取仓位信息
     */
    private void checkSkuEdit(String keyString,int skuId) {
        String subUrl = "/app/wms/ToPack/ToBin.aspx?default_pack_type=" + mToBinType + "&type=&isCombine=" + isZu;
        List<Object> dataList = new ArrayList<Object>();
        dataList.add(keyString);
        // The serial path is used only outside warehouses 2 and 3 and sends mPackId. Every other
        // case sends mWhId instead.
        if (isBySkuSN && mWhId != 2 && mWhId != 3) {
            dataList.add(mPackId);
            CommonRequest.getCommonRequest(subUrl, "GetSkuBinInfo", dataList, this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Bundle bundle = msg.getData();
                    try {
                        JSONObject resultJsonObj = JSONObject.parseObject(bundle.getString("returnValue"));
                        mBinWhList = resultJsonObj.getJSONArray("sku_bin_items");
                        if (resultJsonObj.containsKey("sku_empty_bin")) {
                            mBinList.add(resultJsonObj.getJSONObject("sku_empty_bin"));
                        }
                        showBinList();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

        } else {
            dataList.add(mWhId);
            post(subUrl, "GetSkuDefectiveBin", dataList, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                    try {
                        JSONObject resultJsonObj = (JSONObject) ajaxInfo.Obj;
                        mBinWhList = resultJsonObj.getJSONArray("sku_bin_items");
                        // Only the first empty bin is appended, so it shows after the SKU's own
                        // bins.
                        if (resultJsonObj.containsKey("sku_empty_bin") && resultJsonObj.getJSONArray("sku_empty_bin").size() > 0) {
                            mBinWhList.add(resultJsonObj.getJSONArray("sku_empty_bin").get(0));
                        }
                        showBinList();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });
        }
    }

    // 全部上架
    private void saveAll() {
        if (mSkuInfoMap.size() == 0) {
            DialogJst.showError(this, "上架数据为空!", 2);
            return;
        }

        JSONObject postJObject = new JSONObject();
        // Every item is filed under the bin of whichever entry the HashMap yields first. The items
        // are therefore expected to share one bin.
        postJObject.put("BinName", (mSkuInfoMap.values().iterator().next()).bin);
        postJObject.put("FastType", "1");
        postJObject.put("Remark", backup_edit.getText().toString());
        postJObject.put("Items", mSkuInfoMap.values());
        if (isInByPO) {
            // When stocking in by PO without a checked PO, neither poId nor supplierId is sent.
            if (checkPoId != null) {
                postJObject.put("poId", checkPoId.getPo_id());
                postJObject.put("supplierId", checkPoId.getSupplier_id());
            }
        } else {
            // mInputSupplierId is 0 if it was never set.
            postJObject.put("supplierId", mInputSupplierId);
        }
        List<Object> dataList = new ArrayList<Object>();
        dataList.add(postJObject.toJSONString());
        JustRequestUtil.post(this, "/app/wms/ToPack/ToBin.aspx", "BatchFastToBin", dataList, new RequestCallBack() {
            @Override
            public void onSuccess(Object value, String json) {
                playEnd();
                Toast.makeText(ErpOnShelvesActivity.this, "商品上架成功！", Toast.LENGTH_SHORT).show();
                reSetPage(true);
            }

            @Override
            public void onFailure(int code, String json) {
                DialogJst.showError(mBaseActivity, json, 3);
            }
        });
    }

    protected View v;
    protected MPopWindow mMPopWindow;

    protected void showConfirmWindow(String content) {
        // The keyboard is hidden first so it does not cover the popup.
        hideInputSoft(gysEdit);
        if (mMPopWindow == null) {
            v = getLayoutInflater().inflate(R.layout.popu_confirm_weight, null);
            mMPopWindow = new MPopWindow(v, this);
            TextView textAlert = (TextView) v.findViewById(R.id.text_content);
            textAlert.setText(content);
            // 点击确定按钮,上架并关闭弹窗
            v.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toBin();
                    mMPopWindow.dismiss();
                }
            });

            v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mMPopWindow.dismiss();
                }
            });
            v.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mMPopWindow.dismiss();
                }
            });
        } else {
            // Both branches inflate a fresh view and popup, so each call shows the new content
            // with new listeners.
            v = getLayoutInflater().inflate(R.layout.popu_confirm_weight, null);
            mMPopWindow = new MPopWindow(v, this);
            TextView textAlert = (TextView) v.findViewById(R.id.text_content);
            textAlert.setText(content);
            // 点击确定按钮,上架并关闭弹窗
            v.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toBin();
                    mMPopWindow.dismiss();
                }
            });
            v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mMPopWindow.dismiss();
                }
            });
            v.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mMPopWindow.dismiss();
                }
            });
        }
        mMPopWindow.showPop(v, Gravity.CENTER, 0, 0);
    }

	@Override
	public String getEachTag() {
		return "ON_SHELVES_EACH";
	}
}
