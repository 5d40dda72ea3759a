/*
 * Three cached fields follow the wheels through a chain. setRange clamps the default into the
 * range and fills the year wheel. changeMonth narrows the month wheel to the boundary months in
 * the start and end years. changeDay then narrows the day wheel to the month's length and the
 * boundary days, and hands the date to the time layout. Moving a wheel resets everything below it
 * through the same chain. If nothing has set a range, the default one is set the first time the
 * layout becomes visible.
 */
package com.selsarix.miitee.order.picker.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.selsarix.miitee.R;
import com.selsarix.miitee.order.picker.base.BaseWheelLayout;
import com.selsarix.miitee.order.picker.entity.DateEntity;
import com.selsarix.miitee.order.picker.entity.TimeEntity;
import com.selsarix.miitee.order.picker.widget.NumberWheelView;
import com.selsarix.miitee.order.picker.widget.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Year, month and day wheels kept within a range, with a time of day beside them (hidden until
 * setTimeMode shows it). Without a range, it runs from today to 36 months on.
 */
public class DateWheelLayout extends BaseWheelLayout {
    private NumberWheelView yearWheelView;
    private NumberWheelView monthWheelView;
    private NumberWheelView dayWheelView;
    private TextView yearLabelView;
    private TextView monthLabelView;
    private TextView dayLabelView;
    private View dateLayout;
    private TimeOfHourWheelLayout timeWheelLayout;

    /**
     * Null until setRange runs; changeMonth and changeDay read them, so they must not run before a
     * range is set.
     */
    private DateEntity startValue;
    private DateEntity endValue;
    /**
     * Copies of the chosen date kept for the range arithmetic; the public getters read the wheels
     * themselves instead.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;

    public DateWheelLayout(Context context) {
        super(context);
    }

    public DateWheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int provideLayoutRes() {
        return R.layout.wheel_picker_date;
    }

    @Override
    protected List<WheelView> provideWheelViews() {
        return Arrays.asList(yearWheelView, monthWheelView, dayWheelView);
    }

    @Override
    protected boolean needParentTextAlign() {
        return false;
    }

    @Override
    protected void onInit(Context context) {
        yearWheelView = findViewById(R.id.wheel_picker_date_year_wheel);
        monthWheelView = findViewById(R.id.wheel_picker_date_month_wheel);
        dayWheelView = findViewById(R.id.wheel_picker_date_day_wheel);
        yearLabelView = findViewById(R.id.wheel_picker_date_year_label);
        monthLabelView = findViewById(R.id.wheel_picker_date_month_label);
        dayLabelView = findViewById(R.id.wheel_picker_date_day_label);
        dateLayout = findViewById(R.id.wheel_picker_date_layout);
        timeWheelLayout = findViewById(R.id.wheel_picker_date_time);
    }

    @Override
    protected void onAttributeSet(Context context, AttributeSet attrs) {
        // Runs from the base constructor, so the time wheels start hidden until a caller shows
        // them.
        setTimeMode(-1);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The timeWheelLayout check skips any call made before onInit has found the views, and
        // startValue being null means no range was set yet.
        if (visibility == View.VISIBLE && startValue == null && timeWheelLayout != null) {
            setRange((DateEntity) null, null, null);
        }
    }

    @Override
    public void setCurtainEnabled(boolean enabled) {
        super.setCurtainEnabled(enabled);
        // The time wheels sit in a nested layout that provideWheelViews does not list, so they
        // need the setting passed on here.
        timeWheelLayout.setCurtainEnabled(enabled);
    }

    @Override
    public void onWheelSelected(WheelView view, int position) {
        // Wheels are told apart by the view ids found in onInit.
        int id = view.getId();
        if (id == R.id.wheel_picker_date_year_wheel) {
            selectedYear = (Integer) yearWheelView.getItem(position);
            // A new year can narrow the month range, which in turn re-clamps the day; e.g. with
            // range 2024-03-10..2027-03-09 and month 5 selected, picking 2027 moves the month to 3
            // and caps the day at 9.
            changeMonth();
        } else if (id == R.id.wheel_picker_date_month_wheel) {
            selectedMonth = (Integer) monthWheelView.getItem(position);
            changeDay();
        } else if (id == R.id.wheel_picker_date_day_wheel) {
            selectedDay = (Integer) dayWheelView.getItem(position);
            // The month goes out minus one, as in changeDay, so the time layout always receives it
            // in the same form.
            timeWheelLayout.setSelectedTime(selectedYear, selectedMonth - 1, selectedDay);
        }
    }

    /** -1 hides the date; 1 shows year and month, 2 month and day, any other all three. */
    public void setDateMode(int dateMode) {
        // Only visibility changes; hidden wheels keep their values, and the getters still read
        // them.
        dateLayout.setVisibility(dateMode == -1 ? View.GONE : View.VISIBLE);
        int year = dateMode == 2 ? View.GONE : View.VISIBLE;
        int day = dateMode == 1 ? View.GONE : View.VISIBLE;
        yearWheelView.setVisibility(year);
        yearLabelView.setVisibility(year);
        dayWheelView.setVisibility(day);
        dayLabelView.setVisibility(day);
    }

    public void setDateLabel(CharSequence year, CharSequence month, CharSequence day) {
        yearLabelView.setText(year);
        monthLabelView.setText(month);
        dayLabelView.setText(day);
    }

