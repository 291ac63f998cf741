package com.pelmevex.zozo.communities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.LocalActivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.community.L0_CommunityActivity;
import com.pelmevex.zozo.activity.community.L0_MemberActivity;
import com.pelmevex.zozo.activity.community.L0_TweetActivity;
import com.pelmevex.zozo.activity.community.L2_RoomChatActivity;
import com.pelmevex.zozo.activity.home.K9_1_HostSeachViewActivity;
import com.pelmevex.zozo.activity.room.C11_1_1_GroupInformationActivity;
import com.pelmevex.zozo.activity.room.C11_AdditionalinformationActivity;
import com.pelmevex.zozo.fragment.K9_1_SeachComunityFragment;
import com.pelmevex.zozo.groups.GroupTestBase;
import com.pelmevex.zozo.groups.OtherUser;
import com.pelmevex.zozo.model.Community.Post;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import zozostub.ChatPeer;

/** Find a community in the global search, open it with its four pages, join it and chat. */
public class CommunityTest extends GroupTestBase {

    @Test
    public void findOpenAndJoinACommunity() throws Exception {
        long a = server.addUser("13999900001", "secret1", "Ann");
        long b = server.addUser("13999900002", "secret2", "Bob");
        OtherUser bob = new OtherUser(server, "13999900002", "secret2");
        JSONObject made = bob.post("community.php", "crecomm", "roomname", "Gardeners", "city", 0, "avatar", "",
                "mode", 3, "descr", "we grow things", "jointype", 0, "allread", 0);
        assertEquals(1, made.getInt("status"));
        long roomid = made.getLong("roomid");
        assertEquals(1, bob.post("roomdiscu.php", "crediscuz", "roomid", roomid, "content", "first harvest",
                "mode", 0).getInt("status"));

        L0_CommunityActivity community = findAndOpen(logIn("13999900001", "secret1", a), "Garden");
        // the community screen with its four embedded pages: posts, chat, members, information
        ViewPager pager = community.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        LocalActivityManager pages = (LocalActivityManager) field(community, "manager");
        L0_TweetActivity posts = (L0_TweetActivity) pages.getActivity("A");
        L2_RoomChatActivity chat = (L2_RoomChatActivity) pages.getActivity("B");
        assertTrue(pages.getActivity("C") instanceof L0_MemberActivity);
        assertTrue(pages.getActivity("D") instanceof C11_1_1_GroupInformationActivity);

        // not a member yet: the chat page is locked and offers to join
        pager.setCurrentItem(1);
        idle();
        assertEquals(View.GONE, chat.findViewById(R.id.zz_layout_bottom).getVisibility());
        chat.findViewById(R.id.toolbar_apply).performClick();
        waitFor("the community here", () -> msgMgr().queryAChatRoom(roomid) != null);
        assertEquals(12, msgMgr().queryAChatRoom(roomid).getType());
        waitFor("the chat page unlocked", () -> chat.findViewById(R.id.zz_layout_bottom).getVisibility() == View.VISIBLE);
        assertEquals(2, bob.post("chatroomz.php", "fetchmembers", "roomid", roomid, "page", 1).getJSONArray("data").length());

        // the posts page now lists Bob's post
        ListView pl = posts.findViewById(R.id.listView);
        waitFor("the community's post", () -> rowCount(pl) > 0);
        assertTrue(((Post) pl.getAdapter().getItem(pl.getHeaderViewsCount())).content.contains("first harvest"));

        // and Ann chats in it
        ChatPeer bobOnline = peer(b, "secret2");
        ((EditText) chat.findViewById(R.id.message_text)).setText("hello gardeners");
        chat.findViewById(R.id.send_message_btn).performClick();
        waitFor("Bob to get the community text", () -> bobOnline.received().stream()
                .anyMatch(m -> m.type == 'n' && m.to == roomid && m.from == a && m.body.endsWith("hello gardeners")));
    }

