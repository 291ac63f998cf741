package com.pelmevex.zozo.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.C2_MsgCenterActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.message.XMessageModel;
import com.pelmevex.zozo.model.Login;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import zozostub.ChatPeer;
import zozostub.ContactsFixture;

/** The message centre answers join requests, group invitations (one never made is refused) and company invitations (frame 4D; one of no company is refused). */
public class MsgCentreTest extends MsgTestBase {

    private C2_MsgCenterActivity openCentre(MainActivity main) {
        ListView list = main.findViewById(R.id.chatListView);
        waitFor("the message centre chat", () -> advanced(200) && chatRowOfType(list, 5) >= 0);
        rowAt(list, chatRowOfType(list, 5)).findViewById(R.id.content_layout).performClick();
        return next(C2_MsgCenterActivity.class);
    }

    @Test
    public void approveAJoinRequest() throws Exception {
        long a = server.addUser("13999900001", "secret1", "Ann");
        long b = server.addUser("13999900002", "secret2", "Bob");
        ChatPeer ann = peer(a, "secret1");
        ann.webLogin("13999900001", "secret1");
        long roomid = new JSONObject(ann.web("chatroom.php", "type", "createroom", "roomname", "Chess",
                "roomtype", "1", "jointype", "1")).getLong("data");
        ann.close();
        ChatPeer bob = peer(b, "secret2");
        bob.webLogin("13999900002", "secret2");
        assertEquals(1, new JSONObject(bob.web("chatroom.php", "type", "roomapply", "roomid", "" + roomid)).getInt("status"));
        // Bob's app tells the owner (msgtype 109)
        bob.send('M', a, "s{\"d\":" + roomid + ",\"g\":" + b + ",\"n\":\"Chess\",\"u\":\"Bob\"}", 1);

        MainActivity main = logIn("13999900001", "secret1", a);
        acceptNewest(openCentre(main));
        waitFor("the answer", () -> "成功接受申请".equals(ShadowToast.getTextOfLatestToast()));
        waitFor("the notice to Bob", () -> bob.received().stream().anyMatch(m -> m.type == 'M'));
        assertTrue(bob.web("chatroomz.php", "type", "fetchmembers", "roomid", "" + roomid).contains("\"globalkey\":" + b));
    }

    @Test
    public void anInvitationNotMadeIsRefused() throws Exception {
        long a = server.addUser("13999900003", "secret1", "Ann");
        long b = server.addUser("13999900004", "secret2", "Bob");
        ChatPeer bob = peer(b, "secret2");
        bob.webLogin("13999900004", "secret2");
        long roomid = new JSONObject(bob.web("chatroom.php", "type", "createroom", "roomname", "Secret",
                "roomtype", "1")).getLong("data");
        // a notice without the server-side invitation
        bob.send('M', a, "r{\"d\":" + roomid + ",\"g\":" + b + ",\"n\":\"Secret\",\"u\":\"Bob\"}", 1);

        MainActivity main = logIn("13999900003", "secret1", a);
        C2_MsgCenterActivity centre = openCentre(main);
        acceptNewest(centre);
        waitFor("the refusal", () -> centre.getString(R.string.send_feedback_faild).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!bob.web("chatroomz.php", "type", "fetchmembers", "roomid", "" + roomid).contains("\"globalkey\":" + a));
    }

    @Test
    public void acceptACompanyInvitation() throws Exception {
        long a = server.addUser("13999900005", "secret1", "Ann");
        long b = server.addUser("13999900006", "secret2", "Bob");
        long com = ContactsFixture.company(server, "Acme", b, "Sales", b);
        ChatPeer bob = peer(b, "secret2");
        // a notice of a company there is none of, then the company's admin invites Ann (msgtype 102)
        bob.send('M', a, "a{\"d\":" + (com + 1) + ",\"u\":\"Bob\",\"c\":\"Nemo\"}", 1);
        bob.send('M', a, "a{\"d\":" + com + ",\"u\":\"Bob\",\"c\":\"Acme\"}", 1);

        MainActivity main = logIn("13999900005", "secret1", a);
        C2_MsgCenterActivity centre = openCentre(main);
        ListView notices = centre.findViewById(R.id.msgListView);
        java.util.List<Integer> rows = new java.util.ArrayList<>();
        waitFor("both notices", () -> {
            rows.clear();
            for (int i = 0; i < notices.getAdapter().getCount(); i++) {
                if (notices.getAdapter().getItem(i) instanceof XMessageModel) {
                    rows.add(i);
                }
            }
            return rows.size() == 2;
        });
        notices.getAdapter().getView(rows.get(0), null, notices).findViewById(R.id.rbutton).performClick();
        waitFor("the refusal", () -> centre.getString(R.string.error_notauth).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, Login.instance().getCompany().comid);

        acceptNewest(centre);
        waitFor("Bob to hear the answer", () -> bob.received().stream().anyMatch(m -> m.type == 'M' && m.body.startsWith("b{")));
        JSONObject answer = new JSONObject(bob.received().stream().filter(m -> m.type == 'M').findFirst().get().body.substring(1));
        assertEquals(com, answer.getLong("d"));
        assertEquals(1, answer.getInt("r"));
        assertEquals(com, Login.instance().getCompany().comid);
    }

