/*
 * Two public static strings: a comment tag and a "kktv." prefix.
 */
package com.galmeto.kkcommon;

public class TagConstants {
    public static String hotCommentTag = "DongTai.Hot.Comment";
    public static String kktvPrefix = "kktv.";
}
