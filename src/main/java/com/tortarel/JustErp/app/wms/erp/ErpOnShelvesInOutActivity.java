/*
 * Android screen for putting stock onto warehouse bins, driven by scanner Enter events on four
 * inputs: box code, SKU or unique code, quantity and target bin. A SKU scan asks the server
 * (GetSkuBinInfo or GetNumSkuBinInfo) for the SKU id and its current bins; a bin scan or a
 * confirmed quantity then calls save, which posts ToBin and resets the page for the next item. The
 * listeners share per-cycle fields (mBinName, mPackId, mSkuId, mSkuSN, mSkuSNList, isPackToBin),
 * while the mode fields (mType, isInit, mToBinType) survive resets and are read by initPage to set
 * title, visible layouts and focus. onCreate must run initComponse before initData and initPage,
 * because both touch views it looks up.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.config.ContansConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ErpOnShelvesInOutActivity extends ErpBaseActivity {
	/**
	 * Sent as default_pack_type on every request URL and, in type "1", picks the title; it stays
	 * empty until a type is picked from the menu opened by setBtn.
	 */
	private String mToBinType="";
	private String mBinName="";
	/**
	 * Box code scanned in box mode. It is sent with SKU lookups and saves, and a SKU scan equal to
	 * it switches to whole-box put-away.
	 */
	private String mPackId="";
	private List<Object> mPackItems=new ArrayList<Object>();
	/**
	 * Unique codes accepted in the current cycle, used to reject a second scan of the same code. A
	 * code is added before save and removed again if save fails.
	 */
	private Set<Object> mSkuSNList=new HashSet<Object>();
	/**
	 * Bins the current SKU sits in, as returned by the server. Each entry has at least "bin" and
	 * "qty", and save updates or appends entries from its reply.
	 */
	private JSONArray mBinList=new JSONArray();
	private String mSkuId="";
	private String mSkuSN="";
	/**
	 * Menu of put-away types shown by ErpResultListActivity; onActivityResult reads it by the
	 * returned position.
	 */
	private JSONArray mOnShelvesTypeArr;
	/**
	 * Screen mode from the intent extra "type": "1" plain, "2" by box, anything else unique-code
	 * mode (see initPage).
	 */
	private String mType="";
	/**
	 * Mode flags set by initPage; isByEach, when true, forces every scanned quantity to 1 and is
	 * not set in initPage.
	 */
	private boolean isByPack=false;
	private boolean isByEach=false;
	private boolean isBySkuSN=false;
	/**
	 * True after the box code itself is scanned into the SKU field; save then sends the bin name
	 * in the SKU slot.
	 */
	private boolean isPackToBin=false;
	private boolean isInit=false;
	private TextView titleTxt;
	private Button resetBtn;
	private TextView msgTxt;
	private TextView goodsNoTxt;
	private TextView stagSelectTxt;
	private TextView moveInTxt;
	private EditText moveBoxEdit;
	private EditText skuEdit;
	private EditText moveNumEdit;
	private EditText moveInEdit;
	private View boxLayout;
	private View numLayout;
	private View setBtn;
	private TextView skuNoTxt;
	private TextView binListTxt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: views are bound first, then intent extras are read, and only then can
		// initPage choose the layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erp_on_shelves);
		initComponse();
		initValue();
		initData();
		initPage();
	}

	private void initData(){
		ContansConfig mConfig=new ContansConfig();
		mOnShelvesTypeArr=mConfig.getOnShelvesTypeArr();
		// Only the presence of the "isInit" key counts, not its value; getExtras() must be
		// non-null or this throws.
		if (getIntent().getExtras().containsKey("isInit")){
			isInit=true;
		}else{
			isInit=false;
		}
		mType=getIntent().getExtras().getString("type","");
		// Hidden by default; initPage shows it again only for type "1" outside init mode.
		setBtn.setVisibility(View.GONE);
	}

	private void initComponse() {
		setBtn=this.findViewById(R.id.off_sheleves_btn);
		boxLayout=this.findViewById(R.id.on_shelves_layout);
		numLayout=this.findViewById(R.id.on_shelves_num_layout);
		titleTxt=(TextView)findViewById(R.id.top_title);
		goodsNoTxt=(TextView)findViewById(R.id.on_shelves_no_text);
		moveInTxt=(TextView)findViewById(R.id.on_shelves_out_stock_text);
		stagSelectTxt=(TextView)findViewById(R.id.shelve_stag_select_txt);
		skuNoTxt=(TextView)findViewById(R.id.on_shelves_no_txt);
		binListTxt=(TextView)findViewById(R.id.on_shelves_bin_list_txt);
		msgTxt=(TextView)findViewById(R.id.send_result_text);
		resetBtn=(Button)findViewById(R.id.on_shelves_rest);
		moveBoxEdit=(EditText)findViewById(R.id.on_shelves_box_no_edit);
		skuEdit=(EditText)findViewById(R.id.on_shelves_no_edit);
		moveNumEdit=(EditText)findViewById(R.id.on_shelves_num_edit);
		moveInEdit=(EditText)findViewById(R.id.on_shelves_in_edit);
		addEditChangTextListener(moveBoxEdit);
		addEditChangTextListener(skuEdit);
		addEditChangNumTextListener(moveNumEdit);
		addEditChangTextListener(moveInEdit);
		resetBtn.setOnClickListener(btnClick);
		// Any key event reaching the reset button clears the SKU field and moves focus there, and
		// is consumed. Only a click reaches btnClick's reset confirmation.
		resetBtn.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				setFocusAndSetText(skuEdit, "");
				return true;
			}
		});
		setBtn.setOnClickListener(btnClick);
		// Runs when quantity entry is confirmed. Blank input and non-integers only show a toast,
		// and a valid number goes through checkQty.
		setNumEditView(moveNumEdit, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String numstr = moveNumEdit.getText()
						.toString().trim();
				if (numstr.length() > 0) {
					if (keyView!=null){
						keyView.hideKeyboard();
					}
					if (!StringUtil.isInteger(numstr)) {
						showToast(R.string.err_number);
						return;
					}
					int num = StringUtil.toInt(numstr);
					checkQty(num);
				} else {
					showToast("数量信息不能为空！");
				}
			}
		});
		// 扫描箱号
		moveBoxEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				if (isKeyEnter(actionId, event)) {
					String skuId = moveBoxEdit.getText().toString();
					if (StringUtil.isEmpty(skuId)) {
						showToast("请扫描箱号");
						return false;
					}
					// Only non-numeric box codes start a lookup; a purely numeric entry is
					// consumed without any request or message.
					if (!StringUtil.isInteger(skuId)){
						mPackId=skuId;
						String url="/app/wms/ToPack/ToBin.aspx?default_pack_type="+mToBinType+"&type="+(isInit?"init":"");
						List<Object> para=new ArrayList<Object>();
						// Positional parameters for GetSkuBinInfo: an empty SKU, then the box
						// code, so the server looks up by box.
						para.add("");
						para.add(mPackId);
						JustRequestUtil.post(ErpOnShelvesInOutActivity.this, url, "GetSkuBinInfo", para,new RequestCallBack<JSONObject>() {

							@Override
							public void onSuccess(JSONObject returnValue, String jsonString) {
								try {
									showSkuInfo(returnValue);
									mBinList=returnValue.getJSONArray("sku_bin_items");
									mSkuId=returnValue.getString("sku_id");
									// Shows the box's bins, then moves focus to the SKU field so
									// the next scan can be an item or the box code again.
									showBinList();
									setFocus(skuEdit);
								} catch (Exception e) {
									DialogJst.showError(mBaseActivity, e, 4);
								}
							}

							@Override
							public void onFailure(int error_code, String msg) {
								DialogJst.showError(mBaseActivity, msg,3);
							}
						});
					}
				}
				// Returning true consumes Enter so focus is moved only by this code.
				return true;
			}
		});
		// 扫描商品条码
		skuEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				if (isKeyEnter(actionId, event)) {
					String skuId = skuEdit.getText().toString();

					if (StringUtil.isEmpty(skuId)) {
						showToast("商品编码不能为空！");
						return true;
					}else if (!checkSkuId(skuId)){
						return true;
					}
					// Scanning the box code again means the whole box goes to a bin. There is no
					// lookup; quantity entry is next and save substitutes the bin name for the
					// SKU.
					if (skuId.equals(String.valueOf(mPackId))){
						isPackToBin=true;
						setFocus(moveNumEdit);
					}else{
						int qty=0;
						// A parsed scan may carry its own SKU id and quantity. If parsing returns
						// null, the raw text is the SKU and qty stays 0.
						JSONObject scanInfo=CommonRequest.skuScanInfoParse(skuId);
						if (scanInfo!=null){
							skuId=scanInfo.getString("SkuId");
							qty=scanInfo.getIntValue("Qty");
						}
						// Each unique code may be put away once per cycle; a repeat is cleared
						// from the field and not sent.
						if (mSkuSNList.contains(skuId)) {
							showToast("唯一码已扫描");
							skuEdit.setText("");
							return true;
						}
                        String url="/app/wms/ToPack/ToBin.aspx?default_pack_type="+mToBinType+"&type="+(isInit?"init":"");

                        List<Object> para=new ArrayList<Object>();
                        para.add(skuId);
                        final int finalskuQty = qty;
                        final String mScanSkuId=skuId;
                        // Unique-code mode with type "3" or "4" uses GetNumSkuBinInfo with only
                        // the SKU. Every other case uses GetSkuBinInfo and also sends the box code
                        // (added at the else branch).
                        if (isBySkuSN&&(mType.equals("4")||mType.equals("3"))){
                            CommonRequest.getCommonRequest(url, "GetNumSkuBinInfo", para,ErpOnShelvesInOutActivity.this, new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    Bundle bundle = msg.getData();
                                    int skuQty=finalskuQty;
                                    if (bundle.getBoolean("IsSuccess")) {
                                        try {
                                            JSONObject returnValue=JSONObject.parseObject(bundle.getString("returnValue"));
                                            showSkuInfo(returnValue);
                                            mBinList=returnValue.getJSONArray("sku_bin_items");
                                            mSkuId=returnValue.getString("sku_id");
                                            StringBuffer binListStr=new StringBuffer();
                                            for (int i = 0; i < mBinList.size(); i++) {
                                                JSONObject binItem=mBinList.getJSONObject(i);
                                                if (binListStr.length()>0){
                                                    binListStr.append("、");
                                                }
                                                binListStr.append(binItem.getString("bin"));
                                            }
                                            goodsNoTxt.setText("所在仓位：" + binListStr);
                                            // The scan counts as a unique code when
                                            // CommonRequest.isSkuSN matches it against the
                                            // server's num_sku_id. Such a code always means one
                                            // unit.
                                            boolean isSkuSN=CommonRequest.isSkuSN(mScanSkuId, returnValue.getString("num_sku_id"));
                                            if (isSkuSN||isByEach){
                                                if (isSkuSN){
                                                    mSkuSNList.add(mScanSkuId);
                                                    mSkuSN=mScanSkuId;
                                                }
                                                skuQty=1;
                                            }else{
                                                if (mSkuSN!=""){
                                                    mSkuSN="";
                                                }
                                            }
                                            // If a bin was already scanned in this cycle, the item
                                            // is saved at once. Otherwise the bins are listed and
                                            // the quantity prefilled. Example: a parsed qty of 5
                                            // that is not a unique code shows 5, and focus jumps
                                            // to the bin field.
                                            if (mBinName != "") {
                                                save(skuQty);
                                            } else {
                                                showBinList();
                                                moveNumEdit.setText(String.valueOf(skuQty));
                                                // Focus goes straight to the bin field because
                                                // initPage hides the quantity row in unique-code
                                                // mode.
                                                setFocus(moveInEdit);
                                            }
                                        } catch (Exception e) {
                                            DialogJst.showError(mBaseActivity, e, 4);
                                        }
                                    } else {
                                        DialogJst.showError(mBaseActivity, bundle.getString("errorMsg"), 3);
                                    }
                                }
                            });
                        }else{
                            para.add(mPackId);
                            final int skuQty = finalskuQty;
                            JustRequestUtil.post(ErpOnShelvesInOutActivity.this, url, "GetSkuBinInfo", para,
                                    new RequestCallBack<JSONObject>() {

                                        @Override
                                        public void onSuccess(JSONObject returnValue,
                                                              String jsonString) {
                                            try {
                                                 showSkuInfo(returnValue);
                                                mBinList=returnValue.getJSONArray("sku_bin_items");
                                                mSkuId=returnValue.getString("sku_id");
                                                StringBuffer binListStr=new StringBuffer();
                                                for (int i = 0; i < mBinList.size(); i++) {
                                                    JSONObject binItem=mBinList.getJSONObject(i);
                                                    if (binListStr.length()>0){
                                                        binListStr.append("、");
                                                    }
                                                    binListStr.append(binItem.getString("bin"));
                                                }
                                                goodsNoTxt.setText("所在仓位：" + binListStr);
                                                boolean isSkuSN=CommonRequest.isSkuSN(mScanSkuId, returnValue.getString("num_sku_id"));
                                                // Starts from the quantity parsed from the scan; 0
                                                // when the code carried none.
                                                int numQty=skuQty;
                                                if (isSkuSN||isByEach){
                                                    if (isSkuSN){
                                                        mSkuSNList.add(mScanSkuId);
                                                        mSkuSN=mScanSkuId;
                                                    }
                                                    numQty=1;
                                                }else{
                                                    if (mSkuSN!=""){
                                                        mSkuSN="";
                                                    }
                                                }
                                                if (mBinName != "") {
                                                    save(numQty);
                                                } else {
                                                    showBinList();
                                                    // A quantity of 0 leaves whatever the user already
                                                    // typed in the number field. Example: a plain SKU
                                                    // scan with qty 0 keeps the field and focuses it for
                                                    // typing.
                                                    if (numQty > 0) {
                                                        moveNumEdit.setText(String.valueOf(numQty));
                                                    }
                                                    setFocus(moveNumEdit);
                                                }
                                            } catch (NumberFormatException e) {
                                                DialogJst.showError(mBaseActivity, e, 4);
                                            }
                                        }

                                        @Override
                                        public void onFailure(int error_code, String msg) {
                                            DialogJst.showError(mBaseActivity, msg, 4);
                                        }
                                    });
                        }
					}
				}
				return true;
			}
		});
		// 扫描目标仓位
		moveInEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				if (isKeyEnter(actionId, event)) {
					String bin = moveInEdit.getText().toString().trim();

					if (StringUtil.isEmpty(bin)) {
						showToast("请扫描仓位");
					} else {
						String numstr = moveNumEdit.getText().toString();
						// Falls back to 1 when the quantity field is blank or not an integer; an
						// empty field saves one unit.
						int num=1;
						if (StringUtil.isInteger(numstr)){
							num=StringUtil.toInt(numstr);
						}
						// Stored before save, because save reads the bin from this field and a
						// later SKU scan in the same cycle saves directly.
						mBinName = bin;
						hideInputSoft(moveInEdit);
						save(num);
					}
				}
				return true;
			}
		});
	}


	private void initValue() {
		titleTxt.setText("默认上架");

	}

	private void reSetPage() {
		// Clears only per-cycle state; mType, isInit and mToBinType are kept, so initPage restores
		// the same mode, title and focus.
		mBinName = "";
		mPackId="";
		isPackToBin=false;
		mPackItems=new ArrayList<Object>();
		mSkuSNList=new HashSet<Object>();
		mBinList=new JSONArray();
		mSkuId="";
		mSkuSN="";
		skuEdit.setText("");
		moveNumEdit.setText("");
		moveInEdit.setText("");
		// Focus is dropped from every input first; initPage then focuses the one the current mode
		// starts with.
		setFocus(moveBoxEdit,false);
		setFocus(moveInEdit,false);
		setFocus(moveNumEdit,false);
		setFocus(skuEdit,false);
		goodsNoTxt.setText("---------");
		cleanSkuInfo();
		moveInTxt.setText("0");
		binListTxt.setText("");
		initPage();
	}

	View.OnClickListener btnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == resetBtn) {
				// The reset runs only after the user confirms the dialog, which calls this
				// handler.
				final Handler resetHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						reSetPage();
					}
				};
				DialogJst.sendConfrimMessage(mBaseActivity,
						"是否重置？",resetHandler);
			} else if (v==setBtn){
				Intent subIntent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putString("title", "上架类型");
				bundle.putString("menuJson", mOnShelvesTypeArr.toJSONString());
				subIntent.setClass(ErpOnShelvesInOutActivity.this,ErpResultListActivity.class);
				subIntent.putExtras(bundle);
				// Request code 100 is the one onActivityResult checks for a chosen put-away type.
				ErpOnShelvesInOutActivity.this.startActivityForResult(subIntent, 100);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		}

	};


	/**
	 * Renders one line per bin as "bin(qty)", with a marker prefix when the entry's isEmptyBin
	 * flag is true. Example: two bins A1 with 3 and B2 with 0 give "A1(3)" and "B2(0)" lines and a
	 * count "(2)".
	 */
	private void showBinList(){
		binListTxt.setText("");
		StringBuffer binlistStr=new StringBuffer();
		for (int i = 0; i < mBinList.size(); i++) {
			JSONObject binItem=mBinList.getJSONObject(i);
			binlistStr.append((StringUtil.getBooleanValue(binItem, "isEmptyBin",false)?"[空]":"")+binItem.getString("bin")+"("+binItem.getString("qty")+")");
			binlistStr.append("\r\n");
		}
		binListTxt.setText(binlistStr);
		moveInTxt.setText("("+mBinList.size()+")");
	}

	private void initPage(){
		// Init mode wins over type for both the title and the layout; within type "1" the title
		// follows mToBinType, with the last branch covering the empty value before any pick.
		if (isInit){
			titleTxt.setText("初始化上架");
		}else if (mType.equals("1")){
			if (mToBinType.equals("in")){
				titleTxt.setText("进仓上架");
			}else if (mToBinType.equals("return")){
				titleTxt.setText("销退上架");
			}else if (mToBinType.equals("defective")){
				titleTxt.setText("次品上架");
			} else{
			titleTxt.setText("暂存位上架");
		}
		}else if (mType.equals("2")){
			titleTxt.setText("按箱上架");
		}else if (mType.equals("3")){
			titleTxt.setText("唯一码上架");
		}

		if (isInit){
			setBtn.setVisibility(View.GONE);
			boxLayout.setVisibility(View.GONE);
			setFocus(skuEdit);
			isByPack=false;
			isBySkuSN=false;
		}else{
			if (mType.equals("1")){
				setBtn.setVisibility(View.VISIBLE);
				boxLayout.setVisibility(View.GONE);
				setFocus(skuEdit);
				isByPack=false;
				isBySkuSN=false;
			}else if (mType.equals("2")){
				setBtn.setVisibility(View.GONE);
				boxLayout.setVisibility(View.VISIBLE);
				setFocus(moveBoxEdit);
				isByPack=true;
				isBySkuSN=false;
			}else{
				setBtn.setVisibility(View.GONE);
				boxLayout.setVisibility(View.GONE);
				numLayout.setVisibility(View.GONE);
				setFocus(skuEdit);
				isByPack=false;
				isBySkuSN=true;
				skuNoTxt.setText("唯一码");
			}
		}
	}

	private void checkQty(int num) {
		// Accepted range is 0 to StringUtil.MaxInputCount inclusive. Outside it only a toast is
		// shown and nothing is saved.
		if (num < 0 || num > StringUtil.MaxInputCount) {
			showToast(R.string.err_number_out);
		} else {
			// Without a bin yet, the quantity waits in its field; the later bin scan reads it and
			// saves.
			if (StringUtil.isEmpty(mBinName)) {
				setFocus(moveInEdit);
			} else {
				save(num);
				setFocus(moveInEdit);
			}
		}

	}

	private void save(int num) {
		// Whole-box put-away sends the bin name in the SKU slot of the request.
		if (isPackToBin){
			mSkuId=mBinName;
		}
		String url="/app/wms/ToPack/ToBin.aspx?default_pack_type="+mToBinType+"&type="+(isInit?"init":"");
        List<Object> para=new ArrayList<Object>();
        // Positional parameters for the server ToBin call: bin, box, SKU, unique code, quantity,
        // then two fixed flags; keep this order.
        para.add(mBinName);
        para.add(mPackId);
        para.add(mSkuId);
        para.add(mSkuSN);
        para.add(num);
        para.add(true);
        para.add(false);
        // Captured now so a failure removes exactly the code sent in this request, even if mSkuSN
        // changes before the reply.
        final String skuSN=mSkuSN;
        JustRequestUtil.post(ErpOnShelvesInOutActivity.this, url, "ToBin", para,
                new RequestCallBack<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject returnValue, String jsonString) {
                        try {
                            // Merges the reply into mBinList: a bin already listed gets its
                            // quantity overwritten, an unknown bin is appended.
                            JSONArray skuItems=returnValue.getJSONArray("sku_items");
                            for (int i = 0; i < skuItems.size(); i++) {
                                JSONObject skuItem=skuItems.getJSONObject(i);
                                String binName=skuItem.getString("bin");
                                int binQty=skuItem.getIntValue("qty");
                                JSONObject skuBinInfo=null;
                                for (int j = 0; j < mBinList.size(); j++) {
                                    JSONObject binInfo=mBinList.getJSONObject(j);
                                    if (binInfo.getString("bin").equals(binName)){
                                        binInfo.put("qty", binQty);
                                        skuBinInfo=binInfo;
                                    }
                                }
                                if (skuBinInfo==null){
                                    JSONObject newBinItem=new JSONObject();
                                    newBinItem.put("bin", binName);
                                    newBinItem.put("qty", binQty);
                                    mBinList.add(newBinItem);
                                }
                            }
                            showBinList();
                            // Ends the cycle so the next scan starts clean in the same mode.
                            reSetPage();
                            playEnd(msgTxt, "商品上架成功！");
                        } catch (NumberFormatException e) {
                            DialogJst.showError(mBaseActivity, e, 4);
                        }
                    }

                    @Override
                    public void onFailure(int error_code, String msg) {
                        // Frees the unique code so the same item can be scanned again after a
                        // failed save.
                        mSkuSNList.remove(skuSN);
                        DialogJst.showError(mBaseActivity, msg,3);
                    }
                });
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any non-null result for code 100 is applied; resultCode is not checked. The returned
		// "index" is a position in mOnShelvesTypeArr.
		if(requestCode==100&&intent!=null){
			int index=StringUtil.toInt(intent.getStringExtra("index"));
			JSONObject menuItem=mOnShelvesTypeArr.getJSONObject(index);
			stagSelectTxt.setText("当前："+menuItem.getString("text"));
			// The chosen key becomes the default_pack_type for later requests, and initPage
			// re-applies the title for it.
			mToBinType=menuItem.getString("key");
			initPage();
		}
	}

	@Override
	protected void onDestroy() {
		// View references are dropped and the content replaced by a blank view before the base
		// teardown runs.
		backBtn = null;
		titleTxt = null;
		goodsNoTxt=null;
		stagSelectTxt=null;
		moveInTxt=null;
		resetBtn=null;
		setContentView(new View(getBaseContext()));

		super.onDestroy();
	}
}
