// Stand-in for MagicIndicator's indicator interface (the library is not served by the registry):
// the line under the titles, told where the titles stand and which page is shown.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** The bounds of each title view, in the navigator's coordinates, in page order. */
    void onPositionDataProvide(List<Rect> titleBounds);
}
