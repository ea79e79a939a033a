/*
 * Builds the content of a full-screen popup that offers three levels to choose from. With type 1
 * it shows primary-level icons for levels 1, 7 and 12; with any other type it shows
 * secondary-level icons for levels 1, 3 and 5. The level passed in marks one option as selected.
 * Tapping an option moves the mark and reports that level to SettingListener, and the left button
 * asks the listener to close. getView inflates and wires the views once and returns the same view
 * on later calls; the other getters fix the size, offsets, background and animation.
 */
package com.galmeto.meshow.main.more;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class SettingPopup implements PopupContent, View.OnClickListener {
    private Context context;

    private View rootView;

    /**
     * Implemented by the owner of the popup: onPrimarySelected receives 1, 7 or 12,
     * onSecondarySelected receives 1, 3 or 5, and onCloseRequested fires from the left button. The
     * popup never closes itself.
     */
    public interface SettingListener {
        void onPrimarySelected(int level);

        void onSecondarySelected(int level);

        void onCloseRequested();
    }

    private SettingListener listener;

    private TextView titleText;
    private ImageView leftButton;
    private ImageView oneImage, twoImage, threeImage;
    private ImageView oneButton, twoButton, threeButton;
    private View oneLayout,twoLayout,threeLayout;

    /**
     * Only the value 1 selects the primary set; every other value selects the secondary set, both
     * for the title and icons and for which listener method is called.
     */
    private int type = 1;

    /**
     * Read only when the view is built; taps change the marks and call the listener but do not
     * update this field.
     */
    private int selectedLevel;

    public SettingPopup(Context context, int type, SettingListener listener, int selectedLevel) {
        this.context = context;
        this.type = type;
        this.listener = listener;
        this.selectedLevel = selectedLevel;
    }

    @Override
    public Drawable getBackground() {
        // A transparent background, so only the inflated layout itself is visible.
        return context.getResources().getDrawable(android.R.color.transparent);
    }

    @Override
    public int getOffsetX() {
        return 0;
    }

    @Override
    public View getView() {
        // Returns the cached view, so the title, icons and initial selection are applied only on
        // the first call.
        if (rootView != null) {
            return rootView;
        }
        rootView = LayoutInflater.from(context).inflate(R.layout.kk_im_setting_pop, null);
        titleText = rootView.findViewById(R.id.kk_title_text);
        leftButton = rootView.findViewById(com.galmeto.bangim.R.id.left_bt);

        if (type == 1) {
            titleText.setText(com.galmeto.bangim.R.string.kk_im_setting_pop_title1);
        } else {
            titleText.setText(com.galmeto.bangim.R.string.kk_im_setting_pop_title2);
        }

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instrumentation enter/exit calls wrap the listener call, as in onClick
                // below.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                listener.onCloseRequested();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        oneImage = rootView.findViewById(R.id.one_img);
        twoImage = rootView.findViewById(R.id.two_img);
        threeImage = rootView.findViewById(R.id.three_img);

        oneButton = rootView.findViewById(R.id.one_btn);
        twoButton = rootView.findViewById(R.id.two_btn);
        threeButton = rootView.findViewById(R.id.three_btn);
        if (type == 1) {
            oneImage.setImageResource(ResourceUtil.getPrimaryLevelIcon(1));
            twoImage.setImageResource(ResourceUtil.getPrimaryLevelIcon(7));
            threeImage.setImageResource(ResourceUtil.getPrimaryLevelIcon(12));
           // Only the matching option's mark is made visible; a level outside the set, such as 5
           // with type 1, marks nothing and leaves the layout's default visibility.
           switch (selectedLevel){
               case 1:
                   oneButton.setVisibility(View.VISIBLE);
                   break;
               case 7:
                     twoButton.setVisibility(View.VISIBLE);
                   break;
               case 12:
                   threeButton.setVisibility(View.VISIBLE);
                   break;
           }

        } else {
            oneImage.setImageResource(ResourceUtil.getSecondaryLevelIcon(1));
            twoImage.setImageResource(ResourceUtil.getSecondaryLevelIcon(3));
            threeImage.setImageResource(ResourceUtil.getSecondaryLevelIcon(5));
            switch (selectedLevel){
                case 1:
                    oneButton.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    twoButton.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    threeButton.setVisibility(View.VISIBLE);
                    break;
            }
        }

        oneLayout = rootView.findViewById(R.id.one_layout);
        twoLayout = rootView.findViewById(R.id.two_layout);
        threeLayout = rootView.findViewById(R.id.three_layout);

        // All three rows share this object's onClick, which tells them apart by view id.
        oneLayout.setOnClickListener(this);
        twoLayout.setOnClickListener(this);
        threeLayout.setOnClickListener(this);

        return rootView;
    }

    @Override
    public int getWidth() {
        // Both width and height are MATCH_PARENT, so together with zero offsets the popup covers
        // its parent.
        return FrameLayout.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return FrameLayout.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getOffsetY() {
        return 0;
    }

    @Override
    public int getAnimationStyle() {
        return com.galmeto.bangim.R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public boolean isOutsideTouchable() {
        // Returns false, so touches outside the content are not treated as outside touches and do
        // not close the popup.
        return false;
    }

    @Override
    public void release() {

    }

    /**
     * Each branch shows exactly one mark and hides the other two, then reports that row's level
     * for the current type. For example, with type 2 the third row reports onSecondarySelected(5).
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        int id = view.getId();
        if (id == R.id.one_layout) {
            oneButton.setVisibility(View.VISIBLE);
            twoButton.setVisibility(View.GONE);
            threeButton.setVisibility(View.GONE);
            if (type == 1) {
                listener.onPrimarySelected(1);
            } else {
                listener.onSecondarySelected(1);
            }
        } else if (id == R.id.three_layout) {
            oneButton.setVisibility(View.GONE);
            twoButton.setVisibility(View.GONE);
            threeButton.setVisibility(View.VISIBLE);
            if (type == 1) {
                listener.onPrimarySelected(12);
            } else {
                listener.onSecondarySelected(5);
            }
        } else if (id == R.id.two_layout) {
            oneButton.setVisibility(View.GONE);
            twoButton.setVisibility(View.VISIBLE);
            threeButton.setVisibility(View.GONE);
            if (type == 1) {
                listener.onPrimarySelected(7);
            } else {
                listener.onSecondarySelected(3);
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
