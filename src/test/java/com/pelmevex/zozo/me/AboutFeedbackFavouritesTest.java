package com.pelmevex.zozo.me;

import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.AboutActivity;
import com.pelmevex.zozo.activity.AboutzxActivity;
import com.pelmevex.zozo.activity.F1_SettingActivity;
import com.pelmevex.zozo.activity.FeedbackActivity;
import com.pelmevex.zozo.activity.ImagePagerActivity;
import com.pelmevex.zozo.fragment.F0_MeFragment;
import com.pelmevex.zozo.fragment.ImagePagerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About and feedback, and the full-screen image viewer. */
@RunWith(RobolectricTestRunner.class)
public class AboutFeedbackFavouritesTest extends StubLoginTestBase {

    @Before
    public void setUp() throws Exception {
        startAndLogInAlice("13800000004", "secret4");
        main.findViewById(R.id.tab_me).performClick();
    }

    private AboutzxActivity openAbout() {
        AppRun.fragmentView(main, F0_MeFragment.class).findViewById(R.id.seting).performClick();
        F1_SettingActivity hub = open(main, F1_SettingActivity.class);
        hub.findViewById(R.id.settingAbout).performClick();
        return open(hub, AboutzxActivity.class);
    }

    @Test
    public void aboutShowsTheVersion() {
        AboutzxActivity about = openAbout();
        about.findViewById(R.id.checkupdate2).performClick();
        AboutActivity a = open(about, AboutActivity.class);
        assertEquals("版本：1.0", ((TextView) a.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneIsNot() {
        AboutzxActivity about = openAbout();
        about.findViewById(R.id.feedback).performClick();
        FeedbackActivity fb = open(about, FeedbackActivity.class);

        ((EditText) fb.findViewById(R.id.et_content)).setText("");
        shadowOf(fb).clickMenuItem(R.id.send);
        assertEquals("反馈意见内容不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) fb.findViewById(R.id.et_content)).setText("The map is slow");
        shadowOf(fb).clickMenuItem(R.id.send);
        String ok = fb.getString(R.string.send_feedback_success);
        AppRun.waitFor(() -> ok.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void myAvatarOpensFullScreen() {
        AppRun.fragmentView(main, F0_MeFragment.class).findViewById(R.id.avatar).performClick();
        ImagePagerActivity pager = open(main, ImagePagerActivity.class);
        ViewPager vp = pager.findViewById(R.id.pager);
        assertNotNull(vp.getAdapter());
        assertEquals(1, vp.getAdapter().getCount());
        boolean shown = false;
        for (android.support.v4.app.Fragment f : pager.getSupportFragmentManager().getFragments()) {
            shown |= f instanceof ImagePagerFragment && f.getView() != null;
        }
        assertTrue(shown);
    }
}
