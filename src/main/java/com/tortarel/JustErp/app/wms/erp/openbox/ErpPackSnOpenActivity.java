/*
 * A scanned box code goes to loadPack, which asks the server for the box and, if it is still
 * closed, shows it through showPack. A box with serial numbers then waits for scanSkuSn to match
 * each of them, and any other box goes to openPack at once. mPack and mScanSns hold the box in
 * hand and its scanned serials; showPack resets both, so every new box, error or finished opening
 * starts from an empty scan list.
 */
package com.tortarel.JustErp.app.wms.erp.openbox;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 箱唯一码开箱: opens a box by its unique box code (箱SN). The box is looked up first; a box that holds
 * goods with their own serial numbers is opened once every one of those numbers has been scanned out of
 * it, any other box at once. After opening, the goods are loose stock and the box code is spent.
 */
public class ErpPackSnOpenActivity extends ErpBaseActivity implements View.OnClickListener {

    /**
     * The load call takes the box code and answers with a PackSnBean; the open call takes the box
     * code plus the scanned serials.
     */
    private static final String PATH_LOAD = "/webapi/WmsApi/PackSkuSn/GetPackSkuSn";
    private static final String PATH_OPEN = "/webapi/WmsApi/PackSkuSn/OpenPackSkuSn";

    private ScanEditText mEtPackSn;
    private TextView mTvPackSn;
    private TextView mTvPackInfo;
    private View mLayoutSkuSn;
    private EditText mEtSkuSn;
    private TextView mTvSkuSnCount;
    private ListView mLvSkuSn;
    private Button mBtnOpen;
    private TextView msgTxt;

