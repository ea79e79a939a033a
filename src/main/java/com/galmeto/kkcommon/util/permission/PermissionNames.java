package com.galmeto.kkcommon.util.permission;

import android.Manifest;

/**
 * Runtime permissions the app asks for, by what they are for.
 */
public class PermissionNames {

    public static class Permission {
        public static final String CAMERA = Manifest.permission.CAMERA;
        public static final String MICROPHONE = Manifest.permission.RECORD_AUDIO;
        public static final String READ_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
        public static final String WRITE_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        public static final String[] STORAGE = {READ_STORAGE, WRITE_STORAGE};
        /** What the app needs before it starts. */
        public static final String[] REQUIRED_PERMISSIONS = {READ_STORAGE, WRITE_STORAGE};
    }
}
