package com.pelmevex.zozo.dreams;

import com.pelmevex.zozo.AppTestBase;
import com.pelmevex.zozo.activity.MainActivity;

/** Logs in from the login screen, as a user does (AppTestBase opens the dreams from the func tab). */
public abstract class DreamsTestBase extends AppTestBase {

    protected MainActivity logInAs(String phone, String password) {
        long gk = server.addUser(phone, password, "U" + phone.substring(phone.length() - 2));
        if (gk == 0) {
            throw new IllegalStateException("phone taken: " + phone);
        }
        return loggedIn(phone, password, gk);
    }
}
