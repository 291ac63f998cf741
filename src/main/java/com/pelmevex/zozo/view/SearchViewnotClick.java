/*
 * A search display backed by a TextView, inflated from seachviewlayout3, with a clear button.
 * Tapping the button blanks the text. A watcher shows the button and its companion view only while
 * text is present. getText returns the shown text as a String.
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

public class SearchViewnotClick extends LinearLayout {
    public TextView SeachEditText;
    private Context mContext;
    public ImageView imageView;

    public SearchViewnotClick(Context context) {
        this(context, null, 0);
    }

    public SearchViewnotClick(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchViewnotClick(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // Inflated into this view; the layout must supply editText, imageview and imageview_word.
        View view = LayoutInflater.from(mContext).inflate(R.layout.seachviewlayout3, this);
        SeachEditText = (TextView) view.findViewById(R.id.editText);
        final ImageView deleter = (ImageView) view.findViewById(R.id.imageview);
        final View deleterWord = view.findViewById(R.id.imageview_word);
        deleter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SeachEditText.setText("");
            }
        });
        // Only text changes trigger this watcher, so until the first change the controls keep
        // their layout visibility.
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
                // Copies the clear button's visibility onto its companion view, so they always
                // match.
                deleterWord.setVisibility(deleter.getVisibility());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Returns the displayed text as a String; an empty string when nothing is shown.
     */
    public String getText() {
        String value = SeachEditText.getText().toString();
        if (value.isEmpty())
            return "";
        else
            return value;
    }
}
