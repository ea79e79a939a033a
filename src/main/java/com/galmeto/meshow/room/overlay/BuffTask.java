/*
 * Shows the two PK buff sets on a PkPropsView. While that view's prop list is null or empty, it
 * instead parks itself as the view's pendingCallback, and onRankListUpdate shows the buffs once
 * props arrive.
 */
package com.galmeto.meshow.room.overlay;

import com.galmeto.kkcommon.struct.PkBuffInfo;

class BuffTask implements Runnable {
    final PkPropsView pkPropsView;
    final PkBuffInfo buffA;
    final PkBuffInfo buffB;
    BuffTask(PkPropsView pkPropsView, PkBuffInfo buffA, PkBuffInfo buffB) {
        this.pkPropsView = pkPropsView;
        this.buffA = buffA;
        this.buffB = buffB;
    }
    @Override
    public void run() {
        if (pkPropsView.propList == null || pkPropsView.propList.size() == 0) {
            // Only one task is parked; a later BuffTask replaces an earlier one.
            pkPropsView.pendingCallback = new ExecuteCallback(this);
        } else {
            if (buffA != null) {
                pkPropsView.showBuffs(buffA);
            }
            if (buffB != null) {
                pkPropsView.showBuffs(buffB);
            }
        }
    }
}
