package com.pelmevex.zozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelmevex.zozo.activity.A2_LoginActivity;
import com.pelmevex.zozo.activity.C1_ChatActivity;
import com.pelmevex.zozo.activity.GuiderActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.StartActivity;
import com.pelmevex.zozo.manager.SettingMgr;

import org.junit.Test;

import zozostub.MeProbe;

/** Where a start from the launcher leads. */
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

    @Test
    public void aCustomerServiceLinkOpensTheServiceChat() throws Exception {
        long gk = server.addUser("13900000002", "secret1", "Ann");
        launch();
        advance(1200);
        next(GuiderActivity.class).findViewById(R.id.startButton).performClick();
        loggedIn(next(A2_LoginActivity.class), "13900000002", "secret1", gk);

        restartApp();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zozo://open?from=h5cs"))
                .addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app().getPackageName());
        ResolveInfo ri = app().getPackageManager().resolveActivity(link, 0);
        assertEquals(StartActivity.class.getName(), ri.activityInfo.name);
        open(StartActivity.class, link);
        advance(1200);
        next(MainActivity.class);
        C1_ChatActivity chat = next(C1_ChatActivity.class);
        assertEquals(1L, chat.getIntent().getLongExtra("chatwith", 0));
        assertEquals(1, chat.getIntent().getShortExtra("chattype", (short) 0));
    }

    @Test
    public void laterStartWithAPasswordChangedElsewhereOpensLogin() throws Exception {
        long gk = server.addUser("13900000003", "secret1", "Ann");
        launch();
        advance(1200);
        next(GuiderActivity.class).findViewById(R.id.startButton).performClick();
        loggedIn(next(A2_LoginActivity.class), "13900000003", "secret1", gk);

        killApp();
        MeProbe.setPassword(server, gk, "secret2");
        app().onCreate();
        waitFor("the saved login to be refused", () -> !SettingMgr.instance(null).isAutoLogin());
        launch();
        advance(1200);
        next(A2_LoginActivity.class);
        waitFor("no chat login", () -> !server.isOnline(gk));
    }
}
