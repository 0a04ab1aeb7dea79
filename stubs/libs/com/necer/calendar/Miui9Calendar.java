/*
 * Stand-in for NCalendar's Miui9Calendar (com.necer.ncalendar:ncalendar), which no registry serves.
 * A view showing a month (it wraps android.widget.CalendarView). Tapping a date calls
 * OnCalendarChangedListener.onCalendarDateChanged(new NDate(that date), true).
 * Only the members the app calls are here.
 */
package com.necer.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.FrameLayout;

import com.necer.entity.NDate;
import com.necer.listener.OnCalendarChangedListener;

import org.joda.time.LocalDate;

public class Miui9Calendar extends FrameLayout {

    private OnCalendarChangedListener mOnCalendarChangedListener;

    public Miui9Calendar(Context context) {
        this(context, null);
    }

    public Miui9Calendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        CalendarView calendarView = new CalendarView(context);
        addView(calendarView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                if (mOnCalendarChangedListener != null) {
                    // CalendarView counts months from 0, LocalDate from 1.
                    mOnCalendarChangedListener.onCalendarDateChanged(new NDate(new LocalDate(year, month + 1, dayOfMonth)), true);
                }
            }
        });
    }

    public void setOnCalendarChangedListener(OnCalendarChangedListener onCalendarChangedListener) {
        mOnCalendarChangedListener = onCalendarChangedListener;
    }
}
