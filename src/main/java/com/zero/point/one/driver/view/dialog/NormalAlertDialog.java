/*
 * Builds a fixed-layout confirm dialog from a Builder that only collects settings, while the
 * constructor applies them to the dialog_normal_alert views in one pass and wires all three
 * buttons. For every colour and size field, zero means unset and keeps the layout's own styling; a
 * null title or button text keeps the layout's text. Click handlers read the Builder's listener
 * fields when clicked, so listeners changed on the Builder after build still take effect.
 */
package com.zero.point.one.driver.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zero.point.one.driver.R;

/**
 * A confirm dialog: an optional title, the content, and either a left and a right button or a
 * single one. Clicks go to the Builder's listeners; without a listener a click dismisses.
 * The title shows when setTitleVisible(true) was called, or when a title text was set and
 * setTitleVisible(false) was not. A dialog that may not be cancelled by a touch outside does not
 * close on back either.
 */
public class NormalAlertDialog extends Dialog {

    public NormalAlertDialog(final Builder builder) {
        super(builder.context);
        // Must come before setContentView, since a window feature can only be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_normal_alert);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        setCancelable(builder.canceledOnTouchOutside);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets only the layout's own background show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 80% of the screen width, so 1080px gives 864px; the height wraps the content.
            int width = (int) (builder.context.getResources().getDisplayMetrics().widthPixels * 0.8f);
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        Context context = builder.context;

        TextView title = findViewById(R.id.tv_normal_alert_title);
        // For example, a title text with no setTitleVisible call shows, and setTitleVisible(true)
        // without a text shows the layout's own title text.
        boolean titleVisible = builder.titleVisible != null ? builder.titleVisible : !TextUtils.isEmpty(builder.titleText);
        title.setVisibility(titleVisible ? View.VISIBLE : View.GONE);
        // An empty or null title keeps the layout's text.
        if (!TextUtils.isEmpty(builder.titleText)) {
            title.setText(builder.titleText);
        }
        style(context, title, builder.titleTextColor, builder.titleTextSize);

        TextView content = findViewById(R.id.tv_normal_alert_content);
        // Set unconditionally, unlike the title and buttons, so an unset contentText still
        // replaces the layout's text.
        content.setText(builder.contentText);
        style(context, content, builder.contentTextColor, builder.contentTextSize);

        final TextView left = findViewById(R.id.btn_normal_alert_left);
        final TextView right = findViewById(R.id.btn_normal_alert_right);
        final TextView single = findViewById(R.id.btn_normal_alert_single);
        // Single mode hides the two-button row and shows the single button; the hidden buttons
        // still get listeners.
        findViewById(R.id.ll_normal_alert_two_buttons).setVisibility(builder.singleMode ? View.GONE : View.VISIBLE);
        single.setVisibility(builder.singleMode ? View.VISIBLE : View.GONE);
        // Only null keeps the layout's label; an empty string does set an empty label.
        if (builder.leftButtonText != null) {
            left.setText(builder.leftButtonText);
        }
        if (builder.rightButtonText != null) {
            right.setText(builder.rightButtonText);
        }
        if (builder.singleButtonText != null) {
            single.setText(builder.singleButtonText);
        }
        // One text size applies to all three buttons, while each button has its own colour.
        style(context, left, builder.leftButtonTextColor, builder.buttonTextSize);
        style(context, right, builder.rightButtonTextColor, builder.buttonTextSize);
        style(context, single, builder.singleButtonTextColor, builder.buttonTextSize);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a listener is set, dismissing is up to it and the dialog otherwise stays
                // open.
                if (builder.onClickListener != null) {
                    builder.onClickListener.clickLeftButton(NormalAlertDialog.this, v);
                } else {
                    dismiss();
                }
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the left button, through the right-button callback of the same
                // listener.
                if (builder.onClickListener != null) {
                    builder.onClickListener.clickRightButton(NormalAlertDialog.this, v);
                } else {
                    dismiss();
                }
            }
        });
        single.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The single button uses its own listener field, separate from the left/right
                // listener.
                if (builder.singleClickListener != null) {
                    builder.singleClickListener.clickSingleButton(NormalAlertDialog.this, v);
                } else {
                    dismiss();
                }
            }
        });
    }

    private static void style(Context context, TextView view, int colorRes, int textSizeSp) {
        // 0 is not a valid resource id here and means keep the layout's colour; any other id is
        // resolved against the context.
        if (colorRes != 0) {
            view.setTextColor(ContextCompat.getColor(context, colorRes));
        }
        // Sizes are in sp, so 16 gives 16sp; 0 or less keeps the layout's size.
        if (textSizeSp > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        }
    }

    public static class Builder {
        private final Context context;
        /**
         * Boxed so that null can mean never set, which is different from an explicit false.
         */
        private Boolean titleVisible;
        private String titleText;
        private int titleTextColor;
        private int titleTextSize;
        private String contentText;
        private int contentTextColor;
        private int contentTextSize;
        private String leftButtonText;
        private int leftButtonTextColor;
        private String rightButtonText;
        private int rightButtonTextColor;
        private boolean singleMode;
        private String singleButtonText;
        private int singleButtonTextColor;
        private int buttonTextSize;
        /**
         * True unless changed; it also decides whether back cancels the dialog.
         */
        private boolean canceledOnTouchOutside = true;
        private DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog> onClickListener;
        private DialogInterface.OnSingleClickListener<NormalAlertDialog> singleClickListener;

        /**
         * Used both as the dialog's context and to resolve colours and the screen width.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitleVisible(boolean titleVisible) {
            this.titleVisible = titleVisible;
            return this;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setTitleTextColor(@ColorRes int titleTextColor) {
            this.titleTextColor = titleTextColor;
            return this;
        }

        public Builder setTitleTextSize(int titleTextSize) {
            this.titleTextSize = titleTextSize;
            return this;
        }

        public Builder setContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        public Builder setContentTextColor(@ColorRes int contentTextColor) {
            this.contentTextColor = contentTextColor;
            return this;
        }

        public Builder setContentTextSize(int contentTextSize) {
            this.contentTextSize = contentTextSize;
            return this;
        }

        public Builder setLeftButtonText(String leftButtonText) {
            this.leftButtonText = leftButtonText;
            return this;
        }

        public Builder setLeftButtonTextColor(@ColorRes int leftButtonTextColor) {
            this.leftButtonTextColor = leftButtonTextColor;
            return this;
        }

        public Builder setRightButtonText(String rightButtonText) {
            this.rightButtonText = rightButtonText;
            return this;
        }

        public Builder setRightButtonTextColor(@ColorRes int rightButtonTextColor) {
            this.rightButtonTextColor = rightButtonTextColor;
            return this;
        }

        public Builder setSingleMode(boolean singleMode) {
            this.singleMode = singleMode;
            return this;
        }

        public Builder setSingleButtonText(String singleButtonText) {
            this.singleButtonText = singleButtonText;
            return this;
        }

        public Builder setSingleButtonTextColor(@ColorRes int singleButtonTextColor) {
            this.singleButtonTextColor = singleButtonTextColor;
            return this;
        }

        public Builder setButtonTextSize(int buttonTextSize) {
            this.buttonTextSize = buttonTextSize;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setOnClickListener(DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog> onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        public Builder setSingleClickListener(DialogInterface.OnSingleClickListener<NormalAlertDialog> singleClickListener) {
            this.singleClickListener = singleClickListener;
            return this;
        }

        public NormalAlertDialog build() {
            // Each call builds a new dialog from the current settings, so one Builder can make
            // several dialogs.
            return new NormalAlertDialog(this);
        }
    }
}
