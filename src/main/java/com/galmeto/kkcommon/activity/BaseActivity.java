package com.galmeto.kkcommon.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.activity.delegate.ActivityDelegate;
import com.galmeto.kkcommon.util.permission.PermissionRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's screens. It hands the lifecycle to an ActivityCallback (by default an
 * ActivityDelegate: activity tracking, status bar colour, page statistics), fills the shared title
 * bar (kk_title_text, left_bt back, right_bt), tells keyboard listeners when the soft keyboard
 * opens and closes, and passes permission answers to PermissionRequest.
 */
public class BaseActivity extends AppCompatActivity implements StatusBarColorProvider {
    public static final String TAG = "BaseActivity";

    /** Told when the soft keyboard shows or hides (and, as an ActivityListener, of room events). */
    public interface KeyboardCallback extends ActivityListener {
        void onKeyboardShown(int height);

        void onKeyboardHide();
    }

    /** Told when the soft keyboard shows or hides. */
    public interface KeyboardListener {
        void onKeyboardShown(int height);

        void onKeyboardHidden();
    }

    /** Told of activity events of a room; a listener overrides what it reacts to. */
    public interface ActivityListener {
        default void onActivityEvent(int event) {
        }

        default void onActivityReset() {
        }
    }

    protected ActivityCallback callback;
    private final Map<Object, ViewTreeObserver.OnGlobalLayoutListener> keyboardWatchers = new HashMap<>();

    /** The delegate of this screen (activity tracking, status bar, page statistics). */
    protected ActivityDelegate initCallback() {
        return new ActivityDelegate(this);
    }

    /**
     * The lifecycle handler of this screen: by default the delegate of {@link #initCallback};
     * subclasses may join several with ActivityCallbackBuilder.
     */
    protected ActivityCallback buildActivityConfig() {
        return initCallback();
    }

    /**
     * Runs when the system brings this screen back in a new process that the app's start screen has
     * not set up (the process was killed in the background): starts the app again from its launch
     * screen and closes this one.
     */
    protected void protectApp() {
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(launch);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && getApplication() instanceof KKCommonApplication
                && !((KKCommonApplication) getApplication()).isInitialized()) {
            KKCommonApplication.recycleBySystem = true;
            protectApp();
        }
        callback = buildActivityConfig();
        if (callback != null) {
            callback.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (callback != null) {
            callback.onNewIntent(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (callback != null) {
            callback.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (callback != null) {
            callback.onPause();
        }
    }

    @Override
    public void onBackPressed() {
        if (callback != null) {
            callback.onBackPressed();
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        for (Object key : keyboardWatchers.keySet().toArray()) {
            removeKeyboardListener(key);
        }
        if (callback != null) {
            callback.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequest.onResult(requestCode, permissions, grantResults);
    }

    /** 0: the default status bar. */
    @Override
    public int getStatusBarColor() {
        return 0;
    }

    // ---- title bar ----

    public void initTitleBar(String title) {
        initTitleBar(title, null, null);
    }

    public void initTitleBar(int titleRes) {
        initTitleBar(getString(titleRes), null, null);
    }

    /** Sets the title, with the left button going back. */
    public void title(String title) {
        initTitleBar(title, null, null);
    }

    /**
     * Sets the title; the left button runs leftClick (going back when there is none), the right
     * button is shown with rightClick when there is one.
     */
    public void initTitleBar(CharSequence title, View.OnClickListener leftClick, View.OnClickListener rightClick) {
        View titleView = findViewById(R.id.kk_title_text);
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(title);
        }
        View left = findViewById(R.id.left_bt);
        if (left != null) {
            left.setOnClickListener(leftClick != null ? leftClick : v -> onBackPressed());
        }
        if (rightClick != null) {
            rightListener(rightClick);
        }
    }

    public void rightListener(View.OnClickListener listener) {
        View right = findViewById(getResources().getIdentifier("right_bt", "id", getPackageName()));
        View rightText = findViewById(getResources().getIdentifier("right_bt_text", "id", getPackageName()));
        // A right button that right() gave a text is the one shown and clicked.
        if (rightText != null && rightText.getVisibility() == View.VISIBLE) {
            rightText.setOnClickListener(listener);
        } else if (right != null) {
            right.setVisibility(View.VISIBLE);
            right.setOnClickListener(listener);
        }
    }

    /** Shows the text button on the right of the title bar, in place of the image button. */
    public void right(CharSequence text) {
        View right = findViewById(getResources().getIdentifier("right_bt", "id", getPackageName()));
        View rightText = findViewById(getResources().getIdentifier("right_bt_text", "id", getPackageName()));
        if (rightText instanceof TextView) {
            ((TextView) rightText).setText(text);
            rightText.setVisibility(View.VISIBLE);
            if (right != null) {
                right.setVisibility(View.GONE);
            }
        }
    }

    public void right(int textRes) {
        right(getString(textRes));
    }

    // ---- soft keyboard ----

    public void addKeyboardListener(View root, KeyboardCallback callback) {
        watchKeyboard(root, callback, height -> callback.onKeyboardShown(height), callback::onKeyboardHide);
    }

    public void addKeyboardListener(View root, KeyboardListener listener) {
        watchKeyboard(root, listener, height -> listener.onKeyboardShown(height), listener::onKeyboardHidden);
    }

    public void removeKeyboardListener(Object listener) {
        ViewTreeObserver.OnGlobalLayoutListener watcher = keyboardWatchers.remove(listener);
        if (watcher != null) {
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(watcher);
        }
    }

    private interface HeightAction {
        void run(int height);
    }

    /** The keyboard counts as open when it covers more than a sixth of the root view. */
    private void watchKeyboard(View root, Object key, HeightAction shown, Runnable hidden) {
        if (root == null || key == null) {
            return;
        }
        removeKeyboardListener(key);
        final boolean[] open = {false};
        ViewTreeObserver.OnGlobalLayoutListener watcher = () -> {
            Rect r = new Rect();
            root.getWindowVisibleDisplayFrame(r);
            int total = root.getRootView().getHeight();
            int covered = total - r.bottom;
            boolean nowOpen = total > 0 && covered > total / 6;
            if (nowOpen != open[0]) {
                open[0] = nowOpen;
                if (nowOpen) {
                    shown.run(covered);
                } else {
                    hidden.run();
                }
            }
        };
        keyboardWatchers.put(key, watcher);
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(watcher);
    }
}
