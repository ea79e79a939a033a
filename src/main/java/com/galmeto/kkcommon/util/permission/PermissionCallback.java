package com.galmeto.kkcommon.util.permission;

import java.util.List;

/**
 * Result of a PermissionRequest. Callers override the pair they use: onGranted/onDenied, or
 * onPermissionGranted/onPermissionDenied; both pairs are called.
 */
public abstract class PermissionCallback {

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
