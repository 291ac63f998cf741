package zozostub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Endpoints of the messaging.
 * - uppicture.php (a chat picture) and upspx.php (a voice message) take the multipart "upfile"
 *   with globalkey, session and msgid, keep it under DATA/resource/picture/ or
 *   DATA/resource/voice/ (served as /resource/...) and answer its stored name in "data"; the
 *   message body then names it. 0: no file.
 * - upmsgid.php msgid: the last message id the account's app used; login.php hands the largest
 *   reported one back as "msgid", so a new install goes on after it.
 * - oacom.php invitereply comid pass: pass 1 makes the user a member of the company (402 when
 *   already in another one, 404 for no company or no invitation of it relayed to the user, see
 *   ChatServer); other answers only decline.
 * - share.php sharepromote phone sharecode code ...: the invitation text is recorded for the
 *   account with that phone when sharecode = crypt(crypt(phone) + SHARE_KEY) and
 *   code = crypt(sharecode + SHARE_KEY); 404 otherwise.
 * 201: not logged in (globalkey/session).
 */
final class MessagingApi extends Area {

    /** Suffix the message tab's invitation appends before each hash (C0_MessageFragment). */
    static final String SHARE_KEY = ".YOUR_SERVICE_KEY";

    /** gk -> the company the user belongs to. */
    private final Map<Long, Long> companyOf = new ConcurrentHashMap<>();
    /** gk -> invitations sent (title, content, url, market). */
    private final Map<Long, List<Map<String, String>>> promotions = new HashMap<>();

    MessagingApi(HttpApi api) {
        super(api);
    }

    @Override
    Map<String, Object> route(String path, String file, Map<String, String> p) {
        switch (file) {
            case "uppicture.php":
                return upload(p, "picture");
            case "upspx.php":
                return upload(p, "voice");
            case "upmsgid.php":
                return upMsgid(p);
            case "oacom.php":
                return "invitereply".equals(p.get("type")) ? inviteReply(p) : null;
            case "share.php":
                return "sharepromote".equals(p.get("type")) ? sharePromote(p) : null;
            default:
                return null;
        }
    }

    private Map<String, Object> upload(Map<String, String> p, String dir) {
        if (auth(p) == null) {
            return status(201);
        }
        String name = api.saveUpload(p, dir);
        if (name == null) {
            return status(0);
        }
        return status(1, "data", name);
    }

    private Map<String, Object> upMsgid(Map<String, String> p) {
        Store.User me = auth(p);
        if (me == null) {
            return status(201);
        }
        store.reportMsgid(me, toLong(p.get("msgid")));
        return status(1);
    }

    private synchronized Map<String, Object> inviteReply(Map<String, String> p) {
        Store.User me = auth(p);
        if (me == null) {
            return status(201);
        }
        long comid = toLong(p.get("comid"));
        if (!OrgApi.of(store).hasCompany(comid) || !store.invitedToCompany(comid, me.gk)) {
            return status(404);
        }
        if (toInt(p.get("pass")) != 1) {
            return status(1);
        }
        Long now = companyOf.get(me.gk);
        if (now != null && now != comid) {
            return status(402);
        }
        companyOf.put(me.gk, comid);
        return status(1);
    }

    private Map<String, Object> sharePromote(Map<String, String> p) {
        Store.User u = store.userByPhone(p.get("phone"));
        String sharecode = p.getOrDefault("sharecode", "");
        if (u == null || !sharecode.equals(Crypt.crypt(Crypt.crypt(u.phone) + SHARE_KEY))
                || !p.getOrDefault("code", "").equals(Crypt.crypt(sharecode + SHARE_KEY))) {
            return status(404);
        }
        Map<String, String> rec = new HashMap<>();
        for (String k : new String[]{"title", "content", "url", "market"}) {
            rec.put(k, p.getOrDefault(k, ""));
        }
        synchronized (this) {
            promotions.computeIfAbsent(u.gk, k -> new ArrayList<>()).add(rec);
        }
        return status(1);
    }

    /** The company gk joined through invitereply, 0 when none. */
    long companyOf(long gk) {
        Long c = companyOf.get(gk);
        return c == null ? 0 : c;
    }

    /** How many invitations the user with this gk has sent. */
    synchronized int promotionsOf(long gk) {
        List<Map<String, String>> l = promotions.get(gk);
        return l == null ? 0 : l.size();
    }
}
