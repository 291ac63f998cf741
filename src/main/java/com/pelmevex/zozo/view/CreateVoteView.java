/*
 * A compound row for building a vote option that inflates its item layout into itself and exposes
 * its number label, text field, picture, delete button and grid through public fields and getters.
 * Callers fill and wire those child views directly; the row holds no other state of its own.
 */
package com.pelmevex.zozo.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmevex.zozo.R;

public class CreateVoteView extends LinearLayout {
    private Context context;
    public LayoutInflater mInflater;
    public TextView numble;
    public EditText editText;
    public ImageView picture;
    public ImageView deleter;
    public AutoHeightGridView CreateVoteAutoHeightGridView;
    private Activity activity;

    public CreateVoteView(Context context){
       // The one-argument form passes a null AttributeSet and style 0 through to the full
       // constructor, so all inflation happens in one place.
       this(context,null,0);
    }

    public CreateVoteView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public CreateVoteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
        this.context = context;
        // The cast requires the context to be an Activity; any other context throws
        // ClassCastException during construction.
        activity = (Activity)context;
        mInflater = LayoutInflater.from(context);
        // Passing this with attachToRoot true adds the layout's views as children, so the returned
        // view is this row and each lookup below searches them.
        View view = LayoutInflater.from(context).inflate(R.layout.view_creatvoteitem,this, true);
        numble = (TextView) view.findViewById(R.id.creavote_numble);
        editText = (EditText) view.findViewById(R.id.createadapter_edittext);
        picture = (ImageView) view.findViewById(R.id.createadapter_pictureimageview);
        deleter = (ImageView) view.findViewById(R.id.createadapter_deleterimageview);
        CreateVoteAutoHeightGridView = (AutoHeightGridView) view.findViewById(R.id.createadapter_gridView);
    }

    public TextView getnumbleSetText(){
        return numble;
    }

    public EditText getEditText(){
        return editText;
    }

    public ImageView getPicture(){
        return picture;
    }

    public ImageView getDeleter(){
        return deleter;
    }

}
