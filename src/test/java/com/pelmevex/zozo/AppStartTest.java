package com.pelmevex.zozo;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelmevex.zozo.activity.A2_LoginActivity;
import com.pelmevex.zozo.activity.GuiderActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.StartActivity;

import org.junit.Test;

/** Issue "Build, CI, manifest and the app's start": where a start from the launcher leads. */
public class AppStartTest extends AppTestBase {

    @Test
    public void firstStartShowsTheGuideWhichLeadsToLogin() throws Exception {
        Activity start = launch();
        assertTrue(start instanceof StartActivity);
        advance(1200);
        GuiderActivity guide = next(GuiderActivity.class);

        ViewPager pager = guide.findViewById(R.id.guidePager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        View go = guide.findViewById(R.id.startButton);
        assertTrue(go.isShown());
        go.performClick();
        next(A2_LoginActivity.class);
    }

    @Test
    public void laterStartWithoutLoginOpensLogin() throws Exception {
        launch();
        advance(1200);
        next(GuiderActivity.class);

        restartApp();
        launch();
        advance(1200);
        next(A2_LoginActivity.class);
    }

    @Test
    public void laterStartAfterLoginLogsInAutomatically() throws Exception {
        long gk = server.addUser("13900000001", "secret1", "Ann");
        launch();
        advance(1200);
        next(GuiderActivity.class).findViewById(R.id.startButton).performClick();
        loggedIn(next(A2_LoginActivity.class), "13900000001", "secret1", gk);

        killApp();
        waitFor("the chat connection to close", () -> !server.isOnline(gk));
        app().onCreate();
        launch();
        advance(1200);
        assertFourTabs(next(MainActivity.class));
        waitFor("the chat channel to log in again", () -> server.isOnline(gk));
    }
}
