/*
 * Screen for opening a box. A scanned box code is cleaned up, shown, and posted to the server's
 * OpenPack action. The input is then cleared and the result is reported either in the message line
 * or in an error dialog. onCreate inflates the layout and wires the views before setting the
 * title, so the scan callback is in place before any input arrives.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.os.Bundle;
import android.view.View;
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
	private TextView titleTxt;
	private TextView boxNoTxt, openInfoTxt, msgTxt;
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
		openInfoTxt = findViewById(R.id.open_pack_info_text);
		msgTxt = findViewById(R.id.send_result_text);
		moveOutEdit = findViewById(R.id.move_box_out_edit);
		addEditChangTextListener(moveOutEdit);
		moveOutEdit.setInputType(ScanEditText.InputType.PICK_ID);
		moveOutEdit.setOnScanHandleCallBack(new ScanEditText.OnScanHandleCallBack() {
			@Override
			public void callBack() {
				// Cleans the scan before sending: one leading dot is dropped and every space is
				// removed, so ".AB 12" becomes "AB12". The cleaned code is shown and sent as is,
				// even when it is empty.
				String searchKey = moveOutEdit.getText().toString();
				if (searchKey.startsWith("."))
					searchKey = searchKey.substring(1);
				searchKey = searchKey.replaceAll(" ", "");
				boxNoTxt.setText(searchKey);
				changePackInfoPost(searchKey);
			}
		});
	}

	private void initValue() {
		titleTxt.setText("开箱");
	}

	private void changePackInfoPost(final String searchKey) {
		hideInputSoft(moveOutEdit);
		List<Object> datas = new ArrayList<>();

		datas.add(searchKey);

		JustRequestUtil.post(this, "/app/wms/Pack/OpenPack.aspx", "OpenPack", datas, new RequestCallBack() {

			@Override
			public void onSuccess(Object response, String msg) {
				try {
					// The field is cleared on both success and failure, which readies it for the
					// next scan.
					moveOutEdit.setText("");
					playEnd(msgTxt, searchKey + "开箱成功!");
				} catch (Exception e) {
					DialogJst.showError(mBaseActivity, e, 4);
				}
			}

			@Override
			public void onFailure(int errCode, String msg) {
				moveOutEdit.setText("");
				DialogJst.showError(mBaseActivity, msg, 3);
			}
		});
	}

	@Override
	protected void onDestroy() {
		titleTxt = null;
		openInfoTxt = null;
		boxNoTxt = null;
		// Swapping in a bare View drops the inflated view tree before the base teardown runs.
		setContentView(new View(getBaseContext()));
		super.onDestroy();
	}
}
