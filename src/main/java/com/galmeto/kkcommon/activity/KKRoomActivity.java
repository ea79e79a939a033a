package com.galmeto.kkcommon.activity;

import android.os.Bundle;
import android.view.WindowManager;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.RoomFragmentFactory;
import com.galmeto.kkcommon.room.BaseKKRoom;
import com.galmeto.kkcommon.room.BaseKKRoomFragment;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.util.Logger;

import java.lang.reflect.Constructor;

/**
 * The room a viewer watches. Its fragments come from the app's fragment factory
 * (com.galmeto.meshow.FragmentFactory, made by name with this room), by the room's source and
 * screen type.
 */
public class KKRoomActivity extends BaseKKRoom {
    private static final String TAG = "KKRoomActivity";
    private static final String FACTORY_CLASS = "com.galmeto.meshow.FragmentFactory";

    private RoomFragmentFactory fragmentFactory;

    /** The app's factory, or null when it can't be made. */
    private RoomFragmentFactory createFragmentFactory() {
        try {
            Constructor<?> constructor = Class.forName(FACTORY_CLASS).getConstructor(BaseKKRoom.class);
            return (RoomFragmentFactory) constructor.newInstance(this);
        } catch (Exception e) {
            Logger.logException(TAG, "no fragment factory", e);
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.kk_room_activity);
        fragmentFactory = createFragmentFactory();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fragmentFactory != null) {
            fragmentFactory.release();
        }
    }

    /**
     * A room streamed in landscape (screen type 1) shows the factory's landscape fragment where its
     * source has one; any other room its vertical fragment.
     */
    @Override
    public BaseRoomFragment createFragment(int roomSource, int screenType) {
        if (fragmentFactory == null) {
            return null;
        }
        if (screenType == 1) {
            BaseKKRoomFragment landscape = fragmentFactory.newHoriFragment(roomSource, screenType);
            if (landscape instanceof BaseRoomFragment) {
                return (BaseRoomFragment) landscape;
            }
        }
        return fragmentFactory.newVertFragment(roomSource, screenType);
    }

    @Override
    protected int getRootViewId() {
        return R.id.kk_room_root;
    }

    @Override
    protected int getVideoViewId() {
        return R.id.kk_room_video_view;
    }

    @Override
    public int getFragmentContainerId() {
        return R.id.kk_room_fragment_container;
    }
}
