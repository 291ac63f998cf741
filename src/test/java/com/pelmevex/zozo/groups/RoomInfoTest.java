package com.pelmevex.zozo.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.room.C11_1_1_1_GroupEditNoticActivity;
import com.pelmevex.zozo.activity.room.C11_1_1_1_GroupEditPhotoActivity;
import com.pelmevex.zozo.activity.room.C11_1_1_1_GroupNoticeDetail;
import com.pelmevex.zozo.activity.room.C11_1_1_1_GroupPhotoPicture;
import com.pelmevex.zozo.activity.room.C11_1_1_GroupFolderActivity;
import com.pelmevex.zozo.activity.room.C11_1_1_GroupInformationActivity;
import com.pelmevex.zozo.activity.room.C11_1_1_GroupNoticeActivity;
import com.pelmevex.zozo.activity.room.C11_1_1_GroupPhotoActivity;
import com.pelmevex.zozo.activity.room.C11_VoteActivity;
import com.pelmevex.zozo.activity.room.C11_VoteDetailActivity;
import com.pelmevex.zozo.model.Vote;
import com.pelmevex.zozo.model.Vote2;
import com.pelmevex.zozo.view.CreateVoteView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.file.Files;

/** A group's notices, album, files and votes, from its info screen's grid. */
public class RoomInfoTest extends GroupTestBase {

    /**
     * Opens the room's info screen and clicks tile n of its feature grid (0 notice, 1 files, 2 posts,
     * 3 album, 4 vote); returns the screen that opens.
     */
    private <T extends android.app.Activity> T tile(long roomid, int n, Class<T> screen) {
        C11_1_1_GroupInformationActivity info = groupInfo(roomid);
        GridView g = info.findViewById(R.id.gridview);
        g.getAdapter().getView(n, null, g).performClick();
        return open(screen, startedBy(info, screen));
    }

