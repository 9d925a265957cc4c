/*
 * Draws a five-star rating as vector paths and, when editable, turns touches into a rating.
 * starMark holds the rating, clamped to 0..5. onDraw paints each star in the empty colour, then
 * repaints a left part of it in the filled colour, sized by how much of the rating falls on that
 * star. Each star sits centred in one fifth of the content width and fits both height and width.
 */
package com.zero.point.one.driver.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars filled up to the mark (0..5, fractions drawn as a partly filled star). When
 * editable, a touch sets the mark in half-star steps. The stars fit the view's height and width.
 */
public class StarBar extends View {

    public interface OnStarChangeListener {
        void onStarChange(float mark);
    }

    private static final int STAR_COUNT = 5;
    private static final int FILLED_COLOR = Color.parseColor("#FFBB04");
    private static final int EMPTY_COLOR = Color.parseColor("#E0E0E0");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    /**
     * Stays within 0..5, since it is only written through setStarMark.
     */
    private float starMark;
    /**
     * False until set, which leaves touches to View.
     */
    private boolean editable;
    private OnStarChangeListener onStarChangeListener;

    public StarBar(Context context) {
        super(context);
    }

    public StarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StarBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStarMark(float mark) {
        // Out-of-range values are clamped: 7 becomes 5 and -1 becomes 0.
        starMark = Math.max(0f, Math.min(STAR_COUNT, mark));
        invalidate();
    }

    public float getStarMark() {
        return starMark;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setOnStarChangeListener(OnStarChangeListener listener) {
        this.onStarChangeListener = listener;
    }

    private float density() {
        return getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default: 16dp stars 4dp apart.
        int size = Math.round(16 * density());
        int gap = Math.round(4 * density());
        // resolveSize lets the parent's spec override this; at density 2 the wanted size is 5×32 +
        // 4×8 = 192px wide and 32px high, plus padding.
        int width = resolveSize(getPaddingLeft() + getPaddingRight() + STAR_COUNT * size + (STAR_COUNT - 1) * gap, widthMeasureSpec);
        int height = resolveSize(getPaddingTop() + getPaddingBottom() + size, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private float starSize() {
        float byHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Stars take 4/5 of their slot across, the rest is the gap.
        float byWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (STAR_COUNT * 1.25f);
        // For a 200×40 content area, byWidth is 200/6.25 = 32 and byHeight is 40, so stars are
        // 32px; negative space is clamped to 0, which makes onDraw skip drawing.
        return Math.max(0f, Math.min(byHeight, byWidth));
    }

    private float slotWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) STAR_COUNT;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = starSize();
        if (size <= 0) {
            return;
        }
        float slot = slotWidth();
        // Centres the row of stars vertically in the content area.
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        for (int i = 0; i < STAR_COUNT; i++) {
            // Centres each star in its slot; a 40px slot and a 32px star leave 4px on either side.
            float left = getPaddingLeft() + i * slot + (slot - size) / 2f;
            buildStar(left, top, size);
            // The part of the rating that falls on this star: with mark 3.5, star 3 gets 0.5 and
            // star 4 gets 0.
            float fill = Math.max(0f, Math.min(1f, starMark - i));
            paint.setColor(EMPTY_COLOR);
            canvas.drawPath(star, paint);
            if (fill > 0f) {
                canvas.save();
                // The clip covers a fraction of the star's bounding box from the left, not a
                // fraction of its area; save and restore stop it from reaching the next star.
                canvas.clipRect(left, top, left + size * fill, top + size);
                paint.setColor(FILLED_COLOR);
                canvas.drawPath(star, paint);
                canvas.restore();
            }
        }
    }

    private void buildStar(float left, float top, float size) {
        // One Path object is reset and rebuilt for each star.
        star.reset();
        float cx = left + size / 2f;
        float cy = top + size / 2f;
        float outer = size / 2f;
        // The inner radius sets how deep the notches between points go.
        float inner = outer * 0.4f;
        for (int p = 0; p < 10; p++) {
            // Ten points alternate between outer tip and inner notch, 36 degrees apart, starting
            // straight up at -90 degrees.
            double angle = Math.PI / 5 * p - Math.PI / 2;
            float r = p % 2 == 0 ? outer : inner;
            float x = (float) (cx + r * Math.cos(angle));
            float y = (float) (cy + r * Math.sin(angle));
            if (p == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editable) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Counted in slots from the left padding; with 40px slots, x 70 gives 1.75 and x
                // 85 gives 2.125.
                float stars = (event.getX() - getPaddingLeft()) / slotWidth();
                // Rounded up to a half star; a touch always gives at least half a star.
                float mark = Math.max(0.5f, Math.min(STAR_COUNT, (float) Math.ceil(stars * 2) / 2f));
                // The listener fires only when the mark changes, not on every move event.
                if (mark != starMark) {
                    setStarMark(mark);
                    if (onStarChangeListener != null) {
                        onStarChangeListener.onStarChange(mark);
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
                    // Stops a scrolling parent from taking over a drag that started here.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            default:
                // Other actions, such as ACTION_CANCEL, fall through to View.
                return super.onTouchEvent(event);
        }
    }
}
