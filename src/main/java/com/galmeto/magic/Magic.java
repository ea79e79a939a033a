/*
 * Declares three static native methods, each returning a String computed in native code.
 */
package com.galmeto.magic;

public class Magic {
    public static native String em5byte(byte[] param, String timeStamp);

    public static native String em5(String package_name, String timeStamp);

    public static native String enp(String ssoId);
}