    /** The global search's communities tab: searches text and opens the first community found. */
    private L0_CommunityActivity findAndOpen(MainActivity main, String text) {
        K9_1_HostSeachViewActivity search = search(main, 4, text);
        K9_1_SeachComunityFragment comms = fragment(search.getSupportFragmentManager(), K9_1_SeachComunityFragment.class);
        assertNotNull(comms);
        ListView lv = comms.getView().findViewById(R.id.listView);
        waitFor("the community found", () -> rowCount(lv) > 0);
        lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).performClick();
        allowEmbeddedActivities();
        return started(L0_CommunityActivity.class);
    }

    @Test
    public void aCommunityThatWantsApprovalTakesAnApplication() throws Exception {
        long a = server.addUser("13999900003", "secret1", "Ann");
        long b = server.addUser("13999900004", "secret2", "Bob");
        OtherUser bob = new OtherUser(server, "13999900004", "secret2");
        long roomid = bob.post("community.php", "crecomm", "roomname", "Beekeepers", "city", 0, "avatar", "",
                "mode", 3, "descr", "bees", "jointype", 1, "allread", 0).getLong("roomid");

        L0_CommunityActivity community = findAndOpen(logIn("13999900003", "secret1", a), "Beekeep");
        ChatPeer bobOnline = peer(b, "secret2");
        ((ViewPager) community.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        // the page hands its screens to the community screen, as the embedded activity's parent
        L2_RoomChatActivity chat = (L2_RoomChatActivity) embeddedPage(community, "B");
        chat.findViewById(R.id.toolbar_apply).performClick();
        C11_AdditionalinformationActivity note = started(C11_AdditionalinformationActivity.class);
        ((EditText) note.findViewById(R.id.g11_announcement_et)).setText("I keep bees");
        note.onOptionsItemSelected(new RoboMenuItem(R.id.b11_allsigin));
        waitFor("Bob's notice of the application", () -> bobOnline.received().stream()
                .anyMatch(m -> m.type == 'M' && m.to == b && m.body.startsWith("s{") && m.body.contains("I keep bees")));
        assertTrue(note.isFinishing());
        // Ann is not in until Bob agrees to the application she made
        assertEquals(1, bob.post("chatroomz.php", "fetchmembers", "roomid", roomid, "page", 1).getJSONArray("data").length());
        assertEquals(1, bob.post("chatroom.php", "answerapply", "roomid", roomid, "friendgk", a, "mode", 1).getInt("status"));
    }

    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void thePermissionPromptsComeOneAfterAnother() throws Exception {
        long a = server.addUser("13999900005", "secret1", "Ann");
        new OtherUser(server, "13999900005", "secret1").post("community.php", "crecomm", "roomname", "Askers",
                "city", 0, "avatar", "", "mode", 3, "descr", "asks", "jointype", 0, "allread", 0);
        L0_CommunityActivity community = openMyCommunity(logIn("13999900005", "secret1", a));
        org.robolectric.shadows.ShadowActivity asked = org.robolectric.Shadows.shadowOf(community);
        // storage and audio first; each refusal brings the next prompt: camera, then the place
        assertEquals(300, asked.getLastRequestedPermission().requestCode);
        refuse(community, 300, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO);
        assertEquals(100, asked.getLastRequestedPermission().requestCode);
        refuse(community, 100, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        assertEquals(200, asked.getLastRequestedPermission().requestCode);
    }

    /** The system's answer to the permission request pending on a: each permission refused. */
    private static void refuse(android.app.Activity a, int requestCode, String... permissions) {
        int[] results = new int[permissions.length];
        java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
        android.content.Intent answer = new android.content.Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(android.app.Activity.class, a, "dispatchActivityResult",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "@android:requestPermissions:"),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, requestCode),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, android.app.Activity.RESULT_OK),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.content.Intent.class, answer),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "test"));
    }
}
