package com.tortarel.JustErp.app.wms.erp;

import android.app.Instrumentation;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.model.onshelves.BinInfoModel;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.MyLog;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * On-shelves screen. A scanned SKU goes to one of three server calls, chosen by mType, isBySkuSN
 * and isInit. The reply sets the bin list and the SKU, then either saves at once or waits for a
 * bin and quantity.
 */
public class ErpOnShelvesActivity extends ErpBaseActivity {

	private EditText skuEdit;
	private TextView packQtyTxt;

	private EditText binEdit;
	private TextView multipleText;

	private EditText qtyEdit;

	private String mType = "";

	private String mToBinType = "";

	private String mBinName = "";

	private String mPackId = "";

	/**
	 * Unique codes already accepted on this screen. checkSkuEdit rejects a code found here before
	 * any request is sent.
	 */
	private Set<Object> mSkuSNList = new HashSet<Object>();

	private JSONArray mBinList = new JSONArray();

	private String mSkuId = "";

	private String mSkuSN = "";

	private String lastBin = "";

	/**
	 * Starts at 4. Only the values 2 and 3 change behaviour, in getSkuBinInfoJson.
	 */
	private int mWhId = 4;

	private BinInfoModel mBinInfoModel;

	private String defaultBin;

	private JSONObject purchaseObject = null;

	private JSONArray mPOItems = new JSONArray();

	private boolean isLockBin = false;

	private boolean isInit = false;

	private boolean isBySkuSN = false;

	private boolean isZu = false;

	private boolean isInputSn = false;

    private boolean isSkuInputSn = false;

	/**
	 * Does nothing when purchaseObject is null. mPOItems keeps its previous array when "pItems" is
	 * absent.
	 */
	private void parsePurchase() {
		if (purchaseObject == null) {
			return;
		}
		if (purchaseObject.containsKey("pItems")) {
			mPOItems = purchaseObject.getJSONArray("pItems");
		}
	}

