package com.pelmevex.zozo.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.F2_FriendViewActivity;
import com.pelmevex.zozo.activity.F2_MoreInfoActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.OriganizeGroupActivity;
import com.pelmevex.zozo.activity.SettingMLTextActivity;
import com.pelmevex.zozo.activity.room.C11_1_1_1_GroupHeardPicture;
import com.pelmevex.zozo.activity.room.C11_1_1_EditGroupActivity;
import com.pelmevex.zozo.activity.room.C11_RoomConditionActivity;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.message.XTContact;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import zozostub.ContactsFixture;

/** Create a group from a contact's more-info screen. */
public class CreateGroupTest extends GroupTestBase {

    /** F2_MoreInfoActivity from the contacts tab: the friend's row, his profile, its "more" action. */
    private F2_MoreInfoActivity moreInfo(MainActivity main, String name) {
        main.findViewById(R.id.tab_contact).performClick();
        idle();
        ListView list = main.findViewById(R.id.contact_list);
        int[] at = {-1};
        waitFor(name + " among the contacts", () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object o = list.getAdapter().getItem(i);
                if (o instanceof XTContact && name.equals(((XTContact) o).t.getName())) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        list.getAdapter().getView(at[0], null, list).performClick();
        F2_FriendViewActivity view = started(F2_FriendViewActivity.class);
        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_more));
        return started(F2_MoreInfoActivity.class);
    }

    private TChatRoom localRoom(String name) {
        for (TChatRoom r : msgMgr()._roomsArray) {
            if (name.equals(r.getRoomname())) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void instantCreateMakesTheGroupAndBringsItHome() throws Exception {
        long a = server.addUser("13922200001", "secret1", "Ann");
        long b = server.addUser("13922200002", "secret2", "Bob");
        ContactsFixture.befriend(server, a, b, 1, 1);
        MainActivity main = logIn("13922200001", "secret1", a);

        moreInfo(main, "Bob").findViewById(R.id.ll_start_gorup_chat).performClick();
        OriganizeGroupActivity org = started(OriganizeGroupActivity.class);
        ((EditText) org.findViewById(R.id.editGroupName)).setText("Hikers");
        org.findViewById(R.id.createButton).performClick();

        waitFor("the new group in MsgMgr", () -> localRoom("Hikers") != null);
        TChatRoom room = localRoom("Hikers");
        assertEquals(a, room.getCreategk());
        assertEquals(11, room.getRoomclass());
        assertEquals(500, room.getMaxnum());
        assertNotNull(msgMgr().queryARoomMember(room.getRoomid(), a));
        assertTrue(org.isFinishing());

        // the server has it too: Bob finds it by name
        OtherUser bob = new OtherUser(server, "13922200002", "secret2");
        JSONArray found = bob.post("chatroomz.php", "searchroom", "name", "Hike", "page", 1).getJSONArray("data");
        assertEquals(1, found.length());
        assertEquals(room.getRoomid(), found.getJSONObject(0).getLong("roomid"));
        assertEquals(1, found.getJSONObject(0).getInt("totalnum"));
    }

    @Test
    public void aTakenNameIsRefused() throws Exception {
        long a = server.addUser("13922200003", "secret1", "Ann");
        server.addUser("13922200004", "secret2", "Bob");
        OtherUser bob = new OtherUser(server, "13922200004", "secret2");
        assertEquals(1, bob.post("chatroom.php", "createroom", "roomname", "Taken", "roomtype", 0, "jointype", 0,
                "maxnum", 50, "class", 1).getInt("status"));
        ContactsFixture.befriend(server, a, bob.gk, 1, 1);
        MainActivity main = logIn("13922200003", "secret1", a);

        moreInfo(main, "Bob").findViewById(R.id.ll_start_gorup_chat).performClick();
        OriganizeGroupActivity org = started(OriganizeGroupActivity.class);
        ((EditText) org.findViewById(R.id.editGroupName)).setText("Taken");
        org.findViewById(R.id.createButton).performClick();
        waitFor("the answer", () -> org.findViewById(R.id.createButton).isEnabled());
        assertTrue(!org.isFinishing());
        assertNull(localRoom("Taken"));
    }

    @Test
    public void anEleventhGroupIsRefused() throws Exception {
        long a = server.addUser("13922200005", "secret1", "Ann");
        long b = server.addUser("13922200009", "secret2", "Bob");
        OtherUser ann = new OtherUser(server, "13922200005", "secret1");
        for (int i = 0; i < 10; i++) {
            assertEquals(1, ann.post("chatroom.php", "createroom", "roomname", "g" + i, "roomtype", 0).getInt("status"));
        }
        ContactsFixture.befriend(server, a, b, 1, 1);
        MainActivity main = logIn("13922200005", "secret1", a);

        moreInfo(main, "Bob").findViewById(R.id.ll_start_gorup_chat).performClick();
        OriganizeGroupActivity org = started(OriganizeGroupActivity.class);
        ((EditText) org.findViewById(R.id.editGroupName)).setText("Eleventh");
        org.findViewById(R.id.createButton).performClick();
        waitFor("the refusal", () -> "一个人最多只能创建10个群，你已达到上限".equals(latestToast()));
        assertTrue(!org.isFinishing());
        assertNull(localRoom("Eleventh"));
    }

    @Test
    public void createByTypeThroughTheGroupEditor() throws Exception {
        long a = server.addUser("13922200006", "secret1", "Ann");
        long b = server.addUser("13922200007", "secret2", "Bob");
        ContactsFixture.befriend(server, a, b, 1, 1);
        MainActivity main = logIn("13922200006", "secret1", a);

        moreInfo(main, "Bob").findViewById(R.id.ll_start_gorup_chat).performClick();
        OriganizeGroupActivity org = started(OriganizeGroupActivity.class);
        org.findViewById(R.id.rl_industry_talk).performClick();
        C11_1_1_EditGroupActivity ed = started(C11_1_1_EditGroupActivity.class);
        assertTrue(org.isFinishing());

        ((EditText) ed.findViewById(R.id.c11_1_1_editgroutname_edittext)).setText("Printers");
        ((EditText) ed.findViewById(R.id.f8_province_bankname_Textview)).setText("ink");
        ed.findViewById(R.id.c11_1_edit_groupguimo_linearlayout).performClick();
        clickInDialog("确定"); // first row: fewer than 50
        // The city picker lists AddressMgr's provinces, read from assets/address.json, which the
        // build does not have yet; the place is typed in its field instead.
        ((TextView) ed.findViewById(R.id.c11_1_edit_suozaidi_textview)).setText("Shanghai");

        // the join rule comes from C11_RoomConditionActivity: "anyone may join"
        ed.findViewById(R.id.c11_1_edit_jiaqunyangzheng_linearlayout).performClick();
        Intent condIntent = startedBy(ed, C11_RoomConditionActivity.class);
        C11_RoomConditionActivity cond = open(C11_RoomConditionActivity.class, condIntent);
        cond.findViewById(R.id.feedback1).performClick();
        findText(cond.findViewById(R.id.title_bar), "确定").performClick();
        shadowOf(ed).receiveResult(condIntent, shadowOf(cond).getResultCode(), shadowOf(cond).getResultIntent());

        ed.findViewById(R.id.c11_1_edit_xingqu_linearlayout).performClick();
        editText(ed, "printing");
        ed.findViewById(R.id.c11_1_edit_miaoshu_linearlayout2).performClick();
        editText(ed, "people who print");
        // a built-in head picture (C11_1_1_1_GroupHeardPicture): the lower one of the second row
        ed.findViewById(R.id.photho_imageview).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        Intent headIntent = startedBy(ed, C11_1_1_1_GroupHeardPicture.class);
        C11_1_1_1_GroupHeardPicture head = open(C11_1_1_1_GroupHeardPicture.class, headIntent);
        android.widget.AdapterView<?> heads = (android.widget.AdapterView<?>) head.findViewById(R.id.gridview);
        heads.getAdapter().getView(1, null, heads).findViewById(R.id.imageview2).performClick();
        head.onOptionsItemSelected(new RoboMenuItem(R.id.b11_allsigin));
        shadowOf(ed).receiveResult(headIntent, shadowOf(head).getResultCode(), shadowOf(head).getResultIntent());
        ((CheckBox) ed.findViewById(R.id.departCheckBox)).setChecked(true);
        ed.findViewById(R.id.submitTextView).performClick();
        waitFor("the editor to close", ed::isFinishing);

        OtherUser bob = new OtherUser(server, "13922200007", "secret2");
        JSONObject room = bob.post("chatroomz.php", "searchroom", "name", "Printers", "page", 1).getJSONArray("data").getJSONObject(0);
        assertEquals(a, room.getLong("creategk"));
        assertEquals(0, room.getInt("class"));
        assertEquals(0, room.getInt("jointype"));
        assertEquals(50, room.getInt("maxnum"));
        assertEquals("ink", room.getString("keytag"));
        assertEquals("printing", room.getString("interest"));
        assertEquals("people who print", room.getString("descr"));
        assertEquals("Shanghai", room.getString("addr"));
        assertEquals("4", room.getString("avatar"));
    }

    /** Answers the SettingMLTextActivity that ed started for a result with text. */
    private void editText(C11_1_1_EditGroupActivity ed, String text) {
        Intent it = startedBy(ed, SettingMLTextActivity.class);
        SettingMLTextActivity st = open(SettingMLTextActivity.class, it);
        ((EditText) st.findViewById(R.id.editview)).setText(text);
        st.onOptionsItemSelected(new RoboMenuItem(R.id.submit));
        shadowOf(ed).receiveResult(it, shadowOf(st).getResultCode(), shadowOf(st).getResultIntent());
    }
}
