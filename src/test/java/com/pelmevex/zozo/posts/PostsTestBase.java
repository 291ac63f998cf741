package com.pelmevex.zozo.posts;

import com.pelmevex.zozo.AppTestBase;
import com.pelmevex.zozo.activity.A2_LoginActivity;
import com.pelmevex.zozo.activity.MainActivity;

/** The posts tests' base: the shared AppTestBase plus logging a user in through the login screen. */
public abstract class PostsTestBase extends AppTestBase {

    /** A new account (password secret1) logs in; returns the main screen once chat is online. */
    protected MainActivity loggedIn(String phone) {
        return loggedIn(phone, "secret1", server.addUser(phone, "secret1", "Ann"));
    }

    protected MainActivity loggedIn(String phone, String password, long gk) {
        logIn(open(A2_LoginActivity.class), phone, password);
        MainActivity main = next(MainActivity.class);
        waitFor("the chat channel to log in", () -> server.isOnline(gk));
        return main;
    }
}
