/*
 * Runs PermissionRequest against a Robolectric activity. Permissions are granted through the
 * application's shadow, and the request put to the system is read back from the activity's shadow.
 * The answer is then fed in through the static PermissionRequest.onResult, as the screen would do.
 * The recorder turns each callback into one string, so a test checks both which callbacks ran and
 * in what order. Both builder forms, with/addPermission and of/add, are used.
 */
package com.galmeto.kkcommon.util.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.galmeto.kkcommon.KKCommonApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A permission request: what is held is reported at once as all granted; what is not is asked
 * for, and the system's answer (through the screen) tells which were granted and which denied.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class PermissionRequestTest {
    private final List<String> calls = new ArrayList<>();

    /**
     * onGranted records the granted list and whether all were granted; onDenied records the denied
     * list.
     */
    private PermissionCallback recorder() {
        return new PermissionCallback() {
            @Override
            public void onGranted(List<String> granted, boolean all) {
                calls.add("granted " + granted + " " + all);
            }

            @Override
            public void onDenied(List<String> denied) {
                calls.add("denied " + denied);
            }
        };
    }

    @Test
    public void heldPermissionIsReportedAtOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Granting CAMERA before the request makes it held, so request answers before returning
        // and asks the system nothing.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionRequest request = PermissionRequest.with(activity);
        request.addPermission(PermissionNames.Permission.CAMERA);
        request.request(recorder());
        assertEquals(1, calls.size());
        // The recorded name is the platform permission string, and "true" means every permission
        // asked for was granted.
        assertEquals("granted [" + Manifest.permission.CAMERA + "] true", calls.get(0));
    }

    @Test
    public void askedPermissionsAreSplitByTheAnswer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionRequest request = PermissionRequest.of(activity);
        request.add(PermissionNames.Permission.CAMERA, PermissionNames.Permission.MICROPHONE);
        request.request(recorder());
        // Nothing is held, so no callback runs until the system's answer is fed in.
        assertTrue(calls.isEmpty());

        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Both permissions went to the system in one request.
        assertEquals(2, asked.requestedPermissions.length);
        boolean known = PermissionRequest.onResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(known);
        // onGranted runs first with only CAMERA and false for all, and onDenied follows;
        // MICROPHONE is reported as RECORD_AUDIO.
        assertEquals("granted [" + Manifest.permission.CAMERA + "] false", calls.get(0));
        assertEquals("denied [" + Manifest.permission.RECORD_AUDIO + "]", calls.get(1));
        // The same request code answered a second time gives false: once a request is answered,
        // its code is no longer handled.
        assertFalse(PermissionRequest.onResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0}));
    }

    @Test
    public void anAnswerDenyingEverythingStillReachesOnResult() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionRequest request = PermissionRequest.of(activity);
        request.add(PermissionNames.Permission.MICROPHONE);
        // Only onResult is overridden here, so PermissionCallback supplies bodies for the methods
        // left out.
        request.request(new PermissionCallback() {
            @Override
            public void onResult(List<String> granted, boolean allGranted) {
                calls.add("result " + granted + " " + allGranted);
            }
        });

        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        PermissionRequest.onResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(1, calls.size());
        // A lone denial still reaches onResult, with an empty granted list and false.
        assertEquals("result [] false", calls.get(0));
    }
}
