/*
 * Stand-in for NCalendar's NDate (com.necer.ncalendar:ncalendar), which no registry serves.
 * A calendar date; the app reads only the Joda-Time localDate field.
 */
package com.necer.entity;

import org.joda.time.LocalDate;

public class NDate {

    public LocalDate localDate;

    public NDate(LocalDate localDate) {
        this.localDate = localDate;
    }
}
