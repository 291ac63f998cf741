package zozostub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Endpoints of the me and settings: profile (member.php updateuser, upavatar.php,
 * updialectspx.php), settings (set.php set, setz.php loginphone), feedback (feedback.php) and
 * favourites (func.php addfavorite, funcz.php favorite).
 */
final class MeApi extends Area {

    /** updateuser keys kept as text in the user's profile, as User.basicFromJson reads them. */
    private static final String[] TEXT_KEYS = {"truename", "comname", "job", "sign", "supplys", "needs", "telphone",
            "email", "website", "interest", "college", "hometown", "emotion", "dialect"};
    /** updateuser keys kept as numbers. */
    private static final String[] NUMBER_KEYS = {"birth", "hangye"};

    static final class Feedback {
        long gk;
        String msg;
        long time;
    }

    static final class Favorite {
        long id;
        int catagory;
        String content;
        String ref;
        long time;
    }

    private final List<Feedback> feedbacks = new ArrayList<>();
    private final Map<Long, List<Favorite>> favorites = new HashMap<>();
    private long nextFavoriteId = 1;

    MeApi(HttpApi api) {
        super(api);
        // the member's QR card (QrcodeViewActivity), written with the account
        store.registered = u -> writeScanCode("member", u.gk);
    }

    @Override
    Map<String, Object> route(String path, String file, Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        switch (file) {
            case "member.php":
                return type.equals("updateuser") ? updateUser(p) : null;
            case "upavatar.php":
                return upAvatar(p);
            case "updialectspx.php":
                // a dialect recording; the client then saves its name with updateuser
                return uploadFile(p, "dialect");
            case "set.php":
                return type.equals("set") ? set(p) : null;
            case "setz.php":
                return type.equals("loginphone") ? loginPhone(p) : null;
            case "feedback.php":
                return feedback(p);
            case "func.php":
                return type.equals("addfavorite") ? addFavorite(p) : null;
            case "funcz.php":
                return type.equals("favorite") ? favoriteList(p) : null;
            default:
                return null;
        }
    }

    /** Changes the fields sent; an empty name is refused (status 0) and changes nothing. */
    private Map<String, Object> updateUser(Map<String, String> p) {
        Store.User u = auth(p);
        if (u == null) {
            return status(201);
        }
        if (p.containsKey("name") && p.get("name").trim().isEmpty()) {
            return status(0, "msg", "name empty");
        }
        synchronized (store) {
            if (p.containsKey("name")) {
                u.name = p.get("name");
            }
            if (p.containsKey("sex")) {
                u.sex = toInt(p.get("sex"));
            }
            if (p.containsKey("area")) {
                u.area = toInt(p.get("area"));
            }
            for (String k : TEXT_KEYS) {
                if (p.containsKey(k)) {
                    u.profile.put(k, p.get(k));
                }
            }
            for (String k : NUMBER_KEYS) {
                if (p.containsKey(k)) {
                    u.profile.put(k, toLong(p.get(k)));
                }
            }
            u.ver++;
        }
        return status(1);
    }

    /** Stores the avatar under resource/avatar/ and raises the upper (avatar) part of the version. */
    private Map<String, Object> upAvatar(Map<String, String> p) {
        Store.User u = auth(p);
        if (u == null) {
            return status(201);
        }
        String name = api.saveUpload(p, "avatar");
        if (name == null) {
            return status(301);
        }
        synchronized (store) {
            u.avatar = name;
            u.ver += 0x10000;
        }
        return status(1, "data", name);
    }

    /** One switch of the user's setz (handed back on every login): set = its name, up = "0" or "1". */
    private Map<String, Object> set(Map<String, String> p) {
        Store.User u = auth(p);
        if (u == null) {
            return status(201);
        }
        String name = p.getOrDefault("set", "");
        String up = p.get("up");
        if (name.isEmpty() || up == null) {
            return status(0);
        }
        synchronized (store) {
            u.setz.put(name, up);
        }
        return status(1);
    }

    /** The login phone check of the security screen: answers for a valid session. */
    private Map<String, Object> loginPhone(Map<String, String> p) {
        return auth(p) == null ? status(201) : status(1);
    }

    private Map<String, Object> feedback(Map<String, String> p) {
        Store.User u = auth(p);
        if (u == null) {
            return status(201);
        }
        String msg = p.getOrDefault("msg", "");
        if (msg.trim().isEmpty()) {
            return status(0);
        }
        Feedback f = new Feedback();
        f.gk = u.gk;
        f.msg = msg;
        f.time = System.currentTimeMillis() / 1000;
        synchronized (this) {
            feedbacks.add(f);
        }
        return status(1);
    }

    /** The feedback messages received so far, oldest first. */
    synchronized List<String> feedbackMessages() {
        List<String> l = new ArrayList<>();
        for (Feedback f : feedbacks) {
            l.add(f.msg);
        }
        return l;
    }

    private Map<String, Object> addFavorite(Map<String, String> p) {
        Store.User u = auth(p);
        if (u == null) {
            return status(201);
        }
        String content = p.getOrDefault("content", "");
        if (content.isEmpty()) {
            return status(0);
        }
        Favorite f = new Favorite();
        f.catagory = toInt(p.get("catagory"));
        f.content = content;
        f.ref = p.getOrDefault("ref", "");
        f.time = System.currentTimeMillis() / 1000;
        synchronized (this) {
            f.id = nextFavoriteId++;
            favorites.computeIfAbsent(u.gk, k -> new ArrayList<>()).add(f);
        }
        return status(1, "data", f.id);
    }

    /** The user's favourites, newest first. */
    private Map<String, Object> favoriteList(Map<String, String> p) {
        Store.User u = auth(p);
        if (u == null) {
            return status(201);
        }
        List<Object> list = new ArrayList<>();
        synchronized (this) {
            List<Favorite> l = favorites.getOrDefault(u.gk, new ArrayList<>());
            for (int i = l.size() - 1; i >= 0; i--) {
                Favorite f = l.get(i);
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("id", f.id);
                o.put("catagory", f.catagory);
                o.put("content", f.content);
                o.put("ref", f.ref);
                o.put("time", f.time);
                list.add(o);
            }
        }
        return status(1, "data", list);
    }
}
