/*
 * UI-thread half of DelayedShowTask for non-square layouts: it reveals the PK info, center icon,
 * progress and single layouts by the same rules as the square path, reading the panel and the
 * animate flag from the task.
 */
package com.galmeto.meshow.room.overlay;

import android.view.View;

import com.galmeto.kkcommon.util.ExecutableTask;

class ShowTaskFinish implements ExecutableTask {
    final DelayedShowTask task;

    ShowTaskFinish(DelayedShowTask task) {
        this.task = task;
    }

    @Override
    public void execute() {
        // The pkId check was made in DelayedShowTask before posting and is not repeated when this
        // runs.
        task.panel.mPkInfoLayout.setVisibility(View.VISIBLE);
        if (task.panel.mIsOneTypePk) {
            if (task.animate) {
                task.panel.updatePkView(true);
            } else {
                if(task.panel.pkType == 2){
                    task.panel.mCenterImg.setVisibility(View.VISIBLE);
                    task.panel.enlargeCenterIcon();
                }else{
                    task.panel.shrinkCenterIcon();
                }

                task.panel.mProgressLayout.setVisibility(View.VISIBLE);
                task.panel.setCenterIconImage();
                task.panel.mSingleLayout.setVisibility(View.VISIBLE);
            }
        } else{
            if(task.panel.pkType == 2){
                task.panel.mCenterImg.setVisibility(View.VISIBLE);
                task.panel.enlargeCenterIcon();
                task.panel.mProgressLayout.setVisibility(View.VISIBLE);
                task.panel.setCenterIconImage();
                task.panel.mSingleLayout.setVisibility(View.VISIBLE);
            }
        }


        // Type 2 repositions the PK region; every other type hides the top rank view.
        if(task.panel.pkType == 2){
            task.panel.updatePkRegionPos();
        }else{
            task.panel.mRankTop.setVisibility(View.GONE);
        }


        // The gift callback is told the gift panel closed, if one is set.
        if (this.task.panel.giftCallback != null) {
            this.task.panel.giftCallback.onGiftPanelClosed();
            return;
        }
    }
}
