/*
 * Lets the user split a bill across at most two of five payment methods and returns the choice to
 * the calling activity. The bill amount and an available balance arrive as string extras. Each
 * method button either places its method into the first free slot (first, then second) or, if it
 * is already chosen, takes it out again. Each slot is a layout holding a label and an amount
 * field, and CalcPayAmount refills a slot's field from the bill total, the other slot's amount and
 * the balance cap. Submitting packs both method names and both field texts into JSON and finishes
 * with result code 100.
 */
package com.tortarel.JustErp.app.stalls;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.common.util.StringUtil;

public class ErpStoreFrontBillPaymentActivity extends ErpBaseActivity {

	private View backBtn, submitBtn, firstView, secondView;
	private View balanceBtn, xianjinBtn, alipayBtn, cardBtn, weixinBtn;
	private EditText firstEdit, secondEdit;
	private TextView payAmountTxt;
	private TextView titleTxt;
	private ImageView balanceImg, xianjinImg, alipayImg, cardImg, weixinImg;
	/**
	 * Tags of the methods in the first and second slot. An empty string marks a free slot, and the
	 * click handler keeps the two tags from being equal.
	 */
	private String selectType1 = "";
	private String selectType2 = "";
	/**
	 * Display names from payNames for each slot, sent as payment and payment2 on submit.
	 */
	private String payment = "";
	private String payment2 = "";
	/**
	 * Index order here (0 to 4) is the order the click handler passes to showSelectPayment, and
	 * listImg in initValue is filled in the same order.
	 */
	private String[] payNames = new String[] { "现金支付", "支付宝", "微信支付", "银行卡", "余额支付" };
	private ImageView[] listImg = new ImageView[5];

