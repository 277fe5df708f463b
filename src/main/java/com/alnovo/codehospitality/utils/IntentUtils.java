/*
 * Builds intents that hand mail, dialing, profile links and map pins to other apps, and starts
 * each one through start. start does nothing without a context. It wraps the intent in a chooser
 * only when a non-empty title is given, so a null or empty title leaves the choice of app to the
 * system.
 */
package com.alnovo.codehospitality.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents to other apps: mail, phone, maps, Instagram and Twitter.
 */
public class IntentUtils {

    private static void start(Context context, Intent intent, String chooserTitle) {
        if (context == null) return;
        context.startActivity(chooserTitle == null || chooserTitle.isEmpty() ? intent : Intent.createChooser(intent, chooserTitle));
    }

    public static void sendEmailMessage(Context context, String to, String subject, String body, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        start(context, intent, chooserTitle);
    }

    /**
     * With the body as plain text and HTML, and the attachment when it is not null.
     */
    public static void sendEmailMessage(Context context, String to, String subject, String body, String bodyHtml, String chooserTitle, Uri attachment) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type steers ACTION_SEND toward mail apps. Here the recipient goes in
        // EXTRA_EMAIL as an array instead of in a mailto URI.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_HTML_TEXT, bodyHtml);
        if (attachment != null) {
            intent.putExtra(Intent.EXTRA_STREAM, attachment);
            // Lets the receiving app read a content URI attachment without holding its own
            // permission for it.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        start(context, intent, chooserTitle);
    }

    public static void openDailer(Context context, String phone) {
        // ACTION_DIAL only fills in the dialer, so no call permission is needed and the user still
        // places the call.
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)), null);
    }

    public static void openInstagram(Context context, String user) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/" + user)), null);
    }

    public static void openTwitter(Context context, String nickname) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + nickname)), null);
    }

    /**
     * A map with a pin at the coordinates, labelled.
     */
    public static void openMapWithMarker(Context context, String latitude, String longitude, String label, String chooserTitle) {
        // Example: latitude "40.4", longitude "-3.7" and label "Main lobby" give
        // geo:40.4,-3.7?q=40.4,-3.7(Main%20lobby). Encoding keeps spaces or brackets in the label
        // from breaking the query.
        Uri uri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude + "(" + Uri.encode(label) + ")");
        start(context, new Intent(Intent.ACTION_VIEW, uri), chooserTitle);
    }
}
