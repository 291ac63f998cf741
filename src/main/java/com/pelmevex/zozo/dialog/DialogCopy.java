package com.pelmevex.zozo.dialog;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

/**
 * Long-press handler for text views: offers a "复制" item that puts the view's text on the
 * clipboard.
 */
public class DialogCopy implements View.OnLongClickListener {

    private static DialogCopy sInstance;

    public static DialogCopy getInstance() {
        if (sInstance == null) {
            sInstance = new DialogCopy();
        }
        return sInstance;
    }

    private DialogCopy() {
    }

    @Override
    public boolean onLongClick(final View v) {
        final Context context = v.getContext();
        new AlertDialog.Builder(context)
                .setItems(new String[]{"复制"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setPrimaryClip(ClipData.newPlainText(null, ((TextView) v).getText().toString()));
                    }
                })
                .show();
        return true;
    }
}
