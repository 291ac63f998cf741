/*
 * Collects one line of text in a full-width dialog docked at the bottom and passes the trimmed
 * text to an OnDlgClickListener. newInstance stores the title and the empty-input message in
 * fragment arguments, and onCreate reads them back. onCreateDialog inflates the layout and wires
 * its own cancel and ok views. onStart sizes the window and raises the keyboard. Pressing ok with
 * only whitespace shows the error as a toast and keeps the dialog open.
 */
package com.pelmevex.zozo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.interf.OnDlgClickListener;

public class EventReplyDialog extends DialogFragment {

    private OnDlgClickListener oklistener;
    private EditText editview;
    private TextView cancelbtn;
    private TextView okbtn;
    private TextView titleView;

    private String dlgtitle;
    private String errorstring;


    private static final String ARG_TITLE = "title";
    private static final String ARG_ERRORSTRING = "error";

    /**
     * Arguments survive fragment recreation, so onCreate restores the title and error text without
     * relying on fields.
     */
    public static EventReplyDialog newInstance(String title, String errorstring) {
        EventReplyDialog fragment = new EventReplyDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_ERRORSTRING, errorstring);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dlgtitle = getArguments().getString(ARG_TITLE);
        errorstring = getArguments().getString(ARG_ERRORSTRING);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The dialog from super.onCreateDialog only receives the no-title request. The builder's
     * AlertDialog, which holds the inflated view, is what gets returned and shown.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.dlg_eventreply, null);

        titleView = (TextView) view.findViewById(R.id.title);
        editview = (EditText) view.findViewById(R.id.editview);
        cancelbtn = (TextView) view.findViewById(R.id.cancelbtn);
        okbtn = (TextView) view.findViewById(R.id.okbtn);

        titleView.setText(dlgtitle);
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelBtn();
            }
        });

        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkBtn();
            }
        });

        builder.setView(view);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is set to ZozoApp.sWidthPix pixels.
        params.width = ZozoApp.sWidthPix;
        window.setAttributes(params);

        // The cast holds because onCreateDialog returns an AlertDialog. Its built-in buttons are
        // disabled; the layout's cancel and ok views handle the clicks.
        final AlertDialog dialog = (AlertDialog) getDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);

        // The keyboard is requested 50 ms after onStart. The post does nothing if the fragment
        // has been detached by the time it runs.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Context activity = getActivity();
                if (activity == null) {
                    return;
                }
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editview, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 50);
    }

    /**
     * The listener is kept only in a field, not in the arguments, so a recreated fragment has none
     * until this is called again.
     */
    public void setOkHandler(OnDlgClickListener listener) {
        this.oklistener = listener;
    }

    private void onCancelBtn() {
        this.dismiss();
    }

    /**
     * Input is trimmed first: "  hi " sends "hi", and "   " counts as empty. On success the
     * listener, if set, is called before the dialog is dismissed.
     */
    private void onOkBtn() {
        String title = editview.getText().toString().trim();
        if (title.length() == 0) {
            Toast toast = Toast.makeText(getContext(), errorstring, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM, 0, getResources().getDimensionPixelOffset(R.dimen.toast_y));
            toast.show();
            return;
        }
        if (oklistener != null) {
            oklistener.onClickOKWithString(title);
        }
        this.dismiss();
    }
}
