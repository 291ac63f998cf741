/*
 * An editable search field with a clear button and a cancel label, inflated from
 * seachviewlayoutcancel. The clear button empties the field. A text watcher shows the button and
 * its companion view only while the field holds text. The cancel label is exposed for callers, and
 * getText returns the typed query.
 */
package com.pelmevex.zozo.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmevex.zozo.R;

public class SearchEditTextCancel extends LinearLayout {
    public EditText SeachEditText;
    /**
     * Public so callers can attach their own click handling; this class sets no listener on it.
     */
    public TextView CancelTv;
    private Context mContext;
    public ImageView imageView;

    public SearchEditTextCancel(Context context) {
        this(context, null, 0);
    }

    public SearchEditTextCancel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchEditTextCancel(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // Inflated into this view; the layout must provide editText, cancelTv, imageview and
        // imageview_word.
        View view = LayoutInflater.from(mContext).inflate(R.layout.seachviewlayoutcancel, this);
        SeachEditText = (EditText) view.findViewById(R.id.editText);
        CancelTv = (TextView) view.findViewById(R.id.cancelTv);
        final ImageView deleter = (ImageView) view.findViewById(R.id.imageview);
        final View deleterWord = view.findViewById(R.id.imageview_word);
        deleter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SeachEditText.setText("");
            }
        });
        // Visibility changes only when the text changes, so before the first edit the layout's
        // visibility applies.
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
                // The companion view mirrors the clear button, so the two are always shown or
                // hidden together.
                deleterWord.setVisibility(deleter.getVisibility());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Returns the current query as a String; an empty field gives an empty string.
     */
    public String getText() {
        String value = SeachEditText.getText().toString();
        if (value.isEmpty())
            return "";
        else
            return value;
    }
}
