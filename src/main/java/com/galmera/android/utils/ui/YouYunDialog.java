/*
 * Builds a dialog from a theme, a layout and view ids given by the caller. Builder collects the
 * title, the message and two button texts with their listeners through chainable setters; show()
 * then inflates the layout, fills the title and message views, wires or hides each button and
 * displays a new YouYunDialog. The caller never receives the dialog, so it closes through a button
 * click or the dialog's usual cancel paths.
 */
package com.galmera.android.utils.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class YouYunDialog extends Dialog {

    public YouYunDialog(Context context) {
        super(context);
    }

    public YouYunDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Setters overwrite earlier values, so the last call wins, and the builder can be shown
     * repeatedly, each show creating a separate dialog.
     */
    public static class Builder {
        private Context context;
        private int styleId;
        private int layoutId;
        private int titleId;
        private int messageId;
        private int positiveButtonId;
        private int negativeButtonId;

        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        /**
         * The ids name views inside the layout: both button ids are looked up on every show, so
         * the layout must contain both buttons, while the title and message ids are needed only
         * when those texts are set.
         */
        public Builder(Context context, int styleId, int layoutId, int titleId, int messageId, int positiveButtonId, int negativeButtonId) {
            this.context = context;
            this.styleId = styleId;
            this.layoutId = layoutId;
            this.titleId = titleId;
            this.messageId = messageId;
            this.positiveButtonId = positiveButtonId;
            this.negativeButtonId = negativeButtonId;
        }

        /**
         * Set the YouYunDialog title from resource
         */
        public Builder setTitle(int title) {
            // context.getText returns a CharSequence; this cast, like the one in each other
            // resource setter, works only for a plain-text resource, since styled text comes back
            // as a non-String and throws ClassCastException.
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the YouYunDialog title from String
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set the YouYunDialog message from resource
         */
        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the YouYunDialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the YouYunDialog positive button from resource
         */
        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String)    context.getText(text);
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the YouYunDialog positive button from String
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            // A null text hides the button in show, even if a listener is given.
            this.positiveButtonText = text;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the YouYunDialog negative button from resource
         */
        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(text);
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Set the YouYunDialog negative button from String
         */
        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Create and show the custom dialog
         */
        public void show() {
            final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final YouYunDialog dialog = new YouYunDialog(context, styleId);
            // Inflating with a null parent means the root's layout_ attributes from the XML are
            // not applied.
            View layout = inflater.inflate(layoutId, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // An unset title or message leaves whatever text the layout itself defines.
            if (title != null) {
                ((TextView) layout.findViewById(titleId)).setText(title);
            }

            if (message != null) {
                ((TextView) layout.findViewById(messageId)).setText(message);
            }

            if (positiveButtonText != null) {
                ((Button) layout.findViewById(positiveButtonId)).setText(positiveButtonText);
                // A button with text but no listener stays visible and gets no click handler here,
                // so clicking it neither calls back nor dismisses.
                if (positiveButtonClickListener != null) {
                    ((Button) layout.findViewById(positiveButtonId)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The listener runs before dismiss, while the dialog is still shown,
                            // and receives BUTTON_POSITIVE as its which argument.
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(positiveButtonId).setVisibility(View.GONE);
            }

            if (negativeButtonText != null) {
                ((Button) layout.findViewById(negativeButtonId)).setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    ((Button) layout.findViewById(negativeButtonId)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Same order as the positive button: callback with BUTTON_NEGATIVE,
                            // then dismiss.
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                // if no negative button just set the visibility to GONE
                layout.findViewById(negativeButtonId).setVisibility(View.GONE);
            }

            dialog.setContentView(layout);
            dialog.show();
        }

    }

}
