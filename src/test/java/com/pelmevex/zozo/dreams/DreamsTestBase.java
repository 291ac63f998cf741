package com.pelmevex.zozo.dreams;

import com.pelmevex.zozo.AppTestBase;
import com.pelmevex.zozo.activity.MainActivity;

/** Logs in from the login screen, as a user does (AppTestBase opens the dreams from the func tab). */
public abstract class DreamsTestBase extends AppTestBase {

    /** Waits while the app's clock moves on, for screens that post their result with a delay. */
    protected static void waitAdvancing(String what, java.util.function.BooleanSupplier cond) {
        waitFor(what, () -> {
            advance(100);
            return cond.getAsBoolean();
        });
    }

    protected MainActivity logInAs(String phone, String password) {
        long gk = server.addUser(phone, password, "U" + phone.substring(phone.length() - 2));
        if (gk == 0) {
            throw new IllegalStateException("phone taken: " + phone);
        }
        return loggedIn(phone, password, gk);
    }

    /** A dialog is showing with this text (the progress dialog doesn't count). */
    protected static boolean dialogSays(String text) {
        android.app.Dialog d = shownDialog();
        return d != null && d.getWindow() != null
                && visibleTexts(d.getWindow().getDecorView()).toString().contains(text);
    }
}
