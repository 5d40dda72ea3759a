/*
 * Every constructor funnels into the four-argument one, which calls the subclass's abstract
 * methods before the subclass's own field initialisers and constructor body have run. Fields
 * assigned in onInit must therefore have no initialiser, or it would overwrite them afterwards;
 * DateWheelLayout's view fields have none. Selections reach subclasses through onWheelSelected,
 * since the layout registers itself on its wheels, while scroll state changes are dropped here by
 * default.
 */
package com.selsarix.miitee.order.picker.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.selsarix.miitee.order.picker.contract.OnWheelChangedListener;
import com.selsarix.miitee.order.picker.widget.WheelView;

import java.util.List;

/**
 * A layout of wheels: it inflates provideLayoutRes(), lets the subclass find its wheels
 * (onInit) and read its attributes (onAttributeSet), then hears every wheel it provides.
 */
public abstract class BaseWheelLayout extends LinearLayout implements OnWheelChangedListener {

    public BaseWheelLayout(Context context) {
        this(context, null);
    }

    public BaseWheelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseWheelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BaseWheelLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Inflating must come first, because onInit finds its wheels by id among the inflated
        // views.
        inflate(context, provideLayoutRes(), this);
        onInit(context);
        onAttributeSet(context, attrs);
        // provideWheelViews is called only after onInit, so the views it lists have already been
        // found.
        for (WheelView view : provideWheelViews()) {
            view.setOnWheelChangedListener(this);
        }
    }

    protected abstract int provideLayoutRes();

    protected abstract List<WheelView> provideWheelViews();

    /** Whether the wheels follow this layout's text alignment; the wheels here centre their text. */
    protected abstract boolean needParentTextAlign();

    protected abstract void onInit(Context context);

    protected abstract void onAttributeSet(Context context, AttributeSet attrs);

    /** Marks the selected row of every wheel. */
    public void setCurtainEnabled(boolean enabled) {
        // Covers only the wheels provideWheelViews lists; nested layouts must be passed the
        // setting by the subclass, as DateWheelLayout does.
        for (WheelView view : provideWheelViews()) {
            view.setCurtainEnabled(enabled);
        }
    }

    @Override
    public void onWheelScrollStateChanged(WheelView view, int state) {
    }
}
