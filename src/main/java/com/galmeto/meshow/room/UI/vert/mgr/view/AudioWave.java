/*
 * A ring-wave view built on DateWave. startWave builds three stroked rings and starts one
 * animation for each ring, and setCicleGender recolours the centre circle and any rings that
 * already exist. setSize derives the radius and a padded view box. The inherited waveStarted and
 * animSet flags make a repeated startWave return before it rebuilds the rings.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.room.UI.vert.mgr.date.DateWave;

public class AudioWave extends DateWave {

    // 换算结果未被使用
    static {
        AppUtil.dpToPx(110.0F);
    }

    private int color = android.graphics.Color.TRANSPARENT;

    public AudioWave(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 开始波纹扩散
     */
    public void startWave() {
        // Message 10 is removed before the started checks, so it is cancelled even when the rings
        // are already running.
        if (waveHandler != null)
            waveHandler.removeMessages(10);
        if (waveStarted == true)
            return;
        if (animSet == true)
            return;
        waves.clear();
        for (int i = 0; i < 3; i++) {
            Wave wave = new Wave();
            Paint mpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // color stays 0 until setCicleGender runs, so rings built before that get the fixed
            // default, the same value that gender 1 sets.
            if (color != 0)
                mpaint.setColor(color);
            else
                mpaint.setColor(android.graphics.Color.parseColor("#2ABDFF"));
            mpaint.setStrokeWidth(strokeWidth);
            mpaint.setStyle(Paint.Style.STROKE);
            wave.paint = mpaint;
            wave.radius = radius;
            waves.add(wave);
            startAnim(i);
        }
        animSet = true;
        waveStarted = true;
    }

    /**
     * 设置性别
     */
    @Override
    public void setCicleGender(int gender) {
        // Any gender other than 1 takes the second colour; it is kept in color so that rings built
        // by a later startWave match.
        color = android.graphics.Color.parseColor(gender == 1 ? "#2ABDFF" : "#FF2A7C");
        circlePaint.setColor(color);
        for (DateWave.Wave waver : waves) {
            waver.paint.setColor(color);
        }
        invalidate();
    }

    /**
     * 设置尺寸
     */
    @Override
    public void setSize(int size) {
        this.size = size;
        radius = size / 2;
        // The box adds 50dp to the size, so padding is half of that on each side: size 100 with
        // dpToPx(50) = 150 gives viewWidth 250 and padding 75.
        viewWidth = this.size + AppUtil.dpToPx(50.0F);
        viewHeight = this.size + AppUtil.dpToPx(50.0F);
        padding = (int) ((viewWidth - this.size) / 2f);
    }

}
