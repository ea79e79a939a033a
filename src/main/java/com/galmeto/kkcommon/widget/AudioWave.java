/*
 * Draws a sound-wave effect of three expanding stroke rings on its base wave view, in a default
 * blue or a chosen color. The size and layout setters fill in the base class's geometry fields.
 * startWave builds the rings and starts one animator per ring.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.galmeto.kkcommon.util.AppUtil;

/**
 * 声波动画
 */
public class AudioWave extends DateWave {

    /**
     * Zero means no color has been chosen, so startWave uses the default blue; a color whose value
     * is 0 cannot be selected this way.
     */
    private int paintColor = 0;

    static {
        AppUtil.dpToPx(110.0F);
    }

    public AudioWave(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setLayout(int diameter, int offsetX, int topGap) {
        setSize(diameter);
        this.offsetX = AppUtil.dpToPx(offsetX);
        this.topGap = AppUtil.dpToPx(topGap);

        // Only diameter is used as given; offsetX and topGap are converted from dp first. With
        // diameter 100 and offsetX 10 dp at density 2, the width is 20 * 2 + 100 = 140.
        viewWidth = this.offsetX * 2 + this.diameter;// 控件布局的宽度，实际上 offsetX 只赋值了一边的，这里是第一边的 2倍
        viewHeight = this.diameter + this.topGap * 2;
    }


    @Override
    public void startWave() {
        if (handler != null) {
            // Pending message 10 is removed even when the call then returns because the wave is
            // already running.
            handler.removeMessages(10);
        }

        if (animating) {
            return;
        }

        if (running) {
            return;
        }

        // 初始化三个圆圈
        waves.clear();
        for (int i = 0; i < 3; i++) {
            WaveRing waveRing = new WaveRing();
            Paint waveRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            if (this.paintColor != 0) {
                waveRingPaint.setColor(paintColor);
            } else {
                waveRingPaint.setColor(Color.parseColor("#2ABDFF"));
            }
            waveRingPaint.setStrokeWidth(strokeWidth);
            waveRingPaint.setStyle(Paint.Style.STROKE);
            waveRing.paint = waveRingPaint;
            waveRing.radius = radius;
            waves.add(waveRing);
            startAnimator(i);// 开启 3个圈的动画
        }
        running = true;
        animating = true;
    }

    /**
     * 设置波圈的颜色
     *
     * @param ringType
     */
    @Override
    public void setCicleGender(int ringType) {
        // Type 1 selects blue and any other value selects pink; rings that already exist are
        // recolored at once.
        paintColor = Color.parseColor(ringType == 1 ? "#2ABDFF" : "#FF2A7C");
        paint.setColor(paintColor);

        for (int i = 0; i < waves.size(); i++) {
            waves.get(i).paint.setColor(paintColor);
        }
        invalidate();
    }

    public void setPaintColor(int color) {
        // Only stores the color, so existing rings keep theirs until the next startWave, unlike
        // setWaveColor.
        this.paintColor = color;
    }

    @Override
    public void setSize(int size) {
        this.diameter = size;
        radius = diameter / 2;
        // Adds 50 dp of extra width and height, split evenly by offsetX: a size of 200 at density
        // 2 gives 300 and an offset of 50.
        viewWidth = this.diameter + AppUtil.dpToPx(50);
        viewHeight = this.diameter + AppUtil.dpToPx(50);
        offsetX = (int) ((viewWidth - this.diameter) / 2.0f);
    }


    public void setWaveColor(int color) {
        paintColor = color;
        paint.setColor(paintColor);
        for (int i = 0; i < waves.size(); i++) {
            waves.get(i).paint.setColor(paintColor);
        }
        invalidate();
    }
}
