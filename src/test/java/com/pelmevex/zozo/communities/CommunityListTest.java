package com.pelmevex.zozo.communities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.community.ChangeAccountActivity;
import com.pelmevex.zozo.activity.community.HecommunityActivity;
import com.pelmevex.zozo.activity.community.L1_ApplyAccountActivity;
import com.pelmevex.zozo.activity.home.K9_1_HostSeachViewActivity;
import com.pelmevex.zozo.fragment.K9_HostSearchGroupFragment;
import com.pelmevex.zozo.groups.GroupTestBase;
import com.pelmevex.zozo.groups.OtherUser;

import org.json.JSONObject;
import org.junit.Test;

/** Jobs 53-55 and 90: name check on creation, someone's communities, editing, a search with no hits. */
public class CommunityListTest extends GroupTestBase {

    private static long community(OtherUser owner, String name) throws Exception {
        JSONObject r = owner.post("community.php", "crecomm", "roomname", name, "city", 0, "avatar", "",
                "mode", 3, "descr", "about " + name, "jointype", 0, "allread", 0);
        assertEquals(1, r.getInt("status"));
        return r.getLong("roomid");
    }

    @Test
    public void aTakenCommunityNameIsRefused() throws Exception {
        long a = server.addUser("13999900011", "secret1", "Ann");
        server.addUser("13999900012", "secret2", "Bob");
        OtherUser bob = new OtherUser(server, "13999900012", "secret2");
        community(bob, "Anglers");
        // the server refuses a second community of that name
        assertEquals(1041, bob.post("community.php", "crecomm", "roomname", "Anglers", "mode", 3).getInt("status"));

        logIn("13999900011", "secret1", a);
        L1_ApplyAccountActivity apply = open(L1_ApplyAccountActivity.class, new Intent(app(), L1_ApplyAccountActivity.class));
        ((EditText) apply.findViewById(R.id.namevalue)).setText("Anglers");
        apply.findViewById(R.id.chaxue).performClick();
        waitFor("the answer", () -> "该社群名字已被创建".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        ((EditText) apply.findViewById(R.id.namevalue)).setText("Rowers");
        apply.findViewById(R.id.chaxue).performClick();
        waitFor("the answer", () -> "该社群名称可以使用".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void someonesCommunitiesAndEditingMine() throws Exception {
        long a = server.addUser("13999900021", "secret1", "Ann");
        long b = server.addUser("13999900022", "secret2", "Bob");
        OtherUser bob = new OtherUser(server, "13999900022", "secret2");
        community(bob, "Birders");
        community(bob, "Hikers club");
        OtherUser annWeb = new OtherUser(server, "13999900021", "secret1");
        long mine = community(annWeb, "Knitters");

        logIn("13999900021", "secret1", a);
        // Bob's communities, as his profile opens them
        Intent it = new Intent(app(), HecommunityActivity.class);
        it.putExtra("globalkey", b);
        HecommunityActivity his = open(HecommunityActivity.class, it);
        ListView lv = (ListView) his.findViewById(R.id.pinnedListView);
        waitFor("Bob's two communities", () -> lv.getAdapter() != null
                && lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 2);

        // edit mine: ChangeAccountActivity as the community's info page opens it
        Intent ed = new Intent(app(), ChangeAccountActivity.class);
        ed.putExtra("roomid", mine);
        ChangeAccountActivity change = open(ChangeAccountActivity.class, ed);
        EditText name = (EditText) change.findViewById(R.id.namevalue);
        waitFor("the community's data", () -> "Knitters".equals(name.getText().toString()));
        name.setText("Knitting circle");
        findText(change.findViewById(R.id.title_bar), change.getString(R.string.finish)).performClick();
        waitFor("the new name on the server", () -> {
            try {
                return "Knitting circle".equals(bob.post("communityz.php", "communityxq", "roomid", mine)
                        .getJSONObject("data").getString("roomname"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aGlobalSearchWithNoHitsSaysSo() throws Exception {
        long a = server.addUser("13999900031", "secret1", "Ann");
        MainActivity main = logIn("13999900031", "secret1", a);
        main.findViewById(R.id.top_search_bar).performClick();
        K9_1_HostSeachViewActivity search = started(K9_1_HostSeachViewActivity.class);
        ((ViewPager) search.findViewById(R.id.g11_pager)).setCurrentItem(3);
        idle();
        EditText box = (EditText) search.findViewById(R.id.editText);
        box.setText("nothing like this");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        K9_HostSearchGroupFragment groups = null;
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            if (f instanceof K9_HostSearchGroupFragment) {
                groups = (K9_HostSearchGroupFragment) f;
            }
        }
        assertNotNull(groups);
        View none = groups.getView().findViewById(R.id.layout_no_data);
        waitFor("the no-result view", () -> none.getVisibility() == View.VISIBLE);
    }

    @Test
    public void allCommunitiesThenSearchByName() throws Exception {
        long a = server.addUser("13999900041", "secret1", "Ann");
        server.addUser("13999900042", "secret2", "Bob");
        OtherUser bob = new OtherUser(server, "13999900042", "secret2");
        community(bob, "Chess lovers");
        community(bob, "Tea lovers");
        community(bob, "Runners club");
        logIn("13999900041", "secret1", a);
        // the community search, as the group finder's search box opens it
        com.pelmevex.zozo.activity.community.K9_1_SeachComunityActivity s = open(
                com.pelmevex.zozo.activity.community.K9_1_SeachComunityActivity.class,
                new Intent(app(), com.pelmevex.zozo.activity.community.K9_1_SeachComunityActivity.class));
        ListView lv = (ListView) s.findViewById(R.id.listView);
        int all = bob.post("communityz.php", "allcomunity", "lastid", 0).getJSONArray("data").length();
        waitFor("all the communities", () -> rows(lv) == all);
        EditText box = (EditText) lv.findViewById(R.id.editText);
        box.setText("lovers");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the two lovers' communities", () -> rows(lv) == 2);
    }

    private static int rows(ListView lv) {
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }
}
