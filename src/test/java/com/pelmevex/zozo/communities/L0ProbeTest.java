package com.pelmevex.zozo.communities;

import android.content.Intent;

import com.pelmevex.zozo.activity.community.L0_CommunityActivity;
import com.pelmevex.zozo.groups.GroupTestBase;
import com.pelmevex.zozo.groups.OtherUser;

import org.json.JSONObject;
import org.junit.Test;

public class L0ProbeTest extends GroupTestBase {
    @Test
    public void probe() throws Exception {
        long a = server.addUser("13999900001", "secret1", "Ann");
        server.addUser("13999900002", "secret2", "Bob");
        OtherUser bob = new OtherUser(server, "13999900002", "secret2");
        JSONObject made = bob.post("community.php", "crecomm", "roomname", "Gardeners", "city", 0, "avatar", "",
                "mode", 3, "descr", "we grow things", "jointype", 0, "allread", 0);
        long roomid = made.getLong("roomid");
        logIn("13999900001", "secret1", a);
        Intent it = new Intent(app(), L0_CommunityActivity.class);
        it.putExtra("roomId", roomid);
        it.putExtra("type", 1);
        it.putExtra("rname", "Gardeners");
        it.putExtra("creategk", bob.gk);
        org.robolectric.util.ReflectionHelpers.setField(org.robolectric.RuntimeEnvironment.getActivityThread(), "mSystemContext", org.robolectric.RuntimeEnvironment.systemContext);
        L0_CommunityActivity l0 = open(L0_CommunityActivity.class, it);
        System.out.println("PROBE " + l0.findViewById(com.pelmevex.zozo.R.id.pager));
    }
}
