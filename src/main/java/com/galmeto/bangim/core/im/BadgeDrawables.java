package com.galmeto.bangim.core.im;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.galmeto.bangim.BangImApp;

/**
 * IM identifiers and unread badges. A user's IM identifier is the user id in decimal; a group's
 * is the group id after {@link #GROUP_PREFIX}. Every "to identifier" form below makes the user's.
 */
public class BadgeDrawables {

    public static final String GROUP_PREFIX = "group_";
    private static final int BADGE_COLOR = Color.parseColor("#FF3B30");

    public static String toUserIdentifier(long userId) {
        return String.valueOf(userId);
    }

    public static String toIdentify(long userId) {
        return toUserIdentifier(userId);
    }

    public static String toIdString(long userId) {
        return toUserIdentifier(userId);
    }

    public static String toIdentifier(long userId) {
        return toUserIdentifier(userId);
    }

    public static String toImUserId(long userId) {
        return toUserIdentifier(userId);
    }

    public static String getImAccount(long userId) {
        return toUserIdentifier(userId);
    }

    public static String toGroupIdentifier(long groupId) {
        return GROUP_PREFIX + groupId;
    }

    /** The key that a group's entries (its conversation, its unread count) are kept under. */
    public static String buildEntryKey(long groupId) {
        return toGroupIdentifier(groupId);
    }

    /** The user id in a user identifier; 0 for an empty, group or malformed one. */
    public static long parseUserId(String identifier) {
        if (TextUtils.isEmpty(identifier)) return 0;
        try {
            return Long.parseLong(identifier);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long toUserId(String identifier) {
        return parseUserId(identifier);
    }

    /** The group id in a group identifier; 0 for anything else. */
    public static long parseGroupId(String identifier) {
        if (identifier == null || !identifier.startsWith(GROUP_PREFIX)) return 0;
        try {
            return Long.parseLong(identifier.substring(GROUP_PREFIX.length()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A red badge: round for one digit (small), a pill for more. */
    public static Drawable createBadgeBackground(boolean small) {
        float density = BangImApp.getInstance() != null
                ? BangImApp.getInstance().getResources().getDisplayMetrics().density : 1f;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(BADGE_COLOR);
        int height = (int) (16 * density);
        if (small) {
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setSize(height, height);
        } else {
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(height / 2f);
            drawable.setSize(height * 3 / 2, height);
        }
        return drawable;
    }

    public static Drawable getBadgeBackground(boolean small) {
        return createBadgeBackground(small);
    }
}
