package com.galmeto.meshow;

import com.galmeto.kkcommon.MessageKindFlags;
import com.galmeto.kkpush.fragment.LandscapePushFragment;
import com.galmeto.kkpush.room.BaseKKPushFragment;
import com.galmeto.kkpush.room.BaseKKPushRoom;
import com.galmeto.kkpush.room.PushFragmentCreator;
import com.galmeto.meshow.push.fragment.AudioPushFragment;
import com.galmeto.meshow.push.fragment.MeshowVertPushFragment;
import com.galmeto.meshow.push.fragment.PushProgramFragment;
import com.galmeto.meshow.push.fragment.VideoPushFragment;
import com.galmeto.meshow.push.fragment.VoicePartyPushFragment;

/**
 * Fragment 工厂，根据消息类型返回对应的 KKRoomFragment 。
 */

public class PushFragmentFactory implements PushFragmentCreator {

    /**
     * This field is static and holds the parent of the latest factory. Each push fragment keeps
     * the parent it was created with and reads this field only when it has none.
     */
    protected static BaseKKPushRoom mParent;

    /**
     * Each nested class pairs a base push fragment with the parent set when it was created (the
     * static one when that is null) and a fixed room type.
     * This fallback always reports PUSH_PORTRAIT, whatever mode was requested.
     */
    public static class PushFallbackFragment extends MeshowVertPushFragment {
        private final BaseKKPushRoom mRoom = mParent;

        @Override
        public BaseKKPushRoom getRoomActivity() {
            return mRoom != null ? mRoom : mParent;
        }

        @Override
        public int getRoomType() {
            return MessageKindFlags.PUSH_PORTRAIT;
        }
    }

    public static class PushCoverFragment extends LandscapePushFragment {
        private final BaseKKPushRoom mRoom = mParent;

        @Override
        public BaseKKPushRoom getRoomActivity() {
            return mRoom != null ? mRoom : mParent;
        }

        @Override
        public int getRoomType() {
            return MessageKindFlags.PUSH_LANDSCAPE;
        }
    }

    public static class PushGiftFragment extends PushProgramFragment {
        private final BaseKKPushRoom mRoom = mParent;

        @Override
        public BaseKKPushRoom getRoomActivity() {
            return mRoom != null ? mRoom : mParent;
        }

        @Override
        public int getRoomType() {
            return MessageKindFlags.codeTen;
        }
    }

    public static class PushAudioFragment extends AudioPushFragment {
        private final BaseKKPushRoom mRoom = mParent;

        @Override
        public BaseKKPushRoom getRoomActivity() {
            return mRoom != null ? mRoom : mParent;
        }

        @Override
        public int getRoomType() {
            return MessageKindFlags.PUSH_AUDIO;
        }
    }

    public static class PushLandscapeFragment extends VideoPushFragment {
        private final BaseKKPushRoom mRoom = mParent;

        @Override
        public BaseKKPushRoom getRoomActivity() {
            return mRoom != null ? mRoom : mParent;
        }

        @Override
        public int getRoomType() {
            return MessageKindFlags.PUSH_MULTI_VIDEO;
        }
    }


    public static class PushPortraitFragment extends VoicePartyPushFragment {
        private final BaseKKPushRoom mRoom = mParent;

        @Override
        public BaseKKPushRoom getRoomActivity() {
            return mRoom != null ? mRoom : mParent;
        }

        @Override
        public int getRoomType() {
            return MessageKindFlags.PUSH_MULTI_AUDIO;
        }
    }


    private final BaseKKPushRoom mOwner;

    public PushFragmentFactory(BaseKKPushRoom parent) {
        mParent = parent;
        mOwner = parent;
    }

    @Override
    public BaseKKPushFragment newFragment(int mode) {
        BaseKKPushFragment fragment;
        // Modes are compared for exact equality. Any other value, including PUSH_PORTRAIT, yields
        // PushFallbackFragment, so this method never returns null.
        if (mode == MessageKindFlags.PUSH_LANDSCAPE) {
            fragment = new PushCoverFragment();
        } else if (mode == MessageKindFlags.codeTen) {
            fragment = new PushGiftFragment();
        } else if (mode == MessageKindFlags.PUSH_AUDIO) {
            fragment = new PushAudioFragment();
        } else if (mode == MessageKindFlags.PUSH_MULTI_VIDEO) {
            fragment = new PushLandscapeFragment();
        } else if (mode == MessageKindFlags.PUSH_MULTI_AUDIO) {
            fragment = new PushPortraitFragment();
        } else {
            fragment = new PushFallbackFragment();
        }
        return fragment;
    }

    @Override
    public void release() {
        // Clears the shared parent only when it still belongs to this factory. Push fragments keep
        // the parent they were created with.
        if (mParent == mOwner)
            mParent = null;
    }

}
