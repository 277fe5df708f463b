// Stand-in for Firebase Dynamic Links' PendingDynamicLinkData: holds the deep link URI.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {

    private final Uri link;

    public PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    /** The deep link, or null when there is none. */
    public Uri getLink() {
        return link;
    }
}
