/*
 * Registers a pack at a bin. The user enters a bin code and confirms it with the editor action,
 * which moves focus to the pack field. Scanning a pack then calls dataPost. dataPost validates and
 * normalises the pack id and posts both values to the server's InputPack method. A success dialog
 * resets the form when it is acknowledged, so the next pair can be entered from the bin field.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ErpInputPackActivity extends ErpBaseActivity {

    /**
     * Relative endpoint that dataPost sends the InputPack call to.
     */
    private String postUrl = "/app/wms/Pack/InputPack.aspx";
    private ScanEditText packText;
    private EditText binText;
    private EditText[] editTexts;
    private Button resetBtn;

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
        binText = (EditText) findViewById(R.id.txtBin);
        packText = (ScanEditText) findViewById(R.id.txtPackId);
        editTexts = new EditText[]{binText, packText};
        resetBtn = (Button) findViewById(R.id.reset_button);
        binText.setImeOptions(EditorInfo.IME_ACTION_DONE);// 设置回车键
        binText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Accepts the Enter key code, the IME done action and the other listed codes. Any
                // other action is still consumed, because the method always returns true.
                if (actionId == KeyEvent.KEYCODE_ENTER || actionId == 23 || actionId == EditorInfo.IME_ACTION_DONE || actionId == 0) {
                    String cell = binText.getText().toString();
                    // A valid bin moves focus on to the pack field. An invalid one is cleared, and
                    // the toast echoes the rejected text.
                    if (CommonRequest.isBin(cell)) {
                        setNextFocus(binText, packText);
                    } else {
                        binText.setText("");
                        showToast("请扫描仓位" + cell);
                    }
                }
                return true;
            }

        });

        packText.setInputType(ScanEditText.InputType.PICK_ID);
        packText.setOnScanHandleCallBack(new ScanEditText.OnScanHandleCallBack() {
            @Override
            public void callBack() {
                // The scan callback is the only place that starts a post; there is no submit
                // button.
                dataPost();
            }
        });
        resetBtn.setOnClickListener(resetBtnClick);
    }


    private void dataPost() {
        // Only the pack input goes through formatInput; the bin text is sent exactly as typed.
        String pack_str = StringUtil.formatInput(packText.getText().toString());
        String bin_number = binText.getText().toString();
        // The keyboard is hidden before validation, so it closes even when the post is rejected
        // below.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(packText.getWindowToken(), 0);

        if (StringUtil.isEmpty(pack_str) || StringUtil.isEmpty(bin_number)) {
            showToast("仓位或箱号都不允许为空！");
            return;
        }

        // formatPackId returns empty for a scan it cannot turn into a pack id; in that case no
        // request is sent.
        pack_str = formatPackId(pack_str);
        if (StringUtil.isEmpty(pack_str)) {
            setErrorInfo("扫描箱号错误");
            return;
        }

        // startLoading is balanced by stopLoading in both the success and failure callbacks.
        startLoading();
        packText.clearFocus();

        // The server call takes positional arguments: the bin first, then the normalised pack id
        // twice.
        List<Object> param = new ArrayList<>();
        param.add(bin_number);
        param.add(pack_str);
        param.add(pack_str);

        JustRequestUtil.post(this, postUrl, "InputPack", param, new RequestCallBack() {
            @Override
            public void onSuccess(Object obj, String message) {
                stopLoading();
                // Runs when the success dialog is acknowledged, clearing the form for the next
                // registration.
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        Reset();
                    }
                };
                DialogJst.sendConfrimMessage(ErpInputPackActivity.this.mBaseActivity, "操作成功！", handler);
            }

            @Override
            public void onFailure(int statusCode, String message) {
                stopLoading();
                DialogJst.showError(ErpInputPackActivity.this.mBaseActivity, message, 3, packText);
            }
        });
    }

    View.OnClickListener resetBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Reset();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        binText = null;
        packText = null;
    }

    /**
     * Both fields are cleared, and focus is given to the bin field and taken from the pack field,
     * so entry always restarts at the bin.
     */
    private void Reset() {
        packText.setText("");
        binText.setText("");
        setFocus(binText, true);
        setFocus(packText, false);
    }
}
