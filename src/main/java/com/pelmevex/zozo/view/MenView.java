package com.pelmevex.zozo.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Gender distribution block: three rows, each a picture bar (imageViewN) followed by a
 * percentage (baifenTextViewN) and a caption (menTextViewN). The screen sizes the bars and fills
 * the texts through the public fields; row 1 is the women's share, row 2 the men's.
 */
public class MenView extends LinearLayout {

    public ImageView imageView1, imageView2, imageView3;
    public TextView baifenTextView1, menTextView1, baifenTextView2, menTextView2, baifenTextView3, menTextView3;

    public MenView(Context context) {
        this(context, null);
    }

    public MenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        imageView1 = new ImageView(context);
        baifenTextView1 = newText(context, 15, Color.rgb(0x33, 0x33, 0x33));
        menTextView1 = newText(context, 12, Color.rgb(0x99, 0x99, 0x99));
        addRow(context, imageView1, baifenTextView1, menTextView1);
        imageView2 = new ImageView(context);
        baifenTextView2 = newText(context, 15, Color.rgb(0x33, 0x33, 0x33));
        menTextView2 = newText(context, 12, Color.rgb(0x99, 0x99, 0x99));
        addRow(context, imageView2, baifenTextView2, menTextView2);
        imageView3 = new ImageView(context);
        baifenTextView3 = newText(context, 15, Color.rgb(0x33, 0x33, 0x33));
        menTextView3 = newText(context, 12, Color.rgb(0x99, 0x99, 0x99));
        addRow(context, imageView3, baifenTextView3, menTextView3);
    }

    private TextView newText(Context context, int sizeSp, int color) {
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        text.setTextColor(color);
        return text;
    }

    private void addRow(Context context, ImageView image, TextView percent, TextView caption) {
        float density = getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (6 * density);
        row.setPadding(0, pad, 0, pad);
        image.setScaleType(ImageView.ScaleType.FIT_START);
        row.addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (50 * density)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding((int) (8 * density), 0, 0, 0);
        texts.addView(percent);
        texts.addView(caption);
        row.addView(texts, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
