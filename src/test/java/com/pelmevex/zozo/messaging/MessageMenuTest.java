package com.pelmevex.zozo.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.C1_ChatActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.RecentlyContactActivity;
import com.pelmevex.zozo.activity.room.MyRestoreActivity;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.message.XHintStringModel;
import com.pelmevex.zozo.message.XMessageModel;
import com.pelmevex.zozo.view.message.MsgCellHintView;
import com.pelmevex.zozo.view.message.MsgCellMapView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zozostub.ChatPeer;
import zozostub.ContactsFixture;

/** A message's long-press menu retracts, copies, forwards and keeps a favourite, listed on the me tab. */
public class MessageMenuTest extends MsgTestBase {

    @Test
    public void retractOwnMessageAndSeeTheOtherSideRetract() throws Exception {
        long a = server.addUser("13955500001", "secret1", "Ann");
        long b = server.addUser("13955500002", "secret2", "Bob");
        ChatPeer bob = peer(b, "secret2");
        ContactsFixture.befriend(server, a, b, 1, 1);
        logIn("13955500001", "secret1", a);
        C1_ChatActivity chat = openChat(b);
        ((EditText) chat.findViewById(R.id.message_text)).setText("oops");
        chat.findViewById(R.id.send_message_btn).performClick();
        waitFor("Bob to get it", () -> bob.received().stream().anyMatch(m -> m.body.equals("oops")));
        long id = bob.received().stream().filter(m -> m.body.equals("oops")).findFirst().get().msgid;
        waitFor("the message shown", () -> shows(chat, m -> "oops".equals(m.getMessage())));

        messageMenu(chat, "oops", "撤回");
        waitFor("the retract notice", () -> bob.received().stream().anyMatch(m -> m.type == '1' && m.body.equals("" + id)));
        waitFor("the hint", () -> hints(chat).contains("您撤回了一条消息"));
        assertFalse(shows(chat, m -> "oops".equals(m.getMessage())));

        // the hint's link puts the text back to edit again
        ListView lv = chat.findViewById(R.id.message_list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (lv.getAdapter().getItem(i) instanceof XHintStringModel
                    && ((XHintStringModel) lv.getAdapter().getItem(i)).type == XHintStringModel.HINTSTRING_TYPE.HST_RETREATED) {
                ((MsgCellHintView) lv.getAdapter().getView(i, null, lv)).getClickView().performClick();
            }
        }
        assertEquals("oops", ((EditText) chat.findViewById(R.id.message_text)).getText().toString());

        long his = bob.send('a', a, "never mind", 1);
        waitFor("Bob's text", () -> shows(chat, m -> "never mind".equals(m.getMessage())));
        bob.send('1', a, "" + his, 1);
        waitFor("Bob's retraction", () -> !shows(chat, m -> "never mind".equals(m.getMessage())));
        assertEquals(2, hints(chat).stream().filter(h -> h.endsWith("撤回了一条消息")).count());
    }

    @Test
    public void copyAndFavouriteAMessage() throws Exception {
        long a = server.addUser("13955500003", "secret1", "Ann");
        long b = server.addUser("13955500004", "secret2", "Bob");
        ChatPeer bob = peer(b, "secret2");
        ContactsFixture.befriend(server, a, b, 1, 1);
        MainActivity main = logIn("13955500003", "secret1", a);
        C1_ChatActivity chat = openChat(b);
        bob.send('a', a, "meet at 8", 1);
        waitFor("Bob's text", () -> shows(chat, m -> "meet at 8".equals(m.getMessage())));

        messageMenu(chat, "meet at 8", "复制");
        ClipboardManager cb = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("meet at 8", cb.getPrimaryClip().getItemAt(0).getText().toString());

        messageMenu(chat, "meet at 8", "收藏");
        waitFor("the favourite", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        // the me tab lists it among my favourites
        main.findViewById(R.id.tab_me).performClick();
        idle();
        main.findViewById(R.id.my_restore).performClick();
        ListView list = next(MyRestoreActivity.class).findViewById(R.id.list_view_restore);
        waitFor("the favourites", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("meet at 8", list.getAdapter().getItem(0));
    }

    @Test
    public void forwardToARecentChat() throws Exception {
        long a = server.addUser("13955500005", "secret1", "Ann");
        long b = server.addUser("13955500006", "secret2", "Bob");
        long c = server.addUser("13955500007", "secret3", "Cat");
        ChatPeer bob = peer(b, "secret2");
        ChatPeer cat = peer(c, "secret3");
        ContactsFixture.befriend(server, a, b, 1, 1);
        logIn("13955500005", "secret1", a);
        cat.send('a', a, "hi from Cat", 1);
        C1_ChatActivity chat = openChat(b);
        bob.send('a', a, "pass it on", 1);
        waitFor("Bob's text", () -> shows(chat, m -> "pass it on".equals(m.getMessage())));
        // Cat's message comes over her own connection and her name is looked up after it
        waitFor("Cat's chat under her name", () -> MsgMgr.instance(app()).queryAContact(c) != null
                && MsgMgr.instance(app())._chatsArray.stream().anyMatch(x -> x.chatwith == c));

        messageMenu(chat, "pass it on", "转发");
        RecentlyContactActivity recent = forwardTo(chat, c);
        waitFor("Cat to get it", () -> cat.received().stream().anyMatch(m -> m.type == 'a' && m.body.equals("pass it on")));
        assertEquals(Activity.RESULT_OK, shadowOf(recent).getResultCode());

        // a place forwarded the same way keeps its map picture
        String place = "31.230000;121.470000;http://maps.example/bund.png;The Bund";
        bob.send('g', a, place, 1);
        waitFor("Bob's place", () -> shows(chat, m -> place.equals(m.getMessage())));
        ListView lv = chat.findViewById(R.id.message_list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (lv.getAdapter().getItem(i) instanceof XMessageModel
                    && place.equals(((XMessageModel) lv.getAdapter().getItem(i)).getMessage())) {
                ((MsgCellMapView) lv.getAdapter().getView(i, null, lv)).getMessageBIV().performLongClick();
            }
        }
        idle();
        clickText(shadowOf(app()).getLatestPopupWindow().getContentView(), "转发");
        idle();
        forwardTo(chat, c);
        waitFor("Cat to get the place", () -> cat.received().stream().anyMatch(m -> m.type == 'g'));
        assertEquals(place, cat.received().stream().filter(m -> m.type == 'g').findFirst().get().body);
    }

    /** Picks c in the recent-chats picker that 转发 opened, and confirms the forward. */
    private static RecentlyContactActivity forwardTo(C1_ChatActivity chat, long c) {
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(RecentlyContactActivity.class.getName(), pick.getComponent().getClassName());
        RecentlyContactActivity recent = Robolectric.buildActivity(RecentlyContactActivity.class, pick).setup().get();
        ListView people = recent.findViewById(R.id.recentListView);
        int catRow = -1;
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            if ("Cat".equals(people.getAdapter().getItem(i)) || ("" + c).equals(people.getAdapter().getItem(i))) {
                catRow = i;
            }
        }
        people.performItemClick(people.getAdapter().getView(catRow, null, people), catRow, catRow);
        shadowOf(chat).receiveResult(pick, shadowOf(recent).getResultCode(), shadowOf(recent).getResultIntent());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        return recent;
    }
}
