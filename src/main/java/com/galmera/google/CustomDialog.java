/*
 * Builds a modal two-button message dialog from a layout that is looked up by resource name. A
 * caller fills a Builder with an optional title, description, button labels and click listeners.
 * create() then inflates the layout, hides each text view whose string is empty, and wires the
 * listeners so they receive the dialog. Each create() call reads the builder's current fields, so
 * one builder can make several dialogs. After creation, a delayed task on the main thread resizes
 * a background view to match the dialog's content view.
 */
package com.galmera.google;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmera.android.utils.ResourceHelper;
import com.galmera.ghomecore.util.ResourceFinder;

public class CustomDialog extends Dialog
{
    /**
     * themeResId goes straight to Dialog; create() passes in the style it finds by name.
     */
    public CustomDialog(Context context, int themeResId)
    {
        super(context, themeResId);
    }

    /**
     * Fields stay null until their setter runs, and create() treats null and empty strings alike
     * through TextUtils.isEmpty.
     */
    public static class Builder
    {
        private Context context;
        private String title;
        private String descript;
        private String leftString;
        private String rightString;
        private DialogOnClickListener leftOnClickListener;
        private DialogOnClickListener rightOnClickListener;

        public Builder(Context context)
        {
            this.context = context;
        }

        public CustomDialog create()
        {
            // Local, so each dialog's buttons and resize keep their own dialog when create() runs
            // again.
            final CustomDialog dialog = new CustomDialog(context, ResourceHelper.getId(context, "R.style.GLCustomDialog"));
            Log.d(TAG, "style = " + ResourceHelper.getId(context, "R.style.GLCustomDialog"));
            dialog.setContentView(ResourceHelper.getId(context, "R.layout.g_ghome_custom_dialog"));
            // With outside taps and the back key both disabled, the dialog closes only through
            // code that dismisses it, such as a button listener.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            TextView tvTitle = dialog.findViewById(ResourceHelper.getId(context, "R.id.tv_custom_dialog_title"));
            if (!TextUtils.isEmpty(title))
            {
                tvTitle.setText(title);
                tvTitle.setVisibility(View.VISIBLE);
            }
            else
            {
                tvTitle.setVisibility(View.GONE);
            }

            TextView tvDescript = dialog.findViewById(ResourceHelper.getId(context, "R.id.tv_custom_dialog_descript"));
            if (!TextUtils.isEmpty(descript))
            {
                tvDescript.setText(descript);
                tvDescript.setVisibility(View.VISIBLE);
            }
            else
            {
                tvDescript.setVisibility(View.GONE);
            }

            TextView tvLeft = dialog.findViewById(ResourceHelper.getId(context, "R.id.tv_custom_dialog_left"));
            View divider = dialog.findViewById(ResourceHelper.getId(context, "R.id.tv_custom_dialog_line"));
            // The divider sits between the two buttons, so hiding either button also hides it; it
            // stays visible only when both labels are non-empty.
            if (!TextUtils.isEmpty(leftString))
            {
                tvLeft.setText(leftString);
                tvLeft.setVisibility(View.VISIBLE);
            }
            else
            {
                tvLeft.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }

            TextView tvRight = dialog.findViewById(ResourceHelper.getId(context, "R.id.tv_custom_dialog_right"));
            if (!TextUtils.isEmpty(rightString))
            {
                tvRight.setText(rightString);
                tvRight.setVisibility(View.VISIBLE);
            }
            else
            {
                tvRight.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }

            // A null listener leaves that button with no click action; otherwise the callback gets
            // this dialog and the tapped view, so it can dismiss the dialog itself.
            if (leftOnClickListener != null)
            {
                tvLeft.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        leftOnClickListener.onClick(dialog, view);
                    }
                });
            }

            if (rightOnClickListener != null)
            {
                tvRight.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        rightOnClickListener.onClick(dialog, view);
                    }
                });
            }


            // The background view takes its size from view_custom_dialog, read 64 ms later on the
            // main thread. The delay lets a layout pass give that view a size, because getWidth()
            // and getHeight() report 0 before layout. For example, a 600x300 content view gives
            // the background 600x300 RelativeLayout params.
            View dialogView = dialog.findViewById(ResourceFinder.getId(context, "view_custom_dialog"));
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
            {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dialogView.getWidth(), dialogView.getHeight());
                    View bgView = dialog.findViewById(ResourceFinder.getId(context, "view_custom_dialog_bg"));
                    bgView.setLayoutParams(layoutParams);
                }
            }, 64);

            return dialog;
        }

        /**
         * Setters store the value and return this, so calls chain as new
         * Builder(ctx).setTitle(...).setLeftString(...).create().
         */
        public Builder setTitle(String title)
        {
            this.title = title;
            return this;
        }

        public Builder setDescript(String descript)
        {
            this.descript = descript;
            return this;
        }

        public Builder setLeftString(String leftString)
        {
            this.leftString = leftString;
            return this;
        }

        public Builder setRightString(String rightString)
        {
            this.rightString = rightString;
            return this;
        }

        public Builder setLeftOnClickListener(DialogOnClickListener listener)
        {
            this.leftOnClickListener = listener;
            return this;
        }

        public Builder setRightOnClickListener(DialogOnClickListener listener)
        {
            this.rightOnClickListener = listener;
            return this;
        }
    }

    /**
     * Callback for either button, given the dialog that owns the button and the view that was
     * tapped.
     */
    public interface DialogOnClickListener
    {
        public void onClick(Dialog dialog, View view);
    }

    private static int dip2px(Context context, float dp)
    {
        return (int)((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    private static final String TAG = "CustomDialog";
}