    /** The message centre's row of the notice whose body holds text. */
    private static android.view.View noticeRow(C2_MsgCenterActivity centre, String text) {
        ListView notices = centre.findViewById(R.id.msgListView);
        for (int i = 0; i < notices.getAdapter().getCount(); i++) {
            Object o = notices.getAdapter().getItem(i);
            if (o instanceof XMessageModel && ((XMessageModel) o).getMessage().contains(text)) {
                return notices.getAdapter().getView(i, null, notices);
            }
        }
        return null;
    }

    /** What the row offers: its status text when shown, else "button". */
    private static String rowState(C2_MsgCenterActivity centre, String text) {
        android.widget.TextView status = noticeRow(centre, text).findViewById(R.id.status);
        return status.getVisibility() == android.view.View.VISIBLE ? status.getText().toString() : "button";
    }

    @Test
    public void acceptAGroupInvitationInTheMessageCentre() throws Exception {
        long a = server.addUser("13922200005", "secret1", "Ann");
        long b = server.addUser("13922200006", "secret2", "Bob");
        long c = server.addUser("13922200007", "secret3", "Cat");
        long com = ContactsFixture.company(server, "Acme", c, "Sales", c);
        MainActivity main = logIn("13922200005", "secret1", a);
        ChatPeer bob = peer(b, "secret2");
        bob.webLogin("13922200006", "secret2");
        long roomid = new JSONObject(bob.web("chatroom.php", "type", "createroom", "roomname", "Hikers",
                "roomtype", "1")).getLong("data");
        bob.web("chatroom.php", "type", "roominvite", "roomid", "" + roomid, "friendgk", "" + a);
        // the inviter's app sends the invitation notice (msgtype 108) to the message centre
        bob.send('M', a, "r{\"d\":" + roomid + ",\"g\":" + b + ",\"n\":\"Hikers\",\"u\":\"Bob\"}", 1);
        // Cat of Acme: an invitation to a room never made, then one to the company
        ChatPeer cat = peer(c, "secret3");
        cat.send('M', a, "r{\"d\":" + (roomid + 100) + ",\"g\":" + c + ",\"n\":\"Chess\",\"u\":\"Cat\"}", 1);
        cat.send('M', a, "a{\"d\":" + com + ",\"u\":\"Cat\",\"c\":\"Acme\"}", 1);

        C2_MsgCenterActivity centre = openCentre(main);
        waitFor("the three notices", () -> noticeRow(centre, "Acme") != null);
        noticeRow(centre, "Hikers").findViewById(R.id.rbutton).performClick();
        waitFor("the answer", () -> "成功接受邀请".equals(ShadowToast.getTextOfLatestToast()));
        // Bob's app hears of it, and the room now has Ann in it
        waitFor("the notice to Bob", () -> bob.received().stream().anyMatch(m -> m.type == 'M'));
        String members = bob.web("chatroomz.php", "type", "fetchmembers", "roomid", "" + roomid);
        assertEquals(true, members.contains("\"globalkey\":" + a));

        noticeRow(centre, "Chess").findViewById(R.id.rbutton).performClick();
        waitFor("the refusal", () -> centre.getString(R.string.send_feedback_faild).equals(ShadowToast.getTextOfLatestToast()));
        acceptNewest(centre);
        waitFor("Ann in Acme with Cat", () -> Login.instance().getCompany().comid == com
                && Login.instance().getCompany().queryAStaff(c) != null);
        waitFor("Ann in Hikers here", () -> MsgMgr.instance(centre).queryARoomMember(roomid, a) != null);
        // only the accepted invitations read as accepted
        assertEquals("已同意", rowState(centre, "Hikers"));
        assertEquals("button", rowState(centre, "Chess"));
        assertEquals("已同意", rowState(centre, "Acme"));
    }

    @Test
    public void aCancelOrderRequestShowsItsNote() throws Exception {
        long a = server.addUser("13999900007", "secret1", "Ann");
        long b = server.addUser("13999900008", "secret2", "Bob");
        MainActivity main = logIn("13999900007", "secret1", a);
        // Bob asks to cancel an order (msgtype 122) and gives a reason
        peer(b, "secret2").send('M', a, "i{\"u\":\"Bob\",\"i\":\"下雨了\"}", 1);
        ListView list = main.findViewById(R.id.chatListView);
        waitFor("the order notices", () -> advanced(200) && chatRowOfType(list, 7) >= 0);
        rowAt(list, chatRowOfType(list, 7)).findViewById(R.id.content_layout).performClick();
        C2_MsgCenterActivity centre = next(C2_MsgCenterActivity.class);
        waitFor("the notice", () -> noticeRow(centre, "下雨了") != null);
        assertEquals("Bob申请取消订单:下雨了", ((android.widget.TextView) noticeRow(centre, "下雨了").findViewById(R.id.content)).getText().toString());
    }
}