    /** The box being opened. */
    private PackSnBean mPack;
    /** Serial numbers scanned out of the box. */
    private final List<String> mScanSns = new ArrayList<>();
    /**
     * Shows mScanSns itself, so each change to that list needs notifyDataSetChanged.
     */
    private ArrayAdapter<String> mSnAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_pack_sn_open);
        // Must run before initValue, because showPack(null) there calls notifyDataSetChanged on
        // mSnAdapter, which initComponse creates.
        initComponse();
        initValue();
    }

    private void initComponse() {
        mEtPackSn = findViewById(R.id.et_pack_sn);
        mTvPackSn = findViewById(R.id.tv_pack_sn);
        mTvPackInfo = findViewById(R.id.tv_pack_info);
        mLayoutSkuSn = findViewById(R.id.ll_sku_sn);
        mEtSkuSn = findViewById(R.id.et_sku_sn);
        mTvSkuSnCount = findViewById(R.id.tv_sku_sn_count);
        mLvSkuSn = findViewById(R.id.lv_sku_sn);
        mBtnOpen = findViewById(R.id.btn_open);
        msgTxt = findViewById(R.id.send_result_text);

        addEditChangTextListener(mEtPackSn);
        addEditChangTextListener(mEtSkuSn);
        mEtPackSn.setInputType(ScanEditText.InputType.PICK_ID);
        mEtPackSn.setOnScanHandleCallBack(new ScanEditText.OnScanHandleCallBack() {
            @Override
            public void callBack() {
                String no = mEtPackSn.getText().toString();
                // Same clean-up as 开箱: one leading "." and every space are dropped.
                if (no.startsWith(".")) {
                    no = no.substring(1);
                }
                // For example ". AB 12" is loaded as "AB12".
                loadPack(no.replaceAll(" ", ""));
            }
        });
        mEtSkuSn.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    scanSkuSn(StringUtil.formatInput(mEtSkuSn.getText().toString()));
                }
                // Returns true for every editor action, so keys other than Enter are consumed here
                // too and the system does not act on them.
                return true;
            }
        });
        mBtnOpen.setOnClickListener(this);

        mSnAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mScanSns);
        mLvSkuSn.setAdapter(mSnAdapter);
    }

    private void initValue() {
        setTitle("箱唯一码开箱");
        showPack(null);
        setFocus(mEtPackSn);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnOpen) {
            if (mPack == null) {
                setErrorInfo("请先扫描箱唯一码");
                setFocus(mEtPackSn);
                return;
            }
            // Boxes without serials can be opened with none scanned. With 5 serials and 3 scanned,
            // this reports 2 still missing.
            if (mPack.isContainSkuSns && mScanSns.size() < mPack.sku_sn.size()) {
                setErrorInfo("箱内还有" + (mPack.sku_sn.size() - mScanSns.size()) + "个序列号未扫描");
                setFocus(mEtSkuSn);
                return;
            }
            openPack();
        }
    }

    private void loadPack(final String packSkuSn) {
        hideInputSoft(mEtPackSn);
        // The keyboard is hidden even for an empty scan, which then does nothing else.
        if (StringUtil.isEmpty(packSkuSn)) {
            return;
        }
        PackSnOpenReqBean req = new PackSnOpenReqBean();
        req.packSkuSn = packSkuSn;
        JustRequestUtil.postWebapi(this, PATH_LOAD, new BaseReqBean<>(req), new DataListener<PackSnBean>() {
            @Override
            public void onSuccess(int eventId, BaseResponse<PackSnBean> response) {
                // The input is cleared whatever the answer, ready for the next scan.
                mEtPackSn.setText("");
                // A missing box or an error code drops any box shown before; the server message is
                // shown if there is one, otherwise a not-found text naming the code.
                if (response.code != 0 || response.data == null) {
                    showPack(null);
                    DialogJst.showError(mBaseActivity, StringUtil.isEmpty(response.msg) ? "箱唯一码【" + packSkuSn + "】不存在" : response.msg, 3);
                    return;
                }
                PackSnBean pack = response.data;
                // status 0 is a closed box; any other status has been opened or voided already.
                if (pack.status != 0) {
                    showPack(null);
                    DialogJst.showError(mBaseActivity, "箱唯一码【" + packSkuSn + "】已开箱或已作废", 3);
                    return;
                }
                showPack(pack);
                // A box flagged as holding serials but with an empty or null list is opened at
                // once with no serials, like a box without them.
                if (pack.isContainSkuSns && pack.sku_sn != null && !pack.sku_sn.isEmpty()) {
                    playEnd();
                    setFocusAndSetText(mEtSkuSn, "");
                } else {
                    openPack();
                }
            }

            @Override
            public void onFailure(int eventId, BaseResponse<PackSnBean> response) {
                mEtPackSn.setText("");
                showPack(null);
                DialogJst.showError(mBaseActivity, response == null ? "网络请求失败" : response.msg, 3);
            }
        });
    }

    private void showPack(PackSnBean pack) {
        // Every call, with or without a box, drops the scans made so far.
        mPack = pack;
        mScanSns.clear();
        mSnAdapter.notifyDataSetChanged();
        if (pack == null) {
            mTvPackSn.setText("");
            mTvPackInfo.setText("");
            mLayoutSkuSn.setVisibility(View.GONE);
            mTvSkuSnCount.setText("");
            return;
        }
        // A null list becomes empty so updateSnCount, scanSkuSn and onClick can call size() and
        // loop over it.
        if (pack.sku_sn == null) {
            pack.sku_sn = new ArrayList<>();
        }
        mTvPackSn.setText(pack.pack_sku_sn);
        mTvPackInfo.setText("商品：" + pack.sku_id + "\r\n数量：" + pack.qty + (StringUtil.isEmpty(pack.created) ? "" : "\r\n装箱时间：" + pack.created));
        if (skuImg != null) {
            gotoShowImgAct(pack.sku_id, skuImg, false);
        }
        mLayoutSkuSn.setVisibility(pack.isContainSkuSns ? View.VISIBLE : View.GONE);
        updateSnCount();
    }

    private void updateSnCount() {
        // Reads like "已扫描序列号：3 / 5".
        mTvSkuSnCount.setText(mPack == null ? "" : "已扫描序列号：" + mScanSns.size() + " / " + mPack.sku_sn.size());
    }

    private void scanSkuSn(String sn) {
        // A serial scanned before any box clears its field and moves focus to the box code.
        if (mPack == null) {
            setErrorInfo("请先扫描箱唯一码");
            setFocusAndSetText(mEtSkuSn, "");
            setFocus(mEtPackSn);
            return;
        }
        if (StringUtil.isEmpty(sn)) {
            return;
        }
        // Matching ignores case and keeps the box's own spelling: scanning "ab1" against "AB1"
        // stores "AB1".
        String boxSn = null;
        for (String s : mPack.sku_sn) {
            if (s != null && s.equalsIgnoreCase(sn)) {
                boxSn = s;
                break;
            }
        }
        if (boxSn == null) {
            setErrorInfo("序列号【" + sn + "】不在该箱内");
            setFocusAndSetText(mEtSkuSn, "");
            return;
        }
        // Checked against the stored spelling, so a repeat in another case is still caught as a
        // duplicate.
        for (String s : mScanSns) {
            if (s.equalsIgnoreCase(boxSn)) {
                setErrorInfo("序列号【" + sn + "】已扫描");
                setFocusAndSetText(mEtSkuSn, "");
                return;
            }
        }
        // New scans go to the top of the list.
        mScanSns.add(0, boxSn);
        mSnAdapter.notifyDataSetChanged();
        updateSnCount();
        playEnd();
        setFocusAndSetText(mEtSkuSn, "");
        // Only distinct serials from the box are added, so the count reaches the box size exactly
        // when all are scanned, and the box then opens without the button.
        if (mScanSns.size() >= mPack.sku_sn.size()) {
            openPack();
        }
    }

    private void openPack() {
        // Kept in a final local so the success message names the box that was sent, even if
        // another box is loaded before the answer.
        final PackSnBean pack = mPack;
        if (pack == null) {
            return;
        }
        PackSnOpenReqBean req = new PackSnOpenReqBean();
        req.packSkuSn = pack.pack_sku_sn;
        // For a box opened straight from loadPack, showPack has just cleared mScanSns, so no
        // serials are sent.
        req.skuSns.addAll(mScanSns);
        JustRequestUtil.postWebapi(this, PATH_OPEN, new BaseReqBean<>(req), new DataListener<Object>() {
            @Override
            public void onSuccess(int eventId, BaseResponse<Object> response) {
                // On a failed open the box and its scans stay, so the button can retry.
                if (response.code != 0) {
                    DialogJst.showError(mBaseActivity, response.msg, 3);
                    return;
                }
                // Success clears the box and scans and returns to an empty box code field.
                showPack(null);
                playEnd(msgTxt, pack.pack_sku_sn + "开箱成功!");
                setFocusAndSetText(mEtPackSn, "");
            }

            @Override
            public void onFailure(int eventId, BaseResponse<Object> response) {
                // Here too the box stays loaded for another try.
                DialogJst.showError(mBaseActivity, response == null ? "网络请求失败" : response.msg, 3);
            }
        });
    }
}
