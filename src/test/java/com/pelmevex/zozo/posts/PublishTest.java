package com.pelmevex.zozo.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;

import com.pelmevex.zozo.AppTestBase;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.E0_TweetActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.SearchQureyLocationSendTweetActivity;
import com.pelmevex.zozo.activity.community.L0_CommunityActivity;
import com.pelmevex.zozo.activity.room.C11_TweetSendActivity;
import com.pelmevex.zozo.activity.room.SendTweetlinkMenActivity;
import com.pelmevex.zozo.activity.room.TweetWhoSeeActivity;
import com.pelmevex.zozo.common.photopick.ImageInfo;
import com.pelmevex.zozo.common.photopick.PhotoPickActivity;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.model.Login;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import android.graphics.Bitmap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Publishing a post (text, pictures, a place, who may see it) from the square's publish button. */
public class PublishTest extends AppTestBase {

    private static void type(Activity a, String text) {
        ((EditText) a.findViewById(R.id.enter_content)).setText(text);
    }

    /** Sends, then hands the send screen's result back to the feed as Android would. */
    private void sendAndReturn(C11_TweetSendActivity send, E0_TweetActivity feed) {
        shadowOf(send).clickMenuItem(R.id.action_add);
        waitFor("the post to be sent", send::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        shadowOf(feed).receiveResult(new Intent(feed, C11_TweetSendActivity.class), Activity.RESULT_OK,
                shadowOf(send).getResultIntent());
    }

    @Test
    public void textPostAppearsOnTheSquare() throws Exception {
        E0_TweetActivity feed = openSquare(loggedIn("13900000200"));
        ListView list = feed.findViewById(R.id.listView);
        C11_TweetSendActivity send = openPublish(feed);
        type(send, "my first words");
        sendAndReturn(send, feed);
        waitFor("the new post on the square", () -> rowCount(list) > 0
                && FeedTest.row(list, 0).content.contains("my first words"));
        assertEquals(Login.instance().globalkey, FeedTest.row(list, 0).globalkey);
    }

    @Test
    public void picturePostUploadsThePictureFirst() throws Exception {
        E0_TweetActivity feed = openSquare(loggedIn("13900000201"));
        ListView list = feed.findViewById(R.id.listView);
        C11_TweetSendActivity send = openPublish(feed);
        File jpg = new File(send.getCacheDir(), "pic1.jpg");
        try (FileOutputStream o = new FileOutputStream(jpg)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        shadowOf(send).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA);
        send.findViewById(R.id.cameraRe).performClick();
        Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
        assertEquals(PhotoPickActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<ImageInfo> chosen = new ArrayList<>();
        chosen.add(new ImageInfo("file://" + jpg.getAbsolutePath()));
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", chosen));
        type(send, "with a picture");
        sendAndReturn(send, feed);

        waitFor("the picture post on the square", () -> rowCount(list) > 0
                && FeedTest.row(list, 0).content.contains("with a picture"));
        assertEquals(1, FeedTest.row(list, 0).pics.size());
        String url = FeedTest.row(list, 0).pics.get(0);
        String name = url.substring(url.lastIndexOf('/') + 1);
        assertTrue(Files.isRegularFile(server.getDataDir().resolve("resource/room/" + name)));
    }

    /** A member publishes from a community's posts page; the community screen hands the result to the page. */
    @Test
    public void aPostFromACommunitysPostsPage() throws Exception {
        OtherUser ann = OtherUser.register(server, "13900000207", "Ann");
        long roomid = ann.call("jxapi/community.php", "type", "crecomm", "roomname", "Writers", "city", 0,
                "avatar", "", "mode", 3, "descr", "words", "jointype", 0, "allread", 0).getLong("roomid");
        MainActivity main = loggedIn("13900000207", OtherUser.PASSWORD, ann.gk);
        waitFor("the community from the login", () -> MsgMgr.instance(main).queryAChatRoom(roomid) != null);
        L0_CommunityActivity community = openMyCommunity(main);
        Activity posts = embeddedPage(community, "A");

        posts.findViewById(R.id.toolbar_comment).performClick();
        Intent write = shadowOf(community).getNextStartedActivityForResult().intent;
        C11_TweetSendActivity send = open(C11_TweetSendActivity.class, write);
        type(send, "for the writers");
        shadowOf(send).clickMenuItem(R.id.action_add);
        waitFor("the post to be sent", send::isFinishing);
        shadowOf(community).receiveResult(write, Activity.RESULT_OK, shadowOf(send).getResultIntent());
        ListView list = posts.findViewById(R.id.listView);
        waitFor("the post on the community's page", () -> rowCount(list) > 0
                && FeedTest.row(list, 0).content.contains("for the writers"));
        assertEquals(roomid, FeedTest.row(list, 0).roomid);
    }

    @Test
    public void anEmptyPostCannotBeSent() throws Exception {
        E0_TweetActivity feed = openSquare(loggedIn("13900000202"));
        C11_TweetSendActivity send = openPublish(feed);
        type(send, "   ");
        idle();
        assertFalse(shadowOf(send).getOptionsMenu().findItem(R.id.action_add).isEnabled());
        JSONObject r = OtherUser.of(server, Login.instance().globalkey, Login.instance().websession)
                .call("jxapi/roomdiscu.php", "type", "crediscuz", "content", " ", "url", "", "roomid", 0,
                        "mode", 0, "gchang", 1);
        assertEquals(0, r.getInt("status"));
    }

    @Test
    public void aPostOnlyForAFriendPickedOnTheWhoMaySeeScreen() throws Exception {
        OtherUser bob = OtherUser.register(server, "13900000205", "Bob");
        OtherUser eve = OtherUser.register(server, "13900000206", "Eve");
        OtherUser ann = OtherUser.register(server, "13900000204", "Ann");
        ann.befriend(bob);
        // the picker marks a pick only while the app holds some group's members: Ann has a group
        ann.call("jxapi/chatroom.php", "type", "createroom", "roomname", "Ann's", "roomtype", 0, "jointype", 0,
                "maxnum", 50, "class", 8);
        MainActivity main = loggedIn("13900000204", OtherUser.PASSWORD, ann.gk);
        waitFor("Bob among Ann's friends", () -> MsgMgr.instance(main).queryAContact(bob.gk) != null
                && MsgMgr.instance(main).queryAContact(bob.gk).getRealCType() == 2);
        E0_TweetActivity feed = openSquare(main);
        ListView list = feed.findViewById(R.id.listView);
        C11_TweetSendActivity send = openPublish(feed);

        send.findViewById(R.id.whoseeRe).performClick();
        Intent ask = shadowOf(send).getNextStartedActivityForResult().intent;
        TweetWhoSeeActivity who = open(TweetWhoSeeActivity.class, ask);
        who.findViewById(R.id.onlyfriendre).performClick();
        Intent pick = shadowOf(who).getNextStartedActivityForResult().intent;
        SendTweetlinkMenActivity men = open(SendTweetlinkMenActivity.class, pick);
        ListView friends = men.findViewById(R.id.contact_list);
        for (int i = 0; i < friends.getAdapter().getCount(); i++) {
            View row = friends.getAdapter().getView(i, null, friends);
            if (findText(row, "Bob") != null) {
                ((CheckBox) row.findViewById(R.id.departCheckBox)).setChecked(true);
            }
        }
        shadowOf(men).clickMenuItem(R.id.b11_allsigin);
        shadowOf(who).receiveResult(pick, Activity.RESULT_OK, shadowOf(men).getResultIntent());
        assertEquals("Bob", ((TextView) who.findViewById(R.id.zhidingTe)).getText().toString());
        titleAction(who.findViewById(R.id.title_bar), null).performClick();
        shadowOf(send).receiveResult(ask, Activity.RESULT_OK, shadowOf(who).getResultIntent());

        type(send, "for Bob only");
        sendAndReturn(send, feed);
        waitFor("the post on the square", () -> rowCount(list) > 0
                && FeedTest.row(list, 0).content.contains("for Bob only"));
        long did = FeedTest.row(list, 0).did;
        assertEquals(1, bob.call("jxapi/roomdiscuz.php", "type", "disxq", "did", did).getInt("status"));
        assertEquals(0, eve.call("jxapi/roomdiscuz.php", "type", "disxq", "did", did).getInt("status"));
    }

    @Test
    public void aPostForMyEyesOnlyIsChosenOnTheWhoMaySeeScreen() throws Exception {
        OtherUser bob = OtherUser.register(server, "13900000209", "Bob");
        E0_TweetActivity feed = openSquare(loggedIn("13900000208"));
        ListView list = feed.findViewById(R.id.listView);
        C11_TweetSendActivity send = openPublish(feed);

        send.findViewById(R.id.whoseeRe).performClick();
        Intent ask = shadowOf(send).getNextStartedActivityForResult().intent;
        TweetWhoSeeActivity who = open(TweetWhoSeeActivity.class, ask);
        ((CheckBox) who.findViewById(R.id.moche)).setChecked(true);
        titleAction(who.findViewById(R.id.title_bar), null).performClick();
        assertEquals(6, shadowOf(who).getResultIntent().getIntExtra("mode", 0));
        shadowOf(send).receiveResult(ask, Activity.RESULT_OK, shadowOf(who).getResultIntent());

        type(send, "only for me");
        sendAndReturn(send, feed);
        waitFor("the post on my square", () -> rowCount(list) > 0
                && FeedTest.row(list, 0).content.contains("only for me"));
        long did = FeedTest.row(list, 0).did;
        assertEquals(0, bob.call("jxapi/roomdiscuz.php", "type", "disxq", "did", did).getInt("status"));
    }

    @Test
    public void aPhoneWithoutWifiOnMobileDataCanPickAPlace() throws Exception {
        C11_TweetSendActivity send = openPublish(openSquare(loggedIn("13900000210")));
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        send.findViewById(R.id.b11_creatclockmen_relativelayout3).performClick();
        Intent i = shadowOf(send).getNextStartedActivityForResult().intent;
        assertEquals(SearchQureyLocationSendTweetActivity.class.getName(), i.getComponent().getClassName());
    }

    @Test
    public void aPlaceChosenNearbyGoesWithThePost() throws Exception {
        E0_TweetActivity feed = openSquare(loggedIn("13900000203"));
        ListView list = feed.findViewById(R.id.listView);
        C11_TweetSendActivity send = openPublish(feed);
        send.findViewById(R.id.b11_creatclockmen_relativelayout3).performClick();
        Intent i = shadowOf(send).getNextStartedActivityForResult().intent;
        assertEquals(SearchQureyLocationSendTweetActivity.class.getName(), i.getComponent().getClassName());
        SearchQureyLocationSendTweetActivity where = Robolectric.buildActivity(
                SearchQureyLocationSendTweetActivity.class, i).setup().get();
        // The map's my-location layer (native) would start the fix; it is handed over as the SDK does.
        where.activate(l -> { });
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(30.2430);
        fix.setLongitude(120.1502);
        fix.setErrorCode(0);
        where.onLocationChanged(fix);
        ListView places = where.findViewById(R.id.poilist);
        // Within the 500 m the publisher asks for: one place, between the city header and the footer.
        waitFor("the nearby places", () -> places.getAdapter().getCount() == 3);
        places.performItemClick(places.getAdapter().getView(1, null, places), 1, 1);
        shadowOf(where).clickMenuItem(R.id.submit);
        assertTrue(where.isFinishing());
        shadowOf(send).receiveResult(i, shadowOf(where).getResultCode(), shadowOf(where).getResultIntent());
        assertEquals("浙江省 杭州市西湖",
                ((TextView) send.findViewById(R.id.b11_creatclockmen_textview)).getText().toString());

        type(send, "by the lake");
        sendAndReturn(send, feed);
        waitFor("the post on the square", () -> rowCount(list) > 0
                && FeedTest.row(list, 0).content.contains("by the lake"));
        assertEquals("浙江省 杭州市西湖", FeedTest.row(list, 0).locahost);
        assertEquals(30.2431, FeedTest.row(list, 0).latitude, 1e-6);
        assertEquals(120.15, FeedTest.row(list, 0).longitude, 1e-6);
    }

    /** The emoji pages shown before the screen turns are there again after it, and still type. */
    @Test
    public void theEmojiPagesSurviveTurningTheScreen() throws Exception {
        E0_TweetActivity feed = openSquare(loggedIn("13900000211"));
        feed.getSupportActionBar().getCustomView().findViewById(R.id.rl_titlebar_righttext).performClick();
        ActivityController<C11_TweetSendActivity> c = Robolectric.buildActivity(C11_TweetSendActivity.class,
                startedIntent(C11_TweetSendActivity.class)).setup();
        c.get().findViewById(R.id.enter_emoji_btn).performClick();
        idle();
        c.recreate();
        C11_TweetSendActivity send = c.get();
        send.findViewById(R.id.enter_emoji_btn).performClick();
        idle();
        ViewPager pager = send.findViewById(R.id.enter_emoji_pager);
        GridView grid = pager.getChildAt(0).findViewById(R.id.gridView);
        assertEquals(21, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).performClick();
        assertFalse(((EditText) send.findViewById(R.id.enter_content)).getText().toString().isEmpty());
        c.pause().stop().destroy();
    }
}
