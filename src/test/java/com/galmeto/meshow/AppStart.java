package com.galmeto.meshow;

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

import standin.server.StandInServer;

/**
 * The start command (README): Robolectric builds the application that the manifest names, launches
 * its launcher activity, and prints which activity is showing and the texts on its screen.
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
            Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                System.out.println("start: " + launcher.getName() + " started " + next.getComponent().getClassName());
            }
            System.out.println("start: showing " + activity.getClass().getName());
            printTexts(activity.getWindow().getDecorView());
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
