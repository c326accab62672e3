/*
 * Lets the user create a new distributor from a phone number, a name and one of five levels, or
 * link an existing company on a second panel using an SMS code. When the phone field loses focus,
 * a valid number goes to checkPhone. If the server reports the number as already bound, checkPhone
 * fills the bind panel and slides it in with swich. A commit that fails with an "already
 * registered" message takes the same route. The field miss records which panel is on screen; back
 * or a tap on the bind panel slides back, and handler runs the 60-second SMS countdown.
 */
package com.tortarel.JustErp.app.stalls;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stalls.model.DrpUpdateEvent;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.Animator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AddSupplierActivity extends MainBaseActivity implements View.OnClickListener {
    EditText edPhone, edName;
    Button btnCommit;
    /**
     * Five level buttons that behave as one radio group through onClick. The tag of the checked
     * button is the level text that addDrp sends.
     */
    RadioButton[] btnLevelArray = new RadioButton[5];

    private LinearLayout addLayout;
    private LinearLayout bindLayout;
    private TextView bindedNameText;
    private TextView createdDateText;
    private TextView bindedPhoneText;
    private TextView remarkEdit;
    private Button backBtn;
    private Button bindBtn;
    private Button codeBtn;
    private EditText codeEdit;
    /**
     * Set only when a checkPhone lookup succeeds. sendSms and bind read co_id from it, so both
     * depend on an earlier successful lookup.
     */
    private DrpMsgModel drpMsgModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_supplier);

        initView();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending countdown messages so the handler does not update codeBtn after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initView() {
        setPageTitle("新建分销商");

        findViewById(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        edPhone = findViewById(R.id.ed_phone);
        edName = findViewById(R.id.ed_name);
        btnLevelArray[0] = findViewById(R.id.btn_0);
        btnLevelArray[1] = findViewById(R.id.btn_1);
        btnLevelArray[2] = findViewById(R.id.btn_2);
        btnLevelArray[3] = findViewById(R.id.btn_3);
        btnLevelArray[4] = findViewById(R.id.btn_4);
        for (RadioButton btn : btnLevelArray) {
            ViewUtil.setLeftBtnImg(btn, 20);
            btn.setOnClickListener(this);
        }

        btnCommit = findViewById(R.id.btn_commit);

        addLayout = findViewById(R.id.layout_add);
        bindLayout = findViewById(R.id.layout_bind);

        edPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // b is false when focus leaves the field, so the phone is checked only once the
                // user moves on.
                if (!b) {
                    String phone = edPhone.getText().toString();
                    if (phone.equals("")) {
                        ToastUtil.getInstance().showToast("请输入手机号码");
                    } else if (!StringUtil.isMobile(phone)) {
                        ToastUtil.getInstance().showToast("请输入正确的手机号码");
                    } else {
                        // Only a non-empty number that passes StringUtil.isMobile reaches the
                        // server lookup.
                        checkPhone(edPhone.getText().toString());
                    }
                }
            }
        });

        btnCommit.setOnClickListener(this);
        bindedNameText = findViewById(R.id.tv_name_binded);
        createdDateText = findViewById(R.id.tv_date_created);
        bindedPhoneText = findViewById(R.id.tv_phone_binded);
        remarkEdit = findViewById(R.id.ed_remark);
        backBtn = findViewById(R.id.btn_back);
        bindBtn = findViewById(R.id.btn_bind);
        backBtn.setOnClickListener(this);
        bindBtn.setOnClickListener(this);
        codeBtn = findViewById(R.id.btn_code);
        codeBtn.setOnClickListener(this);
        codeEdit = findViewById(R.id.ed_code);
        findViewById(R.id.btn_reset).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The loop unchecks every level button except the one just clicked, so only that one can
        // stay checked.
        if (view instanceof RadioButton) {
            for (RadioButton btn : btnLevelArray) {
                if (view != btn) {
                    btn.setChecked(false);
                }
            }
        } else if (view == btnCommit) {
            addDrp();
        } else if (view == bindBtn) {
            bind();
        } else if (view == codeBtn) {
            sendSms();
        } else if (view == backBtn) {
            swich();
        } else if (view.getId() == R.id.btn_reset) {
            // doReset runs from the Handler passed to the confirmation dialog, not directly from
            // the click.
            DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    doReset();
                }
            });
        }
    }

    /**
     * Clears only the add panel's inputs; the remark and code fields on the bind panel are left as
     * they are.
     */
    private void doReset() {
        edPhone.setText("");
        edName.setText("");
        for (RadioButton btn : btnLevelArray) {
            btn.setChecked(false);
        }
    }

    /**
     * True while the add panel is on screen and the bind panel is off to its right; swich flips it
     * each time it starts a slide.
     */
    boolean miss = true;

    /**
     * The first two values given to Animator.translate come from the add panel's left and width.
     * With left 0 and width 1080, going to the bind panel moves addLayout from 0 to -1080 and
     * bindLayout from 1080 to 0. Going back uses the reverse pairs.
     */
    private void swich() {
        boolean isOut = miss;
        int width = addLayout.getWidth();
        int rightX = addLayout.getLeft();
        if (isOut) {
            Animator.translate(addLayout, rightX, -width, 0f, 0f, 300);
            Animator.translate(bindLayout, width + rightX, rightX, 0f, 0f, 300);
            // The bind panel is made visible only on the way in; on the way back it stays visible
            // but is moved off-screen.
            bindLayout.setVisibility(View.VISIBLE);
        } else {
            Animator.translate(addLayout, -width, rightX, 0f, 0f, 300);
            Animator.translate(bindLayout, rightX, rightX + width, 0f, 0f, 300);
        }

        miss = !miss;
    }

    private void checkPhone(String loginId) {
        final List<Object> paramList = new ArrayList<>();
        paramList.add(loginId);
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx",
                "CheckBindLoginId", paramList, new RequestCallBack<DrpMsgModel>() {
                    @Override
                    public void onSuccess(DrpMsgModel ret, String description) {
                        // A non-null login_id means the number already belongs to a company. Any
                        // other result leaves the user on the add panel to keep creating.
                        if (ret != null && ret.login_id != null) {
                            drpMsgModel = ret;
                            bindedNameText.setText("商家名称：" + drpMsgModel.co_name);
                            createdDateText.setText("创建时间：" + drpMsgModel.created);
                            bindedPhoneText.setText("手机号码：" + drpMsgModel.login_id);
                            // Slides only if the add panel is showing, so a second lookup while
                            // the bind panel is open just refreshes its texts.
                            if (miss) {
                                swich();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogJst.showError(AddSupplierActivity.this, msg, 3);
                    }
                });
    }

    private void addDrp() {
        final String phone = edPhone.getText().toString();
        // Checked again at commit, because the focus check may never have run, for example when
        // the field never lost focus.
        if (!StringUtil.isMobile(phone)) {
            ToastUtil.getInstance().showToast("请输入正确的手机号");
            return;
        }

        String levelText = "";
        RadioButton checkedBtn = null;
        // The first checked button wins, and its String tag becomes the level. If none is checked,
        // levelText stays "" and the commit stops.
        for (RadioButton btn : btnLevelArray) {
            if (btn.isChecked()) {
                levelText = (String) btn.getTag();
                checkedBtn = btn;
                break;
            }
        }
        if (StringUtil.isEmpty(levelText)) {
            ToastUtil.getInstance().showToast("请选择分销商等级");
            return;
        }

        // A final copy so the success callback can clear the selected level.
        final RadioButton finalRb = checkedBtn;
        JSONObject jsonObject = new JSONObject();
        // The whole form goes to the server as one JSON string in the single positional parameter.
        jsonObject.put("mobile", edPhone.getText().toString());
        jsonObject.put("co_name", edName.getText().toString());
        jsonObject.put("level", levelText);

        List<Object> paramList = new ArrayList<>();
        paramList.add(jsonObject.toJSONString());
        JustRequestUtil.post(this, "/app/storefront/user/user.aspx",
                "SaveDrp", paramList, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String ret, String description) {
                        // Success is the literal text "true". Any other text is shown to the user
                        // through the description.
                        if (ret.equals("true")) {
                            ToastUtil.getInstance().showToast("新建成功");
                            edName.setText("");
                            edPhone.setText("");
                            finalRb.setChecked(false);
                            // Both an EventBus DrpUpdateEvent and RESULT_OK are sent, so
                            // subscribers and the calling screen can refresh their distributor
                            // data.
                            EventBus.getDefault().post(new DrpUpdateEvent());
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtil.getInstance().showToast(description);
                        }
                    }

                    @Override
                    public void onFailure(int resutlt, String msg) {
                        // If the number is already registered, this switches to the lookup and
                        // bind flow, using the phone read when the commit started.
                        if (msg.contains("已被注册")) {
                            checkPhone(phone);
                        } else {
                            DialogJst.showError(AddSupplierActivity.this, msg, 3);
                        }
                    }
                });
    }

    private void sendSms() {
        List<Object> paramList = new ArrayList<>();
        // co_id comes from the earlier checkPhone result.
        paramList.add(drpMsgModel.co_id);
        JustRequestUtil.post(this, "/app/storefront/drp/drp.aspx",
                "SendSms", paramList, new RequestCallBack() {
                    @Override
                    public void onSuccess(Object ret, String description) {
                        System.out.println(ret.toString());
                        ToastUtil.getInstance().showToast("验证码已发送，请注意查收！");
                        // The button stays disabled during the countdown. An empty message 0
                        // starts the countdown in handler.
                        codeBtn.setClickable(false);
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onFailure(int resutlt, String msg) {
                        DialogJst.showError(AddSupplierActivity.this, msg, 3);
                    }
                });
    }

    /**
     * Each message lowers leftSeconds by one. While it is above zero, the button shows the
     * remaining seconds and the next message is posted after 1000 ms. At zero the text and click
     * are restored and the counter resets to 60. Starting from 60, the button shows 59 down to 1
     * over about 59 seconds.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            leftSeconds--;
            if (leftSeconds > 0) {
                codeBtn.setText("剩余" + leftSeconds + "秒");
                sendEmptyMessageDelayed(0, 1000);
            } else {
                codeBtn.setText("获取验证码");
                codeBtn.setClickable(true);
                leftSeconds = 60;
            }
        }
    };

    /**
     * Start value of the SMS countdown; handler sets it back to 60 when the countdown ends.
     */
    private int leftSeconds = 60;

    /**
     * Sends co_id, the SMS code and the remark, in that order, to the drp.aspx SaveDrp method.
     * This is a different endpoint from the user.aspx SaveDrp used by addDrp.
     */
    private void bind() {
        String code = codeEdit.getText().toString();
        if (StringUtil.isEmpty(code)) {
            ToastUtil.getInstance().showToast("请输入验证码");
            return;
        }

        List<Object> paramList = new ArrayList<>();
        paramList.add(drpMsgModel.co_id);
        paramList.add(code);
        paramList.add(remarkEdit.getText().toString());
        JustRequestUtil.post(this, "/app/storefront/drp/drp.aspx",
                "SaveDrp", paramList, new RequestCallBack() {
                    @Override
                    public void onSuccess(Object ret, String description) {
                        System.out.println(ret.toString());
                        ToastUtil.getInstance().showToast("绑定成功");
                        setResult(RESULT_OK);
                        AddSupplierActivity.this.finish();
                    }

                    @Override
                    public void onFailure(int resutlt, String msg) {
                        DialogJst.showError(AddSupplierActivity.this, msg, 3);
                    }
                });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The activity gets only touches that no child view consumed. Releasing one while the
            // bind panel shows slides back to the add panel.
            if (!miss) {
                swich();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back on the bind panel returns to the add panel instead of closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && !miss) {
            swich();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
