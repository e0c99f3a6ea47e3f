/* Stand-in for the Facebook SDK's MessageDialog: a ShareDialog that sends through Messenger. */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.FacebookActivity;

public class MessageDialog extends ShareDialog {
    public MessageDialog(Activity activity) {
        super(activity, FacebookActivity.MESSAGE_REQUEST);
    }
}
