package zozostub;

/**
 * Test helper for the red-packet and wallet tests: state that other screens of the app create
 * (a friendship, a chat message waiting for its reader), put straight into the stub's store.
 */
public final class PayTestSeeds {

    private PayTestSeeds() {
    }

    /** a asked b to be friends and b agreed. */
    public static void makeFriends(StubServer server, long a, long b) {
        Store store = server.store();
        Store.FriendRequest r = store.addFriendRequest(a, b, 0);
        store.agreeFriend(store.user(b), a, r.code, 0);
    }

    /** A text message from "from" waiting for "to" (delivered with the offline messages). */
    public static void textWaiting(StubServer server, long from, long to, String text) {
        Store.OffMsg m = new Store.OffMsg();
        m.from = from;
        m.msgid = System.nanoTime() & 0x7FFFFFFFL;
        m.date = System.currentTimeMillis() / 1000;
        m.type = 'a';
        m.control = 1;
        m.msg = text;
        server.store().storeOffline(to, m);
    }

    /** The pay stand-in's lock: while a test holds it, pay and red-packet requests wait. */
    public static Object payLock(StubServer server) {
        return PayApi.of(server);
    }

    /** When gk's VIP of this level ends (epoch seconds; 0 = never had it). */
    public static long vipEnd(StubServer server, long gk, int level) {
        return PayApi.vipEnd(server.store(), gk, level);
    }
}
