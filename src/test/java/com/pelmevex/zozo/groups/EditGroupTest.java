package com.pelmevex.zozo.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.room.C11_1_1_EditGroupActivity;
import com.pelmevex.zozo.activity.room.C11_1_1_GroupManager;
import com.pelmevex.zozo.activity.room.C11_1_1_GroupInformationActivity;

import org.junit.Test;

/** The owner edits the group from its info screen or the group manager; a name in use is refused. */
public class EditGroupTest extends GroupTestBase {

    private C11_1_1_EditGroupActivity editor(long roomid) {
        C11_1_1_GroupInformationActivity info = groupInfo(roomid);
        info.findViewById(R.id.c11_1_edit_groupguimo_linearlayout).performClick();
        return open(C11_1_1_EditGroupActivity.class, startedBy(info, C11_1_1_EditGroupActivity.class));
    }

    private long fullRoom(OtherUser owner, String name) throws Exception {
        return owner.post("chatroom.php", "createroom", "roomname", name, "roomtype", 0, "jointype", 0,
                "maxnum", 100, "class", 8, "area", 9, "addr", "Shanghai", "interest", "running",
                "descr", "we run", "keytag", "run").getLong("data");
    }

    @Test
    public void aNameInUseIsRefused() throws Exception {
        long a = server.addUser("13955500002", "secret1", "Ann");
        server.addUser("13955500003", "secret2", "Bob");
        OtherUser bobWeb = new OtherUser(server, "13955500003", "secret2");
        fullRoom(bobWeb, "Taken");
        OtherUser annWeb = new OtherUser(server, "13955500002", "secret1");
        long roomid = fullRoom(annWeb, "Mine");
        logIn("13955500002", "secret1", a);
        waitFor("the room from the login", () -> msgMgr().queryAChatRoom(roomid) != null);

        C11_1_1_EditGroupActivity ed = editor(roomid);
        ((EditText) ed.findViewById(R.id.c11_1_1_editgroutname_edittext)).setText("Taken");
        ed.findViewById(R.id.submitTextView).performClick();
        assertNotNull("the submit's progress", shownDialog());
        waitFor("the refusal", () -> shownDialog() == null);
        assertFalse(ed.isFinishing());
        assertEquals("Mine", msgMgr().queryAChatRoom(roomid).getRoomname());
        assertEquals("Mine", bobWeb.post("chatroomz.php", "searchroom", "name", String.valueOf(roomid), "page", 1)
                .getJSONArray("data").getJSONObject(0).getString("roomname"));
    }

    @Test
    public void renameTheGroupThroughTheGroupManagerOfASearchedGroup() throws Exception {
        long a = server.addUser("13955500004", "secret1", "Ann");
        long roomid = fullRoom(new OtherUser(server, "13955500004", "secret1"), "Walkers");
        MainActivity main = logIn("13955500004", "secret1", a);
        waitFor("the room from the login", () -> msgMgr().queryAChatRoom(roomid) != null);

        info2(main, "Walkers").findViewById(R.id.c11_1_edit_groupguimo_linearlayout).performClick();
        started(C11_1_1_GroupManager.class).findViewById(R.id.c11_1_edit_groupguimo_linearlayout).performClick();
        C11_1_1_EditGroupActivity ed = started(C11_1_1_EditGroupActivity.class);
        EditText name = ed.findViewById(R.id.c11_1_1_editgroutname_edittext);
        waitFor("the group's data", () -> "Walkers".equals(name.getText().toString()));
        name.setText("Ramblers");
        ed.findViewById(R.id.submitTextView).performClick();
        waitFor("the new name fetched", () -> "Ramblers".equals(msgMgr().queryAChatRoom(roomid).getRoomname()));
        waitFor("the editor to close", ed::isFinishing);
        // the fields not changed stay
        assertEquals("run", msgMgr().queryAChatRoom(roomid).getKeytag());
        assertEquals(100, msgMgr().queryAChatRoom(roomid).getMaxnum());
        org.json.JSONObject onServer = new OtherUser(server, "13955500004", "secret1").post("chatroomz.php", "searchroom",
                "name", String.valueOf(roomid), "page", 1).getJSONArray("data").getJSONObject(0);
        assertEquals("Ramblers", onServer.getString("roomname"));
        assertEquals("we run", onServer.getString("descr"));
    }
}
