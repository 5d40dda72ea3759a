/*
 * A two-wheel hour and minute picker built on BaseWheelLayout, with no wheel for seconds. setRange
 * stores the bounds and default, then changeHour fills the hour wheel and passes on to
 * changeMinute, which narrows the minute wheel for the chosen hour. setSelectedTime and
 * onWheelSelected compare the stored date and picked time with the clock and move a time that is
 * not later than now forward to the present, rounded up to a quarter or half hour. Listeners get
 * the hour and minute through a Runnable posted on the hour wheel, with the second always 0. When
 * the layout becomes visible with no range set, it applies a full-day range defaulting to now.
 */
package com.selsarix.miitee.order.picker.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.selsarix.miitee.R;
import com.selsarix.miitee.order.picker.base.BaseWheelLayout;
import com.selsarix.miitee.order.picker.contract.OnTimeMeridiemSelectedListener;
import com.selsarix.miitee.order.picker.contract.OnTimeSelectedListener;
import com.selsarix.miitee.order.picker.contract.TimeFormatter;
import com.selsarix.miitee.order.picker.contract.WheelFormatter;
import com.selsarix.miitee.order.picker.entity.TimeEntity;
import com.selsarix.miitee.order.picker.impl.TimeOfHourFormatter;
import com.selsarix.miitee.order.picker.widget.NumberWheelView;
import com.selsarix.miitee.order.picker.widget.WheelView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class TimeOfHourWheelLayout extends BaseWheelLayout {

    /**
     * Step sizes passed to the wheels' setRange; setTimeStep rebuilds the wheels with new steps
     * once a range exists.
     */
    private int hourStep = 1;
    private int minuteStep = 1;
    private int secondStep = 1;

    private NumberWheelView hourWheelView;
    private NumberWheelView minuteWheelView;

    /**
     * When true, scrolling the hour clears minute and second, so changeMinute reseeds the minute
     * from the range minimum.
     */
    private boolean resetWhenLinkage = false;

    /**
     * Both bounds stay null until setRange runs; isDataAlready and onVisibilityChanged test for
     * that.
     */
    private TimeEntity startValue;
    private TimeEntity endValue;
    private TimeEntity defaultValue;

    private int timeMode;
    /**
     * Read once when the object is created and never refreshed. Calendar.MONTH counts January as
     * 0, and currentMonth is compared directly with the month passed to setSelectedTime.
     */
    private int currentYear = Calendar.getInstance().get(Calendar.YEAR);
    private int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
    private int currentDay = Calendar.getInstance().get(Calendar.DATE);

    /**
     * These stay 0 until setSelectedTime runs, so the date test in onWheelSelected passes and
     * treats the date as not after today.
     */
    private int year;
    private int month;
    private int day;

    /**
     * Boxed so null can mean no choice; changeHour and changeMinute then fall back to the range
     * minimum.
     */
    private Integer selectedHour;
    private Integer selectedMinute;
    private  Integer selectedSecond;
    private boolean isAnteMeridiem;
    /**
     * Refreshed in onInit and on each wheel selection; setSelectedTime uses whatever values were
     * stored last.
     */
    private int currentHour;
    private int currentMinute;
    private boolean isFirst = false;

    private OnTimeSelectedListener onTimeSelectedListener;
    private OnTimeMeridiemSelectedListener onTimeMeridiemSelectedListener;

    public TimeOfHourWheelLayout(Context context) {
        super(context);
    }

    public TimeOfHourWheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeOfHourWheelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TimeOfHourWheelLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected List<WheelView> provideWheelViews() {
        return Arrays.asList(hourWheelView, minuteWheelView);
    }

    @Override
    protected int provideLayoutRes() {
        return R.layout.wheel_picker_time_of_hour_minute;
    }

    @Override
    protected boolean needParentTextAlign() {
        return false;
    }

    @Override
    protected void onInit(Context context) {
        // Selections start at the current clock time. The wheel lookups must happen before
        // setTimeMode and setTimeFormatter run, because both dereference the wheels.
        currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        currentMinute = Calendar.getInstance().get(Calendar.MINUTE);
        selectedHour = currentHour ;
        selectedMinute = currentMinute;
        hourWheelView = findViewById(R.id.wheel_picker_time_hour_wheel);
        minuteWheelView = findViewById(R.id.wheel_picker_time_minute_wheel);
    }

    @Override
    protected void onAttributeSet(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TimeWheelLayout);

        // Index 3 is the mode, defaulting to 0, which is not a 12-hour mode. Indexes 0 to 2 are
        // the labels, read before recycle.
        int mode = ta.getInt(3, 0);

        setTimeMode(mode);

        String anteLabel = ta.getString(0);
        String postLabel = ta.getString(1);
        String hourLabel = ta.getString(2);

        ta.recycle();

        setTimeLabel(anteLabel, postLabel, hourLabel);

        setTimeFormatter(new TimeOfHourFormatter(this));
    }
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The null check keeps a caller's range from being replaced on later visibility changes;
        // otherwise the full day with now as default is applied.
        if (visibility == View.VISIBLE) {
            if (startValue == null && endValue == null) {
                setRange(TimeEntity.target(0, 0, 0), TimeEntity.target(23, 59, 59), TimeEntity.now());
            }
        }
    }

    @Override
    public void onWheelSelected(WheelView view, int position) {
        int id = view.getId();
        // The clock is read again on each selection. If seconds are past 0 while the minute is 0,
        // the minute counts as 1: at 10:00:20, picking minute 0 in hour 10 counts as past and
        // snaps to 15.
        currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        currentMinute = Calendar.getInstance().get(Calendar.MINUTE);
        int second = Calendar.getInstance().get(Calendar.SECOND);
        if(second >0){
            if(currentMinute == 0){
                currentMinute = currentMinute+1;
            }
        }
        if (id == R.id.wheel_picker_time_hour_wheel) {
            selectedHour = (Integer) hourWheelView.getItem(position);
            if (resetWhenLinkage) {
                selectedMinute = null;
                selectedSecond = null;
            }
            // a time in the past is pulled forward to the current hour and next quarter
            if(year<=currentYear && month<=currentMonth && day<=currentDay && selectedHour <= currentHour){
                selectedHour = currentHour;
                if(currentMinute>45){
                    selectedHour=selectedHour+1;
                }
                hourWheelView.setDefaultValue(selectedHour);
                // Null here only after resetWhenLinkage cleared it, and then the minute wheel is
                // left as it is.
                if (selectedMinute != null) {
                    if(selectedMinute<currentMinute){
                        selectedMinute = currentMinute;
                        if(selectedMinute<=15){
                            selectedMinute = 15;
                        }else if(selectedMinute<=30){
                            selectedMinute = 30;
                        }else if(selectedMinute<=45){
                            selectedMinute = 45;
                        }else{
                            selectedMinute = 0;
                        }
                        minuteWheelView.setDefaultValue(selectedMinute);
                    }
                }
                timeSelectedCallback();
            }else{
                // A later hour reshapes the minute wheel for that hour's bounds and clamps
                // selectedMinute into them.
                changeMinute(selectedHour);
                timeSelectedCallback();
            }
        } else if (id == R.id.wheel_picker_time_minute_wheel) {
            selectedMinute = (Integer) minuteWheelView.getItem(position);
            if (resetWhenLinkage) {
                selectedSecond = null;
            }
            // Any date part later than today, or a later hour, keeps the picked minute as it is.
            // Otherwise a past minute snaps forward: at 14:47, picking 30 gives minute 0 of hour
            // 15. The return then skips changeMinute and the listener for the snapped value.
            if(year>currentYear || month>currentMonth || day>currentDay || selectedHour > currentHour){

            }else{
                if(selectedMinute<currentMinute){
                    selectedMinute = currentMinute;
                    if(selectedMinute<=15){
                        selectedMinute = 15;
                    }else if(selectedMinute<=30){
                        selectedMinute = 30;
                    }else if(selectedMinute<=45){
                        selectedMinute = 45;
                    }else{
                        selectedMinute = 0;
                        selectedHour = selectedHour + 1;
                        hourWheelView.setDefaultValue(selectedHour);
                    }
                    minuteWheelView.setDefaultValue(selectedMinute);
                    return;
                }
            }

            // An accepted minute is clamped again to the selected hour's bounds, and the second is
            // set to 0 if null, before the listener fires.
            changeMinute(selectedHour);
            changeSecond();
            timeSelectedCallback();
        }
    }

    @Override
    public void onWheelScrollStateChanged(WheelView view, int state) {
        // State 0 counts as idle. While one wheel is in any other state the other wheel is
        // disabled, and it is enabled again when that wheel returns to 0.
        int id = view.getId();
        if (id == R.id.wheel_picker_time_hour_wheel) {
            minuteWheelView.setEnabled(state == 0);
        } else if (id == R.id.wheel_picker_time_minute_wheel) {
            hourWheelView.setEnabled(state == 0);
        }
    }

    /**
     * Posting on the hour wheel's queue means the listener reads selectedHour and selectedMinute
     * when the Runnable runs, not when it is posted. The second passed is always 0.
     */
    private void timeSelectedCallback() {
        if (onTimeSelectedListener != null) {
            hourWheelView.post(new Runnable() {
                @Override
                public void run() {
                    onTimeSelectedListener.onTimeSelected(
                            selectedHour,
                            selectedMinute,
                            0
                    );
                }
            });
        }
    }

    /**
     * -1 hides both wheels. Any other value shows them, and 2 or 3 switch the hour bounds to 1 to
     * 12 through isHour12Mode.
     */
    public void setTimeMode(int timeMode) {
        this.timeMode = timeMode;
        hourWheelView.setVisibility(View.VISIBLE);
        minuteWheelView.setVisibility(View.VISIBLE);
        if (timeMode == -1) {
            hourWheelView.setVisibility(View.GONE);
            minuteWheelView.setVisibility(View.GONE);
            this.timeMode = timeMode;
            return;
        }
    }

    public boolean isHour12Mode() {
        return timeMode == 2 || timeMode == 3;
    }

    public void setRange(TimeEntity start, TimeEntity end) {
        setRange(start, end, null);
    }

    /**
     * A null bound becomes the full day for the mode: 1:00:00 to 12:59:59, or 0:00:00 to 23:59:59.
     * It throws when end is earlier than start by toTimeInMillis, and the default falls back to
     * start. changeHour then cascades to the minute and second.
     */
    public void setRange(TimeEntity start, TimeEntity end, TimeEntity defaultValue) {
        if (start == null) {
            start = TimeEntity.target(isHour12Mode() ? 1 : 0, 0, 0);
        }
        if (end == null) {
            end = TimeEntity.target(isHour12Mode() ? 12 : 23, 59, 59);
        }
        if (end.toTimeInMillis() < start.toTimeInMillis()) {
            throw new IllegalArgumentException("Ensure the start time is less than the time date");
        }
        this.startValue = start;
        this.endValue = end;
        if (defaultValue != null) {
            this.defaultValue = defaultValue;
        } else {
            this.defaultValue = start;
        }
        isAnteMeridiem = this.defaultValue.getHour() < 12 || this.defaultValue.getHour() == 24;
        // In 12-hour mode fixHour turns 0 into 12 (0 becomes 24, then minus 12) and 15 into 3;
        // 24-hour values pass through.
        selectedHour = fixHour(this.defaultValue.getHour());
        selectedMinute = this.defaultValue.getMinute();
        selectedSecond = this.defaultValue.getSecond();

        changeHour();
        changeAnteMeridiem();
    }

    /**
     * Keeps the current bounds; if no range exists yet, setRange fills both with the mode
     * defaults.
     */
    public void setDefaultValue(TimeEntity defaultValue) {
        setRange(startValue, endValue, defaultValue);
    }

    /**
     * A null formatter is ignored and the current wheel formatters stay. Items are cast to
     * Integer, since both wheels hold numbers.
     */
    public void setTimeFormatter(final TimeFormatter timeFormatter) {
        if (timeFormatter == null) {
            return;
        }
        hourWheelView.setFormatter(new WheelFormatter() {
            @Override
            public String formatItem(Object item) {
                return timeFormatter.formatHour((Integer) item);
            }
        });
        minuteWheelView.setFormatter(new WheelFormatter() {
            @Override
            public String formatItem(Object item) {
                return timeFormatter.formatMinute((Integer) item);
            }
        });
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener onTimeSelectedListener) {
        this.onTimeSelectedListener = onTimeSelectedListener;
    }

    public void setOnTimeMeridiemSelectedListener(OnTimeMeridiemSelectedListener onTimeMeridiemSelectedListener) {
        this.onTimeMeridiemSelectedListener = onTimeMeridiemSelectedListener;
    }

    public void setResetWhenLinkage(boolean reset) {
        this.resetWhenLinkage = reset;
    }

    /**
     * Without both bounds the steps are only stored, to be used by the next setRange.
     */
    public void setTimeStep(int hourStep, int minuteStep, int secondStep) {
        this.hourStep = hourStep;
        this.minuteStep = minuteStep;
        this.secondStep = secondStep;
        if (isDataAlready()) {
            setRange(startValue, endValue, defaultValue);
        }
    }

    protected boolean isDataAlready() {
        return startValue != null && endValue != null;
    }

    public final TimeEntity getStartValue() {
        return startValue;
    }

    public final TimeEntity getEndValue() {
        return endValue;
    }

    public final NumberWheelView getHourWheelView() {
        return hourWheelView;
    }

    public final NumberWheelView getMinuteWheelView() {
        return minuteWheelView;
    }

    @Deprecated
    public final TextView getMeridiemLabelView() {
        // Throws on every call.
        throw new UnsupportedOperationException("Use getMeridiemWheelView instead");
    }

    /**
     * Reads the wheel's current item, not selectedHour, and maps it through fixHour.
     */
    public final int getSelectedHour() {
        int hour = (Integer) hourWheelView.getCurrentItem();
        return fixHour(hour);
    }

    private int fixHour(int hour) {
        if (isHour12Mode()) {
            if (hour == 0) {
                hour = 24;
            }
            if (hour > 12) {
                hour -= 12;
            }
        }
        return hour;
    }

    public final int getSelectedMinute() {
        return (Integer) minuteWheelView.getCurrentItem();
    }

    public final int getSelectedSecond() {
        // Returns 0 whatever selectedSecond holds.
        return 0;
    }

    /**
     * Bounds are ordered whatever the order of start and end, then clipped to the mode. Start 0
     * and end 23 in 12-hour mode give 1 to 12; with 8 to 17, a selected 6 becomes 8.
     */
    private void changeHour() {
        int minHour = Math.min(startValue.getHour(), endValue.getHour());
        int maxHour = Math.max(startValue.getHour(), endValue.getHour());
        int min = isHour12Mode() ? 1 : 0;
        int max = isHour12Mode() ? 12 : 23;
        minHour = Math.max(min, minHour);
        maxHour = Math.min(max, maxHour);
        if (selectedHour == null) {
            selectedHour = minHour;
        } else {
            selectedHour = Math.max(selectedHour, minHour);
            selectedHour = Math.min(selectedHour, maxHour);
        }
        hourWheelView.setRange(minHour, maxHour, hourStep);
        hourWheelView.setDefaultValue(selectedHour);
        changeMinute(selectedHour);
    }

    /**
     * Only the start hour raises the minimum and only the end hour lowers the maximum, and both
     * apply when they are the same hour. For 9:30 to 17:15, hour 9 gives 30 to 59, hour 17 gives 0
     * to 15 and hour 12 gives 0 to 59. The parameter hides the field of the same name.
     */
    private void changeMinute(int selectedHour) {
        int minMinute = 0;
        int maxMinute = 59;
        if (selectedHour == startValue.getHour() && selectedHour == endValue.getHour()) {
            minMinute = startValue.getMinute();
            maxMinute = endValue.getMinute();
        } else if (selectedHour == startValue.getHour()) {
            minMinute = startValue.getMinute();
        } else if (selectedHour == endValue.getHour()) {
            maxMinute = endValue.getMinute();
        }
        if (selectedMinute == null) {
            selectedMinute = minMinute;
        } else {
            selectedMinute = Math.max(selectedMinute, minMinute);
            selectedMinute = Math.min(selectedMinute, maxMinute);
        }
        minuteWheelView.setRange(minMinute, maxMinute, minuteStep);
        minuteWheelView.setDefaultValue(selectedMinute);
        changeSecond();
    }

    private void changeSecond() {
        // Only replaces null with 0, since no wheel shows seconds.
        if (selectedSecond == null) {
            selectedSecond = 0;
        }

    }

    public final void setSelectedTime(int year,int month,int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        // Each date field is compared on its own. Here the hour moves up one past minute 30, and
        // minutes round to 30 or roll to 0 of the next hour. At 14:40, 10:05 becomes 15:05, and
        // since 15 is later than 14 the minute is kept. At 14:20, 14:10 becomes 14:30.
        if(year<=currentYear && month<=currentMonth && day<=currentDay){
            if(selectedHour != null ){
                if(selectedHour<currentHour){
                    selectedHour = currentHour;
                    if(currentMinute>30){
                        selectedHour=selectedHour+1;
                    }
                    hourWheelView.setDefaultValue(selectedHour);
                }
                if(selectedHour <= currentHour){
                    if(selectedMinute != null ){
                        if(selectedMinute<currentMinute){
                            selectedMinute = currentMinute;
                            if(selectedMinute<=30){
                                selectedMinute = 30;
                            }else{
                                selectedMinute = 0;
                                selectedHour = selectedHour + 1;
                                hourWheelView.setDefaultValue(selectedHour);
                            }
                            minuteWheelView.setDefaultValue(selectedMinute);
                        }
                    }
                }
            }

        }
    }

    private void changeAnteMeridiem() {

    }

    public final boolean isAnteMeridiem() {
        return true;
    }

    public void setTimeLabel(CharSequence anteLabel, CharSequence postLabel, CharSequence hourLabel) {

    }
}
