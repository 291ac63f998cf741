package com.pelmevex.zozo.me;

import com.pelmevex.zozo.AppTestBase;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.model.Login;

import org.junit.Before;

/** The base of the me and discover tests: a fresh stand-in for each test (they reuse phone numbers). */
public abstract class StubLoginTestBase extends AppTestBase {
    protected MainActivity main;

    @Before
    public void freshServer() throws Exception {
        stopServer();
        startServer();
    }

    /** Puts Alice on the stand-in and logs her in on the login screen; returns her key. */
    protected long startAndLogInAlice(String phone, String password) {
        long gk = server.addUser(phone, password, "Alice");
        logIn(phone, password, gk);
        return gk;
    }

    /** Logs the user in; after the login the app fetches her own contact row, which the profile screens update. */
    protected MainActivity logIn(String phone, String password, long gk) {
        main = loggedIn(phone, password, gk);
        AppRun.waitFor(() -> MsgMgr.instance(main).queryAContact(Login.instance().globalkey) != null);
        return main;
    }
}
