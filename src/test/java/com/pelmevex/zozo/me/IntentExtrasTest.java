package com.pelmevex.zozo.me;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.F3_SettingMineInfoActivity;
import com.pelmevex.zozo.activity.SettingTextActivity;
import com.pelmevex.zozo.fragment.F0_MeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Extras read with the type they were put with: the profile's text editor gets its hint as text. */
@RunWith(RobolectricTestRunner.class)
public class IntentExtrasTest extends StubLoginTestBase {

    @Test
    public void theNicknameEditorShowsItsLengthHint() {
        startAndLogInAlice("13800000003", "secret3");
        main.findViewById(R.id.tab_me).performClick();
        AppRun.fragmentView(main, F0_MeFragment.class).findViewById(R.id.morearrow).performClick();
        F3_SettingMineInfoActivity profile = AppRun.open(main, F3_SettingMineInfoActivity.class);
        profile.findViewById(R.id.nicknamelayout).performClick();
        Intent i = AppRun.waitStarted(profile, SettingTextActivity.class);
        SettingTextActivity st = Robolectric.buildActivity(SettingTextActivity.class, i).setup().get();
        assertEquals(st.getString(R.string.setting_textlen_max20),
                String.valueOf(((EditText) st.findViewById(R.id.editview)).getHint()));
    }
}
