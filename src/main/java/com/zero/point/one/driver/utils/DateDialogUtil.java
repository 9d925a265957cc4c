/*
 * Shows a system date picker opened at the date given to the constructor and passes the picked
 * date to an optional listener as a Date. setDateListener may be called before or after
 * showDialog, since the listener field is read only when a date is set.
 */
package com.zero.point.one.driver.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class DateDialogUtil {

    public interface IDateListener {
        void onDateChange(Date date);
    }

    private final int year;
    private final int month;
    private final int day;
    private IDateListener dateListener;

    /**
     * month is 0-based, as in Calendar.
     */
    public DateDialogUtil(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public void setDateListener(IDateListener dateListener) {
        this.dateListener = dateListener;
    }

    public void showDialog(Context context) {
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                Calendar calendar = Calendar.getInstance();
                // clear resets every field, time included, so the Date is that day at 00:00:00.000
                // in the default time zone rather than carrying the current time.
                calendar.clear();
                calendar.set(y, m, d);
                if (dateListener != null) {
                    dateListener.onDateChange(calendar.getTime());
                }
            }
        }, year, month, day);
        dialog.show();
    }
}
