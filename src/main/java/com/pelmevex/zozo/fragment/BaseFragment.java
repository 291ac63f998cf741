/*
 * Base fragment that gives subclasses a progress dialog, a two-button alert dialog and toasts. The
 * progress dialog is created on first use and reused until onDestroy dismisses it along with the
 * latest alert dialog. Toasts need onCreate to have run, because that is where mSingleToast is
 * built.
 */
package com.pelmevex.zozo.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.util.StringUtil;
import com.pelmevex.zozo.dialog.CustomDialog;
import com.pelmevex.zozo.view.SingleToast;

public class BaseFragment extends Fragment {
    /**
     * Built lazily by showProgressBar. hide() keeps it for the next call, and only onDestroy
     * dismisses it and sets it to null.
     */
    private Dialog mProgressDialog;
    public AlertDialog alertDialog;
    protected LayoutInflater mInflater;

    protected void showProgressBar(boolean isProgressShowing){
        showProgressBar(isProgressShowing, "");
    }

    /**
     * Returns silently when detached from an activity. An empty message hides the text view, as
     * the one-argument overload does by passing "".
     */
    protected void showProgressBar(boolean isProgressShowing, String message){
        
        if (getActivity() == null) {
            return;
        }
        
        if(mProgressDialog == null){
            mProgressDialog = new Dialog(getActivity(), R.style.progress_dialog);
            mProgressDialog.setContentView(R.layout.common_progress_dlg);
            mProgressDialog.setCancelable(true);
            mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        if(isProgressShowing){
            TextView msg = (TextView)mProgressDialog.findViewById(R.id.msg);
            msg.setText(message);
            if(message.length() == 0){
                msg.setVisibility(View.GONE);
            } else {
                msg.setVisibility(View.VISIBLE);
            }
            mProgressDialog.show();
        } else {
            // hide() rather than dismiss(), so the same dialog instance can be shown again.
            mProgressDialog.hide();
        }
    }
    
    protected void showProgressBar(int resId) {
    	showProgressBar(true, getString(resId));
    }

    SingleToast mSingleToast;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both depend on getActivity(), so they are only valid after the fragment is attached and
        // created.
        mInflater = LayoutInflater.from(getActivity());
        mSingleToast = new SingleToast(getActivity(), false);
    }
    
    @Override
    public void onDestroy() {
        // Both dialogs are dismissed before super.onDestroy, so neither window outlives the
        // fragment.
        if(mProgressDialog != null){
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        super.onDestroy();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    /**
     * Uses the built-in button titles and no cancel listener, so the cancel button just closes the
     * dialog.
     */
    protected void showDialog(String title, String message, final View.OnClickListener okListener) {
        showDialog(title, message, okListener, null, "确定", "取消");
    }
    
    protected void showDialog(String title, String message, final View.OnClickListener okListener,final View.OnClickListener cancelListener, String okButtonTitle, String cancelButtonTitle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

        LayoutInflater inflater = LayoutInflater.from(this.getActivity());
        View dialogView = inflater.inflate(R.layout.layout_alertdialog, null);

        TextView titleView = (TextView) dialogView.findViewById(R.id.title);
        titleView.setText(title);
        TextView messageView = (TextView) dialogView.findViewById(R.id.message);
        messageView.setText(message);

        TextView ok = (TextView) dialogView.findViewById(R.id.ok);
        ok.setText(okButtonTitle);
        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
        // When StringUtil.isValid rejects the cancel title, the cancel button is hidden and only
        // the ok button remains.
        if (StringUtil.isValid(cancelButtonTitle)) {
	        cancel.setText(cancelButtonTitle);
        }else {
			cancel.setVisibility(View.GONE);
		}

        // The field keeps the latest dialog; the default listeners below cancel their own dialog.
        final AlertDialog alertDialog = builder.setView(dialogView).show();
        this.alertDialog = alertDialog;

        // A supplied okListener replaces the default close, so it must close the dialog itself,
        // for example through cancelAlertDialog.
        if (okListener != null) {
        	ok.setOnClickListener(okListener);

		} else {
			ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					alertDialog.cancel();
				}
			});
		}
        
        if (cancelListener != null) {
        	cancel.setOnClickListener(cancelListener);
		} else {
			cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					alertDialog.cancel();
				}
			});
		}

        CustomDialog.dialogTitleLineColor(getActivity(), alertDialog);
    }
    
    /**
     * Closes only the dialog in the alertDialog field, which is the most recent one shown, and
     * then forgets it.
     */
    public void cancelAlertDialog() {
        if (alertDialog != null) {
            alertDialog.cancel();
            alertDialog = null;
        }
    }
    
    public void showButtomToast(String text) {
        // Each toast method shows nothing unless the fragment is resumed and onCreate has created
        // mSingleToast.
        if(isResumed() && mSingleToast != null){
            mSingleToast.showButtomToast(text);
        }
    }
    
    public void showMiddleToast(int resId) {
        if(isResumed() && mSingleToast != null){
            mSingleToast.showMiddleToast(resId);
        }
    }
    
    public void showMiddleToast(String text) {
        if(isResumed() && mSingleToast != null){
            mSingleToast.showMiddleToast(text);
        }
    }
    
    public void showButtomToast(int resId) {
        if(isResumed() && mSingleToast != null){
            mSingleToast.showButtomToast(resId);
        }
    }
    
    /**
     * The default returns false; subclasses override it.
     */
    public boolean handleBackPress() {
        return false;
    }
}
