// Stand-in for MagicIndicator's colour-changing title (the library is not served by the
// registry): the colour switches when the page is selected, without the scroll blend.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;

public class ColorTransitionPagerTitleView extends SimplePagerTitleView {

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
    }
}
