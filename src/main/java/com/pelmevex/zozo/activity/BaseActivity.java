/*
 * Base activity giving subclasses a reusable progress dialog, short and long toasts, and a custom
 * two-button alert dialog. onCreate builds the toast helpers and registers the activity as a
 * logout listener with ZozoApp. onDestroy dismisses any open dialogs and unregisters it. Because
 * onLogout calls finish, a logout closes every activity still registered. getResources resets the
 * configuration to defaults on each lookup.
 */
package com.pelmevex.zozo.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.activity.util.StringUtil;
import com.pelmevex.zozo.dialog.CustomDialog;
import com.pelmevex.zozo.dialog.DialogUtil;
import com.pelmevex.zozo.interf.OnLogoutListener;
import com.pelmevex.zozo.view.SingleToast;

public class BaseActivity extends AppCompatActivity implements OnLogoutListener {
    /**
     * Built on the first showProgressBar call and reused later; only onDestroy dismisses and
     * clears it.
     */
    private Dialog mProgressDialog;
    protected LayoutInflater mInflater;
    private DialogUtil.LoadingPopupWindow mDialogProgressPopWindow = null;

    /**
     * Both remain null until onCreate runs, so the toast methods need onCreate to have completed
     * first.
     */
    SingleToast mSingleToast;
    SingleToast mSingleToastLong;

    protected void showProgressBar(boolean bShow) {
        showProgressBar(bShow, "");
    }

    protected void showProgressBar(boolean bShow, String message) {
        // The dialog is built even on a hide call, so hiding before any show is harmless.
        if (mProgressDialog == null) {
            mProgressDialog = new Dialog(this, R.style.progress_dialog);
            mProgressDialog.setContentView(R.layout.common_progress_dlg);
            mProgressDialog.setCancelable(true);
            mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        if (bShow) {
            TextView tv = (TextView) mProgressDialog.findViewById(R.id.msg);
            tv.setText(message);
            // An empty message hides the text line; showProgressBar(true) passes "", giving a bare
            // spinner.
            if (message.length() == 0)
                tv.setVisibility(View.GONE);
            else
                tv.setVisibility(View.VISIBLE);
            mProgressDialog.show();
        }
        else {
            // hide rather than dismiss keeps the dialog for the next show.
            mProgressDialog.hide();
        }
    }

    protected void showProgressBar(boolean bShow, int strId) {
        showProgressBar(bShow, getString(strId));
    }

    protected void showProgressBar(int strId) {
        showProgressBar(true, getString(strId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSingleToast = new SingleToast(this, false);
        mSingleToastLong = new SingleToast(this, true);
        mInflater = getLayoutInflater();

        // Paired with removal in onDestroy; a subclass that skips super.onDestroy stays
        // registered.
        ZozoApp.getInstance().addLogoutListener(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissing both dialogs before super.onDestroy keeps their windows from outliving the
        // activity.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        ZozoApp.getInstance().removeLogoutListener(this);
        super.onDestroy();
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // A fresh default Configuration replaces the current one on every call, so settings such
        // as font scale are reset to their defaults (font scale 1) whatever the system uses.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());

        return res;
    }

    protected void showDialog(String title, String msg, View.OnClickListener okListener) {
        showDialog(title, msg, okListener, null);
    }

    protected void showDialog(String title, String msg,
                              View.OnClickListener okListener, View.OnClickListener cancelListener) {
        // Uses "确定" and "取消" as the default button labels.
        showDialog(title, msg, okListener, cancelListener, "确定", "取消");
    }
    public void showDialog(String title, String message,
                           View.OnClickListener okListener,
                           View.OnClickListener cancelListener, String ok, String cancel) {
        showDialog_internal(title, message, okListener, cancelListener, ok, cancel,0);
    }

    //左对齐的alertdialog
    public void showDialog_AL(String title, String message,
                           View.OnClickListener okListener,
                           View.OnClickListener cancelListener, String ok, String cancel) {
        showDialog_internal(title, message, okListener, cancelListener, ok, cancel,1);
    }

    /**
     * model 1 left-aligns the message; any other value keeps the layout's alignment.
     */
    public void showDialog_internal(String title, String message,
                           View.OnClickListener okListener,
                           View.OnClickListener cancelListener, String ok, String cancel,int model) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View mView = LayoutInflater.from(this).inflate(R.layout.layout_alertdialog,null);

        View vTitleLine =  mView.findViewById(R.id.titleLine);
        TextView tvTitle = (TextView) mView.findViewById(R.id.title);
        // Without a valid title, both the title and its divider line are hidden.
        if (StringUtil.isValid(title)) {
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
            vTitleLine.setVisibility(View.GONE);
        }


        TextView tvMsg = (TextView) mView.findViewById(R.id.message);
        if (model == 1){
            tvMsg.setGravity(Gravity.LEFT);//左对齐
        }
        tvMsg.setText(message);

        TextView tvOk = (TextView) mView.findViewById(R.id.ok);
        tvOk.setText(ok);

        TextView tvCancel =  (TextView) mView.findViewById(R.id.cancel);
        // Passing no valid cancel label hides that button, giving a single-button dialog, as
        // A4_ResetPwdActivity does by passing null.
        if (StringUtil.isValid(cancel)) {
            tvCancel.setText(cancel);
        }
        else {
            tvCancel.setVisibility(View.GONE);
        }
        // The field is overwritten on every call, so cancelAlertDialog acts on the most recently
        // shown dialog only; the default listeners close their own dialog.
        final AlertDialog dialog = builder.setView(mView).show();
        alertDialog = dialog;

        // A supplied listener replaces the default close action, so it must close the dialog
        // itself, for example through cancelAlertDialog.
        if (okListener != null) {
            tvOk.setOnClickListener(okListener);
        }
        else {
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        }
        if (cancelListener != null) {
           tvCancel.setOnClickListener(cancelListener);
        }
        else {
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        }
        // Runs after show so the dialog's window already exists when the line color is applied.
        dialogTitleLineColor(alertDialog);
    }

    private AlertDialog alertDialog;

    //隐藏alertdialog
    public void cancelAlertDialog(){
        if (alertDialog!=null){
            alertDialog.cancel();
            alertDialog = null;
        }
    }

    public void showButtomToast(String msg) {
        mSingleToast.showButtomToast(msg);
    }

    /**
     * Middle and bottom toasts share the short-duration helper; the Long variants use the second
     * instance.
     */
    public void showMiddleToast(int nRes) {
        mSingleToast.showMiddleToast(nRes);
    }

    public void showMiddleToast(String msg) {
        mSingleToast.showMiddleToast(msg);
    }

    public void showButtomToast(int nRes) {
        mSingleToast.showButtomToast(nRes);
    }

    public void showMiddleToastLong(int nRes) {
        mSingleToastLong.showMiddleToast(nRes);
    }

    public void showMiddleToastLong(String msg) {
        mSingleToastLong.showMiddleToast(msg);
    }
    public final void dialogTitleLineColor(Dialog dialog) {
        CustomDialog.dialogTitleLineColor(this, dialog);
    }

    @Override
    public void onLogout() {
        finish();
    }
}
