/*
 * Fills an SVGA animation with a round number built from digit images and a text giving a
 * start-to-end date range. draw turns roundCount into up to two drawable ids and sets them on
 * position0 and position1. It then formats both times with AppUtil.formatMonthDay into the
 * kk_pk_season_range string, logs the values, and registers a drawer that paints that string on
 * position2.
 */
package com.galmeto.meshow.room.svga.overlay;

import android.graphics.Paint;
import android.text.TextPaint;

import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;
import com.opensource.svgaplayer.SVGADrawable;
import com.paytm.pgsdk.PaytmLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 对战赛季轮次标识动画
 */

public class PkSeasonOverlay implements Consumer {
    private static final String TAG = "e";
    private int roundCount;
    private long startTime;
    private long endTime;
    private TextPaint textPaint;
    public PkSeasonOverlay(int roundCount, long startTime, long endTime) {
        this.roundCount = roundCount;
        this.startTime = startTime;
        this.endTime = endTime;
        textPaint = new TextPaint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(30f);
        textPaint.setColor(ResourceUtil.getColor(R.color.kk_ffffff));
    }

    /**
     * Splits 0 to 99 into digit ids, tens first: 7 gives [id of 7], and 42 gives tens 4 and ones
     * 2, so [id of 4, id of 2]. Negative counts and counts of 100 or more return an empty list, so
     * no digit is drawn.
     */
    private List<Integer> toDigitResIds(int count) {
        List<Integer> list = new ArrayList<>();
        if (count < 0) {
            return list;
        } else if (count < 10) {
            list.add(digitToResId(count));
        } else if (count < 100) {
            int tens = count / 10;
            int ones = count % 10;
            list.add(digitToResId(tens));
            list.add(digitToResId(ones));
        }
        return list;
    }

    /**
     * Maps one digit from 0 to 9 to its drawable; any other value gives 0, which toDigitResIds
     * never triggers because it passes only single digits.
     */
    private int digitToResId(int digit) {
        switch (digit) {
            case 0:
                return R.drawable.kk_pk_season_round_num_0;
            case 1:
                return R.drawable.kk_pk_season_round_num_1;
            case 2:
                return R.drawable.kk_pk_season_round_num_2;
            case 3:
                return R.drawable.kk_pk_season_round_num_3;
            case 4:
                return R.drawable.kk_pk_season_round_num_4;
            case 5:
                return R.drawable.kk_pk_season_round_num_5;
            case 6:
                return R.drawable.kk_pk_season_round_num_6;
            case 7:
                return R.drawable.kk_pk_season_round_num_7;
            case 8:
                return R.drawable.kk_pk_season_round_num_8;
            case 9:
                return R.drawable.kk_pk_season_round_num_9;
            default:
                return 0;
        }
    }

    @Override
    public void accept(Object o) {
        draw((SVGADrawable) o);
    }

    public void draw(SVGADrawable entity) {
        List<Integer> roundNumResIds = toDigitResIds(roundCount);
        if (roundNumResIds != null && roundNumResIds.size() > 0) {
            entity.getDynamicItem().setDynamicImage(AppUtil.decodeResourceBitmap(roundNumResIds.get(0)), "position0");

            // position1 is set only for two-digit rounds, so a round below 10 leaves that slot
            // untouched.
            if (roundNumResIds.size() > 1) {
                entity.getDynamicItem().setDynamicImage(AppUtil.decodeResourceBitmap(roundNumResIds.get(1)), "position1");
            }
        }

        // Built once and captured by the drawer lambda, so each redraw paints the same text
        // without formatting again.
        final String timeRangeStr = AppUtil.getFormattedString(R.string.kk_pk_season_range,
                AppUtil.formatMonthDay(startTime), AppUtil.formatMonthDay(endTime));

        PaytmLog.debug(TAG, "invoke roundCount = " + roundCount + " roundNumResIds.size() = " + roundNumResIds.size() + " timeRangeStr = " + timeRangeStr);
        entity.getDynamicItem().setDynamicDrawer((canvas, integer) -> {
            // With center alignment, x 90 is the horizontal middle of the text and y 25 is its
            // baseline, in the slot's canvas; the paint is 30 pixels.
            canvas.drawText(timeRangeStr, 90f, 25f, textPaint);
            return false;
        }, "position2");
    }
}
