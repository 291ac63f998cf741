/*
 * Two tappable rows let the user pick a start and an end date-time, show each as formatted text
 * and keep each as whole seconds since the epoch. Each row opens a picker dialog preset from its
 * own Calendar. The picker callback then updates that Calendar, the row's text and the seconds
 * field. Both Calendars start at construction time, and the getters return whatever the text views
 * and fields hold at the moment of the call.
 */
package com.pelmevex.zozo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.common.DateUtil;

import java.util.Calendar;

public class StartEndTimeEdittext extends LinearLayout{
    private Context mcontext;

    /**
     * Holds the last picked value, starting at the time of construction, and seeds the picker each
     * time it opens.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;

    public TextView starTimeTextView;
    public TextView endTimeTextView;
    RelativeLayout startTimeRow;
    RelativeLayout endTimeRow;

    /**
     * Stays 0 until a date is picked in the matching dialog; endSeconds likewise.
     */
    private int startSeconds=0;
    private int endSeconds=0;


    /**
     * All constructors end here, so the row listeners are wired exactly once.
     */
    public StartEndTimeEdittext(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mcontext=context;
        startCalendar=Calendar.getInstance();
        endCalendar=Calendar.getInstance();
        View myView=LayoutInflater.from(context).inflate(R.layout.view_startendtimeeditext,this,true);
        starTimeTextView= (TextView)myView.findViewById(R.id.starttimetextview);
        endTimeTextView= (TextView)myView.findViewById(R.id.endtimetextview);
        startTimeRow= (RelativeLayout)myView.findViewById(R.id.viewstarttime);
        endTimeRow= (RelativeLayout)myView.findViewById(R.id.viewendtime);
        startTimeRow.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                Log.i("===========","===========你点我了");
                // The picker takes hour and minute as well as the date, and opens on the last
                // picked start value, or on construction time the first time.
                new DatePickerDialog(mcontext, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int
                            dayOfMonth, int hourOfDay, int minute) {
                        // Only year through minute are set, so seconds and milliseconds keep their
                        // values from construction. For example, a view built at second 42 and set
                        // to 09:30 holds 09:30:42. The month is zero-based both going in and
                        // coming out.
                        startCalendar.set(year, month, dayOfMonth, hourOfDay, minute);
                        starTimeTextView.setText(DateUtil.format(startCalendar.getTime()));
                        // Dividing milliseconds by 1000 truncates to whole seconds, e.g. 90,500 ms
                        // gives 90. DataUtil.getInt then turns the long into the int field.
                        startSeconds= DataUtil.getInt(startCalendar.getTime().getTime()/1000);

                    }
                }, startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH),
                        startCalendar.get(Calendar.DAY_OF_MONTH), startCalendar.get(Calendar.HOUR_OF_DAY),
                        startCalendar.get(Calendar.MINUTE)).show();
            }
        });
        // Follows the same flow as the start row but uses endCalendar and endSeconds. The two rows
        // are independent, so the end may be set before the start.
        endTimeRow.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                new DatePickerDialog(mcontext, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int
                            dayOfMonth, int hourOfDay, int minute) {
                        endCalendar.set(year, month, dayOfMonth, hourOfDay, minute);
                        endTimeTextView.setText(DateUtil.format(endCalendar.getTime()));
                        endSeconds= DataUtil.getInt(endCalendar.getTime().getTime()/1000);

                    }
                }, endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH),
                        endCalendar.get(Calendar.DAY_OF_MONTH), endCalendar.get(Calendar.HOUR_OF_DAY),
                        endCalendar.get(Calendar.MINUTE)).show();
            }
        });
    }

    public StartEndTimeEdittext(Context context) {
        this(context, null);
    }

    public StartEndTimeEdittext(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * GONE removes the row from layout, but its text and seconds are kept and still returned by
     * the getters.
     */
    public void setStartimeIsShow(boolean isShow){
        if (isShow){
            startTimeRow.setVisibility(VISIBLE);
        }else {
            startTimeRow.setVisibility(GONE);
        }
    }
    public void setEndtimeIsShow(boolean isShow){
        if (isShow){
            endTimeRow.setVisibility(VISIBLE);
        }else {
            endTimeRow.setVisibility(GONE);
        }
    }
    /**
     * Returns the shown text, so before any pick it is whatever the layout puts in the text view.
     */
    public String getStartTime(){
        return starTimeTextView.getText().toString();
    }
    public String getEndTime(){
        return endTimeTextView.getText().toString();
    }
    /**
     * Seconds since the epoch of the last start pick, or 0 if none has been made.
     */
    public int getStartSeconds(){
        return startSeconds;
    }
    public int getEndSeconds(){
        return endSeconds;
    }
}
