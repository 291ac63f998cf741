/*
 * A search box built from a TextView with a clear button. Tapping the button empties the text. A
 * text watcher shows the button and its companion view only while there is text. getText returns
 * the current text as a String.
 */
package com.pelmevex.zozo.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmevex.zozo.R;

public class SearchEditText extends LinearLayout {
    public TextView SeachEditText;
    private Context mContext;
    public ImageView imageView;

    public SearchEditText(Context context) {
        this(context, null, 0);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchEditText(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // Inflated into this view; the layout must provide editText, imageview and imageview_word.
        View view = LayoutInflater.from(mContext).inflate(R.layout.seachviewlayout, this);
        SeachEditText = (TextView) view.findViewById(R.id.editText);
        final ImageView deleter = (ImageView) view.findViewById(R.id.imageview);
        final View deleterWord = view.findViewById(R.id.imageview_word);
        deleter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SeachEditText.setText("");
            }
        });
        // Visibility changes only on text edits, so until the first edit both controls keep the
        // visibility set in the layout.
        SeachEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence str, int start, int before, int count) {
                if (str.toString().isEmpty())
                    deleter.setVisibility(View.GONE);
                else
                    deleter.setVisibility(View.VISIBLE);
                // The companion view always copies the clear button's state, so the two appear and
                // disappear together.
                deleterWord.setVisibility(deleter.getVisibility());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
    /**
     * Returns the displayed text as a String; empty text yields an empty string.
     */
    public String getText() {
        String value = SeachEditText.getText().toString();
        if (value.isEmpty())
            return "";
        else
            return value;
    }
}
