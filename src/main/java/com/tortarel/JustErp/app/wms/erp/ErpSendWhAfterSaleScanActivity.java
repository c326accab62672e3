/*
 * Runs the after-sale warehouse-receipt scan screen in two modes, "sku" and "pack", each with its
 * own input panel. Every lookup and the final save go through post to one server page, named by a
 * method and an argument list, and each reply is handled in a Handler that updates fields and
 * lists. In sku mode a box or return number loads the return's expected SKUs into
 * mSkuItemModelSkuList, and SKU scans then pass through CheckSkuId, LoadSkuInfo and LoadSkuBinInfo
 * into mSkuItemModelList. In pack mode a return number gives box counts, and each box scanned adds
 * all of its SKUs at once. Confirm sends mSkuItemModelList through SaveScanInfo, and reset clears
 * the active mode.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpSendWhAdapter;
import com.tortarel.JustErp.app.wms.model.AsIdModel;
import com.tortarel.JustErp.app.wms.model.SendSkuBin;
import com.tortarel.JustErp.app.wms.model.ShopNameBean;
import com.tortarel.JustErp.app.wms.model.SkuItemModel;
import com.tortarel.JustErp.app.wms.model.SupBean;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * 送仓售后扫描
 **/
public class ErpSendWhAfterSaleScanActivity extends ErpBaseActivity {
    /**
     * The two mode panels. initValue reads which one is visible to choose the starting mode, and
     * onActivityResult swaps their visibility.
     */
    private LinearLayout scrollview_pack, scrollview_sku;
    /**
     * In sku mode reset clears ed_packId, ed_expressId, ed_shop, ed_skuId and ed_qty; in pack mode
     * it clears the two _pack fields.
     */
    private EditText ed_packId, ed_expressId_pack, ed_packId_pack, ed_expressId, ed_skuId, ed_qty;
    /**
     * lv_skuInfo shows the scan list after each successful LoadSkuBinInfo; lv_skuInfo_pack shows
     * it after a box is accepted in pack mode.
     */
    private SwipeMenuListView lv_skuInfo, lv_skuInfo_pack;
    /**
     * In sku mode tv_box_ids, tv_scaned_box_ids and tv_different_qty show the expected, scanned
     * and difference quantities; the _pack labels show box counts. tv_sku_total and tv_def are
     * captions that switch between return-level and box-level wording.
     */
    private TextView tv_box_ids, tv_scaned_box_ids, tv_different_qty, tv_box_ids_pack, tv_scaned_box_ids_pack, tv_different_qty_pack, tv_def;
	private Button after_scan_confirm, reset_btn;
    private ImageView iv_search_store_btn;
    private EditText ed_shop;//店铺
    private TextView tv_sku_total;//商品总数
    /**
     * Rebuilt on each successful bin lookup or accepted box. It stays null until the first list is
     * shown, which is why reset refreshes it only when it exists.
     */
    private ErpSendWhAdapter mAdapter;
    /**
     * handleData fills this list and mShopList together in the same sorted order, so index
     * positions match across the two.
     */
    private List<String> mShopNameList = new ArrayList<String>();
    /**
     * Serialized to the shop chooser by LoadShops; the position that comes back under request code
     * 2 indexes this list directly.
     */
    private List<ShopNameBean> mShopList = new ArrayList<ShopNameBean>();
    /**
     * Candidate returns from a code 120 box lookup, kept in sorted id order; the position returned
     * under request code 3 indexes this list.
     */
    private List<SupBean> mSupList = new ArrayList<>();
    /**
     * Items to be received: what the adapters show and what SaveScanInfo sends as "items". Several
     * handlers replace it with a newly built list rather than editing it in place, so an older
     * reference can point at a list that is no longer shown.
     */
    private List<SkuItemModel> mSkuItemModelList = new ArrayList<SkuItemModel>();
    /**
     * After each update it is set to the same list as mSkuItemModelList, and it is cleared before
     * each reassignment, so every such clear acts on the list it pointed to until then.
     */
    private List<SkuItemModel> mSkuItemModelTempList = new ArrayList<SkuItemModel>();
    /**
     * The return's expected SKUs in sku mode, loaded by either lookup. LoadSkuBinInfo can place
     * the same objects in mSkuItemModelList, so quantity changes show in both lists.
     */
    private List<SkuItemModel> mSkuItemModelSkuList = new ArrayList<SkuItemModel>();
    /**
     * SKUs that are not on the return. LoadSkuInfo adds them with quantity 0; LoadSkuBinInfo moves
     * the first entry into the scan list, flagged as other, and then empties this list.
     */
    private List<SkuItemModel> mSkuItemModelOtherSkuList = new ArrayList<SkuItemModel>();
    private List<SkuItemModel> mSkuItemModelPackList = new ArrayList<SkuItemModel>();
    private List<SendSkuBin> mBinList = new ArrayList<SendSkuBin>();
	/**
	 * Either "sku" or "pack". It chooses which fields reset clears, what LoadByPlateAsId sends as
	 * its second argument, how lookup replies are used, and the refund_version sent on save.
	 */
	private String mScanType = "sku";
	/**
	 * isSkuCheck caps quantities at what is still open and refuses SKUs that are not on the
	 * return. isToPack is sent as refund_phase and changes the confirm text and the success toast.
	 * Both are read from stored settings in initValue and replaced by the settings screen result.
	 */
	private boolean isSkuCheck, isToPack;
    /**
     * Context of the current return, filled from lookup replies or the choosers and sent by
     * SaveScanInfo. exchange_address holds the last box id looked up and is sent only when some
     * item has no box id.
     */
    private String shop_id = "", shop_name = "", as_id = "", outer_as_id = "", exchange_address = "";
    /**
     * sku_qty and sku_scaned_qty are running totals for the sku-mode labels; each lookup adds to
     * them and only reset zeroes them. def_qty is their absolute difference. scan_qty is the last
     * quantity added, and confirm refuses to save while it is 0.
     */
    private int sku_qty = 0, sku_scaned_qty = 0, def_qty = 0, scan_qty = 0;
    /**
     * Box ids of the return and those already scanned, filled by LoadByPlateAsId in pack mode;
     * only their sizes are shown.
     */
    private List<String> mbox_ids = new ArrayList<String>();
    private List<String> mscaned_box_ids = new ArrayList<String>();
    private ImageView top_right, top_back_btn_look;
    private View parentNumView;
    /**
     * Filled only when a pack-mode box is accepted. reset and a successful save both clear it.
     */
    private Set<String> mLocalScanBoxIds = new HashSet<>(); //用于本地判断扫描的箱号是否已经扫描过 避免重复扫描
    /**
     * Set true as soon as LoadByPlatePackId starts, whatever the reply, and set false by reset.
     * While it is false, submitting a return number in sku mode first empties the box field.
     */
    private boolean mPackIdIsValid;//当前箱号是否有效

