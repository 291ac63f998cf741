package com.pelmevex.zozo.groups;

import static org.junit.Assert.assertEquals;

import android.app.LocalActivityManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.community.L0_CommunityActivity;
import com.pelmevex.zozo.activity.community.L2_RoomChatActivity;
import com.pelmevex.zozo.activity.room.SeachRoomActivity;
import com.pelmevex.zozo.activity.room.SeachrecommendComunityActivity;

import org.junit.Test;

/** Extras read with the type they were put with: the join type of a group the finder recommends. */
public class IntentExtrasTest extends GroupTestBase {

    @Test
    public void aRecommendedGroupCanBeJoined() throws Exception {
        long a = server.addUser("13912400001", "secret1", "Ann");
        server.addUser("13912400002", "secret2", "Bob");
        OtherUser bob = new OtherUser(server, "13912400002", "secret2");
        long roomid = bob.post("chatroom.php", "createroom", "roomname", "Photographers", "roomtype", 0, "jointype", 0,
                "maxnum", 50, "class", 8, "area", 1).getLong("data");

        MainActivity main = logIn("13912400001", "secret1", a);
        main.findViewById(R.id.tab_func).performClick();
        idle();
        main.findViewById(R.id.func_searchgroup).performClick();
        started(SeachRoomActivity.class).findViewById(R.id.recommenditem).performClick();
        ListView rl = (ListView) started(SeachrecommendComunityActivity.class).findViewById(R.id.listView);
        waitFor("the recommended group", () -> rowCount(rl) == 1);
        rl.getAdapter().getView(rl.getHeaderViewsCount(), null, rl).performClick();
        allowEmbeddedActivities();
        L0_CommunityActivity group = started(L0_CommunityActivity.class);

        // the chat page's join button applies at once for a group anyone may join
        ((ViewPager) group.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        java.lang.reflect.Field f = L0_CommunityActivity.class.getDeclaredField("manager");
        f.setAccessible(true);
        L2_RoomChatActivity chat = (L2_RoomChatActivity) ((LocalActivityManager) f.get(group)).getActivity("B");
        chat.findViewById(R.id.toolbar_apply).performClick();
        waitFor("the group here", () -> msgMgr().queryAChatRoom(roomid) != null);
        assertEquals(2, bob.post("chatroomz.php", "fetchmembers", "roomid", roomid, "page", 1).getJSONArray("data").length());
    }
}
