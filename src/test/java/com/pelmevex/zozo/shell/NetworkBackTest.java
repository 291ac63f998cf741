package com.pelmevex.zozo.shell;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelmevex.zozo.AppTestBase;
import com.pelmevex.zozo.manager.XFrameMgr;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

/** StateMgr: when the network comes back, the chat channel connects and logs in again. */
public class NetworkBackTest extends AppTestBase {

    private static void networkChanged(NetworkInfo active) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(active);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    @Test
    public void chatLogsInAgainWhenTheNetworkReturns() throws Exception {
        long gk = server.addUser("13900000151", "secret1", "Ann");
        loggedIn("13900000151", "secret1", gk);

        // The network goes: the chat connection drops and, with no network, nothing dials again.
        XFrameMgr.instance(null).disconnect();
        waitFor("the chat connection to close", () -> !server.isOnline(gk));
        networkChanged(null);
        advance(1000);
        for (int i = 0; i < 25; i++) {
            idle();
            Thread.sleep(20);
        }
        assertFalse("dialled without a network", server.isOnline(gk));

        networkChanged(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        advance(500);
        waitFor("the chat channel to log in again", () -> server.isOnline(gk));
    }
}
