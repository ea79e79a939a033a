package com.galmeto.meshow;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;

import standin.server.StandInServer;

/**
 * The start command (README): Robolectric builds the application that the manifest names, launches
 * its launcher activity, and prints which activity is showing and the texts on its screen; then,
 * as the user allows what the splash asks for, it follows the splash on to the screen that the
 * splash opens (the login screen for a guest, the main screen for a signed-in user) and prints
 * that screen too.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
public class AppStart {

    @Test
    public void start() throws Exception {
        for (String name : new String[]{"com.galmeto.meshow.MeshowApp", "com.galmeto.meshow.main.LoadingNew"}) {
            try {
                Class.forName(name);
            } catch (ClassNotFoundException e) {
                System.out.println("start: " + name + " is not in the build yet (the part 'start' brings it in); stopping.");
                return;
            }
        }
        // The app's servers are answered by the stand-in on this machine, unless a setting names one.
        StandInServer server = System.getProperty("meshow.server") == null ? StandInServer.start(0).useInApp() : null;
        try {
            Result result = JUnitCore.runClasses(Launch.class);
            for (Failure failure : result.getFailures()) {
                System.out.println("start: failed: " + failure.getTrace());
            }
            if (!result.wasSuccessful()) {
                throw new AssertionError("the app did not start");
            }
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    /** Runs inside Robolectric's sandbox, where the manifest's application is built. */
    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            System.out.println("start: application " + context.getClass().getName());
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> launcher =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
            Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            System.out.println("start: showing " + activity.getClass().getName());
            printTexts(activity.getWindow().getDecorView());
            // The splash counts down (3 s at most) and then opens the next screen.
            Intent next = null;
            for (int i = 0; i < 100 && next == null; i++) {
                Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                next = Shadows.shadowOf(activity).getNextStartedActivity();
            }
            if (next == null || next.getComponent() == null) {
                System.out.println("start: " + launcher.getName() + " opened no screen");
                return;
            }
            System.out.println("start: " + launcher.getName() + " started " + next.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            System.out.println("start: showing " + screen.getClass().getName());
            printTexts(screen.getWindow().getDecorView());
        }

        private static void printTexts(View view) {
            if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
                CharSequence text = ((TextView) view).getText();
                if (text != null && text.length() > 0) {
                    System.out.println("start:   text \"" + text + "\"");
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printTexts(group.getChildAt(i));
                }
            }
        }
    }
}
