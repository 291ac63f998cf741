package zozostub;

/** Test helper: reads a user's state on the stub server (me and discover tests), changes a password. */
public final class MeProbe {

    private MeProbe() {
    }

    public static String name(StubServer s, long gk) {
        return s.store().user(gk).name;
    }

    public static int sex(StubServer s, long gk) {
        return s.store().user(gk).sex;
    }

    public static Object profile(StubServer s, long gk, String key) {
        return s.store().user(gk).profile.get(key);
    }

    public static String setz(StubServer s, long gk, String key) {
        return s.store().user(gk).setz.get(key);
    }

    public static String avatar(StubServer s, long gk) {
        return s.store().user(gk).avatar;
    }

    public static int hidepos(StubServer s, long gk) {
        return s.store().user(gk).hidepos;
    }

    /** The password is changed away from this phone (a reset on another one). */
    public static void setPassword(StubServer s, long gk, String plain) {
        s.store().setPassword(s.store().user(gk), Crypt.loginPassword(plain));
    }

    public static boolean blocks(StubServer s, long owner, long gk) {
        return s.store().blocks(owner, gk);
    }
}
