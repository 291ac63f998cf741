package com.pelmevex.zozo.messaging;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.pelmevex.zozo.AppTestBase;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.A2_LoginActivity;
import com.pelmevex.zozo.activity.C1_ChatActivity;
import com.pelmevex.zozo.activity.GuiderActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.StartActivity;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.message.XChatModel;
import com.pelmevex.zozo.message.XMessageModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;

import zozostub.ChatPeer;

/**
 * The messaging tests' base: the app under Robolectric against one StubServer per class (HTTP
 * through the JVM proxy, chat on 5555 as SettingMgr dials), screens opened the way the app opens
 * them, and the app's singletons dropped after each test as a new process would start.
 */
public abstract class MsgTestBase extends AppTestBase {

    private final List<ChatPeer> peers = new ArrayList<>();

    @After
    public void closePeers() throws Exception {
        for (ChatPeer p : peers) {
            p.close();
        }
    }

    /** Logs the user in through the login screen and waits for MainActivity and the chat login. */
    protected MainActivity logIn(String phone, String password, long gk) {
        open(StartActivity.class);
        advance(1200);
        GuiderActivity guide = next(GuiderActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guidePager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        guide.findViewById(R.id.startButton).performClick();
        A2_LoginActivity login = next(A2_LoginActivity.class);
        logIn(login, phone, password);
        MainActivity main = next(MainActivity.class);
        waitFor("the chat channel to log in", () -> server.isOnline(gk));
        return main;
    }

    /** Opens the chat with chatwith as the contact screens do (F2_FriendViewActivity). */
    protected C1_ChatActivity openChat(long chatwith) {
        Intent it = new Intent(app(), C1_ChatActivity.class);
        it.putExtra("cid", MsgMgr.instance(app()).queryChatCid(chatwith, (short) 1));
        it.putExtra("chatwith", chatwith);
        it.putExtra("chattype", (short) 1);
        return open(C1_ChatActivity.class, it);
    }

    /** The newest message the chat screen shows, or null. */
    protected static XMessageModel lastShown(Activity chat) {
        ListView lv = (ListView) chat.findViewById(R.id.message_list);
        for (int i = lv.getAdapter().getCount() - 1; i >= 0; i--) {
            if (lv.getAdapter().getItem(i) instanceof XMessageModel) {
                return (XMessageModel) lv.getAdapter().getItem(i);
            }
        }
        return null;
    }

    /** Long-presses the chat screen's first text message with this body and taps the menu item. */
    protected static void messageMenu(Activity chat, String body, String item) {
        ListView lv = (ListView) chat.findViewById(R.id.message_list);
        int pos = -1;
        for (int i = 0; i < lv.getAdapter().getCount() && pos < 0; i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof XMessageModel && body.equals(((XMessageModel) o).getMessage())) {
                pos = i;
            }
        }
        View row = lv.getAdapter().getView(pos, null, lv);
        ((com.pelmevex.zozo.view.message.MsgCellTextView) row).getMessageTV().performLongClick();
        idle();
        android.widget.PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        clickText(popup.getContentView(), item);
        idle();
    }

    /** Clicks the view showing exactly this text under root; fails when there is none. */
    protected static void clickText(View root, String text) {
        View v = findText(root, text);
        if (v == null) {
            fail("no \"" + text + "\" shown");
        }
        v.performClick();
    }

    private static View findText(View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View r = findText(g.getChildAt(i), text);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /** The texts the chat screen shows as hints (times, retractions...). */
    protected static java.util.List<String> hints(Activity chat) {
        java.util.List<String> out = new ArrayList<>();
        ListView lv = (ListView) chat.findViewById(R.id.message_list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof com.pelmevex.zozo.message.XHintStringModel) {
                out.add(((com.pelmevex.zozo.message.XHintStringModel) o).dtstring);
            }
        }
        return out;
    }

    /** True when the chat screen shows a message that matches. */
    protected static boolean shows(Activity chat, java.util.function.Predicate<XMessageModel> p) {
        ListView lv = (ListView) chat.findViewById(R.id.message_list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof XMessageModel && p.test((XMessageModel) o)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The process ends (screens closed, singletons dropped) and the app starts again from
     * StartActivity, which logs the saved account in and opens MainActivity.
     */
    protected MainActivity restartFromStart() throws Exception {
        killApp();
        app().onCreate();
        open(StartActivity.class);
        advance(1200);
        return next(MainActivity.class);
    }

    /** Another user on the chat channel (closed after the test). */
    protected ChatPeer peer(long gk, String password) throws Exception {
        ChatPeer p = ChatPeer.login(server, gk, password);
        peers.add(p);
        return p;
    }

    /** Position in the conversation list (C0) of the chat with chatwith, -1 when absent. */
    protected static int chatRow(ListView list, long chatwith) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof XChatModel && ((XChatModel) o).chatwith == chatwith) {
                return i;
            }
        }
        return -1;
    }

    /** Position in the conversation list of the first chat of this chattype, -1 when absent. */
    protected static int chatRowOfType(ListView list, int chattype) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof XChatModel && ((XChatModel) o).chattype == chattype) {
                return i;
            }
        }
        return -1;
    }

    /** The row view the conversation list shows at this position. */
    protected static View rowAt(ListView list, int pos) {
        return list.getAdapter().getView(pos, null, list);
    }

    /** Opens the chat's "+" panel and taps its item at index (0 picture, 2 card, 3 location). */
    protected static void chatMenu(Activity chat, int index) {
        chat.findViewById(R.id.show_add_photo_btn).performClick();
        idle();
        GridView grid = findGrid(chat.findViewById(R.id.view_chatmenu));
        grid.performItemClick(grid.getAdapter().getView(index, null, grid), index, index);
        idle();
    }

    private static GridView findGrid(View v) {
        if (v instanceof GridView) {
            return (GridView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                GridView r = findGrid(g.getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /** advance() for use inside a waitFor condition. */
    protected static boolean advanced(long ms) {
        advance(ms);
        return true;
    }
}
