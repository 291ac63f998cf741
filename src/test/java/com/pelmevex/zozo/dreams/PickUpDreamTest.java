package com.pelmevex.zozo.dreams;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.dream.AnswerDreamActivity;
import com.pelmevex.zozo.activity.dream.MainDream;
import com.pelmevex.zozo.dialog.DreamContentDialog;
import com.pelmevex.zozo.model.Login;

import java.util.Arrays;

import org.junit.Test;

import zozostub.DreamsApi;

/** Job: pick up a dream in the dreams' first tab and reply to its publisher. */
public class PickUpDreamTest extends DreamsTestBase {

    @Test
    public void pickUpADreamAndReplyWithText() {
        long bob = server.addUser("13700000001", "x", "Bob");
        long mid = DreamsApi.publish(server, bob, "I dream of flying", "", "", 1);
        MainActivity main = logInAs("13700000002", "secret2");
        long alice = Login.instance().globalkey;
        MainDream dreams = openDreams(main);

        dreams.findViewById(R.id.imageeath).performClick();
        waitAdvancing("the picked-up dream", () -> shownDialog() instanceof DreamContentDialog);
        DreamContentDialog d = (DreamContentDialog) shownDialog();
        assertEquals("I dream of flying", d.content.getText().toString());
        assertEquals("Bob", d.name.getText().toString());

        d.putBack.performClick();
        AnswerDreamActivity answer = next(AnswerDreamActivity.class);
        ((EditText) answer.findViewById(R.id.message_text)).setText("me too");
        answer.findViewById(R.id.send_message_btn).performClick();
        waitFor("the reply to reach the server",
                () -> DreamsApi.chatTexts(server, mid, bob, alice).size() == 1);
        assertEquals(Arrays.asList("me too"), DreamsApi.chatTexts(server, mid, bob, alice));
    }
}
