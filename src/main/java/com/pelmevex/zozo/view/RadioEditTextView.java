/*
 * A form row showing a title, an optional required-marker star and a content text. Tapping the row
 * opens a RadioListDialog over the option maps given to setData. When the dialog's button is
 * pressed, the content becomes the "t" value of the checked option and the dialog closes. If no
 * options are set, the tap only shows a toast. Callers read the chosen value back through
 * getContent.
 */
package com.pelmevex.zozo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.util.DensityUtil;
import com.pelmevex.zozo.activity.util.MapUtil;
import com.pelmevex.zozo.dialog.RadioListDialog;

import java.util.List;
import java.util.Map;

public class RadioEditTextView extends LinearLayout {
    private RelativeLayout titleLayout;
    private LinearLayout rightLayout;
    private LinearLayout linearLayout;
    /**
     * Follows the star's visibility; setIsNotNull updates both together.
     */
    public boolean isNotNull = false;
    /**
     * Caller-assigned sequence number and type code, set through setSeq and setType; this class
     * only stores them.
     */
    public int i = -1;
    public int c = -1;
    private TextView star;
    public TextView title, content;
    private Context mContext;
    private List<Map<String, Object>> mapList;

    /**
     * Zero widths with weights split the row between the title and the right part in the ratio
     * w1:w2; for example, 1 and 2 give the title one third. The right part also gets a 5dp left
     * margin and 3dp top and bottom margins.
     */
    public void setWeight(float w1, float w2) {
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, w1);
        LayoutParams layoutParams2 = new LayoutParams(0, LayoutParams.WRAP_CONTENT, w2);
        layoutParams2.setMargins(
                DensityUtil.dip2px(mContext, 5),
                DensityUtil.dip2px(mContext, 3),
                0,
                DensityUtil.dip2px(mContext, 3));
        titleLayout.setLayoutParams(layoutParams);
        rightLayout.setLayoutParams(layoutParams2);
    }


    public void setSeq(int seq) {
        this.i = seq;
    }

    public void setType(int type) {
        this.c = type;
    }

    public void setIsNotNull(boolean value) {
        if (value)
            star.setVisibility(VISIBLE);
        else
            star.setVisibility(GONE);
        isNotNull = value;
    }

    public void setData(List<Map<String, Object>> mapList) {
        this.mapList = mapList;
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setContent(String value) {
        content.setText(value);
    }

    public String getContent() {
        return content.getText().toString();
    }

    public RadioEditTextView(Context context) {
        this(context, null, 0);
    }

    public RadioEditTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All three constructors end here. The layout is inflated into this view, so the lookups below
     * find children of this row.
     */
    public RadioEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_radio_textview, this);
        linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
        titleLayout = (RelativeLayout) view.findViewById(R.id.titleLayout);
        rightLayout = (LinearLayout) view.findViewById(R.id.rightLayout);
        title = (TextView) view.findViewById(R.id.title);
        star = (TextView) view.findViewById(R.id.star);
        content = (TextView) view.findViewById(R.id.content);
        linearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loop below reads each map's "checked" entry, so every map must carry a
                // Boolean there. If several entries are true, the last one's "t" value wins.
                if (mapList != null && mapList.size() > 0) {
                    final RadioListDialog dialog = new RadioListDialog(mContext, mapList);
                    dialog.setDialogTitle(title.getText().toString());
                    dialog.button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (Map<String, Object> map : mapList) {
                                if ((Boolean) map.get("checked")) {
                                    content.setText(MapUtil.getString(map, "t"));
                                }
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    // Reached when setData was never called or was given an empty list.
                    Toast.makeText(mContext, "暂无选项", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
