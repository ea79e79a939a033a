/*
 * Shows the PK info of a PkPanel once a PK exists: with a square layout it updates the views right
 * away, otherwise it posts ShowTaskFinish, which repeats the same steps, to the UI thread.
 */
package com.galmeto.meshow.room.overlay;

import android.view.View;

import com.galmeto.kkcommon.util.ExecutableTask;

class DelayedShowTask implements Runnable {
    final PkPanel panel;
    final boolean animate;

    DelayedShowTask(PkPanel panel, boolean animate) {
        this.panel = panel;
        this.animate = animate;
    }

    @Override
    public void run() {
        // A pkId of zero or below means no PK is active, so nothing is shown.
        if (panel.pkId <= 0) {
            return;
        }

        if (panel.isSquareLayout()) {
            panel.mPkInfoLayout.setVisibility(View.VISIBLE);
            // For a one-type PK with animate set, updatePkView does the showing; otherwise type 2
            // enlarges a visible center icon and other types shrink it before the progress and
            // single layouts appear.
            if (panel.mIsOneTypePk) {
                if (animate) {
                    panel.updatePkView(true);
                } else {
                    if(panel.pkType == 2){
                        panel.mCenterImg.setVisibility(View.VISIBLE);
                        panel.enlargeCenterIcon();
                    }else{
                        panel.shrinkCenterIcon();
                    }

                    panel.mProgressLayout.setVisibility(View.VISIBLE);
                    panel.setCenterIconImage();
                    panel.mSingleLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // Other PKs show the center, progress and single views only for type 2.
                if(panel.pkType == 2){
                    panel.mCenterImg.setVisibility(View.VISIBLE);
                    panel.enlargeCenterIcon();
                    panel.mProgressLayout.setVisibility(View.VISIBLE);
                    panel.setCenterIconImage();
                    panel.mSingleLayout.setVisibility(View.VISIBLE);
                }
            }

            if(panel.pkType == 2){
                panel.updatePkRegionPos();
            }else{
                panel.mRankTop.setVisibility(View.GONE);
            }


            if (panel.giftCallback != null) {
                panel.giftCallback.onGiftPanelClosed();
            }
        } else {
            ExecutableTask showAction = new ShowTaskFinish(this);
            panel.runOnUiThread(showAction);
        }
    }
}
