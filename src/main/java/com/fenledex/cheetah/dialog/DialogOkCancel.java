/*
 * Builds a two-button confirm dialog through a fluent Builder. The setters record the title,
 * content, button labels and click listeners, and create inflates the dialog layout, fills it from
 * those values and applies the cancelable setting. A button whose label was never set is hidden. A
 * button with a label but no listener is shown, but its clicks do nothing. A click on either
 * button only calls its listener and never dismisses the dialog itself, so a listener must dismiss
 * it when needed.
 */
package com.fenledex.cheetah.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.huiguo.faster.R;

public class DialogOkCancel extends Dialog {
    /**
     * themeResId styles the dialog window; create always passes R.style.ok_cancel_dialog.
     */
    public DialogOkCancel(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Each int setter loads its string from a resource id when it is called, so the context must be
     * valid from the first setter through create.
     */
    public static class Builder {
        public String negativeButtonText;
        public String positiveButtonText;
        public String title, content;
        public Context context;
        /**
         * Defaults to true, so the back key can close the dialog unless a caller sets this field
         * to false before create.
         */
        public boolean cancelAble = true;
        public DialogInterface.OnClickListener negativeButtonClickListener, positiveButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContent(int content) {
            // The resource must be plain text, because getText returns a styled CharSequence for
            // strings with markup and the String cast would then fail. The int and String
            // overloads write the same field, so the last call wins.
            this.content = (String) this.context
                    .getText(content);
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) this.context.getText(title);
            return this;
        }


        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) this.context
                    .getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) this.context
                    .getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public DialogOkCancel create() {
            DialogOkCancel dialog = new DialogOkCancel(this.context,
                    R.style.ok_cancel_dialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_ok_cancel, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            ((TextView) layout.findViewById(R.id.tv_title)).setText(title);
            if (positiveButtonText != null) {
                Button ok = layout.findViewById(R.id.btn_ok);
                ok.setText(positiveButtonText);
                if (positiveButtonClickListener != null) {
                    // The listener receives this dialog and BUTTON_POSITIVE, so one
                    // DialogInterface.OnClickListener can tell the two buttons apart by its which
                    // argument.
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            positiveButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                // Without a label the button is set to GONE rather than invisible, so it takes no
                // space in the layout.
                layout.findViewById(R.id.btn_ok).setVisibility(View.GONE);
            }
            if (negativeButtonText != null) {
                Button cancel = layout.findViewById(R.id.btn_cancel);
                cancel.setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }

            } else {
                layout.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
            }
            // With no content set, the text view keeps whatever text the layout file gives it.
            if (content != null) {
                TextView tv_content = layout.findViewById(R.id.tv_content);
                tv_content.setText(content);
            }

            dialog.setContentView(layout);
            dialog.setCancelable(cancelAble);
            return dialog;
        }
    }
}
