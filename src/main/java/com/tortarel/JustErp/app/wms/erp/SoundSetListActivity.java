/*
 * Settings menu screen for alert sounds: each button opens a further settings screen. The pick and
 * system buttons open their own screens, while the seed, seed-num and yanhuo buttons share
 * EndSoundSetActivity and tell it which sound to edit through an "index" extra.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;

public class SoundSetListActivity extends ErpBaseActivity implements View.OnClickListener{

    /**
     * Values sent as the "index" extra to EndSoundSetActivity: 0 for seed, 1 for seed num, 2 for
     * yanhuo.
     */
    public static int INDEX_SEED=0,INDEX_SEED_NUM=1,INDEX_YANHUO=2,INDEX_PICK=3;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_set_list);
        initTitleLayout("提示音设置");
        findViewById(R.id.btn_system).setOnClickListener(this);
        findViewById(R.id.btn_seed).setOnClickListener(this);
        findViewById(R.id.btn_seed_num).setOnClickListener(this);
        findViewById(R.id.btn_yanhuo).setOnClickListener(this);
        findViewById(R.id.btn_pick).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_pick){
            startActivity(new Intent(SoundSetListActivity.this, ErpPickSoundActivity.class));
        }else if(v.getId()==R.id.btn_system){
            startActivity(new Intent(SoundSetListActivity.this, EndSystemSoundSetActivity.class));
        }else{
            Intent it=new Intent(SoundSetListActivity.this,EndSoundSetActivity.class);
            if(v.getId()==R.id.btn_seed)
                it.putExtra("index",INDEX_SEED);
            else if(v.getId()==R.id.btn_seed_num)
                it.putExtra("index",INDEX_SEED_NUM);
            else if(v.getId()==R.id.btn_yanhuo)
                it.putExtra("index",INDEX_YANHUO);
            startActivity(it);

        }
    }
}
