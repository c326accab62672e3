/*
 * Drives a decode loop between the main thread and a private decode thread. Construction starts
 * the preview, asks for one frame and starts the autofocus cycle, so CameraManager must already be
 * opened on a surface. Each frame is decoded off the main thread and the outcome is posted back as
 * a message. A miss asks for the next frame and a hit ends the loop. The running flag, cleared on
 * success or by quitSynchronously, makes handleMessage drop every later message.
 */
package com.tortarel.JustErp.lib.logic.util.zxing.decoding;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.graphics.Point;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.logic.util.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the scan loop of CaptureActivity: starts the preview, decodes preview frames one by one on
 * a decode thread and hands the first barcode found to activity.handleDecode on the UI thread.
 */
public final class CaptureActivityHandler extends Handler {

    private static final int MSG_DECODE_SUCCEEDED = 1;
    private static final int MSG_DECODE_FAILED = 2;
    private static final int MSG_AUTO_FOCUS = 3;
    /**
     * Delay from the end of one autofocus to the next request.
     */
    private static final long AUTO_FOCUS_INTERVAL = 1500L;

    private final CaptureActivity activity;
    /**
     * One reader is reused for every frame; only decode uses it, and that runs on the single
     * decode thread.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private boolean running;

    public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        // Bound to the main looper, so handleMessage and activity.handleDecode run on the UI
        // thread whatever thread builds this handler.
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // With no formats given the reader tries its defaults; an empty vector counts as none.
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        running = true;
        // The preview must run before requestDecode, because CameraManager registers the frame
        // callback only while previewing. In the other order the first request would be dropped
        // and the loop would never start.
        CameraManager.get().startPreview();
        requestDecode();
        sendEmptyMessage(MSG_AUTO_FOCUS);
    }

    private void requestDecode() {
        CameraManager.get().requestPreviewFrame(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, Camera camera) {
                // Read for each frame. If the camera has been closed meanwhile, size is null and
                // the frame is reported as failed.
                final Point size = CameraManager.get().getPreviewSize();
                if (data == null || size == null) {
                    sendEmptyMessage(MSG_DECODE_FAILED);
                    return;
                }
                // Decoding is handed to the decode thread so the slow work does not run inside the
                // camera callback.
                decodeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        decode(data, size.x, size.y);
                    }
                });
            }
        });
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            // Passes the whole frame, not just the framing square: crop origin 0,0, full width by
            // height, not mirrored, in the camera's landscape orientation.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            // nothing found in this frame
        } finally {
            // Clears the state that decodeWithState keeps, so the next frame starts fresh whether
            // this one decoded or threw.
            reader.reset();
        }
        if (result != null) {
            // Sent to this handler, which brings the result back to the main thread.
            obtainMessage(MSG_DECODE_SUCCEEDED, result).sendToTarget();
        } else {
            sendEmptyMessage(MSG_DECODE_FAILED);
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) return;
        switch (message.what) {
            case MSG_DECODE_SUCCEEDED:
                // Cleared before the callback so that any queued failure or focus message is
                // ignored and no further frames are requested.
                running = false;
                activity.handleDecode((Result) message.obj, null);
                break;
            case MSG_DECODE_FAILED:
                // Only one frame is in flight at a time: the next is requested only after the last
                // one failed, so frames never pile up on the decode thread.
                requestDecode();
                break;
            case MSG_AUTO_FOCUS:
                CameraManager.get().requestAutoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        // Rescheduled from the focus callback whatever its outcome, so focusing
                        // repeats 1.5 s after each attempt ends. If autoFocus throws or the
                        // preview has stopped, no callback comes and the cycle ends.
                        sendEmptyMessageDelayed(MSG_AUTO_FOCUS, AUTO_FOCUS_INTERVAL);
                    }
                });
                break;
            default:
                break;
        }
    }

    /** Stops the preview and the decode thread and drops pending results. */
    public void quitSynchronously() {
        // Cleared first so that messages already in flight are ignored by handleMessage.
        running = false;
        CameraManager.get().stopPreview();
        // quit drops decode tasks that have not started; join waits up to 500 ms for one already
        // running.
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        // Removes queued messages so none remain in the main looper after shutdown, even though
        // running already blocks them.
        removeMessages(MSG_DECODE_SUCCEEDED);
        removeMessages(MSG_DECODE_FAILED);
        removeMessages(MSG_AUTO_FOCUS);
    }
}
