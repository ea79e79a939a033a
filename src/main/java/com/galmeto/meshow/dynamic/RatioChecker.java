/*
 * Accepts only landscape sizes whose width-to-height ratio, taken as a truncated percentage, lies
 * from 160 to 200.
 */
package com.galmeto.meshow.dynamic;

public class RatioChecker {

    public static boolean isRatioInRange(int width, int height) {
        if (width < height) {
            return false;
        }

        // Example: 1920x1080 gives 177 and passes; 2000x999 gives 200.2, which truncates to 200
        // and also passes.
        int ratioPercent = (int) (width / (double) height * 100);
        return ratioPercent <= 200 && ratioPercent >= 160;
    }

}
