package com.pelmevex.zozo.me;

import com.pelmevex.zozo.activity.MainActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import zozostub.StubServer;

/** The base of the me and discover tests: the stub started through AppRun, stopped after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class StubLoginTestBase {
    protected StubServer stub;
    protected MainActivity main;

    /** Starts the stub, puts Alice on it and logs her in on the login screen; returns her key. */
    protected long startAndLogInAlice(String phone, String password) throws IOException {
        stub = AppRun.startStub();
        long gk = stub.addUser(phone, password, "Alice");
        main = AppRun.login(phone, password);
        return gk;
    }

    @After
    public void tearDown() {
        stub.stop();
    }
}
