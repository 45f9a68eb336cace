/*
 * Dialog with a fixed theme and layout, built by the nested Builder. The Builder gathers a title,
 * a message and two button labels with their listeners, then create() inflates the download layout
 * and fills it in. Labels left null hide their buttons. Button clicks go through
 * DialogPositiveListener and DialogNegativeListener, which get both the builder and the dialog.
 */
package com.soltavan.contactpro.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.soltavan.contactpro.R;

/**
 * 收藏下载对话框
 */
public class CustomDialog extends Dialog {
    /**
     * create() uses this constructor to apply the download dialog theme.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private View contentView;

        /**
         * Package-visible, unlike the other fields; create passes the builder itself to the two
         * click wrappers.
         */
        DialogInterface.OnClickListener positiveListener, negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         */
        public Builder setMessage(int message) {
            // getText returns a CharSequence, so the cast works only when the resource is plain
            // text without styling; the same holds for the other resource setters.
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the Dialog title from resource
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set a custom content view for the Dialog
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         */
        public Builder setPositiveButton(int positiveText, DialogInterface.OnClickListener listener) {
            // A later call replaces both the label and the listener; the last call wins.
            this.positiveText = (String) context.getText(positiveText);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveText, DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         */
        public Builder setNegativeButton(int negativeText, DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context.getText(negativeText);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeText, DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Create the custom dialog
         */
        public CustomDialog create() {
            // The title is always set, and a null title shows empty text. A null message leaves
            // the layout's own text in main_download_tv.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomDialog dialog = new CustomDialog(context, R.style.Theme_download_Dialog_NoTitle);
            // Inflated without a parent, so the FILL_PARENT layout params are given explicitly
            // when the view is added.
            View layout = inflater.inflate(R.layout.download, null);
            dialog.addContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT));
            // set the dialog title
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            TextView download = (TextView) layout.findViewById(R.id.download_text);
            // set the confirm button
            if (positiveText != null) {
                download.setText(positiveText);
                if (positiveListener != null) {
                    // A label with a null listener stays visible, but clicking it does nothing.
                    download.setOnClickListener(new DialogPositiveListener(this, dialog));
                }
            } else {
                // Without a positive label the download text is removed from the layout, not just
                // left blank.
                download.setVisibility(View.GONE);
            }
            TextView close = (TextView) layout.findViewById(R.id.close_text);
            // set the cancel button
            if (negativeText != null) {
                close.setText(negativeText);
                if (negativeListener != null) {
                    close.setOnClickListener(new DialogNegativeListener(this, dialog));
                }
            } else {
                // Same rule for the close text: with no negative label it is hidden.
                close.setVisibility(View.GONE);
            }
            // 安装提示语
            if (message != null) {
                ((TextView) layout.findViewById(R.id.main_download_tv)).setText(message);
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
