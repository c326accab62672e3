/*
 * Draws the stored Proxy_origin string once as a half-transparent gray watermark, centred and
 * rotated about the view's centre. The text is read from JustSP on every draw, so a new value
 * appears on the next redraw.
 */
package com.tortarel.JustErp.lib.logic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

/**
 * 水印 view
 */
public class WatermarkView extends View {

    // 画笔
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // 要画的路径
    private Path path = new Path();
    // 默认文本
    private String watermarkText = "Watermark";
    // 文本大小
    private float textSize = 100;
    // 文本旋转的角度
    private float textRotationDegrees = -45;

    public WatermarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public WatermarkView(Context context) {
        this(context,null);
        init();
    }

    private void init() {
        paint.setColor(0x80CCCCCC);
        paint.setTextSize(textSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 获取View本身的宽和高
        int width = getWidth();
        int height = getHeight();

        // 利用Canvas来画图
        canvas.save();

        // 计算文本居中的坐标
        int textX = (width - (int) paint.measureText(JustSP.get().getString("Proxy_origin"))) / 2;
        int textY =  height / 2 ;

        // 设置旋转角度和文本位置
        canvas.rotate(textRotationDegrees, width / 2.0F, height / 2.0F);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(JustSP.get().getString("Proxy_origin"), textX, textY, paint);

        canvas.restore();
    }
}
