/*
 * Creates and shows a ProgressDialog from the given settings, and closes one. Cancelling the
 * dialog is turned into a simulated back-key press on the owning Activity, so that Activity's own
 * back handling stops the running operation.
 */
package com.galmera.android.utils.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

public class ProcessDialog {
    /**
     * @param context             安卓视图的上下文
     * @param style               对话框的样式
     * @param title               对话框的标题
     * @param message             对话框的消息内容
     * @param indeterminate       对话框的进度是否不确定
     * @param cancelable          对话框是否可取消
     * @return 返回一个进度对话框的实例（其实就是ProgressDialog）
     */
    public static ProgressDialog showProgress(Context context, int style, CharSequence title,
                                              CharSequence message, boolean indeterminate, boolean cancelable) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(style);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(indeterminate);
        progressDialog.setCancelable(cancelable);
        // The cast requires context to be an Activity; any other Context throws ClassCastException
        // here.
        progressDialog.setOnCancelListener(new YouYunOnCancelListener((Activity) context));
        progressDialog.setMax(100); //设置进度最大值
        progressDialog.show();      //显示对话框
        return progressDialog;
    }

    /**
     * @param progressDialog 进度对话框实例
     */
    public static void closeProgress(ProgressDialog progressDialog) {
        // Null is accepted, so callers may close a dialog that was never created.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Runs only when the dialog is cancelled (back key or cancel(), if cancelable), not on a plain
     * dismiss, so closeProgress never triggers it.
     */
    static class YouYunOnCancelListener implements DialogInterface.OnCancelListener {
        private Activity mContext;

        YouYunOnCancelListener(Activity context) {
            mContext = context;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            //向Activity模拟返回键，以取消当前操作
            mContext.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
    }

}
