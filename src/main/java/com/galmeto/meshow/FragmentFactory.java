/*
 * Maps a message type code to the room fragment that shows it, with separate tables for horizontal
 * and vertical layouts. The nested fragment classes each bind a base fragment to a room type or a
 * flag value. They find their host room through the static mParent that the constructor sets,
 * which each fragment copies in its field initializer. A factory must therefore be built with the
 * intended parent before any of its fragments are created, and release clears that static only if
 * no newer factory has replaced it. Unlisted codes fall back to a default fragment, but some
 * listed codes return null, so callers must handle null.
 */
package com.galmeto.meshow;

import com.galmeto.kkcommon.MessageCodeMapper;
import com.galmeto.kkcommon.RoomFragmentFactory;
import com.galmeto.kkcommon.room.BaseKKRoom;
import com.galmeto.kkcommon.room.BaseKKRoomFragment;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.meshow.room.fragment.GuestRankFragment;
import com.galmeto.meshow.room.fragment.ProgramFragment;
import com.galmeto.meshow.room.fragment.RankFragment;
import com.galmeto.meshow.room.fragment2.GameRoomFragment;
import com.galmeto.meshow.room.fragment2.GuestRoomFragment;
import com.galmeto.meshow.room.fragment2.LuckyShovelRoomFragment;
import com.galmeto.meshow.room.fragment2.MultiVideoRoomFragment;
import com.galmeto.meshow.room.fragment2.ProgramRoomFragment;
import com.galmeto.meshow.room.fragment2.RoomMicFragment;
import com.galmeto.meshow.room.fragment2.VerticalLiveFragment;
import com.galmeto.meshow.room.fragment2.VertRoomFragment;
import com.galmeto.meshow.room.fragment2.VoicePartyRoomFragment;

/**
 * Fragment 工厂，根据消息类型返回对应的 KKRoomFragment 。
 */
public class FragmentFactory implements RoomFragmentFactory {

    /**
     * This field is static and holds the parent of the latest factory. Each nested fragment keeps
     * the parent it was created with and reads this field only when it has none.
     */
    static BaseKKRoom mParent;

    /**
     * Kept per instance so that release can tell whether the static still points at this factory's
     * parent.
     */
    private final BaseKKRoom mOwner;

    public FragmentFactory(BaseKKRoom parent) {
        // Overwrites the shared static, so fragments created from then on pick up this parent,
        // even when they are created through an older factory.
        mParent = parent;
        mOwner = parent;
    }

    public BaseKKRoomFragment newHoriFragment(int msgType, int actionId) {
        switch (msgType) {
            case 1:
            case 2:
            case 9:
                // Types 1, 2 and 9 get no horizontal fragment when actionId is 2. Example: (1, 2)
                // returns null, while (1, 0) returns FallbackRoomFragment.
                if(actionId != 2) {
                    return new FallbackRoomFragment();
                }
                return null;
            case 7:
                return new HoriFallbackFragment();
            case 17:
            case 27:
            case 33:
            case 23:
            case 24:
                // These types have a vertical fragment but no horizontal one, so the horizontal
                // table returns null for them.
                return null;
            case 30:
                return new HoriRoomFragment();
            case 31:
            case 12:
            case 13:
            case 14:
                // Types 12 and 13 return null in both tables. Type 31 has a vertical fragment, and
                // type 14 gets DefaultRoomFragment there through the default branch.
                return null;
            default: // Room 兜底。
                break;
        }
        // Any unlisted type, for example 5, falls through to FallbackRoomFragment, the same class
        // that types 1, 2 and 9 get.
        return new FallbackRoomFragment();
    }

    @Override
    public BaseRoomFragment newVertFragment(int msgType, int actionId) {
        // actionId is ignored here, so the choice depends on msgType alone.
        switch (msgType) {
            case 1:
            case 2:
            case 9:
            case 11:
                // Type 11 shares this fragment with 1, 2 and 9. It has no case in the horizontal
                // table, so horizontally it gets FallbackRoomFragment.
                return new PortraitRoomFragment();
            case 7:
                return new RankRoomFragment();
            case 27:
                return new VideoRoomFragment();
            case 33:
                return new AudioRoomFragment();
            case 23:
                return new PkRoomFragment();
            case 24:
                return new MultiGuestFragment();
            case 30:
                return new LandscapeRoomFragment();
            case 31:
                return new GiftRoomFragment();
            case 12:
            case 13:
                // These are the only types for which the vertical table returns null.
                return null;
            default:
                // Room 兜底。
                break;
        }
        // Any unlisted type, including 14 and 17, gets DefaultRoomFragment.
        return new DefaultRoomFragment();
    }

    /**
     * After release, fragments created earlier still reach their host through their own copied
     * field. Only fragments whose copy was null lose their host.
     */
    @Override
    public void release() {
        // Clears the shared parent only when it still belongs to this factory. Fragments keep the
        // parent they were created with.
        if (mParent != null && mParent == mOwner)
            mParent = null;
    }

    /**
     * Returns second with its low bit set to 1 when last equals second. Example: (4, 4) gives 5,
     * (4, 2) gives 4, and (5, 5) gives 5 because that bit is already set.
     */
    public static int getLastOrientationType(int second, int last) {
        return second | (last == second ? 1 : 0);
    }

    /**
     * The nested fragments are static classes. Each keeps the parent set when it was created and
     * falls back to the static field when that parent is null.
     */
    public static class PortraitRoomFragment extends RoomMicFragment {
        /**
         * Copied from the static when the fragment is constructed. If it is null then,
         * getRoomActivity reads the static again on every call.
         */
        private final BaseKKRoom mRoom = mParent;

        @Override
        protected int getTopMargin() {
            int ret = super.getTopMargin();

            return ret;
        }

