package com.galmeto.kkcommon.util.permission;

import java.util.List;

/**
 * Result of a PermissionRequest. Callers override what they use: onResult (called once for every
 * answer), onGranted/onDenied, or onPermissionGranted/onPermissionDenied; all are called.
 */
public abstract class PermissionCallback {

    /** Every answer: the granted permissions (maybe none), and whether every asked one was granted. */
    public void onResult(List<String> granted, boolean allGranted) {
    }

    /** The granted permissions; all is set when every asked permission was granted. */
    public void onGranted(List<String> granted, boolean all) {
    }

    public void onDenied(List<String> denied) {
    }

    public void onPermissionGranted(List<String> granted) {
    }

    /** The denied permissions; dontAskAgain is set when the user chose not to be asked again. */
    public void onPermissionDenied(List<String> denied, boolean dontAskAgain) {
    }
}
