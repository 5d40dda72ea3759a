// Stand-in for SpringView (com.liaoinstan.springview, not served): pull to refresh around one
// content view. When the content is at its top, a downward drag pulls it (at half the finger's
// distance) and shows the header; released past the header's height it holds there, starts the
// header's animation and calls onRefresh, until onFinishFreshAndLoad puts it back. FOLLOW moves the
// header with the content; OVERLAP leaves it fixed behind. There is no footer, so no load more.
package com.liaoinstan.springview.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.liaoinstan.springview.container.BaseHeader;

public class SpringView extends ViewGroup {
    public enum Type {OVERLAP, FOLLOW}

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    private final int touchSlop;
    private final FrameLayout headerLayout;
    private Type type = Type.OVERLAP;
    private OnFreshListener listener;
    private BaseHeader header;
    private View headerView;
    private boolean enable = true;
    private boolean refreshing;
    private boolean dragging;
    private boolean pastLimit;
    private float downY;
    private float offset;
    private ValueAnimator animator;

    public SpringView(Context context) {
        this(context, null);
    }

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerLayout = new FrameLayout(context);
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
        applyOffset();
    }

    public OnFreshListener getListener() {
        return listener;
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    public BaseHeader getHeader() {
        return header;
    }

    public void setHeader(BaseHeader header) {
        this.header = header;
        headerLayout.removeAllViews();
        if (headerLayout.getParent() == null) {
            addView(headerLayout, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        headerView = header.getView(LayoutInflater.from(getContext()), headerLayout);
        if (headerView != headerLayout && headerView.getParent() == null) {
            headerLayout.addView(headerView);
        }
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /** Ends a refresh: the header stops and the content goes back to its place. */
    public void onFinishFreshAndLoad() {
        if (refreshing) {
            refreshing = false;
            header.onFinishAnim();
        }
        animateTo(0);
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != headerLayout) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == headerLayout) {
                measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
        View content = content();
        int width = content != null ? content.getMeasuredWidth() : 0;
        int height = content != null ? content.getMeasuredHeight() : 0;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == headerLayout) {
                child.layout(0, -child.getMeasuredHeight(), r - l, 0);
            } else {
                child.layout(0, 0, r - l, b - t);
            }
        }
        applyOffset();
    }

    private int limit() {
        return Math.max(1, headerLayout.getMeasuredHeight());
    }

    private boolean canPull() {
        View content = content();
        return enable && isEnabled() && header != null && !refreshing && content != null
                && !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startDragPast(ev.getY());
        }
        return dragging;
    }

    /** Starts a pull once the finger has moved down far enough. */
    private void startDragPast(float y) {
        if (!dragging && canPull() && y - downY > touchSlop) {
            dragging = true;
            downY = y;
            pastLimit = false;
            header.onPreDrag(headerView);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                return canPull();
            case MotionEvent.ACTION_MOVE:
                startDragPast(ev.getY());
                if (!dragging) {
                    return true;
                }
                setOffset(Math.max(0, (ev.getY() - downY) / 2));
                header.onDropAnim(headerView, (int) offset);
                if (pastLimit != offset >= limit()) {
                    pastLimit = !pastLimit;
                    header.onLimitDes(headerView, pastLimit);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return true;
                }
                dragging = false;
                if (offset >= limit()) {
                    refreshing = true;
                    animateTo(limit());
                    header.onStartAnim();
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    animateTo(0);
                }
                return true;
            default:
                return true;
        }
    }

    private void setOffset(float value) {
        offset = value;
        applyOffset();
    }

    private void applyOffset() {
        View content = content();
        if (content != null) {
            content.setTranslationY(offset);
        }
        headerLayout.setTranslationY(type == Type.FOLLOW ? offset : headerLayout.getMeasuredHeight());
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target).setDuration(250);
        animator.addUpdateListener(a -> setOffset((Float) a.getAnimatedValue()));
        animator.start();
    }
}
