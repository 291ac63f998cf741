package com.pelmevex.zozo.groups;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.room.SeachRoomActivity;
import com.pelmevex.zozo.activity.room.TypeRoomActivity;

import org.json.JSONArray;
import org.junit.Test;

/** Job 48: discover groups: the group finder's sections and a category's list. */
public class DiscoverTest extends GroupTestBase {

    private static int rows(ListView lv) {
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    @Test
    public void theFinderAndACategory() throws Exception {
        long a = server.addUser("13912300001", "secret1", "Ann");
        server.addUser("13912300002", "secret2", "Bob");
        server.addUser("13912300003", "secret3", "Carl");
        OtherUser bob = new OtherUser(server, "13912300002", "secret2");
        OtherUser carl = new OtherUser(server, "13912300003", "secret3");
        long big = bob.post("chatroom.php", "createroom", "roomname", "Photographers", "roomtype", 0, "jointype", 0,
                "maxnum", 50, "class", 8).getLong("data");
        bob.post("chatroom.php", "createroom", "roomname", "Lawyers", "roomtype", 0, "jointype", 0, "maxnum", 50, "class", 0);
        carl.post("chatroom.php", "joingroup", "roomid", big);
        bob.post("community.php", "crecomm", "roomname", "Street food", "mode", 11, "jointype", 0, "allread", 0);

        logIn("13912300001", "secret1", a);
        // SeachRoomActivity: nothing in the tree starts it yet (see the report)
        SeachRoomActivity finder = open(SeachRoomActivity.class, new Intent(app(), SeachRoomActivity.class));
        ListView recommended = (ListView) finder.findViewById(R.id.recommendlistView);
        ListView hot = (ListView) finder.findViewById(R.id.hotlistView);
        waitFor("the recommended groups and hot communities", () -> rows(recommended) == 2 && rows(hot) == 1);

        // the interest category (grid cell 2, class 8)
        GridView grid = (GridView) finder.findViewById(R.id.gridView);
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        TypeRoomActivity type = open(TypeRoomActivity.class, startedBy(finder, TypeRoomActivity.class));
        ListView lv = (ListView) type.findViewById(R.id.listView);
        waitFor("the class-8 groups", () -> rows(lv) == 1);

        // recommendations put the bigger group first
        JSONArray tj = bob.post("chatroomz.php", "roomtuijian", "page", 1).getJSONArray("data");
        assertEquals(big, tj.getJSONObject(0).getLong("roomid"));
    }
}
