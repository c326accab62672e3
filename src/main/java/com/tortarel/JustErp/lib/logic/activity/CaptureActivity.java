/*
 * Camera barcode scanner screen. onCreate probes the camera and, when it opens, shows the scan
 * layout and prepares CameraManager. onResume waits for the preview surface; initCamera then opens
 * the driver and starts a CaptureActivityHandler for decoding. handleDecode takes each decoded
 * text, beeps and vibrates, and then does one of three things: returns the text to a JavaScript
 * caller, posts a login code to the server, or turns the text into a URL returned with result code
 * 100. canUseCamera gates every camera step, and onPause stops the handler before the camera
 * driver closes.
 */
package com.tortarel.JustErp.lib.logic.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.R;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.util.CookieUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.zxing.camera.CameraManager;
import com.tortarel.JustErp.lib.logic.util.zxing.decoding.CaptureActivityHandler;
import com.tortarel.JustErp.lib.logic.util.zxing.decoding.InactivityTimer;
import com.tortarel.JustErp.lib.logic.util.zxing.view.ViewfinderView;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.common.util.DebugLog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.OtherUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;

public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * Feedback settings: a 200 ms vibration, and a beep at one tenth of full volume on both
     * channels.
     */
    private static final long VIBRATE_DURATION = 200L;
    private static final float BEEP_VOLUME = 0.10f;
    private TextView titleText;
    private View backBtn;
    /**
     * Created by initCamera once the driver opens and cleared in onPause, so it is null whenever
     * no preview is running; getHandler exposes that null.
     */
    private CaptureActivityHandler handler;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume uses it to choose between opening
     * the camera at once and waiting for the surface callback.
     */
    private boolean hasSurface;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;
    private ViewfinderView viewfinderView;
    /**
     * False when the camera probe failed or threw. In that case the error layout is shown and
     * every camera call in the lifecycle methods is skipped.
     */
    private boolean canUseCamera;
    /**
     * Intent extras read in initValues: a from value of "js" selects the JavaScript return path,
     * and jsFun decides its result code.
     */
    private String from, jsFun;

    /**
     * Only the back button is wired; it closes the screen with the slide-out animation.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {

        @Override
        public void onClick(View ivbtn) {
            if (ivbtn == backBtn) {
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            }
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Runtime permission exists from API 23. The request is asynchronous, so the probe below
        // runs before the user answers and fails on first use; onRequestPermissionsResult handles
        // that case.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            }
        }
        try {
            // The probe opens and releases the camera, and its outcome decides which layout the
            // screen gets.
            canUseCamera = isCameraCanUse();
            if (canUseCamera) {
                setContentView(R.layout.activity_zxing);

                // CameraManager.get() in onResume, onPause and initCamera relies on this init
                // having run.
                CameraManager.init(getApplication());
                ActivityManagerTool.getActivityManager().add(this);
                viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

                hasSurface = false;
                // The inactivity timer exists only in this branch, which is why onDestroy checks
                // canUseCamera before shutting it down.
                inactivityTimer = new InactivityTimer(this);

                initComponse();
                initValues();
            } else {
                setContentView(R.layout.activity_zxing_error);

                initComponse();

                TextView txt = (TextView) findViewById(R.id.error_txt);
                txt.setText("示例Erp没有摄像头权限");
            }
        } catch (Exception e) {
            canUseCamera = false;
            setContentView(R.layout.activity_zxing_error);

            initComponse();

            TextView txt = (TextView) findViewById(R.id.error_txt);
            txt.setText("示例Erp没有摄像头权限");
            e.printStackTrace();
        }
    }

    /**
     * onCreate checks the camera before the permission is answered; once it is granted the screen
     * is built again, so the check passes and the preview starts at resume.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && !canUseCamera && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recreate();
        }
    }

    /**
     * Looks up the title and back button in whichever layout was set; a layout without them would
     * throw NullPointerException here.
     */
    private void initComponse() {
        titleText = (TextView) findViewById(R.id.top_title);
        backBtn = findViewById(R.id.top_back_btn);

        backBtn.setOnClickListener(btnClick);

        titleText.setText("扫描信息");
    }

    private void initValues() {
        from = getIntent().getStringExtra("from");
        jsFun = getIntent().getStringExtra("jsFun");

        setSerUrl();
    }

    /**
     * Opens the default camera and releases it at once, leaving it free for CameraManager later.
     * Any exception, such as no camera, denied permission or a camera held elsewhere, yields
     * false.
     */
    public static boolean isCameraCanUse() {
        boolean canUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
        } catch (Exception e) {
            canUse = false;
        }
        if (canUse) {
            assert mCamera != null;
            mCamera.release();
        }
        return canUse;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (canUseCamera) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            // After a pause with the surface still alive, surfaceCreated will not fire again, so
            // the camera is opened directly; otherwise surfaceCreated opens it.
            if (hasSurface) {
                initCamera(surfaceHolder);
            } else {
                surfaceHolder.addCallback(this);
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
            // Null formats and a null character set are handed to each new CaptureActivityHandler
            // built after this resume.
            decodeFormats = null;
            characterSet = null;

            // The beep plays only in normal ringer mode; silent and vibrate modes suppress it,
            // while vibration stays on.
            playBeep = true;
            AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                playBeep = false;
            }
            initBeepSound();
            vibrate = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (canUseCamera) {
            // The handler stops before closeDriver so that no decode runs against a closed camera.
            // Clearing it lets initCamera build a fresh one on the next resume.
            if (handler != null) {
                handler.quitSynchronously();
                handler = null;
            }
            CameraManager.get().closeDriver();
        }
    }

    @Override
    protected void onDestroy() {
        if (canUseCamera) {
            inactivityTimer.shutdown();
        }
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    public void handleDecode(Result obj, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        String resultString = obj.getText();
        // Empty text shows a hint toast and then closes the screen, like the other paths.
        if (resultString.equals("")) {
            showToast("未检测到，请把焦点放在有的一维码或二维码位置!");
        } else {
            System.out.println("Result:" + resultString);
            // JavaScript caller: the result code is RESULT_OK without jsFun and 7 with one. For
            // example, jsFun "onScan" gives code 7 with the extras text and jsFun. The text is
            // also posted on the EventBus.
            if ("js".equals(from)) {
                Intent _intent = new Intent();
                _intent.putExtra("text", resultString);
                _intent.putExtra("jsFun", jsFun);
                setResult(jsFun == null || jsFun.isEmpty() ? Activity.RESULT_OK : 7, _intent);
                EventBus.getDefault().post(resultString);
            } else {
                // Login codes match anywhere in the text, not only at its start; the whole text is
                // URL-encoded into the query.
                if (resultString.indexOf("LOGIN:") >= 0) {
                    String logurl = MapiConfig.URL_ROOT + "/mobile/scan.aspx?from=Android&type=login&i=" + URLEncoder.encode(resultString);
                    // Marks the user agent by replacing each "Android" with the marker text; if
                    // the result still lacks the marker, it is appended without a space.
                    String UA = OtherUtils.getUserAgent(null).replace("Android", "JustErp Android");
                    if (UA.indexOf("JustErp Android") < 0) {
                        UA += "JustErp Android";
                    }
                    // Cookies are looked up under the http form of the root, so an https root
                    // shares the store of its http form.
                    String host = MapiConfig.URL_ROOT.replace("https", "http");

                    HttpUtils httpUtils = new HttpUtils(UA);
                    // A cache expiry of 0 keeps the POST from being answered out of cache.
                    httpUtils.configCurrentHttpCacheExpiry(0);
                    httpUtils.configCookieStore(CookieUtil.get(this, host));
                    // The request is asynchronous; the loading dialog shows from onStart until
                    // success or failure.
                    httpUtils.send(HttpRequest.HttpMethod.POST, logurl,
                            new RequestCallBack<String>() {
                                @Override
                                public void onStart() {
                                    DialogJst.startLoading(CaptureActivity.this);
                                }

                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    DebugLog.i("result=" + responseInfo.result);
                                    DialogJst.stopLoading();
                                    // A non-zero err_code shows its message. Without err_code, a
                                    // succeed value of 1 shows success. An err_code of 0, or any
                                    // other succeed value, shows nothing, and every parsed
                                    // response closes the screen.
                                    JSONObject json = JSONObject.parseObject(responseInfo.result);
                                    if (null != json.getInteger("err_code")) {
                                        if (!json.getInteger("err_code").equals(0)) {
                                            String msg = json.getString("err_message");
                                            showToast("提交登录失败！ " + msg);
                                        }
                                    } else if (null != json.getInteger("succeed")) {
                                        if (json.getInteger("succeed").equals(1)) {
                                            showToast("已成功提交登录！");
                                        }
                                    }
                                    finish();
                                    overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    // A network failure leaves the screen open and shows an error
                                    // dialog.
                                    DialogJst.stopLoading();
                                    DialogJst.showError(CaptureActivity.this, "服务器连接失败", 3);
                                }
                            });
                    // Skips the finish call below, so the screen stays open until the request
                    // callback ends it.
                    return;
                }
                //解决编码问题
                String BOM = "\ufeff";
                resultString = resultString.replace(BOM + "http", "http");
                if (resultString.toLowerCase().startsWith("http://")) {
                    DebugLog.e("包含了http://");
                }
                if (resultString.toLowerCase().startsWith("https://")) {
                    DebugLog.e("包含了https://");
                }

                // Text without an http or https scheme becomes an order-list search; for example,
                // "SO123" turns into URL_ROOT + "/mobile/h5/erp/order/list.aspx?search=SO123".
                if (!resultString.toLowerCase().startsWith("http://")
                        && !resultString.toLowerCase().startsWith("https://")) {
                    // 填充到搜索框
                    resultString = MapiConfig.URL_ROOT + "/mobile/h5/erp/order/list.aspx?search=" + resultString;
                }
                // The URL goes out twice: through the shared AppConfig state with message code 6,
                // and as the result extra with code 100.
                AppConfig.AT_MAIN_MSG = 6;
                AppConfig.data.putExtra("url", resultString);
                Intent intent = new Intent();
                intent.putExtra("url", resultString);
                setResult(100, intent);

            }
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Driver failures are swallowed. No handler is created then, so no decoding starts until a
     * later resume succeeds.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // The handler is built once per resume cycle; onPause clears it.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard prevents a second open if the callback repeats while the surface is already
        // known.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Reset so that the next onResume waits for the surface callback instead of opening the
        // camera on a destroyed surface.
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * Builds the player once and prepares it synchronously from the raw beep resource. An
     * IOException leaves mediaPlayer null, which playBeepSoundAndVibrate treats as no sound.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            // The hardware volume keys then control the music stream that the beep uses.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }

        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Vibrates on every decoded result, because vibrate is set true on each resume.
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

}
