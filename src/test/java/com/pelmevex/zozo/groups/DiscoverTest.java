package com.pelmevex.zozo.groups;

import static org.junit.Assert.assertEquals;

import android.app.LocalActivityManager;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.SeachhotComunityActivity;
import com.pelmevex.zozo.activity.community.L0_CommunityActivity;
import com.pelmevex.zozo.activity.community.L2_RoomChatActivity;
import com.pelmevex.zozo.activity.room.C11_1_1_GroupAplayIformationActivity;
import com.pelmevex.zozo.activity.room.SeachRoomActivity;
import com.pelmevex.zozo.activity.room.SeachrecommendComunityActivity;
import com.pelmevex.zozo.activity.room.TypeRoomActivity;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.fragment.NearbyroomActivity;
import com.pelmevex.zozo.model.Communityroom;

import org.junit.Test;

import zozostub.ChatPeer;

/** Discover groups: the group finder (discover tab) and its sections, the nearby groups, a category's list and a recommended group joined; the service account's admin delete. */
public class DiscoverTest extends GroupTestBase {

    /** The apply card that a opened for the group: its number, and its members' largest age group. */
    private void applyCard(android.app.Activity a, long roomid) {
        C11_1_1_GroupAplayIformationActivity card = open(a, C11_1_1_GroupAplayIformationActivity.class);
        assertEquals(String.valueOf(roomid), ((TextView) card.findViewById(R.id.roomIdtextview)).getText().toString());
        assertEquals("0后-2", ((TextView) card.findViewById(R.id.textview_age)).getText().toString());
    }

    @Test
    public void theFinderItsSectionsAndACategory() throws Exception {
        long a = server.addUser("13912300001", "secret1", "Ann");
        server.addUser("13912300002", "secret2", "Bob");
        server.addUser("13912300003", "secret3", "Carl");
        OtherUser bob = new OtherUser(server, "13912300002", "secret2");
        OtherUser carl = new OtherUser(server, "13912300003", "secret3");
        // a Ningbo group (area 330200, the city's id the group editor saves; its district 海曙区 is
        // 330203) and one elsewhere (area 9, Shanghai, as the group editor saves it)
        long big = bob.post("chatroom.php", "createroom", "roomname", "Photographers", "roomtype", 0, "jointype", 0,
                "maxnum", 50, "class", 8, "area", 330200).getLong("data");
        long lawyers = bob.post("chatroom.php", "createroom", "roomname", "Lawyers", "roomtype", 0, "jointype", 0,
                "maxnum", 50, "class", 0, "area", 9).getLong("data");
        carl.post("chatroom.php", "joingroup", "roomid", big);
        bob.post("community.php", "crecomm", "roomname", "Street food", "mode", 11, "jointype", 0, "allread", 0);

        MainActivity main = logIn("13912300001", "secret1", a);
        // the discover tab's "find a group" entry
        main.findViewById(R.id.tab_func).performClick();
        idle();
        main.findViewById(R.id.func_searchgroup).performClick();
        SeachRoomActivity finder = started(SeachRoomActivity.class);
        fix("浙江省", "宁波市", 29.87, 121.55);
        ListView nearby = finder.findViewById(R.id.listviewnearby);
        ListView recommended = finder.findViewById(R.id.recommendlistView);
        ListView hot = finder.findViewById(R.id.hotlistView);
        waitFor("the finder's sections", () -> rowCount(nearby) == 1 && rowCount(recommended) == 2 && rowCount(hot) == 1);
        assertEquals(big, ((TChatRoom) nearby.getAdapter().getItem(0)).getRoomid());
        // a recommended group opens its apply card with the members' stats
        recommended.performItemClick(null, 0, 0);
        applyCard(finder, big);

        // the nearby section's entry: the groups of the located city
        finder.findViewById(R.id.one).performClick();
        NearbyroomActivity near = started(NearbyroomActivity.class);
        fix("浙江省", "宁波市", 29.87, 121.55);
        ListView nl = near.findViewById(R.id.listView);
        waitFor("the Ningbo groups", () -> rowCount(nl) == 1);
        nl.getAdapter().getView(nl.getHeaderViewsCount(), null, nl).performClick();
        applyCard(near, big);
        // pulled to refresh: the city's groups again
        near.onRefresh();
        waitForAnswers();
        assertEquals(1, rowCount(nl));
        // in Shanghai, the group saved there
        fix("上海市", "上海市", 31.23, 121.47);
        waitFor("the Shanghai group", () -> rowCount(nl) == 1
                && ((TChatRoom) nl.getAdapter().getItem(nl.getHeaderViewsCount())).getRoomid() == lawyers);

        // the category grid: the interest cell lists the class-8 groups
        GridView grid = finder.findViewById(R.id.gridView);
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        TypeRoomActivity type = started(TypeRoomActivity.class);
        ListView lv = type.findViewById(R.id.listView);
        waitFor("the class-8 groups", () -> rowCount(lv) == 1);
        lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).performClick();
        applyCard(type, big);

        // the "recommended" and "hot" entries
        finder.findViewById(R.id.recommenditem).performClick();
        SeachrecommendComunityActivity rec = started(SeachrecommendComunityActivity.class);
        ListView rl = rec.findViewById(R.id.listView);
        waitFor("the recommended groups", () -> rowCount(rl) == 2);
        finder.findViewById(R.id.hotitem).performClick();
        SeachhotComunityActivity hotAll = started(SeachhotComunityActivity.class);
        ListView hl = hotAll.findViewById(R.id.listView);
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

    /** Admin delete: the service's own account long-presses a hot community, dismisses it and tells its members. */
    @Test
    public void aServiceAccountDismissesAHotCommunity() throws Exception {
        long a = server.addServiceUser(9, "13912300004", "secret1", "Admin");
        long b = server.addUser("13912300005", "secret2", "Bob");
        OtherUser bob = new OtherUser(server, "13912300005", "secret2");
        long room = bob.post("community.php", "crecomm", "roomname", "Night market", "mode", 11, "jointype", 0,
                "allread", 0).getLong("roomid");
        ChatPeer bobChat = peer(b, "secret2");

        MainActivity main = logIn("13912300004", "secret1", a);
        main.findViewById(R.id.tab_func).performClick();
        idle();
        main.findViewById(R.id.func_searchgroup).performClick();
        started(SeachRoomActivity.class).findViewById(R.id.hotitem).performClick();
        SeachhotComunityActivity hotAll = started(SeachhotComunityActivity.class);
        ListView hl = hotAll.findViewById(R.id.listView);
        int[] row = {-1};
        waitFor("the community among the hot ones", () -> (row[0] = hotRow(hl, room)) >= 0);
        android.view.View cell = hl.getAdapter().getView(row[0], null, hl);
        org.robolectric.Shadows.shadowOf(cell).getOnLongClickListener().onLongClick(cell);
        clickDialog(R.id.ok);
        waitFor("Bob told of the dismissal", () -> bobChat.received().stream().anyMatch(m -> m.body.contains("\"d\":" + room)));
        // pulled to refresh, the list no longer has it
        waitFor("the community gone", () -> {
            hotAll.onRefresh();
            return hotRow(hl, room) < 0;
        });
    }

    private static int hotRow(ListView list, long roomid) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof Communityroom && ((Communityroom) o).roomid == roomid) {
                return i;
            }
        }
        return -1;
    }
}
