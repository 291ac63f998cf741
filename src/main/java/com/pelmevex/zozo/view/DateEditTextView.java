/*
 * A form row with a title, a required-field star and a content text that lets the user pick a date
 * and time by tapping the row. A tap opens this package's DatePickerDialog, which starts at the
 * current moment and uses that moment as its minimum. When dateType is 0 the dialog shows the time
 * picker; any other value hides it. The pick is written both as text formatted by DateUtil into
 * content and as whole seconds into the public timeStamp field, which callers read along with seq,
 * type and isNotNull. The setters only store values or change the layout; they do not check the
 * chosen date.
 */
package com.pelmevex.zozo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.util.DensityUtil;
import com.pelmevex.zozo.common.DateUtil;

import java.util.Calendar;

public class DateEditTextView extends LinearLayout {
    private LinearLayout linearLayout;
    private RelativeLayout titleLayout;
    private LinearLayout rightLayout;
    public TextView title,content;
    private TextView star;
    private Context mContext;
    public boolean isNotNull = false;
    /**
     * seq and type stay -1 until setSeq and setType are called; this class only stores them.
     */
    public int seq = -1;
    public int type = -1;
    private int dateType;
    /**
     * Holds whole seconds since the epoch from the last pick, or 0 if nothing has been picked yet.
     */
    public int timeStamp = 0;

    public DateEditTextView(Context context){
        this(context,null,0);
    }
    public DateEditTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public DateEditTextView(Context context, AttributeSet attributeSet,
                            int defStyle) {
        super(context, attributeSet,defStyle);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a root given and no attach flag, inflate attaches the layout to this row, so the
        // lookups below find its views.
        View view = inflater.inflate(R.layout.layout_checkbox_textview,this);
        linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
        titleLayout = (RelativeLayout) view.findViewById(R.id.titleLayout);
        rightLayout = (LinearLayout)view.findViewById(R.id.rightLayout);
        title = (TextView)view.findViewById(R.id.title);
        content = (TextView)view.findViewById(R.id.content);
        star = (TextView) view.findViewById(R.id.star);
        linearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // dateType defaults to 0, so a row whose date type was never set offers date and
                // time.
                if(dateType == 0){
                    // The calendar is taken at tap time and serves as the dialog's starting
                    // values, its minimum and the object the result is written into.
                    final Calendar startCalendar = Calendar.getInstance();
                     DatePickerDialog dialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
                            // set changes year through minute but keeps the seconds and
                            // milliseconds from tap time, so those leak into the stored value.
                            startCalendar.set(year, monthOfYear, dayOfMonth, hourOfDay, minute);
                            DateEditTextView.this.content.setText(DateUtil.format(startCalendar.getTime()));
                            // Dividing milliseconds by 1000 drops the fraction: 1,700,000,000,123
                            // ms becomes 1,700,000,000 s before the cast to int.
                            DateEditTextView.this.timeStamp = (int) (startCalendar.getTimeInMillis()/1000);

                        }
                    },startCalendar.get(Calendar.YEAR),startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH),startCalendar.get(Calendar.HOUR_OF_DAY),startCalendar.get(Calendar.MINUTE));
                    dialog.setMinDate(startCalendar.getTime());
                    dialog.show();
                }else{
                    final Calendar startCalendar = Calendar.getInstance();
                    DatePickerDialog dialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
                            startCalendar.set(year, monthOfYear, dayOfMonth, hourOfDay, minute);
                            DateEditTextView.this.content.setText(DateUtil.format(startCalendar.getTime()));
                            DateEditTextView.this.timeStamp = (int) (startCalendar.getTimeInMillis()/1000);

                        }
                    },startCalendar.get(Calendar.YEAR),startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH),startCalendar.get(Calendar.HOUR_OF_DAY),startCalendar.get(Calendar.MINUTE));
                    dialog.setMinDate(startCalendar.getTime());
                    // Apart from this call, this branch matches the dateType 0 branch, including
                    // its listener.
                    dialog.setTimePickerGone(true);
                    dialog.show();
                }
            }
        });
    }

    public void setWeight(float titleWeight, float rightWeight){
        // Both widths are 0 so the weights alone share the row; weights 1 and 3 give the title a
        // quarter of the width and the right part three quarters.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT,rightWeight);
        // DensityUtil turns 5 dp left and 3 dp top and bottom margins into pixels for this screen.
        params.setMargins(DensityUtil.dip2px(mContext, 5), DensityUtil.dip2px(mContext,3), 0, DensityUtil.dip2px(mContext,3));
        titleLayout.setLayoutParams(new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT,titleWeight));
        rightLayout.setLayoutParams(params);
    }

    public void setSeq(int seq){
        this.seq = seq;
    }

    public void setType(int type){
        this.type = type;
    }
    public void setDateType(int type){
        this.dateType = type;
    }

    /**
     * The star only marks the field as required; any check against an empty value is up to the
     * code that reads isNotNull.
     */
    public void setIsNotNull(boolean isNotNull){
        if(isNotNull){
            star.setVisibility(VISIBLE);
        }else{
            star.setVisibility(GONE);
        }
        this.isNotNull = isNotNull;
    }

    public void setTitle(String t){
        title.setText(t);
    }
    public void setContent(String c){
        content.setText(c);
    }

}
