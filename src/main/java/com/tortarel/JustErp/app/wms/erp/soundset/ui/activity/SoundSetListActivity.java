/*
 * Menu of prompt-sound settings screens: each button starts one settings activity, and the seed,
 * seed-count and yanhuo buttons share EndSoundSetActivity, which is told apart by an "index"
 * extra. When started with the boolean extra "isDst" set, the seed, seed-count and pick buttons
 * are hidden.
 */
package com.tortarel.JustErp.app.wms.erp.soundset.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.search.ui.activity.ErpSearchSoundActivity;
import com.tortarel.JustErp.app.wms.erp.topspeedsale.activity.ErpSpeedSaleSoundActivity;
import com.tortarel.JustErp.app.wms.erp.weight.ErpWeightSoundActivity;

public class SoundSetListActivity extends ErpBaseActivity implements View.OnClickListener {

    /**
     * Values passed as the "index" extra to EndSoundSetActivity, one for each button that shares
     * that screen.
     */
    public static int INDEX_SEED = 0;
    public static int INDEX_SEED_NUM = 1;
    public static int INDEX_YANHUO = 2;
    public static int INDEX_PICK = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_set_list);
        this.initTitleLayout("提示音设置");
        // If the extra is absent it defaults to false, and every button stays visible.
        boolean isDst = getIntent().getBooleanExtra("isDst", false);
        findViewById(R.id.btn_seed).setVisibility(isDst ? View.GONE : View.VISIBLE);
        findViewById(R.id.btn_seed_num).setVisibility(isDst ? View.GONE : View.VISIBLE);
        findViewById(R.id.btn_pick).setVisibility(isDst ? View.GONE : View.VISIBLE);
        // All eight buttons share this activity as their listener; onClick tells them apart by
        // view id.
        findViewById(R.id.btn_system).setOnClickListener(this);
        findViewById(R.id.btn_seed).setOnClickListener(this);
        findViewById(R.id.btn_seed_num).setOnClickListener(this);
        findViewById(R.id.btn_yanhuo).setOnClickListener(this);
        findViewById(R.id.btn_pick).setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);
        findViewById(R.id.btn_weight).setOnClickListener(this);
        findViewById(R.id.btn_speed_label_scan).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_pick) {
            startActivity(new Intent(this, ErpPickSoundActivity.class));
        } else if (v.getId() == R.id.btn_system) {
            startActivity(new Intent(this, EndSystemSoundSetActivity.class));
        } else if (v.getId() == R.id.btn_search) {
            startActivity(new Intent(this, ErpSearchSoundActivity.class));
        } else if (v.getId() == R.id.btn_weight) {
            startActivity(new Intent(this, ErpWeightSoundActivity.class));
        } else if (v.getId() == R.id.btn_speed_label_scan) {
            startActivity(new Intent(this, ErpSpeedSaleSoundActivity.class));
        } else {
            // Of the registered buttons, only btn_seed, btn_seed_num and btn_yanhuo reach this
            // branch, so the intent always carries one of the three index values.
            Intent intent = new Intent(this, EndSoundSetActivity.class);
            if (v.getId() == R.id.btn_seed) {
                intent.putExtra("index", INDEX_SEED);
            } else if (v.getId() == R.id.btn_seed_num) {
                intent.putExtra("index", INDEX_SEED_NUM);
            } else if (v.getId() == R.id.btn_yanhuo) {
                intent.putExtra("index", INDEX_YANHUO);
            }
            startActivity(intent);
        }
    }
}
