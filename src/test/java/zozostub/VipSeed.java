package zozostub;

/** A VIP membership booked straight into the stand-in's wallet, for tests of who shows the badge. */
public final class VipSeed {

    private VipSeed() {
    }

    /** gk holds VIP of this level (1..3) from now for days. */
    public static void give(StubServer server, long gk, int level, int days) {
        PayApi.Wallet w = PayApi.of(server).wallet(gk);
        long now = System.currentTimeMillis() / 1000;
        w.vipStart[level] = now;
        w.vipEnd[level] = now + days * 86400L;
    }
}