	/**
	 * Bill total and spendable balance. Each stays 0 when its extra is missing or empty, and a
	 * balance of 0 or less hides the balance button.
	 */
	private float payAmount = 0;
	private float drpBalance = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storefront_bill_payment);
		// Views must be looked up before initValue writes to them.
		initComponse();
		initValue();
	}

	private void initComponse() {
		backBtn = findViewById(R.id.top_back_btn);
		submitBtn = findViewById(R.id.btn_submit);
		firstView = findViewById(R.id.layout_first_pay);
		secondView = findViewById(R.id.layout_second_pay);
		titleTxt = (TextView) findViewById(R.id.top_title);

		backBtn.setOnClickListener(btnClick);

		payAmountTxt = (TextView) findViewById(R.id.txt_pay_amount);
		balanceBtn = findViewById(R.id.btn_pay_balance);
		xianjinBtn = findViewById(R.id.btn_pay_xianjin);
		alipayBtn = findViewById(R.id.btn_pay_alipay);
		cardBtn = findViewById(R.id.btn_pay_card);
		weixinBtn = findViewById(R.id.btn_pay_weixin);

		balanceImg = (ImageView) findViewById(R.id.img_pay_balance);
		xianjinImg = (ImageView) findViewById(R.id.img_pay_xianjin);
		cardImg = (ImageView) findViewById(R.id.img_pay_card);
		alipayImg = (ImageView) findViewById(R.id.img_pay_alipay);
		weixinImg = (ImageView) findViewById(R.id.img_pay_weixin);

		firstEdit = (EditText) findViewById(R.id.edit_first_payment);
		secondEdit = (EditText) findViewById(R.id.edit_second_payment);

		balanceBtn.setOnClickListener(btnClick);
		xianjinBtn.setOnClickListener(btnClick);
		alipayBtn.setOnClickListener(btnClick);
		cardBtn.setOnClickListener(btnClick);
		weixinBtn.setOnClickListener(btnClick);
		submitBtn.setOnClickListener(btnClick);
	}

	private void initValue() {
		titleTxt.setText("选择支付方式");
		String payAmountStr = "";
		String drpBalanceStr = "";

		// getExtras is dereferenced directly, so the starting Intent must carry extras; both
		// values are read as strings, not floats.
		Bundle bd = this.getIntent().getExtras();
		payAmountStr = bd.getString("payAmount");
		drpBalanceStr = bd.getString("drpBalance");

		if (!StringUtil.isEmpty(payAmountStr)) {
			payAmount = StringUtil.toFloat(payAmountStr);
			payAmountTxt.setText(payAmountStr);
		}

		if (!StringUtil.isEmpty(drpBalanceStr)) {
			drpBalance = StringUtil.toFloat(drpBalanceStr);
		}

		// INVISIBLE rather than GONE keeps the button's space in the layout, so the other buttons
		// do not shift.
		if (drpBalance <= 0) {
			balanceBtn.setVisibility(View.INVISIBLE);
		}

		// Aligns each status icon with its payNames index so showSelectPayment and the cancel
		// branches mark the right icon.
		listImg[0] = xianjinImg;
		listImg[1] = alipayImg;
		listImg[2] = weixinImg;
		listImg[3] = cardImg;
		listImg[4] = balanceImg;
	}

	/**
	 * Clears whichever slot holds the tag, hides it and recomputes the other slot's field as if it
	 * were now the only one. Returns false when the tag is in neither slot, which the click
	 * handler turns into a toast.
	 */
	private boolean cancelSelectPayment(String tag) {

		boolean isCancelOk = false;

		if (selectType1.equals(tag)) {
			selectType1 = "";
			payment = "";
			firstEdit.setText("");
			firstView.setVisibility(View.GONE);
			// With selectType1 now empty, CalcPayAmount takes its single-method branch, so the
			// second field is reset to the full bill or the balance cap.
			CalcPayAmount(secondEdit);
			isCancelOk = true;
		}
		if (selectType2.equals(tag)) {
			selectType2 = "";
			payment2 = "";
			secondEdit.setText("");
			secondView.setVisibility(View.GONE);
			CalcPayAmount(firstEdit);
			isCancelOk = true;

		}

		return isCancelOk;
	}

	/**
	 * Shows the slot layout, labels it from payNames (adding the current balance for the balance
	 * method), ticks the method's icon and prefills the slot's amount field. The slot layout must
	 * contain a TextView tagged txt and an EditText tagged edit.
	 */
	private void showSelectPayment(int index, View indexView) {
		indexView.setVisibility(View.VISIBLE);
		TextView tb = (TextView) indexView.findViewWithTag("txt");

		String istxt = payNames[index];
		if (istxt.equals("余额支付")) {
			istxt = istxt + "(￥" + drpBalance + ")";
		}
		tb.setText(istxt + "金额：");

		listImg[index].setImageDrawable(getResources().getDrawable(R.drawable.ico_status_ok));

		EditText eb = (EditText) indexView.findViewWithTag("edit");

		CalcPayAmount(eb);
	}

	// Fills the given amount field; a balance payment never exceeds the available balance
	private void CalcPayAmount(EditText payEdit) {

		// True when at most one slot is filled. The field then gets the whole bill, or min(bill,
		// balance) for a balance slot. Example: bill 100, balance 30, balance chosen first gives
		// 30.0 in the first field.
		if (StringUtil.isEmpty(selectType1) || StringUtil.isEmpty(selectType2)) {

			float tmpamount = payAmount;
			if (tmpamount > drpBalance) {
				tmpamount = drpBalance;
			}
			// Which field is written depends on the EditText passed in, not on which slot is
			// filled, so the cancel path can reset the surviving slot.
			if (payEdit.equals(firstEdit)) {
				if (selectType1.equals("balance")) {
					if (tmpamount < drpBalance) {
						firstEdit.setText(String.valueOf(tmpamount));
					} else {
						firstEdit.setText(String.valueOf(drpBalance));
					}
				} else {
					firstEdit.setText(String.valueOf(payAmount));
				}
			} else {

				if (selectType2.equals("balance")) {
					if (tmpamount < drpBalance) {
						secondEdit.setText(String.valueOf(tmpamount));
					} else {
						secondEdit.setText(String.valueOf(drpBalance));
					}
				} else {
					secondEdit.setText(String.valueOf(payAmount));
				}
			}
		} else {

			// Both slots filled: this field gets the bill minus the other field's current amount,
			// capped for balance. Continuing the example, choosing xianjin second gives 100 - 30 =
			// 70.0. If the other field is empty nothing is written.
			if (payEdit.equals(firstEdit)) {
				String secondeditstr = secondEdit.getText().toString();
				if (!StringUtil.isEmpty(secondeditstr)) {
					float secondamount = StringUtil.toFloat(secondeditstr);
					float tmpamount = payAmount - secondamount;
					if (selectType1.equals("balance")) {
						if (tmpamount < drpBalance) {
							firstEdit.setText(String.valueOf(tmpamount));
						} else {
							firstEdit.setText(String.valueOf(drpBalance));
						}
					} else {
						firstEdit.setText(String.valueOf(tmpamount));
					}

				}
			} else {

				String firsteditstr = firstEdit.getText().toString();
				if (!StringUtil.isEmpty(firsteditstr)) {
					float firstamount = StringUtil.toFloat(firsteditstr);
					float tmpamount = payAmount - firstamount;
					if (selectType2.equals("balance")) {
						if (tmpamount < drpBalance) {
							secondEdit.setText(String.valueOf(tmpamount));
						} else {
							secondEdit.setText(String.valueOf(drpBalance));
						}
					} else {
						secondEdit.setText(String.valueOf(tmpamount));
					}
				}

			}

		}

	}

	/**
	 * Every method button follows the same three-way rule with its own tag and payNames index. It
	 * takes the first slot if that slot is free and the tag is not in the second. Otherwise it
	 * takes the second slot if that is free and the tag is not in the first. Otherwise it tries to
	 * cancel the tag, so a third method is refused with a toast until one of the two is cancelled.
	 */
	View.OnClickListener btnClick = new View.OnClickListener() {

		public void onClick(View v) {

			if (v == backBtn) {
                finish();
                // Same exit animation as the submit path.
                overridePendingTransition(R.anim.anim_from_left,R.anim.anim_to_right);
			}else if(v == xianjinBtn){

				if (StringUtil.isEmpty(selectType1) && !selectType2.equals("xianjin")) {
					selectType1 = "xianjin";
					payment = payNames[0];
					showSelectPayment(0, firstView);
				} else if (StringUtil.isEmpty(selectType2) && !selectType1.equals("xianjin")) {
					selectType2 = "xianjin";
					payment2 = payNames[0];
					showSelectPayment(0, secondView);
				} else {
					if (!cancelSelectPayment("xianjin")) {
						ErpStoreFrontBillPaymentActivity.this.showToast("请先取消其它支付方式！");
					} else {
						// After a successful cancel the icon shows the cancel state instead of the
						// tick set by showSelectPayment.
						listImg[0].setImageDrawable(getResources().getDrawable(R.drawable.ico_status_cancel));
					}
				}

			}else if(v == alipayBtn){
				if (StringUtil.isEmpty(selectType1) && !selectType2.equals("alipay")) {
					selectType1 = "alipay";
					payment = payNames[1];
					showSelectPayment(1, firstView);
				} else if (StringUtil.isEmpty(selectType2) && !selectType1.equals("alipay")) {
					selectType2 = "alipay";
					payment2 = payNames[1];
					showSelectPayment(1, secondView);
				} else {
					if (!cancelSelectPayment("alipay")) {
						ErpStoreFrontBillPaymentActivity.this.showToast("请先取消其它支付方式！");
					} else {
						listImg[1].setImageDrawable(getResources().getDrawable(R.drawable.ico_status_cancel));
					}
				}
			}else if(v == weixinBtn){
				if (StringUtil.isEmpty(selectType1) && !selectType2.equals("weixin")) {
					selectType1 = "weixin";
					payment = payNames[2];
					showSelectPayment(2, firstView);
				} else if (StringUtil.isEmpty(selectType2) && !selectType1.equals("weixin")) {
					selectType2 = "weixin";
					payment2 = payNames[2];
					showSelectPayment(2, secondView);
				} else {
					if (!cancelSelectPayment("weixin")) {
						ErpStoreFrontBillPaymentActivity.this.showToast("请先取消其它支付方式！");
					} else {
						listImg[2].setImageDrawable(getResources().getDrawable(R.drawable.ico_status_cancel));
					}
				}
			}else if(v == cardBtn){
				if (StringUtil.isEmpty(selectType1) && !selectType2.equals("card")) {
					selectType1 = "card";
					payment = payNames[3];
					showSelectPayment(3, firstView);
				} else if (StringUtil.isEmpty(selectType2) && !selectType1.equals("card")) {
					selectType2 = "card";
					payment2 = payNames[3];
					showSelectPayment(3, secondView);
				} else {
					if (!cancelSelectPayment("card")) {
						ErpStoreFrontBillPaymentActivity.this.showToast("请先取消其它支付方式！");
					} else {
						listImg[3].setImageDrawable(getResources().getDrawable(R.drawable.ico_status_cancel));
					}
				}
			}else if(v == balanceBtn){
				if (StringUtil.isEmpty(selectType1) && !selectType2.equals("balance")) {
					selectType1 = "balance";
					payment = payNames[4];
					showSelectPayment(4, firstView);
				} else if (StringUtil.isEmpty(selectType2) && !selectType1.equals("balance")) {
					selectType2 = "balance";
					payment2 = payNames[4];
					showSelectPayment(4, secondView);
				} else {
					if (!cancelSelectPayment("balance")) {
						ErpStoreFrontBillPaymentActivity.this.showToast("请先取消其它支付方式！");
					} else {
						listImg[4].setImageDrawable(getResources().getDrawable(R.drawable.ico_status_cancel));
					}
				}
			}else if(v == submitBtn){
				// Amounts are the field texts as they stand, including user edits. The field of an
				// unused slot is sent with whatever text it holds.
				JSONObject jso=new JSONObject();
				jso.put("payment", payment);
				jso.put("payment2", payment2);
				jso.put("pay_amount", firstEdit.getText().toString());
				jso.put("pay_amount2", secondEdit.getText().toString());
				Intent intent=new Intent();
				intent.putExtra("method", "payment");
				intent.putExtra("value", jso.toJSONString());
				// The caller receives result code 100, with method set to payment and the JSON
				// string under value.
				ErpStoreFrontBillPaymentActivity.this.setResult(100,intent);
				ErpStoreFrontBillPaymentActivity.this.finish();
				overridePendingTransition(R.anim.anim_from_left,R.anim.anim_to_right);

			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		// Drops held view references and swaps in a blank View as the content before the
		// superclass tears down.
		backBtn = null;
		titleTxt = null;
		setContentView(new View(getApplication()));
		super.onDestroy();
	}
}
