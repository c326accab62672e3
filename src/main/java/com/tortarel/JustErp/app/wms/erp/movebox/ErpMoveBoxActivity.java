/*
 * Runs a warehouse screen that moves a scanned box to a scanned bin. First the box code is
 * entered. handleInputPackId stores it in packId, and getSkuPackInfo fills in the goods text and
 * the box's current bins; when EnableProducedBatchByBin is on, the box contents and the SKU's
 * batch setting are checked first. Next the target bin is entered. checkBin or goToMove then picks
 * the server request: MoveToBin, MoveToBinPlus, or opening the box onto a Bin-type location. A
 * MoveToBinPlus reply may ask for confirmation and resend with confirm=true. Every move request
 * reads packId, so a box must be accepted first. isLocked is kept in shared preferences and
 * decides whether the bin field survives a successful move.
 */
package com.tortarel.JustErp.app.wms.erp.movebox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.app.wms.erp.buhuo.model.OffSuccessEvent;
import com.tortarel.JustErp.app.wms.erp.common.util.WhIdTypeUtil;
import com.tortarel.JustErp.app.wms.model.MoveToBinPlusModel;
import com.tortarel.JustErp.app.wms.model.MovesToBinPlus2Model;
import com.tortarel.JustErp.app.wms.model.onshelves.BinInfoModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.PackSearchModel;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.SoundUtil;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.view.MPopWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The activity is the click listener only for the two camera-scan buttons and the reset button.
 * The text fields, the lock icon and the popup buttons each get their own listeners in the code
 * below.
 */
public class ErpMoveBoxActivity extends ErpBaseActivity implements View.OnClickListener {

    //箱号布局
    private TextView boxNoTxt;
    // sku布局
    private TextView goodsInfoTxt;
    //库位布局
    private TextView moveInfoTxt;
    // 移入位布局
    private TextView binTxt;
    //箱输入框布局
    private ScanEditText packEdit;
    //移入位输入框布局
    private EditText binEdit;
    // 锁布局
    private ImageView lockTxt;
    /**
     * Holds the inflated confirmation popup layout. It is replaced on every call to
     * showConfirmWindow.
     */
    protected View mView;
    /**
     * Kept as a field so that a popup still open is dismissed before a new one is built, and so
     * the button handlers can close it.
     */
    protected MPopWindow mMPopWindowConfirm;

    //存储的箱号
    private String packId;
    //锁定变量
    private boolean isLocked = false;

    /**
     * The request code tells onActivityResult which field receives the camera scan result: 103
     * fills the box field and 104 fills the bin field.
     */
    private static final int PACK_SCAN_REQ_CODE = 103;//请求码 ,用于启动简单码
    private static final int BIN_SCAN_REQ_CODE = 104;//请求码 ,用于启动简单码

    /**
     * Both buttons are shown only when the switch_wms_qrscan preference is true; otherwise they
     * are GONE.
     */
    private View mPackScanBtn, mBinScanBtn;

