/*
 * Checks MainActivity's text, link and image shares for each channel name. Each call answers
 * AGHomeShareCallback with a returnCode and returnMessage, and hands the share on either as a
 * started intent or as a Facebook dialog activity. It is refused when the channel's app is not
 * installed, when the channel does not take that kind of share, or when the content is empty or
 * missing. setUp launches the activity, clears FileProvider's root cache and writes a PNG for the
 * image shares. install registers packages, and sent takes the next started intent before
 * expecting success.
 */
package com.norvevan.dn2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import com.facebook.FacebookActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static final String GO = UnityHost.GAME_OBJECT;
    private static final String URL = "https://example.com/event";
    private MainActivity activity;
    private String image;

    @Before
    public void setUp() throws Exception {
        activity = UnityHost.launch();
        // FileProvider keeps the folders of its roots for good; each Robolectric test has new ones
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        File file = new File(activity.getExternalFilesDir(null), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 4x4 bitmap, which gives the 16 pixels the messenger dialog reports later.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        image = file.getPath();
    }

    private void install(String... packages) {
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            // A PackageInfo carrying only its name is enough for the share to count the app as
            // installed.
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
    }

    /** The share intent handed on (before UnityHost's loop takes the started activities), and the answer 0. */
    private Intent sent() throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertAnswer("0", "SUCCESS");
        return intent;
    }

    private void assertAnswer(String code, String msg) throws Exception {
        JSONObject answer = UnityHost.await("AGHomeShareCallback");
        assertEquals(code, answer.getString("returnCode"));
        assertEquals(msg, answer.getString("returnMessage"));
    }

    @Test
    public void systemChooserAndInstalledAppsGetTheShare() throws Exception {
        install("com.whatsapp", "com.facebook.orca");
        activity.sharText(GO, "system", "Join my guild");
        Intent chooser = sent();
        // The system channel wraps the send intent in a chooser whose EXTRA_INTENT carries the
        // text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Join my guild", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        activity.sharUrl(GO, "whatsApp", "Event", URL);
        Intent url = sent();
        // A named channel targets the installed app's package directly.
        assertEquals("com.whatsapp", url.getPackage());
        assertEquals(URL, url.getStringExtra(Intent.EXTRA_TEXT));

        activity.sharText(GO, "messenger", "Join my guild");
        assertEquals("com.facebook.orca", sent().getPackage());

        activity.sharImage(GO, "whatsApp", image);
        Intent img = sent();
        assertEquals("com.whatsapp", img.getPackage());
        Uri uri = img.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image under external files is exposed through the file provider's external_files
        // root.
        assertEquals("content://com.norvevan.dn2.fileprovider/external_files/shot.png", uri.toString());
        // The read grant lets the receiving app open the content URI.
        assertTrue((img.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (Cursor c = activity.getContentResolver().query(uri, null, null, null, null)) {
            c.moveToFirst(); // what the receiving app learns of the file through the provider
            assertEquals(new File(image).length(), c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void refusedSharesAnswerMinusOneWithTheReason() throws Exception {
        activity.sharText(GO, "whatsApp", "Join my guild");
        // No packages are installed in this test, so each named channel answers -1 with its own
        // reason.
        assertAnswer("-1", "WHATSAPP NOT INSTALL");
        activity.sharUrl(GO, "facebook", "Event", URL);
        assertAnswer("-1", "FACEBOOK NOT INSTALL");
        activity.sharImage(GO, "messenger", image);
        assertAnswer("-1", "MESSENGER NOT INSTALL");
        activity.sharText(GO, "facebook", "Join my guild");
        // Plain text to the facebook channel is refused with a different message from the
        // not-installed one.
        assertAnswer("-1", "渠道不支持该分享");
        activity.sharText(GO, "system", "");
        assertAnswer("-1", "分享文本为空");
        activity.sharUrl(GO, "system", "Event", "");
        assertAnswer("-1", "分享链接为空");
        // A path that does not exist is answered as an empty image.
        activity.sharImage(GO, "system", image + ".missing");
        assertAnswer("-1", "分享图片为空");
    }

    @Test
    public void facebookAndMessengerDialogsAnswerWhenTheyClose() throws Exception {
        install("com.facebook.katana", "com.facebook.orca");
        // A facebook share opens FacebookActivity instead of a plain intent, and the answer waits
        // until that activity closes.
        activity.sharUrl(GO, "facebook", "Event", URL);
        UnityHost.settle(100);
        Activity dialog = UnityHost.top();
        assertEquals("Event " + URL, dialog.getIntent().getStringExtra(FacebookActivity.EXTRA_SHARE));
        dialog.finish(); // the user cancels
        // Finishing without setting a result answers -1 CANCEL.
        assertAnswer("-1", "CANCEL");

        activity.sharImage(GO, "messenger", image);
        UnityHost.settle(100);
        dialog = UnityHost.top();
        // The dialog reports the photo count and pixels, 1 photo of 4x4 = 16.
        assertEquals("1 photo(s), 16 pixels", dialog.getIntent().getStringExtra(FacebookActivity.EXTRA_SHARE));
        // A RESULT_OK result turns into 0 SUCCESS.
        dialog.setResult(Activity.RESULT_OK, FacebookActivity.shareResult("See you there"));
        dialog.finish();
        assertAnswer("0", "SUCCESS");
    }

    @Test
    public void codeUpdateShareImageOffersTheScreenshot() throws Exception {
        // Takes a bare file name; the URI below shows it resolved under the provider's screenshots
        // root, not external_files.
        activity.shareImage("shot.png", "Share");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertEquals("content://com.norvevan.dn2.fileprovider/screenshots/shot.png",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }
}
