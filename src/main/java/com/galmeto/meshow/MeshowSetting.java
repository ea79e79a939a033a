package com.galmeto.meshow;

/**
 * The app's settings under the name some screens use: the same store as {@link LocalSettings}.
 */
public class MeshowSetting {

    public static LocalSettings getInstance() {
        return LocalSettings.getInstance();
    }
}
