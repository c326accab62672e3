/*
 * Builds a modal overlay inside a caller-supplied RelativeLayout. The overlay is a translucent,
 * full-size clickable layer holding a white box with a message, a divider and one or two buttons.
 * The constructor adds the whole tree to the layout, so the dialog shows as soon as it is created.
 * A button click reports status 1 or 2 to the Back callback and then removes the overlay through
 * clear, so setBack needs to be called before any button is tapped. A global-layout listener runs
 * reView on each layout pass to move the box or shrink its text.
 */
package com.tortarel.JustErp.lib.utils.com;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.DisplayUtil;
import com.tortarel.JustErp.lib.utils.R;

public class Dialog {
	/**
	 * View tree: dialogView (overlay) holds dialogBox, which holds the vertical dialogBox2 with
	 * txtContent, a divider and btnBox; clear nulls all of them.
	 */
	RelativeLayout dialogView;
	RelativeLayout dialogBox;
	LinearLayout dialogBox2;
	TextView txtContent;
	LinearLayout btnBox;
	RelativeLayout _mainLayout;
	int marginDefault = 0;
	private Context _Context;
	public Dialog(Context context, RelativeLayout mainLayout,String content,int count) {
		this._Context = context;
		this._mainLayout=mainLayout;
		if (dialogView != null)
			clear();
		
		// Converts dp to pixels for the current density: a 10dp outer margin and 20dp text
		// padding.
		marginDefault=DisplayUtil.dip2px(_Context, 10);
		paddingDefault=DisplayUtil.dip2px(_Context, 20);
		dialogView = new RelativeLayout(context);
		dialogView.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		if (Build.VERSION.SDK_INT >= 16) {
			dialogView.setBackgroundColor(Color.parseColor("#64000000"));
		}
		// Being clickable, the dimmed layer consumes touches, so views beneath the overlay do not
		// receive them.
		dialogView.setClickable(true);
		mainLayout.addView(dialogView);


		dialogBox = new RelativeLayout(context);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		// Bottom alignment plus a bottom margin of half the root height puts the box's bottom edge
		// at the screen middle, which reView detects; with a 1920px root the bottom margin is 960.
		layoutParams.setMargins(marginDefault, marginDefault, marginDefault, mainLayout.getRootView().getHeight()/2);
		dialogBox.setLayoutParams(layoutParams);
		if (Build.VERSION.SDK_INT>=16)
			dialogBox.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
		// Setting this background resource replaces the white color set just above.
		dialogBox.setBackgroundResource(R.drawable.layout_radius3);
		dialogView.addView(dialogBox);

		dialogBox2=new LinearLayout(context);
		dialogBox2.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		dialogBox2.setOrientation(LinearLayout. VERTICAL);
		dialogBox.addView(dialogBox2);


		txtContent = new TextView(context);
		txtContent.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		txtContent.setPadding(paddingDefault, paddingDefault, paddingDefault, paddingDefault);
		txtContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		txtContent.setTextColor(Color.parseColor("#ff333333"));
		txtContent.setText(content);
		dialogBox2.addView(txtContent);

		ImageView imageLine=new ImageView(context);
		imageLine.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, DisplayUtil.dip2px(_Context, 0.5f)));
		if (Build.VERSION.SDK_INT>=16)
			imageLine.setBackgroundColor(Color.parseColor("#ffcccccc"));
		dialogBox2.addView(imageLine);

		btnBox = new LinearLayout(context);
		btnBox.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,1));
		btnBox.setOrientation(LinearLayout.HORIZONTAL);
		btnBox.setGravity(Gravity.CENTER_VERTICAL);
		dialogBox2.addView(btnBox);

		TextView textBtn = new TextView(context);
		textBtn.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,1));
		textBtn.setPadding(0, DisplayUtil.dip2px(context, 14), 0, DisplayUtil.dip2px(context, 14));
		textBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textBtn.setTextColor(Color.parseColor("#ff333333"));
		textBtn.setGravity(Gravity.CENTER);
		textBtn.setBackgroundResource(R.drawable.btn_white_bottom_radius3);
		textBtn.setClickable(true);
		textBtn.setText("确定");
		btnBox.addView(textBtn);


		textBtn.setFocusable(true) ;
		textBtn.setFocusableInTouchMode(true) ;
		textBtn.requestFocus() ;
		textBtn.requestFocusFromTouch() ;
		textBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back.onClick(1);
				clear();
			}
		});

		// With count 2, a vertical divider and a cancel button are added, and the first button
		// switches to a left-only rounded background so the two share the bottom corners; any
		// other count keeps a single button.
		if (count==2){
			textBtn.setBackgroundResource(R.drawable.btn_white_bottom_left_radius3);
			ImageView imageLine2=new ImageView(context);
			imageLine2.setLayoutParams(new LinearLayout.LayoutParams(
					DisplayUtil.dip2px(_Context, 0.5f),LayoutParams.FILL_PARENT));
			if (Build.VERSION.SDK_INT>=16)
				imageLine2.setBackgroundColor(Color.parseColor("#ffcccccc"));
			btnBox.addView(imageLine2);

			TextView textBtn2 = new TextView(context);
			textBtn2.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,1));
			textBtn2.setPadding(0, DisplayUtil.dip2px(context, 14), 0, DisplayUtil.dip2px(context, 14));
			textBtn2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textBtn2.setTextColor(Color.parseColor("#ff333333"));
			textBtn2.setGravity(Gravity.CENTER);
			textBtn2.setBackgroundResource(R.drawable.btn_white_bottom_right_radius3);
			textBtn2.setClickable(true);
			textBtn2.setText("取消");
			btnBox.addView(textBtn2);

			textBtn2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The second button reports status 2 before the overlay is removed.
					back.onClick(2);
					clear();
				}
			});
		}

		// The listener fires on each layout pass, including passes caused by reView's own layout
		// changes; reView returns early once clear has nulled the box.
		dialogBox2.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								reView();
							}
						});

	}
	/**
	 * Although declared after the constructor, this initializer runs before the constructor body,
	 * so the 20dp value assigned there is kept.
	 */
	int paddingDefault=0;

	// Re-anchors the box to the top when its bottom edge sits near the screen middle,
	// or shrinks the content when it reaches the bottom of the screen.
	public void reView(){
		// After clear, dialogBox is null but the layout listener can still fire.
		if (null==dialogBox)
			return;;
		marginDefault=DisplayUtil.dip2px(_Context, 10);
		LayoutParams p = (LayoutParams)dialogBox.getLayoutParams();
		// top_y is the box's bottom edge in screen pixels: top margin plus height plus status bar;
		// for example, 30 + 900 + 60 gives 990.
		int top_y=p.topMargin+dialogBox.getHeight()+DisplayUtil.getStatusBarHeight(_Context);
		int top_center=_mainLayout.getRootView().getHeight()/2;
		int bottom_y=_mainLayout.getRootView().getHeight()-marginDefault;
		// If the bottom edge is within 5px of the middle, the box is still in its initial
		// bottom-anchored spot, so it is re-anchored to the top with a 10dp bottom margin; with a
		// 1920px root, top_y must fall between 955 and 965 exclusive.
		if ((top_center+5)>top_y&&top_y>(top_center-5)){
			p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			p.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			p.bottomMargin=marginDefault;
			dialogBox.setLayoutParams(p);
		}else if ((bottom_y+5)>top_y&&top_y>(bottom_y-5) ){
			p.bottomMargin=marginDefault;
			dialogBox.setLayoutParams(p);
			txtContent.setHeight(txtContent.getHeight()-DisplayUtil.dip2px(_Context, 30));
		}


	}

	/**
	 * Receives 1 from the first button and 2 from the second.
	 */
	Back back=null;
	public void setBack(Back back) {
	        this.back=back;
	}
	public interface Back{
	        void onClick(int status);
	}

	/**
	 * True from construction until clear runs.
	 */
	public boolean visibility(){
		return  dialogView!=null;
	}


	/**
	 * Detaches the overlay from the host layout and drops the view references that reView checks.
	 */
	public void clear() {
		 _mainLayout.removeView(dialogView);
		 dialogView=null;
		 dialogBox=null;
		 dialogBox2=null;
		 txtContent=null;
		 btnBox=null;
	}
}
