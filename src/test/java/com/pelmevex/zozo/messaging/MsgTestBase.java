package com.pelmevex.zozo.messaging;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.pelmevex.zozo.AppTestBase;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.A2_LoginActivity;
import com.pelmevex.zozo.activity.C1_ChatActivity;
import com.pelmevex.zozo.activity.F2_FriendViewActivity;
import com.pelmevex.zozo.activity.GuiderActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.StartActivity;
import com.pelmevex.zozo.message.XMessageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The messaging tests' base: the app under Robolectric against one StubServer per class (HTTP
 * through the JVM proxy, chat on 5555 as SettingMgr dials), screens opened the way the app opens
 * them, and the app's singletons dropped after each test as a new process would start.
 */
public abstract class MsgTestBase extends AppTestBase {

    /** The main screen the last login or restart opened. */
    protected MainActivity main;

    /** Logs the user in through the login screen and waits for MainActivity and the chat login. */
    protected MainActivity logIn(String phone, String password, long gk) {
        open(StartActivity.class);
        advance(1200);
        GuiderActivity guide = next(GuiderActivity.class);
        ViewPager pager = guide.findViewById(R.id.guidePager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        guide.findViewById(R.id.startButton).performClick();
        return main = loggedIn(next(A2_LoginActivity.class), phone, password, gk);
    }

    /** Opens the chat with the friend chatwith: contacts tab, the friend's profile, its send bar. */
    protected C1_ChatActivity openChat(long chatwith) {
        main.findViewById(R.id.tab_contact).performClick();
        idle();
        ListView list = main.findViewById(R.id.contact_list);
        int[] row = {-1};
        waitFor("the friend in the contacts", () -> (row[0] = contactRow(list, chatwith)) >= 0);
        list.getAdapter().getView(row[0], null, list).performClick();
        next(F2_FriendViewActivity.class).findViewById(R.id.toolbar_send).performClick();
        return next(C1_ChatActivity.class);
    }

    /** Long-presses the chat screen's first text message with this body and taps the menu item. */
    protected static void messageMenu(Activity chat, String body, String item) {
        textCell(chat, body).getMessageTV().performLongClick();
        idle();
        android.widget.PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        clickText(popup.getContentView(), item);
        idle();
    }

    /** The cell of the chat screen's first text message with this body. */
    protected static com.pelmevex.zozo.view.message.MsgCellTextView textCell(Activity chat, String body) {
        ListView lv = chat.findViewById(R.id.message_list);
        int pos = -1;
        for (int i = 0; i < lv.getAdapter().getCount() && pos < 0; i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof XMessageModel && body.equals(((XMessageModel) o).getMessage())) {
                pos = i;
            }
        }
        return (com.pelmevex.zozo.view.message.MsgCellTextView) lv.getAdapter().getView(pos, null, lv);
    }

    /** The texts the chat screen shows as hints (times, retractions...). */
    protected static java.util.List<String> hints(Activity chat) {
        java.util.List<String> out = new ArrayList<>();
        ListView lv = chat.findViewById(R.id.message_list);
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
        return main = next(MainActivity.class);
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
