package com.pelmevex.zozo.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.home.K9_Myroom;
import com.pelmevex.zozo.activity.SettingMLTextActivity;
import com.pelmevex.zozo.activity.SettingTextActivity;
import com.pelmevex.zozo.activity.redpacket.MyRePacker;
import com.pelmevex.zozo.activity.redpacket.menChartSponsorActivity;
import com.pelmevex.zozo.common.photopick.ImageInfo;
import com.pelmevex.zozo.common.photopick.PhotoPickActivity;

import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import zozostub.PayApi;

/**
 * The merchant's page (set:bussign, cz:busread, the logo through buslogo.php),
 * from the wallet's merchant red packets.
 */
public class MerchantInfoTest extends PayAppTestBase {

    @Test
    public void aNewMerchantSavesThePageWithALogoAndAPicture() throws Exception {
        long gk = server.addUser("13900000061", "secret1", "Ann");
        PayApi.deposit(server, gk, 1);
        PayApi.payOut(server, gk, 1, 1);
        openWalletFromNotice(gk, "13900000061", "0.00").findViewById(R.id.myredpacker).performClick();
        MyRePacker packer = next(MyRePacker.class);
        packer.findViewById(R.id.businessinfo).performClick();
        menChartSponsorActivity page = next(menChartSponsorActivity.class);
        // a new merchant's page reads empty
        waitFor("the empty page", () -> "未填写".equals(String.valueOf(
                ((android.widget.TextView) page.findViewById(R.id.nameste)).getHint())));

        page.findViewById(R.id.namere).performClick();
        ShadowActivity.IntentForResult name = GalleryPicks.started(page, SettingTextActivity.class);
        shadowOf(page).receiveResult(name.intent, Activity.RESULT_OK, new Intent().putExtra("editvalue", "Acme Tea"));
        page.findViewById(R.id.hostname).performClick();
        ShadowActivity.IntentForResult room = GalleryPicks.started(page, K9_Myroom.class);
        shadowOf(page).receiveResult(room.intent, Activity.RESULT_OK,
                new Intent().putExtra("name", "Tea lovers").putExtra("roomid", 7L));
        page.findViewById(R.id.hostintryduse).performClick();
        ShadowActivity.IntentForResult present = GalleryPicks.started(page, SettingMLTextActivity.class);
        shadowOf(page).receiveResult(present.intent, Activity.RESULT_OK,
                new Intent().putExtra("editvalue", "Green and black teas"));
        idle();

        // saving needs a logo
        GalleryPicks.save(page);
        waitForToast("请选择商家的logo");

        GalleryPicks.pickLogoFromGallery(page, GalleryPicks.jpeg(page, "logo.jpg"));
        GridView grid = page.findViewById(R.id.gridView);
        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = GalleryPicks.started(page, PhotoPickActivity.class);
        ArrayList<ImageInfo> chosen = new ArrayList<>();
        chosen.add(new ImageInfo("file://" + GalleryPicks.jpeg(page, "shop.jpg").getAbsolutePath()));
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", chosen));
        idle();
        GalleryPicks.save(page);
        waitFor("the page to be saved", page::isFinishing);
        assertEquals("成功提交", latestToast());

        // the page comes back from the server, logo and picture included
        packer.findViewById(R.id.businessinfo).performClick();
        menChartSponsorActivity again = next(menChartSponsorActivity.class);
        waitFor("the saved page", () -> "Acme Tea".equals(text(again, R.id.nameste)));
        assertEquals("Green and black teas", text(again, R.id.righttext));
        assertEquals(2, ((GridView) again.findViewById(R.id.gridView)).getAdapter().getCount());
        java.nio.file.Path logos = server.getDataDir().resolve("resource/buslogo");
        assertTrue(Files.isDirectory(logos));
        assertEquals(1, logos.toFile().list().length);
    }
}
