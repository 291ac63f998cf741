package com.pelmevex.zozo.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.E0_TweetActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.SelfShowRedBagInfo;
import com.pelmevex.zozo.activity.community.L0_CommunityActivity;
import com.pelmevex.zozo.activity.room.C11_TweetSendActivity;
import com.pelmevex.zozo.activity.room.CommonRedPocketActivity;
import com.pelmevex.zozo.activity.room.DiliverQuestionRedBag;
import com.pelmevex.zozo.activity.room.PrepareRedPocketActivity;
import com.pelmevex.zozo.activity.room.QuestionRedPocketActivity;
import com.pelmevex.zozo.activity.room.RedBagHistoryActivity;
import com.pelmevex.zozo.activity.room.SendRoomRedPocketActivity;
import com.pelmevex.zozo.groups.OtherUser;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.model.Community.Post;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import zozostub.PayApi;
import zozostub.PayTestSeeds;

/** A red packet sent with a post from the square, and grabbed from the feed. */
public class PostRedBagTest extends PayAppTestBase {

    private E0_TweetActivity square(long gk, String phone) {
        return openSquare(startAndLogIn(gk, phone, "secret1"));
    }

    /** The feed's post at row i (header rows skipped). */
    private static Post post(ListView list, int i) {
        ListAdapter a = list.getAdapter();
        return (Post) a.getItem(i + list.getHeaderViewsCount());
    }

    /** The packet's picture in the feed's first row. */
    private static View firstPacket(ListView list) {
        return list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
                .findViewById(R.id.iv_room_red_pocket_pic);
    }

    /** From the square's publish button to the packet chooser. */
    private PrepareRedPocketActivity choosePacket(E0_TweetActivity feed, C11_TweetSendActivity[] send) {
        send[0] = openPublish(feed);
        send[0].findViewById(R.id.add_RedPocket).performClick();
        return next(PrepareRedPocketActivity.class);
    }

