/*
 * Shows a title-less dialog built from the dreamcontentdialog layout. The constructor looks up the
 * text, image and button views and stores them in public fields, so the caller can fill them in.
 * The back key cancels the dialog, but a tap outside it does not. Clicking the button with id
 * throwbutton dismisses it.
 */
package com.pelmevex.zozo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevex.zozo.R;

import java.util.List;

public class DreamContentDialog extends Dialog implements View.OnClickListener {


    private Context context;
    /**
     * initView sets these fields inside the constructor, so they can be used as soon as the dialog
     * object exists.
     */
    public TextView content, report;
    public ImageView sexIv;
    public TextView name, place, distance;
    public Button replyButton, putBack;
    public ImageView avater;

    public DreamContentDialog(Context context) {
        super(context);
        this.context = context;

        // The window feature must be requested before setContentView adds content, or the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dreamcontentdialog);

        initView();

    }


    private void initView() {
        content = (TextView) findViewById(R.id.content);
        report = (TextView) findViewById(R.id.report);
        sexIv = (ImageView) findViewById(R.id.sex);
        name = (TextView) findViewById(R.id.name);
        place = (TextView) findViewById(R.id.place);
        distance = (TextView) findViewById(R.id.distance);
        // replyButton is bound to the throwbutton id and putBack to the exchangebutton id; onClick
        // switches on these same ids, so a layout id change must be made in both places.
        replyButton = (Button) findViewById(R.id.throwbutton);
        avater = (ImageView) findViewById(R.id.avatar);
        putBack = (Button) findViewById(R.id.exchangebutton);

        replyButton.setOnClickListener(this);
        putBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.throwbutton:
                this.dismiss();
                break;
            case R.id.exchangebutton:

                break;
        }
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, @Nullable Menu menu, int deviceId) {

    }

}
