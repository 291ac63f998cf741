package com.pelmevex.zozo;

import android.app.Activity;
import android.view.View;

import com.pelmevex.zozo.activity.A2_LoginActivity;
import com.pelmevex.zozo.activity.GuiderActivity;
import com.pelmevex.zozo.activity.MainActivity;

import org.junit.Test;

/**
 * The start command (README): `mvn -q test -Dtest=AppStartRun`. Starts the app from the launcher
 * intent against the server stand-in on 127.0.0.1 and prints each screen it reaches: the start
 * screen, the guide, the login screen, then, logged in as a user put on the stand-in, the main
 * screen's four tabs. Not part of the normal test run (its name matches no test pattern).
 */
public class AppStartRun extends AppTestBase {

    private static final String PHONE = "13800000001";
    private static final String PASSWORD = "secret1";

    @Test
    public void run() throws Exception {
        System.out.println("stand-in server: http proxy 127.0.0.1:" + server.getHttpPort()
                + ", chat 127.0.0.1:" + server.getChatPort());
        Activity start = launch();
        print(start);
        advance(1200);
        GuiderActivity guide = next(GuiderActivity.class);
        print(guide);
        guide.findViewById(R.id.startButton).performClick();
        A2_LoginActivity login = next(A2_LoginActivity.class);
        print(login);

        server.addUser(PHONE, PASSWORD, "Demo");
        System.out.println("logging in as " + PHONE + " / " + PASSWORD);
        logIn(login, PHONE, PASSWORD);
        MainActivity main = next(MainActivity.class);
        int[] tabs = {R.id.tab_message, R.id.tab_contact, R.id.tab_func, R.id.tab_me};
        for (int tab : tabs) {
            main.findViewById(tab).performClick();
            idle();
            print(main);
        }
    }

    private static void print(Activity a) {
        View root = a.getWindow().getDecorView();
        System.out.println("== " + a.getClass().getName());
        System.out.println("   " + String.join(" | ", visibleTexts(root)));
        if (shownDialog() != null) {
            System.out.println("   dialog: " + String.join(" | ", visibleTexts(shownDialog().getWindow().getDecorView())));
        }
    }
}
