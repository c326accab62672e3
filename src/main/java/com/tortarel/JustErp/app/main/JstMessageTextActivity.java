/*
 * Shows one message's text and its send time, read from the extras "txt" and "time", under a fixed
 * title. The back button closes the screen with a left-to-right slide.
 */
package com.tortarel.JustErp.app.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.BaseActivity;

public class JstMessageTextActivity extends BaseActivity {
    private View backBtn;

    private TextView titleTxt;
    private TextView infoText;//消息详情
    private TextView timeText;//发送时间

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar();
        setContentView(R.layout.activity_text);
        initComponse();
        initValue();
    }

    private void initComponse() {
        backBtn = findViewById(R.id.top_back_btn);
        titleTxt = (TextView) findViewById(R.id.top_title);
        infoText = (TextView) findViewById(R.id.message_info_text);
        timeText = (TextView) findViewById(R.id.msessage_time_text);
        backBtn.setOnClickListener(btnClick);
    }

    private void initValue() {
        titleTxt.setText("消息详情");
        Bundle bundle = getIntent().getExtras();
        // With no extras, both text views keep whatever the layout sets.
        if (bundle != null) {
            infoText.setText(bundle.getString("txt"));
            timeText.setText("发送时间：[" + bundle.getString("time") + "]");
        }
    }

    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == backBtn) {
                finish();
                // Because this runs straight after finish, the animation applies to the closing
                // transition.
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            }
        }
    };

}
