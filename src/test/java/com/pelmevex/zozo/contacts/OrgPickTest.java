package com.pelmevex.zozo.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.oa.work.G5_6_StaffSelActivity;
import com.pelmevex.zozo.comdb.entity.TDepart;
import com.pelmevex.zozo.comdb.entity.TStaff;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.model.Company;
import com.pelmevex.zozo.model.Login;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Job 117: pick staff from the company database (jxcomdb_<comid>) through the contact tab's company entry. */
@RunWith(RobolectricTestRunner.class)
public class OrgPickTest extends ContactsTestBase {

    /** A company id of its own per test: the app keeps the company database open between logins. */
    static long comid = 7;

    /** A company "Acme" with the department Sales (did 1) holding Bob, as the company sync stores it. */
    void companyWithSales(long bob) throws Exception {
        // after the sync that refreshes the account from its own contact row (comid 0 on the stand-in)
        waitFor("own row", () -> MsgMgr.instance(RuntimeEnvironment.getApplication()).queryAContact(meGk) != null);
        comid++;
        Login.instance().curLoginUser.comid = comid;
        Company c = Login.instance().getCompany();
        c.comid = comid;
        c.comname = "Acme";
        c.saveOrgCleanInstall(new JSONObject("{\"depart\":[{\"did\":1,\"fid\":0,\"seq\":1,\"name\":\"Sales\"}],"
                + "\"member\":[{\"globalkey\":" + bob + ",\"name\":\"Bob\",\"did\":1,\"fid\":1}]}"));
        c.saveComVer(3);
    }

    @Test
    public void pickAStaffThroughHisDepartment() throws Exception {
        server.addUser("13800000001", "secret1", "Alice");
        long bob = server.addUser("13800000002", "secret2", "Bob");
        login("13800000001", "secret1");
        companyWithSales(bob);

        File db = RuntimeEnvironment.getApplication().getDatabasePath("jxcomdb_" + comid + ".db");
        assertTrue(db.exists());
        try (SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cur = d.rawQuery("SELECT VER FROM T_Basic", null)) {
            assertTrue(cur.moveToFirst() || cur.getCount() == 0);
        }

        // the contact tab's list header: the company entry opens the company's departments and staff
        MainActivity main = openMain();
        BrowseContactsTest.contactList(main);
        main.findViewById(R.id.menu_company).performClick();
        G5_6_StaffSelActivity sel = next(main, G5_6_StaffSelActivity.class);
        ListView list = sel.findViewById(R.id.listView);
        clickRow(list, TDepart.class, "Sales");
        clickRow(list, TStaff.class, "Bob");
        assertTrue(sel.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sel).getResultCode());
        assertEquals(bob, shadowOf(sel).getResultIntent().getLongExtra(G5_6_StaffSelActivity.EXTRA_GLOBALKEY, 0));
    }

    /** Clicks the row of the list whose item is a cls named name. */
    static void clickRow(ListView list, Class<?> cls, String name) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            Object o = a.getItem(i);
            String n = o instanceof TDepart ? ((TDepart) o).getName() : o instanceof TStaff ? ((TStaff) o).getName() : null;
            if (cls.isInstance(o) && name.equals(n)) {
                a.getView(i, null, list).performClick();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
