package com.tortarel.JustErp.app.wms.erp.incount.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.WeightInputView;
import com.tortarel.JustErp.app.wms.erp.photosearch.helper.PhotoSearchHelper;
import com.tortarel.JustErp.app.wms.model.EchoSnsModel;
import com.tortarel.JustErp.app.wms.model.PrintBinListModel;
import com.tortarel.JustErp.app.wms.model.ScanModel;
import com.tortarel.JustErp.app.wms.presenters.instore.MinLifecyclePresent;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesPrint;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.PrintUtil;
import com.tortarel.JustErp.lib.style.view.MRelativeLayout;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class ErpInCountToPackActivity extends ErpBaseActivity implements
        View.OnClickListener {

	private MRelativeLayout mLayoutChooseExp;
	private TextView mTvLoadPurchase;
    private RelativeLayout mLayoutPrint;
    private ImageView bthPrintIcon;
    private View convert;
    private View selectSkuBtn;
    private WeightInputView mWeightInputView;
    private Bitmap img = null;
	/**
	 * Keys are SKU ids with remaining quantities and are matched case-insensitively.
	 */
	private JSONObject mUnIoItems = new JSONObject();
	private JSONArray mScanItems = new JSONArray();
	private String mPackId = "";
	private String mBatchId = "";
	private long mQcId = 0;
	private int mSupplierId = 0;
	/**
	 * 允许超收的商品列表
	 */
	private List<String> allowOverInSkuList = null;
	/**
	 * The current unique code, removed from rows when its scan is rejected.
	 */
	private String mSn = "";
	private boolean isInByPO = false;// 采购单入库
	private boolean isInByMuch = false;// 整数多入
	private boolean isInputQc = false;// 启用QC
	private boolean isInByOldPack = false;// 旧箱入库
	private boolean isInSupplier = false;// 供应商入库
	private boolean isInProduct = false;// 生产入库
	private boolean isDeliveryNo = false;// 发货订单入库
	private boolean isScanSkuSn = false;// 扫描商品编码
	private boolean isInputSn = false;// 扫描唯一码
	private boolean isChecked = false;
    private boolean isDefaultNum = false; // 启用默认主件数量
	private boolean recordPrice = true; //扫描入库明细是否显示录入价格，默认显示
    private boolean isScanPrint = true; //扫描入库明细是否显示打印，默认显示
    /**
     * Sent as "count" to the duplicate list screen.
     */
    BigDecimal total = BigDecimal.ZERO;

	private void initPage() {
		setFocus(skuEdit, true);
		if (isInByMuch) {
			setFocus(packEdit);
			packQtylayout.setVisibility(View.VISIBLE);
		} else {
			packQtylayout.setVisibility(View.GONE);
		}
		zhuTxt.setEnabled(!isInputSn);
		zhuTxt.setImageResource(isByEach ? R.drawable.icon_scan_zhu
				: R.drawable.icon_scan_zhu_off);
		qtylayout.setVisibility(isByEach ? View.GONE : View.VISIBLE);
		// In per-item mode the quantity row shows only with a default count, taken from stored
		// settings. This block decides the final visibility.
		if (isByEach) {
            // 逐件入库时，仅在启用默认数量时显示数量输入框
            if (isDefaultNum) {
                qtyEdit.setText(mSp.getString("warehouseEntryZhuJianCount"));
                qtylayout.setVisibility(View.VISIBLE);
            } else {
                qtylayout.setVisibility(View.GONE);
            }
		} else {
			qtylayout.setVisibility(View.VISIBLE);
		}

		if (!isInByMuch) {
			setFocus(packEdit);
			packlayout.setVisibility(View.VISIBLE);
		} else {
			packlayout.setVisibility(View.GONE);
			setFocus(skuEdit);
		}

		if (isInputQc) {
			if (!isInByPO) {
				setFocus(qcEdit);
			}else{
				setFocus(qcEdit, false);
			}
			qcLayout.setVisibility(View.VISIBLE);
		} else {
			qcLayout.setVisibility(View.GONE);
		}
		if (isInByPO) {
			setFocus(poEdit);
			polayout.setVisibility(View.VISIBLE);
			// Loading purchase items needs AddNotInItems and is hidden for production or pack
			// batches.
			mTvLoadPurchase.setVisibility(_WMSSetting.AddNotInItems && !isProBatchOrPackBatch() ? View.VISIBLE : View.GONE);
		} else {
			polayout.setVisibility(View.GONE);
			mTvLoadPurchase.setVisibility(View.GONE);
		}
		//显示扫唯一码
		layout_input_sn.setVisibility(isInputSn ? View.VISIBLE : View.GONE);
		// The unique-code check row needs both unique-code input and isChecked.
		layout_sn_check.setVisibility(isInputSn && isChecked ? View.VISIBLE : View.GONE);
		packEdit.setHint(isInByOldPack ? "输入箱号" : "新建箱则直接按回车");
		if (isInSupplier && !isInByPO) {
			setFocus(gycEdit);
			gyclayout.setVisibility(View.VISIBLE);
		} else {
			gyclayout.setVisibility(View.GONE);
		}

		if (isInProduct) {
			packEdit.setHint("自动创建箱号");
			packEdit.setEnabled(false);
			// Production entry creates the pack itself, so the pack field is disabled. The SKU
			// field takes focus only when no PO, supplier or QC field is shown.
			if (!isInByPO && !isInSupplier && !isInputQc) {
				setFocus(skuEdit);
			}
		} else {
			packEdit.setEnabled(true);
		}
        // The weight input is off unless the stored flag is set, and it is never shown in per-item
        // mode.
        boolean enableAutoCal = JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false);
        mWeightInputView.setVisibility(enableAutoCal && !isByEach ? View.VISIBLE : View.GONE);

		deliverynoLayout.setVisibility(isDeliveryNo ? View.VISIBLE : View.GONE);
		if (isDeliveryNo) {
			setFocus(deliverynoEdit);
		}

		// The minimum lifecycle field takes focus only when that mode is on and the field is still
		// blank.
		if (etMinLifecycle != null && minLifecyclePresent.isMinLifecycle() && TextUtils.isEmpty(etMinLifecycle.getText().toString().trim())) {
			setFocus(etMinLifecycle);
		}

		//是否显示选择商品按钮
		selectSkuBtn.setVisibility(_WMSSetting.IsPDANotAllowSelectSku ? View.GONE : View.VISIBLE);

		mPriceEdit.setText("");
		mPriceLayout.setVisibility(recordPrice ? View.VISIBLE : View.GONE);
        mLayoutPrint.setVisibility(isScanPrint ? View.VISIBLE : View.GONE);

        // The dynamic bin takes focus when it is not locked, or when it is locked but still empty.
        if (isDynamicBin && (!isLockDynamicBin || StringUtil.isEmpty(mEtDynamicBin.getText().toString()))) {
            setFocus(mEtDynamicBin);
        }

		initByStatus();
        initLockDynamicBin();
	}

	@Override
	protected void onDestroy() {
		mQcId = 0;
		DialogJst.dismissError(mBaseActivity);
        PhotoSearchHelper.getInstance(this).release();
        if (mIatUtil != null) mIatUtil.ofDestroy(); //关闭语音识别对象
        EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private EditText skuEdit, packQtyEdit, packEdit, qcEdit, poEdit,qtyEdit,gycEdit;
	private EditText deliverynoEdit;
	private EditText mPriceEdit;
    private EditText mEtDynamicBin;

	private RelativeLayout deliverynoLayout;
	private View qcLayout, packQtylayout;
	private View packlayout, qtylayout, polayout, gyclayout, mPriceLayout;
	private RelativeLayout layout_input_sn, layout_sn_check;
	private EditText etMinLifecycle;
	private MinLifecyclePresent minLifecyclePresent;
	private IatUtil mIatUtil; //语音识别对象

    private boolean isDynamicBin;
    private boolean isLockDynamicBin;//动态库位锁定标记

	/**
	 * Drops the bitmap reference as well as hiding the preview.
	 */
	public void hideImgView(View view) {
		convert.setVisibility(View.GONE);
		img = null;
	}

	/**
	 * 检查商品当前扫描的数量是否小于其剩余未入库的数量
	 *
	 * @param sku_id
	 * @return
	 */
	private boolean checkIoQty(final String sku_id) {
		int scanQty = 0;
		// 已经扫描的商品总数量
		for (int i = 0; i < mScanItems.size(); i++) {
			JSONObject obj_item = mScanItems.getJSONObject(i);
			String itemId = StringUtil.getString(obj_item, "sku_id", "");
			if (itemId.equalsIgnoreCase(sku_id)) {
				scanQty += StringUtil.getIntValue(obj_item, "qty", 0);
			}
		}
		int unIoQty = 0;
		Set<String> set = mUnIoItems.keySet();
		for (String key : set) {
			if (key.equalsIgnoreCase(sku_id)) {
				unIoQty += mUnIoItems.getIntValue(key);
			}
		}
		// 如果扫描数量小于未入库的数量
		return scanQty < unIoQty;
	}

	/**
	 * 根据系统设置超收设置，检查商品当前输入的数量是否符合超收规则
	 *
	 * @param sku_id
	 * @param sku_qty
	 * @return true:允许入库; false:超收
	 */
	private boolean checkInEnabled(final String sku_id, BigDecimal sku_qty, boolean isSubmit) {
		if (_WMSSetting.OverInSetting.equalsIgnoreCase("allow")) {
			return true;
		}
		for (int i = 0; i < allowOverInSkuList.size(); i++) {
        	if (sku_id.equalsIgnoreCase(allowOverInSkuList.get(i))){
				return true;
        	}
        }
		BigDecimal scanQty = sku_qty;
		if(!isSubmit){
			// 已经扫描的商品总数量
			for (int i = 0; i < mScanItems.size(); i++) {
				JSONObject obj_item = mScanItems.getJSONObject(i);
				String itemId = StringUtil.getString(obj_item, "sku_id", "");
				if (itemId.equalsIgnoreCase(sku_id)) {
					scanQty = DecimalUtil.add(scanQty, StringUtil.getBigDecimal(obj_item, "qty"));
				}
			}
		}
		int unIoQty = 0;
		Set<String> set = mUnIoItems.keySet();
		for (String key : set) {
			if (key.equalsIgnoreCase(sku_id)) {
				unIoQty += mUnIoItems.getIntValue(key);
			}
		}
		if (_WMSSetting.OverInSetting.equalsIgnoreCase("not_allow")) { // 不允许超收，则判断拥有的数量是否大于该商品的应收数量
			if (DecimalUtil.greaterThan(scanQty, unIoQty)) {
				setErrorInfo("商品扫描数量[" + scanQty + "]已大于商品剩余未入库数量[" + unIoQty + "]");
				if (isSubmit) {
					setFocusAndSetText(packQtyEdit, "");
				} else {
					// For per-item or SKU-code scans, the rejected code is taken out of sku_sns
					// and the current unique code out of snCode, in every row of this SKU.
					if (isByEach || isScanSkuSn) {
						for (int i = 0; i < mScanItems.size(); i++) {
							JSONObject obj_item = mScanItems.getJSONObject(i);
							if (obj_item.getString("sku_id").equalsIgnoreCase(sku_id)) {
								JSONArray skuSns = obj_item.getJSONArray("sku_sns");
                                if (mSkuInfo!= null &&  StringUtil.isNotEmpty(mSkuInfo.ScanSkuId)){
                                    skuSns.remove(mSkuInfo.ScanSkuId);
                                }
								JSONArray snCodes = obj_item
										.getJSONArray("snCode");
								if (!StringUtil.isEmpty(mSn)) {
									snCodes.remove(mSn);
								}
							}
						}
						setFocusAndSetText(skuEdit, "");
					} else {
						setFocusAndSetText(qtyEdit, "");
					}
				}
				return false;
			}
		} else if (_WMSSetting.OverInSetting.equalsIgnoreCase("alert")) { // 弹提示，则判断拥有的数量是否大于该商品的应收数量
			if (DecimalUtil.greaterThan(scanQty, unIoQty)) {
                // Returns false now. On confirm, the SKU is added to allowOverInSkuList and the
                // submit or checkQty call runs again, and the second pass succeeds through that
                // list.
                DialogJst.sendConfrimMessage(mBaseActivity, "商品扫描数量[" + scanQty + "]已大于商品剩余未入库数量[" + unIoQty + "],是否允许继续入库?", new DialogJst.OnActionListener() {
                    @Override
                    public void onConfirm() {
                        allowOverInSkuList.add(sku_id);
                        if (isSubmit) {
                            doSubmitBtn();
                        } else {
                            checkQty(sku_qty);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
				return false;
			}
		}
		return true;
	}
	/**
	 * For multi-pack entry, each row's "Qty" times the pack count is checked as a submit total,
	 * e.g. Qty 3 and 4 packs checks 12. It stops at the first row that fails.
	 */
	private boolean checkInEnabledByMuch(int qty) {
		for (int i = 0; i < mScanItems.size(); i++) {
			JSONObject obj_item = mScanItems.getJSONObject(i);
			if(!checkInEnabled(obj_item.getString("sku_id"), DecimalUtil.multiply(StringUtil.getBigDecimal(obj_item, "Qty"), qty),true)){
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (backBtn != null) {
			backBtn.setOnClickListener(this);
		}
		// The print icon shows only when a Bluetooth print setting is stored.
		if(!StringUtil.isEmpty(mSp.getString("INCOUNT_USE_BLUETOOTH_PRINT"))){ //配置了蓝牙打印则显示打印按钮
			bthPrintIcon.setImageResource(R.drawable.icon_print);//改变图标
			bthPrintIcon.setVisibility(View.VISIBLE);
		}else{
			bthPrintIcon.setVisibility(View.GONE); //打印按钮不显示；
		}
		mLayoutChooseExp.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		// Leaving with scanned rows needs confirmation. The outer-class super call is used because
		// this runs inside the listener.
		if (mScanItems.size() > 0) {
            DialogJst.sendConfrimMessage(mBaseActivity, "入库清单有商品扫描数据是否确认退出？", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    ErpInCountToPackActivity.super.onBackPressed();
                }

                @Override
                public void onCancel() {

                }
            });
		} else {
			super.onBackPressed();
		}
	}


    /**
     * 处理重复唯一码
     * allowIn 为 "true" 时打开重复列表页面，否则移除重复的唯一码并提示
     * 返回值：true可直接提交，false错误拒绝
     */
    private boolean handleEchoSnsList(String allowIn, JSONObject jsonObject) {
        if (jsonObject==null||jsonObject.size()==0||allowIn==null) return true;
        if (allowIn.equals("true")) {
            Intent intent = new Intent(this,EchoListActivity.class);
            intent.putExtra("object",jsonObject.toString());
            intent.putExtra("count",total);
            startActivity(intent);
            return true;
        } else {
            List<EchoSnsModel> list = parseObject(jsonObject);
            JSONArray arr = new JSONArray();
            // Builds the message list, e.g. codes A and B give "[A,B]".
            String result = "[";

            for (int i=0;i<list.size();i++){
                EchoSnsModel obj = list.get(i);

                if (i == list.size()-1){
                    result+=obj.sns;
                }else{
                    result +=obj.sns+",";
                }

                //删除已存在的
                for (int j = 0; j < mScanItems.size(); j++) {
                    JSONObject obj_item = mScanItems.getJSONObject(j);

                    if (obj_item.getString("sku_id").equalsIgnoreCase(obj.sku)) {
                        JSONArray skuSns = obj_item.getJSONArray("sku_sns");
                        if (skuSns.contains(obj.sns)){
                            skuSns.remove(obj.sns);
                            // qty drops by one only when the code was really in sku_sns. A row
                            // that reaches 0 is collected and not updated.
                            int qty = obj_item.getInteger("qty") - 1;
                            if (qty != 0) {
                                obj_item.put("qty", qty);
                            }else{
                                arr.add(obj_item);
                            }
                        }

                        JSONArray snCodes = obj_item.getJSONArray("snCode");
                        if (!StringUtil.isEmpty(mSn) && snCodes.contains(mSn)) {
                            snCodes.remove(mSn);
                        }
                    }
                }
            }
            String resultStr = result+"]";
            // Rows are removed only after both loops, so index j stays valid while scanning.
            mScanItems.removeAll(arr);
            updateScanitemInfo();
            DialogJst.showError(this,"唯一码："+resultStr+"重复，请取出重新贴码扫描",3);
            return false;
        }
    }

    /**
     * Keys are unique codes and values are SKUs. Inserting at index 0 reverses the key order. An
     * entry that throws is skipped and the rest are still read.
     */
    private List<EchoSnsModel> parseObject(JSONObject jsonObject){
        List<EchoSnsModel> list=new ArrayList<EchoSnsModel>();
        Iterator<String> iter = jsonObject.keySet().iterator();
        while(iter.hasNext()){
            try {
                String key=iter.next(); //key放的是sn
                String value=jsonObject.getString(key);//key对应的value,是sku

                EchoSnsModel model = new EchoSnsModel();
                model.setSku(value);
                model.setSns(key);
                list.add(0,model);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }


	/**
	 * 判断是否是json格式
	 * 
	 * @param str
	 * @return
	 */
	private boolean isJson(String str) {
		try {
			JSONObject.parseObject(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * json数据处理
	 * 
	 * @param str
	 * @return
	 */
	private boolean checkJsonInput(String str) {
		if (isJson(str)) {
			try {
				final ScanModel scanModel = JSON.parseObject(str, ScanModel.class);
				if (StringUtil.isEmpty(mBatchId) && scanModel != null && !StringUtil.isEmpty(scanModel.batch_id)) {
					DialogJst.showError(this, "批次号不同，无法装箱", 2);
					return false;
				} else {
					mBatchId = scanModel.batch_id;
					mSupplierId = scanModel.supplier_id;
				}
	            List<Object> postDatas = new ArrayList<Object>();
				postDatas.add(str);
	            post("/app/wms/InCount/InCount.aspx", "CheckPackByType", postDatas, new android.os.Handler() {

					@Override
					public void handleMessage(Message msg) {
						AjaxInfo info = (AjaxInfo) msg.obj;
						if (info.IsSuccess) {
							try {
								mPackId = scanModel.pack_id;
								if (info.Obj != null) {
									JSONArray object = JSONArray.parseArray(info.Obj.toString());
									if (object.size() > 0) {
										for (int i = 0; i < object.size(); i++) {
											JSONObject packObj = object.getJSONObject(i);
											String packSkuId = packObj.getString("sku_id");
											BigDecimal qty = packObj.getBigDecimal("qty");
											// Each returned SKU goes into both the scan list and
											// the pack list with the same qty.
											addScanItem(packSkuId, "",qty, "", "","");
											addPackItem(packSkuId, "", qty);
										}
									}
									updateScanitemInfo();
								}
							} catch (Exception e) {
								DialogJst.showError(mBaseActivity, e, 3);
								setFocusAndSetText(packEdit, "");
							}
						} else {
							DialogJst.showError(mBaseActivity, info.ErrorMsg,3);
							setFocusAndSetText(packEdit, "");
						}
					}
				});
				// true only means the check request was sent. Scan and pack rows are added later,
				// in the handler, and only on success.
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	/**
	 * An empty string still splits into one id, so fillQty is at least 1.
	 */
	private void printItemInfo(String packIdsStr) {
		JSONArray packIds = new JSONArray();
		String[] split = packIdsStr.split(",");
		for (int i = 0; i < split.length; i++) {
			packIds.add(split[i]);
		}
		final int fillQty = packIds.size();
        List<Object> postDatas = new ArrayList<Object>();
		PrintBinListModel model = new PrintBinListModel();
		model.packIds = packIds.toString();
		postDatas.add(JSON.toJSONString(model));
        printPack("/app/wms/print/ExpressPrint.aspx", "GetPrintPackItemsCommand", postDatas, this, new android.os.Handler() {
            @Override
            public void handleMessage(Message msg) {
                AjaxInfo info = (AjaxInfo)msg.obj;
                if (info.IsSuccess) {
                    PrintUtil printUtil = (PrintUtil)info.Obj;
                    TaskPrint task = printUtil.GetTaskPrint();
                    if (task != null) {
                        List<TaskPrint> taskList = printUtil.GetTaskPrintList(task, fillQty, 5);
                        // Print tasks are grouped by printer ip, so each printer gets one job
                        // whose dataList holds every print code. The port comes from the first
                        // task seen for that ip.
                        Map<String, TaskPrint> map = new HashMap<String, TaskPrint>();
                        for (TaskPrint t : taskList) {
                            String ip =t.ip;
                            TaskPrint task1 = new TaskPrint();
                            if (map.containsKey(ip)) {
                                task1 = map.get(ip);
                                task1.dataList.add(t.printCode);
                            } else {
                                task1.ip = t.ip;
                                task1.port = t.port;
                                task1.printCode = "";
                                task1.dataList.add(t.printCode);
                                map.put(ip, task1);
                            }
                        }
                        Set<String> keys = map.keySet();
                        for (String key : keys) {
                            TaskPrint task1 = map.get(key);
                            ServicesPrint.startPrint(mBaseContext, task1);
                        }
                        showToast("已发送打印!");
                    } else {
                        DialogJst.showError(mBaseActivity, "未找到打印机!",3);
                    }
                } else {
                    DialogJst.showError(mBaseActivity, info.ErrorMsg,3);
                }
            }
        });
	}


}
