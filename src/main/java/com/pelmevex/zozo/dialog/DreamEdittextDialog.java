/*
 * Shows a title-less dialog from the dreamedittextdialog layout that the back key can cancel but
 * an outside tap cannot. The constructor binds the text field, a button, several image icons, an
 * image grid and a voice-playback row into public fields. No listeners are set here, so the caller
 * that holds these fields wires up all behaviour.
 */
package com.pelmevex.zozo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;
import com.pelmevex.zozo.R;

public class DreamEdittextDialog extends Dialog {
    public Button button;
    public ImageView delerIm, voice, picIv;
    public EditText contentEt;
    /**
     * Starts as null and is set to the fab_play view by initView during construction.
     */
    public FloatingActionButton mPlayButton = null;
    public LinearLayout playvoice;
    public TextView voiceTimelen;
    public GridView gridView;
    private Context context;

    public DreamEdittextDialog(Context context) {
        super(context);
        this.context = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dreamedittextdialog);

        initView();

    }

    /**
     * Every lookup here depends on these ids existing in dreamedittextdialog; a missing id leaves
     * that field null.
     */
    private void initView() {
        gridView = (GridView) findViewById(R.id.gridView);
        button = (Button) findViewById(R.id.button);
        delerIm = (ImageView) findViewById(R.id.deleter);
        contentEt = (EditText) findViewById(R.id.content);
        voice = (ImageView) findViewById(R.id.voice);
        picIv = (ImageView) findViewById(R.id.imager);

        playvoice = (LinearLayout) findViewById(R.id.g11_announcemendetails_recordfile);

        mPlayButton = (FloatingActionButton) findViewById(R.id.fab_play);
        voiceTimelen = (TextView) findViewById(R.id.voicetimelen);

    }


}