        @Override
        public int getRoomType() {
            // Reports the room type encoded from 11 even when the fragment was chosen for type 1,
            // 2 or 9.
            return MessageCodeMapper.encodeRecvType(11);
        }

        @Override
        public BaseKKRoom getRoomActivity() {
            // Prefers the parent captured at construction. Otherwise it uses the current static,
            // which may belong to a newer factory or be null after release.
            return mRoom != null ? mRoom : mParent;
        }
    }

    public static class LandscapeRoomFragment extends ProgramRoomFragment {
        private final BaseKKRoom mRoom = mParent;

        @Override
        public BaseKKRoom getRoomActivity() {
            return mRoom != null ? mRoom : mParent;
        }

        @Override
        public int getRoomFlags(int orientationType) {
            // Returns 1 whatever orientationType is passed.
            return 1;
        }
    }

    public static class RankRoomFragment extends GuestRoomFragment {
        private final BaseKKRoom mRoom = mParent;

        @Override
        public int getRoomType() {
            // Encodes 7, the code that selects this class in newVertFragment.
            return MessageCodeMapper.encodeRecvType(7);
        }

        @Override
        public BaseKKRoom getRoomActivity() {
            return mRoom != null ? mRoom : mParent;
        }

        @Override
        public int getRoomFlags(int orientationType) {
            return 1;
        }
    }

    public static class VideoRoomFragment extends LuckyShovelRoomFragment {
        private final BaseKKRoom mRoom = mParent;

        @Override
        public int getRoomType() {
            // Encodes 27, the code that selects this class in newVertFragment.
            return MessageCodeMapper.encodeRecvType(27);
        }

        @Override
        public BaseKKRoom getRoomActivity() {
            return mRoom != null ? mRoom : mParent;
        }
    }

    public static class  GiftRoomFragment extends VoicePartyRoomFragment {
        private final BaseKKRoom mRoom = mParent;

        @Override
        public int getRoomType() {
            return MessageCodeMapper.encodeRecvType(31);
        }

        @Override
        public BaseKKRoom getRoomActivity() {
            return mRoom != null ? mRoom : mParent;
        }
    }

    public static class AudioRoomFragment extends GameRoomFragment {
        private final BaseKKRoom mRoom = mParent;

        @Override
        public int getRoomType() {
            return MessageCodeMapper.encodeRecvType(33);
        }

        @Override
        public BaseKKRoom getRoomActivity() {
            return mRoom != null ? mRoom : mParent;
        }
    }

    public static class PkRoomFragment extends MultiVideoRoomFragment {
        private final BaseKKRoom mRoom = mParent;

        @Override
        public BaseKKRoom getRoomActivity() {
            return mRoom != null ? mRoom : mParent;
        }

        @Override
        public int getRoomType() {
            // Encodes 23, the code that selects this class in newVertFragment.
            return MessageCodeMapper.encodeRecvType(23);
        }
    }

    public static class MultiGuestFragment extends VerticalLiveFragment {
        private final BaseKKRoom mRoom = mParent;

        @Override
        public BaseKKRoom getRoomActivity() {
            return mRoom != null ? mRoom : mParent;
        }

        @Override
        public int getRoomType() {
            return MessageCodeMapper.encodeRecvType(24);
        }
    }

    public static class DefaultRoomFragment extends VertRoomFragment {// Room 兜底。
        private final BaseKKRoom mRoom = mParent;

        /** A room of a type the app does not know offers no gift to send: its gift panel shows the hint. */
        @Override
        protected com.galmeto.meshow.room.overlay.RoomGiftPopup createGiftPopup() {
            // Built with this fragment's getRoomActivity, so the popup uses the captured parent.
            // The inherited rootView, popupWindow and menuDialog are passed with whatever values
            // they hold at the time of the call.
            return new com.galmeto.meshow.room.overlay.DismissablePopPanel(getRoomActivity(), rootView, createChatPanelListener(),
                    popupWindow, menuDialog, getRoomId(), getRoomSource(), getRoom());
        }

        @Override
        public int getRoomType() {
            // Reports type 1 for every code that reaches the vertical default branch, so a
            // fragment created for type 17 also reports type 1.
            return MessageCodeMapper.encodeRecvType(1);
        }

        @Override
        public BaseKKRoom getRoomActivity() {
            return mRoom != null ? mRoom : mParent;
        }

        @Override
        public int getRoomFlags(int orientationType) {
            return 1;
        }
    }

    /**
     * Serves horizontal types 1, 2 and 9 and every unlisted horizontal type. It keeps the room
     * type it inherits.
     */
    public static class FallbackRoomFragment extends RankFragment {// Room 横版。
        private final BaseKKRoom mRoom = mParent;

        @Override
        public BaseKKRoom getRoomActivity() {
            return mRoom != null ? mRoom : mParent;
        }

        @Override
        public int getRoomFlags(int orientationType) {
            // Passes the argument to the superclass unchanged.
            return super.getRoomFlags(orientationType);
        }
    }

    public static class HoriRoomFragment extends ProgramFragment {// Room 横版。
        private final BaseKKRoom mRoom = mParent;

        @Override
        public BaseKKRoom getRoomActivity() {
            return mRoom != null ? mRoom : mParent;
        }

        @Override
        public int getRoomFlags(int orientationType) {
            return super.getRoomFlags(orientationType);
        }
    }

    public static class HoriFallbackFragment extends GuestRankFragment {
        private final BaseKKRoom mRoom = mParent;

        @Override
        public BaseKKRoom getRoomActivity() {
            return mRoom != null ? mRoom : mParent;
        }

        @Override
        public int getRoomFlags(int orientationType) {
            return super.getRoomFlags(orientationType);
        }
    }
}