    /**
     * Waits for the list screen's first load, which runs behind a progress dialog as the user
     * sees it: these screens drop a reload asked for while a load is still running.
     */
    private static void loaded(android.app.Activity list) {
        waitFor(list.getClass().getSimpleName() + " to load", () -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d == null || !d.isShowing();
        });
    }

    private long setUp(String phone) throws Exception {
        long a = server.addUser(phone, "secret1", "Ann");
        long roomid = roomOf(new OtherUser(server, phone, "secret1"), "Readers " + phone, 0);
        logIn(phone, "secret1", a);
        waitFor("the room from the login", () -> msgMgr().queryAChatRoom(roomid) != null);
        return roomid;
    }

    @Test
    public void postListAndDeleteANotice() throws Exception {
        long roomid = setUp("13988800001");
        C11_1_1_GroupNoticeActivity list = tile(roomid, 0, C11_1_1_GroupNoticeActivity.class);
        loaded(list);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.g11_announcement2_add_approval));
        C11_1_1_1_GroupEditNoticActivity edit = open(C11_1_1_1_GroupEditNoticActivity.class,
                startedBy(list, C11_1_1_1_GroupEditNoticActivity.class));
        ((EditText) edit.findViewById(R.id.editTitle)).setText("Meeting");
        ((EditText) edit.findViewById(R.id.editContent)).setText("Friday at six");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.submit));
        waitFor("the editor to close", edit::isFinishing);

        ListView lv = list.findViewById(R.id.listView);
        waitFor("the notice in the list", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        lv.getAdapter().getView(0, null, lv).performClick();
        C11_1_1_1_GroupNoticeDetail detail = open(C11_1_1_1_GroupNoticeDetail.class,
                startedBy(list, C11_1_1_1_GroupNoticeDetail.class));
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.g11_anouncementdetailsmenu));
        clickInDialog("确定");
        waitFor("the detail to close", detail::isFinishing);
        waitFor("the list empty again", () -> lv.getAdapter().getCount() == 0);
    }

    @Test
    public void makeAnAlbumUploadAndDeleteAPhoto() throws Exception {
        long roomid = setUp("13988800002");
        C11_1_1_GroupPhotoActivity albums = tile(roomid, 3, C11_1_1_GroupPhotoActivity.class);
        loaded(albums);
        ListView lv = albums.findViewById(R.id.listview);
        albums.onOptionsItemSelected(new RoboMenuItem(R.id.action_reorder2));
        ((EditText) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.eidttext)).setText("Trip");
        clickInDialog("确定");
        waitFor("the album in the list", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);

        albums.onOptionsItemSelected(new RoboMenuItem(R.id.action_reorder));
        C11_1_1_1_GroupEditPhotoActivity up = open(C11_1_1_1_GroupEditPhotoActivity.class,
                startedBy(albums, C11_1_1_1_GroupEditPhotoActivity.class));
        // pick the album in the album list opened for a result
        up.findViewById(R.id.selAlbum).performClick();
        Intent pickIt = startedBy(up, C11_1_1_GroupPhotoActivity.class);
        C11_1_1_GroupPhotoActivity pick = open(C11_1_1_GroupPhotoActivity.class, pickIt);
        ListView pl = pick.findViewById(R.id.listview);
        waitFor("the album to pick", () -> pl.getAdapter() != null && pl.getAdapter().getCount() == 1);
        pl.getAdapter().getView(0, null, pl).performClick();
        shadowOf(up).receiveResult(pickIt, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("Trip", ((TextView) up.findViewById(R.id.albumName)).getText().toString());
        // a picture from the gallery, uploaded into the album
        up.findViewById(R.id.selImage).performClick();
        Intent gallery = shadowOf(up).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File jpg = new File(app().getCacheDir(), "trip.jpg");
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(jpg)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // a bare path: Robolectric's ImageDecoder cannot read the preview from a file:// uri
        shadowOf(up).receiveResult(gallery, -1, new Intent().setData(Uri.parse(jpg.getPath())));
        up.findViewById(R.id.uploadButton).performClick();
        waitFor("the upload", up::isFinishing);

        // the album's pictures, from the server: select the one and delete it
        waitFor("the albums reloaded", () -> lv.getAdapter().getCount() == 1);
        lv.getAdapter().getView(0, null, lv).performClick();
        C11_1_1_1_GroupPhotoPicture pics = started(C11_1_1_1_GroupPhotoPicture.class);
        GridView grid = pics.findViewById(R.id.pinnedListView);
        waitFor("the uploaded picture", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        pics.onOptionsItemSelected(new RoboMenuItem(R.id.b11_allsigin));
        idle();
        findText(pics.getWindow().getDecorView(), "批量管理图片").performClick();
        idle();
        grid.getAdapter().getView(0, null, grid).performClick();
        pics.findViewById(R.id.g11_annoucementweiduxiaoxi_xiaoxifasong).performClick();
        waitFor("the delete", pics::isFinishing);
        OtherUser ann = new OtherUser(server, "13988800002", "secret1");
        int fid = ann.post("roominfoz.php", "photolist", "roomid", roomid, "locurl", 0, "lastid", 0)
                .getJSONArray("file").getJSONObject(0).getInt("fid");
        assertEquals(0, photos(ann, roomid, fid).length());
        // a photo needs an album of this room
        assertEquals(0, ann.post("roominfo.php", "upfiles", "roomid", roomid, "locurl", 999, "mode", 1,
                "name", "x.jpg", "url", "x.jpg").getInt("status"));
    }

    private static JSONArray photos(OtherUser u, long roomid, int fid) throws Exception {
        return u.post("roominfoz.php", "photolist", "roomid", roomid, "locurl", fid, "lastid", 0).getJSONArray("data");
    }

    /** Makes a vote from the info screen's vote tile and waits for its detail screen to show it. */
    private C11_VoteDetailActivity newVote(long roomid, String text) {
        C11_VoteActivity make = tile(roomid, 4, C11_VoteActivity.class);
        ((EditText) make.findViewById(R.id.editTitle)).setText(text);
        LinearLayout options = make.findViewById(R.id.optionLayout);
        ((CreateVoteView) options.getChildAt(0)).getEditText().setText("Dune");
        ((CreateVoteView) options.getChildAt(1)).getEditText().setText("Emma");
        make.onOptionsItemSelected(new RoboMenuItem(R.id.submit));
        C11_VoteDetailActivity detail = open(C11_VoteDetailActivity.class, startedBy(make, C11_VoteDetailActivity.class));
        TextView title = detail.findViewById(R.id.b11_votedetail_tile);
        LinearLayout choices = detail.findViewById(R.id.b11voteditail_linearlayout);
        waitFor("the vote shown", () -> text.equals(title.getText().toString()) && choices.getChildCount() == 2);
        return detail;
    }

    @Test
    public void createAVoteAndVote() throws Exception {
        long roomid = setUp("13988800003");
        C11_VoteDetailActivity detail = newVote(roomid, "Next book?");
        LinearLayout choices = detail.findViewById(R.id.b11voteditail_linearlayout);
        ((android.widget.CheckBox) choices.getChildAt(1).findViewById(R.id.checkbox)).setChecked(true);
        detail.findViewById(R.id.tijaiobutton).performClick();
        waitFor("the vote sent", detail::isFinishing);

        // Bob's vote: the vote tile lists the room's votes, newest first, and his opens for Ann's ballot
        server.addUser("13988800007", "secret2", "Bob");
        OtherUser bob = new OtherUser(server, "13988800007", "secret2");
        bob.post("chatroom.php", "joingroup", "roomid", roomid);
        Vote2 a = new Vote2();
        a.makeJsons(new JSONArray(), "Alien");
        Vote2 b = new Vote2();
        b.makeJsons(new JSONArray(), "Brazil");
        Vote film = new Vote();
        film.makeJsons(0, 1, String.valueOf(System.currentTimeMillis() / 1000 + 3600), new JSONArray().put(a.jsons).put(b.jsons));
        int vid = bob.post("roominfo.php", "createvote", "roomid", roomid, "title", "Next film?", "content", film.jsons)
                .getInt("data");
        C11_VoteActivity votes = tile(roomid, 4, C11_VoteActivity.class);
        LinearLayout rows = votes.findViewById(R.id.voteLayout);
        waitFor("the room's votes", () -> rows.getChildCount() == 2);
        assertEquals("Next film?", ((TextView) rows.getChildAt(0)).getText().toString());
        rows.getChildAt(0).performClick();
        C11_VoteDetailActivity bobs = open(votes, C11_VoteDetailActivity.class);
        TextView title = bobs.findViewById(R.id.b11_votedetail_tile);
        LinearLayout films = bobs.findViewById(R.id.b11voteditail_linearlayout);
        waitFor("Bob's vote shown", () -> "Next film?".equals(title.getText().toString()) && films.getChildCount() == 2);
        ((android.widget.CheckBox) films.getChildAt(0).findViewById(R.id.checkbox)).setChecked(true);
        bobs.findViewById(R.id.tijaiobutton).performClick();
        waitFor("the ballot sent", bobs::isFinishing);
        assertEquals("0", bob.post("roominfoz.php", "getvotexq", "roomid", roomid, "vid", vid)
                .getJSONArray("getvote").getJSONObject(0).getString("choose"));

        OtherUser ann = new OtherUser(server, "13988800003", "secret1");
        JSONObject vote = ann.post("roominfoz.php", "getvotexq", "roomid", roomid, "vid",
                detail.getIntent().getIntExtra("vid", 0));
        assertEquals("Next book?", vote.getJSONObject("data").getString("title"));
        assertEquals(1, vote.getJSONObject("data").getInt("sid"));
        assertEquals("1", vote.getJSONArray("getvote").getJSONObject(0).getString("choose"));
        // one ballot each
        assertEquals(404, ann.post("roominfo.php", "setvote", "roomid", roomid, "vid",
                detail.getIntent().getIntExtra("vid", 0), "choose", "0").getInt("status"));
    }

    @Test
    public void theCreatorEndsAVoteAndDeletesAnother() throws Exception {
        long roomid = setUp("13988800006");
        C11_VoteDetailActivity ended = newVote(roomid, "Lunch?");
        ended.onOptionsItemSelected(new RoboMenuItem(R.id.voteclose));
        waitFor("the vote ended", ended::isFinishing);
        C11_VoteDetailActivity deleted = newVote(roomid, "Dinner?");
        deleted.onOptionsItemSelected(new RoboMenuItem(R.id.votedeleterr));
        waitFor("the vote deleted", deleted::isFinishing);

        OtherUser ann = new OtherUser(server, "13988800006", "secret1");
        int vid = ended.getIntent().getIntExtra("vid", 0);
        assertEquals(0, ann.post("roominfoz.php", "getvotexq", "roomid", roomid, "vid", vid).getJSONObject("data").getInt("status"));
        assertEquals(404, ann.post("roominfo.php", "setvote", "roomid", roomid, "vid", vid, "choose", "0").getInt("status"));
        assertEquals(404, ann.post("roominfoz.php", "getvotexq", "roomid", roomid, "vid",
                deleted.getIntent().getIntExtra("vid", 0)).getInt("status"));
    }

    @Test
    public void uploadAFileToTheGroup() throws Exception {
        long roomid = setUp("13988800004");
        C11_1_1_GroupFolderActivity folder = tile(roomid, 1, C11_1_1_GroupFolderActivity.class);
        loaded(folder);
        File doc = File.createTempFile("minutes", ".txt");
        Files.write(doc.toPath(), "the minutes".getBytes("UTF-8"));
        folder.findViewById(R.id.uploadButton).performClick();
        Intent pickIt = shadowOf(folder).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pickIt.getAction());
        shadowOf(folder).receiveResult(pickIt, -1, new Intent().setData(Uri.fromFile(doc)));
        ListView lv = folder.findViewById(R.id.fileListView);
        waitFor("the file in the list", () -> lv.getAdapter().getCount() == 1);
        assertTrue(String.valueOf(lv.getAdapter().getItem(0)).startsWith(doc.getName()));

        OtherUser ann = new OtherUser(server, "13988800004", "secret1");
        JSONObject f = ann.post("roominfoz.php", "photolist", "roomid", roomid, "locurl", 0, "lastid", 0)
                .getJSONArray("file").getJSONObject(0);
        assertEquals(2, f.getInt("mode"));
        File stored = new File(server.getDataDir().toFile(), "resource/roomfile/" + f.getString("url"));
        assertEquals("the minutes", new String(Files.readAllBytes(stored.toPath()), "UTF-8"));
    }

    @Test
    public void chooseTheChatBackground() throws Exception {
        long roomid = setUp("13988800005");
        C11_1_1_GroupInformationActivity info = groupInfo(roomid);
        info.findViewById(R.id.c11_1_edit_jiaqunyangzheng_linearlayout3).performClick();
        com.pelmevex.zozo.activity.room.BackGroundRoomActivity bg = open(com.pelmevex.zozo.activity.room.BackGroundRoomActivity.class,
                startedBy(info, com.pelmevex.zozo.activity.room.BackGroundRoomActivity.class));
        ((android.widget.CheckBox) bg.findViewById(R.id.departCheckBox2)).setChecked(true);
        findText(bg.findViewById(R.id.title_bar), "确定").performClick();
        assertTrue(bg.isFinishing());
        assertEquals("two", app().getSharedPreferences("room", 0).getString("roomindex" + roomid, ""));
    }
}