    /**
     * Checks the bin with CheckBin. On success it stores the model, focuses binEdit and then
     * simulates Enter on the focused field.
     */
    private void loadBinInfo(String binName) {
        List<Object> args = new ArrayList<>();
        args.add(binName);
        JustRequestUtil.post(mBaseActivity, "/app/wms/ToPack/ToBin.aspx", "CheckBin", args,
                new RequestCallBack<BinInfoModel>() {
                    @Override
                    public void onSuccess(BinInfoModel data, String msg) {
                        mBinInfoModel = data;
                        setFocus(binEdit);

                        // sendKeyDownUpSync cannot be called on the main thread, so it runs on a
                        // worker thread. The one-second sleep gives the focus change time to apply
                        // first. If the sleep is interrupted, Enter is still sent.
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Instrumentation inst = new Instrumentation();
                                // 模拟回车
                                inst.sendKeyDownUpSync(KeyEvent.KEYCODE_ENTER);
                            }
                        }).start();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogJst.showError(mBaseActivity, msg, 4);
                        // Clears the rejected bin so the next scan starts from an empty field.
                        setFocusAndSetText(binEdit, "");

                    }

                });
    }

    /**
     * When the scan parses, skuId is replaced by its SkuId and oQty takes its Qty. Otherwise the
     * raw code is used with quantity 0.
     */
    private void checkSkuEdit(String skuId, String scanCode) {

        JSONObject scanInfo = CommonRequest.skuScanInfoParse(skuId);
        int oQty = 0;
        if (scanInfo != null) {
            skuId = scanInfo.getString("SkuId");
            oQty = scanInfo.getIntValue("Qty");
        }

        // Codes are added to mSkuSNList only after a successful lookup, so rescanning an accepted
        // unique code is refused here.
        if (mSkuSNList.contains(skuId)) {
            if (_WMSSetting.GetSeriesNumberSku)
                showToast("唯一码(序列号)已扫描");
            else
                showToast("唯一码已扫描");
            this.skuEdit.setText("");
            return;
        }

        // The type parameter is empty unless isInit. Types 4 and 14 always use init plus
        // onShelvesType=4.
        String url = "/app/wms/ToPack/ToBin.aspx?default_pack_type=" + mToBinType + "&type=" + (isInit ? "init" : "");
        if (mType.equals("4") || mType.equals("14")) {
            url = "/app/wms/ToPack/ToBin.aspx?default_pack_type=" + mToBinType + "&type=" + "init"
                    + "&onShelvesType=4";
        }

        List<Object> args = new ArrayList<Object>();
        args.add(skuId);
        // skuId is reassigned above, so final copies are needed for the callbacks to capture it.
        final String scanSkuId = skuId;
        final int oqty = oQty;

        // Branch order matters. Type 3 goes to GetNumSkuBinInfo only when isBySkuSN is set;
        // otherwise type 3 is rejected below.
        if (isBySkuSN && mType.equals("3")) {
            post(url, "GetNumSkuBinInfo", args, new Handler() {
                public void handleMessage(Message msg) {
                    AjaxInfo m = (AjaxInfo) msg.obj;

                    if (!m.IsSuccess) {
                        skuEdit.setText("");
                        multipleText.setText("");
                        // The tag is reset to 0 together with the text.
                        multipleText.setTag(0);
                        return;
                    }

                    try {
                        JSONObject ret = null;
                        try {
                            ret = (JSONObject) m.Obj;
                        } catch (Exception ex) {
                            DialogJst.showError(mBaseActivity, ex, 4);
                        }

                        if (ret.containsKey("fromPackQty")) {

                            String fromPackQty = ret.getString("fromPackQty");
                            packQtyTxt.setText("(" + fromPackQty + ")");
                        }
                        mBinList = ret.getJSONArray("sku_bin_items");
                        if (ret.containsKey("sku_empty_bin")) {
                            // The empty bin, when sent, is appended after the SKU's own bins.
                            mBinList.add(ret.getJSONObject("sku_empty_bin"));
                        }
                        mSkuId = ret.getString("sku_id");
                        skuEdit.setText(mSkuId);

                        // Unless the bin is locked, the same SKU as last time reuses lastBin and a
                        // different SKU clears it. When locked, the typed bin is kept.
                        if (checkLastSku(mSkuId) && !isLockBin) {
                            mBinName = lastBin;
                            binEdit.setText(mBinName);
                        } else if (!checkLastSku(mSkuId) && !isLockBin) {
                            mBinName = "";
                            lastBin = "";
                            binEdit.setText(mBinName);
                        } else {
                            mBinName = binEdit.getText().toString();
                        }

                        showSkuInfo(ret);
                        showScanInfo("#2F4F4F");

                        boolean skuSN = CommonRequest.isSkuSN(scanSkuId, ret.getString("num_sku_id"));

                        if (!skuSN) {
                            mSkuSN = "";
                        }
                        // Type 3 needs a unique-code scan unless isSkuInputSn is set.
                        if (!skuSN && mType.equalsIgnoreCase("3") && !isSkuInputSn) {
                            DialogJst.showError(mBaseActivity, "当前未扫描唯一码！");
                            reSetPage(false);
                            return;
                        }
                        // The quantity defaults to the parsed Qty. A unique code, isByEach or
                        // isSkuInputSn forces it to 1, so a scan parsed as Qty 5 with isByEach on
                        // puts away 1. Only unique-code scans are recorded against rescanning.
                        int qty = oqty;
                        if (skuSN || isByEach || isSkuInputSn) {
                            qty = 1;
                            if (skuSN || isSkuInputSn) {
                                mSkuSNList.add(scanSkuId);
                                mSkuSN = scanSkuId;
                            }
                        } else if (mSkuSN != "") {
                            mSkuSN = "";
                        }

                        // With no bin or a non-positive quantity, the bin list is shown and input
                        // waits. Otherwise the item is saved at once.
                        if (mBinName == "" || qty <= 0) {
                            showBinList();
                            qtyEdit.setText(String.valueOf(qty));
                            setNextFocus("txtSkuId");
                        } else {
                            save(qty, 1);
                        }

                    } catch (Exception ex) {
                        skuEdit.setText("");
                        MyLog.d("onshelves", ex.getMessage());
                        DialogJst.showError(mBaseActivity, ex, 4);
                    }

                }
            });

        } else if (mType.equalsIgnoreCase("3")) {
            String msg = "当前未开启唯一码！";
            if (_SkuSnActivated)
                msg = "请扫描唯一码！";
            DialogJst.showError(mBaseActivity, msg);
            reSetPage(false);
            return;
        } else if ((mType.equals("4") || mType.equals("14") || isInit)) {
            args.add(mPackId);
            JustRequestUtil.post(this, url, "GetSkuBinInfo", args, new RequestCallBack<JSONObject>() {

                @Override
                public void onSuccess(JSONObject ret, String msg) {
                    try {
                        if (ret == null) {
                            multipleText.setText("");
                            multipleText.setTag(0);
                            DialogJst.showError(mBaseActivity, "返回信息解析失败，请重新扫描商品。[GetSkuBinInfo]",
                                    4);
                            return;
                        }

                        if (ret.containsKey("fromPackQty")) {

                            String fromPackQty = ret.getString("fromPackQty");
                            packQtyTxt.setText("(" + fromPackQty + ")");
                        }

                        defaultBin = ret.getString("bin");
                        mBinList = ret.getJSONArray("sku_bin_items");
                        if (ret.containsKey("sku_empty_bin")) {
                            mBinList.add(ret.getJSONObject("sku_empty_bin"));
                        }
                        mSkuId = ret.getString("sku_id");
                        skuEdit.setText(mSkuId);
                        if (checkLastSku(mSkuId) && !isLockBin) {
                            mBinName = lastBin;
                            binEdit.setText(mBinName);
                        } else if (!checkLastSku(mSkuId) && !isLockBin) {
                            mBinName = "";
                            lastBin = "";
                            binEdit.setText(mBinName);
                        } else {
                            mBinName = binEdit.getText().toString();
                        }
                        showSkuInfo(ret);
                        showScanInfo("#FFA500");

                        boolean skuSN = CommonRequest.isSkuSN(scanSkuId, ret.getString("num_sku_id"));
                        if (!skuSN) {
                            // Falls back to matching the scan against sku_id when num_sku_id does
                            // not match.
                            skuSN = CommonRequest.isSkuSN(scanSkuId, ret.getString("sku_id"));
                        }
                        if (!skuSN) {
                            mSkuSN = "";
                        }
                        int qty = oqty;
                        if (skuSN || isByEach || isSkuInputSn) {
                            qty = 1;
                            if (skuSN || isSkuInputSn) {
                                mSkuSNList.add(scanSkuId);
                                mSkuSN = scanSkuId;
                            }
                        } else if (mSkuSN != "") {
                            mSkuSN = "";
                        }

                        if (isInputSn && !mSkuInfo.IsSerialNumber) {
                            showToast("序列号未开启");
                            speak("序列号未开启");
                        }

                        if (mBinName.equals("") || qty <= 0) {
                            showBinList();
                            if (qty > 0) {
                                if (isInputSn) {
                                    qtyEdit.setText(String.valueOf(qty));
                                    checkQty(qty);
                                } else {
                                    qtyEdit.setText(String.valueOf(qty));

                                    checkQty(qty);
                                }
                            } else
                                setNextFocus("txtSkuId");

                        } else {
                            // In serial-input mode, a serial-tracked SKU scanned without its
                            // unique code is not saved. Focus returns to the SKU field.
                            if (isInputSn && !skuSN && mSkuInfo.IsSerialNumber) {
                                setNextFocus("txtSkuId");
                            } else {
                                save(qty, 1);
                            }
                        }

                    } catch (Exception ex) {
                        skuEdit.setText("");
                        DialogJst.showError(mBaseActivity, ex, 4);
                    }

                }

                @Override
                public void onFailure(int code, String msg) {
                    skuEdit.setText("");
                    multipleText.setText("");
                    multipleText.setTag(0);
                    DialogJst.showError(mBaseActivity, msg, 4);

                }

            });
        } else {

            getSkuBinInfoJson(skuId, oQty, scanCode);

        }

    }

	/**
	 * Arguments are positional: false, scanCode, pack id (type 2 only, else empty), mToBinType,
	 * then true for types 4 and 14. Keep this order.
	 */
	private void getSkuBinInfoJson(String scanSkuId, int oqty, String scanCode) {
		List<Object> args = new ArrayList<Object>();
		args.add(false);
		args.add(scanCode);
		if (mType.equals("2")) {
			args.add(mPackId);
		} else {
			args.add("");
		}
		args.add(mToBinType);
		if (mType.equals("4") || mType.equals("14")) {
			args.add(true);
		} else {
			args.add(false);
		}
		String url = "/app/wms/ToPack/ToBin.aspx?isCombine=" + isZu;

		JustRequestUtil.post(this, url, "GetSkuBinInfoJson", args, new RequestCallBack<JSONObject>() {

			@Override
			public void onSuccess(JSONObject ret, String msg) {
				try {
					if (ret == null) {
						if (mType.equals("4")) {
							multipleText.setText("");
							multipleText.setTag(0);
						}
						DialogJst.showError(mBaseActivity, "返回信息解析失败，请重新扫描商品。[GetSkuBinInfoJson]",
								4);
						return;
					}
					if (ret.containsKey("fromPackQty")) {

						String fromPackQty = ret.getString("fromPackQty");
						packQtyTxt.setText("(" + fromPackQty + ")");
					}
					defaultBin = ret.getString("bin");
					mBinList = ret.getJSONArray("sku_bin_items");
					if (ret.containsKey("sku_empty_bin")) {
						mBinList.add(ret.getJSONObject("sku_empty_bin"));
					}
					mSkuId = ret.getString("sku_id");
					skuEdit.setText(mSkuId);

					// Type 14 keeps the current mBinName. The other types apply the last-SKU rule
					// and ignore isLockBin here.
					if (!mType.equalsIgnoreCase("14")) {
						if (checkLastSku(mSkuId)) {
							mBinName = lastBin;
						} else {
							mBinName = "";
							lastBin = "";
						}
					}
					// Only type 4 writes the bin back to the field.
					if (mType.equals("4")) {
						binEdit.setText(mBinName);
					}
					showSkuInfo(ret);
					showScanInfo("#FFA500");

					// The result is stored in the isBySkuSN field, so it decides which branch the
					// next checkSkuEdit call takes.
					isBySkuSN = CommonRequest.isSkuSN(scanSkuId, ret.getString("num_sku_id"));
					if (!isBySkuSN) {
						isBySkuSN = CommonRequest.isSkuSN(scanSkuId, ret.getString("sku_id"));
					}

					if (!isBySkuSN) {
						mSkuSN = "";
					}
					int qty = oqty;
					if (isBySkuSN || isByEach || isSkuInputSn) {
						qty = 1;
						if (isBySkuSN || isSkuInputSn) {
							mSkuSNList.add(scanSkuId);
							mSkuSN = scanSkuId;
						}
					} else if (mSkuSN != "") {
						mSkuSN = "";
					}

					if (mBinName == "" || qty <= 0) {

						// For warehouses 2 and 3, the scan is parsed again and passed to
						// checkSkuEdit(String, int) instead of showing the bin list.
						if (mWhId == 2 || mWhId == 3)// 特殊处理
						{
							JSONObject scanInfo = CommonRequest.skuScanInfoParse(scanSkuId);
							int oQty = 0;
							if (scanInfo != null)
								oQty = scanInfo.getIntValue("Qty");
							checkSkuEdit(mSkuId, oQty);
						} else
							showBinList();

						if (qty > 0) {
							if (isInputSn) {
								qtyEdit.setText(String.valueOf(qty));
								checkQty(qty);
							} else {
								qtyEdit.setText(String.valueOf(qty));
								checkQty(qty);
							}
						} else
							setNextFocus("txtSkuId");

					} else {
						// Even with a bin known, only type 4 saves at once. Other types fill the
						// quantity and go through checkQty.
						if (!mType.equals("4")) {
							qtyEdit.setText(String.valueOf(qty));
							checkQty(qty);
						} else {
							save(qty, 1);
						}
					}

				} catch (Exception ex) {
					skuEdit.setText("");
					DialogJst.showError(mBaseActivity, ex, 4);
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				skuEdit.setText("");
				multipleText.setText("");
				multipleText.setTag(0);
				DialogJst.showError(mBaseActivity, msg, 4);
			}

		});
	}

}
