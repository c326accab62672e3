/*
 * Draws the scanner overlay from the frame rectangle that CameraManager.get() supplies on each
 * draw, so the mask, corners and scan line always follow the camera's current framing rectangle.
 * onDraw paints one frame and then asks for its own redraw, which keeps the scan line moving for
 * as long as the view is drawn. drawViewfinder redraws the whole view. The scan line position is
 * the only state kept between draws.
 */
package com.tortarel.JustErp.lib.logic.util.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.tortarel.JustErp.lib.logic.util.zxing.camera.CameraManager;

/**
 * Drawn over the camera preview: darkens everything outside the aiming square, marks its corners
 * and runs a scan line through it.
 */
public final class ViewfinderView extends View {

    /**
     * Delay before the next redraw, so the scan line gets a new position about fifty times a
     * second.
     */
    private static final long ANIMATION_DELAY = 20L;
    /**
     * ARGB colour: the high byte 0x60 makes the black mask partly transparent, so the preview
     * still shows through.
     */
    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = Color.GREEN;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts at -1, below any frame top, so the first draw moves the line to the top of the frame.
     */
    private int scanLineTop = -1;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CameraManager manager = CameraManager.get();
        // Nothing is drawn until the camera manager exists, and no redraw is scheduled either.
        if (manager == null) return;
        Rect frame = manager.getFramingRect();
        int width = getWidth();
        int height = getHeight();

        // Four bands cover everything outside the frame: the full-width top and bottom bands, plus
        // left and right strips only as tall as the frame, so no area is painted twice.
        paint.setColor(MASK_COLOR);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(FRAME_COLOR);
        // Corner arms are a tenth of the frame width; a 600 px wide frame gets 60 px arms that are
        // 6 px thick.
        int corner = frame.width() / 10;
        int thick = 6;
        canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thick, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + corner, paint);
        canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thick, paint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + corner, paint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + corner, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thick, frame.bottom, paint);
        canvas.drawRect(frame.right - corner, frame.bottom - thick, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thick, frame.bottom - corner, frame.right, frame.bottom, paint);

        // The line moves down 5 px each frame (with top 100: 100, 105, 110, ...) and goes back to
        // the top once it is within 4 px of the bottom.
        if (scanLineTop < frame.top || scanLineTop >= frame.bottom - 4) {
            scanLineTop = frame.top;
        } else {
            scanLineTop += 5;
        }
        canvas.drawRect(frame.left + thick, scanLineTop, frame.right - thick, scanLineTop + 3, paint);

        // Only the frame area is invalidated, so the mask outside it is not redrawn on each tick.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    /** Redraws the viewfinder (e.g. when scanning starts again). */
    public void drawViewfinder() {
        invalidate();
    }
}
