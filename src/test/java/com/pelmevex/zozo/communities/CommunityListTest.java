package com.pelmevex.zozo.communities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.K9_1_HostSeachBusinessPeopleFragment;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.community.ChangeAccountActivity;
import com.pelmevex.zozo.activity.community.HecommunityActivity;
import com.pelmevex.zozo.activity.community.K9_1_SeachComunityActivity;
import com.pelmevex.zozo.activity.community.L0_CommunityActivity;
import com.pelmevex.zozo.activity.community.L1_ApplyAccountActivity;
import com.pelmevex.zozo.activity.community.L9_CommuTypeSelActivity;
import com.pelmevex.zozo.activity.community.MycommunityActivity;
import com.pelmevex.zozo.activity.community.ScreenRoomActivity;
import com.pelmevex.zozo.activity.community.ShowCreatplaceActivity;
import com.pelmevex.zozo.activity.home.K9_1_HostSeachViewActivity;
import com.pelmevex.zozo.activity.room.SeachRoomActivity;
import com.pelmevex.zozo.activity.util.F_StrangerViewActivity;
import com.pelmevex.zozo.adapter.SectionedBaseAdapter;
import com.pelmevex.zozo.fragment.K9_1_HostTweetFragment;
import com.pelmevex.zozo.fragment.K9_1_SeachComunityFragment;
import com.pelmevex.zozo.fragment.K9_HostSearchGroupFragment;
import com.pelmevex.zozo.groups.GroupTestBase;
import com.pelmevex.zozo.groups.OtherUser;
import com.pelmevex.zozo.manager.CommuTypeMgr;
import com.pelmevex.zozo.model.Community.Post;
import com.pelmevex.zozo.model.Communityroom;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Create a community (a taken name and a sixth community refused), my and someone's communities, edit one, search and filter, posts (with a post's place) and no hits in the global search. */
public class CommunityListTest extends GroupTestBase {

    private static long community(OtherUser owner, String name) throws Exception {
        return community(owner, name, 3);
    }

    private static long community(OtherUser owner, String name, int mode) throws Exception {
        JSONObject r = owner.post("community.php", "crecomm", "roomname", name, "city", 0, "avatar", "",
                "mode", mode, "descr", "about " + name, "jointype", 0, "allread", 0);
        assertEquals(1, r.getInt("status"));
        return r.getLong("roomid");
    }

    /** Taps the title bar's menu action, then the menu's item (R.id.ly_item1..3). */
    static void menu(Activity a, int item) {
        ViewGroup bar = a.findViewById(R.id.title_bar);
        titleAction(bar, null).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        idle();
    }

