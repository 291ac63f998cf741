/*
 * Shows an order number with order, fapiao, cost and total amounts for confirmation, and calls the
 * listener's onClickOK when the user accepts. All six values go through the fragment arguments
 * from newInstance to onCreate. onCreateDialog then formats them into the inflated layout, hides
 * the order and fapiao rows when onlyfee is true, and wires the cancel and OK text views. The
 * total is displayed as passed in; nothing here adds up the parts. onStart clears the window
 * background and disables the AlertDialog's built-in buttons, so the layout's own views are the
 * controls.
 */
package com.pelmevex.zozo.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.interf.OnDlgClickListener;

public class PrePayInfoDlg extends DialogFragment
{
    private static final String ARG_ORDERPRICE = "orderprice";
    private static final String ARG_FAPIAOPRICE = "fapiaoprice";
    private static final String ARG_COSTPRICE = "costprice";
    private static final String ARG_TOTALPRICE = "totalprice";
    private static final String ARG_ORDERNO = "orderno";

    private static final String ARG_BONLYFEE = "bonlyfee";

    private double orderv;
    private double fapiaov;
    private double costv;
    private double totalv;
    private String orderno;

    private boolean bonlyfee = false;

    private OnDlgClickListener oklistener;

    private View orderlayout;
    private View fapiaolayout;
    private TextView ordernovalue;
    private TextView orderprice;
    private TextView fapiaoprice;
    private TextView costprice;
    private TextView totalprice;
    private TextView cancelbtn;
    private TextView okbtn;

    /**
     * These keys match the ARG_ constants read back in onCreate; changing one side without the
     * other leaves the value at its default.
     */
    public static PrePayInfoDlg newInstance(String orderno, double orderv, double fapiaov, double costv, double totalv, boolean onlyfee) {
        PrePayInfoDlg dialog = new PrePayInfoDlg();
        Bundle args = new Bundle();
        args.putString(ARG_ORDERNO, orderno);
        args.putDouble(ARG_ORDERPRICE, orderv);
        args.putDouble(ARG_FAPIAOPRICE, fapiaov);
        args.putDouble(ARG_COSTPRICE, costv);
        args.putDouble(ARG_TOTALPRICE, totalv);
        args.putBoolean(ARG_BONLYFEE, onlyfee);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        orderno = getArguments().getString(ARG_ORDERNO);
        // getDouble yields 0.0 for a missing key, so an absent amount shows as "0.00 元".
        orderv = getArguments().getDouble(ARG_ORDERPRICE);
        fapiaov = getArguments().getDouble(ARG_FAPIAOPRICE);
        costv = getArguments().getDouble(ARG_COSTPRICE);
        totalv = getArguments().getDouble(ARG_TOTALPRICE);

        bonlyfee = getArguments().getBoolean(ARG_BONLYFEE);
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
        View rootView = layoutInflater.inflate(R.layout.prepayinfodlg, null);

        orderlayout = rootView.findViewById(R.id.orderlayout);
        fapiaolayout = rootView.findViewById(R.id.fapiaolayout);
        ordernovalue = rootView.findViewById(R.id.ordernovalue);
        orderprice = rootView.findViewById(R.id.orderprice);
        fapiaoprice = rootView.findViewById(R.id.fapiaoprice);
        costprice = rootView.findViewById(R.id.costprice);
        totalprice = rootView.findViewById(R.id.totalprice);
        cancelbtn = rootView.findViewById(R.id.cancelbtn);
        okbtn = rootView.findViewById(R.id.okbtn);

        ordernovalue.setText(orderno);
        // Amounts get two decimals with the default locale's separator: 3.5 shows as "3.50 元", and
        // 10 shows as "10.00 元".
        orderprice.setText(String.format("%.2f 元", orderv));
        fapiaoprice.setText(String.format("%.2f 元", fapiaov));
        costprice.setText(String.format("%.2f 元", costv));
        totalprice.setText(String.format("%.2f 元", totalv));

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

        // The hidden rows still hold their formatted text, since only visibility changes; the cost
        // and total rows remain shown.
        if(bonlyfee) {
            orderlayout.setVisibility(View.GONE);
            fapiaolayout.setVisibility(View.GONE);
        }

        builder.setView(rootView);

        // The no-title request goes to the base dialog from super; the builder's AlertDialog is
        // what gets returned.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        AlertDialog dlg = builder.create();

        return dlg;
    }

    @Override
    public void onStart() {
        super.onStart();

        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // The cast holds because onCreateDialog returns an AlertDialog.
        final AlertDialog dlg = (AlertDialog)getDialog();
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        dlg.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
        dlg.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);
    }

    /**
     * Set this before the user can tap OK; the listener is not saved in the arguments.
     */
    public void setOkHandler(OnDlgClickListener listener) {
        oklistener = listener;
    }

    private void onCancelBtn() {
        dismiss();
    }

    private void onOkBtn() {
        // Nothing on screen is validated and no amount is passed back; a missing listener just
        // closes the dialog.
        if(oklistener != null) {
            oklistener.onClickOK();
        }

        dismiss();
    }
}
