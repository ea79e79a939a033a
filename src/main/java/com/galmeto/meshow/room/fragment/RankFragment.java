/*
 * A horizontal fragment for a rank room. initPanels builds a mic panel fed by an empty room source
 * and a RoomPopupController whose PopupActions map its events to login checks, the shop, payments
 * and user cards. The message handler is built once and passes rank changes to that controller.
 * Room-total changes refresh the gift board title through mHandler. The interaction listener it
 * reports is a RankMediaHelper that forwards dismissPopups to mInteractionListener.
 */
package com.galmeto.meshow.room.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.MessageCodeMapper;
import com.galmeto.kkcommon.room.RoomDataCache;
import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.struct.FeedItem;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.adapter.BaseMeshowHoriFragment;
import com.galmeto.meshow.room.message.RankRoomMessageHandler;
import com.galmeto.meshow.room.overlay.BottomLinePanel;
import com.galmeto.meshow.room.overlay.DefaultRoomSource;
import com.galmeto.meshow.room.overlay.GameInfoDelegate;
import com.galmeto.meshow.room.overlay.GameInfoHandler;
import com.galmeto.meshow.room.overlay.MicPanelView;
import com.galmeto.meshow.room.overlay.PopupActions;
import com.galmeto.meshow.room.overlay.RoomPopupController;
import com.galmeto.meshow.room.poplayout.RoomMemMenuPopup;

import java.util.ArrayList;

public class RankFragment extends BaseMeshowHoriFragment<BottomLinePanel> {
    /**
     * An abstract GameInfoDelegate subclass with only a pass-through constructor, so this fragment
     * can build an anonymous helper from it below.
     */
    public abstract static class RankMediaHelper extends GameInfoDelegate {

        public RankMediaHelper(GameInfoHandler gameInfoListener) {
            super(gameInfoListener);
        }
    }

    /**
     * An empty DefaultRoomSource with no overrides. It is handed to the mic panel in
     * initPanels.
     */
    DefaultRoomSource emptyBinder = new DefaultRoomSource() {

    };

    /**
     * Null until initPanels runs; showRankPopup and onMenuDismiss check for that.
     */
    private RoomPopupController rankAdapter;

