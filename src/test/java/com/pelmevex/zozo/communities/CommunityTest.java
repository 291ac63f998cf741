package com.pelmevex.zozo.communities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.community.L0_CommunityActivity;
import com.pelmevex.zozo.activity.community.L0_MemberActivity;
import com.pelmevex.zozo.activity.home.K9_1_HostSeachViewActivity;
import com.pelmevex.zozo.fragment.K9_1_SeachComunityFragment;
import com.pelmevex.zozo.groups.GroupTestBase;
import com.pelmevex.zozo.groups.OtherUser;

import org.json.JSONObject;
import org.junit.Test;

/** Jobs 51, 52 and 90: find a community in the global search, open it and join it. */
public class CommunityTest extends GroupTestBase {

    private static <T extends Fragment> T fragment(K9_1_HostSeachViewActivity a, Class<T> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    @Test
    public void findOpenAndJoinACommunity() throws Exception {
        long a = server.addUser("13999900001", "secret1", "Ann");
        server.addUser("13999900002", "secret2", "Bob");
        OtherUser bob = new OtherUser(server, "13999900002", "secret2");
        JSONObject made = bob.post("community.php", "crecomm", "roomname", "Gardeners", "city", 0, "avatar", "",
                "mode", 3, "descr", "we grow things", "jointype", 0, "allread", 0);
        assertEquals(1, made.getInt("status"));
        long roomid = made.getLong("roomid");

        MainActivity main = logIn("13999900001", "secret1", a);
        main.findViewById(R.id.top_search_bar).performClick();
        K9_1_HostSeachViewActivity search = started(K9_1_HostSeachViewActivity.class);
        ((ViewPager) search.findViewById(R.id.g11_pager)).setCurrentItem(4);
        idle();
        EditText box = (EditText) search.findViewById(R.id.editText);
        box.setText("Garden");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        K9_1_SeachComunityFragment comms = fragment(search, K9_1_SeachComunityFragment.class);
        assertNotNull(comms);
        ListView lv = (ListView) comms.getView().findViewById(R.id.listView);
        waitFor("the community found", () -> lv.getAdapter() != null
                && lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() > 0);
        lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).performClick();

        // L0_CommunityActivity hosts its four pages through a LocalActivityManager, which
        // Robolectric cannot run (ActivityThread.startActivityNow); its member page is opened
        // here with the intent L0_CommunityActivity builds for it.
        Intent open = startedIntent(L0_CommunityActivity.class);
        assertEquals(roomid, open.getLongExtra("roomId", 0));
        assertEquals(1, open.getIntExtra("type", -1)); // not a member yet
        Intent memberIntent = new Intent(app(), L0_MemberActivity.class);
        memberIntent.putExtra("roomId", roomid);
        memberIntent.putExtra("type", open.getIntExtra("type", 0));
        memberIntent.putExtra("name", open.getStringExtra("rname"));
        memberIntent.putExtra("creategk", open.getLongExtra("creategk", 0));
        memberIntent.putExtra("joinType", open.getIntExtra("joinType", 9));
        L0_MemberActivity members = open(L0_MemberActivity.class, memberIntent);
        View join = members.findViewById(R.id.toolbar_comment2);
        assertEquals(View.VISIBLE, join.getVisibility());
        join.performClick();
        waitFor("the community here", () -> msgMgr().queryAChatRoom(roomid) != null);
        assertEquals(12, msgMgr().queryAChatRoom(roomid).getType());
        assertTrue(bob.post("chatroomz.php", "fetchmembers", "roomid", roomid, "page", 1).getJSONArray("data").length() == 2);
    }

    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
