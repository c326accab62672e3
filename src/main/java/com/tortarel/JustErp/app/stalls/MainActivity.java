/*
 * Shows the stall home screen as a grid of menu entries built from the signed-in user's menu
 * rights and the warehouse config, and opens the matching screen when an entry is tapped. onCreate
 * inflates the layout, wires the grid's click handling, then fills listData and binds it through
 * GridMenuAdapter. The click handler reads the same list by position, so grid order equals the
 * order in which initData adds entries. onResume sends the user to logout whenever the stored
 * session is no longer logged in.
 */
package com.tortarel.JustErp.app.stalls;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tortarel.JustErp.app.stalls.adapter.GridMenuAdapter;
import com.tortarel.JustErp.app.stalls.diaobo.DiaoboActivity;
import com.tortarel.JustErp.app.stalls.pandian.ErpStallCountActivity;
import com.tortarel.JustErp.app.stalls.pandian.PandianListActivity;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.base.WMSSettingModel;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ErpBaseActivity {

    private GridMenuAdapter mGridAdapter;
    private GridView mGirdView;
    /**
     * Filled once in initData and read by the click listener; the adapter is built over this same
     * list, so grid position i is listData.get(i).
     */
    private List<MenuModel> listData = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_stall);
        // initComponse must run first because it assigns mGirdView, which initData then gives its
        // adapter.
        initComponse();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initComponse() {
        setTitle("档口");

        mGirdView = (GridView) findViewById(R.id.main_gradview);
        mGirdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The entry's pic string, not its display name, picks the target screen; for
                // example an entry added with pic "order_bill_dis" opens
                // ErpStoreFrontBillDistributionActivity.
                MenuModel model = listData.get(position);
                Intent intent = new Intent();
                String picName=model.getPic();
                if (picName.equals("order_bill_sale")) {
                    intent.setClass(MainActivity.this, NhkdActivity.class);
                }else if(picName.equals("order_bill_whole")){
                    intent.setClass(MainActivity.this, PfkdActivity.class);
                }else if(picName.equals("order_bill_diaobo")){
                    intent.setClass(MainActivity.this, DiaoboActivity.class);
                }else if(picName.equals("order_bill_pandian")) {
                    intent.setClass(MainActivity.this, PandianListActivity.class);
                }else if (picName.equals("order_bill_dis")){
                    intent.setClass(MainActivity.this, ErpStoreFrontBillDistributionActivity.class);
                }else if(picName.equals("order_bill_pandian_stall")){
                    intent.setClass(MainActivity.this, ErpStallCountActivity.class);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                // Reports the click under the fixed key "nahuokaidan" with the entry's display
                // name, whichever entry was tapped.
                UMengEvent.wmsSubMenuClick("nahuokaidan", model.getName());
            }
        });
    }

    private void initData() {
        // Rights come as one stored string, and an entry is shown when that string contains "@"
        // followed by the entry's label; for example a string holding "@拿货开单" adds the sale entry.
        String rights=mSp.getString("key_stall_menu");
        WMSSettingModel model=WmsConfig.getInstance().getConfig();
        // Only this first item is created up front; each later block makes a fresh MenuModel, so
        // listData never holds the same object twice.
        MenuModel item = new MenuModel();
        if(rights.contains("@分销报货")) {
            item.setName("分销报货");
            item.setPic("order_bill_dis");
            listData.add(item);
        }
        if (rights.contains("@拿货开单")){
            item = new MenuModel();
            item.setName("拿货开单");
            item.setPic("order_bill_sale");
            listData.add(item);
        }
        if(rights.contains("@批发开单")){
            item = new MenuModel();
            item.setName("批发开单");
            item.setPic("order_bill_whole");
            listData.add(item);
        }
        // The three stock entries need both their right and ShopStock enabled in the WMS config;
        // with ShopStock false, at most the first three entries can appear.
        if(model.ShopStock) {
            if (rights.contains("@档口调拨")){
                item = new MenuModel();
                item.setName("档口调拨");
                item.setPic("order_bill_diaobo");
                listData.add(item);
            }
            if (rights.contains("@库存盘点")) {
                item = new MenuModel();
                item.setName("库存盘点");
                item.setPic("order_bill_pandian");
                listData.add(item);
            }
            if (rights.contains("@档口盘点")){
                item = new MenuModel();
                item.setName("档口盘点");
                item.setPic("order_bill_pandian_stall");
                listData.add(item);
            }
        }
        mGridAdapter = new GridMenuAdapter(this, listData);
        mGirdView.setAdapter(mGridAdapter);
        mGridAdapter.notifyDataSetChanged();
    }

    /**
     * Opens a screen chosen by the clicked view's String tag: "nahuokaidan" goes to
     * ErpStoreFrontBillSaleActivity, unlike the grid's sale entry, which opens NhkdActivity, and
     * "pifakaidan" goes to PfkdActivity.
     */
    public void gotoInfo(View v) {
        Intent intent = new Intent();
        String tag=(String) v.getTag();
        if(tag.equals("nahuokaidan")){
            intent.setClass(this, ErpStoreFrontBillSaleActivity.class);
        }else if(tag.equals("pifakaidan")){
            intent.setClass(this, PfkdActivity.class);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so coming back to this screen after the session has ended
        // triggers logout with a reason naming this class.
        if (!mSp.isLogin()) {
            logout("page", "resume检查到未登录；" + MainActivity.class.getName());
        }
    }
}
