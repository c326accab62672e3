/*
 * Screen for taking stock out by pack (box) number. A scan callback on packEdit sends the code to
 * CheckPackId, which posts CheckPack and shows either an "e:"-prefixed error or the pack details.
 * The submit button calls NewOutByPack, which checks the out type, the pack id and the locked
 * warehouse in that order before posting NewOutByPackJSON. Out-type and user lists load from the
 * server into config and users, are picked through ErpResultListActivity, and come back in
 * onActivityResult. That method also takes camera scans and reruns initValue after the settings
 * screen.
 */
package com.tortarel.JustErp.app.wms.erp.otherinout.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.LockWhView;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpResultListActivity;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.PermissionsUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;

import java.util.ArrayList;
import java.util.List;

public class ErpOtherOutActivity extends ErpBaseActivity {


    private TextView titleTxt;
    private ImageView btn_speech;
    private LockWhView mLockWhView;
    /**
     * Copied from the other_out_pack_lock_wh preference in initValue. When true, NewOutByPack
     * rejects spinner position 0 and adds lockWhId to the payload.
     */
    private boolean isInputLock = false;
    private ScanEditText packEdit;

    private TextView showMsgTxg;
    private View subBtn;
    private TextView packInfoTxt;
    private TextView outTypeTxt;
    private TextView outTypeValue;
    private TextView outUserTxt;
    private TextView outUserValue;
    private ImageView clearOutBtn;
    private ImageView mIvScan, mIvSetting;
    private RelativeLayout mRlRemark;
    private EditText backup_edit;
    private IatUtil mIatUtil;
    private View outTypeBtn;
    private View outUserBtn;
    /**
     * Set only by the request 101 result. It stays null until a type is picked, which NewOutByPack
     * rejects while OtherInoutTypeMust is on.
     */
    private String outType;
    private String outUser;
    /**
     * Null until LoadConfig succeeds. After that, each entry carries its own position under
     * "index" and an empty "value".
     */
    private JSONArray config;
    /**
     * Null until LoadCreatorNames succeeds. Each entry is tagged with its position under "index".
     */
    private JSONArray users;
    /**
     * Mirrors the other_out_pack_remark preference, which decides whether the remark row is shown.
     */
    private boolean isShowRemark = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_other_out);
        // The speech callback writes to backup_edit, which is only assigned in initComponse. This
        // is fine because the callback runs later, after recognition.
        setUpIat();
        initComponse();
        // initValue must run after initComponse because it reads the views found there.
        initValue();
    }

    private void initComponse() {
        titleTxt = findViewById(R.id.top_title);
        btn_speech = findViewById(R.id.btn_speech);
        mLockWhView = findViewById(R.id.LockWhView);
        outUserTxt = findViewById(R.id.out_user_txt);
        backup_edit = findViewById(R.id.backup_edit);
        outTypeTxt = findViewById(R.id.out_type_txt);
        clearOutBtn = findViewById(R.id.clear_out_btn);

        outTypeValue = findViewById(R.id.out_type_value);
        outUserValue = findViewById(R.id.out_user_value);

        subBtn = findViewById(R.id.other_out_submit_btn);
        packEdit = findViewById(R.id.other_out_pack_edit);
        mIvSetting = findViewById(R.id.top_right_setting);

        outTypeBtn = findViewById(R.id.out_type_select_btn);
        outUserBtn = findViewById(R.id.out_user_select_btn);

        titleTxt = findViewById(R.id.top_title);
        packInfoTxt = findViewById(R.id.other_out_packinfo_txt);
        showMsgTxg = findViewById(R.id.other_out_showmsg_txt);
        clearOutBtn = findViewById(R.id.clear_out_btn);
        backup_edit = findViewById(R.id.backup_edit);
        btn_speech = findViewById(R.id.btn_speech);
        outTypeTxt = findViewById(R.id.out_type_txt);
        outTypeValue = findViewById(R.id.out_type_value);
        outUserTxt = findViewById(R.id.out_user_txt);
        outUserValue = findViewById(R.id.out_user_value);

        clearOutBtn.setOnClickListener(btnClick);


        showMsgTxg = findViewById(R.id.other_out_showmsg_txt);
        packInfoTxt = findViewById(R.id.other_out_packinfo_txt);

        mIvScan = findViewById(R.id.iv_scan);
        mRlRemark = findViewById(R.id.rl_remark);

        subBtn.setOnClickListener(btnClick);
        btn_speech.setOnClickListener(btnClick);
        outTypeBtn.setOnClickListener(btnClick);
        outUserBtn.setOnClickListener(btnClick);
        clearOutBtn.setOnClickListener(btnClick);
        mIvScan.setOnClickListener(btnClick);

        packEdit.setInputType(ScanEditText.InputType.PICK_ID);
        // A non-empty scan is checked against the server right away. An empty one shows a toast
        // and puts focus back on the empty field.
        packEdit.setOnScanHandleCallBack(new ScanEditText.OnScanHandleCallBack() {
            @Override
            public void callBack() {
                String code = packEdit.getText().toString();
                if (!StringUtil.isEmpty(code)) {
                    CheckPackId(code);
                } else {
                    showToast("请输入箱号");
                    setFocusAndSetText(packEdit, "");
                }
            }
        });
        packEdit.addTextChangedListener(mTextWatcher);

        // Both loads are fire-and-forget with empty failure handlers. On failure the fields stay
        // null, and the picker buttons then pass an empty menuJson.
        loadOutTypeConfig();
        loadUsersConfig();
        addEditChangTextListener(packEdit);
        setFocusAndSetTextNoDelay(packEdit, "");
    }

    private void loadOutTypeConfig() {
        JustRequestUtil.post(this, "/app/wms/otherOut/SetOutTypeAndUser.aspx", "LoadConfig", new ArrayList<>(), new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String data2) {
                config = JSONArray.parseArray(data.toString());
                for (int i = 0; i < config.size(); i++) {
                    // The position and the blank value are added to each entry before the list is
                    // handed to the picker screen.
                    config.getJSONObject(i).put("index", i);
                    config.getJSONObject(i).put("value", "");
                }
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
    }

    private void loadUsersConfig() {
        JustRequestUtil.post(this, "/app/wms/otherOut/SetOutTypeAndUser.aspx", "LoadCreatorNames", new ArrayList<>(), new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String data2) {
                users = JSONArray.parseArray(data.toString());
                for (int i = 0; i < users.size(); i++) {
                    users.getJSONObject(i).put("index", i);
                }
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
    }

    private void setUpIat() {
        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String result) {
                // Recognized speech replaces the whole remark text rather than appending to it.
                // The event is logged under the screen title.
                backup_edit.setText(result);
                if (titleTxt != null)
                    UMengEvent.xunfeiOcr(titleTxt.getText().toString());
            }

            @Override
            public void onError(String msg) {
            }
        });
    }

    private void initValue() {
        titleTxt.setText("按箱出库");
        // isInputLock and the visibility of the lock-warehouse view both come from the same
        // preference key.
        isInputLock = mSp.getBoolean("other_out_pack_lock_wh", false);
        if (_WMSSetting.OtherInoutTypeMust) {
            // When the type is mandatory, true is written to other_out_pack_type through JustSP
            // before the visibility read on the next line.
            JustSP.get().putBoolean("other_out_pack_type", true);
        }
        outTypeBtn.setVisibility(mSp.getBoolean("other_out_pack_type", false) ? View.VISIBLE : View.GONE);
        outUserBtn.setVisibility(mSp.getBoolean("other_out_pack_user", false) ? View.VISIBLE : View.GONE);
        mLockWhView.setVisibility(mSp.getBoolean("other_out_pack_lock_wh", false) ? View.VISIBLE : View.GONE);


        mIvSetting.setVisibility(View.VISIBLE);
        mIvSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("from", "按箱出库");
                intent.setClass(ErpOtherOutActivity.this, ErpOtherInSettingActivity.class);
                // Request 120 comes back in onActivityResult. There, a null data intent reruns
                // initValue so changed settings take effect.
                startActivityForResult(intent, 120);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        isShowRemark = mSp.getBoolean("other_out_pack_remark", false);
        mRlRemark.setVisibility(isShowRemark ? View.VISIBLE : View.GONE);
        if (!isShowRemark) {
            // Clearing the remark when the row is hidden keeps stale text out of the remark field
            // that NewOutByPack sends.
            backup_edit.setText("");
        }
    }

    /**
     * Dispatches by comparing the clicked view's identity with the stored fields. A view not
     * matched here does nothing.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == clearOutBtn) {
                packEdit.setText("");
            } else if (v == subBtn) {
                // The raw text is passed unchecked. Emptiness and format are validated inside
                // NewOutByPack.
                String packId = packEdit.getText().toString();

                NewOutByPack(packId);
            } else if (v == btn_speech) {
                // Recording starts only when checkAudioPermission returns true.
                if (PermissionsUtil.checkAudioPermission(ErpOtherOutActivity.this))
                    mIatUtil.ofSpeechRecord();
            } else if (v == outTypeBtn) {
                Intent res_intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("title", "选择出库类型");
                // A null config, meaning the load failed or hasn't finished, is sent as an empty
                // menuJson string.
                bundle.putString("menuJson", config != null ? config.toJSONString() : "");
                res_intent.setClass(ErpOtherOutActivity.this, ErpResultListActivity.class);
                res_intent.putExtras(bundle);
                startActivityForResult(res_intent, 101);
            } else if (v == outUserBtn) {
                Intent res_intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("title", "选择出入库人员");
                bundle.putString("menuJson", users != null ? users.toJSONString() : "");
                res_intent.setClass(ErpOtherOutActivity.this, ErpResultListActivity.class);
                res_intent.putExtras(bundle);
                startActivityForResult(res_intent, 102);
            } else if (v == mIvScan) {
                // The scanner's result returns under request code 6.
                RouterUtil.gotoZxing(ErpOtherOutActivity.this, 6);
            }
        }
    };


    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().length() < 1) {
                if (s == packEdit.getEditableText()) {
                    // INVISIBLE rather than GONE keeps the button's layout space, so the field
                    // doesn't shift as text comes and goes.
                    clearOutBtn.setVisibility(View.INVISIBLE);
                }
            } else {
                if (s == packEdit.getEditableText()) {
                    clearOutBtn.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * 请求服务端 检查箱号是否正确  按箱出库的箱号规则
     */
    private void CheckPackId(String pack_id) {
        // An empty code returns silently, with no message or request.
        if (StringUtil.isEmpty(pack_id))
            return;

        // An empty result from formatPackId is treated as a bad scan, and no request is sent.
        String id = formatPackId(pack_id);
        if (StringUtil.isEmpty(id)) {
            showToast("扫描箱号错误");
            return;
        }
        List<Object> list = new ArrayList<>();
        list.add(id);
        JustRequestUtil.post(this, "/app/wms/otherOut/workservice.aspx", "CheckPack", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String data2) {
                String str = data.toString();
                // The server reports a rejected pack inside a successful response, as text that
                // starts with "e:" in any case. For example, "E:..." is shown as an error, the
                // pack and remark are cleared, and the error sound plays. Any other text is shown
                // as pack info with the done sound.
                if (str.toLowerCase().indexOf("e:") == 0) {
                    showMsgTxg.setText(str);
                    packEdit.setText("");
                    backup_edit.setText("");
                    setFocus(packEdit);
                    playAir();
                } else {
                    showMsgTxg.setText("");
                    packInfoTxt.setText(str);
                    playEnd();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // The null checks guard against views touched after teardown. When the message is
                // empty, a fixed fallback text is shown.
                if (showMsgTxg != null) {
                    if (StringUtil.isEmpty(message))
                        showMsgTxg.setText("验证箱号出错，请检查是否是正确的箱");
                    else
                        showMsgTxg.setText(message);
                }

                if (packEdit != null) {
                    packEdit.setText("");
                }

                if (packInfoTxt != null) {
                    packInfoTxt.setText("");
                }

                setFocus(packEdit);
                playAir();
            }
        });
    }

    /**
     * 按箱号出库 请求服务端
     */
    private void NewOutByPack(String pack_id) {

        // Checks run in order: out type, then pack id, then warehouse. The first failure stops the
        // call before any request is made.
        if (_WMSSetting.OtherInoutTypeMust && TextUtils.isEmpty(outType)) {
            showToast("出库类型必须维护");
            return;
        }

        if (StringUtil.isEmpty(pack_id)) {
            showMsgTxg.setText("箱号不能为空!");
            packEdit.setText("");
            playAir();
            return;
        } else {
            // The same formatPackId normalization as CheckPackId is applied. An empty result
            // aborts with "箱号扫描错误!".
            pack_id = formatPackId(pack_id);

            if (StringUtil.isEmpty(pack_id)) {
                showMsgTxg.setText("箱号扫描错误!");
                packEdit.setText("");
                playAir();
                return;
            }
        }
        int lockWhPos = mLockWhView.mSpinnerWhName.getSelectedItemPosition();
        // Position 0 means no warehouse is chosen. For example, position 0 with the lock on shows
        // "请选择虚拟仓" and stops.
        if (lockWhPos == 0 && isInputLock) {
            showToast("请选择虚拟仓");
            playAir();
            return;
        }

        JSONObject o = new JSONObject();
        o.put("packid", pack_id);
        o.put("remark", backup_edit.getText().toString());
        // Type and user are read from the value TextViews, which onActivityResult fills. They are
        // sent as empty strings when nothing was picked.
        o.put("out_type", outTypeValue.getText().toString());
        o.put("out_user", outUserValue.getText().toString());

        if (isInputLock && mLockWhView.mLockWhIdList.size() > 0) {
            // The spinner position is used directly as an index into mLockWhIdList, so that list
            // must line up with the spinner items. The id is only added when the list is
            // non-empty.
            o.put("lockWhId", mLockWhView.mLockWhIdList.get(lockWhPos));
        }

        List<Object> list = new ArrayList<>();
        // The whole payload goes to the server as a single JSON string argument.
        list.add(o.toJSONString());

        JustRequestUtil.post(this, "/app/wms/otherOut/workservice.aspx", "NewOutByPackJSON", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String data2) {
                // On success the pack and remark are cleared for the next box. The server's reply
                // replaces the pack info text.
                packEdit.setText("");
                backup_edit.setText("");
                showMsgTxg.setText("");
                packInfoTxt.setText(data.toString());
                playEnd();
            }

            @Override
            public void onFailure(int code, String message) {
                if (showMsgTxg != null) {
                    showMsgTxg.setText(message);
                }

                if (packEdit != null) {
                    packEdit.setText("");
                }

                if (packInfoTxt != null) {
                    packInfoTxt.setText("");
                }

                setFocus(packEdit);
                // Besides the inline message, an error dialog shows the same message, and then the
                // error sound plays.
                DialogJst.showError(mBaseActivity, message, 3);
                playAir();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with data handle requests 101, 102 and 6. Request 120 is handled only when data
        // is null.
        if (data != null) {
            switch (requestCode) {
                case 101:
                    // The "value" extra is parsed as JSON, and its "text" goes both to the "当前："
                    // label and to the value field that is submitted.
                    outType = JSONObject.parseObject(data.getStringExtra("value")).getString("text");
                    outTypeTxt.setText("当前：" + outType);
                    outTypeValue.setText(outType);
                    break;
                case 102:
                    outUser = JSONObject.parseObject(data.getStringExtra("value")).getString("text");
                    outUserTxt.setText("当前：" + outUser);
                    outUserValue.setText(outUser);
                    break;

                case 6:
                    // A scan is only used when the scanner returns RESULT_OK with non-empty text.
                    if (resultCode == Activity.RESULT_OK) {
                        String result = data.getStringExtra("text");
                        if (!StringUtil.isEmpty(result)) {
                            packEdit.setText(result);
                            packEdit.setSelection(result.length());
                            // After the text is filled and the cursor moved to its end, an editor
                            // action with code 66 is fired on the field.
                            packEdit.onEditorAction(66);
                        }
                    }
                    break;
            }
        } else {
            switch (requestCode) {
                case 120:
                    initValue();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mIatUtil != null) {
            // The speech helper is released before the base class tears down the activity.
            mIatUtil.ofDestroy();
        }
        super.onDestroy();
    }
}
