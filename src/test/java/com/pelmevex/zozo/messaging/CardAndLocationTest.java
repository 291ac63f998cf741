package com.pelmevex.zozo.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.PoiItem;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.C1_1_LocationViewActivity;
import com.pelmevex.zozo.activity.C1_ChatActivity;
import com.pelmevex.zozo.activity.D5_ContactSelActivity;
import com.pelmevex.zozo.activity.SearchQureyLocationActivity;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.message.XTContact;
import com.pelmevex.zozo.message.XMessageModel;
import com.pelmevex.zozo.view.message.MsgCellMapView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import zozostub.ChatPeer;
import zozostub.ContactsFixture;

/** Sending and viewing a location (frame 67) and sending a contact card (frame 68). */
public class CardAndLocationTest extends MsgTestBase {

    @Test
    public void sendAFriendsCard() throws Exception {
        long a = server.addUser("13966600001", "secret1", "Ann");
        long b = server.addUser("13966600002", "secret2", "Bob");
        long c = server.addUser("13966600003", "secret3", "Cat");
        ContactsFixture.befriend(server, a, c, 1, 1);
        ChatPeer bob = peer(b, "secret2");
        ContactsFixture.befriend(server, a, b, 1, 1);
        logIn("13966600001", "secret1", a);
        waitFor("the contacts", () -> MsgMgr.instance(app()).queryAContact(c) != null);
        C1_ChatActivity chat = openChat(b);

        chatMenu(chat, 2);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(D5_ContactSelActivity.class.getName(), pick.getComponent().getClassName());
        D5_ContactSelActivity sel = Robolectric.buildActivity(D5_ContactSelActivity.class, pick).setup().get();
        ListView people = sel.findViewById(R.id.contact_list);
        int row = -1;
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            Object o = people.getAdapter().getItem(i);
            if (o instanceof XTContact && ((XTContact) o).t.getGlobalkey() == c) {
                row = i;
            }
        }
        people.getAdapter().getView(row, null, people).performClick();
        shadowOf(chat).receiveResult(pick, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();

        waitFor("the card", () -> bob.received().stream().anyMatch(m -> m.type == 'h'));
        String card = bob.received().stream().filter(m -> m.type == 'h').findFirst().get().body;
        assertTrue(card, card.startsWith(c + ";") && card.endsWith(";Cat"));
    }

    @Test
    public void sendAPlaceAndOpenOneReceived() throws Exception {
        long a = server.addUser("13966600004", "secret1", "Ann");
        long b = server.addUser("13966600005", "secret2", "Bob");
        ChatPeer bob = peer(b, "secret2");
        ContactsFixture.befriend(server, a, b, 1, 1);
        logIn("13966600004", "secret1", a);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        C1_ChatActivity chat = openChat(b);

        chatMenu(chat, 3);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(SearchQureyLocationActivity.class.getName(), pick.getComponent().getClassName());
        SearchQureyLocationActivity where = Robolectric.buildActivity(SearchQureyLocationActivity.class, pick).setup().get();
        // The map's my-location layer (native) would start the fix; it is handed over as the SDK does.
        where.activate(l -> { });
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(30.2430);
        fix.setLongitude(120.1502);
        fix.setErrorCode(0);
        where.onLocationChanged(fix);
        ListView places = where.findViewById(R.id.poilist);
        int[] row = {-1};
        waitFor("West Lake among the nearby places", () -> (row[0] = placeRow(places, "西湖")) >= 0);
        places.performItemClick(places.getAdapter().getView(row[0], null, places), row[0], row[0]);
        shadowOf(where).clickMenuItem(R.id.submit);
        shadowOf(chat).receiveResult(pick, shadowOf(where).getResultCode(), shadowOf(where).getResultIntent());
        waitFor("the place", () -> bob.received().stream().anyMatch(m -> m.type == 'g'));
        String body = bob.received().stream().filter(m -> m.type == 'g').findFirst().get().body;
        assertTrue(body, body.startsWith("30.2431") && body.contains(";120.15") && body.endsWith(";西湖"));

        bob.send('g', a, "31.230000;121.470000;imageurl;The Bund", 1);
        waitFor("Bob's place", () -> shows(chat, m -> m.getMsgdir() == 2 && m.getMsgtype() == 7));
        ListView lv = chat.findViewById(R.id.message_list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof XMessageModel && ((XMessageModel) o).getMsgtype() == 7) {
                MsgCellMapView cell = (MsgCellMapView) lv.getAdapter().getView(i, null, lv);
                if (((XMessageModel) o).getMsgdir() == 2) {
                    cell.getMessageBIV().performClick();
                } else {
                    assertEquals("西湖", text(cell, R.id.message_map_title));
                }
            }
        }
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(C1_1_LocationViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(31.23, view.getDoubleExtra("latitude", 0), 1e-6);
        C1_1_LocationViewActivity shown = Robolectric.buildActivity(C1_1_LocationViewActivity.class, view).setup().get();
        assertEquals("The Bund", text(shown.getWindow().getDecorView(), R.id.placeTextView));
    }

    private static String text(android.view.View v, int id) {
        return ((android.widget.TextView) v.findViewById(id)).getText().toString();
    }

    private static int placeRow(ListView places, String title) {
        for (int i = 0; places.getAdapter() != null && i < places.getAdapter().getCount(); i++) {
            Object o = places.getAdapter().getItem(i);
            if (o instanceof PoiItem && title.equals(((PoiItem) o).getTitle())) {
                return i;
            }
        }
        return -1;
    }
}
