package com.pelmevex.zozo.groups;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.SeachhotComunityActivity;
import com.pelmevex.zozo.activity.room.SeachrecommendComunityActivity;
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
        // SeachRoomActivity (nothing in the tree starts it) asks for its lists only after a
        // location fix, which the map library does not give under Robolectric; its category grid
        // opens TypeRoomActivity with the cell's title and class, as here for the interest cell.
        Intent it = new Intent(app(), TypeRoomActivity.class);
        it.putExtra("title", "兴趣爱好");
        it.putExtra("roomtype", 8);
        TypeRoomActivity type = open(TypeRoomActivity.class, it);
        ListView lv = (ListView) type.findViewById(R.id.listView);
        waitFor("the class-8 groups", () -> rows(lv) == 1);

        // the finder's "recommended" and "hot" entries
        SeachrecommendComunityActivity rec = open(SeachrecommendComunityActivity.class,
                new Intent(app(), SeachrecommendComunityActivity.class));
        ListView rl = (ListView) rec.findViewById(R.id.listView);
        waitFor("the recommended groups", () -> rows(rl) == 2);
        SeachhotComunityActivity hot = open(SeachhotComunityActivity.class, new Intent(app(), SeachhotComunityActivity.class));
        ListView hl = (ListView) hot.findViewById(R.id.listView);
        waitFor("the hot communities", () -> rows(hl) == 1);

        // recommendations put the bigger group first
        JSONArray tj = bob.post("chatroomz.php", "roomtuijian", "page", 1).getJSONArray("data");
        assertEquals(big, tj.getJSONObject(0).getLong("roomid"));
    }
}
