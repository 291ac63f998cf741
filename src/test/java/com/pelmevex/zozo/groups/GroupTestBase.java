package com.pelmevex.zozo.groups;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.pelmevex.zozo.AppTestBase;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.C1_ChatActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.room.C11_GroupChatActivity;
import com.pelmevex.zozo.activity.room.C11_1_1_GroupInformationActivity;
import com.pelmevex.zozo.activity.room.C11_1_1_GroupInformationActivity2;
import com.pelmevex.zozo.fragment.K9_HostSearchGroupFragment;
import com.pelmevex.zozo.manager.MsgMgr;

import org.json.JSONArray;
import org.json.JSONObject;

import zozostub.ChatPeer;

/**
 * The group and community tests' base: the app under Robolectric against one StubServer per class
 * (HTTP through the JVM proxy, chat on 5555 as SettingMgr dials), screens opened the way the app
 * opens them, the app's singletons dropped after each test as a new process would start, and
 * other users played by raw HTTP requests (OtherUser) and the chat channel (ChatPeer).
 */
public abstract class GroupTestBase extends AppTestBase {

    /** The main screen of the last logIn. */
    private MainActivity main;

    /** Logs the user in through the login screen and waits for MainActivity and the chat login. */
    protected MainActivity logIn(String phone, String password, long gk) {
        return main = loggedIn(phone, password, gk);
    }

    /** Clicks the view with this text in the latest dialog. */
    protected static void clickInDialog(String text) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.View b = findText(d.getWindow().getDecorView(), text);
        if (b == null) {
            fail("no '" + text + "' in the dialog");
        }
        b.performClick();
        idle();
    }

    protected static MsgMgr msgMgr() {
        return MsgMgr.instance(app());
    }

    /** Opens a room's chat from the contacts tab's group list (C11_GroupChatActivity). */
    protected com.pelmevex.zozo.activity.C3_ChatRoomActivity openRoomChat(long roomid) {
        waitFor("the room from the login", () -> msgMgr().queryAChatRoom(roomid) != null);
        main.findViewById(R.id.tab_contact).performClick();
        idle();
        main.findViewById(R.id.menu_groupchat).performClick();
        C11_GroupChatActivity groups = started(C11_GroupChatActivity.class);
        roomRow((ListView) groups.findViewById(R.id.pinnedListView), roomid).findViewById(R.id.templLayout).performClick();
        return started(com.pelmevex.zozo.activity.C3_ChatRoomActivity.class);
    }

    /** The search bar's groups page: a group of mine found by name opens the second information screen. */
    protected C11_1_1_GroupInformationActivity2 info2(MainActivity main, String name) {
        ListView found = (ListView) fragment(search(main, 3, name).getSupportFragmentManager(), K9_HostSearchGroupFragment.class)
                .getView().findViewById(R.id.userListView);
        waitFor("the search result", () -> found.getAdapter() != null && found.getAdapter().getCount() > 0
                && found.getAdapter().getItem(0) != null);
        found.getAdapter().getView(0, null, found).performClick();
        return started(C11_1_1_GroupInformationActivity2.class);
    }

    /** Opens the room's chat, and from it the group's info screen. */
    protected C11_1_1_GroupInformationActivity groupInfo(long roomid) {
        return groupInfo(openRoomChat(roomid));
    }

    /** The room chat's contact action opens the group's info screen. */
    protected C11_1_1_GroupInformationActivity groupInfo(com.pelmevex.zozo.activity.C3_ChatRoomActivity chat) {
        chat.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_contact));
        return open(C11_1_1_GroupInformationActivity.class, startedBy(chat, C11_1_1_GroupInformationActivity.class));
    }

    /** The member's row of the room's member list as asker fetches it, or null. */
    protected static JSONObject member(OtherUser asker, long roomid, long gk) throws Exception {
        JSONArray l = asker.post("chatroomz.php", "fetchmembers", "roomid", roomid, "page", 1).getJSONArray("data");
        for (int i = 0; i < l.length(); i++) {
            if (l.getJSONObject(i).getLong("globalkey") == gk) {
                return l.getJSONObject(i);
            }
        }
        return null;
    }

    /** A number of the member's row (auth, rcvtype...), for waitFor conditions. */
    protected static int memberInt(OtherUser asker, long roomid, long gk, String key) {
        try {
            return member(asker, roomid, gk).getInt(key);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Answers the SettingMLTextActivity that a started for a result with text. */
    protected void answerTextEditor(Activity a, String text) {
        Intent it = startedBy(a, com.pelmevex.zozo.activity.SettingMLTextActivity.class);
        com.pelmevex.zozo.activity.SettingMLTextActivity st = open(com.pelmevex.zozo.activity.SettingMLTextActivity.class, it);
        ((EditText) st.findViewById(R.id.editview)).setText(text);
        st.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.submit));
        shadowOf(a).receiveResult(it, shadowOf(st).getResultCode(), shadowOf(st).getResultIntent());
    }

    /** Ann's room with the other users as members (created and joined over HTTP before the test). */
    protected long roomOf(OtherUser owner, String name, int jointype, OtherUser... members) throws Exception {
        long roomid = owner.post("chatroom.php", "createroom", "roomname", name, "roomtype", 0,
                "jointype", 0, "maxnum", 50, "class", 8).getLong("data");
        for (OtherUser m : members) {
            m.post("chatroom.php", "joingroup", "roomid", roomid);
        }
        if (jointype != 0) {
            owner.post("chatroom.php", "updateroom", "roomid", roomid, "jointype", jointype);
        }
        return roomid;
    }
}
