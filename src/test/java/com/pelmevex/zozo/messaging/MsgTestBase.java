package com.pelmevex.zozo.messaging;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.pelmevex.zozo.AppTestBase;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.A2_LoginActivity;
import com.pelmevex.zozo.activity.C1_ChatActivity;
import com.pelmevex.zozo.activity.GuiderActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.StartActivity;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.message.XMessageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The messaging tests' base: the app under Robolectric against one StubServer per class (HTTP
 * through the JVM proxy, chat on 5555 as SettingMgr dials), screens opened the way the app opens
 * them, and the app's singletons dropped after each test as a new process would start.
 */
public abstract class MsgTestBase extends AppTestBase {

    /** Logs the user in through the login screen and waits for MainActivity and the chat login. */
    protected MainActivity logIn(String phone, String password, long gk) {
        open(StartActivity.class);
        advance(1200);
        GuiderActivity guide = next(GuiderActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guidePager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        guide.findViewById(R.id.startButton).performClick();
        return loggedIn(next(A2_LoginActivity.class), phone, password, gk);
    }

    /** Opens the chat with chatwith as the contact screens do (F2_FriendViewActivity). */
    protected C1_ChatActivity openChat(long chatwith) {
        Intent it = new Intent(app(), C1_ChatActivity.class);
        it.putExtra("cid", MsgMgr.instance(app()).queryChatCid(chatwith, (short) 1));
        it.putExtra("chatwith", chatwith);
        it.putExtra("chattype", (short) 1);
        return open(C1_ChatActivity.class, it);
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

    /** The row view the conversation list shows at this position. */
    protected static View rowAt(ListView list, int pos) {
        return list.getAdapter().getView(pos, null, list);
    }

    /** advance() for use inside a waitFor condition. */
    protected static boolean advanced(long ms) {
        advance(ms);
        return true;
    }
}