    /**
     * The layout must be set before initComponse looks up views. initValue then reads panel
     * visibility and settings and calls reset, which needs those views.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_send_wh_after_sale_scan);
		initComponse();
		initValue();
	}
	
	/**
	 * Looks up every view and wires its listeners. Each editor listener acts only when isKeyEnter
	 * accepts the action, and it returns true on every path, so the editor action is reported as
	 * handled even when nothing was done.
	 */
	private void initComponse(){
		setTitle("送仓售后扫描");
		
		//初始每个布局组件
		scrollview_pack = (LinearLayout)findViewById(R.id.scrollview_pack);
		scrollview_sku = (LinearLayout)findViewById(R.id.scrollview_sku);
		ed_packId = (EditText)findViewById(R.id.ed_packId);
		ed_expressId_pack = (EditText)findViewById(R.id.ed_expressId_pack);
		ed_packId_pack = (EditText)findViewById(R.id.ed_packId_pack);
		ed_expressId = (EditText)findViewById(R.id.ed_expressId);
		ed_skuId = (EditText)findViewById(R.id.ed_skuId);
		ed_qty = (EditText)findViewById(R.id.ed_qty);
		lv_skuInfo = (SwipeMenuListView)findViewById(R.id.lv_skuInfo);
		lv_skuInfo_pack = (SwipeMenuListView)findViewById(R.id.lv_skuInfo_pack);
		tv_box_ids = (TextView)findViewById(R.id.tv_box_ids);
		tv_scaned_box_ids = (TextView)findViewById(R.id.tv_scaned_box_ids);
		tv_different_qty = (TextView)findViewById(R.id.tv_different_qty);
		tv_box_ids_pack = (TextView)findViewById(R.id.tv_box_ids_pack);
		tv_scaned_box_ids_pack = (TextView)findViewById(R.id.tv_scaned_box_ids_pack);
		tv_different_qty_pack = (TextView)findViewById(R.id.tv_different_qty_pack);
		after_scan_confirm = (Button)findViewById(R.id.after_scan_confirm);
		reset_btn = (Button)findViewById(R.id.reset_btn);
		ed_shop = (EditText) findViewById(R.id.ed_shop);
		tv_sku_total = (TextView) findViewById(R.id.tv_sku_total);
		iv_search_store_btn = (ImageView) findViewById(R.id.iv_search_store_btn);
		tv_def = (TextView) findViewById(R.id.tv_def);
		top_right =(ImageView) findViewById(R.id.top_right);
		top_back_btn_look =(ImageView) findViewById(R.id.top_back_btn_look);
		top_back_btn_look.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
			}
		});
		
		// Opens the settings screen under request code 4. onActivityResult reads isSkuCheck_SendWh
		// and isToPack_SendWh from its result.
		top_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ErpSendWhAfterSaleScanActivity.this, ErpSendWhSettingActivity.class);
				startActivityForResult(intent, 4);
			}
		});
		// The quantity row is the parent of ed_qty. It is hidden when isByEach is set, because
		// every scan then counts as one unit, and shown otherwise.
		parentNumView = (View)ed_qty.getParent();
		parentNumView.setVisibility(isByEach ? View.GONE : View.VISIBLE);
		// zhuTxt toggles the mode through switchByeach, and the returned value decides whether the
		// quantity row is shown.
		zhuTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(switchByeach()){
					parentNumView.setVisibility(View.GONE);
				}
				else{
					parentNumView.setVisibility(View.VISIBLE);
				}
			}
		});

		// Sku-mode box field. An empty entry moves focus to the return number field, so the user
		// can start from the return instead; any other entry is looked up. Unlike the pack-mode
		// box field, this one makes no local duplicate check.
		ed_packId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int i, KeyEvent keyEvent) {
				Log.e("i=", i + " ");
				Log.e("keyEvent=", keyEvent + " ");
				if (!isKeyEnter(i, keyEvent)) {
					return true;
				}
				try {
					if (StringUtil.isEmpty(ed_packId.getText().toString())) {
						setFocus(ed_expressId, true);
						return true;
					} else {
						LoadByPlatePackId(ed_packId.getText().toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});

		// Pack-mode box field. A box already in mLocalScanBoxIds is refused before any request, so
		// the same box's SKUs cannot be added to the scan list twice.
		ed_packId_pack.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int i, KeyEvent keyEvent) {
				if (!isKeyEnter(i, keyEvent)) {
					return true;
				}
				try {
					if (StringUtil.isEmpty(ed_packId_pack.getText().toString())) {
						showToast("请输入平台箱号");
						return true;
					} else {
						String packId = ed_packId_pack.getText().toString();
						if (mLocalScanBoxIds.contains(packId)) {
							DialogJst.showError(mBaseActivity, "该箱已经扫过", 0);
							return true;
						}
						LoadByPlatePackId(ed_packId_pack.getText().toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}

		});

		// The pack-mode return number starts LoadByPlateAsId. Its reply shows the box counts and
		// moves focus to the box field.
		ed_expressId_pack.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int i, KeyEvent keyEvent) {
				if (!isKeyEnter(i, keyEvent)) {
					return true;
				}
				try {
					if (StringUtil.isEmpty(ed_expressId_pack.getText().toString())) {
						showToast("请输入退货单号");
						return true;
					} else {
						LoadByPlateAsId(ed_expressId_pack.getText().toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}

		});

		// Each SKU code goes through CheckSkuId, which chooses between adding one unit, asking for
		// a quantity, loading an SKU that is not on the return, or refusing it.
		ed_skuId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int i, KeyEvent keyEvent) {
				if (!isKeyEnter(i, keyEvent)) {
					return true;
				}
				try {
					if (StringUtil.isEmpty(ed_skuId.getText().toString())) {
						showToast("请输入商品编码");
						return true;
					} else {
						CheckSkuId(ed_skuId.getText().toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}

		});

		ed_expressId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int i,
										  KeyEvent keyEvent) {
				if (!isKeyEnter(i, keyEvent)) {
					return true;
				}
				try {
					// If no box lookup was started, the box field is emptied first.
					// LoadByPlateAsId then finds it empty and sends "true" as its second argument.
					if (!mPackIdIsValid) {
						ed_packId.setText("");
					}
					if (StringUtil.isEmpty(ed_expressId.getText().toString())) {
						showToast("请输入退货单号");
						return true;
					} else {
						LoadByPlateAsId(ed_expressId.getText().toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}

		});

		ed_qty.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int i, KeyEvent keyEvent) {
				if (!isKeyEnter(i, keyEvent)) {
					return true;
				}
				try {
					if (StringUtil.isEmpty(ed_qty.getText().toString())) {
						showToast("请输入商品数量");
						return true;
					} else {
						// Text that is not a number throws here and is reported by the catch
						// below. Quantities under 1 are refused.
						int tempQty = Integer.parseInt(ed_qty.getText()
								.toString());
						if (tempQty < 1) {
							DialogJst.showError(mBaseActivity, "请输入正确的商品数量", 3);
						} else {
							// The SKU code is read again from ed_skuId, so whatever that field
							// holds at this moment receives the quantity.
							LoadSkuBinInfo(ed_skuId.getText().toString(), tempQty);
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					DialogJst.showError(mBaseActivity, "请输入正确的商品数量", 3);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}

		});

        // Shop entry matches the typed text against both ids and names in mShopList and shows the
        // matching name. The loop reads mShopList as it is when the loop runs; handleData refills
        // it inside the reply handler of LoadShops. shop_id is not changed here, only by the shop
        // chooser result.
        ed_shop.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int i,
               KeyEvent keyEvent) {
				if (!isKeyEnter(i, keyEvent)) {
					return true;
				}
				try {
				if (StringUtil.isEmpty(ed_shop.getText().toString())) {
					DialogJst.showError(mBaseActivity, "请输入正确的店铺编号", 3);
				} else {
					LoadShops();
					boolean isExist = false;
					// A match on either id or name counts. If several entries match, the last
					// one's name is left in the field.
					for (int j = 0; j < mShopList.size(); j++) {
						if (ed_shop.getText().toString().equals(mShopList.get(j).id) || ed_shop.getText().toString().equals(mShopList.get(j).name)) {
							ed_shop.setText(mShopList.get(j).name);
							setFocus(ed_shop, false);
							setFocus(ed_skuId, true);
							isExist = true;
						}
					}
					if (!isExist) {
						DialogJst.showError(mBaseActivity, "请输入正确的店铺编号", 3);
					}
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}

		});
		
		// reset clears only the inputs and counters of the current mode, together with the shared
		// scan state.
		reset_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				reset();
			}
		});
		
		 // Refuses to save when the scan list is empty or scan_qty is 0. scan_qty is the last
		 // quantity added in sku mode; in pack mode it is the register quantity of the last SKU in
		 // the last box, so a box whose final SKU lists 0 blocks saving.
		 findViewById(R.id.after_scan_confirm).setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
                    if (mSkuItemModelList.size() == 0 || scan_qty == 0) {
                        DialogJst.showError(mBaseActivity, "没有收货商品，不能执行此操作!", 3);
                    } else {
                        SaveScanInfo();
                    }
	            }
	        });
		
		 // Shop search requires a return number first, and it queries shops only while ed_shop is
		 // focusable. The reply opens the shop chooser.
		 findViewById(R.id.iv_search_store_btn).setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
                    if (StringUtil.isEmpty(ed_expressId.getText().toString())) {
                        DialogJst.showError(mBaseActivity, "请先输入售后单号或平台退货单据号", 3);
                    } else {
                        if (ed_shop.isFocusable()) {
                        	LoadShops();
                        }
                    }
	            }
	        });

		// Both mode buttons open the same chooser under request code 1. Its "receive_style" result
		// switches the visible panel.
		findViewById(R.id.after_scan_select_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ErpSendWhAfterSaleScanActivity.this, ErpSendWhChooseActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		findViewById(R.id.after_scan_select_btn_pack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ErpSendWhAfterSaleScanActivity.this, ErpSendWhChooseActivity.class);
				startActivityForResult(intent, 1);
			}
		});
	}
	
	/**
	 * mScanType is taken from the visible panel before reset is called, because reset uses it to
	 * decide which fields to clear. Each switch becomes true only when its stored text equals
	 * "true", ignoring case.
	 */
	private void initValue(){
		if(scrollview_sku.getVisibility() == View.VISIBLE) mScanType = "sku";
		else mScanType = "pack";
		
		//获取验证商品开关
		if(mSp.getJustSetting("isSkuCheck_SendWh").equalsIgnoreCase("true")) isSkuCheck = true;
		else isSkuCheck = false;
		
		if(mSp.getJustSetting("isToPack_SendWh").equalsIgnoreCase("true")) isToPack = true;
		else isToPack = false;
		
		if(isToPack) after_scan_confirm.setText("确认收货并装箱");
		else after_scan_confirm.setText("确认收货");
	
		reset();
	}
	
	/**
	 * Handles four request codes: 1 switches mode, 2 takes a chosen shop, 3 takes a chosen return
	 * and repeats the box lookup, and 4 applies new settings. Any result without data is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1 && data != null){
			Bundle bundle = data.getExtras();
			if((bundle != null) && (bundle.containsKey("receive_style"))){
				String code = bundle.getString("receive_style");
	            if(code.equals("sku")){
	            	// reset runs before mScanType changes, so it clears the panel being left.
	            	// Choosing the mode that is already active keeps its data.
	            	if(mScanType.equalsIgnoreCase("pack"))reset();
	            	mScanType = "sku";
	            	scrollview_sku.setVisibility(View.VISIBLE);
	        		scrollview_pack.setVisibility(View.GONE);
	            }else if(code.equals("pack")){
	            	if(mScanType.equalsIgnoreCase("sku"))reset();
	            	mScanType = "pack";
	            	scrollview_sku.setVisibility(View.GONE);
	        		scrollview_pack.setVisibility(View.VISIBLE);
	            }
			}
		}

		// position is valid only against the mShopList order that LoadShops passed to the chooser.
		if(requestCode == 2 && data != null){
            Bundle bundle = data.getExtras();
            if((bundle != null) && (bundle.containsKey("position"))){
                int position = bundle.getInt("position");
                ed_shop.setText(mShopList.get(position).name);
                shop_name = mShopList.get(position).name;
                shop_id = mShopList.get(position).id;
                setFocus(ed_skuId, true);
            }
        }
		
		// The chosen id is stored in as_id before the box lookup is repeated, so the repeated
		// request carries it as its second argument. The box id is read from the box field of the
		// current mode.
		if(requestCode == 3 && data != null){
		   Bundle bundle = data.getExtras();
		   if((bundle != null) && (bundle.containsKey("position"))){
			   int position = bundle.getInt("position");
			   as_id = mSupList.get(position).id;
			   ed_expressId.setText(as_id);
			   LoadByPlatePackId(mScanType.equals("pack") ? ed_packId_pack.getText().toString() : ed_packId.getText().toString());
		   }
		 }
		
		// The new settings replace both switches directly; a missing extra reads as false.
		if(requestCode == 4 && data != null){
            isSkuCheck = data.getBooleanExtra("isSkuCheck_SendWh", false);
            isToPack = data.getBooleanExtra("isToPack_SendWh", false);
            if(isToPack) after_scan_confirm.setText("确认收货并装箱");
    		else after_scan_confirm.setText("确认收货");
    	}
	}
	
	/**
	 * 查询店铺信息
	 */
    private void LoadShops() {
        List<Object> args = new ArrayList<Object>();
        post("/app/wms/aftersale/bigscan.aspx", "LoadShops", args, new Handler() {
            public void handleMessage(Message msg1) {
                AjaxInfo ajaxInfo = (AjaxInfo)msg1.obj;
                try {
                    if(ajaxInfo.IsSuccess){
                    	Log.e("----" + "2",ajaxInfo.SrcReturnValue);
                        com.alibaba.fastjson.JSONObject obj = (com.alibaba.fastjson.JSONObject)ajaxInfo.Obj;
                        handleData(obj);
                        Intent intent = new Intent();
                        Bundle data = new Bundle();
                        JSONObject object=new JSONObject();
                        object.put("shopList", mShopList);
                        data.putString("list", object.toJSONString());
                        intent.putExtras(data);
                        intent.setClass(ErpSendWhAfterSaleScanActivity.this, ErpSendWhChooseShopActivity.class);
                        startActivityForResult(intent, 2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
					DialogJst.showError(mBaseActivity,e,3);
                }
            }
        });
    }
	
	/**
	 * 按平台箱号查询
	 */
    private void LoadByPlatePackId(final String pack_id) {
    	// The flag is set before the request, so it means only that a lookup was started, not that
    	// the box was found.
    	mPackIdIsValid = true;
        List<Object> args = new ArrayList<Object>();
        args.add(pack_id);
        args.add(as_id);
        post("/app/wms/aftersale/bigscan.aspx", "LoadByPlatePackId", args, new Handler() {
            public void handleMessage(Message msg1) {
                AjaxInfo ajaxInfo = (AjaxInfo)msg1.obj;
                try {
                    if(ajaxInfo.IsSuccess){
                    	JSONObject obj = JSONObject.parseObject(ajaxInfo.SrcReturnValue);
                        if(obj.containsKey("code")) {
                        	int code = obj.getInteger("code");
                        	if (code == 120){
                            	// as_list maps return ids to names. Sorting the ids through a
                            	// TreeSet fixes the order, so the position the chooser returns
                            	// matches mSupList. The order is by string, so "12" sorts before
                            	// "3".
                            	JSONObject as_list = obj.getJSONObject("as_list");
                                Set<String> idSet = new TreeSet<String>();
                                for (String id : as_list.keySet()) {
                                    idSet.add(id);
                                }
                                mSupList.clear();
                                for (String id : idSet) 
                                {     
                                    String name = StringUtil.getString(as_list, id, "");     
                                    SupBean model = new SupBean();      
                                    model.id = id;          
                                    model.name = name;  
                                    mSupList.add(model);
                                }
                          
                                Intent intent = new Intent();
                                Bundle data = new Bundle();
                                JSONObject object=new JSONObject();
                                object.put("supList", mSupList);
                                data.putString("list", object.toJSONString());
                                intent.putExtras(data);
                                intent.setClass(ErpSendWhAfterSaleScanActivity.this, ErpSendWhChooseSupActivity.class);
                                startActivityForResult(intent, 3);
                        	}
                        	else{
								// Recorded for every reply other than 120 in both modes, including
								// refused boxes. It is sent on save when some item lacks a box id.
								exchange_address = pack_id;
                        		if(mScanType.equals("sku")){
                        			// In sku mode the box's own return becomes the current
                        			// context. Each SKU is tagged with this box id, so these items
                        			// alone do not cause exchange_address to be sent.
                        			AsIdModel asIdModel = JSONObject.toJavaObject(obj, AsIdModel.class);
                        			shop_id = asIdModel.getShop_id();
                        			shop_name = asIdModel.getShop_name();
                        			as_id = asIdModel.getAs_id();
                        			outer_as_id = asIdModel.getOuter_as_id();
                        			JSONArray skulist = obj.getJSONArray("skus");
                            		mSkuItemModelSkuList.clear();
                            		for(int i = 0; i < skulist.size(); i++) 
                                	{
                                		SkuItemModel model = JSONObject.parseObject(skulist.get(i).toString(), SkuItemModel.class);
                                		model.setBox_id(pack_id);
                                		mSkuItemModelSkuList.add(model);
                                	}
                            		// The box totals are added onto the running values, and
                            		// def_qty is the distance between them. For example, a
                            		// register total of 10 with 4 already received shows 10, 4 and
                            		// 6.
                            		if (mSkuItemModelSkuList.size() > 0) {
                                		for (int i = 0; i < mSkuItemModelSkuList.size(); i++) {
                                			sku_qty += mSkuItemModelSkuList.get(i).getRegister_qty();
                                			sku_scaned_qty += mSkuItemModelSkuList.get(i).getR_qty();
                                		}
                                		def_qty = Math.abs(sku_qty - sku_scaned_qty);
                                		tv_box_ids.setText(String.valueOf(sku_qty));
                                		tv_scaned_box_ids.setText(String.valueOf(sku_scaned_qty));
                                		tv_different_qty.setText(String.valueOf(def_qty));
                                	}
                            		
                            		// The return field now shows outer_as_id, while as_id keeps
                            		// the id that is sent on save.
                            		ed_expressId.setText(outer_as_id);
                            		tv_sku_total.setText("箱商品总数：");
                            		tv_def.setText("箱差异：");
                            		
                            		// With no as_id, a return number is still needed, so focus
                            		// goes to ed_expressId. With a return but no shop name, the
                            		// shop must be entered first. Otherwise scanning starts at
                            		// ed_skuId.
                            		if(StringUtil.isEmpty(as_id))
                            		{
                            			setFocus(ed_packId, false);
                            			setFocus(ed_expressId, true);
                            			setFocus(ed_shop, false);
                            			setFocus(ed_skuId, false);
                            		}
                            		else
                            		{
	                            		  if(!StringUtil.isEmpty(shop_name))
	                            		  {
	                            			  ed_shop.setText(shop_name);
	                            			  setFocus(ed_packId, false);
	                            			  setFocus(ed_expressId, false);
	                            			  setFocus(ed_shop, false);
	                            			  setFocus(ed_skuId, true);
	                            		  }
                            		      else
                            			  {
                            				  setFocus(ed_packId, false);
                                			  setFocus(ed_expressId, false);
                            				  setFocus(ed_shop, true);
                            			  }
                            		}
                        		}
                        		else{
                        			// The pack box field is emptied for every reply other than
                        			// 120, so the next box can be scanned at once.
                        			ed_packId_pack.setText("");
                        			if (code == 110) {
                        				DialogJst.showError(mBaseActivity, "箱号【 " + pack_id + " 】不存在，请确认", 3);
                        			} else if (code == 180) {
                        				DialogJst.showError(mBaseActivity, "箱号【 " + pack_id + " 】已收货", 3);
                        			} else {
                        				// Only accepted boxes enter the local set, so a box
                        				// refused with 110 or 180 can be scanned again.
                        				mLocalScanBoxIds.add(pack_id);
                    					JSONArray skulist = obj.getJSONArray("skus");
                                		for(int i = 0; i < skulist.size(); i++){
                                			SkuItemModel model = JSONObject.parseObject(skulist.get(i).toString(), SkuItemModel.class);
                                			// Each SKU of the box is taken as fully received: its
                                			// qty is set to its register quantity and it is tagged
                                			// with the box. scan_qty ends as the last SKU's
                                			// register quantity.
                                			model.setQty(model.getRegister_qty());
                                			model.setBox_id(pack_id);
                                			scan_qty = model.getRegister_qty();
                                			mSkuItemModelList.add(model);
                                		}
                                		
                                		// A new adapter is bound each time, so the pack list shows
                                		// the grown scan list. Its delete handler drops every
                                		// entry whose sku_id matches, ignoring case, across all
                                		// boxes, and it leaves the counters and scan_qty
                                		// unchanged.
                                		mAdapter = new ErpSendWhAdapter(mBaseContext, mSkuItemModelList);
                                		 mAdapter.setOnBtnDelete(new ErpSendWhAdapter.onBtnDelete() {
                                             @Override
                                             public void delete(final String sku_id) {
                                            	 DialogJst.sendConfrimMessage(mBaseActivity, "是否删除该商品", new Handler() {
                                                      public void handleMessage(Message msg) {
                                                    	  List<SkuItemModel> tempList = new ArrayList<SkuItemModel>();
		                                       		   for (int m = 0; m < mSkuItemModelList.size(); m++) {
		                                       			   if (!mSkuItemModelList.get(m).getSku_id().equalsIgnoreCase(sku_id)) {
		                                       				   tempList.add(mSkuItemModelList.get(m));
		                                       			   } 
		                                       		   }
		                                       		   if (mSkuItemModelList.size() > tempList.size()) {
		                                       			   mSkuItemModelList.clear(); 
		                                       			   mSkuItemModelList = tempList;
		                                       		   }
		                                       		   mSkuItemModelTempList.clear();
		                                       		   mSkuItemModelTempList = mSkuItemModelList;
		                                       		   mAdapter.changeListData(mSkuItemModelTempList);
                                                      }
                                                   });
                                             }
                                         });
                                		lv_skuInfo_pack.setAdapter(mAdapter);
                        			}
                        		}
                        	}  
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
					DialogJst.showError(mBaseActivity,e,3);
                }
            }
        });
    }
    
    /**
	 * 按平台退货单号查询
	 */
    private void LoadByPlateAsId(final String expresscode) {
        List<Object> args = new ArrayList<Object>();
        args.add(expresscode);
        if (mScanType.equals("pack")) {
        	args.add("false");
        } else {
            if (StringUtil.isEmpty(ed_packId.getText().toString())) {
            	args.add("true");
            } else {
            	args.add("false");
            }
        }    
        post("/app/wms/aftersale/bigscan.aspx", "LoadByPlateAsId", args, new Handler() {
            public void handleMessage(Message msg1) {
                AjaxInfo ajaxInfo = (AjaxInfo)msg1.obj;
                try {
                    if(ajaxInfo.IsSuccess){
                    	JSONObject obj = JSONObject.parseObject(ajaxInfo.SrcReturnValue);
                    	if (obj.containsKey("code")) {
                    		int code = obj.getInteger("code");
                    		if (code == 0) {
                    			AsIdModel asIdModel = JSONObject.toJavaObject(obj, AsIdModel.class);
                    			shop_id = asIdModel.getShop_id();
                                shop_name = asIdModel.getShop_name();
                                as_id = asIdModel.getAs_id();
                                outer_as_id = asIdModel.getOuter_as_id();

                                if(mScanType.equals("sku")){
                                	// Unlike the box lookup, these SKUs get no box id. Once one of
                                	// them is in the scan list, a save includes exchange_address.
                                	JSONArray skulist = obj.getJSONArray("skus");
                         			mSkuItemModelSkuList.clear();
                        			for(int i = 0; i < skulist.size(); i++){
                        				SkuItemModel model = JSONObject.parseObject(skulist.get(i).toString(), SkuItemModel.class);
                    					mSkuItemModelSkuList.add(model);
                            		}
                        			if (mSkuItemModelSkuList.size() > 0) {
                            			for (int i = 0; i < mSkuItemModelSkuList.size(); i++) {
                            				sku_qty += mSkuItemModelSkuList.get(i).getRegister_qty();
                            				sku_scaned_qty += mSkuItemModelSkuList.get(i).getR_qty();
                            			}
                            			def_qty = Math.abs(sku_qty - sku_scaned_qty);
                            			tv_box_ids.setText(String.valueOf(sku_qty));
                            			tv_scaned_box_ids.setText(String.valueOf(sku_scaned_qty));
                            			tv_different_qty.setText(String.valueOf(def_qty));
                            		}
                        			
                        			if(!StringUtil.isEmpty(shop_name)){
	                      			  ed_shop.setText(shop_name);
	                      			  setFocus(ed_packId, false);
	                      			  setFocus(ed_expressId, false);
	                      			  setFocus(ed_shop, false);
	                      			  setFocus(ed_skuId, true);
		                      		}
                            		else{
                            			setFocus(ed_packId, false);
                            			setFocus(ed_expressId, false);
                            			setFocus(ed_shop, true);
                            		}
                        			
                                }
                                else{
                                	// The counts come from list sizes, and the difference is total
                                	// minus scanned; 5 boxes with 2 scanned shows 3. The
                                	// difference is set only when both lists are present.
                                	mbox_ids = asIdModel.getBox_ids();
                                	mscaned_box_ids = asIdModel.getScaned_box_ids();
                                	if(mbox_ids != null)
                                		tv_box_ids_pack.setText(String.valueOf(mbox_ids.size()));
                                	if(mscaned_box_ids != null)
                                		tv_scaned_box_ids_pack.setText(String.valueOf(mscaned_box_ids.size()));
                                	if(mbox_ids != null && mscaned_box_ids != null)
                                		tv_different_qty_pack.setText(String.valueOf(mbox_ids.size() - mscaned_box_ids.size()));
                                	
                                	setFocus(ed_expressId_pack, false);
                                	setFocus(ed_packId_pack, true);
                                }
                    		} else {
								if (code == 120) {
									DialogJst.showError(mBaseActivity, "请先绑定售后单", 3);
								} else if (code == 110) {
									if (mScanType.equals("sku")) {
										setFocus(ed_expressId, false);
										setFocus(ed_shop, true);
									} else {
										DialogJst.showError(mBaseActivity, "退货单【 " + expresscode + " 】在系统中不存在", 3);
									}
								}
							}
                    	}
                    	Log.e("----" + "2",ajaxInfo.SrcReturnValue);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
					DialogJst.showError(mBaseActivity,e,3);
                }
            }
        });
    }
	
	/**
	 * Returns true when every scan item has a non-empty box id, and also when the list is empty. A
	 * single SKU added by return number, or an extra SKU, makes it false.
	 */
	private boolean skuHasBoxId(){
		for(SkuItemModel skuItem:mSkuItemModelList){
			if(TextUtils.isEmpty(skuItem.getBox_id())){
				return false;
			}
		}
		return true;
	}
	/**
	 * Sends one JSON string that holds the scan list and the current return context;
	 * refund_version becomes "scansku" or "scanpack". On success the local box set is cleared, a
	 * toast shows the as_id (and the pack_id when isToPack), and the current mode is reset with
	 * focus on its return number field. A reply with IsSuccess false leaves everything in place.
	 */
	private void SaveScanInfo() {
    	JSONObject object = new JSONObject();
    	object.put("items", mSkuItemModelList);
        object.put("outer_as_id", outer_as_id);
        object.put("shop_id", shop_id);
        object.put("as_id", as_id);
        if(!skuHasBoxId()){
			object.put("exchange_address", exchange_address);
		}
        object.put("refund_phase", isToPack);
        object.put("refund_version", "scan" + mScanType);
    	List<Object> args = new ArrayList<Object>();
    	args.add(object.toJSONString());
    	post("/app/wms/aftersale/bigscan.aspx", "SaveScanInfo", args, new Handler() {
            public void handleMessage(Message msg1) {
                AjaxInfo ajaxInfo = (AjaxInfo)msg1.obj;
                try {
                    if(ajaxInfo.IsSuccess){
						mLocalScanBoxIds.clear();
                    	JSONObject obj = JSONObject.parseObject(ajaxInfo.SrcReturnValue);
                    	if(isToPack) {
                    		String asId = obj.getString("as_id");
                    		String packId = obj.getString("pack_id");
                    		showToast("确认收货成功!退货单号:" + asId + " 装箱箱号:" + packId);
                    	} else {
                    		String asId = obj.getString("as_id");
                    		showToast("确认收货成功!退货单号:" + asId);
                    	}
						if(mScanType.equals("sku")){
                        	 reset(); 
                        	 setFocus(ed_expressId, true);
                        }else if(mScanType.equals("pack")){
                            reset();
                            setFocus(ed_expressId_pack, true);
                        }
                    	Log.e("----" + "2",ajaxInfo.SrcReturnValue);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
					DialogJst.showError(mBaseActivity,e,3);
                }
            }
        });
	}
	
	/**
	 * Loads an SKU that is not on the return. A reply beginning with "E:" shows a not-found error.
	 * A reply without "未找到!" becomes a new item with quantity 0 in mSkuItemModelOtherSkuList;
	 * after that, by-each mode adds one unit through LoadSkuBinInfo and otherwise focus moves to
	 * the quantity field. A reply that contains that text but does not start with "E:" does
	 * nothing.
	 */
	private void LoadSkuInfo(final String sku_id) {
        List<Object> args = new ArrayList<Object>();
        args.add(sku_id);
        post("/app/wms/aftersale/bigscan.aspx", "LoadSkuInfo", args, new Handler() {
            public void handleMessage(Message msg1) {
                AjaxInfo ajaxInfo = (AjaxInfo)msg1.obj;
                try {
                	 if(ajaxInfo.IsSuccess){
                		 if (ajaxInfo.SrcReturnValue.indexOf("E:") == 0) {
                			if(ajaxInfo.SrcReturnValue.contains("未找到!")) {
                				DialogJst.showError(mBaseActivity, "E:商品[" + sku_id + "]未找到!", 3);
                			} else {
                				DialogJst.showError(mBaseActivity, "E:商品[" + sku_id + "]未找到!", 3);
                			}
                		 } else if (!ajaxInfo.SrcReturnValue.contains("未找到!")) {
                			 JSONObject obj = JSONObject.parseObject(ajaxInfo.SrcReturnValue);
                                	SkuItemModel skuItem = new SkuItemModel();
                                	//商品
                                	skuItem.setPic(obj.getString("pic"));//图片
                                	// The name comes from "name" and falls back to "sku_name" when
                                	// that key is missing or null.
                                	if(obj.getString("name") != null){
                                		skuItem.setName(obj.getString("name"));//商品名称
                                	}else{
                                		skuItem.setName(obj.getString("sku_name"));
                                	}
                                	skuItem.setRegister_qty(0);
                                	skuItem.setProperties_value(obj.getString("spec"));//规格
                                	skuItem.setSku_id(obj.getString("sku_id"));
                                	skuItem.setI_id(obj.getString("i_id"));
                                	skuItem.setBins(obj.getString("bins"));
                                	skuItem.setStock(obj.getString("stock"));
                                	skuItem.setQty(0);//数量
                                	mSkuItemModelOtherSkuList.add(skuItem);
									if (isByEach) {
										LoadSkuBinInfo(ed_skuId.getText()
												.toString(), 1);
									} else {
										Log.e("----" + "2",ajaxInfo.SrcReturnValue);
										setFocus(ed_skuId, false);
										setFocus(ed_qty, true);
									}
                		 }
                	 }
                } catch (Exception e) {
                    e.printStackTrace();
					DialogJst.showError(mBaseActivity,e,3);
                }
            }
        });
    }

	/**
	 * Adds qty of sku_id to the scan list once its default bin has been fetched. On reply it makes
	 * sure the return's entry for this SKU is in the scan list, adds qty to the matching entry or
	 * else to the pending extra SKU, recomputes the difference, rebinds the adapter and clears the
	 * inputs for the next scan.
	 */
	private void LoadSkuBinInfo(final String sku_id, final int qty) {
    	if (isSkuCheck) {
    		int totalQty = 0;
			for (int i = 0; i < mSkuItemModelList.size(); i++) {
				if (sku_id.equalsIgnoreCase(mSkuItemModelList.get(i).getSku_id()) && !mSkuItemModelSkuList.contains(mSkuItemModelList.get(i))) {
					totalQty +=  mSkuItemModelList.get(i).getRegister_qty() - mSkuItemModelList.get(i).getR_qty() - mSkuItemModelList.get(i).getQty();
				}	
			}
			for (int i = 0; i < mSkuItemModelSkuList.size(); i++) {
				if (sku_id.equalsIgnoreCase(mSkuItemModelSkuList.get(i).getSku_id())) {
					totalQty +=  mSkuItemModelSkuList.get(i).getRegister_qty() - mSkuItemModelSkuList.get(i).getR_qty() - mSkuItemModelSkuList.get(i).getQty();
				}
			}

    		// With the check on, a quantity is accepted only up to what is still open for this
    		// SKU, counted per entry as register_qty minus r_qty minus qty and summed over both
    		// the scan list and the return's SKU list, an entry held in both counted once. For
    		// example, register_qty 10, r_qty 3 and qty 2 leave 5, so entering 6 is refused and no
    		// request is sent.
    		if (qty > totalQty) {
    			DialogJst.showError(mBaseActivity, "开启校验商品数量最多收入" + totalQty + "!", 3);
    			return;
    		}
    	}
        List<Object> args = new ArrayList<Object>();       
        args.add(sku_id);
        post("/app/wms/aftersale/bigscan.aspx", "LoadSkuBins", args, new Handler() {
            public void handleMessage(Message msg1) {
                AjaxInfo ajaxInfo = (AjaxInfo)msg1.obj;
                try {
                	 if(ajaxInfo.IsSuccess){
                		 // The first time an SKU from the return is scanned, its entry is copied
                		 // into the scan list. The same object then sits in both lists, so a qty
                		 // set on it shows in both.
                		 if (mSkuItemModelSkuList.size() > 0) {
                			 for (int i = 0; i < mSkuItemModelSkuList.size(); i++) {
                				 if (sku_id.equalsIgnoreCase((mSkuItemModelSkuList.get(i).getSku_id()))) {
                					 boolean isUpdate = false;
		                        	   for (int j = 0; j < mSkuItemModelList.size(); j++) {
		                        		   if (mSkuItemModelList.get(j).getSku_id().equalsIgnoreCase(sku_id))isUpdate = true;
		                        	   }
		                        	   if(!isUpdate) 
		                        		   mSkuItemModelList.add(mSkuItemModelSkuList.get(i));
                				 }
                			 }
                		 }
                	
                		JSONObject obj = JSONObject.parseObject(ajaxInfo.SrcReturnValue);
                        SendSkuBin defaultBin = JSONObject.parseObject(obj.toString(), SendSkuBin.class);
                        mAdapter = new ErpSendWhAdapter(mBaseContext, mSkuItemModelList);
                        mAdapter.setOnBtnDelete(new ErpSendWhAdapter.onBtnDelete() {
                            @Override
                            public void delete(final String sku_id) {
                           	 	DialogJst.sendConfrimMessage(mBaseActivity, "是否删除该商品", new Handler() {
                           		 	public void handleMessage(Message msg) {
                           		 		List<SkuItemModel> tempList = new ArrayList<SkuItemModel>();
                           		 		// For an entry from the return, removedDiff is how much
                           		 		// its difference term register_qty - r_qty - qty
                           		 		// (absolute) grows when qty drops to 0. With register 10
                           		 		// and r_qty 3, qty 4 gives 4, and qty 9 gives 10 - 3 - |10
                           		 		// - 9 - 3| = 5, the term moving from 2 to 7.
                           		 		int removedDiff = 0;
		                          		 for (int m = 0; m < mSkuItemModelList.size(); m++) {
		                          			 if (!mSkuItemModelList.get(m).getSku_id().equalsIgnoreCase(sku_id)) {
		                          				 tempList.add(mSkuItemModelList.get(m));
		                          			 } else {
		                          				// The deleted quantity is taken off the scanned
		                          				// total.
		                          				sku_scaned_qty -= mSkuItemModelList.get(m).getQty();
		                          				removedDiff = mSkuItemModelList.get(m).getR_qty() + mSkuItemModelList.get(m).getQty() > mSkuItemModelList.get(m).getRegister_qty() ? mSkuItemModelList.get(m).getRegister_qty() - mSkuItemModelList.get(m).getR_qty() - 
		                          						Math.abs(mSkuItemModelList.get(m).getRegister_qty() - mSkuItemModelList.get(m).getQty() - mSkuItemModelList.get(m).getR_qty()) : mSkuItemModelList.get(m).getQty();
		                          						// qty is zeroed on the removed object because the
		                          						// same object may still sit in mSkuItemModelSkuList,
		                          						// where later difference sums read it.
		                          						mSkuItemModelList.get(m).setQty(0);
		                          			 } 
		                          		 }
		                          		 if (mSkuItemModelList.size() > tempList.size()) {
		                          			 mSkuItemModelList.clear(); 
		                          			 mSkuItemModelList = tempList;
		                          		 }
		                          		 tv_box_ids.setText(String.valueOf(sku_qty));
		                          		 tv_scaned_box_ids.setText(String.valueOf(sku_scaned_qty));
		                           		 // The shown difference is updated from the label's
		                           		 // current text instead of being recomputed, so that label
		                           		 // has to hold a number.
		                           		 tv_different_qty.setText(String.valueOf(Integer.parseInt(tv_different_qty.getText().toString()) + removedDiff));
		                           		 mSkuItemModelTempList.clear();
		                           		 mSkuItemModelTempList = mSkuItemModelList;
		                           		 mAdapter.changeListData(mSkuItemModelList);
                           		 	 }
                           	 	 });
                            }
                        });
                        lv_skuInfo.setAdapter(mAdapter);
                        // Rebuilds the list in its existing order. Entries for other SKUs are kept
                        // as they are; the entry for this SKU gets qty added and its stock shown
                        // as bins/stock from the default bin.
                        List<SkuItemModel> tempList = new ArrayList<SkuItemModel>();
                        // diffQty adds the quantities of items flagged as other to the term
                        // register_qty - r_qty - qty (absolute) for each return SKU. A return line
                        // of 5 with 3 scanned, plus an extra SKU of 2, gives 2 + 2 = 4.
                        int diffQty = 0;
                        boolean isContain = false;
                        for (int i = 0; i < mSkuItemModelList.size(); i++) {
                       	 if(!mSkuItemModelList.get(i).getSku_id().equalsIgnoreCase(sku_id)) {
                       		 tempList.add(mSkuItemModelList.get(i));
                       		 if (mSkuItemModelList.get(i).isOther()) {
                       			 diffQty += mSkuItemModelList.get(i).getQty();
                       		 }
                       	 }
                       	 else {
                       		isContain = true;
                       		mSkuItemModelList.get(i).setStock(defaultBin.getBins() + "/" + defaultBin.getStock()); //实际库存
                       		 //本次数量
                       		int tempQty = mSkuItemModelList.get(i).getQty() + qty; 
                       		mSkuItemModelList.get(i).setQty(tempQty);
                            tempList.add(mSkuItemModelList.get(i));
                            if (mSkuItemModelList.get(i).isOther()) {
                       			 diffQty += mSkuItemModelList.get(i).getQty();
                       		 }
                            // The new qty is copied onto every return entry with this SKU,
                            // ignoring case, so the difference loop below sees it even when the
                            // objects differ.
                            for (int a = 0; a < mSkuItemModelSkuList.size(); a++) {
               					 if (mSkuItemModelSkuList.get(a).getSku_id().equalsIgnoreCase(sku_id)) {
               						 mSkuItemModelSkuList.get(a).setQty(tempQty);
               					 }
               				  }
                       	 }
                        }
                        for (int b = 0; b < mSkuItemModelSkuList.size(); b++) {
             				 diffQty += Math.abs(mSkuItemModelSkuList.get(b).getRegister_qty() - mSkuItemModelSkuList.get(b).getR_qty() - mSkuItemModelSkuList.get(b).getQty());
                       	}
                        // The pending extra SKU receives the quantity only when this SKU was not
                        // already in the scan list. It is then marked other, its qty is counted
                        // into diffQty, and it is appended at the end.
                        if (mSkuItemModelOtherSkuList.size() > 0 && !isContain) {
                        	mSkuItemModelOtherSkuList.get(0).setStock(defaultBin.getBins() + "/" + defaultBin.getStock()); //实际库存
                       		//本次数量
                       		int tempQty = mSkuItemModelOtherSkuList.get(0).getQty() + qty; 
                       		diffQty += qty;
                       		mSkuItemModelOtherSkuList.get(0).setOther(true);
                       		mSkuItemModelOtherSkuList.get(0).setQty(tempQty);
                       		tempList.add(mSkuItemModelOtherSkuList.get(0));
                        }
                        // The pending list is emptied even when it was not used, so a later scan
                        // of that SKU goes through LoadSkuInfo again.
                        mSkuItemModelOtherSkuList.clear();
                        sku_scaned_qty += qty;
                        tv_box_ids.setText(String.valueOf(sku_qty));
                    	tv_scaned_box_ids.setText(String.valueOf(sku_scaned_qty));
                    	tv_different_qty.setText(String.valueOf(diffQty));
                        // mSkuItemModelList is switched to the rebuilt list before the temp list
                        // is cleared, so that clear empties the previous list and not the new one.
                        mSkuItemModelList = tempList;
                        mSkuItemModelTempList.clear();
                        mSkuItemModelTempList = mSkuItemModelList;
                        mAdapter.changeListData(mSkuItemModelList);
                        Log.e("----" + "2",ajaxInfo.SrcReturnValue);
                    	ed_skuId.setText("");
                    	if (!isByEach) {
							ed_qty.setText("");
						}
                    	// scan_qty keeps this last quantity, which allows confirm once any
                    	// quantity has been added.
                    	scan_qty = qty;
                    	setFocus(ed_skuId, true);
                	 }
                } catch (Exception e) {
                    e.printStackTrace();
					DialogJst.showError(mBaseActivity,e,3);
                }
            }
        });
    }
	
 	/**
 	 * Turns the shop reply, an object mapping shop id to name, into mShopList and mShopNameList in
 	 * sorted id order. Both lists are emptied first, so an empty reply leaves them empty.
 	 */
 	private void handleData(JSONObject obj) {
        Set<String> idSet = new TreeSet<String>();
        for (String id : obj.keySet()) {
            idSet.add(id);
        }
        mShopList.clear();
        mShopNameList.clear();
        for (String id : idSet) 
        {     
            String name = StringUtil.getString(obj, id, "");     
            ShopNameBean model = new ShopNameBean();      
            model.id = id;          
            model.name = name;  
            mShopNameList.add(model.name);
            mShopList.add(model); 
        }
 	}
 	
 	/**
 	 * Clears the return context, the totals, the local box set and the scan list for both modes,
 	 * then clears the inputs and counters of the current mode only and sets focus to its first
 	 * field. mSkuItemModelOtherSkuList, mShopList and the two switches are left as they are.
 	 */
 	private void reset() {
 		mLocalScanBoxIds.clear();
		mPackIdIsValid = false;
 		exchange_address = "";
        shop_id = "";
        shop_name = "";
        as_id = "";
        outer_as_id = "";
        sku_qty = 0;
        sku_scaned_qty = 0;
        scan_qty = 0;
        mBinList.clear();
        mSkuItemModelList.clear();
        mSkuItemModelTempList.clear();
        // The adapter exists only after a list has been shown, so it is refreshed only then.
        if(mAdapter != null)
        	mAdapter.changeListData(mSkuItemModelTempList);
		if(mScanType.equals("sku")){
        	ed_expressId.setText("");
        	ed_packId.setText("");
        	ed_shop.setText("");
        	ed_skuId.setText("");
			ed_qty.setText("");
        	tv_sku_total.setText("退货商品总数：");
        	tv_def.setText("差异：");
        	tv_box_ids.setText("0");
        	tv_different_qty.setText("0");
        	tv_scaned_box_ids.setText("0");
        	mSkuItemModelSkuList.clear();
            setFocus(ed_packId, true); 
            setFocus(ed_expressId, true);
            setFocus(ed_skuId, false);
            setFocus(ed_shop, false);
			setFocus(ed_qty, false);
        }
        else{
        	ed_expressId_pack.setText("");
        	ed_packId_pack.setText("");
        	tv_box_ids_pack.setText("0");
        	tv_different_qty_pack.setText("0");
        	tv_scaned_box_ids_pack.setText("0");
        	mSkuItemModelPackList.clear();
            setFocus(ed_expressId_pack, true);
            setFocus(ed_packId_pack, false);
        }
    }

	/**
	 * 验证商品编码
	 */
	private void CheckSkuId(String sku_id) {
		boolean isContain = false;
		if (mSkuItemModelSkuList.size() > 0) {
			for (int i = 0; i < mSkuItemModelSkuList.size(); i++) {
				 if (sku_id.equalsIgnoreCase((mSkuItemModelSkuList.get(i).getSku_id()))) {
					 isContain = true;
				 }
			}
		}
		if (isContain) {
			if (isByEach) {
				LoadSkuBinInfo(ed_skuId.getText().toString(), 1);
			} else {
				setFocus(ed_qty, true);
			}
		} else {
			if (!isSkuCheck) {
				LoadSkuInfo(sku_id);
			} else {
            	DialogJst.showError(mBaseActivity, "扫描商品不正确", 3);
            }
		}
	}
}
