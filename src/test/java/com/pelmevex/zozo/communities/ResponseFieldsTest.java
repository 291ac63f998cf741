package com.pelmevex.zozo.communities;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.community.K9_1_SeachComunityActivity;
import com.pelmevex.zozo.activity.room.SeachRoomActivity;
import com.pelmevex.zozo.groups.GroupTestBase;
import com.pelmevex.zozo.groups.OtherUser;
import com.pelmevex.zozo.model.Communityroom;

import org.junit.Test;

/** The community list's second page continues after the first (the rows carry the paging cursor). */
public class ResponseFieldsTest extends GroupTestBase {

    @Test
    public void theSecondPageOfAllCommunitiesFollowsTheFirst() throws Exception {
        long a = server.addUser("13999900091", "secret1", "Ann");
        long first = 0;
        for (int i = 0; i < 21; i++) {
            String phone = "1399990010" + i / 5;
            if (i % 5 == 0) {
                server.addUser(phone, "secret2", "Owner" + i / 5);
            }
            long id = new OtherUser(server, phone, "secret2").post("community.php", "crecomm", "roomname", "Club " + i,
                    "city", 0, "avatar", "", "mode", 3, "descr", "", "jointype", 0, "allread", 0).getLong("roomid");
            first = i == 0 ? id : first;
        }
        MainActivity main = logIn("13999900091", "secret1", a);
        main.findViewById(R.id.tab_func).performClick();
        idle();
        main.findViewById(R.id.func_searchgroup).performClick();
        started(SeachRoomActivity.class).findViewById(R.id.search).performClick();
        K9_1_SeachComunityActivity s = started(K9_1_SeachComunityActivity.class);
        ListView lv = s.findViewById(R.id.listView);
        waitFor("the first page", () -> rowCount(lv) >= 20);
        // binding the last row asks for the next page
        lv.getAdapter().getView(lv.getHeaderViewsCount() + 19, null, lv);
        waitFor("the next page", () -> rowCount(lv) > 20);
        idle();
        assertEquals(21, rowCount(lv));
        assertEquals(first, ((Communityroom) lv.getAdapter().getItem(lv.getHeaderViewsCount() + 20)).roomid);
    }
}
