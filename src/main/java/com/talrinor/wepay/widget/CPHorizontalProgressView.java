/*
 * Draws an endless progress bar: a 2 dp high strip across the view with a light bitmap sliding
 * from left to right. Each frame moves the bitmap 3 px and asks for another frame, and once the
 * bitmap passes the right edge it starts again at 0.
 */
package com.talrinor.wepay.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talrinor.wepay.R;

/**
 * 自定义横向进度条
 */
public class CPHorizontalProgressView extends View {
    private Paint paint = new Paint();
    float offset = 0;
    private float viewRight;
    private Bitmap loadingBitmap;
    private float density;

    public CPHorizontalProgressView(Context context, AttributeSet attr) {
        super(context, attr);
        //加载光点图片
        loadingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wepay_loading_light);
        //屏幕像素密度
        density = getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        viewRight = getRight();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.wepay_bg_horizontal_progress));
        // The strip reaches 1 dp above and below the vertical centre, for example 3 px each way at
        // density 3.
        RectF rect = new RectF(0, getHeight() / 2 - 1 * density, viewRight, getHeight() / 2 + 1 * density);
        canvas.drawRect(rect, paint);
        paint.setColor(0xFFFFFF00);
        if (offset < viewRight) {
            canvas.drawBitmap(loadingBitmap, offset, getHeight() / 2 - loadingBitmap.getHeight() / 2, null);
            offset += 3.0f;
        } else {
            // This frame draws no bitmap, and the next frame starts again from the left edge.
            offset = 0;
        }
        // Asking for a redraw from every onDraw keeps the animation running for as long as the
        // view is drawn.
        postInvalidateDelayed(1);
    }
}
