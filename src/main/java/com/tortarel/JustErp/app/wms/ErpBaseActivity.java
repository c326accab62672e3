/*
 * Base screen for the warehouse activities: once a layout is set, it wires the top bar, back
 * button, by-each toggle and SKU info panel, and gives subclasses helpers to show product details,
 * recognise scanned control prefixes and print. Express printing posts ids to the server, checks
 * every returned carrier against the device's printer list, and groups the commands by printer ip
 * before handing them to the print service; getPrint gates other print requests and wraps the
 * reply for the caller's handler. Owner handling parses cached or downloaded WMS settings into
 * mOwners, stores the chosen owner in AppConfig and copies that owner's partner settings into the
 * shared _WMSSetting. Date helpers shift and truncate production or end dates by shelf life when
 * the ENDDATE_PRODUCTDATE preference is on.
 */
package com.tortarel.JustErp.app.wms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.pick.ui.activity.ErpLookSkuSeededLastActivity;
import com.tortarel.JustErp.app.wms.erp.pick.ui.activity.ErpLookSkuSeededTableActivity;
import com.tortarel.JustErp.app.wms.erp.printset.ErpPrintSettinActivity;
import com.tortarel.JustErp.app.wms.model.ErpToPackItem;
import com.tortarel.JustErp.app.wms.model.OwnerBean;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.contans.ContansCommon;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.PrintInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.logic.model.erp.CheckoutOrderItemModel;
import com.tortarel.JustErp.lib.logic.service.ServicesPrint;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.ResponseHeaderCallback;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.PrintUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.JustErp.lib.utils.HideUtil;
import com.tencent.smtt.sdk.CookieManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subclasses supply a layout through setContentView; most view lookups below are null-checked, so
 * a layout may leave out the top bar, the toggle or the SKU panel.
 */
public class ErpBaseActivity extends MainBaseActivity {

    public ImageView backBtn;// 返回按钮

    public ImageView zhuTxt;// 启动主键控制

    protected SkuInfo mSkuInfo;

    /**
     * By-each mode read by subclasses; initByEachView sets it from the server setting or from this
     * screen's stored preference, and switchByeach flips it.
     */
    public boolean isByEach = false;

    public View lvSku;
    public TextView skuIdText;
    public TextView skuInfoText;
    public ImageView skuImg;
    public TextView skuOtherInfoText;
    /**
     * Loaded from the WMS_BATCH_FORMAT preference (default true) in initErpComponse; when false,
     * checkProductDate returns empty without trying the pattern.
     */
    private boolean isBatchFormat = true;

    /**
     * Holds the ERP root's web cookie, copied in initErpComponse when the cookie store has one for
     * that URL.
     */
    private Map<String, String> mHeaders = new HashMap<String, String>();

    /**
     * Rebuilt by initMerchantByThird; ButtonOnClick reads it by dialog row position, so its order
     * must match the list shown in showOwnerByThird.
     */
    public List<OwnerBean> mOwners = new ArrayList<OwnerBean>();// 存放货主数据
    public ImageView mIvExpend;
    /**
     * isShrink and the cached fields below hold the last values passed through getShrinkSsbIfNeed,
     * already blanked by the isShowSku display settings; the expand arrow re-renders from them
     * with isShrink inverted.
     */
    private boolean isShrink;
    private String mSkuId;
    private String mIid;
    private String mName;
    private String mPropertiesValue;
    private String mSkuCode;
    private List<String> mLabels;

