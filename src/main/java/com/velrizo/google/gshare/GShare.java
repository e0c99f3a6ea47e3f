/*
 * Routes text, link and image shares either to the system chooser or to one of three chat apps,
 * and reports each outcome through a GShareListener. Every share method first validates the
 * channel and then the payload. It next checks that the target app is installed. It then hands the
 * payload to ShareUtil as an intent, or, for Facebook and Messenger links and images, shows a
 * Facebook SDK dialog that reports later. The static Activity, CallbackManager and SharePhoto are
 * shared by all calls, so init must run first and the host must forward activity results to
 * onActivityResult.
 */
package com.velrizo.google.gshare;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.velrizo.google.gshare.listener.GShareListener;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class GShare {

    public static final String TAG = "GHome.GShare";

    public static final int REQUEST_SHARE_CODE = 100010;

    /**
     * Package names matched against the installed package list in checkInstall and passed to
     * ShareUtil to aim a share at one app.
     */
    private final static String FACEBOOK_PACKAGE = "com.facebook.katana";
    private final static String MESSENGER_PACKAGE = "com.facebook.orca";
    private final static String WHATSAPP_PACKAGE = "com.whatsapp";

    /**
     * Set only by init; dialogs, launch intents and package queries all read it, so init must run
     * before any share method.
     */
    private static Activity m_context;
    /**
     * Every dialog registers its callback on this one manager, and the dialog results reach those
     * callbacks only when onActivityResult forwards them here.
     */
    private static CallbackManager callbackManager;

    /**
     * Holds the photo built from the most recent Facebook or Messenger image share; each such
     * share overwrites it before building its content.
     */
    private static SharePhoto photo;

    /**
     * @msg: 初始化
     * @param context
     */
    public static void init(Activity context) {
        m_context = context;
        callbackManager = CallbackManager.Factory.create();
        // ShareUtil receives the same Activity here, before any of its static share calls are
        // made.
        ShareUtil.getInstance(context);
    }

    /**
     * @msg: 文本分享
     * @param channel
     * @param text
     * @param listener
     */
    public static void shareTextWithChannel(final GShareChannel channel, String text, GShareListener listener) {
        // Checks run in a fixed order, channel before payload, so a null channel with empty text
        // reports the unknown-channel code rather than the empty-text code.
        if(!channelCheck(channel)) {
            listener.onResult(channel, GShareResultCode.GShareResultUnknowChannel, "未知渠道");
            return ;
        }

        if(!stringCheck(text)) {
            listener.onResult(channel, GShareResultCode.GShareResultTextNull, "分享文本为空");
            return ;
        }

        // The System channel passes no package name to ShareUtil.
        if(channel == GShareChannel.GHShareChannelSystem) {
            ShareUtil.shareText(null, null, text);
        } else if(channel == GShareChannel.GHShareChannelFacebook) {
            // Facebook has no text-only path here; returning skips the success report at the end.
            listener.onResult(channel, GShareResultCode.GShareResultIDisableShareType, "渠道不支持该分享");
            return ;
        } else if(channel == GShareChannel.GHShareChannelMessenger) {
            if(!checkInstall(channel)) {
                listener.onResult(channel, GShareResultCode.GShareResultChannelNotInstall, "MESSENGER NOT INSTALL");
                return ;
            }
            ShareUtil.shareText(MESSENGER_PACKAGE, null, text);
        } else if(channel == GShareChannel.GHShareChannelWhatsApp) {
            if(!checkInstall(channel)) {
                listener.onResult(channel, GShareResultCode.GShareResultChannelNotInstall, "WHATSAPP NOT INSTALL");
                return ;
            }
            ShareUtil.shareText(WHATSAPP_PACKAGE, null, text);
        }

        // Reached by the System, Messenger and WhatsApp branches. Success means the intent was
        // handed off, not that the user finished sharing.
        listener.onResult(channel, GShareResultCode.GShareResultSuccess, "SUCCESS");
    }

    /**
     * @msg: URL分享
     * @param channel
     * @param title
     * @param url
     * @param listener
     */
    public static void shareUrlWithChannel(final GShareChannel channel, String title, String url, final GShareListener listener) {
        if(!channelCheck(channel)) {
            listener.onResult(channel, GShareResultCode.GShareResultUnknowChannel, "未知渠道");
            return ;
        }

        if(!stringCheck(url)) {
            listener.onResult(channel, GShareResultCode.GShareResultURLNull, "分享链接为空");
            return ;
        }

        // Recreated here if init was never called, so the link dialogs below have a manager to
        // register with.
        if(callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }

        if(channel == GShareChannel.GHShareChannelSystem) {
            ShareUtil.shareUrl(null, title, url);
            listener.onResult(channel, GShareResultCode.GShareResultSuccess, "SUCCESS");
        } else if(channel == GShareChannel.GHShareChannelFacebook) {
            if(!checkInstall(channel)) {
                listener.onResult(channel, GShareResultCode.GShareResultChannelNotInstall, "FACEBOOK NOT INSTALL");
                return ;
            }

            // The dialog reports asynchronously through this callback, so when the dialog is shown
            // this branch does not call the listener itself.
            ShareDialog shareDialog = new ShareDialog(m_context);
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    listener.onResult(channel, GShareResultCode.GShareResultSuccess, "SUCCESS");
                }

                @Override
                public void onCancel() {
                    listener.onResult(channel, GShareResultCode.GShareResultCancel, "CANCEL");
                }

                @Override
                public void onError(FacebookException error) {
                    listener.onResult(channel, GShareResultCode.GShareResultError, error.getMessage());
                }
            });

            // When the dialog can show link content, the Facebook app's launch intent is started
            // first if one exists, and the title is carried as the link's quote.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                Intent app = m_context.getPackageManager().getLaunchIntentForPackage(FACEBOOK_PACKAGE);
                if (app != null) { m_context.startActivity(app); }

                ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).setQuote(title).build();
                shareDialog.show(content);
            } else {
                // Dialog unavailable: fall back to a plain share intent
                ShareUtil.shareUrl(FACEBOOK_PACKAGE, null, url);
                // This fallback reports success at once, as the intent-based channels do, and
                // sends only the URL without the title.
                listener.onResult(channel, GShareResultCode.GShareResultSuccess, "SUCCESS");
            }
        } else if(channel == GShareChannel.GHShareChannelMessenger) {
            if(!checkInstall(channel)) {
                listener.onResult(channel, GShareResultCode.GShareResultChannelNotInstall,  "MESSENGER NOT INSTALL");
                return ;
            }

            // Mirrors the Facebook branch but does not launch the app before showing the dialog.
            MessageDialog messageDialog = new MessageDialog(m_context);
            messageDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    listener.onResult(channel, GShareResultCode.GShareResultSuccess, "SUCCESS");
                }

                @Override
                public void onCancel() {
                    listener.onResult(channel, GShareResultCode.GShareResultCancel, "CANCEL");
                }

                @Override
                public void onError(FacebookException error) {
                    listener.onResult(channel, GShareResultCode.GShareResultError, error.getMessage());
                }
            });

            // The title again becomes the quote when the dialog is used; the fallback below sends
            // the URL alone.
            if(MessageDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).setQuote(title).build();
                messageDialog.show(content);
            } else {
                // Dialog unavailable: fall back to a plain share intent
                ShareUtil.shareUrl(MESSENGER_PACKAGE, null, url);
                listener.onResult(channel, GShareResultCode.GShareResultSuccess, "SUCCESS");
            }
        } else if(channel == GShareChannel.GHShareChannelWhatsApp) {
            if(!checkInstall(channel)) {
                listener.onResult(channel, GShareResultCode.GShareResultChannelNotInstall,  "WHATSAPP NOT INSTALL");
                return ;
            }

            // WhatsApp always takes the intent path and receives both title and URL.
            ShareUtil.shareUrl(WHATSAPP_PACKAGE, title, url);
            listener.onResult(channel, GShareResultCode.GShareResultSuccess, "SUCCESS");
        }
    }

    /**
     * @msg: 图片分享
     * @param channel
     * @param path
     * @param listener
     */
    public static void shareImageWithChannel(final GShareChannel channel, String path, final GShareListener listener) {
        if(!channelCheck(channel)) {
            listener.onResult(channel, GShareResultCode.GShareResultUnknowChannel, "未知渠道");
            return ;
        }

        // imageCheck needs an existing regular file, so a missing path or a directory reports the
        // image-null code before any channel logic runs.
        if(!imageCheck(path)) {
            listener.onResult(channel, GShareResultCode.GShareResultImageNull, "分享图片为空");
            return ;
        }

        if(channel == GShareChannel.GHShareChannelSystem) {
            ShareUtil.shareImg(null, path);
            listener.onResult(channel, GShareResultCode.GShareResultSuccess, "SUCCESS");
        } else if(channel == GShareChannel.GHShareChannelFacebook) {
            if(!checkInstall(channel)) {
                listener.onResult(channel, GShareResultCode.GShareResultChannelNotInstall, "FACEBOOK NOT INSTALL");
                return ;
            }

            // Decoding happens before the dialog is built, so an unreadable file reports an error
            // code and shows nothing; try-with-resources closes the stream on both outcomes.
            try (FileInputStream in = new FileInputStream(path)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                photo = new SharePhoto.Builder().setBitmap(bitmap).build();
            } catch (Exception exception) {
                listener.onResult(channel, GShareResultCode.GShareResultError, exception.getMessage());
                return ;
            }

            ShareDialog shareDialog = new ShareDialog(m_context);
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    listener.onResult(channel, GShareResultCode.GShareResultSuccess, "SUCCESS");
                }

                @Override
                public void onCancel() {
                    listener.onResult(channel, GShareResultCode.GShareResultCancel, "CANCEL");
                }

                @Override
                public void onError(FacebookException error) {
                    listener.onResult(channel, GShareResultCode.GShareResultError, error.getMessage());
                }
            });

            // Content is built from the shared photo field set just above. As with links, the
            // Facebook app is launched before the dialog when a launch intent exists.
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
                Intent app = m_context.getPackageManager().getLaunchIntentForPackage(FACEBOOK_PACKAGE);
                if (app != null) m_context.startActivity(app);

                shareDialog.show(content);
            } else {
                // Dialog unavailable: fall back to a plain share intent
                ShareUtil.shareImg(FACEBOOK_PACKAGE, path);
                listener.onResult(channel, GShareResultCode.GShareResultSuccess, "SUCCESS");
            }
        } else if(channel == GShareChannel.GHShareChannelMessenger) {
            if(!checkInstall(channel)) {
                listener.onResult(channel, GShareResultCode.GShareResultChannelNotInstall,  "MESSENGER NOT INSTALL");
                return ;
            }

            // Same decode as the Facebook branch, overwriting the shared photo.
            try (FileInputStream in = new FileInputStream(path)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                photo = new SharePhoto.Builder().setBitmap(bitmap).build();
            } catch (Exception exception) {
                listener.onResult(channel, GShareResultCode.GShareResultError, exception.getMessage());
                return ;
            }

            MessageDialog messageDialog = new MessageDialog(m_context);
            messageDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    listener.onResult(channel, GShareResultCode.GShareResultSuccess, "SUCCESS");
                }

                @Override
                public void onCancel() {
                    listener.onResult(channel, GShareResultCode.GShareResultCancel, "CANCEL");
                }

                @Override
                public void onError(FacebookException error) {
                    listener.onResult(channel, GShareResultCode.GShareResultError, error.getMessage());
                }
            });

            // The fallback below passes the file path to ShareUtil rather than the decoded photo.
            if(MessageDialog.canShow(SharePhotoContent.class)) {
                SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
                messageDialog.show(content);
            } else {
                // Dialog unavailable: fall back to a plain share intent
                ShareUtil.shareImg(MESSENGER_PACKAGE, path);
                listener.onResult(channel, GShareResultCode.GShareResultSuccess, "SUCCESS");
            }
        } else if(channel == GShareChannel.GHShareChannelWhatsApp) {
            if(!checkInstall(channel)) {
                listener.onResult(channel, GShareResultCode.GShareResultChannelNotInstall,  "WHATSAPP NOT INSTALL");
                return ;
            }

            // WhatsApp always uses the intent path with the file path and reports success right
            // after handing it off.
            ShareUtil.shareImg(WHATSAPP_PACKAGE, path);
            listener.onResult(channel, GShareResultCode.GShareResultSuccess, "SUCCESS");
        }
    }

    /**
     * @msg: 返回分享结果
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to the shared manager so the Facebook and Messenger dialog callbacks
        // can run. A manager must already exist, from init or a link share.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * @msg: 检测某一个App 是否安装
     * @param channel
     * @return
     */
    public static boolean checkInstall(GShareChannel channel) {
        // Stays false unless a matching package is found. Any exception inside the try, for
        // example from a missing context, is swallowed and also yields false.
        boolean result = false;
        try {
            String packageName = null;
            // The System channel leaves packageName null. Because equals(null) is false, no
            // package matches, so checkInstall(System) returns false.
            if (channel == GShareChannel.GHShareChannelFacebook) {
                packageName = FACEBOOK_PACKAGE;
            }
            else if (channel == GShareChannel.GHShareChannelMessenger) {
                packageName = MESSENGER_PACKAGE;
            }
            else if (channel == GShareChannel.GHShareChannelWhatsApp) {
                packageName = WHATSAPP_PACKAGE;
            }

            // Scans every installed package with no extra flags and stops at the first exact name
            // match.
            List<PackageInfo> packageInfos = m_context.getPackageManager().getInstalledPackages(0);
            if (packageInfos != null) {
                for (int i = 0; i < packageInfos.size(); i++) {
                    String pn = packageInfos.get(i).packageName;
                    if (pn.equals(packageName)) {
                        result = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            ;
        }

        return result;
    }

    /**
     * @msg: 渠道合法性检测
     * @param channel
     * @return
     */
    public static boolean channelCheck(GShareChannel channel) {
        // Compares enum identity. A null channel, or any constant other than these four, is
        // rejected, so a new channel also needs a branch in each share method.
        if(channel == null) return false;

        if( channel == GShareChannel.GHShareChannelSystem ||
            channel == GShareChannel.GHShareChannelFacebook     ||
            channel == GShareChannel.GHShareChannelMessenger    ||
            channel == GShareChannel.GHShareChannelWhatsApp) { return true; }

        return false;
    }

    public static boolean stringCheck(String s) {
        // Whitespace-only text such as " " is not empty and passes this check.
        if(s != null && !TextUtils.isEmpty(s)) return true;
        return false;
    }

    public static boolean imageCheck(String path) {
        // Accepts only a non-empty path to an existing regular file. Construction and the isFile
        // call sit inside a catch that falls through to false.
        if (path != null && !TextUtils.isEmpty(path)) {
            try {
                File file  = new File(path);
                if (file.isFile()) return true;
            } catch (Exception exception) { ; }
        }
        return false;
    }


}
