/*
 * Stand-in for NCalendar's OnCalendarChangedListener (com.necer.ncalendar:ncalendar), which no
 * registry serves.
 */
package com.necer.listener;

import com.necer.entity.NDate;

public interface OnCalendarChangedListener {

    void onCalendarDateChanged(NDate date, boolean isClick);

    void onCalendarStateChanged(boolean isMonthSate);
}
