/*
 * Drives the return-by-box screen for purchase returns: the user picks a supplier, scans box
 * numbers, and submits them together as one outbound return. A supplier comes either from a server
 * check of a typed code in SetSupplier or from the supplier list screen through onActivityResult.
 * Each scanned box goes through SetPack, which fetches its contents and adds it to PackIdList,
 * SumQty and countPack. Submitting posts the collected ids, supplier, remark and the optional
 * return type and locked warehouse, and a successful reply calls ReLoadData, which clears all of
 * this shared state. Preferences read in ReLoadData decide which optional rows are shown and which
 * optional fields are sent.
 */
package com.tortarel.JustErp.app.wms.erp.purchaseback.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.LockWhView;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.app.wms.erp.purchaseback.ui.dialog.PurchaseBackTypeDialog;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.PermissionsUtil;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 按箱退货主activity
 */
public class ErpPurchaseBackPackActivity extends ErpBaseActivity {


    /**
     * Display fields for the current supplier, the last scanned box and the running totals;
     * ReLoadData blanks them all.
     */
    private TextView titleTxt, packnumTxt, msgTxt, sumnumTxt, countPacknumTxt, suppliernameTxt, packidinfoTxt;
    private LinearLayout selectSupplierBtn;
    private EditText supplierEdit, backup_edit;
    private ScanEditText packEdit;
    private Button submitBtn, resetBtn;

