/*
 * Works the same way as SearchEditText, but the input is an editable EditText inflated from
 * seachviewlayout2. The clear button empties the field, and a watcher shows the button and its
 * companion view only while text is present. getText hands back the typed text.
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

import com.pelmevex.zozo.R;

public class SearchEditText2 extends LinearLayout {
    public EditText SeachEditText;
    private Context mContext;
    public ImageView imageView;

    public SearchEditText2(Context context) {
        this(context, null, 0);
    }

    public SearchEditText2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchEditText2(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // Attached directly to this view; the layout must contain editText, imageview and
        // imageview_word.
        View view = LayoutInflater.from(mContext).inflate(R.layout.seachviewlayout2, this);
        SeachEditText = (EditText) view.findViewById(R.id.editText);
        final ImageView deleter = (ImageView) view.findViewById(R.id.imageview);
        final View deleterWord = view.findViewById(R.id.imageview_word);
        deleter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SeachEditText.setText("");
            }
        });
        // Runs only on edits, so the initial visibility of both controls comes from the layout
        // until the user types.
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
                // Keeps the companion view in step with the clear button, so both hide on empty
                // text and show otherwise.
                deleterWord.setVisibility(deleter.getVisibility());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
    /**
     * Returns the typed text as a String, or an empty string when nothing is entered.
     */
    public String getText() {
        String value = SeachEditText.getText().toString();
        if (value.isEmpty())
            return "";
        else
            return value;
    }
}
