package com.pelmevex.zozo.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date picker dialog. Arguments: "date" (yyyy-MM-dd) is the date shown first, and
 * "PARAM_MAX_TODAY" keeps the choice from going past today. The chosen date goes to the host
 * activity, which implements DateSet, as seconds since the epoch.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Implemented by the host activity to receive the chosen date.
     */
    public interface DateSet {
        void dateSetResult(long seconds, boolean isSet);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        Bundle args = getArguments();
        boolean maxToday = false;
        if (args != null) {
            maxToday = args.getBoolean("PARAM_MAX_TODAY", false);
            String date = args.getString("date");
            if (date != null) {
                try {
                    calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (maxToday) {
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        ((DateSet) getActivity()).dateSetResult(calendar.getTimeInMillis() / 1000, true);
    }
}
