package zozostub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Endpoints of the communities and the global search (community.php, communityz.php). A community
 * is a room of type 12 (Store.Room), joined and left through chatroom.php like a group.
 */
final class CommunitiesApi extends Area {

    /** The room helpers (JSON of rooms and members, rights); GroupsApi's own state is not used. */
    private final GroupsApi rooms;

    CommunitiesApi(HttpApi api) {
        super(api);
        rooms = new GroupsApi(api);
    }

    @Override
    Map<String, Object> route(String path, String file, Map<String, String> p) {
        switch (file) {
            case "community.php":
                return community(p);
            case "communityz.php":
                return communityz(p);
            default:
                return null;
        }
    }

    private Map<String, Object> community(Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        Store.User me = auth(p);
        if (me == null) {
            return status(201);
        }
        switch (type) {
            case "setadmin":
                return setAdmin(me, p);
            case "checkname":
                return rooms.roomNamed(p.getOrDefault("roomname", "").trim(), 0) != null ? status(420) : status(1);
            case "crecomm":
                return create(me, p);
            case "updacomm":
                return update(me, p);
            default:
                return null;
        }
    }

    static final int MAX_CREATED = 5;

    /** How many communities gk created. */
    static int owned(Store store, long gk) {
        int owned = 0;
        for (Store.Room r : store.allRooms()) {
            if (r.type == 12 && r.creategk == gk) owned++;
        }
        return owned;
    }

    /**
     * A new community (a room of type 12, its class the community type "mode"): 1041 when the
     * name is taken. The limit of MAX_CREATED bites at the creation's last step, chatroom.php
     * updateroom (GroupsApi), where the app reads 1046.
     */
    private Map<String, Object> create(Store.User me, Map<String, String> p) {
        String name = p.getOrDefault("roomname", "").trim();
        if (name.isEmpty()) {
            return status(0);
        }
        if (rooms.roomNamed(name, 0) != null) {
            return status(1041);
        }
        Store.Room r = store.createRoom(me, GroupsApi.now());
        synchronized (store) {
            r.type = 12;
            r.name = name;
            apply(r, p);
        }
        return status(1, "roomid", r.roomid);
    }

    /** Copies the community fields present in p. */
    private static void apply(Store.Room r, Map<String, String> p) {
        if (p.containsKey("roomname")) r.name = p.get("roomname").trim();
        if (p.containsKey("city")) r.city = toInt(p.get("city"));
        if (p.containsKey("avatar")) r.avatar = p.get("avatar");
        if (p.containsKey("mode")) r.mode = toInt(p.get("mode"));
        if (p.containsKey("descr")) r.descr = p.get("descr");
        if (p.containsKey("jointype")) r.jointype = toInt(p.get("jointype"));
        if (p.containsKey("allread")) r.allread = toInt(p.get("allread"));
    }

    private Map<String, Object> update(Store.User me, Map<String, String> p) {
        Store.Room r = store.room(toLong(p.get("roomid")));
        if (r == null || r.type != 12 || !rooms.isManager(r, me.gk)) {
            return status(404);
        }
        if (p.containsKey("roomname")) {
            String name = p.get("roomname").trim();
            if (name.isEmpty()) {
                return status(0);
            }
            if (rooms.roomNamed(name, r.roomid) != null) {
                return status(1041);
            }
        }
        synchronized (store) {
            apply(r, p);
            r.ver++;
        }
        return status(1);
    }

    // ---------------------------------------------------------------- communityz.php

    private Map<String, Object> communityz(Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        Store.User me = auth(p);
        if (me == null) {
            return status(201);
        }
        String name = p.getOrDefault("name", "").trim();
        switch (type) {
            case "searchmgroup": {
                // by type (mode), city and name; an empty value does not filter
                String mode = p.getOrDefault("mode", "").trim();
                String city = p.getOrDefault("city", "").trim();
                List<Store.Room> found = new ArrayList<>();
                for (Store.Room r : rooms.byMembers(true)) {
                    if ((mode.isEmpty() || String.valueOf(r.mode).equals(mode))
                            && (city.isEmpty() || city.equals("0") || String.valueOf(r.city).equals(city))
                            && (name.isEmpty() || r.name.contains(name))) {
                        found.add(r);
                    }
                }
                return status(1, "data", rooms.communities(GroupsApi.page(found, toInt(p.get("page")), 20), me));
            }
            case "searchcommunity": {
                // mode 2: communities by name or id; mode 5: posts (PostsApi); events (mode 9) are EventsApi's
                if (toInt(p.get("mode")) == 9) {
                    return null;
                }
                if (toInt(p.get("mode")) == 5) {
                    return status(1, "data", PostsApi.of(store).search(me, name, toInt(p.get("page"))),
                            "apply", new ArrayList<Object>());
                }
                List<Store.Room> found = new ArrayList<>();
                if (toInt(p.get("mode")) == 2 && !name.isEmpty()) {
                    for (Store.Room r : rooms.byMembers(true)) {
                        if (r.name.contains(name) || String.valueOf(r.roomid).equals(name)) found.add(r);
                    }
                }
                return status(1, "data", rooms.communities(GroupsApi.page(found, toInt(p.get("page")), 20), me),
                        "apply", new ArrayList<Object>());
            }
            case "communityxq": {
                Store.Room r = store.room(toLong(p.get("roomid")));
                if (r == null || r.type != 12) {
                    return status(404);
                }
                return status(1, "data", rooms.communityJson(r, me));
            }
            case "comunitylist": {
                long who = p.containsKey("friendgk") ? toLong(p.get("friendgk")) : me.gk;
                List<Store.Room> found = new ArrayList<>();
                for (Store.Room r : store.roomsOf(who)) {
                    if (r.type == 12) found.add(r);
                }
                found.sort((a, b) -> Long.compare(b.roomid, a.roomid));
                // here "mode" tells the user's part: 2 created, 1 joined (MycommunityActivity)
                List<Object> data = rooms.communities(found, me);
                for (int i = 0; i < found.size(); i++) {
                    ((Map<String, Object>) data.get(i)).put("mode", found.get(i).creategk == who ? 2 : 1);
                }
                return status(1, "data", data);
            }
            case "allcomunity": {
                long lastid = toLong(p.get("lastid"));
                List<Store.Room> found = new ArrayList<>();
                for (Store.Room r : store.allRooms()) {
                    if (r.type == 12 && (lastid <= 0 || r.roomid < lastid)) found.add(r);
                }
                found.sort((a, b) -> Long.compare(b.roomid, a.roomid));
                return status(1, "data", rooms.communities(found.size() > 20 ? found.subList(0, 20) : found, me));
            }
            default:
                return null;
        }
    }

    /**
     * The owner makes the listed members admins (mode 2) or plain members again (mode 0).
     */
    private Map<String, Object> setAdmin(Store.User me, Map<String, String> p) {
        Store.Room r = store.room(toLong(p.get("roomid")));
        int mode = toInt(p.get("mode"));
        if (r == null || r.creategk != me.gk || (mode != 0 && mode != 2)) {
            return status(404);
        }
        int n = 0;
        synchronized (store) {
            for (String s : p.getOrDefault("friendgk", "").split("[^0-9]+")) {
                Store.RoomMember m = r.memberInfo.get(toLong(s));
                if (m == null || (m.auth & 1) != 0) {
                    continue;
                }
                m.auth = mode == 2 ? (m.auth | 2) : (m.auth & ~2);
                n++;
            }
            if (n > 0) {
                r.ver++;
            }
        }
        return n > 0 ? status(1) : status(404);
    }
}
