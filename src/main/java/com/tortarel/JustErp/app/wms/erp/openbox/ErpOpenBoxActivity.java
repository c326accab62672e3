/*
 * Screen for opening a box. Scanning a box number into the scan field strips one leading dot and
 * all spaces, shows the cleaned number and posts it to the OpenPack endpoint. On success the field
 * is cleared and a success message is played into the result text. On failure the field is cleared
 * and the server message is shown in an error dialog. initComponse must run before initValue,
 * because it binds the title view.
 */
package com.tortarel.JustErp.app.wms.erp.openbox;

import android.os.Bundle;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;
import java.util.List;

/**
 * 开箱
 */
public class ErpOpenBoxActivity extends ErpBaseActivity {
    private TextView titleTxt;//顶部标题

    private TextView boxNoTxt;//箱号
    private TextView msgTxt;//结果

    private ScanEditText moveOutEdit;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_open_box);
        initComponse();
        initValue();
    }

    private void initComponse() {
        titleTxt = findViewById(R.id.top_title);

        boxNoTxt = findViewById(R.id.search_no_text);
        msgTxt = findViewById(R.id.send_result_text);

        moveOutEdit = findViewById(R.id.move_box_out_edit);
        addEditChangTextListener(moveOutEdit);
        moveOutEdit.setInputType(ScanEditText.InputType.PICK_ID);
        moveOutEdit.setOnScanHandleCallBack(new ScanEditText.OnScanHandleCallBack() {
            @Override
            public void callBack() {
                String No = moveOutEdit.getText().toString();
                // Only one leading dot is removed, e.g. ".AB 12" becomes "AB12" after the next
                // step.
                if (No.startsWith(".")) {
                    No = No.substring(1);
                }
                final String boxNo = No.replaceAll(" ", "");
                boxNoTxt.setText(boxNo);
                changePackInfoPost(boxNo);
            }
        });
    }

    private void initValue() {
        titleTxt.setText("开箱");
    }


    /**
     * 提交开箱请求
     */
    private void changePackInfoPost(final String searchKey) {
        // Hides the keyboard before the request goes out.
        hideInputSoft(moveOutEdit);
        List<Object> postDatas = new ArrayList<>();
        // The request carries a single positional argument, the cleaned box number.
        postDatas.add(searchKey);
        JustRequestUtil.post(this, "/app/wms/Pack/OpenPack.aspx", "OpenPack", postDatas, new RequestCallBack() {
            @Override
            public void onSuccess(final Object bean, String msg) {
                try {
                    // Cleared so the next scan starts from an empty field.
                    moveOutEdit.setText("");
                    playEnd(msgTxt, searchKey + "开箱成功!");
                } catch (Exception e) {
                    // Exceptions thrown while updating the views are shown as an error dialog.
                    DialogJst.showError(mBaseActivity, e, 4);
                }
            }

            @Override
            public void onFailure(int status, String msg) {
                // Also cleared on failure so the operator can scan again straight away.
                moveOutEdit.setText("");
                DialogJst.showError(mBaseActivity, msg, 3);
            }
        });
    }
}