    /**
     * Supplier set by SetSupplier or by the supplier list; ReLoadData resets them to null and 0,
     * and submit sends them as they are.
     */
    private String Sup_Name;
    private int Sup_Id;
    /**
     * Number of accepted boxes; it stays equal to PackIdList.size() because both change only in
     * SetPack and ReLoadData.
     */
    private int countPack = 0;
    /**
     * Sum of item quantities over all accepted boxes, e.g. boxes of 5 and 3 give 8.
     */
    private BigDecimal SumQty = BigDecimal.ZERO;
    /**
     * Ids of accepted boxes, used for the duplicate check in SetPack and for the submit request;
     * ReLoadData in onCreate replaces the null with an empty list.
     */
    private List<String> PackIdList = null;
    private IatUtil mIatUtil;
    private ImageView btn_speech;
    private RelativeLayout mPurchaseSettingBtn;
    private TextView mPurchaseBackSettingTxt;
    /**
     * Sent as purchaseOutType; resetBackType limits it to "ordinary" or "repair".
     */
    private String mBackType = "ordinary";
    private RelativeLayout mRlBackType;
    private TextView mTvBackTypeText;
    /**
     * Created on the first tap of the return-type row and reused afterwards.
     */
    private PurchaseBackTypeDialog mBackTypeDialog;
    /**
     * Loaded from preferences in ReLoadData; decides whether the return-type row is shown and
     * whether purchaseOutType is sent.
     */
    private boolean isShowBackType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initComponse must run before ReLoadData, which writes to the views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_purchase_back_pack);//对应id
        initComponse();
        initValue();
        ReLoadData();
    }


    private void initValue() {
        titleTxt.setText("采购退货（按箱）");
    }

    /**
     * 初始化控件并设置监听
     */
    @SuppressLint("HandlerLeak")
    private void initComponse() {
        titleTxt = findViewById(R.id.top_title);
        countPacknumTxt = findViewById(R.id.count_packnum_txt);
        selectSupplierBtn = findViewById(R.id.supplier_select_btn);
        supplierEdit = findViewById(R.id.supplier_edit);
        packEdit = findViewById(R.id.pack_edit);
        submitBtn = findViewById(R.id.purchaseback_sub_btn);
        resetBtn = findViewById(R.id.reset_btn);
        suppliernameTxt = findViewById(R.id.suppliername_txt);
        packnumTxt = findViewById(R.id.packnum_txt);
        msgTxt = findViewById(R.id.error_info_text);
        packidinfoTxt = findViewById(R.id.packid_info_txt);
        sumnumTxt = findViewById(R.id.packsumnum_txt);
        mPurchaseSettingBtn = findViewById(R.id.purchase_setting_btn);
        mPurchaseBackSettingTxt = findViewById(R.id.purchase_back_setting_txt);
        mRlBackType = findViewById(R.id.rl_back_type);
        mTvBackTypeText = findViewById(R.id.tv_back_type_text);
        mLockWhView = findViewById(R.id.v_lock_wh);
        mRemarkContainer = findViewById(R.id.remark_layout);

        // The remark row is shown only when this preference is on; ReLoadData applies the same
        // rule again on every reset.
        mRemarkContainer.setVisibility(JustSP.get().getBoolean("key_purchaseback_whid")? View.VISIBLE:View.GONE);

        addEditChangTextListener(supplierEdit);
        addEditChangTextListener(packEdit);

        supplierEdit.setOnEditorActionListener(mEditActionListener);
        // packEdit has no editor action listener, so a completed scan is the path that calls
        // SetPack, with the field's raw text.
        packEdit.setInputType(ScanEditText.InputType.PICK_ID);
        packEdit.setOnScanHandleCallBack(
                new ScanEditText.OnScanHandleCallBack(){
                    @Override
                    public void callBack() {
                        SetPack(packEdit.getText().toString());
                    }
                }
        );

        selectSupplierBtn.setOnClickListener(btnClick);
        submitBtn.setOnClickListener(btnClick);
        resetBtn.setOnClickListener(btnClick);
        backup_edit = findViewById(R.id.backup_edit);
        btn_speech = findViewById(R.id.btn_speech);
        btn_speech.setOnClickListener(btnClick);
        mPurchaseSettingBtn.setOnClickListener(btnClick);
        mRlBackType.setOnClickListener(btnClick);
        // Speech input only fills the remark field; recognition errors are ignored.
        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String resultString) {
                backup_edit.setText(resultString);
                UMengEvent.xunfeiOcr("采购退货(按箱)");
            }

            @Override
            public void onError(String resultString) {
            }
        });
    }

    /**
     * 根据类型是两个条件进行回车前后的判断是否录入成功或者改变UI界面,并设置输入焦点
     */
    private boolean isInputLock;
    /**
     * Warehouse lock picker; spinner position 0 means no warehouse chosen.
     */
    private LockWhView mLockWhView;
    private View mRemarkContainer;
    /**
     * Returns the screen to its first step: supplier field focused, totals and box list emptied,
     * and settings re-read so changes made in the settings screen take effect.
     */
    @SuppressLint("SetTextI18n")
    private void ReLoadData() {
        setFocus(supplierEdit);//录入焦点
        suppliernameTxt.setText("");
        packnumTxt.setText("");
        msgTxt.setText("");
        msgTxt.setVisibility(View.GONE);
        supplierEdit.setText("");
        packEdit.setText("");
        backup_edit.setText("");
        countPacknumTxt.setText("");
        packidinfoTxt.setText("");
        sumnumTxt.setText("");
        countPack = 0;
        SumQty = BigDecimal.ZERO;
        Sup_Id = 0;
        Sup_Name = null;
        PackIdList = new ArrayList<>();
        isShowBackType = mSp.getBoolean("purchase_back_type");
        isInputLock = mSp.getBoolean("key_purchase_back_lock_wh");
        StringBuilder set = new StringBuilder();
        set.append("当前");
        if (isShowBackType) {
            set.append(":");
            set.append(getString(R.string.choose_back_type));
            mRlBackType.setVisibility(View.VISIBLE);
        } else {
            mRlBackType.setVisibility(View.GONE);
        }
        mPurchaseBackSettingTxt.setText(set.toString());
        // The saved return type replaces any type picked in the dialog since the last reset; a
        // missing value falls back to "ordinary".
        resetBackType(mSp.getString("purchase_back_type_current", "ordinary"));
        mRemarkContainer.setVisibility(JustSP.get().getBoolean("key_purchaseback_whid")? View.VISIBLE:View.GONE);
        mLockWhView.setVisibility(isInputLock? View.VISIBLE:View.GONE);
        // Selecting position 0 clears the warehouse choice, so it must be picked again after each
        // reset.
        mLockWhView.mSpinnerWhName.setSelection(0);
    }

    /**
     * Any value other than "repair", including null, becomes "ordinary", so mBackType only ever
     * holds these two.
     */
    private void resetBackType(String backType) {
        if ("repair".equals(backType)) {
            mTvBackTypeText.setText(R.string.back_type_repair);
            mBackType = "repair";
        } else {
            mTvBackTypeText.setText(R.string.back_type_normal);
            mBackType = "ordinary";
        }
    }

    /**
     * 监听
     */
    TextView.OnEditorActionListener mEditActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Once isKeyEnter accepts the action, a non-empty supplier code is sent to the server
            // through SetSupplier.
            if (isKeyEnter(actionId, event)) {
                String txt = v.getText().toString();
                if (v.getId() == supplierEdit.getId()) {
                    if (!StringUtil.isEmpty(txt))
                        SetSupplier(txt);
                } else if (v.getId() == packEdit.getId()) {
                    StringUtil.isEmpty(txt);
                }
            }
            // Returning true consumes every editor action, including ones isKeyEnter rejects.
            return true;
        }
    };

    View.OnClickListener btnClick = new View.OnClickListener() {

        public void onClick(View v) {
            if (v == submitBtn) {
                // Submit requires at least one accepted box.
                if (PackIdList.size() == 0) {
                    showToast("请先添加箱数据!");
                    return;
                }
                int lockPos = mLockWhView.mSpinnerWhName.getSelectedItemPosition();
                // With the lock setting on, position 0 counts as no warehouse and blocks submit.
                if (isInputLock && lockPos == 0) {
                    showToast("请选择虚拟仓");
                    return;
                }
                // Box ids are joined into one string with the comma separator for the ids field.
                String PackIds = StringUtil.listToString((List) PackIdList, ",");
                List<Object> parms = new ArrayList<>();
                JSONObject data = new JSONObject();
                data.put("ids", PackIds);
                data.put("supplierId", Sup_Id);
                data.put("supplierName", Sup_Name);
                data.put("remark", backup_edit.getText().toString());
                // purchaseOutType is included only while the return-type row is shown.
                if (isShowBackType) {
                    data.put("purchaseOutType", mBackType);
                }
                // lockWhId is looked up by the same spinner position, so mLockWhIdList must line
                // up with the spinner entries.
                if (isInputLock && mLockWhView.mLockWhIdList.size() > 0) {
                    data.put("lockWhId", mLockWhView.mLockWhIdList.get(lockPos));
                }
                // The whole request goes as a single JSON string parameter.
                parms.add(data.toJSONString());
                WMSHttpUtil.postString("/app/wms/OutCount/OutCount.aspx", "NewAndPackPurchaseOutJson",
                        parms, ErpPurchaseBackPackActivity.this,
                        new CommonRequest.OnCommonLoadListener() {

                            @Override
                            public void onCommonLoaded(AjaxInfo ret) {
                                // On success the form is reset before the completion message; on
                                // failure the collected boxes stay so the user can submit again.
                                if (ret.IsSuccess) {
                                    ReLoadData();
                                    playEnd(null, "操作成功，箱已出库");
                                } else
                                    DialogJst.showError(mBaseActivity, ret.ErrorMsg, 3);
                            }
                        });
            } else if (v == resetBtn) {
                // Resetting discards all scanned boxes, so it asks first and calls ReLoadData only
                // when the confirm handler fires.
                DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler() {
                    @SuppressLint("HandlerLeak")
                    @Override
                    public void handleMessage(Message msg) { ReLoadData(); }
                });
            } else if (v == btn_speech) {
                // Recording starts only if the audio permission check passes.
                if (PermissionsUtil.checkAudioPermission(ErpPurchaseBackPackActivity.this)) {
                    mIatUtil.ofSpeechRecord();
                }
            } else if (v == selectSupplierBtn) {   // 点击选择供销商
                Intent intent = new Intent();
                intent.setClassName(ErpPurchaseBackPackActivity.this, "com.tortarel.JustErp.app.mobile.page.supplier.SupplierListActivity");
                Bundle bundle = new Bundle();
                bundle.putString("from", "js");
                intent.putExtras(bundle);
                // Request code 301 routes the picked supplier back into onActivityResult.
                ErpPurchaseBackPackActivity.this.startActivityForResult(intent, 301);
                ErpPurchaseBackPackActivity.this.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            } else if (v == mPurchaseSettingBtn) {
                Intent intent = new Intent();
                intent.putExtra("title", "箱退货设置");
                intent.putExtra("backType", mBackType);
                intent.putExtra("from", 1);
                intent.setClass(ErpPurchaseBackPackActivity.this, ErpPurchaseSettingActivity.class);
                // Request code 101 makes onActivityResult reload on any result, which also clears
                // scanned boxes.
                startActivityForResult(intent, 101);
            } else if (v == mRlBackType) {
                if (mBackTypeDialog == null) {
                    mBackTypeDialog = new PurchaseBackTypeDialog(ErpPurchaseBackPackActivity.this, 1);
                    mBackTypeDialog.setBackTypeListener(new PurchaseBackTypeDialog.BackTypeListener() {
                        @Override
                        public void onClick(String backType) {
                            // Picking the current type again does nothing; a new type lasts only
                            // until the next ReLoadData restores the saved one.
                            if (!mBackType.equals(backType)) {
                                resetBackType(backType);
                            }
                        }
                    });
                }
                mBackTypeDialog.show();
            }
        }
    };

    /**
     * 供应商选择 判断本地供应商
     */
    private void SetSupplier(String supCode) {
        List<Object> parms = new ArrayList<>();
        parms.add(supCode);
        WMSHttpUtil.postObject("/app/wms/OutCount/OutCount.aspx", "CheckSupplier",
                parms, ErpPurchaseBackPackActivity.this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        AjaxInfo ret = (AjaxInfo) msg.obj;
                        if (ret.IsSuccess) {
                            JSONObject obj = (JSONObject) ret.Obj;
                            // SupplierId arrives as a string and is converted; the summary line
                            // shows id and name, e.g. "12;Foo".
                            Sup_Id = StringUtil.toInt(obj.getString("SupplierId"));
                            Sup_Name = obj.getString("SupplierName");
                            String supInfo = obj.getString("SupplierId") + ";" + Sup_Name;
                            supplierEdit.setText(Sup_Name);
                            suppliernameTxt.setText(supInfo);
                            msgTxt.setText("");
                            msgTxt.setVisibility(View.GONE);
                            // Focus moves from the supplier field to the box field so scanning can
                            // start.
                            setFocus(supplierEdit, false);
                            setFocus(packEdit);
                            packEdit.setText("");
                        } else {
                            // On failure the supplier field is cleared and refocused, while Sup_Id
                            // and Sup_Name keep their previous values.
                            msgTxt.setText(ret.ErrorMsg);
                            msgTxt.setVisibility(View.VISIBLE);
                            setFocus(supplierEdit);
                            supplierEdit.setText("");
                        }
                    }
                });

    }

    /**
     * 箱号选择 判断箱号
     */
    private void SetPack(String packCode) {
       try {
           // formatPackId prepares the id that is looked up and stored, but the emptiness check
           // below tests the raw input.
           String _packid = formatPackId(packCode);
          if (StringUtil.isEmpty(packCode)) {
              msgTxt.setText("箱号输入错误!");
              msgTxt.setVisibility(View.VISIBLE);
              return;
          }

           List<String> skuids = new ArrayList<>();
           skuids.add(_packid);
           // All list and total updates happen inside this callback, after the box info is
           // returned.
           CommonRequest.getPackInfo(this, _packid, new CommonRequest.OnPackLoadListener() {
               @Override
               public void onPackLoaded(AjaxInfo ret) {
                   if (ret.IsSuccess) {
                       boolean isSet = false;
                       // The duplicate check ignores case, so "ab12" matches an already scanned
                       // "AB12" and is not added twice.
                       Iterator<String> it = PackIdList.iterator();
                       for (; it.hasNext(); ) {
                           String s = it.next();
                           if (s.equalsIgnoreCase(_packid)) {
                               isSet = true;
                               msgTxt.setText("该箱号已扫描!");
                               msgTxt.setVisibility(View.VISIBLE);
                               packnumTxt.setText("");
                               break;
                           }
                       }
                       if (!isSet) {
                           msgTxt.setText("");
                           msgTxt.setVisibility(View.GONE);
                           JSONObject obj = (JSONObject) ret.Obj;
                           // When the config flag is on, a box in the restock staging location
                           // (wh_type "bin.1.add") is refused and the field cleared.
                           if (WmsConfig.getInstance().getConfig().IsEnableWmsAddwaveUpgrade && StringUtil.equalsIgnoreCase(StringUtil.getString(obj, "wh_type"), "bin.1.add")) {
                               DialogJst.showError(ErpPurchaseBackPackActivity.this, "禁止操作，当前箱号在补货暂存位，请使用补货上架操作对应箱号。", 3);
                               setFocusAndSetText(packEdit, "");
                               return;
                           }
                           JSONArray items = JSONObject.parseArray(obj.getString("pack_items"));
                           // Adds up every item's qty, e.g. items of 3 and 2 give packQty 5.
                           BigDecimal packQty = BigDecimal.ZERO;
                           for (int i = 0; i < items.size(); i++) {
                               packQty = DecimalUtil.add(packQty, StringUtil.getBigDecimal(items.getJSONObject(i), "qty"));
                           }
                           // A box whose items add up to zero plays the error sound and is left
                           // out of the list and totals.
                           if (DecimalUtil.equalToZero(packQty)) {
                               playAir();
                               msgTxt.setText("该箱号中商品数量为0!");
                               msgTxt.setVisibility(View.VISIBLE);
                               packnumTxt.setText("");
                           } else {
                               packnumTxt.setText(String.valueOf(packQty));
                               packidinfoTxt.setText(_packid);
                               // Accepting a box updates SumQty, PackIdList and countPack together
                               // and clears the field for the next scan.
                               SumQty = DecimalUtil.add(SumQty, packQty);
                               sumnumTxt.setText(DecimalUtil.getShowBigDecimal(SumQty));
                               PackIdList.add(_packid);
                               countPacknumTxt.setText(String.valueOf(++countPack));
                               packEdit.setText("");
                           }
                       }
                   } else {
                       // Server errors are shown with the error sound, and nothing is added.
                       playAir();
                       msgTxt.setText(ret.ErrorMsg);
                       msgTxt.setVisibility(View.VISIBLE);
                   }
               }
           });
       } catch (Exception e) {
           // Exceptions raised while preparing the request are shown in the message line instead
           // of propagating.
           msgTxt.setText(e.getMessage());
           msgTxt.setVisibility(View.VISIBLE);
       }

    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the settings screen reloads, whatever the result code.
        if (requestCode == 101) {
            ReLoadData();
        }else if (resultCode == Activity.RESULT_OK && null != data) {
            if(requestCode==301){
                data.getStringExtra("supplyCode");
                String name = data.getStringExtra("name");
                String supplyId = data.getStringExtra("supplyId");

                // An empty supplyId is treated as invalid and clears the supplier field.
                if(!TextUtils.isEmpty(supplyId)) {

                    // Integer.valueOf throws NumberFormatException if supplyId is not numeric.
                    Sup_Id = Integer.valueOf(supplyId);
                    Sup_Name = name;
                    String supInfo = supplyId + ";" + Sup_Name;
                    supplierEdit.setText(Sup_Name);
                    suppliernameTxt.setText(supInfo);
                    msgTxt.setText("");
                    msgTxt.setVisibility(View.GONE);
                    setFocus(supplierEdit, false);
                    setFocus(packEdit);
                    packEdit.setText("");
                }else{
                    msgTxt.setText("无效的数据!");
                    msgTxt.setVisibility(View.VISIBLE);
                    setFocus(supplierEdit);
                    supplierEdit.setText("");
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the speech recognizer created in initComponse.
        if (null != mIatUtil) {
            mIatUtil.ofDestroy();
        }
    }
}
