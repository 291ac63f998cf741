package com.pelmevex.zozo.posts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pelmevex.zozo.AppTestBase;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.room.C11_TweetSendActivity;
import com.pelmevex.zozo.activity.room.TweetWhoSeeActivity;
import com.pelmevex.zozo.model.Login;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The rules the post jobs rest on: who may read a post, who may delete it, likes, moderation. */
public class PostRulesTest extends AppTestBase {

    private static boolean contains(JSONArray rows, long did) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getLong("did") == did) {
                return true;
            }
        }
        return false;
    }

    private static JSONArray square(OtherUser u) throws Exception {
        return u.call("jxapi/roomdiscuz.php", "type", "fetchtweetsnew", "mode", 0, "lastid", 0, "roomid", 0)
                .getJSONArray("data");
    }

    @Test
    public void aPostForMyEyesOnlyIsChosenOnTheSendScreenAndHiddenFromOthers() throws Exception {
        OtherUser bob = OtherUser.register(server, "13900000901", "Bob");
        MainActivity main = loggedIn("13900000900");
        C11_TweetSendActivity send = openPublish(openSquare(main));

        send.findViewById(R.id.whoseeRe).performClick();
        Intent ask = shadowOf(send).getNextStartedActivityForResult().intent;
        TweetWhoSeeActivity who = open(TweetWhoSeeActivity.class, ask);
        ((CheckBox) who.findViewById(R.id.moche)).setChecked(true);
        titleAction(who.findViewById(R.id.title_bar), null).performClick();
        assertEquals(6, shadowOf(who).getResultIntent().getIntExtra("mode", 0));
        shadowOf(send).receiveResult(ask, Activity.RESULT_OK, shadowOf(who).getResultIntent());

        ((EditText) send.findViewById(R.id.enter_content)).setText("only for me");
        shadowOf(send).clickMenuItem(R.id.action_add);
        waitFor("the post to be sent", send::isFinishing);
        OtherUser me = OtherUser.of(server, Login.instance().globalkey, Login.instance().websession);
        long did = square(me).getJSONObject(0).getLong("did");
        assertEquals("only for me", square(me).getJSONObject(0).getString("content"));
        assertEquals(false, contains(square(bob), did));
        assertEquals(0, bob.call("jxapi/roomdiscuz.php", "type", "disxq", "did", did).getInt("status"));
    }

    @Test
    public void friendsOnlyPostsAndTheFriendsCircle() throws Exception {
        OtherUser ann = OtherUser.register(server, "13900000911", "Ann");
        OtherUser bob = OtherUser.register(server, "13900000912", "Bob");
        OtherUser eve = OtherUser.register(server, "13900000913", "Eve");
        ann.befriend(bob);
        long did = ann.call("jxapi/roomdiscu.php", "type", "crediscuz", "content", "friends only", "url", "",
                "roomid", 0, "mode", 0, "gchang", 1, "pyquan", 1, "readmode", 2).getJSONObject("data").getLong("did");
        assertEquals(true, contains(square(bob), did));
        assertEquals(false, contains(square(eve), did));
        // Eve names Ann in her friends list, but the circle only shows real friends.
        JSONArray circle = eve.call("jxapi/roomdiscuz.php", "type", "fetchtweetsnew", "mode", 1,
                "friendgk", eve.gk + "," + ann.gk, "lastid", 0, "roomid", 0).getJSONArray("data");
        assertEquals(false, contains(circle, did));
    }

    @Test
    public void onlyTheAuthorDeletesAndALikeCanBeTakenBack() throws Exception {
        OtherUser ann = OtherUser.register(server, "13900000921", "Ann");
        OtherUser bob = OtherUser.register(server, "13900000922", "Bob");
        long did = ann.post("mine to delete");
        assertEquals(404, bob.call("jxapi/roomdiscu.php", "type", "deldiscuz", "did", did).getInt("status"));

        bob.call("jxapi/roomdiscu.php", "type", "clicklike", "did", did, "cid", 1, "roomid", 0);
        bob.call("jxapi/roomdiscu.php", "type", "clicklike", "did", did, "cid", 1, "roomid", 0);
        JSONObject post = bob.call("jxapi/roomdiscuz.php", "type", "disxq", "did", did).getJSONArray("data").getJSONObject(0);
        assertEquals(1, post.getInt("likenum"));
        assertEquals(1, post.getInt("cid"));
        bob.call("jxapi/roomdiscu.php", "type", "clicklike", "did", did, "cid", 0, "roomid", 0);
        post = bob.call("jxapi/roomdiscuz.php", "type", "disxq", "did", did).getJSONArray("data").getJSONObject(0);
        assertEquals(0, post.getInt("likenum"));

        JSONObject c = bob.call("jxapi/roomdiscu.php", "type", "applydis", "did", did, "content", "bye", "roomid", 0);
        long aid = c.getJSONObject("data").getLong("aid");
        assertEquals(0, bob.call("jxapi/roomdiscu.php", "type", "applydis", "did", did, "content", " ", "roomid", 0)
                .getInt("status"));
        // The post's author may remove a comment on it.
        assertEquals(1, ann.call("jxapi/roomdiscu.php", "type", "delapply", "did", did, "aid", aid, "roomid", 0)
                .getInt("status"));
        assertEquals(1, ann.call("jxapi/roomdiscu.php", "type", "deldiscuz", "did", did).getInt("status"));
        assertEquals(0, bob.call("jxapi/roomdiscuz.php", "type", "disxq", "did", did).getInt("status"));
    }

    @Test
    public void moderationListsUnreviewedSquarePostsAndARefusalRemovesOne() throws Exception {
        OtherUser ann = OtherUser.register(server, "13900000931", "Ann");
        OtherUser mod = OtherUser.register(server, "13900000932", "Mod");
        server.setRole(mod.gk, 2);
        long kept = ann.post("to be passed");
        long refused = ann.post("to be refused");
        assertEquals(404, ann.call("jxapi/roomdiscu.php", "type", "tweetshenhe", "did", refused, "mode", 1)
                .getInt("status"));
        JSONArray pending = mod.call("jxapi/roomdiscuz.php", "type", "fetchtweetsnew", "mode", 0, "flag", 1,
                "lastid", 0, "roomid", 0).getJSONArray("data");
        assertEquals(true, contains(pending, kept) && contains(pending, refused));
        mod.call("jxapi/roomdiscu.php", "type", "tweetshenhe", "did", kept, "mode", 1);
        mod.call("jxapi/roomdiscu.php", "type", "tweetshenhe", "did", refused, "mode", 0);
        pending = mod.call("jxapi/roomdiscuz.php", "type", "fetchtweetsnew", "mode", 0, "flag", 1,
                "lastid", 0, "roomid", 0).getJSONArray("data");
        assertEquals(false, contains(pending, kept) || contains(pending, refused));
        assertEquals(true, contains(square(mod), kept));
        assertEquals(false, contains(square(mod), refused));
    }

    @Test
    public void aRoomsPostsAreForItsMembersAndItsCreatorPinsThem() throws Exception {
        OtherUser ann = OtherUser.register(server, "13900000941", "Ann");
        OtherUser bob = OtherUser.register(server, "13900000942", "Bob");
        long roomid = ann.call("jxapi/chatroom.php", "type", "createroom", "roomname", "posts room " + ann.gk,
                "roomtype", 1, "jointype", 0, "maxnum", 50).getLong("data");
        long did = ann.call("jxapi/roomdiscu.php", "type", "crediscuz", "content", "for the room", "url", "",
                "roomid", roomid, "mode", 0).getJSONObject("data").getLong("did");
        assertEquals(404, bob.call("jxapi/roomdiscu.php", "type", "crediscuz", "content", "let me in", "url", "",
                "roomid", roomid, "mode", 0).getInt("status"));
        JSONArray forBob = bob.call("jxapi/roomdiscuz.php", "type", "fetchtweetsnew", "mode", 2, "lastid", 0,
                "roomid", roomid).getJSONArray("data");
        assertEquals(0, forBob.length());
        assertEquals(false, contains(square(bob), did));

        assertEquals(1, ann.call("jxapi/roomdiscu.php", "type", "topdiscuz", "did", did, "mode", 1, "roomid", roomid)
                .getInt("status"));
        JSONObject room = ann.call("jxapi/roomdiscuz.php", "type", "fetchroomtweets", "lastid", 0, "mode", 0,
                "roomid", roomid);
        assertEquals(did, room.getJSONArray("top").getJSONObject(0).getLong("did"));
        assertEquals(did, room.getJSONArray("data").getJSONObject(0).getLong("did"));
    }
}