    /**
     * Builds the actions given to the rank pop-up controller; each method maps a pop-up event to a
     * room action, and four of them are empty.
     */
    private PopupActions createEventListener() {
        return new PopupActions() {

            @Override
            public boolean isShowing() {
                return checkLoginRequired();
            }

            @Override
            public void setProgress(int progress) {
                // rankAdapter is assigned in initPanels along with this listener, so it
                // stays null until then.
                rankAdapter.isPopupShowing();
            }

            @Override
            public void hide() {

                openShop(getRoomId(), 2);
            }

            @Override
            public void setStatus(int status, boolean flag) {
            }

            @Override
            public void sendMessage(long userId, String name) {
                // Tapping the local user shows their own card from LocalSettings without a cache
                // request; anyone else is fetched by id through RoomDataCache.
                if (LocalSettings.getInstance().isSelf(userId)) {
                    showUserInfoCard(LocalSettings.getInstance().getUserInfo());
                    return;
                }

                RoomDataCache.RequestKey req = new RoomDataCache.RequestKey(userId);
                RoomDataCache.request(req, new RoomDataCache.ResultCallback2() {
                    @Override
                    public void onResult(final RoomMember room) {
                        // showUserInfoCard runs through mHandler rather than inside the cache
                        // callback.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showUserInfoCard(room);
                            }
                        });
                    }
                });
            }

            @Override
            public void dismiss() {

            }

            @Override
            public void reset() {
                // Payments open only while the viewer is not the room's own actor.
                if (!mOnlineUi.isSelfActor()) {
                    AppUtil.openPaymentsActivity(getRoomActivity(), getRoomId());
                }
            }

            @Override
            public void selectGift(long giftId) {

            }

            @Override
            public void showRules() {

            }
        };
    }

    /**
     * Field initializers run after the superclass constructor, so the helper wraps whatever
     * mInteractionListener holds at that moment. dismissPopups, by contrast, reads the field when it is
     * called.
     */
    RankMediaHelper mediaSource = new RankMediaHelper(mInteractionListener) {


        @Override
        public void dismissPopups() {
            mInteractionListener.dismissPopups();

        }
    };

    @Override
    protected BottomLinePanel createPageController() {
        return new BottomLinePanel(getRoomActivity(), getRootView()) {
            @Override
            public int getRoomType() {
                return 2;
            }
        };
    }

    @Override
    public int getRoomType() {
        // The mapped code for 1, while the panels built here report 2.
        return MessageCodeMapper.getCode(1);
    }

    @Override
    protected void showRankPopup() {
        // rankAdapter is null until initPanels runs, so an exit before then skips the
        // popup.
        if (rankAdapter != null)
            rankAdapter.showInfoPopup(getRoomId(), 0, true, true);
    }

    @Override
    protected View createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kk_meshow_common_hori_fragment, container, false);
    }

    @Override
    protected void initPanels() {
        super.initPanels();

        // Built with emptyBinder as its source; the reference is not kept in a field.
        MicPanelView micSource = new MicPanelView(getRoomActivity(), mRootView, emptyBinder) {
            @Override
            public int getRoomType() {
                return 2;
            }
        };

        // The controller gets a fresh PopupActions. After this, showRankPopup, onMenuDismiss and
        // the rank handler can reach it.
        rankAdapter = new RoomPopupController(getRoomActivity(), getRoom(), mRootView, popupWindow, createEventListener()) {
            @Override
            public int getRoomType() {
                return 2;
            }
        };

    }

    @Override
    protected RoomMemMenuPopup.MenuActionListener getUserMenuListener() {
        // Card clicks are ignored. Dismiss goes to the base listener and then also dismisses the
        // rank controller's pop-ups. Options pass straight through.
        RoomMemMenuPopup.MenuActionListener witness = super.getUserMenuListener();

        return new RoomMemMenuPopup.MenuActionListener() {
            @Override
            public void onUserCardClick(FeedItem item) {

            }

            @Override
            public void onSelfCardClick(FeedItem item) {

            }

            @Override
            public void onMenuDismiss() {
                witness.onMenuDismiss();

                if (rankAdapter != null) {
                    rankAdapter.dismissAll();
                }
            }

            @Override
            public void onMenuOption(int action, long id, String name, boolean selected, String extra, boolean flag) {
                witness.onMenuOption(action, id, name, selected, extra, flag);
            }
        };
    }

    @Override
    public MessageListener createRoomAdapter() {
        // Built once and cached in mSessionHelper; the rank id and value lists go straight to
        // rankAdapter.
        if (mSessionHelper == null) {
            MessageListener parent = super.createRoomAdapter();

            mSessionHelper = new RankRoomMessageHandler(parent) {
                @Override
                public void onRankChanged(ArrayList<Long> ids, ArrayList<Integer> values) {
                    rankAdapter.updateItems(ids, values);
                }
            };
        }

        return mSessionHelper;
    }

    @Override
    public void onPageChanged(int position, int top) {
        boolean fullScreen = (top > AppEnvironment.fallbackHeight * 0.7);
        super.onPageChanged(position, top);
    }

    /**
     * The base class gets mediaSource as its interaction listener.
     */
    @Override
    protected GameInfoHandler getInteractionListener() {
        return mediaSource;
    }

    @Override
    protected void onRoomTotalChanged(final long total) {
        // The title change is posted to the handler. Room type 12 always shows the fixed rank
        // title, and other types refresh it from total.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getRoomType2() == 12) {
                    mGiftBoard.titleText.setText(R.string.kk_room_rank_title);
                } else {
                    mGiftBoard.refreshTitle(total);
                }
            }
        });
    }

}