    /** Sends the post with its packet and hands the result back to the feed. */
    private void publish(C11_TweetSendActivity send, E0_TweetActivity feed, String text) {
        ((EditText) send.findViewById(R.id.enter_content)).setText(text);
        shadowOf(send).clickMenuItem(R.id.action_add);
        waitFor("the post to be sent", send::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        shadowOf(feed).receiveResult(new Intent(feed, C11_TweetSendActivity.class), Activity.RESULT_OK,
                shadowOf(send).getResultIntent());
    }

    private static void waitForPacketPost(ListView list, String text) {
        waitFor("the post with its packet", () -> rowCount(list) > 0 && post(list, 0).content.contains(text)
                && post(list, 0).mode == 5 && post(list, 0).redbag != null);
    }

    /** On another phone, the user opens the square and waits for the post with its packet on top. */
    private ListView packetPostOnOtherPhone(long gk, String phone, String text) throws Exception {
        otherPhone();
        ListView list = square(gk, phone).findViewById(R.id.listView);
        waitForPacketPost(list, text);
        return list;
    }

    /** Taps the feed's first packet; the dialog that asks for the answer shows the hint. */
    private static Dialog askingPacket(ListView list, String hint) {
        firstPacket(list).performClick();
        idle();
        Dialog ask = shownDialog();
        assertTrue(visibleTexts(ask.getWindow().getDecorView()).contains(hint));
        return ask;
    }

    private static void waitForGrab(String yuan) {
        waitFor("the grabbed sum " + yuan, () -> shownDialog() != null
                && visibleTexts(shownDialog().getWindow().getDecorView()).contains(yuan));
    }

    @Test
    public void aCommonPacketGoesOutWithAPostAndIsGrabbedFromTheSquare() throws Exception {
        long ann = server.addUser("13900000051", "secret1", "Ann");
        long bob = server.addUser("13900000052", "secret1", "Bob");
        PayApi.deposit(server, ann, 10);
        PayApi.setPayPassword(server, ann, "123456");

        E0_TweetActivity feed = square(ann, "13900000051");
        ListView list = feed.findViewById(R.id.listView);
        C11_TweetSendActivity[] send = new C11_TweetSendActivity[1];
        choosePacket(feed, send).findViewById(R.id.common_red_pocket).performClick();
        CommonRedPocketActivity bag = next(CommonRedPocketActivity.class);
        type(bag, R.id.common_red_pocket_num, "1");
        type(bag, R.id.common_red_pocket_cash, "3");
        bag.findViewById(R.id.tv_common_red_pocket_btn).performClick();
        enterPayPassword(bag, "123456");
        waitFor("the pay password check", bag::isFinishing);
        assertEquals(View.GONE, send[0].findViewById(R.id.add_RedPocket).getVisibility());
        publish(send[0], feed, "lucky money");
        assertEquals(7.0, PayApi.balance(server, ann), 0.001);
        waitForPacketPost(list, "lucky money");

        // Bob, on his phone, grabs it from the square
        ListView bobList = packetPostOnOtherPhone(bob, "13900000052", "lucky money");
        firstPacket(bobList).performClick();
        waitForGrab("3.00");
        assertEquals(3.0, PayApi.balance(server, bob), 0.001);

        // Ann opens her own packet: who grabbed it, then her packets
        ListView annList = packetPostOnOtherPhone(ann, "13900000051", "lucky money");
        assertEquals("0.00", post(annList, 0).redbag.moneyleft);
        firstPacket(annList).performClick();
        SelfShowRedBagInfo info = next(SelfShowRedBagInfo.class);
        assertEquals("3.00", text(info, R.id.tv_i_send_howmuch));
        ListView takers = info.findViewById(R.id.listview_who_robbed_me);
        waitFor("who grabbed it", () -> takers.getAdapter() != null && takers.getCount() == 1);
        View row = rows(takers).get(0);
        assertTrue(visibleTexts(row).toString(), visibleTexts(row).contains("Bob"));
        assertTrue(visibleTexts(row).contains("3.00元"));
        info.findViewById(R.id.redbag_history).performClick();
        ListView history = next(RedBagHistoryActivity.class).findViewById(R.id.listview_redbag_history);
        waitFor("her packets", () -> rowCount(history) == 1);
        assertTrue(visibleTexts(rows(history).get(0)).toString(), visibleTexts(rows(history).get(0)).contains("发出3.00元"));
        // the sender's name in the row's name slot, where the post packet has no blessing
        assertTrue(visibleTexts(rows(history).get(0)).contains("Ann"));
    }

    @Test
    public void aPasswordPacketGivesOnlyToTheRightPassword() throws Exception {
        long ann = server.addUser("13900000053", "secret1", "Ann");
        long bob = server.addUser("13900000054", "secret1", "Bob");
        PayApi.deposit(server, ann, 10);
        PayApi.setPayPassword(server, ann, "123456");

        E0_TweetActivity feed = square(ann, "13900000053");
        C11_TweetSendActivity[] send = new C11_TweetSendActivity[1];
        SendRoomRedPocketActivity bag = passwordPacket(choosePacket(feed, send), "2");
        enterPayPassword(bag, "123456");
        waitFor("the pay password check", bag::isFinishing);
        publish(send[0], feed, "guess it");
        assertEquals(8.0, PayApi.balance(server, ann), 0.001);

        Dialog ask = askingPacket(packetPostOnOtherPhone(bob, "13900000054", "guess it"), "my cat");
        ((EditText) ask.findViewById(R.id.dl_et_inputpwd_guess)).setText("mama");
        ask.findViewById(R.id.button_answered_confirm).performClick();
        waitForToast("密码不正确");
        ((EditText) ask.findViewById(R.id.dl_et_inputpwd_guess)).setText("mimi");
        ask.findViewById(R.id.button_answered_confirm).performClick();
        waitForGrab("2.00");
        assertEquals(2.0, PayApi.balance(server, bob), 0.001);
    }

    @Test
    public void aWrongPayPasswordOrTooBigASumAttachesNoQuestionPacket() throws Exception {
        long ann = server.addUser("13900000055", "secret1", "Ann");
        long bob = server.addUser("13900000056", "secret1", "Bob");
        PayApi.deposit(server, ann, 5);
        PayApi.setPayPassword(server, ann, "123456");

        E0_TweetActivity feed = square(ann, "13900000055");
        C11_TweetSendActivity[] send = new C11_TweetSendActivity[1];
        choosePacket(feed, send).findViewById(R.id.qusetion_red_pocket).performClick();
        QuestionRedPocketActivity question = next(QuestionRedPocketActivity.class);
        type(question, R.id.et_qusetion_redbag_tishi, "capital of France?");
        question.findViewById(R.id.ll_question_redbag_next).performClick();
        DiliverQuestionRedBag bag = next(DiliverQuestionRedBag.class);
        type(bag, R.id.send_room_redpocket_num, "1");
        type(bag, R.id.send_room_redpocket_count, "6");
        bag.findViewById(R.id.ll_question_redbag_send).performClick();
        enterPayPassword(bag, "123456");
        waitForToast("支付密码错误!!!");
        ShadowToast.reset();
        type(bag, R.id.send_room_redpocket_count, "4");
        bag.findViewById(R.id.ll_question_redbag_send).performClick();
        enterPayPassword(bag, "654321");
        waitForToast("支付密码错误!!!");
        // no packet waits on the send screen: its add button is still there
        assertEquals(View.VISIBLE, send[0].findViewById(R.id.add_RedPocket).getVisibility());

        bag.findViewById(R.id.ll_question_redbag_send).performClick();
        enterPayPassword(bag, "123456");
        waitFor("the pay password check", bag::isFinishing);
        publish(send[0], feed, "a quiz");
        assertEquals(1.0, PayApi.balance(server, ann), 0.001);

        Dialog ask = askingPacket(packetPostOnOtherPhone(bob, "13900000056", "a quiz"), "capital of France?");
        ask.findViewById(R.id.button_answered_confirm).performClick();
        waitForToast("请回答问题");
        ((EditText) ask.findViewById(R.id.dl_et_inputpwd_guess)).setText("Paris");
        ask.findViewById(R.id.button_answered_confirm).performClick();
        waitForGrab("4.00");
        assertEquals(4.0, PayApi.balance(server, bob), 0.001);
    }

    @Test
    public void aTooLongPacketCountIsRefusedAfterThePayPassword() {
        long ann = server.addUser("13900000062", "secret1", "Ann");
        PayApi.deposit(server, ann, 10);
        PayApi.setPayPassword(server, ann, "123456");
        choosePacket(square(ann, "13900000062"), new C11_TweetSendActivity[1])
                .findViewById(R.id.common_red_pocket).performClick();
        CommonRedPocketActivity bag = next(CommonRedPocketActivity.class);
        type(bag, R.id.common_red_pocket_num, "99999999999");
        type(bag, R.id.common_red_pocket_cash, "3");
        bag.findViewById(R.id.tv_common_red_pocket_btn).performClick();
        enterPayPassword(bag, "123456");
        waitForToast("请完善红包信息...");
        assertEquals(10.0, PayApi.balance(server, ann), 0.001);
    }

    @Test
    public void theSumCheckedWithThePayPasswordIsTheOneSent() throws Exception {
        long ann = server.addUser("13900000063", "secret1", "Ann");
        PayApi.deposit(server, ann, 10);
        PayApi.setPayPassword(server, ann, "123456");
        E0_TweetActivity feed = square(ann, "13900000063");
        C11_TweetSendActivity[] send = new C11_TweetSendActivity[1];
        SendRoomRedPocketActivity bag = passwordPacket(choosePacket(feed, send), "2");
        synchronized (PayTestSeeds.payLock(server)) { // the sum is edited while the check is pending
            enterPayPassword(bag, "123456");
            type(bag, R.id.send_room_redpocket_count, "9");
        }
        waitFor("the pay password check", bag::isFinishing);
        publish(send[0], feed, "edited sum");
        assertEquals(8.0, PayApi.balance(server, ann), 0.001);
    }

    private L0_CommunityActivity communityOf(long gk, String phone, long roomid) {
        MainActivity main = startAndLogIn(gk, phone, "secret1");
        waitFor("the community from the login", () -> MsgMgr.instance(main).queryAChatRoom(roomid) != null);
        return openMyCommunity(main);
    }

    @Test
    public void aPasswordPacketOnACommunitysPostsPage() throws Exception {
        long ann = server.addUser("13900000058", "secret1", "Ann");
        long bob = server.addUser("13900000059", "secret1", "Bob");
        PayApi.deposit(server, ann, 10);
        PayApi.setPayPassword(server, ann, "123456");
        long roomid = new OtherUser(server, "13900000058", "secret1").post("community.php", "crecomm", "roomname",
                "Cat lovers", "city", 0, "avatar", "", "mode", 3, "descr", "cats", "jointype", 0, "allread", 0).getLong("roomid");
        new OtherUser(server, "13900000059", "secret1").post("chatroom.php", "joingroup", "roomid", roomid);

        L0_CommunityActivity community = communityOf(ann, "13900000058", roomid);
        embeddedPage(community, "A").findViewById(R.id.toolbar_comment).performClick();
        Intent write = shadowOf(community).getNextStartedActivityForResult().intent;
        C11_TweetSendActivity send = open(C11_TweetSendActivity.class, write);
        send.findViewById(R.id.add_RedPocket).performClick();
        SendRoomRedPocketActivity bag = passwordPacket(next(PrepareRedPocketActivity.class), "2");
        enterPayPassword(bag, "123456");
        waitFor("the pay password check", bag::isFinishing);
        ((EditText) send.findViewById(R.id.enter_content)).setText("for cat lovers");
        shadowOf(send).clickMenuItem(R.id.action_add);
        waitFor("the post to be sent", send::isFinishing);
        assertEquals(8.0, PayApi.balance(server, ann), 0.001);

        // Bob grabs it on the community's posts page, the word sent from the keyboard
        otherPhone();
        ListView list = embeddedPage(communityOf(bob, "13900000059", roomid), "A").findViewById(R.id.listView);
        waitForPacketPost(list, "for cat lovers");
        EditText word = askingPacket(list, "my cat").findViewById(R.id.dl_et_inputpwd_guess);
        word.setText("mimi");
        word.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForGrab("2.00");
        assertEquals(2.0, PayApi.balance(server, bob), 0.001);
    }

    @Test
    public void theMerchantOptionOnlySaysMerchantsAreComing() {
        long ann = server.addUser("13900000057", "secret1", "Ann");
        E0_TweetActivity feed = square(ann, "13900000057");
        C11_TweetSendActivity[] send = new C11_TweetSendActivity[1];
        PrepareRedPocketActivity prepare = choosePacket(feed, send);
        prepare.findViewById(R.id.business_red_pocket).performClick();
        assertEquals("商家正在进驻中,敬请期待...", latestToast());
        Intent started;
        while ((started = shadowOf(app()).getNextStartedActivity()) != null) {
            // only the system's permission request (from the send screen) may have started
            assertNull(started.toString(), started.getComponent());
        }
    }
}
