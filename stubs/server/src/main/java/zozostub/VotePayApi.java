package zozostub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The paid vote to remove a member from a group (C11_GroupVoteDetailActivity, then
 * C11_1_1_PayActivity): members pledge 0.1 to 1 yuan each from their wallet (votepay.php
 * yuetuoguan with the vote's vid, paid by PayApi, which hands the pledge to pledge(); with vid 0,
 * roomid and friendgk the starter's pledge opens the vote and the reply carries its vid; through
 * Alipay, pay.php zhifutuoguan with the same keys, the pledge is made once the trade is paid and
 * getpayinfo carries its vid); once the pledges reach 5 yuan the member is removed from the
 * group. roominfoz.php roomdelxq tells the room's members how a vote stands (status 1 open, 3
 * the member was removed), roomdellist lists the room's votes with their pledges.
 */
public final class VotePayApi extends Area {

    /** The pledges that remove the member, in fen (5 yuan). */
    static final long REMOVE_AT = 500;
    static final long MIN_PLEDGE = 10;
    static final long MAX_PLEDGE = 100;
    /** A vote stays open for three hours. */
    static final long OPEN_FOR = 3 * 3600;

    static final int OPEN = 1;
    static final int REMOVED = 3;

    static final class RemovalVote {
        int vid;
        long roomid;
        long starter;
        long target;
        long cretime;
        long endtime;
        int status = OPEN;
        long time;
        /** gk to fen pledged, in the order they came. */
        final Map<Long, Long> pledges = new LinkedHashMap<>();
        final Map<Long, Long> pledgeTimes = new LinkedHashMap<>();
    }

    private static final Map<Store, VotePayApi> BY_STORE = Collections.synchronizedMap(new WeakHashMap<>());

    private final List<RemovalVote> votes = new ArrayList<>();
    private int nextVid = 1;

    VotePayApi(HttpApi api) {
        super(api);
        BY_STORE.put(store, this);
    }

    // ---------------------------------------------------------------- seeds for tests

    /**
     * starter opens a vote to remove target from the room (as the starter's first pledge does);
     * returns its vid, 0 when either is not in the room.
     */
    public static int removalVote(StubServer s, long roomid, long starter, long target) {
        return BY_STORE.get(s.store()).open(roomid, starter, target);
    }

    private synchronized int open(long roomid, long starter, long target) {
        Store.Room r = store.room(roomid);
        if (r == null || store.roomMember(r, starter) == null || store.roomMember(r, target) == null) {
            return 0;
        }
        RemovalVote rv = new RemovalVote();
        rv.vid = nextVid++;
        rv.roomid = roomid;
        rv.starter = starter;
        rv.target = target;
        rv.cretime = GroupsApi.now();
        rv.endtime = rv.cretime + OPEN_FOR;
        votes.add(rv);
        return rv.vid;
    }

    /** The status of vote vid (1 open, 3 the member was removed), 0 when there is none. */
    public static int voteStatus(StubServer s, int vid) {
        VotePayApi v = BY_STORE.get(s.store());
        synchronized (v) {
            RemovalVote rv = v.vote(vid);
            return rv == null ? 0 : rv.status;
        }
    }

    // ---------------------------------------------------------------- pledges

    /**
     * gk pledges fen (paid from the wallet) to vote vid of the payment p; vid 0 starts a vote on
     * friendgk in roomid with this first pledge. Returns the vote's vid, 0 when the vote is not
     * open, gk is not in its room, gk is its target or the amount is outside 0.1 to 1 yuan: the
     * caller then takes no money. The pledge that brings the total to 5 yuan removes the member.
     */
    static int pledge(Store store, long gk, Map<String, String> p, long fen) {
        VotePayApi v = BY_STORE.get(store);
        return v == null ? 0 : v.add(gk, p, fen);
    }

    private synchronized int add(long gk, Map<String, String> p, long fen) {
        int vid = toInt(p.get("vid"));
        if (vid != 0) {
            return add(gk, vid, fen) ? vid : 0;
        }
        vid = open(toLong(p.get("roomid")), gk, toLong(p.get("friendgk")));
        if (vid != 0 && !add(gk, vid, fen)) {
            votes.remove(vote(vid));
            return 0;
        }
        return vid;
    }

