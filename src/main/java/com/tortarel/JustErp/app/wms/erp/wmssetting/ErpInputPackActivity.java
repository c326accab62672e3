/*
 * Screen that registers a pack id at a bin. The user first enters a bin; the bin field's editor
 * action checks it with CommonRequest.isBin and either moves to the pack field or clears the bin
 * and shows a toast. A scan in the pack field calls dataPost, which requires both values, formats
 * the pack id and posts bin, pack id and pack id to InputPack. Success shows a confirmation that
 * resets both fields once dismissed, while failure shows the server message and keeps the input.
 * initComponse must run after setContentView because it looks up the views in that layout.
 */
package com.tortarel.JustErp.app.wms.erp.wmssetting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.view.CpButton;

import java.util.ArrayList;
import java.util.List;

public class ErpInputPackActivity extends ErpBaseActivity {
    private ScanEditText packText;
    private EditText binText;
    private EditText[] editTexts;
    private String postUrl = "/app/wms/Pack/InputPack.aspx";
    private CpButton resetBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_input_pack);

        initComponse();
        initValue();
    }

    private void initValue() {
        setTitle("初始化箱登记");
    }

    protected void initComponse() {
        binText = (EditText) this.findViewById(R.id.txtBin);
        packText = (ScanEditText) this.findViewById(R.id.txtPackId);
        editTexts = new EditText[]{
                binText,
                packText
        };
        resetBtn = (CpButton) findViewById(R.id.reset_button);
        // Asks the soft keyboard for a done action, which reaches the listener below as its action
        // id.
        binText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        binText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int keycode, KeyEvent event) {
                // The second argument carries the editor action id. The listener accepts done, and
                // IME_NULL, which Android sends for a hardware Enter key such as a scanner's.
                if (keycode == KeyEvent.KEYCODE_ENTER || keycode == KeyEvent.KEYCODE_DPAD_CENTER || keycode == EditorInfo.IME_ACTION_DONE
                        || keycode == EditorInfo.IME_NULL) {
                    String value = binText.getText().toString();

                    if (CommonRequest.isBin(value)) {
                        // For a valid bin, the pack field is emptied and takes focus so the next
                        // scan goes into it.
                        setFocusAndSetText(packText, "", 200);
                        return true;
                    } else {
                        // For an invalid bin, the field is cleared for a fresh scan, and the toast
                        // shows the rejected value.
                        binText.setText("");
                        showToast("请扫描仓位" + value);
                    }
                }

                // Returns true on every path, consuming the action so the default editor handling
                // does not also run.
                return true;
            }
        });
        packText.setInputType(ScanEditText.InputType.PICK_ID);
        // A scan completed in the pack field is the only trigger for submitting.
        packText.setOnScanHandleCallBack(new ScanEditText.OnScanHandleCallBack() {

            @Override
            public void callBack() {
                dataPost();
            }
        });

        resetBtn.setOnClickListener(resetBtnClick);
        addEditChangTextListener(binText);
        addEditChangTextListener(packText);
        setFocus(binText);
    }

    View.OnClickListener resetBtnClick = new View.OnClickListener() {
        public void onClick(View v) {
            Reset();
        }
    };

    private void dataPost() {

        // The pack id is normalized with formatInput, while the bin is sent exactly as typed.
        String packId = StringUtil.formatInput(packText.getText().toString());
        String bin = binText.getText().toString();
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden before validation, so it also disappears when an early return
        // follows.
        imm.hideSoftInputFromWindow(packText.getWindowToken(), 0);

        if (StringUtil.isEmpty(packId) || StringUtil.isEmpty(bin)) {
            showToast("仓位或箱号都不允许为空！");
            return;
        }

        // 格式化箱号
        packId = formatPackId(packId);
        // An empty result from formatPackId is treated as an unreadable pack id and stops the
        // post.
        if (StringUtil.isEmpty(packId)) {
            setErrorInfo("扫描箱号错误");
            return;
        }

        // 开始访问接口
        startLoading();
        packText.clearFocus();
        // Positional arguments for InputPack, in this order: the bin, then the pack id twice.
        List<Object> params = new ArrayList<Object>();
        params.add(bin);
        params.add(packId);
        params.add(packId);

        JustRequestUtil.post(this, postUrl, "InputPack", params, new RequestCallBack() {

            @Override
            public void onSuccess(Object data, String msg) {
                stopLoading();
                // Reset runs only when the confirmation dialog sends its message, so the fields
                // keep their values until then.
                DialogJst.sendConfrimMessage(mBaseActivity, "操作成功！", new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        Reset();
                    }
                });
            }

            @Override
            public void onFailure(int errorId, String msg) {
                // Loading stops before the error is shown, and the fields are not cleared, so the
                // user can correct the input and rescan.
                stopLoading();
                DialogJst.showError(mBaseActivity, msg, 3, packText);
            }
        });
    }

    /**
     * Empties both fields and puts focus back on the bin, so the next registration starts with a
     * bin scan.
     */
    private void Reset() {
        packText.setText("");
        binText.setText("");
        setFocus(binText, true);
        setFocus(packText, false);
    }
}
