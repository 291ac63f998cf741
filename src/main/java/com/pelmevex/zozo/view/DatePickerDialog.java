package com.pelmevex.zozo.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Date;

/**
 * Dialog that picks a date and a time of day together. The time part can be hidden; the listener
 * then still gets the hour and minute the dialog was opened with.
 */
public class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private final DatePicker mDatePicker;
    private final TimePicker mTimePicker;
    private final OnDateSetListener mCallBack;

    /**
     * Receives the chosen date and time; month is zero-based as in Calendar.
     */
    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute);
    }

    public DatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
                            int dayOfMonth, int hourOfDay, int minute) {
        super(context);
        mCallBack = callBack;

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        mDatePicker = new DatePicker(context);
        mDatePicker.init(year, monthOfYear, dayOfMonth, null);
        layout.addView(mDatePicker);
        mTimePicker = new TimePicker(context);
        mTimePicker.setIs24HourView(true);
        mTimePicker.setHour(hourOfDay);
        mTimePicker.setMinute(minute);
        layout.addView(mTimePicker);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(layout);
        setView(scrollView);

        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }

    /**
     * Dates before this one cannot be picked.
     */
    public void setMinDate(Date minDate) {
        mDatePicker.setMinDate(minDate.getTime());
    }

    public void setTimePickerGone(boolean gone) {
        mTimePicker.setVisibility(gone ? android.view.View.GONE : android.view.View.VISIBLE);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && mCallBack != null) {
            mDatePicker.clearFocus();
            mTimePicker.clearFocus();
            mCallBack.onDateSet(mDatePicker, mDatePicker.getYear(), mDatePicker.getMonth(),
                    mDatePicker.getDayOfMonth(), mTimePicker.getHour(), mTimePicker.getMinute());
        }
    }
}
