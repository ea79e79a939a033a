/*
 * Wraps another AudiencePresenter and forwards each call to it with the same arguments. A subclass
 * overrides only the calls it handles itself and can still reach presenter for the rest. A method
 * added to AudiencePresenter is forwarded only if a method for it is also added here.
 */
package com.galmeto.meshow.room.ui.fragment2.overlay;

import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.meshow.room.overlay.AudiencePresenter;

/**
 * Passes every AudiencePresenter call on to the room's own presenter; a room overrides the calls
 * it handles itself (a mic room, the audience's mic toggle).
 */
public class AudienceWrapper implements AudiencePresenter {

    /**
     * Receives every call a subclass does not override. It is set once in the constructor and must
     * not be null, since no method checks it.
     */
    protected final AudiencePresenter presenter;

    public AudienceWrapper(AudiencePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void requestMembers(int startIndex, int endIndex) {
        presenter.requestMembers(startIndex, endIndex);
    }

    @Override
    public void requestViewers(int start, int end) {
        presenter.requestViewers(start, end);
    }

    @Override
    public void requestTopGifters(int start, int end) {
        presenter.requestTopGifters(start, end);
    }

    @Override
    public void requestOrderList() {
        presenter.requestOrderList();
    }

    @Override
    public void showUserInfo(RoomMember member) {
        presenter.showUserInfo(member);
    }

    @Override
    public void openUserCard(long userId, int from) {
        presenter.openUserCard(userId, from);
    }

    @Override
    public void onMemberClick() {
        presenter.onMemberClick();
    }

    @Override
    public void handleOrder(long userId, int state) {
        presenter.handleOrder(userId, state);
    }

    /**
     * The only forwarded call that has a result, and the wrapped presenter's answer is returned as
     * it is.
     */
    @Override
    public boolean isMicRequestBlocked() {
        return presenter.isMicRequestBlocked();
    }

    @Override
    public void requestMic(boolean on) {
        presenter.requestMic(on);
    }

    @Override
    public void onAudienceMicToggle(boolean started) {
        presenter.onAudienceMicToggle(started);
    }

    @Override
    public void onMicOpened() {
        presenter.onMicOpened();
    }

    @Override
    public void onClose() {
        presenter.onClose();
    }
}
