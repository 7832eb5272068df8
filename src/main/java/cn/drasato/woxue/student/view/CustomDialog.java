/*
 * Builder collects a title, a message, an optional custom view and two button labels with
 * listeners. create then inflates R.layout.dialog_custom into a new CustomDialog and fills it. A
 * null title or message hides its text view, and a null button label hides that button. Each
 * create call returns a fresh dialog built from the builder's current values.
 */
package cn.drasato.woxue.student.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.drasato.woxue.student.R;

/**
 * 标题、内容（文字或视图）和两个按钮的对话框
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        // The window's look comes from the R.style.CustomDialog theme.
        super(context, R.style.CustomDialog);
    }

    /**
     * The setters only store values and return the builder for chaining; nothing touches a dialog
     * until create.
     */
    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private View contentView;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            dialog.setContentView(R.layout.dialog_custom);
            TextView titleTv = (TextView) dialog.findViewById(R.id.custom_dialog_title);
            TextView messageTv = (TextView) dialog.findViewById(R.id.custom_dialog_message);
            FrameLayout content = (FrameLayout) dialog.findViewById(R.id.custom_dialog_content);
            titleTv.setText(title);
            // Only null hides the title; an empty string keeps an empty visible row. The message
            // below works the same way.
            titleTv.setVisibility(title == null ? View.GONE : View.VISIBLE);
            messageTv.setText(message);
            messageTv.setVisibility(message == null ? View.GONE : View.VISIBLE);
            // The custom view is added to the content frame; the message view is shown or hidden
            // independently of it.
            if (contentView != null) {
                content.addView(contentView);
            }
            bind(dialog, (Button) dialog.findViewById(R.id.custom_dialog_positive), positiveText,
                    positiveListener, DialogInterface.BUTTON_POSITIVE);
            bind(dialog, (Button) dialog.findViewById(R.id.custom_dialog_negative), negativeText,
                    negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private void bind(final CustomDialog dialog, Button button, String text,
                final DialogInterface.OnClickListener listener, final int which) {
            // A null label hides the button and leaves it without a click handler.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener the dialog stays open unless the listener dismisses it;
                    // without one, a tap only closes the dialog. which is BUTTON_POSITIVE or
                    // BUTTON_NEGATIVE, as DialogInterface listeners expect.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
