/*
 * Static helpers look up installed packages by name and check whether this app's manifest requests
 * a permission. Instance helpers copy an asset into a temporary .apk file in the cache directory,
 * and static helpers read an archive's version or change a file's mode. Package lookups scan the
 * full getInstalledPackages(0) list in order and compare names ignoring case. customDialog writes
 * dialog resource ids into static fields, so every PackageHelper shares them.
 */
package com.galmera.android.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.galmera.android.utils.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class PackageHelper {
	private static final String TAG = PackageHelper.class.getSimpleName();

	// alipay
	private static final String ALIPAY_PACKAGE_NAME = "com.alipay.android.app";
	private static final String ALIPAY_APP_NAME = "支付宝快捷支付服务";

	/**
	 * Set to true once customDialog runs and never set back to false, so the stored ids stay in
	 * effect for the rest of the process.
	 */
	private static boolean mCustomDialog = false;

	private static int mStyleId;
	private static int mLayoutId;
	private static int mTitleId;
	private static int mMessageId;
	private static int mPositiveButtonId;
	private static int mNegativeButtonId;

	private Context mContext = null;
	private ProgressDialog mProgress = null;

	private static final String TITLE = "温馨提示";

	private static final int DOWNLOAD_CONFIRM = 1;
	private static final int DOWNLOAD_ABORT = 2;
	private static final int DOWNLOAD_SUCCESS = 3;
	private static final int DOWNLOAD_FAILURE = 4;
	private static final int INSTALL_RETRIEVED_APK = 5;
	private static final int DETECT_FAILURE = 6;
	private static final int DETECT_SUCCESS = 0;
	private static final int NETWORK_ERROR = 7;

	public PackageHelper(Context context) {
		mContext = context;
	}

	public PackageHelper(Context context, int styleId, int layoutId ,
						 int titleId, int messageId, int positiveButtonId,
						 int negativeButtonId) {
		mContext = context;
		// This writes the static dialog ids, so building one instance with custom ids changes them
		// for every other instance too.
		customDialog(styleId,layoutId,titleId,messageId,positiveButtonId,negativeButtonId);
	}
	
	public static void customDialog(int styleId, int layoutId ,
									int titleId, int messageId, int positiveButtonId,
									int negativeButtonId){
		mCustomDialog = true;
		mStyleId = styleId;
		mLayoutId = layoutId;
		mTitleId = titleId;
		mMessageId = messageId;
		mPositiveButtonId = positiveButtonId;
		mNegativeButtonId = negativeButtonId;
	}

	public static boolean isAliayPackageExist(Context context) {
		return isPackageExist(context, ALIPAY_PACKAGE_NAME);
	}

	/**
	 * Returns true at the first installed package whose name matches pkg ignoring case. An empty
	 * package list gives false.
	 */
	private static boolean isPackageExist(Context context, String pkg) {
		boolean isExist = false;
		List<PackageInfo> pkgList = context.getPackageManager()
				.getInstalledPackages(0);

		for (PackageInfo info : pkgList) {
			if (info.packageName.equalsIgnoreCase(pkg)) {
				isExist = true;
				break;
			}
		}

		return isExist;
	}

	/**
	 * Uses the same scan as isPackageExist but returns the matching package's versionName. It
	 * returns null when no package matches, and the versionName itself may also be null.
	 */
	private static String getPackageVersion(Context context, String pkg) {
		String version = null;

		List<PackageInfo> pkgList = context.getPackageManager()
				.getInstalledPackages(0);
		for (PackageInfo info : pkgList) {
			if (info.packageName.equalsIgnoreCase(pkg)) {
				version = info.versionName;
				break;
			}
		}

		return version;
	}

	

	/**
	 * Checks whether this app's manifest requests the permission, not whether the user granted it,
	 * and compares names ignoring case. A NameNotFoundException is logged and the result is false.
	 */
	public static boolean checkPermission(Context context, String permission) {
		boolean result = false;

		try {
			PackageManager pm = context.getPackageManager();

			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);

			PackageInfo permissionInfo = pm.getPackageInfo(
					info.packageName,
					PackageManager.GET_PERMISSIONS);

			String[] permissions = permissionInfo.requestedPermissions;

			// null when the app requests no permissions
			if (permissions != null) {
				for (String perm : permissions) {
					if (perm.equalsIgnoreCase(permission)) {
						result = true;
						break;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.error(TAG, e.toString());
		}

		return result;
	}

	/**
	 * Creates a uniquely named file with prefix youyun-service- and suffix .apk in the cache
	 * directory. It returns null when creation throws, so callers must check for null.
	 */
	private static File createTempFile(Context context) {
		File file = null;

		try {
			file = File.createTempFile("youyun-service-", ".apk",
					context.getCacheDir());
		} catch (IOException e) {
			Log.error(TAG, e.toString());
		}

		return file;
	}

	/**
	 * Returns the absolute path of the copied asset. It returns null when fileName is null, when
	 * the temp file cannot be created, or when any read or write throws.
	 */
	private String retrieveApkFromAssets(Context context, String fileName) {
		String apkPath = null;

		if (fileName != null) {
			InputStream is = null;
			FileOutputStream fos = null;

			try {
				is = context.getAssets().open(fileName);

				File file = createTempFile(context);

				if (file != null) {
					fos = new FileOutputStream(file);

					byte[] temp = new byte[1024];
					int i = 0;
					// read returns -1 at end of stream, and the > 0 test ends the loop there.
					while ((i = is.read(temp)) > 0) {
						fos.write(temp, 0, i);
					}

					// The path is set only after the whole asset has been copied, so an
					// IOException during the copy leaves the result null.
					apkPath = file.getAbsolutePath();
				}
			} catch (IOException e) {
				Log.error(TAG, e.toString());
			} finally {
				// Each stream is closed in its own try, so a failure closing one does not stop the
				// other from closing.
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						Log.error(TAG, e.toString());
					}

				}

				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						Log.error(TAG, e.toString());
					}
				}
			}
		}

		return apkPath;
	}

	private static PackageInfo getApkInfo(Context context, String apkPath) {
		PackageManager pm = context.getPackageManager();
		// Parses the archive file on disk rather than an installed package. The result is null
		// when the file cannot be parsed.
		return pm.getPackageArchiveInfo(apkPath, PackageManager.GET_META_DATA);
	}

	/**
	 * A null path or an archive that cannot be parsed both give null.
	 */
	private static String getApkVersion(Context context, String apkPath) {
		String version = null;

		if (apkPath != null) {
			PackageInfo info = getApkInfo(context, apkPath);

			if (info != null) {
				version = info.versionName;
			}
		}

		return version;
	}

	/**
	 * Runs chmod as one space-joined command string and waits for it to finish, then logs the exit
	 * status. Any exception, including an interrupt while waiting, is only logged.
	 */
	private static void chmod(String permission, String path) {
		try {
			String command = "chmod " + permission + " " + path;
			Runtime runtime = Runtime.getRuntime();
			Process proc = runtime.exec(command);

			int status = proc.waitFor();

			Log.debug(TAG, "chmod: [" + permission + "][" + path + "][" + status
					+ "]");
		} catch (Exception e) {
			Log.error(TAG, e.toString());
		}
	}
}
