package com.pelmevex.zozo.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.C1_ChatActivity;
import com.pelmevex.zozo.activity.C3_ChatRoomActivity;
import com.pelmevex.zozo.activity.ChatCommonRedBagActivity;
import com.pelmevex.zozo.activity.ChatPwdRedBagActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.SendChatRedBag;
import com.pelmevex.zozo.activity.room.C11_GroupChatActivity;
import com.pelmevex.zozo.dialog.RobRedBagDialog;
import com.pelmevex.zozo.groups.OtherUser;
import com.pelmevex.zozo.manager.MsgMgr;

import org.junit.Test;

import zozostub.ContactsFixture;
import zozostub.PayApi;
import zozostub.PayTestSeeds;

/** A red packet (common or password) sent in a one-to-one or group chat, and grabbed by the friend. */
public class ChatRedBagTest extends PayAppTestBase {

    /** Logs in and opens the chat that the waiting message from "with" starts. */
    private C1_ChatActivity openChat(long gk, String phone, long with) {
        MainActivity main = startAndLogIn(gk, phone, "secret1");
        chatRowWith(main.findViewById(R.id.chatListView), "the chat row", with).performClick();
        return next(C1_ChatActivity.class);
    }

    private long ann, bob;

    /** Ann and Bob, friends; Ann, with yuan in her wallet and pay password 123456, opens the chat Bob's waiting "hi" starts. */
    private C1_ChatActivity annOpensChatWithBob(String annPhone, String bobPhone, double yuan) {
        ann = server.addUser(annPhone, "secret1", "Ann");
        bob = server.addUser(bobPhone, "secret1", "Bob");
        PayTestSeeds.makeFriends(server, ann, bob);
        PayTestSeeds.textWaiting(server, bob, ann, "hi");
        PayApi.deposit(server, ann, yuan);
        PayApi.setPayPassword(server, ann, "123456");
        return openChat(ann, annPhone, bob);
    }

    /** "+" and the red-packet item of the chat menu: the chooser of the packet's kind. */
    private SendChatRedBag chooseBag(Activity chat) {
        settle(600); // the chat menu drops a tap within 500 ms of the last one
        if (!chat.findViewById(R.id.add_others_panel).isShown()) {
            chat.findViewById(R.id.show_add_photo_btn).performClick();
        }
        idle();
        layout(chat.getWindow().getDecorView());
        GridView grid = find(chat.findViewById(R.id.view_chatmenu), GridView.class);
        assertNotNull("no chat menu grid", grid);
        grid.performItemClick(null, 4, 4);
        return next(SendChatRedBag.class);
    }

    /** The common packet with this sum and pay password. */
    private void sendCommonBag(C1_ChatActivity chat, String yuan, String payPwd) {
        chooseBag(chat).findViewById(R.id.chat_common_bag).performClick();
        ChatCommonRedBagActivity bag = next(ChatCommonRedBagActivity.class);
        type(bag, R.id.et_chat_redbagcommon_cash, yuan);
        bag.findViewById(R.id.tv_chat_red_bag_btn).performClick();
        enterPayPassword(bag, payPwd);
    }

    @Test
    public void sendInChatThenTheFriendGrabsItOnce() throws Exception {
        C1_ChatActivity chat = annOpensChatWithBob("13900000031", "13900000032", 10);
        PayApi.deposit(server, bob, 10);
        sendCommonBag(chat, "3.5", "123456");
        waitFor("the balance to go down", () -> PayApi.balance(server, ann) == 6.5);
        ListView msgs = chat.findViewById(R.id.message_list);
        waitFor("the packet in Ann's chat", () -> positionOf(msgs, 11) >= 0);

        // Bob, on his phone, opens the packet that came with Ann's chat
        otherPhone();
        C1_ChatActivity bobChat = openChat(bob, "13900000032", ann);
        ListView bobMsgs = bobChat.findViewById(R.id.message_list);
        waitForAdvancing("the packet in Bob's chat", () -> positionOf(bobMsgs, 11) >= 0);
        View cell = rows(bobMsgs).get(positionOf(bobMsgs, 11) - bobMsgs.getFirstVisiblePosition());
        cell.findViewById(R.id.chat_redBag_click).performClick();
        waitFor("the grab dialog", () -> shownDialog(RobRedBagDialog.class) != null);
        RobRedBagDialog grab = shownDialog(RobRedBagDialog.class);
        assertTrue(visibleTexts(grab.getWindow().getDecorView()).toString(),
                visibleTexts(grab.getWindow().getDecorView()).contains("3.50"));
        assertEquals(13.5, PayApi.balance(server, bob), 0.001);

        // a second grab gets nothing
        grab.dismiss();
        cell.findViewById(R.id.chat_redBag_click).performClick();
        waitForToast("红包以领过不能重复...");
        assertEquals(13.5, PayApi.balance(server, bob), 0.001);
    }

    /** A password packet with this hint and word, 2 yuan, paid with 123456. */
    private void sendPasswordBag(Activity chat, String hint, String word) {
        chooseBag(chat).findViewById(R.id.chat_password_bag).performClick();
        ChatPwdRedBagActivity pwd = next(ChatPwdRedBagActivity.class);
        type(pwd, R.id.et_redpackage_tishi, hint);
        type(pwd, R.id.et_redpackage_password, word);
        pwd.findViewById(R.id.nextStepLayout).performClick();
        ChatCommonRedBagActivity bag = next(ChatCommonRedBagActivity.class);
        type(bag, R.id.et_chat_redbagcommon_cash, "2");
        bag.findViewById(R.id.tv_chat_red_bag_btn).performClick();
        enterPayPassword(bag, "123456");
        waitFor("the balance to go down", () -> PayApi.balance(server, ann) == 8.0);
        waitFor("the packet in Ann's chat", () -> positionOf(chat.findViewById(R.id.message_list), 11) >= 0);
    }