    /** Dates as yyyy-MM-dd; one that can't be read leaves that end at its default. */
    public void setRange(String minDate, String maxDate) {
        // No default is passed, so the selection moves to the new start even if a date was chosen
        // before.
        setRange(parse(minDate), parse(maxDate), null);
    }

    /** A default outside the range is moved to its nearer end; none selects the start. */
    public void setRange(DateEntity start, DateEntity end, DateEntity defaultValue) {
        // One Calendar gives both defaults from now; e.g. from 2024-01-15 the end becomes
        // 2027-01-15.
        Calendar calendar = Calendar.getInstance();
        if (start == null) {
            start = DateEntity.target(calendar);
        }
        if (end == null) {
            calendar.add(Calendar.MONTH, 36);
            end = DateEntity.target(calendar);
        }
        // Equal start and end dates are allowed and leave one-item wheels.
        if (end.toValue() < start.toValue()) {
            throw new IllegalArgumentException("Ensure the start date is not after the end date");
        }
        startValue = start;
        endValue = end;
        DateEntity selected = defaultValue;
        // e.g. with range 2024-03-10..2024-06-10, a default of 2024-07-01 selects 2024-06-10.
        if (selected == null || selected.toValue() < start.toValue()) {
            selected = start;
        } else if (selected.toValue() > end.toValue()) {
            selected = end;
        }
        selectedYear = selected.getYear();
        selectedMonth = selected.getMonth();
        selectedDay = selected.getDay();
        yearWheelView.setRange(start.getYear(), end.getYear(), 1);
        // setDefaultValue moves the year wheel without calling its listener, so the cascade is
        // started directly.
        yearWheelView.setDefaultValue(selectedYear);
        changeMonth();
    }

    public void setDefaultValue(DateEntity defaultValue) {
        // Keeps the current range and only moves the selection; before any range is set both ends
        // are null, so the default range is used.
        setRange(startValue, endValue, defaultValue);
    }

    public void setDefaultValue(TimeEntity defaultValue) {
        // Only the time wheels change; the date wheels are left as they are.
        timeWheelLayout.setDefaultValue(defaultValue);
    }

    /** -1 hides the time of day; any other shows it in that mode. */
    public void setTimeMode(int timeMode) {
        timeWheelLayout.setVisibility(timeMode == -1 ? View.GONE : View.VISIBLE);
        if (timeMode != -1) {
            // The mode is forwarded only when the wheels are shown; hiding them keeps their last
            // mode.
            timeWheelLayout.setTimeMode(timeMode);
        }
    }

    public void setTimeLabel(CharSequence hour, CharSequence minute, CharSequence second) {
        timeWheelLayout.setTimeLabel(hour, minute, second);
    }

    public void setTimeStep(int hourStep, int minuteStep, int secondStep) {
        timeWheelLayout.setTimeStep(hourStep, minuteStep, secondStep);
    }

    public final TimeOfHourWheelLayout getTimeWheelLayout() {
        return timeWheelLayout;
    }

    public final int getSelectedYear() {
        // Needs a range to have been set: on an empty wheel getCurrentItem gives null, and
        // unboxing null throws.
        return (Integer) yearWheelView.getCurrentItem();
    }

    public final int getSelectedMonth() {
        return (Integer) monthWheelView.getCurrentItem();
    }

    public final int getSelectedDay() {
        return (Integer) dayWheelView.getCurrentItem();
    }

    private void changeMonth() {
        // Only in the start and end years is the month range cut short; the years between get the
        // full 1 to 12.
        int min = selectedYear == startValue.getYear() ? startValue.getMonth() : 1;
        int max = selectedYear == endValue.getYear() ? endValue.getMonth() : 12;
        // Clamps rather than resets, so a month still valid survives a year change; e.g. month 11
        // stays 11 going from 2024 to 2025 in a range ending 2026-06-30.
        selectedMonth = Math.max(min, Math.min(selectedMonth, max));
        monthWheelView.setRange(min, max, 1);
        monthWheelView.setDefaultValue(selectedMonth);
        changeDay();
    }

    private void changeDay() {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields, so set() gives the first of the month, whose actual
        // maximum is that month's length; February 2024 gives 29.
        calendar.clear();
        calendar.set(selectedYear, selectedMonth - 1, 1);
        int min = 1;
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Both checks apply when start and end fall in the same month, e.g. 2024-03-10..2024-03-20
        // gives days 10 to 20.
        if (selectedYear == startValue.getYear() && selectedMonth == startValue.getMonth()) {
            min = startValue.getDay();
        }
        if (selectedYear == endValue.getYear() && selectedMonth == endValue.getMonth()) {
            max = endValue.getDay();
        }
        // e.g. day 31 becomes 30 when the month moves to April.
        selectedDay = Math.max(min, Math.min(selectedDay, max));
        dayWheelView.setRange(min, max, 1);
        dayWheelView.setDefaultValue(selectedDay);
        // The time layout learns the date on every pass through the chain, even when only the year
        // changed.
        timeWheelLayout.setSelectedTime(selectedYear, selectedMonth - 1, selectedDay);
    }

    private static DateEntity parse(String date) {
        try {
            Calendar calendar = Calendar.getInstance();
            // A null date makes parse throw NullPointerException, caught like a bad format, so
            // either gives null. SimpleDateFormat is lenient by default, so "2024-02-30" reads as
            // 2024-03-01, and text after the date is ignored.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(date));
            return DateEntity.target(calendar);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }
}