    /**
     * Print kinds passed to getPrint: 0 checks express printers and 1 checks the printer
     * registered under PACK; any other value counts as unset.
     */
    final int HTTP_PRINT_TYPTE_EXPRESS = 0;
    final int HTTP_PRINT_TYPTE_PACK = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Calling super first inflates the layout; initErpComponse relies on findViewById, so it
        // can only run after this call.
        super.setContentView(layoutResID);
        setStatusBar();
        HideUtil.init(this); // 初始化 --必须要写
        initErpComponse();
    }

    protected void initErpComponse() {
        // 长按顶部区域，toast当前activity
        TextView titleView = (TextView) findViewById(R.id.top_title);
        // The long-press hook is added only when the build type is debug.
        if (titleView != null && "debug".equals(BuildConfig.BUILD_TYPE)) {
            titleView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ToastUtil.getInstance().showToast(ErpBaseActivity.this.getClass().toString());
                    return true;
                }
            });
        }

        // Nothing is stored when the cookie store returns null for the ERP root.
        if (CookieManager.getInstance().getCookie(MapiConfig.getErpRoot()) != null) {
            mHeaders.put("Cookie", CookieManager.getInstance().getCookie(MapiConfig.getErpRoot()));
        }
        backBtn = (ImageView) findViewById(R.id.top_back_btn);
        // 后退按钮侦听
        if (backBtn != null) {
            backBtn.setOnClickListener(backBtnClick);
        }

        // zhuTxt may be absent; initByEachView checks for null, but switchByeach must only be
        // called on screens whose layout has this view.
        zhuTxt = (ImageView) findViewById(R.id.zhujian_txt);

        lvSku = findViewById(R.id.layout_sku_info);
        skuInfoText = (TextView) findViewById(R.id.sku_info);
        skuOtherInfoText = (TextView) findViewById(R.id.sku_other_info);
        skuIdText = (TextView) findViewById(R.id.sku_id);
        skuImg = (ImageView) findViewById(R.id.sku_img);
        mIvExpend = (ImageView) findViewById(R.id.iv_expend);
        // Read before initErpViewData so checkProductDate sees the stored setting from the first
        // scan.
        isBatchFormat = mSp.getBoolean("WMS_BATCH_FORMAT", true);
        // Runs last so the listeners it attaches find the views assigned above.
        initErpViewData();
    }

    public void initErpViewData() {
        initByEachView();
        if (skuIdText != null) {
            skuIdText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            // Opens the SKU detail route with the raw sku id that the showSkuInfo methods store as
            // the view's tag; an empty tag, as left by cleanSkuInfo, makes the long press do
            // nothing.
            skuIdText.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View arg0) {
                    String skuIdStr = (String) skuIdText.getTag();
                    if (!StringUtil.isEmpty(skuIdStr)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("skuId", skuIdStr);
                        RouterUtil.startActivity(ErpBaseActivity.this, "/wms/searchSkuDetail", bundle);
                    }
                    return true;
                }
            });
        }
        if (mIvExpend != null) {
            // Re-renders from the cached fields with the opposite shrink state, so each tap
            // toggles between the truncated and the full name.
            mIvExpend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSkuInfoNoPic(mSkuId, mIid, mName, mPropertiesValue, mSkuCode, mLabels, !isShrink);
                }
            });
        }
    }

    /**
     * 初始化是否按件显示控制
     */
    public void initByEachView() {
        // 没有主键信息，隐藏主键控制
        if (zhuTxt != null && !_WMSSetting.HasByEachMenu && !isDstVer) {
            // With no by-each menu and not isDstVer, the toggle is hidden and also collapsed to
            // zero width so it takes no space, and the server's ByEach setting decides the mode.
            zhuTxt.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params = zhuTxt.getLayoutParams();
            params.width = 0;
            zhuTxt.setLayoutParams(params);
            isByEach = _WMSSetting.ByEach;
        } else if (zhuTxt != null) {
            // Otherwise the mode comes from the preference under this screen's getEachTag key;
            // nothing stored means off.
            String eachvalue = mSp.getString(getEachTag());
            if (StringUtil.isEmpty(eachvalue)) {
                isByEach = false;
            } else {
                try {
                    // isPickSeed is a one-shot flag: when set it forces by-each off for this
                    // screen and is cleared at once, so the next screen reads its stored value
                    // again.
                    String pickTag = mSp.getString("isPickSeed");
                    if (!StringUtil.isEmpty(pickTag)) {
                        isByEach = false;
                        mSp.putString("isPickSeed", "");
                    } else {
                        isByEach = Boolean.parseBoolean(eachvalue);
                    }
                } catch (Exception e) {
                    isByEach = false;
                }
            }
            zhuTxt.setImageResource(isByEach ? R.drawable.icon_scan_zhu : R.drawable.icon_scan_zhu_off);
        }
    }

    /** 返回按钮侦听 */
    View.OnClickListener backBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The identity check ignores clicks from any other view that shares this listener; the
            // back button closes the screen with a slide-right animation.
            if (v == backBtn) {
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            }
        }
    };

    /**
     * @param title 设置标题信息
     */
    protected void setTitle(String title) {
        // A String argument resolves to this overload rather than setTitle(CharSequence), so only
        // the top bar text changes, not the Activity's own title.
        TextView mLblTx = (TextView) findViewById(R.id.top_title);
        if (mLblTx != null) {
            mLblTx.setText(title);
        }
    }

    /**
     * Activity's own setTitle (Kotlin's {@code title = …}) also fills the top bar's title.
     */
    @Override
    public void setTitle(CharSequence title) {
        // Keeps the Activity title and the top bar in step when the CharSequence overload is used.
        super.setTitle(title);
        setText(R.id.top_title, title);
    }

    protected void setText(int viewId, CharSequence text) {
        // Catches Throwable, so a view that is not a TextView, which makes the cast throw, is only
        // logged instead of crashing the screen.
        try {
            TextView textview = (TextView) findViewById(viewId);
            if (textview != null) {
                textview.setText(text);
            }
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
    }

    /**
     * 设置标题字号
     * 
     * @param size
     */
    protected void setTitleSize(int size) {
        TextView mLblTx = (TextView) findViewById(R.id.top_title);
        if (mLblTx != null) {
            mLblTx.setTextSize(size);
        }
    }

    /**
     * @param info 设置错误信息
     */
    protected void setErrorInfo(String info) {
        DialogJst.showError(mBaseActivity, info, 3);
    }

    protected void setErrorInfo(int stringId) {
        // Negative ids are ignored; any other id is resolved to its string and shown like
        // setErrorInfo(String).
        if (stringId >= 0) {
            String info = this.getString(stringId);
            DialogJst.showError(mBaseActivity, info, 3);
        }
    }

    protected void setErrorInfoToast(String info) {
        DialogJst.showToast(mBaseActivity, info, 3);
    }

    /**
     * 将焦点移到下一个输入框
     */
    public void setNextFocus(EditText oldFocus, EditText newFocus) {
        // The old field loses focus first, and the new one is emptied before it gains focus, so a
        // fresh scan does not append to stale text.
        setFocus(oldFocus, false);
        newFocus.setText("");
        setFocus(newFocus);
    }

    /**
     * 设置当前焦点
     */
    @Override
    public void setFocus(EditText mEditText) {
        setFocus(mEditText, true);
    }

    /**
     * @param info 设置结束信息
     */
    protected void setEndInfo(String info) {
        TextView infoTxtT = (TextView) findViewById(R.id.error_info_text);
        playEnd(infoTxtT, info);
    }

    protected void setEndInfoPlay(String playInfo) {
        // Unlike setEndInfo, this writes the text itself when the view exists and then calls the
        // no-argument playEnd.
        TextView infoTxtT = (TextView) findViewById(R.id.error_info_text);
        if (infoTxtT != null) {
            infoTxtT.setText(playInfo);
        }
        playEnd();
    }

    /**
     * 发送post数据
     * 
     * @param _CallPath
     * @param _Mothed
     * @param objs
     * @param delHandle
     */
    @Deprecated
    public void post(Context context, final String _CallPath, final String _Mothed, List<Object> objs,
            final Handler delHandle) {
        // Hands the request to WMSHttpUtil.postObject with an explicit context; the reply arrives
        // on delHandle.
        WMSHttpUtil.postObject(_CallPath, _Mothed, objs, context, delHandle);
    }

    /**
     * 发送post数据
     * 
     * @param _CallPath
     * @param _Mothed
     * @param objs
     * @param delHandle
     */
    @Deprecated
    public void post(final String _CallPath, final String _Mothed, List<Object> objs, final Handler delHandle) {
        // Same call as the context overload, with this activity as the context.
        WMSHttpUtil.postObject(_CallPath, _Mothed, objs, this, delHandle);
    }

    /**
     * 发送post数据
     * 
     * @param _CallPath
     * @param _Mothed
     * @param objs
     * @param listener
     */
    @Deprecated
    public void post(String _CallPath, String _Mothed, List<Object> objs, CommonRequest.OnCommonLoadListener listener) {
        WMSHttpUtil.postObject(_CallPath, _Mothed, objs, this, listener);
    }

    /**
     * 不做数据解析
     * 
     * @param _CallPath
     * @param _Mothed
     * @param objs
     * @param delHandle
     */
    @Deprecated
    public void postSelfAnalytical(final String _CallPath, final String _Mothed, List<Object> objs,
            final Handler delHandle) {
        // Makes the same postObject call as post with a Handler; any parsing of the reply is left
        // to delHandle.
        WMSHttpUtil.postObject(_CallPath, _Mothed, objs, this, delHandle);
    }

    /**
     * 发送post数据
     * 
     * @param _CallPath
     * @param _Mothed
     * @param objs
     * @param delHandle
     */
    @Deprecated
    protected void postString(final String _CallPath, final String _Mothed, List<Object> objs, final Handler delHandle) {
        // Uses WMSHttpUtil.postString instead of postObject; the reply is delivered to delHandle.
        WMSHttpUtil.postString(_CallPath, _Mothed, objs, this, delHandle);
    }

    /**
     * 发送post数据
     * 
     * @param _CallPath
     * @param _Mothed
     * @param objs
     * @param listener
     */
    protected void postString(String _CallPath, String _Mothed, List<Object> objs,
            CommonRequest.OnCommonLoadListener listener) {
        // Listener-based postString; unlike the Handler variant it is not deprecated.
        WMSHttpUtil.postString(_CallPath, _Mothed, objs, this, listener);
    }

    /*--------------------------打印 相关方法------------------------------*/

    protected HashMap<String, Integer> getPrinterSet() {
        // Maps each configured printer's PrintType to its ServiseKey; when two entries share a
        // type, the later one in the list wins. An empty map means no printer is set, which
        // ipPrinterHasSetted and printExpress use as the unset test.
        HashMap<String, Integer> paramMap = new HashMap<String, Integer>();

        List<PrintInfo> pList = WMSHttpUtil.getPrintUtil().GetPrintList();
        if (pList.size() > 0) {
            for (PrintInfo pInfo : pList) {
                paramMap.put(pInfo.PrintType, pInfo.ServiseKey);
            }
        }
        return paramMap;
    }

    /**
     * 打印机是否已经设置
     * 
     * @return
     */
    protected boolean ipPrinterHasSetted() {
        return !getPrinterSet().isEmpty();
    }

    /**
     * 打印快递单
     */
    protected void printExpress(List<String> paramLst) {
        // A null or empty list shows an error; with no printer configured the setup dialog opens
        // and no request is sent.
        if (paramLst == null || paramLst.size() == 0) {
            setErrorInfo("没有需要打印的快递单");
        } else {
            HashMap<String, Integer> paramMap = getPrinterSet();
            if (paramMap.size() == 0) {
                setExpressPrinter();
            } else {
                // The request carries three arguments in order: the ids joined by commas, the
                // printer map as JSON, and "PDA" followed by the current top-bar title, or just
                // "PDA" when the title view is absent.
                String paramStr = JSONObject.toJSON(paramMap).toString();

                List<Object> objs = new ArrayList<Object>();
                objs.add(StringUtil.listToString(paramLst, ","));
                objs.add(paramStr);
                TextView titleView = (TextView) findViewById(R.id.top_title);
                objs.add("PDA" + (titleView != null ? titleView.getText().toString() : ""));
                WMSHttpUtil.postObject("/app/wms/print/ExpressPrint.aspx", "GetExpressPrintCmd5WithRemarkByAndroid", objs,
                        this, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                // On success aj.Obj must be a JSONArray of objects with lc_id and
                                // cmd; a wrong cast or a failure while printing lands in the catch
                                // and is shown as a toast.
                                AjaxInfo aj = (AjaxInfo) msg.obj;
                                if (aj.IsSuccess) {
                                    try {
                                        PrintUtil ptUtil = WMSHttpUtil.getPrintUtil();
                                        JSONArray oReArr = (JSONArray) aj.Obj;
                                        for (int i = 0; i < oReArr.size(); i++) {
                                            JSONObject lcObj = (JSONObject) oReArr.get(i);
                                            // Every returned carrier must have a printer: the
                                            // first one without stops the whole batch, plays the
                                            // alert and opens the setup dialog, so nothing is
                                            // printed partly.
                                            PrintInfo ptInfo = ptUtil.GetPrintInfo(
                                                    ContansCommon.getExpressId(lcObj.getString("lc_id")));
                                            // 存在未设置的快递公司
                                            if (ptInfo == null) {
                                                playAir();
                                                // 打印机未设置
                                                setExpressPrinter();
                                                return;
                                            }
                                        }

                                        sendToPrint(oReArr, ptUtil);
                                    } catch (Exception e) {
                                        showToast(e.getMessage());
                                    }
                                } else {
                                    DialogJst.showError(mBaseActivity, aj.ErrorMsg, 3);
                                }
                            }
                        });
            }
        }
    }

    /**
     * 快递单打印发送到打印端
     * 
     * @param oReArr
     * @param ptUtil
     */
    protected void sendToPrint(JSONArray oReArr, PrintUtil ptUtil) {
        // Groups commands by printer ip so each printer gets one TaskPrint whose dataList holds
        // its commands in response order. Example: three commands, two resolving to ip A and one
        // to ip B, give two jobs, A with two entries and B with one. Port and the empty printCode
        // come from the first command seen for that ip; commands for which GetTaskPrint returns
        // null are dropped.
        Map<String, TaskPrint> printMap = new HashMap<String, TaskPrint>();
        for (int i = 0; i < oReArr.size(); i++) {
            JSONObject lcObj = (JSONObject) oReArr.get(i);
            PrintInfo ptInfo = ptUtil.GetPrintInfo(ContansCommon.getExpressId(lcObj.getString("lc_id")));
            String paramStr = lcObj.getString("cmd");

            TaskPrint tPrint = ptUtil.GetTaskPrint(ptInfo, paramStr);
            if (tPrint != null) {
                String ipStr = tPrint.ip;
                TaskPrint newT = new TaskPrint();
                if (printMap.containsKey(ipStr)) {
                    newT = printMap.get(ipStr);
                    newT.dataList.add(paramStr);
                } else {
                    newT.ip = tPrint.ip;
                    newT.port = tPrint.port;
                    newT.printCode = "";
                    newT.dataList.add(paramStr);

                    printMap.put(ipStr, newT);
                }
            }
        }

        // One ServicesPrint.startPrint call per distinct ip; HashMap iteration gives no fixed
        // order between printers.
        for (String ipStr : printMap.keySet()) {
            TaskPrint newT = printMap.get(ipStr);
            ServicesPrint.startPrint(mBaseContext, newT);
        }
    }

    /**
     * 设置打印机
     */
    public void setExpressPrinter() {
        // Confirm opens ErpPrintSettinActivity with an empty bundle and a slide-left transition;
        // cancel only dismisses the dialog.
        new AlertDialog.Builder(this).setTitle("提示").setMessage("打印尚未设置，是否现在设置打印机！")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        intent.setClass(ErpBaseActivity.this, ErpPrintSettinActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);

                        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                        arg0.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                }).create().show();
    }

    public boolean isCheckSkuidEmpty() {
        // True only when _CompanyId is one of the two ids listed here; checkSkuId uses it to limit
        // the blank-edge barcode rule to those accounts.
        List<Integer> coIds = new ArrayList<Integer>();
        coIds.add(10000280);
        coIds.add(100000320);

        if (coIds.contains(_CompanyId)) {
            return true;
        }
        return false;
    }

    public boolean checkSkuId(String skuId) {
        // The space rule applies only when ProducedBatchSkuPack is off and isCheckSkuidEmpty is
        // true; otherwise every id passes. A first character that trims to empty, or a trailing
        // plain space, fails with an error dialog and false. Example: " A1" and "A1 " fail, "A 1"
        // passes.
        if (!_WMSSetting.ProducedBatchSkuPack && isCheckSkuidEmpty()) {
            if (!StringUtil.isEmpty(skuId) && skuId.length() >= 1) {
                if (StringUtil.isEmpty(skuId.substring(0, 1).trim())) {
                    setErrorInfo("商品条码首位不允许是空格");
                    return false;
                }
                if (skuId.endsWith(" ")) {
                    setErrorInfo("商品条码尾部不允许是空格");
                    return false;
                }
            }
        }
        return true;
    }

    public Class GetLookSeedLast() {
        // Matches "table" in any case; every other value, including an empty one, opens the
        // last-seeded list screen.
        if (_PickSeedShowType.equalsIgnoreCase("table")) {
            return ErpLookSkuSeededTableActivity.class;
        } else {
            return ErpLookSkuSeededLastActivity.class;
        }
    }

    /** 数字键盘刚弹出时置为true，避免失去焦点时立即收起 */
    private boolean isRunTimesFlag = false;
    /**
     * Touch handler for fields registered through addLisenterTouchFocus. It focuses the field and
     * puts the cursor at the end, then picks a keyboard: with the input-type setting off, the
     * system keyboard shows; with it on and the keyboard button triggered, numeric fields get
     * keyView (or the numeric keyboard dialog when keyView is null) and others the system
     * keyboard; with the button not triggered, both are hidden. It returns true on every path,
     * consuming the touch.
     */
    public View.OnTouchListener mEditTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            EditText callEditText = (EditText) v;
            int inputType = 0;
            setFocus(callEditText);
            String content = callEditText.getText().toString();
            if (!StringUtil.isEmpty(content)) {
                int index = content.length();
                // A failing setSelection is swallowed; the focus and keyboard choice below still
                // run.
                try {
                    callEditText.setSelection(index);
                } catch (Exception e) {
                }

            }
            if (mSp.isInputType()) {
                if (keyBoardBtnIsTriggered) {
                    // A contentDescription, when set, is parsed as an int and overrides the
                    // field's real input type for the keyboard choice. Only TYPE_CLASS_NUMBER,
                    // with or without the signed flag, counts as numeric; adding the decimal flag
                    // makes the type non-numeric here.
                    if (StringUtil.isEmpty("" + callEditText.getContentDescription())) {
                        inputType = callEditText.getInputType();
                    } else {
                        inputType = StringUtil.toInt("" + callEditText.getContentDescription());
                    }
                    if (inputType == InputType.TYPE_CLASS_NUMBER
                            || inputType == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED)) {
                        hideInputSoft(callEditText);
                        isRunTimesFlag = true;
                        if (keyView != null) {
                            // When screenHeight is below 900 the custom keyboard is not shown at
                            // all; the system keyboard was already hidden, so the touch ends with
                            // no keyboard.
                            if (screenHeight < 900) {
                                return true;
                            }
                            keyView.showKeyboard();

                            // isRunTimesFlag stays true for one second, so the focus change caused
                            // by this same touch cannot hide the keyboard that was just opened.
                            ErpBaseActivity.this.getWindow().getDecorView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isRunTimesFlag = false;
                                }
                            }, 1000);
                        } else {
                            showNumKeyBoard(callEditText);
                        }
                    } else {
                        showInputSoft(callEditText);
                    }
                } else {
                    hideInputSoft(callEditText);
                    // Hides the custom keyboard only when it was not opened within the last
                    // second.
                    if (keyView != null && !isRunTimesFlag) {
                        keyView.hideKeyboard();
                    }
                }
            } else {
                showInputSoft(callEditText);
            }
            return true;
        }
    };

    /** 根据输入类型切换软键盘与数字键盘 */
    public View.OnFocusChangeListener mEditChangeFocus = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On gaining focus this applies the same keyboard choice as the touch handler, but
            // shows keyView only when screenHeight is at least 900 and never falls back to the
            // numeric dialog. On losing focus from a numeric field it hides keyView and sets it to
            // null unless the one-second flag is set; after that, later numeric focus here shows
            // no custom keyboard until keyView is assigned again.
            int inputType = 0;
            EditText callEditText = (EditText) v;
            if (hasFocus) {
                if (StringUtil.isEmpty("" + callEditText.getContentDescription())) {
                    inputType = callEditText.getInputType();
                } else {
                    inputType = StringUtil.toInt("" + callEditText.getContentDescription());
                }
                // 系统自带的软键盘
                if (mSp.isInputType()) {
                    // 自定义软键盘
                    if (keyBoardBtnIsTriggered) {
                        if (inputType == InputType.TYPE_CLASS_NUMBER
                                || inputType == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED)) {
                            hideInputSoft(callEditText);
                            if (keyView != null && screenHeight >= 900) {
                                isRunTimesFlag = true;
                                keyView.showKeyboard();
                            }
                        } else {
                            showInputSoft(callEditText);
                        }
                    } else {
                        // Keyboard button not triggered: the system keyboard is hidden and keyView
                        // is left as it is.
                        hideInputSoft(callEditText);
                    }
                } else {
                    showInputSoft(callEditText);
                }

            } else {
                if (StringUtil.isEmpty("" + callEditText.getContentDescription())) {
                    inputType = callEditText.getInputType();
                } else {
                    inputType = StringUtil.toInt("" + callEditText.getContentDescription());
                }
                if (inputType == InputType.TYPE_CLASS_NUMBER
                        || inputType == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED)) {
                    if (keyView != null && !isRunTimesFlag) {
                        keyView.hideKeyboard();
                        keyView = null;
                    }
                }
            }
        }
    };

    public void addLisenterTouchFocus(EditText callEditText, boolean flag) {
        // The focus listener is always attached; passing flag as true skips the touch listener, so
        // the field keeps its default touch behaviour.
        callEditText.setOnFocusChangeListener(mEditChangeFocus);
        if (!flag) {
            callEditText.setOnTouchListener(mEditTouch);
        }
    }

    /**
     * 检测重置key
     * 
     * @param paramStr
     * @return
     */
    public boolean isResetKey(String paramStr) {
        // Scanned control codes are recognised by prefix only and the rest is left to the caller;
        // __RESET__ matches only in upper case.
        return (!StringUtil.isEmpty(paramStr) && paramStr.startsWith("__RESET__"));
    }

    /**
     * 检测跳过key
     * 
     * @param paramStr
     * @return
     */
    public boolean isSkipKey(String paramStr) {
        // __Jumppick__ must match in exactly this case.
        return (!StringUtil.isEmpty(paramStr) && paramStr.startsWith("__Jumppick__"));
    }

    /**
     * 检测打印key
     * 
     * @param paramStr
     * @return
     */
    public boolean isPrinterKey(String paramStr) {
        // Only the all-upper or all-lower prefix is accepted; mixed case such as "Printer---" is
        // rejected. The CHECKPRINTER and WAVEPRINTER checks below follow the same rule.
        return (!StringUtil.isEmpty(paramStr)
                && (paramStr.startsWith("PRINTER---") || paramStr.startsWith("printer---")));
    }

    /**
     * 检测打印key
     * 
     * @param paramStr
     * @return
     */
    public boolean isCheckPrinterKey(String paramStr) {
        return (!StringUtil.isEmpty(paramStr)
                && (paramStr.startsWith("CHECKPRINTER---") || paramStr.startsWith("checkprinter---")));
    }

    public boolean isWavePrinterKey(String paramStr) {
        return (!StringUtil.isEmpty(paramStr)
                && (paramStr.startsWith("WAVEPRINTER---") || paramStr.startsWith("waveprinter---")));
    }

    /** 携带码 */
    public boolean isCarryCode(String paramStr) {
        // Needs more than four characters, so a bare "c---" with nothing after it is not a carry
        // code; this check tests null directly instead of using StringUtil.isEmpty.
        return (paramStr != null && paramStr.length() > 4
                && (paramStr.startsWith("c---") || paramStr.startsWith("C---")));
    }

    /** 校验key */
    public boolean isCheckKey(String paramStr) {
        // Accepts __CHECK__ in all upper or all lower case only; the same holds for __X_CONFIRM__
        // below.
        return (!StringUtil.isEmpty(paramStr)
                && (paramStr.startsWith("__CHECK__") || paramStr.startsWith("__check__")));
    }

    /**
     * 检测确认key
     * 
     * @param paramStr
     * @return
     */
    public boolean isXConfirm(String paramStr) {
        return (!StringUtil.isEmpty(paramStr)
                && (paramStr.startsWith("__X_CONFIRM__") || paramStr.startsWith("__x_confirm__")));
    }

    /**
     * 更新商家设置
     */
    public void updateMerchantSet() {
        // Refreshes four account-level flags from LoadOwnerInfo and writes them to three places:
        // the base fields, the cached WMSSetting JSON in AppConfig and the persisted _WMSSetting.
        // NumSkuSNLength keeps its old value when the reply lacks it, while the three booleans
        // become false when absent.
        JustRequestUtil.post(this, "/app/wms/Combine.aspx", "LoadOwnerInfo", new RequestCallBack() {

            @Override
            public void onSuccess(Object aj, String erpJsonStr) {
                try {
                    // The reply is parsed from its string form; a parse or save failure shows the
                    // exception in an error dialog.
                    JSONObject msg = JSONObject.parseObject(aj.toString());
                    if (msg != null) {
                        _PackActivated = msg.getBooleanValue("PackActivated");
                        _SkuSnActivated = msg.getBooleanValue("SkuSnActivated");
                        if (msg.containsKey("NumSkuSNLength")) {
                            _NumSkuSNLength = msg.getIntValue("NumSkuSNLength");
                        }
                        _SeedQty = msg.getBooleanValue("SeedQty");

                        // The cached JSON is patched only when one exists; otherwise only
                        // _WMSSetting is updated below.
                        String wmsSetting = AppConfig.getMapVal("WMSSetting");
                        if (!StringUtil.isEmpty(wmsSetting)) {
                            JSONObject settingObj = JSONObject.parseObject(wmsSetting);
                            if (settingObj != null) {
                                settingObj.put("PackActivated", _PackActivated);
                                settingObj.put("SkuSnActivated", _SkuSnActivated);
                                settingObj.put("NumSkuSNLength", _NumSkuSNLength);
                                settingObj.put("SeedQty", _SeedQty);
                                AppConfig.setMapVal("WMSSetting", settingObj.toJSONString());
                            }
                        }
                        _WMSSetting.PackActivated = _PackActivated;
                        _WMSSetting.SkuSnActivated = _SkuSnActivated;
                        _WMSSetting.NumSkuSNLength = _NumSkuSNLength;
                        _WMSSetting.SeedQty = _SeedQty;
                        WmsConfig.getInstance().save(_WMSSetting);
                    }
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                DialogJst.showError(mBaseActivity, errorMsg, 3);
            }
        });
    }

    /**
     * 从缓存的WMSSetting初始化商家列表
     */
    public void initMerchantByThird() {
        // An empty cached WMSSetting leaves mOwners as it was.
        String wmsSetting = AppConfig.getMapVal("WMSSetting");
        if (!wmsSetting.isEmpty()) {
            initMerchantByThird(JSONObject.parseObject(wmsSetting));
        }
    }

    /**
     * 根据WMSSetting初始化商家列表
     */
    public void initMerchantByThird(JSONObject jsonObject) {
        // mOwners is cleared up front, so on return it holds only what this JSON yields. Two
        // layouts are read: AuthorizeCompanys, companies each with an owners sub-list, gives
        // entries with flag "1"; otherwise Owners gives entries with flag "0". An entry matching
        // the logged-in company name (uconame) is prefixed "[主]" and moved to the front.
        List<String> ownerStrs = new ArrayList<String>();
        List<OwnerBean> ownerList = new ArrayList<OwnerBean>();
        mOwners.clear();
        if (jsonObject.containsKey("AuthorizeCompanys") && jsonObject.getJSONArray("AuthorizeCompanys").size() != 0) {
            JSONArray authorizeArr = jsonObject.getJSONArray("AuthorizeCompanys");

            // 存取商家列表
            String merchantMenu = mSp.getString("key_merchant_menu");
            // The first non-empty AuthorizeCompanys list is saved under key_merchant_menu, and
            // later calls read that saved copy instead of the incoming one, so the list stays as
            // first saved until the preference is cleared.
            if (TextUtils.isEmpty(merchantMenu)) {
                mSp.putString("key_merchant_menu", authorizeArr.toJSONString());
            } else {
                authorizeArr = JSONArray.parseArray(merchantMenu);
            }

            if (authorizeArr != null && authorizeArr.size() > 0) {
                List<JSONObject> owner_coList = authorizeArr.toJavaList(JSONObject.class);
                for (JSONObject owners : owner_coList) {
                    String co_id = StringUtil.getString(owners, "co_id", "0");
                    String co_name = StringUtil.getString(owners, "co_name", "");
                    // A company with sub-owners yields one entry per sub-owner, coded
                    // "co_id,sub_co_id" and labelled with the company name, a newline and the
                    // sub-owner name; a company without sub-owners yields one entry coded by co_id
                    // alone. Example: company 5 with sub-owners 7 and 8 gives codes "5,7" and
                    // "5,8". Missing ids default to "0".
                    JSONArray subList = owners.getJSONArray("owners");
                    if (subList.size() > 0) {
                        List<JSONObject> subMenuList = subList.toJavaList(JSONObject.class);
                        for (JSONObject subMenu : subMenuList) {
                            String sub_co_id = StringUtil.getString(subMenu, "co_id", "0");
                            String sub_co_name = StringUtil.getString(subMenu, "co_name", "");
                            ownerStrs.add(co_id + "," + sub_co_id + "_1");
                            // 当前登录的商家为主菜单时，而其下属菜单显示当前登录的商家名称时，将下属菜单置于第一个
                            if (sub_co_name.equals(mSp.getString("uconame", ""))) {
                                if (co_name.equals(mSp.getString("uconame", ""))) {
                                    sub_co_name = "[主]" + sub_co_name;
                                    mOwners.add(0,
                                            new OwnerBean(co_id + "," + sub_co_id,
                                                    co_name + "\n" + sub_co_name, "1", co_name,
                                                    StringUtil.getString(subMenu, "co_name", "")));
                                } else {
                                    mOwners.add(new OwnerBean(co_id + "," + sub_co_id, co_name + "\n" + sub_co_name,
                                            "1", co_name, sub_co_name));
                                }
                            } else {
                                mOwners.add(new OwnerBean(co_id + "," + sub_co_id, co_name + "\n" + sub_co_name, "1",
                                        co_name, sub_co_name));
                            }
                        }
                    } else {
                        ownerStrs.add(co_id + "_1");
                        if (co_name.equals(mSp.getString("uconame", ""))) {
                            co_name = "[主]" + co_name;
                            mOwners.add(0, new OwnerBean(co_id + "", co_name, "1", mSp.getString("uconame", ""),
                                    mSp.getString("uconame", "")));
                        } else {
                            mOwners.add(new OwnerBean(co_id + "", co_name, "1", co_name, co_name));
                        }
                    }
                }
                // With merged third-party delivery, an "所有商家" entry coded AllCoId is put at the
                // very front, ahead of any "[主]" entry.
                if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery) {
                    mOwners.add(
                            0, new OwnerBean(WmsConfig.getInstance().getConfig().AllCoId, "所有商家", "1", "所有商家", "所有商家"));
                    ownerStrs.add(WmsConfig.getInstance().getConfig().AllCoId + "_1");
                }
            }
        } else {
            JSONArray owners = jsonObject.getJSONArray("Owners");
            if (owners != null && !owners.isEmpty()) {
                for (int i = 0; i < owners.size(); i++) {
                    JSONObject owner = owners.getJSONObject(i);
                    String co_id = owner.getString("CoId");
                    String co_name = owner.getString("CoName");
                    // With the CO_NAME_CHNANG preference equal to "true", a non-empty Remark1
                    // replaces CoName as the display label; the "[主]" match and the stored names
                    // still use CoName.
                    if (mSp.getString("CO_NAME_CHNANG").equals("true")) {
                        if (owner.containsKey("Remark1") && !StringUtil.isEmpty(owner.getString("Remark1"))) {
                            co_name = owner.getString("Remark1");
                        } else {
                            co_name = owner.getString("CoName");
                        }
                    }
                    ownerStrs.add(co_id + "_0");
                    if (owner.getString("CoName").equals(mSp.getString("uconame", ""))) {
                        co_name = "[主]" + co_name;
                        ownerList.add(0, new OwnerBean(co_id, co_name, "0", owner.getString("CoName"),
                                owner.getString("CoName")));
                    } else {
                        ownerList.add(new OwnerBean(co_id, co_name, "0", owner.getString("CoName"),
                                owner.getString("CoName")));
                    }
                }
                if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery) {
                    ownerList.add(
                            0, new OwnerBean(WmsConfig.getInstance().getConfig().AllCoId, "所有商家", "0", "所有商家", "所有商家"));
                    ownerStrs.add(WmsConfig.getInstance().getConfig().AllCoId + "_0");
                }
                // Entries are built in ownerList first, so the front insertions above order them
                // within this list before they are added.
                mOwners.addAll(ownerList);
            }
        }
        // 没有商家时使用默认货主
        if (mOwners.size() == 0) {
            // With no owners, the account's OwnerCoid becomes the owner id, both company names
            // fall back to the logged-in name and the owner name is empty.
            String co_name = jsonObject.getString("OwnerCoid");
            AppConfig.setMapVal("co_name", mSp.getString("uconame", ""));
            AppConfig.setMapVal("c_co_name", mSp.getString("uconame", ""));
            AppConfig.setMapVal("owner_co_id", co_name);
            AppConfig.setMapVal("owner_co_name", "");
        } else if (mOwners.size() == 1) {
            // With exactly one owner it is selected automatically; with two or more the choice is
            // left to showOwnerByThird.
            String co_id = mOwners.get(0).code;
            String co_name = mOwners.get(0).name;
            AppConfig.setMapVal("co_name", mOwners.get(0).co_name);
            AppConfig.setMapVal("c_co_name", mOwners.get(0).c_co_name);
            AppConfig.setMapVal("owner_co_id", co_id);
            AppConfig.setMapVal("owner_co_name", co_name);
        }
    }

    /**
     * 重新获取应用配置
     */
    public void requestServerByThird() {

        // Reloads the full app configuration. On success the response Date header is stored as
        // c_serverdate before the body is applied, and any exception there is shown as an error;
        // on failure only a toast asks the user to check the network and log in again.
        JustRequestUtil.post(this, "/mobile/service/base/config.aspx", "GetAppConfig", new ResponseHeaderCallback() {

            @Override
            public void onSuccess(Object aj, String erpJsonStr) {
                try {
                    AppConfig.setMapVal("c_serverdate", this.mHeaders.getDate("Date"));

                    JSONObject jsonObject = JSONObject.parseObject(aj.toString());
                    initAppConfigByThird(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogJst.showError(mBaseActivity, e, 3);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                showToastNoSound("获取更新配置失败，请检查一下网络后，重新登陆！");
            }
        });
    }

    private void initAppConfigByThird(JSONObject element) {
        try {
            // Both WMSSetting and AppMenus are read here; if either is missing, a
            // NullPointerException ends the update in the catch before any setting is saved.
            JSONObject wms = element.getJSONObject("WMSSetting");
            JSONArray appmenus = element.getJSONArray("AppMenus");

            List<String> menuUrls = new ArrayList<String>();
            for (int i = 0; i < appmenus.size(); i++) {
                JSONObject appmenu = (JSONObject) appmenus.get(i);
                menuUrls.add(appmenu.getString("url"));
            }

            // 配置wms Setting
            WmsConfig.getInstance().save(wms.toJSONString());

            // COMPETENCE_IS_FLAG becomes "true" only when StartNewMenuFlag is present and true.
            if (wms.containsKey("StartNewMenuFlag")) {
                if (wms.getBooleanValue("StartNewMenuFlag")) {
                    mSp.putString("COMPETENCE_IS_FLAG", "true");
                } else {
                    mSp.putString("COMPETENCE_IS_FLAG", "false");
                }
            } else {
                mSp.putString("COMPETENCE_IS_FLAG", "false");
            }
            // isAllowReturnValue is copied only when present, so an earlier stored value survives
            // otherwise.
            if (wms.containsKey("isAllowReturnValue")) {
                String isReturn = wms.getString("isAllowReturnValue");
                mSp.putString("isAllowReturnValue", isReturn);
            }
            AppConfig.setMapVal("WMSSetting", wms.toJSONString());

            // Owners are rebuilt from the new settings before initWmsInfo runs.
            initMerchantByThird(wms);

            initWmsInfo();

        } catch (Exception e) {
            e.printStackTrace();
            DialogJst.showError(mBaseActivity, e, 3);
        }
    }

    /**
     * 显示商家选择框
     */
    public void showOwnerByThird() {
        // Preselects the owner whose code matches the stored owner_co_id, ignoring case; with no
        // match the first entry is preselected. Whenever the preselected index is 0, match or not,
        // that first owner is written to AppConfig at once, so a selection exists even before the
        // user confirms.
        String cur_id = AppConfig.getMapVal("owner_co_id");
        int curItem = 0;

        // getOwners may be overridden to supply another list; it then replaces mOwners, which
        // ButtonOnClick indexes.
        mOwners = getOwners();
        String[] owners = new String[mOwners.size()];

        for (int i = 0; i < mOwners.size(); i++) {
            owners[i] = mOwners.get(i).name;
            if (mOwners.get(i).code.equalsIgnoreCase(cur_id)) {
                curItem = i;
            }
        }

        if (curItem == 0 && !mOwners.isEmpty()) {
            AppConfig.setMapVal("owner_co_id", mOwners.get(curItem).code);
            AppConfig.setMapVal("co_name", mOwners.get(curItem).co_name);
            AppConfig.setMapVal("c_co_name", mOwners.get(curItem).c_co_name);
            AppConfig.setMapVal("owner_co_name", mOwners.get(curItem).name);
            AppConfig.setMapVal("owner_co_flag", mOwners.get(curItem).flag);
        }

        // The shared listener starts at the preselected row, so confirming without tapping a row
        // applies that owner.
        buttonOnClick.index = curItem;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择商家");
        // Not cancelable, so the dialog closes only through the confirm button.
        builder.setCancelable(false);
        builder.setSingleChoiceItems(owners, curItem, buttonOnClick);
        builder.setPositiveButton("确定", buttonOnClick);
        builder.show();
    }

    public List<OwnerBean> getOwners() {
        return mOwners;
    }

    private String mOwnerCoId = "";
    /**
     * One listener is reused by every owner dialog; showOwnerByThird resets its index before each
     * show.
     */
    private ButtonOnClick buttonOnClick = new ButtonOnClick(0);

    private class ButtonOnClick implements DialogInterface.OnClickListener {

        private int index;

        public ButtonOnClick(int index) {
            this.index = index;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // 单选按钮
            if (which >= 0) {
                // Row taps only record the index; nothing is applied until the positive button is
                // pressed.
                index = which;
            }
            // 确定按钮
            else if (which == -1) {
                // -1 is DialogInterface.BUTTON_POSITIVE. The choice is applied only if its code
                // differs from the last applied one; mOwnerCoId starts empty, so the first confirm
                // always applies. AppConfig receives the owner fields, getWmsSetting switches the
                // settings, then the onCoidChanged hook runs.
                OwnerBean ownerBeanNew = mOwners.get(index);
                if (!TextUtils.equals(mOwnerCoId, ownerBeanNew.code)) {
                    mOwnerCoId = ownerBeanNew.code;

                    AppConfig.setMapVal("owner_co_id", ownerBeanNew.code);
                    AppConfig.setMapVal("co_name", ownerBeanNew.co_name);
                    AppConfig.setMapVal("c_co_name", ownerBeanNew.c_co_name);
                    AppConfig.setMapVal("owner_co_name", ownerBeanNew.name);
                    AppConfig.setMapVal("owner_co_flag", ownerBeanNew.flag);

                    getWmsSetting(ownerBeanNew.code);
                    onCoidChanged(mOwnerCoId);
                }
            }

        }
    }

    public String getPartnerName(String owner) {
        // Returns the CoName of the TPW entry whose CoId equals owner exactly, case-sensitive, or
        // empty when merged delivery is off or nothing matches.
        if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery) {
            if (!_WMSSetting.TPW.isEmpty()) {
                for (int i = 0; i < _WMSSetting.TPW.size(); i++) {
                    if (TextUtils.equals(_WMSSetting.TPW.get(i).CoId, owner)) {
                        return _WMSSetting.TPW.get(i).CoName;
                    }
                }
            }
        }
        return "";
    }

    public void getWmsSetting(String owner) {
        // The all-owners code reloads the whole configuration from the server. Any other code
        // copies the matching TPW entry's settings (CoId compared ignoring case) over _WMSSetting,
        // persists it, then rebuilds the cached WMSSetting JSON with the four flags taken from the
        // base fields. No match leaves everything unchanged.
        if (TextUtils.equals(owner, WmsConfig.getInstance().getConfig().AllCoId)) {
            requestServerByThird();
        } else {

            if (!_WMSSetting.TPW.isEmpty()) {
                for (int i = 0; i < _WMSSetting.TPW.size(); i++) {
                    if (_WMSSetting.TPW.get(i).CoId.equalsIgnoreCase(owner)) {
                        _WMSSetting.CoId = _WMSSetting.TPW.get(i).CoId;
                        _WMSSetting.NumSkuSNLength = _WMSSetting.TPW.get(i).NumSkuSNLength;
                        _WMSSetting.PickType = _WMSSetting.TPW.get(i).PickType;
                        _WMSSetting.SkuSnActivated = _WMSSetting.TPW.get(i).SkuSnActivated;
                        _WMSSetting.PickMustScanSN = _WMSSetting.TPW.get(i).PickMustScanSN;
                        _WMSSetting.PurchaseInMustScanSN = _WMSSetting.TPW.get(i).PurchaseInMustScanSN;
                        _WMSSetting.PosShops = _WMSSetting.TPW.get(i).PosShops;
                        _WMSSetting.ShopStock = _WMSSetting.TPW.get(i).ShopStock;
                        _WMSSetting.ScanLid = _WMSSetting.TPW.get(i).ScanLid;
                        _WMSSetting.LogisticsCompanys = _WMSSetting.TPW.get(i).LogisticsCompanys;
                        _WMSSetting.PickLoss = _WMSSetting.TPW.get(i).PickLoss;
                        _WMSSetting.P2DEnable = _WMSSetting.TPW.get(i).P2DEnable;
                        _WMSSetting.PickGuide = _WMSSetting.TPW.get(i).PickGuide;
                        _WMSSetting.SkuSubstringSetting = _WMSSetting.TPW.get(i).SkuSubstringSetting;
                        _WMSSetting.isAllowReturnValue = _WMSSetting.TPW.get(i).isAllowReturnValue;
                        _WMSSetting.OverInSetting = _WMSSetting.TPW.get(i).OverInSetting;
                        _WMSSetting.CheckQty = _WMSSetting.TPW.get(i).CheckQty;
                        _WMSSetting.AllowMixed = _WMSSetting.TPW.get(i).AllowMixed;
                        _WMSSetting.EnableProducedBatch = _WMSSetting.TPW.get(i).EnableProducedBatch;
                        _WMSSetting.ProducedBatchSkuPack = _WMSSetting.TPW.get(i).ProducedBatchSkuPack;
                        _WMSSetting.PurchaseinAutoin = _WMSSetting.TPW.get(i).PurchaseinAutoin;
                        _WMSSetting.EnableProducedBatchByBin = _WMSSetting.TPW.get(i).EnableProducedBatchByBin;
                        _WMSSetting.ProducedBatchWarehouseRules = _WMSSetting.TPW.get(i).ProducedBatchWarehouseRules;
                        _WMSSetting.GetSeriesNumberSku = _WMSSetting.TPW.get(i).GetSeriesNumberSku;
                        _WMSSetting.IsForceScanSkuSnByCheckOut = _WMSSetting.TPW.get(i).IsForceScanSkuSnByCheckOut;
                        _WMSSetting.PickMustScanSN = _WMSSetting.TPW.get(i).PickMustScanSN;
                        _WMSSetting.PurchaseInMustScanSN = _WMSSetting.TPW.get(i).PurchaseInMustScanSN;
                        _WMSSetting.IsForceScanSkuSnByPack = _WMSSetting.TPW.get(i).IsForceScanSkuSnByPack;
                        _WMSSetting.GetSkuSnControlStatus = _WMSSetting.TPW.get(i).GetSkuSnControlStatus;
                        _WMSSetting.WmsSeedSendIpAndPort = _WMSSetting.TPW.get(i).WmsSeedSendIpAndPort;
                        _WMSSetting.PurchaseIntoWarehouse = _WMSSetting.TPW.get(i).PurchaseIntoWarehouse;
                        _WMSSetting.IgnoreTrimStartSkuSn = _WMSSetting.TPW.get(i).IgnoreTrimStartSkuSn;
                        _WMSSetting.PDAConcealPurchaseInSetting = _WMSSetting.TPW.get(i).PDAConcealPurchaseInSetting;
                        _WMSSetting.PDAConcealPickWaveSetting = _WMSSetting.TPW.get(i).PDAConcealPickWaveSetting;
                        _WMSSetting.WmsSeedSendJson = _WMSSetting.TPW.get(i).WmsSeedSendJson;
                        _WMSSetting.Warehouse3Enabled = _WMSSetting.TPW.get(i).Warehouse3Enabled;
                        _WMSSetting.OtherInoutTypeMust = _WMSSetting.TPW.get(i).OtherInoutTypeMust;
                        _WMSSetting.IsCb = _WMSSetting.TPW.get(i).IsCb;

                        WmsConfig.getInstance().save(_WMSSetting);
                        JSONObject settingObj = JSONObject.parseObject(JSON.toJSONString(_WMSSetting));
                        if (settingObj != null) {
                            settingObj.put("PackActivated", _PackActivated);
                            settingObj.put("SkuSnActivated", _SkuSnActivated);
                            settingObj.put("NumSkuSNLength", _NumSkuSNLength);
                            settingObj.put("SeedQty", _SeedQty);
                            AppConfig.setMapVal("WMSSetting", settingObj.toJSONString());
                        }
                        // Only the first matching partner is applied.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Empty hook called after a newly confirmed owner and its settings are applied; subclasses
     * override it to reload their data.
     */
    protected void onCoidChanged(String coid) {

    }

    public boolean getSkuSnActivated() {
        // With merged delivery and at least one partner, the result is true only when every TPW
        // entry has SkuSnActivated; the first false entry sets it false and ends the loop. This
        // also overwrites _WMSSetting.SkuSnActivated. Otherwise the stored value is returned as
        // is.
        if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery) {
            if (!_WMSSetting.TPW.isEmpty()) {
                _WMSSetting.SkuSnActivated = true;
                for (int i = 0; i < _WMSSetting.TPW.size(); i++) {
                    if (!_WMSSetting.TPW.get(i).SkuSnActivated) {
                        _WMSSetting.SkuSnActivated = _WMSSetting.TPW.get(i).SkuSnActivated;
                        break;
                    }
                }
            }
        }
        return _WMSSetting.SkuSnActivated;
    }

    /**
     * 由商品信息生成装箱明细
     */
    public ErpToPackItem getErpToPackItem(SkuInfo skuInfo) {
        // Builds the item at once with count zero and empty strings for missing fields; the
        // picture is filled in later, only when the image lookup succeeds with a non-empty pic, so
        // callers may first see skuPicture unset. A non-empty lowercase name wins over Name.
        final ErpToPackItem item = new ErpToPackItem();
        item.skuId = StringUtil.getDefaultString(skuInfo.SkuId, "");
        item.skuCount = DecimalUtil.toBigDecimal("0");
        item.skuStyle = StringUtil.getDefaultString(skuInfo.IId, "");
        item.skuColor = StringUtil.getDefaultString(skuInfo.PropertiesValue, "");
        item.bin = StringUtil.getDefaultString(skuInfo.bin, "");
        item.skuName = TextUtils.isEmpty(skuInfo.name) ? StringUtil.getDefaultString(skuInfo.Name, "") : skuInfo.name;
        item.batchId = StringUtil.getDefaultString(skuInfo.BatchId, "");
        item.producedDate = StringUtil.getDefaultString(skuInfo.producedDate, "");
        item.expirationDate = StringUtil.getDefaultString(skuInfo.expirationDate, "");
        item.supplierId = skuInfo.SupplierId;
        CommonRequest.getSkuImg(getApplicationContext(), item.skuId, "", new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo aj) {
                if (aj.IsSuccess) {
                    SkuInfo loadedSku = (SkuInfo) aj.Obj;
                    if (!StringUtil.isEmpty(loadedSku.pic)) {
                        item.skuPicture = loadedSku.pic;
                    }
                }
            }
        });
        return item;
    }

    /**
     * 设置商品信息
     * 
     * @param skuInfo 商品信息
     */
    public void showSkuInfo(SkuInfo skuInfo) {
        // A null SkuInfo only clears the panel; otherwise null fields become empty strings and a
        // non-empty lowercase name is preferred over Name.
        if (skuInfo == null) {
            cleanSkuInfo();
            return;
        }
        showSkuInfo(StringUtil.getDefaultString(skuInfo.SkuId, ""), StringUtil.getDefaultString(skuInfo.IId, ""),
                TextUtils.isEmpty(skuInfo.name) ? StringUtil.getDefaultString(skuInfo.Name, "") : skuInfo.name,
                StringUtil.getDefaultString(skuInfo.PropertiesValue, ""),
                StringUtil.getDefaultString(skuInfo.SkuCode, ""), skuInfo.Labels, skuInfo.pic);
    }

    /**
     * 设置商品信息
     *
     */
    public void showSkuInfo(CheckoutOrderItemModel skuInfo) {
        // Same flow as the SkuInfo overload, for checkout order rows whose fields are snake_case.
        if (skuInfo == null) {
            cleanSkuInfo();
            return;
        }
        showSkuInfo(StringUtil.getDefaultString(skuInfo.sku_id, ""), StringUtil.getDefaultString(skuInfo.i_id, ""),
                StringUtil.getDefaultString(skuInfo.name, ""),
                StringUtil.getDefaultString(skuInfo.properties_value, ""),
                StringUtil.getDefaultString(skuInfo.sku_code, ""),
                skuInfo.labels, skuInfo.pic);
    }

    private void showSkuInfo(String skuId, String iid, String name,
                             String propertiesValue, String skuCode, List<String> labels, String pic) {
        // The text is always rendered shrunk first; without an image view the method stops here.
        showSkuInfoNoPic(skuId, iid, name, propertiesValue, skuCode, labels, true);
        if (skuImg == null) return;
        // 没有图片地址,冲wms拿
        if (StringUtil.isEmpty(pic) && !"true".equals(JustSP.get().getString("IMAGE_LOAD_ISUSE_FLAG"))) {
            // With no pic the image is fetched by sku id unless the IMAGE_LOAD_ISUSE_FLAG
            // preference is "true"; in that case, or whenever pic is set, the URL path is used,
            // even with an empty pic.
            gotoShowImgAct(StringUtil.getDefaultString(skuId, ""), skuImg, false);
        }else { // 有图片地址，从图片服务器拿
            gotoShowImgActUrl(pic, skuImg,false);
        }
    }

    private void showSkuInfoNoPic(String skuId, String iid, String name,
                                  String propertiesValue, String skuCode, List<String> labels, boolean isShrink) {
        // Clears the panel, then renders with isClean true so the sku id line comes first; the tag
        // keeps the id passed in, even when sku_id display is off, for the long-press handler.
        cleanSkuInfo();
        SpannableStringBuilder builder = getShrinkSsbIfNeed(skuId, iid, name,
                propertiesValue, skuCode, labels, isShrink, true);
        if (skuIdText != null) {
            skuIdText.setText(builder);
            skuIdText.setTag(StringUtil.getDefaultString(skuId, ""));
        }
    }

    public void showSkuInfo(JSONObject skuInfo) {
        // Defaults to no quantity marker and a shrunk name.
        showSkuInfo(skuInfo, false);
    }

    /**
     * @param skuInfo
     * @param ischkSkuStateStr
     */
    public void showSkuInfo(final JSONObject skuInfo, final boolean ischkSkuStateStr) {
        showSkuInfo(skuInfo, ischkSkuStateStr, true);
    }

    /**
     * 设置商品信息
     *
     * @param skuInfo 关键字信息
     */
    public void showSkuInfo(final JSONObject skuInfo, final boolean ischkSkuStateStr,boolean isShrink) {
        if (skuInfo == null) {
            cleanSkuInfo();
            return;
        } else {
            cleanSkuInfo();
            // Snake_case keys are chosen whenever they exist, even with empty values, else the
            // PascalCase key is read. Labels default to an empty JSON array and qty to 0. isClean
            // is false, so the sku id line is built below instead, followed by a red "*qty" when
            // ischkSkuStateStr is set. Example: sku_id "A1" and qty 3 give "A1  *3" on the first
            // line.
            String skuId = skuInfo.containsKey("sku_id") ? StringUtil.getString(skuInfo, "sku_id", "")
                    : StringUtil.getString(skuInfo, "SkuId", "");
            String iid = StringUtil.getString(skuInfo, skuInfo.containsKey("i_id") ? "i_id" : "IId", "");
            String name = StringUtil.getString(skuInfo, skuInfo.containsKey("name") ? "name" : "Name", "");
            String propertiesValue = StringUtil.getString(skuInfo,
                    skuInfo.containsKey("properties_value") ? "properties_value" : "PropertiesValue", "");
            String skuCode = StringUtil.getString(skuInfo, skuInfo.containsKey("sku_code") ? "sku_code" : "SkuCode",
                    "");
            String labelJson = StringUtil.getString(skuInfo, "Labels", "[]");
            List<String> labels = JSON.parseArray(labelJson, String.class);
            String url = StringUtil.getString(skuInfo, "pic");
            SpannableStringBuilder builder = getShrinkSsbIfNeed(skuId, iid, name, propertiesValue,
                    skuCode, labels, isShrink, false);
            int qty = skuInfo.getIntValue("qty");
            if (skuIdText != null) {
                SpannableStringBuilder skuBuilder = new SpannableStringBuilder();
                // The visible id honours the sku_id display setting, while the tag below always
                // gets the id.
                SpannableString skuIdSpan = new SpannableString(WmsConfig.getInstance().getConfig().isShowSku("sku_id") ? skuId : "");
                skuBuilder.append(skuIdSpan);
                if (ischkSkuStateStr) {
                    skuBuilder.append(new SpannableString("  "));
                    SpannableString qtySpan = new SpannableString("*" + qty);
                    qtySpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)),
                            0, qtySpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    skuBuilder.append(qtySpan);
                }
                skuBuilder.append("\n").append(builder);
                skuIdText.setText(skuBuilder);
                skuIdText.setTag(skuId);
            }
            if (skuImg == null) return;
            // 没有图片地址,冲wms拿
            if (StringUtil.isEmpty(url)) {
                // Unlike the model overloads, an empty pic here always fetches by sku id, whatever
                // IMAGE_LOAD_ISUSE_FLAG says.
                gotoShowImgAct(StringUtil.getDefaultString(skuId, ""), skuImg, false);
            }else { // 有图片地址，从图片服务器拿
                gotoShowImgActUrl(url, skuImg,false);
            }
        }
    }

    /**
     * Stores each field, blanked when its isShowSku setting is off (labels become null), so the
     * expand toggle can rebuild the same text. Lines are built in order: optional sku id,
     * "iid(name) / " followed by properties, the sku code on its own line, then labels. When
     * skuIdText is absent the builder is returned empty.
     */
    private SpannableStringBuilder getShrinkSsbIfNeed(final String skuId, final String iid, final String name, final String propertiesValue, String skuCode, List<String> labels, boolean isShrink, boolean isClean) {
        mSkuId = WmsConfig.getInstance().getConfig().isShowSku("sku_id") ? skuId : "";
        mIid = WmsConfig.getInstance().getConfig().isShowSku("i_id") ? iid : "";
        mName = WmsConfig.getInstance().getConfig().isShowSku("name") ? name : "";
        mPropertiesValue = WmsConfig.getInstance().getConfig().isShowSku("properties_value") ? propertiesValue : "";
        mSkuCode = WmsConfig.getInstance().getConfig().isShowSku("sku_code") ? skuCode : "";
        mLabels = WmsConfig.getInstance().getConfig().isShowSku("labels") ? labels : null;
        this.isShrink = isShrink;
        String filterName = "";
        // Example: iid "X9" and name "Cup" give "X9(Cup) / "; with no name just "X9 / "; with both
        // empty the prefix stays empty.
        if (!StringUtil.isEmpty(mIid) || !StringUtil.isEmpty(mName)) {
            filterName = mIid + (StringUtil.isEmpty(mName) ? "" : ("(" + mName + ")")) + " / ";
        }
        // 创建SpannableStringBuilder对象
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (skuIdText != null) {
            if(isClean) {
                builder.append(mSkuId);
                builder.append("\n");
            }
            if (mIvExpend != null) {
                // breakText counts how many characters of the prefix fit in the view's measured
                // width; before layout the width is 0, so the count is 0 and no overflow is
                // detected.
                int breakIndex = skuIdText.getPaint().breakText(
                        filterName,
                        true,
                        skuIdText.getMeasuredWidth(),
                        null
                );
                // Example: a 40-character prefix of which 20 fit overflows; shrunk, it becomes the
                // first 18 characters plus "...\n" and the arrow sits at 0 degrees; expanded, the
                // full text stays and the arrow turns 180 degrees. A prefix that fits hides the
                // arrow.
                boolean isOverFlow = filterName.length() > breakIndex && breakIndex > 2;
                boolean isPackSkuName = isShrink && isOverFlow;
                if (isPackSkuName) {
                    filterName = filterName.substring(0, breakIndex - 2) + "...\n";
                }
                builder.append(filterName);
                if (isOverFlow) {
                    mIvExpend.setVisibility(View.VISIBLE);
                    if (isPackSkuName) {
                        mIvExpend.setRotation(0f);
                    } else {
                        mIvExpend.setRotation(180f);
                    }
                } else {
                    mIvExpend.setVisibility(View.GONE);
                }
            } else {
                builder.append(filterName);
            }
            builder.append(mPropertiesValue);
            if (StringUtil.isNotEmpty(mSkuCode)) {
                // A newline is added only when the text does not already end with one, such as
                // after a shrunk prefix.
                if (!builder.toString().endsWith("\n")) {
                    builder.append("\n");
                }
                builder.append(mSkuCode);
            }
            if (!CommonUtil.isEmptyList(mLabels)) {
                String filterLabel = "";
                boolean isLabelOverFlow = false;
                if (!builder.toString().endsWith("\n")) {
                    builder.append("\n");
                }
                // Labels are joined with trailing spaces and measured after each addition; at the
                // first overflow the text is cut to four characters short of the fitting count,
                // "...更多" is appended and later labels are dropped. Example: if 30 characters fit,
                // the first 26 are kept.
                for (int i = 0; i < mLabels.size(); i++) {
                    filterLabel += mLabels.get(i) + " ";
                    int labelBreakIndex = skuIdText.getPaint().breakText(
                            filterLabel,
                            true,
                            skuIdText.getMeasuredWidth(),
                            null
                    );
                    isLabelOverFlow = filterLabel.length() > labelBreakIndex && labelBreakIndex > 4;
                    if (isLabelOverFlow) {
                        filterLabel = filterLabel.substring(0, labelBreakIndex - 4) + "...更多";
                        break;
                    }
                }
                builder.append(filterLabel);
                if (isLabelOverFlow) {
                    // The span covers the last two characters, the "更多" suffix, tinted blue;
                    // tapping it shows every label, space-separated, in a dialog.
                    skuIdText.setMovementMethod(LinkMovementMethod.getInstance()); // 设置点击事件生效
                    builder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            StringBuilder builder = new StringBuilder();
                            for (int i = 0; i < mLabels.size(); i++) {
                                builder.append(mLabels.get(i));
                                if(i != mLabels.size() - 1) {
                                    builder.append(" ");
                                }
                            }
                            DialogJst.showError(ErpBaseActivity.this, builder, 0);
                        }
                    }, builder.length() - 2, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), builder.length() - 2, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    skuIdText.setHighlightColor(getResources().getColor(R.color.transparent)); // 设置链接被点击时高亮显示
                }
            }
        }
        return builder;
    }


    /**
     * 设置sku信息
     * 
     * @param skuInfo
     */
    public void showSkuInfo(String skuInfo) {
        // Shows a plain message instead of product fields: the view hides when the message is
        // empty and the image resets to the logo, so skuImg must exist whenever sku_info does.
        cleanSkuInfo();
        if (skuInfoText != null) {
            skuInfoText.setVisibility(TextUtils.isEmpty(skuInfo) ? View.GONE : View.VISIBLE);
            skuInfoText.setText(skuInfo);
            skuImg.setImageResource(com.tortarel.JustErp.lib.logic.R.drawable.erp_msg_logo);
        }
    }

    /**
     * The view is made visible even when the text is empty.
     */
    public void showSkuOtherInfo(String skuInfo) {
        if (skuOtherInfoText != null) {
            skuOtherInfoText.setText(skuInfo);
            skuOtherInfoText.setVisibility(View.VISIBLE);
        }
    }

    /** 清除商品信息 */
    public void cleanSkuInfo() {
        // Resets the tag to empty so a later long press on the id does nothing; the image reset
        // depends on the sku_info view being present.
        if (skuIdText != null) {
            skuIdText.setText("");
            skuIdText.setTag("");
        }
        if (skuInfoText != null) {
            skuInfoText.setText("");
            skuImg.setImageResource(com.tortarel.JustErp.lib.logic.R.drawable.erp_msg_logo);
            skuInfoText.setVisibility(View.GONE);
        }
        if (skuOtherInfoText != null) {
            skuOtherInfoText.setText("");
            skuOtherInfoText.setVisibility(View.GONE);
        }
    }

    public String calcSeedBin(int index) {
        // Turns a zero-based slot index into a seed bin label. With one layer it is index plus
        // one; otherwise it is (index / layers + 1) "-" (index % layers + 1). Example: 4 layers
        // and index 5 give "2-2"; index 3 gives "1-4".
        int layerCount = getLayerCount();
        if (layerCount == 1) {
            return String.valueOf(index + 1);
        } else {
            return (index / layerCount + 1) + "-" + (index % layerCount + 1);
        }
    }

    protected int getLayerCount() {
        // A LayerCount preference overrides _LayerCount; a 0 from either becomes 1, so calcSeedBin
        // never divides by zero.
        int layerCount = _LayerCount;
        if (!StringUtil.isEmpty(mSp.getString("LayerCount"))) {
            layerCount = StringUtil.toInt(mSp.getString("LayerCount"));
        }
        // 0层为非法层数，至少1层
        return layerCount == 0 ? 1 : layerCount;
    }

    /**
     * Preference key for this screen's by-each state, read by initByEachView and written by
     * switchByeach; subclasses override it to keep their own state.
     */
    public String getEachTag() {
        return "";
    }

    /**
     * Keeps only items with seed_qty above zero, in input order; the returned array holds the same
     * objects as the input.
     */
    public static JSONArray getPickSeedSku(JSONArray skuList) {
        JSONArray retList = new JSONArray();
        JSONObject orderItem;
        int len = skuList.size();
        int seedQty = 0;
        for (int i = 0; i < len; i++) {
            orderItem = skuList.getJSONObject(i);// 单品信息
            seedQty = StringUtil.getIntValue(orderItem, "seed_qty", 0);
            if (seedQty > 0) {
                retList.add(orderItem);
            }
        }
        return retList;
    }

    /**
     * Also keeps items with a shortage (lack above zero) and adds the shortage to both counts on
     * the original object. Example: seed_qty 0, seededQty 3 and lack 2 is kept with preSeededQty 5
     * and preSeedQty 2. Items without lack get neither key.
     */
    public static JSONArray addPickSeedSku(JSONArray skuList) {
        JSONArray retList = new JSONArray();
        JSONObject orderItem;
        int len = skuList.size();
        int seedQty = 0;
        for (int i = 0; i < len; i++) {
            orderItem = skuList.getJSONObject(i);// 单品信息
            seedQty = StringUtil.getIntValue(orderItem, "seed_qty", 0);
            if (seedQty > 0 || StringUtil.getIntValue(orderItem, "lack", 0) > 0) {
                if (StringUtil.getIntValue(orderItem, "lack", 0) > 0) {
                    // 有缺货时把缺货数量计入已播和待播数量
                    orderItem.put("preSeededQty",
                            StringUtil.getIntValue(orderItem, "seededQty", 0) + StringUtil.getIntValue(orderItem, "lack", 0)
                    );
                    orderItem.put("preSeedQty",
                            StringUtil.getIntValue(orderItem, "seed_qty", 0) + StringUtil.getIntValue(orderItem, "lack", 0));
                }
                retList.add(orderItem);
            }
        }
        return retList;
    }

    /**
     * 配置条码打印机 打印机列表
     */
    public void printExpress(final String callPath, final String mothed, final List<Object> objs,
            final BaseActivity baseActivity, final Handler delHandle) {
        // Express printing without a carrier id; getPrint then only needs some printer whose type
        // is not PACK, and its boolean result is dropped.
        getPrint(callPath, mothed, objs, baseActivity, 0, null, delHandle);
    }

    /**
     * 配置条码打印机 打印机列表 批打机
     *
     * @return
     */
    public boolean printExpress(final String callPath, final String mothed, final List<Object> objs,
            final BaseActivity baseActivity, final String lc_id, final Handler delHandle) {
        // Carrier-specific variant: the printer for lc_id must be set and becomes the active
        // printer; returns false when the setup prompt was shown instead of sending.
        return getPrint(callPath, mothed, objs, baseActivity, 0, lc_id, delHandle);
    }

    /**
     * 箱唛打印机
     *
     * @return
     */
    public boolean printPack(final String callPath, final String mothed, final List<Object> objs,
            final BaseActivity baseActivity, final Handler delHandle) {
        // Needs the printer registered under PACK; returns false when the setup prompt was shown
        // instead.
        return getPrint(callPath, mothed, objs, baseActivity, 1, null, delHandle);
    }

    /**
     * 设置打印机
     *
     * @return
     */
    private boolean getPrint(final String callPath, final String mothed, final List<Object> objs,
            final BaseActivity baseActivity, final int printtype, final String lc_id, final Handler delHandle) {
        // isSet ends true when the needed printer is missing; the setup prompt then shows and
        // false is returned without a request. Express without lc_id is satisfied by any printer
        // whose type is not PACK, express with lc_id needs that carrier's printer, and pack needs
        // PACK. A found printer becomes ActivePrintInfo on the shared PrintUtil.
        boolean isSet = false; // true 表示打印机未设置
        final PrintUtil _pUtil = WMSHttpUtil.getPrintUtil();
        if (_pUtil.GetPrintList().size() > 0) {
            switch (printtype) {
                case HTTP_PRINT_TYPTE_EXPRESS:
                    if (StringUtil.isEmpty(lc_id)) {
                        isSet = true;
                        for (PrintInfo pInfo : _pUtil.GetPrintList()) {
                            if (!pInfo.PrintType.equalsIgnoreCase("PACK")) {
                                isSet = false;
                            }
                        }
                    } else {
                        final PrintInfo expPrintInfo = _pUtil.GetPrintInfo(lc_id);
                        if (expPrintInfo == null) {
                            isSet = true;
                        } else {
                            _pUtil.ActivePrintInfo = expPrintInfo;
                        }
                    }
                    break;
                case HTTP_PRINT_TYPTE_PACK:
                    final PrintInfo packPrintInfo = _pUtil.GetPrintInfo("PACK");
                    if (packPrintInfo == null) {
                        isSet = true;
                    } else {
                        _pUtil.ActivePrintInfo = packPrintInfo;
                    }
                    break;
                default:
                    isSet = true;
                    break;
            }
        } else {
            isSet = true;
        }

        // 走Gprint 的方法
        if (objs.size() > 0 && objs.get(0).equals("Gprint")) {
            // A first argument equal to "Gprint" skips the printer check, even when no printer is
            // configured at all.
            isSet = false;
        }

        // 前端未设置
        if (isSet) {
            showSetPrint();
            return false;
        }

        // On success the reply is swapped: the server object goes into ReAjaxObj and aj.Obj
        // becomes the PrintUtil, so delHandle receives the printer context with the data attached.
        // Failures are passed through unchanged.
        WMSHttpUtil.postObject(callPath, mothed, objs, baseActivity, new Handler() {
            public void handleMessage(Message msg) {
                Message newMsg = new Message();
                AjaxInfo aj = (AjaxInfo) msg.obj;
                if (aj.IsSuccess) {
                    _pUtil.ReAjaxObj = aj.Obj;
                    aj.Obj = _pUtil;
                }

                newMsg.obj = aj;
                delHandle.sendMessage(newMsg);
            };
        });
        return true;
    }

    /**
     * 按批次规则从条码中解析生产日期
     *
     * @param productDate 扫描内容
     * @return yyyy-MM-dd 格式日期，无法解析时为空
     */
    public String checkProductDate(String productDate) {
        // Returns empty when batch formatting is off, no BatchPattern is set, or the pattern finds
        // nothing. Group 1 of the first match is read as yyyyMMdd: characters 0-3, 4-5 and 6-7 are
        // joined with hyphens, and anything after the eighth character is ignored. The pattern is
        // compiled on every call.
        if (!isBatchFormat) {
            return "";
        }
        if (!StringUtil.isEmpty(_WMSSetting.BatchPattern)) {
            Matcher matcher = Pattern.compile(_WMSSetting.BatchPattern).matcher(productDate);
            if (matcher.find() && !StringUtil.isEmpty(matcher.group(1))) {
                String dateStr = matcher.group(1);
                return dateStr.substring(0, 4) + "-" + dateStr.substring(4, 6) + "-" + dateStr.substring(6, 8);
            }
        }
        return "";
    }

    /**
     * 切换按件扫描状态
     *
     * @return 切换后的状态
     */
    public boolean switchByeach() {
        // Flips the mode, updates the icon and stores the new value under getEachTag, so
        // initByEachView restores it the next time the screen opens.
        if (isByEach) {
            isByEach = false;
            zhuTxt.setImageResource(R.drawable.icon_scan_zhu_off);
        } else {
            isByEach = true;
            zhuTxt.setImageResource(R.drawable.icon_scan_zhu);
        }
        mSp.putString(getEachTag(), String.valueOf(isByEach));
        return isByEach;
    }

    /**
     * 检查快递公司是否都已设置打印机
     *
     * @param lcArr 快递公司列表
     */
    public void checkLcSetting(JSONArray lcArr) {
        // Collects the names of all carriers in lcArr without a printer, joined by commas, and
        // shows one prompt listing them; when every carrier has one, or the array is empty,
        // nothing happens.
        if (lcArr.size() > 0) {
            PrintUtil ptUtil = WMSHttpUtil.getPrintUtil();
            StringBuffer unsetNames = new StringBuffer();
            for (int i = 0; i < lcArr.size(); i++) {
                String expressId = ContansCommon.getExpressId(lcArr.getString(i));
                if (ptUtil.GetPrintInfo(expressId) == null) {
                    String expressName = ContansCommon.getExpressName(expressId);
                    if (unsetNames.length() > 0) {
                        unsetNames.append(",");
                    }
                    unsetNames.append(expressName);
                }
            }
            if (unsetNames.length() > 0) {
                playAir();
                setExpressPrinter("打印机【" + unsetNames.toString() + "】尚未设置，是否现在设置打印机！");
            }
        }
    }

    /**
     * 设置打印机
     *
     * @param message 提示信息
     */
    public void setExpressPrinter(String message) {
        // Shown only while the activity is not finishing; any exception while building or showing
        // the dialog is only logged.
        try {
            if (!isFinishing()) {
                new AlertDialog.Builder(this).setTitle("提示").setMessage(message)
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                intent.setClass(ErpBaseActivity.this, ErpPrintSettinActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);

                                overridePendingTransition(com.tortarel.JustErp.lib.logic.R.anim.anim_from_right,
                                        com.tortarel.JustErp.lib.logic.R.anim.anim_to_left);
                                arg0.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                            }
                        }).create().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提示打印机未设置并跳转设置页
     */
    public void showSetPrint() {
        // Plays the alert sound and asks for confirmation; the handler runs on confirm and opens
        // the printer settings screen.
        playAir();
        DialogJst.sendConfrimMessage(mBaseActivity, "打印尚未设置，是否现在设置打印机?", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(mBaseActivity, ErpPrintSettinActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(com.tortarel.JustErp.lib.logic.R.anim.anim_from_right,
                        com.tortarel.JustErp.lib.logic.R.anim.anim_to_left);
            }
        });
    }

    /**
     * 攻防转换:  内网生产批次规则转换为PDA生产批次规则
     * @param i_id 日期字符串
     * @param fomate  内网生产批次规则
     * @return  PDA生产批次规则
     */
    public String formatProductionBatch(String i_id,boolean IsEnableProductionBatch,String fomate) {
        // Truncates a date string to the batch granularity: "年" keeps 4 characters, "年月" keeps 7,
        // anything else keeps 10. When batching is off for the SKU, or the ENDDATE_PRODUCTDATE
        // preference is on, the 10-character cut applies. Strings shorter than the cut are
        // returned as they are.
        if (StringUtil.isEmpty(i_id)) {
            return "";
        }
        if (IsEnableProductionBatch && !mSp.getBoolean("ENDDATE_PRODUCTDATE", false)) {
            if (fomate != null && fomate.equalsIgnoreCase("年")) {
                return i_id.length() >= 4 ? i_id.substring(0, 4) : i_id;
            } else if (fomate != null && fomate.equalsIgnoreCase("年月")) {
                return i_id.length() >= 7 ? i_id.substring(0, 7) : i_id;
            } else {
                return i_id.length() >= 10 ? i_id.substring(0, 10) : i_id;
            }
        } else {
            return i_id.length() >= 10 ? i_id.substring(0, 10) : i_id;
        }
    }

    /**
     * 攻防转换: 内网生产批次规则转换为PDA生产批次规则
     * @param i_id 日期字符串
     * @param ShelfLife 天数
     * @param fomate 内网生产批次规则
     * @return PDA生产批次规则
     */
    public String formatProductionBatch(String i_id, int ShelfLife, boolean IsEnableProductionBatch, String fomate) {
        if (StringUtil.isEmpty(i_id)) {
            return "";
        }
        // Parses the date with slashes or hyphens and moves it back by ShelfLife days; a negative
        // ShelfLife moves it forward, which getEndDate relies on. Example: ShelfLife 30 returns
        // the date 30 days earlier.
        Date date_p = StringUtil.str2Date(i_id, i_id.indexOf("/")>0?"yyyy/MM/dd":"yyyy-MM-dd");
        String i_id_new = StringUtil.date2Str(new Date(date_p.getTime() - ShelfLife * 24 * 60 * 60 * 1000L), "yyyy-MM-dd");
        if (IsEnableProductionBatch && !mSp.getBoolean("ENDDATE_PRODUCTDATE", false)) {
            if (fomate != null && fomate.equalsIgnoreCase("年")) {
                // Year or year-month granularity pads the result to the first day of that period,
                // unlike the three-argument overload, which only truncates.
                return i_id_new.length() >= 4 ? i_id_new.substring(0, 4) + "-01-01" : i_id_new;
            } else if (fomate != null && fomate.equalsIgnoreCase("年月")) {
                return i_id_new.length() >= 7 ? i_id_new.substring(0, 7) + "-01" : i_id_new;
            } else {
                return i_id_new.length() >= 10 ? i_id_new.substring(0, 10) : i_id_new;
            }
        } else {
            return i_id_new.length() >= 10 ? i_id_new.substring(0, 10) : i_id_new;
        }
    }

    /**
     * 以结束日期转生产日期
     *@param skuId 商品编码
    *@param producedDate 生产日期
    *@return 生产日期
    */
    public String getProductDate(String skuId,String producedDate) {
        // Acts only when ENDDATE_PRODUCTDATE is on and the input has at least four characters; the
        // input is then treated as an end date and the cached SKU's shelf life is subtracted.
        // Without a cached SKU the input is returned unchanged.
        if (mSp.getBoolean("ENDDATE_PRODUCTDATE", false) && !StringUtil.isEmpty(producedDate)) {
            if (producedDate.length() < 4) {
                return producedDate;
            }
            SkuInfo mSkuInfo = CommonRequest.getSkuInfoCache(skuId);
            if (mSkuInfo == null) {
                return producedDate;
            }
            return formatProductionBatch(producedDate, mSkuInfo.ShelfLife,mSkuInfo.IsEnableProductionBatch, mSkuInfo.ProductionBatchFormat);
        }
        return producedDate;
    }

    /**
     *以生产日期转结束日期
     *@param skuId 商品编码
    *@param producedDate 生产日期
    *@return 结束日期
    */
    public String getEndDate(String skuId,String producedDate) {
        // Mirror of getProductDate: passing the negated shelf life makes formatProductionBatch add
        // the days, turning a production date into an end date.
        if (mSp.getBoolean("ENDDATE_PRODUCTDATE", false) && !StringUtil.isEmpty(producedDate)) {
            if (producedDate.length() < 4) {
                return producedDate;
            }
            SkuInfo mSkuInfo = CommonRequest.getSkuInfoCache(skuId);
            if (mSkuInfo == null) {
                return producedDate;
            }
            return formatProductionBatch(producedDate, -mSkuInfo.ShelfLife, mSkuInfo.IsEnableProductionBatch,mSkuInfo.ProductionBatchFormat);
        }
        return producedDate;
    }

    public String getEndDate(int ShelfLife, String producedDate) {
        // Adds ShelfLife days without any batch-granularity rounding, and only when
        // ENDDATE_PRODUCTDATE is on.
        if (mSp.getBoolean("ENDDATE_PRODUCTDATE", false) && !StringUtil.isEmpty(producedDate)) {
            if (producedDate.length() < 4) {
                return producedDate;
            }
            Date date_p = StringUtil.str2Date(producedDate,producedDate.indexOf("/")>0?"yyyy/MM/dd":"yyyy-MM-dd");
            String i_id_new = StringUtil.date2Str(new Date(date_p.getTime() + ShelfLife * 24 * 60 * 60 * 1000L), "yyyy-MM-dd");
            return i_id_new.length() >= 10 ? i_id_new.substring(0, 10) : i_id_new;
        }
        return producedDate;
    }

    public String getExpirationDate(int ShelfLife, String producedDate) {
        // Same arithmetic as getEndDate(int, String) but not gated by the preference; producedDate
        // must not be null.
        if (producedDate.length() < 4) {
            return producedDate;
        }
        Date date_p = StringUtil.str2Date(producedDate,producedDate.indexOf("/")>0?"yyyy/MM/dd":"yyyy-MM-dd");
        String i_id_new = StringUtil.date2Str(new Date(date_p.getTime() + ShelfLife * 24 * 60 * 60 * 1000L), "yyyy-MM-dd");
        return i_id_new.length() >= 10 ? i_id_new.substring(0, 10) : i_id_new;
    }

    public boolean isProBatch() {
        // Production batches count as active when enabled, not force-closed, and box packing is
        // off.
        return !_WMSSetting.PackActivated && _WMSSetting.EnableProducedBatch && !_WMSSetting.IsForcedClosureBatch;
    }

    /**
     * Also true whenever ProducedBatchByDefaultPack is set, even with packing on.
     */
    public boolean isProBatchOrPackBatch() {
        return (!_WMSSetting.PackActivated && _WMSSetting.EnableProducedBatch && !_WMSSetting.IsForcedClosureBatch) || WmsConfig.getInstance().getConfig().ProducedBatchByDefaultPack;
    }

    /**
     * 生产批次默认启动生产批次
     * @return
     */
    public boolean isProducedBatchByDefaultPack(){
        // Both the batch feature and its default-pack option must be on.
        return WmsConfig.getInstance().getConfig().EnableProducedBatch && WmsConfig.getInstance().getConfig().ProducedBatchByDefaultPack;
    }

    /**
     * 生产批次允许货位多批次
     * @return
     */
    public boolean isAllowMultipleBatchByBin(){
        return WmsConfig.getInstance().getConfig().EnableProducedBatch && WmsConfig.getInstance().getConfig().IsAllowMultipleBatchByBin;
    }

    /**
     * 生产批次SKU是否是不可用状态
     * @return
     */
    public boolean isBatchIdUnable() {
        return WmsConfig.getInstance().getConfig().getProducedBatchVisiableSetting().BatchIdUnabled;
    }

    /**
     * 生产批次生产日期是否是不可用状态
     * @return
     */
    public boolean isDateUnable() {
        return WmsConfig.getInstance().getConfig().getProducedBatchVisiableSetting().DateUnabled;
    }

    public boolean isSpecialCode(String code) {
        // True for codes that start with "9" and contain any of four fixed digit runs;
        // isAllSpecialCode accepts one more run.
        return !StringUtil.isEmpty(code) && code.startsWith("9") && (code.contains("000004000") || code.contains("000003000") || code.contains("000002000") || code.contains("000001000"));
    }

    public boolean isAllSpecialCode(String code) {
        return !StringUtil.isEmpty(code) && code.startsWith("9") && (code.contains("000004000") || code.contains("000003000") || code.contains("000002000") || code.contains("000001000") || code.contains("000001003"));
    }

    public String changeNumber(String oldStr){
        // Replaces each ASCII digit with its Chinese numeral and leaves other characters; for
        // example "A10" becomes "A一零".
        String newStr = oldStr;
        newStr = newStr.replaceAll("0", "零");
        newStr = newStr.replaceAll("1", "一");
        newStr = newStr.replaceAll("2", "二");
        newStr = newStr.replaceAll("3", "三");
        newStr = newStr.replaceAll("4", "四");
        newStr = newStr.replaceAll("5", "五");
        newStr = newStr.replaceAll("6", "六");
        newStr = newStr.replaceAll("7", "七");
        newStr = newStr.replaceAll("8", "八");
        newStr = newStr.replaceAll("9", "九");
        return newStr;
    }

    protected boolean checkQRCodeFormat(String qrCode){
        // Valid only with exactly one ※, an integer before it and a comma-separated list of
        // integers after it, as judged by StringUtil.isInteger. Example: "12※3,4" passes, "12※3,x"
        // fails, and "12※" fails because split drops the empty trailing part.
        if(!StringUtil.isEmpty(qrCode) && qrCode.contains("※") && qrCode.indexOf("※") == qrCode.lastIndexOf("※")){
            String[] qrArr = qrCode.split("※");
            if(qrArr.length > 1 && StringUtil.isInteger(qrArr[0])){
                for (String qr : qrArr[1].split(",")) {
                    if(!StringUtil.isInteger(qr)){
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }
}
