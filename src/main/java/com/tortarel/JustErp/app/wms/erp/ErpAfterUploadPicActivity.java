/*
 * Runs an after-sales photo screen: the user scans or types an after-sales order number, the
 * server confirms it exists, then up to nine local images are picked and uploaded. The confirmed
 * number is kept as the tag of afterNumText, and commit is refused until it is set. On commit, the
 * selected paths are copied into picPathArray and uploadPicToQiniu drains that queue one image at
 * a time. For each image it fetches a token, uploads to Qiniu, runs a content check and then
 * recurses. When the queue is empty, uploadAfterPics sends every uploaded key to the server and
 * doRest clears the screen. isUploading stops a second chain from starting while one runs over the
 * shared lists.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.SoundUtil;
import com.tortarel.JustErp.lib.utils.PictureSelectorHelper;
import com.tortarel.JustErp.lib.utils.QnUploadHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.model.CheckPicResultModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ErpAfterUploadPicActivity extends ErpBaseActivity implements View.OnClickListener {
    private ScanEditText codeEdit;
    public PictureSelectorHelper picPickHeleper;
    private View addPicBtn;
    private ViewGroup picLayout;
    private View commitBtn;
    /**
     * Holds how many more images the chooser may return; it is recomputed from picCount on every
     * click of the add button.
     */
    private int limit = 9;
    /**
     * Counts the thumbnail views in picLayout, excluding the add button; addPicItem raises it and
     * the delete button lowers it.
     */
    private int picCount = 0;
    private View progressLayout;
    private TextView progressTipText;
    private TextView afterNumText;
    /**
     * Set when a commit starts; each end of the upload chain that resets it lets commit work
     * again.
     */
    private boolean isUploading = false;

    /**
     * Holds the selected images in display order; it is the source for the upload queue, the
     * preview and the progress ordinal.
     */
    private List<LocalMedia> localMediaList = new ArrayList<>();
    /**
     * Collects the storage keys returned by successful uploads, in upload order, for the final
     * submit.
     */
    private ArrayList<String> urlArray = new ArrayList<>();//七牛地址
    /**
     * Works as a queue of paths still waiting to upload; items are removed from the front.
     */
    ArrayList<String> picPathArray = new ArrayList<>();//文件本地路径
    /**
     * Maps content-check labels to display text; a label not in the map is shown as it is.
     */
    Map<String, String> lableMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_after_upload_pic);
        init();
        initMap();
    }

    private void init() {
        initTitleLayout("售后上传图片");
        codeEdit = (ScanEditText) findViewById(R.id.ed_aftersale_code);
        picPickHeleper = PictureSelectorHelper.getInstance();
        picPickHeleper.init(this);
        addPicBtn = findViewById(R.id.layout_pic);
        addPicBtn.setOnClickListener(this);
        picLayout = (ViewGroup) findViewById(R.id.layout_parent);
        findViewById(R.id.btn_reset).setOnClickListener(this);
        commitBtn = findViewById(R.id.btn_commit);
        commitBtn.setOnClickListener(this);
        findViewById(R.id.iv_scan).setOnClickListener(this);
        QnUploadHelper.init();
        progressLayout = findViewById(R.id.layout_progerss);
        progressTipText = findViewById(R.id.tv_tip_progress);
        progressLayout.setOnTouchListener(null);
        afterNumText = findViewById(R.id.tv_after_num);
        codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 这里是监听到回车事件后执行的代码
                if (isKeyEnter(actionId, event)) {
                    // Enter sends the typed text for validation; on success queryCode stores the
                    // number and clears the field.
                    queryCode(codeEdit.getText().toString());
                }
                // Returning true consumes every editor action, not only Enter.
                return true;
            }
        });

    }

    @Override
    public void onClick(View viewClicked) {
        switch (viewClicked.getId()) {
            case R.id.layout_pic:
                // Lets the chooser return only the free slots, e.g. with 3 thumbnails shown the
                // limit is 9 - 3 = 6.
                limit = 9 - picCount;
                picPickHeleper.choosePic(this, limit);
                break;
            case R.id.btn_commit:
                // Disables the button for two seconds so repeated taps do not fire again right
                // away.
                commitBtn.setClickable(false);
                commitBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        commitBtn.setClickable(true);
                    }
                }, 2000);

                // The tag is set only by queryCode on success and cleared by doRest, so typed text
                // alone does not count.
                if (StringUtil.isEmpty((String) afterNumText.getTag())) {
                    showToast("请输入售后单号");
                    return;
                }
                if (localMediaList.isEmpty()) {
                    showToast("请至少上传一张图片");
                    return;
                }
                //上传图片
                if (isUploading) {
                    return;
                }
                isUploading = true;

                // Builds a fresh queue from the current selection and drops keys left from an
                // earlier attempt.
                picPathArray.clear();
                urlArray.clear();
                for (LocalMedia localMedia : localMediaList) {
                    picPathArray.add(localMedia.getPath());
                }
                // An empty domain means that, if the queue were empty, the chain would stop
                // instead of submitting; here the queue is known to be non-empty.
                uploadPicToQiniu("");
                break;
            case R.id.btn_reset:
                // The handler runs only when the confirmation is accepted.
                DialogJst.sendConfrimMessage(ErpAfterUploadPicActivity.this, "确认重置？", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // 确定
                        doRest();
                    }
                }, null);

                break;
            case R.id.iv_scan:
                // The scanner's answer comes back to onActivityResult with request code 0 and
                // result code 7.
                Intent intent = new Intent(this, CaptureActivity.class);
                intent.putExtra("from", "js");
                intent.putExtra("jsFun", "");
                startActivityForResult(intent, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Restores the screen after a reset or a successful submit: no order number, no images, empty
     * queues and the add button shown.
     */
    private void doRest() {
        codeEdit.setText("");
        afterNumText.setText("售后单号：");
        afterNumText.setTag("");
        localMediaList.clear();
        picPathArray.clear();
        urlArray.clear();
        picLayout.removeAllViews();
        picCount = 0;
        // The add button's parent is itself a child of picLayout, so removeAllViews detaches it
        // too; adding it back makes it the only child again.
        picLayout.addView((View) addPicBtn.getParent());
        ((View) addPicBtn.getParent()).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // New picks are appended to the existing selection, and each one gets its own thumbnail.
        if (requestCode == PictureSelectorHelper.REQUEST_CODE_PICK_PIC) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            for (LocalMedia item : selectList) {
                localMediaList.add(item);
                addPicItem(item);
            }
        } else if (requestCode == 0 && resultCode == 7) {
            // 扫码结果
            String barCode = data.getStringExtra("text");
            codeEdit.setText(barCode);
            queryCode(barCode);
        }

    }

    /**
     * Inflates one thumbnail with a preview click and a delete button, both tied to the same
     * LocalMedia through view tags.
     */
    private void addPicItem(LocalMedia localPic) {
        ViewGroup itemLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.item_add_pic, null);
        ImageView imageView = itemLayout.findViewById(R.id.iv_goods);
        // The tag is keyed by the layout id so the click handler can find the media and pass its
        // index in localMediaList to the preview.
        imageView.setTag(R.layout.item_add_pic, localPic);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocalMedia media = (LocalMedia) view.getTag(R.layout.item_add_pic);
                PictureSelector.create(ErpAfterUploadPicActivity.this).externalPicturePreview(
                        localMediaList.indexOf(media), localMediaList, 0);
            }
        });
        Glide.with(this).load(localPic.getPath()).into(imageView);
        View deleteBtn = itemLayout.findViewById(R.id.iv_delete);
        deleteBtn.setTag(localPic);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View parent = (View) view.getParent();
                picLayout.removeView(parent);
                // Removing a thumbnail frees a slot, so the add button is shown again if the limit
                // had hidden it.
                picCount--;
                if (((View) addPicBtn.getParent()).getVisibility() == View.GONE) {
                    ((View) addPicBtn.getParent()).setVisibility(View.VISIBLE);
                }
                LocalMedia localPic = (LocalMedia) view.getTag();
                // Taking the media out of the list keeps it out of the next upload queue.
                if (localMediaList.contains(localPic)) {
                    localMediaList.remove(localPic);
                }
            }
        });
        picLayout.addView(itemLayout);
        picCount++;
        // At nine thumbnails the add button's container is hidden.
        if (picCount == 9) {
            ((View) addPicBtn.getParent()).setVisibility(View.GONE);
        }
    }


    /**
     * 校验售后单号是否存在
     */
    private void queryCode(String code) {
        // Posts the Exist action with the code as the only parameter; only the success callback
        // stores the number.
        List<Object> params = new ArrayList<>();
        params.add(code);
        JustRequestUtil.post(this, "/app/wms/aftersale/Api.aspx", "Exist", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object object, String info) {
                // The code here is the method's argument; inside onFailure the name code refers to
                // the int failure code instead.
                afterNumText.setText("售后单号：" + code);
                afterNumText.setTag(code);
                codeEdit.setText("");
                SoundUtil.getInstance().playEnd();
            }

            @Override
            public void onFailure(int code, String failInfo) {
                codeEdit.setText("");
                DialogJst.showError(ErpAfterUploadPicActivity.this, failInfo, 2);
            }
        });
    }


    /**
     * Processes the head of picPathArray and recurses once it passes the check; domain carries the
     * storage domain from the last token response into the final submit.
     */
    private void uploadPicToQiniu(String domain) {
        // Empty queue and no domain: nothing was uploaded in this chain, so it ends without a
        // submit.
        if (picPathArray.isEmpty() && StringUtil.isEmpty(domain)) {
            isUploading = false;
            return;
        }
        // Empty queue with a domain: every image has been handled, so the collected keys are
        // submitted.
        if (picPathArray.isEmpty()) {
            System.out.println(urlArray.toString());
            uploadAfterPics(domain);
            return;
        }
        // Taking the path off the front shrinks the queue, which also drives the progress ordinal
        // shown during upload.
        String path = picPathArray.remove(0);
        List<Object> params = new ArrayList<>();
        params.add(path);
        // GetToKen is sent with the local path; a usable reply must carry key, token and domain.
        JustRequestUtil.post(this, "/app/wms/aftersale/Api.aspx", "GetToKen", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object object, String info) {
                JSONObject result = JSONObject.parseObject(object + "");
                if (result.containsKey("key") && result.containsKey("token")
                        && result.containsKey("domain")) {
                    // This local domain shadows the method parameter and is passed on to the next
                    // step.
                    String domain = result.getString("domain");
                    QnUploadHelper.uploadPic(path, result.getString("key"), result.getString("token"), new QnUploadHelper.UploadCallBack() {
                        @Override
                        public void success(String image_uri) {
                            Log.i("image_uri", image_uri);

                            // The key is recorded before the content check, so an image that fails
                            // the check is already in urlArray until the next commit clears it.
                            urlArray.add(image_uri);
                            progressLayout.setVisibility(View.VISIBLE);
                            progressTipText.setText("正在审核图片");


                            // The check is called with the token, the full address built as domain
                            // plus key, and the key.
                            QnUploadHelper.postAsynHttp(ErpAfterUploadPicActivity.this, result.getString("token"), domain + image_uri, image_uri, new QnUploadHelper.OnCheckPicResultListener() {
                                @Override
                                public void onCheckPicResult(CheckPicResultModel resultModel) {

                                    // UI work is posted to the main thread because the result
                                    // arrives from the check callback.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressLayout.setVisibility(View.GONE);
                                            // A null result is treated as a pass, and the chain
                                            // continues.
                                            if (null != resultModel && !resultModel.result.suggestion.equals("pass")) {
                                                SoundUtil.getInstance().playAir();
                                                String msg = "";
                                                CheckPicResultModel.ResultBean.ScenesBean scenes = resultModel.result.scenes;
                                                // Later checks overwrite msg, so pulp takes priority
                                                // over terror, and terror over politician; if only
                                                // terror and pulp fail, the pulp message is shown.
                                                if (!scenes.politician.suggestion.equals("pass")) {
                                                    String lable = getLabelStr(scenes.politician.details);
                                                    msg = "包含敏感人物(" + (lableMap.containsKey(lable) ? lableMap.get(lable) : lable) + ")";
                                                } else {
                                                    msg = "图片异常";
                                                }

                                                if (!scenes.terror.suggestion.equals("pass")) {
                                                    String lable = getLabelStr(scenes.terror.details);
                                                    msg = "包含爆恐情景(" + (lableMap.containsKey(lable) ? lableMap.get(lable) : lable) + ")";
                                                }
                                                if (!scenes.pulp.suggestion.equals("pass")) {
                                                    String lable = getLabelStr(scenes.pulp.details);
                                                    msg = "包含色情内容(" + (lableMap.containsKey(lable) ? lableMap.get(lable) : lable) + ")";
                                                }
                                                // The chain stops here, leaving the rest of the
                                                // queue; the next commit rebuilds it.
                                                isUploading = false;
                                                DialogJst.sendShowMessage(ErpAfterUploadPicActivity.this, msg + "，未能审核通过，请重新选择图片上传", null);
                                            } else {
                                                // Recursing with this image's domain starts the next
                                                // image, or the submit if none are left.
                                                uploadPicToQiniu(domain);
                                            }
                                        }
                                    });

                                }
                            });
                        }

                        @Override
                        public void fail(String key, ResponseInfo info) {
                            Log.i("key", key + info.error);
                            if (picPathArray.isEmpty()) {
                                System.out.println(urlArray.toString());
                                uploadAfterPics(domain);
                            } else {
                                uploadPicToQiniu(domain);
                            }
                        }
                    }, getUploadOptions());
                } else {
                    // A token reply without all three fields ends the chain without a message.
                    isUploading = false;
                }
            }

            @Override
            public void onFailure(int code, String failInfo) {
                isUploading = false;
                DialogJst.showError(ErpAfterUploadPicActivity.this, failInfo, 2);
            }
        });

    }

    /**
     * Returns the label of the first item whose suggestion is not "pass", or an empty string when
     * details is null or every item passes.
     */
    private String getLabelStr(List<CheckPicResultModel.ResultBean.ScenesBean.ItemBean> details) {
        if (null == details) {
            return "";
        }
        for (CheckPicResultModel.ResultBean.ScenesBean.ItemBean item : details) {
            if (!item.suggestion.equals("pass")) {
                return item.label;
            }
        }
        return "";
    }


    /**
     * 七牛云上传进度监控
     *
     * @return UploadOptions
     */
    private UploadOptions getUploadOptions() {
        // Builds options with a progress handler that updates the overlay, and a cancellation
        // signal that always returns false, so uploads are never cancelled.
        UploadOptions options = new UploadOptions(null, "",
                true, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                Log.d("percent", percent + "");
                // The handler receives a fraction; for example 0.4567 becomes 45.67 and is
                // formatted as "45.67".
                percent = percent * 100;
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                String results = decimalFormat.format(percent);
                progressLayout.setVisibility(View.VISIBLE);
                // The ordinal is selected minus queued: with 3 images, after the first is taken
                // the queue holds 2, so it shows picture 1.
                progressTipText.setText("正在上传第" + (localMediaList.size() - picPathArray.size()) + "张图片(" + results + "% )");
                // When the last image reaches 100 percent the overlay and loading dialog are
                // hidden; the content check then shows the overlay again.
                if (picPathArray.isEmpty() && percent == 100) {
                    DialogJst.stopLoading();
                    progressLayout.setVisibility(View.GONE);

                }
            }
        }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return false;
            }
        });
        return options;
    }

    /**
     * Submits the order number and a JSON array of {domain, key} entries, one per key in urlArray,
     * all using the same domain argument.
     */
    private void uploadAfterPics(String domain) {
        List<Object> params = new ArrayList<>();
        params.add((String) afterNumText.getTag());
        JSONArray picArray = new JSONArray();
        for (String item : urlArray) {
            JSONObject object = new JSONObject();
            object.put("domain", domain);
            object.put("key", item);
            picArray.add(object);
        }
        // The server receives two parameters: the order number from the tag, then the array as a
        // JSON string.
        params.add(picArray.toJSONString());

        JustRequestUtil.post(this, "/app/wms/aftersale/Api.aspx", "SetAsImg", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object object, String info) {
                // Success clears the guard before doRest resets the screen for the next order.
                isUploading = false;
                showToast("上传成功");
                SoundUtil.getInstance().playEnd();
                doRest();
            }

            @Override
            public void onFailure(int code, String failInfo) {
                isUploading = false;
                DialogJst.showError(ErpAfterUploadPicActivity.this, failInfo, 2);

            }
        });
    }


    /**
     * Fills the label map used when composing rejection messages; it is called once from onCreate
     * after init.
     */
    private void initMap() {

        lableMap.put("sexy", "性感图片");
        lableMap.put("pulp", "色情图片");
        lableMap.put("bloodiness", "血腥");
        lableMap.put("self_burning", "自焚");
        lableMap.put("beheaded", "斩首类");
        lableMap.put("march_crowed", "人群聚集类");
        lableMap.put("fight_police", "警民冲突");
        lableMap.put("fight_person", "民众肢体接触");
        lableMap.put("illegal_flag", "违规旗帜类");

        lableMap.put("guns", "枪");
        lableMap.put("knives", "刀");
        lableMap.put("special_characters", "特殊字符文字");
        lableMap.put("anime_bloodiness", "动漫血腥类");
        lableMap.put("special_clothing", "特殊着装");
        lableMap.put("anime_knives", "二次元刀");
        lableMap.put("anime_guns", "二次元枪");

    }

}
