/*
 * Animates a rotation around the Y axis about a fixed point while moving the view along Z, for
 * flip effects. initialize creates the Camera that applyTransformation then uses on every frame to
 * build the transformation matrix.
 */
package com.talrinor.wepay.widget.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 立体翻转动画
 * 
 */
public final class Rotate3dAnimation extends Animation
{
    // 中心点
    private final float centerX;

    private final float centerY;

    // 起始角度
    private final float fromDegrees;
    // 结束角度
    private final float toDegrees;
    // 是否需要完成中间部分的翻转
    private final boolean reverse;
    // 在Z轴上纵深
    private final float depth;
    // 相机
    private Camera camera;

    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, boolean reverse)
    {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        // Fixed Z travel of 310 units, spread over the animation by interpolatedTime.
        this.depth = 0.31f * 1000;// 设置缩放的Z轴的纵深 为（0.31*1000）
        this.reverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight)
    {
        super.initialize(width, height, parentWidth, parentHeight);
        // The camera exists only after initialize, which the animation framework calls before any
        // frame is applied.
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        // Angle around the y-axis of the rotation at the given time, in degrees.
        // 根据当前时间内插计算当前角度,角度从设定的起始角度变化到结束角度
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        float centerX = this.centerX;
        float centerY = this.centerY;
        Camera camera = this.camera;

        final Matrix matrix = t.getMatrix();

        camera.save();
        // 根据时间内插来计算Z轴深度需要改变到当前多少
        if (reverse)// 是否完成中间部分 true 中间部分 false 后半部分
        {
            // reverse true moves Z from 0 up to 310 and false from 310 back to 0; at
            // interpolatedTime 0.5 both give 155, while a 0 to 90 rotation sits at 45 degrees.
            camera.translate(0.0f, 0.0f, depth * interpolatedTime);
        } else
        {
            camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));
        }
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        // Restoring keeps camera changes from piling up across frames.
        camera.restore();

        // Moving the pivot to the origin before and back after makes rotation act around (centerX,
        // centerY) rather than the top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
