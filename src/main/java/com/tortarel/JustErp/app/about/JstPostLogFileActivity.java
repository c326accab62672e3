/*
 * Lists log files found on external storage and lets the user upload one, or delete all of them,
 * after a confirmation dialog. onCreate binds the views, builds the adapter over menuList, and
 * then scans the directory, adding one row per matching file with its absolute path stored as the
 * row value. Tapping a row uploads that path together with the user id, and the upload result
 * comes back to a Handler that shows a success or failure dialog. The clear action deletes every
 * path held in menuList and then gives the adapter a new empty list.
 */
package com.tortarel.JustErp.app.about;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.about.adapter.MenuAdapter;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.FileUploader;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JstPostLogFileActivity extends AboutBaseActivity {
    private View backBtn;
    private TextView titleTxt;
    private TextView rightTxt;
    private ListView mListView;
    /**
     * Shared by the adapter rows, the item click lookup and clearAllLog; each NavInfo's value is
     * the absolute path of a file.
     */
    private List<NavInfo> menuList = new ArrayList<>();
    private MenuAdapter menuAdapter;
    private List<String> fileList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_postlog);
        initComponse();
        initValue();
        // Order matters: initValue creates menuAdapter, and loadLogFile calls changeListData on
        // it.
        loadLogFile();
    }


    private void initComponse() {
        backBtn = findViewById(R.id.top_back_btn);
        titleTxt = (TextView) findViewById(R.id.top_title);
        rightTxt = (TextView) findViewById(R.id.right_title_text_view);
        mListView = (ListView) findViewById(R.id.phone_log_list);


        backBtn.setOnClickListener(btnClick);
        rightTxt.setOnClickListener(btnClick);

    }
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backBtn) { //返回按钮
                JstPostLogFileActivity.this.finish();
                JstPostLogFileActivity.this.overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            } else if (v == rightTxt) {
                // The callback does not inspect msg and runs clearAllLog on any message the dialog
                // sends to it.
                DialogJst.sendConfrimMessage(JstPostLogFileActivity.this, "是否删除所有的日志文件？", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        clearAllLog();
                    }
                });
            }
        }
    };


    private void initValue() {
        titleTxt.setText("提交日志文件");
        rightTxt.setText("清空");
        fileList = new ArrayList<>();
        menuAdapter = new MenuAdapter(mBaseContext, menuList);
        mListView.setAdapter(menuAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The path is read before the dialog opens, so the later callback uploads the file
                // of the row that was tapped.
                final String path = menuList.get(position).getValue();
                DialogJst.sendConfrimMessage(JstPostLogFileActivity.this, "是否提交日志文件？", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        postLogFile(path);
                    }
                });
            }

        });


    }

    private void loadLogFile() {
        File file = new File("/sdcard/");
        if (file.exists() && file.isDirectory()) {
            File[] fileArr = file.listFiles();
            // listFiles returns null when the directory cannot be read; returning here leaves the
            // list empty and skips the adapter update.
            if (fileArr == null) {
                return;
            }
            // Walking the array backwards adds the files in the reverse of listFiles order; only
            // names ending with the fixed suffix are kept.
            for (int i = fileArr.length - 1; i >= 0; i--) {
                File f = fileArr[i];
                if (f.getName().endsWith("mcbm_MCLog.txt")) {
                    NavInfo info = new NavInfo();
                    info.setSpt(false);
                    info.setText(f.getName());
                    info.setValue(f.getAbsolutePath()); //存放文件路径
                    info.setNav(false);
                    info.setInfo(true);
                    menuList.add(info);
                }
            }
            menuAdapter.changeListData(menuList);
        }
    }

    /**
     * @param path 文件路径
     */
    private void postLogFile(String path) {

        FileUploader uploader = new FileUploader(this); // this 是 Context
        Map<String, String> params = new HashMap<>();
        // The only form field sent with the file is the current user's id from mSp.
        params.put("userId", mSp.getUserID());

        File imageFile = new File(path);

        uploader.post_file(params, imageFile, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // The upload handler expects msg.obj to be a map holding "flag" and "reStr".
                    // Any cast or parse failure falls into the catch, which shows a failure
                    // dialog.
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    boolean flag = (Boolean) map.get("flag");
                    // flag reports whether the transfer itself went through; the server's JSON
                    // reply is then checked for its own boolean result.
                    if (flag) { //上传成功了

                        JSONObject jsonObject = JSONObject.parseObject((String) map.get("reStr"));
                        // getBooleanValue gives false when the key is absent, so a reply without
                        // it is reported as a failure along with its "msg" text.
                        if (jsonObject.getBooleanValue("succes")) {
                            DialogJst.showError(JstPostLogFileActivity.this, "提交成功！", 0);
                        } else {
                            DialogJst.showError(JstPostLogFileActivity.this, "提交失败：" + jsonObject.getString("msg"), 3);
                        }

                    } else {
                        // On a failed transfer the reStr value is passed to the dialog as it is.
                        DialogJst.showError(JstPostLogFileActivity.this, map.get("reStr"), 3);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    DialogJst.showError(JstPostLogFileActivity.this, "提交失败！", 3);
                }

            }
        });

    }

    /**
     * 清空所有的日志
     */
    private void clearAllLog() {
        // Deletes every listed file; the result of delete is not checked, and the list is emptied
        // in every case.
        for (NavInfo info : menuList) {
            String path = info.getValue();
            File f = new File(path);
            f.delete();
        }
        // A new list replaces the old one, so the item click listener, which reads the field, sees
        // the same empty list the adapter now shows.
        menuList = new ArrayList<NavInfo>();
        menuAdapter.changeListData(menuList);
    }

    @Override
    protected void onDestroy() {

        backBtn = null;
        titleTxt = null;

        // Replacing the content with a blank View before super.onDestroy drops this screen's view
        // tree.
        setContentView(new View(getBaseContext()));
        super.onDestroy();
    }
}
