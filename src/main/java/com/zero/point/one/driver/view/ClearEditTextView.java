/*
 * Uses the right-hand compound drawable slot of an edit text as a clear icon. init picks the icon
 * and adds a watcher that shows it only while there is text. onTouchEvent treats a release over
 * that strip as a request to clear the text.
 */
package com.zero.point.one.driver.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * An EditText with a clear icon at its end while it holds text; tapping the icon clears it.
 * The icon is the drawableEnd/drawableRight given in XML, else a default one.
 */
public class ClearEditTextView extends AppCompatEditText {

    private Drawable clearDrawable;

    public ClearEditTextView(Context context) {
        super(context);
        init();
    }

    public ClearEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Index 2 is the right-side drawable; it becomes the clear icon and is hidden again
        // whenever the text is empty.
        clearDrawable = getCompoundDrawables()[2];
        // setCompoundDrawables draws with the drawable's own bounds, so bounds are set here or the
        // icon would take no space.
        if (clearDrawable == null) {
            clearDrawable = ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_close_clear_cancel);
            // Sized from the text; for example, a 40px text size gives a 48px icon.
            int size = (int) (getTextSize() * 1.2f);
            clearDrawable.setBounds(0, 0, size, size);
        } else if (clearDrawable.getBounds().isEmpty()) {
            clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        }
        // Brings the icon in line with any text set during the superclass constructor, before the
        // watcher existed.
        updateClearIcon();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        boolean show = getText() != null && getText().length() > 0;
        // The left, top and bottom drawables are passed through unchanged.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The hit strip runs from the icon's left edge to the view's right edge, padding
            // included, at any height; for example, width 600, right padding 20 and icon 48 give x
            // ≥ 532.
            int iconStart = getWidth() - getPaddingRight() - clearDrawable.getBounds().width();
            if (event.getX() >= iconStart) {
                // Clearing fires the watcher, which hides the icon; returning true stops the
                // release from also moving the cursor.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
