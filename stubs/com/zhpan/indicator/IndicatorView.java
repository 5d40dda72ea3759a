// Stand-in for zhpan's IndicatorView (viewpagerindicator, not served): one slider per page in a
// row, the current one in the checked colour. In the smooth slide mode the checked slider follows
// the pager's scroll; otherwise it jumps on page selection. The ROUND_RECT style rounds the
// sliders' corners by half their height, CIRCLE draws circles, anything else plain rectangles.
package com.zhpan.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorView extends View {
    private static final int STYLE_CIRCLE = 0;
    private static final int STYLE_ROUND_RECT = 4;
    private static final int MODE_SMOOTH = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int normalColor = Color.GRAY;
    private int checkedColor = Color.WHITE;
    private float sliderWidth;
    private float sliderGap;
    private int indicatorStyle = STYLE_CIRCLE;
    private int slideMode;
    private int pageSize;
    private int currentPosition;
    private float offset;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sliderWidth = sliderGap = 8 * context.getResources().getDisplayMetrics().density;
    }

    public IndicatorView setSliderColor(int normalColor, int checkedColor) {
        this.normalColor = normalColor;
        this.checkedColor = checkedColor;
        return this;
    }

    public IndicatorView setSliderWidth(float sliderWidth) {
        this.sliderWidth = sliderWidth;
        return this;
    }

    public IndicatorView setSliderGap(float sliderGap) {
        this.sliderGap = sliderGap;
        return this;
    }

    public IndicatorView setIndicatorStyle(int indicatorStyle) {
        this.indicatorStyle = indicatorStyle;
        return this;
    }

    public IndicatorView setSlideMode(int slideMode) {
        this.slideMode = slideMode;
        return this;
    }

    public IndicatorView setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public void notifyDataChanged() {
        currentPosition = 0;
        offset = 0;
        requestLayout();
        invalidate();
    }

    public void onPageSelected(int position) {
        currentPosition = pageSize > 0 ? position % pageSize : 0;
        offset = 0;
        invalidate();
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only the smooth mode follows the scroll in this stub; the library also animates its
        // worm, scale and colour modes, which here just jump on page selection.
        if (slideMode == MODE_SMOOTH && pageSize > 0) {
            currentPosition = position % pageSize;
            offset = positionOffset;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = pageSize * sliderWidth + Math.max(0, pageSize - 1) * sliderGap;
        setMeasuredDimension(resolveSize((int) Math.ceil(width), widthMeasureSpec),
                resolveSize((int) Math.ceil(sliderWidth), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageSize <= 1) {
            return;
        }
        float top = (getHeight() - sliderWidth) / 2;
        paint.setColor(normalColor);
        for (int i = 0; i < pageSize; i++) {
            drawSlider(canvas, i * (sliderWidth + sliderGap), top);
        }
        // The checked slider slides towards the next page, and from the last one back to the first.
        float step = sliderWidth + sliderGap;
        float x = currentPosition == pageSize - 1 ? currentPosition * step * (1 - offset)
                : (currentPosition + offset) * step;
        paint.setColor(checkedColor);
        drawSlider(canvas, x, top);
    }

    private void drawSlider(Canvas canvas, float left, float top) {
        RectF rect = new RectF(left, top, left + sliderWidth, top + sliderWidth);
        if (indicatorStyle == STYLE_CIRCLE) {
            canvas.drawCircle(rect.centerX(), rect.centerY(), sliderWidth / 2, paint);
        } else {
            float radius = indicatorStyle == STYLE_ROUND_RECT ? sliderWidth / 2 : 0;
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
