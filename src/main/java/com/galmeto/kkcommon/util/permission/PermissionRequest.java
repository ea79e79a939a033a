/*
 * Collects a set of permissions for one activity, splits them into held and missing, and asks the
 * system only for the missing ones under a request code kept in a static table. When the activity
 * passes the system's answer to onResult, the request is looked up by that code and removed. The
 * answer is merged with the permissions already held, and deliver reports it. deliver may first
 * show an explanation dialog, then calls the callback's methods in a fixed order.
 */
package com.galmeto.kkcommon.util.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Asks for runtime permissions for an activity and tells the callback which were granted and
 * which denied. Permissions already held are reported at once; the others are asked for, and the
 * answer comes back through BaseActivity.onRequestPermissionsResult, which hands it to onResult.
 */
public class PermissionRequest {
    private static final String TAG = "PermissionRequest";
    /**
     * Codes run from BASE_CODE to BASE_CODE + 254: nextCode 3 gives 0x5103, and the 256th request
     * wraps back to 0x5100.
     */
    private static final int BASE_CODE = 0x5100;
    /**
     * Static, because the answer arrives with nothing but its code; each entry lives from request
     * until onResult takes it out.
     */
    private static final SparseArray<PermissionRequest> pending = new SparseArray<>();
    private static int nextCode;

    private final Activity activity;
    private final Set<String> permissions = new LinkedHashSet<>();
    private PermissionCallback callback;
    private boolean explainOnDeny;
    private boolean settingsOnDeny;
    /**
     * Permissions held when request ran; onResult starts its granted list from them.
     */
    private final List<String> alreadyGranted = new ArrayList<>();

    private PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public static PermissionRequest with(Activity activity) {
        return new PermissionRequest(activity);
    }

    /**
     * A fragment not yet attached gives a null activity, and request then stores the callback and
     * asks nothing.
     */
    public static PermissionRequest with(Fragment fragment) {
        return new PermissionRequest(fragment.getActivity());
    }

    public static PermissionRequest of(Activity activity) {
        return with(activity);
    }

    public static PermissionRequest from(Activity activity) {
        return with(activity);
    }

    public static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    // ---- options: explain a denial, and point to the system settings ----

    public void setOptions(boolean explainOnDeny, boolean settingsOnDeny) {
        this.explainOnDeny = explainOnDeny;
        this.settingsOnDeny = settingsOnDeny;
    }

    public void setFlags(boolean explainOnDeny, boolean settingsOnDeny) {
        setOptions(explainOnDeny, settingsOnDeny);
    }

    public void configure(boolean explainOnDeny, boolean settingsOnDeny) {
        setOptions(explainOnDeny, settingsOnDeny);
    }

    public void setRationale(boolean explainOnDeny, boolean settingsOnDeny) {
        setOptions(explainOnDeny, settingsOnDeny);
    }

    public void setRequestOptions(boolean explainOnDeny, boolean settingsOnDeny) {
        setOptions(explainOnDeny, settingsOnDeny);
    }

    // ---- the permissions ----

    public void addPermission(String... names) {
        // The LinkedHashSet keeps insertion order and drops repeats, so add(CAMERA, CAMERA) asks
        // for the camera once.
        permissions.addAll(Arrays.asList(names));
    }

    public void add(String... names) {
        addPermission(names);
    }

    public void permission(String... names) {
        addPermission(names);
    }

    // ---- asking ----

    public void setCallback(PermissionCallback callback) {
        request(callback);
    }

    public void start(PermissionCallback callback) {
        request(callback);
    }

    public void request(PermissionCallback callback) {
        this.callback = callback;
        // With no activity nothing is checked or asked, and the callback is never called.
        if (activity == null) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (isGranted(activity, p)) {
                alreadyGranted.add(p);
            } else {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            // Copies keep callbacks from altering alreadyGranted. With no permissions added, this
            // reports onResult([], true), and neither onGranted nor onDenied runs.
            deliver(new ArrayList<>(alreadyGranted), new ArrayList<>(), false);
            return;
        }
        int code = BASE_CODE + (nextCode++ % 0xff);
        pending.put(code, this);
        // The dialog lists only the missing permissions, so the system's answer covers just those.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), code);
    }

    /** The system's answer, handed on by the activity; false when the code is not a request of ours. */
    public static boolean onResult(int requestCode, String[] names, int[] results) {
        // A code not in the table returns false, so the activity can hand it to other handlers.
        PermissionRequest request = pending.get(requestCode);
        if (request == null) {
            return false;
        }
        pending.remove(requestCode);
        List<String> granted = new ArrayList<>(request.alreadyGranted);
        List<String> denied = new ArrayList<>();
        boolean dontAsk = false;
        // Walks only as far as the shorter array. If both arrays are empty, denied stays empty.
        for (int i = 0; i < names.length && i < results.length; i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(names[i]);
            } else {
                denied.add(names[i]);
                // A denial whose rationale is not to be shown means the user blocked further asks;
                // a single such permission sets dontAsk for the whole answer.
                dontAsk |= !ActivityCompat.shouldShowRequestPermissionRationale(request.activity, names[i]);
            }
        }
        request.deliver(granted, denied, dontAsk);
        return true;
    }

    private void deliver(List<String> granted, List<String> denied, boolean dontAsk) {
        Logger.logDebug(TAG, "granted " + granted + " denied " + denied);
        // The dialog appears only when something was denied and explainOnDeny is on, and either
        // settingsOnDeny is off or the user blocked further asks. For example, explain and
        // settings both on with dontAsk false shows no dialog. It names only the first denied
        // permission.
        if (!denied.isEmpty() && explainOnDeny && (!settingsOnDeny || dontAsk)) {
            AppUtil.showPermissionDialogFor(denied.get(0), false);
        }
        if (callback == null) {
            return;
        }
        // Order: onResult always, then the granted pair, then the denied pair. A mixed answer
        // calls both pairs.
        callback.onResult(granted, denied.isEmpty());
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
            callback.onPermissionGranted(granted);
        }
        if (!denied.isEmpty()) {
            callback.onDenied(denied);
            callback.onPermissionDenied(denied, dontAsk);
        }
    }
}
