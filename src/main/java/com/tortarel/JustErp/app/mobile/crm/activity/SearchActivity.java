/*
 * Filter screen for the client list: it receives the current ClientListRequestModel through the
 * intent, shows its values in text fields and check boxes, and returns the edited model as the
 * result. Status boxes are built at runtime from statuArray, while level boxes come from the
 * layout. Each group acts as a single choice tracked by its last-checked index, and its click
 * listener writes issigned or cuslevel into the model at once. Text fields reach the model only in
 * doCommit. One time selector fills either date field, and reset clears the form after a
 * confirmation.
 */
package com.tortarel.JustErp.app.mobile.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.crm.model.requestModel.ClientListRequestModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.TimeSelector;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.gartanix.FlowLinearLayout;

import java.util.ArrayList;

public class SearchActivity extends MobileBaseActivity implements View.OnClickListener {

	private TextView endTimeText;// 创建时间止
	private TextView startTimeText;// 创建时间起
	private EditText customerNameText;// 客户名称
	private EditText anotherNameText;// 客户简称
	private EditText contacterNameText;// 联系人
	private EditText ownerNameText;// 管理员

	/**
	 * Position in this array becomes the status box tag: index 0 means all statuses, sent as an
	 * empty issigned, and any other index k maps to issigned k-1.
	 */
	private final String[] statuArray = new String[] { "全部状态", "未签约", "已签约",
			"提交合同", "作废" };
	private final String[] levelArray = new String[] { "A级", "B级", "C级" };

	private ArrayList<CheckBox> statuBoxArray = new ArrayList<>();
	private ArrayList<CheckBox> levelBoxArray = new ArrayList<>();

	private ClientListRequestModel requestModel;// 列表页面请求数据的model
	/**
	 * Tells the shared time selector callback which date field to fill; it is set just before each
	 * show.
	 */
	private boolean isStartTimeClick;// 开始时间按钮是否被点击

