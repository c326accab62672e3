/*
 * Screen for binding a barcode to a product. Enter in the SKU field loads the product; unless it
 * is a combined item, its id and current barcode are stored and focus moves to the barcode field.
 * Enter there binds at once when the product has no barcode, asks before overwriting an existing
 * one, and asks before clearing when submitted empty. SetSkuCode posts the id and barcode to the
 * server and, on success, resets the screen and shows the last bound id. skuId, skuCode and
 * isClear carry state between these steps, and reset() returns them to empty.
 */
package com.tortarel.JustErp.app.wms.erp.skubind;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.logic.view.CpButton;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.view.MPopWindow;

import java.util.ArrayList;
import java.util.List;

public class ErpSkuCodeBindActivity extends ErpBaseActivity {
	public ImageView clear_goods_no_btn;
	private EditText et_sku;
	private EditText et_skuCode;
	private Button clearBtn;
	private TextView tv_last_sku;
	private CpButton btn_reset;
    /**
     * Set only after a successful, non-combined lookup; reset() empties it again.
     */
    private String skuId = "";
    private String skuCode = "";//商品当前绑定的skuCode
	/**
	 * Chooses the success toast text; true only after the barcode field is submitted empty.
	 */
	private boolean isClear = false;
	private TextView titleTxt;
    private ImageView mScan;
    public ImageView iv_scan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_sku_code_bind);
        // 元素
        initComponse();
        // 初始化数据
        initValue();
    }

    private void initValue() {
		titleTxt.setText("商品条形码绑定");
    }

    private void initComponse() {
	    titleTxt = (TextView)findViewById(R.id.top_title);
	 	et_sku = (EditText)findViewById(R.id.et_sku);
        et_skuCode = (EditText)findViewById(R.id.et_skuCode);
        titleTxt = (TextView)findViewById(R.id.top_title);
        mScan = (ImageView) findViewById(R.id.skulist_scan);
        clearBtn = (Button) findViewById(R.id.clear_bin_bind_btn);
        btn_reset =(CpButton) findViewById(R.id.btn_reset);
        tv_last_sku =(TextView) findViewById(R.id.tv_last_sku);
		clear_goods_no_btn = (ImageView)findViewById(R.id.clear_goods_no_btn);
		iv_scan = (ImageView)findViewById(R.id.iv_scan);
        // Input starts in the SKU field, which matches the state reset() restores.
        setFocus(et_sku);
        addEditChangTextListener(et_sku);
        addEditChangTextListener(et_skuCode);
        // Both fields share one listener, which tells them apart by view id.
        et_sku.setOnEditorActionListener(mEditActionListener);
        et_skuCode.setOnEditorActionListener(mEditActionListener);
        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });

		clear_goods_no_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_sku.setText("");
			}
		});

		iv_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 7 is the one onActivityResult checks for the scanned text.
				RouterUtil.gotoZxing(ErpSkuCodeBindActivity.this.mBaseActivity,7);
			}
		});

    }

    TextView.OnEditorActionListener mEditActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int key, KeyEvent keyEvent) {
            // The listener returns true on every path, so the editor action is always consumed,
            // including keys that are not Enter.
            if (isKeyEnter(key, keyEvent)) {
                String text = v.getText().toString();

                if (v.getId() == et_sku.getId()) {
                    if (!StringUtil.isEmpty(text)) {
                        // A text rejected by checkSkuId ends handling here, before any request.
                        if(!checkSkuId(text))return true;
                        // The formatted id is captured final so the callback stores it, while the
                        // raw text is also passed to the lookup.
                        final String newSkuId = Utility.formatSkuId(et_sku);
                        CommonRequest.getSkuInfo(ErpSkuCodeBindActivity.this, Scan.OnlyQuery, text,
                                newSkuId,new CommonRequest.OnSkuLoadListener() {
                                    @Override
                                    public void onSkuLoaded(AjaxInfo info) {

                                        if (info.IsSuccess) {
                                            mSkuInfo = (SkuInfo) info.Obj;
                                            // A successful reply with no object is treated as a
                                            // server error and the SKU field is emptied for a new
                                            // try.
                                            if (mSkuInfo == null) {
                                                DialogJst.showError(mBaseActivity,
                                                        "服务器返回数据异常，请退出重试", 3);
                                                setFocusAndSetTextNoDelay(et_sku,"");
                                                return;
                                            }else{
                                                // Combined items are rejected: focus returns to the
                                                // SKU field, and the shown item, skuId and skuCode
                                                // keep their old values.
                                                if (StringUtil.equalsIgnoreCase("combine",
                                                        mSkuInfo.sku_type)) {
                                                    showToast("商品条形码绑定不支持组合装");
                                                    et_sku.setText("");
                                                    setFocus(et_sku, true);
                                                    setFocus(et_skuCode, false);
                                                }else {
                                                    showSkuInfo(mSkuInfo);
                                                    // skuId and skuCode are assigned only here, so the
                                                    // barcode field works on the last accepted product.
                                                    skuId = newSkuId;
                                                    skuCode = mSkuInfo.SkuCode;

                                                    setFocus(et_sku, false);
                                                    setFocus(et_skuCode, true);
                                                }
                                            }
                                        } else {
                                            setFocusAndSetTextNoDelay(et_sku,"");
                                            DialogJst.showError(mBaseActivity,
                                                    info.ErrorMsg == null ? "商品信息不存在" : info.ErrorMsg,3);
                                        }
                                    }
                                });

                    }
                }else if (v.getId() ==et_skuCode.getId()){
                    //商品条形码
                    if (!StringUtil.isEmpty(text)) {
                        if(!checkSkuId(text))return true;
                        // Cleared so an earlier empty submission cannot make a bind report
                        // "cleared".
                        isClear = false;
                        // A product with no barcode binds directly; one that already has a barcode
                        // needs confirmation before it is overwritten.
                        if(StringUtil.isEmpty(skuCode)) {
                            SetSkuCode(text);
                        }else{
                        showConfirmWindow(text);
                        }
                    }else{
                        // An empty submission is a clear request and always asks for confirmation,
                        // even when the product has no barcode.
                        isClear =true;
                        showConfirmWindow(text);
                    }
                }
            }
            return true;
        }
    };

    private void SetSkuCode(final String text){
        // skuId is copied before the request because reset() empties the field before the success
        // label is written.
        final  String sku = skuId;
        JSONObject joGetSkuId =new JSONObject();
        joGetSkuId.put("skuId",skuId);
        joGetSkuId.put("skuCode",text);
        List<Object> obList =new ArrayList<Object>();
        // The body is a one-element list holding a JSON string with skuId and skuCode keys; an
        // empty skuCode is sent for a clear.
        obList.add(joGetSkuId.toJSONString());
        // The Handler is created on the calling UI thread, so handleMessage runs there and can
        // touch views.
        WMSHttpUtil.postObject("/app/wms/Combine.aspx", "BindSkuCode", obList,ErpSkuCodeBindActivity.this,new Handler(){
            @Override
            public void handleMessage(Message msg){
                AjaxInfo info =(AjaxInfo) msg.obj;
                try{
                    if(info.IsSuccess){
                        if (isClear) {
                            showToast("清除成功");
                        } else {
                            showToast("绑定成功");
                        }
                        // reset() also empties the last-SKU label, so the label is written after
                        // it.
                        reset();
                        tv_last_sku.setText("上一个商品编码："+sku);
                        setFocus(et_sku, true);
                        setFocus(et_skuCode, false);
                    }else{
                        // On failure skuId is kept and only the barcode field is emptied, so the
                        // user can scan another barcode for the same product.
                        DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
                        et_skuCode.setText("");
                        setFocus(et_skuCode);
                    }
                }catch (Exception e) {
                    // Errors raised while handling a reply inside the try are shown in a dialog
                    // rather than crashing the screen.
                    DialogJst.showError(mBaseActivity, e, 4);
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Returns the screen to its starting state: empty fields and label, no stored product or
     * barcode, focus on the SKU field and the product panel cleared.
     */
    private  void reset(){
        et_sku.setText("");
        et_skuCode.setText("");
		tv_last_sku.setText("");
        skuId = "";
        skuCode = "";
        isClear = false;
        setFocus(et_sku, true);
        setFocus(et_skuCode, false);
        cleanSkuInfo();
    }

	protected View popView;
	protected MPopWindow mMPopWindow;
	/**
	 * 弹出框
	 *
	 */
	protected void showConfirmWindow(final String text) {

		// Focus leaves the barcode field and the keyboard is hidden so the popup is not covered.
		setFocus(et_skuCode, false);
		InputMethodManager imm = (InputMethodManager) ((mBaseContext
				.getSystemService(Context.INPUT_METHOD_SERVICE)));
		imm.hideSoftInputFromWindow(et_skuCode.getWindowToken(), 0);
		// Both branches inflate a new view and window, so the listeners capture the text of this
		// call rather than an earlier one.
		if (mMPopWindow == null) {
			popView = getLayoutInflater().inflate(R.layout.popu_confirm,
					null);
			mMPopWindow = new MPopWindow(popView, this);
			TextView tx = (TextView) popView.findViewById(R.id.text_content);
			// Empty text means a clear request, anything else an overwrite.
			if (StringUtil.isEmpty(text)) {
				tx.setText("确定清除商品条形码绑定?");
			} else {
				tx.setText("是否覆盖商品条形码?");

			}
			tx.setTextColor(Color.parseColor("#ff0000"));
			tx.setTextSize(16);
			popView.findViewById(R.id.btn_commit).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mMPopWindow.dismiss();
							// Confirming sends the captured text, so an empty text asks the server
							// to clear the binding.
							SetSkuCode(text);
						}
					});
			popView.findViewById(R.id.btn_cancel).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Cancelling a clear keeps the product and returns to the barcode
							// field; cancelling an overwrite drops the whole product through
							// reset().
							if(StringUtil.isEmpty(text)){
								mMPopWindow.dismiss();
								et_skuCode.setText("");
								setFocus(et_skuCode);
							}else{
								mMPopWindow.dismiss();
								reset();
								et_skuCode.setText("");
								setFocus(et_sku);
							}
						}
					});
			// The close icon only dismisses and returns to the barcode field, in both the clear
			// and overwrite cases.
			popView.findViewById(R.id.iv_cancel).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mMPopWindow.dismiss();
							et_skuCode.setText("");
							setFocus(et_skuCode);
						}
					});
		} else {
			popView = getLayoutInflater().inflate(R.layout.popu_confirm,
					null);

			mMPopWindow = new MPopWindow(popView, this);
			TextView tx = (TextView) popView.findViewById(R.id.text_content);
			if (StringUtil.isEmpty(text)) {
				tx.setText("确定清除商品条形码绑定?");
			} else {
				tx.setText("是否覆盖商品条形码?");
			}
			tx.setTextColor(Color.parseColor("#ff0000"));
			tx.setTextSize(16);

			popView.findViewById(R.id.btn_commit).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mMPopWindow.dismiss();
							// Same as the first branch: confirming sends the captured text, empty
							// for a clear.
							SetSkuCode(text);
						}
					});
			popView.findViewById(R.id.btn_cancel).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Same choice as the first branch: keep the product on a cancelled
							// clear, reset on a cancelled overwrite.
							if(StringUtil.isEmpty(text)){
								mMPopWindow.dismiss();
								et_skuCode.setText("");
								setFocus(et_skuCode);
							}else{
								mMPopWindow.dismiss();
								reset();
								et_skuCode.setText("");
								setFocus(et_sku);
							}
						}
					});
			popView.findViewById(R.id.iv_cancel).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mMPopWindow.dismiss();
							et_skuCode.setText("");
							setFocus(et_skuCode);
						}
					});
		}
		// Shown centred with no offset.
		mMPopWindow.showPop(popView, Gravity.CENTER, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the scanner launched with code 7 is handled; its "text" extra is placed in the SKU
		// field.
		if (requestCode == 7 && data != null) {
			String address = data.getStringExtra("text");
			et_sku.setText(address);
		}
	}

}