    /** The type picker (L9_CommuTypeSelActivity) that from started as t: its first type, handed back. */
    private void firstType(Activity from, Intent t) {
        L9_CommuTypeSelActivity sel = open(L9_CommuTypeSelActivity.class, t);
        ListView sub = sel.findViewById(R.id.sublist);
        sub.getAdapter().getView(0, null, sub).performClick();
        titleAction(sel.findViewById(R.id.title_bar), null).performClick();
        shadowOf(from).receiveResult(t, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
    }

    @Test
    public void createACommunityATakenNameRefused() throws Exception {
        long a = server.addUser("13999900011", "secret1", "Ann");
        server.addUser("13999900012", "secret2", "Bob");
        OtherUser bob = new OtherUser(server, "13999900012", "secret2");
        community(bob, "Anglers");
        // the server refuses a second community of that name
        assertEquals(1041, bob.post("community.php", "crecomm", "roomname", "Anglers", "mode", 3).getInt("status"));

        MycommunityActivity mine = myCommunities(logIn("13999900011", "secret1", a));
        menu(mine, R.id.ly_item1);
        Intent it = startedIntent(L1_ApplyAccountActivity.class);
        L1_ApplyAccountActivity apply = open(L1_ApplyAccountActivity.class, it);
        EditText name = apply.findViewById(R.id.namevalue);
        name.setText("Anglers");
        apply.findViewById(R.id.chaxue).performClick();
        waitFor("the answer", () -> "该社群名字已被创建".equals(ShadowToast.getTextOfLatestToast()));
        name.setText("Rowers");
        apply.findViewById(R.id.chaxue).performClick();
        waitFor("the answer", () -> "该社群名称可以使用".equals(ShadowToast.getTextOfLatestToast()));

        fillAndSend(apply);
        waitFor("the community made", apply::isFinishing);

        // back in my communities, first among those I created, its logo on the server
        shadowOf(mine).receiveResult(it, shadowOf(apply).getResultCode(), shadowOf(apply).getResultIntent());
        ListView lv = mine.findViewById(R.id.pinnedListView);
        assertEquals("Rowers", ((Communityroom) sections(lv).getItem(0, 0)).name);
        JSONObject made = bob.post("communityz.php", "communityxq", "roomid",
                ((Communityroom) sections(lv).getItem(0, 0)).roomid).getJSONObject("data");
        assertEquals("Rowers", made.getString("roomname"));
        assertTrue(made.getString("avatar").length() > 5);
        // her first: the no-data view gives way to it
        assertEquals(View.GONE, mine.findViewById(R.id.layout_no_data).getVisibility());
    }

    /** The creation form after the name: a logo from the gallery, cropped; the first type; the first city; sent. */
    private void fillAndSend(L1_ApplyAccountActivity apply) throws Exception {
        apply.findViewById(R.id.logo).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent gallery = shadowOf(apply).getNextStartedActivity();
        File picked = File.createTempFile("logo", ".jpg");
        try (FileOutputStream o = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        shadowOf(apply).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(apply).getNextStartedActivity();
        Files.copy(picked.toPath(), new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath());
        shadowOf(apply).receiveResult(crop, Activity.RESULT_OK, new Intent());
        apply.findViewById(R.id.category).performClick();
        firstType(apply, startedIntent(L9_CommuTypeSelActivity.class));
        apply.findViewById(R.id.cityvalue).performClick();
        clickInDialog("确定");
        titleAction(apply.findViewById(R.id.title_bar), null).performClick();
    }

    @Test
    public void aSixthCommunityIsRefused() throws Exception {
        long a = server.addUser("13999900071", "secret1", "Ann");
        OtherUser annWeb = new OtherUser(server, "13999900071", "secret1");
        for (int i = 1; i <= 5; i++) {
            community(annWeb, "Club " + i);
        }
        MycommunityActivity mine = myCommunities(logIn("13999900071", "secret1", a));
        menu(mine, R.id.ly_item1);
        L1_ApplyAccountActivity apply = open(L1_ApplyAccountActivity.class, startedIntent(L1_ApplyAccountActivity.class));
        ((EditText) apply.findViewById(R.id.namevalue)).setText("Club 6");
        fillAndSend(apply);
        waitFor("the refusal", () -> "可创建社群数量已达到上限".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(apply.isFinishing());
        // still her five (she is logged in on the phone now, so Bob asks)
        server.addUser("13999900072", "secret2", "Bob");
        OtherUser bob = new OtherUser(server, "13999900072", "secret2");
        assertEquals(5, bob.post("communityz.php", "comunitylist", "friendgk", a).getJSONArray("data").length());
    }

    @Test
    public void myCommunitiesThenEditOne() throws Exception {
        long a = server.addUser("13999900021", "secret1", "Ann");
        server.addUser("13999900022", "secret2", "Bob");
        OtherUser bob = new OtherUser(server, "13999900022", "secret2");
        OtherUser annWeb = new OtherUser(server, "13999900021", "secret1");
        annWeb.post("chatroom.php", "joingroup", "roomid", community(bob, "Owl watchers"));
        long mine = community(annWeb, "Knitters");

        MycommunityActivity list = myCommunities(logIn("13999900021", "secret1", a));
        ListView lv = list.findViewById(R.id.pinnedListView);
        waitFor("the created and the joined one", () -> lv.getAdapter() != null && sections(lv).getSectionCount() == 2);
        SectionedBaseAdapter sections = sections(lv);
        assertEquals("Knitters", ((Communityroom) sections.getItem(0, 0)).name);
        assertEquals("Owl watchers", ((Communityroom) sections.getItem(1, 0)).name);

        // mine opens with its information page, whose manage row edits it
        allowEmbeddedActivities();
        sections.getItemView(0, 0, null, lv).performClick();
        L0_CommunityActivity community = started(L0_CommunityActivity.class);
        LocalActivityManager pages = (LocalActivityManager) CommunityTest.field(community, "manager");
        pages.getActivity("D").findViewById(R.id.c11_1_edit_groupguimo_linearlayout).performClick();
        ChangeAccountActivity change = started(ChangeAccountActivity.class);
        EditText name = change.findViewById(R.id.namevalue);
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
    public void someonesCommunities() throws Exception {
        long a = server.addUser("13999900051", "secret1", "Ann");
        server.addUser("13999900052", "secret2", "Quentin");
        OtherUser quentin = new OtherUser(server, "13999900052", "secret2");
        community(quentin, "Birders");
        community(quentin, "Hikers club");

        // Quentin found in the global search's people tab, then his profile's communities
        MainActivity main = logIn("13999900051", "secret1", a);
        K9_1_HostSeachViewActivity search = search(main, 1, "Quentin");
        ListView people = (ListView) fragment(search.getSupportFragmentManager(), K9_1_HostSeachBusinessPeopleFragment.class)
                .getView().findViewById(R.id.listView);
        waitFor("Quentin", () -> rowCount(people) == 1);
        people.getAdapter().getView(people.getHeaderViewsCount(), null, people).performClick();
        started(F_StrangerViewActivity.class).findViewById(R.id.mypublish).performClick();
        HecommunityActivity his = started(HecommunityActivity.class);
        ListView lv = his.findViewById(R.id.pinnedListView);
        waitFor("his two communities", () -> rowCount(lv) == 2);
    }

    @Test
    public void aNewGlobalSearchPagesOnFromItsFirstPage() throws Exception {
        long a = server.addUser("13999900081", "secret1", "Ann");
        for (int i = 0; i < 41; i++) {
            server.addUser(String.format("139999009%02d", i), "x", "Zed" + i);
        }
        K9_1_HostSeachViewActivity search = search(logIn("13999900081", "secret1", a), 1, "Zed");
        K9_1_HostSeachBusinessPeopleFragment people = fragment(search.getSupportFragmentManager(), K9_1_HostSeachBusinessPeopleFragment.class);
        ListView lv = people.getView().findViewById(R.id.listView);
        for (int round = 0; round < 2; round++) {
            waitFor("page 1", () -> rowCount(lv) == 20);
            // scrolled to the footer (index 20): the next page is page 2, also after a new search
            scrollToEnd(people, lv, 21);
            waitFor("page 2", () -> rowCount(lv) == 40);
            ((EditText) search.findViewById(R.id.editText)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
    }

    @Test
    public void theGroupsTabAddsItsNextPageBelowTheFirst() throws Exception {
        long a = server.addUser("13999900111", "secret1", "Ann");
        for (int k = 0; k < 3; k++) { // ten groups at most per creator
            server.addUser("1399990012" + k, "x", "Owner" + k);
            OtherUser owner = new OtherUser(server, "1399990012" + k, "x");
            for (int i = 0; i < 7; i++) roomOf(owner, "Knit" + k + i, 0);
        }
        K9_1_HostSeachViewActivity search = search(logIn("13999900111", "secret1", a), 3, "Knit");
        K9_HostSearchGroupFragment groups = fragment(search.getSupportFragmentManager(), K9_HostSearchGroupFragment.class);
        ListView lv = groups.getView().findViewById(R.id.userListView);
        waitFor("page 1", () -> rowCount(lv) == 20);
        scrollToEnd(groups, lv, 21); // the footer (index 20) in view
        waitFor("page 2 below page 1", () -> rowCount(lv) == 21);
    }

    @Test
    public void theCommunitiesTabAddsItsNextPageBelowTheFirst() throws Exception {
        long a = server.addUser("13999900131", "secret1", "Ann");
        for (int k = 0; k < 5; k++) { // five communities at most per creator
            server.addUser("1399990014" + k, "x", "Owner" + k);
            OtherUser owner = new OtherUser(server, "1399990014" + k, "x");
            for (int i = 0; i < 5; i++) community(owner, "Choir" + k + i);
        }
        K9_1_HostSeachViewActivity search = search(logIn("13999900131", "secret1", a), 4, "Choir");
        K9_1_SeachComunityFragment comms = fragment(search.getSupportFragmentManager(), K9_1_SeachComunityFragment.class);
        ListView lv = comms.getView().findViewById(R.id.listView);
        waitFor("page 1", () -> rowCount(lv) == 20);
        scrollToEnd(comms, lv, 21); // the footer (index 20) in view
        waitFor("page 2 below page 1", () -> rowCount(lv) == 25);
    }

    @Test
    public void aGlobalSearchWithNoHitsSaysSo() throws Exception {
        long a = server.addUser("13999900031", "secret1", "Ann");
        MainActivity main = logIn("13999900031", "secret1", a);
        K9_1_HostSeachViewActivity search = search(main, 3, "nothing like this");
        K9_HostSearchGroupFragment groups = fragment(search.getSupportFragmentManager(), K9_HostSearchGroupFragment.class);
        assertNotNull(groups);
        View none = groups.getView().findViewById(R.id.layout_no_data);
        waitFor("the no-result view", () -> none.getVisibility() == View.VISIBLE);
    }

    @Test
    public void theGlobalSearchFindsPosts() throws Exception {
        long a = server.addUser("13999900061", "secret1", "Ann");
        server.addUser("13999900062", "secret2", "Bob");
        OtherUser bob = new OtherUser(server, "13999900062", "secret2");
        assertEquals(1, bob.post("roomdiscu.php", "crediscuz", "content", "fresh bread today", "gchang", 1,
                "mode", 0, "locahost", "Shanghai,Nanjing Road", "latitude", 31.23, "longitude", 121.47).getInt("status"));
        // a post in a group Ann is not in stays out of her search
        long club = community(bob, "Bakers");
        assertEquals(1, bob.post("roomdiscu.php", "crediscuz", "roomid", club, "content", "bread for members",
                "mode", 0).getInt("status"));

        K9_1_HostSeachViewActivity search = search(logIn("13999900061", "secret1", a), 0, "bread");
        ListView lv = (ListView) fragment(search.getSupportFragmentManager(), K9_1_HostTweetFragment.class).getView().findViewById(R.id.listView);
        waitFor("the post found", () -> rowCount(lv) == 1);
        assertTrue(((Post) lv.getAdapter().getItem(lv.getHeaderViewsCount())).content.contains("fresh bread today"));
        // the post's place opens on the map screen
        lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.placeli).performClick();
        assertEquals(31.23, startedIntent(ShowCreatplaceActivity.class).getDoubleExtra("latitude", 0), 0.001);
    }

    @Test
    public void searchAndFilterCommunities() throws Exception {
        long a = server.addUser("13999900041", "secret1", "Ann");
        server.addUser("13999900042", "secret2", "Bob");
        OtherUser bob = new OtherUser(server, "13999900042", "secret2");
        MainActivity main = logIn("13999900041", "secret1", a);
        CommuTypeMgr types = CommuTypeMgr.instance(app());
        List<CommuTypeMgr.CommuTypeMapIndex> first = types.secondLevelMap.get(types.firstLevelArray.get(0));
        community(bob, "Chess lovers", first.get(0).sid);
        community(bob, "Tea lovers", first.get(1).sid);
        community(bob, "Runners club", first.get(0).sid);

        // the discover tab's group finder, its community search
        main.findViewById(R.id.tab_func).performClick();
        idle();
        main.findViewById(R.id.func_searchgroup).performClick();
        started(SeachRoomActivity.class).findViewById(R.id.search).performClick();
        K9_1_SeachComunityActivity s = started(K9_1_SeachComunityActivity.class);
        ListView lv = s.findViewById(R.id.listView);
        int all = bob.post("communityz.php", "allcomunity", "lastid", 0).getJSONArray("data").length();
        waitFor("all the communities", () -> rowCount(lv) == all);
        EditText box = lv.findViewById(R.id.editText);
        box.setText("lovers");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the two lovers' communities", () -> rowCount(lv) == 2);
        // the filter screen left with back answers nothing, and the search stays
        menu(s, R.id.ly_item1);
        shadowOf(s).receiveResult(startedIntent(ScreenRoomActivity.class), Activity.RESULT_CANCELED, null);
        assertEquals(2, rowCount(lv));

        // filtered by the first type: the filter screen and its type picker answer back
        menu(s, R.id.ly_item1);
        Intent f = startedIntent(ScreenRoomActivity.class);
        ScreenRoomActivity filter = open(ScreenRoomActivity.class, f);
        filter.findViewById(R.id.category).performClick();
        firstType(filter, startedIntent(L9_CommuTypeSelActivity.class));
        titleAction(filter.findViewById(R.id.title_bar), null).performClick();
        shadowOf(s).receiveResult(f, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        waitFor("the chess lovers alone", () -> rowCount(lv) == 1
                && "Chess lovers".equals(((Communityroom) lv.getAdapter().getItem(lv.getHeaderViewsCount())).name));
    }

    @Test
    public void myCommunitiesStayShownWhileARefreshIsPending() throws Exception {
        long a = server.addUser("13999900151", "secret1", "Ann");
        community(new OtherUser(server, "13999900151", "secret1"), "Potters");
        MycommunityActivity mine = myCommunities(logIn("13999900151", "secret1", a));
        ListView lv = mine.findViewById(R.id.pinnedListView);
        waitFor("my community", () -> lv.getAdapter() != null && sections(lv).getSectionCount() == 1);
        mine.onRefresh();
        // until the answer comes, the list keeps the rows it shows
        assertEquals(1, sections(lv).getSectionCount());
        assertEquals("Potters", ((Communityroom) sections(lv).getItem(0, 0)).name);
    }

    @Test
    public void aCommunityMadeBeforeMyListCameIsShown() throws Exception {
        long a = server.addUser("13999900161", "secret1", "Ann");
        MainActivity main = logIn("13999900161", "secret1", a);
        new OtherUser(server, "13999900161", "secret1"); // a login elsewhere: her list is refused
        MycommunityActivity mine = myCommunities(main);
        waitForAnswers();
        menu(mine, R.id.ly_item1);
        Communityroom made = new Communityroom();
        made.name = "Weavers";
        shadowOf(mine).receiveResult(startedIntent(L1_ApplyAccountActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("comunity", made));
        assertEquals("Weavers", ((Communityroom) sections(mine.findViewById(R.id.pinnedListView)).getItem(0, 0)).name);
    }
}