	private TimeSelector timeSelector;// 时间选择器

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// May be null, in which case setData returns early and the form starts empty.
		requestModel = (ClientListRequestModel) getIntent().getSerializableExtra(
						"requestModel");
		// Order matters: initCompose builds the status and level boxes that initListener and
		// setData index into, and setData runs last to check the boxes matching the incoming
		// model.
		initCompose();
		initListener();
		setData();

	}

	/**
	 * 
	 * 初始化界面元素
	 */
	private void initCompose() {
		initTitleLayout("筛选条件");
		startTimeText = (TextView) findViewById(R.id.tv_time_start);
		endTimeText = (TextView) findViewById(R.id.tv_time_end);
		customerNameText = (EditText) findViewById(R.id.ed_name_customer);
		anotherNameText = (EditText) findViewById(R.id.ed_name_anthoer);
		contacterNameText = (EditText) findViewById(R.id.ed_contacter);
		ownerNameText = (EditText) findViewById(R.id.ed_owner);

		FlowLinearLayout flowlayout_statu = (FlowLinearLayout) findViewById(R.id.flowlayout_statu);
		setFlowLayout(flowlayout_statu, statuArray);
		levelBoxArray.add((CheckBox) findViewById(R.id.box_a));
		levelBoxArray.add((CheckBox) findViewById(R.id.box_b));
		levelBoxArray.add((CheckBox) findViewById(R.id.box_c));

	}

	/**
	 * 
	 * 根据传入的请求model设置界面数据
	 */
	private void setData() {
		if (requestModel == null)
			return;
		setTextData(startTimeText, requestModel.created_begin);
		setTextData(endTimeText, requestModel.created_end);
		setTextData(customerNameText, requestModel.cus_buyer_id);
		setTextData(anotherNameText, requestModel.name);
		setTextData(contacterNameText, requestModel.contacter);
		setTextData(ownerNameText, requestModel.ownername);
		if (requestModel.issigned != null) {
			if (requestModel.issigned.equals("")) {
				statuBoxArray.get(0).setChecked(true);
				lastStatuCheckIndex = 0;
			} else {
				// Reverses the status tag mapping: issigned "1" gives index 2, so the third box,
				// "已签约", is checked and recorded.
				int index = Integer.valueOf(requestModel.issigned) + 1;
				statuBoxArray.get(index).setChecked(true);
				lastStatuCheckIndex = index;
			}
		}
		if (requestModel.cuslevel != null) {
			for (int i = 0; i < levelBoxArray.size(); i++) {
				// Level boxes carry their level codes as tags set in the layout; the box whose tag
				// equals cuslevel is checked, and no match leaves all three unchecked.
				if (levelBoxArray.get(i).getTag().equals(requestModel.cuslevel)) {
					levelBoxArray.get(i).setChecked(true);
					lastLevelCheckIndex = i;
				}
			}
		}
	}

	/**
	 * 
	 * 文本非空时设置到控件
	 */
	private void setTextData(TextView tv, String data) {
		// Skips values that StringUtil treats as empty, leaving the field's current text in place.
		if (StringUtil.isEmpty(data))
			return;
		tv.setText(data);
	}

	/**
	 * 
	 * 为重置和确定添加监听，为时间添加监听
	 */
	private void initListener() {
		startTimeText.setOnClickListener(this);
		endTimeText.setOnClickListener(this);
		findViewById(R.id.btn_reset).setOnClickListener(this);
		findViewById(R.id.btn_commit).setOnClickListener(this);

		levelBoxArray.get(0).setOnClickListener(levelBoxClickListener);
		levelBoxArray.get(1).setOnClickListener(levelBoxClickListener);
		levelBoxArray.get(2).setOnClickListener(levelBoxClickListener);

	}

	/**
	 * 
	 * 做Mark,互斥按钮只选一个
	 */
	private int lastStatuCheckIndex = -1;

	/**
	 * 
	 * 对流式布局中的每一项添加checkbox
	 */
	private void setFlowLayout(FlowLinearLayout layout, String[] array) {
		// The tag is the box's position in the array, which statuBoxClickListener and setData use
		// to convert to and from issigned.
		int index = 0;
		for (String strItem : array) {
			View view = getLayoutInflater().inflate(R.layout.checkbox_text,
					layout, false);
			CheckBox box = (CheckBox) view.findViewById(R.id.box);
			layout.addView(view);
			statuBoxArray.add(box);
			box.setTag(index);
			index++;
			box.setText(strItem);
			box.setOnClickListener(statuBoxClickListener);
		}
	}

	/**
	 * 
	 * 一次只能显示一个时间选择器
	 */
	private void showTimeSelector() {
		// Created once and reused; its callback reads isStartTimeClick when a time is picked, so
		// one selector serves both date fields.
		if (timeSelector == null) {
			timeSelector = new TimeSelector(this,
					new TimeSelector.ResultHandler() {
						@Override
						public void handle(String time) {

							if (isStartTimeClick) {
								startTimeText.setText(time);
							} else {
								endTimeText.setText(time);
							}

						}
					}, "");
		}
		// Opens the picker at the current text of the field being edited, which is empty until a
		// time has been chosen.
		String defText = isStartTimeClick ? startTimeText.getText().toString()
				: endTimeText.getText().toString();
		timeSelector.show(defText);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_time_start) {
			isStartTimeClick = true;
			showTimeSelector();
		} else if (id == R.id.tv_time_end) {
			isStartTimeClick = false;
			showTimeSelector();
		} else if (id == R.id.btn_commit) {
			doCommit();
		} else if (id == R.id.btn_reset) {

			// doRest runs for any message the dialog posts to this handler; the message content is
			// not checked.
			DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？",
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							doRest();
						}
					});
		}
	}

	/**
	 * 
	 * 重置搜索条件
	 */
	private void doRest() {
		startTimeText.setText("");
		endTimeText.setText("");
		customerNameText.setText("");
		anotherNameText.setText("");
		contacterNameText.setText("");
		ownerNameText.setText("");
		// Only the recorded box needs unchecking, since each group keeps at most one box checked;
		// issigned and cuslevel are cleared here too, because their listeners wrote them into the
		// model directly.
		if (lastStatuCheckIndex != -1) {
			statuBoxArray.get(lastStatuCheckIndex).setChecked(false);
			lastStatuCheckIndex = -1;
			requestModel.issigned = "";
		}
		if (lastLevelCheckIndex != -1) {
			levelBoxArray.get(lastLevelCheckIndex).setChecked(false);
			lastLevelCheckIndex = -1;
			requestModel.cuslevel = "";
		}

	}

	/**
	 * 
	 * 提交搜索条件
	 */
	private void doCommit() {
		// Status and level are already in the model from their listeners, so only the text fields
		// are copied here; an empty field becomes an empty string.
		requestModel.created_begin = startTimeText.getText().toString();
		requestModel.created_end = endTimeText.getText().toString();
		requestModel.cus_buyer_id = customerNameText.getText().toString();
		requestModel.name = anotherNameText.getText().toString();
		requestModel.contacter = contacterNameText.getText().toString();
		requestModel.ownername = ownerNameText.getText().toString();
		Intent intent = new Intent();
		// Uses the same extra key that onCreate reads, so the caller can pass this model back into
		// a later search.
		intent.putExtra("requestModel", requestModel);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 
	 * 等级只能选择一个
	 */
	private int lastLevelCheckIndex = -1;
	public View.OnClickListener levelBoxClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Android toggles the check box before calling this listener, so isChecked reports the
			// new state.
			String tag = (String) v.getTag();
			for (int i = 0; i < levelBoxArray.size(); i++) {
				CheckBox box = levelBoxArray.get(i);
				// The clicked box is matched by identity to learn its index. When checked, the
				// previous level is unchecked and this one recorded; e.g. A then B leaves only B
				// checked, with cuslevel set to B's tag. Unchecking clears the choice.
				if (v == box) {
					if (box.isChecked()) {
						if (lastLevelCheckIndex != -1) {
							levelBoxArray.get(lastLevelCheckIndex).setChecked(
									false);

						}
						lastLevelCheckIndex = i;
						requestModel.cuslevel = tag;
					} else {
						lastLevelCheckIndex = -1;
						requestModel.cuslevel = "";
					}
					return;
				}
			}
		}
	};

	/**
	 * 
	 * 互斥按钮只能选一个,选中时将上一个状态取消
	 */

	public View.OnClickListener statuBoxClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tag is the status index assigned in setFlowLayout.
			int index = (Integer) v.getTag();

			CheckBox box = (CheckBox) v;
			if (box.isChecked()) {
				if (lastStatuCheckIndex != -1)
					statuBoxArray.get(lastStatuCheckIndex).setChecked(false);
				// Index 0 is the all-statuses choice and sends an empty issigned; any other box
				// sends its index minus one, e.g. the third box sends "1".
				if (index == 0) {
					requestModel.issigned = "";
				} else {
					requestModel.issigned = String.valueOf(index - 1);
				}
				lastStatuCheckIndex = index;

			} else {
				lastStatuCheckIndex = -1;
				requestModel.issigned = "";
			}
		}
	};
}
