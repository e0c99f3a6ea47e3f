/*
 * Builds a modal message dialog with an optional close icon, confirm and cancel buttons, and up to
 * three text blocks. The static createDlg helpers pass text and listeners into Builder, whose
 * create() inflates a layout found by resource name, wires each view and hides any element whose
 * text is null or empty. A button click runs the caller's listener and then cancels the dialog.
 * The back key is swallowed unless a custom key listener is supplied.
 */
package com.galmera.android.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galmera.ghomecore.util.ResourceFinder;
import com.galmera.google.BaseDialog;

/**
 * 公共弹窗
 */
public class CommonDialog extends BaseDialog {
    /**
     * Starts as the runtime class's simple name; create() swaps in a fixed label when the first
     * description equals the gl_read_agreement string.
     */
    protected String pageName = getClass().getSimpleName();
    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside taps never close the dialog, which leaves closing to the buttons, the close
        // icon, or code calling cancel() or dismiss().
        setCanceledOnTouchOutside(false);
    }

    /**
     * 显示弹窗
     */
    public static void showDlg(final Context _context, final String _text, final OnClickListener _btn1Listener, final String _btn1Str, final OnClickListener _btn2Listener, final String _btn2Str, final OnClickListener _closeListener) {
        CommonDialog dlg = CommonDialog.createDlg(_context, _text, _btn1Listener, _btn1Str, _btn2Listener, _btn2Str, _closeListener);
        if (dlg != null) {
            dlg.show();
        }
    }

    /**
     * The first button is always configured, but the second is added only when _btn2Str is
     * non-empty, so a null or empty label gives a single-button dialog and _btn2Listener is
     * dropped. The close icon stays hidden because showClose keeps its false default.
     */
    public static CommonDialog createDlg(final Context _context, final String _text, final OnClickListener _btn1Listener, final String _btn1Str, final OnClickListener _btn2Listener, final String _btn2Str, final OnClickListener _closeListener) {
        Builder builder = new Builder(_context)
                .setDescribe1(_text)
                .setConfirmOnClickListener(_btn1Listener)
                .setConfirmStr(_btn1Str)
                .setCloseKeyListener(_closeListener);
        if (_btn2Str != null && _btn2Str.length() > 0) {
            builder.setCancelOnClickListener(_btn2Listener).setCancelStr(_btn2Str);
        }
        CommonDialog dlg = builder.create();
        // Stops the back key from cancelling at the Dialog level; the handlers' own cancel() calls
        // still work because cancel() does not check this flag.
        dlg.setCancelable(false);
        return dlg;
    }
    public static CommonDialog createDlg(final Context _context, final String _text, final OnClickListener _btn1Listener, final String _btn1Str, final OnClickListener _btn2Listener, final String _btn2Str, final OnClickListener _closeListener, boolean customAlertDialog) {
        Builder builder = new Builder(_context)
                .setDescribe1(_text)
                .setConfirmOnClickListener(_btn1Listener)
                .setConfirmStr(_btn1Str)
                .setCloseKeyListener(_closeListener);
        if (_btn2Str != null && _btn2Str.length() > 0) {
            builder.setCancelOnClickListener(_btn2Listener).setCancelStr(_btn2Str);
        }
        CommonDialog dlg = builder.create();
        dlg.setCancelable(false);
        return dlg;
    }
    /**
     * Follows the same steps as the seven-argument overload plus showClose, and it is the only
     * helper path that can make the close icon visible.
     */
    public static CommonDialog createDlg(final Context _context, final String _text, final OnClickListener _btn1Listener, final String _btn1Str, final OnClickListener _btn2Listener, final String _btn2Str, final OnClickListener _closeListener, boolean customAlertDialog, boolean showClose) {
        Builder builder = new Builder(_context)
                .setDescribe1(_text)
                .setConfirmOnClickListener(_btn1Listener)
                .setConfirmStr(_btn1Str)
                .setCloseKeyListener(_closeListener)
                .showCloseBtn(showClose);
        if (_btn2Str != null && _btn2Str.length() > 0) {
            builder.setCancelOnClickListener(_btn2Listener).setCancelStr(_btn2Str);
        }
        CommonDialog dlg = builder.create();
        dlg.setCancelable(false);
        return dlg;
    }

    /**
     * Collects content and listeners through chained setters. No view is touched until create(),
     * so setters can be called in any order and one builder can create several dialogs.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String describe0;
        private String describe1;
        private String describe2;
        private SpannableString describeSpan1;
        private SpannableString describeSpan2;
        /**
         * -1 is the sentinel that makes create() leave the description highlight color unchanged.
         */
        private int highLightColor = -1;

        private String remind;
        private SpannableString remindSpan;
        private String confirmStr;
        private String cancelStr;
        private OnClickListener confirmOnClickListener = null;
        private OnClickListener cancelOnClickListener = null;
        private OnClickListener closeOnClickListener = null;
        private boolean showDaoyuAd = false;
        private String advice;
        /**
         * When null, create() installs a listener that consumes the back key; otherwise this
         * listener receives every key event of the dialog.
         */
        private DialogInterface.OnKeyListener backKeyListener = null;
        /**
         * Affects only the close icon's visibility; its click handler is wired in either case.
         */
        private boolean showClose = false;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Each call makes a new dialog from the current fields. The click handlers read the
         * listener fields when tapped, so a setter called after create() changes what an existing
         * dialog's buttons do.
         */
        public CommonDialog create() {
            final CommonDialog commonDialog = new CommonDialog(context, ResourceFinder.getStyleId(context, "gl_app_theme_light"));
            // Every id looked up below must exist in this layout, because each found view is used
            // without a null check.
            commonDialog.setContentView(ResourceFinder.getLayoutId(context, "gl_dialog_common2"));
            TextView confirmTv = commonDialog.findViewById(ResourceFinder.getId(context, "tv_dialog_confirm"));
            TextView cancelTv = commonDialog.findViewById(ResourceFinder.getId(context, "tv_dialog_cancel"));
            View placeholderView = commonDialog.findViewById(ResourceFinder.getId(context, "view_dialog_cancel_placeholder"));
            ImageView ivClose = commonDialog.findViewById(ResourceFinder.getId(context, "iv_close"));
            if (showClose) {
                ivClose.setVisibility(View.VISIBLE);
            } else {
                ivClose.setVisibility(View.GONE);
            }
            // Wired even when the icon is hidden; it runs the close listener with a null view and
            // then cancels.
            ivClose.setOnClickListener(new NoFastClickListener() {
                @Override
                public void onNoFastClick(View v) {
                    if (closeOnClickListener != null) {
                        closeOnClickListener.onClick(commonDialog, null);
                    }
                    commonDialog.cancel();
                }
            });
            // A null or empty label hides the button. With a label but no listener, this code sets
            // no click handler, so tapping the button does not close the dialog.
            if (TextUtils.isEmpty(confirmStr)) {
                confirmTv.setVisibility(View.GONE);
            } else {
                confirmTv.setText(confirmStr);
                if (confirmOnClickListener != null) {
                    confirmTv.setOnClickListener(new NoFastClickListener() {
                        @Override
                        public void onNoFastClick(View v) {
                            // The caller's listener runs before cancel(), while the dialog and its
                            // views are still showing.
                            confirmOnClickListener.onClick(commonDialog, v);
                            commonDialog.cancel();
                        }
                    });
                }
                confirmTv.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(cancelStr)) {
                cancelTv.setVisibility(View.GONE);
                placeholderView.setVisibility(View.GONE);
            } else {
                cancelTv.setText(cancelStr);
                if (cancelOnClickListener != null) {
                    cancelTv.setOnClickListener(new NoFastClickListener() {
                        @Override
                        public void onNoFastClick(View v) {
                            cancelOnClickListener.onClick(commonDialog, v);
                            commonDialog.cancel();
                        }
                    });
                } else {
                    // Without a caller listener the cancel button still closes the dialog, unlike
                    // the confirm button, and it uses a plain View.OnClickListener rather than
                    // NoFastClickListener.
                    cancelTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            commonDialog.cancel();
                        }
                    });
                }
                cancelTv.setVisibility(View.VISIBLE);
                placeholderView.setVisibility(View.VISIBLE);
            }
            ScrollView svDescribe0 = commonDialog.findViewById(ResourceFinder.getId(context, "sv_des_0"));
            TextView tvDescribe0 = commonDialog.findViewById(ResourceFinder.getId(context, "tv_dialog_des_0"));
            TextView tvDescribe1 = commonDialog.findViewById(ResourceFinder.getId(context, "tv_dialog_des_1"));
            TextView tvDescribe2 = commonDialog.findViewById(ResourceFinder.getId(context, "tv_dialog_des_2"));
            // LinkMovementMethod is what lets ClickableSpans in the third text block react to
            // taps. Only tvDescribe2 gets it here, and the highlight color below applies to it
            // alone.
            tvDescribe2.setMovementMethod(LinkMovementMethod.getInstance());
            if (highLightColor != -1) {
                tvDescribe2.setHighlightColor(highLightColor);
            }
            // The whole ScrollView wrapper is hidden, not just the text view inside it.
            if (TextUtils.isEmpty(describe0)) {
                svDescribe0.setVisibility(View.GONE);
            } else {
                svDescribe0.setVisibility(View.VISIBLE);
                tvDescribe0.setText(describe0);
            }
            // The plain string wins when both forms are set: describe1 "A" with any describeSpan1
            // shows "A", and the span is used only when describe1 is null or empty.
            if (!TextUtils.isEmpty(describe1) || !TextUtils.isEmpty(describeSpan1)) {
                if (TextUtils.isEmpty(describe1)) {
                    tvDescribe1.setText(describeSpan1);
                } else {
                    tvDescribe1.setText(describe1);
                }
                tvDescribe1.setVisibility(View.VISIBLE);
                // 用户服务协议确认页
                if (tvDescribe1.getText().equals(ResourceFinder.getString(context, "gl_read_agreement"))) {
                    // pageName is per instance, so only this dialog is relabelled; the match uses
                    // equals between getText() and the resource string.
                    commonDialog.pageName = "用户服务协议确认页";
                }
            } else {
                tvDescribe1.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(describe2) || !TextUtils.isEmpty(describeSpan2)) {
                if (TextUtils.isEmpty(describe2)) {
                    tvDescribe2.setText(describeSpan2);
                } else {
                    tvDescribe2.setText(describe2);
                }
                tvDescribe2.setVisibility(View.VISIBLE);
            } else {
                tvDescribe2.setVisibility(View.GONE);
            }

            if (backKeyListener == null) {
                commonDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Only the key code is checked, so both key-down and key-up of back are
                        // consumed and back never closes the dialog, while other keys fall
                        // through.
                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                            return true;
                        }
                        return false;
                    }
                });
            } else {
                // A supplied listener replaces the back blocker, so whether back then closes the
                // dialog depends on what it returns and on setCancelable.
                commonDialog.setOnKeyListener(backKeyListener);
            }

            return commonDialog;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Sets the listener for taps on the close icon; it is called with a null view before the
         * dialog is cancelled.
         */
        public Builder setCloseKeyListener(OnClickListener onClickListener) {
            this.closeOnClickListener = onClickListener;
            return this;
        }

        public Builder setBackKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            this.backKeyListener = onKeyListener;
            return this;
        }

        public Builder setDescribe0(String describe0) {
            this.describe0 = describe0;
            return this;
        }

        public Builder setDescribe1(String describe1) {
            this.describe1 = describe1;
            return this;
        }

        public Builder setDescribe2(String describe2) {
            this.describe2 = describe2;
            return this;
        }

        /**
         * Applied to the third text block only; -1 keeps the default.
         */
        public Builder setHighlightColor(int color) {
            this.highLightColor = color;
            return this;
        }

        /**
         * Used only when the String describe1 is null or empty, since the String form takes
         * precedence.
         */
        public Builder setDescribe1(SpannableString describeSpannableString1) {
            this.describeSpan1 = describeSpannableString1;
            return this;
        }

        public Builder setDescribe2(SpannableString describeSpannableString2) {
            this.describeSpan2 = describeSpannableString2;
            return this;
        }

        public Builder setRemind(String remind) {
            this.remind = remind;
            return this;
        }

        public Builder setRemind(SpannableString remindSpannableString) {
            this.remindSpan = remindSpannableString;
            return this;
        }

        public Builder setConfirmStr(String confirmStr) {
            this.confirmStr = confirmStr;
            return this;
        }

        public Builder setCancelStr(String cancelStr) {
            this.cancelStr = cancelStr;
            return this;
        }

        /**
         * 设置确认按钮的点击监听器。
         *
         * @param confirmOnClickListener 点击监听器
         * @return Builder对象
         */
        public Builder setConfirmOnClickListener(OnClickListener confirmOnClickListener) {
            // Read at click time rather than copied, so it must stay non-null once a dialog has
            // been created while it was set.
            this.confirmOnClickListener = confirmOnClickListener;
            return this;
        }

        /**
         * 设置取消按钮的点击监听器。
         *
         * @param cancelOnClickListener 点击监听器
         * @return Builder对象
         */
        public Builder setCancelOnClickListener(OnClickListener cancelOnClickListener) {
            // With null, create() gives the cancel button a handler that only cancels the dialog.
            this.cancelOnClickListener = cancelOnClickListener;
            return this;
        }

        public Builder setAdvice(String advice) {
            this.advice = advice;
            return this;
        }

        public Builder showDaoyuAd() {
            this.showDaoyuAd = true;
            return this;
        }

        /**
         * Defaults to false, so the close icon is hidden unless turned on.
         */
        public Builder showCloseBtn(boolean showClose) {
            this.showClose = showClose;
            return this;
        }

    }

    /**
     * Receives the dialog and the tapped view; the view is null when the close icon fires it.
     */
    public interface OnClickListener {
        void onClick(Dialog dialog, View view);
    }
}
