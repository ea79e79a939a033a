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
     * This field is static, so a single parent is shared by every factory and every push fragment.
     * The most recent constructor wins, and release clears it for all of them.
     */
    protected static BaseKKPushRoom mParent;

    /**
     * Each nested class pairs a base push fragment with the static parent and a fixed room type.
     * This fallback always reports codeSix, whatever mode was requested.
     */
    public static class PushFallbackFragment extends MeshowVertPushFragment {

        @Override
        public BaseKKPushRoom getRoomActivity() {
            return mParent;
        }

        @Override
        public int getRoomType() {
            return MessageKindFlags.codeSix;
        }
    }

    public static class PushCoverFragment extends LandscapePushFragment {

        @Override
        public BaseKKPushRoom getRoomActivity() {
            return mParent;
        }

        @Override
        public int getRoomType() {
            return MessageKindFlags.codeFive;
        }
    }

    public static class PushGiftFragment extends PushProgramFragment {

        @Override
        public BaseKKPushRoom getRoomActivity() {
            return mParent;
        }

        @Override
        public int getRoomType() {
            return MessageKindFlags.codeTen;
        }
    }

    public static class PushAudioFragment extends AudioPushFragment {

        @Override
        public BaseKKPushRoom getRoomActivity() {
            return mParent;
        }

        @Override
        public int getRoomType() {
            return MessageKindFlags.codeTwentyTwo;
        }
    }

    public static class PushLandscapeFragment extends VideoPushFragment {

        @Override
        public BaseKKPushRoom getRoomActivity() {
            return mParent;
        }

        @Override
        public int getRoomType() {
            return MessageKindFlags.codeEighteen;
        }
    }


    public static class PushPortraitFragment extends VoicePartyPushFragment {

        @Override
        public BaseKKPushRoom getRoomActivity() {
            return mParent;
        }

        @Override
        public int getRoomType() {
            return MessageKindFlags.codeTwentySix;
        }
    }


    public PushFragmentFactory(BaseKKPushRoom parent) {
        mParent = parent;
    }

    @Override
    public BaseKKPushFragment newFragment(int mode) {
        BaseKKPushFragment fragment;
        // Modes are compared for exact equality. Any other value, including codeSix, yields
        // PushFallbackFragment, so this method never returns null.
        if (mode == MessageKindFlags.codeFive) {
            fragment = new PushCoverFragment();
        } else if (mode == MessageKindFlags.codeTen) {
            fragment = new PushGiftFragment();
        } else if (mode == MessageKindFlags.codeTwentyTwo) {
            fragment = new PushAudioFragment();
        } else if (mode == MessageKindFlags.codeEighteen) {
            fragment = new PushLandscapeFragment();
        } else if (mode == MessageKindFlags.codeTwentySix) {
            fragment = new PushPortraitFragment();
        } else {
            fragment = new PushFallbackFragment();
        }
        return fragment;
    }

    @Override
    public void release() {
        // After this, every push fragment's getRoomActivity returns null until a new factory is
        // constructed.
        mParent = null;
    }

}
