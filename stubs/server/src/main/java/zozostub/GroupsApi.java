package zozostub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Endpoints of the groups: creating and running a group (chatroom*.php, uproompic.php,
 * roominfo*.php) and the room messages of offmsg.php (roomoffline, roomhist).
 *
 * Rules: only the owner (auth bit 0) or an admin (bit 1) edits a room, kicks or answers
 * applications; only the owner dismisses (the service's own accounts too: dismissroomex) or
 * transfers it, and the owner cannot simply leave. Room
 * names are unique among rooms (1001 when taken); one user creates at most 10 rooms (1000). A
 * room open to anyone (jointype 0) takes joingroup at once; others go through roomapply (kept
 * until the owner or an admin answers) or an invitation (roominvite, answered by the invitee).
 * An existing member gets 1004; a full room 1030; a missing room or a caller without the right
 * 404.
 */
final class GroupsApi extends Area {

    static final int MAX_CREATED = 10;

    /** roomid -> applicants waiting for an answer. */
    private final Map<Long, Set<Long>> applies = new HashMap<>();
    /** roomid -> invited users waiting to answer. */
    private final Map<Long, Set<Long>> invites = new HashMap<>();
    /** Rooms whose members a dismissroomex listed: the next one dismisses them. */
    private final Set<Long> listedForDismissal = new HashSet<>();

    GroupsApi(HttpApi api) {
        super(api);
    }

    @Override
    Map<String, Object> route(String path, String file, Map<String, String> p) {
        switch (file) {
            case "chatroom.php":
                return chatroom(p);
            case "chatroomz.php":
                return chatroomz(p);
            case "uproompic.php":
                return uploadFile(p, "room");
            case "upalbum.php":
                return upload(p, "album");
            case "rmupfile.php":
                return upload(p, "roomfile");
            case "roominfo.php":
                return roominfo(p);
            case "roominfoz.php":
                return roominfoz(p);
            case "offmsg.php":
                return roomMessages(p);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- chatroom.php

    private Map<String, Object> chatroom(Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        Store.User me = auth(p);
        if (me == null) {
            return status(201);
        }
        switch (type) {
            case "createroom":
                return createRoom(me, p);
            case "updateroom":
                return updateRoom(me, p);
            case "fetchrooms":
                return fetchRooms(me, p);
            case "namecard":
                return namecard(me, p);
            case "rcvtype":
                return rcvtype(me, p);
            case "exit":
                return exit(me, p);
            case "dismissroom":
            case "dismissroomex":
                return dismiss(me, p);
            case "joingroup":
                return join(me, p);
            case "roomapply":
                return apply(me, p);
            case "roominvite":
                return invite(me, p);
            case "answerinvite":
                return answerInvite(me, p);
            case "answerapply":
                return answerApply(me, p);
            case "kickoff":
                return kickoff(me, p);
            case "transfer":
                return transfer(me, p);
            default:
                return null;
        }
    }

    /** A room of that name other than except, or null. */
    Store.Room roomNamed(String name, long except) {
        for (Store.Room r : store.allRooms()) {
            if (r.roomid != except && r.name.equals(name)) {
                return r;
            }
        }
        return null;
    }

    private Map<String, Object> createRoom(Store.User me, Map<String, String> p) {
        String name = p.getOrDefault("roomname", "").trim();
        if (name.isEmpty()) {
            return status(0);
        }
        int created = 0;
        for (Store.Room r : store.allRooms()) {
            if (r.creategk == me.gk && r.type != 12) {
                created++;
            }
        }
        if (created >= MAX_CREATED) {
            return status(1000);
        }
        if (roomNamed(name, 0) != null) {
            return status(1001);
        }
        Store.Room r = store.createRoom(me, now());
        synchronized (store) {
            r.name = name;
            r.type = toInt(p.get("roomtype"));
            applyFields(r, p);
        }
        writeScanCode("room", r.roomid);
        return status(1, "data", r.roomid);
    }

    /** Copies the room fields present in p. */
    static void applyFields(Store.Room r, Map<String, String> p) {
        if (p.containsKey("roomname")) r.name = p.get("roomname").trim();
        if (p.containsKey("jointype")) r.jointype = toInt(p.get("jointype"));
        if (p.containsKey("maxnum")) r.maxnum = toInt(p.get("maxnum"));
        if (p.containsKey("class")) r.roomclass = toInt(p.get("class"));
        if (p.containsKey("avatar")) r.avatar = p.get("avatar");
        if (p.containsKey("area")) r.city = toInt(p.get("area"));
        if (p.containsKey("addr")) r.addr = p.get("addr");
        if (p.containsKey("interest")) r.interest = p.get("interest");
        if (p.containsKey("descr")) r.descr = p.get("descr");
        if (p.containsKey("keytag")) r.keytag = p.get("keytag");
        if (p.containsKey("visible")) r.visible = toInt(p.get("visible"));
    }

    private Map<String, Object> updateRoom(Store.User me, Map<String, String> p) {
        Store.Room r = store.room(toLong(p.get("roomid")));
        if (r == null || !isManager(r, me.gk)) {
            return status(404);
        }
        if (r.type == 12 && r.creategk == me.gk && CommunitiesApi.owned(store, me.gk) > CommunitiesApi.MAX_CREATED) {
            store.removeRoom(r.roomid); // a community past the limit is not made
            return status(1046);
        }
        if (p.containsKey("roomname")) {
            String name = p.get("roomname").trim();
            if (name.isEmpty()) {
                return status(0);
            }
            if (roomNamed(name, r.roomid) != null) {
                return status(1001);
            }
        }
        synchronized (store) {
            if (p.containsKey("roomtype")) r.type = toInt(p.get("roomtype"));
            applyFields(r, p);
            r.ver++;
        }
        return status(1);
    }

    boolean isManager(Store.Room r, long gk) {
        Store.RoomMember m = store.roomMember(r, gk);
        return m != null && (m.auth & 3) != 0;
    }

    private Map<String, Object> fetchRooms(Store.User me, Map<String, String> p) {
        List<Object> full = new ArrayList<>();
        for (String id : ids(p.get("rooms"), "roomid")) {
            Store.Room r = store.room(toLong(id));
            if (r == null || store.roomMember(r, me.gk) == null) {
                continue;
            }
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("roomid", r.roomid);
            o.put("basic", roomJson(r, me, false));
            List<Object> members = new ArrayList<>();
            for (long gk : store.roomMembers(r)) {
                members.add(memberJson(r, gk));
            }
            o.put("member", members);
            full.add(o);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("full", full);
        data.put("step", new ArrayList<Object>());
        return status(1, "data", data);
    }

    /** The values of key in a JSON array text of objects ([{"roomid":1,...},...]). */
    static List<String> ids(String json, String key) {
        List<String> l = new ArrayList<>();
        if (json == null) {
            return l;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + key + "\"\\s*:\\s*\"?(\\d+)").matcher(json);
        while (m.find()) {
            l.add(m.group(1));
        }
        return l;
    }

    private Map<String, Object> namecard(Store.User me, Map<String, String> p) {
        Store.Room r = store.room(toLong(p.get("roomid")));
        long who = toLong(p.get("friendgk"));
        Store.RoomMember m = r == null ? null : store.roomMember(r, who);
        if (m == null || (who != me.gk && !isManager(r, me.gk))) {
            return status(404);
        }
        synchronized (store) {
            m.namecard = p.getOrDefault("namecard", "");
            r.ver++;
        }
        return status(1);
    }

    private Map<String, Object> rcvtype(Store.User me, Map<String, String> p) {
        Store.Room r = store.room(toLong(p.get("roomid")));
        Store.RoomMember m = r == null ? null : store.roomMember(r, me.gk);
        if (m == null) {
            return status(404);
        }
        synchronized (store) {
            m.rcvtype = toInt(p.get("rcvtype"));
        }
        return status(1);
    }

    private Map<String, Object> exit(Store.User me, Map<String, String> p) {
        Store.Room r = store.room(toLong(p.get("roomid")));
        Store.RoomMember m = r == null ? null : store.roomMember(r, me.gk);
        if (m == null || (m.auth & 1) != 0) {
            return status(404);
        }
        store.removeRoomMember(r, me.gk);
        return status(1, "time", now());
    }

    /**
     * dismissroom: the owner's. dismissroomex: the service's own accounts (globalkey below 10000)
     * dismiss any room in the two calls the app makes, each answered with data, the member keys
     * joined by commas: the first lists them, the second (for a room so listed) dismisses it.
     */
    private Map<String, Object> dismiss(Store.User me, Map<String, String> p) {
        Store.Room r = store.room(toLong(p.get("roomid")));
        boolean ex = "dismissroomex".equals(p.get("type"));
        if (r == null || (ex ? me.gk >= 10000 : r.creategk != me.gk)) {
            return status(404);
        }
        String members = String.join(",", store.roomMembers(r).stream().map(String::valueOf).toArray(String[]::new));
        synchronized (this) {
            if (ex && listedForDismissal.add(r.roomid)) {
                return status(1, "data", members);
            }
            listedForDismissal.remove(r.roomid);
        }
        store.removeRoom(r.roomid);
        synchronized (this) {
            applies.remove(r.roomid);
            invites.remove(r.roomid);
        }
        return status(1, "data", ex ? members : r.roomid);
    }

    /** Adds gk to the room: 1 with the time, 1004 for a member, 1030 when full. */
    Map<String, Object> enter(Store.Room r, long gk) {
        if (store.roomMember(r, gk) != null) {
            return status(1004);
        }
        if (r.maxnum > 0 && store.roomMembers(r).size() >= r.maxnum) {
            return status(1030);
        }
        long t = now();
        store.addRoomMember(r, gk, 0, t);
        synchronized (this) {
            Set<Long> a = applies.get(r.roomid);
            if (a != null) a.remove(gk);
            Set<Long> i = invites.get(r.roomid);
            if (i != null) i.remove(gk);
        }
        return status(1, "time", t);
    }

    private Map<String, Object> join(Store.User me, Map<String, String> p) {
        Store.Room r = store.room(toLong(p.get("roomid")));
        if (r == null || r.jointype != 0) {
            return status(404);
        }
        return enter(r, me.gk);
    }

    private Map<String, Object> apply(Store.User me, Map<String, String> p) {
        Store.Room r = store.room(toLong(p.get("roomid")));
        if (r == null || r.jointype == 2) {
            return status(404);
        }
        if (store.roomMember(r, me.gk) != null) {
            return status(1004);
        }
        if (r.maxnum > 0 && store.roomMembers(r).size() >= r.maxnum) {
            return status(1030);
        }
        synchronized (this) {
            applies.computeIfAbsent(r.roomid, k -> new HashSet<>()).add(me.gk);
        }
        return status(1);
    }

    private Map<String, Object> invite(Store.User me, Map<String, String> p) {
        Store.Room r = store.room(toLong(p.get("roomid")));
        if (r == null || store.roomMember(r, me.gk) == null) {
            return status(404);
        }
        List<Object> invited = new ArrayList<>();
        for (String s : p.getOrDefault("friendgk", "").split("[^0-9]+")) {
            long gk = toLong(s);
            if (gk == 0 || store.user(gk) == null || store.roomMember(r, gk) != null) {
                continue;
            }
            synchronized (this) {
                invites.computeIfAbsent(r.roomid, k -> new HashSet<>()).add(gk);
            }
            invited.add(gk);
        }
        return status(1, "glabkey", invited);
    }

    private Map<String, Object> answerInvite(Store.User me, Map<String, String> p) {
        Store.Room r = store.room(toLong(p.get("roomid")));
        if (r == null) {
            return status(404);
        }
        boolean invited;
        synchronized (this) {
            Set<Long> s = invites.get(r.roomid);
            invited = s != null && s.contains(me.gk);
            if (invited && toInt(p.get("mode")) != 1) {
                s.remove(me.gk);
                return status(1);
            }
        }
        if (store.roomMember(r, me.gk) != null) {
            return status(1004);
        }
        if (!invited) {
            return status(404);
        }
        return enter(r, me.gk);
    }

    private Map<String, Object> answerApply(Store.User me, Map<String, String> p) {
        Store.Room r = store.room(toLong(p.get("roomid")));
        long who = toLong(p.get("friendgk"));
        if (r == null || !isManager(r, me.gk)) {
            return status(404);
        }
        if (store.roomMember(r, who) != null) {
            return status(1004);
        }
        synchronized (this) {
            Set<Long> s = applies.get(r.roomid);
            if (s == null || !s.contains(who)) {
                return status(404);
            }
            if (toInt(p.get("mode")) != 1) {
                s.remove(who);
                return status(1);
            }
        }
        return enter(r, who);
    }

    private Map<String, Object> kickoff(Store.User me, Map<String, String> p) {
        Store.Room r = store.room(toLong(p.get("roomid")));
        if (r == null || !isManager(r, me.gk)) {
            return status(404);
        }
        boolean owner = (store.roomMember(r, me.gk).auth & 1) != 0;
        List<Object> kicked = new ArrayList<>();
        for (String s : p.getOrDefault("friendgk", "").split("[^0-9]+")) {
            long gk = toLong(s);
            Store.RoomMember m = gk == 0 ? null : store.roomMember(r, gk);
            // nobody kicks the owner; an admin kicks plain members only
            if (m == null || (m.auth & 1) != 0 || (!owner && (m.auth & 2) != 0)) {
                continue;
            }
            store.removeRoomMember(r, gk);
            kicked.add(gk);
        }
        if (kicked.isEmpty()) {
            return status(404);
        }
        return status(1, "glabkey", kicked, "time", now());
    }

    private Map<String, Object> transfer(Store.User me, Map<String, String> p) {
        Store.Room r = store.room(toLong(p.get("roomid")));
        long to = toLong(p.get("friendgk"));
        if (r == null || r.creategk != me.gk || to == me.gk || store.roomMember(r, to) == null) {
            return status(404);
        }
        synchronized (store) {
            store.roomMember(r, me.gk).auth = 0;
            store.roomMember(r, to).auth = 1;
            r.creategk = to;
            r.ver++;
        }
        return status(1);
    }

    // ---------------------------------------------------------------- chatroomz.php

    private Map<String, Object> chatroomz(Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        Store.User me = auth(p);
        if (me == null) {
            return status(201);
        }
        switch (type) {
            case "fetchmembers": {
                Store.Room r = store.room(toLong(p.get("roomid")));
                if (r == null || store.roomMember(r, me.gk) == null) {
                    return status(404);
                }
                List<Object> l = new ArrayList<>();
                for (long gk : page(store.roomMembers(r), toInt(p.get("page")), 50)) {
                    l.add(memberJson(r, gk));
                }
                return status(1, "data", l);
            }
            case "searchmember": {
                Store.Room r = store.room(toLong(p.get("roomid")));
                if (r == null || store.roomMember(r, me.gk) == null) {
                    return status(404);
                }
                String key = p.getOrDefault("name", "").trim();
                List<Object> l = new ArrayList<>();
                for (long gk : store.roomMembers(r)) {
                    Store.User u = store.user(gk);
                    Store.RoomMember m = store.roomMember(r, gk);
                    if (u != null && m != null && (key.isEmpty() || u.name.contains(key) || m.namecard.contains(key)
                            || String.valueOf(gk).equals(key))) {
                        l.add(memberJson(r, gk));
                    }
                }
                return status(1, "data", l);
            }
            case "searchroom": {
                String key = p.getOrDefault("name", "").trim();
                List<Store.Room> found = new ArrayList<>();
                for (Store.Room r : store.allRooms()) {
                    if (r.type != 12 && !key.isEmpty() && (r.name.contains(key) || String.valueOf(r.roomid).equals(key))) {
                        found.add(r);
                    }
                }
                return status(1, "data", rooms(page(found, toInt(p.get("page")), 20), me));
            }
            case "roomlist": {
                int cls = toInt(p.get("roomclass"));
                long lastid = toLong(p.get("lastid"));
                List<Store.Room> found = new ArrayList<>();
                for (Store.Room r : store.allRooms()) {
                    if (r.type != 12 && r.roomclass == cls && (lastid <= 0 || r.roomid < lastid)) {
                        found.add(r);
                    }
                }
                found.sort((a, b) -> Long.compare(b.roomid, a.roomid));
                return status(1, "data", rooms(page(found, 1, 20), me));
            }
            case "roomtuijian":
                // groups with the most members first
                return status(1, "data", rooms(page(byMembers(false), toInt(p.get("page")), 20), me));
            case "hotcommu":
                return status(1, "data", communities(page(byMembers(true), toInt(p.get("page")), 20), me));
            case "sroomhome": {
                int area = toInt(p.get("area"));
                List<Store.Room> near = new ArrayList<>();
                for (Store.Room r : byMembers(false)) {
                    if (r.city == area) near.add(r);
                }
                List<Store.Room> groups = byMembers(false);
                List<Store.Room> comms = byMembers(true);
                return status(1, "data", rooms(page(near, 1, 20), me),
                        "tuijian", rooms(page(groups, 1, 6), me),
                        "remen", communities(page(comms, 1, 6), me));
            }
            case "nearbychat": {
                int area = toInt(p.get("area"));
                long lastid = toLong(p.get("lastid"));
                List<Store.Room> found = new ArrayList<>();
                for (Store.Room r : store.allRooms()) {
                    if (r.type != 12 && r.city == area && (lastid <= 0 || r.roomid < lastid)) found.add(r);
                }
                found.sort((a, b) -> Long.compare(b.roomid, a.roomid));
                return status(1, "data", rooms(page(found, 1, 20), me));
            }
            default:
                return null;
        }
    }

    /** The groups (or the communities), most members first. */
    List<Store.Room> byMembers(boolean communities) {
        List<Store.Room> l = new ArrayList<>();
        for (Store.Room r : store.allRooms()) {
            if ((r.type == 12) == communities) l.add(r);
        }
        l.sort((a, b) -> b.members.size() != a.members.size() ? Integer.compare(b.members.size(), a.members.size())
                : Long.compare(b.roomid, a.roomid));
        return l;
    }

    List<Object> communities(List<Store.Room> rooms, Store.User viewer) {
        List<Object> l = new ArrayList<>();
        for (Store.Room r : rooms) {
            l.add(communityJson(r, viewer));
        }
        return l;
    }

    /** A room as both TChatRoom.dataFromJson and Communityroom.FromJson read it ("roomnam", "count"). */
    Map<String, Object> communityJson(Store.Room r, Store.User viewer) {
        Map<String, Object> o = roomJson(r, viewer, true);
        o.put("roomnam", o.get("roomname"));
        o.put("count", o.get("totalnum"));
        o.put("gid", 0);
        o.put("rid", 0);
        return o;
    }

    /** The rooms as the group lists show them, each with its members' stats. */
    List<Object> rooms(List<Store.Room> rooms, Store.User viewer) {
        List<Object> l = new ArrayList<>();
        for (Store.Room r : rooms) {
            l.add(roomJson(r, viewer, true));
        }
        return l;
    }

    /** The TChatRoom.dataFromJson keys; with stats the member statistics (sex, area). */
    Map<String, Object> roomJson(Store.Room r, Store.User viewer, boolean stats) {
        Map<String, Object> o = new LinkedHashMap<>();
        List<Long> members;
        synchronized (store) {
            o.put("roomid", r.roomid);
            o.put("arid", r.roomid); // the lists' paging cursor (lastid)
            o.put("roomname", r.name);
            o.put("creategk", r.creategk);
            o.put("type", r.type);
            o.put("jointype", r.jointype);
            o.put("maxnum", r.maxnum);
            o.put("class", r.roomclass);
            o.put("avatar", r.avatar);
            o.put("addr", r.addr);
            o.put("city", r.city);
            o.put("interest", r.interest);
            o.put("descr", r.descr);
            o.put("keytag", r.keytag);
            o.put("visible", r.visible);
            o.put("ver", r.ver);
            o.put("time", r.time);
            o.put("totalnum", r.members.size());
            o.put("mode", r.mode);
            Store.RoomMember vm = viewer == null ? null : r.memberInfo.get(viewer.gk);
            o.put("rcvtype", vm == null ? 0 : vm.rcvtype);
            o.put("allread", r.allread);
            members = new ArrayList<>(r.members);
        }
        if (stats) {
            // members by sex (boy 0, girl 1, as the app's profile sets it), area code, birth
            // decade ("90", "80"...; "0" also for no birth date) and industry code ("0" when not set)
            Map<String, Integer> sex = new LinkedHashMap<>();
            Map<String, Integer> area = new LinkedHashMap<>();
            Map<String, Integer> age = new LinkedHashMap<>();
            Map<String, Integer> hangye = new LinkedHashMap<>();
            for (long gk : members) {
                Store.User u = store.user(gk);
                if (u == null) continue;
                if (u.sex == 0 || u.sex == 1) {
                    sex.merge(u.sex == 0 ? "boy" : "girl", 1, Integer::sum);
                }
                area.merge(String.valueOf(u.area), 1, Integer::sum);
                long birth;
                long industry;
                synchronized (store) {
                    birth = (Long) u.profile.getOrDefault("birth", 0L);
                    industry = (Long) u.profile.getOrDefault("hangye", 0L);
                }
                int year = birth == 0 ? 2000 : java.time.Instant.ofEpochSecond(birth).atZone(java.time.ZoneOffset.UTC).getYear();
                age.merge(String.valueOf(year / 10 % 10 * 10), 1, Integer::sum);
                hangye.merge(String.valueOf(industry), 1, Integer::sum);
            }
            o.put("sexarr", nameNums(sex));
            o.put("arearr", nameNums(area));
            o.put("agearr", nameNums(age));
            o.put("hangyearr", nameNums(hangye));
        }
        return o;
    }

    static List<Object> nameNums(Map<String, Integer> m) {
        List<Object> l = new ArrayList<>();
        for (Map.Entry<String, Integer> e : m.entrySet()) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("name", e.getKey());
            o.put("num", e.getValue());
            l.add(o);
        }
        return l;
    }

    /** The TRoomMember.dataFromJson keys. */
    Map<String, Object> memberJson(Store.Room r, long gk) {
        Store.User u = store.user(gk);
        Store.RoomMember m = store.roomMember(r, gk);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("globalkey", gk);
        o.put("roomid", r.roomid);
        o.put("namecard", m == null ? "" : m.namecard);
        o.put("name", u == null ? "" : u.name);
        o.put("avatar", u == null ? "" : u.avatar);
        o.put("auth", m == null ? 0 : m.auth);
        o.put("rcvtype", m == null ? 0 : m.rcvtype);
        synchronized (store) {
            // the company and job of the member's profile (member.php updateuser comname, job)
            o.put("company", u == null ? "" : u.profile.getOrDefault("comname", ""));
            o.put("job", u == null ? "" : u.profile.getOrDefault("job", ""));
        }
        o.put("time", m == null ? 0 : m.time);
        return PayApi.putVip(store, gk, o);
    }

    // ---------------------------------------------------------------- room files, notices, votes

    /** A folder (mode 3), photo (mode 1) or file (mode 2) of a room; locurl is its folder (0 top). */
    static final class RoomFile {
        int fid;
        long roomid;
        long globalkey;
        String name = "";
        int mode;
        int locurl;
        String url = "";
        String size = "";
        long time;
    }

    static final class Notice {
        int nid;
        long roomid;
        long globalkey;
        String title = "";
        String content = "";
        String pics = "";
        long time;
    }

    static final class Vote {
        int vid;
        long roomid;
        long globalkey;
        String title = "";
        String content = "";
        long time;
        boolean ended;
        /** voter -> choice ("0,2") */
        final Map<Long, String> votes = new LinkedHashMap<>();
    }

    private final List<RoomFile> files = new ArrayList<>();
    private final List<Notice> notices = new ArrayList<>();
    private final List<Vote> votes = new ArrayList<>();
    private int nextId = 1;

    /** A file upload (file part "upfile") kept under resource/dir: data = stored name, size in bytes. */
    private Map<String, Object> upload(Map<String, String> p, String dir) {
        Map<String, Object> r = uploadFile(p, dir);
        if (r.containsKey("data")) {
            r.put("size", String.valueOf(p.get("upfile").length()));
        }
        return r;
    }

    private Map<String, Object> roominfo(Map<String, String> p) {
        Store.User me = auth(p);
        if (me == null) {
            return status(201);
        }
        String type = p.getOrDefault("type", "");
        Store.Room r = store.room(toLong(p.get("roomid")));
        if (r == null || store.roomMember(r, me.gk) == null) {
            return type.isEmpty() ? null : status(404);
        }
        boolean manager = isManager(r, me.gk);
        long t = now();
        synchronized (this) {
            switch (type) {
                case "createnotice": {
                    if (!manager) {
                        return status(404);
                    }
                    Notice n = new Notice();
                    n.nid = nextId++;
                    n.roomid = r.roomid;
                    n.globalkey = me.gk;
                    n.title = p.getOrDefault("title", "");
                    n.content = p.getOrDefault("content", "");
                    n.time = t;
                    notices.add(n);
                    return status(1, "data", n.nid);
                }
                case "delnotice": {
                    Notice n = null;
                    for (Notice x : notices) {
                        if (x.roomid == r.roomid && x.nid == toInt(p.get("nid"))) n = x;
                    }
                    if (n == null || !(manager || n.globalkey == me.gk)) {
                        return status(404);
                    }
                    notices.remove(n);
                    return status(1, "data", new LinkedHashMap<String, Object>());
                }
                case "upfiles":
                case "upfile": {
                    RoomFile f = new RoomFile();
                    f.fid = nextId++;
                    f.roomid = r.roomid;
                    f.globalkey = me.gk;
                    f.name = p.getOrDefault("name", "");
                    f.mode = type.equals("upfile") ? 2 : toInt(p.get("mode"));
                    f.locurl = toInt(p.get("locurl"));
                    f.url = p.getOrDefault("url", "");
                    f.size = p.getOrDefault("size", "");
                    f.time = t;
                    if (f.mode == 3 ? f.name.isEmpty() : (f.url.isEmpty() || (f.locurl != 0 && folder(r.roomid, f.locurl) == null))) {
                        return status(0);
                    }
                    files.add(f);
                    return status(1, "data", f.fid);
                }
                case "delfile": {
                    int n = 0;
                    for (String id : p.getOrDefault("fid", "").split("[^0-9]+")) {
                        RoomFile f = null;
                        for (RoomFile x : files) {
                            if (x.roomid == r.roomid && String.valueOf(x.fid).equals(id)) f = x;
                        }
                        if (f != null && (manager || f.globalkey == me.gk)) {
                            files.remove(f);
                            n++;
                        }
                    }
                    return n > 0 ? status(1, "data", n) : status(404);
                }
                case "createvote": {
                    Vote v = new Vote();
                    v.vid = nextId++;
                    v.roomid = r.roomid;
                    v.globalkey = me.gk;
                    v.title = p.getOrDefault("title", "");
                    v.content = p.getOrDefault("content", "");
                    v.time = t;
                    if (v.title.isEmpty()) {
                        return status(0);
                    }
                    votes.add(v);
                    return status(1, "data", v.vid);
                }
                case "setvote": {
                    Vote v = vote(r.roomid, toInt(p.get("vid")));
                    String choose = p.getOrDefault("choose", "");
                    if (v == null || v.ended || v.votes.containsKey(me.gk) || choose.isEmpty()) {
                        return status(404);
                    }
                    v.votes.put(me.gk, choose);
                    return status(1, "data", ballots(v));
                }
                case "delvote":
                case "endvote": {
                    Vote v = vote(r.roomid, toInt(p.get("vid")));
                    if (v == null || !(manager || v.globalkey == me.gk)) {
                        return status(404);
                    }
                    if (type.equals("delvote")) {
                        votes.remove(v);
                    } else {
                        v.ended = true;
                    }
                    return status(1);
                }
                default:
                    return null;
            }
        }
    }

    private RoomFile folder(long roomid, int fid) {
        for (RoomFile f : files) {
            if (f.roomid == roomid && f.fid == fid && f.mode == 3) return f;
        }
        return null;
    }

    private Vote vote(long roomid, int vid) {
        for (Vote v : votes) {
            if (v.roomid == roomid && v.vid == vid) return v;
        }
        return null;
    }

    private static List<Object> ballots(Vote v) {
        List<Object> l = new ArrayList<>();
        for (Map.Entry<Long, String> e : v.votes.entrySet()) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("globalkey", e.getKey());
            o.put("choose", e.getValue());
            l.add(o);
        }
        return l;
    }

    private Map<String, Object> roominfoz(Map<String, String> p) {
        Store.User me = auth(p);
        if (me == null) {
            return status(201);
        }
        String type = p.getOrDefault("type", "");
        Store.Room r = store.room(toLong(p.get("roomid")));
        if (r == null || store.roomMember(r, me.gk) == null) {
            return status(404);
        }
        long lastid = toLong(p.get("lastid"));
        synchronized (this) {
            switch (type) {
                case "noticelist": {
                    List<Object> l = new ArrayList<>();
                    for (int i = notices.size() - 1; i >= 0 && l.size() < 20; i--) {
                        Notice n = notices.get(i);
                        if (n.roomid == r.roomid && (lastid <= 0 || n.nid < lastid)) {
                            Map<String, Object> o = new LinkedHashMap<>();
                            o.put("nid", n.nid);
                            o.put("roomid", n.roomid);
                            o.put("globalkey", n.globalkey);
                            o.put("title", n.title);
                            o.put("content", n.content);
                            o.put("pics", n.pics);
                            o.put("time", n.time);
                            l.add(o);
                        }
                    }
                    return status(1, "data", l);
                }
                case "photolist": {
                    int locurl = toInt(p.get("locurl"));
                    List<Object> l = new ArrayList<>();
                    for (int i = files.size() - 1; i >= 0 && l.size() < 40; i--) {
                        RoomFile f = files.get(i);
                        if (f.roomid == r.roomid && f.locurl == locurl && (lastid <= 0 || f.fid < lastid)) {
                            l.add(fileJson(f));
                        }
                    }
                    return status(1, "data", l, "file", l);
                }
                case "getvotelist": {
                    // the room's votes, newest first (C11_VoteActivity's rows)
                    List<Object> l = new ArrayList<>();
                    for (int i = votes.size() - 1; i >= 0 && l.size() < 20; i--) {
                        Vote v = votes.get(i);
                        if (v.roomid == r.roomid && (lastid <= 0 || v.vid < lastid)) {
                            Map<String, Object> o = new LinkedHashMap<>();
                            o.put("vid", v.vid);
                            o.put("roomid", v.roomid);
                            o.put("globalkey", v.globalkey);
                            o.put("title", v.title);
                            o.put("status", v.ended ? 0 : 1);
                            o.put("time", v.time);
                            l.add(o);
                        }
                    }
                    return status(1, "data", l);
                }
                case "getvotexq": {
                    Vote v = vote(r.roomid, toInt(p.get("vid")));
                    if (v == null) {
                        return status(404);
                    }
                    Store.User author = store.user(v.globalkey);
                    Map<String, Object> o = new LinkedHashMap<>();
                    o.put("title", v.title);
                    o.put("content", v.content);
                    o.put("choose", v.votes.getOrDefault(me.gk, ""));
                    o.put("depart", "");
                    o.put("globalkey", v.globalkey);
                    o.put("member", String.valueOf(store.roomMembers(r).size()));
                    o.put("name", author == null ? "" : author.name);
                    // sid 1: this member has voted
                    o.put("sid", v.votes.containsKey(me.gk) ? 1 : 0);
                    o.put("status", v.ended ? 0 : 1);
                    o.put("time", v.time);
                    return status(1, "data", o, "getvote", ballots(v));
                }
                default:
                    return null;
            }
        }
    }

    private Map<String, Object> fileJson(RoomFile f) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("fid", f.fid);
        o.put("roomid", f.roomid);
        o.put("globalkey", f.globalkey);
        o.put("name", f.name);
        o.put("mode", f.mode);
        o.put("url", f.url);
        o.put("size", f.size);
        o.put("time", f.time);
        int num = 0;
        String purl = f.url;
        if (f.mode == 3) {
            for (RoomFile c : files) {
                if (c.roomid == f.roomid && c.locurl == f.fid) {
                    num++;
                    if (c.mode == 1) purl = c.url;
                }
            }
        }
        o.put("num", num);
        o.put("purl", purl);
        return o;
    }

    // ---------------------------------------------------------------- offmsg.php (rooms)

    private Map<String, Object> roomMessages(Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        if (!type.equals("roomoffline") && !type.equals("roomhist")) {
            return null;
        }
        Store.User me = auth(p);
        if (me == null) {
            return status(201);
        }
        if (type.equals("roomhist")) {
            Store.Room r = store.room(toLong(p.get("roomid")));
            if (r == null || store.roomMember(r, me.gk) == null) {
                return status(404);
            }
            List<Store.OffMsg> l = store.roomHistory(r, 0, toLong(p.get("lastsid")), 20);
            if (l.isEmpty()) {
                return status(107);
            }
            return status(1, "data", msgs(l));
        }
        // roomoffline: rooms=[{roomid,lastrcv,lastsnd}]
        String json = p.getOrDefault("rooms", "");
        List<String> roomids = ids(json, "roomid");
        List<String> lastrcv = ids(json, "lastrcv");
        List<Object> data = new ArrayList<>();
        for (int i = 0; i < roomids.size(); i++) {
            Store.Room r = store.room(toLong(roomids.get(i)));
            Store.RoomMember m = r == null ? null : store.roomMember(r, me.gk);
            if (m == null) {
                continue;
            }
            long after = i < lastrcv.size() ? toLong(lastrcv.get(i)) : 0;
            // nothing from before joining the room
            List<Store.OffMsg> l = new ArrayList<>();
            for (Store.OffMsg o : store.roomHistory(r, after, 0, 100)) {
                if (o.date >= m.time) {
                    l.add(o);
                }
            }
            if (l.isEmpty()) {
                continue;
            }
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("roomid", r.roomid);
            o.put("msg", msgs(l));
            data.add(o);
        }
        return status(1, "data", data);
    }

    static List<Object> msgs(List<Store.OffMsg> l) {
        List<Object> out = new ArrayList<>();
        for (Store.OffMsg m : l) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("globalkey", m.from);
            o.put("msgid", m.msgid);
            o.put("date", m.date);
            o.put("msg", m.msg);
            o.put("control", m.control);
            o.put("sid", m.sid);
            o.put("type", m.type);
            out.add(o);
        }
        return out;
    }
}