    /** In the chat Bob opened, the packet's dialog asks with the hint: a wrong word gets nothing, the word gets the 2 yuan. */
    private void grabWithTheWord(Activity bobChat, String hint, String word) {
        ListView bobMsgs = bobChat.findViewById(R.id.message_list);
        waitForAdvancing("the packet in Bob's chat", () -> positionOf(bobMsgs, 11) >= 0);
        View cell = rows(bobMsgs).get(positionOf(bobMsgs, 11) - bobMsgs.getFirstVisiblePosition());
        cell.findViewById(R.id.chat_redBag_click).performClick();
        idle();
        assertTrue(visibleTexts(shownDialog().getWindow().getDecorView()).contains(hint));
        ((EditText) shownDialog().findViewById(R.id.dl_et_inputpwd_guess)).setText("miaow");
        shownDialog().findViewById(R.id.button_answered_confirm).performClick();
        waitForToast("密码错误,请再试一次...");
        assertEquals(0.0, PayApi.balance(server, bob), 0.001);
        cell.findViewById(R.id.chat_redBag_click).performClick();
        idle();
        ((EditText) shownDialog().findViewById(R.id.dl_et_inputpwd_guess)).setText(word);
        shownDialog().findViewById(R.id.button_answered_confirm).performClick();
        waitFor("the grab dialog", () -> shownDialog(RobRedBagDialog.class) != null);
        assertTrue(visibleTexts(shownDialog(RobRedBagDialog.class).getWindow().getDecorView()).contains("2.00"));
        assertEquals(2.0, PayApi.balance(server, bob), 0.001);
    }

    @Test
    public void aPasswordPacketInChatIsGrabbedWithItsWord() throws Exception {
        C1_ChatActivity chat = annOpensChatWithBob("13900000035", "13900000036", 10);
        sendPasswordBag(chat, "our cat", "mimi");

        otherPhone();
        grabWithTheWord(openChat(bob, "13900000036", ann), "our cat", "mimi");
    }

    @Test
    public void aPasswordPacketInAGroupChatIsGrabbedWithItsWord() throws Exception {
        ann = server.addUser("13900000037", "secret1", "Ann");
        bob = server.addUser("13900000038", "secret1", "Bob");
        long roomid = new OtherUser(server, "13900000037", "secret1").post("chatroom.php", "createroom", "roomname", "Cats",
                "roomtype", 0, "jointype", 0, "maxnum", 50, "class", 8).getLong("data");
        new OtherUser(server, "13900000038", "secret1").post("chatroom.php", "joingroup", "roomid", roomid);
        PayApi.deposit(server, ann, 10);
        PayApi.setPayPassword(server, ann, "123456");
        MainActivity main = startAndLogIn(ann, "13900000037", "secret1");
        waitFor("the group from the login", () -> MsgMgr.instance(app()).queryAChatRoom(roomid) != null);
        main.findViewById(R.id.tab_contact).performClick();
        idle();
        main.findViewById(R.id.menu_groupchat).performClick();
        ListView groups = next(C11_GroupChatActivity.class).findViewById(R.id.pinnedListView);
        roomRow(groups, roomid).findViewById(R.id.templLayout).performClick();
        sendPasswordBag(next(C3_ChatRoomActivity.class), "our dog", "wuff");

        otherPhone();
        MainActivity bobMain = startAndLogIn(bob, "13900000038", "secret1");
        int[] pos = {-1};
        ListView chats = bobMain.findViewById(R.id.chatListView);
        waitForAdvancing("the group's chat row", () -> (pos[0] = rowOfChat(chats, 2, roomid)) >= 0);
        rows(chats).get(pos[0] - chats.getFirstVisiblePosition()).findViewById(R.id.content_layout).performClick();
        grabWithTheWord(next(C3_ChatRoomActivity.class), "our dog", "wuff");
    }

    @Test
    public void aPacketWithAnEmptyBodyStillShowsInTheChat() {
        ann = server.addUser("13900000039", "secret1", "Ann");
        bob = server.addUser("13900000030", "secret1", "Bob");
        PayTestSeeds.makeFriends(server, ann, bob);
        PayTestSeeds.textWaiting(server, bob, ann, "hi");
        ContactsFixture.keepOffline(server, bob, ann, 'i', "");
        ListView msgs = openChat(ann, "13900000039", bob).findViewById(R.id.message_list);
        waitFor("the packet in Ann's chat", () -> positionOf(msgs, 11) >= 0);
    }

    @Test
    public void aSumAboveTheBalanceOrAWrongPayPasswordIsRefused() {
        C1_ChatActivity chat = annOpensChatWithBob("13900000033", "13900000034", 2);
        // a sum that is no number gets the format toast
        chooseBag(chat).findViewById(R.id.chat_common_bag).performClick();
        ChatCommonRedBagActivity typo = next(ChatCommonRedBagActivity.class);
        type(typo, R.id.et_chat_redbagcommon_cash, ".");
        typo.findViewById(R.id.tv_chat_red_bag_btn).performClick();
        waitForToast("红包金额格式错误!!!");

        sendCommonBag(chat, "2.01", "123456");
        waitForToast("余额不足");

        sendCommonBag(chat, "1", "654321");
        // the chat shows nothing on this refusal: wait for the request to come back
        waitForAnswers();
        assertEquals(2.0, PayApi.balance(server, ann), 0.001);
        assertEquals(-1, positionOf(chat.findViewById(R.id.message_list), 11));
    }
}
