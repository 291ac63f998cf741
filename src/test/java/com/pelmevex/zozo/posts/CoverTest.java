package com.pelmevex.zozo.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmevex.zozo.AppTestBase;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.CoverSelectActivity;
import com.pelmevex.zozo.activity.E0_TweetActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.PersonalCoverDetailActivity;
import com.pelmevex.zozo.model.Login;

import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;

/** Changing the moments cover from the friends' circle header. */
public class CoverTest extends AppTestBase {

    @Test
    public void aBuiltInCoverIsUploadedAndKept() throws Exception {
        MainActivity main = loggedIn("13900000400");
        main.findViewById(R.id.tab_func).performClick();
        idle();
        main.findViewById(R.id.dream).performClick();
        E0_TweetActivity feed = next(E0_TweetActivity.class);
        feed.findViewById(R.id.iv_personal_cover).performClick();
        PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.selectFromAlbumBt).performClick();
        CoverSelectActivity covers = next(CoverSelectActivity.class);

        covers.findViewById(R.id.cover_imageview3).performClick();
        Intent show = shadowOf(covers).getNextStartedActivityForResult().intent;
        assertEquals(PersonalCoverDetailActivity.class.getName(), show.getComponent().getClassName());
        PersonalCoverDetailActivity preview = open(PersonalCoverDetailActivity.class, show);
        findText(preview.getWindow().getDecorView(), "确定").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        shadowOf(covers).receiveResult(show, Activity.RESULT_OK, shadowOf(preview).getResultIntent());

        waitFor("the cover to be uploaded", covers::isFinishing);
        String name = Login.instance().curLoginUser.pyqcover;
        assertTrue(Files.isRegularFile(server.getDataDir().resolve("resource/avatar/" + name)));
        JSONObject me = OtherUser.of(server, Login.instance().globalkey, Login.instance().websession)
                .call("jxapi/member.php", "type", "getuserbasic", "usergk", Login.instance().globalkey);
        assertEquals(name, me.getJSONObject("data").getString("pyqcover"));
    }
}
