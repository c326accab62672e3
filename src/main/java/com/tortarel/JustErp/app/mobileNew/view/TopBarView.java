/*
 * Title bar filled from a ViewsBean. The left image reports taps through onBack, while the right
 * text and the right image both report through onJump with the destinationVC and type fields.
 * loadData sets the title and copies right_view entries into those two fields, which both right
 * controls share, so the last matching entry decides what either one sends. Callers set the
 * listeners with setOnBack and setOnJump before the bar can be tapped.
 */
package com.tortarel.JustErp.app.mobileNew.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobileNew.model.ViewsBean;

public class TopBarView extends RelativeLayout {
    private onBack mOnBack;
    private onJump mOnJump;
    /**
     * Both fields start empty, so a right control tapped before loadData sends two empty strings.
     */
    private String destinationVC = "";
    private String type = "";
    public TextView mTvTitle;
    public TextView mTvRightView;
    public ImageView mImageLeftView;
    public ImageView mImageRightView;

    public TopBarView(Context context) {
        super(context);
        init(context);
    }

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.top_bar_layout, this);

        bindView();
    }

    private void bindView() {
        mTvTitle = findViewById(R.id.tv_top_title);
        mTvRightView = findViewById(R.id.tv_right_view);
        mImageLeftView = findViewById(R.id.image_left_view);
        mImageRightView = findViewById(R.id.image_right_view);

        mImageLeftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // mOnBack is called without a null check, so setOnBack must run before the user
                // can tap.
                mOnBack.back();
            }
        });

        mTvRightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnJump.jump(destinationVC, type);
            }
        });

        mImageRightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnJump.jump(destinationVC, type);
            }
        });
    }

    public void setImageRightView(String url) {
        // Glide loads the image from url asynchronously and ties the request to this view's
        // lifecycle.
        Glide.with(TopBarView.this).load(url).into(mImageRightView);
    }

    public void loadData(ViewsBean data) {
        mTvTitle.setText(data.getTitle());
        if (data.getRight_view().size() > 0) {
            for (int i = 0; i < data.getRight_view().size(); i++) {
                if (data.getRight_view().get(i).getType().equals("text")) {
                    // Only text entries change type. An image entry keeps whatever type an earlier
                    // text entry or the initial empty string left, and its jump reports that
                    // value.
                    type = data.getRight_view().get(i).getType();
                    mTvRightView.setText(data.getRight_view().get(i).getText());
                    if (data.getRight_view().get(i).getEvent().getType().equals("jump")) {
                        destinationVC = data.getRight_view().get(i).getEvent().getDestinationVC();
                        // The listener reads destinationVC and type when tapped, not when
                        // registered, so it sends the values from the last matching entry.
                        mTvRightView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mOnJump.jump(destinationVC, type);
                            }
                        });
                    }
                }
                if (data.getRight_view().get(i).getType().equals("image")) {
                    if (data.getRight_view().get(i).getEvent().getType().equals("jump")) {
                        destinationVC = data.getRight_view().get(i).getEvent().getDestinationVC();
                        mImageRightView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mOnJump.jump(destinationVC, type);
                            }
                        });
                    }
                }
            }
        }
    }

    public void setOnBack(onBack mOnBack) {
        this.mOnBack = mOnBack;
    }

    public void setOnJump(onJump mOnJump) {
        this.mOnJump = mOnJump;
    }

    public interface onJump {
        void jump(String destinationVC, String type);
    }

    public interface onBack {
        void back();
    }
}
