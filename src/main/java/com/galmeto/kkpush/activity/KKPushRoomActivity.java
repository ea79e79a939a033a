/*
 * Hosts the push room screen on top of BaseKKPushRoom: it supplies the layout and view ids the
 * base class asks for, and hands fragment creation to a PushFragmentCreator loaded by class name
 * at runtime. onCreate keeps the screen on, inflates the layout and builds the factory before the
 * base class sets itself up, and onDestroy releases the factory. The lifecycle and key callbacks
 * call NBS tracing hooks around their super calls.
 */
package com.galmeto.kkpush.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.galmeto.kkpush.R;
import com.galmeto.kkpush.room.BaseKKPushFragment;
import com.galmeto.kkpush.room.BaseKKPushRoom;
import com.galmeto.kkpush.room.PushFragmentCreator;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.lang.reflect.Constructor;

/*
 * 推流主界面
 */
@NBSInstrumented
public class KKPushRoomActivity extends BaseKKPushRoom {

    /**
     * Set once in onCreate. It stays null when reflective creation fails, so onDestroy checks it
     * before release.
     */
    PushFragmentCreator fragmentFactory;

    @Override
    public int getContainerId() {
        return R.id.push_surface_layout;
    }

    /**
     * Loads the factory class by name and calls its first public constructor with this activity as
     * the only argument. Any failure, such as a missing class, a constructor with other parameters
     * or an exception thrown inside it, is printed and yields null instead of crashing the
     * activity.
     */
    public PushFragmentCreator createFragmentFactory() {
        Class factoryClazz;
        try {
            factoryClazz = Class.forName("com.galmeto.meshow.PushFragmentFactory");
            Constructor<PushFragmentCreator> constructor = (Constructor<PushFragmentCreator>) factoryClazz.getConstructors()[0];
            PushFragmentCreator factory = constructor.newInstance(this);
            return factory;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before any other work so window flags and layout inflation fall inside
        // it; activityCreateEndIns closes it once super.onCreate has returned.
        NBSTraceEngine.startTracing(KKPushRoomActivity.class.getName());
        // 保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.kk_push_room_activity);
        // Built before super.onCreate so the factory already exists for any createFragment call
        // made while the base class creates itself.
        fragmentFactory = createFragmentFactory();
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released only after the base teardown has finished, and skipped when reflective creation
        // returned null.
        if (fragmentFactory != null) {
            fragmentFactory.release();
        }
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(KKPushRoomActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public BaseKKPushFragment createFragment(int fragmentType) {
        return fragmentFactory.newFragment(fragmentType);
    }

    @Override
    public int getFragmentContainerId() {
        return R.id.push_frag_layout;
    }

    @Override
    protected int getRootViewId() {
        return R.id.push_main_view;
    }

    @Override
    public int getStatusBarColor() {
        return Color.BLACK;
    }

    @Override
    public void onPushReady() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,KKPushRoomActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(KKPushRoomActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(KKPushRoomActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(KKPushRoomActivity.class.getName());
        super.onStop();
    }
}
