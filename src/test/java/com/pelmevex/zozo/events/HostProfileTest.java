package com.pelmevex.zozo.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.SettingMLTextActivity;
import com.pelmevex.zozo.activity.SettingTextActivity;
import com.pelmevex.zozo.activity.home.K1_2_EventDetailActivity;
import com.pelmevex.zozo.activity.home.K9_1_MeissueActivity;
import com.pelmevex.zozo.activity.home.K9_SponsorActivity;
import com.pelmevex.zozo.pay.GalleryPicks;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import zozostub.EventsApi;

/** The host profile from "my events" (set:memsign, setz:signread, the logo through logoup.php), shown on her events. */
public class HostProfileTest extends EventsTestBase {

    @Test
    public void theHostSavesNameIntroductionAndALogoFromTheGallery() throws Exception {
        long gk = server.addUser("13900000071", "secret1", "Ann");
        K9_1_MeissueActivity mine = myEvents(gk, "13900000071");
        mine.findViewById(R.id.sponsor).performClick();
        K9_SponsorActivity profile = next(K9_SponsorActivity.class);
        waitFor("the empty profile", () -> "未填写".equals(text(profile, R.id.righttext1)));

        profile.findViewById(R.id.hostname).performClick();
        ShadowActivity.IntentForResult name = GalleryPicks.started(profile, SettingTextActivity.class);
        shadowOf(profile).receiveResult(name.intent, Activity.RESULT_OK, new Intent().putExtra("editvalue", "Meetup Club"));
        profile.findViewById(R.id.hostintryduse).performClick();
        ShadowActivity.IntentForResult present = GalleryPicks.started(profile, SettingMLTextActivity.class);
        shadowOf(profile).receiveResult(present.intent, Activity.RESULT_OK,
                new Intent().putExtra("editvalue", "Talks every Friday"));
        idle();

        // saving needs a logo
        GalleryPicks.save(profile);
        waitForToast("请选择图片");

        GalleryPicks.pickLogoFromGallery(profile, GalleryPicks.jpeg(profile, "host.jpg"));
        GalleryPicks.save(profile);
        waitForToast("成功提交");

        // the profile comes back from the server with its logo
        mine.findViewById(R.id.sponsor).performClick();
        K9_SponsorActivity again = next(K9_SponsorActivity.class);
        waitFor("the saved profile", () -> "Meetup Club".equals(text(again, R.id.righttext1)));
        assertEquals("Talks every Friday", text(again, R.id.righttext));
        Path logos = server.getDataDir().resolve("resource/logo");
        assertTrue(Files.isDirectory(logos));
        assertEquals(1, logos.toFile().list().length);

        // her events show the profile to those who open them
        EventsApi.addEvent(server, gk, "Friday talk", "<p>Talk</p>", now() + DAY, now() + 2 * DAY, "Hall", "0", 0, 0);
        otherPhone();
        K1_2_EventDetailActivity detail = findEvent(server.addUser("13900000072", "secret1", "Bo"), "13900000072", "Friday");
        assertEquals("Meetup Club", text(detail, R.id.name_tv));
        assertEquals("Talks every Friday", text(detail, R.id.sign_tv));
    }
}
