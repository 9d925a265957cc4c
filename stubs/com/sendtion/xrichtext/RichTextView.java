/*
 * Stand-in for XRichText's viewer (com.sendtion.xrichtext), which no registry serves: a vertical
 * run of text views and images (loaded with Glide from a path or URL); a tap on an image is
 * reported with its path.
 */
package com.sendtion.xrichtext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class RichTextView extends LinearLayout {
    private OnRtImageClickListener onRtImageClickListener;

    public RichTextView(Context context) {
        this(context, null);
    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public interface OnRtImageClickListener {
        void onRtImageClick(String imagePath);
    }

    public void setOnRtImageClickListener(OnRtImageClickListener onRtImageClickListener) {
        this.onRtImageClickListener = onRtImageClickListener;
    }

    public int getLastIndex() {
        return getChildCount();
    }

    public void addTextViewAtIndex(int index, CharSequence text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextSize(16);
        textView.setTextIsSelectable(true);
        int pad = dp(5);
        textView.setPadding(0, pad, 0, pad);
        addView(textView, index, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void addImageViewAtIndex(int index, final String imagePath) {
        ImageView image = new ImageView(getContext());
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRtImageClickListener != null) {
                    onRtImageClickListener.onRtImageClick(imagePath);
                }
            }
        });
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(5);
        params.bottomMargin = dp(5);
        addView(image, index, params);
        Glide.with(getContext()).load(imagePath).into(image);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