    private Button resetBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_move_box);
        // Views must be looked up before initValue runs, because initValue sets focus on packEdit
        // and binEdit.
        initComponse();
        initValue();
    }

    /**
     * 页面初始化
     */
    private void initComponse() {

        boxNoTxt = (TextView) findViewById(R.id.move_goods_no_text);
        goodsInfoTxt = (TextView) findViewById(R.id.move_goods_info_text);
        moveInfoTxt = (TextView) findViewById(R.id.move_goods_out_stock_text);
        binTxt = (TextView) findViewById(R.id.move_goods_bin_text);
        resetBtn = findViewById(R.id.move_goods_rest);

        packEdit = (ScanEditText) findViewById(R.id.move_box_out_edit);
        binEdit = (EditText) findViewById(R.id.move_box_in_edit);
        resetBtn.setOnClickListener(this);

        mPackScanBtn = this.findViewById(R.id.pack_no_scan);
        mPackScanBtn.setOnClickListener(this);
        mPackScanBtn.setVisibility(JustSP.get().getBoolean("switch_wms_qrscan") ? View.VISIBLE : View.GONE);

        mBinScanBtn = findViewById(R.id.sku_scan);
        mBinScanBtn.setOnClickListener(this);
        mBinScanBtn.setVisibility(JustSP.get().getBoolean("switch_wms_qrscan") ? View.VISIBLE : View.GONE);

        addEditChangTextListener(binEdit);
        addEditChangTextListener(packEdit);
        //扫描后直接箱号
        packEdit.setInputType(ScanEditText.InputType.PICK_ID);
        // A completed scan or entry in the box field goes straight to handleInputPackId. This is
        // the only entry point for box codes typed or scanned into the field.
        packEdit.setOnScanHandleCallBack(new ScanEditText.OnScanHandleCallBack() {
            @Override
            public void callBack() {
                handleInputPackId();
            }
        });
        //移入库存位
        binEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // isKeyEnter decides which editor actions count. The listener returns true for
                // every action, so actions it ignores are consumed too.
                if (isKeyEnter(actionId, event)) {
                    String bin = StringUtil.formatInput(binEdit.getText().toString());
                    if (bin.length() > 0) {
                        // With WmsSimplifyPack on, the server first classifies the scanned
                        // location, which can lead either to a box move or to opening the box onto
                        // a bin. With it off, the code always does a box move.
                        if(WmsConfig.getInstance().getConfig().WmsSimplifyPack){
                            checkBin(bin);
                        }else {
                            goToMove();
                        }
                    } else {
                        showToast("移入位不能为空！");
                    }
                }
                return true;
            }
        });
        //库存位锁输入框
        lockTxt = (ImageView) findViewById(R.id.tv_lock);

        //设置默认值,然后设置点击事件用于保存锁的使用情况
        isLocked = mSp.getString("moveBoxLock").equalsIgnoreCase("true");
        // Sets the icon to match the loaded state. When unlocked, this also clears the bin field
        // unless it has focus.
        swichLockTxt();
        lockTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isLocked = !isLocked;
                // The toggle is saved at once, so the next visit to the screen starts with the
                // same lock state.
                mSp.putString("moveBoxLock", String.valueOf(isLocked));
                swichLockTxt();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mPackScanBtn) {
            RouterUtil.gotoZxing(this, PACK_SCAN_REQ_CODE);
        } else if (v == mBinScanBtn) {
            RouterUtil.gotoZxing(this, BIN_SCAN_REQ_CODE);
        } else if (v == resetBtn) {
            // Reset asks for confirmation first. Cancelling leaves every field and packId
            // unchanged.
            DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    reset();
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }
    /**
     * The request depends on settings: with both ProducedBatchSkuPack and EnableProducedBatch
     * true, the keyboard is hidden and MoveToBinPlus is sent, which may answer with a confirmation
     * popup; otherwise the older MoveToBin call is used.
     */
    private void goToMove(){
        /**
         * 是否开启生产批次移库 和 生产批次装箱,进行传入保质期移库
         */
        if (_WMSSetting.ProducedBatchSkuPack && _WMSSetting.EnableProducedBatch) {
            InputMethodManager imm = (InputMethodManager) mBaseContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(binEdit.getWindowToken(), 0);
            moveToBinNew();
        } else {
            moveToBin(binEdit);
        }
    }
    /**
     * 箱号输入光标聚焦处理
     */
    private void handleInputPackId() {

        // packId is overwritten here on every entry, including codes later rejected, and the move
        // requests read it later. Input is normalised by formatInput first, then by formatPackId.
        packId = StringUtil.formatInput(packEdit.getText().toString());
        if (packId.length() > 0) {
            packId = formatPackId(packId);
            // An empty result from formatPackId marks a code that is not a valid box number. The
            // field is cleared, a toast shows, and an error sound plays.
            if (packId.isEmpty()) {
                ToastUtil.getInstance().showToast("扫描箱号错误");
                setFocusAndSetText(packEdit, "");
                SoundUtil.getInstance().playAir();
                return;
            }
            // Codes that WhIdTypeUtil.isSpecialCode accepts are refused here with an error dialog,
            // before any server call.
            if (WhIdTypeUtil.isSpecialCode(packId)) {
                setFocusAndSetText(packEdit, "");
                DialogJst.showError(mBaseActivity, "禁止扫描暂存位编号操作移箱功能", 3);
                return;
            }
            // The box number is shown before any lookup, so it stays on screen even if a later
            // request fails.
            boxNoTxt.setText(packId);
            // With EnableProducedBatchByBin on, the box contents are fetched first. The early
            // return means getSkuPackInfo is reached only through analysisPackInfo or getSkuInfo
            // on this path.
            if (WmsConfig.getInstance().getConfig().EnableProducedBatchByBin){
                CommonRequest.getPackInfo(this, packId, new CommonRequest.OnPackLoadListener() {
                    @Override
                    public void onPackLoaded(AjaxInfo rvData) {
                        if (!rvData.IsSuccess) {
                            DialogJst.showError(mBaseActivity, rvData.ErrorMsg, 3);
                            setFocusAndSetText(packEdit, "");
                            return;
                        }
                        // A null parse result is treated as an empty box and rejected.
                        PackSearchModel packInfoModel = JSON.parseObject(rvData.SrcReturnValue, PackSearchModel.class);
                        if (null == packInfoModel) {
                            DialogJst.showError(mBaseActivity, "请勿扫描空箱", 3);
                            setFocusAndSetText(packEdit, "");
                            return;
                        }
                        analysisPackInfo(packInfoModel);
                    }
                });
                return;
            }
            getSkuPackInfo();
        } else {
            showToast("箱号不能为空！");
        }
    }

    private void getSkuPackInfo() {

        // 查询箱信息
        CommonRequest.getSkuPackInfo(packId, this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                final AjaxInfo response = (AjaxInfo) msg.obj;
                // On failure only the box text is cleared; goods and bin displays keep their
                // previous contents.
                if (!response.IsSuccess) {
                    packEdit.setText("");
                    DialogJst.showError(mBaseActivity, response.ErrorMsg, 3);
                    return false;
                }
                try {
                    JSONObject packInfo = (JSONObject) response.Obj;

                    String skuId = packInfo.getString("sku_id");
                    String propertiesValue = packInfo.getString("properties_value");

                    String whType = packInfo.getString("wh_type");
                    // The block applies only when wave-upgrade is enabled and wh_type equals
                    // "bin.1.add", ignoring case. The dialog shows the server's ErrorMsg when
                    // present, else a default text.
                    if(WmsConfig.getInstance().getConfig().IsEnableWmsAddwaveUpgrade && StringUtil.isNotEmpty(whType) && StringUtil.equalsIgnoreCase(whType, "bin.1.add")) {
                        DialogJst.showError(mBaseActivity, StringUtil.isEmpty(response.ErrorMsg) ?  "禁止操作，当前箱号在补货暂存位，请使用补货上架操作对应箱号。" : response.ErrorMsg, 3);
                        setFocusAndSetTextNoDelay(packEdit, "");
                        return true;
                    }

                    // Example: sku "A1", properties "Red" and batch_id "B7" give the three lines
                    // "A1", "Red", "B7". Without a batch_id only the first two lines are shown.
                    String GoodText = skuId + "\r\n" + propertiesValue;
                    if (!StringUtil.isEmpty(packInfo.getString("batch_id"))) {
                        GoodText = GoodText + "\r\n" + packInfo.getString("batch_id");
                    }
                    goodsInfoTxt.setText(GoodText);

                    // Bin information is updated only when the reply has a binPacks key. Without
                    // it, only the goods text changes and no move starts.
                    if (packInfo.containsKey("binPacks")) {
                        binTxt.setText("");
                        JSONArray binPacks = packInfo.getJSONArray("binPacks");
                        StringBuffer binsBuff = new StringBuffer();
                        // An empty bin list shows the server's hintBin text or a default message.
                        // moveInfoTxt is not touched in this case and keeps its previous count.
                        if (binPacks.size() < 1) {
                            /**
                             * 商品信息中返回库存位提示信息
                             */
                            String hintBin =  StringUtil.getString(packInfo,"hintBin","");
                            if(!StringUtil.isEmpty(hintBin)){
                                binsBuff.append(hintBin);
                            }else{
                                binsBuff.append("系统未找到该商品存货位，请自行选择仓位存放");
                            }
                        }
                        else {
                            // Each bin becomes one line. Example: binName "A-01" with packQty 3
                            // gives "A-01(3箱)", while packQty 0 gives just "A-01".
                            for (int j = 0; j < binPacks.size(); j++) {
                                JSONObject binObj = binPacks.getJSONObject(j);
                                String str = binObj.getString("binName");
                                int count= binObj.getIntValue("packQty");
                                if(count>0){
                                    str=str+"("+count+"箱)";
                                }
                                binsBuff.append(str);
                                binsBuff.append("\r\n");
                            }
                            // The count is the number of bin entries, so two entries show "(2)".
                            moveInfoTxt.setText("("+String.valueOf(binPacks.size())+")");
                        }
                        /**
                         * 是否开启生产批次移库 和 生产批次装箱,进行传入保质期移库
                         */
                        String sBin=StringUtil.formatInput(binEdit.getText().toString());
                        if (StringUtil.isEmpty(sBin)) {
                            binTxt.setText(binsBuff.toString());
                            setFocusAndSetText(binEdit, "");
                        }else{
                            if (_WMSSetting.ProducedBatchSkuPack && _WMSSetting.EnableProducedBatch) {
                                InputMethodManager imm = (InputMethodManager) mBaseContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(binEdit.getWindowToken(), 0);
                                moveToBinNew();
                            } else {
                                moveToBin(binEdit);
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any exception while reading the reply shows response.ErrorMsg, which may be
                    // empty on a successful reply.
                    DialogJst.showError(mBaseActivity, response.ErrorMsg, 3);
                }
                return true;
            }
        }));
    }

    /**
     * 解析箱信息
     *
     * @param packInfoModel
     */
    private void analysisPackInfo(PackSearchModel packInfoModel) {
        String skuId = "";
        // The flag stays true only when every item has a batch id; an empty pack_items list also
        // stays true.
        boolean goToSkuPackInfo = true;

        for (int i = 0; i < packInfoModel.pack_items.size(); i++) {
            // Each item without a pb_id sets the flag false and records its sku_id. With several
            // such items, the sku_id of the last one is checked.
            if (StringUtil.isEmpty(packInfoModel.pack_items.get(i).pb_id)) {
                goToSkuPackInfo = false;
                skuId = packInfoModel.pack_items.get(i).sku_id;
            }
        }
        if (goToSkuPackInfo) {
            getSkuPackInfo();
        } else {
            getSkuInfo(skuId);
        }
    }

    /**
     * 获取sku信息
     *
     * @param sku_id
     */
    private void getSkuInfo(String sku_id) {
        // The SKU is loaded in query-only mode with sku_id passed in both id positions. The result
        // is kept in the inherited mSkuInfo.
        CommonRequest.getSkuInfo(this, Scan.OnlyQuery, sku_id, sku_id,
                new CommonRequest.OnSkuLoadListener() {
                    @Override
                    public void onSkuLoaded(AjaxInfo rv) {

                        if (rv == null) {
                            setFocusAndSetText(packEdit, "");
                            DialogJst.showError(mBaseActivity, "数据异常，请重试", 3);
                            return;
                        }

                        if (!rv.IsSuccess) {
                            setFocusAndSetText(packEdit, "");
                            DialogJst.showError(mBaseActivity, rv.ErrorMsg, 3);
                            return;
                        }

                        mSkuInfo = (SkuInfo) rv.Obj;

                        if (mSkuInfo == null) {
                            setFocusAndSetText(packEdit, "");
                            DialogJst.showError(mBaseActivity, "服务器返回数据异常，请退出重试", 3);

                            return;
                        }


                        // A box item with no batch id whose SKU uses production batches is
                        // refused. Otherwise the normal box lookup continues.
                        if (mSkuInfo.IsEnableProductionBatch) {
                            setFocusAndSetText(packEdit, "");
                            DialogJst.showError(mBaseActivity, "开启了生产批次，箱商品信息需要录入生产批次信息，请先盘点箱信息！", 3);
                            return;
                        }
                        getSkuPackInfo();

                    }
                });
    }

    /**
     * 切换图片
     */
    private void swichLockTxt() {
        if (isLocked) {
            lockTxt.setImageResource(R.drawable.lock_bin_on);
        } else {
            // Clearing is skipped while the bin field has focus, so unlocking during entry keeps
            // what is being typed.
            if (!binEdit.isFocused()) {
                binEdit.setText("");
            }
            lockTxt.setImageResource(R.drawable.lock_bin_off);
        }
    }

    private void initValue() {
        setPageTitle("移箱");
        // The screen opens with the box field focused, matching the required order of box first,
        // then bin.
        setFocus(packEdit, true);
        setFocus(binEdit, false);
    }


    /**
     * 移箱到库位
     * 每次聚焦
     *
     * @param binEdit
     */
    private void moveToBin(final EditText binEdit) {

        // The parameters are positional: the bin code first, then packId.
        String bin = StringUtil.formatInput(binEdit.getText().toString());

        List<Object> paramList2 = new ArrayList<Object>();
        paramList2.add(bin);
        paramList2.add(packId);

        JustRequestUtil.post(this,
                "/app/wms/Pack/MovePack.aspx",
                "MoveToBin",
                paramList2,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(Object data, String msg) {
                        try {
                            JSONObject binInfo = JSONObject.parseObject(data.toString());
                            // Success is recognised only by a binPacks key in the reply. A reply
                            // without it changes nothing on screen and shows no toast.
                            if (binInfo.containsKey("binPacks")) {
                                binTxt.setText("");
                                JSONArray binPacks = binInfo.getJSONArray("binPacks");
                                StringBuffer binsBuff = new StringBuffer();
                                if (binPacks.size() >= 1) {
                                    for (int j = 0; j < binPacks.size(); j++) {
                                        JSONObject binObj = binPacks.getJSONObject(j);
                                        String str = binObj.getString("binName");
                                        int count= binObj.getIntValue("packQty");
                                        if(count>0){
                                            str=str+"("+count+"箱)";
                                        }
                                        binsBuff.append(str);
                                        binsBuff.append("\r\n");
                                    }
                                }
                                // binTxt now shows the box's bins as returned after the move; an
                                // empty list leaves it blank.
                                binTxt.setText(binsBuff.toString());

                                setFocusAndSetText(packEdit, "");
                                //如果库存位没有锁定，则清空寄存位里数据
                                if (!isLocked) {
                                    binEdit.setText("");
                                }
                                showToast("移箱成功");
                                // Other screens subscribed to OffSuccessEvent are notified of the
                                // completed move.
                                EventBus.getDefault().post(new OffSuccessEvent());
                            }
                        } catch (Exception ex) {
                            DialogJst.showError(mBaseActivity, ex, 3);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        // On a server error the bin field is cleared and focused, so the operator
                        // rescans the bin while the box stays selected.
                        setFocusAndSetText(binEdit, "");
                        DialogJst.showError(mBaseActivity, errMsg, 3);
                    }
                });
    }

    /**
     * 是否开启生产批次移库 和 生产批次装箱,进行传入保质期移库
     */
    private void moveToBinNew() {
        String bin = StringUtil.formatInput(binEdit.getText().toString());
        List<Object> paramList2 = new ArrayList<Object>();
        MoveToBinPlusModel moveToBinModel = new MoveToBinPlusModel();
        moveToBinModel.bin = bin;
        moveToBinModel.packid = packId;
        // Unlike MoveToBin, the request is one JSON string built from MoveToBinPlusModel, carrying
        // bin and packid.
        paramList2.add(JSON.toJSONString(moveToBinModel));

        JustRequestUtil.post(this,
                "/app/wms/Pack/MovePack.aspx",
                "MoveToBinPlus",
                paramList2,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(Object data, String msg) {
                        try {
                            JSONObject binInfo = JSONObject.parseObject(data.toString());
                            // A confirmMsg in the reply takes precedence: the popup is shown and
                            // no display changes until the operator confirms.
                            if (binInfo.containsKey("confirmMsg")) {
                                String confirmMsg =  binInfo.getString("confirmMsg");
                                showConfirmWindow(confirmMsg);
                            }else if (binInfo.containsKey("binPacks")) {
                                binTxt.setText("");
                                JSONArray binPacks = binInfo.getJSONArray("binPacks");
                                StringBuffer binsBuff = new StringBuffer();
                                if (binPacks.size() >= 1) {
                                    for (int j = 0; j < binPacks.size(); j++) {
                                        JSONObject binObj = binPacks.getJSONObject(j);
                                        String str = binObj.getString("binName");
                                        int count= binObj.getIntValue("packQty");
                                        if(count>0){
                                            str=str+"("+count+"箱)";
                                        }
                                        binsBuff.append(str);
                                        binsBuff.append("\r\n");
                                    }
                                }
                                binTxt.setText(binsBuff.toString());
                                setFocusAndSetText(packEdit, "");
                                //如果库存位没有锁定，则清空寄存位里数据
                                if (!isLocked) {
                                    binEdit.setText("");
                                }
                                showToast("移箱成功");
                                EventBus.getDefault().post(new OffSuccessEvent());
                            }
                        } catch (Exception ex) {
                            DialogJst.showError(mBaseActivity, ex, 3);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        setFocusAndSetText(binEdit, "");
                        DialogJst.showError(mBaseActivity, errMsg, 3);
                    }
                });
    }

    /**
     * 移箱确认提示弹窗
     *
     * @param confirmMsg
     */
    protected void showConfirmWindow(String confirmMsg) {
        // A fresh layout is inflated each time, so the listeners below always belong to the popup
        // now being shown.
        mView = this.getLayoutInflater().inflate(R.layout.popu_confirm_move_box, null);
        TextView tv_confirmMsg = mView.findViewById(R.id.tv_confirmMsg);

        tv_confirmMsg.setText(confirmMsg);

        if (mMPopWindowConfirm != null) {
            mMPopWindowConfirm.dismiss();
        }
        mMPopWindowConfirm = new MPopWindow(mView, this);
        // The popup is non-focusable and outside touches are turned off; its own buttons close it.
        mMPopWindowConfirm.setFocusable(false);
        mMPopWindowConfirm.setOutsideTouchable(false);

        mView.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm sends the second request first and then closes the popup. Cancel only
                // closes it, leaving the bin and box fields as they were.
                moveToBin2New();
                mMPopWindowConfirm.dismiss();
            }
        });

        mView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMPopWindowConfirm.dismiss();
            }
        });

        mMPopWindowConfirm.showPop(mView, Gravity.CENTER, 0, 0);
    }

    /**
     * 移箱确认提示弹窗完成后的请求
     */
    private void moveToBin2New() {
        // The bin field and packId are read when Confirm is tapped, so a bin changed while the
        // popup was open goes into this request.
        String bin = StringUtil.formatInput(binEdit.getText().toString());
        List<Object> paramList2 = new ArrayList<Object>();
        MovesToBinPlus2Model moveToBinModel = new MovesToBinPlus2Model();
        moveToBinModel.bin = bin;
        moveToBinModel.packid = packId;
        // confirm=true marks the resent MoveToBinPlus request as acknowledged. Otherwise it
        // matches moveToBinNew.
        moveToBinModel.confirm = true;
        paramList2.add(JSON.toJSONString(moveToBinModel));

        JustRequestUtil.post(this,
                "/app/wms/Pack/MovePack.aspx",
                "MoveToBinPlus",
                paramList2,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(Object data, String msg) {
                        try {
                            JSONObject binInfo = JSONObject.parseObject(data.toString());
                            if (binInfo.containsKey("binPacks")) {
                                binTxt.setText("");
                                JSONArray binPacks = binInfo.getJSONArray("binPacks");
                                StringBuffer binsBuff = new StringBuffer();
                                if (binPacks.size() >= 1) {
                                    for (int j = 0; j < binPacks.size(); j++) {
                                        JSONObject binObj = binPacks.getJSONObject(j);
                                        String str = binObj.getString("binName");
                                        int count= binObj.getIntValue("packQty");
                                        if(count>0){
                                            str=str+"("+count+"箱)";
                                        }
                                        binsBuff.append(str);
                                        binsBuff.append("\r\n");
                                    }
                                }
                                binTxt.setText(binsBuff.toString());
                                setFocusAndSetText(packEdit, "");
                                //如果库存位没有锁定，则清空寄存位里数据
                                if (!isLocked) {
                                    binEdit.setText("");
                                }
                                showToast("移箱成功");
                            }
                        } catch (Exception ex) {
                            DialogJst.showError(mBaseActivity, ex, 3);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        // The bin field is cleared without a focus change, unlike the other move
                        // requests.
                        binEdit.setText("");
                        DialogJst.showError(mBaseActivity, errMsg, 3);
                    }
                });
    }

    /**
     * The server classifies the location. "Pack" leads to a normal box move and "Bin" leads to
     * opening the box onto the bin. A null reply or any other bin_type does nothing, and all
     * fields stay as entered.
     */
    private void checkBin(String bin) {
        List<Object> paramList2 = new ArrayList<>();
        paramList2.add(bin);
        JustRequestUtil.post(this,
                "/app/wms/ToPack/ToBin.aspx",
                "CheckBin",
                paramList2,
                new RequestCallBack<BinInfoModel>() {
                    @Override
                    public void onSuccess(BinInfoModel binInfo, String msg) {
                        if (binInfo != null && TextUtils.equals(binInfo.bin_type, "Pack")) {
                            goToMove();
                        }else if (binInfo != null && TextUtils.equals(binInfo.bin_type, "Bin")){
                            openPackToBin();
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        setFocusAndSetTextNoDelay(binEdit, "");
                        DialogJst.showError(mBaseActivity, errMsg, 3);
                    }
                });
    }

    /**
     * 开箱上架
     */
    private void openPackToBin() {
        List<Object> paramList2 = new ArrayList<>();
        JSONObject toBinModel = new JSONObject();
        // The values are trimmed only, unlike the formatInput normalisation used in the other
        // requests. qty is 0 and isLoadBinItem is true.
        toBinModel.put("bin", binEdit.getText().toString().trim());
        toBinModel.put("fromPackId", packId);
        toBinModel.put("skuId", binEdit.getText().toString().trim());
        //箱中的商品序列号
        toBinModel.put("skuSn", "");
        toBinModel.put("qty",0);
        toBinModel.put("isLoadBinItem", true);
        toBinModel.put("isLoadSkuInfo", false);
        toBinModel.put("IsCheckProducedBatch", true);

        paramList2.add(toBinModel.toJSONString());

        JustRequestUtil.post(this,
                "/app/wms/ToPack/ToBin.aspx",
                "SkuShelve",
                paramList2,
                new RequestCallBack<BinInfoModel>() {
                    @Override
                    public void onSuccess(BinInfoModel binInfo, String msg) {
                        showToast("开箱上架成功");
                        // After a successful open-and-shelve, reset clears the box, the bin field
                        // and all displays, whatever the lock state.
                        reset();
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        setFocusAndSetTextNoDelay(binEdit, "");
                        DialogJst.showError(mBaseActivity, errMsg, 3);

                    }
                });
    }

    /**
     * 扫码回掉
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //点击完成,填充箱/库存位编号
        if (resultCode == RESULT_OK) {
            if (data != null) {
                switch (requestCode) {
                    case PACK_SCAN_REQ_CODE://箱/容器编号
                        String text = data.getStringExtra("text");
                        if (packEdit != null) {
                            packEdit.setText(text);
                            // The scanned text is written into the field and then passed to the
                            // field's editor-action handling with code 66, the same handling a
                            // keyed entry uses.
                            packEdit.onEditorAction(66);
                        }
                        break;

                    case BIN_SCAN_REQ_CODE://移入库存位
                        String text1 = data.getStringExtra("text");
                        if (binEdit != null) {
                            binEdit.setText(text1);
                            // The bin scan likewise goes through binEdit's editor-action listener,
                            // so the same empty check and routing apply.
                            binEdit.onEditorAction(66);
                        }
                        break;
                }
            }
        }

    }

    private void reset(){
        // packId is emptied so that no later request reuses the previous box. The lock flag itself
        // is not changed.
        packId = "";
        packEdit.setText("");
        binEdit.setText("");

        binTxt.setText("");
        // The dashes and "(0)" are the blank state shown before any box is scanned.
        boxNoTxt.setText("---------");
        goodsInfoTxt.setText("");
        moveInfoTxt.setText("(0)");

        // Focus returns to the box field, restarting the required box-then-bin order.
        setFocus(packEdit);
    }

}
