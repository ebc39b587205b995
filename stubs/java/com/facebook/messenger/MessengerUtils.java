/*
 * Stand-in for the Messenger platform SDK's share calls, which no registry serves. shareToMessenger
 * sends the content to the Messenger app with ACTION_SEND and waits for its result under the given
 * request code; finishShareToMessenger hands the content back as the activity's result, for a
 * share that Messenger started.
 */
package com.facebook.messenger;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

public class MessengerUtils {
    public static final String PACKAGE_NAME = "com.facebook.orca";
    public static final String EXTRA_METADATA = "com.facebook.orca.extra.METADATA";

    public static void shareToMessenger(Activity activity, int requestCode, ShareToMessengerParams params) {
        try {
            activity.startActivityForResult(intent(params).setPackage(PACKAGE_NAME), requestCode);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    android.net.Uri.parse("market://details?id=" + PACKAGE_NAME)));
        }
    }

    public static void finishShareToMessenger(Activity activity, ShareToMessengerParams params) {
        activity.setResult(Activity.RESULT_OK, intent(params));
        activity.finish();
    }

    private static Intent intent(ShareToMessengerParams params) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(params.mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, params.uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (params.metaData != null) {
            intent.putExtra(EXTRA_METADATA, params.metaData);
        }
        return intent;
    }
}
