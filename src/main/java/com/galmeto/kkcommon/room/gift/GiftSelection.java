/*
 * Process-wide singleton holding the user's current gift choice: the selected gift with its combo
 * index and count, a saved pending copy of those, the chosen room members and a quantity.
 * savePending and applyPending move the choice between the current and pending fields. reset
 * clears both, along with the member list.
 */
package com.galmeto.kkcommon.room.gift;

import com.galmeto.kkcommon.struct.RoomMember;

import java.util.ArrayList;

public class GiftSelection {

    public Gift currentGift;
    /** The gift the room sent last (the pre-gift and gift-guide sends). */
    public Gift lastGift;
    public int comboIndex = 0;
    public int comboCount = 0;

    public RoomMember selectedInfo = new RoomMember();

    public int selectedId = -1;
    public int pendingIndex = 0;
    public Gift pendingGift;

    private static volatile GiftSelection instance;

    /**
     * Double-checked locking: the volatile field keeps a second thread from seeing a partly built
     * instance.
     */
    public static GiftSelection getInstance() {
        if (instance == null) {
            synchronized (GiftSelection.class) {
                if (instance == null) {
                    instance = new GiftSelection();
                }
            }
        }
        return instance;
    }

    public void reset() {
        this.currentGift = null;
        this.comboCount = 0;
        this.comboIndex = 0;
        this.pendingGift = null;

        this.selectedId = -1;
        this.pendingIndex = 0;

        this.selectedInfo = new RoomMember();

        infoList.clear();
    }

    public void clearCurrent() {
        this.currentGift = null;
        this.comboCount = 0;
        this.comboIndex = 0;
    }

    public void applyPending() {
        if (this.pendingGift != null) {
            this.currentGift = this.pendingGift;
        }

        if (this.pendingIndex >= 0) {
            this.comboIndex = this.pendingIndex;
        }

        // selectedId holds the comboCount saved by savePending. The -1 set by reset means nothing
        // is saved, so comboCount is left as it is.
        if (this.selectedId >= 0) {
            this.comboCount = this.selectedId;
        }
    }

    public void savePending() {
        this.pendingGift = this.currentGift;
        this.pendingIndex = this.comboIndex;
        this.selectedId = this.comboCount;
    }

    public ArrayList<RoomMember> infoList = new ArrayList<RoomMember>();
    public int quantity = 1;
}
