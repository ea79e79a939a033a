package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Stand-in for a Firebase dynamic link that opened the app: the link itself.
 */
public class PendingDynamicLinkData {
    private final Uri link;

    public PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
