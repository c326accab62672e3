/*
 * Read-only profile screen that fills three text fields with the stored account, nickname and
 * company, URL-decoding the account first. The only interaction is the back button, which closes
 * the screen with a slide animation.
 */
package com.tortarel.JustErp.app.about;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.net.URLDecoder;

public class JstSettingPersionalActivity  extends AboutBaseActivity{


    private View backBtn;
    private TextView titleTxt;
    private TextView accountText;
    private TextView nickNameText;
    private TextView companyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_person);
        initComponse();
        initValue();
    }

    private void initComponse(){
        backBtn = findViewById(R.id.top_back_btn);
        titleTxt = (TextView)findViewById(R.id.top_title);
        accountText = (TextView)findViewById(R.id.persional_account_txt);
        nickNameText = (TextView)findViewById(R.id.persional_nickname_txt);
        companyText = (TextView)findViewById(R.id.persional_company_txt);

        backBtn.setOnClickListener(btnClick);

    }
    private void initValue(){
        titleTxt.setText("个人资料");
        // The single-argument URLDecoder.decode uses the platform default charset and turns %XX
        // escapes and '+' into characters, so "a%40b+c" shows as "a@b c".
        String account = URLDecoder.decode(mSp.getUserLid());
        accountText.setText(account);
        nickNameText.setText(mSp.getUserName());
        companyText.setText(mSp.getUserCoName());
    }

    /**
     * This field is initialised before onCreate runs, so initComponse can attach it; it matches
     * the back button by reference.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
           if(v == backBtn){
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            }
        }
    };
}
