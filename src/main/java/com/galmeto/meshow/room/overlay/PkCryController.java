/*
 * Drives a cry animation view that is inflated once from a ViewStub in the constructor, plus a
 * confirmation popup shown after the animation. If the stub is not found, cryAnimView stays null
 * and every show method returns without effect. A per-user flag in CommonSetting decides the flow.
 * If the flag is not yet saved, the animation's finish action is replaced by the clear-cry dialog,
 * and the caller's action runs only when the user confirms. Showing the dialog saves the flag, so
 * later animations for that user call the finish action directly.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.callback.Action;
import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.view.PkHelpActorAnimView;
import com.galmeto.meshow.room.poplayout.PkHelpActorPop;

public class PkCryController {
    private PkHelpActorAnimView cryAnimView;
    private PkHelpActorPop popLayout;
    private Context context;
    private View rootView;
    /**
     * Shared popup host; hide and both dialog buttons dismiss it, and with a null popup no dialog
     * can be shown.
     */
    private PopupLayer popup;

    public PkCryController(Context context, View rootView, PopupLayer popup) {
        this.context = context;
        this.rootView = rootView;
        this.popup = popup;
        initPkCryLayout();
    }

    private void initPkCryLayout() {
        // A ViewStub is replaced by its layout when inflated, so looking it up on an already
        // inflated rootView returns null and cryAnimView is not set.
        ViewStub viewStub = rootView.findViewById(R.id.stup_pk_cry_layout);
        if(viewStub != null) {
            viewStub.inflate();
            cryAnimView = rootView.findViewById(R.id.pk_cry_anim_v);
        }
    }

    private boolean isLayoutReady() {
        return this.cryAnimView != null;
    }

    public void hide() {
        if (popup != null && popup.isShowing()) popup.dismiss();
        if (cryAnimView != null) cryAnimView.hide();
    }

    public void pause() {
        if (cryAnimView == null) {
            return;
        }
        cryAnimView.pause();
    }

    public void showCryAnim(long userId, Action onFinish) {
        if (!isLayoutReady()) return;
        // The flag is keyed by the current user's id as a string. Once it is saved, onFinish is
        // passed straight to the animation.
        if (CommonSetting.getInstance().isPkHelpActorSaved(String.valueOf(CommonSetting.getInstance().getUserId()))) {
            cryAnimView.showCryAnim(userId, onFinish);
        } else {
            // Before the flag is saved, onFinish is deferred to the dialog and runs only through
            // its confirm button.
            cryAnimView.showCryAnim(userId, () -> showClearCryDialog(onFinish));
        }
    }

    public void showCryAnimWithProps(long userId, String giftName, int giftCount, String imageUrl, Consumer aniPlayFinishedCallback) {
        if (!isLayoutReady()) return;
        cryAnimView.showCryAnimWithProps(userId, giftName, giftCount, imageUrl, aniPlayFinishedCallback);

    }

    /**
     * The pop layout is created once and reused. The flag is saved as soon as the dialog shows, so
     * it appears once per user whichever button is pressed.
     */
    public void showClearCryDialog(Action onClear) {
        if (popup == null) return;
        if (popLayout == null) {
            popLayout = new PkHelpActorPop(context);
        }
        popup.setContent(popLayout);
        popup.show();
        CommonSetting.getInstance().savePkHelpActorList(String.valueOf(CommonSetting.getInstance().getUserId()));
        // Cancel only dismisses and reports; confirm dismisses, runs onClear and reports. clickId
        // is not used.
        popLayout.setCallback(new DismissListener() {
            @Override
            public void onDismiss() {
                popup.dismiss();
                EventReporter.report("pkProps_clearCry_page", "clearCry_alert_cancel_click");
            }

            @Override
            public void onSelected(long clickId) {
                popup.dismiss();
                NullSafe.ifPresent(onClear, action -> onClear.run());
                EventReporter.report("pkProps_clearCry_page", "clearCry_alert_sure_click");
            }
        });
    }

    /**
     * Uses the same flag gating as showCryAnim, but plays the view's alternate animation.
     */
    public void showCryAnimAlt(long userId, Action onFinish) {
        if (!isLayoutReady()) return;
        if (CommonSetting.getInstance().isPkHelpActorSaved(String.valueOf(CommonSetting.getInstance().getUserId()))) {
            cryAnimView.showCryAnimAlt(userId, onFinish);
        } else {
            cryAnimView.showCryAnimAlt(userId, () -> showClearCryDialog(onFinish));
        }
    }

    /**
     * Passes straight through like showCryAnimWithProps, with no dialog gating; it does nothing
     * until the layout is ready.
     */
    public void showCryAnimWithPropsAlt(long userId, String giftName, int giftCount, String imageUrl, Consumer aniPlayFinishedCallback) {
        if (!isLayoutReady()) return;
        cryAnimView.showCryAnimWithPropsAlt(userId, giftName, giftCount, imageUrl, aniPlayFinishedCallback);
    }
}
