package com.pelmevex.zozo.groups;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.room.C11_1_1_GroupInformationActivity;
import com.pelmevex.zozo.activity.room.C12_1_1_1_Groupmember;

import org.junit.Test;

import zozostub.VipSeed;

/** The member list shows a member's VIP badge from his membership on the server. */
public class ResponseFieldsTest extends GroupTestBase {

    @Test
    public void theMemberListShowsAVipsBadge() throws Exception {
        long a = server.addUser("13977700091", "secret1", "Ann");
        long b = server.addUser("13977700092", "secret2", "Bob");
        VipSeed.give(server, b, 2, 30);
        long roomid = roomOf(new OtherUser(server, "13977700091", "secret1"), "Weavers", 0,
                new OtherUser(server, "13977700092", "secret2"));
        logIn("13977700091", "secret1", a);
        waitFor("the members from the login", () -> msgMgr().queryARoomMember(roomid, b) != null);

        C11_1_1_GroupInformationActivity info = groupInfo(roomid);
        GridView grid = (GridView) info.findViewById(R.id.roomMemberGridView);
        waitFor("the member grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        grid.getAdapter().getView(0, null, grid).performClick();
        ListView lv = (ListView) open(C12_1_1_1_Groupmember.class, startedBy(info, C12_1_1_1_Groupmember.class))
                .findViewById(R.id.listView);
        View[] bob = new View[1];
        waitFor("Bob's row", () -> {
            for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
                View v = lv.getAdapter().getView(i, null, lv);
                TextView t = (TextView) v.findViewById(R.id.name);
                if (t != null && "Bob".equals(t.getText().toString())) {
                    bob[0] = v;
                    return true;
                }
            }
            return false;
        });
        assertEquals(View.VISIBLE, bob[0].findViewById(R.id.renzhen).getVisibility());
    }
}
