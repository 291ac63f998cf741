package com.pelmevex.zozo.groups;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.pelmevex.zozo.AppTestBase;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.A2_LoginActivity;
import com.pelmevex.zozo.activity.C1_ChatActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.room.C11_GroupChatActivity;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.message.XChatModel;
import com.pelmevex.zozo.message.XMessageModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;

import zozostub.ChatPeer;

/**
 * The group and community tests' base: the app under Robolectric against one StubServer per class
 * (HTTP through the JVM proxy, chat on 5555 as SettingMgr dials), screens opened the way the app
 * opens them, the app's singletons dropped after each test as a new process would start, and
 * other users played by raw HTTP requests (OtherUser) and the chat channel (ChatPeer).
 */
public abstract class GroupTestBase extends AppTestBase {

    private final List<ChatPeer> peers = new ArrayList<>();
    /** The main screen of the last logIn. */
    private MainActivity main;

    @After
    public void closePeers() throws Exception {
        for (ChatPeer p : peers) {
            p.close();
        }
    }

    /** Logs the user in through the login screen and waits for MainActivity and the chat login. */
    protected MainActivity logIn(String phone, String password, long gk) {
        // The manifest has no versionName yet; the login request sends it as softver.
        if (app().getPackageManager() != null) {
            android.content.pm.PackageInfo pi = shadowOf(app().getPackageManager())
                    .getInternalMutablePackageInfo(app().getPackageName());
            if (pi.versionName == null) {
                pi.versionName = "1.0";
            }
        }
        A2_LoginActivity login = open(A2_LoginActivity.class);
        logIn(login, phone, password);
        main = next(MainActivity.class);
        waitFor("the chat channel to log in", () -> server.isOnline(gk));
        return main;
    }

    /** The newest message the chat screen shows, or null. */
    protected static XMessageModel lastShown(Activity chat) {
        ListView lv = (ListView) chat.findViewById(R.id.message_list);
        for (int i = lv.getAdapter().getCount() - 1; i >= 0; i--) {
            if (lv.getAdapter().getItem(i) instanceof XMessageModel) {
                return (XMessageModel) lv.getAdapter().getItem(i);
            }
        }
        return null;
    }

    /** Another user on the chat channel (closed after the test). */
    protected ChatPeer peer(long gk, String password) throws Exception {
        ChatPeer p = ChatPeer.login(server, gk, password);
        peers.add(p);
        return p;
    }

    /**
     * Lets LocalActivityManager start embedded activities (L0_CommunityActivity's pages). On SDK 35,
     * ActivityThread.performLaunchActivity first asks whether the intent is an SDK-sandbox activity
     * when the aconfig flag sandbox_activity_sdk_based_context is on; that asks the package manager
     * for the sandbox package name, which Robolectric's IPackageManager proxy does not implement
     * (and its ActivityThread has no system context). The flag is turned off, as on platforms
     * without that feature; the rest of startActivityNow runs unchanged.
     */
    protected static void allowEmbeddedActivities() {
        com.android.sdksandbox.flags.FakeFeatureFlagsImpl flags = new com.android.sdksandbox.flags.FakeFeatureFlagsImpl(
                new com.android.sdksandbox.flags.FeatureFlagsImpl());
        flags.setFlag(com.android.sdksandbox.flags.Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS", flags);
    }

    /** Position in the conversation list (C0) of the chat with chatwith, -1 when absent. */
    protected static int chatRow(ListView list, long chatwith) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof XChatModel && ((XChatModel) o).chatwith == chatwith) {
                return i;
            }
        }
        return -1;
    }

    /** Waits for the app to start an activity of class cls (skipping others) and returns the intent. */
    protected Intent startedIntent(Class<?> cls) {
        Intent[] found = new Intent[1];
        waitFor("an activity to start (expected " + cls.getSimpleName() + ")", () -> {
            Intent i;
            while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits for the app to start an activity of class cls (skipping others) and opens it. */
    protected <T extends Activity> T started(Class<T> cls) {
        return open(cls, startedIntent(cls));
    }

    /** Waits for the activity to start cls (an activity started for a result) and returns the intent. */
    protected Intent startedBy(Activity a, Class<?> cls) {
        Intent[] found = new Intent[1];
        waitFor("an activity to start (expected " + cls.getSimpleName() + ")", () -> {
            Intent i;
            while ((i = shadowOf(a).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Clicks the view with this text in the latest dialog. */
    protected static void clickInDialog(String text) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.View b = findText(d.getWindow().getDecorView(), text);
        if (b == null) {
            fail("no '" + text + "' in the dialog");
        }
        b.performClick();
        idle();
    }

    protected static android.view.View findText(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View f = findText(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    protected static MsgMgr msgMgr() {
        return MsgMgr.instance(app());
    }

    /** Opens a room's chat from the contacts tab's group list (C11_GroupChatActivity). */
    protected com.pelmevex.zozo.activity.C3_ChatRoomActivity openRoomChat(long roomid) {
        waitFor("the room from the login", () -> msgMgr().queryAChatRoom(roomid) != null);
        main.findViewById(R.id.tab_contact).performClick();
        idle();
        main.findViewById(R.id.menu_groupchat).performClick();
        C11_GroupChatActivity groups = started(C11_GroupChatActivity.class);
        ListView list = (ListView) groups.findViewById(R.id.pinnedListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (row.getTag() instanceof java.util.Map && Long.valueOf(roomid).equals(((java.util.Map<?, ?>) row.getTag()).get("id"))) {
                row.findViewById(R.id.templLayout).performClick();
                return started(com.pelmevex.zozo.activity.C3_ChatRoomActivity.class);
            }
        }
        throw new AssertionError("room " + roomid + " not in the group list");
    }

    /** Answers the SettingMLTextActivity that a started for a result with text. */
    protected void answerTextEditor(Activity a, String text) {
        Intent it = startedBy(a, com.pelmevex.zozo.activity.SettingMLTextActivity.class);
        com.pelmevex.zozo.activity.SettingMLTextActivity st = open(com.pelmevex.zozo.activity.SettingMLTextActivity.class, it);
        ((EditText) st.findViewById(R.id.editview)).setText(text);
        st.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.submit));
        shadowOf(a).receiveResult(it, shadowOf(st).getResultCode(), shadowOf(st).getResultIntent());
    }

    /** Ann's room with the other users as members (created and joined over HTTP before the test). */
    protected long roomOf(OtherUser owner, String name, int jointype, OtherUser... members) throws Exception {
        long roomid = owner.post("chatroom.php", "createroom", "roomname", name, "roomtype", 0,
                "jointype", 0, "maxnum", 50, "class", 8).getLong("data");
        for (OtherUser m : members) {
            m.post("chatroom.php", "joingroup", "roomid", roomid);
        }
        if (jointype != 0) {
            owner.post("chatroom.php", "updateroom", "roomid", roomid, "jointype", jointype);
        }
        return roomid;
    }
}
