package com.pelmevex.zozo.groups;

import static org.junit.Assert.assertEquals;

import android.app.LocalActivityManager;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.SeachhotComunityActivity;
import com.pelmevex.zozo.activity.community.L0_CommunityActivity;
import com.pelmevex.zozo.activity.community.L2_RoomChatActivity;
import com.pelmevex.zozo.activity.room.SeachRoomActivity;
import com.pelmevex.zozo.activity.room.SeachrecommendComunityActivity;
import com.pelmevex.zozo.activity.room.TypeRoomActivity;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.fragment.NearbyroomActivity;

import org.junit.Test;

/** Job 48: discover groups: the group finder (discover tab) and its sections, the nearby groups, a category's list and a recommended group joined. */
public class DiscoverTest extends GroupTestBase {

    @Test
    public void theFinderItsSectionsAndACategory() throws Exception {
        long a = server.addUser("13912300001", "secret1", "Ann");
        server.addUser("13912300002", "secret2", "Bob");
        server.addUser("13912300003", "secret3", "Carl");
        OtherUser bob = new OtherUser(server, "13912300002", "secret2");
        OtherUser carl = new OtherUser(server, "13912300003", "secret3");
        // a Shanghai group (area 1) and one elsewhere (area 9, Beijing)
        long big = bob.post("chatroom.php", "createroom", "roomname", "Photographers", "roomtype", 0, "jointype", 0,
                "maxnum", 50, "class", 8, "area", 1).getLong("data");
        bob.post("chatroom.php", "createroom", "roomname", "Lawyers", "roomtype", 0, "jointype", 0, "maxnum", 50,
                "class", 0, "area", 9);
        carl.post("chatroom.php", "joingroup", "roomid", big);
        bob.post("community.php", "crecomm", "roomname", "Street food", "mode", 11, "jointype", 0, "allread", 0);

        MainActivity main = logIn("13912300001", "secret1", a);
        // the discover tab's "find a group" entry
        main.findViewById(R.id.tab_func).performClick();
        idle();
        main.findViewById(R.id.func_searchgroup).performClick();
        SeachRoomActivity finder = started(SeachRoomActivity.class);
        fix("上海市", "上海市", 31.23, 121.47);
        ListView nearby = (ListView) finder.findViewById(R.id.listviewnearby);
        ListView recommended = (ListView) finder.findViewById(R.id.recommendlistView);
        ListView hot = (ListView) finder.findViewById(R.id.hotlistView);
        waitFor("the finder's sections", () -> rowCount(nearby) == 1 && rowCount(recommended) == 2 && rowCount(hot) == 1);
        assertEquals(big, ((TChatRoom) nearby.getAdapter().getItem(0)).getRoomid());

        // the nearby section's entry: the groups of the located city
        finder.findViewById(R.id.one).performClick();
        NearbyroomActivity near = started(NearbyroomActivity.class);
        fix("上海市", "上海市", 31.23, 121.47);
        ListView nl = (ListView) near.findViewById(R.id.listView);
        waitFor("the Shanghai groups", () -> rowCount(nl) == 1);

        // the category grid: the interest cell lists the class-8 groups
        GridView grid = (GridView) finder.findViewById(R.id.gridView);
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        TypeRoomActivity type = started(TypeRoomActivity.class);
        ListView lv = (ListView) type.findViewById(R.id.listView);
        waitFor("the class-8 groups", () -> rowCount(lv) == 1);

        // the "recommended" and "hot" entries
        finder.findViewById(R.id.recommenditem).performClick();
        SeachrecommendComunityActivity rec = started(SeachrecommendComunityActivity.class);
        ListView rl = (ListView) rec.findViewById(R.id.listView);
        waitFor("the recommended groups", () -> rowCount(rl) == 2);
        finder.findViewById(R.id.hotitem).performClick();
        SeachhotComunityActivity hotAll = started(SeachhotComunityActivity.class);
        ListView hl = (ListView) hotAll.findViewById(R.id.listView);
        waitFor("the hot communities", () -> rowCount(hl) == 1);

        // recommendations put the bigger group first; its page's join button applies at once for a group
        // anyone may join (its join type handed on as the int the page reads)
        rl.getAdapter().getView(rl.getHeaderViewsCount(), null, rl).performClick();
        allowEmbeddedActivities();
        L0_CommunityActivity group = started(L0_CommunityActivity.class);
        ((ViewPager) group.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        java.lang.reflect.Field f = L0_CommunityActivity.class.getDeclaredField("manager");
        f.setAccessible(true);
        L2_RoomChatActivity chat = (L2_RoomChatActivity) ((LocalActivityManager) f.get(group)).getActivity("B");
        chat.findViewById(R.id.toolbar_apply).performClick();
        waitFor("the bigger group here", () -> msgMgr().queryAChatRoom(big) != null);
        assertEquals(3, bob.post("chatroomz.php", "fetchmembers", "roomid", big, "page", 1).getJSONArray("data").length());
    }
}
