package com.pelmevex.zozo.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.view.ShareDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Invite people to the app from the message tab's menu (share:sharepromote, then SMS). */
public class InviteTest extends MsgTestBase {

    @Test
    public void inviteBySms() throws Exception {
        long a = server.addUser("13988800001", "secret1", "Ann");
        MainActivity main = logIn("13988800001", "secret1", a);
        main.add_Messager.performClick();
        idle();
        DialogFragment menu = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("ContextMenuDialogFragment");
        clickText(menu.getDialog().getWindow().getDecorView(), "邀请");

        waitFor("the share sheet", () -> ShadowDialog.getLatestDialog() instanceof ShareDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.share_btn_message).performClick();
        Intent sms = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertTrue(sms.getStringExtra("sms_body").endsWith("http://www.demo-app.example"));
    }
}
