/*
 * Asks for a password-like string in a custom layout inside an AlertDialog, and passes the trimmed
 * text to a registered listener only when its length is from 6 to 64 characters. Title and error
 * message travel in the fragment arguments from newInstance to onCreate. onCreateDialog inflates
 * the layout and wires the cancel and OK text views, and onStart clears the window background and
 * disables the AlertDialog's built-in buttons. An out-of-range entry shows the error text in a
 * toast and keeps the dialog open.
 */
package com.pelmevex.zozo.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.interf.OnDlgClickListener;

public class InputPwdDialog extends DialogFragment
{
    private static final String ARG_TITLE = "title";
    private static final String ARG_ERRORSTRING = "error";

    private String dlgtitle;
    private String errorstring;

    private OnDlgClickListener oklistener;

    private TextView titleView;
    private EditText editpwd;
    private TextView cancelbtn;
    private TextView okbtn;

    public static InputPwdDialog newInstance(String title, String error) {
        InputPwdDialog dialog = new InputPwdDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_ERRORSTRING, error);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only when the fragment came from newInstance; a bare
        // constructor call leaves it null.
        dlgtitle = getArguments().getString(ARG_TITLE);
        errorstring = getArguments().getString(ARG_ERRORSTRING);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog  = super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // The parent is null because the AlertDialog supplies the container once builder.setView
        // is called.
        View rootView = layoutInflater.inflate(R.layout.dlg_inputpwd, null);

        titleView = rootView.findViewById(R.id.title);
        editpwd = rootView.findViewById(R.id.editpwd);
        cancelbtn = rootView.findViewById(R.id.cancelbtn);
        okbtn = rootView.findViewById(R.id.okbtn);

        titleView.setText(dlgtitle);

        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancelBtn();
            }
        });

        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOkBtn();
            }
        });

        builder.setView(rootView);

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        AlertDialog dlg = builder.create();

        return dlg;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The window background is made transparent so only the inflated layout's own background
        // is drawn.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final AlertDialog dlg = (AlertDialog)getDialog();
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        dlg.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
        dlg.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);
    }

    public void setOkHandler(OnDlgClickListener listener) {
        oklistener = listener;
    }

    private void onCancelBtn() {
        dismiss();
    }

    private void onOkBtn() {
        String psw = editpwd.getText().toString().trim();
        // The bounds apply after trimming: " abc12 " trims to 5 characters and is rejected,
        // "abc123" (6) passes, and 65 characters is rejected.
        if(psw.length() < 6 || psw.length() > 64)
        {
            Toast toast = Toast.makeText(getContext(), errorstring, Toast.LENGTH_LONG);
            // The toast sits at the bottom, raised by the toast_y dimension in pixels.
            toast.setGravity(Gravity.BOTTOM, 0, getResources().getDimensionPixelOffset(R.dimen.toast_y));
            toast.show();

            return ;
        }

        // A valid entry goes to the listener before the dialog closes; without a listener it is
        // discarded.
        if(oklistener != null) {
            oklistener.onClickOKWithString(psw);
        }

        dismiss();
    }
}
