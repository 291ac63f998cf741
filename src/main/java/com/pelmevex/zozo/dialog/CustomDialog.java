/*
 * Static helper that recolors the title divider views of an existing dialog with the app's green
 * color.
 */
package com.pelmevex.zozo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.pelmevex.zozo.R;

public final class CustomDialog {


    private static void dialogTitleLineColor(Context context, Dialog dialog, int dividerColor) {
        // Divider views are found by resource name through getIdentifier, and each name that
        // yields no view in this dialog is skipped, so dialogs without a title divider are left as
        // they are.
        String[] imageIds = new String[]{"android:id/titleDividerTop", "android:id/titleDivider"};
        for (int imageId = 0; imageId < imageIds.length; ++imageId) {
            View dividerTop = dialog.findViewById(context.getResources().getIdentifier(imageIds[imageId], null, null));
            if (dividerTop != null) {
                dividerTop.setBackgroundColor(dividerColor);
            }
        }
    }


    public static void dialogTitleLineColor(Context context, Dialog dialog) {
        if (dialog != null) {
            // Does nothing for a null dialog; otherwise resolves R.color.green and passes it to
            // the private overload.
            dialogTitleLineColor(context, dialog, context.getResources().getColor(R.color.green));
        }
    }
}
