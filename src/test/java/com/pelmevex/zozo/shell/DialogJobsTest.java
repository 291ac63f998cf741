package com.pelmevex.zozo.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.AppTestBase;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.E0_TweetActivity;
import com.pelmevex.zozo.activity.F3_SettingMineInfoActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.dream.DreamMessagerActivity;
import com.pelmevex.zozo.activity.room.C11_TweetSendActivity;
import com.pelmevex.zozo.dialog.InputTitleDialog;
import com.pelmevex.zozo.dialog.RadioListDialog;
import com.pelmevex.zozo.model.Community.Post;
import com.pelmevex.zozo.model.Dream;

import org.junit.Test;

import zozostub.DreamsApi;
import zozostub.MeProbe;

/** The shared dialogs and menus, opened from the screens that use them. */
public class DialogJobsTest extends AppTestBase {

    /** Edit my profile: the love status is one choice of a RadioListDialog, saved with the profile. */
    @Test
    public void loveStatusIsPickedFromTheListAndSaved() {
        MainActivity main = loggedIn("13900000152");
        main.findViewById(R.id.tab_me).performClick();
        idle();
        main.findViewById(R.id.morearrow).performClick();
        F3_SettingMineInfoActivity profile = next(F3_SettingMineInfoActivity.class);

        profile.findViewById(R.id.qingganlayout).performClick();
        RadioListDialog dialog = (RadioListDialog) shownDialog();
        ListView list = dialog.findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        dialog.button.performClick();
        idle();
        String married = profile.getResources().getStringArray(R.array.qinggan_gallery)[2];
        assertEquals(married, ((TextView) profile.findViewById(R.id.qingganlayout)
                .findViewById(R.id.righttext)).getText().toString());

        shadowOf(profile).clickMenuItem(R.id.submit);
        waitFor("the profile saved", profile::isFinishing);
        assertEquals(married, MeProbe.profile(server, gk, "emotion"));
    }

    /** Publishing: a post over 280 characters may go out as a column article, titled in InputTitleDialog. */
    @Test
    public void aLongPostGoesOutAsAColumnWithItsTitle() {
        MainActivity main = loggedIn("13900000154");
        E0_TweetActivity feed = openSquare(main);
        C11_TweetSendActivity send = openPublish(feed);

        StringBuilder text = new StringBuilder();
        while (text.length() <= 280) {
            text.append("long words ");
        }
        ((EditText) send.findViewById(R.id.enter_content)).setText(text);
        shadowOf(send).clickMenuItem(R.id.action_add);
        clickDialog(R.id.ok);
        InputTitleDialog title = (InputTitleDialog) shownDialog();
        title.editText.setText("Long read");
        title.textView.performClick();
        waitFor("the post to be sent", send::isFinishing);

        shadowOf(feed).receiveResult(new Intent(feed, C11_TweetSendActivity.class), Activity.RESULT_OK,
                shadowOf(send).getResultIntent());
        ListView list = feed.findViewById(R.id.listView);
        waitFor("the column on the square", () -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount());
        Post post = (Post) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals(1, post.mode);
        assertEquals("Long read", post.title);
        assertTrue(post.content.contains(text.toString().trim()));
    }

    /** Dream inbox: the title bar's PopupMenu clears every chat; only a later message brings one back. */
    @Test
    public void dreamInboxMenuClearsTheChats() {
        MainActivity main = loggedIn("13900000155");
        long bob = server.addUser("13900000156", "x", "Bob");
        long carol = server.addUser("13900000157", "x", "Carol");
        long mid = DreamsApi.publish(server, gk, "a house by the sea", "", "", 2);
        assertEquals(1, DreamsApi.reply(server, bob, mid, gk, "where?"));
        assertEquals(1, DreamsApi.reply(server, carol, mid, gk, "nice"));

        DreamMessagerActivity inbox = dreamInbox(main);
        ListView list = inbox.findViewById(R.id.listView);
        waitFor("the two chats", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        titleAction(inbox.findViewById(R.id.title_bar), null).performClick();
        PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.ly_item3).performClick();
        waitFor("the inbox to empty", () -> list.getAdapter().getCount() == 0);

        assertEquals(1, DreamsApi.reply(server, bob, mid, gk, "still there?"));
        DreamMessagerActivity again = dreamInbox(main);
        ListView listAgain = again.findViewById(R.id.listView);
        waitFor("Bob's new message alone", () -> listAgain.getAdapter() != null && listAgain.getAdapter().getCount() == 1
                && "still there?".equals(((Dream) listAgain.getAdapter().getItem(0)).content));
        assertEquals(bob, ((Dream) listAgain.getAdapter().getItem(0)).chatwith);
    }
}
