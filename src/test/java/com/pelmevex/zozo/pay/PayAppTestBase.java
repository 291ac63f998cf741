package com.pelmevex.zozo.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.AppTestBase;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.A2_LoginActivity;
import com.pelmevex.zozo.activity.C2_MsgCenterActivity;
import com.pelmevex.zozo.activity.F8_MyWalletActivity;
import com.pelmevex.zozo.activity.GuiderActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.StartActivity;
import com.pelmevex.zozo.activity.room.PrepareRedPocketActivity;
import com.pelmevex.zozo.activity.room.PwdRedPocketActivity;
import com.pelmevex.zozo.activity.room.SendRoomRedPocketActivity;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.message.XChatModel;
import com.pelmevex.zozo.message.XMessageModel;


import java.io.File;
import java.util.ArrayList;
import java.util.List;



/**
 * The app under Robolectric against the server stand-in (HTTP through the JVM proxy, chat on
 * 5555 as SettingMgr dials): log in from StartActivity, follow the screens the app starts, and
 * drop the app's singletons after each test as a new process would.
 */
public abstract class PayAppTestBase extends AppTestBase {

    // ------------------------------------------------------------------ the app's start

    /** Starts the app, passes the guide and logs in; returns the main screen once the chat channel is up. */
    protected MainActivity startAndLogIn(long gk, String phone, String password) {
        open(StartActivity.class, new Intent(app(), StartActivity.class));
        advance(1200);
        Intent first = nextIntent(null);
        if (first.getComponent().getClassName().equals(GuiderActivity.class.getName())) {
            open(GuiderActivity.class, first).findViewById(R.id.startButton).performClick();
            first = nextIntent(A2_LoginActivity.class);
        }
        assertEquals(A2_LoginActivity.class.getName(), first.getComponent().getClassName());
        return loggedIn(open(A2_LoginActivity.class, first), phone, password, gk);
    }

    /**
     * The same app on another phone: the screens close, the process ends and the app's files are
     * gone, so the next start shows the login again.
     */
    protected void otherPhone() throws Exception {
        killApp();
        delete(app().getFilesDir());
        app().onCreate();
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    /** Waits for the app to start an activity and checks it is the expected one. */
    protected Intent nextIntent(Class<?> expected) {
        Intent[] started = new Intent[1];
        waitFor("an activity to start (expected " + (expected == null ? "any" : expected.getSimpleName()) + ")",
                () -> {
                    started[0] = shadowOf(app()).getNextStartedActivity();
                    // the system's permission dialog is no screen of the app
                    while (started[0] != null && started[0].getComponent() == null
                            && "android.content.pm.action.REQUEST_PERMISSIONS".equals(started[0].getAction())) {
                        started[0] = shadowOf(app()).getNextStartedActivity();
                    }
                    return started[0] != null;
                });
        assertNotNull("started " + started[0], started[0].getComponent());
        if (expected != null) {
            assertEquals(expected.getName(), started[0].getComponent().getClassName());
        }
        return started[0];
    }

    /** Hands the result a finished screen set to the screen that started it with this intent. */
    protected static void deliverResult(Activity caller, Intent started, Activity finished) {
        assertEquals("the screen has not finished", true, finished.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    // ------------------------------------------------------------------ the wallet

    /** Waits for the message list's row of this chat type and taps it. */
    protected static void tapChatRowOfType(MainActivity main, int chattype, String what) {
        ListView chats = main.findViewById(R.id.chatListView);
        int[] pos = {-1};
        waitForAdvancing(what, () -> (pos[0] = chatRowOfType(chats, chattype)) >= 0);
        rows(chats).get(pos[0] - chats.getFirstVisiblePosition()).findViewById(R.id.content_layout).performClick();
    }

    /** Logs in with a withdrawal notice waiting and follows it from the message list to the wallet. */
    protected F8_MyWalletActivity openWalletFromNotice(long gk, String phone, String balance) {
        return openWalletFromNotice(startAndLogIn(gk, phone, "secret1"), balance);
    }

    /** The same from a main screen already open, on its messages tab. */
    protected F8_MyWalletActivity openWalletFromNotice(MainActivity main, String balance) {
        tapChatRowOfType(main, 5, "the message centre row");
        C2_MsgCenterActivity centre = next(C2_MsgCenterActivity.class);
        ListView notices = centre.findViewById(R.id.msgListView);
        int[] at = {-1};
        waitFor("the withdrawal notice", () -> (at[0] = positionOf(notices, 106)) >= 0);
        rows(notices).get(at[0] - notices.getFirstVisiblePosition()).performClick();
        F8_MyWalletActivity wallet = next(F8_MyWalletActivity.class);
        waitFor("the balance " + balance, () -> balance.equals(text(wallet, R.id.usablemoney)));
        return wallet;
    }

    /** The position of the first message of this msgtype in a list, or -1. */
    protected static int positionOf(ListView list, int msgtype) {
        layout(list);
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            if (o instanceof XMessageModel && ((XMessageModel) o).getMsgtype() == msgtype) {
                return i;
            }
        }
        return -1;
    }

    // ------------------------------------------------------------------ waiting

    /** The content of the row of C0's list that shows the one-to-one chat with "with", once it is there. */
    protected static View chatRowWith(ListView chats, String what, long with) {
        int[] pos = {-1};
        waitForAdvancing(what, () -> (pos[0] = rowOfChat(chats, 1, with)) >= 0);
        return rows(chats).get(pos[0] - chats.getFirstVisiblePosition()).findViewById(R.id.content_layout);
    }

    /** The list position of the chat of this chattype with "with" (any when -1) in C0's list, or -1. */
    protected static int rowOfChat(ListView chats, int chattype, long with) {
        layout(chats);
        for (int i = 0; i < chats.getCount(); i++) {
            Object o = chats.getItemAtPosition(i);
            if (o instanceof XChatModel && ((XChatModel) o).chattype == chattype
                    && (with == -1 || ((XChatModel) o).chatwith == with)) {
                return i;
            }
        }
        return -1;
    }

    /** Runs the main looper for this long in real time (for answers that change nothing on screen). */
    protected static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
    }

    // ------------------------------------------------------------------ reading the screen

    /** Waits for a toast with this text. */
    protected static void waitForToast(String text) {
        waitFor("the toast \"" + text + "\" (latest: " + latestToast() + ")", () -> text.equals(latestToast()));
    }

    protected static String text(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + id, v);
        return ((TextView) v).getText().toString();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** From the packet chooser, a password packet (hint "my cat", word "mimi"), one share of money yuan, up to its pay password. */
    protected SendRoomRedPocketActivity passwordPacket(PrepareRedPocketActivity prepare, String money) {
        prepare.findViewById(R.id.pwd_red_pocket).performClick();
        PwdRedPocketActivity pwd = next(PwdRedPocketActivity.class);
        type(pwd, R.id.et_redpackage_tishi, "my cat");
        type(pwd, R.id.et_redpackage_password, "mimi");
        pwd.findViewById(R.id.nextStepLayout).performClick();
        SendRoomRedPocketActivity bag = next(SendRoomRedPocketActivity.class);
        type(bag, R.id.send_room_redpocket_num, "1");
        type(bag, R.id.send_room_redpocket_count, money);
        bag.findViewById(R.id.common_red_pocket).performClick();
        return bag;
    }

    /** Lays out a list so that its rows exist as views. */
    protected static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** The row views a ListView shows, after laying it out. */
    protected static List<View> rows(ListView list) {
        layout(list);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(list.getChildAt(i));
        }
        return out;
    }
}
