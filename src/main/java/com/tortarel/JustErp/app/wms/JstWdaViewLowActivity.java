/*
 * Shows an entry screen whose tiles call gotoLowInfo, which picks a destination from the tapped
 * view's String tag. Tags not routed through Small get an Intent with a target class, and some get
 * a fixed menu JSON in the extras. The activity registers itself with ActivityManagerTool in
 * onCreate, so the logout path in showExitDialog can close it together with the other registered
 * screens. onResume and btnClick both branch on mSp.isPdaDevice(): on such devices the top-left
 * icon becomes a logout button that opens the exit dialog, and elsewhere it simply finishes this
 * screen.
 */
package com.tortarel.JustErp.app.wms;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tortarel.JustErp.app.wms.erp.inventorycount.ui.ErpInventoryCountWarehouseActivity;
import com.tortarel.JustErp.app.wms.erp.search.ui.activity.ErpSearchActivity;
import com.tortarel.JustErp.app.wms.erp.skubind.ErpSkuBinBindActivity;
import com.tortarel.JustErp.app.wms.erp.workadd.ui.ErpWorkAddTypeActivity;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;

import net.jaltador.small.Small;

public class JstWdaViewLowActivity extends ErpBaseActivity {
    private ImageView leftTxt, rightTxt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pda_low_page);
        // Registration lets finishAllActivity in showExitDialog close this screen during logout.
        ActivityManagerTool.getActivityManager().add(this);
        initComponse();
        initValue();
    }

    private void initComponse() {
        leftTxt = (ImageView) findViewById(R.id.left_title_txt);
        rightTxt = (ImageView) findViewById(R.id.right_title_text);
        leftTxt.setOnClickListener(btnClick);
        rightTxt.setOnClickListener(btnClick);
    }

    private void initValue() {
    }

    /**
     * The view's tag must be a String. "pandian", "shangjia" and "chaxun" only set the target
     * class. "nahuokaidan" opens the "stall" route through Small and returns early, so no Intent
     * is started. "fahuo" and "gongzuoliangburu" also attach a menu JSON, a title and an item
     * array.
     */
    public void gotoLowInfo(View v) {
        Intent intent = new Intent();
        String tag = (String) v.getTag();
        if (tag.equals("pandian"))
            intent.setClass(JstWdaViewLowActivity.this,
                    ErpInventoryCountWarehouseActivity.class);
        else if (tag.equals("shangjia"))
            intent.setClass(JstWdaViewLowActivity.this,
                    ErpSkuBinBindActivity.class);
        else if (tag.equals("chaxun"))
            intent.setClass(JstWdaViewLowActivity.this, ErpSearchActivity.class);
        else if (tag.equals("nahuokaidan")){
            // Small starts the screen itself, so the early return below keeps startActivity from
            // running on this branch.
            Small.openUri("stall", JstWdaViewLowActivity.this);
            JstWdaViewLowActivity.this.overridePendingTransition(R.anim.anim_from_right,
                    R.anim.anim_to_left);
            return;
        }
        else if (tag.equals("fahuo")) {
            Bundle bundle = new Bundle();
            // This object describes a parent entry with code "fahuo" and two child items, codes
            // "expresssend" and "expressforword". It is passed whole as "menuJson".
            String menuJson = "{\n" +
                    "    \"menu_id\": 233,\n" +
                    "    \"sort\": 5,\n" +
                    "    \"items\": [\n" +
                    "      {\n" +
                    "        \"menu_id\": 532,\n" +
                    "        \"sort\": 1,\n" +
                    "        \"tag\": \"1\",\n" +
                    "        \"name\": \"@快递发货\",\n" +
                    "        \"code\": \"expresssend\",\n" +
                    "        \"team\": \"\",\n" +
                    "        \"pic\": \"\",\n" +
                    "        \"url\": \"\"\n" +
                    "      },\n" +
                    "      {\n" +
                    "        \"menu_id\": 533,\n" +
                    "        \"sort\": 2,\n" +
                    "        \"tag\": \"1\",\n" +
                    "        \"name\": \"@快递转发\",\n" +
                    "        \"code\": \"expressforword\",\n" +
                    "        \"team\": \"\",\n" +
                    "        \"pic\": \"\",\n" +
                    "        \"url\": \"\"\n" +
                    "      }\n" +
                    "    ],\n" +
                    "    \"tag\": \"\",\n" +
                    "    \"name\": \"@发货\",\n" +
                    "    \"code\": \"fahuo\",\n" +
                    "    \"team\": \"1\",\n" +
                    "    \"pic\": \"\",\n" +
                    "    \"url\": \"\"\n" +
                    "  }";
            bundle.putString("menuJson", menuJson);
            bundle.putString("title", "发货");
            // This array repeats the two items inside menuJson and is passed separately as
            // "newMenuArrStr". Editing one string means editing the other to keep them matching.
            String newMenuArrStr="[\n" +
                    "      {\n" +
                    "        \"menu_id\": 532,\n" +
                    "        \"sort\": 1,\n" +
                    "        \"tag\": \"1\",\n" +
                    "        \"name\": \"@快递发货\",\n" +
                    "        \"code\": \"expresssend\",\n" +
                    "        \"team\": \"\",\n" +
                    "        \"pic\": \"\",\n" +
                    "        \"url\": \"\"\n" +
                    "      },\n" +
                    "      {\n" +
                    "        \"menu_id\": 533,\n" +
                    "        \"sort\": 2,\n" +
                    "        \"tag\": \"1\",\n" +
                    "        \"name\": \"@快递转发\",\n" +
                    "        \"code\": \"expressforword\",\n" +
                    "        \"team\": \"\",\n" +
                    "        \"pic\": \"\",\n" +
                    "        \"url\": \"\"\n" +
                    "      }\n" +
                    "    ]";
            bundle.putString("newMenuArrStr", newMenuArrStr);
            intent.putExtras(bundle);
            intent.setClass(JstWdaViewLowActivity.this,
                    JstWdaListViewComActivity.class);
        }else if (tag.equals("gongzuoliangburu")){
            // Any exception while filling the bundle is printed and swallowed, and the Intent is
            // still started below.
            try {
                Bundle bundle = new Bundle();
                // Describes the parent "gongzuoliangburu" with three child items, codes
                // "dabaodengji", "jianhuoburu" and "yanhuoburu". The same three items appear again
                // in newMenuArrStr.
                String menuJson = "{'tag': '1','name': '@工作量补入','code': 'gongzuoliangburu','team': '1','pic': '','url': '','menu_id': 568,'sort': 7,'items': [" +
                        "{" +
                        "\t'menu_id': 5681," +
                        "\t'sort': 1," +
                        "\t'tag': '1'," +
                        "\t'name': '@打包登记'," +
                        "\t'code': 'dabaodengji'," +
                        "\t'team': ''," +
                        "\t'pic': ''," +
                        "\t'url': ''" +
                        "}," +
                        "{" +
                        "\t'menu_id': 5682," +
                        "\t'sort': 2," +
                        "\t'tag': '1'," +
                        "\t'name': '@拣货补入'," +
                        "\t'code': 'jianhuoburu'," +
                        "\t'team': ''," +
                        "\t'pic': ''," +
                        "\t'url': ''" +
                        "}," +
                        "{" +
                        "\t'menu_id': 5683," +
                        "\t'sort': 3," +
                        "\t'tag': '1'," +
                        "\t'name': '@验货补入'," +
                        "\t'code': 'yanhuoburu'," +
                        "\t'team': ''," +
                        "\t'pic': ''," +
                        "\t'url': ''" +
                        "}]}";
                bundle.putString("menuJson", menuJson);
                bundle.putString("title", "工作量补入");
                String newMenuArrStr="[" +
                        "{" +
                        "\t'menu_id': 5681," +
                        "\t'sort': 1," +
                        "\t'tag': '1'," +
                        "\t'name': '@打包登记'," +
                        "\t'code': 'dabaodengji'," +
                        "\t'team': ''," +
                        "\t'pic': ''," +
                        "\t'url': ''" +
                        "}," +
                        "{" +
                        "\t'menu_id': 5682," +
                        "\t'sort': 2," +
                        "\t'tag': '1'," +
                        "\t'name': '@拣货补入'," +
                        "\t'code': 'jianhuoburu'," +
                        "\t'team': ''," +
                        "\t'pic': ''," +
                        "\t'url': ''" +
                        "}," +
                        "{" +
                        "\t'menu_id': 5683," +
                        "\t'sort': 3," +
                        "\t'tag': '1'," +
                        "\t'name': '@验货补入'," +
                        "\t'code': 'yanhuoburu'," +
                        "\t'team': ''," +
                        "\t'pic': ''," +
                        "\t'url': ''" +
                        "}]";
                bundle.putString("newMenuArrStr", newMenuArrStr);
                // Unlike the "fahuo" branch, the target class is set before the extras are
                // attached. Both are on the Intent before it is started.
                intent.setClass(JstWdaViewLowActivity.this,
                        ErpWorkAddTypeActivity.class);
                intent.putExtras(bundle);
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        // Every branch except "nahuokaidan" reaches this call, and all of them share the
        // right-to-left slide.
        startActivity(intent);
        JstWdaViewLowActivity.this.overridePendingTransition(R.anim.anim_from_right,
                R.anim.anim_to_left);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The icon is chosen on every resume rather than once in onCreate. The device check
        // matches the one btnClick uses, so the icon always matches what a tap will do.
        if (mSp.isPdaDevice()) {
            leftTxt.setImageDrawable(getResources().getDrawable(
                    R.drawable.top_logout));
            leftTxt.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            leftTxt.setImageDrawable(getResources().getDrawable(
                    R.drawable.back));
            leftTxt.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    /**
     * The left icon shows the exit dialog on PDA devices and finishes with a backward slide
     * elsewhere. The right icon opens the "about" route through Small.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == leftTxt) {
                if (mSp.isPdaDevice()) {
                    showExitDialog();
                } else {
                    finish();
                    JstWdaViewLowActivity.this.overridePendingTransition(
                            R.anim.anim_from_left, R.anim.anim_to_right);
                }
            } else if (v == rightTxt) {
                Small.openUri("about", JstWdaViewLowActivity.this);
                JstWdaViewLowActivity.this.overridePendingTransition(
                        R.anim.anim_from_right, R.anim.anim_to_left);
            }
        }
    };

    // 退出登陆提示框
    public void showExitDialog() {
        // On confirm, the session is logged out first, then this screen finishes and the login
        // route opens. finishAllActivity comes last, so any other registered screens are also
        // closed and login is left on top.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                JstWdaViewLowActivity.this);
        builder.setTitle("示例科技提示").setMessage("是否退出当前账号？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialoginterface, int i) {
                        logout("manual_setting", "手动退出登录");
                        JstWdaViewLowActivity.this.finish();
                        Small.openUri("main/login", JstWdaViewLowActivity.this);
                        JstWdaViewLowActivity.this.overridePendingTransition(
                                R.anim.anim_from_bottom, R.anim.anim_to_top);
                        ActivityManagerTool.getActivityManager()
                                .finishAllActivity();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // 点击"取消"按钮之后关闭对话框
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

}
