/*
 * Draws its items straight onto the canvas. currentPosition picks the middle item, and offset
 * shifts every row while a finger drags, staying within half an item height. Touch moves feed
 * scrollBy, which steps currentPosition each time offset passes half an item. On release the
 * offset snaps back to 0. setData and setDefaultPosition change the selection without telling the
 * listener.
 */
package com.selsarix.miitee.order.picker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selsarix.miitee.order.picker.contract.OnWheelChangedListener;
import com.selsarix.miitee.order.picker.contract.WheelFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of items, five in sight, the selected one in the middle. Dragging moves it an item per
 * item height; a tap on an item above or below selects that item. The listener hears the
 * position it stops on.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;

    /**
     * getItem gives null outside this list, which onDraw uses to leave rows blank past either end.
     */
    private final List<Object> data = new ArrayList<>();
    /**
     * Kept within 0 to size - 1, and 0 while the list is empty.
     */
    private int currentPosition;
    private WheelFormatter formatter;
    private OnWheelChangedListener listener;
    private boolean curtainEnabled = true;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint curtainPaint = new Paint();
    private final int itemHeight;
    /**
     * Pixel shift of all rows while dragging; positive moves them down.
     */
    private float offset;
    private float downY;
    private float lastY;
    private boolean dragging;
    /**
     * Compared on release to decide whether a selection is reported.
     */
    private int downPosition;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 40 dp at density 1.33 is 53.2,
        // giving 53.
        itemHeight = (int) (40 * density + 0.5f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // scaledDensity follows the user's font size setting, so the text scales with it while the
        // item height does not.
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        curtainPaint.setColor(Color.parseColor("#1A6680FF"));
    }

    public void setData(List<?> items) {
        data.clear();
        data.addAll(items);
        // An old position that is still valid is kept, and others are clamped; an empty list gives
        // max(0, -1), so 0.
        currentPosition = Math.max(0, Math.min(currentPosition, data.size() - 1));
        invalidate();
    }

    public Object getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public Object getCurrentItem() {
        return getItem(currentPosition);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getItemCount() {
        return data.size();
    }

    public void setDefaultValue(Object value) {
        setDefaultPosition(findPosition(value));
    }

    /** The position of an item equal to value, or the first. */
    protected int findPosition(Object value) {
        int position = data.indexOf(value);
        return Math.max(position, 0);
    }

    public void setDefaultPosition(int position) {
        // Out-of-range positions are clamped and any drag offset is dropped; the listener is not
        // told.
        currentPosition = Math.max(0, Math.min(position, data.size() - 1));
        offset = 0;
        invalidate();
    }

    public void setFormatter(WheelFormatter formatter) {
        this.formatter = formatter;
        invalidate();
    }

    public String formatItem(Object item) {
        if (item == null) return "";
        return formatter != null ? formatter.formatItem(item) : item.toString();
    }

    public void setOnWheelChangedListener(OnWheelChangedListener listener) {
        this.listener = listener;
    }

    public void setCurtainEnabled(boolean enabled) {
        curtainEnabled = enabled;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for two item heights wide and five tall (80 by 200 dp); resolveSize lets an exact
        // or at-most spec from the parent override that.
        int width = resolveSize(itemHeight * 2, widthMeasureSpec);
        int height = resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The middle row is centred on the view, so at the default height the other rows sit one
        // and two item heights above and below it.
        float centerY = getHeight() / 2f;
        if (curtainEnabled) {
            canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, curtainPaint);
        }
        // ascent is negative, so this is the distance from the baseline to the text's vertical
        // middle; subtracting it centres each label on its row.
        float baseline = (textPaint.descent() + textPaint.ascent()) / 2f;
        // One extra row on each side (i from -3 to 3) fills the gap the offset opens at the edges
        // while dragging.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            Object item = getItem(currentPosition + i);
            if (item == null) continue;
            boolean selected = i == 0;
            textPaint.setColor(selected ? Color.parseColor("#1F2329") : Color.parseColor("#8F959E"));
            textPaint.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            canvas.drawText(formatItem(item), getWidth() / 2f, centerY + i * itemHeight + offset - baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for a disabled or empty wheel lets the touch go to the parent.
        if (!isEnabled() || data.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                downPosition = currentPosition;
                dragging = false;
                // Stops a scrolling parent from taking over the vertical drag.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                lastY = event.getY();
                // A move becomes a drag only beyond a quarter item height from the down point, so
                // small jitter still counts as a tap.
                if (!dragging && Math.abs(event.getY() - downY) > itemHeight / 4f) {
                    dragging = true;
                    if (listener != null) listener.onWheelScrollStateChanged(this, 1);
                }
                // Uses the change since the last event, so offset adds up over the drag.
                if (dragging) scrollBy(dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A tap turns its distance from the centre into whole rows: on 40-pixel rows,
                    // a tap 70 pixels below the centre rounds 1.75 to 2 and moves two items down
                    // the list.
                    int rows = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    currentPosition = Math.max(0, Math.min(currentPosition + rows, data.size() - 1));
                    performClick();
                }
                // Any leftover drag offset is dropped, snapping to the row scrollBy already chose.
                offset = 0;
                invalidate();
                if (dragging && listener != null) listener.onWheelScrollStateChanged(this, 0);
                dragging = false;
                // Compares only the start and end positions, so dragging away and back reports
                // nothing; a cancelled drag still reports the position it reached.
                if (currentPosition != downPosition && listener != null) {
                    listener.onWheelSelected(this, currentPosition);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        // The tap in onTouchEvent goes through here, so any click listener and the accessibility
        // click event still fire.
        return super.performClick();
    }

    private void scrollBy(float dy) {
        offset += dy;
        // Dragging down past half a row brings the previous item into the middle and rebases
        // offset by a row; e.g. on 40-pixel rows, offset 25 gives the previous position and offset
        // -15.
        while (offset >= itemHeight / 2f && currentPosition > 0) {
            currentPosition--;
            offset -= itemHeight;
        }
        // The same step the other way: dragging up past half a row brings the next item into the
        // middle.
        while (offset <= -itemHeight / 2f && currentPosition < data.size() - 1) {
            currentPosition++;
            offset += itemHeight;
        }
        // At either end the loops stop, and this keeps the rows from being pulled more than half a
        // row beyond the first or last item.
        offset = Math.max(-itemHeight / 2f, Math.min(offset, itemHeight / 2f));
        invalidate();
    }
}