    private synchronized boolean add(long gk, int vid, long fen) {
        RemovalVote rv = vote(vid);
        long now = GroupsApi.now();
        if (rv == null || rv.status != OPEN || now > rv.endtime || gk == rv.target || fen < MIN_PLEDGE
                || fen > MAX_PLEDGE) {
            return false;
        }
        Store.Room r = store.room(rv.roomid);
        if (r == null || store.roomMember(r, gk) == null) {
            return false;
        }
        rv.pledges.merge(gk, fen, Long::sum);
        rv.pledgeTimes.put(gk, now);
        long total = 0;
        for (long f : rv.pledges.values()) {
            total += f;
        }
        if (total >= REMOVE_AT) {
            if (store.roomMember(r, rv.target) != null) {
                store.removeRoomMember(r, rv.target);
            }
            rv.status = REMOVED;
            rv.time = now;
        }
        return true;
    }

    private RemovalVote vote(int vid) {
        for (RemovalVote rv : votes) {
            if (rv.vid == vid) {
                return rv;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- routing

    @Override
    Map<String, Object> route(String path, String file, Map<String, String> p) {
        String type = p.get("type");
        if (!file.equals("roominfoz.php") || !("roomdelxq".equals(type) || "roomdellist".equals(type))) {
            return null;
        }
        Store.User me = auth(p);
        if (me == null) {
            return status(201);
        }
        Store.Room r = store.room(toLong(p.get("roomid")));
        if (r == null || store.roomMember(r, me.gk) == null) {
            return status(404);
        }
        synchronized (this) {
            if (type.equals("roomdellist")) {
                return roomVotes(r.roomid, me.gk);
            }
            RemovalVote rv = vote(toInt(p.get("vid")));
            if (rv == null || rv.roomid != r.roomid) {
                return status(404);
            }
            return status(1, "data", Arrays.asList(voteJson(rv, me.gk)), "time", rv.time);
        }
    }

    /**
     * The room's removal votes (C11_1_1_GroupRomveListViewActivity): data the votes as roomdelxq
     * gives them, record every pledge (vid, globalkey the pledger, money in yuan, cretime).
     */
    private Map<String, Object> roomVotes(long roomid, long viewer) {
        List<Object> data = new ArrayList<>();
        List<Object> record = new ArrayList<>();
        for (RemovalVote rv : votes) {
            if (rv.roomid != roomid) {
                continue;
            }
            data.add(voteJson(rv, viewer));
            for (Map.Entry<Long, Long> e : rv.pledges.entrySet()) {
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("vid", rv.vid);
                o.put("roomid", rv.roomid);
                o.put("globalkey", e.getKey());
                o.put("money", PayApi.yuan(e.getValue()));
                o.put("cretime", rv.pledgeTimes.get(e.getKey()));
                record.add(o);
            }
        }
        return status(1, "data", data, "record", record);
    }

    /**
     * As GroupVote.fromJson reads it: globalkey is the member the vote would remove (the pay
     * screen reads it as friedngk), money the pledged total in yuan, count the pledgers, set 1
     * when the viewer has pledged.
     */
    private Map<String, Object> voteJson(RemovalVote rv, long viewer) {
        long total = 0;
        for (long f : rv.pledges.values()) {
            total += f;
        }
        Store.User target = store.user(rv.target);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("vid", rv.vid);
        o.put("roomid", rv.roomid);
        o.put("globalkey", rv.target);
        o.put("friedngk", rv.target);
        o.put("fname", target != null ? target.name : "");
        o.put("cretime", rv.cretime);
        o.put("endtime", rv.endtime);
        o.put("money", PayApi.yuan(total));
        o.put("count", rv.pledges.size());
        o.put("set", rv.pledges.containsKey(viewer) ? 1 : 0);
        o.put("status", rv.status);
        return o;
    }
}
