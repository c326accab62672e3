/*
 * Provides a settings row with a title, an optional subtitle, a left badge and, on the right,
 * either a switch or a tips icon. The three-argument constructor reads the XML attributes first
 * and then inflates and binds the layout, so init depends on the fields that readAttrs fills. When
 * a local_sp_key attribute is set, the switch starts from the boolean stored in JustSP under that
 * key. Every later change is written back there before the external listener is told.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.style.R;

public class SettingSwitchItem extends RelativeLayout implements CompoundButton.OnCheckedChangeListener, View.OnClickListener{

    private TextView mLeftTV;
    private TextView mDescTV;
    private TextView mSubTv;
    private SwitchCompat mSwitch;
    private View mDivider;
    private ImageView mTvTips;

    private String mTitle;
    private OnCheckedChangeListener onCheckedChangeListener;
    private OnTipsClickListener onTipsClickListener;
    private String mIconTxt;
    private String mSubTxt;
    private int    mIconRes;
    private int    mTitleTextSize;
    private int    mTitleTextColor;
    private boolean mShowDivider;
    private String  mLocalSpKey;
    private boolean mShowTips;

    public SettingSwitchItem(Context context) {
        this(context,null);
    }

    public SettingSwitchItem(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SettingSwitchItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttrs(context, attrs);
        init();
    }

    private void readAttrs(Context context, AttributeSet attrs){
        // These defaults survive only when no styled attributes come back. Otherwise the size
        // becomes the attribute value or 15, and the color becomes the attribute value or the same
        // black_text color.
        mTitleTextSize = (int) getResources().getDimension(R.dimen.text_size_15);
        mTitleTextColor = getResources().getColor(R.color.black_text);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.SettingSwitchItem);
        if(typedArray == null) {
            return;
        }
        mIconTxt = typedArray.getString(R.styleable.SettingSwitchItem_left_txt);
        mSubTxt = typedArray.getString(R.styleable.SettingSwitchItem_sub_txt);
        mTitle = typedArray.getString(R.styleable.SettingSwitchItem_description_txt);
        mTitleTextSize = typedArray.getInt(R.styleable.SettingSwitchItem_description_txt_size,15);
        mTitleTextColor = typedArray.getColor(R.styleable.SettingSwitchItem_description_txt_color,getResources().getColor(R.color.black_text));
        mIconRes = typedArray.getResourceId(R.styleable.SettingSwitchItem_left_icon,0);
        mShowDivider = typedArray.getBoolean(R.styleable.SettingSwitchItem_showDivider,true);
        mShowTips = typedArray.getBoolean(R.styleable.SettingSwitchItem_showTips,false);
        mLocalSpKey = typedArray.getString(R.styleable.SettingSwitchItem_local_sp_key);
        typedArray.recycle();

    }

    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_setting_switch_item_layout,this);
        mLeftTV = findViewById(R.id.left_tv);
        mDescTV = findViewById(R.id.content_tv);
        mSubTv = findViewById(R.id.sub_content_tv);
        mSwitch = findViewById(R.id.right_switch);
        mTvTips = findViewById(R.id.right_tips);
        mDivider = findViewById(R.id.divider);
        // A badge text wins over an icon. An icon id of 0, the attribute default, means no icon,
        // so with neither set the badge is hidden.
        if(!StringUtil.isEmpty(mIconTxt)){
            mLeftTV.setBackgroundResource(R.drawable.shape_oval_blue);
            mLeftTV.setText(mIconTxt);
            mLeftTV.setVisibility(VISIBLE);
        }else if(mIconRes > 0){
            mLeftTV.setBackgroundResource(mIconRes);
            mLeftTV.setVisibility(VISIBLE);
        } else{
            mLeftTV.setVisibility(GONE);
        }
        mDivider.setVisibility(mShowDivider? VISIBLE : GONE);
        mDescTV.setText(mTitle);
        mSubTv.setText(mSubTxt);
        mSubTv.setVisibility(StringUtil.isEmpty(mSubTxt)? GONE : VISIBLE);
        mDescTV.setTextSize(TypedValue.COMPLEX_UNIT_SP,mTitleTextSize);
        mDescTV.setTextColor(mTitleTextColor);
        mSwitch.setOnCheckedChangeListener(this);
        mTvTips.setOnClickListener(this);

        // The checked-change listener is already attached, so restoring a stored value that
        // differs from the switch's state fires onCheckedChanged and writes the same value back.
        // No external listener can be registered yet during construction, so none is called.
        if(!StringUtil.isEmpty(mLocalSpKey)) {
            mSwitch.setChecked(JustSP.get().getBoolean(mLocalSpKey, false));
        }
        // In tips mode the switch is hidden but still holds its state and persists changes.
        if(mShowTips){
            mSwitch.setVisibility(GONE);
            mTvTips.setVisibility(VISIBLE);
        }else{
            mSwitch.setVisibility(VISIBLE);
            mTvTips.setVisibility(GONE);
        }
    }



    /**
     * Detaching the listener around setChecked keeps this change from being stored under the key
     * or reported to the external listener.
     */
    public void setCheckedByInit(boolean isChecked){
        mSwitch.setOnCheckedChangeListener(null);
        mSwitch.setChecked(isChecked);
        mSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Unlike setCheckedByInit, this goes through onCheckedChanged when the state actually changes,
     * so the value is persisted and the listener is notified.
     */
    public void setChecked(boolean isChecked){
        mSwitch.setChecked(isChecked);
    }

    public boolean isChecked(){
        return mSwitch.isChecked();
    }

    public interface OnCheckedChangeListener{
        void onCheckedChanged(boolean isChecked);
    }
    public interface OnTipsClickListener{
        void onTipsClick();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public void setOnTipsClickListener(OnTipsClickListener onTipsClickListener) {
        this.onTipsClickListener = onTipsClickListener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The preference is written before the callback, so a listener that reads JustSP under the
        // same key sees the new value.
        if(!StringUtil.isEmpty(mLocalSpKey)) {
            JustSP.get().putBoolean(mLocalSpKey, isChecked);
        }
        if(onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the tips icon registers this view as its click listener, so any click handled here
        // comes from it.
        if(onTipsClickListener != null) {
            onTipsClickListener.onTipsClick();
        }
    }
}
