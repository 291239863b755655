// Stand-in for com.rd.PageIndicatorView from the "PageIndicatorView" library
// (com.romandanylyk:pageindicatorview), which no package registry reachable here serves.
// It keeps the library's class name and the members the app calls (setCount, setSelection,
// XML-inflation constructors) and draws the page dots itself: count dots in a row, the
// selected one in the selected colour. Like the library with its default
// piv_autoVisibility, it is INVISIBLE while count <= 1 and VISIBLE otherwise.
// getCount() and getSelection() are the library's own getters, kept so tests can read state.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class PageIndicatorView extends View {

    // The library's defaults: 6dp radius, 8dp between dots, white / translucent white.
    private static final int DEFAULT_RADIUS_DP = 6;
    private static final int DEFAULT_PADDING_DP = 8;
    private static final int SELECTED_COLOR = Color.parseColor("#ffffff");
    private static final int UNSELECTED_COLOR = Color.parseColor("#33ffffff");

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int radiusPx;
    private int dotPaddingPx;
    private int count;
    private int selection;

    public PageIndicatorView(Context context) {
        super(context);
        init();
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Unlike the library, which reads XML attributes such as piv_count, piv_radius and
     * piv_selectedColor, this ignores attrs and always uses these defaults.
     */
    private void init() {
        radiusPx = dpToPx(DEFAULT_RADIUS_DP);
        dotPaddingPx = dpToPx(DEFAULT_PADDING_DP);
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setColor(SELECTED_COLOR);
        unselectedPaint.setStyle(Paint.Style.FILL);
        unselectedPaint.setColor(UNSELECTED_COLOR);
        updateVisibility();
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    public void setCount(int count) {
        if (count < 0 || this.count == count) {
            return;
        }
        this.count = count;
        selection = clamp(selection);
        updateVisibility();
        requestLayout();
        invalidate();
    }

    public int getCount() {
        return count;
    }

    public void setSelection(int position) {
        position = clamp(position);
        if (position == selection) {
            return;
        }
        selection = position;
        invalidate();
    }

    public int getSelection() {
        return selection;
    }

    private int clamp(int position) {
        if (position > count - 1) {
            position = count - 1;
        }
        if (position < 0) {
            position = 0;
        }
        return position;
    }

    private void updateVisibility() {
        int visibility = getVisibility();
        if (visibility != VISIBLE && count > 1) {
            setVisibility(VISIBLE);
        } else if (visibility != INVISIBLE && count <= 1) {
            setVisibility(INVISIBLE);
        }
    }

    private int contentWidth() {
        if (count <= 0) {
            return 0;
        }
        return count * 2 * radiusPx + (count - 1) * dotPaddingPx;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = contentWidth() + getPaddingLeft() + getPaddingRight();
        int desiredHeight = 2 * radiusPx + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) {
            return;
        }
        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float startX = getPaddingLeft() + Math.max(0, (innerWidth - contentWidth()) / 2f) + radiusPx;
        float centerY = getPaddingTop() + innerHeight / 2f;
        for (int i = 0; i < count; i++) {
            float centerX = startX + i * (2 * radiusPx + dotPaddingPx);
            canvas.drawCircle(centerX, centerY, radiusPx, i == selection ? selectedPaint : unselectedPaint);
        }
    }
}
