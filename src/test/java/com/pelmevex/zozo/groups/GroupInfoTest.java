package com.pelmevex.zozo.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.C3_ChatRoomActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.QrcodeViewActivity;
import com.pelmevex.zozo.activity.ReportIllegalActivity;
import com.pelmevex.zozo.activity.magicBox.NewQRScanActivity;
import com.pelmevex.zozo.activity.room.C11_1_1_GroupAplayIformationActivity;
import com.pelmevex.zozo.activity.room.C11_1_1_GroupInformationActivity;
import com.pelmevex.zozo.activity.room.C11_1_1_GroupInformationActivity2;

import org.json.JSONObject;
import org.junit.Test;

import zozostub.ChatPeer;

/** Group info from the room chat: card name, message mode, QR code (scanned: the apply card), member stats, the report row, leave and dismiss. */
public class GroupInfoTest extends GroupTestBase {

    @Test
    public void aMemberSetsCardAndModeSeesTheQrCodeAndLeaves() throws Exception {
        server.addUser("13944400001", "secret1", "Ann");
        long b = server.addUser("13944400002", "secret2", "Bob");
        OtherUser ann = new OtherUser(server, "13944400001", "secret1");
        OtherUser bobWeb = new OtherUser(server, "13944400002", "secret2");
        long roomid = roomOf(ann, "Runners", 0, bobWeb);

        MainActivity main = logIn("13944400002", "secret2", b);
        waitFor("the room from the login", () -> msgMgr().queryAChatRoom(roomid) != null);
        C3_ChatRoomActivity chat = openRoomChat(roomid);
        C11_1_1_GroupInformationActivity info = groupInfo(chat);
        // the card goes on the member the app holds: a room or member load still in flight would
        // put back the member as it was before the card
        waitFor("the room's members", () -> msgMgr().queryARoomMember(roomid, b) != null);
        waitForAnswers();

        info.findViewById(R.id.f8add_province_bankname_linearlayout).performClick();
        answerTextEditor(info, "Bobby");
        waitFor("the card name stored", () -> "Bobby".equals(msgMgr().queryARoomMember(roomid, b).getNamecard()));
        assertEquals("Bobby", member(ann, roomid, b).getString("namecard"));

        ((ToggleButton) info.findViewById(R.id.creatVote__tbt)).setChecked(true);
        waitFor("the mode on the server", () -> memberInt(ann, roomid, b, "rcvtype") == 1);

        info.findViewById(R.id.c11_1_edit_jiaqunyangzheng_linearlayout2).performClick();
        Intent qr = startedBy(info, QrcodeViewActivity.class);
        assertTrue(qr.getStringExtra("url").endsWith("resource/erwm/room_" + roomid + ".png"));
        String code = qrText(qr.getStringExtra("url"));

        info.findViewById(R.id.deleter_textview).performClick();
        clickInDialog("确定");
        waitFor("the room gone locally", () -> msgMgr().queryAChatRoom(roomid) == null);
        assertNull(member(ann, roomid, b));
        assertTrue(info.isFinishing());
        assertEquals(-1, shadowOf(info).getResultCode());

        // the group's code scanned from the discover tab opens the group's apply card
        shadowOf(app()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        main.findViewById(R.id.tab_func).performClick();
        idle();
        main.findViewById(R.id.func_scan).performClick();
        NewQRScanActivity scanner = started(NewQRScanActivity.class);
        scanner.handleResult(code);
        C11_1_1_GroupAplayIformationActivity card = open(scanner, C11_1_1_GroupAplayIformationActivity.class);
        assertEquals(String.valueOf(roomid), ((TextView) card.findViewById(R.id.roomIdtextview)).getText().toString());
    }

    @Test
    public void theReportRowNamesTheGroup() throws Exception {
        long a = server.addUser("13944400006", "secret1", "Ann");
        long roomid = roomOf(new OtherUser(server, "13944400006", "secret1"), "Divers", 0);
        MainActivity main = logIn("13944400006", "secret1", a);
        waitFor("the room from the login", () -> msgMgr().queryARoomMember(roomid, a) != null);
        C11_1_1_GroupInformationActivity2 info2 = info2(main, "Divers");
        info2.findViewById(R.id.c11_1_edit_xingqu_linearlayout).performClick();
        assertEquals(roomid, startedBy(info2, ReportIllegalActivity.class).getLongExtra("postid", 0));
        C11_1_1_GroupInformationActivity info = groupInfo(roomid);
        info.findViewById(R.id.c11_1_edit_xingqu_linearlayout).performClick();
        assertEquals(roomid, startedBy(info, ReportIllegalActivity.class).getLongExtra("postid", 0));
    }

    /** The text of the QR code picture at url (fetched through the proxy, as the app loads it). */
    private static String qrText(String url) throws Exception {
        java.awt.image.BufferedImage img;
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            img = javax.imageio.ImageIO.read(in);
        }
        return qrText(img.getWidth(), img.getHeight(), img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth()));
    }

    @Test
    public void theOwnerDismissesAndTheMembersAreTold() throws Exception {
        long a = server.addUser("13944400003", "secret1", "Ann");
        long b = server.addUser("13944400004", "secret2", "Bob");
        server.addUser("13944400005", "secret3", "Carl");
        OtherUser annWeb = new OtherUser(server, "13944400003", "secret1");
        OtherUser bobWeb = new OtherUser(server, "13944400004", "secret2");
        OtherUser carlWeb = new OtherUser(server, "13944400005", "secret3");
        // Bob and Carl were born in the 80s, Ann gave no birth date; Bob set his sex to 1 (女)
        bobWeb.post("member.php", "updateuser", "birth", 486432000L, "sex", 1);
        carlWeb.post("member.php", "updateuser", "birth", 486432000L);
        long roomid = roomOf(annWeb, "Swimmers", 0, bobWeb, carlWeb);
        // the owner cannot just leave
        assertEquals(404, annWeb.post("chatroom.php", "exit", "roomid", roomid).getInt("status"));
        // nor may a member dismiss
        assertEquals(404, bobWeb.post("chatroom.php", "dismissroom", "roomid", roomid).getInt("status"));

        MainActivity main = logIn("13944400003", "secret1", a);
        waitFor("the room and Bob from the login", () -> msgMgr().queryARoomMember(roomid, b) != null);
        // the search's information screen: "receive but no alerts" is rcvtype 1, as both screens read it
        C11_1_1_GroupInformationActivity2 info2 = info2(main, "Swimmers");
        // a new member is quiet (1): the toggle switched off brings the alerts back (0)
        info2.findViewById(R.id.group_xiaoximiandarao).performClick();
        waitFor("alerts on the server", () -> memberInt(bobWeb, roomid, a, "rcvtype") == 0);
        info2.findViewById(R.id.c11_1_edit_suozaidi_linearlayout2).performClick();
        idle();
        clickText(info2.getWindow().getDecorView(), "接收群消息但不提醒");
        waitFor("no alerts on the server", () -> memberInt(bobWeb, roomid, a, "rcvtype") == 1);
        ChatPeer bob = peer(b, "secret2");
        C11_1_1_GroupInformationActivity info = groupInfo(openRoomChat(roomid));
        // the member stats show the largest birth decade
        TextView age = info.findViewById(R.id.textview_age);
        waitFor("the member stats", () -> "80后-2".equals(age.getText().toString()));
        assertEquals("女性-1人", ((TextView) info.findViewById(R.id.textview_lady)).getText().toString());
        info.findViewById(R.id.deleter_textview).performClick();
        clickInDialog("确定");
        waitFor("the room gone locally", () -> msgMgr().queryAChatRoom(roomid) == null);
        waitFor("Bob's notice", () -> bob.received().stream().anyMatch(m -> m.type == 'M' && m.body.startsWith("v{")));
        JSONObject r = bobWeb.post("chatroomz.php", "searchroom", "name", "Swimmers", "page", 1);
        assertEquals(0, r.getJSONArray("data").length());
    }
}
